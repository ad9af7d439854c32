package com.elrivia.starry.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.common.data.Member;
import com.elrivia.starry.common.data.SingupResult;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSmokeTmpTest {
    static void shot(Activity a, String name) throws Exception {
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        View decor = a.getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        decor.draw(c);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            View dv = d.getWindow().getDecorView();
            c.drawColor(0x99000000);
            c.save();
            c.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(c);
            c.restore();
        }
        try (FileOutputStream s = new FileOutputStream(new File("/tmp/acc/shots/" + name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, s);
        }
    }

    static Intent in(Class<?> c) { return new Intent(RuntimeEnvironment.getApplication(), c); }

    @Test
    public void screens() throws Exception {
        TestSupport.server();
        Map<String, Intent> m = new LinkedHashMap<>();
        m.put("mobile_login", in(com.elrivia.starry.account.login.MobileLoginActivity.class));
        m.put("password_login", in(com.elrivia.starry.account.login.PasswordLoginActivity.class));
        ArrayList<Member> members = new ArrayList<>();
        members.add(new Member("M1", 1, "张三", "3月会员", "02112345678", "13800000000"));
        members.add(new Member("M2", -1, "李四", "包月会员", "", "13900000000"));
        m.put("member_select", in(com.elrivia.starry.account.login.MemberSelectActivity.class)
                .putParcelableArrayListExtra(Constant.MEMBER_LIST_EXTRA, members)
                .putExtra(Constant.MEMBER_SELECT_HINT_EXTRA, "请选择会员"));
        m.put("password_forget", in(com.elrivia.starry.account.password.PasswordForgetActivity.class).putExtra(Constant.ACCOUNT_MOBILE_EXTRA, "13800000000"));
        m.put("password_confirm", in(com.elrivia.starry.account.password.PasswordConfirmActivity.class));
        m.put("password_reset", in(com.elrivia.starry.account.password.PasswordResetActivity.class).putExtra(Constant.CAN_NAVIGATE_UP, false));
        m.put("account_setting", in(com.elrivia.starry.account.setting.AccountSettingActivity.class));
        m.put("step1", in(com.elrivia.starry.account.signup.AccountSignupStep1Activity.class));
        m.put("step2", in(com.elrivia.starry.account.signup.AccountSignupStep2Activity.class).putExtra("step1_mobile", "13800000000").putExtra("step1_code", "123456"));
        m.put("step3", in(com.elrivia.starry.account.signup.AccountSignupStep3Activity.class).putExtra("step2_mobile", "13800000000").putExtra("step2_code", "123456").putExtra("step2_idcardno", "110101199001011234").putExtra("step2_membername", "张三"));
        m.put("pay_confirm", in(com.elrivia.starry.account.signup.AccountPayConfirmActivity.class).putExtra(Constant.PAY_ORDER_EXTRA, new SingupResult(1, "ok", "ORDER1", "alipayinfo", null, null)).putExtra(Constant.PAY_MONTH_EXTRA, 3).putExtra(Constant.PAY_TOTAL_PRICE_EXTRA, 30.0));
        m.put("result_null", in(com.elrivia.starry.account.signup.SignupResultActivity.class).putExtra(Constant.RESULT_TYPE_EXTRA, true));
        m.put("result_fail", in(com.elrivia.starry.account.signup.SignupResultActivity.class).putExtra(Constant.RESULT_TYPE_EXTRA, false).putExtra(Constant.RESULT_MESSAGE_EXTRA, "<b>失败</b>原因"));
        m.put("rule", in(com.elrivia.starry.account.signup.SignupRuleActivity.class));
        m.put("privacy", in(com.elrivia.starry.account.signup.SignupPrivacyActivity.class));
        m.put("del", in(com.elrivia.starry.account.signup.AccountDelActivity.class));
        m.put("signup_old", in(com.elrivia.starry.account.signup.AccountSignupActivity.class));
        StringBuilder fails = new StringBuilder();
        for (Map.Entry<String, Intent> e : m.entrySet()) {
            try {
                Class<? extends Activity> c = Class.forName(e.getValue().getComponent().getClassName()).asSubclass(Activity.class);
                Activity a = Robolectric.buildActivity(c, e.getValue()).setup().get();
                shot(a, e.getKey());
                System.out.println("SMOKE OK " + e.getKey());
            } catch (Throwable t) {
                t.printStackTrace();
                fails.append(e.getKey()).append(": ").append(t).append('\n');
            }
        }
        System.out.println("SMOKE FAILS:\n" + fails);
    }

    @Test
    public void main() throws Exception {
        TestSupport.server();
        com.elrivia.starry.main.MainActivity a = Robolectric.buildActivity(com.elrivia.starry.main.MainActivity.class).setup().get();
        for (int i = 0; i < 4; i++) {
            a.navToFragment(i);
            shot(a, "main_tab" + i);
        }
    }
}
