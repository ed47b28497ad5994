/*
 * Declares the Retrofit form-encoded POST that fetches the title list.
 */
package org.dratalia.mobile.titulos.mvp.rest;

import java.util.Map;

import org.dratalia.mobile.titulos.mvp.model.server.TitulosResponse;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface TitulosService {

    String RETRIEVE = "obtenerListaTitulos";

    /**
     * encoded=true inserts the server string unescaped, so it may contain slashes before the
     * RETRIEVE path.
     */
    @POST("{server}/" + RETRIEVE)
    @FormUrlEncoded
    Call<TitulosResponse> retrieve(@Path(value = "server", encoded = true) String server, @FieldMap Map<String, String> params);

}
