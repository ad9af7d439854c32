/*
 * Builds one selectable payment-method tile: a vertical LinearLayout that inflates the pay-type
 * layout as its single child and stores an integer pay type for the group to read back. getPayType
 * returns 0 until setPayIconText runs, because that call is the only place the field changes.
 */
package com.elrivia.starry.account.signup

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.elrivia.starry.R

class MemberTypePayRadioButton : LinearLayout {

    private var durationPayType: Int = 0
    private var curView: View


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.LEFT
        // The layout is inflated with attachToRoot false so the WRAP_CONTENT params below replace
        // the root's params before addView attaches the child.
        curView = LayoutInflater.from(context).inflate(R.layout.layout_member_paytype_button, this, false)
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        curView.layoutParams = layoutParams
        addView(curView)
        background = ContextCompat.getDrawable(context, R.drawable.payment__bg)

    }

    fun setPayIconText(ico: Int, title: String, intro: String, payType: Int) {
        findViewById<ImageView>(R.id.paytype_logo).setImageResource(ico)
        findViewById<TextView>(R.id.paytype_title).text = title
        findViewById<TextView>(R.id.paytype_intro).text = intro
        durationPayType = payType

    }

    fun getPayType(): Int {
        return durationPayType
    }


}
