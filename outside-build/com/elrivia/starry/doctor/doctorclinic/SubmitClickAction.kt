package com.elrivia.starry.doctor.doctorclinic

import android.app.AlertDialog
import android.support.v7.widget.AppCompatCheckBox
import android.view.View

import com.elrivia.starry.R

import io.github.zenbetro.extension.toast

/**
 * Describe:提交按钮
 *  处理提交预约相关问题
 */
class SubmitClickAction(private val activity: DoctorClinicActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        if (activity.findViewById<AppCompatCheckBox>(R.id.rule_check_box).isChecked.not()) {
            activity.toast(R.string.clinic_rule_validate_hint)
            return
        }
        var alertText = ""
        if (activity.medical == "0" && activity.visitType == 1) {
            alertText = alertText.plus("★ 该门诊可用上海医保卡预约。您选择了自费类型，就诊时只能自费就诊。若您有医保卡请返回修改后再提交。" +
                    "\n\n")
        }
        if (activity.medical != "" && activity.visitType == 1) {
            alertText = alertText.plus("★ 自费患者预约该门诊需要在提交预约后30分钟内支付挂号费，请慎重操作。\n\n")
        }
        alertText = alertText.plus("请确认要提交预约吗？\n")
        AlertDialog.Builder(activity)
            .setTitle("温馨提示")
            .setMessage(alertText)
            .setPositiveButton("确定", ConfirmClickListener(this))
            .setNeutralButton("取消", CancelClickListener)
            .create()
            .show()
    }
}
