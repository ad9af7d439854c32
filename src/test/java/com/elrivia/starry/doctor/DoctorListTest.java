/*
 * Drives the doctor list screen, opened with filters turned on, through one chain of narrowing
 * steps: a first page of 20 rows, a scroll that loads the rest to 26, then the hospital, section
 * and other-filter dialogs in turn. Each step cuts the rows down, to 8, then 2, then 1, and the
 * last row must open the doctor screen with that doctor. The filters stack, so each expected count
 * depends on the choices made before it. Reordering or dropping a step changes every count after
 * it.
 */
package com.elrivia.starry.doctor;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.common.data.Doctor;
import com.elrivia.starry.doctor.doctordetail.DoctorDetailActivity;
import com.elrivia.starry.doctor.doctorlist.DoctorListActivity;
import com.elrivia.starry.main.MainKit;
import com.elrivia.starry.widget.FilterView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1-4: the doctor list, its paging and its hospital, section and other filters. */
@RunWith(RobolectricTestRunner.class)
public class DoctorListTest {
    @Before
    public void setUp() throws Exception {
        // Every test starts from MainKit's DATA set with foundation() done, and the row counts
        // asserted below rely on that data.
        MainKit.reset(MainKit.DATA, null);
        MainKit.foundation();
    }

    @After
    public void tearDown() {
        // destroyAll runs after each test, once every activity this test started is no longer
        // needed.
        MainKit.destroyAll();
    }

    @Test
    public void listPagesAndEachFilterNarrowsIt() throws Exception {
        DoctorListActivity a = MainKit.start(DoctorListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoctorListActivity.class).putExtra(Constant.DOCTOR_FILTER_EXTRA, true));
        RecyclerView list = DoctorKit.rows(a, R.id.doctor_list_list, 20);
        // Scrolling to the end loads the next page, so the same list grows from 20 to 26 rows.
        TestSupport.scrollToEnd(list);
        DoctorKit.rows(a, R.id.doctor_list_list, 26);

        // hospital: row 0 is "全部医院", row 1 the first hospital
        a.findViewById(R.id.doctor_list_hospital_filter).performClick();
        Dialog hospitalDialog = MainKit.dialog();
        // its title bar is the app's blue, under which its white title can be read
        assertEquals(a.getColor(R.color.colorPrimary),
                ((ColorDrawable) hospitalDialog.findViewById(R.id.hospital_filter_title).getBackground()).getColor());
        ListView hospitals = hospitalDialog.findViewById(R.id.hospital_filter_list);
        // The hospital list fills in asynchronously, so the test waits for all 23 entries before
        // clicking position 1, the first hospital after the all-hospitals row.
        TestSupport.waitFor(() -> hospitals.getCount() == 23);
        hospitals.performItemClick(null, 1, 1);
        DoctorKit.rows(a, R.id.doctor_list_list, 8);
        // After the list reloads, the filter bar shows the chosen hospital's short name.
        assertEquals("申江一院", ((FilterView) a.findViewById(R.id.doctor_list_hospital_filter)).getText().toString());

        // section: 内科 > 心血管内科 (each list has its header at 0)
        a.findViewById(R.id.doctor_list_section_filter).performClick();
        Dialog sections = MainKit.dialog();
        ((ListView) sections.findViewById(R.id.primary_list)).performItemClick(null, 1, 1);
        ((ListView) sections.findViewById(R.id.secondary_list)).performItemClick(null, 1, 1);
        // The hospital filter still applies, so this section choice leaves 2 doctors. Position 1
        // in both lists skips their header rows.
        list = DoctorKit.rows(a, R.id.doctor_list_list, 2);
        assertEquals("心血管内科", ((FilterView) a.findViewById(R.id.doctor_list_section_filter)).getText().toString());

        // other: clinic date 周二 and clinic type 专家门诊
        a.findViewById(R.id.doctor_list_other_filter).performClick();
        Dialog other = MainKit.dialog();
        ((ViewGroup) other.findViewById(R.id.doctor_clinic_time_filter_taglayout)).getChildAt(1).performClick();
        ((ViewGroup) other.findViewById(R.id.doctor_clinic_type_filter_taglayout)).getChildAt(1).performClick();
        // The two tag choices only take effect once the dialog's confirm button is pressed.
        other.findViewById(R.id.doctor_other_filter_btn).performClick();
        list = DoctorKit.rows(a, R.id.doctor_list_list, 1);
        // The bar joins the chosen date and clinic type into one label.
        assertEquals("周二专家门诊", ((FilterView) a.findViewById(R.id.doctor_list_other_filter)).getText().toString());

        // The single remaining row must start the doctor screen with a Doctor parcel naming that
        // doctor.
        Intent next = DoctorKit.click(a, MainKit.row(list, 0), DoctorDetailActivity.class);
        assertEquals("王建国", next.<Doctor>getParcelableExtra(Constant.DOCTOR_EXTRA).getName());
    }
}
