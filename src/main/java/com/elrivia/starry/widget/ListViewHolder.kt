/*
 * Holds a nullable item view and has no other state.
 */
package com.elrivia.starry.widget

import android.view.View

class ListViewHolder(val itemView: View?)
