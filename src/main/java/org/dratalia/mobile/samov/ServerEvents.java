/*
 * Declares four empty event types: a success and an error type, plus a second pair named for push.
 * The two success types are typed to the grade-list response.
 */
package org.dratalia.mobile.samov;

import org.dratalia.mobile.samov.model.server.SamovListResponse;
import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent;

public class ServerEvents
{
    public static class SamovErrorEvent extends ServerErrorEvent
    {

    }

    public static class SamovSuccessEvent extends ServerSuccessEvent<SamovListResponse>
    {
    }

    public static class SamovOnPushSuccessEvent extends ServerSuccessEvent<SamovListResponse>
    {

    }

    public static class SamovOnPushErrorEvent extends ServerErrorEvent
    {

    }
}
