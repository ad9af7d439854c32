package com.elrivia.starry.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.AccountManager;
import com.elrivia.starry.common.base.CommonHelper;
import com.elrivia.starry.common.data.Member;
import com.elrivia.starry.common.data.source.local.HospitalAreaRepository;
import com.elrivia.starry.common.data.source.local.InquiryUrlRepository;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the splash/main/core tests: server data, account state, views and dialogs. */
public final class MainKit {
    public static final String DATA = "stubs/server/data.json";
    public static final String PAID = TestSupport.paidData();
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private MainKit() {
    }

    /** Fresh server on base (edited by edit, when given) and nobody logged in. */
    public static void reset(String base, Consumer<JsonObject> edit) throws Exception {
        TestSupport.restart(edit == null ? base : TestSupport.edited(base, edit));
        TestSupport.logout();
    }

    public static JsonObject member(JsonObject db, String memberNo) {
        for (JsonElement m : db.getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("memberno").getAsString().equals(memberNo)) return m.getAsJsonObject();
        }
        throw new AssertionError(memberNo);
    }

    /** Destroys the activities a test started, so their local receivers leave with them. */
    public static void destroyAll() {
        for (ActivityController<?> c : started) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        started.clear();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        settle();
        return c.get();
    }

    public static MainActivity main() {
        return start(MainActivity.class, null);
    }

    public static void destroy(Activity activity) {
        for (ActivityController<?> c : started) {
            if (c.get() == activity) c.pause().stop().destroy();
        }
    }

    /** Loads the foundation data the way the splash does and waits until it is stored. */
    public static void foundation() {
        Context ctx = RuntimeEnvironment.getApplication();
        CommonHelper.INSTANCE.initFoundationData();
        TestSupport.waitFor(() -> new HospitalAreaRepository(ctx).parseModelList().size() == 5
                && new InquiryUrlRepository(ctx).parseModel("") != null);
    }

    /** Runs action and waits until the requests it started (e.g. the member info sync) are handled. */
    public static void sync(Runnable action) {
        action.run();
        TestSupport.quiet();
        settle();
    }

    /** Stores the account as the login screens do and waits for the member info sync. */
    public static void login(String memberNo, int type) {
        sync(() -> AccountManager.INSTANCE.storeAccount(new Member(memberNo, type, "", "", "", "")));
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Clicks the view with this id and returns the class of the activity this started (or null). */
    public static String opens(Activity from, int id) {
        from.findViewById(id).performClick();
        settle();
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    public static Intent next(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    public static Dialog dialog() {
        settle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** All the text shown in a view tree, joined by "|". */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The main screen's tab fragment of this type. */
    public static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The view of one row, scrolled into sight. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks a row of the list in the latest (bottom-sheet) dialog. */
    public static void pick(int position) {
        RecyclerView list = child(dialog().getWindow().getDecorView(), RecyclerView.class);
        row(list, position).performClick();
        settle();
    }

    public static <T extends View> T child(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = child(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
