/*
 * Shows magazine pictures passed in through the launching intent as a full-screen pager on a black
 * background. onCreate builds the pager in code and sets it as the content view. Only after that
 * does it attach the adapter, which reads the picture list on first access.
 */
package com.elrivia.starry.magazine.magazineread

import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.ViewGroup
import android.view.WindowManager
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.MagazinePic
import com.elrivia.starry.widget.HandleErrorViewPager

class MagazineReadActivity : BaseActivity() {
    /**
     * Read lazily when setupView first builds the adapter, so the intent must carry a parcelable
     * list under this key.
     */
    private val pics: ArrayList<MagazinePic> by lazy {
        intent.getParcelableArrayListExtra<MagazinePic>(Constant.MAGAZINE_PICS_EXTRA)
    }
    private lateinit var viewPager: ViewPager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        viewPager = HandleErrorViewPager(this)
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        viewPager.setBackgroundColor(Color.BLACK)
        setContentView(viewPager, layoutParams)
        setupView()
    }

    private fun setupView() {
        viewPager.adapter = MagazineReadAdapter(pics)
    }
}
