package com.elrivia.starry.consult;

import static com.elrivia.starry.TestSupport.logout;
import static com.elrivia.starry.TestSupport.settle;
import static com.elrivia.starry.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.AccountManager;
import com.elrivia.starry.main.MainKit;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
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
        TestSupport.restart(TestSupport.edited(TestSupport.paidData(), edit));
    }

    /** Stores the paid member's account as the login screen does and waits for the member info sync. */
    public static void login() {
        logout();
        MainKit.login(PAID, 1);
    }

    /** A logged-in member whose activation lapsed: a member info answer with result != 1 keeps memberNo. */
    public static void lapsed() {
        login();
        AccountManager.isAccountActivated = false;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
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
