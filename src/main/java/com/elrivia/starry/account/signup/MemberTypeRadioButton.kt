/*
 * Builds one selectable membership-duration tile: a centered vertical LinearLayout holding a
 * single text view created in code. setMemberTypeText stores month, price and member type, and the
 * tile shows only the name MemberNameType returns for that type. The getters hand the stored
 * values back to the group.
 */
package com.elrivia.starry.account.signup

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.elrivia.starry.R
import com.elrivia.starry.common.data.MemberNameType

class MemberTypeRadioButton : LinearLayout {

    private var durationMemberType: Int = 0
    private var durationPrice: Double = 0.0
    /**
     * Until setMemberTypeText runs, the tile reports 1 month, a price of 0.0 and member type 0.
     */
    private var durationMonth: Int = 1 //月为单位
    private val memberTypeText: TextView

    /**
     * This three-argument constructor does the setup, and the shorter ones delegate to it with
     * null attrs and style 0. Every creation path therefore builds the text view and sets the
     * background.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        memberTypeText = AppCompatTextView(context)
        memberTypeText.textSize = 16.0f
        memberTypeText.setTextColor(ContextCompat.getColor(context, R.color.dr_black))
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        memberTypeText.layoutParams = layoutParams
        addView(memberTypeText)
        background = ContextCompat.getDrawable(context, R.drawable.payment_duration_bg)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun setMemberTypeText(month: Int, price: Double, memberType: Int) {
        durationMonth = month
        durationPrice = price
        durationMemberType = memberType
        memberTypeText.text = MemberNameType.getMemberName(memberType)
    }

    fun getMonth(): Int {
        return durationMonth
    }

    fun getPrice(): Double {
        return durationPrice
    }

    fun getMemberType(): Int {
        return durationMemberType
    }



}
