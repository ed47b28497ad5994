/*
 * Checks that opening the MOODLEURL entry from the drawer loads, in the web view, the URL of the
 * service of that name in mgarcia's ALU profile. It also checks that when that service's url field
 * is null, nothing is loaded and the error view is shown.
 */
package org.dratalia.mobile.moodle_url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.lang.reflect.Field;

import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.junit.Test;

import stubserver.User;

public class MoodleUrlModuleTest extends ShellTestBase {
    private static final int MOODLEURL = 12;

    /**
     * Fails the test with an AssertionError when mgarcia's ALU profile has no service named
     * MOODLEURL.
     */
    private User.Servicio moodleService() {
        for (User.Servicio s : server.state().userByUsuario("mgarcia").perfil("ALU").getServicios()) {
            if (s.getServiceName().equals("MOODLEURL")) {
                return s;
            }
        }
        throw new AssertionError("no MOODLEURL service");
    }

    @Test
    public void opensTheProfilesMoodlePage() throws Exception {
        MainActivity main = login("mgarcia", "mgarcia123").get();

        openFromDrawer(main, MOODLEURL);

        WebView web = main.findViewById(R.id.sigma_core_web_fragment_webview);
        // The expected URL is read back from the stub server's data rather than written literally,
        // so the test follows that data.
        assertEquals(moodleService().getUrl(), shadowOf(web).getLastLoadedUrl());
        assertEquals(android.view.View.VISIBLE, web.getVisibility());
    }

    @Test
    public void serviceWithoutUrlShowsTheErrorView() throws Exception {
        // Clears the service's url field through reflection before signing in, so the app meets
        // the service with no URL.
        Field url = User.Servicio.class.getDeclaredField("url");
        url.setAccessible(true);
        url.set(moodleService(), null);
        MainActivity main = login("mgarcia", "mgarcia123").get();

        openFromDrawer(main, MOODLEURL);

        WebView web = main.findViewById(R.id.sigma_core_web_fragment_webview);
        // A null last loaded URL means the web view was never asked to load anything.
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.sigma_core_web_fragment_error).getVisibility());
    }
}
