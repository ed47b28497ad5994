/*
 * Retrofit declarations for the grades endpoint. One form is a GET with query parameters and the
 * other a form-encoded POST with fields. Both insert the server segment unescaped (encoded = true)
 * before the GRADES path name.
 */
package org.dratalia.mobile.samov.rest;

import java.util.Map;

import org.dratalia.mobile.samov.model.server.SamovListResponse;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface SamovServices {

    /**
     * Also passed to setService by SamovClient, so the path name and the service parameter stay in
     * step.
     */
    String GRADES = "obtenerCalificacionesExt";

    @GET("{server}/" + GRADES)
    Call<SamovListResponse> getGradesGET(
            @Path(value = "server", encoded = true) String server,
            @QueryMap Map<String, String> params
    );

    @FormUrlEncoded
    @POST("{server}/" + GRADES)
    Call<SamovListResponse> getGrades(
            @Path(value = "server", encoded = true) String server,
            @FieldMap Map<String, String> params
    );

}
