/*
 * Fetches grades from the server through the SamovServices Retrofit interface in one of two ways.
 * The asynchronous path goes through the inherited execute helper with success and error event
 * objects. The blocking path runs on the calling thread and returns the list directly. Both paths
 * build their call in one private method, so they always send the same form-encoded POST with the
 * service name set to GRADES.
 */
package org.dratalia.mobile.samov.rest;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.dratalia.mobile.samov.ServerEvents;
import org.dratalia.mobile.samov.model.Expediente;
import org.dratalia.mobile.samov.model.server.SamovListResponse;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.retrofit.BaseClient;

import retrofit2.Call;
import retrofit2.Response;

public class SamovClient extends BaseClient<SamovServices> {

    public SamovClient(Context context) {
        super(context, SamovServices.class);
    }

    private Call<SamovListResponse> buildGradesCall() {
        ParamBuilder builder = getBuilder().setService(SamovServices.GRADES);
        return mainService.getGrades(getSigdroid(), builder.create());
    }

    public void obtenerCalificaciones() {
        execute(buildGradesCall(), new ServerEvents.SamovSuccessEvent(), new ServerEvents.SamovErrorEvent());
    }

    public List<Expediente> obtenerCalificacionesSync() {
        try {
            // execute() blocks the calling thread until the server answers or the connection
            // fails.
            Response<SamovListResponse> response = buildGradesCall().execute();

            SamovListResponse body;
            // A missing body, or any error code other than ERROR_CODE_NO_ERROR, falls through to
            // the same null result as a network IOException.
            if ((body = response.body()) != null && body.getError() == SigdroidResponse.ERROR_CODE_NO_ERROR) {
                return body.getListaResultados();
            }

        } catch (IOException e) {
            Log.e("SamovClient", "obtenerCalificacionesSync: ", e);
        }

        return null;
    }
}
