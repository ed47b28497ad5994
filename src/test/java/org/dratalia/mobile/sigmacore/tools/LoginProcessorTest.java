/*
 * Drives LoginProcessor through a fresh sign-in, a wrong password, validation of a stored token at
 * start, a logout whose database delete fails, and the minimum-version alert and block, then
 * checks what the core stored and what the inherited server's state recorded. Each processor's
 * callback writes the latest Status into one shared field, and signIn starts a login and polls
 * until that Status stops being busy. The @After method releases only the processor built last.
 * Tests that build a second processor release the first themselves and reset status to null, so
 * the wait ends only on the new outcome.
 */
package org.dratalia.mobile.sigmacore.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dratalia.mobile.ServerTestBase;
import org.dratalia.mobile.module_integration.ModuleLoader;
import org.dratalia.mobile.sigmacore.integration.ConnectionConfig;
import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.model.ident.Servicio;
import org.dratalia.mobile.sigmacore.model.ident.User;
import org.dratalia.mobile.sigmacore.model.server.MinimalVersionData;
import org.dratalia.mobile.sigmacore.module.Loader;
import org.dratalia.mobile.sigmacore.sql.UserHelper;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The core's login against the stand-in server.
 */
public class LoginProcessorTest extends ServerTestBase {

    /**
     * The processor built last; startProcessor overwrites it, so an earlier one is no longer
     * reachable from release().
     */
    private LoginProcessor processor;
    /**
     * Latest Status passed to the callback; it stays null until the first callback after a reset.
     */
    private LoginProcessor.Status status;

