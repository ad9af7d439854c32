/*
 * Stand-in for com.google.android.flexbox.FlexLine of Google's flexbox-layout (see FlexboxLayout
 * here for why the served flexbox 3.0.0 is not used): one row of items of a FlexboxLayout.
 */
package com.google.android.flexbox;

public class FlexLine {

    /** Indexes of the row's children in the FlexboxLayout. */
    final java.util.List<Integer> indices = new java.util.ArrayList<>();

    /** Width taken by the row's items, their margins and the dividers between them. */
    int mainSize;

    /** Height of the row's tallest item with its margins. */
    int crossSize;

    FlexLine() {
    }
}
