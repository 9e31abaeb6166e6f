/*
 * Runs the live radio screen: a spinning disk showing the current track's artwork with its title
 * circling around it, the current program's host, schedule and alarm toggle, and a sliding
 * carousel of social comments. Once the view exists, a now-playing request starts a 20-second
 * poll, and each parsed response updates the title, the artwork and the host activity. A delayed
 * feed request fills lstFeeds and starts the comment carousel. An intro animation pulses two
 * border rings until the host activity allows playback to start or reports the stream unavailable;
 * FinishBufferAnimation then sets bufferingFinished, which gates the rotation and album
 * animations. The host activity drives play, pause, program and alarm state through the
 * StreamingFragmentCommunicator methods, and this fragment reports back through
 * OnStreamingFragmentInteractionListener.
 */
package com.cyranor.radio.coca_cola.fm_cl.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.CCFMServices;
import com.cyranor.radio.CocaFMRestClient;
import com.cyranor.radio.businesslayer.Autor;
import com.cyranor.radio.businesslayer.Country;
import com.cyranor.radio.businesslayer.Feed;
import com.cyranor.radio.businesslayer.Program;
import com.cyranor.radio.businesslayer.ShareData;
import com.cyranor.radio.businesslayer.TrackContent;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.activities.AppRater;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingActivity;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.OnPostNewFeedListener;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.StreamingFragmentCommunicator;
import com.cyranor.radio.coca_cola.fm_cl.utils.AlarmasManager;
import com.cyranor.radio.coca_cola.fm_cl.utils.Foreground;
import com.cyranor.radio.coca_cola.fm_cl.utils.NetworkUtil;
import com.cyranor.radio.coca_cola.fm_cl.views.AlarmDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.AlertaEliminadaDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.CircularImageView;
import com.cyranor.radio.coca_cola.fm_cl.views.CircularTextView;
import com.cyranor.radio.coca_cola.fm_cl.views.NoInternetConnectionDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.RotacionAnimacion;
import com.cyranor.radio.coca_cola.fm_cl.views.ShareIntentListAdapter;
import com.cyranor.radio.coca_cola.fm_cl.views.SquareView;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreate retains the instance, so fields such as bufferingFinished, lstFeeds, booIsRunning and
 * hndHandlerStatusTrack outlive a view made again. The view fields are bound afresh in each
 * onCreateView.
 */
public class StreamingFragment extends Fragment implements StreamingFragmentCommunicator {
    private OnStreamingFragmentInteractionListener onStreamingFragmentInteractionListener;
    private ImageView imbShare, imgDisco, imgBorderDisk, imgBorderRedCircle, imgDiscoWhiteToFade, imgRedCircle;
    private RelativeLayout layoutContenidoTopAnimacion, layoutDiskContainer;
    private CircularImageView civAlbumPicture;
    private CircularImageView imgHostPicture;
    private RelativeLayout rltOverlay;
    /**
     * Holds the text last put on the circular title. Share compares it with the default string to
     * choose between program wording and track wording.
     */
    private String strTextoActual = "";
    private int intWidthDisco, intHeightDisco;
    private ImageButton imbPlayPause;
    private TextView txvProgramAndHost, txvSchedual;
    private ImageView imbAlarm;
    /**
     * Posts the two-second pause between a comment finishing its slide in and starting its slide
     * out.
     */
    private final Handler mHandler = new Handler();
    private RelativeLayout.LayoutParams layoutParamsDefaultPlaceholder;
    /**
     * Set by the first run of CheckStatusTrack. UpdateViewsForNowPlaying starts the poll only
     * while this is false, so later responses do not start a second polling chain.
     */
    private boolean booIsRunning = false;
    private ImageView imgFeedAuthorPicture;
    private CircularImageView civFotoAutor;
    /**
     * booIsPlaying starts true to match the pause icon set in HideFirstLayoutAnimations and
     * ResumeViews; the play/pause click reads it to decide which way to toggle.
     */
    private boolean booAlarmaActivada = false, booIsPlaying = true;
    private ImageButton imbNewComment;
    private TranslateAnimation translateFeed;
    private TranslateAnimation translateTextFeed;
    /**
     * Index into lstFeeds of the comment on screen. It is advanced after each slide out and
     * wrapped back to 0 in UpdateFeedsData.
     */
    private int currentFeed = 0;
    private TextView txvFeedMessage;
    private TextView txvFeedAuthorName;
    private RelativeLayout layoutAuthorPicture;
    private RelativeLayout layoutSocialFeeds;
    private ImageView imgFeedSocialIcon;
    private RelativeLayout layoutShare;
    /**
     * Formats comment times in the device's default time zone. convertTimestampToDate passes it
     * milliseconds built from a seconds value.
     */
    private SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyy / MM / dd     HH:mm");
    private RotacionAnimacion diskRotation;
    /**
     * Stays null until ShowCurrentProgram runs. Until then the alarm methods and the id checks in
     * UpdateAlarmsActivated and DisableProgram do nothing.
     */
    private Program prgCurrentProgram = null;
    private boolean VideoStarted = false;
    private Handler hndHandlerStatusTrack;
    /**
     * Set only when a host picture download succeeds in UpdateViewsForProgram, then handed to
     * AlarmDialog. Until that happens the dialog receives null.
     */
    private File filHostPictureFile;
    Tracker googleAnalyticsTracker;
    private String strProgramName = "";
    private String strHostName = "";
    private String strArtistName = "";
    private String strTrackTitle = "";
    private String defaultTitle = "";
    AlarmDialog activationDialog;
    AlertaEliminadaDialog eliminationDialog;
    NoInternetConnectionDialog dialog;
    ShareIntentListAdapter objShareIntentListAdapter;
    private View mainView;
    private boolean streamingWasPlaying = false;

    Animation animationFadeText,
            animationFadeDisco,
            animationAlbumPicture,
            animationWaveMask,
            animationFadeContenedorTop,
            animationFadeButtons,
            animationProgramBar,
            animationBorderDisk,
            animationBorderRedCircle,
            animationFadeFromTop;

    /**
     * False during the buffering intro. Once FinishBufferAnimation sets it, the border pulse
     * methods stop restarting, and the rotation, album and white-disk methods start to act.
     */
    boolean bufferingFinished = false;
    private RelativeLayout layoutCircularTextContainer;
    private SquareView scuareView;
    private CircularTextView circularText;
    private TrackContent trcNowPlayingContent;
    private ShareData currentShareData;
    private RelativeLayout layoutWaveMask, layoutNewComment;
    private RotacionAnimacion textRotation;
    private List<Feed> lstFeeds;
    private LinearLayout layoutProgramBar;
    private Country cntCurrentCountry;
    /**
     * Set by GetCollectionID and cleared nowhere in this class, so only one feed request is sent
     * per fragment instance, even after a failure.
     */
    boolean isDownloadingFeeds = false;
    private OnPostNewFeedListener postListener;

    // Polls the now playing service every 20 seconds
    Runnable CheckStatusTrack = new Runnable() {
        @Override
        public void run() {
            // Marks the poll as started before the first request, so the response handled by
            // UpdateViewsForNowPlaying does not run this Runnable again.
            booIsRunning = true;
            GetNowPlayingContent(cntCurrentCountry);
            // The Runnable posts itself, so the poll keeps going until onDestroy removes it from
            // hndHandlerStatusTrack.
            hndHandlerStatusTrack.postDelayed(this, 20000);
        }
    };
    /**
     * Set by the host activity through allowStartPlayingAnimation. AnimateBorderDisk reads it at
     * the end of each disk ring cycle to decide whether to keep pulsing or end the intro.
     */
    private boolean allowStartAnimation = false;

    /**
     * Holds the instance most recently created by newInstance.
     */
    private static StreamingFragment fragment;

    public static StreamingFragment newInstance() {
        fragment = new StreamingFragment();
        return fragment;
    }

