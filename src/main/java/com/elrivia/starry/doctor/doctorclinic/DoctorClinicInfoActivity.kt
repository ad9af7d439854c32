package com.elrivia.starry.doctor.doctorclinic

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.text.InputType
import android.view.Menu
import android.view.MenuItem

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant

import io.github.zenbetro.extension.click

class DoctorClinicInfoActivity : BaseActivity() {
    private val infoTitle: String by lazy { "填写".plus(intent.getStringExtra(Constant.PATIENT_INFO_TITLE_EXTRA)) }
    private val content: String by lazy { intent.getStringExtra(Constant.PATIENT_INFO_CONTENT_EXTRA) }
    private val numberInput: Boolean by lazy { intent.getBooleanExtra(Constant.PATIENT_INFO_NUMBER_INPUT_EXTRA, false) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doctor_info)
        title = infoTitle
        setupView()
    }

    private fun setupView() {
        if (numberInput)findViewById<AppCompatEditText>(R.id.info_edit).inputType = InputType.TYPE_CLASS_NUMBER
        findViewById<AppCompatEditText>(R.id.info_edit).setText(content)
        findViewById<AppCompatEditText>(R.id.info_edit).setSelection(content.length)
        findViewById<AppCompatImageView>(R.id.info_clear).click {
            findViewById<AppCompatEditText>(R.id.info_edit).setText("")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(0, 0, 0, R.string.dr_save)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        intent.putExtra(Constant.PATIENT_INFO_CONTENT_EXTRA,findViewById<AppCompatEditText>(R.id.info_edit).text.toString())
        setResult(Activity.RESULT_OK,intent)
        finish()
        return true
    }
}
