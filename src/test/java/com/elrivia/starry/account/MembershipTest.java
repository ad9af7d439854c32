/*
 * Robolectric tests that drive the member rules and privacy screens, the cancellation screen and
 * the older one-screen sign-up through the AccountKit helpers. They assert on views, started
 * intents and dialog answers. Each test builds its activity directly and acts on it. Where that
 * activity starts another, the test reads the started intent and builds the next screen from it,
 * so screens are checked as a chain rather than through a real back stack. login(memberNo, type)
 * sets the account state the screens read before they are built.
 */
package com.elrivia.starry.account;

import static com.elrivia.starry.account.AccountKit.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.account.signup.*;
import com.elrivia.starry.common.base.AccountManager;
import com.elrivia.starry.main.MainKit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 19-21 and 23: member rules and privacy texts, cancelling a membership, the old sign-up screen. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
    @Before
    public void setUp() {
        reset(PAID);
    }

    /**
     * Builds the rules screen and blocks until its text starts with the agreement heading. The
     * content is loaded after setup, so assertions on the delete button must wait for the settled
     * screen.
     */
    static SignupRuleActivity rules() {
        SignupRuleActivity a = Robolectric.buildActivity(SignupRuleActivity.class).setup().get();
        TestSupport.waitFor(() -> text(a, R.id.rule_content).startsWith("会员服务协议"));
        return a;
    }

    @Test
    public void rulesOfferCancellationOnlyToAnActivatedMember() {
        // With no login, the cancel button is hidden on both the rules and the privacy screens.
        // Only after member 20170003 logs in with type -1 does the rules screen show it and start
        // AccountDelActivity.
        assertFalse(shown(rules(), R.id.account_button_del));
        SignupPrivacyActivity p = Robolectric.buildActivity(SignupPrivacyActivity.class).setup().get();
        TestSupport.waitFor(() -> text(p, R.id.rule_content).startsWith("欢迎使用"));
        assertFalse(shown(p, R.id.account_button_del));

        login("20170003", -1);
        SignupRuleActivity a = rules();
        click(a, R.id.account_button_del);
        started(a, AccountDelActivity.class);
    }

    @Test
    public void telecomMemberCancelsAfterConfirmingAndTheServerKeepsIt() {
        login("20170003", -1);
        AccountDelActivity a = Robolectric.buildActivity(AccountDelActivity.class).setup().get();
        assertEquals("李四", text(a, R.id.member_name_value));
        assertEquals("021-64000000", text(a, R.id.member_phone_value));
        assertFalse(shown(a, R.id.member_del_button_hit));
        click(a, R.id.member_del_button);
        // A negative answer to the confirmation must leave the screen open. Only a positive answer
        // restarts AccountDelActivity with a new intent and finishes the current one.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        click(a, R.id.member_del_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent again = started(a, AccountDelActivity.class);
        assertTrue(a.isFinishing());
        // The restarted screen is built from the intent the old one sent. It must now show the
        // hint instead of the button and add the next-month cancellation note to the name.
        AccountDelActivity b = Robolectric.buildActivity(AccountDelActivity.class, again).setup().get();
        assertFalse(shown(b, R.id.member_del_button));
        assertTrue(shown(b, R.id.member_del_button_hit));
        assertTrue(text(b, R.id.member_name_value).contains("下月退订"));

        // Logging in again before reading isCanceling checks the flag as loaded with the member
        // info, not as left on the screen.
        login("20170003", -1);
        assertEquals(1, AccountManager.INSTANCE.getMemberInfo().isCanceling());
    }

    @Test
    public void timedMemberCannotCancel() {
        // For member type 1 the cancel button is hidden, and the content explains that membership
        // ends when it expires.
        login("20170001", 1);
        AccountDelActivity a = Robolectric.buildActivity(AccountDelActivity.class).setup().get();
        assertEquals("张三", text(a, R.id.member_name_value));
        assertFalse(shown(a, R.id.member_del_button));
        assertTrue(text(a, R.id.member_del_content).contains("有效期满后自动注销"));
    }

    /** The old one-screen sign-up gets its Alipay order: the server prices it from the plan, not from the app's 0.0. */
    @Test
    public void oldSignupScreenOrdersThePlanItChose() {
        AccountSignupActivity a = Robolectric.buildActivity(AccountSignupActivity.class).setup().get();
        // The payment chooser may not react until the screen is ready, so the click is repeated
        // inside waitFor until a dialog exists.
        TestSupport.waitFor(() -> {
            click(a, R.id.payment_type_choose);
            return ShadowDialog.getLatestDialog() != null;
        });
        // Apply is still disabled here, right after the chooser opens and before any field is
        // filled.
        assertFalse(enabled(a, R.id.signup_apply_btn));
        MainKit.pick(1); // 支付宝支付
        type(a, R.id.signup_mobile_edit, "13300002222");
        // The code is requested for the same mobile that was typed, so the two must match for the
        // apply to go through.
        type(a, R.id.signup_code_edit, code(a, R.id.signup_code_btn, "13300002222"));
        type(a, R.id.signup_name_edit, "王五");
        type(a, R.id.signup_idcard_edit, "110101199001011234");
        check(a, true);
        click(a, R.id.signup_apply_btn);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The price is read from the pay screen built with the intent the sign-up screen started,
        // so it reflects what that intent carries.
        Intent pay = started(a, AccountPayConfirmActivity.class);
        AccountPayConfirmActivity p = Robolectric.buildActivity(AccountPayConfirmActivity.class, pay).setup().get();
        assertEquals("30.0元", PayTest.content(p, R.id.pay_price));
    }
}
