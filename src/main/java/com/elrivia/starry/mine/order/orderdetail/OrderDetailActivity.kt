/*
 * Shows one order passed in the launching Intent and lets the user cancel it or open a QR code for
 * its virtual card. onCreate builds the progress dialog and then calls setupView, which fills
 * every field from the Order. setupView adds a cancel button only for cancellable orders, and that
 * button leads to a confirmation dialog and then cancelClinicOrder. cancelClinicOrder sends the
 * request through MemberApi and reports the outcome in a second dialog. If no Order extra is
 * present, nothing is filled in and neither action is offered.
 */
package com.elrivia.starry.mine.order.orderdetail

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.ImageView
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.Order
import com.elrivia.starry.common.data.source.remote.MemberApi
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageConfig
import com.elrivia.starry.common.widget.RoundButton
import com.elrivia.starry.widget.ProgressDialogFragment
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.toast
import io.reactivex.disposables.CompositeDisposable
import java.net.URLEncoder

class OrderDetailActivity : BaseActivity() {

    /**
     * Read from the Intent once, on first use. It is null when the extra is missing, which makes
     * setupView a no-op.
     */
    private val order: Order? by lazy {
        intent?.getParcelableExtra<Order>(Constant.ORDER_EXTRA)
    }

    /**
     * Text of the cancel confirmation dialog, supplied by the caller through the Intent rather
     * than from resources.
     */
    internal val cancelConfirmHint: String? by lazy {
        intent?.getStringExtra(Constant.ORDER_CANCEL_CONFIRM_EXTRA)
    }

    /**
     * Must be assigned in onCreate before setupView runs, since the cancel flow shows and
     * dismisses it.
     */
    private lateinit var progressFragment: ProgressDialogFragment

    // The cancel request, released with the screen.
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orderdetail)

        // Created before setupView so that a cancel click can never reach an uninitialised
        // lateinit field.
        progressFragment = ProgressDialogFragment()

        setupView()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    /**
     * Views are looked up each time with findViewById, so this must run after setContentView.
     */
    private fun setupView() {
        order?.let {
            findViewById<AppCompatTextView>(R.id.order_detail_id).text = String.format(getString(R.string.order_detail_order_id_template), it.orderId)
            findViewById<AppCompatTextView>(R.id.order_detail_status).text = it.orderStatusText
            val config: GlideImageConfig = GlideImageConfig.Builder()
                    .radius(10)
                    .placeholder(R.mipmap.ic_doctor_placeholder)
                    .errorPic(R.mipmap.ic_doctor_placeholder)
                    .type(GlideImageConfig.DrawType.BITMAP)
                    .build()
            ImageLoader.loadImage(it.doctorPic, findViewById<AppCompatImageView>(R.id.doctor_info_avatar), config)
            findViewById<AppCompatTextView>(R.id.doctor_info_name).text = it.doctorName
            findViewById<AppCompatTextView>(R.id.doctor_info_hospital).text = it.hospital

            findViewById<AppCompatTextView>(R.id.order_patient_name).text = it.customerName
            // Joins date, weekday and period with single spaces into one visit-time line, for
            // example "date weekday period".
            findViewById<AppCompatTextView>(R.id.order_patient_time).text = "${it.date} ${it.weekday} ${it.period}"
            findViewById<AppCompatTextView>(R.id.order_patient_section).text = it.section
            findViewById<AppCompatTextView>(R.id.order_patient_card_type).text = it.patientCardType
            findViewById<AppCompatTextView>(R.id.order_patient_card_no).text = it.patientIDcard
            findViewById<AppCompatTextView>(R.id.order_patient_mobile).text = it.mobile
            findViewById<AppCompatTextView>(R.id.order_patient_gender).text = it.patientGender
            // The age is converted with toString because the view needs a CharSequence.
            findViewById<AppCompatTextView>(R.id.order_patient_age).text = it.patientAge.toString()
            findViewById<AppCompatTextView>(R.id.order_patient_visit_type).text = it.visitType
            findViewById<AppCompatTextView>(R.id.order_patient_fee_type).text = it.feeType
            findViewById<AppCompatTextView>(R.id.order_patient_med_card).text = it.patientMedCard

            findViewById<AppCompatTextView>(R.id.order_detail_createtime).text = it.createTime
            findViewById<AppCompatTextView>(R.id.order_detail_sms_content).text = it.messagecontent

            // The cancel button is wired only when canCancel is exactly 1. For any other value the
            // button keeps the visibility the layout gives it.
            if (it.canCancel == 1){
                setupCancelButton(it.orderId)
            }

            // Virtual card QR code is only offered for "X" medical cards at these hospitals
            if (it.patientMedCard.startsWith("X") && (it.hospitalId == 16 || it.hospitalId == 180)) {
                findViewById<ImageView>(R.id.order_patient_vcard).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.order_patient_vcard_title).visibility = View.VISIBLE
                // The customer name is URL-encoded as UTF-8 so that spaces and non-ASCII
                // characters stay valid in the query string. The QrCodeActivity receives the full
                // URL through QRCODE_URL_EXTRA.
                findViewById<ImageView>(R.id.order_patient_vcard).click { _ ->
                    val url = "${Constant.VCARD_DOMAIN}me/vcard?platform=app&cardno=${it.patientMedCard}&name=${URLEncoder.encode(it.customerName, "utf-8")}"
                    val intent = Intent(this, QrCodeActivity::class.java)
                    intent.putExtra(Constant.QRCODE_URL_EXTRA, url)
                    startActivity(intent)
                }
            }
        }
    }

    private fun setupCancelButton(orderId: Long) {
        findViewById<RoundButton>(R.id.order_cancel_btn).visibility = View.VISIBLE
        // Each tap builds a new confirmation dialog. The order is cancelled only from the positive
        // button.
        findViewById<RoundButton>(R.id.order_cancel_btn).click {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(cancelConfirmHint)
            builder.setPositiveButton(getString(R.string.dr_confirm)) { dialog, _ ->
                dialog.dismiss()
                // The dialog is dismissed before the request starts, so only the progress dialog
                // is visible while waiting.
                cancelClinicOrder(orderId)
            }
            builder.setNegativeButton(getString(R.string.dr_cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            builder.create().show()
        }
    }

    @SuppressLint("CheckResult")
    internal fun cancelClinicOrder(id: Long) {
        progressFragment.show(this)
        // memberNo and memberType are asserted non-null with !!, so a missing account value throws
        // before any request is made.
        disposables.add(MemberApi.instance.cancelClinicOrder(AccountManager.memberNo!!, AccountManager.memberType!!, id)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({
                    progressFragment.dismiss()
                    // A result of 1 counts as success and shows the local success string. Any
                    // other result shows the server's message text instead.
                    val message = if (it.result == 1) {
                        getString(R.string.order_cancel_succeed)
                    } else {
                        it.message
                    }
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(message)
                    builder.setPositiveButton(getString(R.string.dr_confirm)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    builder.create().show()
                    // Member info is fetched again after every response, whether or not the cancel
                    // succeeded.
                    AccountManager.fetchMemberInfo()
                }, {
                    // On error the progress dialog is closed, the stack trace is printed and the
                    // user is told the cancel did not go through.
                    progressFragment.dismiss()
                    it.printStackTrace()
                    toast("操作失败，请重试")
                }))

    }
}
