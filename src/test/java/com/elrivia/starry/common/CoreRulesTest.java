/*
 * Robolectric tests of shared behaviour below the screens: signed API calls, the reactions to
 * member status and password validity in server replies, and the stored account across login,
 * restart sync and logout. Each test first resets the test server through MainKit.reset,
 * optionally editing its member data in the lambda. tearDown destroys the started activities. The
 * API test calls AccountApi and MemberApi directly and blocks on the first emitted value. The
 * screen tests start an activity and wait for the toast or dialog the reply produces.
 */
package com.elrivia.starry.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.account.login.MobileLoginActivity;
import com.elrivia.starry.account.password.PasswordResetActivity;
import com.elrivia.starry.common.base.AccountManager;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.common.data.LoginResult;
import com.elrivia.starry.common.data.source.local.AccountRepository;
import com.elrivia.starry.common.data.source.local.MemberRepository;
import com.elrivia.starry.common.data.source.local.PatientRepository;
import com.elrivia.starry.common.data.source.remote.AccountApi;
import com.elrivia.starry.common.data.source.remote.MemberApi;
import com.elrivia.starry.doctor.doctordetail.DoctorDetailActivity;
import com.elrivia.starry.main.MainKit;
import com.elrivia.starry.mine.order.orderlist.MineOrderListActivity;
import com.google.gson.JsonArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The shared rules the screens rest on: request signature, member status hook, stored account. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    /**
     * Application context, used to build the repositories, the doctor intent and the expected
     * string resource.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        MainKit.destroyAll();
    }

    @Test
    public void signedRequestsAreAccepted() throws Exception {
        MainKit.reset(MainKit.DATA, null);
        // The code the server issued to this mobile is read back for the login call. Login must
        // return result 1 with member 20170003 first, and the member info call must answer for
        // that member.
        assertEquals("验证码已发送", AccountApi.Companion.getInstance().fetchLoginCode("13900139000").blockingFirst().getMessage());
        String code = TestSupport.server().lastCode("13900139000");
        LoginResult login = AccountApi.Companion.getInstance().loginWithCode("13900139000", code).blockingFirst();
        assertEquals(1, login.getResult());
        assertEquals("20170003", login.getMemberList().get(0).getMemberNo());
        assertEquals("李四", MemberApi.Companion.getInstance().fetchMemberInfo("20170003", -1).blockingFirst().getMemberName());
    }

    /** memberstatus 0 in a reply: "账号无效" and the login screen. */
    @Test
    public void invalidMemberIsSentToLogin() throws Exception {
        // Marks member 20170001 cancelled in the server data, then sets the static login fields
        // directly instead of logging in, so the order list's own request meets the invalid
        // status.
        MainKit.reset(MainKit.PAID, db -> MainKit.member(db, "20170001").addProperty("cancelled", true));
        AccountManager.memberNo = "20170001";
        AccountManager.memberType = 1;
        AccountManager.isAccountActivated = true;
        MineOrderListActivity orders = MainKit.start(MineOrderListActivity.class, null);
        TestSupport.waitFor(() -> "账号无效".equals(ShadowToast.getTextOfLatestToast()));
        MainKit.next(orders, MobileLoginActivity.class);
    }

    /** isvalidpassword 0 in a member's reply forces the password reset; 1 lifts it. */
    @Test
    public void invalidPasswordForcesReset() throws Exception {
        // With status 1 set on member 20170002, its login leaves isPasswordValidate false.
        MainKit.reset(MainKit.PAID, db -> MainKit.member(db, "20170002").addProperty("status", 1));
        MainKit.login("20170002", 3);
        assertFalse(AccountManager.isPasswordValidate);
        DoctorDetailActivity doctor = MainKit.start(DoctorDetailActivity.class,
                new Intent(ctx, DoctorDetailActivity.class).putExtra(Constant.DOCTOR_ID_EXTRA, 1));
        TestSupport.waitFor(() -> MainKit.dialog() != null);
        AlertDialog dialog = (AlertDialog) MainKit.dialog();
        // Pipes are removed from the collected dialog text before it is compared with the string
        // resource.
        assertEquals(ctx.getString(R.string.password_force_reset_message), MainKit.texts(dialog.findViewById(android.R.id.message)).replace("|", ""));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainKit.settle();
        // Reading the extra with a default of true makes a missing CAN_NAVIGATE_UP fail the
        // assertion, so the reset screen must be started with the extra set to false.
        assertFalse(MainKit.next(doctor, PasswordResetActivity.class).getBooleanExtra(Constant.CAN_NAVIGATE_UP, true));

        // Logging in as a member with a valid password sets the flag back to true.
        MainKit.login("20170001", 1);
        assertTrue(AccountManager.isPasswordValidate);
    }

    @Test
    public void accountIsStoredRestoredAndLoggedOut() throws Exception {
        MainKit.reset(MainKit.PAID, null);
        MainKit.login("20170001", 1);
        assertTrue(AccountManager.isAccountActivated);
        // After login, the member number, the member name and two patients are stored locally.
        assertEquals("20170001", new AccountRepository(ctx).parseModel("").getMemberNo());
        assertEquals("张三", new MemberRepository(ctx).parseModel("").getMemberName());
        assertEquals(2, new PatientRepository(ctx).parseModelList().size());

        // next launch: the stored account is loaded and synced; a patient removed on the server goes
        MainKit.reset(MainKit.PAID, db -> {
            JsonArray patients = MainKit.member(db, "20170001").getAsJsonArray("patients");
            patients.remove(1);
        });
        // loadLocalAccount runs inside sync, so the checks after it see the restored account after
        // the sync has dropped the patient removed on the server.
        MainKit.sync(() -> {
            AccountManager.INSTANCE.loadLocalAccount();
            assertEquals("20170001", AccountManager.memberNo);
        });
        assertTrue(AccountManager.isAccountActivated);
        assertEquals(1, new PatientRepository(ctx).parseModelList().size());

        // Logout clears the activated flag, memberNo, the stored account and the stored patients.
        MainKit.sync(AccountManager.INSTANCE::logoutAccount);
        assertFalse(AccountManager.isAccountActivated);
        assertNull(AccountManager.memberNo);
        assertNull(new AccountRepository(ctx).parseModel(""));
        assertEquals(0, new PatientRepository(ctx).parseModelList().size());

        // an unpaid member is not kept
        MainKit.login("20170002", 3);
        assertFalse(AccountManager.isAccountActivated);
        assertNull(new AccountRepository(ctx).parseModel(""));
    }
}
