/*
 * Checks how pushes reach a signed-in user: each push is fed to a freshly set-up message service
 * as a remote data map, then the notification tray, the pending list kept per module and the main
 * screen are inspected. With the main screen in the background, of two pushes (one with the stored
 * user's token, one with another token) one is pending and one is shown, and tapping it opens its
 * module and empties that list. In front, a push for the module on screen leaves the tray empty. A
 * push whose notification opens a new main screen switches that screen to the profile owning the
 * module.
 */
package org.dratalia.mobile.academicmobile.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.sigmacore.firebase.NotificationHelper;
import org.dratalia.mobile.sigmacore.sql.UserHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FirebaseMessageServiceTest extends ShellTestBase {

    /**
     * Delivers a push as the host does: its data map, with the module's message as JSON.
     */
    private void push(String modulo, String token, String text) {
        // The fields are turned by Gson into one JSON string stored under the message key of the
        // remote data map, and the service reads them from there.
        Map<String, String> message = new HashMap<>();
        message.put("modulo", modulo);
        message.put("perfil", "ALU");
        message.put("token", token);
        message.put("texto", text);
        Robolectric.setupService(FirebaseMessageService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", new Gson().toJson(message))));
    }

    @Test
    public void pushInBackgroundIsShownAndOpensItsModule() throws Exception {
        // Pausing and stopping the main screen puts the app in the background before the pushes
        // arrive.
        ActivityController<MainActivity> main = login("mgarcia", "mgarcia123").pause().stop();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int perfil = 8;

        // Only the first push carries the stored user's token. The assertions expect one pending
        // entry and one notification for the two pushes, so one of them is neither listed nor
        // shown.
        push("PERFIL", UserHelper.getUser(app).getToken(), "uno");
        push("PERFIL", "otro-token", "dos");

        assertEquals(1, NotificationHelper.getPending(app, module(perfil)).size());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The notification is looked up under the module's own id.
        Notification shown = shadowOf(notifications).getNotification(perfil);
        assertNotNull(shown);

        // The intent saved in the notification's content intent is given to the same activity as a
        // new intent once it is back in front.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        main.restart().resume().newIntent(tap);
        // The pending list is read only after both the checked drawer entry and the container's
        // fragment class match the module.
        waitFor(() -> drawer(main.get()).findItem(perfil).isChecked()
                && container(main.get()).getClass() == module(perfil).declareInitialFragment(app).getClass());
        assertEquals(0, NotificationHelper.getPending(app, module(perfil)).size());
        // The staff profile, the last one listing the module, is selected.
        assertEquals(1, ((Spinner) main.get().findViewById(R.id.main_profiles)).getSelectedItemPosition());

        // In front, a push for the module on screen goes to it, not to the tray.
        push("PERFIL", UserHelper.getUser(app).getToken(), "tres");
        // Idling the main looper runs any work the push posted there before the tray is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aPushThatOpensTheAppSelectsTheProfileOwningItsModule() throws Exception {
        ActivityController<MainActivity> main = login("mgarcia", "mgarcia123");
        ((Spinner) main.get().findViewById(R.id.main_profiles)).setSelection(1);
        // Waiting for the PDI drawer confirms the profile switch took effect before the screen is
        // destroyed.
        waitFor(() -> drawerIds(main.get()).equals(expectedDrawer("mgarcia", "PDI")));
        main.pause().stop().destroy();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int titulos = 9;

        // Degrees are a service of the student profile alone.
        push("TITULOS", UserHelper.getUser(app).getToken(), "uno");
        // The main screen is gone, so the intent saved in the notification's tap is used to build
        // a new one.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(titulos).contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        waitFor(() -> container(opened) != null
                && container(opened).getClass() == module(titulos).declareInitialFragment(app).getClass());

        // The new screen shows the ALU drawer with the module checked, not the profile chosen
        // before it was destroyed.
        assertEquals(expectedDrawer("mgarcia", "ALU"), drawerIds(opened));
        assertTrue(drawer(opened).findItem(titulos).isChecked());
        assertEquals(0, ((Spinner) opened.findViewById(R.id.main_profiles)).getSelectedItemPosition());
    }
}
