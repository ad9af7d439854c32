/*
 * Shows one consult passed in through the launching Intent, filling the section, disease name,
 * description, answer and title views of the detail layout. The section name is set as plain text,
 * while the other four strings go through compatHtml first.
 */
package com.elrivia.starry.consult.consultdetail

import android.os.Bundle
import android.support.v7.widget.AppCompatTextView

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Consult

import io.github.zenbetro.extension.compatHtml

class ConsultDetailActivity : BaseActivity() {

    /**
     * Read from the Intent extra under Constant.CONSULT_EXTRA on first access, which happens in
     * setupView after the layout is set.
     */
    private val consult: Consult by lazy { intent.getParcelableExtra<Consult>(Constant.CONSULT_EXTRA) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consult_detail)
        setupView()
    }

    private fun setupView() {
        findViewById<AppCompatTextView>(R.id.consult_section).text = consult.sectionGroupName
        findViewById<AppCompatTextView>(R.id.consult_disease_name).text = consult.diseaseName.compatHtml()
        findViewById<AppCompatTextView>(R.id.consult_disease_desc).text = consult.diseaseDesc.compatHtml()
        findViewById<AppCompatTextView>(R.id.consult_answer).text = consult.answer.compatHtml()
        findViewById<AppCompatTextView>(R.id.consult_title).text = consult.title.compatHtml()
    }
}
