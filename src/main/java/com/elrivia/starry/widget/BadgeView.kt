/*
 * Shows an icon stacked above one line of text in a vertical LinearLayout. At construction the XML
 * attributes fill the fields, then setupView builds both children from those fields and applies
 * any text and drawable from the attributes. The image's aspect ratio, crop mode, icon-to-text gap
 * and text centring are fixed at that point, since nothing reads the fields again. Afterwards
 * updateTextAndIcon can swap in an image loaded from a URL and a new title.
 */
package com.elrivia.starry.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.elrivia.starry.common.R
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageConfig
import com.elrivia.starry.common.widget.RatioImageView

import io.github.zenbetro.extension.dptopx

class BadgeView(context: Context,
                attrs: AttributeSet?,
                defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr) {
    private var imageView: RatioImageView? = null
    private var textView: TextView? = null
    /**
     * The default is 10dp converted to pixels. The gapTextIcon attribute can replace it, and it
     * becomes the image's bottom margin.
     */
    private var gapTextIcon = getContext().dptopx(10f)
    private var isTextCenter = true
    private val text: String?
    private val drawable: Drawable?
    private var imgHeightRatio = 0
    private var imgWidthRatio = 0
    private var centerCrop = false

    init {
        orientation = VERTICAL
        // Each read passes the field's current value as its default, which works only because
        // those fields are declared, and so initialised, above this init block.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BadgeView)
        text = typedArray.getString(R.styleable.BadgeView_android_text)
        drawable = typedArray.getDrawable(R.styleable.BadgeView_android_src)
        imgHeightRatio = typedArray.getInt(R.styleable.BadgeView_imgHeightRatio, imgHeightRatio)
        imgWidthRatio = typedArray.getInt(R.styleable.BadgeView_imgWidthRatio, imgWidthRatio)
        centerCrop = typedArray.getBoolean(R.styleable.BadgeView_centerCrop, centerCrop)
        gapTextIcon = typedArray.getDimension(R.styleable.BadgeView_gapTextIcon, gapTextIcon)
        isTextCenter = typedArray.getBoolean(R.styleable.BadgeView_isTextCenter, isTextCenter)
        // setupView reads the fields just filled, so it must run after every attribute has been
        // read.
        typedArray.recycle()
        setupView()
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    private fun setupView() {
        // The image is added before the text, so the vertical orientation places it on top.
        imageView = RatioImageView(context).also {
            if (imgWidthRatio > 0 && imgHeightRatio > 0) {
                it.setOriginalSize(imgWidthRatio, imgHeightRatio)
                it.adjustViewBounds = true
            }
            if (centerCrop) {
                it.scaleType = ImageView.ScaleType.CENTER_CROP
            }
            addView(it)
            // addView gives the child default LinearLayout.LayoutParams, so the params exist and
            // this cast holds only after the view has been added.
            val params = it.layoutParams as LinearLayout.LayoutParams
            params.run {
                gravity = Gravity.CENTER_HORIZONTAL
                // toInt truncates the gap, so 10.5px becomes a 10px margin.
                bottomMargin = gapTextIcon.toInt()
            }
        }
        textView = AppCompatTextView(context).also {
            addView(it)
            val params = it.layoutParams as LinearLayout.LayoutParams
            params.run {
                width = LayoutParams.WRAP_CONTENT
                height = LayoutParams.WRAP_CONTENT
                // When isTextCenter is false, gravity is left unset, so the text sits at the start
                // edge.
                if (isTextCenter) gravity = Gravity.CENTER_HORIZONTAL
            }
            it.textSize = 14f
            it.maxLines = 1
            it.ellipsize = TextUtils.TruncateAt.END
        }
        initTextAndIcon()
    }

    private fun initTextAndIcon() {
        // A null attribute leaves the matching view empty rather than clearing it.
        text?.also { textView?.text = it }
        drawable?.also { imageView?.setImageDrawable(it) }
    }

    /**
     * Overrides whatever the XML supplied. The same gray colour serves as both placeholder and
     * error image, so a failed load looks the same as one still pending.
     */
    fun updateTextAndIcon(imgUrl: String, title: String) {
        imageView?.also {
            val config = GlideImageConfig.Builder()
                    .placeholder(R.color.dr_gray_2)
                    .errorPic(R.color.dr_gray_2)
                    .type(GlideImageConfig.DrawType.BITMAP)
                    .build()
            ImageLoader.loadImage(imgUrl, it, config)
        }
        textView?.setText(title)
    }

}
