/*
 * Shows a paged list of doctors in a RecyclerView, driven by a presenter through the
 * DoctorListContract view methods. Arguments, read lazily, decide whether a filter bar appears and
 * whether the hospital filter is part of it. Pull-to-refresh asks the presenter for the first
 * load, and scrolling asks it for later pages; results come back through initDoctors and
 * showMoreDoctors. Filter dialogs are built once, on the first initDoctors call, and their
 * callbacks write the chosen values into the presenter when it is a DoctorListPresenter.
 */
package com.elrivia.starry.doctor.doctorlist

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elrivia.starry.BaseFragment
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Doctor
import com.elrivia.starry.common.data.Section
import com.elrivia.starry.doctor.doctorlist.doctorfilter.DoctorHospitalFilterDialog
import com.elrivia.starry.doctor.doctorlist.doctorfilter.DoctorOtherFilterDialog
import com.elrivia.starry.doctor.doctorlist.doctorfilter.DoctorSectionFilterDialog
import com.elrivia.starry.widget.DrScrollListener
import com.elrivia.starry.widget.DrSwipeRefreshLayout
import com.elrivia.starry.widget.FilterView
import com.elrivia.starry.widget.RecyclerViewListItemDivider
import com.google.android.flexbox.FlexboxLayout
import io.github.zenbetro.extension.click
import kotlin.math.ceil

open class DoctorListFragment : BaseFragment<DoctorListContract.Presenter>(), DoctorListContract.View {

    private val hasFilter: Boolean by lazy {
        arguments?.getBoolean(Constant.DOCTOR_FILTER_EXTRA) ?: false
    }

    /**
     * Bundle.getInt gives 0 when the key is absent, so a missing argument counts as 0; the value
     * is null only when there are no arguments at all.
     */
    private val hospitalId: Int? by lazy {
        arguments?.getInt(Constant.HOSPITAL_ID_EXTRA)
    }

    private val sections: ArrayList<Section>? by lazy {
        arguments?.getParcelableArrayList<Section>(Constant.HOSPITAL_SECTION_EXTRA)
    }

    private val keyWord: Int? by lazy {
        arguments?.getInt(Constant.DOCTOR_KEYWORD_EXTRA)
    }

    private var adapter: DoctorListAdapter? = null

    /**
     * Keeps initFilterDialog to a single run, so later refreshes that call initDoctors again do
     * not build new dialogs and click listeners.
     */
    private var dialogCreated = false

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_doctor_list, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<DrSwipeRefreshLayout>(R.id.doctor_list_refresh).apply {
            setOnRefreshListener {
                presenter?.initDoctors()
            }
        }

        this.view!!.findViewById<RecyclerView>(R.id.doctor_list_list).run {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(RecyclerViewListItemDivider(activity))
            // The value passed in is divided by 20 and 1 is added before rounding up: 40 gives
            // page 3, while 45 gives 3.25 and so page 4.
            addOnScrollListener(DrScrollListener {
                // next page to load, 20 doctors per page
                val page = ceil(it / 20.0 + 1).toInt()
                presenter?.fetchMoreDoctors(page)
            })
        }

        if (hasFilter) {
            initFilterLayout()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view!!.findViewById<RecyclerView>(R.id.doctor_list_list).apply {
            // Removes the paging listener added in onViewCreated along with the view.
            clearOnScrollListeners()
        }
    }

    private fun initFilterLayout() {
        view!!.findViewById<FlexboxLayout>(R.id.doctor_list_filter_layout).visibility = View.VISIBLE
        // The hospital filter appears only for a hospital id of exactly 0; a null id, from missing
        // arguments, hides it.
        if (hospitalId == 0) {
            view!!.findViewById<FilterView>(R.id.doctor_list_hospital_filter).visibility = View.VISIBLE
        } else {
            view!!.findViewById<FilterView>(R.id.doctor_list_hospital_filter).visibility = View.GONE
        }
    }

    private fun initFilterDialog() {
        // With any other presenter type this is null, and the confirm callbacks below only change
        // the filter labels.
        val presenter = presenter as? DoctorListPresenter
        // Matches initFilterLayout: the hospital dialog is wired up only when its filter is
        // visible.
        if (hospitalId == 0) {
            val hospitalDialog = DoctorHospitalFilterDialog(activity)
            hospitalDialog.confirmCallback = { id, name ->
                presenter?.hospitalId = id
                view!!.findViewById<FilterView>(R.id.doctor_list_hospital_filter).text = name ?: ""
            }
            view!!.findViewById<FilterView>(R.id.doctor_list_hospital_filter).click {
                hospitalDialog.show()
            }
        }

        val sectionDialog = DoctorSectionFilterDialog(activity, sections)
        sectionDialog.confirmCallback = { id, name ->
            presenter?.sectionId = id
            view!!.findViewById<FilterView>(R.id.doctor_list_section_filter).text = name ?: ""
        }
        view!!.findViewById<FilterView>(R.id.doctor_list_section_filter).click {
            sectionDialog.show()
        }

        val otherDialog = DoctorOtherFilterDialog(activity)
        otherDialog.confirmCallback = { dateAndType, condition ->
            presenter?.dateAndType = dateAndType
            view!!.findViewById<FilterView>(R.id.doctor_list_other_filter).text = condition
        }
        view!!.findViewById<FilterView>(R.id.doctor_list_other_filter).click {
            otherDialog.show()
        }

        dialogCreated = true
    }

    override fun bindPresenter(presenter: DoctorListContract.Presenter) {
        this.presenter = presenter
    }

    override fun setLoadingIndicator(active: Boolean) {
        // The change is posted to the refresh layout's queue, so the view is looked up again
        // inside the callback when it runs.
        view!!.findViewById<DrSwipeRefreshLayout>(R.id.doctor_list_refresh).post {
            view!!.findViewById<DrSwipeRefreshLayout>(R.id.doctor_list_refresh).apply {
                isRefreshing = active
            }
        }
    }

    override fun showEmpty() {
        emptyView?.visibility = View.VISIBLE
    }

    override fun initDoctors(doctors: List<Doctor>?) {
        // The adapter is created once, from the first list; later lists reach it through
        // updateData with true, whereas showMoreDoctors passes false.
        if (adapter == null) {
            adapter = DoctorListAdapter(activity, doctors)
        }
        // A RecyclerView with no adapter, on the first call, gets the existing one attached
        // instead of an update.
        if (view!!.findViewById<RecyclerView>(R.id.doctor_list_list).adapter == null) {
            view!!.findViewById<RecyclerView>(R.id.doctor_list_list).adapter = adapter
        } else {
            adapter?.updateData(doctors, true)
        }

        // The first delivered list triggers building the filter dialogs, and only if the filter
        // bar was requested.
        if (hasFilter && !dialogCreated) {
            initFilterDialog()
        }
    }

    override fun showMoreDoctors(doctors: List<Doctor>?) {
        adapter?.updateData(doctors, false)
    }

    /**
     * The end of paging leaves the list and the screen unchanged.
     */
    override fun showNoMore() {
    }
}