    private LoginProcessor startProcessor() {
        processor = new LoginProcessor(context(), s -> status = s, ModuleLoader.getInstance());
        return processor;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private void signIn(String user, String password) throws Exception {
        startProcessor().startLogin(user, password);
        // The null check is needed because status starts null and is reset between logins; busy
        // statuses are skipped so the wait ends on a final outcome.
        waitFor(() -> status != null && !status.isBusy());
    }

    @After
    public void release() {
        // Guard for a test that fails before any processor is built.
        if (processor != null) {
            processor.release();
        }
    }

    @Test
    public void signInStoresTheSessionAndLaterRequestsCarryTheToken() throws Exception {
        signIn("mgarcia", "mgarcia123");

        assertTrue(status.isIdentified());
        User user = UserHelper.getUser(context());
        assertEquals("10001", user.getUserid());
        assertEquals("María García López", user.getFullName());
        // The stored token must be one the server issued and still accepts, and the connection
        // config must send that same token.
        assertTrue(server.state().isValidToken(user.getToken()));
        assertEquals(user.getToken(), ConnectionConfig.getInstance().getUserToken());
        assertEquals(Arrays.asList("ALU", "PDI"), UserHelper.getCurrentProfileKeys(context()));
        // The student profile's services are those of the loaded modules that the server lists.
        List<String> expected = new ArrayList<>();
        for (Module module : ModuleLoader.getInstance().getModules()) {
            // The first server profile is taken as the student one, matching "ALU" first in the
            // keys above; if the server lists services X and Y and only module X is loaded,
            // expected is [X].
            if (server.state().userById("10001").getPerfiles().get(0).getServicios().stream()
                    .anyMatch(s -> s.getServiceName().equals(module.getModuleKey()))) {
                expected.add(module.getModuleKey());
            }
        }
        List<String> stored = new ArrayList<>();
        for (Servicio service : UserHelper.getServicesByProfile("ALU", context())) {
            stored.add(service.getServiceName());
        }
        // containsAll both ways compares the two lists as sets, so order does not matter.
        assertTrue(stored.containsAll(expected) && expected.containsAll(stored));

        // The push id is registered right after, signed with the new token.
        waitFor(() -> UserHelper.getUser(context()).getRegistrationId() != null);
        // lastParams reads the parameters of the latest registrarIdPushExt call, which must carry
        // the token from the login.
        assertEquals(user.getToken(), server.state().lastParams("registrarIdPushExt").get("token"));
        assertTrue(server.state().devicesOf("10001")
                .contains(UserHelper.getUser(context()).getRegistrationId()));
    }

    @Test
    public void aFreshLoginGivesAnalyticsPartOfTheUserIdNotOfTheToken() throws Exception {
        // Collects every id passed to setUserId, so the test can count the calls and read the
        // value.
        List<String> analyticsIds = new ArrayList<>();
        FirebaseAnalytics analytics = new FirebaseAnalytics() {
            @Override
            public void setUserId(String id) {
                analyticsIds.add(id);
            }
        };
        // As getFirebaseEnabledInstance builds it, with an analytics instance that keeps the id.
        Constructor<LoginProcessor> withAnalytics = LoginProcessor.class.getDeclaredConstructor(
                Context.class, LoginProcessor.Callback.class, Loader.class, FirebaseAnalytics.class);
        // setAccessible lets the test call this constructor even where Java access rules would
        // forbid it.
        withAnalytics.setAccessible(true);
        processor = withAnalytics.newInstance(context(), (LoginProcessor.Callback) s -> status = s,
                ModuleLoader.getInstance(), analytics);
        processor.startLogin("mgarcia", "mgarcia123");
        waitFor(() -> status != null && !status.isBusy());

        assertTrue(status.isIdentified());
        assertEquals(1, analyticsIds.size());
        // The message is the id itself; endsWith requires it to be a suffix of "10001", so "001"
        // passes while the session token would not.
        assertTrue(analyticsIds.get(0), "10001".endsWith(analyticsIds.get(0)));
    }

    @Test
    public void wrongPasswordEndsInTheServersMessageAndStoresNothing() throws Exception {
        signIn("mgarcia", "otra");

        assertTrue(status.isError());
        assertFalse(status.isIdentified());
        assertEquals("Usuario o contraseña incorrectos", status.getErrorMessage());
        // A failed login leaves no user row and no token in the connection config.
        assertNull(UserHelper.getUser(context()));
        assertNull(ConnectionConfig.getInstance().getUserToken());
    }

    @Test
    public void aStoredTokenIsValidatedAtStart() throws Exception {
        signIn("mgarcia", "mgarcia123");
        String token = UserHelper.getUser(context()).getToken();
        // The first processor is released and status cleared, so the next wait ends only on the
        // second processor's outcome.
        processor.release();
        status = null;

        // No startLogin here: building the processor alone is expected to find the stored token
        // and validate it with the server.
        startProcessor();
        waitFor(() -> status != null && !status.isBusy() && status.isIdentified());

        assertFalse(status.isFreshLogin());
        // The server must have received the very token stored by the first login.
        assertEquals(token, server.state().lastParams("validarToken").get("token"));
    }

    @Test
    public void aLogoutThatCannotDeleteTheDatabaseFileStillLetsTheNextUserIn() throws Exception {
        signIn("mgarcia", "mgarcia123");
        processor.release();
        // getApplicationContext returns the wrapper itself, so calls made through it still reach
        // the deleteDatabase override, which always reports failure.
        Context undeletable = new ContextWrapper(context()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public boolean deleteDatabase(String name) {
                return false;
            }
        };
        UtilLogin.logout(undeletable, ModuleLoader.getInstance());
        // The user row is gone even though the delete failed, read back through the real context.
        assertNull(UserHelper.getUser(context()));
        status = null;

        signIn("mgarcia", "mgarcia123");
        assertTrue(status.isIdentified());
        assertEquals("10001", UserHelper.getUser(context()).getUserid());
    }

    @Test
    public void minimumVersionAlertLetsInAndBlockLeavesOut() throws Exception {
        // The server's data for this user carries an alert-type minimum version, which still
        // identifies the user.
        signIn("jfernandez", "jfernandez123");
        assertTrue(status.isIdentified());
        assertEquals(MinimalVersionData.TYPE_ALERT, status.getMinVersionData().getType());
        assertNotNull(status.getMinVersionData().getMessage());
        processor.release();
        // Logout between the two sign-ins, so the second starts with no stored user.
        UtilLogin.logout(context(), ModuleLoader.getInstance());
        status = null;

        signIn("lmartinez", "lmartinez123");
        assertFalse(status.isIdentified());
        assertEquals(MinimalVersionData.TYPE_BLOCK, status.getMinVersionData().getType());
    }
}
