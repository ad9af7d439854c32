/*
 * Stand-in for com.google.android.flexbox.FlexDirection of Google's flexbox-layout. The registries
 * serve only flexbox 3.0.0, which is built on AndroidX (its FlexboxLayout calls androidx.core,
 * which its pom does not bring and which this support-library app does not use); no
 * support-library flexbox is served.
 */
package com.google.android.flexbox;

public final class FlexDirection {

    /** Items are placed left to right in rows. */
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
