/*
 * Retrofit interface for the feed endpoint: a form-encoded POST to the given server followed by
 * the REQUEST path segment, returning an RssResponse.
 */
package org.dratalia.mobile.rss.rest;

import java.util.Map;

import org.dratalia.mobile.rss.model.RssResponse;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RssService {
    String REQUEST = "obtenerRss";

    @FormUrlEncoded
    @POST("{server}/" + REQUEST)
    Call<RssResponse> downloadRss(
            @Path(encoded = true, value = "server") String server,
            @FieldMap Map<String, String> params
    );
}
