/*
 * Tests extend this class to get start() before their first test and reset() after each one.
 * waitFor lets them block until work posted to the main looper, such as server replies, has been
 * handled.
 */
package com.jalrovex.redesign;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalrovex.redesign.utility.AppPreferences;
import com.jalrovex.redesign.utility.AppUtils;
import com.jalrovex.redesign.utility.LikedImagesDb;

import org.junit.After;
import org.junit.BeforeClass;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Base of the tests: starts the stand-in server (stubs/server) once per test JVM on the port that
 * the build gives DP_SERVER_URL, resets the app's static state between tests, and pumps the main
 * looper until the app's callbacks have run.
 */
public abstract class TestSupport {
    public static final int PORT = Integer.getInteger("dp.server.port", 18089);
    private static Process server;

    @BeforeClass
    public static synchronized void start() throws Exception {
        // Nothing is started if this JVM already launched the server or if any process already
        // accepts connections on the port.
        if (server != null || listening()) return;
        // These relative paths make the project root the required working directory.
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls up to 100 times at 100 ms, about ten seconds, then returns whether or not the port
        // answers.
        for (int i = 0; i < 100 && !listening(); i++) Thread.sleep(100);
    }

    private static boolean listening() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The app keeps preferences, its database handle and flags in statics that outlive a test.
     * They are cleared after each test, so that the next test's application starts with its own.
     */
    @After
    public void reset() throws Exception {
        // The private statics are nulled by field name, so renaming a field makes every test fail
        // with NoSuchFieldException.
        java.lang.reflect.Field prefs = AppPreferences.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        java.lang.reflect.Field database = LikedImagesDb.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(null, null);
        AppUtils.snackbarShown = false;
        AppUtils.adCounter = 0;
    }

    /** Runs the main looper until the condition holds, or fails after twenty seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // idle() runs what is already queued, and the 20 ms sleep gives background threads
            // time to post more before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
