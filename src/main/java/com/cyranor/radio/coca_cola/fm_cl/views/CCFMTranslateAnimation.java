/*
 * Passes the four deltas unchanged to TranslateAnimation's constructor, which reads them as
 * offsets in pixels.
 */
package com.cyranor.radio.coca_cola.fm_cl.views;

import android.view.animation.TranslateAnimation;

/**
 * Translation used by the player title marquee.
 */
public class CCFMTranslateAnimation extends TranslateAnimation {

    public CCFMTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
    }
}
