/*
 * Horizontal scrolling strip of round thumbnails, each in a square container with a loading
 * spinner on top. addImages builds the thumbnails in order, keeping lists where index i names the
 * same thumbnail, and a layout listener later resizes the squares to the strip's height.
 * setSelected moves the highlight and setCurrentItem scrolls the chosen thumbnail to the center.
 * Only the two-argument constructor creates the inner strip; the other constructors leave
 * mTabLayout null.
 */
package com.cyranor.radio.coca_cola.fm_cl.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyranor.radio.coca_cola.fm_cl.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollViewProfile extends HorizontalScrollView {

    /**
     * Pending scroll runnable, kept so a newer selection can cancel the one still queued.
     */
    private Runnable mTabSelector;
    LinearLayout mTabLayout;
    private List<RoundedImageView> circularImageViewList;
    private List<ProgressBar> progressBarList;
    private List<RelativeLayout> containers;
    int widthScreen = 0;
    int marginLeftAndRight = 0;

    public HorizontalScrollViewProfile(Context context) {
        super(context);
    }

    public HorizontalScrollViewProfile(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


        // Half the screen width, e.g. 1080 px gives 540.
        widthScreen = (HorizontalScrollViewProfile.getScreenWidth(getContext()))/2;
        ViewTreeObserver vto = mTabLayout.getViewTreeObserver();
        // Runs on every layout pass of the strip, so thumbnails follow its height; containers is
        // null until addImages runs, hence the guard in the loop.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                marginLeftAndRight = 0;
                // Thumbnails added before the strip was measured got a side of 0: they take its height now.
                int side = mTabLayout.getMeasuredHeight();
                for (int i = 0; containers != null && i < containers.size(); i++) {
                    // Only squares whose height differs are replaced, e.g. with a strip 120 px
                    // tall a 0 by 0 thumbnail becomes 120 by 120 while ones already at 120 are
                    // left alone, so new layout params are not set on every pass.
                    if (containers.get(i).getLayoutParams().height != side) {
                        containers.get(i).setLayoutParams(new LinearLayout.LayoutParams(side, side));
                        circularImageViewList.get(i).setLayoutParams(new RelativeLayout.LayoutParams(side, side));
                    }
                }
            }

        });

    }

    public HorizontalScrollViewProfile(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
    }

    public static int getScreenWidth(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        int width = 0;
        // Above API 12 the size comes from getSize; older versions fall back to getWidth.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();  // Deprecated
        }
        return width;
    }

    public void setCurrentItem(int item){
        animateToTab(item);
    }

    private void animateToTab(int item) {

        final View tabView = mTabLayout.getChildAt(item);

        // Cancel any scroll still queued so only the latest selected tab is scrolled to.
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        mTabSelector = new Runnable() {
            public void run() {
                // Scroll so the selected tab ends up centered
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                mTabSelector = null;
            }
        };
        // Posted so the scroll runs later on the UI thread; with tab left 500, tab width 100 and
        // strip width 300 it scrolls to 500 - 100 = 400.
        post(mTabSelector);
    }

    /**
     * Replaces the thumbnail list and starts fresh spinner and container lists, then adds one
     * container per image in list order.
     */
    public void addImages(List<RoundedImageView> imageViewList){
        circularImageViewList = imageViewList;
        progressBarList = new ArrayList<>();
        containers = new ArrayList<>();
        for(int i = 0; i < circularImageViewList.size(); i++){
            addTabImage(circularImageViewList.get(i), i);
        }
    }

    public void addTabImage(RoundedImageView circularImageView, int i) {

        // The square side is the strip's measured height; before the strip is measured, the layout listener sets it.
        LinearLayout.LayoutParams layoutTabView = new LinearLayout.LayoutParams(mTabLayout.getMeasuredHeight(), mTabLayout.getMeasuredHeight());


        // The first thumbnail gets the left margin and the last the right one; with a single image
        // only the first branch runs. marginLeftAndRight starts at 0 and the layout listener sets
        // it back to 0.
        if(i == 0){
            layoutTabView.leftMargin = marginLeftAndRight;
            layoutTabView.rightMargin = 0;
        }else if(i == circularImageViewList.size() - 1){
            layoutTabView.rightMargin = marginLeftAndRight;
        }else{
            layoutTabView.rightMargin = 0;
        }


        RelativeLayout layoutThumbnailContainer = new RelativeLayout(getContext());
        layoutThumbnailContainer.setLayoutParams(layoutTabView);
        layoutThumbnailContainer.setBackgroundResource(R.drawable.fab_new_comment);


        RelativeLayout.LayoutParams paramsCircularImage = new RelativeLayout.LayoutParams(
                mTabLayout.getMeasuredHeight(), mTabLayout.getMeasuredHeight());

        circularImageView.setLayoutParams(paramsCircularImage);
        circularImageView.setOval(true);

        circularImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        circularImageView.setTileModeX(Shader.TileMode.CLAMP);
        circularImageView.setTileModeY(Shader.TileMode.CLAMP);
        circularImageView.setBorderWidth(0f);//dps
        circularImageView.setBorderColor(Color.WHITE);



        ProgressBar progressBar = new ProgressBar(getContext()) ;
        // Multiplying the colour channels by zero and adding full red, green and blue tints the
        // spinner white while keeping its alpha.
        progressBar.getIndeterminateDrawable().setColorFilter(
                new LightingColorFilter(0xFF000000, 0x00FFFFFF));

        RelativeLayout.LayoutParams paramsProgressBar = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsProgressBar.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        paramsProgressBar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        progressBar.setLayoutParams(paramsProgressBar);

        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);

        // The container starts unhighlighted, replacing the background set above; setSelected puts
        // the highlight back.
        layoutThumbnailContainer.setBackgroundResource(android.R.color.transparent);
        containers.add(layoutThumbnailContainer);

        // The image is added before the spinner so the spinner is drawn on top of it.
        layoutThumbnailContainer.addView(circularImageView);
        progressBarList.add(progressBar);
        layoutThumbnailContainer.addView(progressBar);
        mTabLayout.addView(layoutThumbnailContainer);
    }

    public void FinishDownloadImage(int i){
        // Indexes outside the spinner list are ignored, as is any call before addImages.
        if(progressBarList != null && i >=0 && i < progressBarList.size()){
            if(progressBarList.size() >= 0){
                progressBarList.get(i).setVisibility(GONE);
            }
        }
    }

    /**
     * Unlike FinishDownloadImage, only a negative index is ignored here and in HideLoader.
     */
    public void ShowLoader(int i){
        if(i >=0) {
            progressBarList.get(i).setVisibility(VISIBLE);
        }
    }

    public void HideLoader(int i){
        if(i >=0) {
            progressBarList.get(i).setVisibility(GONE);
        }
    }

    /**
     * i is the previously selected index, or -1 for none; its highlight is cleared, then the one
     * at position is highlighted and scrolled to the center.
     */
    public void setSelected(int i, int position) {
        if(i> - 1) {
            containers.get(i).setBackgroundResource(android.R.color.transparent);
        }
        containers.get(position).setBackgroundResource(R.drawable.fab_new_comment);
        containers.get(position).setVisibility(VISIBLE);
        setCurrentItem(position);
    }

    /**
     * Clears the highlight at i without scrolling.
     */
    public void hideThumb(int i) {
        containers.get(i).setBackgroundResource(android.R.color.transparent);
    }
}
