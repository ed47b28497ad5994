/*
 * Declares the Retrofit endpoints for reading and updating the extended profile. Each posts a
 * form-encoded field map to the server base followed by the service name constant, and the server
 * value is inserted without URL encoding, so slashes in it remain path separators.
 */
package org.dratalia.mobile.perfil.mvp.controller.rest;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dratalia.mobile.perfil.mvp.model.server.PerfilCompletoResponse;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Interfaz que define los metodos para los servicios
 */

public interface ProfileService {
        String UPDATE = "actualizarPerfilExt";

        String PERFIL_CAMPO = "perfilCampo";

        /**
         * A one-element, immutable list holding the perfilCampo parameter name, which the client
         * passes as its exclusion list.
         */
        List<String> EXCLUSION = Collections.singletonList(PERFIL_CAMPO);

        String RETRIEVE = "obtenerPerfilExt";

        @FormUrlEncoded
        @POST("{server}/" + RETRIEVE)
        Call<PerfilCompletoResponse> getProfile(@Path(value = "server", encoded = true) String server, @FieldMap Map<String, String> fields);

        @FormUrlEncoded
        @POST("{server}/" + UPDATE)
        Call<SigdroidResponse> update(@Path(value = "server", encoded = true) String server, @FieldMap Map<String, String> fields);
}
