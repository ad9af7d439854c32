/*
 * Opens a hospital through its doctor114 link and walks each way out of its screen. The link must
 * resolve to the hospital screen, the header must show name, level and banner label, and the phone
 * row must show a dial dialog. The intro, section and doctor rows each start a screen, which
 * DoctorKit.follow then runs. The section path picks a primary and a secondary section and lands
 * on a one-doctor list. The doctor path lists the hospital's 8 doctors and narrows them with a
 * typed keyword.
 */
package com.elrivia.starry.hospital;

import static com.elrivia.starry.doctor.DoctorKit.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.doctor.DoctorKit;
import com.elrivia.starry.doctor.doctorlist.DoctorListActivity;
import com.elrivia.starry.hospital.hospitaldetail.HospitalDetailActivity;
import com.elrivia.starry.hospital.hospitalsectionfilter.HospitalSectionFilterActivity;
import com.elrivia.starry.main.MainKit;
import com.elrivia.starry.other.IntroDetailActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 13-14: a hospital opened by its link, its intro and phone, its sections and its doctors. */
@RunWith(RobolectricTestRunner.class)
public class HospitalDetailTest {
    @After
    public void tearDown() {
        // destroyAll runs after the test, once every activity it started is no longer needed.
        MainKit.destroyAll();
    }

    @Test
    public void linkShowsTheHospitalAndLeadsToItsSectionsAndDoctors() throws Exception {
        MainKit.reset(MainKit.DATA, null);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("doctor114://hospital/1"));
        // Resolving through the package manager checks that the manifest routes this URI to the
        // hospital screen, before the test starts that screen by class.
        assertEquals(HospitalDetailActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // setClass names the component but keeps the link's action and URI on the same intent.
        Activity h = MainKit.start(HospitalDetailActivity.class, link.setClass(RuntimeEnvironment.getApplication(), HospitalDetailActivity.class));
        // The name is filled only after the hospital has loaded, so the asserts below wait on it.
        TestSupport.waitFor(() -> text(h, R.id.hospital_detail_name).length() > 0);
        // Three fields joined with bars let one assertion show them all. The banner label must
        // read 2.
        assertEquals("申江第一人民医院|三级甲等|2", text(h, R.id.hospital_detail_name) + "|"
                + text(h, R.id.hospital_detail_level) + "|" + text(h, R.id.hospital_detail_banner_label));

        h.findViewById(R.id.hospital_detail_phone_layout).performClick();
        // The dialog's text is read from the platform's android.R.id.message view.
        assertEquals("请拨打021-61001111", text(MainKit.dialog().getWindow().getDecorView(), android.R.id.message));

        Activity introScreen = DoctorKit.follow(DoctorKit.click(h, h.findViewById(R.id.hospital_detail_intro), IntroDetailActivity.class));
        assertEquals("医院简介|申江第一人民医院", introScreen.getTitle() + "|" + text(introScreen, R.id.intro_label));

        // 科室: 外科 > 骨科 -> that section's doctors of this hospital
        Activity filter = DoctorKit.follow(DoctorKit.click(h, h.findViewById(R.id.hospital_detail_section), HospitalSectionFilterActivity.class));
        ListView primary = filter.findViewById(R.id.primary_list);
        // The counts include the header row at position 0: 6 primary entries, and 4 secondary
        // entries once position 1 is picked.
        assertEquals(6, primary.getCount());
        primary.performItemClick(null, 1, 1);
        ListView secondary = filter.findViewById(R.id.secondary_list);
        assertEquals(4, secondary.getCount());
        secondary.performItemClick(null, 1, 1);
        // Picking the secondary entry starts the doctor list by itself, with no button to press,
        // so the test settles and then takes the next started intent.
        MainKit.settle();
        Activity sectionDoctors = DoctorKit.follow(MainKit.next(filter, DoctorListActivity.class));
        RecyclerView list = DoctorKit.rows(sectionDoctors, R.id.doctor_list_list, 1);
        assertEquals("杨晓东", DoctorKit.text(MainKit.row(list, 0), R.id.doctor_item_name));

        // 医生: all its doctors, without a hospital filter, narrowed by the toolbar keyword
        Activity doctors = DoctorKit.follow(DoctorKit.click(h, h.findViewById(R.id.hospital_detail_doctor), DoctorListActivity.class));
        list = DoctorKit.rows(doctors, R.id.doctor_list_list, 8);
        // When the list is opened from a hospital, its hospital filter is hidden.
        assertEquals(View.GONE, doctors.findViewById(R.id.doctor_list_hospital_filter).getVisibility());
        EditText keyword = doctors.findViewById(R.id.search_doctor_toolbar_edit);
        // The keyword is set with spaces around it and sent through the search IME action, and a
        // single matching row is expected.
        keyword.setText(" 黄永明 ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        DoctorKit.rows(doctors, R.id.doctor_list_list, 1);
        // list still refers to the same RecyclerView, so row 0 reflects the narrowed result.
        assertEquals("黄永明", DoctorKit.text(MainKit.row(list, 0), R.id.doctor_item_name));
    }
}
