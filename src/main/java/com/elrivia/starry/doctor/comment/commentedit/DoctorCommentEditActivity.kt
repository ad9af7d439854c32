/*
 * Screen where a member writes a comment on a doctor for one order. The doctor's name, avatar,
 * hospital and section arrive as intent extras and are shown once in onCreate. The only submit
 * control is a menu item. Selecting it reads the disease text, rating and comment, shows a
 * progress dialog and posts them through DoctorApi. A result of 1 sends a local COMMENT_FINISH
 * broadcast and closes the screen.
 */
package com.elrivia.starry.doctor.comment.commentedit

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.Menu
import android.view.MenuItem

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.DoctorApi
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageConfig
import com.elrivia.starry.widget.ProgressDialogFragment

import io.github.zenbetro.extension.toast
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_doctor_comment_edit.*

class DoctorCommentEditActivity : BaseActivity() {
    // Read from the intent on first access; a missing extra gives an order id of 0.
    private val orderId by lazy { intent.getLongExtra(Constant.ORDER_ID_EXTRA, 0L) }
    private val doctorName by lazy { intent.getStringExtra(Constant.ORDER_DOCTOR_NAME_EXTRA) }
    private val avatar by lazy { intent.getStringExtra(Constant.ORDER_AVATAR_EXTRA) }
    private val hospital by lazy { intent.getStringExtra(Constant.ORDER_HOSPITAL_EXTRA) }
    private val section by lazy { intent.getStringExtra(Constant.ORDER_SECTION_EXTRA) }

    // Assigned in onCreate, which runs before any menu item can be selected, so the submit handler
    // can use it.
    private lateinit var progressFragment: ProgressDialogFragment
    private val subscriptions = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doctor_comment_edit)

        progressFragment = ProgressDialogFragment()

        setupView()
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptions.dispose()
    }

    private fun setupView() {
        ImageLoader.loadImage(
                avatar,
                doctor_info_avatar,
                GlideImageConfig.Builder().radius(10).placeholder(R.mipmap.ic_doctor_placeholder).errorPic(R.mipmap.ic_doctor_placeholder)
                        .type(GlideImageConfig.DrawType.BITMAP).build()
        )
        doctor_info_name.text = doctorName
        doctor_info_hospital.text = hospital
        doctor_info_section.text = section
        // Puts the cursor in the disease field so the user can type straight away.
        comment_edit_disease.requestFocus()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The item is added with Menu.NONE as its id, so it has no distinct id to match on.
        menu?.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.dr_submit)
                ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // Any item passed to this handler is treated as a submit, because the item argument is
        // never checked.
        val memberNo = AccountManager.memberNo
        val memberType = AccountManager.memberType
        val comment = comment_edit_content.text.toString()
        val disease = comment_edit_disease.text.toString()
        // The rating bar's float value is sent as the recommend score.
        val recommend = comment_edit_rating.rating

        progressFragment.show(this)

        // Both the success and the error handler dismiss the progress dialog, and on error the
        // entered text stays on screen. Once the screen is destroyed no answer reaches it.
        DoctorApi.instance.createDoctorComment(memberNo!!, memberType!!, orderId, disease, recommend, comment)
                .compose(SchedulerHelper.switchToMain())
                .subscribe(
                        {
                            progressFragment.dismiss()

                            // The server's message is shown whatever the result code.
                            this.toast(it.message)

                            // Only a result of 1 counts as success; any other code keeps the
                            // screen open so the user can submit again.
                            if (it.result == 1) {
                                // Tells receivers registered locally for COMMENT_FINISH that the
                                // comment was created, before this screen closes.
                                LocalBroadcastManager
                                        .getInstance(CommonHelper.sContext)
                                        .sendBroadcast(Intent(Constant.COMMENT_FINISH))
                                finish()
                            }
                        },
                        RetrofitErrorHandler { progressFragment.dismiss(); toast("操作失败，请重试") }
                ).apply {
                    subscriptions.add(this)
                }

        return true
    }
}
