/*
 * Stand-in for io.techery.properratingbar.ProperRatingBar (ProperRatingBar by Techery), which no
 * package registry serves. A horizontal row of five star ticks: the first getRating() ticks are
 * highlighted, setRating() changes them, and when the bar is clickable (the standard
 * android:clickable="true" in the layout, in place of the library's own prb_clickable attribute)
 * tapping the n-th tick sets the rating to n. It declares no custom attributes.
 */
package io.techery.properratingbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProperRatingBar extends LinearLayout {

    private static final int TOTAL_TICKS = 5;
    /** The library's default rating. */
    private static final int DEFAULT_RATING = 3;
    private static final int COLOR_TICKED = Color.rgb(0xFF, 0xA0, 0x00);
    private static final int COLOR_UNTICKED = Color.rgb(0xCC, 0xCC, 0xCC);

    private int rating = DEFAULT_RATING;

    public ProperRatingBar(Context context) {
        this(context, null);
    }

    public ProperRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProperRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        boolean clickable = isClickable();
        for (int i = 0; i < TOTAL_TICKS; i++) {
            TextView tick = new TextView(context);
            tick.setText("\u2605");
            tick.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tick.setIncludeFontPadding(false);
            if (clickable) {
                final int tickRating = i + 1;
                tick.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRating(tickRating);
                    }
                });
            }
            addView(tick);
        }
        showRating();
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = Math.max(0, Math.min(TOTAL_TICKS, rating));
        showRating();
    }

    private void showRating() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tick = (TextView) getChildAt(i);
            tick.setTextColor(i < rating ? COLOR_TICKED : COLOR_UNTICKED);
        }
    }
}
