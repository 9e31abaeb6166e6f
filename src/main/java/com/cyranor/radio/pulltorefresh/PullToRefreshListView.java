/*
 * Gestures move through three states: IDLE, PULLING and REFRESHING. ACTION_DOWN records a start
 * point only when the list is idle and at its top. Moves then turn half the finger distance into
 * extra top padding, which is the header space. Releasing far enough switches to REFRESHING and
 * calls the listener. The list stays in that state until the caller invokes onRefreshComplete.
 * dispatchDraw draws an arc in the header space that fills as the pull grows and spins while
 * refreshing.
 */
package com.cyranor.radio.pulltorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;

/**
 * ListView that asks for a refresh when, scrolled to its top, it is pulled down by more than
 * twice the header height (48 dp) and let go. While the refresh runs the list shows a spinning
 * arc in a header space above the rows and ignores further pulls; onRefreshComplete() removes it.
 * With the animation on, rows fade in when a refresh completes with more rows than it started with.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int IDLE = 0;
    private static final int PULLING = 1;
    private static final int REFRESHING = 2;

    /**
     * 48 dp in pixels, for example 96 px at density 2.
     */
    private final int headerHeight;
    /**
     * The layout's own top padding, taken once; the header space is always added on top of it.
     */
    private final int basePaddingTop;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private OnRefreshListener onRefreshListener;
    private int state = IDLE;
    /**
     * -1 when the current gesture did not start idle at the top, so its moves are ignored.
     */
    private float downY = -1;
    /**
     * Extra top padding in pixels; 0 hides the header.
     */
    private int headerSpace = 0;
    /**
     * Row count when the last refresh began; -1 before any refresh.
     */
    private int countAtRefresh = -1;
    private boolean showAnimation = false;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (48 * density);
        basePaddingTop = getPaddingTop();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setColor(Color.GRAY);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setShowAnimation(boolean show) {
        showAnimation = show;
    }

    public void onRefreshComplete() {
        state = IDLE;
        setHeaderSpace(0);
        // With 10 rows at refresh and 15 after, the rows fade in; with 10 after, nothing animates.
        if (showAnimation && countAtRefresh >= 0 && getCount() > countAtRefresh) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);
            // A delay of 0.2 starts each row 60 ms (0.2 × 300) after the previous one.
            setLayoutAnimation(new LayoutAnimationController(fadeIn, 0.2f));
            scheduleLayoutAnimation();
        }
        countAtRefresh = getCount();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded here too, because a child may take ACTION_DOWN and keep it from
            // onTouchEvent.
            downY = state == IDLE && isAtTop() ? event.getY() : -1;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = state == IDLE && isAtTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && state != REFRESHING) {
                    // Half the finger distance, so a 200 px drag gives a pull of 100.
                    float pull = (event.getY() - downY) / 2;
                    // Starting needs the top, but an ongoing pull continues while the padding
                    // shifts the rows.
                    if (pull > 0 && (state == PULLING || isAtTop())) {
                        if (state == IDLE) {
                            // The list stops its own tap and scroll handling for this gesture.
                            MotionEvent cancel = MotionEvent.obtain(event);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(cancel);
                            cancel.recycle();
                            state = PULLING;
                        }
                        // Capped at two headers: at density 2, a 500 px drag gives a pull of 250,
                        // shown as 192.
                        setHeaderSpace((int) Math.min(pull, 2 * headerHeight));
                        // Consumed, so the list does not scroll under the pull.
                        return true;
                    }
                    // Dragging back above the start point hides the space and returns to normal
                    // scrolling.
                    if (state == PULLING) {
                        state = IDLE;
                        setHeaderSpace(0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULLING) {
                    // Only ACTION_UP can refresh, and only when the pull reaches one header: at
                    // density 2, a 200 px drag gives 100 ≥ 96 and refreshes, while 180 gives 90
                    // and cancels.
                    boolean release = event.getActionMasked() == MotionEvent.ACTION_UP
                            && (event.getY() - downY) / 2 >= headerHeight;
                    downY = -1;
                    if (release) {
                        state = REFRESHING;
                        // One header height stays open for the spinner until onRefreshComplete.
                        setHeaderSpace(headerHeight);
                        countAtRefresh = getCount();
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh();
                        }
                    } else {
                        state = IDLE;
                        setHeaderSpace(0);
                    }
                    // Consumed, so the release does not also act as a tap on a row.
                    return true;
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerSpace > 0) {
            // The radius grows with the pull until it reaches a quarter of the header, for example
            // 24 px when the header is 96 px.
            float radius = Math.min(headerSpace, headerHeight) / 4f;
            float centerY = basePaddingTop + headerSpace / 2f;
            arcBounds.set(getWidth() / 2f - radius, centerY - radius, getWidth() / 2f + radius, centerY + radius);
            if (state == REFRESHING) {
                // 0.36° per millisecond is one turn per second; an uptime ending in 250 ms starts
                // the arc at 90°.
                float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
                canvas.drawArc(arcBounds, start, 270, false, arcPaint);
                // Asks for the next frame, so the arc keeps spinning while the refresh runs.
                postInvalidateOnAnimation();
            } else {
                // The sweep starts at the top and is proportional to the pull: half a header draws
                // 180°, and a full one or more draws a whole circle.
                canvas.drawArc(arcBounds, -90, Math.min(360f, 360f * headerSpace / headerHeight), false, arcPaint);
            }
        }
    }

    private boolean isAtTop() {
        // An empty list counts as being at its top.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private void setHeaderSpace(int space) {
        headerSpace = space;
        // The header space is only extra top padding, which pushes the rows down by that amount.
        setPadding(getPaddingLeft(), basePaddingTop + space, getPaddingRight(), getPaddingBottom());
        invalidate();
    }
}
