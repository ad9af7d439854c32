/*
 * Runs the booking form for one doctor's clinic slot, taking the Doctor and Clinic from the
 * launching intent and showing their details read-only. A chosen or default patient fills the
 * patient rows through property setters that write straight into InfoDisplayLayout views. A server
 * call then supplies default visit type, payment type and card numbers, which setupMedCardView
 * turns into the card row's visibility, title and value. Picker sheets and child screens started
 * for a result feed the same setters, and onActivityResult routes their answers by request code.
 * An Rx pipeline watches every row's text and keeps validateHint current, and createOrder either
 * toasts that hint or submits the order and opens the result screen.
 */
package com.elrivia.starry.doctor.doctorclinic

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.support.transition.AutoTransition
import android.support.transition.TransitionManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.Constant.BIRTHDAY_TEMPLATE
import com.elrivia.starry.common.base.Constant.CLINIC_EXTRA
import com.elrivia.starry.common.base.Constant.CLINIC_INVALIDATE_TEMPLATE
import com.elrivia.starry.common.base.Constant.DATE_FORMAT
import com.elrivia.starry.common.base.Constant.DOCTOR_EXTRA
import com.elrivia.starry.common.base.Constant.HOSPITAL_ID_EXTRA
import com.elrivia.starry.common.base.Constant.PATIENT_EXTRA
import com.elrivia.starry.common.base.Constant.PATIENT_INFO_CONTENT_EXTRA
import com.elrivia.starry.common.base.Constant.PATIENT_INFO_NUMBER_INPUT_EXTRA
import com.elrivia.starry.common.base.Constant.PATIENT_INFO_TITLE_EXTRA
import com.elrivia.starry.common.base.Constant.PATIENT_MODIFY_EXTRA
import com.elrivia.starry.common.base.Constant.RESULT_MESSAGE_EXTRA
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.Clinic
import com.elrivia.starry.common.data.ClinicDefaultResult
import com.elrivia.starry.common.data.ClinicDetailTime
import com.elrivia.starry.common.data.Doctor
import com.elrivia.starry.common.data.GenderType
import com.elrivia.starry.common.data.Patient
import com.elrivia.starry.common.data.source.local.PatientRepository
import com.elrivia.starry.common.data.source.remote.DoctorApi
import com.elrivia.starry.common.data.source.remote.MemberApi
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageConfig
import com.elrivia.starry.common.widget.RoundButton
import com.elrivia.starry.doctor.clinicrule.ClinicRuleActivity
import com.elrivia.starry.mine.patient.patientlist.PatientListActivity
import com.elrivia.starry.widget.FilterBottomSheetDialog
import com.elrivia.starry.widget.InfoDisplayLayout
import com.jakewharton.rxbinding2.widget.RxTextView

import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.compatHtml
import io.github.zenbetro.extension.parseDateFormat
import io.github.zenbetro.extension.toast
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables

import java.util.Calendar

/**
 * Properties with custom getters read the on-screen row, so the views hold what gets submitted;
 * the backing fields only decide whether a write is repeated (patientBirthday returns its field).
 */
class DoctorClinicActivity : BaseActivity() {

    /**
     * Request codes for child screens; each must differ so onActivityResult can tell the answers
     * apart.
     */
    companion object {
        const val PATIENT_NAME_REQUEST                         = 100
        const val PATIENT_SELECT_REQUEST                       = 1
        const val PATIENT_MED_CARD_REQUEST                     = 10
        const val PATIENT_MOBILE_REQUEST                       = 10000
    }

    /**
     * Option labels come from string arrays and are loaded lazily because resources are only
     * usable once the activity is attached; visitType indexes visitList from 1, while paymentType
     * and surgeryType index their lists from 0.
     */
    private val visitList by lazy { resources.getStringArray(R.array.doctor_clinic_visit_type) }
    private val paymentList by lazy { resources.getStringArray(R.array.doctor_clinic_payment_type_new) }
    private val surgeryList by lazy { resources.getStringArray(R.array.doctor_surgery_type) }

