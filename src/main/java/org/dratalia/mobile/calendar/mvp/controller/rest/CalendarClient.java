/*
 * Fetches one month of calendar data from the server. requestCalendar works out the first and last
 * millisecond of the month and prepares a success event and an error event for that month. It
 * sends the two bounds as timeFrom and timeTo through the Retrofit service. A transport failure
 * posts the error event directly. Any reply is wrapped by getAfterJob in an AfterJob that decides
 * success from the body, and OnResponseTask runs that job.
 */
package org.dratalia.mobile.calendar.mvp.controller.rest;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

import org.dratalia.mobile.calendar.mvp.controller.ServerEvents;
import org.dratalia.mobile.calendar.mvp.model.CalendarResponse;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.retrofit.BaseClient;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CalendarClient extends BaseClient<CalendarService> {

    public CalendarClient(Context context) {
        super(context, CalendarService.class);
    }

    public void requestCalendar(Context context, int month, int year) {
        String localHolidayTitle = context.getString(org.dratalia.mobile.calendar.R.string.calendar_holiday);

        TimeZone serverTimeZone = UtilFormat.getServerTimeZone(context);
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();

        from.clear();
        // clear() first drops the current time of day, so with month 1 the start is the first of
        // February at 00:00:00.000. It is computed in the device's default time zone, not the
        // server zone.
        from.set(year, month, 1);

        to.clear();
        to.setTimeInMillis(from.getTimeInMillis());
        to.add(Calendar.MONTH, 1);
        // Going one month ahead and then back one millisecond gives an inclusive end. For month 1
        // that is the last millisecond of February, whether February has 28 or 29 days.
        to.add(Calendar.MILLISECOND, -1);

        final long fromMillis = from.getTimeInMillis();
        final long toMillis = to.getTimeInMillis();

        // The server time zone is only carried in the success event; it plays no part in the
        // bounds above.
        final ServerEvents.CalendarSuccessEvent successEvent = new ServerEvents.CalendarSuccessEvent(
                serverTimeZone, month, year, fromMillis, toMillis, localHolidayTitle);

        final ServerEvents.CalendarErrorEvent errorEvent = new ServerEvents.CalendarErrorEvent(month, year);

        BaseClient.ParamBuilder builder = getBuilder()
                .setService(CalendarService.RETRIEVE)
                .add("timeFrom", String.valueOf(fromMillis))
                .add("timeTo", String.valueOf(toMillis));

        Call<CalendarResponse> mCall = mainService
                .retrieve(getSigdroid(), builder.create());

        // The call runs asynchronously. A reply with any HTTP status reaches onResponse, while
        // network or conversion failures reach onFailure.
        mCall.enqueue(new Callback<CalendarResponse>() {
            @Override
            public void onResponse(Call<CalendarResponse> call, Response<CalendarResponse> response) {
                AfterJob job = getAfterJob(successEvent, errorEvent, response);
                new OnResponseTask().execute(job);
            }

            @Override
            public void onFailure(Call<CalendarResponse> call, Throwable t) {
                errorEvent.setError(t);
                OnResponseTask.post(errorEvent, false);
            }
        });
    }

    private AfterJob getAfterJob(final ServerEvents.CalendarSuccessEvent successEvent,
                                 final ServerEvents.CalendarErrorEvent errorEvent,
                                 final Response<CalendarResponse> response) {
        return new AfterJob<ServerEvents.CalendarSuccessEvent, ServerEvents.CalendarErrorEvent>(successEvent, errorEvent) {
            public void run() {
                try {
                    // Success needs a body whose error code equals the no-error code. A null body
                    // (as with an HTTP error) or any other code leaves success as AfterJob set it
                    // and records no throwable here.
                    if (response.body() != null && response.body().getError() == SigdroidResponse.ERROR_CODE_NO_ERROR) {
                        this.successEvent.setData(response.body());
                        this.success = true;
                    }
                } catch (Throwable t) {
                    this.success = false;
                    this.errorEvent.setError(t);
                }
            }
        };
    }
}
