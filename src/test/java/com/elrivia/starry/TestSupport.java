package com.elrivia.starry;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import stubserver.ApiStubServer;

/** Starts the API stand-in server once and waits for the app's asynchronous work. */
public final class TestSupport {
    private static ApiStubServer server;

    private TestSupport() {
    }

    public static synchronized ApiStubServer server() {
        if (server == null) {
            server = ApiStubServer.start(8114, Paths.get("stubs/server/data.json"));
        }
        return server;
    }

    /** Restarts the server on another data file, e.g. one of the tests' own. */
    public static synchronized ApiStubServer restart(String dataFile) {
        if (server != null) {
            server.stop();
        }
        server = ApiStubServer.start(8114, Paths.get(dataFile));
        return server;
    }

    /** Runs the main looper until the condition holds (the server answers on background threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
