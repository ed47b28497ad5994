/*
 * Retrofit declaration of the list request. It is a form-encoded POST to
 * {server}/obtenerCitaciones, with the server part inserted unescaped from the first argument and
 * the map sent as form fields.
 */
package org.dratalia.mobile.citaciones.rest;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CitacionesService {

    String RETRIEVE = "obtenerCitaciones";

    @POST("{server}/" + RETRIEVE)
    @FormUrlEncoded
    Call<CitacionesResponse> retrieve(@Path(value = "server", encoded = true) String sigdroid, @FieldMap Map<String, String> params);
}
