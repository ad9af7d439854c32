/*
 * Button that draws its own rounded rectangle background from a corner radius, a corner placement
 * type and normal, pressed and disabled colours, read from XML or set later. Each setter stores
 * its value, rebuilds the whole background through initBackground and invalidates. Below Lollipop
 * the background is a StateListDrawable of flat GradientDrawables; from Lollipop on it holds a
 * disabled shape plus a ripple over the normal colour, so the pressed colour takes effect only on
 * older versions.
 */
package com.elrivia.starry.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;

import com.elrivia.starry.common.R;

public class RoundButton extends AppCompatButton {

    /** 圆角的位置 */
    private static final int TYPE_ALL = 0;
    /**
     * Corner placement values; initGradientDrawable maps each to the corners it rounds.
     */
    private static final int TYPE_TOP = 1;
    private static final int TYPE_BOTTOM = 2;
    private static final int TYPE_LEFT = 3;
    private static final int TYPE_RIGHT = 4;
    /**
     * -1 in any of the fields below means not set from XML (mType instead defaults to TYPE_ALL);
     * colours equal to -1 (opaque white) are treated as unset too.
     */
    private float mRadius;
    private int mType;
    private int mNormalColor;
    private int mDisableColor;
    private int mPressColor;

    public RoundButton(Context context) {
        this(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attrs the fields keep Java defaults: radius 0, type TYPE_ALL and colours 0,
        // which is transparent and not -1, so transparent shapes are still added.
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundButton);
            mRadius = a.getDimension(R.styleable.RoundButton_cornerRadius, -1);
            mType = a.getInt(R.styleable.RoundButton_type, TYPE_ALL);
            mNormalColor = a.getColor(R.styleable.RoundButton_normal_background, -1);
            mDisableColor = a.getColor(R.styleable.RoundButton_disabled_background, -1);
            mPressColor = a.getColor(R.styleable.RoundButton_pressed_background, -1);
            a.recycle();
        }
        setGravity(Gravity.CENTER);
        // Built here so a button created in code has a background without calling any setter.
        initBackground();
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float Radius) {
        mRadius = Radius;
        initBackground();
        invalidate();
    }

    public int getType() {
        return mType;
    }

    public void setType(int Type) {
        mType = Type;
        initBackground();
        invalidate();
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(int mNormalColor) {
        this.mNormalColor = mNormalColor;
        initBackground();
        invalidate();
    }

    public int getDisableColor() {
        return mDisableColor;
    }

    public void setDisableColor(int mDisableColor) {
        this.mDisableColor = mDisableColor;
        initBackground();
        invalidate();
    }

    public int getPressColor() {
        return mPressColor;
    }

    public void setPressColor(int mPressColor) {
        this.mPressColor = mPressColor;
        initBackground();
        invalidate();
    }

    private static final int[] PRESSED_ENABLE_STATE_SET= new int[]{
            android.R.attr.state_pressed
    };
    /**
     * A negative attribute id matches only while that state is absent, so this entry applies when
     * the button is disabled.
     */
    private static final int[] DISABLE_STATE_SET = new int[]{
            //不包含enabled状态 , 即 disable
           - android.R.attr.state_enabled
    };

    private void initBackground(){

        // StateListDrawable uses the first entry whose state set matches, so disabled goes first,
        // pressed next, and EMPTY_STATE_SET, which matches every state, last.
        StateListDrawable bg = new StateListDrawable();
        if(-1 != mDisableColor){
            GradientDrawable disableGd = initGradientDrawable();
            bg.addState(DISABLE_STATE_SET, disableGd);
            disableGd.setColor(mDisableColor);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            if(-1 != mPressColor){
                GradientDrawable pressGd = initGradientDrawable();
                bg.addState(PRESSED_ENABLE_STATE_SET, pressGd);
                pressGd.setColor(mPressColor);
            }
            if(-1 != mNormalColor){
                GradientDrawable gd = initGradientDrawable();
                bg.addState(EMPTY_STATE_SET, gd);
                gd.setColor(mNormalColor);
            }
            setBackgroundDrawable(bg);
        } else {

            // Fixed translucent black ripple; the same GradientDrawable serves as content and
            // mask, so the ripple stays inside the rounded shape.
            ColorStateList rippColor = ColorStateList.valueOf(Color.parseColor("#40000000"));
            // With the normal colour unset the background is left unchanged on this path, even
            // when a disabled colour exists.
            if(-1 != mNormalColor) {
                GradientDrawable gd = initGradientDrawable();
                gd.setColor(mNormalColor);
                Drawable drawable = new RippleDrawable(rippColor, gd, gd);
                bg.addState(EMPTY_STATE_SET, drawable);
                setBackgroundDrawable(bg);
            }
        }
    }

    @NonNull
    private GradientDrawable initGradientDrawable() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        float[] array = null;
        // A negative radius, including the -1 default, becomes 0 and is written back to mRadius,
        // so getRadius returns 0 after the first build.
        mRadius = mRadius < 0 ? 0 : mRadius;
        switch (mType){
            case TYPE_ALL:
                // Eight values are x/y radius pairs for the top-left, top-right, bottom-right and
                // bottom-left corners; e.g. TYPE_LEFT with radius 10 rounds top-left and
                // bottom-left by 10 and leaves the right corners square.
                array = new float[]{mRadius, mRadius,mRadius, mRadius,mRadius, mRadius,mRadius, mRadius};
                break;
            case TYPE_TOP:
                array = new float[]{mRadius, mRadius,mRadius, mRadius, 0, 0, 0, 0};
                break;
            case TYPE_BOTTOM:
                array = new float[]{0, 0, 0, 0, mRadius, mRadius,mRadius, mRadius};
                break;
            case TYPE_LEFT:
                array = new float[]{mRadius, mRadius, 0, 0, 0, 0, mRadius, mRadius};
                break;
            case TYPE_RIGHT:
                array = new float[]{0, 0, mRadius, mRadius,mRadius, mRadius, 0, 0};
                break;
        }
        gd.setCornerRadii(array);
        return gd;
    }
}
