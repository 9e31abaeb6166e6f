package com.cyranor.radio.coca_cola.fm_cl.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator of the phone header. The host only looks it up, so it draws nothing of its own.
 */
public class CirclePageIndicator extends View {

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
