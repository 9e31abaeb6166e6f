/*
 * Base for screens that supply their layout through getLayoutResource and get a toolbar with an up
 * arrow and no title. When the toolbar's first child holds a view with id indicator, that view
 * becomes a row of page dots. setViewPager adds one dot per adapter page with the first one lit,
 * and setIndicatorForPosition lights only the dot at the given index. setViewPager must run before
 * setIndicatorForPosition, because the dot list is created there.
 */
package com.cyranor.radio.coca_cola.fm_cl.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyranor.radio.coca_cola.fm_cl.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends ActionBarActivity {

    // region Variables
    private List<ImageView> circles;
    private LinearLayout indicator;
    private Toolbar toolbar;
    // endregion

    // region Overriden methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResource());

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Only the toolbar's first child is searched; if the indicator is not found there, it
            // stays null, and setViewPager needs it non-null.
            View layoutContainer = toolbar.getChildAt(0);

            if (layoutContainer != null) {
                indicator = (LinearLayout) layoutContainer.findViewById(R.id.indicator);
                Log.i("HasIndicator", "YES ");
            }
        }
    }

    //endregion

    // region Abstract methods
    public abstract int getLayoutResource();
    // endregion

    // region Public methods

    protected void setViewPager(ViewPager viewPagerParam) {
        // Needs an adapter already set on the pager; a second call appends another set of dots to
        // the indicator, while circles holds only the new ones.
        int itemsCount = viewPagerParam.getAdapter().getCount();

        circles = new ArrayList<>();

        for (int counter = 0; counter < itemsCount; counter++) {
            ImageView imgCircle = new ImageView(BaseActivity.this);

            // Sizes are raw pixels: each dot is 12x12 px with 8 px on each side, so a 3-page pager
            // takes 3 * (12 + 16) = 84 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
            params.leftMargin = 8;
            params.rightMargin = 8;

            imgCircle.setLayoutParams(params);
            imgCircle.setImageResource(counter == 0 ? R.drawable.paginado_on : R.drawable.paginado);

            indicator.addView(imgCircle);

            circles.add(imgCircle);
        }
    }

    protected void setIndicatorForPosition(int position) {

        // A position outside 0 to size - 1 leaves every dot unlit.
        for (int counter = 0; counter < circles.size(); counter++) {

            if (counter == position) {
                circles.get(counter).setImageResource(R.drawable.paginado_on);
            } else {
                circles.get(counter).setImageResource(R.drawable.paginado);
            }
        }
    }

    protected void setActionBarIcon(int iconResource) {
    }
    // endregion
}
