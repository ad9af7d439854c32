/*
 * A composite block that inflates its own layout into itself and fills in a title, a description
 * and an icon from XML attributes.
 */
package com.elrivia.starry.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.LayoutInflater
import com.elrivia.starry.R

class HospitalDetailBlock : ConstraintLayout {
    private val drawable: Drawable?
    private val name: String?
    private val des: String?

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Inflation must come before setupView, because setupView looks up these inflated children
        // by id.
        LayoutInflater.from(context).inflate(R.layout.layout_hospital_detail_block, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HospitalDetailBlock)
        // Any of them may be null, which leaves that view empty.
        drawable = typedArray.getDrawable(R.styleable.HospitalDetailBlock_blockIcon)
        name = typedArray.getString(R.styleable.HospitalDetailBlock_blockHeading)
        des = typedArray.getString(R.styleable.HospitalDetailBlock_blockSummary)
        // The values are copied into fields first, so the typed array can be recycled before
        // setupView uses them.
        typedArray.recycle()
        setupView()
    }

    private fun setupView() {
        findViewById<AppCompatTextView>(R.id.hospital_block_title).text = name
        findViewById<AppCompatTextView>(R.id.hospital_block_des).text = des
        findViewById<AppCompatImageView>(R.id.hospital_block_icon).setImageDrawable(drawable)
    }

}
