/*
 * Pager adapter for home-screen banner ads, making one image page per ad. Each page loads the ad's
 * image and opens the ad's URL when tapped; setting ads rebuilds every page.
 */
package com.elrivia.starry.main.home

import android.support.v4.view.PagerAdapter
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.elrivia.starry.ActivityManager
import com.elrivia.starry.common.data.Ad
import com.elrivia.starry.common.imageloader.ImageLoader

import io.github.zenbetro.extension.click

class BannerAdapter : PagerAdapter() {

    var ads: List<Ad>? = null
        set(value) {
            field = value
            // Together with POSITION_NONE in getItemPosition, this makes the ViewPager discard and
            // recreate all pages, so a new list is never shown with old images.
            notifyDataSetChanged()
        }

    override fun isViewFromObject(view: View?, obj: Any?): Boolean {
        // The page object returned by instantiateItem is the view itself, so identity is the
        // match.
        return view == obj
    }

    override fun getItemPosition(obj: Any?): Int {
        return POSITION_NONE
    }

    override fun destroyItem(container: ViewGroup?, position: Int, obj: Any?) {
        container?.removeView(obj as? View)
    }

    override fun instantiateItem(container: ViewGroup?, position: Int): Any {
        val ad = ads?.get(position)
        val imageView = AppCompatImageView(container?.context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // The image fills the page in both directions.
        container?.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // With no ad at this position, a blank image page is still added and returned, and it has
        // no click action.
        if (ad != null) {
            ImageLoader.loadImage(ad.image, imageView)
            imageView.click {
                ActivityManager.openUrl(ad.url)
            }
        }
        return imageView
    }

    override fun getCount(): Int {
        // No list means zero pages.
        return ads?.size ?: 0
    }
}
