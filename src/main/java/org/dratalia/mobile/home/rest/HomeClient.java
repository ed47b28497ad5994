package org.dratalia.mobile.home.rest;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.dratalia.mobile.home.UtilHome;
import org.dratalia.mobile.home.model.HomeResponse;
import org.dratalia.mobile.sigmacore.model.ident.Perfil;
import org.dratalia.mobile.sigmacore.model.ident.Servicio;
import org.dratalia.mobile.sigmacore.rest.retrofit.BaseClient;

import retrofit2.Call;

public class HomeClient extends BaseClient<HomeService> {

    private static final String TAG = "HomeClient";

    public HomeClient(Context context) {
        super(context, HomeService.class);
    }

    public void requestHomeInfo(Perfil profile) {
        //First, build the list of services with which must be queried
        List<Servicio> services = profile.getServicios();
        //If there are not services, cancel the request
        if ( services == null || services.isEmpty() ) {
            Log.e(TAG, "requestHomeInfo: no services");
        } else {
            //Single string with comma separated list of keys
            String requestedServices = UtilHome.asKeyList(services, ',');
            //Prepare the call object
            BaseClient.ParamBuilder builder = getBuilder()
                    .add("serviciosHome", requestedServices)
                    .setService(HomeService.RETRIEVE);
            Call<HomeResponse> mCall = mainService.retrieve(getSigdroid(), builder.create());
            //Queue it, in order to be executed
            execute(mCall,
                    new ServerEvents.HomeSuccessEvent(profile.getClavePerfil()),
                    new ServerEvents.HomeErrorEvent(profile.getClavePerfil())
            );
        }
    }
}
