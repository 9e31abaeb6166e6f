// Stand-in for the unserved (and here customised) ViewPagerIndicator library: a strip of text tabs
// made from the pager adapter's page titles. Only the adapter's getCount and getPageTitle are read,
// so it also works for a pager that is never laid out. On a real tab change it calls ScrollEnded
// with the side the change came from, then the page change listener's onPageSelected.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public enum ScrollOrigin {
        FROM_LEFT, FROM_RIGHT
    }

    public interface OnScrollPageIndicator {
        void ScrollEnded(ScrollOrigin origin);
    }

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnScrollPageIndicator scrollListener;
    private Typeface mTypefaceSelected;
    private Typeface mTypefaceDeselected;
    private int selectedTabIndex;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(this);
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        selectedTabIndex = pager.getCurrentItem();
        UpdateTextValues();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnScrollPageIndicator(OnScrollPageIndicator listener) {
        scrollListener = listener;
    }

    public void setmTypefaceSelected(Typeface typeface) {
        mTypefaceSelected = typeface;
        updateSelection();
    }

    public void setmTypefaceDeselected(Typeface typeface) {
        mTypefaceDeselected = typeface;
        updateSelection();
    }

    /** Selects the tab and the pager's page; the pager tells this indicator of the change. */
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    /** Rebuilds the tabs from the adapter's page titles. */
    public void UpdateTextValues() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        updateSelection();
    }

    private void updateSelection() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == selectedTabIndex;
            tab.setSelected(selected);
            Typeface typeface = selected ? mTypefaceSelected : mTypefaceDeselected;
            if (typeface != null)
                tab.setTypeface(typeface);
        }
        final View tab = tabLayout.getChildAt(selectedTabIndex);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null)
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (position != selectedTabIndex) {
            // A later tab comes in from the right, that is, the move goes from the left.
            ScrollOrigin origin = position > selectedTabIndex ? ScrollOrigin.FROM_LEFT : ScrollOrigin.FROM_RIGHT;
            selectedTabIndex = position;
            updateSelection();
            if (scrollListener != null)
                scrollListener.ScrollEnded(origin);
        }
        if (pageChangeListener != null)
            pageChangeListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null)
            pageChangeListener.onPageScrollStateChanged(state);
    }
}
