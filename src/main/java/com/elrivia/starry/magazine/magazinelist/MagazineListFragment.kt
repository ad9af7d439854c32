/*
 * Shows magazines in a three-column grid with pull-to-refresh and paging, acting as the view for
 * the presenter. Refreshing asks the presenter for the first load, and scrolling requests a
 * further page. Results arrive through initMagazines and showMoreMagazines into one adapter.
 * Tapping a magazine opens an action sheet. Unactivated accounts are sent to login. Other accounts
 * either fetch details and open the reader, or open the demand screen.
 */
package com.elrivia.starry.magazine.magazinelist

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.elrivia.starry.BaseFragment
import com.elrivia.starry.R
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.Magazine
import com.elrivia.starry.common.data.source.remote.MagazineApi
import com.elrivia.starry.account.login.MobileLoginActivity
import com.elrivia.starry.magazine.magazinedemand.MagazineDemandActivity
import com.elrivia.starry.magazine.magazineread.MagazineReadActivity
import com.elrivia.starry.widget.DrGridScrollListener
import com.elrivia.starry.widget.DrSwipeRefreshLayout
import com.elrivia.starry.widget.FilterBottomSheetDialog
import com.elrivia.starry.widget.ProgressDialogFragment
import com.elrivia.starry.widget.RecyclerViewGridItemDivider
import io.reactivex.disposables.CompositeDisposable

class MagazineListFragment : BaseFragment<MagazineListContract.Presenter>(),
        MagazineListContract.View {

    /**
     * Created in onViewCreated and used by fetchMagazineDetail, so that method must not run before
     * the view exists.
     */
    private lateinit var progressFragment: ProgressDialogFragment
    private var adapter: MagazineListAdapter? = null
    // The detail requests, released with the fragment.
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        return inflater?.inflate(R.layout.fragment_magazine_list, container, false)
    }

    override fun onViewCreated(view: android.view.View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressFragment = ProgressDialogFragment()
        this.view!!.findViewById<DrSwipeRefreshLayout>(R.id.magazine_list_refresh)
                .setOnRefreshListener {
                    presenter?.initMagazines()
                }
        this.view!!.findViewById<RecyclerView>(R.id.magazine_list_list).apply {
            layoutManager = GridLayoutManager(activity, 3)
            addItemDecoration(RecyclerViewGridItemDivider(activity, 3, 35, 0))
            addOnScrollListener(DrGridScrollListener {
                // Converts the listener's count to a page number at 20 per page: 40 gives
                // ceil(3.0)=3, 45 gives ceil(3.25)=4.
                val page = Math.ceil((it / 20.0) + 1).toInt()
                presenter?.fetchMoreMagazines(page)
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    override fun bindPresenter(presenter: MagazineListContract.Presenter) {
        this.presenter = presenter
    }

    override fun setLoadingIndicator(active: Boolean) {
        // The flag is posted to the layout's queue rather than set at once, so it is applied on
        // the UI thread.
        view!!.findViewById<DrSwipeRefreshLayout>(R.id.magazine_list_refresh).post {
            view!!.findViewById<DrSwipeRefreshLayout>(R.id.magazine_list_refresh).isRefreshing = active
        }
    }

    override fun showEmpty() {
        emptyView?.visibility = android.view.View.VISIBLE
    }

    override fun initMagazines(magazines: List<Magazine>?) {
        // A load that arrives hides the empty view an earlier failed load showed.
        emptyView?.visibility = android.view.View.GONE
        // The adapter and its click handler are built once, and again for a recreated view, which
        // has none attached; later calls only swap in the new list.
        if (adapter == null || view!!.findViewById<RecyclerView>(R.id.magazine_list_list).adapter == null) {
            adapter = MagazineListAdapter(activity, magazines)
            adapter?.onItemClick {
                FilterBottomSheetDialog(activity,
                        resources.getStringArray(R.array.magazine_action), false).apply {
                    bindView { textView, action ->
                        textView?.text = action
                    }
                    onConditionSelected { _, position ->
                        dismiss()
                        // Either action needs an activated account, so unactivated users are sent
                        // to login and the chosen action is dropped.
                        if (!AccountManager.isAccountActivated) {
                            val intent = Intent(activity, MobileLoginActivity::class.java)
                            activity.startActivity(intent)
                            return@onConditionSelected
                        }
                        // Indexes 0 and 1 follow the order of the magazine_action string array;
                        // any other index does nothing.
                        when (position) {
                            0 -> fetchMagazineDetail(it.id)
                            1 -> {
                                val magazineDemandIntent = Intent(activity,
                                        MagazineDemandActivity::class.java)
                                magazineDemandIntent.putExtra(Constant.MAGAZINE_ID_EXTRA, it.id)
                                startActivity(magazineDemandIntent)
                            }
                        }
                    }
                    show()
                }
            }
        }
        val recycler = view!!.findViewById<RecyclerView>(R.id.magazine_list_list)
        // The first call attaches the adapter already holding the list; later calls, such as a
        // refresh, replace its data.
        if (recycler.adapter == null) {
            recycler.adapter = adapter
        } else {
            adapter?.updateData(magazines, true)
        }
    }

    private fun fetchMagazineDetail(id: Int) {
        // Without a member number or type no request is made and no progress dialog shows.
        val memberNo = AccountManager.memberNo ?: return
        val memberType = AccountManager.memberType ?: return
        progressFragment.show(activity)
        disposables.add(MagazineApi.instance.fetchMagazineDetail(memberNo, memberType, id)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({ magazine ->
                    progressFragment.dismiss()
                    // A magazine with no pics opens nothing; the dialog has already been
                    // dismissed.
                    val pics = magazine.pics ?: return@subscribe
                    Intent(activity, MagazineReadActivity::class.java).apply {
                        putParcelableArrayListExtra(Constant.MAGAZINE_PICS_EXTRA, ArrayList(pics))
                        startActivity(this)
                    }
                }, {
                    // Failures only dismiss the dialog and print the stack trace; the user sees no
                    // message.
                    progressFragment.dismiss()
                    it.printStackTrace()
                }))
    }

    /**
     * Pages are appended to the current list; a null page is ignored.
     */
    override fun showMoreMagazines(magazines: List<Magazine>?) {
        adapter?.updateData(magazines, false)
    }

    override fun showNoMore() {

    }

}
