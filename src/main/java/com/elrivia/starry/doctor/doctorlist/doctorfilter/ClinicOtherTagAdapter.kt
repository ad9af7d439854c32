/*
 * Builds one StringTagView per item and keeps a single selected tag. A click deselects the
 * previous tag, selects the clicked one and reports its item. The save, restore and reset methods
 * move the selection between a pending pair and a committed pair.
 */
package com.elrivia.starry.doctor.doctorlist.doctorfilter

import android.view.View
import android.view.ViewGroup
import com.elrivia.starry.common.widget.taglayout.TagAdapter
import com.elrivia.starry.widget.StringTagView
import io.github.zenbetro.extension.click

/**
 * filter tags adapter
 */
class ClinicOtherTagAdapter<T>(items: List<T>,
                               val func: (data: T, view: StringTagView) -> Unit
) : TagAdapter<T>(items) {

  var callback: ((data: T) -> Unit)? = null

  var currentView: Pair<T, View>? = null
  var savedView: Pair<T, View>? = null

  override fun getView(position: Int, parent: ViewGroup): View {
    val item = getItem(position)

    return StringTagView(parent.context).apply {
      func(item, this)
      // This is set after func, so the 12f size replaces any text size func applied.
      textSize = 12f
      click {
        if (it != currentView as Any?) {
          currentView?.second?.isSelected = false
          it.isSelected = true
          currentView = Pair(item, it)
        }
        // Runs on every click, including a click on the tag that is already selected.
        callback?.invoke(item)
      }
    }
  }

  fun onItemClicked(callback: (data: T) -> Unit) {
    this.callback = callback
  }

  /**
   * savedView holds the committed choice; currentView is only the pending one until saved.
   */
  fun saveState() {
    savedView = currentView
  }

  fun restoreState() {
    currentView?.second?.isSelected = false
    savedView?.second?.isSelected = true
    currentView = savedView
  }

  fun resetState() {
    currentView?.second?.isSelected = false
    // savedView is kept, so getCurrentItem still returns the last saved item until saveState is
    // called again.
    currentView = null
  }

  fun getCurrentItem() = savedView?.first

}
