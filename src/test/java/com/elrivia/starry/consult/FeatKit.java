package com.elrivia.starry.consult;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.AccountManager;
import com.elrivia.starry.common.data.Member;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Consumer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the consult, event, info and magazine tests. */
public final class FeatKit {
    public static final String PAID = "20170001";

    private FeatKit() {
    }

    /** Restarts the stand-in server on the paid data (TestSupport.paidData), first changed by edit (may be null). */
    public static void data(Consumer<JsonObject> edit) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(TestSupport.paidData())), StandardCharsets.UTF_8);
        JsonObject db = new Gson().fromJson(text, JsonObject.class);
        if (edit != null) edit.accept(db);
        Path file = Files.createTempFile("featA-data", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, db.toString().getBytes(StandardCharsets.UTF_8));
        TestSupport.restart(file.toString());
    }

    /** The AccountManager object outlives a test; this puts it back to "nobody logged in". */
    public static void logout() {
        AccountManager.memberNo = null;
        AccountManager.memberType = null;
        AccountManager.isAccountActivated = false;
        AccountManager.INSTANCE.setMemberInfo(null);
    }

    /** Stores the paid member's account as the login screen does and waits for the member info sync. */
    public static void login() {
        logout();
        AccountManager.INSTANCE.storeAccount(new Member(PAID, 1, "", "", "", ""));
        TestSupport.waitFor(() -> AccountManager.isAccountActivated);
    }

    /** A logged-in member whose activation lapsed: a member info answer with result != 1 keeps memberNo. */
    public static void lapsed() {
        login();
        AccountManager.isAccountActivated = false;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits until the list shows count rows. */
    public static RecyclerView rows(Activity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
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

    /** Calls the refresh listener as SwipeRefreshLayout does once the user has pulled it down. */
    public static void pullToRefresh(View refresh) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the activity it started, checking its class. */
    public static Intent clickStarts(Activity from, View view, Class<?> next) {
        view.performClick();
        settle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** The shown (bottom-sheet) dialog, or null. */
    public static Dialog dialog() {
        settle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Picks row position of the list in the shown bottom sheet. */
    public static void pick(int position) {
        ViewGroup sheet = dialog().findViewById(android.support.design.R.id.design_bottom_sheet);
        RecyclerView list = (RecyclerView) sheet.getChildAt(0);
        row(list, position).performClick();
        settle();
    }
}
