/*
 * Feeds a fixed list of fragments to a pager and takes tab titles by the same index, so titleList
 * needs at least as many entries as fragments.
 */
package com.elrivia.starry.main

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class ContentAdapter(fm: FragmentManager?, val fragments: List<Fragment>, val titleList: Array<String>) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titleList[position]
}
