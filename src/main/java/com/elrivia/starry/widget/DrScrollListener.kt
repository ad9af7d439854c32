/*
 * The LinearLayoutManager counterpart of the grid listener. onScrolled records the last visible
 * position, and when scrolling goes idle with the final item visible, callback receives the item
 * count. Because GridLayoutManager extends LinearLayoutManager, it also accepts grids.
 */
package com.elrivia.starry.widget

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

class DrScrollListener(val callback: (itemCount: Int) -> Unit) : RecyclerView.OnScrollListener() {
    private var lastVisibleItemPosition = 0
    private var manager: LinearLayoutManager? = null

    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
        // Any other layout manager type makes this cast throw.
        manager = recyclerView?.layoutManager as LinearLayoutManager?
        if (manager != null) lastVisibleItemPosition = manager?.findLastVisibleItemPosition() ?: 0
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
        val visibleItemCount = manager?.childCount ?: 0
        val totalItemCount = manager?.itemCount ?: 0
        // With 8 items, reaching position 7 and going idle fires callback(8). Until the first
        // onScrolled, manager is null and both counts are 0.
        if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition >= totalItemCount - 1) callback(totalItemCount)
    }
}
