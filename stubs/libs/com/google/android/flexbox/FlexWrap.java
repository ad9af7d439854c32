/*
 * Stand-in for com.google.android.flexbox.FlexWrap of Google's flexbox-layout (see FlexboxLayout
 * here for why the served flexbox 3.0.0 is not used).
 */
package com.google.android.flexbox;

public final class FlexWrap {

    /** All items stay in one row. */
    public static final int NOWRAP = 0;

    /** Items that do not fit move to a new row. */
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
