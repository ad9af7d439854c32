/*
 * Tests the doctor screen. It opens the screen from a doctor114 link and follows its intro,
 * similar doctors and clinic rules. It checks that a doctor passed from an older list is redrawn
 * with the fetched details, that the rule tabs still load after recreation, and that the session
 * area changes with login and activation. ruleText, used by two tests, reads one rule tab by
 * asking the pager's adapter for that tab's fragment and waiting until its content is filled.
 */
package com.elrivia.starry.doctor;

import static com.elrivia.starry.doctor.DoctorKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.account.login.MobileLoginActivity;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.common.data.Doctor;
import com.elrivia.starry.doctor.clinicrule.ClinicRuleActivity;
import com.elrivia.starry.doctor.doctordetail.DoctorDetailActivity;
import com.elrivia.starry.main.MainKit;
import com.elrivia.starry.other.IntroDetailActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 5 (doctor screen and its link), job 9 (clinic rules) and the activation gate of the sessions. */
@RunWith(RobolectricTestRunner.class)
public class DoctorDetailTest {
    @After
    public void tearDown() {
        MainKit.destroyAll();
    }

    @Test
    public void linkOpensTheProfileWithItsIntroRulesCommentsAndSimilarDoctors() throws Exception {
        MainKit.reset(MainKit.DATA, null);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("doctor114://doctor/1"));
        // Resolving the link through the package manager checks that the manifest's intent filter
        // maps it to the detail screen, apart from starting the screen.
        assertEquals(DoctorDetailActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // setClass makes the intent explicit while it keeps the link's data, which the screen
        // reads for the doctor id.
        Activity a = MainKit.start(DoctorDetailActivity.class, link.setClass(RuntimeEnvironment.getApplication(), DoctorDetailActivity.class));
        TestSupport.waitFor(() -> !text(a, R.id.doctor_detail_name).isEmpty());
        assertEquals("王建国|主任医师", text(a, R.id.doctor_detail_name) + "|" + text(a, R.id.doctor_detail_level));

        Activity intro = DoctorKit.follow(DoctorKit.click(a, a.findViewById(R.id.doctor_detail_des), IntroDetailActivity.class));
        assertEquals("医生简介", intro.getTitle().toString());
        assertTrue(text(intro, R.id.intro_content).startsWith("王建国，主任医师"));

        ViewGroup same = a.findViewById(R.id.doctor_detail_same_doctor_layout);
        TestSupport.waitFor(() -> same.getVisibility() == View.VISIBLE);
        // Clicking child 1 of the similar-doctor area must start a detail screen for doctor 2; the
        // default of 0 makes a missing extra fail.
        assertEquals(2, DoctorKit.click(a, same.getChildAt(1), DoctorDetailActivity.class).getIntExtra(Constant.DOCTOR_ID_EXTRA, 0));

        // 查看号源规律: the hospital's two rule texts in two tabs
        Activity rules = DoctorKit.follow(DoctorKit.click(a, a.findViewById(R.id.doctor_clinic_rule), ClinicRuleActivity.class));
        TabLayout tabs = rules.findViewById(R.id.rule_tabs);
        assertEquals("预约规则|就诊须知", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText());
        assertTrue(ruleText(rules, 0).startsWith("申江一院预约须知"));
        assertTrue(ruleText(rules, 1).startsWith("申江一院取消规则"));
    }