    /**
     * Read lazily from the launching intent, which is only set once the activity exists; both are
     * typed non-null and every other method relies on them.
     */
    private val doctor: Doctor by lazy { intent.getParcelableExtra<Doctor>(DOCTOR_EXTRA) }
    private val clinic: Clinic by lazy { intent.getParcelableExtra<Clinic>(CLINIC_EXTRA) }
    /**
     * Setting a patient that differs by equality reruns setupPatient, which refreshes every
     * patient row and refetches defaults; an equal patient does nothing, and null leaves the rows
     * as they were because setupPatient skips a null patient.
     */
    private var patient: Patient? = null
        set(value) {
            if (field != value) {
                field = value
                setupPatient()
            }
        }

    /**
     * initFlag, defPaymentType and defVisitType drive a one-time override in the paymentType
     * setter; setupPatient resets all three to 0 before each defaults fetch, so the override is
     * armed again for every patient.
     */
    private var initFlag = 0
    private var defPaymentType = 0
    private var defVisitType = 0
    /**
     * Server defaults for the current patient; null until fetchClinicDefault answers, and
     * setupMedCardView reads its card numbers from it.
     */
    private var defValue: ClinicDefaultResult? = null
    /**
     * Slot id sent with the order; null when the clinic shows no time row or the slot list is
     * empty.
     */
    private var clinicTimeId: Int? = null

