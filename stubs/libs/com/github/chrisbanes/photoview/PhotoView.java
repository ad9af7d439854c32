/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView (PhotoView by Chris Banes), which no
 * package registry serves. It is a plain ImageView (AppCompatImageView, like PhotoView 2.x) that
 * shows the image loaded into it, here a magazine page; it does not zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
