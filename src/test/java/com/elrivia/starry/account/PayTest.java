/*
 * Robolectric tests for the pay confirmation screen reached from sign-up step 3, and for the
 * WeChat pay answer delivered through WXPayEntryActivity. order() walks step 3 with a fresh
 * sign-up code and returns the pay screen built from the intent step 3 starts. content() and
 * message() read the screen's info rows and the dialog's text. An answer that is not a success
 * shows the uncertain-result dialog: its negative button keeps the user on the pay screen, and its
 * positive button goes to login. wechatAnswer builds the intent WXPayEntryActivity receives, so
 * the WeChat result path runs without the WeChat app.
 */
package com.elrivia.starry.account;

import static com.elrivia.starry.account.AccountKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.account.login.MobileLoginActivity;
import com.elrivia.starry.account.signup.AccountPayConfirmActivity;
import com.elrivia.starry.account.signup.AccountSignupStep3Activity;
import com.elrivia.starry.common.base.AccountManager;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.widget.InfoDisplayLayout;
import com.elrivia.starry.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 17 and 22: paying the order (the Alipay and Bestpay stand-ins answer unpaid) and WeChat's answer. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Text of the dialog shown when the payment cannot be confirmed; the three pay tests compare
     * against it.
     */
    static final String UNCERTAIN = "暂未确认支付结果，请问您是否已完成支付？";

    @Before
    public void setUp() {
        reset(DATA);
    }

    /** Orders a plan paid by payId on step 3 and opens the pay screen it starts. */
    static AccountPayConfirmActivity order(String mobile, String id, int plan, int payId) {
        // The name is fixed, while the mobile and id come from each test, so each test orders
        // under its own sign-up.
        AccountSignupStep3Activity a = plans(mobile, signupCode(mobile), "钱七", id);
        click(a, plan);
        click(a, payId);
        click(a, R.id.signup_apply_btn);
        Intent pay = started(a, AccountPayConfirmActivity.class);
        return Robolectric.buildActivity(AccountPayConfirmActivity.class, pay).setup().get();
    }

    static String content(AccountPayConfirmActivity a, int id) {
        return ((InfoDisplayLayout) a.findViewById(id)).getContent();
    }

    static String message() {
        // Reads the text of the dialog's standard android message view.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The intent the WeChat app sends to WXPayEntryActivity with its pay answer. */
    static Intent wechatAnswer(int errCode) {
        PayResp resp = new PayResp();
        // errCode is the only field set on the response; the tests send 0 and -2.
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The content string is used both as an extra and in the checksum call, so the two must
        // stay identical.
        String content = "weixin://sendresp?appid=" + Constant.WECHAT_APP_ID;
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        return new Intent().putExtras(bundle).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
    }

    @Test
    public void alipayAnswersUnpaidSoTheUncertainDialogShows() {
        AccountPayConfirmActivity a = order("13300005555", "110101199001015555", R.id.membertype_aonemonth, R.id.membertype_pay_alipay);
        // The order number starts with P, and the product and price come from the one-month plan.
        // The negative answer leaves the screen open and starts nothing.
        assertTrue(content(a, R.id.pay_order).startsWith("P"));
        assertEquals("1个月会员", content(a, R.id.pay_production));
        assertEquals("30.0元", content(a, R.id.pay_price));
        click(a, R.id.pay_apply_btn);
        assertEquals(UNCERTAIN, message());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void bestpayAnswersUnpaidAndTheMemberStaysInactive() {
        AccountPayConfirmActivity a = order("13300006666", "110101199001016666", R.id.membertype_threemonth, R.id.membertype_pay_yipay);
        assertEquals("3个月会员", content(a, R.id.pay_production));
        click(a, R.id.pay_apply_btn);
        assertEquals(UNCERTAIN, message());
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent login = started(a, MobileLoginActivity.class);
        // The positive answer returns to login with CLEAR_TOP and SINGLE_TOP and no other flags,
        // so an existing login screen is brought forward rather than stacked again.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, login.getFlags());
        assertTrue(a.isFinishing());

        // An SMS login afterwards finds no activated member for this mobile, because the order was
        // never paid.
        smsLogin("13300006666");
        assertFalse(AccountManager.isAccountActivated);
        assertNull(AccountManager.memberNo);
    }

    @Test
    public void wechatPayResultArrivesThroughWxPayEntry() {
        AccountPayConfirmActivity a = order("13300007777", "110101199001017777", R.id.membertype_aonemonth, R.id.membertype_pay_weixin);
        click(a, R.id.pay_apply_btn);
        // With no WeChat app installed, pressing pay only shows a toast. The answer is then
        // delivered by building WXPayEntryActivity directly.
        toast("未安装微信");

        // errCode -2 finishes the entry screen and shows the uncertain dialog on the pay screen.
        // errCode 0 shows the success dialog, whose positive answer goes to login and finishes the
        // pay screen.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswer(-2)).setup().get().isFinishing());
        assertEquals(UNCERTAIN, message());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswer(0)).setup().get().isFinishing());
        assertEquals("办理成功", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        started(a, MobileLoginActivity.class);
        assertTrue(a.isFinishing());
    }
}
