package com.cyranor.radio.coca_cola.fm_cl.views;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/**
 * RotateAnimation that can be frozen at its current angle with pause() and continued from that
 * angle with resume(). The time spent paused is left out of the animation's clock.
 */
public class RotacionAnimacion extends RotateAnimation {

    private boolean paused = false;
    private long pausedAt = -1;
    private long pausedTotal = 0;

    public RotacionAnimacion(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
                             int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        if (paused) {
            if (pausedAt < 0) {
                pausedAt = currentTime;
            }
            return super.getTransformation(pausedAt - pausedTotal, outTransformation);
        }
        if (pausedAt >= 0) {
            pausedTotal += currentTime - pausedAt;
            pausedAt = -1;
        }
        return super.getTransformation(currentTime - pausedTotal, outTransformation);
    }
}
