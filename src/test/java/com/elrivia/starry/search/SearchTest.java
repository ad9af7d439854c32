/*
 * Drives the search screen under Robolectric against reset stub data with no member logged in,
 * submitting keywords through find and checking the sectioned rows: each section's header, footer
 * and bottom gap, and the intents that taps start. Rows are read with the text and footer helpers.
 * Started intents are read back with next, which takes them one at a time, so each tap is followed
 * by its own next call before the following tap. Several searches run in a row on one list, so
 * later checks also prove that recycled rows are rebound correctly.
 */
package com.elrivia.starry.search;

import static com.elrivia.starry.TestSupport.row;
import static com.elrivia.starry.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.common.data.Doctor;
import com.elrivia.starry.disease.diseasedetail.DiseaseDetailActivity;
import com.elrivia.starry.doctor.doctordetail.DoctorDetailActivity;
import com.elrivia.starry.hospital.hospitaldetail.HospitalDetailActivity;
import com.elrivia.starry.main.MainKit;
import com.elrivia.starry.mine.MemberKit;
import com.elrivia.starry.search.search.SearchActivity;
import com.elrivia.starry.search.searchmore.SearchMoreActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 21 and 22: the sectioned search and the paged "more" list of one type. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Rebuilt by setUp for each test, so no screen state carries from one test to the next.
     */
    Activity search;

    @Before
    public void setUp() {
        // Runs before the activity is built, so the screen starts against the reset data;
        // featurelessHospitalShowsNoTags restarts again with edited data after setUp.
        TestSupport.restart("stubs/server/data.json");
        TestSupport.logout();
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Types the keyword in the toolbar box and presses the keyboard's search key. */
    RecyclerView find(String keyword, int count) {
        EditText box = search.findViewById(R.id.search_keyword);
        box.setText(keyword);
        // Submits the keyword through the editor action, as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // count is the number of rows the list should hold for this keyword, for example 4 for one
        // doctor row plus three disease rows.
        return rows(search, R.id.search_list, count);
    }

    static String text(View row, int id) {
        // A missing id gives a null view and getText then throws a NullPointerException, failing
        // the test.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String footer(View row) {
        View footer = row.findViewById(R.id.search_footer);
        // A hidden footer gives null, so assertEquals(null, footer(row)) checks that the row ends
        // no section with more results; a visible one gives the text of the TextView that
        // MemberKit.child finds inside it.
        return footer.getVisibility() == View.VISIBLE ? MemberKit.child(footer, TextView.class).getText().toString() : null;
    }

    Intent next() {
        // Removes and returns the oldest intent the search screen started that has not been read
        // yet, or null when none is waiting.
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void sectionsShowMoreFlagsAndRowsOpenDetails() {
        // "炎": no hospital, one doctor (no more), six diseases (three shown, more)
        RecyclerView list = find("炎", 4);
        // Row 0 is the only doctor, so it carries the section header and has no footer.
        View doctor = row(list, 0);
        assertEquals("医生", text(doctor, R.id.search_header));
        assertEquals("梁晓峰", text(doctor, R.id.doctor_item_name));
        assertEquals(null, footer(doctor));
        assertEquals("疾病", text(row(list, 1), R.id.search_header));
        // Only a section's first row shows the header; later rows of the same section hide it with
        // GONE.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.search_header).getVisibility());
        assertEquals("查看更多疾病", footer(row(list, 3)));

        // The doctor row is tapped on its content view, while the disease row below is tapped on
        // the row itself; both open a detail screen.
        row(list, 0).findViewById(R.id.search_content).performClick();
        Intent intent = next();
        assertEquals(DoctorDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("梁晓峰", ((Doctor) intent.getParcelableExtra(Constant.DOCTOR_EXTRA)).getName());
        row(list, 1).performClick();
        intent = next();
        assertEquals(DiseaseDetailActivity.class.getName(), intent.getComponent().getClassName());
        // 0 is the default when the extra is absent, so reading 4 proves the disease row set its
        // id.
        assertEquals(4, intent.getIntExtra(Constant.DISEASE_ID_EXTRA, 0));
        row(list, 3).findViewById(R.id.search_footer).performClick();
        intent = next();
        assertEquals(SearchMoreActivity.class.getName(), intent.getComponent().getClassName());
        // The more list gets the section type as an int (3 for diseases here) together with the
        // keyword, so it can repeat the search for that one type.
        assertEquals(3, intent.getIntExtra(Constant.SEARCH_TYPE_EXTRA, 0));
        assertEquals("炎", intent.getStringExtra(Constant.SEARCH_KEYWORD_EXTRA));

        // after "医院" (footers on rows 2 and 5), "仁和": one hospital and its two doctors, no footers
        find("医院", 6);
        list = find("仁和", 3);
        View hospital = row(list, 0);
        assertEquals("医院", text(hospital, R.id.search_header));
        for (int i = 0; i < 3; i++) {
            assertEquals("row " + i, null, footer(row(list, i)));
        }
        row(list, 0).findViewById(R.id.search_content).performClick();
        intent = next();
        assertEquals(HospitalDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra(Constant.HOSPITAL_ID_EXTRA, 0));
        assertEquals("浦东仁和医院", intent.getStringExtra(Constant.INTRO_LABEL_EXTRA));

        // after "心" (8 rows, footers on rows 2 and 5), "胃": three doctors (more) and two diseases;
        // recycled rows lose an earlier section end's footer and gap
        find("心", 8);
        list = find("胃", 5);
        for (int i = 0; i < 5; i++) {
            View r = row(list, i);
            assertEquals("row " + i, i == 2 ? "查看更多医生" : null, footer(r));
            // A bottomMargin above zero marks a section's last row: row 2 ends the doctors (with a
            // footer) and row 4 ends the diseases (without one).
            assertEquals("row " + i, i == 2 || i == 4, ((RecyclerView.LayoutParams) r.getLayoutParams()).bottomMargin > 0);
        }

        // nothing found: the empty view
        find("无此关键字", 0);
        // A zero row count means nothing matched, and the shared empty view is shown instead.
        assertEquals(View.VISIBLE, search.findViewById(R.id.dr_empty_view).getVisibility());
    }

    @Test
    public void moreListPagesOneType() {
        // "医院" matches 21 hospitals and 25 doctors: both sections end in a footer
        RecyclerView list = find("医院", 6);
        assertEquals("查看更多医院", footer(row(list, 2)));
        assertEquals("查看更多医生", footer(row(list, 5)));
        row(list, 5).findViewById(R.id.search_footer).performClick();
        // The more screen is built from the intent the footer started, so it receives the type and
        // keyword extras.
        Activity more = Robolectric.buildActivity(SearchMoreActivity.class, next()).setup().get();
        assertEquals("医生", more.getTitle().toString());
        // The first page holds 20 doctors; scrolling to the end loads the next page, making all 25
        // matches.
        RecyclerView doctors = rows(more, R.id.search_more_content, 20);
        TestSupport.scrollToEnd(doctors);
        rows(more, R.id.search_more_content, 25);
        // Row 24 is the last doctor of the second page, and tapping it still opens the doctor
        // detail.
        row(doctors, 24).performClick();
        assertEquals(DoctorDetailActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }

    /** A hospital without features shows no tags, also on a row bound before to one with tags. */
    @Test
    public void featurelessHospitalShowsNoTags() {
        // Replaces the data loaded in setUp with a copy in which hospital 4 has no feature field,
        // before any search runs.
        TestSupport.restart(TestSupport.edited("stubs/server/data.json", db -> MemberKit.find(db, "hospitals", "id", 4).remove("feature")));
        RecyclerView list = find("医院", 6);
        // Row 0 of this search is a hospital with three feature tags, so that row is bound with
        // tags first.
        assertEquals("心血管|消化|眼科|", MainKit.texts(row(list, 0).findViewById(R.id.hospital_item_tag)));
        // This search binds hospital 4 onto the same recycled row 0, so an empty tag string shows
        // that the earlier tags were cleared.
        list = find("仁和", 3);
        assertEquals("", MainKit.texts(row(list, 0).findViewById(R.id.hospital_item_tag)));
    }
}
