/*
 * Retrofit interface for the grades call: a form-encoded POST to the caller's server base followed
 * by RETRIEVE, answered with a CoursesResponse.
 */
package org.dratalia.mobile.moodle_grades.mvp.controller;

import java.util.Map;

import org.dratalia.mobile.moodle_grades.mvp.model.legacy.CoursesResponse;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CoursesService {

    String RETRIEVE = "obtenerGradesLMS";

    /**
     * encoded = true leaves slashes in serverUrl unescaped, so a base with several path segments
     * can be inserted; each map entry becomes one form field.
     */
    @POST("{server}/" + RETRIEVE)
    @FormUrlEncoded
    Call<CoursesResponse> retrieve(@Path(value = "server", encoded = true) String serverUrl,
                                   @FieldMap Map<String, String> params);
}
