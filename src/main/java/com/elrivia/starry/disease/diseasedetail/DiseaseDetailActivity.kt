/*
 * Shows the description and health info of one disease, whose id comes from the launching intent,
 * and links to the doctors who treat it. onCreate creates a DiseaseDetailPresenter and starts it
 * at once. The presenter then calls back into setLoadingIndicator, initDisease or showEmpty, and
 * onDestroy unsubscribes it.
 */
package com.elrivia.starry.disease.diseasedetail

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.view.ViewStub
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Disease
import com.elrivia.starry.common.widget.RoundButton
import com.elrivia.starry.disease.diseasedoctor.DiseaseDoctorActivity
import io.github.zenbetro.extension.click

class DiseaseDetailActivity : BaseActivity(), DiseaseDetailContract.View {
    private var presenter: DiseaseDetailContract.Presenter? = null
    /**
     * Falls back to 0 when the intent carries no id.
     */
    private val diseaseId by lazy {
        intent.getIntExtra(Constant.DISEASE_ID_EXTRA, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diseasedetail)

        setupPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.unsubscribe()
    }

    private fun setupPresenter() {
        val detailPresenter = DiseaseDetailPresenter(this, diseaseId)
        // bindPresenter must run before subscribe, because subscribe is reached through the stored
        // presenter field.
        bindPresenter(detailPresenter)

        presenter?.subscribe()
    }

    override fun bindPresenter(presenter: DiseaseDetailContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * The action bar title doubles as the loading indicator, switching between the loading text
     * and the screen title.
     */
    override fun setLoadingIndicator(loading: Boolean) {
        if (loading) {
            supportActionBar?.setTitle(R.string.dr_loading)
        } else {
            supportActionBar?.setTitle(R.string.disease_detail_title)
        }
    }

    override fun showEmpty() {

    }

    /**
     * The detail layout is inflated from the stub even when disease is null, but the text fields
     * and the doctor button are filled only for a non-null disease.
     */
    override fun initDisease(disease: Disease?) {
        val stub = findViewById<ViewStub>(R.id.disease_detail_stub)
        stub.inflate()
        disease?.let {
            findViewById<AppCompatTextView>(R.id.disease_intro).text = disease.description
            findViewById<AppCompatTextView>(R.id.disease_healthinfo).text = disease.healthInfo
            findViewById<RoundButton>(R.id.disease_detail_doctor).click {
                val intent = Intent(this, DiseaseDoctorActivity::class.java)
                // The doctor screen receives the id of the loaded disease, not the value read from
                // this activity's intent.
                intent.putExtra(Constant.DISEASE_ID_EXTRA, disease.id)
                startActivity(intent)
            }
        }
    }
}
