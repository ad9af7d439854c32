/*
 * Shows a combined search result as one flat RecyclerView list: all hospital rows first, then
 * doctor rows, then disease rows. getItemViewType picks a row's section from the cumulative list
 * sizes, and onBindViewHolder hands each bind method an index local to that section. Within a
 * section, the first row shows a header and the last row gets a bottom gap and, when its more flag
 * is 1, a footer that passes the section's type constant to callback. The lists and flags are
 * cached from the current SearchResult, and updateData swaps that result and rebinds every row.
 */
package com.elrivia.starry.search.search

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.SearchResult
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageConfig
import com.elrivia.starry.disease.diseasedetail.DiseaseDetailActivity
import com.elrivia.starry.disease.diseaselist.DiseaseListAdapter
import com.elrivia.starry.doctor.doctordetail.DoctorDetailActivity
import com.elrivia.starry.doctor.doctorlist.DoctorListAdapter
import com.elrivia.starry.hospital.hospitaldetail.HospitalDetailActivity
import com.elrivia.starry.main.book.HospitalListAdapter
import com.elrivia.starry.widget.FilterView
import com.elrivia.starry.widget.StringTagAdapter

import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.dptopx
import io.github.zenbetro.extension.subListSafety

/**
 * callback receives the type constant of the section whose footer was tapped: 2 for hospitals, 1
 * for doctors, 3 for diseases.
 */
class SearchAdapter(val activity: FragmentActivity, result: SearchResult, val callback: (Int) -> Unit) : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {
    private val inflater = LayoutInflater.from(activity)
    // Refreshes the cached lists whenever a different result is assigned
    private var result: SearchResult = result
        set(value) {
            // The comparison uses equals, so assigning an equal result leaves the cached lists and
            // flags as they are.
            if (field != value) {
                field = value
                hospitalList = field.hospitalList
                doctorList = field.doctorList
                diseaseList = field.diseaseList
                hasMoreHospital = field.isMoreHospital
                hasMoreDoctor = field.isMoreDoctor
                hasMoreDisease = field.isMoreDisease
            }
        }
    /**
     * A property initializer writes the backing field directly and skips the custom setter, so
     * these lines must fill the cache from the constructor argument themselves.
     */
    private var hospitalList = result.hospitalList
    private var doctorList = result.doctorList
    private var diseaseList = result.diseaseList
    /**
     * The more flags are compared with 1 in the bind methods, and any other value hides the
     * section footer.
     */
    private var hasMoreHospital = result.isMoreHospital
    private var hasMoreDoctor = result.isMoreDoctor
    private var hasMoreDisease = result.isMoreDisease
    /**
     * These values serve both as RecyclerView view types and as callback arguments, and they must
     * match the literals 1, 2 and 3 in ViewHolder's secondary constructor.
     */
    val DOCTOR_TYPE_ITEM = 1
    val HOSPITAL_TYPE_ITEM = 2
    val DISEASE_TYPE_ITEM = 3

    /**
     * The header, footer and divider lookups are nullable, and every access to them uses a safe
     * call, so a layout that lacks one of these ids leaves that view untouched.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val headerView = itemView?.findViewById<View>(R.id.search_header) as? TextView
        val footerView = itemView?.findViewById<View>(R.id.search_footer) as? FilterView
        val headerDivider = itemView?.findViewById<View>(R.id.search_header_divider)
        val footerDivider = itemView?.findViewById<View>(R.id.search_footer_divider)
        val contentView = itemView?.findViewById<View>(R.id.search_content)

        /**
         * Only the field matching the holder's view type is ever initialized, so each bind method
         * must read only its own section's field.
         */
        lateinit var doctorViewHolder: DoctorListAdapter.ViewHolder
        lateinit var hospitalViewHolder: HospitalListAdapter.ViewHolder
        lateinit var diseaseViewHolder: DiseaseListAdapter.ViewHolder

