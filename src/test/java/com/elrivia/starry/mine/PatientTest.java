/*
 * Tests the patient list in its manage and picker modes, and the add and modify forms. setUp sets
 * the second patient's updatedat to eight days ago, inside the 30-day lock, and logs in, so the
 * list shows one modifiable and one locked patient. The helpers read rows and form fields, open
 * the form from the intent the list started, and save through toolbar menu item 0. Adding and
 * modifying both end with the form finishing and the list that is still open showing the new data.
 */
package com.elrivia.starry.mine;

import static com.elrivia.starry.TestSupport.row;
import static com.elrivia.starry.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.common.data.Patient;
import com.elrivia.starry.mine.patient.patientedit.PatientEditActivity;
import com.elrivia.starry.mine.patient.patientlist.PatientListActivity;
import com.elrivia.starry.widget.InfoDisplayLayout;
import com.elrivia.starry.widget.InfoEditLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18-20: the patient list (manage and picker modes) and the patient form. */
@RunWith(RobolectricTestRunner.class)
public class PatientTest {
    @Before
    public void setUp() throws Exception {
        MemberKit.paidData(db -> MemberKit.find(db, "members", "memberno", 20170001).getAsJsonArray("patients")
                .get(1).getAsJsonObject().addProperty("updatedat", java.time.LocalDate.now().minusDays(8).toString()));
        MemberKit.login("20170001", 1);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Toolbar toolbar(Activity a) {
        // settle first, so a menu built after the last layout pass is there when the toolbar is
        // read.
        TestSupport.settle();
        return a.findViewById(R.id.dr_toolbar);
    }

    static PatientEditActivity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PatientEditActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PatientEditActivity.class, next).setup().get();
    }

    static void type(Activity a, int id, String value) {
        ((InfoEditLayout) a.findViewById(id)).setText(value);
    }

    static String shown(Activity a, int id) {
        return ((InfoDisplayLayout) a.findViewById(id)).getContent();
    }

    /** Taps the save item of the form's menu. */
    static void save(Activity a) {
        // Item id 0 is the save action on the form and the add action on the list, and the tests
        // rely on that id for both.
        toolbar(a).getMenu().performIdentifierAction(0, 0);
    }

    @Test
    public void manageModeShowsModifyRulesAndAdd() {
        Activity a = Robolectric.buildActivity(PatientListActivity.class).setup().get();
        RecyclerView list = rows(a, R.id.patient_list, 2);
        assertEquals("就诊人信息修改后30天内不能再次修改", ((TextView) a.findViewById(R.id.patient_modify_hint)).getText().toString());
        View first = row(list, 0);
        assertEquals("张三", text(first, R.id.patient_list_name));
        assertEquals(View.VISIBLE, first.findViewById(R.id.patient_list_modify).getVisibility());
        // changed 8 days ago: no modify button, the server's tip instead
        View second = row(list, 1);
        assertEquals(View.GONE, second.findViewById(R.id.patient_list_modify).getVisibility());
        // Only the fixed suffix of the tip is checked, because the day count in front of it
        // depends on today's date.
        assertTrue(text(second, R.id.patient_list_modify_tip).endsWith("天后可修改"));

        first.findViewById(R.id.patient_list_modify).performClick();
        assertEquals("修改就诊人", open(a).getTitle().toString());
        // open() has already consumed the modify intent, so the add item's intent is the next one
        // read below.
        assertEquals("添加", toolbar(a).getMenu().findItem(0).getTitle().toString());
        toolbar(a).getMenu().performIdentifierAction(0, 0);
        assertEquals("添加就诊人", open(a).getTitle().toString());
    }

    @Test
    public void noAddWhenPatientLimitReached() throws Exception {
        // With customercount set to 2, the number of stored patients, the add item must be absent.
        MemberKit.paidData(db -> MemberKit.find(db, "members", "memberno", 20170001).addProperty("customercount", 2));
        MemberKit.login("20170001", 1);
        Activity a = Robolectric.buildActivity(PatientListActivity.class).setup().get();
        rows(a, R.id.patient_list, 2);
        assertNull(toolbar(a).getMenu().findItem(0));
    }

    @Test
    public void pickerModeReturnsTappedPatient() {
        Intent pick = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PatientListActivity.class)
                .putExtra(Constant.PATIENT_MODIFY_EXTRA, false);
        Activity a = Robolectric.buildActivity(PatientListActivity.class, pick).setup().get();
        RecyclerView list = rows(a, R.id.patient_list, 2);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.patient_list_modify).getVisibility());
        row(list, 1).performClick();
        // The tap finishes the activity at once with RESULT_OK and the Patient parcelable, so no
        // wait is needed.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Patient patient = shadowOf(a).getResultIntent().getParcelableExtra(Constant.PATIENT_EXTRA);
        assertEquals("张小明", patient.getName());
    }

    @Test
    public void addsPatientThroughSheetsAndDatePicker() {
        Activity list = Robolectric.buildActivity(PatientListActivity.class).setup().get();
        RecyclerView rows = rows(list, R.id.patient_list, 2);
        toolbar(list).getMenu().performIdentifierAction(0, 0);
        PatientEditActivity edit = open(list);

        type(edit, R.id.patient_name, "李小红");
        edit.findViewById(R.id.patient_card_type).performClick();
        // Picks the second choice in the card type sheet, which the saved row later shows in its
        // card type field.
        MemberKit.pick(1);
        type(edit, R.id.patient_card_no, "E12345678");
        type(edit, R.id.patient_mobile, "13700137000");
        edit.findViewById(R.id.patient_gender).performClick();
        MemberKit.pick(1);
        edit.findViewById(R.id.patient_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) MemberKit.dialog();
        // DatePicker months start at 0, so month 4 is May and the form shows 05.
        picker.updateDate(1990, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals("1990年05月06日", shown(edit, R.id.patient_birthday));

        save(edit);
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // the member info is read again and the open list shows the new patient
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 3);
        View added = row(rows, 2);
        assertEquals("李小红", text(added, R.id.patient_list_name));
        assertEquals("护照", text(added, R.id.patient_list_card_type));
        assertEquals("E12345678", text(added, R.id.patient_list_card));
    }

    @Test
    public void modifiesPatientAfterFormChecks() {
        Activity list = Robolectric.buildActivity(PatientListActivity.class).setup().get();
        RecyclerView rows = rows(list, R.id.patient_list, 2);
        row(rows, 0).findViewById(R.id.patient_list_modify).performClick();
        PatientEditActivity edit = open(list);
        assertEquals("张三", ((InfoEditLayout) edit.findViewById(R.id.patient_name)).getText().toString());
        assertEquals("1980年05月12日", shown(edit, R.id.patient_birthday));

        // the form's own check (mobile), then the server's (ID card form) keep the form open
        type(edit, R.id.patient_mobile, "1370013700");
        save(edit);
        assertEquals("信息未完整填写", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.patient_mobile, "13700137000");
        // 14 characters, against the 18 of the ID number that the server accepts below.
        type(edit, R.id.patient_card_no, "11010119800512");
        save(edit);
        // The server's answer arrives later, so the test waits for its toast, and the form must
        // still be open after it.
        TestSupport.waitFor(() -> "身份证号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        type(edit, R.id.patient_card_no, "110101198005120034");
        save(edit);
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Row 0 of the list opened earlier shows the new mobile number once the member info is
        // reloaded.
        TestSupport.waitFor(() -> "13700137000".equals(text(row(rows, 0), R.id.patient_list_mobile)));
    }
}
