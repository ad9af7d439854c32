/*
 * Checks what the mine tab shows and opens for a visitor and for a logged-in member, using the
 * paid data set. setUp opens the main screen on tab 3 without loading the foundation data.
 * MainKit.login stores the account and waits for the member info sync, and after it the tab shows
 * the member's details. The tests also cover logout, a telecom member, a validity value that is
 * not a date, and a sync that arrives while the tab has no view. Rows that are hidden read as null
 * through the content helper, so a row that should be absent is asserted with assertNull.
 */
package com.elrivia.starry.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.account.login.MobileLoginActivity;
import com.elrivia.starry.account.setting.AccountSettingActivity;
import com.elrivia.starry.account.signup.AccountSignupStep1Activity;
import com.elrivia.starry.account.signup.SignupPrivacyActivity;
import com.elrivia.starry.account.signup.SignupRuleActivity;
import com.elrivia.starry.common.base.AccountManager;
import com.elrivia.starry.consult.mineconsult.MineConsultActivity;
import com.elrivia.starry.main.mine.MineFragment;
import com.elrivia.starry.mine.comment.MineCommentActivity;
import com.elrivia.starry.mine.fav.FavListActivity;
import com.elrivia.starry.mine.order.orderlist.MineOrderListActivity;
import com.elrivia.starry.mine.patient.patientlist.PatientListActivity;
import com.elrivia.starry.widget.InfoDisplayLayout;
import com.google.gson.JsonElement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the mine tab for a visitor and for an activated member, re-bound on SYNC_FINISH. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    /**
     * These four entries start nothing for a visitor and open their own screens for a logged-in
     * member.
     */
    private static final int[] MEMBER_ONLY = {R.id.home_mine_patient, R.id.home_mine_fav, R.id.home_mine_appoint, R.id.home_mine_comment};
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        MainKit.reset(MainKit.PAID, null);
        main = MainKit.main();
        main.navToFragment(3);
    }

    @After
    public void tearDown() {
        MainKit.destroyAll();
    }

    private String opens(int id) {
        return MainKit.opens(main, id);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String content(int id) {
        InfoDisplayLayout row = main.findViewById(id);
        // A hidden row yields null, so the asserts can check that a row is absent and what a shown
        // row says with one helper.
        return row.getVisibility() == View.VISIBLE ? row.getContent() : null;
    }

    /**
     * Used before login and after logout, so logout must restore every part of the visitor state.
     */
    private void assertVisitor() {
        assertEquals("游客", text(R.id.mine_account_name));
        assertEquals(View.GONE, main.findViewById(R.id.mine_account_info).getVisibility());
        for (int id : MEMBER_ONLY) assertNull(opens(id));
        assertEquals("登录", text(R.id.mine_account_btn));
        assertEquals(MobileLoginActivity.class.getName(), opens(R.id.mine_account_btn));
        assertEquals("您还不是会员，立即申请会员", text(R.id.mine_login_remind));
        assertEquals(AccountSignupStep1Activity.class.getName(), opens(R.id.mine_login_remind));
    }

    @Test
    public void visitorThenActivatedMemberThenLogout() {
        assertVisitor();

        MainKit.login("20170001", 1); // SYNC_FINISH re-binds the tab
        assertEquals("张三", text(R.id.mine_account_name));
        // INVISIBLE hides the login button but keeps its space in the layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mine_account_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mine_login_remind).getVisibility());
        assertEquals("单月会员", content(R.id.mine_type));
        assertEquals("13800138000", content(R.id.mine_mobile));
        // The remaining count changes, so only the fixed prefix is checked.
        assertTrue(content(R.id.mine_appoint_remind).startsWith("本月可预约3次，剩余"));
        assertEquals("2026年06月30日", content(R.id.mine_validate_time));
        // This member's phone row is hidden.
        assertNull(content(R.id.mine_phone));
        assertEquals(PatientListActivity.class.getName(), opens(R.id.home_mine_patient));
        assertEquals(FavListActivity.class.getName(), opens(R.id.home_mine_fav));
        assertEquals(MineOrderListActivity.class.getName(), opens(R.id.home_mine_appoint));
        assertEquals(MineCommentActivity.class.getName(), opens(R.id.home_mine_comment));
        assertEquals(MineConsultActivity.class.getName(), opens(R.id.mine_consult_layout));
        assertEquals(AccountSettingActivity.class.getName(), opens(R.id.mine_account_setting));
        assertEquals(SignupRuleActivity.class.getName(), opens(R.id.mine_member_rule));
        assertEquals(SignupPrivacyActivity.class.getName(), opens(R.id.mine_member_private_rule));

        AccountManager.INSTANCE.logoutAccount();
        // The settle lets the tab re-bind before the visitor state is checked.
        MainKit.settle();
        assertVisitor();
    }

    /** A telecom monthly member sees phone, cancel state and join date instead of the validity. */
    @Test
    public void telecomMemberShowsPhoneAndCancelState() {
        // Type -1 is the telecom monthly member.
        MainKit.login("20170003", -1);
        assertEquals("李四", text(R.id.mine_account_name));
        assertNull(content(R.id.mine_validate_time));
        assertEquals("021-64000000", content(R.id.mine_phone));
        assertEquals("否", content(R.id.mine_cancelable));
        assertEquals("2026年11月20日", content(R.id.mine_create_time));
    }

    /** A validity date the server sends in another shape is shown as sent. */
    @Test
    public void validityInAnotherShapeIsShownAsSent() throws Exception {
        // The edit sets member 20170001's validity to text that is not a date.
        MainKit.reset(MainKit.PAID, data -> {
            for (JsonElement m : data.getAsJsonArray("members")) {
                if (m.getAsJsonObject().get("memberno").getAsString().equals("20170001")) m.getAsJsonObject().addProperty("validtime", "长期");
            }
        });
        MainKit.login("20170001", 1);
        assertEquals("长期", content(R.id.mine_validate_time));
    }

    /** The tab's view may go while the fragment stays: a sync then leaves it be, and the new view shows the member. */
    @Test
    public void syncWhileTheViewIsGone() {
        FragmentManager fm = main.getSupportFragmentManager();
        MineFragment mine = MainKit.tab(main, MineFragment.class);
        // Detaching destroys the view but keeps the fragment, so the sync lands while there is no
        // view to bind. The view rebuilt on attach must show the stored member.
        fm.beginTransaction().detach(mine).commitNow();
        MainKit.login("20170001", 1); // SYNC_FINISH while the tab has no view
        fm.beginTransaction().attach(mine).commitNow();
        MainKit.settle();
        assertEquals("张三", text(R.id.mine_account_name));
    }
}
