/*
 * Drives the settings screen of the signed-in main activity through Robolectric and checks what
 * each control writes to preferences and shows. Each test signs in, opens settings through
 * openSettings, then works one control: the vibration toggle and the tone picker, whose result is
 * fed back through the activity shadow; the language dialog, whose confirmation recreates the
 * activity; and the home-module spinner, whose choice is read back from the pinned-module
 * preference and through the direct-access button.
 */
package org.dratalia.mobile.academicmobile.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.Locale;

import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.academicmobile.utils.ServiceSpinner;
import org.dratalia.mobile.sigmacore.locale.UtilLocale;
import org.dratalia.mobile.sigmacore.tools.PreferencesWrapper;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ConfigFragmentTest extends ShellTestBase {

    /**
     * Opens the settings entry through the base helper, with the drawer index -1, and returns the
     * activity the controller holds, so callers keep one reference for the rest of the test.
     */
    private MainActivity openSettings(ActivityController<MainActivity> main) throws Exception {
        openFromDrawer(main.get(), -1);
        return main.get();
    }

    @Test
    public void vibrationSwitchAndNotificationTone() throws Exception {
        MainActivity main = openSettings(login("mgarcia", "mgarcia123"));
        PreferencesWrapper preferences = new PreferencesWrapper(app);

        // One click turns vibration off; the read defaults to true, so the assertion also fails if
        // the key was never written.
        main.findViewById(R.id.config_vibration_selection).performClick();
        assertFalse(preferences.getBoolean("vibrate", true));
        assertEquals(main.getString(R.string.config_no_vibrate_hint),
                ((TextView) main.findViewById(R.id.config_current_vibration)).getText().toString());

        main.findViewById(R.id.config_set_tone).performClick();
        // The tone button must have started the ringtone picker; its intent is taken off the
        // shadow's queue so the result answers that same request.
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Returning RESULT_OK with a picked URI runs the activity's result handling, which must
        // store the URI string under notification.sound.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), preferences.getString("notification.sound", null));
    }

    @Test
    public void languageChangeRecreatesScreenInThatLanguage() throws Exception {
        ActivityController<MainActivity> controller = login("mgarcia", "mgarcia123");
        MainActivity main = openSettings(controller);

        main.findViewById(R.id.config_language_selection).performClick();
        // The language dialog fragment is added by a transaction; running pending transactions
        // lets findFragmentByTag find it.
        main.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("dialog.locale")).getDialog();
        Spinner locales = dialog.findViewById(R.id.locale_dialog_spinner);
        // English (GB) is chosen by its position in the locale list; if that locale were absent,
        // indexOf would give -1.
        locales.setSelection(UtilLocale.getAvailableLocales(main).indexOf(new Locale("en", "GB")));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming makes the controller hold a new activity; waiting for the reference to change
        // shows the recreation happened before its locale is checked.
        waitFor(() -> controller.get() != main);

        assertNotSame(main, controller.get());
        assertEquals("en", controller.get().getResources().getConfiguration().locale.getLanguage());
        // After recreation the settings fragment must be back in the container.
        waitFor(() -> container(controller.get()) instanceof ConfigFragment);
    }

    @Test
    public void homeModuleChoicePinsIt() throws Exception {
        MainActivity main = openSettings(login("mgarcia", "mgarcia123"));
        Spinner home = main.findViewById(R.id.config_spinner_home);
        SpinnerAdapter adapter = home.getAdapter();
        // Searches the spinner items for the AVISOS entry's position; the entry must be present,
        // or getItem is asked past the last item.
        int avisos = 0;
        while (!"AVISOS".equals(((ServiceSpinner) adapter.getItem(avisos)).getServicio().getServiceName())) {
            avisos++;
        }

        home.setSelection(avisos);
        // The preference is polled until the selection has been stored, rather than read once.
        waitFor(() -> "AVISOS".equals(new PreferencesWrapper(app).getPinnedModule()));
        assertEquals(main.getString(R.string.home_enable_set, main.getString(module(3).getModuleName())),
                ((TextView) main.findViewById(R.id.config_label_enable_home)).getText().toString());

        // The direct-access button must open the pinned module, seen as drawer item 3 becoming
        // checked.
        main.findViewById(R.id.main_direct_access).performClick();
        waitFor(() -> drawer(main).findItem(3).isChecked());
    }
}
