/*
 * Lays out tag views from an adapter in wrapping horizontal rows, spaced by a fixed-size divider
 * drawable. The constructor reads divider size and tag padding from XML attributes, falling back
 * to dp defaults, and only then calls init(), which uses those sizes. setAdapter replaces all
 * children with the adapter's views, pads each, and posts a layout request.
 */
package com.elrivia.starry.common.widget.taglayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.elrivia.starry.common.R;
import com.elrivia.starry.common.base.CommonHelper;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexLine;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

public class TagLayout extends FlexboxLayout {

    private int mDividerWidth;

    private int mDividerHeight;

    private int mHorizontalPadding;

    private int mVerticalPadding;

    private final Context mContext;

    private OnTabClickListener mListener;

    private TagAdapter adapter;

    public TagLayout(Context context) {
        this(context, null);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // Defaults are 5dp for both divider sizes, 5dp horizontal and 3dp vertical tag padding,
        // converted to pixels.
        int defaultDivider = CommonHelper.dpToPx(mContext, 5);
        int defaultHorizontalPadding = CommonHelper.dpToPx(mContext, 5);
        int defaultVerticalPadding = CommonHelper.dpToPx(mContext, 3);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagLayout);
        mDividerWidth = typedArray.getDimensionPixelSize(R.styleable.TagLayout_dividerWidth, defaultDivider);
        mDividerHeight = typedArray.getDimensionPixelSize(R.styleable.TagLayout_dividerHeight, defaultDivider);
        mHorizontalPadding = typedArray.getDimensionPixelSize(R.styleable.TagLayout_horizontalPadding, defaultHorizontalPadding);
        mVerticalPadding = typedArray.getDimensionPixelSize(R.styleable.TagLayout_verticalPadding, defaultVerticalPadding);
        typedArray.recycle();
        // Must run after the attributes are read, since the divider drawable is sized from
        // mDividerWidth and mDividerHeight.
        init();
    }

    private void init() {
        setFlexDirection(FlexDirection.ROW);
        setFlexWrap(FlexWrap.WRAP);

        GradientDrawable dividerDrawable = new GradientDrawable();
        dividerDrawable.setShape(GradientDrawable.RECTANGLE);
        // The drawable's size sets the gap: its width separates items in a row and its height
        // separates wrapped lines.
        dividerDrawable.setSize(mDividerWidth, mDividerHeight);
        setDividerDrawable(dividerDrawable);
        // Middle-only, so no gap appears before the first item or line or after the last.
        setShowDivider(SHOW_DIVIDER_MIDDLE);
    }

    /**
     * 获取内部元素
     */
    @Override
    public List<FlexLine> getFlexLines() {
        return super.getFlexLines();
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        // The adapter must be non-null, as getCount is called on it directly.
        final int count = adapter.getCount();
        // Clears views from any earlier adapter so tags are replaced rather than appended.
        removeAllViews();

        for (int position = 0; position < count; position++) {
            View view = adapter.getView(position, this);
            // Overwrites any padding the adapter set; the top is one pixel less than the bottom,
            // e.g. 6px vertical padding gives 5 top and 6 bottom.
            view.setPadding(mHorizontalPadding, mVerticalPadding - 1,  mHorizontalPadding, mVerticalPadding);
            addView(view);
        }
        // Posting defers the request until after the current message, so layout runs once all tags
        // are added.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * 设置字段标签点击监听事件
     */
    public void setOnTabClickListener(OnTabClickListener listener) {
        mListener = listener;
    }

    /**
     * 字段标签点击监听接口
     */
    public interface OnTabClickListener {
        void onTabClicked(int position);
    }

}
