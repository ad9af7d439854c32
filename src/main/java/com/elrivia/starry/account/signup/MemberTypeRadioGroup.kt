/*
 * Turns three duration tiles from the inflated layout into a single-choice set, with the first
 * one-month tile selected at construction. Clicks go through the shared callback, which moves the
 * selection and passes the tile's member type to the listener. The set methods fill in and reveal
 * a tile without changing the selection. getMonth and getPrice read from whichever tile is
 * current.
 */
package com.elrivia.starry.account.signup

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.elrivia.starry.R
import com.google.android.flexbox.FlexboxLayout

import io.github.zenbetro.extension.click

import kotlinx.android.synthetic.main.layout_membertype_radiogroup.view.*

class MemberTypeRadioGroup : FlexboxLayout {

    private var currentView: View? = null
    private var onItemSelectedCallback: ((memberType: Int) -> Unit)? = null
    private fun setCurrentView(value: View?) {
        if (currentView != value) {
            currentView?.isSelected = false
            value?.isSelected = true
            currentView = value
        }

    }

    // Fires the listener on every click, including a repeat click on the current tile, because
    // setCurrentView doing nothing for the same view does not stop the call.
    private val callback: (View) -> Unit = {
        setCurrentView(it)
        if (it is MemberTypeRadioButton) {
            val memberType = it.getMemberType()
            onItemSelectedCallback?.invoke(memberType)
        }
    }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_membertype_radiogroup, this, true)

        //------ 设置默认选中的类型-----------------------
        setCurrentView(membertype_onemonth)
        membertype_onemonth.isSelected = true
        membertype_onemonth.click(callback)
        membertype_aonemonth.click(callback)
        membertype_threemonth.click(callback)
    }

    fun getOnItemSelectedCallback(): ((memberType: Int) -> Unit)? {
        return onItemSelectedCallback
    }

    fun setOnItemSelectedCallback(onItemSelectedCallback: ((memberType: Int) -> Unit)?) {
        this.onItemSelectedCallback = onItemSelectedCallback
    }


    /**
     * 显示 1个月的
     */
    fun setOneMemberType(month: Int, price: Double, memberType: Int) {
        // Only reveals the tile. Nothing here hides it again or changes which tile is selected.
        membertype_onemonth.setMemberTypeText(month, price, memberType)
        membertype_onemonth.visibility = View.VISIBLE
    }

    /**
     * 显示另一个 1个月的
     */
    fun setAOneMonthMemberType(month: Int, price: Double, memberType: Int) {
        membertype_aonemonth.setMemberTypeText(month, price, memberType)
        membertype_aonemonth.visibility = View.VISIBLE

    }

    /**
     * 显示 三个月的
     */
    fun setThreeMemberType(month: Int, price: Double, memberType: Int) {
        membertype_threemonth.setMemberTypeText(month, price, memberType)
        membertype_threemonth.visibility = View.VISIBLE
    }

    //当前选中的
    fun getMonth(): Int {
        // Casts the current tile. With only the default selection and no setOneMemberType call,
        // this returns the tile's default of 1, and getPrice returns 0.0.
        return (currentView as MemberTypeRadioButton).getMonth()
    }

    fun getPrice(): Double {
        return (currentView as MemberTypeRadioButton).getPrice()
    }


}
