/*
 * Sends one feed request through Retrofit. requestRss builds form parameters that name the service
 * and carry the start position. It passes them with getSigdroid() to RssService.downloadRss. The
 * call then goes to the base class's execute with a fresh success event and an error event holding
 * the same position.
 */
package org.dratalia.mobile.rss.rest;

import android.content.Context;

import org.dratalia.mobile.rss.ServerEvents;
import org.dratalia.mobile.rss.model.RssResponse;
import org.dratalia.mobile.sigmacore.rest.retrofit.BaseClient;

import retrofit2.Call;

public class RssClient extends BaseClient<RssService>{
    public RssClient(Context context) {
        super(context, RssService.class);
    }

    public void requestRss(int fromPos){
        ParamBuilder mParams = getBuilder()
                .setService(RssService.REQUEST)
                .add("position", String.valueOf(fromPos));


        Call<RssResponse> mCall = mainService.downloadRss(getSigdroid(), mParams.create());
        execute(mCall, new ServerEvents.RssSuccessEvent(), new ServerEvents.RssErrorEvent(fromPos));
    }
}