    @Test
    public void doctorFromAnOlderListIsRedrawnWithTheFetchedDetails() throws Exception {
        MainKit.reset(MainKit.DATA, null);
        // as a list row loaded before the doctor's post changed passes it: no speciality either
        Doctor old = new Doctor(1, "王建国", "副主任医师", "申江一院", "心血管内科", null, null, 1, null, null, null, null,
                null, false, 0, null, 0, null, null);
        Activity a = MainKit.start(DoctorDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DoctorDetailActivity.class).putExtra(Constant.DOCTOR_EXTRA, old));
        // Waits for the fetch and lets its result be applied before the fields are read.
        TestSupport.quiet();
        MainKit.settle();
        assertEquals("主任医师|高血压、冠心病、心律失常的诊治", text(a, R.id.doctor_detail_level) + "|" + text(a, R.id.doctor_detail_speciality));
    }

    /** Recreated (e.g. rotated), the rules screen's restored tabs still load their texts. */
    @Test
    public void clinicRulesStillLoadAfterRecreation() throws Exception {
        MainKit.reset(MainKit.DATA, null);
        ActivityController<ClinicRuleActivity> c = Robolectric.buildActivity(ClinicRuleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClinicRuleActivity.class).putExtra(Constant.HOSPITAL_ID_EXTRA, 1)).setup();
        // Loads the first tab once before recreating, so the checks after recreate run on restored
        // fragments rather than fresh ones.
        ruleText(c.get(), 0);
        c.recreate();
        assertTrue(ruleText(c.get(), 0).startsWith("申江一院预约须知"));
        assertTrue(ruleText(c.get(), 1).startsWith("申江一院取消规则"));
        // This controller was built here and not through MainKit, so it is taken down here.
        c.pause().stop().destroy();
    }

    static String ruleText(Activity rules, int tab) {
        ViewPager pager = rules.findViewById(R.id.rule_viewpager);
        // Asks the adapter for the fragment of the given tab without switching the pager to it.
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        // Waits until the fragment has a view and its rule text is filled in, since both can
        // arrive after the call.
        TestSupport.waitFor(() -> f.getView() != null && !text(f.getView(), R.id.rule_content).isEmpty());
        return text(f.getView(), R.id.rule_content);
    }

    @Test
    public void sessionsAreBookableOnlyForAnActivatedMember() throws Exception {
        // logged out: the login prompt, which opens the login screen, and no rate/favourite area
        MainKit.reset(MainKit.PAID, null);
        Activity out = DoctorKit.detail(1);
        ViewGroup sessions = out.findViewById(R.id.doctor_detail_clinic_layout);
        // Logged out, the session area shows the login prompt and no booking buttons.
        assertTrue(MainKit.texts(sessions).contains("立即登录") && DoctorKit.bookButtons(out).isEmpty());
        assertEquals(View.GONE, out.findViewById(R.id.doctor_detail_feature_layout).getVisibility());
        // Clicking child 1 of the session area must start the login screen.
        DoctorKit.click(out, sessions.getChildAt(1), MobileLoginActivity.class);

        // logged in but not paid (20170002 stays unpaid in the paid data): still the prompt
        MainKit.login("20170002", 3);
        // This member is logged in but not activated, so the login prompt still shows.
        assertTrue(MainKit.texts(DoctorKit.detail(1).findViewById(R.id.doctor_detail_clinic_layout)).contains("立即登录"));

        // activated: sessions by type with their state; 陈志强's Friday expert clinic is stopped
        MainKit.login("20170001", 1);
        Activity in = DoctorKit.detail(4);
        String shown = MainKit.texts(in.findViewById(R.id.doctor_detail_clinic_layout));
        assertTrue(shown, !shown.contains("立即登录") && shown.contains("专家门诊") && shown.contains("停诊"));
        // The | marks come from how texts joins the area's strings, so each must match a whole
        // shown text.
        assertTrue(shown, shown.contains("|预约|") && shown.contains("就诊前7天开放预约，现在可先预登记|预登记|"));
        // Every booking button reads either 预约 or 预登记.
        for (android.widget.TextView b : DoctorKit.bookButtons(in)) assertTrue(b.getText().toString().matches("预约|预登记"));
        assertEquals(View.VISIBLE, in.findViewById(R.id.doctor_detail_feature_layout).getVisibility());
        // The favourite and comment buttons answer with toasts, which toastOf returns after
        // clicking.
        assertEquals("收藏成功", DoctorKit.toastOf(in.findViewById(R.id.doctor_detail_fav)));
        assertEquals("您暂时不能评价该医生", DoctorKit.toastOf(in.findViewById(R.id.doctor_detail_comment))); // no visit with him
    }
}
