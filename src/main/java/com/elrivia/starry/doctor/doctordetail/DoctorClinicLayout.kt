/*
 * Lists a doctor's clinic sessions under a fixed header, rebuilding everything below that header
 * on each initView call. For an activated account, clinics are grouped by type: each group gets a
 * title row, one inflated row per clinic styled by its status code, then a 10dp spacer. When the
 * list is null or empty, or the account is not activated, one reused text view shows a hint
 * instead. Only some status codes wire the confirm button to the caller's callback.
 */
package com.elrivia.starry.doctor.doctordetail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v4.widget.Space
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.elrivia.starry.R
import com.elrivia.starry.account.login.MobileLoginActivity
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.data.Clinic
import com.elrivia.starry.common.widget.RoundButton

import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.compatHtml
import io.github.zenbetro.extension.dptopx

class DoctorClinicLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val inflater = LayoutInflater.from(context)
    /**
     * Built once by generateEmptyView and reused on later calls. removeViews clears it at the
     * start of each rebuild, so it is never attached twice.
     */
    private var emptyView : AppCompatTextView? = null
    init {
        orientation = VERTICAL
        // The header becomes child 0, which is why initView removes children from index 1 onward.
        inflater.inflate(R.layout.layout_doctor_clinic, this, true)
    }

    /**
     * Rows are appended under the inflated header. Everything below the header, the shared empty
     * view included, is removed when this runs again.
     */
    fun initView(clinicInfos: List<Clinic>?, onClinicCallback: ((Clinic) -> Unit)?) {
        // Earlier rows and the single empty view go before any branch adds them again, so a rebuild
        // after a sync does not repeat the sessions.
        removeViews(1, childCount - 1)
        if (AccountManager.isAccountActivated) {
            if (clinicInfos == null || clinicInfos.isEmpty()) {
                generateEmptyView()
                emptyView?.text = resources.getString(R.string.doctor_clinic_empty_hint)
                // The reused view may still hold the login click set by an earlier logged-out
                // call. This branch passes null to the click extension instead.
                emptyView?.click(null)
                addView(emptyView)
                return
            }

            // groupBy keeps keys in order of first appearance. For example, types A, B, A give an
            // A group with two rows, then a B group with one.
            clinicInfos.groupBy {
                it.type
            }.forEach {
                val titleView = inflater.inflate(R.layout.item_doctor_clinic_title, this, false)
                (titleView.findViewById<View>(R.id.clinic_title) as? TextView)?.text = it.key
                addView(titleView)
                it.value.forEach { clinic ->
                    val clinicInfoView = inflater.inflate(R.layout.item_doctor_clinic, this, false)
                    val clinicInfo = clinicInfoView.findViewById<View>(R.id.clinic_date) as? TextView
                    val typeAndPriceInfo = clinicInfoView.findViewById<View>(R.id.clinic_type_and_price) as? TextView
                    val confirmButton = clinicInfoView.findViewById<View>(R.id.clinic_confirm) as? RoundButton
                    val confirmStatus = clinicInfoView.findViewById<View>(R.id.clinic_status) as? TextView
                    val typeHint = clinicInfoView.findViewById<View>(R.id.clinic_type_hint) as? TextView

                    // Date, week and time, then two spaces, then the district inside a font tag.
                    // compatHtml turns this into styled text, so only the district takes that
                    // color.
                    clinicInfo?.text = ("${clinic.date} ${clinic.week} ${clinic.time}" + "  " + "<font color=#FF5956>" + "${clinic.district}" + "</font>").compatHtml()
                    typeAndPriceInfo?.text = clinic.regFee

                    // Statuses 0 and 1 disable the button, with gray or red text. Statuses 2 and 4
                    // are the only ones that forward the clinic to the callback. Status 3 swaps
                    // the button for a status label. Any other value leaves the row as inflated,
                    // with no callback.
                    when(clinic.status) {
                        0 -> {
                            clinicInfo?.setTextColor(ContextCompat.getColor(context, R.color.dr_gray_1))
                            confirmButton?.isEnabled = false
                            confirmButton?.setTextColor(ContextCompat.getColor(context, R.color.dr_gray_1))
                            confirmButton?.text = clinic.statusText
                        }
                        1 -> {
                            clinicInfo?.setTextColor(ContextCompat.getColor(context, R.color.dr_gray_1))
                            confirmButton?.isEnabled = false
                            confirmButton?.setTextColor(ContextCompat.getColor(context, R.color.dr_red))
                            confirmButton?.text = clinic.statusText
                        }
                        2 -> {
                            confirmButton?.text = clinic.statusText
                            // Each lambda captures its own clinic, so every row reports the
                            // session it was built for.
                            confirmButton?.click {
                                onClinicCallback?.invoke(clinic)
                            }
                        }
                        3 -> {
                            clinicInfo?.setTextColor(ContextCompat.getColor(context, R.color.dr_gray_1))
                            confirmButton?.visibility = View.GONE
                            confirmStatus?.visibility = View.VISIBLE
                            confirmStatus?.text = clinic.statusText
                        }
                        4 -> {
                            confirmButton?.text = clinic.statusText
                            // Status 4 also recolors the button and shows statusHint under the
                            // row.
                            confirmButton?.setNormalColor(ContextCompat.getColor(context, R.color.dr_yellow))
                            typeHint?.visibility = View.VISIBLE
                            typeHint?.text = clinic.statusHint
                            confirmButton?.click {
                                onClinicCallback?.invoke(clinic)
                            }
                        }
                    }

                    addView(clinicInfoView)
                }

                // One spacer per group, added after its last row, separates it from the next
                // group's title.
                val divider = Space(context)
                divider.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.dptopx(10))
                addView(divider)
            }

        } else {
            generateEmptyView()
            emptyView?.text = resources.getString(R.string.doctor_detail_login_hint).compatHtml()
            // Tapping the hint opens the mobile login screen from this view's context.
            emptyView?.click {
                val intent = Intent(context, MobileLoginActivity::class.java)
                context.startActivity(intent)
            }
            addView(emptyView)
        }
    }

    private fun generateEmptyView() {
        // Setup runs only on first use. Later calls change just the text and click behavior.
        if (emptyView == null) {
            emptyView = AppCompatTextView(context)
            emptyView?.setBackgroundColor(Color.WHITE)
            // Padding is 30dp at top and bottom only. The 10dp bottom margin keeps space below the
            // hint.
            val padding = CommonHelper.dpToPx(context, 30)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.bottomMargin = context.dptopx(10)
            emptyView?.layoutParams = params
            emptyView?.setPadding(0, padding, 0, padding)
            emptyView?.textSize = 14f
            emptyView?.gravity = Gravity.CENTER
            emptyView?.setTextColor(ContextCompat.getColor(context, R.color.dr_gray_1))
        }
    }
}
