/*
 * setMenuItems builds one tab per item into an inner strip, and setViewPager subscribes to page
 * changes. Both then call selectPage, which maps a page number to a tab through each item's
 * position, marks that tab selected, centres it by scrolling and triggers a redraw. dispatchDraw
 * then paints the bar under the selected tab. setDistributeEvenly must be called before
 * setMenuItems, because tab widths are fixed when the tabs are built.
 */
package com.cyranor.radio.coca_cola.fm_cl.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyranor.radio.businesslayer.MenuItem;

import java.util.List;

/**
 * Tab strip of the tablet: one tab per menu item (icon over text). A click on a tab goes to the
 * OnTabClickListener, which decides what to show. The selected tab follows the ViewPager (the tab
 * whose item position is the current page) and is underlined with the indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onClick(MenuItem menuItem);
    }

    private final LinearLayout strip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    /**
     * Read only while tabs are built in setMenuItems.
     */
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private List<MenuItem> menuItems;
    private OnTabClickListener onTabClickListener;
    /**
     * -1 means no tab is selected and no bar is drawn.
     */
    private int selectedTab = -1;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to this view's width when the tabs are narrower, so even
        // distribution can fill it.
        setFillViewport(true);
        // 3 dp, truncated to whole pixels: at density 1.5 that is 4 px.
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(Color.WHITE);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Only the first colour is used, and at least one must be passed.
     */
    public void setSelectedIndicatorColors(int... colors) {
        indicatorPaint.setColor(colors[0]);
        invalidate();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });
        // Selects the tab of the pager's current page right away, not only on the next change.
        selectPage(pager.getCurrentItem());
    }

    public void setMenuItems(List<MenuItem> items) {
        menuItems = items;
        strip.removeAllViews();
        // 8 dp of padding on every side of a tab.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (final MenuItem item : items) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(item.getText());
            // An id of 0 or less means no icon; otherwise the drawable sits above the text.
            if (item.getDrawableId() > 0) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, item.getDrawableId(), 0, 0);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks made before a listener is set are dropped.
                    if (onTabClickListener != null) {
                        onTabClickListener.onClick(item);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip; otherwise each
            // tab is as wide as its text or icon.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            strip.addView(tab, params);
        }
        // With no pager yet, page 0 is assumed.
        selectPage(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    /**
     * Webapp items open a screen of their own and have no page, so they are never selected.
     */
    private void selectPage(int page) {
        selectedTab = -1;
        for (int i = 0; menuItems != null && i < menuItems.size(); i++) {
            // The selectedTab < 0 test lets only the first match win: with positions 0, 1, 1 and
            // page 1, tab 1 is selected and tab 2 is not.
            boolean selected = selectedTab < 0 && !menuItems.get(i).isWebapp() && menuItems.get(i).getPosition() == page;
            if (selected) {
                selectedTab = i;
            }
            // Each tab's state is written, which clears the tab that was selected before.
            strip.getChildAt(i).setSelected(selected);
        }
        if (selectedTab >= 0) {
            View tab = strip.getChildAt(selectedTab);
            // Centres the tab. With the tab's left edge at 400, tab width 100 and view width 300,
            // the scroll is 400 - 100 = 300, which puts the tab at 100 to 200 on screen.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    /**
     * fillViewport measures the strip again at this view's width, where long words wrap; the
     * strip is then taller than the height measured first, so this view takes the strip's height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only when the parent does not fix the height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && strip.getMeasuredHeight() > getMeasuredHeight()) {
            setMeasuredDimension(getMeasuredWidth(), strip.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The index is checked against the strip, so a tab index from an older item list is never
        // drawn.
        if (selectedTab >= 0 && selectedTab < strip.getChildCount()) {
            View tab = strip.getChildAt(selectedTab);
            // A bar as wide as the tab across the bottom of this view, in content coordinates, so
            // it scrolls with the tabs.
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
