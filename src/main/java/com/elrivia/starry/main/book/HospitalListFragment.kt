/*
 * Shows a hospital list that a presenter fills, filtered by an area and a level picked from two
 * bottom-sheet dialogs. Changing a filter, pulling to refresh or scrolling calls the presenter
 * with the current area and level ids. The presenter answers through the View methods below:
 * initHospitals builds or refreshes the adapter, and showMoreHospitals passes further pages to it.
 * Every call goes through presenter?, so nothing loads until bindPresenter has run.
 */
package com.elrivia.starry.main.book

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elrivia.starry.BaseFragment
import com.elrivia.starry.R
import com.elrivia.starry.common.data.DrHospitalArea
import com.elrivia.starry.common.data.Hospital
import com.elrivia.starry.common.data.HospitalLevel
import com.elrivia.starry.common.data.source.local.HospitalAreaRepository
import com.elrivia.starry.common.data.source.local.HospitalLevelRepository
import com.elrivia.starry.main.MainActivity
import com.elrivia.starry.widget.DrScrollListener
import com.elrivia.starry.widget.FilterBottomSheetDialog
import com.elrivia.starry.widget.RecyclerViewListItemDivider

import io.github.zenbetro.extension.click
import kotlinx.android.synthetic.main.fragment_hospital_list.*
import kotlin.math.ceil

class HospitalListFragment : BaseFragment<HospitalListContract.Presenter>(), HospitalListContract.View {
    /**
     * Built from the first loaded result and kept when the view is recreated; until then
     * showMoreHospitals has nothing to pass pages to.
     */
    private var adapter: HospitalListAdapter? = null
    /**
     * Setting an area with the same id as the current one, null over null included, changes
     * nothing. Any other value is stored and the list reloads with the new area id and the current
     * level id.
     */
    private var area: DrHospitalArea? = null
    private set(value) {
        if(field?.id != value?.id) {
            field = value
            presenter?.initHospitals(area?.id, level?.id)
        }
    }

    /**
     * Works like area: the list reloads only when the level id changes.
     */
    private var level: HospitalLevel? = null
        private set(value) {
            if(field?.id != value?.id) {
                field = value
                presenter?.initHospitals(area?.id, level?.id)
            }
        }

    override var presenter: HospitalListContract.Presenter? = null


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_hospital_list, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dr_toolbar.navigationIcon = null
        dr_toolbar.setTitle(R.string.hospital_list_title)

        hospital_list_list.layoutManager = LinearLayoutManager(activity)
        hospital_list_list.addItemDecoration(RecyclerViewListItemDivider(activity))
        // With the listener's value 1 the page is 1, with 20 it is ceil(1.95) = 2, with 21 it is 2
        // and with 41 it is 3.
        hospital_list_list.addOnScrollListener(DrScrollListener {
            // next page number for a page size of 20
            val page = ceil((it - 1) / 20.0 + 1).toInt()
            presenter?.fetchMoreHospitals(page, area?.id, level?.id)
        })
        hospital_list_refresh.setOnRefreshListener { presenter?.initHospitals(area?.id, level?.id) }
        // area and level outlive the view, so a recreated view shows the earlier choice; with none
        // picked the labels are empty.
        hospital_list_area_filter.text = area?.name ?: ""
        hospital_list_level_filter.text = level?.name ?: ""
        initBottomSheet()
    }

    private fun initBottomSheet() {
        // Entries are ordered by id before the dialog shows them.
        val areaList = HospitalAreaRepository(context).parseModelList()?.orEmpty()?.sortedBy { it.id }
        // Inside run the dialog is the receiver, so the fragment's views are reached through
        // this@HospitalListFragment (a bare synthetic id would be looked up in the dialog). The
        // item type is nullable because the leading "不限" row reports null.
        FilterBottomSheetDialog<DrHospitalArea?>(activity, areaList).run {
            bindView { view, area ->
                view?.text = area?.name
            }
            onConditionSelected { t, _ ->
                this@HospitalListFragment.area = t
                this@HospitalListFragment.hospital_list_area_filter.text = area?.name ?: ""
                dismiss()
            }
            // Each onViewCreated builds a new dialog, and tapping the area label opens it.
            this@HospitalListFragment.hospital_list_area_filter.click { show() }
        }

        val levelList = HospitalLevelRepository(context).parseModelList()?.orEmpty()?.sortedBy { it.id }
        FilterBottomSheetDialog<HospitalLevel?>(activity,levelList).run {
            bindView { view, level ->
                view?.text = level?.name
            }
            onConditionSelected { t, _ ->
                this@HospitalListFragment.level = t
                this@HospitalListFragment.hospital_list_level_filter.text = level?.name ?: ""
                dismiss()
            }
            this@HospitalListFragment.hospital_list_level_filter.click { show() }
        }
    }

    override fun bindPresenter(presenter: HospitalListContract.Presenter) {
        this.presenter = presenter
    }

    override fun setLoadingIndicator(isLoading: Boolean) {
        // View.post runs the change on the UI thread after the layout's pending work.
        hospital_list_refresh.post { hospital_list_refresh.isRefreshing = isLoading }
    }

    override fun showEmpty() {
        emptyView?.visibility = View.VISIBLE
    }

    override fun initHospitals(hospitals: List<Hospital>?) {
        // A load that arrives hides the empty view an earlier failed load showed.
        emptyView?.visibility = View.GONE
        // The adapter is built from the first result, and again for a recreated view, which has
        // none attached. Later results go through updateData instead.
        if(adapter == null || hospital_list_list.adapter == null) {
            // The constructor takes the hospitals directly, so a freshly attached adapter needs no
            // updateData call.
            adapter = HospitalListAdapter(activity, hospitals, true)
            // Outside a MainActivity the header tap does nothing.
            adapter?.onHeaderClicked {
                (activity as? MainActivity)?.navToFragment(2)
            }
        }

        // Example: the first load attaches the new adapter, and a later filter change or refresh
        // finds one attached and passes the list to updateData with true.
        if(hospital_list_list.adapter == null) {
            hospital_list_list.adapter = adapter
        } else {
            adapter?.updateData(hospitals, true)
        }
    }

    override fun showMoreHospitals(hospitals: List<Hospital>?) {
        // The same updateData call as initHospitals makes, but with false.
        adapter?.updateData(hospitals, false)
    }

    override fun showNoMore() {
    }
}