    public StreamingFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so its onCreate and onDestroy run once
        // for the screen's whole life, not once per rotation.
        setRetainInstance(true);

        googleAnalyticsTracker = ((CCFMApplication) getActivity().getApplication()).getTracker(
                CCFMApplication.TrackerName.APP_TRACKER);
        // AppRater receives the hosting activity for both of its parameters.
        AppRater.app_launched(getActivity(), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             android.os.Bundle savedInstanceState) {
        // Inflate the layout for this fragment
            mainView = getActivity().getLayoutInflater().inflate(R.layout.streaming_fragment_view_v21, container, false);
            // Clears the root background set by the inflated layout.
            RelativeLayout appRoot = (RelativeLayout) mainView.findViewById(R.id.mainLayout);
            appRoot.setBackground(null);
            layoutDiskContainer = (RelativeLayout) mainView.findViewById(R.id.layoutDiskContainer);

            imgDisco = (ImageView) mainView.findViewById(R.id.imgAlbumPlaceholder);
            civAlbumPicture = (CircularImageView) mainView.findViewById(R.id.civAlbumPicture);
            imbPlayPause = (ImageButton) mainView.findViewById(R.id.imbPlayPause);
            txvProgramAndHost = (TextView) mainView.findViewById(R.id.txvProgramAndHost);
            txvSchedual = (TextView) mainView.findViewById(R.id.txvSchedual);
            imbAlarm = (ImageView) mainView.findViewById(R.id.imbAlarm);
            layoutAlarm = (RelativeLayout) mainView.findViewById(R.id.layoutAlarm);
            layoutShare = (RelativeLayout) mainView.findViewById(R.id.layoutShare);
            imgHostPicture = (CircularImageView) mainView.findViewById(R.id.civHostPicture);
            rltOverlay = (RelativeLayout) mainView.findViewById(R.id.layoutOverlay);

            imgFeedAuthorPicture = (ImageView) mainView.findViewById(R.id.imgFeedAuthorPicture);
            civFotoAutor = (CircularImageView) mainView.findViewById(R.id.civFeedAuthorPicture);
            // Shows the default avatar until the first comment's picture is loaded by Picasso.
            civFotoAutor.setImageResource(R.drawable.no_avatar_default);
            layoutAuthorPicture = (RelativeLayout) mainView.findViewById(R.id.layoutAuthorPicture);
            imbNewComment = (ImageButton) mainView.findViewById(R.id.imbNewComment);
            txvFeedAuthorName = (TextView) mainView.findViewById(R.id.txvFeedAuthorName);
            txvFeedMessage = (TextView) mainView.findViewById(R.id.txvFeedMessage);
            layoutSocialFeeds = (RelativeLayout) mainView.findViewById(R.id.layoutSocialFeeds);
            imgFeedSocialIcon = (ImageView) mainView.findViewById(R.id.imgFeedSocialIcon);
            layoutCircularTextContainer = (RelativeLayout) mainView.findViewById(R.id.layoutCircularTextContainer);
            scuareView = (SquareView) mainView.findViewById(R.id.scuareView);
            imbShare = (ImageView) mainView.findViewById(R.id.imbShare);
            // Both the icon and the layout around it open the same share flow, which gives a
            // larger touch area.
            imbShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Share();
                }
            });
            layoutShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Share();
                }
            });

            layoutWaveMask = (RelativeLayout) mainView.findViewById(R.id.layoutWaveMask);
            layoutContenidoTopAnimacion = (RelativeLayout) mainView.findViewById(R.id.layoutContenidoTopAnimacion);
            // The intro overlays start visible. StartAnimations and FadeBackground then hide them
            // once their animations end.
            layoutContenidoTopAnimacion.setVisibility(View.VISIBLE);
            layoutWaveMask.setVisibility(View.VISIBLE);

            layoutNewComment = (RelativeLayout) mainView.findViewById(R.id.relativeLayout7);

            // Sizes that depend on the measured disk are only known after layout, so the circular
            // text, the rotations and the play button size are built in this listener.
            ViewTreeObserver vtoImgDisco = imgDisco.getViewTreeObserver();
            vtoImgDisco.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists only from API 16. Older versions use the
                    // deprecated name. Removing the listener keeps later layout passes from adding
                    // another CircularTextView to the container.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        layoutDiskContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        layoutDiskContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    intWidthDisco = imgDisco.getMeasuredWidth();
                    intHeightDisco = imgDisco.getMeasuredHeight();

                    int intWidthContenedorDisco = scuareView.getMeasuredWidth();
                    int intHeightContenedorDisco = scuareView.getMeasuredHeight();

                    // Centres the text circle in the square container, with a radius 10 px beyond
                    // the disk. For example, a 400x400 container and a 300 px tall disk give a
                    // centre at (200, 200) and a radius of 160.
                    circularText = new CircularTextView(getActivity(), intWidthContenedorDisco / 2, intHeightContenedorDisco / 2, (intHeightDisco / 2 + 10));
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(intWidthContenedorDisco, intHeightContenedorDisco);
                    circularText.setLayoutParams(layoutParams);
                    // The rule is added to the params object already set on circularText, so it
                    // still applies when addView triggers the next layout.
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    layoutCircularTextContainer.addView(circularText);

                    circularText.setVisibility(View.INVISIBLE);
                    civAlbumPicture.setVisibility(View.INVISIBLE);

                    // The text turns from 0 to -360 while the disk turns from 0 to 360, so the two
                    // spin in opposite directions. Each takes 10 s per turn, runs linearly and
                    // repeats without end.
                    textRotation = new RotacionAnimacion(0, -360,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    textRotation.setRepeatCount(Animation.INFINITE);
                    textRotation.setDuration(10000);
                    textRotation.setInterpolator(new LinearInterpolator());

                    diskRotation = new RotacionAnimacion(0, 360,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    diskRotation.setRepeatCount(Animation.INFINITE);
                    diskRotation.setDuration(10000);
                    diskRotation.setInterpolator(new LinearInterpolator());

                    // The play/pause button is a quarter of the disk on each side. A 300x300 disk
                    // gives a 75x75 button.
                    RelativeLayout.LayoutParams layoutImgPlayPause = new RelativeLayout.LayoutParams(intWidthDisco / 4, intHeightDisco / 4);
                    layoutImgPlayPause.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    imbPlayPause.setLayoutParams(layoutImgPlayPause);

                    // UpdateViewsForNowPlaying may have built these params first if a response
                    // came before layout; those are kept. Otherwise a square of the smaller disk
                    // side, aligned to the disk container, is built here.
                    if (layoutParamsDefaultPlaceholder == null) {
                        int lado = Math.min(intWidthDisco, intHeightDisco);
                        layoutParamsDefaultPlaceholder = new RelativeLayout.LayoutParams(lado, lado);
                        layoutParamsDefaultPlaceholder.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                        layoutParamsDefaultPlaceholder.addRule(RelativeLayout.CENTER_VERTICAL);
                        layoutParamsDefaultPlaceholder.addRule(RelativeLayout.CENTER_HORIZONTAL);

                        layoutParamsDefaultPlaceholder.addRule(RelativeLayout.ALIGN_TOP, layoutDiskContainer.getId());
                        layoutParamsDefaultPlaceholder.addRule(RelativeLayout.ALIGN_BOTTOM, layoutDiskContainer.getId());
                        layoutParamsDefaultPlaceholder.addRule(RelativeLayout.ALIGN_LEFT, layoutDiskContainer.getId());
                        layoutParamsDefaultPlaceholder.addRule(RelativeLayout.ALIGN_RIGHT, layoutDiskContainer.getId());
                    }
                    // The placeholder disk is prepared but kept invisible; the rotation started in
                    // FadeAlbumPicture is what runs on this view after buffering.
                    civAlbumPicture.setImageResource(R.drawable.disco_placeholder);
                    civAlbumPicture.setLayoutParams(layoutParamsDefaultPlaceholder);
                    civAlbumPicture.setVisibility(View.INVISIBLE);
                }
            });

            // The carousel slides in from one display width to the right; the text starts 100 px
            // further out and takes 900 ms instead of 750 ms, so it trails the picture. On a 1080
            // px wide display the picture starts at 1080 and the text at 1180.
            int intDispalyAncho = getDisplayWidth(getActivity());

            translateFeed = new TranslateAnimation(intDispalyAncho, imgFeedAuthorPicture.getX(), imgFeedAuthorPicture.getY(), imgFeedAuthorPicture.getY());
            translateFeed.setDuration(750);

            translateTextFeed = new TranslateAnimation(intDispalyAncho + 100, txvFeedAuthorName.getX(), txvFeedAuthorName.getY(), txvFeedAuthorName.getY());
            translateTextFeed.setDuration(900);

            // Slide-out animations move the comment one display width off to the left. The text
            // takes 1000 ms against 750 ms for the picture.
            final TranslateAnimation hideTranslateFeed = new TranslateAnimation(imgFeedAuthorPicture.getX(), -intDispalyAncho, imgFeedAuthorPicture.getY(), imgFeedAuthorPicture.getY());
            hideTranslateFeed.setDuration(750);

            final TranslateAnimation hideTranslateTextFeed = new TranslateAnimation(txvFeedAuthorName.getX(), -intDispalyAncho, txvFeedAuthorName.getY(), txvFeedAuthorName.getY());
            hideTranslateTextFeed.setDuration(1000);

            // The carousel is a loop of two listeners: the end of the slide in posts the slide out
            // two seconds later, and the end of the slide out shows the next comment and slides it
            // in.
            translateFeed.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutAuthorPicture.startAnimation(hideTranslateFeed);
                            txvFeedAuthorName.startAnimation(hideTranslateTextFeed);
                            txvFeedMessage.startAnimation(hideTranslateTextFeed);
                        }
                    }, 2000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            hideTranslateFeed.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Moves to the next comment before the data is refreshed. UpdateFeedsData
                    // wraps the index when it passes the end of the list.
                    currentFeed = currentFeed + 1;
                    UpdateFeedsData();
                    layoutAuthorPicture.startAnimation(translateFeed);
                    txvFeedAuthorName.startAnimation(translateTextFeed);
                    txvFeedMessage.startAnimation(translateTextFeed);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Both alarm views pass true, so a tap always shows the activation or removal dialog.
            imbAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivateOrEliminateAlarmForCurrentProgram(true);
                }
            });

            layoutAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivateOrEliminateAlarmForCurrentProgram(true);
                }
            });

            imbNewComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the new-comment row's top and bottom to the activity.
                    if (postListener != null)
                        postListener.OnPostStarted(layoutNewComment.getTop(), layoutNewComment.getBottom());
                }
            });

            layoutSocialFeeds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passing false skips the connectivity check in ShowActivityFeeds, so this tap
                    // always opens the social panel.
                    ShowActivityFeeds(false);
                }
            });

            imgHostPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onStreamingFragmentInteractionListener.OnClickProgramDetail();
                }
            });

            // The share and comment buttons stay hidden until FadeButtons finishes at the end of
            // the intro.
            imbShare.setVisibility(View.INVISIBLE);
            imbNewComment.setVisibility(View.INVISIBLE);

            imgBorderDisk = (ImageView) mainView.findViewById(R.id.imgBorderDisk);
            imgRedCircle = (ImageView) mainView.findViewById(R.id.imgRedCircle);
            imgBorderRedCircle = (ImageView) mainView.findViewById(R.id.imgBorderRedCircle);

            layoutProgramBar = (LinearLayout) mainView.findViewById(R.id.layoutProgramBar);

            // The program texts, alarm icon and host picture stay hidden until the chain started
            // by AnimateProgramDaysAndSchedule shows them one by one.
            txvProgramAndHost.setVisibility(View.INVISIBLE);
            txvSchedual.setVisibility(View.INVISIBLE);
            imbAlarm.setVisibility(View.INVISIBLE);
            imgHostPicture.setVisibility(View.INVISIBLE);
            imgDiscoWhiteToFade = (ImageView) mainView.findViewById(R.id.imgDiscoWhiteToFade);

            // The screen is kept on during the buffering intro; FinishBufferAnimation clears the
            // flag. A view made again after buffering has finished has no intro to wait for.
            if (!bufferingFinished)
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Used by UpdateRotateText as the title whenever there is no artist name. It is the
            // same string Share tests strTextoActual against.
            defaultTitle = getActivity().getResources().getString(R.string.estas_escuchando_default);

        return mainView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Screen views are only reported when the page becomes visible. The pager can call this
        // before onCreate has set googleAnalyticsTracker; that first report is skipped.
        if (isVisibleToUser && googleAnalyticsTracker != null) {
            googleAnalyticsTracker.setScreenName("Al Aire");
            googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());
            FlurryAgent.logEvent("Al Aire", true);
        }

    }

    public void ShowAnimationOnFragmentVisible() {
    }

    /**
     * The offline toast is shown only when goToWrite is true. With false, the panel opens whatever
     * the connection state.
     */
    private void ShowActivityFeeds(boolean goToWrite) {
        if (NetworkUtil.getConnectivityStatus(getActivity()) == NetworkUtil.TYPE_NOT_CONNECTED && goToWrite) {
            Toast.makeText(getActivity(), getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app), Toast.LENGTH_SHORT).show();
        } else {
            if (onStreamingFragmentInteractionListener != null)
                onStreamingFragmentInteractionListener.OnClickSocialStreamingPanel();
        }
    }

    /**
     * Fetches the hashtag and link used by Share. A failure leaves currentShareData unchanged, and
     * while it is null Share shows the R.string.sin_contenido toast.
     */
    private void GetShareData() {
        CCFMServices.getInformationShare(getActivity(), new CCFMServices.IShareInformation() {
            @Override
            public void Success(ShareData data) {
                currentShareData = data;
            }

            @Override
            public void Failed(String strErrorMessage) {

            }
        });
    }

    private void Share() {
        // Both the share data and a now-playing response are needed.
        if (currentShareData != null && trcNowPlayingContent != null) {
            Intent intShareIntent = new Intent();
            intShareIntent.setAction(Intent.ACTION_SEND);
            String strShareText;
            // When the title is still the default, no track is known, so the text names the
            // program, and the host when the host name is not empty. Otherwise it names the artist
            // and the track.
            if (strTextoActual.equals(getResources().getString(R.string.estas_escuchando_default))) {
                if (!strHostName.equals("")) {
                    strShareText = getResources().getString(R.string.escuchando_a) + " " + strProgramName + " " + getResources().getString(R.string.con) + " " + strHostName + " " + getResources().getString(R.string.en) + " " + getResources().getString(R.string.CCFM) + " " + currentShareData.getTwitter_link();
                } else {
                    strShareText = getResources().getString(R.string.escuchando_a) + " " + strProgramName + " " + getResources().getString(R.string.en) + " " + getResources().getString(R.string.CCFM) + " " + currentShareData.getTwitter_link();
                }
            } else {
                strShareText = getResources().getString(R.string.escuchando_a) + " " + strArtistName + " / " + strTrackTitle + " " + getResources().getString(R.string.en) + " " + getResources().getString(R.string.CCFM) + " " + currentShareData.getTwitter_link();
            }
            CustomShare(currentShareData.getHashtag(), strShareText, trcNowPlayingContent.getId_history());
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.sin_contenido), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists every activity that accepts a text/plain ACTION_SEND and shows them in this fragment's
     * own dialog instead of the system chooser.
     */
    private void CustomShare(final String hashtag, final String shareText, final String idHistory) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        objShareIntentListAdapter = new ShareIntentListAdapter(getActivity(), activityList.toArray());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Completar la acci\u00f3n mediante");
        builder.setAdapter(objShareIntentListAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The picked entry is turned into an explicit intent for that app's activity,
                // carrying the hashtag as the subject and the built text as the body.
                ResolveInfo info = (ResolveInfo) objShareIntentListAdapter.getItem(item);
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, hashtag);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                // Reports the share to the now-playing history service by id_history. The response
                // is not used, and the share activity starts without waiting for it.
                String strURLNowPlaying = "http://api.imusicaradio.com.br/now_playing_history_api/share_embed/id/" + idHistory;
                AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                asyncHttpClient.get(strURLNowPlaying, null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                    }
                });
                FlurryAgent.logEvent("Comparti\u00f3 canci\u00f3n " + strTrackTitle + " / " + strArtistName, true);
                startActivity(shareIntent);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Display.getSize exists only from API 13. Older versions fall back to the deprecated
     * getWidth.
     */
    private int getDisplayWidth(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        int width = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();  // deprecated
        }
        return width;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The now-playing request is sent before hndHandlerStatusTrack exists. Its response only
        // arrives after this method returns, by which time the handler has been created. A view
        // made again keeps the handler, so the pending poll stays where onDestroy removes it.
        InvokeRequestCountry();
        if (hndHandlerStatusTrack == null)
            hndHandlerStatusTrack = new Handler();

        // The screen opens in the playing state; the click handler below toggles from here.
        booIsPlaying = true;
        imbPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no connection, a tap always pauses, even if the player was already paused.
                if (NetworkUtil.getConnectivityStatus(getActivity()) == NetworkUtil.TYPE_NOT_CONNECTED) {
                    Toast.makeText(getActivity(), getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app), Toast.LENGTH_SHORT).show();

                    PauseViews();
                    PauseStreamingService();
                } else {
                    if (booIsPlaying) {
                        PauseViews();
                        PauseStreamingService();
                    } else {
                        // The button stays disabled while playback resumes. ResumePlayer
                        // re-enables it two seconds after the activity reports the resume, and
                        // FinishBufferAnimation also re-enables it.
                        imbPlayPause.setEnabled(false);
                        ResumeViews();
                        ResumeStreamingService();
                    }
                }
            }
        });

        // The intro starts one second after the view is created, and the feed request follows at
        // three seconds, so the comments do not compete with the first animations.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StartAnimations();
            }
        }, 1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetCollectionID();
            }
        }, 3000);

        GetShareData();
    }

    /**
     * Puts the screen straight into its state after the intro: program row and buttons shown,
     * intro overlays, border rings and the white disk hidden, and the pause icon set.
     */
    private void HideFirstLayoutAnimations() {
        layoutProgramBar.setVisibility(View.VISIBLE);
        txvProgramAndHost.setVisibility(View.VISIBLE);
        txvSchedual.setVisibility(View.VISIBLE);
        imbAlarm.setVisibility(View.VISIBLE);

        imbPlayPause.setEnabled(true);
        imbShare.setVisibility(View.VISIBLE);
        imbNewComment.setVisibility(View.VISIBLE);

        layoutContenidoTopAnimacion.setVisibility(View.INVISIBLE);
        layoutWaveMask.setVisibility(View.INVISIBLE);

        imgBorderRedCircle.setVisibility(View.INVISIBLE);
        imgBorderDisk.setVisibility(View.INVISIBLE);

        imgDiscoWhiteToFade.setVisibility(View.INVISIBLE);

        civAlbumPicture.setVisibility(View.INVISIBLE);

        imbPlayPause.setBackgroundResource(R.drawable.pause_disco_5);
        booIsPlaying = true;

        layoutCircularTextContainer.setVisibility(View.VISIBLE);

        imgDiscoWhiteToFade.setVisibility(View.INVISIBLE);
        imgDiscoWhiteToFade.clearAnimation();

        imbPlayPause.setVisibility(View.INVISIBLE);
        imbPlayPause.clearAnimation();

        imgRedCircle.setVisibility(View.INVISIBLE);
        imgRedCircle.clearAnimation();

        civAlbumPicture.setVisibility(View.INVISIBLE);
        civAlbumPicture.clearAnimation();

        civAlbumPicture.setVisibility(View.INVISIBLE);
        civAlbumPicture.clearAnimation();
    }

    /**
     * Starts the intro: the wave mask slides out over 700 ms, and its end starts the background
     * fade, both disk fades, the border pulse and the play button fade together. The listener is
     * built once and reused on later calls.
     */
    private void StartAnimations() {
        if (layoutWaveMask != null) {
            if (animationWaveMask == null) {
                animationWaveMask = AnimationUtils.loadAnimation(getActivity(), R.anim.parrilla_hide_from_right);
                animationWaveMask.setDuration(700);
                animationWaveMask.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layoutWaveMask.setVisibility(View.INVISIBLE);
                        FadeBackground();
                        FadeDisco();
                        FadeDiscoRojo();
                        AnimateBorderDisk();
                        FadePlayPauseButton();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            layoutWaveMask.startAnimation(animationWaveMask);
        }
    }

    /**
     * Fades the top overlay over 500 ms. Its end hides the overlay and fades in the share and
     * comment buttons.
     */
    private void FadeBackground() {
        if (animationFadeContenedorTop == null) {
            animationFadeContenedorTop = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            animationFadeContenedorTop.setDuration(500);

            animationFadeContenedorTop.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutContenidoTopAnimacion.setVisibility(View.INVISIBLE);
                    FadeButtons();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        layoutContenidoTopAnimacion.startAnimation(animationFadeContenedorTop);
    }

    /**
     * Same scale-and-fade as the disk, but held back 350 ms so the button appears after the disk.
     */
    private void FadePlayPauseButton() {
        animationFadeDisco = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_fade_animation);
        animationFadeDisco.setDuration(700);
        animationFadeDisco.setStartOffset(350);

        animationFadeDisco.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imbPlayPause.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imbPlayPause.startAnimation(animationFadeDisco);
    }

    /**
     * One Animation object is shared by both buttons. Its end listener makes both visible.
     */
    private void FadeButtons() {
        if (animationFadeButtons == null) {
            animationFadeButtons = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_video);
            animationFadeButtons.setDuration(300);

            animationFadeButtons.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imbShare.setVisibility(View.VISIBLE);
                    imbNewComment.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        imbNewComment.startAnimation(animationFadeButtons);
        imbShare.startAnimation(animationFadeButtons);
    }

    /**
     * FadeDisco, FadeDiscoRojo and FadePlayPauseButton each load a new Animation into
     * animationFadeDisco. The field keeps only the latest, while each view keeps its own instance.
     */
    private void FadeDisco() {
        animationFadeDisco = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_fade_animation);
        animationFadeDisco.setDuration(700);

        animationFadeDisco.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgDisco.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        imgDisco.startAnimation(animationFadeDisco);
    }

    /**
     * Fades out the white disk over 700 ms, but only after buffering has finished.
     */
    private void HideWhiteDisk() {
        if (bufferingFinished) {
            Animation animationHideDisk = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            animationHideDisk.setDuration(700);
            animationHideDisk.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imgDiscoWhiteToFade.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            imgDiscoWhiteToFade.startAnimation(animationHideDisk);
        }
    }

    private void FadeDiscoRojo() {
        animationFadeDisco = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_fade_animation);

        animationFadeDisco.setDuration(700);

        animationFadeDisco.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgRedCircle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgRedCircle.startAnimation(animationFadeDisco);
    }

    /**
     * After buffering, scales the title circle in over one second, then starts its endless
     * counter-rotation. invalidate redraws the text that UpdateRotateText may have set while the
     * view was hidden.
     */
    private void setRotateTextAnimation() {
        if (bufferingFinished) {
            animationFadeText = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_fade_animation);
            animationFadeText.setDuration(1000);
            layoutCircularTextContainer.setVisibility(View.VISIBLE);
            animationFadeText.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    circularText.invalidate();
                    circularText.setVisibility(View.VISIBLE);
                    circularText.startAnimation(textRotation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            circularText.startAnimation(animationFadeText);
        }
    }

    /**
     * After buffering, hides the plain placeholder disk and starts the endless disk rotation on
     * civAlbumPicture.
     */
    private void FadeAlbumPicture() {
        if (bufferingFinished) {
            animationAlbumPicture = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            animationAlbumPicture.setDuration(1500);

            animationAlbumPicture.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            imgDisco.setVisibility(View.INVISIBLE);
            civAlbumPicture.startAnimation(diskRotation);
        }
    }

    /**
     * Forms a pulse with AnimateBorderRedCircle: each ring runs 700 ms and, at its end, starts the
     * other. The pulse keeps going while allowStartAnimation is false. Once it is true, the end of
     * a disk ring cycle finishes the intro instead.
     */
    private void AnimateBorderDisk() {
        if (!bufferingFinished) {
            if (animationBorderDisk == null) {
                animationBorderDisk = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_fade_in_animation);
                animationBorderDisk.setDuration(700);
                animationBorderDisk.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        imgBorderDisk.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!allowStartAnimation) {
                            AnimateBorderRedCircle();
                            imgBorderDisk.setVisibility(View.INVISIBLE);
                        } else {
                            FinishBufferAnimation();
                            FadeAlbumPicture();
                            setRotateTextAnimation();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            imgBorderDisk.startAnimation(animationBorderDisk);
        }
    }

    /**
     * Second half of the buffering pulse. It hides its ring and hands back to AnimateBorderDisk,
     * and it does nothing once bufferingFinished is set.
     */
    private void AnimateBorderRedCircle() {
        if (!bufferingFinished) {
            if (animationBorderRedCircle == null) {
                animationBorderRedCircle = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_fade_in_animation);
                animationBorderRedCircle.setDuration(700);
                animationBorderRedCircle.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        imgBorderRedCircle.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AnimateBorderDisk();
                        imgBorderRedCircle.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            imgBorderRedCircle.startAnimation(animationBorderRedCircle);
        }
    }

    /**
     * Slides the program bar in from the left over one second, then starts the schedule, host,
     * picture and alarm chain.
     */
    private void ShowProgramBar() {
        if (animationProgramBar == null) {
            animationProgramBar = AnimationUtils.loadAnimation(getActivity(), R.anim.parrilla_show_from_left);
            animationProgramBar.setDuration(1000);

            animationProgramBar.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutProgramBar.setVisibility(View.VISIBLE);
                    AnimateProgramDaysAndSchedule();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        layoutProgramBar.startAnimation(animationProgramBar);
    }

    /**
     * Ends the buffering intro. The screen may sleep again, the button is enabled, and the disk
     * and text resume only if the stream is reported available.
     */
    private void FinishBufferAnimation() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        imbPlayPause.setEnabled(true);
        if (streamingAvailable) {
            ResumeViews();
        }

        DismisPopupInternetWarning();
        // bufferingFinished is set before the rings are cleared, so AnimateBorderDisk and
        // AnimateBorderRedCircle return without starting if they are called again.
        bufferingFinished = true;
        imgBorderDisk.clearAnimation();
        imgBorderRedCircle.clearAnimation();
        imgBorderRedCircle.setVisibility(View.INVISIBLE);
        imgBorderDisk.setVisibility(View.INVISIBLE);

        if (animationBorderRedCircle != null) {
            animationBorderRedCircle.cancel();
        }
        if (animationBorderDisk != null) {
            animationBorderDisk.cancel();
        }
    }

    /**
     * First of a chain in which each view's end listener reveals it and starts the next: schedule,
     * then program and host text, then host picture, then alarm icon. Each step loads a new
     * Animation into animationFadeFromTop.
     */
    private void AnimateProgramDaysAndSchedule() {
        animationFadeFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_translate_from_top);

        animationFadeFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txvSchedual.setVisibility(View.VISIBLE);
                AnimateProgramHost();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        txvSchedual.startAnimation(animationFadeFromTop);
    }

    private void AnimateProgramHost() {
        animationFadeFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_translate_from_top);

        animationFadeFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txvProgramAndHost.setVisibility(View.VISIBLE);
                AnimateProgramHostPicture();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        txvProgramAndHost.startAnimation(animationFadeFromTop);
    }

    private void AnimateProgramHostPicture() {
        animationFadeFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_fade_animation);

        animationFadeFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgHostPicture.setVisibility(View.VISIBLE);
                AnimateAlarmIcon();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        imgHostPicture.startAnimation(animationFadeFromTop);
    }

    /**
     * Last step of the program chain. It only reveals the alarm icon.
     */
    private void AnimateAlarmIcon() {
        animationFadeFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_translate_from_top);

        animationFadeFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imbAlarm.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        imbAlarm.startAnimation(animationFadeFromTop);
    }

    /**
     * Hides the album picture and title circle and stops their rotations. The null checks cover
     * calls made before the views or circularText exist.
     */
    public void ResetAnimations() {
        if (civAlbumPicture != null) {
            civAlbumPicture.setVisibility(View.INVISIBLE);
            civAlbumPicture.clearAnimation();
        }
        if (circularText != null) {
            circularText.clearAnimation();
            layoutCircularTextContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the comment at currentFeed: name, avatar, network icon and message. A null list throws
     * and is caught, so the views stay as they were.
     */
    private void UpdateFeedsData() {
        try {
            // The index wraps to 0 after the last entry, so the carousel cycles over the whole list.
            if (currentFeed >= lstFeeds.size())
                currentFeed = 0;

            // An empty list shows nothing. For a list of five entries, an index of 5 has already
            // been reset to 0 above.
            if (lstFeeds.size() != 0) {
                if (lstFeeds.get(currentFeed).getAuthor() != null) {
                    txvFeedAuthorName.setText(lstFeeds.get(currentFeed).getAuthor().getDisplayName() != null ? lstFeeds.get(currentFeed).getAuthor().getDisplayName() : "");

                    if (!lstFeeds.get(currentFeed).getAuthor().getAvatar().isEmpty()) {
                        if (lstFeeds.get(currentFeed).getAuthor().getSocialNetworkType() != "GP") {
                            Picasso.with(getActivity()).load(lstFeeds.get(currentFeed).getAuthor().getAvatar()).placeholder(R.drawable.no_picture_default).error(R.drawable.no_picture_default).into(civFotoAutor);
                        } else {
                            // For avatars that are API URLs, the lookup runs in the background and
                            // rewrites the author's avatar. The Picasso load just after still uses
                            // the API URL. The resolved image URL is used when the carousel
                            // reaches this comment again.
                            if (lstFeeds.get(currentFeed).getAuthor().getAvatar().startsWith("https://www.googleapis.com")) {
                                GetUrlForGooglePlusAccount(lstFeeds.get(currentFeed));
                                Picasso.with(getActivity()).load(lstFeeds.get(currentFeed).getAuthor().getAvatar()).placeholder(R.drawable.no_picture_default).error(R.drawable.no_picture_default).into(civFotoAutor);
                            } else {
                                Picasso.with(getActivity()).load(lstFeeds.get(currentFeed).getAuthor().getAvatar()).placeholder(R.drawable.no_picture_default).error(R.drawable.no_picture_default).into(civFotoAutor);
                            }
                        }
                    } else {
                        // Authors with an empty avatar get the default picture through Picasso, so
                        // any load still pending for the view is replaced.
                        Picasso.with(getActivity()).load(R.drawable.no_picture_default).placeholder(R.drawable.no_picture_default).error(R.drawable.no_picture_default).into(civFotoAutor);
                    }

                    imgFeedSocialIcon.setVisibility(View.VISIBLE);
                    if (lstFeeds.get(currentFeed).getAuthor().getSocialNetworkType() == "FB")
                        imgFeedSocialIcon.setImageResource(R.drawable.t_fb_feed);
                    else if (lstFeeds.get(currentFeed).getAuthor().getSocialNetworkType() == "TW")
                        imgFeedSocialIcon.setImageResource(R.drawable.t_tw_feed);
                    else if (lstFeeds.get(currentFeed).getAuthor().getSocialNetworkType() == "GP")
                        imgFeedSocialIcon.setImageResource(R.drawable.t_google_feed);
                    else
                        imgFeedSocialIcon.setVisibility(View.INVISIBLE);
                }

                // The message was already turned from HTML into text in GetRecurringComments; it
                // is parsed once more here before it is shown.
                txvFeedMessage.setText(Html.fromHtml(lstFeeds.get(currentFeed).getMessage()));
            }
        } catch (Exception ex) {

        }
    }

    private RelativeLayout layoutAlarm;

    /**
     * Requests the avatar URL as JSON and, when the reply has an image object, stores its url
     * field as the author's avatar. Failures leave the avatar unchanged.
     */
    private void GetUrlForGooglePlusAccount(final Feed listItem) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(listItem.getAuthor().getAvatar(), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.has("image")) {
                        listItem.getAuthor().setAvatar(response.getJSONObject("image").getString("url"));
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Fetches the comment collection once per instance. It stores the collection id and last event
     * id in CCFMApplication, then fills lstFeeds and starts the carousel.
     */
    private void GetCollectionID() {
        if (!isDownloadingFeeds) {
            isDownloadingFeeds = true;
            AsyncHttpClient ahcClient = new AsyncHttpClient();
            String strBase64Code = CCFMServices.GetBase64BootstrapUrl(CCFMApplication.getCurrentCountry());
            // The path segment is built from the current country by
            // CCFMServices.GetBase64BootstrapUrl.
            String strURL = String.format("http://cocacolatv.bootstrap.fyre.co/bs3/cocacolatv.fyre.co/364322/%s/init", strBase64Code);
            ahcClient.get(strURL, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject jsoResponse) {
                    super.onSuccess(statusCode, headers, jsoResponse);
                    try {
                        JSONObject jsoCollectionSettings = jsoResponse.getJSONObject("collectionSettings");
                        String strCollectionID = jsoCollectionSettings.getString("collectionId");
                        String strLastEventId = jsoCollectionSettings.getString("event");

                        CCFMApplication.setCollectionId(strCollectionID);
                        CCFMApplication.setLastEventId(strLastEventId);

                        JSONObject jsoHeadDocument = jsoResponse.getJSONObject("headDocument");
                        JSONArray jsaContent = jsoHeadDocument.getJSONArray("content");
                        // A new list replaces any earlier one, and it is filled depth-first from
                        // the head document's content, using its authors map for names and
                        // avatars.
                        lstFeeds = new ArrayList<>();

                        GetRecurringComments(jsaContent, lstFeeds, jsoHeadDocument.getJSONObject("authors"));
                        // An empty Feed always ends the list after the parsed comments, so the
                        // carousel includes it in each cycle.
                        lstFeeds.add(new Feed());
                        UpdateFeedsData();
                        civFotoAutor.setVisibility(View.VISIBLE);
                        layoutAuthorPicture.setVisibility(View.VISIBLE);
                        txvFeedAuthorName.setVisibility(View.VISIBLE);
                        txvFeedMessage.setVisibility(View.VISIBLE);
                        // The carousel is started here only when imgFeedAuthorPicture has no
                        // animation attached.
                        if (imgFeedAuthorPicture.getAnimation() == null) {
                            layoutAuthorPicture.startAnimation(translateFeed);
                            txvFeedAuthorName.startAnimation(translateTextFeed);
                            txvFeedMessage.startAnimation(translateTextFeed);
                        }
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    /**
     * Flattens a comment tree into lstFeeds in depth-first order: each kept comment comes before
     * its children. For A with children B and C, followed by D, the order is A, B, C, D.
     */
    public void GetRecurringComments(JSONArray jsaArrayComments, List<Feed> lstFeeds, JSONObject jsoAutors) {
        try {
            for (int i = 0; i < jsaArrayComments.length(); i++) {
                JSONObject jsoContent = jsaArrayComments.getJSONObject(i).getJSONObject("content");
                // Entries without authorId or bodyHtml are skipped, as are entries whose author is
                // missing or has a blank name. The children of a skipped entry are skipped with
                // it.
                if (jsoContent.has("authorId") && jsoContent.has("bodyHtml")) {
                    Autor author = GetAuthorForId(jsoContent.getString("authorId"), jsoAutors);
                    if (author != null && author.getDisplayName() != null && !author.getDisplayName().isEmpty()) {
                        Feed feed = new Feed();
                        feed.setId(jsoContent.getString("id"));
                        feed.setAuthor(author);

                        feed.setMessage(jsoContent.has("bodyHtml") ? Html.fromHtml(jsoContent.getString("bodyHtml")).toString() : "");
                        feed.setDate(jsoContent.has("createdAt") ? convertTimestampToDate(jsoContent.getString("createdAt")) : "");

                        lstFeeds.add(feed);

                        // Each recursive call has its own catch, so a bad child entry ends only
                        // its own level, and the parent loop carries on with its next entry.
                        if (jsaArrayComments.getJSONObject(i).has("childContent")) {
                            JSONArray jsaChildComments = jsaArrayComments.getJSONObject(i).getJSONArray("childContent");
                            if (jsaChildComments != null && jsaChildComments.length() > 0) {
                                GetRecurringComments(jsaChildComments, lstFeeds, jsoAutors);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * createdAt is in seconds and is multiplied by 1000 for Date. A value of "2" becomes 2000 ms.
     * A non-numeric value throws, which stops the current level in GetRecurringComments.
     */
    private String convertTimestampToDate(String strTimestamp) {
        return sdfFormat.format(new Date(Long.parseLong(strTimestamp) * 1000));
    }

    /**
     * Looks the id up in the authors map. A missing entry throws, and the method returns null, so
     * GetRecurringComments drops that comment.
     */
    private Autor GetAuthorForId(String strID, JSONObject jsoAutors) {
        Autor author = null;
        try {
            JSONObject jsoAutor = jsoAutors.getJSONObject(strID);
            if (jsoAutor != null) {
                author = new Autor();
                author.setId(jsoAutor.getString("id"));
                author.setDisplayName(jsoAutor.getString("displayName"));

                // If the id has no '@', this is -1 and the substring below throws. The catch then
                // returns an author that already has its id, display name and network type but no
                // avatar.
                int ccfmAt = strID.indexOf("@");

                if (strID.startsWith("FB-")) {
                    author.setSocialNetworkType("FB");
                    // The network user id is the text between the three-character prefix and the
                    // '@'. For "FB-12345@abc" it is "12345".
                    String strSocialID = strID.substring(3, ccfmAt);
                    String strSocialPictureUrl = String.format("https://graph.facebook.com/%s/picture?type=large", strSocialID);
                    author.setAvatar(strSocialPictureUrl);
                } else if (strID.startsWith("TW-")) {
                    author.setSocialNetworkType("TW");
                    String strSocialID = strID.substring(3, ccfmAt);
                    String strSocialPictureUrl = String.format("http://avatars.io/twitter/%s?size=large", strSocialID);
                    author.setAvatar(strSocialPictureUrl);
                } else if (strID.startsWith("GP-")) {
                    author.setSocialNetworkType("GP");
                    String strSocialID = strID.substring(3, ccfmAt);
                    String strSocialPictureUrl = String.format("https://www.googleapis.com/plus/v1/people/%s?fields=image&key=YOUR_GOOGLE_API_KEY", strSocialID);
                    author.setAvatar(strSocialPictureUrl);
                } else {
                    // Ids without one of the three prefixes take the avatar field from the author
                    // JSON and have no network type set.
                    author.setAvatar(jsoAutor.getString("avatar"));
                }
            }
        } catch (Exception ex) {

        }
        return author;
    }

    /**
     * Toggles based on booAlarmaActivada, which UpdateViewsForProgram, the dialog accept and the
     * sync methods keep in step with the alarm icon's alpha.
     */
    public void ActivateOrEliminateAlarmForCurrentProgram(boolean showDialog) {
        if (booAlarmaActivada) {
            RemoveProgramAdded(showDialog);
        } else {
            AddProgramToAlarms(showDialog);
        }
    }

    /**
     * Adds the alarm only when the user accepts the dialog. With showDialog false nothing happens.
     * Any open activation dialog is dismissed before a new one is shown.
     */
    private void AddProgramToAlarms(boolean showDialog) {
        if (prgCurrentProgram != null) {
            if (showDialog) {
                if (activationDialog != null)
                    activationDialog.dismiss();

                activationDialog = new AlarmDialog();
                activationDialog.SetParameters(prgCurrentProgram, filHostPictureFile);
                activationDialog.show(getActivity().getFragmentManager(), "");
                activationDialog.addAlarmDialogListener(new AlarmDialog.AlarmDialogListener() {
                    @Override
                    public void onAccept() {
                        // Full alpha marks the alarm as set, and 0.5 marks it as not set; the same
                        // two values are used throughout this class.
                        imbAlarm.setAlpha(1.0f);
                        booAlarmaActivada = true;
                        AlarmasManager.addAlarm(getActivity().getApplicationContext(), prgCurrentProgram);
                        FlurryAgent.logEvent("Alarma agendada", true);
                        googleAnalyticsTracker.setScreenName("Alarma agendada");
                        googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());

                        if (onStreamingFragmentInteractionListener != null)
                            onStreamingFragmentInteractionListener.OnAlarmActivationFromStreaming(prgCurrentProgram);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    }

    /**
     * Called by the host activity when an alarm is set elsewhere. Only an alarm for the program on
     * screen changes the icon and the flag.
     */
    @Override
    public void UpdateAlarmsActivated(Program prgActivated) {
        if (prgCurrentProgram != null) {
            if (prgCurrentProgram.getId() == prgActivated.getId()) {
                imbAlarm.setAlpha(1.0f);
                booAlarmaActivada = true;
            }
        }
    }

    /**
     * Removal takes effect at once, without confirmation. The dialog only informs the user, and it
     * is shown only when showDialogCancel is true.
     */
    private void RemoveProgramAdded(boolean showDialogCancel) {
        if (prgCurrentProgram != null) {
            imbAlarm.setAlpha(0.5f);
            booAlarmaActivada = false;
            if (showDialogCancel) {
                if (eliminationDialog != null)
                    eliminationDialog.dismiss();

                eliminationDialog = new AlertaEliminadaDialog();
                eliminationDialog.SetParameters(prgCurrentProgram);
                eliminationDialog.show(getActivity().getFragmentManager(), "");
            }
            AlarmasManager.DeleteProgramAlarm(getActivity(), prgCurrentProgram);

            if (onStreamingFragmentInteractionListener != null)
                onStreamingFragmentInteractionListener.OnAlarmEliminationFromStreaming(prgCurrentProgram);
        }
    }

    /**
     * Counterpart of UpdateAlarmsActivated for alarms removed elsewhere. Only the program on
     * screen is affected.
     */
    @Override
    public void DisableProgram(Program prgProgram) {
        if (prgCurrentProgram != null) {
            if (prgCurrentProgram.getId() == prgProgram.getId()) {
                imbAlarm.setAlpha(0.5f);
                booAlarmaActivada = false;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The casts run in order, and a ClassCastException stops the rest. An activity that
            // lacks the first interface leaves both listeners null and does not register this
            // fragment as its communicator.
            onStreamingFragmentInteractionListener = (OnStreamingFragmentInteractionListener) activity;
            postListener = (OnPostNewFeedListener) activity;
            ((StreamingActivity) getActivity()).streamingFragmentCommunicator = this;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void VideoStarted() {
        VideoStarted = true;
    }

    /**
     * Pause reported by the host activity. It updates the views and the shared playing flag
     * without calling back into the activity.
     */
    @Override
    public void PausePlayer() {
        PauseViews();
        booIsPlaying = false;
        CCFMApplication.setPlaying(false);
    }

    /**
     * Resume reported by the host activity. The play/pause button, disabled by a tap, is enabled
     * again two seconds later.
     */
    @Override
    public void ResumePlayer() {
        ResumeViews();
        booIsPlaying = true;
        VideoStarted = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imbPlayPause.setEnabled(true);
            }
        }, 2000);
    }

    /**
     * Hands the pause to the host activity, which runs the stream.
     */
    private void PauseStreamingService() {
        onStreamingFragmentInteractionListener.OnPauseProgramFromStreamingFragment();
    }

    private void ResumeStreamingService() {
        onStreamingFragmentInteractionListener.OnResumeProgramFromStreamingFragment();
    }

    /**
     * Hides and stops the album and text rotations half a second after the call, and only once the
     * view exists.
     */
    @Override
    public void PauseAnimations() {
        if (imbPlayPause != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ResetAnimations();
                }
            }, 500);
        }
    }

    @Override
    public void ResumeAnimations() {
        if (imbPlayPause != null) {
            ShowAnimationOnFragmentVisible();
        }
    }

    /**
     * Before the first layout the rotations are null. The call then throws after the play icon is
     * set, so booIsPlaying keeps its old value.
     */
    private void PauseViews() {
        try {
            imbPlayPause.setBackgroundResource(R.drawable.play_disco_5);
            textRotation.pause();
            diskRotation.pause();
            booIsPlaying = false;
        } catch (Exception ex) {

        }
    }

    /**
     * If the rotations do not exist yet, only the pause icon changes. booIsPlaying and the
     * application's playing flag stay as they were.
     */
    private void ResumeViews() {
        try {
            imbPlayPause.setBackgroundResource(R.drawable.pause_disco_5);
            textRotation.resume();
            diskRotation.resume();

            booIsPlaying = true;
            CCFMApplication.setPlaying(true);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The instance is retained, so this runs only when the screen goes for good; the now-playing
     * poll stops with it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hndHandlerStatusTrack != null)
            hndHandlerStatusTrack.removeCallbacks(CheckStatusTrack);
    }

    /**
     * Requests now-playing data for the country's station id. A parsed response updates the title
     * and artwork and is passed to the activity.
     */
    void GetNowPlayingContent(Country cntCountry) {
        String strURLNowPlaying = "http://api.imusicaradio.com.br/now_playing_api/now_playing/id_station/" + cntCountry.getCountry_id();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(strURLNowPlaying, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The field is replaced before parsing. A response that lacks any of these
                    // keys leaves a partly filled TrackContent there and skips the view update and
                    // the listener call.
                    trcNowPlayingContent = new TrackContent();
                    trcNowPlayingContent.setId_station(response.getString("id_station"));
                    trcNowPlayingContent.setId_history(response.getString("id_history"));
                    trcNowPlayingContent.setTrack_title(response.getString("track_title"));
                    trcNowPlayingContent.setArtist_name(response.getString("artist_name"));
                    trcNowPlayingContent.setAlbum_title(response.getString("album_title"));
                    trcNowPlayingContent.setImage_url(response.getString("image_url"));
                    trcNowPlayingContent.setImage_url_md(response.getString("image_url_md"));
                    trcNowPlayingContent.setImage_url_hd(response.getString("image_url_hd"));
                    trcNowPlayingContent.setShort_share_text(response.getString("short_share_text"));
                    trcNowPlayingContent.setLong_share_text(response.getString("long_share_text"));
                    trcNowPlayingContent.setShare_url(response.getString("share_url"));
                    // The first successful response also starts the poll from
                    // UpdateViewsForNowPlaying, which sends a second request at once and then one
                    // every 20 seconds.
                    UpdateViewsForNowPlaying(trcNowPlayingContent);

                    onStreamingFragmentInteractionListener.OnTrackChange(trcNowPlayingContent);
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Builds "artist / title" when an artist name is present, else uses the default title. If
     * circularText is still null, the catch sets the default, and neither the activity nor
     * CCFMApplication is told.
     */
    private void UpdateRotateText() {
        try {
            if (!strArtistName.isEmpty())
                strTextoActual = String.format("%s / %s", strArtistName, strTrackTitle);
            else
                strTextoActual = defaultTitle;

            circularText.UpdateText(strTextoActual);
            onStreamingFragmentInteractionListener.OnTitleChange(strTextoActual);
            CCFMApplication.setCurrentTitle(strTextoActual);
        } catch (Exception ex) {
            strTextoActual = defaultTitle;
        }
    }

    private void UpdateViewsForNowPlaying(final TrackContent trcCurrentContent) {
        strArtistName = trcCurrentContent.getArtist_name();
        strTrackTitle = trcCurrentContent.getTrack_title();

        UpdateRotateText();

        // Covers a response that arrives before the layout listener has run. The disk height is
        // then still 0, so these params are 0 by 0 until the layout listener keeps them as they
        // are.
        if (layoutParamsDefaultPlaceholder == null) {
            layoutParamsDefaultPlaceholder = new RelativeLayout.LayoutParams(intHeightDisco, intHeightDisco);
            layoutParamsDefaultPlaceholder.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }

        civAlbumPicture.setVisibility(View.INVISIBLE);
        // When the hd URL equals either of these two fixed URLs, or image_url is empty, the
        // placeholder disk is used instead of a download.
        if (!trcCurrentContent.getImage_url_hd().equals("http://api.imusicaradios.com.br/now_playing_api/new_image/md5_xml/6e5af2fee7db335c1a12bb6da8096c78/quality/hd") &&
                !trcCurrentContent.getImage_url_hd().equals("http://api.imusicaradios.com.br/api/content/get_album_image/689/quality/hd") &&
                !trcCurrentContent.getImage_url().isEmpty()) {
            try {
                AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                // Downloads the hd image to a file and shows it from that file. A failure puts the
                // placeholder back and shows the plain disk.
                asyncHttpClient.get(trcCurrentContent.getImage_url_hd(), new FileAsyncHttpResponseHandler(getActivity()) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        civAlbumPicture.setImageResource(R.drawable.disco_placeholder);
                        civAlbumPicture.setLayoutParams(layoutParamsDefaultPlaceholder);
                        civAlbumPicture.setVisibility(View.INVISIBLE);
                        imgDisco.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        Uri uri = Uri.parse(file.getPath());
                        civAlbumPicture.setImageURI(uri);
                    }
                });
            } catch (Exception ex) {

            } catch (AssertionError error) {

            }
        } else {
            civAlbumPicture.setImageResource(R.drawable.disco_placeholder);
            civAlbumPicture.setLayoutParams(layoutParamsDefaultPlaceholder);
        }

        // Only the first processed response starts the poll. CheckStatusTrack sets booIsRunning
        // before anything else.
        if (!booIsRunning)
            CheckStatusTrack.run();

        civAlbumPicture.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the program's name, host, schedule and alarm state. The title is rebuilt because Share
     * uses the program and host names when no artist is known.
     */
    private void UpdateViewsForProgram(Program prgProgram) {
        strProgramName = prgProgram.getProgram_name();
        strHostName = prgProgram.getHost_name();

        UpdateRotateText();

        try {
            if (getActivity() != null) {
                // The host picture file is kept for the alarm dialog as well as being shown. A
                // failed download leaves the previous picture and file.
                CocaFMRestClient.getKokoService(prgProgram.getProgram_picture_big(), new FileAsyncHttpResponseHandler(getActivity().getApplicationContext()) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        Uri uri = Uri.parse(file.getPath());
                        imgHostPicture.setImageURI(uri);
                        filHostPictureFile = file;
                    }
                });
            }
        } catch (Exception ex) {

        } catch (AssertionError error) {

        }


        txvProgramAndHost.setText(prgProgram.getProgram_name() + " - " + prgProgram.getHost_name());
        txvSchedual.setText(prgProgram.getProgram_days() + " " + prgProgram.getProgram_hour_start() + " - " + prgProgram.getProgram_hour_end());

        // Selection is what lets marquee-ellipsized text views scroll.
        txvProgramAndHost.setSelected(true);
        txvSchedual.setSelected(true);

        // The alarm icon and flag follow what AlarmasManager has stored for this program.
        if (AlarmasManager.isProgramAdded(getActivity(), prgProgram)) {
            imbAlarm.setAlpha(1.0f);
            booAlarmaActivada = true;
        } else {
            imbAlarm.setAlpha(0.5f);
            booAlarmaActivada = false;
        }
    }

    /**
     * In the foreground, a dialog that cannot be cancelled is shown; in the background, a long
     * toast is used instead. Errors from showing the dialog are swallowed.
     */
    private void ShowPopupInternetWarning() {
        if (Foreground.get().isForeground()) {
            dialog = new NoInternetConnectionDialog();
            dialog.setCancelable(false);
            if (!getActivity().isFinishing()) {
                try {
                    dialog.show(getActivity().getFragmentManager(), "");
                } catch (Exception ex) {

                }
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dismisses the dialog only in the foreground and only if it was created. Any error during
     * dismissal is swallowed.
     */
    private void DismisPopupInternetWarning() {
        if (Foreground.get().isForeground() && dialog != null) {
            if (!getActivity().isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Stores the country that CheckStatusTrack later polls with, and sends the first now-playing
     * request.
     */
    private void InvokeRequestCountry() {
        cntCurrentCountry = CCFMApplication.getCurrentCountry();
        GetNowPlayingContent(CCFMApplication.getCurrentCountry());
    }

    /**
     * Starts true. FinishBufferAnimation resumes the disk and text only while it is still true.
     */
    private boolean streamingAvailable = true;

    @Override
    public void allowStartPlayingAnimation(boolean enable) {
        allowStartAnimation = enable;
    }

    /**
     * A stream reported as not running ends the buffering intro at once. Because
     * streamingAvailable is then false, FinishBufferAnimation does not resume the views.
     */
    @Override
    public void setStreamingServiceAvailable(boolean isRunning) {
        this.streamingAvailable = isRunning;
        if(!isRunning) {
            FinishBufferAnimation();
            FadeAlbumPicture();
            setRotateTextAnimation();
        }
    }

    /**
     * Makes the program info animation play only for the first program shown. Later programs just
     * update the texts.
     */
    boolean firstTimeProgram = true;
    @Override
    public void ShowCurrentProgram(Program prgSelectedProgram) {
        prgCurrentProgram = prgSelectedProgram;
        UpdateViewsForProgram(prgCurrentProgram);

        if(firstTimeProgram) {
            firstTimeProgram = false;
            AnimateProgramDaysAndSchedule();
        }
    }

    /**
     * Callbacks the host activity must implement. onAttach casts the activity to this type and
     * stores it.
     */
    public interface OnStreamingFragmentInteractionListener {
        void OnAlarmActivationFromStreaming(Program prgProgram);

        void OnAlarmEliminationFromStreaming(Program prgProgram);

        void OnClickProgramDetail();

        void OnClickSocialStreamingPanel();

        void OnTitleChange(String strTitle);

        void OnTrackChange(TrackContent trcCurrentContent);

        void OnPauseProgramFromStreamingFragment();

        void OnResumeProgramFromStreamingFragment();

        void ShowServiceUnavailableMessage();
    }
}
