package com.elrivia.starry.doctor.doctorclinic

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.widget.RoundButton
import com.elrivia.starry.mine.order.orderlist.MineOrderListActivity

import io.github.zenbetro.extension.click

class DoctorClinicResultActivity : BaseActivity() {
    private val message: String by lazy { intent.getStringExtra(Constant.RESULT_MESSAGE_EXTRA) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clinic_result)
        setupView()
    }

    private fun setupView() {
        findViewById<AppCompatTextView>(R.id.clinic_result_content).text = message
        findViewById<RoundButton>(R.id.clinic_result_display).click {
            val intent = Intent(this,MineOrderListActivity::class.java)
            startActivity(intent)
        }
    }
}
