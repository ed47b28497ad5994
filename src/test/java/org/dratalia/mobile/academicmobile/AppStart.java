package org.dratalia.mobile.academicmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import org.dratalia.mobile.ServerTestBase;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in server and the app in Robolectric, as a phone would: the launcher activity
 * the manifest names, the user's name and password typed on it, then every activity the app asks
 * for. Prints what the main screen shows: its title, the drawer's entries and the user's name; if
 * none comes up, the alert shown (its title and message) or the last message.
 * <p>
 * Usage (see README): {@code AppStart <usuario> <password>}.
 */
public class AppStart extends ServerTestBase {

    /**
     * Exits with 2 on a wrong argument count, 1 if the test fails and 0 otherwise.
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("Uso: AppStart <usuario> <password>");
            System.exit(2);
        }
        // Set before runClasses, so it is in place when Robolectric starts the run.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The credentials reach the test through system properties, because JUnit builds the test
        // instance itself.
        System.setProperty("appstart.usuario", args[0]);
        System.setProperty("appstart.password", args[1]);
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Without the properties, as in a plain test run, the test does nothing and passes.
        if (System.getProperty("appstart.usuario") == null) {
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = start(launcher);
        Activity activity = controller.get();
        ((EditText) activity.findViewById(R.id.login_user)).setText(System.getProperty("appstart.usuario"));
        ((EditText) activity.findViewById(R.id.login_password)).setText(System.getProperty("appstart.password"));
        activity.findViewById(R.id.login_button).performClick();

        // The host starts each activity the app asks for, until a module shows or nothing more
        // happens.
        while (true) {
            // A final copy for the lambda, since activity changes on every turn.
            final Activity current = activity;
            try {
                waitFor(() -> shadowOf(current).peekNextStartedActivity() != null || showsModule(current));
            } catch (AssertionError timeout) {
                // A timeout is the normal end here: the app asked for nothing more.
                break;
            }
            // Taking the intent removes it, so the next turn waits for a new one. If the wait
            // ended because a module showed, this is null and the loop stops.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // Only an activity that finished itself is torn down. Others stay alive, as they would
            // under a back stack.
            if (current.isFinishing()) {
                controller.pause().stop().destroy();
            }
            controller = start(next);
            activity = controller.get();
        }

        // No drawer means the loop never reached the main screen.
        NavigationView navigation = activity.findViewById(R.id.main_navigation);
        if (navigation == null) {
            Dialog alert = ShadowDialog.getLatestDialog();
            if (alert != null && alert.isShowing()) {
                // An alert (such as the version's) stops at the login: its title and message show.
                System.out.println("Sin pantalla principal: " + text(alert, android.support.v7.appcompat.R.id.alertTitle));
                System.out.println("  " + text(alert, android.R.id.message));
            } else {
                System.out.println("Sin pantalla principal: " + ShadowToast.getTextOfLatestToast());
            }
            return;
        }
        System.out.println("Título: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        System.out.println("Menú:");
        Menu menu = navigation.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  " + menu.getItem(i).getTitle());
        }
        System.out.println("Usuario: " + ((TextView) activity.findViewById(R.id.main_user_name)).getText());
    }

    private static CharSequence text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText();
    }

    private static boolean showsModule(Activity activity) {
        return activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.sigma_core_module_container) != null;
    }

    /**
     * The intent must name its component explicitly. setup() carries the activity through create,
     * start and resume.
     */
    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }
}
