/*
 * Stand-in for com.google.android.flexbox.FlexboxLayout of Google's flexbox-layout. The registries
 * serve only flexbox 3.0.0, which is built on AndroidX: its FlexboxLayout calls androidx.core
 * (ViewCompat, MarginLayoutParamsCompat, CompoundButtonCompat), which its pom does not bring and
 * which this support-library app does not use; no support-library flexbox is served.
 *
 * A ViewGroup that places its visible children left to right in rows, each child top-aligned with
 * its margins, and starts a new row when the next child does not fit the width. It wraps by
 * default, because layouts here cannot set the library's flexWrap attribute (it declares no
 * attributes); setFlexWrap(FlexWrap.NOWRAP) keeps one row. With setShowDivider(SHOW_DIVIDER_MIDDLE)
 * the divider drawable's intrinsic width separates items in a row and its height separates rows;
 * the divider is a gap and is not drawn.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayout extends ViewGroup {

    public static final int SHOW_DIVIDER_MIDDLE = 1 << 1;

    private int flexWrap = FlexWrap.WRAP;
    private Drawable dividerDrawable;
    private int showDivider;
    private List<FlexLine> flexLines = new ArrayList<>();

    public FlexboxLayout(Context context) {
        this(context, null);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexboxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rows are the only direction laid out; FlexDirection.ROW is the only one the app sets.
     */
    public void setFlexDirection(int flexDirection) {
        requestLayout();
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    public void setDividerDrawable(Drawable divider) {
        this.dividerDrawable = divider;
        requestLayout();
    }

    public void setShowDivider(int showDivider) {
        this.showDivider = showDivider;
        requestLayout();
    }

    /**
     * The rows of the last measure pass.
     */
    public List<FlexLine> getFlexLines() {
        return flexLines;
    }

    private int itemGap() {
        return (showDivider & SHOW_DIVIDER_MIDDLE) != 0 && dividerDrawable != null
                ? Math.max(0, dividerDrawable.getIntrinsicWidth()) : 0;
    }

    private int lineGap() {
        return (showDivider & SHOW_DIVIDER_MIDDLE) != 0 && dividerDrawable != null
                ? Math.max(0, dividerDrawable.getIntrinsicHeight()) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int maxLineWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
        int itemGap = itemGap();
        int lineGap = lineGap();

        List<FlexLine> lines = new ArrayList<>();
        FlexLine line = new FlexLine();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            int gap = line.indices.isEmpty() ? 0 : itemGap;
            if (flexWrap == FlexWrap.WRAP && !line.indices.isEmpty()
                    && line.mainSize + gap + childWidth > maxLineWidth) {
                lines.add(line);
                line = new FlexLine();
                gap = 0;
            }
            line.indices.add(i);
            line.mainSize += gap + childWidth;
            line.crossSize = Math.max(line.crossSize, childHeight);
        }
        if (!line.indices.isEmpty()) {
            lines.add(line);
        }
        flexLines = lines;

        int contentWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < lines.size(); i++) {
            contentWidth = Math.max(contentWidth, lines.get(i).mainSize);
            contentHeight += (i == 0 ? 0 : lineGap) + lines.get(i).crossSize;
        }
        setMeasuredDimension(
                resolveSize(contentWidth + horizontalPadding, widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int itemGap = itemGap();
        int lineGap = lineGap();
        int top = getPaddingTop();
        for (int i = 0; i < flexLines.size(); i++) {
            FlexLine line = flexLines.get(i);
            if (i > 0) {
                top += lineGap;
            }
            int left = getPaddingLeft();
            boolean first = true;
            for (int index : line.indices) {
                View child = getChildAt(index);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                if (!first) {
                    left += itemGap;
                }
                first = false;
                int childLeft = left + lp.leftMargin;
                int childTop = top + lp.topMargin;
                child.layout(childLeft, childTop,
                        childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                left = childLeft + child.getMeasuredWidth() + lp.rightMargin;
            }
            top += line.crossSize;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
