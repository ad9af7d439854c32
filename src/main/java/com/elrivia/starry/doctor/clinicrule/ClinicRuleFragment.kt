/*
 * Inflates the rule layout and shows a fetched rule's message, rendered from HTML with surrounding
 * whitespace trimmed. The presenter arrives through bindPresenter. Loading and empty states change
 * nothing visible.
 */
package com.elrivia.starry.doctor.clinicrule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.elrivia.starry.BaseFragment
import com.elrivia.starry.R
import com.elrivia.starry.common.data.Result
import io.github.zenbetro.extension.compatHtml
import kotlinx.android.synthetic.main.fragment_clinic_rule.view.*

class ClinicRuleFragment : BaseFragment<ClinicRuleContract.Presenter>(), ClinicRuleContract.View {

    override fun onViewCreated(view: android.view.View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        return inflater?.inflate(R.layout.fragment_clinic_rule, container, false)
    }

    override fun bindPresenter(presenter: ClinicRuleContract.Presenter) {
        this.presenter = presenter
    }

    override fun setLoadingIndicator(active: Boolean) {
    }

    override fun showEmpty() {
    }

    override fun initRule(rule: Result) {
        // Needs the created view: calling this before onCreateView, or after the view is gone,
        // throws on the non-null assertion.
        view!!.rule_content.text = rule.message.compatHtml().trim()
    }
}
