/*
 * Drives the SMS and password login screens end to end against the test server. Each test starts
 * on the PAID data with nobody logged in. The tests type into fields, click buttons and read the
 * codes the server issued.
 */
package com.elrivia.starry.account;

import static com.elrivia.starry.account.AccountKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.account.login.*;
import com.elrivia.starry.account.signup.AccountSignupStep1Activity;
import com.elrivia.starry.common.base.AccountManager;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.common.data.Member;
import com.elrivia.starry.common.data.source.local.AccountRepository;
import com.elrivia.starry.main.MainKit;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7-9: SMS login, member choice, password login with the picture code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Passed in as the redirect extra and expected back unchanged in the login screen's result
     * intent.
     */
    static final String URL = "http://localhost:8114/page/redirect";

    @Before
    public void setUp() {
        // PAID marks members 20170001 and 20170003 as activated, which the activation check after
        // SMS login relies on.
        reset(PAID);
    }

    @After
    public void tearDown() {
        MainKit.destroyAll();
    }

    /** The login screen as DoctorJSMethod.showLogin starts it. */
    static ActivityController<MobileLoginActivity> loginScreen() {
        Intent intent = new Intent().putExtra(Constant.REDIRECT_URL, URL);
        return Robolectric.buildActivity(MobileLoginActivity.class, intent).setup();
    }

    @Test
    public void smsLoginWithOneMemberStoresItAndReturnsRedirect() {
        MobileLoginActivity a = loginScreen().get();
        // A keyboard of height 600 hides the logo, and closing the keyboard shows it again.
        a.onKeyboardChange(true, 600);
        assertFalse(shown(a, R.id.account_logo));
        a.onKeyboardChange(false, 0);
        assertTrue(shown(a, R.id.account_logo));
        // A ten-digit mobile leaves the code button disabled.
        type(a, R.id.account_mobile_edit, "1390013900");
        assertFalse(enabled(a, R.id.account_code_btn));
        type(a, R.id.account_mobile_edit, "13300000000");
        // An unregistered mobile gets a toast from the server instead of a code.
        click(a, R.id.account_code_btn);
        toast("该手机号码尚未注册会员");
        type(a, R.id.account_mobile_edit, "13900139000");
        // code() waits until the server's last code for this mobile differs from the one before
        // the click.
        String code = code(a, R.id.account_code_btn, "13900139000");
        // Only the first five characters of the code keep the login button disabled.
        type(a, R.id.account_code_edit, code.substring(0, 5));
        assertFalse(enabled(a, R.id.account_login_btn));
        // wrong() returns "111111" when the real code is "000000", and "000000" otherwise, so it
        // never matches.
        type(a, R.id.account_code_edit, wrong(code));
        click(a, R.id.account_login_btn);
        toast("验证码错误");
        assertFalse(a.isFinishing());

        type(a, R.id.account_code_edit, code);
        // synced waits until the member-info requests started by the click have been handled.
        synced(() -> click(a, R.id.account_login_btn));
        assertTrue(a.isFinishing());
        // This mobile has a single member, so login stores that member directly, with no choice
        // screen.
        assertEquals("20170003", new AccountRepository(a).parseModel("").getMemberNo());
        assertTrue(AccountManager.isAccountActivated);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(URL, shadowOf(a).getResultIntent().getStringExtra(Constant.REDIRECT_URL));
    }

    @Test
    public void smsLoginWithSeveralMembersAsksWhichOne() {
        // The controller is kept so that the select screen's reply can later be delivered as a new
        // intent.
        ActivityController<MobileLoginActivity> login = loginScreen();
        MobileLoginActivity a = login.get();
        type(a, R.id.account_mobile_edit, "13800138000");
        type(a, R.id.account_code_edit, code(a, R.id.account_code_btn, "13800138000"));
        click(a, R.id.account_login_btn);
        // With two members on the mobile, the login screen only starts the choice; nobody is
        // logged in and the screen stays open.
        Intent select = started(a, MemberSelectActivity.class);
        ArrayList<Member> members = select.getParcelableArrayListExtra(Constant.MEMBER_LIST_EXTRA);
        assertEquals(2, members.size());
        assertNull(AccountManager.memberNo);
        assertFalse(a.isFinishing());

        MemberSelectActivity s = Robolectric.buildActivity(MemberSelectActivity.class, select).setup().get();
        assertEquals("该手机号码下有多位会员，请选择要登录的会员", text(s, R.id.member_select_hint));
        RecyclerView list = s.findViewById(R.id.member_select_list);
        // Settling lays out the rows, so the view holders looked up below exist.
        settle();
        TextView name = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.member_select_name);
        assertEquals("张兰", name.getText().toString());
        // Picking row 0 logs in 20170001.
        synced(() -> list.findViewHolderForAdapterPosition(0).itemView.performClick());
        assertEquals("20170001", AccountManager.memberNo);
        assertTrue(s.isFinishing());
        Intent back = started(s, MobileLoginActivity.class);
        assertTrue(back.getBooleanExtra(Constant.NEED_FINISH, false));
        // CLEAR_TOP with SINGLE_TOP routes the intent to the existing login instance rather than a
        // new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());

        // newIntent delivers it as the system would, and NEED_FINISH then makes the login screen
        // finish with the redirect.
        login.newIntent(back);
        assertTrue(a.isFinishing());
        assertEquals(URL, shadowOf(a).getResultIntent().getStringExtra(Constant.REDIRECT_URL));
    }

    @Test
    public void passwordLoginNeedsThePictureCodeAndReloadsItOnFailure() {
        MobileLoginActivity login = loginScreen().get();
        click(login, R.id.account_signup);
        started(login, AccountSignupStep1Activity.class);
        // passwordScreen waits for the session id and the picture before any typing.
        click(login, R.id.account_login_with_pwd);
        PasswordLoginActivity a = passwordScreen(started(login, PasswordLoginActivity.class));
        String first = TestSupport.server().lastImageCode(a.getSessionId());
        type(a, R.id.account_mobile_edit, "13900139000");
        // A five-character password keeps the button disabled even with the right picture code.
        type(a, R.id.account_password_edit, "xyz12");
        type(a, R.id.account_code_edit, first);
        assertFalse(enabled(a, R.id.account_login_btn));
        type(a, R.id.account_password_edit, "wrong123");
        click(a, R.id.account_login_btn);
        toast("手机号码或密码错误");
        // The failed login used up the picture code; the reloaded picture carries a new one.
        TestSupport.waitFor(() -> !first.equals(TestSupport.server().lastImageCode(a.getSessionId()))
                && ((android.widget.ImageView) a.findViewById(R.id.account_code_image)).getDrawable() != null);

        // The retry must use the reloaded picture's code, since the first one was used up.
        type(a, R.id.account_password_edit, "xyz12345");
        type(a, R.id.account_code_edit, TestSupport.server().lastImageCode(a.getSessionId()));
        synced(() -> click(a, R.id.account_login_btn));
        assertEquals("20170003", AccountManager.memberNo);
        // A successful password login starts the SMS screen with NEED_FINISH, so that screen
        // closes too.
        assertTrue(started(a, MobileLoginActivity.class).getBooleanExtra(Constant.NEED_FINISH, false));
        // the password goes in the request body, not in the URL
        assertFalse(TestSupport.server().lastUrlQuery("APPMemberLoginWithPassword").contains("xyz12345"));
    }

    /** A login answer carries its own password flag: the reset prompt comes at 张兰's login, not at 李四's after it. */
    @Test
    public void passwordResetPromptComesAtTheLoginThatNeedsIt() {
        // The shipped data replaces PAID for this test.
        reset(DATA);
        MainKit.main();
        started(smsLogin("13800138000"), MemberSelectActivity.class);
        AlertDialog prompt = (AlertDialog) dialog();
        assertEquals(prompt.getContext().getString(R.string.password_force_reset_message),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.dismiss();

        // The second login finishes without raising a new prompt, so the latest dialog is still
        // the dismissed one.
        assertTrue(smsLogin("13900139000").isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
