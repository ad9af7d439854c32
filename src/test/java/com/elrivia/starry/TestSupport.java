package com.elrivia.starry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.elrivia.starry.common.base.AccountManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import stubserver.ApiStubServer;

/** Starts the API stand-in server once and waits for the app's asynchronous work. */
public final class TestSupport {
    private static ApiStubServer server;
    private static String paidData;
    /** Tasks on the app's io scheduler not yet finished: its requests and their handlers. */
    private static final AtomicInteger busy = new AtomicInteger();

    static {
        Executor threads = Executors.newCachedThreadPool(run -> {
            Thread thread = new Thread(run);
            thread.setDaemon(true);
            return thread;
        });
        Scheduler io = Schedulers.from(task -> {
            busy.incrementAndGet();
            threads.execute(() -> {
                try {
                    task.run();
                } finally {
                    busy.decrementAndGet();
                }
            });
        });
        RxJavaPlugins.setIoSchedulerHandler(ignored -> io);
    }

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
        quiet();
        if (server != null) {
            server.stop();
        }
        server = ApiStubServer.start(8114, Paths.get(dataFile));
        return server;
    }

    /** Stops the server, so the app's requests fail as with no network; server() starts it again on the shipped data. */
    public static synchronized void offline() {
        quiet();
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * The stand-in server's data with members 20170001 and 20170003 paid (activated), written to a
     * temporary file: the tests' own way to have a paid member, which nothing else in the project has.
     */
    public static synchronized String paidData() {
        if (paidData == null) {
            paidData = edited("stubs/server/data.json", data -> {
                for (JsonElement member : data.getAsJsonArray("members")) {
                    String memberNo = member.getAsJsonObject().get("memberno").getAsString();
                    if (memberNo.equals("20170001") || memberNo.equals("20170003")) {
                        member.getAsJsonObject().addProperty("status", 1);
                    }
                }
            });
        }
        return paidData;
    }

    /** A copy of the data file base changed by edit (none when null), in a temporary file; returns its path. */
    public static String edited(String base, Consumer<JsonObject> edit) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(base)), StandardCharsets.UTF_8);
            JsonObject data = new Gson().fromJson(text, JsonObject.class);
            if (edit != null) {
                edit.accept(data);
            }
            Path file = Files.createTempFile("stub-data", ".json");
            file.toFile().deleteOnExit();
            Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
            return file.toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until no request of the app is running and the main looper has handled what they
     * posted, so no earlier work (e.g. an earlier test's member info) lands later.
     */
    public static void quiet() {
        waitFor(() -> busy.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The AccountManager object outlives a test; this puts it back to "nobody logged in" once earlier requests ended. */
    public static void logout() {
        quiet();
        AccountManager.memberNo = null;
        AccountManager.memberType = null;
        AccountManager.isAccountActivated = false;
        AccountManager.isPasswordValidate = true;
        AccountManager.INSTANCE.setMemberInfo(null);
    }

    /** Lets the main looper run frames (layout, animations) for a while. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits until the list shows count rows. */
    public static RecyclerView rows(Activity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        settle();
        return list;
    }

    /** The view of one row, scrolled into sight. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the last row the way a finger does, which is what the lists page on. */
    public static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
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
