/*
 * Robolectric tests for the three sign-up steps and for where step 3 sends the order. Steps pass
 * data forward as intent extras: step1_mobile and step1_code, then step2_idcardno,
 * step2_membername and step2_code. Tests either read those extras from the started intent or build
 * a step from hand-made extras. Step 3 shows plans and payment options that depend on each other
 * and on the id number. It sends a telecom-billed order to the result screen, and an online order
 * to AccountPayConfirmActivity with the month, total and order extras.
 */
package com.elrivia.starry.account;

import static com.elrivia.starry.account.AccountKit.*;
import static org.junit.Assert.*;

import android.content.Intent;
import com.elrivia.starry.R;
import com.elrivia.starry.account.signup.*;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.common.data.SingupResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 14-16 and 18: sign-up steps 1-3, the plan rules and where the order goes. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    @Before
    public void setUp() {
        reset(DATA);
    }

    @Test
    public void stepOneChecksPhoneCodeAndRulesBox() {
        AccountSignupStep1Activity a = Robolectric.buildActivity(AccountSignupStep1Activity.class).setup().get();
        click(a, R.id.rule_check_title);
        started(a, SignupRuleActivity.class);
        // A ten-digit number starting with 2 keeps the code button disabled; the eleven-digit 133
        // number enables it.
        type(a, R.id.signup_mobile_edit, "2330000111");
        assertFalse(enabled(a, R.id.signup_code_btn));
        type(a, R.id.signup_mobile_edit, "13300001111");
        String code = code(a, R.id.signup_code_btn, "13300001111");
        // While the box is unchecked, apply stays disabled. Once the box is checked, wrong(code)
        // is refused with a toast, and the real code moves on to step 2 with the mobile and code
        // as extras.
        type(a, R.id.signup_code_edit, wrong(code));
        assertFalse(enabled(a, R.id.signup_apply_btn));
        check(a, true);
        click(a, R.id.signup_apply_btn);
        toast("验证码错误");
        type(a, R.id.signup_code_edit, code);
        click(a, R.id.signup_apply_btn);
        Intent next = started(a, AccountSignupStep2Activity.class);
        assertEquals("13300001111", next.getStringExtra("step1_mobile"));
        assertEquals(code, next.getStringExtra("step1_code"));
    }

    @Test
    public void stepTwoChecksNameIdAndPrivacyBox() {
        String code = signupCode("13300002222");
        // Step 2 is built from hand-made extras of the same shape step 1 sends, with a real code
        // for that mobile.
        Intent intent = new Intent().putExtra("step1_mobile", "13300002222").putExtra("step1_code", code);
        AccountSignupStep2Activity a = Robolectric.buildActivity(AccountSignupStep2Activity.class, intent).setup().get();
        click(a, R.id.rule_check_title);
        started(a, SignupPrivacyActivity.class);
        type(a, R.id.signup_name_edit, "王五");
        // A 17-character id keeps apply disabled even with the box checked, and an 18-character id
        // keeps it disabled while the box is unchecked, so both conditions are needed.
        type(a, R.id.signup_idcard_edit, "11010119900101123");
        check(a, true);
        assertFalse(enabled(a, R.id.signup_apply_btn));
        // This id is already registered, so the step stays open after a toast. The 18-character id
        // ending in X is accepted, and the step 1 code travels on as step2_code.
        type(a, R.id.signup_idcard_edit, "110101198005120034");
        check(a, false);
        assertFalse(enabled(a, R.id.signup_apply_btn));
        check(a, true);
        click(a, R.id.signup_apply_btn);
        toast("该身份证号码已注册会员");
        assertFalse(a.isFinishing());
        type(a, R.id.signup_idcard_edit, "11010119900101123X");
        click(a, R.id.signup_apply_btn);
        Intent next = started(a, AccountSignupStep3Activity.class);
        assertTrue(a.isFinishing());
        assertEquals("11010119900101123X", next.getStringExtra("step2_idcardno"));
        assertEquals("王五", next.getStringExtra("step2_membername"));
        assertEquals(code, next.getStringExtra("step2_code"));
    }

    @Test
    public void stepThreePlansAndTelecomOrderGoesToTheResult() {
        AccountSignupStep3Activity a = plans("13300003333", signupCode("13300003333"), "王五", "110101199001011234");
        // The mobile from the earlier steps appears on step 3.
        assertEquals("13300003333", text(a, R.id.order_patient_mobile));
        // 包月 (first, chosen) is paid by the telecom bill only.
        assertTrue(shown(a, R.id.membertype_aonemonth));
        assertTrue(shown(a, R.id.membertype_pay_baoyue));
        assertFalse(shown(a, R.id.membertype_pay_alipay));
        // Three months costs 80.00 and hides the telecom bill option. After aonemonth the price is
        // 30.00, Alipay and WeChat show, and yipay is hidden. onemonth shows the bill option and
        // hides both online options.
        click(a, R.id.membertype_threemonth);
        assertTrue(text(a, R.id.membertype_payment_price).contains("80.00"));
        assertFalse(shown(a, R.id.membertype_pay_baoyue));
        click(a, R.id.membertype_pay_yipay);
        click(a, R.id.membertype_aonemonth);
        assertTrue(text(a, R.id.membertype_payment_price).contains("30.00"));
        assertTrue(shown(a, R.id.membertype_pay_alipay) && shown(a, R.id.membertype_pay_weixin));
        assertFalse(shown(a, R.id.membertype_pay_yipay));
        click(a, R.id.membertype_onemonth);
        assertTrue(shown(a, R.id.membertype_pay_baoyue));
        assertFalse(shown(a, R.id.membertype_pay_alipay) || shown(a, R.id.membertype_pay_weixin));

        // With the bill option, the order goes to the result screen and step 3 finishes.
        click(a, R.id.signup_apply_btn);
        Intent result = started(a, SignupResultActivity.class);
        assertTrue(a.isFinishing());
        SignupResultActivity r = Robolectric.buildActivity(SignupResultActivity.class, result).setup().get();
        assertEquals("办理成功", text(r, R.id.pay_result_title));
        assertTrue(text(r, R.id.pay_result_content).startsWith("会员订购申请已提交"));
    }

    @Test
    public void stepThreeWithholdsOneMonthFor310AndRoutesOnlineOrders() {
        String code = signupCode("13300004444");
        String id = "310101199001014321";
        // This 310 id hides the aonemonth plan. With a wrong code, the three-month order opens the
        // result screen with the failure title, and step 3 stays open for another try.
        AccountSignupStep3Activity bad = plans("13300004444", wrong(code), "赵六", id);
        assertFalse(shown(bad, R.id.membertype_aonemonth));
        click(bad, R.id.membertype_threemonth);
        click(bad, R.id.signup_apply_btn);
        Intent failed = started(bad, SignupResultActivity.class);
        assertFalse(bad.isFinishing());
        SignupResultActivity r = Robolectric.buildActivity(SignupResultActivity.class, failed).setup().get();
        assertEquals("办理失败", text(r, R.id.pay_result_title));

        // With the right code, the same plan goes to the pay screen with month 3, total 80.0, and
        // an order whose Alipay info carries the total to two decimals.
        AccountSignupStep3Activity a = plans("13300004444", code, "赵六", id);
        click(a, R.id.membertype_threemonth);
        click(a, R.id.signup_apply_btn);
        Intent pay = started(a, AccountPayConfirmActivity.class);
        assertTrue(a.isFinishing());
        assertEquals(3, pay.getIntExtra(Constant.PAY_MONTH_EXTRA, 0));
        assertEquals(80.0, pay.getDoubleExtra(Constant.PAY_TOTAL_PRICE_EXTRA, 0), 0.001);
        SingupResult order = pay.getParcelableExtra(Constant.PAY_ORDER_EXTRA);
        assertTrue(order.getAlipayInfo().contains("total_amount=80.00"));
    }
}
