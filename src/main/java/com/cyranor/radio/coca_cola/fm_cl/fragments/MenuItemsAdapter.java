/*
 * Binds each MenuItem to a row from menu_row_layout and sets the label in a font loaded from the
 * app assets. The icon is fetched from the server for external apps and taken from a drawable
 * resource otherwise. When the item has no drawable, the icon is hidden along with its container.
 * The adapter reads the list object the fragment passes in, so in-place edits appear after
 * notifyDataSetChanged.
 */
package com.cyranor.radio.coca_cola.fm_cl.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.businesslayer.MenuItem;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.lazylist.ImageLoader;

import java.util.List;

class MenuItemsAdapter extends ArrayAdapter<MenuItem> {

    private List<MenuItem> listItems;
    private Context context;
    /**
     * One loader per adapter fills the rows' ImageViews with remote icons.
     */
    ImageLoader imageLoader;

    public MenuItemsAdapter(Context context, int intResourceID, List<MenuItem> listItems) {
        super(context, intResourceID, listItems);
        this.listItems = listItems;
        this.context = context;
        imageLoader = new ImageLoader(context);
    }

    //Inflates a view based on datos position
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MenuItem listItem = listItems.get(position);

        // New rows are inflated without a parent, so the row root's layout params are ignored. A
        // recycled view is reused as it is, and every field below is set again.
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.menu_row_layout, null);
        }

        ImageView imgPicture = (ImageView) convertView.findViewById(R.id.imgMenuIcon);
        TextView txvName = (TextView) convertView.findViewById(R.id.txvMenuText);

        RelativeLayout rltLayoutImage = (RelativeLayout)convertView.findViewById(R.id.layoutImageMenu);

        // The typeface is created from assets on every getView call.
        Typeface fontDefault = Typeface.createFromAsset(context.getApplicationContext().getAssets(),"fonts/Gotham-Book.ttf");
        txvName.setTypeface(fontDefault);

        // External app icons come from the server's /apps/ path. Both branches set the
        // visibility, since a recycled row may come from an item without icon.
        if (listItem.isExternalApp() == true) {
            imageLoader.DisplayImage(CCFMApplication.getServerHost() + "/apps/" + listItem.getIconExternalApp(), imgPicture);
            imgPicture.setVisibility(View.VISIBLE);
            rltLayoutImage.setVisibility(View.VISIBLE);
        } else {

            // A value of -1 marks an item without an icon, and both the image and its container
            // are then removed from layout.
            if(listItem.getDrawableId() == -1) {
                imgPicture.setVisibility(View.GONE);

                rltLayoutImage.setVisibility(View.GONE);

            } else{
                imgPicture.setImageResource(listItem.getDrawableId());
                imgPicture.setVisibility(View.VISIBLE);
                rltLayoutImage.setVisibility(View.VISIBLE);
            }

        }

        txvName.setText(listItem.getText());
        return convertView;
    }

}
