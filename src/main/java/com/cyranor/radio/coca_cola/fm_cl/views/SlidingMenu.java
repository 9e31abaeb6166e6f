/*
 * The swipeEnabled flag gates both touch hooks. When it is false, touches go to the pane's
 * children as in a plain layout.
 */
package com.cyranor.radio.coca_cola.fm_cl.views;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * SlidingPaneLayout whose drag by the user can be switched off; openPane and closePane still work.
 */
public class SlidingMenu extends SlidingPaneLayout {

    private boolean swipeEnabled = true;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuiting skips super, so the layout's drag handling never sees the events while
        // swiping is off.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }
}
