/*
 * Lets a signed-in member request a magazine by filling in a form. The submit button stays enabled
 * only while name, address and phone are non-empty; postcode and memo are optional. A click sends
 * all fields with the magazine id from the intent and shows a progress dialog until the reply. The
 * screen closes only when the reply's result is 1.
 */
package com.elrivia.starry.magazine.magazinedemand

import android.os.Bundle
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.MagazineResult
import com.elrivia.starry.common.data.source.remote.MagazineApi
import com.elrivia.starry.widget.ProgressDialogFragment
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.github.zenbetro.extension.toast
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import kotlinx.android.synthetic.main.activity_magazine_demand.*

class MagazineDemandActivity : BaseActivity() {
    // The id falls back to 0 when the intent carries none. It is lazy, so the intent is first read
    // when askMagazine runs.
    private val magazineId by lazy { intent.getIntExtra(Constant.MAGAZINE_ID_EXTRA, 0) }

    private lateinit var progressFragment: ProgressDialogFragment
    // The request, released with the screen.
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magazine_demand)
        progressFragment = ProgressDialogFragment()
        setupReactive()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    private fun setupReactive() {
        val nameValidate = RxTextView.textChanges(magazine_demand_name).map { it.isNotEmpty() }
        val addressValidate = RxTextView.textChanges(magazine_demand_address).map { it.isNotEmpty() }
        val phoneValidate = RxTextView.textChanges(magazine_demand_phone).map { it.isNotEmpty() }
        // combineLatest emits only after all three fields have emitted once. RxBinding's
        // textChanges emits the current text on subscribe, so the button's state is set right
        // away.
        Observables.combineLatest(nameValidate, addressValidate, phoneValidate) { name, address, phone ->
            name && address && phone
        }.subscribe { magazine_demand_btn.isEnabled = it }

        RxView.clicks(magazine_demand_btn).subscribe {
            askMagazine()
        }
    }

    private fun askMagazine() {
        // Without a member number or type, the click does nothing and no dialog is shown.
        val memberNo = AccountManager.memberNo ?: return
        val memberType = AccountManager.memberType ?: return
        val name = magazine_demand_name.text.toString()
        val phone = magazine_demand_phone.text.toString()
        val address = magazine_demand_address.text.toString()
        val postCode = magazine_demand_postcode.text.toString()
        val memo = magazine_demand_memo.text.toString()

        progressFragment.show(this)

        disposables.add(MagazineApi.instance.askMagazine(memberNo, memberType, magazineId, phone, postCode, memo, address, name)
                .compose(SchedulerHelper.switchToMain<MagazineResult>())
                .subscribe({
                    progressFragment.dismiss()
                    if (it.result == 1) {
                        toast(it.memo)
                        finish()
                    } else {
                        // Any other result shows the reply's message and keeps the form open for
                        // another try.
                        toast(it.message)
                    }
                }, {
                    // The dialog is dismissed on failure as well, so the form is usable again; the
                    // error is only printed.
                    progressFragment.dismiss()
                    it.printStackTrace()
                }))
    }
}
