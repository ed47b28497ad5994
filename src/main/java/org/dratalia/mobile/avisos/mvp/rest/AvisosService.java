/*
 * Declares two Retrofit endpoints as form-encoded POSTs whose URL is the server path followed by
 * the operation name. The server path is inserted unescaped because encoded is true. Each entry in
 * the params map becomes one form field.
 */
package org.dratalia.mobile.avisos.mvp.rest;

import java.util.Map;

import org.dratalia.mobile.avisos.model.AvisoResponse;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AvisosService {

    String GET_NOTICES = "obtenerAvisos";
    String UPDATE = "actualizarEstadoAviso";

    @FormUrlEncoded
    @POST("{server}/" + GET_NOTICES)
    Call<AvisoResponse> retrieve(@Path(value = "server", encoded = true) String sigdroid,
                                 @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{server}/" + UPDATE)
    Call<SigdroidResponse> update(@Path(value = "server", encoded = true) String sigdroid,
                                         @FieldMap Map<String, String> params);

}
