/*
 * Inflates the QR code layout, then passes the URL string from the launching intent's extra to
 * ImageLoader, which loads it into qrcode_image; the layout has to be set first so that the
 * synthetic view lookup finds qrcode_image.
 */
package com.elrivia.starry.mine.order.orderdetail

import android.os.Bundle
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.imageloader.ImageLoader
import kotlinx.android.synthetic.main.activity_qrcode.*

/**
 * Shows the virtual-card QR code image at the URL given in QRCODE_URL_EXTRA.
 */
class QrCodeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode)
        ImageLoader.loadImage(intent.getStringExtra(Constant.QRCODE_URL_EXTRA), qrcode_image)
    }
}
