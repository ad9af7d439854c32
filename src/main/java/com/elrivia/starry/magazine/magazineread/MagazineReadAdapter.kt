/*
 * Pager adapter that turns each magazine picture into a zoomable PhotoView page and loads its
 * image through ImageLoader with a black placeholder. Pages are added to and removed from the
 * container directly. The page view itself is the key object returned to the pager.
 */
package com.elrivia.starry.magazine.magazineread

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.elrivia.starry.common.data.MagazinePic
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageConfig
import com.github.chrisbanes.photoview.PhotoView

class MagazineReadAdapter(val pics: List<MagazinePic>) : PagerAdapter() {
    /**
     * This matches because instantiateItem returns the view it added, so the key and the page are
     * the same object.
     */
    override fun isViewFromObject(view: View?, `object`: Any?): Boolean = view == `object`

    override fun getCount(): Int = pics.size

    override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
        container?.removeView(`object` as? View)
    }

    override fun instantiateItem(container: ViewGroup?, position: Int): Any {
        val pic = pics[position]
        val imageView = PhotoView(container?.context)
        container?.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val config = GlideImageConfig.Builder()
                .centerCrop(true)
                .placeholder(android.R.color.black)
                .type(GlideImageConfig.DrawType.BITMAP)
                .build()
        ImageLoader.loadImage(pic.pic, imageView, config)
        return imageView
    }
}
