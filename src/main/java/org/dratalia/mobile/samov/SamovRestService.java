/*
 * A deprecated REST client that posts a request for the user's grade list, using keystore settings
 * read from string resources. The three-argument constructor stores an external token and URL. The
 * token replaces the inherited token, and the URL replaces the composed endpoint in the event-bus
 * request. The callback overload always posts to the composed endpoint and hands the response to
 * the caller's callback.
 */
package org.dratalia.mobile.samov;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;

import org.dratalia.mobile.samov.model.server.SamovListResponse;
import org.dratalia.mobile.sigmacore.rest.EventBusCallback;
import org.dratalia.mobile.sigmacore.rest.RestWrapper;

/**
 * Cliente REST para las operaciones relativas a SAMOV
 */

@Deprecated
public class SamovRestService extends RestWrapper
{
    private String externalToken;
    private String externalUrl;

    public SamovRestService(Context context) throws IOException
    {
        super(context, context.getString(R.string.server_keystore_name), context
                .getString(R.string.server_keystore_key), null);
    }

    public SamovRestService(String token, String url, Context context) throws IOException
    {
        this(context);

        externalToken = token;
        externalUrl = url;
    }

    protected List<String> getExclusion() {
        return null;
    }

    public Interceptor getInterceptor() {
        return null;
    }

    @Override
    protected String getToken()
    {
        String token;

        // A non-null external token takes precedence; otherwise the inherited token is used.
        if(externalToken != null)
        {
            Log.d("SamovRestService", "external");
            token = externalToken;
        }
        else
        {
            token = super.getToken();
        }

        return token;
    }

    /**
     * The result is published as a SamovSuccessEvent through the event bus rather than returned to
     * a caller-supplied callback.
     */
    @Deprecated
    public void obtenerCalificaciones()
    {
        //If the external URL isn't null then we are under push notification consuming scenario.
        post(externalUrl != null ? externalUrl : composeUrl(SIGDROID, "obtenerCalificacionesExt"),
                getEmptyWithCurrentToken(),
                new EventBusCallback<>(new SamovSuccessEvent()), SamovListResponse.class);
    }

    /**
     * Consulta las calificaciones del usuario en el servidor.
     */
    public void obtenerCalificaciones(RestCallback<SamovListResponse> callback)
    {
        // Always uses the composed endpoint, even when an external URL was given.
        post(composeUrl(SIGDROID, "obtenerCalificacionesExt"),
                getEmptyWithCurrentToken(), callback, SamovListResponse.class);
    }

    /**
     * Empty success type used by the event-bus overload, typed to the grade-list response.
     */
    public static class SamovSuccessEvent extends EventBusCallback.ServerSuccessEvent<SamovListResponse>
    {
    }
}
