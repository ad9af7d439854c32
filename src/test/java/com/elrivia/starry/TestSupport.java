package com.elrivia.starry;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import stubserver.ApiStubServer;

/** Starts the API stand-in server once and waits for the app's asynchronous work. */
public final class TestSupport {
    private static ApiStubServer server;
    private static String paidData;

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

    /**
     * The stand-in server's data with members 20170001 and 20170003 paid (activated), written to a
     * temporary file: the tests' own way to have a paid member, which nothing else in the project has.
     */
    public static synchronized String paidData() {
        if (paidData == null) {
            try {
                String text = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
                JsonObject data = new JsonParser().parse(text).getAsJsonObject();
                for (JsonElement member : data.getAsJsonArray("members")) {
                    String memberNo = member.getAsJsonObject().get("memberno").getAsString();
                    if (memberNo.equals("20170001") || memberNo.equals("20170003")) {
                        member.getAsJsonObject().addProperty("status", 1);
                    }
                }
                Path file = Files.createTempFile("paid-data", ".json");
                file.toFile().deleteOnExit();
                Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
                paidData = file.toString();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return paidData;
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
