/*
 * Requests the title list: builds form parameters, makes the Retrofit POST call and hands it to
 * the base client along with a success event and an error event.
 */
package org.dratalia.mobile.titulos.mvp.rest;

import android.content.Context;

import org.dratalia.mobile.sigmacore.rest.retrofit.BaseClient;
import org.dratalia.mobile.titulos.mvp.ServerEvents;
import org.dratalia.mobile.titulos.mvp.model.server.TitulosResponse;

import retrofit2.Call;

public class TitulosClient extends BaseClient<TitulosService> {

    public TitulosClient(Context context) {
        super(context, TitulosService.class);
    }

    @SuppressWarnings("unchecked")
    public void solicitarTitulos() {
        ParamBuilder builder = getBuilder().setService(TitulosService.RETRIEVE);
        // The value from getSigdroid fills the unescaped {server} segment of the request path.
        Call<TitulosResponse> call = mainService.retrieve(getSigdroid(), builder.create());
        execute(call, new ServerEvents.TitulosSuccessEvent(), new ServerEvents.TitulosErrorEvent());
    }

}