        /**
         * The wrapped list holder is built from the search_content view rather than the whole row,
         * so its views and its itemView belong to the content part only.
         */
        constructor(itemView: View?, itemType: Int) : this(itemView) {
            when (itemType) {
                1 -> this.doctorViewHolder = DoctorListAdapter.ViewHolder(contentView)
                2 -> this.hospitalViewHolder = HospitalListAdapter.ViewHolder(contentView)
                3 -> this.diseaseViewHolder = DiseaseListAdapter.ViewHolder(contentView)
            }
        }
    }

    /**
     * getItemViewType only returns 1, 2 or 3, so one of the three layouts is always inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        var view: View? = null
        if (viewType == HOSPITAL_TYPE_ITEM) {
            view = inflater.inflate(R.layout.item_search_hospital, parent, false)
        } else if (viewType == DOCTOR_TYPE_ITEM) {
            view = inflater.inflate(R.layout.item_search_doctor, parent, false)
        } else if (viewType == DISEASE_TYPE_ITEM) {
            view = inflater.inflate(R.layout.item_search_disease, parent, false)
        }
        return ViewHolder(view, viewType)
    }

    /**
     * Example with 2 hospitals, 3 doctors and 1 disease: position 4 is a doctor row bound at index
     * 2, and position 5 is the disease row bound at index 0.
     */
    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val viewType = getItemViewType(position)
        // Positions are shifted so each section is indexed from zero
        if (viewType == HOSPITAL_TYPE_ITEM) {
            bindHospitalViewHolder(holder, position)
        } else if (viewType == DOCTOR_TYPE_ITEM) {
            bindDoctorViewHolder(holder, position - hospitalList.size)
        } else if (viewType == DISEASE_TYPE_ITEM) {
            bindDiseaseViewHolder(holder, position - hospitalList.size - doctorList.size)
        }
    }

    /**
     * position here is already an index into hospitalList, from 0 to its size minus 1.
     */
    private fun bindHospitalViewHolder(holder: ViewHolder?, position: Int) {
        if (position == 0) {
            holder?.headerView?.visibility = View.VISIBLE
            holder?.headerDivider?.visibility = View.VISIBLE
            holder?.headerView?.setText(R.string.search_hospital_title)
        } else {
            holder?.headerView?.visibility = View.GONE
            holder?.headerDivider?.visibility = View.GONE
        }

        // The section's last row gets a 10dp bottom gap. When the "more" flag equals 1, it also
        // shows a footer that reports this section through callback. Other rows get neither, as
        // recycled rows keep their previous state.
        if (position == hospitalList.size - 1) {
            (holder?.itemView?.layoutParams as RecyclerView.LayoutParams).bottomMargin = activity.dptopx(10)
            // The footer's click passes HOSPITAL_TYPE_ITEM, which is 2, to callback.
            if (hasMoreHospital == 1) {
                holder.footerView?.visibility = View.VISIBLE
                holder.footerDivider?.visibility = View.VISIBLE
                holder.footerView?.setText(R.string.search_hospital_footer_title)
                holder.footerView?.click { callback(HOSPITAL_TYPE_ITEM) }
            } else {

                holder.footerView?.visibility = View.GONE
                holder.footerDivider?.visibility = View.GONE
                holder.footerView?.setOnClickListener(null)
            }
        } else {
            (holder?.itemView?.layoutParams as RecyclerView.LayoutParams).bottomMargin = 0
            holder.footerView?.visibility = View.GONE
            holder.footerDivider?.visibility = View.GONE
        }

        // This is always in range because getItemViewType only routes positions below
        // hospitalList.size to this method.
        val hospital = hospitalList[position]
        // The same placeholder image is used while loading and when loading fails.
        ImageLoader.loadImage(activity, hospital.picture, holder?.hospitalViewHolder?.coverImage, GlideImageConfig.Builder().placeholder(R.mipmap.ic_hospital_placeholder).errorPic(R.mipmap.ic_hospital_placeholder).build())
        holder?.hospitalViewHolder?.nameText?.setText(hospital.name)
        holder?.hospitalViewHolder?.addressText?.setText(hospital.address)
        // The feature text is split on commas, and empty pieces are filtered out after
        // subListSafety(3). For example, "a,,b" splits into "a", "", "b", and the empty piece is
        // dropped.
        val labelList = hospital.feature?.split(",")?.subListSafety(3)?.let {
            it.filterTo(mutableListOf()) { it != "" }
        }
        // When feature is null the row gets no tags, so a recycled row drops the previous ones.
        holder?.hospitalViewHolder?.tagLayout?.setAdapter(StringTagAdapter(labelList.orEmpty(), 10f))
        // The listener captures the hospital bound at this moment, and rebinding the row replaces
        // it. The detail screen gets the id, the name as its intro label, the level and the raw
        // feature string.
        holder?.hospitalViewHolder?.itemView?.click {
            val intent = Intent(activity, HospitalDetailActivity::class.java)
            intent.putExtra(Constant.HOSPITAL_ID_EXTRA, hospital.id)
            intent.putExtra(Constant.INTRO_LABEL_EXTRA, hospital.name)
            intent.putExtra(Constant.HOSPITAL_LEVEL_EXTRA, hospital.level)
            intent.putExtra(Constant.HOSPITAL_FEATURE_EXTRA, hospital.feature)
            activity.startActivity(intent)
        }
    }

    /**
     * position is the global position minus the hospital count.
     */
    private fun bindDoctorViewHolder(holder: ViewHolder?, position: Int) {
        if (position == 0) {
            holder?.headerView?.visibility = View.VISIBLE
            holder?.headerDivider?.visibility = View.VISIBLE
            holder?.headerView?.setText(R.string.search_doctor_title)
        } else {
            holder?.headerView?.visibility = View.GONE
            holder?.headerDivider?.visibility = View.GONE
        }

        if (position == doctorList.size - 1) {
            (holder?.itemView?.layoutParams as RecyclerView.LayoutParams).bottomMargin = activity.dptopx(10)
            // The footer's click passes DOCTOR_TYPE_ITEM, which is 1, to callback.
            if (hasMoreDoctor == 1) {
                holder.footerView?.visibility = View.VISIBLE
                holder.footerDivider?.visibility = View.VISIBLE
                holder.footerView?.setText(R.string.search_doctor_footer_title)
                holder.footerView?.click { callback(DOCTOR_TYPE_ITEM) }
            } else {
                holder.footerView?.visibility = View.GONE
                holder.footerDivider?.visibility = View.GONE
                holder.footerView?.setOnClickListener(null)
            }
        } else {
            (holder?.itemView?.layoutParams as RecyclerView.LayoutParams).bottomMargin = 0
            holder.footerView?.visibility = View.GONE
            holder.footerDivider?.visibility = View.GONE
        }

        val doctor = doctorList[position]
        // The doctor cover is drawn as a circle and requested as a bitmap.
        ImageLoader.loadImage(doctor.coverPic, holder?.doctorViewHolder?.coverImage, GlideImageConfig.Builder().isCircle(true).placeholder(R.mipmap.ic_doctor_placeholder).errorPic(R.mipmap.ic_doctor_placeholder).type(GlideImageConfig.DrawType.BITMAP).build())
        holder?.doctorViewHolder?.nameText?.setText(doctor.name)
        holder?.doctorViewHolder?.levelText?.setText(doctor.technicalPost)
        holder?.doctorViewHolder?.hospitalText?.setText(doctor.hospital)
        holder?.doctorViewHolder?.specialityText?.setText(doctor.speciality)
        holder?.doctorViewHolder?.itemView?.click {
            val intent = Intent(activity, DoctorDetailActivity::class.java)
            // The whole doctor object goes into the intent instead of an id, so the detail screen
            // needs no further lookup to show it.
            intent.putExtra(Constant.DOCTOR_EXTRA, doctor)
            activity.startActivity(intent)
        }
    }

    /**
     * position is the global position minus both the hospital count and the doctor count.
     */
    private fun bindDiseaseViewHolder(holder: ViewHolder?, position: Int) {
        if (position == 0) {
            holder?.headerView?.visibility = View.VISIBLE
            holder?.headerDivider?.visibility = View.VISIBLE
            holder?.headerView?.setText(R.string.search_disease_title)
        } else {
            holder?.headerView?.visibility = View.GONE
            holder?.headerDivider?.visibility = View.GONE
        }

        if (position == diseaseList.size - 1) {
            (holder?.itemView?.layoutParams as RecyclerView.LayoutParams).bottomMargin = activity.dptopx(10)
            // The footer's click passes DISEASE_TYPE_ITEM, which is 3, to callback.
            if (hasMoreDisease == 1) {
                holder.footerView?.visibility = View.VISIBLE
                holder.footerDivider?.visibility = View.VISIBLE
                holder.footerView?.setText(R.string.search_disease_footer_title)
                holder.footerView?.click { callback(DISEASE_TYPE_ITEM) }
            } else {
                holder.footerView?.visibility = View.GONE
                holder.footerDivider?.visibility = View.GONE
                holder.footerView?.setOnClickListener(null)
            }
        } else {
            (holder?.itemView?.layoutParams as RecyclerView.LayoutParams).bottomMargin = 0
            holder.footerView?.visibility = View.GONE
            holder.footerDivider?.visibility = View.GONE
        }

        val disease = diseaseList[position]
        holder?.diseaseViewHolder?.titleText?.setText(disease.name)
        // This listener is set on the whole row, while hospital and doctor rows set theirs on the
        // content view of the wrapped holder.
        holder?.itemView?.click {
            val intent = Intent(activity, DiseaseDetailActivity::class.java)
            intent.putExtra(Constant.DISEASE_ID_EXTRA, disease.id)
            activity.startActivity(intent)
        }
    }


    /**
     * The count is the sum of the three sections, so an empty result gives 0 rows and nothing is
     * bound.
     */
    override fun getItemCount(): Int {
        return hospitalList.size + doctorList.size + diseaseList.size
    }

    /**
     * Example with sizes 2, 3 and 1: positions 0 and 1 are hospital rows (2), positions 2 to 4 are
     * doctor rows (1), and position 5 is the disease row (3). An empty section adds nothing to the
     * thresholds, so it is skipped.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < hospitalList.size) {
            HOSPITAL_TYPE_ITEM
        } else if (position < hospitalList.size + doctorList.size) {
            DOCTOR_TYPE_ITEM
        } else {
            DISEASE_TYPE_ITEM
        }
    }

    /**
     * notifyDataSetChanged runs even when the setter found an equal result and kept the cache, so
     * every visible row is rebound either way.
     */
    fun updateData(data: SearchResult) {
        result = data
        notifyDataSetChanged()
    }
}
