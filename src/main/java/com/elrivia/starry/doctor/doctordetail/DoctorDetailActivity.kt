/*
 * Shows a doctor's profile screen, starting from a Doctor passed in the intent or from an id taken
 * from a VIEW link, and filled in by a presenter through the contract's View callbacks. onCreate
 * registers a local broadcast receiver, reads the intent, draws any doctor that came with it, and
 * only then builds the presenter, so the id is known before subscribe runs. The doctor property is
 * the shared state: initDoctor replaces it, and the clinic layout and click handlers read it when
 * they run. The receiver rebuilds the clinic section after a sync finishes, and onDestroy
 * unsubscribes the presenter and unregisters the receiver.
 */
package com.elrivia.starry.doctor.doctordetail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import com.elrivia.starry.ActivityManager
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Doctor
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageConfig
import com.elrivia.starry.common.statusbar.StatusBarCompat
import com.elrivia.starry.doctor.clinicrule.ClinicRuleActivity
import com.elrivia.starry.doctor.comment.doctorcommentlist.DoctorCommentListActivity
import com.elrivia.starry.doctor.doctorclinic.DoctorClinicActivity
import com.elrivia.starry.mine.comment.MineCommentActivity
import com.elrivia.starry.other.IntroDetailActivity
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.compatHtml
import io.github.zenbetro.extension.toast
import kotlinx.android.synthetic.main.activity_doctor_detail.*
import java.io.Serializable

class DoctorDetailActivity : BaseActivity(), DoctorDetailContract.View {
    /**
     * The setter calls setupView whenever a different doctor is stored, so the fetched details
     * replace those that came with the intent.
     */
    private var doctor: Doctor? = null
        set(value) {
            if (value != field) {
                field = value
                setupView()
            }
        }

    private var presenter: DoctorDetailContract.Presenter? = null

