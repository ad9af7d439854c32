/*
 * Hosts the comment list for one doctor, taken from the launching intent's extra. On creation it
 * reuses the fragment already in the content container, or adds a new one carrying the doctor in
 * its arguments. It then builds a presenter for that doctor's id and binds it to the fragment.
 */
package com.elrivia.starry.doctor.comment.doctorcommentlist

import android.os.Bundle
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Doctor
import io.github.zenbetro.extension.addFragment

class DoctorCommentListActivity : BaseActivity() {

    private val doctor: Doctor by lazy {
        intent.getParcelableExtra(Constant.DOCTOR_EXTRA) as Doctor
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_doctor_comment_list)

        setupView()
    }

    private fun setupView() {
        var commentListFragment = supportFragmentManager.findFragmentById(R.id.doctor_comment_list_content)
        if (commentListFragment == null) {
            commentListFragment = DoctorCommentListFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(Constant.DOCTOR_EXTRA, this@DoctorCommentListActivity.doctor)
                }
            }
            addFragment(R.id.doctor_comment_list_content, commentListFragment)
        }

        // A new presenter is bound on every creation, so a fragment restored by the fragment
        // manager also gets one.
        val presenter = DoctorCommentListPresenter(commentListFragment as DoctorCommentListContract.View, doctor.id)
        commentListFragment.bindPresenter(presenter)
    }
}
