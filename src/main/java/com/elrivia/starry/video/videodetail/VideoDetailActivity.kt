/*
 * Shows the video passed in the launching intent (cover, title, keyword tags and introduction) and
 * allows playback only for users who meet the video's access rule. In onCreate a presenter is
 * created for the video's doctor id, bound and subscribed before the views are filled. The
 * presenter then drives the doctor panel through setLoadingIndicator and initDoctor. onDestroy
 * unsubscribes it.
 */
package com.elrivia.starry.video.videodetail

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Doctor
import com.elrivia.starry.common.data.Video
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageConfig
import com.elrivia.starry.common.statusbar.StatusBarCompat
import com.elrivia.starry.doctor.doctordetail.DoctorDetailActivity
import com.elrivia.starry.video.videoplay.VideoPlayActivity
import com.elrivia.starry.widget.StringTagAdapter
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.toast
import kotlinx.android.synthetic.main.activity_video_detail.*

class VideoDetailActivity : BaseActivity(), VideoDetailContract.View {
    // Read once from the intent on first use, so the launcher must put a Video under
    // Constant.VIDEO_EXTRA. Casting a missing extra to the non-null Video type throws.
    private val video: Video by lazy {
        intent.getParcelableExtra(Constant.VIDEO_EXTRA) as Video
    }
    private var presenter: VideoDetailContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_detail)
        StatusBarCompat.translucentStatusBar(this)
        setupPresenter()
        setupView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.unsubscribe()
    }

    private fun setupPresenter() {
        // The presenter's constructor does not bind itself, so bindPresenter must run first;
        // otherwise the presenter?.subscribe() below would do nothing.
        bindPresenter(VideoDetailPresenter(this, video.doctorId))
        presenter?.subscribe()
    }

    private fun setupView() {
        ImageLoader.loadImage(video.image, video_detail_cover)
        // Worked example: openUserTypes "1,,3" splits to ["1","3"]. An activated account with
        // memberType 3 compares "3" and can play, while a null memberType compares "null" and gets
        // the hint.
        video_detail_cover.click {
            // Playable when open to everyone, or when the activated account's member type is allowed
            if (video.openUserTypes.isEmpty() || (AccountManager.isAccountActivated && video.openUserTypes.split(",").filter { it.isNotEmpty() }.contains(AccountManager.memberType?.toString()))) {
                playVideo()
            } else {
                // Uses the video's own hint when present, otherwise the generic string resource.
                toast(video.noAuthHint ?: getString(R.string.video_no_auth_hint))
            }
        }
        // Empty segments are dropped, so "a,,b," gives the tags ["a","b"] and an empty keywords
        // string gives no tags.
        val tagAdapter = StringTagAdapter(video.keywords.split(",").filter { it.isNotEmpty() })
        video_detail_title.text = video.title
        video_detail_keywords.setAdapter(tagAdapter)
        video_detail_introduction.text = video.introduction
    }

    private fun playVideo() {
        val intent = Intent(this, VideoPlayActivity::class.java)
        intent.putExtra(Constant.VIDEO_URL_EXTRA, video.playUrl)
        intent.putExtra(Constant.VIDEO_COVER_EXTRA, video.image)
        intent.putExtra(Constant.VIDEO_TITLE_EXTRA, video.title)
        startActivity(intent)
    }

    override fun bindPresenter(presenter: VideoDetailContract.Presenter) {
        this.presenter = presenter
    }

    // The spinner and the doctor panel are always shown one at a time. The presenter calls this
    // with true before fetching and with false on both success and error.
    override fun setLoadingIndicator(isLoading: Boolean) {
        if (isLoading) {
            video_detail_doctor_progress.visibility = View.VISIBLE
            video_detail_doctor_layout.visibility = View.GONE
        } else {
            video_detail_doctor_progress.visibility = View.GONE
            video_detail_doctor_layout.visibility = View.VISIBLE
        }
    }

    // The presenter's error handler calls this right after hiding the spinner; it leaves the views
    // as they are.
    override fun showEmpty() {

    }

    // A null doctor leaves the panel's views and its click listener untouched. Otherwise the views
    // are filled, and a tap opens DoctorDetailActivity with the same doctor object.
    override fun initDoctor(doctor: Doctor?) {
        doctor?.let {
            video_detail_doctor_name.text = it.name
            video_detail_doctor_level.text = it.technicalPost
            video_detail_doctor_hospital.text = it.hospital
            // Prepends a fixed label to the doctor's speciality text.
            video_detail_doctor_description.text = "擅长：" + it.speciality
            ImageLoader.loadImage(it.coverPic, video_detail_doctor_avatar, GlideImageConfig.Builder().placeholder(R.mipmap.ic_doctor_placeholder).errorPic(R.mipmap.ic_doctor_placeholder).type(GlideImageConfig.DrawType.BITMAP).isCircle(true).build())
            video_detail_doctor_layout.click {
                val intent = Intent(this, DoctorDetailActivity::class.java)
                intent.putExtra(Constant.DOCTOR_EXTRA, doctor)
                startActivity(intent)
            }
        }
    }
}
