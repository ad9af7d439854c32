/*
 * Shows one order's doctor comment. The avatar, name, hospital and section come straight from the
 * launching intent. The comment itself is loaded by a DoctorCommentDetailPresenter keyed by order
 * id. onCreate fills these header views first, then creates and subscribes the presenter, which
 * reports back through setLoadingIndicator and initComment.
 */
package com.elrivia.starry.doctor.comment.commentdetail

import android.os.Bundle
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Comment
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageConfig
import io.github.zenbetro.extension.compatHtml
import kotlinx.android.synthetic.main.activity_doctor_comment_detail.*

class DoctorCommentDetailActivity : BaseActivity(), DoctorCommentDetailContract.View {

    private var presenter: DoctorCommentDetailContract.Presenter? = null

    private val orderId by lazy {
        // Falls back to 0 when the intent has no order id.
        intent.getLongExtra(Constant.ORDER_ID_EXTRA, 0)
    }
    private val doctorName by lazy {
        intent.getStringExtra(Constant.ORDER_DOCTOR_NAME_EXTRA)
    }
    private val avatar by lazy {
        intent.getStringExtra(Constant.ORDER_AVATAR_EXTRA)
    }
    private val hospital by lazy {
        intent.getStringExtra(Constant.ORDER_HOSPITAL_EXTRA)
    }
    private val section by lazy {
        intent.getStringExtra(Constant.ORDER_SECTION_EXTRA)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doctor_comment_detail)
        setupView()
        setupPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.unsubscribe()
    }

    private fun setupView() {
        // The avatar is drawn as a bitmap with radius 10, and the doctor placeholder shows both
        // while loading and on failure.
        val config = GlideImageConfig.Builder().radius(10)
                .placeholder(R.mipmap.ic_doctor_placeholder)
                .errorPic(R.mipmap.ic_doctor_placeholder)
                .type(GlideImageConfig.DrawType.BITMAP).build()
        ImageLoader.loadImage(avatar, doctor_info_avatar, config)
        doctor_info_name.text = doctorName
        doctor_info_hospital.text = hospital
        doctor_info_section.text = section
    }

    private fun setupPresenter() {
        // The presenter must already be stored in the field when the also block runs, because
        // subscribe is reached only through that nullable field.
        DoctorCommentDetailPresenter(this, orderId).apply {
            bindPresenter(this)
        }.also {
            presenter?.subscribe()
        }
    }

    override fun bindPresenter(presenter: DoctorCommentDetailContract.Presenter) {
        this.presenter = presenter
    }

    override fun setLoadingIndicator(active: Boolean) {
        // While loading, the action bar shows the loading text; afterwards it shows the comment
        // detail title.
        if (active)
            supportActionBar?.setTitle(R.string.dr_loading)
        else
            supportActionBar?.setTitle(R.string.mine_comment_detail_title)
    }

    override fun showEmpty() {
    }

    override fun initComment(comment: Comment?) {
        // A null comment leaves the views untouched. Otherwise the text is rendered from HTML, the
        // disease name gets a fixed label prefix, and the grade sets the rating bar.
        comment?.let {
            comment_detail_content.text = comment.comment.compatHtml()
            "就诊疾病：${comment.diseaseName}".apply { comment_detail_disease.text = this }
            comment_detail_rating.rating = comment.grade
        }
    }
}
