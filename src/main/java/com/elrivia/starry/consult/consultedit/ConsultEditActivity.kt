/*
 * Lets the user write a new consult, with a title, description, optional age and a gender, and
 * submits it to ConsultApi. The gender is picked from a bottom sheet listing GenderType.values(),
 * and the chosen position is kept in a field. The submit menu item checks that the title and
 * description are filled in. It then calls createConsult, which shows the progress dialog built in
 * onCreate, sends the fields with the logged-in member's number and type, and closes the screen
 * when the result is 1.
 */
package com.elrivia.starry.consult.consultedit

import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.text.InputType
import android.view.Menu
import android.view.MenuItem

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.GenderType
import com.elrivia.starry.common.data.source.remote.ConsultApi
import com.elrivia.starry.widget.FilterBottomSheetDialog
import com.elrivia.starry.widget.InfoDisplayLayout
import com.elrivia.starry.widget.InfoEditLayout
import com.elrivia.starry.widget.ProgressDialogFragment

import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.toast
import io.reactivex.disposables.CompositeDisposable

class ConsultEditActivity : BaseActivity() {

    /**
     * Position of the chosen entry in GenderType.values(), sent unchanged as the gender argument;
     * stays 0 until the user picks from the sheet.
     */
    private var gender: Int = 0
    private lateinit var progressFragment: ProgressDialogFragment
    private val subscriptions = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consult_edit)
        progressFragment = ProgressDialogFragment()
        setupView()
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptions.dispose()
    }

    private fun setupView() {
        findViewById<InfoDisplayLayout>(R.id.consult_edit_gender).setContent(GenderType.FEMALE.gender)

        // Numeric keyboard only, so the age text normally parses in onOptionsItemSelected.
        findViewById<InfoEditLayout>(R.id.consult_edit_age).textView.inputType = InputType.TYPE_CLASS_NUMBER

        val genderTypeList = GenderType.values()
        val genderTypeDialog = FilterBottomSheetDialog(this, genderTypeList, false)
        genderTypeDialog.bindView { textView, genderType -> textView?.text = genderType.gender }
        // The position given here indexes the same GenderType.values() array passed to the dialog,
        // which is why it can be stored as the gender code.
        genderTypeDialog.onConditionSelected {
            genderType, position ->
            gender = position
            findViewById<InfoDisplayLayout>(R.id.consult_edit_gender).setContent(genderType?.gender ?: "")
            genderTypeDialog.dismiss()
        }
        findViewById<InfoDisplayLayout>(R.id.consult_edit_gender).click { genderTypeDialog.show() }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Item id 0 is what onOptionsItemSelected checks to recognise the submit action.
        menu?.add(Menu.NONE, 0, Menu.NONE, R.string.dr_submit)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == 0) {
            val title = findViewById<AppCompatEditText>(R.id.consult_edit_title).text.toString()
            val desc = findViewById<AppCompatEditText>(R.id.consult_edit_desc).text.toString()
            // An empty or unparsable age gives null, so age is optional and is never checked.
            val age = findViewById<InfoEditLayout>(R.id.consult_edit_age).text.toString().toIntOrNull()
            // The title is checked before the description, so only the first missing field is
            // reported and focused, and nothing is sent.
            when {
                title.isEmpty() -> {
                    toast(R.string.consult_edit_title_error)
                    findViewById<AppCompatEditText>(R.id.consult_edit_title).requestFocus()
                }
                desc.isEmpty() -> {
                    toast(R.string.consult_edit_desc_error)
                    findViewById<AppCompatEditText>(R.id.consult_edit_desc).requestFocus()
                }
                else -> {
                    createConsult(title, desc, age)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun createConsult(title: String, desc: String, age: Int?) {
        // Both values must already be set in AccountManager; the !! operator throws if either is
        // null, before any request or dialog.
        val memberNo = AccountManager.memberNo!!
        val memberType = AccountManager.memberType!!
        progressFragment.show(this)
        ConsultApi.instance.createConsult(memberNo, memberType, title,
                gender, desc, age)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({
                    progressFragment.dismiss()
                    toast(it.message)
                    if (it.result == 1) {
                        finish()
                    }
                }, {
                    progressFragment.dismiss()
                    it.printStackTrace()
                    toast("操作失败，请重试")
                }).apply {
                    subscriptions.add(this)
                }
    }
}
