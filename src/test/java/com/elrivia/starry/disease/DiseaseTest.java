/*
 * Drives the disease flow end to end under Robolectric. It picks the second row of both lists on
 * the filter screen and checks the position id handed to the disease list. It then follows each
 * started intent to the disease detail and to that disease's doctor list, checking the first row
 * at each step against the seed data. Each step starts from the intent captured on the screen
 * before, so the steps must run in this order.
 */
package com.elrivia.starry.disease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.disease.diseasedetail.DiseaseDetailActivity;
import com.elrivia.starry.disease.diseasedoctor.DiseaseDoctorActivity;
import com.elrivia.starry.disease.diseasefilter.DiseaseFilterActivity;
import com.elrivia.starry.disease.diseaselist.DiseaseListActivity;
import com.elrivia.starry.doctor.DoctorKit;
import com.elrivia.starry.main.MainKit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 15-18: body position -> diseases -> one disease -> its doctors. */
@RunWith(RobolectricTestRunner.class)
public class DiseaseTest {
    /**
     * Runs even when an assertion fails, so the activities built here do not stay around for the
     * next test.
     */
    @After
    public void tearDown() {
        MainKit.destroyAll();
    }

    @Test
    public void positionLeadsToDiseasesToDetailToDoctors() throws Exception {
        // A null edit leaves the seed data as it is, and every expected value below is read from
        // that data.
        MainKit.reset(MainKit.DATA, null);
        MainKit.foundation();
        Activity filter = MainKit.start(DiseaseFilterActivity.class, null);
        ((ListView) filter.findViewById(R.id.primary_list)).performItemClick(null, 1, 1); // 胸部
        ((ListView) filter.findViewById(R.id.secondary_list)).performItemClick(null, 1, 1); // 心脏
        // Lets the work of the two clicks finish before looking for the started activity.
        MainKit.settle();
        Intent positions = MainKit.next(filter, DiseaseListActivity.class);
        // The default of 0 makes a missing extra fail this check instead of passing some other id;
        // 22 is the position id the seed data gives the chosen pair of rows.
        assertEquals(22, positions.getIntExtra(Constant.DISEASE_POSITION_ID_EXTRA, 0));

        Activity diseases = DoctorKit.follow(positions);
        // The row count passed here is tied to the seed data; changing the data changes it.
        RecyclerView list = DoctorKit.rows(diseases, R.id.disease_list_list, 3);
        assertEquals("高血压", ((TextView) MainKit.row(list, 0)).getText().toString());

        DiseaseDetailActivity detail = DoctorKit.follow(DoctorKit.click(diseases, MainKit.row(list, 0), DiseaseDetailActivity.class));
        // The intro view is waited for rather than read at once, because it may not exist yet when
        // the detail screen has just started.
        TestSupport.waitFor(() -> detail.findViewById(R.id.disease_intro) != null);
        assertTrue(DoctorKit.text(detail, R.id.disease_intro).startsWith("高血压是常见病"));

        // The doctor list is opened from the detail screen's doctor button, so the doctors shown
        // depend on which disease the detail screen holds.
        Activity doctors = DoctorKit.follow(DoctorKit.click(detail, detail.findViewById(R.id.disease_detail_doctor), DiseaseDoctorActivity.class));
        list = DoctorKit.rows(doctors, R.id.doctor_list_list, 4); // 心血管内科's doctors
        assertEquals("王建国", DoctorKit.text(MainKit.row(list, 0), R.id.doctor_item_name));
    }
}
