/*
 * Measures twice: first as a normal RelativeLayout to find its width, then again with that width
 * as an exact size for both sides.
 */
package com.cyranor.radio.coca_cola.fm_cl.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose height always equals its width.
 */
public class SquareView extends RelativeLayout {

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A measured width of 320 gives an exact 320 by 320 spec, whatever height the parent
        // offered.
        int side = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(side, side);
    }
}
