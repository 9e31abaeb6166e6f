/*
 * Shows one hangout video's page, with its title, region, start and end times, a play button and a
 * share button, inside a host streaming activity. onAttach registers the fragment with its host
 * and keeps the host as the video listener, onCreate gets the analytics tracker, and onCreateView
 * binds the views, hides them all and schedules a share-data request. onViewCreated wires the
 * buttons, fills the region and time texts, and starts an oEmbed lookup that overwrites the
 * hangout title. setUserVisibleHint fades the views in one after another whenever the page becomes
 * visible, and resets them to hidden when it does not. The hangout object read from the
 * application is the shared state behind play, share and the title lookup; while it is null, both
 * buttons do nothing.
 */
package com.cyranor.radio.coca_cola.fm_cl.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.CCFMServices;
import com.cyranor.radio.businesslayer.Hangout;
import com.cyranor.radio.businesslayer.ShareData;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.activities.PlayVideoActivity;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingActivity;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingTabletActivity;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.HangoutsFragmentCommunicator;
import com.cyranor.radio.coca_cola.fm_cl.utils.NetworkUtil;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as the host's HangoutsFragmentCommunicator, so the host activity can call RefreshViewValues
 * and UpdateBackground on it.
 */
public class HangoutsSmartphoneFragment extends Fragment implements HangoutsFragmentCommunicator {
    //region VARIABLES
    Tracker googleAnalyticsTracker;
    /**
     * Read from the application in onCreateView. The oEmbed response replaces its title, and while
     * it is null, play and share ignore clicks.
     */
    Hangout currentHangoutInformation;
    /**
     * Filled by GetShareData's success callback. It stays null if the request fails.
     */
    ShareData currentShareData;
    /**
     * Set in onAttach and again in onCreateView from the isTablet boolean resource. It picks the
     * host activity class in onAttach and decides whether UpdateBackground loads a background.
     */
    private boolean IS_TABLET = false;
    /**
     * The host activity cast in onAttach. It stays null if the host does not implement the
     * interface.
     */
    private VideosFragment.OnSelectedVideoListener selectedVideoListener;
    //Information views
    TextView txvHangoutName, txvHangoutRegion, txvHangoutStarts, txvHangoutEnds, txvHangoutStartsRef, txvHangoutEndsRef;
    //Image views
    ImageView imgHangoutPlay, imgShare, imgBackgroundHangout, imgCoca;
    /**
     * Only read by onButtonPressed and reset to null in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    //endregion

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The framework recreates fragments through this no-argument constructor, so inputs must
     * travel in the arguments bundle, as newInstance does.
     */
    public HangoutsSmartphoneFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HangoutsSmartphoneFragment.
     */
    public static HangoutsSmartphoneFragment newInstance(String param1, String param2) {
        HangoutsSmartphoneFragment fragment = new HangoutsSmartphoneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments set before attachment are kept across recreation, which plain fields are not.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was built with the bare constructor instead of newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The activity is attached by now, so getActivity is non-null. The tracker is used each
        // time the page turns visible.
        googleAnalyticsTracker = ((CCFMApplication) getActivity().getApplication()).getTracker(CCFMApplication.TrackerName.APP_TRACKER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        ViewGroup vgrView = (ViewGroup) inflater.inflate(R.layout.fragment_hangouts, container, false);

        // Read on every view creation, so a recreated view shows the hangout the application holds
        // at that moment.
        currentHangoutInformation = CCFMApplication.getHangoutInformation();

        txvHangoutName = (TextView) vgrView.findViewById(R.id.txvHangoutName);
        txvHangoutRegion = (TextView) vgrView.findViewById(R.id.txvHangoutRegion);
        txvHangoutStarts = (TextView) vgrView.findViewById(R.id.txvHangoutStarts);
        txvHangoutEnds = (TextView) vgrView.findViewById(R.id.txvHangoutEnds);

        imgHangoutPlay = (ImageView) vgrView.findViewById(R.id.imgHangoutPlay);
        imgShare = (ImageView) vgrView.findViewById(R.id.imgShare);
        imgBackgroundHangout = (ImageView) vgrView.findViewById(R.id.imgHangoutBackground);
        txvHangoutStartsRef = (TextView) vgrView.findViewById(R.id.txvStartsRef);
        txvHangoutEndsRef = (TextView) vgrView.findViewById(R.id.txvEndsRef);
        imgCoca = (ImageView) vgrView.findViewById(R.id.imageView6);

        // All nine views start hidden. Each one becomes visible only when its own fade animation
        // in setUserVisibleHint ends.
        txvHangoutName.setVisibility(View.INVISIBLE);
        txvHangoutRegion.setVisibility(View.INVISIBLE);
        txvHangoutStarts.setVisibility(View.INVISIBLE);
        txvHangoutEnds.setVisibility(View.INVISIBLE);
        imgHangoutPlay.setVisibility(View.INVISIBLE);
        imgShare.setVisibility(View.INVISIBLE);
        txvHangoutStartsRef.setVisibility(View.INVISIBLE);
        txvHangoutEndsRef.setVisibility(View.INVISIBLE);
        imgCoca.setVisibility(View.INVISIBLE);

        // The same font asset is applied to the text views. The name and region texts are filled
        // in later, in onViewCreated and by the oEmbed callback.
        txvHangoutName.setTypeface(Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Gotham-Book.ttf"));
        txvHangoutRegion.setTypeface(Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Gotham-Book.ttf"));
        txvHangoutStarts.setTypeface(Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Gotham-Book.ttf"));
        txvHangoutEnds.setTypeface(Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Gotham-Book.ttf"));
        txvHangoutRegion.setTypeface(Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Gotham-Book.ttf"));
        txvHangoutStartsRef.setTypeface(Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Gotham-Book.ttf"));
        txvHangoutEndsRef.setTypeface(Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Gotham-Book.ttf"));

        // Reads the same resource as onAttach, so both reads give the same value for this
        // configuration.
        IS_TABLET = getResources().getBoolean(R.bool.isTablet);

        if (IS_TABLET) {
            imgBackgroundHangout.setVisibility(View.INVISIBLE);
        } else {
            imgBackgroundHangout.setVisibility(View.INVISIBLE);
        }

        // The Handler is bound to the main thread's looper, so GetShareData runs there 3000 ms
        // after the view is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetShareData();
            }
        }, 3000);
        return vgrView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imgHangoutPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without hangout information the click is ignored, so no player starts and the
                // host is not notified.
                if (currentHangoutInformation != null) {

                    // When offline, a toast is shown and no activity is started.
                    if (NetworkUtil.getConnectivityStatus(getActivity()) == NetworkUtil.TYPE_NOT_CONNECTED) {
                        Toast.makeText(getActivity(), getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intVideoIntent = new Intent(getActivity(), PlayVideoActivity.class);
                        // PlayVideoActivity receives the code, title, type and share text as
                        // extras under these keys.
                        intVideoIntent.putExtra("YT_CLV", currentHangoutInformation.getCode());
                        intVideoIntent.putExtra("YT_TITLE", currentHangoutInformation.getTitle());
                        intVideoIntent.putExtra("YT_TYPE", "H");

                        // Built at click time, so it carries the oEmbed title if that response has
                        // already arrived.
                        intVideoIntent.putExtra("YT_SHARE", GetShareText());

                        // selectedVideoListener is set only in onAttach when the host
                        // implements the interface. The host is notified before the player starts.
                        selectedVideoListener.PlayVideo();
                        startActivityForResult(intVideoIntent, 654);
                    }
                }
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain-text ACTION_SEND, so the system lets the user pick the target app. Like
                // play, it does nothing while there is no hangout information.
                if (currentHangoutInformation == null) return;
                Intent innSendIntent = new Intent();
                innSendIntent.setAction(Intent.ACTION_SEND);
                innSendIntent.putExtra(Intent.EXTRA_TEXT, GetShareText());
                innSendIntent.setType("text/plain");
                startActivity(innSendIntent);
            }
        });

        // Joins the app-name string, a space and the current country's name. The current country
        // must be non-null here.
        txvHangoutRegion.setText(getString(R.string.CCFM) + " " + CCFMApplication.getCurrentCountry().getCountry_name());

        // Without hangout information, the name and both time texts keep their layout defaults and
        // no lookup is made.
        if (currentHangoutInformation != null) {
            GetVideoInformation(currentHangoutInformation.getCode());
            // Keeps the last five characters and appends " hrs.", then turns hyphens into colons.
            // For example, a value ending in "20-30" becomes "20:30 hrs.". A value shorter than
            // five characters makes substring throw StringIndexOutOfBoundsException.
            txvHangoutStarts.setText((currentHangoutInformation.getStartDate().substring(currentHangoutInformation.getStartDate().length() - 5, currentHangoutInformation.getStartDate().length()) + " hrs.").replace("-", ":"));
            txvHangoutEnds.setText((currentHangoutInformation.getEndDate().substring(currentHangoutInformation.getEndDate().length() - 5, currentHangoutInformation.getEndDate().length()) + " hrs.").replace("-", ":"));
        }

        // The page may have been marked visible before its views existed.
        if (getUserVisibleHint()) {
            // Reruns the visible branch, which was skipped earlier because txvHangoutName was
            // still null.
            setUserVisibleHint(true);
        }
    }

    /**
     * Requires currentHangoutInformation to be non-null. Both callers check it first.
     */
    private String GetShareText() {
        // Joins the first share text, the title, the second share text and the watch URL with the
        // hangout code appended, separated by spaces. For example, texts A and B, title T and code
        // xyz give "A T B" followed by the URL ending in "v=xyz".
        return getResources().getString(R.string.texto_compartir_hangout_1) + " " + currentHangoutInformation.getTitle() + " " + getResources().getString(R.string.texto_compartir_hangout_2) + " https://www.youtube.com/watch?v=" + currentHangoutInformation.getCode();
    }

    /**
     * Asynchronous request through CCFMServices. A failure is ignored and leaves currentShareData
     * as it was.
     */
    private void GetShareData() {
        CCFMServices.getInformationShare(getActivity(), new CCFMServices.IShareInformation() {
            @Override
            public void Success(ShareData shareData) {
                currentShareData = shareData;
            }

            @Override
            public void Failed(String errorMessage) {
            }
        });
    }

    /**
     * This can be called before onCreate and onCreateView, when the tracker and every view field
     * are still null. Both branches then skip their work; onViewCreated runs the visible branch
     * once the views exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // txvHangoutName serves as the marker for all the views, since onCreateView assigns all
        // nine together.
        if (isVisibleToUser && txvHangoutName != null) {

            // Each view needs its own Animation instance, because one instance holds a single
            // start offset and a single listener.
            Animation animationFade1 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_video);
            Animation animationFade2 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_video);
            Animation animationFade3 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_video);
            Animation animationFade4 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_video);
            Animation animationFade5 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_video);
            Animation animationFade6 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_video);
            Animation animationFade7 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_video);
            Animation animationFade8 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_video);
            Animation animationFade9 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_video);

            // The offsets, in milliseconds, stagger the reveal: name at 0, region at 150, imgCoca
            // at 300, play at 450, then share and both labels at 600, and both time values at 750.
            animationFade2.setStartOffset(150);
            animationFade3.setStartOffset(300);
            animationFade4.setStartOffset(450);
            animationFade5.setStartOffset(600);
            animationFade6.setStartOffset(600);
            animationFade7.setStartOffset(600);
            animationFade8.setStartOffset(750);
            animationFade9.setStartOffset(750);

            // The listeners are attached further down in this same call, before any frame is
            // drawn, so each onAnimationEnd still runs.
            txvHangoutName.startAnimation(animationFade1);
            txvHangoutRegion.startAnimation(animationFade2);
            imgCoca.startAnimation(animationFade3);
            imgHangoutPlay.startAnimation(animationFade4);
            imgShare.startAnimation(animationFade5);
            txvHangoutStartsRef.startAnimation(animationFade6);
            txvHangoutEndsRef.startAnimation(animationFade7);
            txvHangoutStarts.startAnimation(animationFade8);
            txvHangoutEnds.startAnimation(animationFade9);

            animationFade1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility switches at the end of each fade, so each element appears in the
                    // order its offset sets.
                    txvHangoutName.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animationFade2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txvHangoutRegion.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animationFade3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imgCoca.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animationFade4.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imgHangoutPlay.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animationFade5.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imgShare.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animationFade6.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txvHangoutStartsRef.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animationFade7.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txvHangoutEndsRef.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animationFade8.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txvHangoutStarts.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animationFade9.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txvHangoutEnds.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Sends a screen-view hit and starts a timed Flurry event each time the page becomes
            // visible.
            googleAnalyticsTracker.setScreenName("Hangout");
            googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());
            FlurryAgent.logEvent("Hangout", true);
        } else {
            // Resets every view to hidden with no running animation, so the next visible call
            // replays the whole sequence from the start.
            if (txvHangoutName != null) {
                txvHangoutName.clearAnimation();
                txvHangoutRegion.clearAnimation();
                txvHangoutStarts.clearAnimation();
                txvHangoutEnds.clearAnimation();
                imgHangoutPlay.clearAnimation();
                imgShare.clearAnimation();
                txvHangoutStartsRef.clearAnimation();
                txvHangoutEndsRef.clearAnimation();
                imgCoca.clearAnimation();

                txvHangoutName.setVisibility(View.INVISIBLE);
                txvHangoutRegion.setVisibility(View.INVISIBLE);
                txvHangoutStarts.setVisibility(View.INVISIBLE);
                txvHangoutEnds.setVisibility(View.INVISIBLE);
                imgHangoutPlay.setVisibility(View.INVISIBLE);
                imgShare.setVisibility(View.INVISIBLE);
                txvHangoutStartsRef.setVisibility(View.INVISIBLE);
                txvHangoutEndsRef.setVisibility(View.INVISIBLE);
                imgCoca.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reloads the two label texts from resources. It touches the views, so the host must call it
     * only after onCreateView.
     */
    @Override
    public void RefreshViewValues() {
        txvHangoutStartsRef.setText(getString(R.string.hangout_inicia));
        txvHangoutEndsRef.setText(getString(R.string.hangout_termina));
    }

    /**
     * Does nothing on phones. On tablets it reloads the background from the stored preference.
     */
    @Override
    public void UpdateBackground() {
        if (IS_TABLET) {
            CheckCurrentBackground();
        }
    }

    private void CheckCurrentBackground() {
        // The path comes from the private PROFILE_SETTINGS preferences. An empty default means no
        // custom background is stored.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("PROFILE_SETTINGS", Context.MODE_PRIVATE);
        String strBackLocation = sharedPref.getString("BACKGROUND_LOCATION", "");
        // An empty path shows the default drawable. A non-empty path whose file is missing leaves
        // the image unchanged.
        if (!"".equals(strBackLocation)) {
            File skinFile = new File(strBackLocation);
            if (skinFile.exists()) {
                // Picasso loads the file asynchronously into the background view and shows the
                // default drawable if loading fails.
                Picasso.with(getActivity()).load(Uri.fromFile(skinFile)).error(R.drawable.back).into(imgBackgroundHangout, new com.squareup.picasso.Callback.EmptyCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        } else {
            imgBackgroundHangout.setImageResource(R.drawable.back);
        }
    }

    /**
     * Queries YouTube's oEmbed endpoint for the hangout code and shows the returned title.
     */
    private void GetVideoInformation(String strHangoutCode) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // The code is substituted for %s in the request URL, and the JSON handler parses the reply
        // into a JSONObject.
        httpClient.get(String.format("http://www.youtube.com/oembed?url=http://www.youtube.com/watch?v=%s&format=json", strHangoutCode), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // Writes into the shared Hangout object, so later play intents and share texts
                    // use this title. A reply without "title" throws JSONException, which is
                    // caught, and the name stays unchanged.
                    currentHangoutInformation.setTitle(response.getString("title"));
                    txvHangoutName.setText(currentHangoutInformation.getTitle());
                    // Marks the view selected, which a marquee-ellipsized TextView needs before it
                    // will scroll.
                    txvHangoutName.setSelected(true);
                } catch (Exception e) {

                }
            }

            // On failure the title and the name view are left as they were.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    /**
     * Forwards the URI only when a listener is set; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A ClassCastException here skips all remaining assignments. A host without the interface
        // leaves selectedVideoListener null and the communicator unregistered, and a wrong
        // activity class leaves only the communicator unset.
        try {
            selectedVideoListener = (VideosFragment.OnSelectedVideoListener) activity;
            // Read here, since onCreateView runs after onAttach.
            IS_TABLET = activity.getResources().getBoolean(R.bool.isTablet);
            // A phone must be hosted by StreamingActivity and a tablet by StreamingTabletActivity.
            // The cast host then holds this fragment as its communicator.
            if (!IS_TABLET) {
                ((StreamingActivity) getActivity()).hangoutsFragmentCommunicator = this;
            } else {
                ((StreamingTabletActivity) getActivity()).hangoutsFragmentCommunicator = this;
            }
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the interaction listener that onButtonPressed reads.
        mListener = null;
    }

    /**
     * The callback that onButtonPressed forwards its URI to.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
