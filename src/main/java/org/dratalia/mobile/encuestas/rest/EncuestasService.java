/*
 * Declares the Retrofit interface for the survey module: four form-encoded POST calls. Each path
 * is the caller's server string followed by a fixed service name, and all parameters come from a
 * field map. EncuestasClient also passes the same service-name constants to
 * ParamBuilder.setService.
 */
package org.dratalia.mobile.encuestas.rest;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dratalia.mobile.encuestas.model.server.EncuestaDetailResponse;
import org.dratalia.mobile.encuestas.model.server.EncuestasListResponse;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface EncuestasService {

    String SURVEY_LIST = "obtenerListaEncuestasEnwes";
    String SURVEY_DETAIL = "obtenerEncuestaCompletaEnwes";
    String SEND_SURVEY = "responderEncuestaEnwes";
    String WRONG_TEACHER = "grabarProfesorIncorrectoEnwes";

    /**
     * Single-element immutable list naming the "encuesta" form field. The client hands it to
     * setExclusion for the send call and the wrong-teacher call.
     */
    List<String> EXCLUSION = Collections.singletonList("encuesta");

    /**
     * encoded = true puts the server value into the URL as given, so any slashes in it are not
     * percent-escaped.
     */
    @FormUrlEncoded
    @POST("{server}/" + SURVEY_LIST)
    Call<EncuestasListResponse> requestSurveyList(@Path(value = "server", encoded = true) String server,
                                                  @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("{server}/" + SURVEY_DETAIL)
    Call<EncuestaDetailResponse> requestDetail(@Path(value = "server", encoded = true) String server,
                                               @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("{server}/" + SEND_SURVEY)
    Call<SigdroidResponse> send(@Path(value = "server", encoded = true) String server,
                                @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("{server}/" + WRONG_TEACHER)
    Call<SigdroidResponse> deleteTeacher(@Path(value = "server", encoded = true) String server,
                                         @FieldMap Map<String, String> map);
}
