/*
 * Retrofit definition of the single calendar call: a form-encoded POST to the server prefix
 * followed by the RETRIEVE name, with the request parameters sent as form fields.
 */
package org.dratalia.mobile.calendar.mvp.controller.rest;

import java.util.Map;

import org.dratalia.mobile.calendar.mvp.model.CalendarResponse;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CalendarService {
    String RETRIEVE = "obtenerCalendarExt";

    /**
     * encoded = true inserts the server value as is, so slashes in it stay path separators.
     */
    @POST("{server}/" + RETRIEVE)
    @FormUrlEncoded
    Call<CalendarResponse> retrieve(@Path(value = "server", encoded = true) String server,
                                    @FieldMap Map<String, String> options);
}
