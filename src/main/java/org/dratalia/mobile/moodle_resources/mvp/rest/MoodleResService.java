/*
 * Declares the single Retrofit call that posts form-encoded parameters to the resources endpoint
 * under a server path chosen by the caller, and returns the parsed resource response.
 */
package org.dratalia.mobile.moodle_resources.mvp.rest;

import java.util.Map;

import org.dratalia.mobile.moodle_resources.model.MoodleResResponse;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MoodleResService {

  String OBTENER_COURSES_MOODLE = "obtenerResourcesLMS";

  /**
   * The server segment is marked as encoded, so slashes inside it stay as path separators and are
   * not escaped.
   */
  @FormUrlEncoded
  @POST("{server}/" + OBTENER_COURSES_MOODLE)
  Call<MoodleResResponse> requestMoodleResources(@Path(value = "server", encoded = true) String server,
                                                 @FieldMap Map<String, String> parametros);

}
