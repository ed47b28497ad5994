/*
 * Retrofit callback that turns each outcome of a call into an EventBus post, using the success and
 * error event objects handed to the constructor. A 2xx reply whose body has error code 0 fills and
 * posts the success event, and every other outcome fills and posts the error event. With sticky
 * set, posts go through postSticky, so a subscriber that registers later still receives the last
 * event.
 */
package org.dratalia.mobile.sigmacore.rest;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.dratalia.mobile.sigmacore.integration.BuildHelper;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventCallback<ResponseType extends SigdroidResponse, SuccessType extends ServerSuccessEvent<ResponseType>, ErrorType extends ServerErrorEvent> implements Callback<ResponseType> {

    /**
     * Read once when the callback is built; it only switches the log lines on or off.
     */
    private final boolean debug = BuildHelper.get().DEBUG;
    /**
     * Each outcome writes into and posts these same instances, so reusing one callback for several
     * calls posts the same object again, with fields from earlier outcomes left in place.
     */
    private final SuccessType successEvent;
    private final ErrorType errorEvent;
    private final EventBus eventBus;
    private final boolean sticky;

    public EventCallback(SuccessType successEvent, ErrorType errorEvent) {
        this(successEvent, errorEvent, false);
    }

    public EventCallback(SuccessType successEvent, ErrorType errorEvent, boolean sticky) {
        this.successEvent = successEvent;
        this.errorEvent = errorEvent;
        this.eventBus = EventBus.getDefault();
        this.sticky = sticky;
    }

    private void postEvent(Object event) {
        if (sticky) {
            eventBus.postSticky(event);
        } else {
            eventBus.post(event);
        }
    }

    @Override
    public void onFailure(Call<ResponseType> call, Throwable t) {
        if (debug) {
            Log.e("EventCallback", "onFailure: ", t);
        }

        // No HTTP reply exists on this path, so httpCode is set to -1 and the throwable is the
        // only detail.
        errorEvent.setError(t);
        errorEvent.setHttpCode(-1);
        postEvent(errorEvent);
    }

    @Override
    public void onResponse(Call<ResponseType> call, Response<ResponseType> response) {
        // Used only to tag the debug log lines, so that lines from one call can be matched up.
        int callIdentity = call.hashCode();
        if (debug) {
            Log.d("EventCallback", "onResponse: " + callIdentity + " | ok = " + response.isSuccessful());
        }
        if (response.isSuccessful()) {
            ResponseType body = response.body();
            if (debug) {
                Log.d("EventCallback", "onResponse: " + callIdentity + " | data = " + body);
            }
            if (body != null) {
                if (body.getError() == SigdroidResponse.ERROR_CODE_NO_ERROR) {
                    if (debug) {
                        Log.d("EventCallback", "onResponse: " + callIdentity + " | [posting success]");
                        Log.d("EventCallback", "onResponse " + body.toString());
                        Log.d("EventCallback", "onResponse " + body.getClass().getSimpleName());
                    }
                    successEvent.setData(body);
                    postEvent(successEvent);
                } else {
                    if (debug) {
                        Log.d("EventCallback", "onResponse: " + callIdentity + " | [posting sigdroid error] " + body.getError());
                    }
                    errorEvent.setErrorCode(body.getError());
                    errorEvent.setErrorMessage(body.getMsgError());
                    // A reply that is 2xx at the HTTP level but carries a server error code
                    // reports both, for example httpCode 200 with errorCode 5 and the server's
                    // message.
                    errorEvent.setHttpCode(response.code());
                    postEvent(errorEvent);
                }
            } else {
                if (debug) {
                    Log.d("EventCallback", "onResponse: " + callIdentity + " | [posting error] data = null, response = " + response.code());
                }
                // A 2xx reply with no body, such as 204, posts the error event with only the HTTP
                // code set.
                errorEvent.setHttpCode(response.code());
                postEvent(errorEvent);
            }
        } else {
            if (debug) {
                Log.d("EventCallback", "onResponse: " + callIdentity + " | [posting error] response = " + response.code());
            }
            errorEvent.setHttpCode(response.code());
            postEvent(errorEvent);
        }
    }

}
