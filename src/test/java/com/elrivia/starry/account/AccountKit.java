package com.elrivia.starry.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.account.login.MobileLoginActivity;
import com.elrivia.starry.account.login.PasswordLoginActivity;
import com.elrivia.starry.account.signup.AccountSignupStep1Activity;
import com.elrivia.starry.account.signup.AccountSignupStep3Activity;
import com.elrivia.starry.main.MainKit;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the account tests: server data, typing, toasts, dialogs and logging in. */
final class AccountKit {
    static final String DATA = "stubs/server/data.json";
    static final String PAID = TestSupport.paidData();

    private AccountKit() {
    }

    /** A fresh server on dataFile, nobody logged in. */
    static void reset(String dataFile) {
        TestSupport.restart(dataFile);
        TestSupport.logout();
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        settle();
    }

    static void check(Activity a, boolean on) {
        ((CompoundButton) a.findViewById(R.id.rule_check_box)).setChecked(on);
        settle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean enabled(Activity a, int id) {
        return a.findViewById(id).isEnabled();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** Waits for the toast text (a server answer). */
    static void toast(String expected) {
        TestSupport.waitFor(() -> ShadowToast.showedToast(expected));
    }

    /** A code that is not the right one. */
    static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    /** Waits for the next started activity and checks its class. */
    static Intent started(Activity from, Class<?> type) {
        Intent[] next = {null};
        TestSupport.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static Dialog dialog() {
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the latest alert dialog. */
    static void answer(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        settle();
    }

    /** Asks the server for a code with the code button and returns it. */
    static String code(Activity a, int button, String mobile) {
        String before = TestSupport.server().lastCode(mobile);
        click(a, button);
        TestSupport.waitFor(() -> TestSupport.server().lastCode(mobile) != null
                && !TestSupport.server().lastCode(mobile).equals(before));
        return TestSupport.server().lastCode(mobile);
    }

    /** Runs body and waits until the requests it started (e.g. the member info sync) are handled. */
    static void synced(Runnable body) {
        MainKit.sync(body);
    }

    /** Stores the account as the login screens do and waits for the member info. */
    static void login(String memberNo, int type) {
        MainKit.login(memberNo, type);
    }

    /** SMS login; with a one-member mobile that member is then logged in. */
    static MobileLoginActivity smsLogin(String mobile) {
        MobileLoginActivity a = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        type(a, R.id.account_mobile_edit, mobile);
        type(a, R.id.account_code_edit, code(a, R.id.account_code_btn, mobile));
        synced(() -> click(a, R.id.account_login_btn));
        return a;
    }

    /** Password login screen with its picture loaded. */
    static PasswordLoginActivity passwordScreen(Intent intent) {
        PasswordLoginActivity a = Robolectric.buildActivity(PasswordLoginActivity.class, intent).setup().get();
        ImageView picture = a.findViewById(R.id.account_code_image);
        TestSupport.waitFor(() -> a.getSessionId() != null && picture.getDrawable() != null);
        return a;
    }

    static PasswordLoginActivity passwordLogin(String mobile, String password) {
        PasswordLoginActivity a = passwordScreen(null);
        type(a, R.id.account_mobile_edit, mobile);
        type(a, R.id.account_password_edit, password);
        type(a, R.id.account_code_edit, TestSupport.server().lastImageCode(a.getSessionId()));
        click(a, R.id.account_login_btn);
        return a;
    }

    /** A sign-up code for mobile, asked for on the first sign-up screen. */
    static String signupCode(String mobile) {
        Activity a = Robolectric.buildActivity(AccountSignupStep1Activity.class).setup().get();
        type(a, R.id.signup_mobile_edit, mobile);
        return code(a, R.id.signup_code_btn, mobile);
    }

    /** Step 3, started as step 2 does, with its plans loaded from the server. */
    static AccountSignupStep3Activity plans(String mobile, String code, String name, String idCard) {
        Intent intent = new Intent().putExtra("step2_mobile", mobile).putExtra("step2_code", code)
                .putExtra("step2_membername", name).putExtra("step2_idcardno", idCard);
        AccountSignupStep3Activity a = Robolectric.buildActivity(AccountSignupStep3Activity.class, intent).setup().get();
        TestSupport.waitFor(() -> shown(a, R.id.membertype_onemonth));
        return a;
    }
}
