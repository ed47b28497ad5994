/*
 * Declares the remote login methods as Retrofit calls. Each call POSTs a form-encoded field map to
 * a relative path made of a base segment and a method name. The same constants also serve as the
 * metodo value that ParamBuilder hashes, so the URL segment and the signed method name stay in
 * step.
 */
package org.dratalia.mobile.sigmacore.rest.retrofit.login;

import java.util.Map;

import okhttp3.ResponseBody;

import org.dratalia.mobile.sigmacore.model.server.Identification;
import org.dratalia.mobile.sigmacore.model.server.InfoLogin;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface LoginService {
    String LOGIN = "identificacion";
    String VALIDATE = "validarToken";
    String UNREGISTER_ID = "eliminarDispositivoExt";
    String REGISTER_ID = "registrarIdPushExt";
    String INFOLOGIN = "obtenerMensajeInfoLogin";
    String USER_FOTO = "obtenerFotoUsuario";
    String SPL = "userSimulation";

    /**
     * encoded = true keeps the slashes in the base as path separators. With the trailing slash
     * cleaned off, 'movil/apr' yields 'movil/apr/identificacion', which is resolved against the
     * Retrofit base URL.
     */
    @FormUrlEncoded
    @POST("{apr}/" + LOGIN)
    Call<Identification> doLogin(@Path(encoded = true, value = "apr") String base,
                                 @FieldMap Map<String, String> params);

    /**
     * Returns the raw body instead of a Gson-parsed object, because the response is image bytes
     * that LoginClient writes to a file.
     */
    @FormUrlEncoded
    @POST("{apr}/" + USER_FOTO)
    Call<ResponseBody> downloadPic(@Path(encoded = true, value = "apr") String base,
                                   @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{apr}/" + INFOLOGIN)
    Call<InfoLogin> getInfoLogin(@Path(encoded = true, value = "apr") String base,
                                 @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{sigdroid}/" + REGISTER_ID)
    Call<SigdroidResponse> registerID(@Path(encoded = true, value = "sigdroid") String base,
                                      @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{apr}/" + SPL)
    Call<Identification> spl(@Path(encoded = true, value = "apr") String base,
                             @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{sigdroid}/" + UNREGISTER_ID)
    Call<SigdroidResponse> unregisterID(@Path(encoded = true, value = "sigdroid") String base,
                                        @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{apr}/" + VALIDATE)
    Call<Identification> validate(@Path(encoded = true, value = "apr") String base,
                                  @FieldMap Map<String, String> params);
}
