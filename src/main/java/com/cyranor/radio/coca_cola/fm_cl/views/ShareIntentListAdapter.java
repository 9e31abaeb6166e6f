/*
 * Builds each row in code: a horizontal LinearLayout holding an icon ImageView at child 0 and a
 * label TextView at child 1. getView relies on those two indices when it rebinds a recycled row.
 */
package com.cyranor.radio.coca_cola.fm_cl.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rows of the share chooser: one per ResolveInfo, showing the app's icon and label.
 */
public class ShareIntentListAdapter extends BaseAdapter {

    private final Activity context;
    /**
     * Every element must be a ResolveInfo; getView casts it without checking.
     */
    private final Object[] items;

    public ShareIntentListAdapter(Activity context, Object[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids stay stable only while the array does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is assumed to be one built below.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            // Built with the list's context, so the text takes the dialog theme's colours.
            Context themed = parent.getContext();
            // 12 dp in pixels, so at density 2 it is 24 px.
            int padding = (int) (12 * themed.getResources().getDisplayMetrics().density);
            row = new LinearLayout(themed);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            ImageView icon = new ImageView(themed);
            // The icon is three paddings square, 36 dp, which is 72 by 72 px at density 2.
            row.addView(icon, new LinearLayout.LayoutParams(padding * 3, padding * 3));
            TextView label = new TextView(themed);
            label.setPadding(padding, 0, 0, 0);
            label.setTextSize(18);
            row.addView(label);
        }
        ResolveInfo info = (ResolveInfo) items[position];
        // Icon and label are loaded through the activity's PackageManager again on each bind,
        // without caching.
        PackageManager packageManager = context.getPackageManager();
        ((ImageView) row.getChildAt(0)).setImageDrawable(info.loadIcon(packageManager));
        ((TextView) row.getChildAt(1)).setText(info.loadLabel(packageManager));
        return row;
    }
}
