/*
 * Sends the two extended profile requests to the server and turns each outcome into a ServerEvents
 * instance. saveModified serializes the edited fields to JSON with Gson under the perfilCampo
 * parameter and hands the call to the inherited execute together with fresh update events.
 * requestProfile enqueues its Retrofit call itself. A response is converted by an AfterJob run
 * through OnResponseTask, while a transport failure stores the throwable on the error event and
 * posts it directly.
 */
package org.dratalia.mobile.perfil.mvp.controller.rest;

import android.content.Context;

import com.google.gson.Gson;

import java.util.List;

import org.dratalia.mobile.perfil.mvp.controller.ServerEvents;
import org.dratalia.mobile.perfil.mvp.model.server.PerfilCampo;
import org.dratalia.mobile.perfil.mvp.model.server.PerfilCompletoResponse;
import org.dratalia.mobile.sigmacore.rest.retrofit.BaseClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Clase que se encarga de interactuar con el servidor para la descarga de información
 */

public class ProfileClient extends BaseClient<ProfileService> {
        public ProfileClient(Context context) {
                super(context, ProfileService.class);
        }

        public void saveModified(List<PerfilCampo> list) {
                // The exclusion list passed here names exactly the perfilCampo parameter that
                // carries the JSON.
                ParamBuilder builder = this.getBuilder()
                    .setService(ProfileService.UPDATE)
                    .setExclusion(ProfileService.EXCLUSION)
                    .add(ProfileService.PERFIL_CAMPO, new Gson().toJson(list));

                execute(mainService.update(getSigdroid(), builder.create()), new ServerEvents.UpdateProfileSuccessEvent(),
                        new ServerEvents.UpdateProfileErrorEvent());
        }

        /**
         * Método que se encarga de disparar la descarga del perfil al servidor.
         */
        public void requestProfile() {
                // The only setting sent is the service name; the server base comes from
                // getSigdroid.
                Call<PerfilCompletoResponse> call = mainService.getProfile(getSigdroid(), getBuilder()
                    .setService(ProfileService.RETRIEVE)
                    .create());


                // A new pair of events is made for each request and declared final, so the
                // anonymous callback can capture them.
                final ServerEvents.GetProfileSuccessEvent success = new ServerEvents.GetProfileSuccessEvent();
                final ServerEvents.GetProfileErrorEvent error = new ServerEvents.GetProfileErrorEvent();

                call.enqueue(new Callback<PerfilCompletoResponse>() {
                        @Override
                        public void onResponse(Call<PerfilCompletoResponse> call, final Response<PerfilCompletoResponse> response) {
                                AfterJob afterJob = getAfterJob(success, error, response);
                                new OnResponseTask().execute(afterJob);

                        }

                        @Override
                        public void onFailure(Call<PerfilCompletoResponse> call, Throwable t) {
                                error.setError(t);
                                OnResponseTask.post(error, false);
                        }
                });

        }

        /**
         * Returns a raw AfterJob that captures the response; its success flag decides which of the
         * two events is reported.
         */
        private AfterJob getAfterJob(final ServerEvents.GetProfileSuccessEvent success, final ServerEvents.GetProfileErrorEvent error, final Response<PerfilCompletoResponse> response) {
                return new AfterJob<ServerEvents.GetProfileSuccessEvent, ServerEvents.GetProfileErrorEvent>(success, error) {
                        @Override
                        public void run() {
                                // A null body leaves success unset, so the job reports failure
                                // without an error cause; an error answer reports its code and
                                // message; a parsing exception is stored on the error event.
                                try {
                                        PerfilCompletoResponse data = response.body();

                                        if (data != null && data.isSuccessful()) {
                                                // setData parses the response, and success is set
                                                // only after that; if parsing throws, the catch
                                                // below records the exception instead.
                                                successEvent.setData(data);
                                                this.success = true;
                                        } else if (data != null) {
                                                // The HTTP code is stored with the server's own
                                                // error code and message, so both kinds of code are
                                                // available to listeners.
                                                errorEvent.setHttpCode(response.code());
                                                errorEvent.setErrorCode(data.getError());
                                                errorEvent.setErrorMessage(data.getMsgError());
                                        }
                                } catch (Exception e) {
                                        this.success = false;
                                        errorEvent.setError(e);
                                }
                        }
                };
        }
}
