/*
 * Lets the user add a patient or edit an existing one, depending on whether the patient id in the
 * intent resolves to a stored Patient. onCreate copies that patient into the mutable fields, fills
 * the form, then wires bottom-sheet pickers for card type and gender and a date picker for
 * birthday, each writing its choice back into those fields. The save menu item runs validate,
 * which pulls the text inputs into the fields, then sends either a modify or an add request and
 * closes the screen when the server reports success.
 */
package com.elrivia.starry.mine.patient.patientedit

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.CardType
import com.elrivia.starry.common.data.GenderType
import com.elrivia.starry.common.data.Patient
import com.elrivia.starry.common.data.source.local.PatientRepository
import com.elrivia.starry.common.data.source.remote.MemberApi
import com.elrivia.starry.widget.FilterBottomSheetDialog
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.isPhone
import io.github.zenbetro.extension.parseDateFormat
import io.github.zenbetro.extension.toast
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_patient_edit.*
import java.util.Calendar

/**
 * 编辑就诊人信息
 * */
class PatientEditActivity : BaseActivity() {

    private val cardTypeList = CardType.values()
    private val genderTypeList = GenderType.values()
    private val calendar = Calendar.getInstance()
    private val year = calendar.get(Calendar.YEAR)
    private val month = calendar.get(Calendar.MONTH)
    private val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
    /**
     * The id extra defaults to 0 when absent; the repository is queried by its string form, and a
     * null result puts the screen into add mode.
     */
    private val patient: Patient? by lazy {
        val patientId = intent?.getIntExtra(Constant.PATIENT_ID_EXTRA, 0)
        PatientRepository(CommonHelper.sContext!!).parseModel(patientId.toString())
    }

    private var name = ""
    private var cardNo = ""
    private var mobile = ""
    /**
     * These defaults are what an add request sends unless the user picks another card type or
     * gender.
     */
    private var cardType = CardType.IDCARD.id
    private var gender = GenderType.FEMALE.id
    // Calendar months are zero-based
    private var birthday = String.format("%d-%02d-%d", year, month + 1, dayOfMonth)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patient_edit)

        // Overwrites the defaults so the form and any later save start from the stored values.
        patient?.let {
            name = it.name
            cardType = it.cardType
            gender = it.genderType
            birthday = it.birthday
            cardNo = it.cardNo
            mobile = it.mobile
        }
        if (patient != null) {
            setTitle(R.string.patient_modify_title)
        } else {
            setTitle(R.string.patient_add_title)
        }

        setupView()
        setupDialog()
    }

    private fun setupView() {
        patient_name.textView.inputType = InputType.TYPE_CLASS_TEXT
        patient_name.setText(name)

        // cardType is used as an index into CardType.values(), so the value must lie between 0 and
        // the enum size minus one or this throws; gender is indexed the same way below.
        patient_card_type.setContent(cardTypeList[cardType].cardName)

        patient_birthday.setContent(parseDisplayBirthday())

        patient_gender.setContent(genderTypeList[gender].gender)

        patient_card_no.textView.inputType = InputType.TYPE_CLASS_TEXT
        patient_card_no.setText(cardNo)

        patient_mobile.textView.inputType = InputType.TYPE_CLASS_PHONE
        patient_mobile.setText(mobile)
    }

    private fun setupDialog() {
        val cardTypeDialog = FilterBottomSheetDialog(this, cardTypeList, false)
        cardTypeDialog.bindView { textView, t ->
            textView?.text = t.cardName
        }
        cardTypeDialog.onConditionSelected { t, _ ->
            cardType = t?.id ?: 0
            patient_card_type.setContent(t?.cardName ?: "")
            cardTypeDialog.dismiss()
        }

        patient_card_type.click {
            cardTypeDialog.show()
        }

        val genderTypeDialog = FilterBottomSheetDialog(this, genderTypeList, false)
        genderTypeDialog.bindView { textView, t ->
            textView?.text = t.gender
        }
        genderTypeDialog.onConditionSelected { t, position ->
            gender = position
            patient_gender.setContent(t?.gender ?: "")
            genderTypeDialog.dismiss()
        }

        patient_gender.click {
            genderTypeDialog.show()
        }

        // Produces the same format as the field default, month padded to two digits and day not,
        // so day 5 of Calendar month 2 ends in -03-5; the picker opens on today's date.
        val datePickerDialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            birthday = String.format("%d-%02d-%d", year, month + 1, dayOfMonth)
            patient_birthday.setContent(parseDisplayBirthday())
        }, year, month, dayOfMonth)
        patient_birthday.click {
            datePickerDialog.show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.dr_save)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Menu.NONE is the id of the single item added above; validate runs only for it and must
        // run first because it copies the current text inputs into name, cardNo and mobile.
        if (item?.itemId == Menu.NONE && validate()) {
            // Both throw if no member is logged in.
            val memberNo = AccountManager.memberNo!!
            val memberType = AccountManager.memberType!!
            if (patient != null) {
                val patientId = patient!!.id
                // The stored card number goes along with the possibly edited one so the server can
                // tell which record is being changed.
                val oldCardNo = patient!!.cardNo
                MemberApi.instance
                        .modifyMemberPatient(memberNo, memberType,
                                patientId, cardType, cardNo, oldCardNo, name, mobile, gender, birthday)
                        .compose(SchedulerHelper.switchToMain())
                        .subscribe(Consumer {
                            toast(message = it.message)
                            // Only result 1 counts as success: member info is refreshed and the
                            // screen closes; otherwise the server message stays visible and the
                            // form remains open for correction.
                            if (it.result == 1) {
                                AccountManager.fetchMemberInfo()
                                finish()
                            }
                        }, RetrofitErrorHandler {  })
            } else {
                MemberApi.instance
                        .addMemberPatient(memberNo, memberType,
                                cardType, cardNo, name, mobile, gender, birthday)
                        .compose(SchedulerHelper.switchToMain())
                        .subscribe(Consumer {
                            toast(message = it.message)
                            if (it.result == 1) {
                                AccountManager.fetchMemberInfo()
                                finish()
                            }
                        }, RetrofitErrorHandler {})
            }
        }
        // The request runs asynchronously, so this returns before any response arrives.
        return super.onOptionsItemSelected(item)
    }

    private fun validate(): Boolean {
        name = patient_name.text.toString()
        cardNo = patient_card_no.text.toString()
        mobile = patient_mobile.text.toString()

        // Name and card number need any text, the mobile must pass isPhone, and birthday starts
        // with a value, so it fails only if set empty elsewhere.
        return if (name.isEmpty() || cardNo.isEmpty() || !mobile.isPhone() || birthday.isEmpty()) {
            toast("信息未完整填写")
            false
        } else {
            true
        }
    }

    private fun parseDisplayBirthday() : String {
        // Converts the stored birthday from BIRTHDAY_TEMPLATE into DATE_FORMAT for display only;
        // the field itself keeps the form sent in requests.
        return birthday.parseDateFormat(Constant.BIRTHDAY_TEMPLATE, Constant.DATE_FORMAT)
    }
}
