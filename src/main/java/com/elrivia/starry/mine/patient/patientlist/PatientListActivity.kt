/*
 * Shows the locally stored patients in a RecyclerView, either as a managed list with modify
 * controls or, when the modify extra is false, as a picker that returns the tapped patient to its
 * caller. setupView reads the repository and wires the adapter. It runs once in onCreate and again
 * whenever a local SYNC_FINISH broadcast arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy, so refreshes only happen while the activity exists. The options menu
 * offers an add action that opens the edit screen, but only when the member info allows more
 * patients.
 */
package com.elrivia.starry.mine.patient.patientlist

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.MemberInfo
import com.elrivia.starry.common.data.source.local.PatientRepository
import com.elrivia.starry.mine.patient.patientedit.PatientEditActivity
import com.elrivia.starry.widget.RecyclerViewListItemDivider

class PatientListActivity : BaseActivity() {

    /**
     * Defaults to true, so a launch without the extra gives the editable list rather than the
     * picker.
     */
    private val canModify by lazy {
        intent.getBooleanExtra(Constant.PATIENT_MODIFY_EXTRA, true)
    }

    private val broadcastManager = LocalBroadcastManager.getInstance(CommonHelper.sContext)
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action) {
                // Rebuilds the list from the repository so patients fetched by the sync appear
                // without reopening the screen.
                Constant.SYNC_FINISH -> {
                    setupView()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patient_list)
        findViewById<RecyclerView>(R.id.patient_list).addItemDecoration(RecyclerViewListItemDivider(this@PatientListActivity))
        setupView()
        val filter = IntentFilter().apply {
            addAction(Constant.SYNC_FINISH)
        }
        broadcastManager.registerReceiver(broadcastReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        broadcastManager.unregisterReceiver(broadcastReceiver)
    }

    private fun setupView() {
        val patients = PatientRepository(this@PatientListActivity).parseModelList()
        // On a null or empty result the RecyclerView is left as it was, which is no adapter on the
        // first run; only the hint below is updated.
        if (patients != null && patients.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.patient_list).layoutManager = LinearLayoutManager(this@PatientListActivity)
            val adapter = PatientListAdapter(this@PatientListActivity, patients, canModify)
            findViewById<RecyclerView>(R.id.patient_list).adapter = adapter
            if (!canModify) {
                // Picking mode: return the chosen patient to the caller
                adapter.onItemClick {
                    // The chosen patient goes back as an extra on this activity's own launching
                    // intent, which then serves as the result data.
                    intent.putExtra(Constant.PATIENT_EXTRA, it)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
        // The hint is set whether or not any patients were listed, and it is left untouched while
        // no member info is loaded.
        AccountManager.memberInfo?.let { info ->
            findViewById<AppCompatTextView>(R.id.patient_modify_hint).text = info.patientModifyHint
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val info: MemberInfo? = AccountManager.memberInfo
        // For example, patientRemain 2 with canPatientAdded 1 shows Add, while patientRemain 0
        // hides it even when canPatientAdded is 1.
        return if (info != null && info.patientRemain > 0
                && info.canPatientAdded == 1) {
            // Item id Menu.NONE is the value that onOptionsItemSelected checks to open the edit
            // screen.
            menu?.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.dr_add)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            true
        } else {
            super.onCreateOptionsMenu(menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Any other item, such as the up button, is left to the base class handling below.
        if (item?.itemId == Menu.NONE) {
            val intent = Intent(this@PatientListActivity, PatientEditActivity::class.java)
            startActivity(intent)
        }
        return super.onOptionsItemSelected(item)
    }
}
