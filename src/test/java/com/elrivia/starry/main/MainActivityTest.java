/*
 * Tests the main screen: its tab bar, back handling, the update prompt and the forced password
 * reset. setUp restarts the server on its base data, logs out and loads the foundation data, and
 * tearDown destroys every activity a test started. Most tests start activities through MainKit,
 * which records each controller so the destroy at the end can find it. One test builds its own
 * controller so that it can recreate the activity, and it destroys that controller itself. Dialogs
 * are read through MainKit.dialog, which settles the main looper and returns only the latest
 * dialog that is still showing.
 */
package com.elrivia.starry.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.account.password.PasswordResetActivity;
import com.elrivia.starry.common.base.Constant;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the main screen's tabs, back and exit, the update check and the forced password reset. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        MainKit.reset(MainKit.DATA, null);
        MainKit.foundation();
    }

    @After
    public void tearDown() {
        MainKit.destroyAll();
    }

    @Test
    public void tabsBackToHomeThenDoublePressExits() {
        MainActivity main = MainKit.main();
        ViewGroup tabs = main.findViewById(R.id.home_tab);
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        // The labels come in pager order, so index 3 is the mine tab and index 1 the hospital tab.
        assertEquals("首页|医院|医生|我的|", MainKit.texts(tabs));
        assertNull(ShadowDialog.getLatestDialog()); // the server offers no newer version

        tabs.getChildAt(3).performClick();
        MainKit.settle();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(3).isSelected());
        // The mine tab draws under a transparent status bar, while the hospital tab uses the
        // primary dark color.
        assertEquals(Color.TRANSPARENT, main.getWindow().getStatusBarColor());
        tabs.getChildAt(1).performClick();
        MainKit.settle();
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimaryDark), main.getWindow().getStatusBarColor());

        // From a tab other than home, back returns to home first; the next press only shows the
        // exit toast.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertEquals(main.getString(R.string.app_exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A third press right after the toast finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** After the system recreates the screen (e.g. a configuration change) its tabs still load. */
    @Test
    public void recreatedMainScreenStillLoadsItsTabs() {
        // The controller is built here rather than through MainKit.start so that it can be
        // recreated. It is not in MainKit's list, so it is destroyed explicitly at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        MainActivity main = controller.get();
        ViewPager banner = main.findViewById(R.id.home_content_banner);
        RecyclerView hospitals = main.findViewById(R.id.hospital_list_list);
        // The adapter null check is needed because the recreated banner may not yet have an
        // adapter. 21 is the hospital header plus its first page.
        TestSupport.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3
                && MainKit.count(hospitals) == 21);
        controller.pause().stop().destroy();
    }

    @Test
    public void optionalUpdateCanBeIgnoredForcedOneCannot() throws Exception {
        // The server is made to offer version 2, which this test expects to raise the prompt.
        MainKit.reset(MainKit.DATA, db -> db.getAsJsonObject("update").addProperty("versionCode", 2));
        MainActivity main = MainKit.main();
        TestSupport.waitFor(() -> MainKit.dialog() != null);
        AlertDialog dialog = (AlertDialog) MainKit.dialog();
        assertTrue(MainKit.texts(dialog.getWindow().getDecorView()).contains("1. 优化医生预约流程"));
        // An optional update can be cancelled, and the negative button dismisses it.
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MainKit.settle();
        assertNull(MainKit.dialog());
        // The first screen is destroyed before a new one runs the check again.
        MainKit.destroy(main);

        // the ignored version is not offered again
        MainKit.main();
        // A second of real time gives the new screen's update check its chance to answer before
        // the check that no dialog shows.
        Thread.sleep(1000);
        assertNull(MainKit.dialog());

        // Version 3 differs from the ignored version and is marked forced, so it must be offered
        // again.
        MainKit.reset(MainKit.DATA, db -> {
            db.getAsJsonObject("update").addProperty("versionCode", 3);
            db.getAsJsonObject("update").addProperty("force", 1);
        });
        MainKit.main();
        // The old dialog is excluded so that the wait ends only on the new prompt.
        TestSupport.waitFor(() -> MainKit.dialog() != null && MainKit.dialog() != dialog);
        AlertDialog forced = (AlertDialog) MainKit.dialog();
        assertFalse(shadowOf(forced).isCancelable());
        // The forced prompt hides its negative button and cannot be cancelled, leaving the update
        // button as the only way out.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dr_update_confirm),
                forced.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /** The forced reset dialog opens the reset screen from the activity that got the broadcast. */
    @Test
    public void passwordInvalidateForcesTheResetScreen() {
        MainActivity first = MainKit.main();
        // Local broadcasts are delivered through the main looper, and MainKit.dialog settles it
        // before reading the dialog.
        LocalBroadcastManager.getInstance(first).sendBroadcast(new Intent(Constant.PASSWORD_INVALIDATE));
        AlertDialog dialog = (AlertDialog) MainKit.dialog();
        assertEquals(first.getString(R.string.password_force_reset_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertSame(first, owner(dialog));
        MainKit.destroy(first); // the screen is recreated (e.g. rotated) while the prompt is up

        // The second screen receives the repeated broadcast, and its prompt must belong to it
        // rather than to the destroyed first screen.
        MainActivity main = MainKit.main();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(Constant.PASSWORD_INVALIDATE));
        dialog = (AlertDialog) MainKit.dialog();
        assertSame(main, owner(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainKit.settle();
        // The default of true means a missing extra fails: the reset screen must be opened without
        // up navigation.
        assertFalse(MainKit.next(main, PasswordResetActivity.class).getBooleanExtra(Constant.CAN_NAVIGATE_UP, true));
    }

    /**
     * Unwraps the dialog's chain of context wrappers until it reaches the activity that created
     * the dialog.
     */
    private static Activity owner(Dialog dialog) {
        Context c = dialog.getContext();
        while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }
}
