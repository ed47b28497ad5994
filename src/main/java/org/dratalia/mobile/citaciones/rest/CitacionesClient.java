/*
 * Requests the list through CitacionesService. It passes execute a success event and an error
 * event, the types CitacionesController subscribes to, so the result reaches it without a
 * callback.
 */
package org.dratalia.mobile.citaciones.rest;

import android.content.Context;

import org.dratalia.mobile.sigmacore.rest.retrofit.BaseClient;

public class CitacionesClient extends BaseClient<CitacionesService> {

    public CitacionesClient(Context context) {
        super(context, CitacionesService.class);
    }

    public void obtenerCitaciones() {
        ParamBuilder pb = getBuilder()
                .setService(CitacionesService.RETRIEVE);

        execute(mainService.retrieve(getSigdroid(),
                pb.create()), new ServerEvents.CitacionesSuccessEvent(), new ServerEvents.CitacionesErrorEvent());
    }

}
