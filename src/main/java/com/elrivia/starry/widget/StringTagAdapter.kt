/*
 * Builds a fresh StringTagView for each tag string, with one shared text size that defaults to 11.
 */
package com.elrivia.starry.widget

import android.view.View
import android.view.ViewGroup

import com.elrivia.starry.common.widget.taglayout.TagAdapter

class StringTagAdapter(tags: List<String>, val textSize: Float = 11F) : TagAdapter<String>(tags) {

    override fun getView(position: Int, parent: ViewGroup): View {

        val item = getItem(position)

        val context = parent.context

        return StringTagView(context).apply {
            setText(item)
            // The qualified this is needed because StringTagView inherits its own textSize, which
            // would otherwise shadow the adapter property inside apply.
            setTextSize(this@StringTagAdapter.textSize)
        }
    }
}
