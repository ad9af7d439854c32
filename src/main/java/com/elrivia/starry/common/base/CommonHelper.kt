package com.elrivia.starry.common.base

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v7.app.AlertDialog
import com.elrivia.starry.R
import com.elrivia.starry.common.data.source.local.ClinicDateRepository
import com.elrivia.starry.common.data.source.local.ClinicTypeRepository
import com.elrivia.starry.common.data.source.local.DiseasePositionRepository
import com.elrivia.starry.common.data.source.local.DiseaseSystemRepository
import com.elrivia.starry.common.data.source.local.DoctorSectionRepository
import com.elrivia.starry.common.data.source.local.HospitalAreaRepository
import com.elrivia.starry.common.data.source.local.HospitalLevelRepository
import com.elrivia.starry.common.data.source.local.InquiryUrlRepository
import com.elrivia.starry.common.data.source.local.TechnicalPostRepository
import com.elrivia.starry.common.data.source.remote.FoundationDataApi
import io.github.zenbetro.extension.dptopx
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Shared helpers; sContext is the application context, set by the Application class.
 */
object CommonHelper {
    @JvmField
    var sContext: Context? = null

    /**
     * Fetches the foundation data and replaces the local stores the filters read (sections, clinic
     * types and dates, hospital levels and areas, technical posts, disease systems and positions,
     * inquiry url). Failures are only printed; the stores then keep what they had.
     */
    fun initFoundationData() {
        FoundationDataApi.instance
                .fetchFoundationData()
                .compose(SchedulerHelper.alwaysBackground())
                .subscribe({ foundation ->
                    sContext?.let {
                        DoctorSectionRepository(it).refreshModelList(foundation.doctorSection)
                        ClinicTypeRepository(it).refreshModelList(foundation.clinicType)
                        HospitalLevelRepository(it).refreshModelList(foundation.hospitalLevel)
                        TechnicalPostRepository(it).refreshModelList(foundation.technicalPost)
                        ClinicDateRepository(it).refreshModelList(foundation.clinicDate)
                        HospitalAreaRepository(it).refreshModelList(foundation.hospitalArea)
                        DiseaseSystemRepository(it).refreshModelList(foundation.diseaseSystem)
                        DiseasePositionRepository(it).refreshModelList(foundation.diseasePosition)
                        foundation.inquiryUrl?.let { url -> InquiryUrlRepository(it).storeModel(url) }
                    }
                }, { it.printStackTrace() })
    }

    /**
     * Hands the url to the system DownloadManager, which notifies when the file is done; a null or
     * empty url is ignored.
     */
    fun downloadFile(url: String?) {
        val context = sContext
        if (url.isNullOrEmpty() || context == null) return
        val request = DownloadManager.Request(Uri.parse(url))
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }

    /**
     * Explains a refused permission and offers the app's system settings page; cancelling finishes
     * the activity when finishOnCancel is true.
     */
    fun createPermissionDialog(activity: Activity, msg: String, finishOnCancel: Boolean) {
        AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_title)
                .setMessage(msg)
                .setPositiveButton(R.string.permission_setting) { dialog, _ ->
                    dialog.dismiss()
                    activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.packageName, null)))
                }
                .setNegativeButton(R.string.dr_cancel) { dialog, _ ->
                    dialog.dismiss()
                    if (finishOnCancel) activity.finish()
                }
                .create()
                .show()
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = context.dptopx(dp)

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float = context.dptopx(dp)

    /**
     * Shows a date that starts with BIRTHDAY_TEMPLATE (e.g. "2017-05-06 10:00:00") in DATE_FORMAT;
     * text that does not parse is returned as it is.
     */
    fun formatDateString(date: String): String {
        val parsed = SimpleDateFormat(Constant.BIRTHDAY_TEMPLATE, Locale.CHINA).parse(date, ParsePosition(0))
                ?: return date
        return SimpleDateFormat(Constant.DATE_FORMAT, Locale.CHINA).format(parsed)
    }

    fun formatDurationString(begin: String?, end: String?): String =
            "${formatDateString(begin ?: "")} - ${formatDateString(end ?: "")}"

    // Nothing registers for push or stores a channel (PushRepository keeps nothing), so both are empty.
    fun getPushChannelId(): String = ""

    fun getPushUserId(): String = ""
}
