/*
 * Robolectric tests for the password flows: recovering a forgotten password, the forced change
 * with up navigation turned off, the change reached from settings, logout, and the forced reset
 * for a member who is not kept. Each test chains screens by reading the intent the current
 * activity started and building the next activity from it. Results are checked through toasts,
 * EditText errors, finishing state and AccountManager's static fields. Small helpers fill two
 * password fields, read a field's error and test the action bar's up flag, and tearDown destroys
 * the started activities after each test.
 */
package com.elrivia.starry.account;

import static com.elrivia.starry.account.AccountKit.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.account.login.MemberSelectActivity;
import com.elrivia.starry.account.login.MobileLoginActivity;
import com.elrivia.starry.account.login.PasswordLoginActivity;
import com.elrivia.starry.account.password.*;
import com.elrivia.starry.account.setting.AccountSettingActivity;
import com.elrivia.starry.common.base.AccountManager;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.common.data.source.local.AccountRepository;
import com.elrivia.starry.main.MainActivity;
import com.elrivia.starry.main.MainKit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10-13: forgotten password, new password, password change, settings and logout. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    @Before
    public void setUp() {
        reset(PAID);
    }

    @After
    public void tearDown() {
        MainKit.destroyAll();
    }

    /**
     * Sets the first field and then the second, so rules that compare the two fields see the new
     * pair.
     */
    static void twice(Activity a, int first, int second, String pwd, String again) {
        type(a, first, pwd);
        type(a, second, again);
    }

    /**
     * Reads the inline error set on the field, which is where the confirm and reset screens report
     * rule failures instead of using a toast.
     */
    static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /**
     * True when the home-as-up bit is set; the other display option bits are masked out so they
     * cannot affect the result.
     */
    static boolean upShown(AppCompatActivity a) {
        return (a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void forgottenPasswordIsReplacedAndTheNewOneLogsIn() {
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        type(login, R.id.account_mobile_edit, "13900139000");
        click(login, R.id.account_login_with_pwd);
        // The forget screen is built from the intent the login screen sent, so the mobile typed at
        // login must arrive prefilled.
        Intent intent = started(login, PasswordForgetActivity.class);
        PasswordForgetActivity f = Robolectric.buildActivity(PasswordForgetActivity.class, intent).setup().get();
        assertEquals("13900139000", text(f, R.id.pwd_forget_mobile_edit));
        // With the mobile filled but no name, the code button stays disabled.
        assertFalse(enabled(f, R.id.pwd_forget_code_btn));
        type(f, R.id.pwd_forget_name_edit, "张三");
        type(f, R.id.pwd_forget_code_edit, code(f, R.id.pwd_forget_code_btn, "13900139000"));
        click(f, R.id.pwd_forget_next_btn);
        // The first name does not match this mobile, so the step fails with a toast and the screen
        // stays. Changing only the name and pressing next again reuses the code already typed.
        toast("未找到该姓名和手机号码的会员");
        type(f, R.id.pwd_forget_name_edit, "李四");
        click(f, R.id.pwd_forget_next_btn);

        PasswordConfirmActivity c = Robolectric.buildActivity(PasswordConfirmActivity.class,
                started(f, PasswordConfirmActivity.class)).setup().get();
        // Seven characters keep submit disabled. The other failures are found on submit, in this
        // order: no digit, digits only, then a mismatch. Each is shown on the field it concerns.
        twice(c, R.id.pwd_confirm_new, R.id.pwd_confirm_again, "abc1234", "abc1234");
        assertFalse(enabled(c, R.id.pwd_submit_btn));
        twice(c, R.id.pwd_confirm_new, R.id.pwd_confirm_again, "abcdefgh", "abcdefgh");
        click(c, R.id.pwd_submit_btn);
        assertEquals("密码必须包含数字", error(c, R.id.pwd_confirm_new));
        twice(c, R.id.pwd_confirm_new, R.id.pwd_confirm_again, "12345678", "12345678");
        click(c, R.id.pwd_submit_btn);
        assertEquals("必须包含字母或者特殊字符", error(c, R.id.pwd_confirm_new));
        twice(c, R.id.pwd_confirm_new, R.id.pwd_confirm_again, "1234567#", "1234567$");
        click(c, R.id.pwd_submit_btn);
        assertEquals("两次密码不相同", error(c, R.id.pwd_confirm_again));
        type(c, R.id.pwd_confirm_again, "1234567#");
        click(c, R.id.pwd_submit_btn);
        toast("密码重置成功，请使用新密码登录");
        assertTrue(c.isFinishing());
        // The update request's URL query must not contain the password.
        assertFalse(TestSupport.server().lastUrlQuery("APPMemberGetPasswordUpdate").contains("password"));

        // A guessed password fails. The new one starts MobileLoginActivity and sets memberNo to
        // the member whose name matched.
        passwordLogin("13900139000", "xyz12345");
        toast("手机号码或密码错误");
        started(passwordLogin("13900139000", "1234567#"), MobileLoginActivity.class);
        assertEquals("20170003", AccountManager.memberNo);
    }

    @Test
    public void forcedPasswordChangeHidesUpBlocksBackAndChecksTheOldPassword() {
        login("20170001", 1);
        // CAN_NAVIGATE_UP set to false is the forced-change mode: no up arrow, and back does not
        // finish the screen.
        Intent intent = new Intent().putExtra(Constant.CAN_NAVIGATE_UP, false);
        PasswordResetActivity a = Robolectric.buildActivity(PasswordResetActivity.class, intent).setup().get();
        assertFalse(upShown(a));
        a.onBackPressed();
        assertFalse(a.isFinishing());

        // The wrong old password is only caught after the local checks for length and match pass,
        // and it is reported by a toast.
        type(a, R.id.pwd_reset_old, "abc00000");
        twice(a, R.id.pwd_reset_new, R.id.pwd_reset_again, "new1234", "new1234");
        assertFalse(enabled(a, R.id.pwd_reset_btn));
        twice(a, R.id.pwd_reset_new, R.id.pwd_reset_again, "new12345", "new12346");
        click(a, R.id.pwd_reset_btn);
        assertEquals("两次密码不相同", error(a, R.id.pwd_reset_again));
        type(a, R.id.pwd_reset_again, "new12345");
        click(a, R.id.pwd_reset_btn);
        toast("原密码错误");
        type(a, R.id.pwd_reset_old, "abc12345");
        click(a, R.id.pwd_reset_btn);
        toast("密码修改成功");
        assertTrue(a.isFinishing());
        assertFalse(TestSupport.server().lastUrlQuery("APPMemberPasswordMod").contains("password"));

        // memberNo is cleared so the following assertion proves that logging in with the new
        // password sets it again.
        AccountManager.memberNo = null;
        started(passwordLogin("13800138000", "new12345"), MobileLoginActivity.class);
        assertEquals("20170001", AccountManager.memberNo);
    }

    @Test
    public void settingsChangePasswordAndLogOutAfterConfirming() {
        login("20170003", -1);
        AccountSettingActivity a = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        click(a, R.id.account_setting_password_modify);
        // Opened from settings without the flag, the reset screen shows up navigation and finishes
        // on back.
        Intent reset = started(a, PasswordResetActivity.class);
        PasswordResetActivity r = Robolectric.buildActivity(PasswordResetActivity.class, reset).setup().get();
        assertTrue(upShown(r));
        r.onBackPressed();
        assertTrue(r.isFinishing());

        // Logout asks first. A negative answer keeps memberNo, and the member info is still
        // present until the positive answer is given.
        click(a, R.id.account_setting_logout);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("20170003", AccountManager.memberNo);
        click(a, R.id.account_setting_logout);
        assertEquals("李四", AccountManager.INSTANCE.getMemberInfo().getMemberName());
        // The positive answer runs inside synced so the following checks see the finished logout:
        // memberNo, member info, the activated flag and the stored account are all cleared.
        synced(() -> answer(DialogInterface.BUTTON_POSITIVE));
        assertNull(AccountManager.memberNo);
        assertNull(AccountManager.INSTANCE.getMemberInfo());
        assertFalse(AccountManager.isAccountActivated);
        assertNull(new AccountRepository(a).parseModel(""));
        assertTrue(a.isFinishing());
    }

    /** 张兰 (shipped data: unpaid, password to reset) is not kept, so the forced reset sends her to log in. */
    @Test
    public void forcedResetWithoutAKeptMemberAsksForLogin() {
        // Replaces the PAID reset from setUp with DATA for this test only.
        reset(DATA);
        MainActivity main = MainKit.main();
        Intent select = started(smsLogin("13800138000"), MemberSelectActivity.class);
        MemberSelectActivity s = Robolectric.buildActivity(MemberSelectActivity.class, select).setup().get();
        RecyclerView list = s.findViewById(R.id.member_select_list);
        // settle lets the member list bind before a row's view holder is looked up. Position 1 is
        // the member the method comment describes, and choosing her leaves memberNo null.
        settle();
        synced(() -> list.findViewHolderForAdapterPosition(1).itemView.performClick());
        assertNull(AccountManager.memberNo);

        // The positive answer opens the reset screen from the main activity. With no kept member
        // the reset ends in the invalid-account toast and a start of login.
        answer(DialogInterface.BUTTON_POSITIVE);
        PasswordResetActivity r = Robolectric.buildActivity(PasswordResetActivity.class,
                started(main, PasswordResetActivity.class)).setup().get();
        type(r, R.id.pwd_reset_old, "abc12345");
        twice(r, R.id.pwd_reset_new, R.id.pwd_reset_again, "new12345", "new12345");
        click(r, R.id.pwd_reset_btn);
        toast("账号无效");
        started(r, MobileLoginActivity.class);
    }
}
