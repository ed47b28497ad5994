/*
 * Opens the about screen from the drawer and checks its version line and the intents behind its
 * mail, web and share actions. Each intent is taken from the activities the main screen asked to
 * start. The mail and share intents arrive wrapped in an outer intent under EXTRA_INTENT.
 */
package org.dratalia.mobile.academicmobile.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.junit.Test;

public class AboutFragmentTest extends ShellTestBase {

    private Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // A second of looper time lets delayed work behind the click run before the started intent
        // is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void versionMailWebAndShare() throws Exception {
        MainActivity main = login("mgarcia", "mgarcia123").get();
        // An installed build other than the one the sources name.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The version is set before the screen opens, so the line must come from the installed
        // package info: version_format filled with the app name, 4.1.3 and 431.
        installed.versionName = "4.1.3";
        installed.versionCode = 431;
        // Entry -2 is the about entry in the drawer order that expectedDrawer builds.
        openFromDrawer(main, -2);

        String version = main.getString(R.string.version_format, main.getString(R.string.core_app_name), "4.1.3", 431);
        assertEquals(version, ((TextView) main.findViewById(R.id.about_version)).getText().toString());

        Intent mail = click(main, R.id.about_mail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(main.getString(R.string.mail_universidad), mail.getData().getSchemeSpecificPart());
        // The mail body must carry the same version line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(version));

        Intent web = click(main, R.id.about_web);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(main.getString(R.string.url_universidad), web.getData().toString());

        shadowOf(main).clickMenuItem(R.id.about_opt_share);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must name the app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getPackageName()));
    }
}
