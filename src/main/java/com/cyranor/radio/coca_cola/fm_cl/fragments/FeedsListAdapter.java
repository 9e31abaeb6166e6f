/*
 * Binds a list of social feed items to rows that show the author name, avatar, network icon, date
 * and an HTML-rendered message. The list calls getView for each visible position. A row is
 * inflated only when no recycled view is passed in, and only those new rows get the shrinking
 * slide-in animation driven by intDuration. Avatars load through Picasso, except Google avatars
 * that are API queries: GetUrlForGooglePlusAccount fetches the real image URL and writes it back
 * into the Feed's author, where the next binding of that item picks it up.
 */
package com.cyranor.radio.coca_cola.fm_cl.fragments;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyranor.radio.businesslayer.Feed;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.views.CircularImageView;
import com.cyranor.radio.lazylist.ImageLoader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

class FeedsListAdapter extends BaseAdapter {
    private List<Feed> listItems;
    private Context context;
    private int lastPosition = -1;
    public ImageLoader imageLoader;
    /**
     * Duration in milliseconds of the next newly inflated row's slide-in animation. It starts at
     * 20 ms per feed and shrinks as rows are animated.
     */
    int intDuration = 0;

    public FeedsListAdapter(Context context, List<Feed> feedItems) {
        listItems = feedItems;
        this.context = context;
        intDuration = feedItems.size() * 20;
        imageLoader = new ImageLoader(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int i) {
        return listItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; ids are not derived from the feeds.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Feed listItem = listItems.get(position);

        // Only a newly inflated row animates; a recycled convertView skips the animation, so
        // scrolling back does not replay it.
        if (convertView == null) {
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.row_social_feed, null);
            if (intDuration > 0) {
                Animation slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_top_to_bottom);

                slideDownAnimation.setDuration(intDuration);
                slideDownAnimation.setInterpolator(new AccelerateInterpolator());

                convertView.startAnimation(slideDownAnimation);
                // Each animated row lowers the next duration by 150 ms. With 10 feeds the first
                // row gets 200 ms, the second 50 ms, and the third sees -100, so it and all later
                // rows are not animated.
                intDuration -= 150;
            }
        }
        ImageView imgPictureSocial = (ImageView) convertView.findViewById(R.id.imgUserFeedSocial);
        CircularImageView civAuthorPicture = (CircularImageView) convertView.findViewById(R.id.imgCirclePictureAuthor);
        TextView txvName = (TextView) convertView.findViewById(R.id.txvRSFName);
        TextView txvDate = (TextView) convertView.findViewById(R.id.txvRSFDateTime);
        TextView txvMessage = (TextView) convertView.findViewById(R.id.txvRSFMessage);

        // A row with a null id is hidden, so a recycled view shows nothing of its previous item.
        if (listItem.getId() != null) {
            imgPictureSocial.setVisibility(View.VISIBLE);
            txvName.setVisibility(View.VISIBLE);
            txvDate.setVisibility(View.VISIBLE);
            txvMessage.setVisibility(View.VISIBLE);

            if (listItem.getAuthor() != null) {
                txvName.setText(listItem.getAuthor().getDisplayName() != null ? listItem.getAuthor().getDisplayName() : "");
                // A null or empty avatar loads the default drawable.
                if (listItem.getAuthor().getAvatar() != null) {
                    if (!listItem.getAuthor().getAvatar().isEmpty()) {
                        // Any network type other than GP, including null, loads the avatar URL
                        // directly, with the default drawable as placeholder and error image.
                        if (!"GP".equals(listItem.getAuthor().getSocialNetworkType())) {
                            Picasso.with(context).load(listItem.getAuthor().getAvatar())
                                    .placeholder(R.drawable.no_picture_default)
                                    .error(R.drawable.no_picture_default)
                                    .into(civAuthorPicture);
                        } else {
                            if (listItem.getAuthor().getAvatar().startsWith("https://www.googleapis.com")) {
                                // El avatar es una consulta a la API; se pide la URL real de la imagen
                                Picasso.with(context).cancelRequest(civAuthorPicture);
                                civAuthorPicture.setImageResource(R.drawable.no_picture_default);
                                // The fetched URL only updates the Feed, so this row keeps the
                                // default image until the item is bound again.
                                GetUrlForGooglePlusAccount(listItem);
                            } else {
                                Picasso.with(context).load(listItem.getAuthor().getAvatar())
                                        .placeholder(R.drawable.no_picture_default)
                                        .error(R.drawable.no_picture_default)
                                        .into(civAuthorPicture);
                            }
                        }

                    } else {
                        Picasso.with(context).load(R.drawable.no_picture_default)
                                .placeholder(R.drawable.no_picture_default)
                                .error(R.drawable.no_picture_default)
                                .into(civAuthorPicture);
                    }
                } else {
                    Picasso.with(context).load(R.drawable.no_picture_default).into(civAuthorPicture);
                }
                imgPictureSocial.setVisibility(View.VISIBLE);
                // An unknown network type hides the icon instead of leaving a recycled row's
                // previous icon.
                if ("FB".equals(listItem.getAuthor().getSocialNetworkType()))
                    imgPictureSocial.setImageResource(R.drawable.t_fb_feed);
                else if ("TW".equals(listItem.getAuthor().getSocialNetworkType()))
                    imgPictureSocial.setImageResource(R.drawable.t_tw_feed);
                else if ("GP".equals(listItem.getAuthor().getSocialNetworkType()))
                    imgPictureSocial.setImageResource(R.drawable.t_google_feed);
                else
                    imgPictureSocial.setVisibility(View.INVISIBLE);
            }
            else
                txvName.setText("");
            txvDate.setText(listItem.getDate());
            // The message is parsed as HTML, so tags and entities are rendered rather than shown
            // literally.
            txvMessage.setText(Html.fromHtml(listItem.getMessage()));
        } else {
            imgPictureSocial.setVisibility(View.INVISIBLE);
            txvName.setVisibility(View.INVISIBLE);
            txvDate.setVisibility(View.INVISIBLE);
            txvMessage.setVisibility(View.INVISIBLE);
            Picasso.with(context).load(R.drawable.no_picture_default).into(civAuthorPicture);
        }

        return convertView;
    }

    // Obtiene la URL de la imagen del autor y la guarda como su avatar
    private void GetUrlForGooglePlusAccount(final Feed listItem) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The stored avatar value is itself the request URL; the null argument sends no extra
        // request parameters.
        client.get(listItem.getAuthor().getAvatar(),null,new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try{
                            // A response without an image object leaves the avatar unchanged, so
                            // the item keeps taking the API path. A missing url key throws inside
                            // the try and is ignored.
                            if(response.has("image")){
                                listItem.getAuthor().setAvatar(response.getJSONObject("image").getString("url"));
                            }
                        }catch (Exception e){

                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        return;
                    }
                }
        );
    }
}
