/*
 * Hands a CalendarEvent to the user's calendar app by starting an ACTION_INSERT intent prefilled
 * with the event's fields. Returns true once the activity is started, and false when the event
 * fails validation.
 */
package org.dratalia.mobile.sigmacore.calendar;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.util.Log;

import org.dratalia.mobile.sigmacore.integration.BuildHelper;

public final class UtilCoreCalendar {

    private static final String TAG = "UtilCoreCalendar";

    /**
     * Static-only helper. The throwing constructor blocks instantiation, even through reflection.
     */
    private UtilCoreCalendar() {
        throw new RuntimeException();
    }

    public static boolean sendToCalendar(Context context, CalendarEvent event) {

        // Example: start 1000 and end 500 is rejected unless fullDay is set, because full-day
        // events skip the end-time check.
        if (event != null && event.getStartTime() > 0L && (event.isFullDay() || event.getEndTime() >= event.getStartTime())) {

            // A non-null subtitle becomes the first line, as in "Room 2\nFinal exam". Otherwise
            // the body alone is used.
            String description = event.getSubtitle() != null ? event.getSubtitle() + "\n" + event.getBody() : event.getBody();

            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.TITLE, event.getTitle())
                    .putExtra(CalendarContract.Events.DESCRIPTION, description)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTime());

            if (event.getLocation() != null && !event.getLocation().trim().isEmpty()) {
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation().trim());
            }

            if (event.isFullDay()) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
            }
            else {
                // Equal start and end times also reach here, producing a zero-length event at the
                // start time.
                if (event.getEndTime() > event.getStartTime()) {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTime());
                }
                else {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getStartTime());
                }
            }

            // startActivity throws ActivityNotFoundException when no installed app handles the
            // intent, and that exception reaches the caller.
            context.startActivity(intent);

            return true;
        }
        else {
            if (BuildHelper.get().DEBUG) {
                Log.w(TAG, "sendToCalendar: unvalid event " + event);
            }
        }

        return false;
    }
}
