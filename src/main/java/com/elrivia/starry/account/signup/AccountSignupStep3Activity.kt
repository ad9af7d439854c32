/*
 * Runs the third signup step. It shows the phone, name and ID card number handed over by step two,
 * loads member types into the payment layout and, on apply, asks the presenter to create a payment
 * order for the chosen plan. The presenter answers through the View callbacks.
 * navigateToPaymentView routes on the pay type that was saved at click time. The SHANGHAI type
 * always opens a result screen. The three online types open a payment confirmation on success and
 * a result screen on failure. The presenter is created and subscribed in onCreate, after the view
 * is set up, and unsubscribed in onDestroy.
 */
package com.elrivia.starry.account.signup

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.PaymentList
import com.elrivia.starry.common.data.PaymentType
import com.elrivia.starry.common.data.SingupResult
import com.elrivia.starry.common.data.source.remote.FoundationDataApi
import com.elrivia.starry.widget.ProgressDialogFragment
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.compatHtml
import kotlinx.android.synthetic.main.activity_account_signup_step3.*

class AccountSignupStep3Activity : BaseActivity(), AccountSignupContract.View {

    override fun setLoadingIndicator(active: Boolean) {
        payment_layout.setLoadingIndicator(active)
    }

    override fun setSignupLoadingIndicator(active: Boolean) {
        // progressFragment is assigned in onCreate before the presenter is subscribed, so it is
        // already initialised whenever the presenter toggles it.
        if (active) progressFragment.show(this) else progressFragment.dismiss()
    }

    private lateinit var progressFragment: ProgressDialogFragment
    private var presenter: AccountSignupContract.Presenter? = null
    // price, month and type are overwritten on every click. navigateToPaymentView runs later and
    // uses them to describe the order that produced the result it receives.
    private var price = 0.00
    private var month = 1
    private var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_signup_step3)
        progressFragment = ProgressDialogFragment()
        setupView()
        setupPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.unsubscribe()
    }

    private fun setupPresenter() {
        bindPresenter(AccountSignupPresenter(this))
        presenter?.subscribe()
    }

    override fun bindPresenter(presenter: AccountSignupContract.Presenter) {
        this.presenter = presenter
    }

    override fun showEmpty() {
    }

    override fun initPayment(paymentList: PaymentList?) {

    }

    fun initMemberType(){
        FoundationDataApi.instance.fetchMemberTypeData()
                .compose(SchedulerHelper.switchToMain())
                .subscribe({
                    // The layout gets the member type list and the ID card number. Its price,
                    // months and currentPayType read the user's choice back on click.
                    payment_layout.init(it.memberTypeList, intent.getStringExtra("step2_idcardno"))
                }, RetrofitErrorHandler {})
    }

    private fun setupView() {


        member_data.text = getString(R.string.member_data).compatHtml()

        // The member type request is asynchronous, so starting it before the extras are read does
        // not delay filling in the text fields.
        initMemberType()

        val phone = intent.getStringExtra("step2_mobile")
        val code = intent.getStringExtra("step2_code")
        val idcard = intent.getStringExtra("step2_idcardno")
        val name = intent.getStringExtra("step2_membername")

        order_patient_mobile.text = phone
        order_patient_name.text = name
        order_patient_idcardno.text = idcard

        signup_apply_btn.click {
            // These values are read from the layout only when the button is clicked, so they
            // reflect the plan selected at that moment.
            price = payment_layout.price
            month = payment_layout.months
            type = payment_layout.currentPayType
            Log.i("=========","__"+month+"____"+type+"___"+price)
            presenter?.createPaymentOrder(name, idcard, type, phone, code, month, null, price)
        }
    }

    override fun navigateToPaymentView(result: SingupResult) {
        // A result of 1 counts as success, as in step two.
        var isSuccess = result.result == 1
        // A type that matches none of the branches starts no activity and leaves this screen open.
        when (type) {
            PaymentType.SHANGHAI.id -> {
                startActivity(
                        Intent(this, SignupResultActivity::class.java).apply {
                            putExtra(Constant.RESULT_TYPE_EXTRA, isSuccess)
                            putExtra(Constant.RESULT_MESSAGE_EXTRA, result.message)
                        })
                // On failure the activity stays open under the result screen, so the user can come
                // back and try again.
                if (isSuccess) finish()
            }
            PaymentType.ALIPAY.id, PaymentType.WEIXIN.id, PaymentType.YIPAY.id -> {
                if (isSuccess) {
                    startActivity(Intent(this, AccountPayConfirmActivity::class.java).apply {
                        putExtra(Constant.PAY_ORDER_EXTRA, result)
                        putExtra(Constant.PAY_MONTH_EXTRA, month)
                        // The unit price is the total divided by the month count. For example, a
                        // price of 120.0 over 12 months gives 10.0.
                        putExtra(Constant.PAY_UNIT_PRICE_EXTRA, price / month)
                        putExtra(Constant.PAY_TOTAL_PRICE_EXTRA, price)
                    })
                    finish()
                } else {
                    // A failed online order shows the result screen without finishing, so this
                    // form is still there after Back.
                    startActivity(
                            Intent(this, SignupResultActivity::class.java).apply {
                                putExtra(Constant.RESULT_TYPE_EXTRA, isSuccess)
                                putExtra(Constant.RESULT_MESSAGE_EXTRA, result.message)
                            })
                }
            }
        }
    }
}
