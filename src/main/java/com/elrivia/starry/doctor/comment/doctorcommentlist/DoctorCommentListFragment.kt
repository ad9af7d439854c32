/*
 * Shows a doctor's header and a refreshable, scrolling list of that doctor's comments, acting as
 * the view half of the contract. The doctor comes from the arguments. The presenter arrives later
 * through bindPresenter, so the refresh and scroll listeners call it through a safe call and do
 * nothing until one is bound. Pull-to-refresh asks for the first page again, and scrolling asks
 * for a page number derived from the listener's value. Loaded comments arrive through
 * initComments, which creates the adapter once and replaces its data afterward.
 */
package com.elrivia.starry.doctor.comment.doctorcommentlist

import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elrivia.starry.BaseFragment
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Comment
import com.elrivia.starry.common.data.Doctor
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageConfig
import com.elrivia.starry.widget.DrScrollListener
import com.elrivia.starry.widget.DrSwipeRefreshLayout
import com.elrivia.starry.widget.RecyclerViewListItemDivider

class DoctorCommentListFragment : BaseFragment<DoctorCommentListContract.Presenter>(), DoctorCommentListContract.View {

    val doctor: Doctor by lazy {
        arguments.getParcelable(Constant.DOCTOR_EXTRA) as Doctor
    }

    private var adapter: DoctorCommentListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_doctor_comment_list, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cover uses a corner radius of 10 and the same placeholder while loading and on
        // error.
        val imageConfig = GlideImageConfig.Builder()
                .radius(10)
                .placeholder(R.mipmap.ic_doctor_placeholder)
                .errorPic(R.mipmap.ic_doctor_placeholder)
                .type(GlideImageConfig.DrawType.BITMAP)
                .build()
        ImageLoader.loadImage(doctor.coverPic, this.view!!.findViewById(R.id.doctor_info_avatar) as AppCompatImageView, imageConfig)
        (this.view!!.findViewById(R.id.doctor_info_name) as AppCompatTextView).text = doctor.name
        (this.view!!.findViewById(R.id.doctor_info_level) as AppCompatTextView).text = doctor.technicalPost
        (this.view!!.findViewById(R.id.doctor_info_hospital) as AppCompatTextView).text = doctor.hospital
        (this.view!!.findViewById(R.id.doctor_comment_list_refresh) as DrSwipeRefreshLayout).setOnRefreshListener {
            presenter?.initComments()
        }
        (this.view!!.findViewById(R.id.doctor_comment_list_list) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(RecyclerViewListItemDivider(activity))
            addOnScrollListener(DrScrollListener {
                // Calculate page
                val page = Math.ceil(it / 20.0 + 1).toInt()
                presenter?.fetchMoreComments(page)
            })
        }
    }

    override fun bindPresenter(presenter: DoctorCommentListContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * The change is posted to the swipe layout's message queue, so it runs later rather than
     * during the current call.
     */
    override fun setLoadingIndicator(active: Boolean) {
        (view!!.findViewById(R.id.doctor_comment_list_refresh) as DrSwipeRefreshLayout).post {
            (view!!.findViewById(R.id.doctor_comment_list_refresh) as DrSwipeRefreshLayout).isRefreshing = active
        }
    }

    override fun showEmpty() {
        emptyView?.visibility = View.VISIBLE
    }

    override fun initComments(comments: List<Comment>?) {
        // The adapter is created only on the first call, starting with the first list it receives.
        adapter ?: let {
            adapter = DoctorCommentListAdapter(activity, comments)
        }
        (view!!.findViewById(R.id.doctor_comment_list_list) as RecyclerView).let {
            // The adapter is attached only once; after that a refresh replaces its data wholesale.
            if (it.adapter == null) {
                it.adapter = adapter
            } else {
                adapter?.updateData(comments, true)
            }
        }
    }

    override fun showMoreComments(comments: List<Comment>?) {
        adapter?.updateData(comments, false)
    }

    override fun showNoMore() {
        // Not implement
    }
}