    private var doctorId: Int? = null
    /**
     * Uses the app-wide context from CommonHelper, so it does not hold on to this activity.
     */
    private val broadcastManager = LocalBroadcastManager.getInstance(CommonHelper.sContext)
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // A finished sync rebuilds the clinic list and the feature buttons from the doctor
                // held at that moment.
                Constant.SYNC_FINISH -> initClinicLayout()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doctor_detail)
        StatusBarCompat.translucentStatusBar(this)
        val filter = IntentFilter().apply {
            addAction(Constant.SYNC_FINISH)
        }
        broadcastManager.registerReceiver(broadcastReceiver, filter)
        // Passes the launch intent through onNewIntent, so the first intent is parsed the same way
        // as later ones.
        onNewIntent(intent)
        setupView()
        setupPresenter()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val action = intent?.action
        val data = intent?.dataString
        // The last path segment is the id: a data string ending in /123 gives 123, and one ending
        // in /abc gives 0.
        if (Intent.ACTION_VIEW == action && data != null) {
            doctorId = data.substringAfterLast("/").toIntOrNull() ?: 0
        } else {
            this.doctor = intent?.getParcelableExtra(Constant.DOCTOR_EXTRA)
            // A missing id extra falls back to 0.
            doctorId = intent?.getIntExtra(Constant.DOCTOR_ID_EXTRA, 0) ?: 0
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.unsubscribe()
        broadcastManager.unregisterReceiver(broadcastReceiver)
    }

    private fun setupView() {
        doctor?.run {
            doctor_detail_name.text = name
            doctor_detail_level.text = technicalPost
            doctor_detail_hospital.text = hospital
            doctor_detail_section.text = section
            doctor_detail_speciality.text = speciality
            doctor_detail_clinic_weeks.text = clinicWeeks?.compatHtml()
        }
    }

    private fun setupPresenter() {
        // A loaded doctor supplies the id; otherwise the id from the intent is used
        val id = doctor.let { if (it != null) it.id else doctorId }
        if (id != null) {
            // bindPresenter stores the instance, so subscribe here and unsubscribe in onDestroy
            // act on the same presenter.
            val presenter = DoctorDetailPresenter(this, id)
            bindPresenter(presenter)
            this.presenter?.subscribe()
        }
    }

    override fun bindPresenter(presenter: DoctorDetailContract.Presenter) {
        this.presenter = presenter
    }

    override fun setLoadingIndicator(active: Boolean) {

    }

    override fun showEmpty() {

    }

    /**
     * Stores the doctor, which redraws the text fields when it differs. It then loads the avatar
     * with rounded corners and a placeholder, wires the click targets, rebuilds the clinic section
     * and offers a password reset when the account's password is not valid.
     */
    override fun initDoctor(doctor: Doctor?) {
        this.doctor = doctor
        val config = GlideImageConfig.Builder()
                .radius(10)
                .centerCrop(true)
                .placeholder(R.mipmap.ic_doctor_detail_placeholder)
                .errorPic(R.mipmap.ic_doctor_detail_placeholder)
                .type(GlideImageConfig.DrawType.BITMAP)
                .build()
        ImageLoader.loadImage(doctor?.coverPic, doctor_detail_avatar, config)
        // The intro screen can be opened only when the doctor has a description.
        doctor?.description?.let { detail ->
            doctor_detail_des.click {
                val intent = Intent(this, IntroDetailActivity::class.java)
                intent.putExtra(Constant.INTRO_TITLE_EXTRA, R.string.doctor_detail_intro_title)
                intent.putExtra(Constant.INTRO_CONTENT_EXTRA, detail)
                startActivity(intent)
            }
        }
        doctor_detail_comment_list.click {
            val intent = Intent(this, DoctorCommentListActivity::class.java)
            intent.putExtra(Constant.DOCTOR_EXTRA, doctor)
            startActivity(intent)
        }
        // The doctor setter has already drawn the hospital through setupView; a null doctor clears
        // it here.
        doctor_detail_hospital.text = doctor?.hospital
        initClinicLayout()
        if (!AccountManager.isPasswordValidate) {
            ActivityManager.createPasswordResetDialog(this)
        }
    }

    /**
     * Called from initDoctor and again on each sync broadcast, so the handlers always read the
     * current doctor.
     */
    private fun initClinicLayout() {
        doctor_detail_clinic_layout.initView(doctor?.clinicList) { clinic ->
            val intent = Intent(this, DoctorClinicActivity::class.java)
            intent.putExtra(Constant.DOCTOR_EXTRA, doctor)
            intent.putExtra(Constant.CLINIC_EXTRA, clinic)
            startActivity(intent)
        }
        // 查看号源规律
        doctor_clinic_rule.click {
            val intent = Intent(this, ClinicRuleActivity::class.java)
            // The cast makes putExtra use its Serializable overload, so a missing hospitalId is
            // passed as null.
            intent.putExtra(Constant.HOSPITAL_ID_EXTRA, doctor?.hospitalId as Serializable?)
            startActivity(intent)
        }
        if (AccountManager.isAccountActivated) {
            // 功能区
            doctor_detail_feature_layout.visibility = View.VISIBLE
            // 评价医生
            doctor_detail_comment.click {
                // Only a value of exactly 0 shows the tip. A null doctor gives null == 0, which is
                // false, so the comment screen opens.
                if (doctor?.canComment == 0) {
                    toast(R.string.doctor_comment_disable_tip)
                } else {
                    val intent = Intent(this, MineCommentActivity::class.java)
                    startActivity(intent)
                }
            }
            // 收藏医生
            doctor_detail_fav.click {
                // The outcome comes back through showFavResult.
                presenter?.addFav()
            }
        } else {
            // 功能区
            doctor_detail_feature_layout.visibility = View.GONE
        }
    }

    /**
     * The section is made visible only for a non-empty list; for null or empty it keeps the
     * layout's own visibility.
     */
    override fun initSameDoctor(doctors: List<Doctor>?) {
        if (!doctors.isNullOrEmpty()) {
            doctor_detail_same_doctor_layout.visibility = View.VISIBLE
            doctor_detail_same_doctor_layout.initView(doctors) { id ->
                val intent = Intent(this, DoctorDetailActivity::class.java)
                intent.putExtra(Constant.DOCTOR_ID_EXTRA, id)
                startActivity(intent)
            }
        }
    }

    override fun showFavResult(message: String) {
        toast(message)
    }

}
