/*
 * Pages through hospital pictures, building one center-cropped image view per page and asking
 * ImageLoader to fill it. Assigning a new list refreshes the pager, and because every item reports
 * POSITION_NONE, the pager rebuilds all pages instead of keeping stale images.
 */
package com.elrivia.starry.hospital.hospitaldetail

import android.support.v4.view.PagerAdapter
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.elrivia.starry.common.data.HospitalPicture
import com.elrivia.starry.common.imageloader.ImageLoader

class HospitalPicAdapter : PagerAdapter() {

    var pictures: List<HospitalPicture>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
        // Each page's key object is its image view, so identity between the two is enough.
        return view == `object`
    }

    override fun getCount(): Int {
        // A null list shows zero pages.
        return pictures?.size ?: 0
    }

    override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
        container?.removeView(`object` as? View)
    }

    override fun instantiateItem(container: ViewGroup?, position: Int): Any {
        val picture = pictures?.get(position)
        val imageView = AppCompatImageView(container?.context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        container?.addView(imageView)
        // A view gets layout params only once addView has run, so the sizing has to come after it.
        imageView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        imageView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        ImageLoader.loadImage(picture?.picture, imageView)
        return imageView
    }

    override fun getItemPosition(`object`: Any?): Int {
        return PagerAdapter.POSITION_NONE
    }
}
