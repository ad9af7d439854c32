/*
 * Stand-in for com.zzhoujay.richtext.callback.OnUrlClickListener of RichText (com.zzhoujay.richtext),
 * which no package registry serves.
 */
package com.zzhoujay.richtext.callback;

public interface OnUrlClickListener {

    /**
     * Called with the link's URL when the user taps it; true means the tap was handled, false lets
     * the link open as a plain URL.
     */
    boolean urlClicked(String url);
}
