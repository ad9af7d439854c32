/*
 * Drives the splash screen under Robolectric through three cases: the first launch, a later launch
 * and one offline launch. Each test starts from MainKit.reset with the PAID setting and ends with
 * MainKit.destroyAll, so preference and activity state from one test does not reach the next. The
 * first-launch test plants a stored Member before starting and accepts the agreement dialog. It
 * then checks that the first_alert preference, the four local repositories and AccountManager are
 * all filled before the splash finishes and MainActivity follows.
 */
package com.elrivia.starry.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.AccountManager;
import com.elrivia.starry.common.data.Member;
import com.elrivia.starry.common.data.source.local.AccountRepository;
import com.elrivia.starry.common.data.source.local.DoctorSectionRepository;
import com.elrivia.starry.common.data.source.local.HospitalAreaRepository;
import com.elrivia.starry.common.data.source.local.HospitalLevelRepository;
import com.elrivia.starry.common.data.source.local.InquiryUrlRepository;
import com.elrivia.starry.splash.SplashActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the splash asks for the agreement once, then loads the data and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Application context for the repositories and PreferenceManager reads, so the test sees the
     * same stores the splash writes to.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MainKit.reset(MainKit.PAID, null);
    }

    @After
    public void tearDown() {
        MainKit.destroyAll();
    }

    @Test
    public void firstLaunchAgreementThenDataAccountAndMain() {
        // an account stored by an earlier login is restored once the agreement is accepted
        new AccountRepository(ctx).storeModel(new Member("20170001", 1, "", "", "", ""));
        SplashActivity splash = MainKit.start(SplashActivity.class, null);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) MainKit.dialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.startsWith("欢迎使用"));
        // Nothing may start before the agreement is accepted, so a null next-started intent shows
        // the splash is still waiting on the dialog.
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainKit.settle();
        // Accepting stores the string "true" rather than a boolean under first_alert.
        // laterLaunchSkipsTheAgreement writes the same value to take the other path.
        assertEquals("true", PreferenceManager.getDefaultSharedPreferences(ctx).getString("first_alert", null));
        // One condition covers every data set the splash loads, plus the restored member info,
        // because they may arrive in any order: 5 areas, 3 levels, at least one section and the
        // inquiry page URL.
        TestSupport.waitFor(() -> new HospitalAreaRepository(ctx).parseModelList().size() == 5
                && new HospitalLevelRepository(ctx).parseModelList().size() == 3
                && new DoctorSectionRepository(ctx).parseModelList().size() > 0
                && "http://localhost:8114/page/inquiry".equals(new InquiryUrlRepository(ctx).parseModel(""))
                && AccountManager.INSTANCE.getMemberInfo() != null);
        assertEquals("20170001", AccountManager.memberNo);
        assertTrue(AccountManager.isAccountActivated);
        TestSupport.waitFor(splash::isFinishing);
        MainKit.next(splash, MainActivity.class);
    }

    @Test
    public void agreementThatCannotLoadIsReported() {
        // With the network off, the agreement can't be loaded, so no dialog appears and the splash
        // stays open. The finally block brings the server back for later tests.
        TestSupport.offline();
        try {
            SplashActivity splash = MainKit.start(SplashActivity.class, null);
            TestSupport.waitFor(() -> "加载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse(splash.isFinishing());
        } finally {
            TestSupport.server();
        }
    }

    @Test
    public void laterLaunchSkipsTheAgreement() {
        // commit, unlike apply, writes the flag synchronously, before the activity starts and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("first_alert", "true").commit();
        SplashActivity splash = MainKit.start(SplashActivity.class, null);
        TestSupport.waitFor(splash::isFinishing);
        assertNull(ShadowDialog.getLatestDialog());
        MainKit.next(splash, MainActivity.class);
        // Data loading still runs on later launches, but here it is only checked after
        // MainActivity opens, so it need not finish before the splash does.
        TestSupport.waitFor(() -> new HospitalAreaRepository(ctx).parseModelList().size() == 5);
    }
}
