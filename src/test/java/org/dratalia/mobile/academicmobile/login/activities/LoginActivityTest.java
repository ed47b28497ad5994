/*
 * Drives the login screen against the test server: the fields are typed and the button clicked,
 * then toasts, dialogs, the stored user, server call counts and the next activity started show the
 * outcome. Good credentials open the main screen with the profile's drawer, the user's name and a
 * stored photo, while bad or blank ones stay on the login screen. Two seed users get a version
 * alert tagged login.minimal_version: for one it lets them go on, for the other it blocks. A token
 * stored by an earlier sign-in is validated on the server without typing.
 */
package org.dratalia.mobile.academicmobile.login.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.sigmacore.rest.retrofit.login.LoginClient;
import org.dratalia.mobile.sigmacore.sql.UserHelper;
import org.dratalia.mobile.sigmacore.viewcontroller.ControllerManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Answers;
import stubserver.LoginEndpoints;

public class LoginActivityTest extends ShellTestBase {

    /**
     * Unlike the inherited login, this stops right after the click, so a test can inspect the
     * login screen before any activity it starts is opened.
     */
    private ActivityController<LoginActivity> typeAndLogin(String usuario, String password) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.login_user)).setText(usuario);
        ((EditText) login.get().findViewById(R.id.login_password)).setText(password);
        login.get().findViewById(R.id.login_button).performClick();
        return login;
    }

    private AlertDialog alert(LoginActivity activity) {
        // Returns null until the tagged fragment exists, so waitFor can poll on it.
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login.minimal_version");
        return alert == null ? null : (AlertDialog) alert.getDialog();
    }

    @Test
    public void goodPasswordOpensMainWithProfileModulesAndName() throws Exception {
        MainActivity main = login("mgarcia", "mgarcia123").get();

        assertEquals(expectedDrawer("mgarcia", "ALU"), drawerIds(main));
        assertEquals("María García López", ((TextView) main.findViewById(R.id.main_user_name)).getText().toString());
        // The photo file may still be empty when the main screen shows, so the test waits for it
        // to have content.
        waitFor(() -> new File(LoginClient.getPhotoFile(app)).length() > 0);
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = typeAndLogin("mgarcia", "otra").get();

        // The toast must match the server's own bad-credentials text. No user is stored and no
        // activity is started.
        waitFor(() -> Answers.MSG_BAD_CREDENTIALS.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserHelper.getUser(app));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldShowsLoginEmpty() {
        // A password made only of a space counts as empty: the local login_empty toast shows and
        // the server records no login call.
        typeAndLogin("mgarcia", " ");

        assertEquals(app.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.state().callCount(LoginEndpoints.LOGIN));
    }

    @Test
    public void infoButtonShowsInfoDialog() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View info = login.findViewById(R.id.login_info);
        // The info button is not visible at once, so the test waits for it before clicking.
        waitFor(() -> info.getVisibility() == View.VISIBLE);

        info.performClick();
        // Running the pending transactions makes the dialog's fragment findable by its tag right
        // after the click.
        login.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("login.info");

        assertTrue(dialog.getDialog().isShowing());
        TextView message = dialog.getDialog().findViewById(android.R.id.message);
        // The message shown is the login info text held in the server state.
        assertEquals(server.state().infoLoginMessage(), message.getText().toString());
    }

    @Test
    public void minimumVersionAlertLetsContinue() throws Exception {
        LoginActivity login = typeAndLogin("jfernandez", "jfernandez123").get();
        waitFor(() -> alert(login) != null);

        // No activity starts while the alert is up. Clicking its negative button continues to the
        // main screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
        alert(login).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blockingVersionAlertDoesNotContinue() throws Exception {
        LoginActivity login = typeAndLogin("lmartinez", "lmartinez123").get();
        waitFor(() -> alert(login) != null);

        // The blocking alert hides the negative button, keeps the positive one and cannot be
        // dismissed, so no activity is started.
        assertEquals(View.GONE, alert(login).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, alert(login).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertFalse(((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("login.minimal_version")).isCancelable());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void storedTokenGoesToMainWithoutTyping() throws Exception {
        // A full sign-in stores the user and its token, and then the screen is destroyed.
        login("mgarcia", "mgarcia123").pause().stop().destroy();
        // As after a restart of the app: no controller left, the signed-in user stored.
        ControllerManager.getInstance(app).clearAllControllers();

        // With the controllers cleared, the launcher finds the stored user and reaches the main
        // screen with no typing, after exactly one VALIDATE call.
        ActivityController<LoginActivity> launcher = Robolectric.buildActivity(LoginActivity.class).setup();
        MainActivity main = toMain(launcher).get();

        assertNotNull(UserHelper.getUser(app));
        assertEquals(1, server.state().callCount(LoginEndpoints.VALIDATE));
        assertEquals(expectedDrawer("mgarcia", "ALU"), drawerIds(main));
    }
}