    /**
     * The getter always reads the row's current text, while the setter compares with the last
     * value written through it, so repeating the previous write is skipped even if the row was
     * edited since.
     */
    private var patientCard = ""
        get() = findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_cardno)?.content ?: ""
        set(value) {
            if (field != value) {
                field = value
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_cardno)?.content = field
            }
        }

    /**
     * A non-empty name disables the row's text view and an empty one enables it, so a name taken
     * from the patient record shows as fixed.
     */
    private var patientName = ""
        get() = findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_name)?.content ?: ""
        set(value) {
            if (field != value) {
                field = value
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_name).content = field
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_name).textView.isEnabled = !(field.isNotEmpty())
            }
        }

    /**
     * Same enable rule as patientName: whether filled from the record or the gender sheet, the
     * text view is disabled once a value is present.
     */
    var patientGender = ""
        get() = findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_gender).content ?: ""
        set(value) {
            if (field != value) {
                field = value
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_gender)?.content = field
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_gender).textView.isEnabled = !(field.isNotEmpty())
            }
        }

    /**
     * An empty value keeps whatever the row already shows but re-enables its text view; only a
     * non-empty value replaces the content. The getter returns the stored BIRTHDAY_TEMPLATE value,
     * which is what gets submitted, since the row shows a picked date in DATE_FORMAT.
     */
    private var patientBirthday = ""
        get() = field
        set(value) {
            if (field != value) {
                field = value
                if (field.isNotEmpty()) {
                    findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_birthday)?.content = field
                }
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_birthday).textView.isEnabled = !(field.isNotEmpty())
            }
        }

    /**
     * The enabled state is reapplied on every assignment, even an unchanged one; it is off only
     * when memberType is -1 and memberInfo.memberType2 is 1, the same condition that withholds the
     * mobile edit click in setupReactive.
     */
    private var mobile = ""
        get() = findViewById<InfoDisplayLayout>(R.id.doctor_clinic_mobile)?.content ?: ""
        set(value) {
            if (field != value) {
                field = value
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_mobile)?.content = field
            }
            findViewById<InfoDisplayLayout>(R.id.doctor_clinic_mobile).textView.isEnabled = !(AccountManager.memberType == -1 && AccountManager.memberInfo?.memberType2 == 1)
        }

    /**
     * One-based: the row shows visitList[visitType - 1], so values run from 1 to visitList.size.
     * Because the initial value is 1, assigning 1 again does not repaint, which is why
     * setupPatient writes visitList[0] to the row directly.
     */
    var visitType = 1
        set(value) {
            if (field != value) {
                field = value
                val visit = visitList[field - 1]
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_visit_type).content = visit
            }
        }

    /**
     * Zero-based index into paymentList, where 0 counts as not yet chosen in the validation
     * pipeline.
     */
    var paymentType = 0
        set(value) {
            if (field != value) {
                field = value

                // Example: the defaults call returns defVisitType 1 and defPaymentType 1 while
                // initFlag is 0; assigning 1 sets initFlag to 1 and forces the field back to 0, so
                // the row shows paymentList[0] and validation asks for a payment type. A later
                // pick of position 1 passes through because initFlag is now 1.
                if (defPaymentType == 1 && defVisitType == 1 && initFlag == 0) {
                    // 仅在首次应用该默认值时改回第一项
                    initFlag = 1
                    field = 0
                }

                val payment = paymentList[field]
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_payment_type).content = payment
            }
        }

    /**
     * Empty or null while the card row is hidden; set from defValue in setupMedCardView or from
     * the card input screen.
     */
    private var medCardNo: String? = null
        set(value) {
            if (field != value) {
                field = value
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card).content = field
            }
        }

    /**
     * Stays null unless the doctor shows the surgery row; assigning null keeps the old label
     * because only non-null values repaint.
     */
    private var surgeryType: Int? = null
        set(value) {
            if (field != value) {
                field = value
                field?.let { findViewById<InfoDisplayLayout>(R.id.doctor_clinic_surgery_type).content = surgeryList[it] }
            }
        }

    /**
     * Empty means the form is complete; otherwise it holds the message for the first missing row,
     * and createOrder toasts it instead of submitting.
     */
    private var validateHint = ""
    /**
     * Medical value from the clinic time response; it is only stored here.
     */
    var medical = ""

    /**
     * setupView runs before setupReactive, so the default patient's rows are filled and its
     * defaults request started before validation subscribes; RxTextView emits each row's current
     * text on subscription, so validateHint is computed at once. showAgreementDialog runs last so the
     * agreement dialog sits over the finished form.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doctor_clinic)
        setupView()
        setupReactive()
        setupDialog()
        showAgreementDialog()
    }

    /**
     * Shows at most one agreement dialog: the payment agreement when isshowhint is 1, else the
     * doctor's own hint when isshowcommhint is 1. Accepting only dismisses it; refusing finishes
     * the activity and leaves the form.
     */
    private fun showAgreementDialog() {
        if (doctor.isshowhint == 1) {
            AlertDialog.Builder(this).setTitle("医院预约支付协议")
                    .setMessage(doctor.showhinttext)
                    .setPositiveButton("我已阅读并接受") { dialog, _ -> dialog.dismiss() }
                    .setNeutralButton("我拒绝") { dialog, which -> finish() }
                    .create().show()
        } else if (doctor.isshowcommhint == 1) {
            AlertDialog.Builder(this).setTitle(doctor.showcommhinttitle)
                    .setMessage(doctor.showcommhinttext)
                    .setPositiveButton("我已阅读并接受") { dialog, _ -> dialog.dismiss() }
                    .setNeutralButton("我拒绝") { dialog, which -> finish() }
                    .create().show()
        }
    }

    /**
     * Fills the read-only doctor and clinic header, shows the optional surgery and clinic time
     * rows, and finally loads the default patient, whose setter triggers setupPatient.
     */
    private fun setupView() {
        val config = with(GlideImageConfig.Builder()) {
            radius(10)
            placeholder(R.mipmap.ic_doctor_placeholder)
            errorPic(R.mipmap.ic_doctor_placeholder)
            type(GlideImageConfig.DrawType.BITMAP)
            build()
        }
        ImageLoader.loadImage(doctor.coverPic, findViewById<AppCompatImageView>(R.id.doctor_info_avatar), config)
        findViewById<AppCompatTextView>(R.id.doctor_info_name).text = doctor.name
        findViewById<AppCompatTextView>(R.id.doctor_info_level).text = doctor.technicalPost
        findViewById<AppCompatTextView>(R.id.doctor_info_hospital).text = "${doctor.hospital}  ${clinic.district}"
        findViewById<AppCompatTextView>(R.id.doctor_clinic_date).text = "${clinic.date}/${clinic.week}/${clinic.time}"
        findViewById<AppCompatTextView>(R.id.doctor_clinic_section).text = doctor.section
        findViewById<AppCompatTextView>(R.id.doctor_clinic_type).text = clinic.type
        findViewById<AppCompatTextView>(R.id.doctor_clinic_fee).text = clinic.regFee
        findViewById<AppCompatTextView>(R.id.doctor_clinic_time).text = clinic.drawTime
        findViewById<AppCompatTextView>(R.id.doctor_clinic_address).text = clinic.drawLocation
        findViewById<AppCompatTextView>(R.id.rule_check_title).setTextColor(ContextCompat.getColor(this, R.color.dr_blue))
        findViewById<AppCompatTextView>(R.id.rule_check_title).text = doctor.agreeText ?: getString(R.string.clinic_rule_placeholder)

        if (doctor.showSurgery) {
            // Setting 0 before making the row visible paints surgeryList[0], so a shown surgery
            // row always carries a value.
            surgeryType = 0
            findViewById<InfoDisplayLayout>(R.id.doctor_clinic_surgery_type).visibility = View.VISIBLE
        }
        if (clinic.showTime) {
            fetchClinicTime()
        }

        // Picks the first stored patient whose isDefault is 1; when there is none the patient stays
        // null and the patient rows stay empty.
        patient = PatientRepository(this).parseModelList()?.firstOrNull { it.isDefault == 1 }
    }

    /**
     * Resets the visit and payment rows to their first labels and the default-tracking state, then
     * fills each patient row from the record. For every missing value it installs an input path
     * instead (a name screen, a date picker or a gender sheet), and rows filled from the record
     * lose their click listener. It ends by fetching the patient's clinic defaults.
     */
    private fun setupPatient() {
        patient?.apply {
            findViewById<InfoDisplayLayout>(R.id.doctor_clinic_payment_type).content = paymentList[0]
            findViewById<InfoDisplayLayout>(R.id.doctor_clinic_visit_type).content = visitList[0]
            visitType = 1
            paymentType = 0
            defVisitType = 0
            defPaymentType = 0
            initFlag = 0
            // Inside apply, bare names such as cardNo, name, birthday and gender are the patient's
            // properties, and the activity is reached through this@DoctorClinicActivity.
            patientCard = cardNo

            if (name.isEmpty()) {
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_name).click {
                    val intent = Intent(this@DoctorClinicActivity, DoctorClinicInfoActivity::class.java)
                    intent.putExtra(PATIENT_INFO_TITLE_EXTRA, findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_name).title)
                    intent.putExtra(PATIENT_INFO_CONTENT_EXTRA, findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_name).content)
                    startActivityForResult(intent, PATIENT_NAME_REQUEST)
                }
            } else {
                patientName = name
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_name).setOnClickListener(null)
            }

            if (birthday.isEmpty()) {
                val calendar = Calendar.getInstance()
                // Calendar months are zero-based, hence month + 1; the month is padded to two
                // digits but the day is not, so month index 0 with day 5 ends the string in -01-5.
                val datePickerDialog = DatePickerDialog(this@DoctorClinicActivity, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    patientBirthday = String.format("%d-%02d-%d", year, month + 1, dayOfMonth)
                    findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_birthday).content = parseDisplayBirthday()
                }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_birthday).click { datePickerDialog.show() }
            } else {
                patientBirthday = birthday
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_birthday).setOnClickListener(null)
            }

            if (gender.isEmpty()) {
                // The sheet lists every GenderType by its gender text (女/男), and that text is what
                // patientGender stores.
                val genderTypeList = enumValues<GenderType>()
                val genderTypeDialog = FilterBottomSheetDialog(this@DoctorClinicActivity, genderTypeList, false)
                genderTypeDialog.bindView { textView, item -> textView.text = item.gender }
                genderTypeDialog.onConditionSelected { type, _ ->
                    patientGender = type?.gender ?: ""
                    genderTypeDialog.dismiss()
                }
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_gender).click { genderTypeDialog.show() }
            } else {
                patientGender = gender
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_gender).setOnClickListener(null)
            }

            // Both sides are qualified so the number comes from the patient record and goes
            // through the activity's mobile setter.
            this@DoctorClinicActivity.mobile = this@apply.mobile

            // Defaults depend on the patient's card type, card number and the doctor's hospital,
            // so they are refetched for every patient; a failure is only printed, and the def
            // fields keep the zeros just reset.
            MemberApi.instance.fetchClinicDefault(cardType, patientCard, doctor.hospitalId)
                    .compose(SchedulerHelper.switchToMain())
                    .subscribe(Consumer {
                        // The visit, payment and card rows become clickable only once defaults
                        // arrive.
                        findViewById<InfoDisplayLayout>(R.id.doctor_clinic_visit_type).isClickable = true
                        findViewById<InfoDisplayLayout>(R.id.doctor_clinic_payment_type).isClickable = true
                        findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card).isClickable = true
                        // defValue and the two def fields must be set before visitType and
                        // paymentType, because the paymentType setter reads the defs and
                        // setupMedCardView reads defValue.
                        defValue = it
                        defVisitType = it.defVisitType
                        defPaymentType = it.defPaymentType
                        visitType = it.defVisitType
                        paymentType = it.defPaymentType
                        setupMedCardView()
                    }, Consumer { it.printStackTrace() })
        }
    }

    /**
     * Maps each row's text to whether it is non-empty and combines the nine flags into one
     * message; combineLatest re-evaluates on every text change.
     */
    private fun setupReactive() {
        val timeObservable = RxTextView.textChanges(findViewById<InfoDisplayLayout>(R.id.doctor_clinic_clinic_time).textView).map { it.isNotEmpty() }
        val cardObservable = RxTextView.textChanges(findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_cardno).textView).map { it.isNotEmpty() }
        val nameObservable = RxTextView.textChanges(findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_name).textView).map { it.isNotEmpty() }
        val genderObservable = RxTextView.textChanges(findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_gender).textView).map { it.isNotEmpty() }
        val birthdayObservable = RxTextView.textChanges(findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_birthday).textView).map { it.isNotEmpty() }
        val visitObservable = RxTextView.textChanges(findViewById<InfoDisplayLayout>(R.id.doctor_clinic_visit_type).textView).map { it.isNotEmpty() }
        val paymentObservable = RxTextView.textChanges(findViewById<InfoDisplayLayout>(R.id.doctor_clinic_payment_type).textView).map { it.isNotEmpty() }
        val medCardObservable = RxTextView.textChanges(findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card).textView).map { it.isNotEmpty() }
        val mobileObservable = RxTextView.textChanges(findViewById<InfoDisplayLayout>(R.id.doctor_clinic_mobile).textView).map { it.isNotEmpty() }

        val validateObservable = Observables.combineLatest(
                timeObservable, cardObservable, nameObservable, genderObservable, birthdayObservable,
                visitObservable, paymentObservable, medCardObservable, mobileObservable) {
            // The when picks the first failing check in form order. Example: with time and card
            // filled but the name empty, hasName is false and the hint is CLINIC_INVALIDATE_TEMPLATE
            // formatted with the name row's title. The time check applies only when
            // clinic.showTime is set.
            hasTime, hasCard, hasName, hasGender, hasBirthday, hasVisit, hasPayment, hasMedCard, hasMobile ->
            when {
                (clinic.showTime && !hasTime) -> String.format(CLINIC_INVALIDATE_TEMPLATE, findViewById<InfoDisplayLayout>(R.id.doctor_clinic_clinic_time).title)
                !hasCard -> String.format(CLINIC_INVALIDATE_TEMPLATE, findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_cardno).title)
                !hasName -> String.format(CLINIC_INVALIDATE_TEMPLATE, findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_name).title)
                !hasGender -> String.format(CLINIC_INVALIDATE_TEMPLATE, findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_gender).title)
                !hasBirthday -> String.format(CLINIC_INVALIDATE_TEMPLATE, findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_birthday).title)
                // Checks after this one test paymentType itself, so index 0 fails even though its
                // row shows a label, and the card check applies only while setupMedCardView leaves
                // the card row visible.
                !hasVisit -> String.format(CLINIC_INVALIDATE_TEMPLATE, findViewById<InfoDisplayLayout>(R.id.doctor_clinic_visit_type).title)
                (paymentType == 0) -> String.format(CLINIC_INVALIDATE_TEMPLATE, findViewById<InfoDisplayLayout>(R.id.doctor_clinic_payment_type).title)
                (visitType == 2 && !hasPayment) -> String.format(CLINIC_INVALIDATE_TEMPLATE, findViewById<InfoDisplayLayout>(R.id.doctor_clinic_payment_type).title)
                (findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card).visibility == View.VISIBLE && !hasMedCard) -> String.format(CLINIC_INVALIDATE_TEMPLATE, findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card).title)
                !hasMobile -> String.format(CLINIC_INVALIDATE_TEMPLATE, findViewById<InfoDisplayLayout>(R.id.doctor_clinic_mobile).title)
                else -> ""
            }
        }
        // Each emission overwrites validateHint, which createOrder reads on demand.
        validateObservable.subscribe { validateHint = it }

        // Opens the patient list in selection mode; the chosen patient returns under
        // PATIENT_SELECT_REQUEST and replaces the whole form through the patient setter.
        findViewById<InfoDisplayLayout>(R.id.doctor_clinic_patient_cardno).click {
            val intent = Intent(this@DoctorClinicActivity, PatientListActivity::class.java)
            intent.putExtra(PATIENT_MODIFY_EXTRA, false)
            startActivityForResult(intent, PATIENT_SELECT_REQUEST)
        }

        // The card input screen is seeded with the row's current title, which setupMedCardView
        // switches between med card and treat card, and its current content.
        findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card).click {
            val intent = Intent(this@DoctorClinicActivity, DoctorClinicInfoActivity::class.java)
            intent.putExtra(PATIENT_INFO_TITLE_EXTRA, findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card).title)
            intent.putExtra(PATIENT_INFO_CONTENT_EXTRA, findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card).content)
            startActivityForResult(intent, PATIENT_MED_CARD_REQUEST)
        }

        // Members with memberType -1 and memberType2 1 get no edit path for the mobile row; others
        // edit it on a screen with the number input flag set, answering under PATIENT_MOBILE_REQUEST.
        if (!(AccountManager.memberType == -1 && AccountManager.memberInfo?.memberType2 == 1)) {
            findViewById<InfoDisplayLayout>(R.id.doctor_clinic_mobile).click {
                val intent = Intent(this@DoctorClinicActivity, DoctorClinicInfoActivity::class.java)
                intent.putExtra(PATIENT_INFO_TITLE_EXTRA, findViewById<InfoDisplayLayout>(R.id.doctor_clinic_mobile).title)
                intent.putExtra(PATIENT_INFO_CONTENT_EXTRA, findViewById<InfoDisplayLayout>(R.id.doctor_clinic_mobile).content)
                intent.putExtra(PATIENT_INFO_NUMBER_INPUT_EXTRA, true)
                startActivityForResult(intent, PATIENT_MOBILE_REQUEST)
            }
        }

        // Confirming goes through createOrder, which checks validateHint before any request.
        findViewById<RoundButton>(R.id.doctor_clinic_confirm).click { createOrder() }
        findViewById<AppCompatTextView>(R.id.rule_check_title).click {
            val intent = Intent(this@DoctorClinicActivity, ClinicRuleActivity::class.java)
            intent.putExtra(HOSPITAL_ID_EXTRA, doctor.hospitalId)
            startActivity(intent)
        }
    }

    /**
     * Submits only when validateHint is empty, otherwise toasts the hint. It needs a logged-in
     * member and a selected patient, since those values are forced with !!, and a non-null clinic
     * date.
     */
    fun createOrder() {
        if (validateHint.isEmpty()) {
            // Status 4 sends 1; any other status sends null for that parameter.
            val isPreClinic = if (clinic.status == 4) 1 else null
            // Only the first ten characters of clinic.date are sent, so the date string must be at
            // least that long; gender is turned back from its display text through
            // GenderType.getType.
            DoctorApi.instance.createClinic(AccountManager.memberNo!!, AccountManager.memberType!!, clinic.docId, clinic.ctId,
                    clinic.date.substring(0, 10), patientName, patientCard, patient!!.cardType, visitType, paymentType, medCardNo,
                    GenderType.getType(patientGender), patientBirthday, mobile, clinicTimeId, surgeryType, isPreClinic)
                    .compose(SchedulerHelper.switchToMain())
                    .subscribe(Consumer {
                        // A result of 1 means success: the server message, converted from HTML
                        // when present, and the mobile number fill the success template, member
                        // info is refreshed and this screen closes behind the result screen. Any
                        // other result toasts the server message or a fallback string.
                        if (it.result == 1) {
                            val message = String.format(getString(R.string.doctor_clinic_succeed_template), it.success?.compatHtml() ?: "", mobile)
                            val intent = Intent(this@DoctorClinicActivity, DoctorClinicResultActivity::class.java)
                            intent.putExtra(RESULT_MESSAGE_EXTRA, message)
                            startActivity(intent)
                            AccountManager.fetchMemberInfo()
                            finish()
                        } else toast(it.message ?: getString(R.string.doctor_clinic_failed))
                    }, Consumer(RetrofitErrorHandler { toast(R.string.doctor_clinic_failed) }))
        } else toast(validateHint)
    }

    /**
     * Shows the time row with a tip click until slots arrive, then preselects the first slot and
     * swaps the click for the slot picker.
     */
    private fun fetchClinicTime() {
        findViewById<InfoDisplayLayout>(R.id.doctor_clinic_clinic_time).visibility = View.VISIBLE
        findViewById<InfoDisplayLayout>(R.id.doctor_clinic_clinic_time).click { toast(R.string.clinic_time_tip) }
        // Half-day flag for the request: the label 上午 (morning) sends 0 and every other label,
        // null included, sends 1.
        val period = if (clinic.time != "上午") 1 else 0
        DoctorApi.instance.fetchDoctorClinicTime(doctor.id, clinic.date, period)
                .compose(SchedulerHelper.switchToMain())
                .subscribe(Consumer {
                    val timeList = it.timeList
                    // An empty list leaves clinicTimeId null and the row empty, so validation
                    // keeps asking for a time.
                    val time = timeList.getOrNull(0)
                    clinicTimeId = time?.id
                    findViewById<InfoDisplayLayout>(R.id.doctor_clinic_clinic_time).content = time?.time ?: ""
                    setupClinicTimeDialog(timeList)
                    // The response's medical value is required here; the value "0" additionally
                    // reveals the doctor_medical text.
                    medical = it.medical!!
                    if (it.medical == "0"){
                        findViewById<AppCompatTextView>(R.id.doctor_medical).visibility = View.VISIBLE
                    }
                }, Consumer { it.printStackTrace() })
    }

    /**
     * Builds the three option sheets once; visit picks are stored one-based as position + 1,
     * payment and surgery picks zero-based, and visit and payment picks rerun setupMedCardView
     * because the card row depends on both.
     */
    private fun setupDialog() {
        val visitTypeDialog = FilterBottomSheetDialog(this, visitList, false)
        visitTypeDialog.bindView { textView, item -> textView.text = item }
        visitTypeDialog.onConditionSelected { _, position ->
            visitType = position + 1
            setupMedCardView()
            visitTypeDialog.dismiss()
        }
        findViewById<InfoDisplayLayout>(R.id.doctor_clinic_visit_type).click { visitTypeDialog.show() }

        val paymentTypeDialog = FilterBottomSheetDialog(this, paymentList, false)
        paymentTypeDialog.bindView { textView, item -> textView.text = item }
        paymentTypeDialog.onConditionSelected { _, position ->
            paymentType = position
            setupMedCardView()
            paymentTypeDialog.dismiss()
        }
        findViewById<InfoDisplayLayout>(R.id.doctor_clinic_payment_type).click { paymentTypeDialog.show() }

        val surgeryTypeDialog = FilterBottomSheetDialog(this, surgeryList, false)
        surgeryTypeDialog.bindView { textView, item -> textView.text = item }
        surgeryTypeDialog.onConditionSelected { _, position ->
            surgeryType = position
            surgeryTypeDialog.dismiss()
        }
        findViewById<InfoDisplayLayout>(R.id.doctor_clinic_surgery_type).click { surgeryTypeDialog.show() }
    }

    /**
     * Example: visitType 2 with paymentType 1 shows the row titled as the treat card with
     * defValue's defTreatCardNo; visitType 1 with paymentType 1 hides it and clears medCardNo.
     */
    fun setupMedCardView() {
        // Animates the visibility and title changes below within the card row.
        TransitionManager.beginDelayedTransition(findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card), AutoTransition())
        // Visit type 1 hides the card for payment 0 or 1 and otherwise shows the med card; any
        // other visit type hides it only for payment 0, shows the treat card for payment 1 and the
        // med card otherwise. Before defaults arrive defValue is null, so a shown row gets a null
        // number.
        if (visitType == 1) {
            if (paymentType == 1 || paymentType == 0) {
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card).visibility = View.GONE
                medCardNo = ""
            } else {
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card).setTitle(R.string.doctor_clinic_med_card)
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card).visibility = View.VISIBLE
                medCardNo = defValue?.defMedCardNo
            }
        } else {
            if (paymentType == 0) {
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card).visibility = View.GONE
                medCardNo = ""
            } else if (paymentType == 1) {
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card).setTitle(R.string.doctor_clinic_treat_card)
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card).visibility = View.VISIBLE
                medCardNo = defValue?.defTreatCardNo
            } else {
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card).setTitle(R.string.doctor_clinic_med_card)
                findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card).visibility = View.VISIBLE
                medCardNo = defValue?.defMedCardNo
            }
        }
        // Rewriting the card row makes the validation pipeline read its new visibility, even when
        // the number itself did not change.
        findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card).content = medCardNo
    }

    /**
     * Rebuilt on every time fetch; picking a slot stores its id and shows its time, replacing the
     * tip click set in fetchClinicTime.
     */
    private fun setupClinicTimeDialog(timeList: List<ClinicDetailTime>) {
        val clinicTimeDialog = FilterBottomSheetDialog(this, timeList, false)
        clinicTimeDialog.bindView { textView, item -> textView.text = item.time }
        clinicTimeDialog.onConditionSelected { t, _ ->
            clinicTimeId = t?.id
            findViewById<InfoDisplayLayout>(R.id.doctor_clinic_clinic_time).content = t?.time ?: ""
            clinicTimeDialog.dismiss()
        }
        findViewById<InfoDisplayLayout>(R.id.doctor_clinic_clinic_time).click { clinicTimeDialog.show() }
    }

    /**
     * Only RESULT_OK answers are applied. A missing name or mobile becomes an empty string, while
     * a missing patient or card number becomes null; a null patient keeps the current rows because
     * setupPatient ignores it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PATIENT_SELECT_REQUEST -> patient = data?.getParcelableExtra(PATIENT_EXTRA)
                PATIENT_NAME_REQUEST -> patientName = data?.getStringExtra(PATIENT_INFO_CONTENT_EXTRA) ?: ""
                PATIENT_MOBILE_REQUEST -> mobile = data?.getStringExtra(PATIENT_INFO_CONTENT_EXTRA) ?: ""
                PATIENT_MED_CARD_REQUEST -> medCardNo = data?.getStringExtra(PATIENT_INFO_CONTENT_EXTRA)
            }
        }
    }

    /**
     * Reformats patientBirthday with the parseDateFormat extension using BIRTHDAY_TEMPLATE and
     * DATE_FORMAT; the date picker shows the result in the birthday row.
     */
    private fun parseDisplayBirthday() = patientBirthday.parseDateFormat(BIRTHDAY_TEMPLATE, DATE_FORMAT)
}
