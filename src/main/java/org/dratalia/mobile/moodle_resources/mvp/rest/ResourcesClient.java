/*
 * Requests the resource list. It builds parameters that name the service, sends them through the
 * inherited Retrofit service, and hands the call to the base client together with one success
 * event and one error event.
 */
package org.dratalia.mobile.moodle_resources.mvp.rest;

import android.content.Context;

import org.dratalia.mobile.moodle_resources.model.MoodleResResponse;
import org.dratalia.mobile.moodle_resources.mvp.ServerEvents;
import org.dratalia.mobile.sigmacore.rest.retrofit.BaseClient;

import retrofit2.Call;

public class ResourcesClient extends BaseClient<MoodleResService> {

  public ResourcesClient(Context context) {
    super(context, MoodleResService.class);
  }

  public void requestMoodleResources() {
    // The same service name appears both as a form parameter and, in the interface, as the
    // endpoint path.
    ParamBuilder builder = getBuilder().setService(MoodleResService.OBTENER_COURSES_MOODLE);
    Call<MoodleResResponse> call = mainService.requestMoodleResources(getSigdroid(), builder.create());
    execute(call, new ServerEvents.MoodleResourcesSuccessEvent(), new ServerEvents.MoodleResourcesErrorEvent());
  }

}
