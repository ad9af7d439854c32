/*
 * Holds the single choice, the localized delete label, offered in the favourite's long-press
 * dialog.
 */
package com.elrivia.starry.mine.fav

import android.content.Context
import android.widget.ArrayAdapter
import com.elrivia.starry.R

class FavDeleteDialogArrayAdapter(context: Context, resource: Int) :
    ArrayAdapter<String>(context, resource) {

    fun initDialog() = add(context.getString(R.string.dr_delete))
}
