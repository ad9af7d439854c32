/*
 * Tests the booking form reached from a doctor screen. It covers the default patient's prefilled
 * form with a full trip to the order detail, a member with no patient filling each required field
 * in the order the form's checks ask for them, a chosen patient whose defaults cannot load, and
 * the hospital payment agreement dialog. Before each test, setUp restarts the paid data and logs
 * member 20170001 in. submitAndOpenOrder is the shared tail: it confirms, checks the result text
 * and opens the first order in the list. The test that goes offline restores the server in a
 * finally block, so later tests find it running.
 */
package com.elrivia.starry.doctor;

import static com.elrivia.starry.doctor.DoctorKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.common.data.Patient;
import com.elrivia.starry.doctor.doctorclinic.DoctorClinicActivity;
import com.elrivia.starry.doctor.doctorclinic.DoctorClinicInfoActivity;
import com.elrivia.starry.doctor.doctorclinic.DoctorClinicResultActivity;
import com.elrivia.starry.main.MainKit;
import com.elrivia.starry.mine.order.orderdetail.OrderDetailActivity;
import com.elrivia.starry.mine.order.orderlist.MineOrderListActivity;
import com.elrivia.starry.mine.patient.patientlist.PatientListActivity;
import java.time.LocalDate;
import java.time.Period;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 6-8: the booking form, its one-field screen and the result screen, with the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class DoctorClinicTest {
    @Before
    public void setUp() throws Exception {
        MainKit.reset(MainKit.PAID, null);
        MainKit.login("20170001", 1);
    }

    @After
    public void tearDown() {
        MainKit.destroyAll();
    }

    /** Submits, then goes result screen -> my orders -> the newest order, as the member does. */
    static Activity submitAndOpenOrder(DoctorClinicActivity form, int orders, String message) throws Exception {
        // The form finishing is taken as the sign that the server accepted the booking, so the
        // wait comes before looking for the result screen.
        form.findViewById(R.id.doctor_clinic_confirm).performClick();
        TestSupport.waitFor(form::isFinishing);
        Activity result = DoctorKit.follow(MainKit.next(form, DoctorClinicResultActivity.class));
        String shown = text(result, R.id.clinic_result_content);
        // The shown text is the failure message, so a mismatch prints it in full; the order number
        // in the middle changes per booking, so only its start and end are checked.
        assertTrue(shown, shown.startsWith("预约成功，订单号：") && shown.endsWith(message));
        Activity list = DoctorKit.follow(DoctorKit.click(result, result.findViewById(R.id.clinic_result_display), MineOrderListActivity.class));
        // orders is the row count expected in the member's order list after this booking; row 0 is
        // the order that is opened.
        View row = MainKit.row(DoctorKit.rows(list, R.id.mine_order_list_list, orders), 0);
        return DoctorKit.follow(DoctorKit.click(list, row, OrderDetailActivity.class));
    }

    @Test
    public void defaultPatientBooksAndTheOrderReachesTheServer() throws Exception {
        // The session count is taken before booking, so it can be compared with the count after
        // the member sync that follows the booking.
        Activity detail = DoctorKit.detail(1);
        ViewGroup sessions = detail.findViewById(R.id.doctor_detail_clinic_layout);
        int shown = sessions.getChildCount();
        DoctorClinicActivity form = DoctorKit.bookForm(detail);
        // The four fields are joined with | so that one assertion shows every mismatch at once.
        assertEquals("张三|男|1980-05-12|13800138000", text(form, R.id.doctor_clinic_patient_name) + "|"
                + text(form, R.id.doctor_clinic_patient_gender) + "|" + text(form, R.id.doctor_clinic_patient_birthday)
                + "|" + text(form, R.id.doctor_clinic_mobile));
        // defaults from 张三's earlier order at this hospital: 复诊, 医保 and its card
        assertEquals("复诊|医保|0123456789", text(form, R.id.doctor_clinic_visit_type) + "|"
                + text(form, R.id.doctor_clinic_payment_type) + "|" + text(form, R.id.doctor_clinic_med_card));

        // 4 is the order count this member has in the paid data once this booking is added.
        Activity order = submitAndOpenOrder(form, 4, "预约信息已发送至13800138000");
        assertEquals("王建国|张三", text(order, R.id.doctor_info_name) + "|" + text(order, R.id.order_patient_name));
        // the member sync after booking leaves the doctor screen's sessions as they were
        assertEquals(shown, sessions.getChildCount());

        // the same patient twice on one session: the server's answer is shown and the form stays
        DoctorClinicActivity again = DoctorKit.bookForm(detail);
        // toastOf clicks confirm and returns the toast; booking the same session a second time
        // must show the server's refusal and keep the form open.
        assertEquals("该就诊人已预约过该门诊", DoctorKit.toastOf(again.findViewById(R.id.doctor_clinic_confirm)));
        assertFalse(again.isFinishing());
    }

    @Test
    public void formAsksForEachMissingFieldAndSendsWhatWasChosen() throws Exception {
        MainKit.login("20170003", -1); // no patient yet, so the form starts empty
        DoctorClinicActivity form = DoctorKit.bookForm(DoctorKit.detail(1));
        Intent pick = DoctorKit.click(form, form.findViewById(R.id.doctor_clinic_patient_cardno), PatientListActivity.class);
        // The default of true makes a missing extra fail; the patient list must be opened for
        // choosing a patient, not for changing one.
        assertFalse(pick.getBooleanExtra(Constant.PATIENT_MODIFY_EXTRA, true));
        // Several fields of this patient are empty, so the form starts incomplete and asks for
        // them one at a time.
        Patient p = new Patient(9, "王五", 0, "310101199001051234", "身份证", "", 0, "", "", 0, 1, 0, null);
        // The picker's answer is handed straight to the form, without running the patient list
        // screen.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(Constant.PATIENT_EXTRA, p));
        // Gives the form time to apply the chosen patient before its fields are read.
        DoctorKit.pause(500);
        View confirm = form.findViewById(R.id.doctor_clinic_confirm);
        assertEquals("王五", text(form, R.id.doctor_clinic_patient_name));
        // Each toastOf shows the first field still missing; the checks come in the order gender,
        // birthday, payment type, then mobile.
        assertEquals("请填写性别", DoctorKit.toastOf(confirm));

        form.findViewById(R.id.doctor_clinic_patient_gender).performClick();
        // Row 1 of the gender sheet gives 男, as the next assertion checks.
        MainKit.pick(1);
        assertEquals("男", text(form, R.id.doctor_clinic_patient_gender));
        assertEquals("请填写出生日期", DoctorKit.toastOf(confirm));

        form.findViewById(R.id.doctor_clinic_patient_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) MainKit.dialog();
        // DatePicker months are zero-based, so 0 is January, which shows as 01 in the date below.
        date.updateDate(1990, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainKit.settle();
        assertEquals("1990年01月05日", text(form, R.id.doctor_clinic_patient_birthday));
        // a new card at this hospital: 初诊 and no payment type yet
        assertEquals("初诊", text(form, R.id.doctor_clinic_visit_type));
        // With the birthday set, the payment type is the next field asked for.
        assertEquals("请填写支付类型", DoctorKit.toastOf(confirm));

        form.findViewById(R.id.doctor_clinic_payment_type).performClick();
        MainKit.pick(1);
        // Row 1 of the payment sheet hides the card field, so the next check skips the card and
        // asks for the mobile.
        assertEquals(View.GONE, form.findViewById(R.id.doctor_clinic_med_card).getVisibility());
        assertEquals("请填写手机号码", DoctorKit.toastOf(confirm));

        // the mobile through the one-field screen (number keyboard; 保存 returns it)
        Intent edit = DoctorKit.click(form, form.findViewById(R.id.doctor_clinic_mobile), DoctorClinicInfoActivity.class);
        // The one-field screen is started by hand from the intent the form sent.
        Activity info = DoctorKit.follow(edit);
        EditText field = info.findViewById(R.id.info_edit);
        assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, field.getInputType());
        field.setText("13700137000");
        // Menu item 0 is the save action; its result code and intent are passed back to the form
        // here, because the form does not get them by itself in this test.
        shadowOf(info).clickMenuItem(0);
        shadowOf(form).receiveResult(edit, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals("13700137000", text(form, R.id.doctor_clinic_mobile));

        // This member had no order before, so the list must show one row.
        Activity order = submitAndOpenOrder(form, 1, "预约信息已发送至13700137000");
        // Period.between counts only full years, so the expected age goes up only from the fifth
        // of January each year.
        int age = Period.between(LocalDate.of(1990, 1, 5), LocalDate.now()).getYears();
        assertEquals("王五|男|" + age + "|13700137000", text(order, R.id.order_patient_name) + "|"
                + text(order, R.id.order_patient_gender) + "|" + text(order, R.id.order_patient_age)
                + "|" + text(order, R.id.order_patient_mobile));
    }

    @Test
    public void anotherPatientStartsAsAFirstVisitWhenItsDefaultsFail() throws Exception {
        // Opens the form as member 20170001, whose default patient fills it.
        DoctorClinicActivity form = DoctorKit.bookForm(DoctorKit.detail(1));
        assertEquals("复诊", text(form, R.id.doctor_clinic_visit_type)); // 张三's defaults
        Intent pick = DoctorKit.click(form, form.findViewById(R.id.doctor_clinic_patient_cardno), PatientListActivity.class);
        Patient son = new Patient(2, "张小明", 0, "110101201203150019", "身份证", "男", 1, "2012-03-15", "13800138000", 0, 1, 0, null);
        // The server goes offline before the new patient is handed in, so the request for that
        // patient's defaults fails.
        TestSupport.offline();
        try {
            shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(Constant.PATIENT_EXTRA, son));
            TestSupport.quiet();
            // When the defaults cannot load, the visit type falls back to 初诊 rather than keeping
            // the first patient's 复诊.
            assertEquals("初诊", text(form, R.id.doctor_clinic_visit_type));
            // 自费 on a first visit needs no card
            form.findViewById(R.id.doctor_clinic_payment_type).performClick();
            MainKit.pick(1);
            assertEquals(View.GONE, form.findViewById(R.id.doctor_clinic_med_card).getVisibility());
        } finally {
            // Restarts the server even when an assertion above fails, so the tests that follow
            // have it.
            TestSupport.server();
        }
    }

    @Test
    public void refusingTheHospitalAgreementLeavesTheForm() throws Exception {
        Activity detail = DoctorKit.detail(3); // 张丽萍's hospital shows its payment agreement first
        DoctorClinicActivity form = DoctorKit.bookForm(detail);
        // The agreement dialog is already showing once the form for this hospital opens.
        AlertDialog agreement = (AlertDialog) MainKit.dialog();
        assertEquals("医院预约支付协议", shadowOf(agreement).getTitle().toString());
        // Accepting the agreement keeps the form open.
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainKit.settle();
        assertFalse(form.isFinishing());

        // A second form tests refusal: the neutral button is the refuse choice, and the form must
        // finish.
        DoctorClinicActivity refused = DoctorKit.bookForm(detail);
        ((AlertDialog) MainKit.dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        MainKit.settle();
        assertTrue(refused.isFinishing());
    }
}
