/*
 * Shows a pull-to-refresh list of comments from a remote comments service, plus a write-post
 * button that hands off to the host activity. The first load, GetCollectionID, calls a bootstrap
 * endpoint that returns a collection id, a starting event id and the initial comment tree.
 * GetRecurringComments flattens that tree depth-first into lstFeeds. Later refreshes, through
 * GetLastComments, poll for events after LAST_EVENT_ID and put new comments at the front of the
 * same list. firstLoadSuccess decides which request a refresh makes, and pager visibility changes
 * rebind the adapter and report screen views to analytics.
 */
package com.cyranor.radio.coca_cola.fm_cl.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.CCFMServices;
import com.cyranor.radio.businesslayer.Autor;
import com.cyranor.radio.businesslayer.Feed;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingActivity;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.OnPostNewFeedListener;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.SocialFeedFragmentCommunicator;
import com.cyranor.radio.pulltorefresh.PullToRefreshListView;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SocialFeedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SocialFeedFragment extends Fragment implements SocialFeedFragmentCommunicator
{
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Set in onAttach by casting the host activity; it receives the post-start call from the write
     * button and the comments appear and disappear calls from setUserVisibleHint.
     */
    private OnPostNewFeedListener  postListener;
    PullToRefreshListView lsvLista;

    RelativeLayout rltWriteFeed;

    /**
     * Read from a boolean resource in both onAttach and onCreateView. On a tablet the player area
     * is hidden, the write bar is not hidden at start, and the list is bound without waiting for
     * the visibility hint.
     */
    boolean IsTablet = false;

    /**
     * Replaced on each ShowInListView call, and every instance wraps the same lstFeeds object, so
     * GetLastComments adds to lstFeeds and then notifies whichever adapter was built last.
     */
    FeedsListAdapter adapter;


    /**
     * Together these form the polling URL path. Both are set by the bootstrap reply, LAST_EVENT_ID
     * then moves to maxEventId after each poll, and both are read back from CCFMApplication when
     * the view is rebuilt over kept data.
     */
    private String LAST_EVENT_ID = "";
    private String COLLECTION_ID = "";
    Tracker googleAnalyticsTracker;

    /**
     * A field of the fragment object, so it keeps its entries across view re-creation, and
     * onViewCreated uses its size to decide whether to bootstrap again.
     */
    List<Feed> lstFeeds = new ArrayList<Feed>();
    /**
     * Becomes true only after the bootstrap reply has been parsed without an exception, and is
     * never reset.
     */
    private boolean firstLoadSuccess = false;

    RelativeLayout layoutPlayerReference;

    /**
     * Year, month and day separated by " / ", then five spaces and a 24-hour time, in the device's
     * default time zone.
     */
    SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyy / MM / dd     HH:mm");

    public SocialFeedFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SocialFeedFragment.
     */
    public static SocialFeedFragment newInstance(String param1, String param2)
    {
        SocialFeedFragment fragment = new SocialFeedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The fragment is attached by onCreate, so getActivity() returns the host. The tracker
        // fetched here is used by setUserVisibleHint.
        CCFMApplication application = (CCFMApplication)getActivity().getApplication();

        googleAnalyticsTracker = application.getTracker(CCFMApplication.TrackerName.APP_TRACKER);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        IsTablet = getResources().getBoolean(R.bool.isTablet);

        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_social_feed, container, false);

        layoutPlayerReference = (RelativeLayout)view.findViewById(R.id.rltPlayer);

        if(IsTablet)
        {
            layoutPlayerReference.setVisibility(View.GONE);
        }

        lsvLista = (PullToRefreshListView) view.findViewById(R.id.lsvSFFeeds);

        // The list stays invisible until a bootstrap succeeds or the page becomes visible with
        // data.
        lsvLista.setVisibility(View.INVISIBLE);

        rltWriteFeed = (RelativeLayout)view.findViewById(R.id.layoutWriteFeed);

        final ImageButton imgWritePost= (ImageButton)view.findViewById(R.id.imgWritePost);

        // On a phone the write bar stays hidden until setUserVisibleHint shows it or the slide-in
        // animation in ShowInListView ends.
        if(!IsTablet)
        {
            rltWriteFeed.setVisibility(View.INVISIBLE);
        }

        imgWritePost.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Passes the button's top and bottom edges, in pixels relative to its parent, to
                // the host activity.
                postListener.OnPostStarted(imgWritePost.getTop(), imgWritePost.getBottom());
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Before the first successful bootstrap, a pull retries the bootstrap instead of polling,
        // because the polling URL needs COLLECTION_ID.
        lsvLista.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if(firstLoadSuccess) {
                    GetLastComments();
                } else {
                    GetCollectionID();
                }
            }
        });

        // An empty list means no data yet, either on first creation or after a failed load.
        // Otherwise the view is being rebuilt over kept comments, so the ids are read back instead
        // of being fetched again.
        if(lstFeeds.size() == 0)
        {
            GetCollectionID();
        }
        else
        {
            COLLECTION_ID = CCFMApplication.getCollectionId();
            LAST_EVENT_ID = CCFMApplication.getLastEventId();

            // On a phone the list is rebound later, in setUserVisibleHint, when the page becomes
            // visible.
            if(IsTablet)
                ShowInListView(lstFeeds);
        }
    }

    @Override
    public void RefreshListView()
    {
        // Does nothing until a view exists and an adapter is bound. setUserVisibleHint clears the
        // adapter while the page is hidden, so calls from the host activity are ignored then.
        if(lsvLista!=null && lsvLista.getAdapter() != null)
        {
            if(firstLoadSuccess)
            {
                GetLastComments();
            }
            else
            {
                GetCollectionID();
            }
        }
    }

    private void GetLastComments()
    {
        AsyncHttpClient ahcClient = new AsyncHttpClient();

        // The path is collection id then last event id. For example, collection "c1" and event
        // "e9" give .../collection/c1/e9/. The reply's maxEventId becomes the event id of the next
        // request.
        String strURL = String.format("http://stream1.radio-comments.example/v3.1/collection/%s/%s/",COLLECTION_ID,LAST_EVENT_ID);

        ahcClient.setTimeout(5000);

        ahcClient.get(strURL, null, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);

                // A reply with a "timeout" key leaves the list unchanged, but the pull indicator
                // is still stopped below.
                if(!response.has("timeout"))
                {
                    try
                    {
                        JSONObject jsoData = response.getJSONObject("data");
                        LAST_EVENT_ID = jsoData.getString("maxEventId");
                        JSONObject jsoStates = jsoData.getJSONObject("states");
                        JSONObject jsoAutors = jsoData.getJSONObject("authors");

                        // "states" is an object keyed by id, and each entry's "content" describes
                        // one comment. Entries with no authorId, or whose author has no display
                        // name, are skipped. Each kept comment is inserted at index 0, so within
                        // one batch the key iterated last ends up on top. For example, keys a then
                        // b give b, a, followed by the older comments.
                        Iterator iter = jsoStates.keys();
                        String strKey = "";
                        while (iter.hasNext())
                        {
                            strKey = (String) iter.next();
                            JSONObject jsoFeed = jsoStates.getJSONObject(strKey);
                            JSONObject jsoContent = jsoFeed.getJSONObject("content");

                            if(jsoContent.has("authorId"))
                            {
                                Autor author = GetAuthorForId(jsoContent.getString("authorId"),jsoAutors);

                                if(author != null && author.getDisplayName() != null && !author.getDisplayName().isEmpty())
                                {
                                    Feed newFeed = new Feed();
                                    newFeed.setId(jsoContent.getString("id"));
                                    newFeed.setAuthor(author);
                                    newFeed.setMessage(jsoContent.has("bodyHtml")?jsoContent.getString("bodyHtml"):"");

                                    newFeed.setDate(jsoContent.has("createdAt")?convertTimestampToDate(jsoContent.getString("createdAt")):"");

                                    // Newest comments go on top
                                    lstFeeds.add(0, newFeed);
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }
                    catch (Exception e){}
                }

                // The success callback and both failure callbacks end the pull so the refresh
                // indicator never stays spinning.
                lsvLista.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                lsvLista.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                lsvLista.onRefreshComplete();
            }
        });
    }

    /**
     * Builds a fresh adapter over the shared list and turns on item animation. It also slides the
     * write bar in from the bottom and makes it visible when that animation ends.
     */
    private void ShowInListView(List<Feed> lstFeeds)
    {
        adapter = new FeedsListAdapter(getActivity(), lstFeeds);

        lsvLista.setAdapter(adapter);

        lsvLista.setShowAnimation(true);

        Animation aniSlideFromBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);

        rltWriteFeed.startAnimation(aniSlideFromBottom);

        aniSlideFromBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rltWriteFeed.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The Handler binds to the looper of the calling thread. After 2000 ms it asks the adapter
        // for a view at every position and clears any animation on it.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i=0; i< adapter.getCount(); ++i)
                {
                    View listItem = adapter.getView(i, null, lsvLista);
                    if(listItem!=null)
                        listItem.clearAnimation();
                }
            }
        }, 2000);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // A pager can call this before onCreateView, while lsvLista is still null, and then
        // nothing beyond the super call happens.
        super.setUserVisibleHint(isVisibleToUser);
        if(lsvLista!=null)
        {
            if(isVisibleToUser)
            {
                if(lstFeeds!= null)
                {
                    if(lstFeeds.size()>0)
                    {
                        // The adapter is rebuilt on every show, because hiding the page sets it to
                        // null.
                        lsvLista.setVisibility(View.VISIBLE);

                        ShowInListView(lstFeeds);
                    }
                    else
                    {
                        lsvLista.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    lsvLista.setVisibility(View.INVISIBLE);
                }

                rltWriteFeed.setVisibility(View.VISIBLE);

                if(postListener!=null)
                    postListener.OnCommentsAppear();

                // Each time the page shows, this logs a screen view named "Comentarios" to Google
                // Analytics and starts a timed Flurry event of the same name.
                googleAnalyticsTracker.setScreenName("Comentarios");
                googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());

                FlurryAgent.logEvent("Comentarios", true);
            }
            else
            {
                if(lsvLista!=null)
                {
                    lsvLista.setVisibility(View.INVISIBLE);
                    rltWriteFeed.setVisibility(View.INVISIBLE);
                    // Detaching the adapter makes RefreshListView a no-op until the page is shown
                    // again.
                    lsvLista.setAdapter(null);
                }
                if(postListener!=null)
                    postListener.OnCommentsDissapear();
            }
        }
    }

    @Override
    public void ShowAnimationAfterLoadNewFeeds(boolean show)
    {
        // Only toggles the list's item-animation flag, and does nothing before the view exists.
        if(lsvLista!=null)
            lsvLista.setShowAnimation(show);
    }

    private void GetCollectionID()
    {
        AsyncHttpClient ahcClient = new AsyncHttpClient();

        ahcClient.setTimeout(5000);

        // The country-specific code from CCFMServices goes into the bootstrap URL as one path
        // segment.
        String strBase64Code = CCFMServices.GetBase64BootstrapUrl(CCFMApplication.getCurrentCountry());

        String strURL = String.format("http://bootstrap.radio-comments.example/bs3/network.radio-comments.example/YOUR_SITE_ID/%s/init",strBase64Code);

        ahcClient.get(strURL, null, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);

                try
                {
                    // The reply must contain collectionSettings.collectionId,
                    // collectionSettings.event, headDocument.content and headDocument.authors. If
                    // any is missing, the exception skips the rest of this block and leaves
                    // firstLoadSuccess false, so the next refresh bootstraps again.
                    JSONObject jsoCollectionSettings = response.getJSONObject("collectionSettings");

                    String strCollectionID = jsoCollectionSettings.getString("collectionId");
                    String strLastEventId = jsoCollectionSettings.getString("event");

                    COLLECTION_ID = strCollectionID;
                    LAST_EVENT_ID = strLastEventId;
                    // Only the collection id is stored in the application here, while
                    // onViewCreated reads both ids back.
                    CCFMApplication.setCollectionId(strCollectionID);

                    JSONObject jsoHeadDocument = response.getJSONObject("headDocument");

                    JSONArray jsaContent = jsoHeadDocument.getJSONArray("content");

                    JSONObject jsoAutors = jsoHeadDocument.getJSONObject("authors");

                    // Appends to whatever lstFeeds already holds.
                    GetRecurringComments(jsaContent,lstFeeds,jsoAutors);

                    lsvLista.setVisibility(View.VISIBLE);

                    firstLoadSuccess = true;

                    // A phone shows the list here too when its page is already on screen.
                    if(IsTablet || getUserVisibleHint())
                    {
                        ShowInListView(lstFeeds);
                    }
                }
                catch (Exception ex)
                {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // A failed bootstrap hides the list and leaves firstLoadSuccess false.
                lsvLista.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);

                lsvLista.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Adds comments in depth-first pre-order. For example, A with reply B, where B has reply C,
     * followed by D, yields A, B, C, D. A comment needs both authorId and bodyHtml and an author
     * with a non-empty display name, otherwise it is dropped together with its replies. An
     * exception stops only the level where it happens: a child call catches its own, and the
     * parent loop then carries on.
     */
    public void GetRecurringComments(JSONArray jsaArrayComments, List<Feed> lstFeeds,JSONObject jsoAutors)
    {
        try
        {
            for(int i=0;i<jsaArrayComments.length();i++)
            {
                JSONObject jsoComment = jsaArrayComments.getJSONObject(i);

                JSONObject jsoContent = jsoComment.getJSONObject("content");

                if(jsoContent.has("authorId") && jsoContent.has("bodyHtml"))
                {
                    Autor author = GetAuthorForId(jsoContent.getString("authorId"),jsoAutors);

                    if(author!=null && author.getDisplayName()!=null && !author.getDisplayName().isEmpty())
                    {
                        Feed feed = new Feed();

                        feed.setId(jsoContent.getString("id"));
                        feed.setAuthor(author);
                        feed.setMessage(jsoContent.has("bodyHtml")?jsoContent.getString("bodyHtml"):"");

                        feed.setDate(jsoContent.has("createdAt")?convertTimestampToDate(jsoContent.getString("createdAt")):"");

                        lstFeeds.add(feed);

                        // Replies are added right after their parent comment
                        if(jsaArrayComments.getJSONObject(i).has("childContent"))
                        {
                            JSONArray jsaChildComments = jsaArrayComments.getJSONObject(i).getJSONArray("childContent");

                            if(jsaChildComments!=null && jsaChildComments.length()>0)
                            {
                                GetRecurringComments(jsaChildComments,lstFeeds,jsoAutors);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ew) {}
    }

    /**
     * Treats the string as whole seconds and multiplies by 1000 for Date's milliseconds, so "60"
     * becomes 60000 ms. A non-numeric value throws NumberFormatException to the caller's catch.
     */
    private String convertTimestampToDate(String strTimestamp)
    {
        return sdfFormat.format(new Date(Long.parseLong(strTimestamp) * 1000));
    }

    /**
     * Returns null when the authors object has no entry for the id. If "id" or "displayName" is
     * missing, an Autor with a null display name comes back, and the callers drop it.
     */
    private Autor GetAuthorForId(String strID, JSONObject jsoAutors)
    {
        Autor author = null;

        try
        {
            JSONObject jsoAutor = jsoAutors.getJSONObject(strID);

            if(jsoAutor!=null)
            {
                author = new Autor();

                author.setId(jsoAutor.getString("id"));
                author.setDisplayName(jsoAutor.getString("displayName"));

                // The social id is the text between the three-character prefix and the '@'. For
                // example, "FB-12345@x" has '@' at index 8, so substring(3, 8) is "12345". With no
                // '@', indexOf gives -1 and substring throws, leaving the network type set but no
                // avatar.
                int ccfmAt = strID.indexOf("@");

                // Author ids look like "<network>-<social id>@<domain>"
                if(strID.startsWith("FB-"))
                {
                    author.setSocialNetworkType("FB");

                    String strSocialID = strID.substring(3,ccfmAt);
                    String strSocialPictureUrl = "https://graph.facebook.com/"+strSocialID+"/picture?type=large";
                    author.setAvatar(strSocialPictureUrl);
                }
                else if(strID.startsWith("TW-"))
                {
                    author.setSocialNetworkType("TW");

                    String strSocialID = strID.substring(3,ccfmAt);
                    String strSocialPictureUrl = String.format("http://avatars.io/twitter/%s?size=large",strSocialID);


                    author.setAvatar(strSocialPictureUrl);
                }
                else if(strID.startsWith("GP-"))
                {
                    author.setSocialNetworkType("GP");

                    String strSocialID = strID.substring(3,ccfmAt);
                    // The avatar becomes an API query URL built from the id that asks only for the
                    // image field.
                    String strSocialPictureUrl = String.format("https://www.googleapis.com/plus/v1/people/%s?fields=image&key=YOUR_GOOGLE_API_KEY",strSocialID);
                    author.setAvatar(strSocialPictureUrl);
                }
                // Default avatar
                else
                {
                    // Ids without a known prefix take the "avatar" string from the author's entry.
                    author.setAvatar(jsoAutor.getString("avatar"));
                }
            }
        }
        catch (Exception ex)
        {
        }

        return author;
    }

    /**
     * Passes the uri on only when a listener is set.
     */
    public void onButtonPressed(Uri uri)
    {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // If the host does not implement OnPostNewFeedListener, the ClassCastException is
            // caught here, and postListener and IsTablet keep their earlier values.
            postListener = (OnPostNewFeedListener)activity;
            // Read here, since onCreateView runs after onAttach.
            IsTablet = activity.getResources().getBoolean(R.bool.isTablet);
            // On a phone the fragment registers itself on StreamingActivity so the activity can
            // call RefreshListView and ShowAnimationAfterLoadNewFeeds on it.
            if(!IsTablet)
            {
                ((StreamingActivity)getActivity()).socialFeedFragmentCommunicator = this;
            }
        }
        catch(ClassCastException ex)
        {
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    /**
     * Lets an interaction in this fragment be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener
    {
        public void onFragmentInteraction(Uri uri);
    }

}
