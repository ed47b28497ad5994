package org.dratalia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Base of the tests that run the app against the stand-in server: the server is started once,
 * in-process, on the port the app's url setting names, and its state is laid anew for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * Static so one server outlives the test instances, since JUnit builds a new instance for
     * every test.
     */
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        // Started on the first test only. Later tests reuse it rather than binding the port again.
        if (server == null) {
            server = StubServer.start(StubServer.DEFAULT_PORT);
        }
        // Runs before every test, so no test sees the calls or data of another.
        server.reset();
    }

    /**
     * Runs the main looper until the condition holds: Retrofit and AsyncTask deliver their results
     * there. Its clock goes on while waiting, as a device's does, so timed work (an animation, a
     * snackbar waiting for the one before it) ends too.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The ten-second limit is on wall time, not on the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // Moves the looper's clock 10 ms, then sleeps so background threads such as the HTTP
            // calls can run before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
