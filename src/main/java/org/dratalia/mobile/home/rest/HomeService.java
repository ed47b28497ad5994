/*
 * Retrofit interface that posts form-encoded fields to the server path followed by RETRIEVE. The
 * server value is inserted unescaped, so it may contain slashes, and HomeClient also passes
 * RETRIEVE as the service name.
 */
package org.dratalia.mobile.home.rest;

import java.util.Map;

import org.dratalia.mobile.home.model.HomeResponse;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface HomeService {
    
    String RETRIEVE = "obtenerHomeExt";
    
    @FormUrlEncoded
    @POST("{server}/" + RETRIEVE)
    Call<HomeResponse> retrieve(@Path(value = "server", encoded = true) String server,
                                @FieldMap Map<String, String> body);
    
}
