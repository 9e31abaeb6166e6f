/*
 * Drives a radio streaming screen with several parts: an intro and buffering animation around a
 * spinning disc, the current program's details and alarm toggle, and song text polled from a
 * now-playing service. It also runs a sliding ticker of social comments and a share chooser.
 * onCreateView binds the views and builds the ticker's slide animations, and the first layout
 * callback builds the circular song text and the rotations. onViewCreated sends the first
 * now-playing request, then either restores the playing state or runs the intro, and loads
 * comments 3 seconds later. The host activity drives playback, the end of buffering and program
 * changes through the communicator methods, and bufferingFinished gates most of the disc
 * animations.
 */
package com.cyranor.radio.coca_cola.fm_cl.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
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
import com.cyranor.radio.businesslayer.StreamingURL;
import com.cyranor.radio.businesslayer.TrackContent;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingActivity;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.OnAlarmActivattion;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.OnPostNewFeedListener;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.StreamingFragmentCommunicator;
import com.cyranor.radio.coca_cola.fm_cl.utils.AlarmasManager;
import com.cyranor.radio.coca_cola.fm_cl.utils.Foreground;
import com.cyranor.radio.coca_cola.fm_cl.utils.MediaPlayerStreaming;
import com.cyranor.radio.coca_cola.fm_cl.utils.NetworkUtil;
import com.cyranor.radio.coca_cola.fm_cl.views.AlarmDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.AlertaEliminadaDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.CircularImageView;
import com.cyranor.radio.coca_cola.fm_cl.views.CircularTextView;
import com.cyranor.radio.coca_cola.fm_cl.views.NoInternetConnectionDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.RotacionAnimacion;
import com.cyranor.radio.coca_cola.fm_cl.views.ShareIntentListAdapter;
import com.cyranor.radio.lazylist.ImageLoader;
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
 * Acts as the MediaPlayer.OnPreparedListener, with an empty onPrepared. It is also the
 * StreamingFragmentCommunicator that onAttach registers on StreamingActivity, so the activity can
 * push programs, alarm changes, pause and resume, and the end of buffering into these views. Most
 * view fields stay null until onCreateView runs, and the circular text and the rotations stay null
 * until the first layout pass.
 */
public class StreamingFragment5 extends Fragment implements MediaPlayer.OnPreparedListener,
        StreamingFragmentCommunicator {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so every instance shares it, and it holds only the last fragment built by
     * newInstance.
     */
    static StreamingFragment fragment;
    AlarmDialog activationDialog;
    /**
     * Host picture file of the current program, passed to the alarm dialogs; it stays null until
     * the download in UpdateViewsForProgram succeeds.
     */
    File filHostPictureFile;
    OnAlarmActivattion alarmActivationListener;
    CircularImageView civFotoAutor;
    Country cntCurrentCountry;
    ShareIntentListAdapter objShareIntentListAdapter;
    Drawable ondrw_DrawableDisco;
    ImageView onimg_FotoAutorFeed;
    RelativeLayout onrlt_ContenedorDisco;
    TranslateAnimation translateFeed;
    TranslateAnimation translateTextFeed;
    ViewGroup onviw_View;
    Animation animationFadeDisco;
    Animation animationBorderDisk, animationBorderRedCircle, animationFadeFromTop;
    ImageView imgDisco;
    ImageView imgDiscoWhiteToFade;
    ImageView imgPlayPause;
    ImageView imgDiscoBack;
    ImageView imgRedCircle;
    ImageView imgBorderDisk, imgBorderRedCircle;
    CircularImageView imgFotoAlbum;
    ImageView imgAlarma;
    ImageView imgShare;
    ImageView imgWritePostDisk, imgPictureSocial;
    LinearLayout layoutBarra;
    RelativeLayout layoutFoto, rltOverlay, contenedorFotosFeeds, rltLayoutSocialFeeds;
    /**
     * Square params shared by the album picture and the back disc. They are built in the first
     * layout callback or, when a now-playing reply arrives first, in UpdateViewsForNowPlaying.
     */
    RelativeLayout.LayoutParams layoutParamsDefaultPlaceholder;
    TextView txvProgramName, txvHostName, txvDays, txvHours;
    NoInternetConnectionDialog dialog;
    AlertaEliminadaDialog eliminationDialog;
    RelativeLayout layoutCircularTextViewContainer;
    ImageView imgShowWebView, imgHDButton;
    CircularImageView imgHostPicture;
    RelativeLayout layoutContenidoTopAnimacion;
    Animation animationAlbumPicture;
    Animation animationFadeContenedorTop, animationFadeText, animationWaveMask, animationProgramBar, animationFadeButtons;
    RelativeLayout layoutWaveMask, layoutWrite;
    TextView ontxv_AutorFeed, ontxv_TextoFeed;
    /**
     * Text currently on the circular label. Share compares it with the estas_escuchando_default
     * string to choose between program text and song text.
     */
    String strTextoActual = "";
    /**
     * Bound to the looper of the thread that constructs the fragment; it only times the two-second
     * hold between showing and hiding a feed entry.
     */
    private final Handler mHandler = new Handler();
    /**
     * Null until GetCollectionID parses the comments. That is also where the slide loop that reads
     * this list is first started.
     */
    List<Feed> lstFeeds;
    RotacionAnimacion animationTexto, animationDisco;
    CircularTextView onpnt_TextoCancion;
    Handler hndHandlerStatusTrack;
    /**
     * Replaced by a new object at the start of each successful now-playing reply and then filled
     * field by field. A reply that lacks a later field leaves a partly filled object here, and
     * Share still reads it.
     */
    TrackContent trcNowPlayingContent;
    /**
     * Null until the host calls ShowCurrentProgram or UpdateCurrentProgram; the alarm actions do
     * nothing while it is null.
     */
    Program prgCurrentProgram = null;
    private OnStreamingFragmentInteractionListener onStreamingFragmentInteractionListener;
    private String mParam1;
    private String mParam2;
    private OnPostNewFeedListener postListener;
    // Polls the now-playing service every 20 seconds
    Runnable CheckStatusTrack = new Runnable() {
        @Override
        public void run() {
            booIsRunning = true;
            GetNowPlayingContent(cntCurrentCountry);
            hndHandlerStatusTrack.postDelayed(this, 20000);
        }
    };
    /**
     * Builds a StreamingFragment, keeps it in the static field and stores _ALREADY_RUNNING as
     * false; onCreate reads that argument back into booAlreadyRunning.
     */
    public static StreamingFragment newInstance(String param1, String param2) {
        fragment = new StreamingFragment();
        Bundle args = new Bundle();
        args.putBoolean("_ALREADY_RUNNING", false);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Set true by the first run of CheckStatusTrack and never cleared in this class, so the poll
     * chain starts at most once per instance.
     */
    boolean booIsRunning = false;
    /**
     * When true, onViewCreated skips its whole startup: no now-playing request, no play/pause
     * listener, no intro and no comment loading.
     */
    boolean booAlreadyRunning = false;
    boolean booMenuExpanded = false;
    boolean booAlarmaActivada = false;
    /**
     * Records which URL type the HD button last asked for: true for "WiFi", false for "3G". The
     * button's alpha mirrors it, 1 for true and 0.4 for false.
     */
    private boolean IS_HD_STREAMING = false;
    private boolean IS_MANUAL_STREAMING_TYPE = false;
    /**
     * True from a successful URL lookup until FinishBufferAnimation or the restore path in
     * onViewCreated clears it. While it is set, the HD button ignores taps, so no second lookup
     * can start mid-buffer.
     */
    private boolean IS_BUFFERING_IN_PROCESS = false;
    /**
     * Starts true. The play/pause listener reads it to choose between pausing and resuming, and
     * PauseViews, ResumeViews and the player callbacks keep it in step with the button icon.
     */
    boolean booIsPlaying = true;
    /**
     * Index of the feed entry on screen; the end of the hide animation advances it and
     * UpdateFeedsData wraps it back to 0.
     */
    private int currentFeed = 0;
    SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyy / MM / dd     HH:mm");
    List<StreamingURL> lstStreamingURLs;
    /**
     * Measured in the first global layout callback; both stay 0 until then, which affects the
     * fallback placeholder size in UpdateViewsForNowPlaying.
     */
    int intWidthDisco, intHeightDisco;
    ImageLoader imageLoader;
    private boolean VideoStarted = false;
    String strProgramName = "";
    String strHostName = "";
    String strArtistName = "";
    String strTrackTitle = "";
    private String defaultTitle = "";
    private boolean streamingWasPlaying = false;
    /**
     * Filled by GetShareData; Share needs it together with a now-playing reply.
     */
    ShareData currentShareData;
    /**
     * False while the disc border pulses for buffering. HideWhiteDisk, setRotateTextAnimation and
     * FadeAlbumPicture do nothing until it is true, and AnimateBorderDisk and
     * AnimateBorderRedCircle do nothing once it is.
     */
    boolean bufferingFinished = false;
    /**
     * Set before the comment request and never cleared here, so GetCollectionID sends its request
     * at most once per instance, even when that request fails.
     */
    boolean isDownloadingFeeds = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        booAlreadyRunning = false;
        // Because the instance is retained, onCreate does not run again when the activity is
        // recreated, but onCreateView and onViewCreated do. Fields such as hndHandlerStatusTrack
        // and layoutParamsDefaultPlaceholder carry over, and the null checks on them rely on that.
        setRetainInstance(true);
        if (getArguments() != null) {
            booAlreadyRunning = getArguments().getBoolean("_ALREADY_RUNNING", false);
        }
        imageLoader = new ImageLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager adds the returned root to the
        // container.
        onviw_View = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.streaming_fragment_view, container, false);
        onrlt_ContenedorDisco = (RelativeLayout) onviw_View.findViewById(R.id.rlContenedorDisco);
        imgDisco = (ImageView) onviw_View.findViewById(R.id.imgDisco);
        imgFotoAlbum = (CircularImageView) onviw_View.findViewById(R.id.imgSTRAlbumPicture);
        imgPlayPause = (ImageView) onviw_View.findViewById(R.id.imgPlayPause);
        txvProgramName = (TextView) onviw_View.findViewById(R.id.txvSTRProgramName);
        txvHostName = (TextView) onviw_View.findViewById(R.id.txvSTRHostName);
        txvDays = (TextView) onviw_View.findViewById(R.id.txvSTRDays);
        txvHours = (TextView) onviw_View.findViewById(R.id.txvSTRHours);
        imgHostPicture = (CircularImageView) onviw_View.findViewById(R.id.imgSTRHostPicture);
        rltOverlay = (RelativeLayout) onviw_View.findViewById(R.id.layoutOverlay);
        ondrw_DrawableDisco = getResources().getDrawable(R.drawable.disco);
        imgAlarma = (ImageView) onviw_View.findViewById(R.id.imgAlarmaNotificacion);
        onimg_FotoAutorFeed = (ImageView) onviw_View.findViewById(R.id.imgFotoAutorFeed);
        civFotoAutor = (CircularImageView) onviw_View.findViewById(R.id.imgCirclePictureAuthor);
        civFotoAutor.setImageResource(R.drawable.no_avatar_default);
        imgDiscoBack = (ImageView) onviw_View.findViewById(R.id.imgDiscoBack);
        contenedorFotosFeeds = (RelativeLayout) onviw_View.findViewById(R.id.contenedorFotosFeeds);
        imgWritePostDisk = (ImageView) onviw_View.findViewById(R.id.imgWritePostDisk);
        layoutWrite = (RelativeLayout) onviw_View.findViewById(R.id.layoutWrite);
        ontxv_AutorFeed = (TextView) onviw_View.findViewById(R.id.txvAutorFeed);
        ontxv_TextoFeed = (TextView) onviw_View.findViewById(R.id.txvTextoFeed);
        rltLayoutSocialFeeds = (RelativeLayout) onviw_View.findViewById(R.id.layoutFeeds);
        imgPictureSocial = (ImageView) onviw_View.findViewById(R.id.imgUserFeedSocial);
        layoutCircularTextViewContainer = (RelativeLayout) onviw_View.findViewById(R.id.rlCircularTextContainer);
        // Hidden until setRotateTextAnimation shows it, which happens only after buffering has
        // finished.
        layoutCircularTextViewContainer.setVisibility(View.INVISIBLE);
        imgShare = (ImageView) onviw_View.findViewById(R.id.imgShare);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Share();
            }
        });
        imgShowWebView = (ImageView) onviw_View.findViewById(R.id.imgShowWebView);
        layoutWaveMask = (RelativeLayout) onviw_View.findViewById(R.id.layoutWaveMask);
        layoutContenidoTopAnimacion = (RelativeLayout) onviw_View.findViewById(R.id.layoutContenidoTopAnimacion);
        imgHDButton = (ImageView) onviw_View.findViewById(R.id.imgHDButton);
        imgHDButton.setVisibility(View.INVISIBLE);

        // Tapping the overlay only hides it again.
        rltOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowOverlay(false);
            }
        });
        imgFotoAlbum.setVisibility(View.INVISIBLE);
        // Sizes are unknown until the first layout pass, so everything that depends on the disc's
        // measured size is built in this callback. The callback unregisters itself through the
        // container's observer on its first call.
        ViewTreeObserver vtoImgDisco = imgDisco.getViewTreeObserver();
        vtoImgDisco.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener is the name used before API 16;
                // removeOnGlobalLayoutListener replaces it from JELLY_BEAN on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    onrlt_ContenedorDisco.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    onrlt_ContenedorDisco.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                intWidthDisco = imgDisco.getMeasuredWidth();
                int intWidthContenedorDisco = onrlt_ContenedorDisco.getMeasuredWidth();
                int intHeightContenedorDisco = onrlt_ContenedorDisco.getMeasuredHeight();
                intHeightDisco = imgDisco.getMeasuredHeight();
                // The text circle is centered in the container, with a radius taken from the disc
                // height: half the height minus 5 when the disc is taller than it is wide,
                // otherwise plus 10. A 600x500 container with a 400x400 disc gives center (300,
                // 250) and radius 210.
                onpnt_TextoCancion = new CircularTextView(getActivity(), intWidthContenedorDisco / 2, intHeightContenedorDisco / 2, intHeightDisco > intWidthDisco ? intHeightDisco / 2 - 5 : intHeightDisco / 2 + 10);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(intWidthContenedorDisco, intHeightContenedorDisco);
                onpnt_TextoCancion.setLayoutParams(layoutParams);
                // The rule goes onto the params object already set on the view, so it is still
                // read at the next layout.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                layoutCircularTextViewContainer.addView(onpnt_TextoCancion);
                onpnt_TextoCancion.setVisibility(View.INVISIBLE);
                imgFotoAlbum.setVisibility(View.INVISIBLE);
                // The text turns -360 degrees and the disc +360 degrees about their centers, each
                // making one full turn per 10000 ms at constant speed and repeating without end.
                // PauseViews and ResumeViews pause and resume these two objects.
                animationTexto = new RotacionAnimacion(0.0f, -360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationTexto.setRepeatCount(Animation.INFINITE);
                animationTexto.setDuration(10000);
                animationTexto.setInterpolator(new LinearInterpolator());
                animationDisco = new RotacionAnimacion(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationDisco.setRepeatCount(Animation.INFINITE);
                animationDisco.setDuration(10000);
                animationDisco.setInterpolator(new LinearInterpolator());

                // The play/pause icon gets a quarter of the disc size in each direction, for
                // example 100x100 for a 400x400 disc.
                RelativeLayout.LayoutParams layoutImgPlayPause = new RelativeLayout.LayoutParams(intWidthDisco / 4, intHeightDisco / 4);
                layoutImgPlayPause.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                imgPlayPause.setLayoutParams(layoutImgPlayPause);

                // Built once and shared by the album picture and the back disc. The side is the
                // smaller disc dimension, so a 400x300 disc gives a 300x300 square, centered and
                // aligned to the disc container's edges.
                if (layoutParamsDefaultPlaceholder == null) {
                    int lado = Math.min(intWidthDisco, intHeightDisco);
                    layoutParamsDefaultPlaceholder = new RelativeLayout.LayoutParams(lado, lado);
                    layoutParamsDefaultPlaceholder.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    layoutParamsDefaultPlaceholder.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParamsDefaultPlaceholder.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParamsDefaultPlaceholder.addRule(RelativeLayout.ALIGN_TOP, onrlt_ContenedorDisco.getId());
                    layoutParamsDefaultPlaceholder.addRule(RelativeLayout.ALIGN_BOTTOM, onrlt_ContenedorDisco.getId());
                    layoutParamsDefaultPlaceholder.addRule(RelativeLayout.ALIGN_LEFT, onrlt_ContenedorDisco.getId());
                    layoutParamsDefaultPlaceholder.addRule(RelativeLayout.ALIGN_RIGHT, onrlt_ContenedorDisco.getId());
                }
                // The album picture starts as the placeholder and stays INVISIBLE; it is drawn
                // only while a rotation is attached to it, as described in FadeAlbumPicture.
                imgFotoAlbum.setImageResource(R.drawable.disco_placeholder);
                imgFotoAlbum.setLayoutParams(layoutParamsDefaultPlaceholder);
                imgFotoAlbum.setVisibility(View.INVISIBLE);
                imgDiscoBack.setLayoutParams(layoutParamsDefaultPlaceholder);
            }
        });

        // getX and getY are read here, before any layout has placed the views, so the slide
        // targets are those early positions. Show animations start one screen width to the right,
        // with the text 100 px further out and 300 ms slower; hide animations end one screen width
        // to the left.
        int displayWidth = getDisplayWidth(getActivity());
        translateFeed = new TranslateAnimation(displayWidth, onimg_FotoAutorFeed.getX(), onimg_FotoAutorFeed.getY(), onimg_FotoAutorFeed.getY());
        translateFeed.setDuration(1500);
        translateTextFeed = new TranslateAnimation(displayWidth + 100, ontxv_AutorFeed.getX(), ontxv_AutorFeed.getY(), ontxv_AutorFeed.getY());
        translateTextFeed.setDuration(1800);
        final TranslateAnimation hideTranslateFeed = new TranslateAnimation(onimg_FotoAutorFeed.getX(), -displayWidth, onimg_FotoAutorFeed.getY(), onimg_FotoAutorFeed.getY());
        hideTranslateFeed.setDuration(1500);
        final TranslateAnimation hideTranslateTextFeed = new TranslateAnimation(ontxv_AutorFeed.getX(), -displayWidth, ontxv_AutorFeed.getY(), ontxv_AutorFeed.getY());
        hideTranslateTextFeed.setDuration(2000);

        // The feed ticker loops through these two listeners: slide in, hold 2000 ms, slide out,
        // advance to the next entry, slide in again. Only the picture container's animations drive
        // the loop; the two text views share the text animation objects and simply follow.
        translateFeed.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The text slide-out lasts 2000 ms, but the picture's 1500 ms slide-out ends first
                // and restarts the text views with the slide-in, which replaces their running
                // slide-out.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contenedorFotosFeeds.startAnimation(hideTranslateFeed);
                        ontxv_AutorFeed.startAnimation(hideTranslateTextFeed);
                        ontxv_TextoFeed.startAnimation(hideTranslateTextFeed);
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
                // Incremented before UpdateFeedsData wraps it, so with 4 entries the order is 0,
                // 1, 2, 3, 0 and so on.
                currentFeed++;
                UpdateFeedsData();
                contenedorFotosFeeds.startAnimation(translateFeed);
                ontxv_AutorFeed.startAnimation(translateTextFeed);
                ontxv_TextoFeed.startAnimation(translateTextFeed);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgAlarma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the alarm for the current program and shows the matching dialog.
                ActivateOrEliminateAlarmForCurrentProgram(true);
            }
        });
        imgWritePostDisk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the pen icon and the write area start a post through the host; nothing
                // happens if the activity is not an OnPostNewFeedListener.
                if (postListener != null)
                    postListener.OnPostStarted(0, 0);
            }
        });
        // Disabled until FadeButtons finishes; that animation's end is the only place that enables
        // it.
        layoutWrite.setEnabled(false);
        layoutWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postListener != null)
                    postListener.OnPostStarted(0, 0);
            }
        });

        rltLayoutSocialFeeds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false skips the offline check in ShowActivityFeeds, so this tap reaches
                // the host whenever a listener is set.
                ShowActivityFeeds(false);
            }
        });
        imgShowWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on onAttach having set the listener.
                onStreamingFragmentInteractionListener.OnClickProgramDetail();
            }
        });
        imgHostPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStreamingFragmentInteractionListener.OnClickProgramDetail();
            }
        });

        // Everything below starts hidden; the intro chain from StartAnimations or
        // HideFirstLayoutAnimations reveals it.
        imgShare.setVisibility(View.INVISIBLE);
        imgWritePostDisk.setVisibility(View.INVISIBLE);
        imgBorderDisk = (ImageView) onviw_View.findViewById(R.id.imgBorderDisk);
        imgRedCircle = (ImageView) onviw_View.findViewById(R.id.imgRedCircle);
        imgBorderRedCircle = (ImageView) onviw_View.findViewById(R.id.imgBorderRedCircle);
        layoutBarra = (LinearLayout) onviw_View.findViewById(R.id.layoutBarra);
        layoutBarra.setVisibility(View.INVISIBLE);
        layoutFoto = (RelativeLayout) onviw_View.findViewById(R.id.layoutFoto);
        layoutFoto.setVisibility(View.INVISIBLE);
        txvProgramName.setVisibility(View.INVISIBLE);
        txvHostName.setVisibility(View.INVISIBLE);
        txvDays.setVisibility(View.INVISIBLE);
        txvHours.setVisibility(View.INVISIBLE);
        imgAlarma.setVisibility(View.INVISIBLE);
        imgDiscoBack.setVisibility(View.INVISIBLE);
        imgDiscoWhiteToFade = (ImageView) onviw_View.findViewById(R.id.imgDiscoWhiteToFade);
        // The button stays disabled until buffering ends in FinishBufferAnimation, or until
        // HideFirstLayoutAnimations enables it on the restore path.
        imgPlayPause.setEnabled(false);

        // Keeps the screen on during the buffering phase. FinishBufferAnimation clears it, or
        // onViewCreated when the player already exists.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Switches between the "WiFi" and "3G" URL types and restarts buffering; taps during
        // buffering are dropped.
        imgHDButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!IS_BUFFERING_IN_PROCESS) {
                    IS_MANUAL_STREAMING_TYPE = true;

                    if (IS_HD_STREAMING) {
                        IS_HD_STREAMING = false;
                        imgHDButton.setAlpha(0.4f);
                        ChangeNetworkTypeForStreaming("3G");
                    } else {
                        IS_HD_STREAMING = true;
                        imgHDButton.setAlpha(1f);
                        ChangeNetworkTypeForStreaming("WiFi");
                    }
                }
            }
        });

        // Fallback text for the circular label when no artist name is known.
        defaultTitle = getActivity().getResources().getString(R.string.estas_escuchando);

        return onviw_View;
    }

    /**
     * Remembers whether playback was on, then pauses only the views and the play flags; the
     * streaming service itself is not told here, unlike with the play/pause button.
     */
    public void StopStreaming()
    {
        streamingWasPlaying = booIsPlaying;
        PausePlayer();
        imgPlayPause.setEnabled(false);
    }

    public void ResetStreaming()
    {
        // Asks for the "Wifi" URL type, which restarts buffering just as the HD button does.
        ChangeNetworkTypeForStreaming("Wifi");
    }
    /**
     * Looks up stream URLs for the current country and the given type. On success it marks
     * buffering as started and starts the border pulse before handing the URLs on; any exception
     * there is swallowed. On failure only the service-unavailable message is forwarded to the
     * host, and other messages are ignored.
     */
    private void ChangeNetworkTypeForStreaming(String strType)
    {
        CCFMServices.GetStreamingURL(getActivity(), cntCurrentCountry, strType, new CCFMServices.IStreamingURLResult() {
            @Override
            public void Success(List<StreamingURL> lstURLs) {

                try
                {
                    // bufferingFinished must be false before AnimateBorderDisk is called, because
                    // that method returns at once when it is true. The pulse then runs until
                    // allowStartPlayingAnimation(true) lets it end.
                    IS_BUFFERING_IN_PROCESS = true;
                    bufferingFinished = false;
                    AnimateBorderDisk();
                    StartStreaming(lstURLs);
                }
                catch (Exception e)
                {

                }
            }

            @Override
            public void Failed(String strMessage) {
                if (strMessage == CCFMServices.SERVICE_UNAVAILABLE){
                    if(onStreamingFragmentInteractionListener != null)
                        onStreamingFragmentInteractionListener.ShowServiceUnavailableMessage();
                }

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            ShowAnimationOnFragmentVisible();
        }else{
            ResetAnimations();
        }
    }
    public void ShowAnimationOnFragmentVisible() {
        // Null before onCreateView, in which case there is nothing to animate.
        if (imgDiscoWhiteToFade != null)
        {
            FadeDisco(imgDiscoWhiteToFade);
            FadeDiscoRojo(imgRedCircle);
            FadePlayPauseButton();
        }
    }
    private void ShowActivityFeeds(boolean booWrite)
    {
        // Only a write attempt is blocked when offline; a read request always reaches the host.
        if(NetworkUtil.getConnectivityStatus(getActivity()) == NetworkUtil.TYPE_NOT_CONNECTED && booWrite){
            Toast.makeText(getActivity(),getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app),Toast.LENGTH_SHORT).show();
        }
        else {
            if (onStreamingFragmentInteractionListener != null) {
                onStreamingFragmentInteractionListener.OnClickSocialStreamingPanel();
            }
        }

    }
    /**
     * Fetched once from onViewCreated. On failure currentShareData stays null, and Share then
     * shows the no-content toast.
     */
    private void GetShareData()
    {
        CCFMServices.getInformationShare(getActivity(), new CCFMServices.IShareInformation() {
            @Override
            public void Success(ShareData data) {
                currentShareData = data;
            }

            @Override
            public void Failed(String message) {

            }
        });
    }
    private void Share()
    {
        // Both the share data and a now-playing response are needed.
        if (currentShareData != null && trcNowPlayingContent != null)
        {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            String strShareText;
            // When strTextoActual equals the estas_escuchando_default string, the program is
            // shared, with its host if one is set. Otherwise the artist and title are shared,
            // joined by " / " as in "A / B", followed by the station name and the share link.
            if(strTextoActual.equals(getResources().getString(R.string.estas_escuchando_default))){
                if(!strHostName.equals(""))
                {
                    strShareText = getResources().getString(R.string.escuchando_a) + " " + strProgramName + " " + getResources().getString(R.string.con) + " " + strHostName +  " " + getResources().getString(R.string.en) + " " + getResources().getString(R.string.CCFM) + " " + currentShareData.getTwitter_link();
                }
                else{
                    strShareText = getResources().getString(R.string.escuchando_a) + " " + strProgramName + " " + getResources().getString(R.string.en) + " " + getResources().getString(R.string.CCFM) + " " + currentShareData.getTwitter_link();
                }
            }
            else
            {
                strShareText = getResources().getString(R.string.escuchando_a) + " " + strArtistName + " / " + strTrackTitle + " " + getResources().getString(R.string.en) + " " + getResources().getString(R.string.CCFM) + " " + currentShareData.getTwitter_link();
            }

            // The hashtag becomes the subject, and id_history identifies the song for the
            // follow-up request.
            CustomShare(currentShareData.getHashtag(), strShareText, trcNowPlayingContent.getId_history());
            Log.i("SHARE---", "ID_HISTORY = " + trcNowPlayingContent.getId_history());
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.sin_contenido), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds its own chooser from the activities that accept a plain-text ACTION_SEND. When one is
     * picked, it sends a GET to the share-embed endpoint for idHistory, whose reply is only
     * logged, and starts an explicit intent for the chosen activity without waiting for that
     * reply.
     */
    private void CustomShare(final String hashtag, final String shareText, final String idHistory)
    {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(sharingIntent, 0);
        objShareIntentListAdapter = new ShareIntentListAdapter(getActivity(), list.toArray());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Completar la acci\u00f3n mediante");
        builder.setAdapter(objShareIntentListAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The adapter was built from the same list, so the clicked position maps straight
                // to its ResolveInfo.
                ResolveInfo info = (ResolveInfo) objShareIntentListAdapter.getItem(item);
                Log.i("SHARE-2", "packageName = " + info.activityInfo.packageName);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, hashtag);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                String strURLNowPlaying = "http://api.imusicaradio.com.br/now_playing_history_api/share_embed/id/" + idHistory;
                AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                asyncHttpClient.get(strURLNowPlaying, null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.i("ID_HISTORY", response.toString() );
                    }
                });
                startActivity(shareIntent);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Returns the screen width in pixels, using Display.getSize from API 13 and the older getWidth
     * before that.
     */
    private int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            return size.x;
        } else {
            return display.getWidth();  // deprecated
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The whole startup runs only when the fragment was not marked as already running.
        if (!booAlreadyRunning) {

            // Sets cntCurrentCountry, which the HD button and the poll depend on, and sends the
            // first now-playing request. Its reply arrives after this method has created the poll
            // handler below.
            InvokeRequestCountry();

            // A view made again keeps the handler, so the pending poll stays where onDestroy
            // removes it.
            if (hndHandlerStatusTrack == null)
                hndHandlerStatusTrack = new Handler();
            booIsPlaying = true;
            // Offline, a tap only pauses, shows a toast, then retries with cached URLs when any
            // exist. Online, it toggles according to booIsPlaying, changing both the views and the
            // host's streaming service.
            imgPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.getConnectivityStatus(getActivity()) == NetworkUtil.TYPE_NOT_CONNECTED) {
                        Toast.makeText(getActivity(), getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app), Toast.LENGTH_SHORT).show();
                        PauseViews();
                        PauseStreamingService();
                        if (lstStreamingURLs != null)
                            StartStreaming(lstStreamingURLs);
                    } else {
                        if (booIsPlaying) {
                            PauseViews();
                            PauseStreamingService();
                        } else {
                            ResumeViews();
                            ResumeStreamingService();
                        }
                    }
                }
            });

            MediaPlayerStreaming.get();
            // A live player means playback began before this view existed, so the intro is skipped
            // and the final views show at once. After 1000 ms, buffering counts as finished, and
            // the button and service follow CCFMApplication.isPlaying().
            if (MediaPlayerStreaming.existsMediaPlayerInstance()){
                HideFirstLayoutAnimations();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the fades below, so that FadeDisco's end callback also starts
                        // the album rotation, hides the white disc and shows the circular text.
                        bufferingFinished = true;
                        IS_BUFFERING_IN_PROCESS = false;
                        // No buffering intro runs here, so the keep-screen-on flag from
                        // onCreateView is released at once.
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        FadeDisco(imgDiscoWhiteToFade);
                        FadeDiscoRojo(imgRedCircle);
                        FadePlayPauseButton();
                        if(CCFMApplication.isPlaying()){

                            imgPlayPause.setImageResource(R.drawable.pause_disco);
                            booIsPlaying = true;
                            CCFMApplication.setPlaying(true);
                            ResumeViews();
                            ResumeStreamingService();
                        }else{
                            imgPlayPause.setImageResource(R.drawable.play_disco);
                            booIsPlaying = false;
                            CCFMApplication.setPlaying(false);
                            PauseViews();

                        }

                    }
                },1000);
            }else{
                // With no player yet, the full intro runs after 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StartAnimations();
                    }
                }, 1000);
            }

            // Comments load 3000 ms after startup, while the share data request goes out at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GetCollectionID();
                }
            }, 3000);

            GetShareData();

        }
    }
    /**
     * Shows the program bar, texts, alarm, share and write icons in their final state and hides
     * the intro layers. It then hides the disc layers and clears their animations, so the delayed
     * fades in onViewCreated bring them back. Some views are set twice and the last value wins, so
     * the circular text container ends INVISIBLE.
     */
    private void HideFirstLayoutAnimations(){

        layoutBarra.setVisibility(View.VISIBLE);
        layoutFoto.setVisibility(View.VISIBLE);
        txvProgramName.setVisibility(View.VISIBLE);
        txvHostName.setVisibility(View.VISIBLE);
        txvDays.setVisibility(View.VISIBLE);
        txvHours.setVisibility(View.VISIBLE);
        imgAlarma.setVisibility(View.VISIBLE);
        imgDiscoBack.setVisibility(View.VISIBLE);
        imgPlayPause.setEnabled(true);
        imgShare.setVisibility(View.VISIBLE);
        imgWritePostDisk.setVisibility(View.VISIBLE);
        layoutContenidoTopAnimacion.setVisibility(View.INVISIBLE);
        layoutWaveMask.setVisibility(View.INVISIBLE);
        imgBorderRedCircle.setVisibility(View.INVISIBLE);
        imgBorderDisk.setVisibility(View.INVISIBLE);
        imgDiscoWhiteToFade.setVisibility(View.INVISIBLE);
        imgFotoAlbum.setVisibility(View.INVISIBLE);
        imgPlayPause.setImageResource(R.drawable.pause_disco);
        booIsPlaying = true;
        layoutCircularTextViewContainer.setVisibility(View.VISIBLE);
        imgDiscoBack.setVisibility(View.INVISIBLE);
        imgDiscoBack.clearAnimation();
        imgDiscoWhiteToFade.setVisibility(View.INVISIBLE);
        imgDiscoWhiteToFade.clearAnimation();
        imgPlayPause.setVisibility(View.INVISIBLE);
        imgPlayPause.clearAnimation();
        imgRedCircle.setVisibility(View.INVISIBLE);
        imgRedCircle.clearAnimation();
        imgFotoAlbum.setVisibility(View.INVISIBLE);
        imgFotoAlbum.clearAnimation();
        imgFotoAlbum.setVisibility(View.INVISIBLE);
        imgFotoAlbum.clearAnimation();
        layoutCircularTextViewContainer.setVisibility(View.INVISIBLE);
    }
    /**
     * Starts the intro: the wave mask slides away in 700 ms, and its end starts several animations
     * together: the background fade, the disc fades, the program bar, the border pulse and the
     * play button fade. The animation and its listener are built once and then reused.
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
                        // While bufferingFinished is still false, FadeDisco's follow-up steps do
                        // nothing. The song text and album rotation therefore wait for a later
                        // FadeDisco after buffering, such as when the page becomes visible again.
                        layoutWaveMask.setVisibility(View.INVISIBLE);
                        FadeBackground();
                        FadeDisco(imgDiscoWhiteToFade);
                        ShowProgramBar();
                        FadeDiscoRojo(imgRedCircle);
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
     * Fades the top intro content over 500 ms and hides it, then fades in the share and write
     * icons.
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
     * Builds a new animation on each call, starting 350 ms late. A parent still draws an INVISIBLE
     * child while that child has an animation, so the fade shows, and the end callback keeps the
     * button visible.
     */
    private void FadePlayPauseButton()
    {
        animationFadeDisco = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_fade_animation);
        animationFadeDisco.setDuration(700);
        animationFadeDisco.setStartOffset(350);
        animationFadeDisco.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgPlayPause.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgPlayPause.startAnimation(animationFadeDisco);
    }
    /**
     * One cached animation is started on both icons; its end enables the write area and leaves
     * both icons visible.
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
                    layoutWrite.setEnabled(true);
                    imgShare.setVisibility(View.VISIBLE);
                    imgWritePostDisk.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        imgWritePostDisk.startAnimation(animationFadeButtons);
        imgShare.startAnimation(animationFadeButtons);
    }

    /**
     * Scales and fades the given disc over 700 ms. Its end starts the album rotation, hides the
     * white disc and starts the circular text, each only once buffering has finished, and shows
     * the back disc in every case. It reassigns animationFadeDisco, as FadeDiscoRojo and
     * FadePlayPauseButton also do, so the field holds whichever animation ran last.
     */
    private void FadeDisco(final ImageView imgTarget) {

        animationFadeDisco = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_fade_animation);
        animationFadeDisco.setDuration(700);
        animationFadeDisco.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FadeAlbumPicture();
                HideWhiteDisk();

                setRotateTextAnimation();
                imgDiscoBack.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgTarget.startAnimation(animationFadeDisco);
    }

    /**
     * Fades the white overlay disc out over 700 ms and hides it at the end; nothing happens while
     * buffering is still in progress.
     */
    private void HideWhiteDisk()
    {
        if (bufferingFinished)
        {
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

    /**
     * Uses the same fade as FadeDisco, but its end only makes the target visible.
     */
    private void FadeDiscoRojo(final ImageView imgTarget) {

        animationFadeDisco = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_fade_animation);
        animationFadeDisco.setDuration(700);
        animationFadeDisco.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgTarget.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgTarget.startAnimation(animationFadeDisco);
    }

    /**
     * Fades the circular text in over 1000 ms, then starts its endless rotation. It needs
     * onpnt_TextoCancion from the first layout callback.
     */
    private void setRotateTextAnimation() {
        if (bufferingFinished)
        {
            animationFadeText = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_fade_animation);
            animationFadeText.setDuration(1000);
            layoutCircularTextViewContainer.setVisibility(View.VISIBLE);
            animationFadeText.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onpnt_TextoCancion.invalidate();
                    onpnt_TextoCancion.setVisibility(View.VISIBLE);
                    onpnt_TextoCancion.startAnimation(animationTexto);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            onpnt_TextoCancion.startAnimation(animationFadeText);
        }

    }

    /**
     * Attaches the endless disc rotation to the album picture. The picture itself stays INVISIBLE
     * and is drawn only while this animation is attached, so clearAnimation in ResetAnimations
     * hides it again.
     */
    private void FadeAlbumPicture() {
        if (bufferingFinished)
        {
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

            imgFotoAlbum.startAnimation(animationDisco);
        }

    }

    /**
     * Buffering pulse: the disc border and the red-circle border pulse in turn, 700 ms each, until
     * a disc-border pulse ends with allowStartAnimation set. The flag is read only at that point,
     * so the end can come up to about 1400 ms after it is set. Both animations and their listeners
     * are built on first use and then reused.
     */
    private void AnimateBorderDisk() {
        if (!bufferingFinished)
        {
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
                        // Not yet allowed, so the pulse hands over to the red border, which calls
                        // back here when it ends.
                        if (!allowStartAnimation)
                        {
                            AnimateBorderRedCircle();
                            imgBorderDisk.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            FinishBufferAnimation();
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
     * Second half of the pulse; its end restarts the disc border. It does nothing once buffering
     * has finished.
     */
    private void AnimateBorderRedCircle() {
        if (!bufferingFinished)
        {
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
     * Slides the program bar in over 1000 ms, then starts a top-down chain: days and hours, host,
     * program name, host picture, alarm icon. Each view is revealed when its own animation ends.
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
                    layoutBarra.setVisibility(View.VISIBLE);
                    AnimateProgramDaysAndSchedule();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        layoutBarra.startAnimation(animationProgramBar);
    }

    /**
     * Ends buffering: releases keep-screen-on, enables the button and resumes the playback views,
     * dismisses the warning dialog and stops both border pulses. bufferingFinished is set before
     * the cancels because cancelling a running red-border pulse fires its end callback, which
     * would otherwise start the disc border again. animationBorderDisk is not null here, since
     * this method runs only from that animation's end callback.
     */
    private void FinishBufferAnimation()
    {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        imgPlayPause.setEnabled(true);
        ResumeViews();
        IS_BUFFERING_IN_PROCESS = false;
        DismisPopupInternetWarning();
        bufferingFinished = true;
        imgBorderDisk.clearAnimation();
        imgBorderRedCircle.clearAnimation();
        imgBorderRedCircle.setVisibility(View.INVISIBLE);
        imgBorderDisk.setVisibility(View.INVISIBLE);
        if(animationBorderRedCircle != null)
            animationBorderRedCircle.cancel();
        animationBorderDisk.cancel();
    }

    /**
     * animationFadeFromTop is replaced at each step of this chain, so the field holds only the
     * latest; days and hours share one object.
     */
    private void AnimateProgramDaysAndSchedule() {

        animationFadeFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_translate_from_top);
        animationFadeFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txvDays.setVisibility(View.VISIBLE);
                txvHours.setVisibility(View.VISIBLE);
                AnimateProgramHost();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        txvDays.startAnimation(animationFadeFromTop);
        txvHours.startAnimation(animationFadeFromTop);
    }
    private void AnimateProgramHost() {

        animationFadeFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_translate_from_top);
        animationFadeFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txvHostName.setVisibility(View.VISIBLE);
                AnimateProgramName();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        txvHostName.startAnimation(animationFadeFromTop);
    }
    private void AnimateProgramName() {

        animationFadeFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_translate_from_top);
        animationFadeFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txvProgramName.setVisibility(View.VISIBLE);
                AnimateProgramHostPicture();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        txvProgramName.startAnimation(animationFadeFromTop);
    }
    private void AnimateProgramHostPicture() {

        animationFadeFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_fade_animation);
        animationFadeFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutFoto.setVisibility(View.VISIBLE);
                AnimateAlarmIcon();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        layoutFoto.startAnimation(animationFadeFromTop);
    }
    private void AnimateAlarmIcon() {

        animationFadeFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_translate_from_top);
        animationFadeFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgAlarma.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgAlarma.startAnimation(animationFadeFromTop);
    }

    /**
     * Hides the disc layers and the album picture and stops their animations; it also clears the
     * circular text's rotation and hides its container. Before onCreateView, the null checks make
     * it do nothing.
     */
    public void ResetAnimations() {
        if (imgDiscoBack != null)
        {
            imgDiscoBack.setVisibility(View.INVISIBLE);
            imgDiscoBack.clearAnimation();
            imgDiscoWhiteToFade.setVisibility(View.INVISIBLE);
            imgDiscoWhiteToFade.clearAnimation();
            imgPlayPause.setVisibility(View.INVISIBLE);
            imgPlayPause.clearAnimation();
            imgRedCircle.setVisibility(View.INVISIBLE);
            imgRedCircle.clearAnimation();
            imgFotoAlbum.setVisibility(View.INVISIBLE);
            imgFotoAlbum.clearAnimation();
        }

        if (imgFotoAlbum != null)
        {
            imgFotoAlbum.setVisibility(View.INVISIBLE);
            imgFotoAlbum.clearAnimation();
        }
        if (onpnt_TextoCancion != null)
        {
            onpnt_TextoCancion.clearAnimation();
            layoutCircularTextViewContainer.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Shows the entry at currentFeed: author name, avatar via Picasso with a default picture on
     * failure, a network icon and the message. Any exception, such as a null avatar, is swallowed
     * and leaves the views partly updated.
     */
    private void UpdateFeedsData() {
        try {
            // Wraps the index after the last entry, so every entry takes part in the cycle. An
            // empty list leaves the feed views untouched.
            if (currentFeed >= lstFeeds.size()) {
                currentFeed = 0;
            }
            if (lstFeeds.size() != 0) {
                if (lstFeeds.get(currentFeed).getAuthor() != null) {
                    ontxv_AutorFeed.setText(lstFeeds.get(currentFeed).getAuthor().getDisplayName() != null ? lstFeeds.get(currentFeed).getAuthor().getDisplayName() : "");
                    if (!lstFeeds.get(currentFeed).getAuthor().getAvatar().isEmpty()) {

                        // A GP avatar that still points at the API address is a JSON lookup, not
                        // an image. GetUrlForGooglePlusAccount replaces the avatar URL on the
                        // feed, so later passes over this entry take the last branch and load the
                        // image itself.
                        if (lstFeeds.get(currentFeed).getAuthor().getSocialNetworkType() != "GP") {
                            Picasso.with(getActivity())
                                    .load(lstFeeds.get(currentFeed).getAuthor().getAvatar())
                                    .placeholder(R.drawable.no_picture_default)
                                    .error(R.drawable.no_picture_default)
                                    .into(civFotoAutor);
                        } else if (lstFeeds.get(currentFeed).getAuthor().getAvatar().startsWith("https://www.googleapis.com")) {
                            GetUrlForGooglePlusAccount(lstFeeds.get(currentFeed));

                            Picasso.with(getActivity())
                                    .load(lstFeeds.get(currentFeed).getAuthor().getAvatar())
                                    .placeholder(R.drawable.no_picture_default)
                                    .error(R.drawable.no_picture_default)
                                    .into(civFotoAutor);
                        } else {
                            Picasso.with(getActivity())
                                    .load(lstFeeds.get(currentFeed).getAuthor().getAvatar())
                                    .placeholder(R.drawable.no_picture_default)
                                    .error(R.drawable.no_picture_default)
                                    .into(civFotoAutor);

                        }
                    } else {
                        Picasso.with(getActivity())
                                .load(R.drawable.no_picture_default)
                                .placeholder(R.drawable.no_picture_default)
                                .error(R.drawable.no_picture_default)
                                .into(civFotoAutor);
                    }
                    // Sets the icon for FB, TW and GP; any other type hides the icon.
                    if (lstFeeds.get(currentFeed).getAuthor().getSocialNetworkType() == "FB") {
                        imgPictureSocial.setImageResource(R.drawable.t_fb_feed);
                    } else if (lstFeeds.get(currentFeed).getAuthor().getSocialNetworkType() == "TW") {
                        imgPictureSocial.setImageResource(R.drawable.t_tw_feed);
                    } else if (lstFeeds.get(currentFeed).getAuthor().getSocialNetworkType() == "GP") {
                        imgPictureSocial.setImageResource(R.drawable.t_google_feed);
                    } else {
                        imgPictureSocial.setVisibility(View.INVISIBLE);
                    }
                }
                // The message was already converted from bodyHtml to plain text during parsing,
                // and it is parsed as HTML again here.
                ontxv_TextoFeed.setText(Html.fromHtml(lstFeeds.get(currentFeed).getMessage()));
            }
        } catch (Exception e) {
        }
    }

    /**
     * GETs the avatar address as JSON and, when the reply contains image.url, stores that as the
     * author's avatar. Failures and missing fields leave the avatar as it was.
     */
    private void GetUrlForGooglePlusAccount(final Feed listItem) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(listItem.getAuthor().getAvatar(), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.has("image")) {
                        JSONObject jsoOBJImage = response.getJSONObject("image");
                        listItem.getAuthor().setAvatar(jsoOBJImage.getString("url"));
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    /**
     * Loads the comment stream once. It builds the init URL from the current country's base64 code
     * and stores the collection and last event ids in CCFMApplication. It then flattens
     * headDocument's comments into lstFeeds and appends one empty Feed, before showing the feed
     * views and starting the slide loop. Any parsing exception silently drops the remaining steps.
     */
    private void GetCollectionID() {
        if (!isDownloadingFeeds) {
            isDownloadingFeeds = true;

            AsyncHttpClient ahcClient = new AsyncHttpClient();
            String strBase64Code = CCFMServices.GetBase64BootstrapUrl(CCFMApplication.getCurrentCountry());
            String strURL = String.format("http://cocacolatv.bootstrap.fyre.co/bs3/cocacolatv.fyre.co/YOUR_SITE_ID/%s/init", strBase64Code);
            ahcClient.get(strURL, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    JSONObject jsoCollectionSettings = null;
                    try {
                        jsoCollectionSettings = response.getJSONObject("collectionSettings");

                        //region Get CollectionID and LastEventID
                        String strCollectionID = jsoCollectionSettings.getString("collectionId");
                        String strLastEventId = jsoCollectionSettings.getString("event");
                        CCFMApplication.setCollectionId(strCollectionID);
                        CCFMApplication.setLastEventId(strLastEventId);
                        //endregion

                        //region Get Comments & Authors
                        JSONObject jsoHeadDocument = response.getJSONObject("headDocument");
                        JSONArray jsaContent = jsoHeadDocument.getJSONArray("content");

                        lstFeeds = new ArrayList<Feed>();
                        GetRecurringComments(jsaContent, lstFeeds, jsoHeadDocument.getJSONObject("authors"));
                        // The empty Feed has no author, so its pass skips the author part; 3
                        // parsed comments make a list of 4 and a cycle of 4 entries.
                        lstFeeds.add(new Feed());
                        //endregion

                        UpdateFeedsData();
                        civFotoAutor.setVisibility(View.VISIBLE);
                        onimg_FotoAutorFeed.setVisibility(View.VISIBLE);

                        contenedorFotosFeeds.setVisibility(View.VISIBLE);
                        ontxv_AutorFeed.setVisibility(View.VISIBLE);
                        ontxv_TextoFeed.setVisibility(View.VISIBLE);
                        // Starts the slide only if no animation is attached to the author picture
                        // yet.
                        if (onimg_FotoAutorFeed.getAnimation() == null) {
                            contenedorFotosFeeds.startAnimation(translateFeed);
                            ontxv_AutorFeed.startAnimation(translateTextFeed);
                            ontxv_TextoFeed.startAnimation(translateTextFeed);
                        }
                    } catch (Exception e) {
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
     * Walks the comments depth first: each comment with a named author is added before its child
     * replies, and the replies are visited only when the parent was kept. An exception stops the
     * rest of the array it occurs in, while the caller's loop carries on after a failing nested
     * call.
     */
    public void GetRecurringComments(JSONArray jsaArrayComments, List<Feed> lstFeeds, JSONObject jsoAutors) {
        try {
            for (int i = 0; i < jsaArrayComments.length(); i++) {
                JSONObject jsoContent = jsaArrayComments.getJSONObject(i).getJSONObject("content");
                // Content without an authorId is skipped
                if (jsoContent.has("authorId")) {
                    Autor author = GetAuthorForId(jsoContent.getString("authorId"), jsoAutors);

                    // An unknown author, or one without a display name, drops the comment and its
                    // whole reply branch.
                    if (author != null && author.getDisplayName() != null && !author.getDisplayName().isEmpty()) {

                        Feed feed = new Feed();
                        //region Set Feed Data
                        feed.setId(jsoContent.getString("id"));
                        feed.setAuthor(author);

                        feed.setMessage(jsoContent.has("bodyHtml") ? Html.fromHtml(jsoContent.getString("bodyHtml")).toString() : "");
                        feed.setDate(jsoContent.has("createdAt") ? convertTimestampToDate(jsoContent.getString("createdAt")) : "");
                        //endregion

                        lstFeeds.add(feed);
                        if (jsaArrayComments.getJSONObject(i).has("childContent")) {
                            JSONArray jsaChildComments = jsaArrayComments.getJSONObject(i).getJSONArray("childContent");
                            if (jsaChildComments != null && jsaChildComments.length() > 0)
                                GetRecurringComments(jsaChildComments, lstFeeds, jsoAutors);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private String convertTimestampToDate(String strTimestamp) {
        // createdAt is read as seconds and scaled to milliseconds: "1500000000" becomes
        // 1500000000000 ms. A non-numeric value throws NumberFormatException, which ends the rest
        // of that array in GetRecurringComments. The pattern uses "HH", a 24-hour clock.
        return sdfFormat.format(new Date(Long.parseLong(strTimestamp) * 1000));
    }

    /**
     * Returns null when the author id is not in the authors object. Otherwise a prefix of FB-, TW-
     * or GP- sets the network type, and the avatar URL is built from the text between the prefix
     * and "@"; for example, "FB-12345@x" gives "12345". Other ids take the stored avatar. With no
     * "@", substring throws and the author comes back with only its id and name.
     */
    private Autor GetAuthorForId(String strID, JSONObject jsoAutors) {
        Autor author = null;
        try {
            JSONObject jsoAutor = jsoAutors.getJSONObject(strID);
            if (jsoAutor != null) {
                author = new Autor();
                author.setId(jsoAutor.getString("id"));
                author.setDisplayName(jsoAutor.getString("displayName"));

                int ccfmAt = strID.indexOf("@");

                if (strID.startsWith("FB-")) {

                    author.setSocialNetworkType("FB");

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
                    author.setAvatar(jsoAutor.getString("avatar"));
                }
            }
        } catch (Exception e) {
        }

        return author;
    }

    /**
     * Callbacks the host activity must implement; onAttach casts the activity to this interface.
     */
    public interface OnStreamingFragmentInteractionListener {

        public void OnTrackChange(TrackContent trc);

        public void OnTitleChange(String info);

        public void OnPauseProgramFromStreamingFragment();

        public void OnResumeProgramFromStreamingFragment();

        public void OnClickProgramDetail();

        public void OnClickSocialStreamingPanel();

        public void OnAlarmActivationFromStreaming(Program prgCurrentProgram);

        public void OnAlarmEliminationFromStreaming(Program prgCurrentProgram);

        public void ShowServiceUnavailableMessage();
    }

    /**
     * booAlarmaActivada picks the direction; booShowMessage controls only the dialogs.
     */
    public void ActivateOrEliminateAlarmForCurrentProgram(boolean booShowMessage) {
        if (booAlarmaActivada) {
            RemoveProgramAdded(booShowMessage);
        } else {
            AddProgramToAlarms(booShowMessage);
        }
    }

    /**
     * Without a current program nothing changes. Otherwise the icon and flag switch on, and any
     * open activation dialog is dismissed so only one shows. The alarm is then stored through
     * AlarmasManager and the host is told.
     */
    private void AddProgramToAlarms(boolean booShowMessage) {
        if (prgCurrentProgram != null) {
            imgAlarma.setImageResource(R.drawable.alarma_on);
            booAlarmaActivada = true;

            if (booShowMessage) {
                if (activationDialog != null)
                    activationDialog.dismiss();

                activationDialog = new AlarmDialog();
                activationDialog.SetParameters(prgCurrentProgram, filHostPictureFile);
                activationDialog.show(getActivity().getFragmentManager(), "");
            }

            AlarmasManager.addAlarm(getActivity().getApplicationContext(), prgCurrentProgram);

            if (onStreamingFragmentInteractionListener != null)
                onStreamingFragmentInteractionListener.OnAlarmActivationFromStreaming(prgCurrentProgram);
        }
    }

    /**
     * Shows the activation dialog, stores the alarm and tells alarmActivationListener, without
     * changing the icon or the flag.
     */
    private void ShowAlarmConfirmation() {
        if (prgCurrentProgram != null) {
            AlarmDialog dialog = new AlarmDialog();
            dialog.SetParameters(prgCurrentProgram, filHostPictureFile);
            dialog.show(getActivity().getFragmentManager(), "");
            AlarmasManager.addAlarm(getActivity().getApplicationContext(), prgCurrentProgram);
            if (alarmActivationListener != null) {
                alarmActivationListener.NotifyAlarmActivationFromStreaming(prgCurrentProgram);
            }
        }
    }

    /**
     * An alarm set elsewhere updates the icon only when it belongs to the program on screen,
     * matched by id.
     */
    @Override
    public void UpdateAlarmsActivated(Program program) {
        if (prgCurrentProgram != null && prgCurrentProgram.getId() == program.getId()) {
            imgAlarma.setImageResource(R.drawable.alarma_on);
            booAlarmaActivada = true;
        }
    }

    /**
     * Mirror of AddProgramToAlarms: the icon and flag switch off, an earlier removal dialog is
     * replaced, the alarm is deleted through AlarmasManager and the host is told.
     */
    private void RemoveProgramAdded(boolean booShowMessage) {
        if (prgCurrentProgram != null) {
            imgAlarma.setImageResource(R.drawable.alarma_off);
            booAlarmaActivada = false;
            if (booShowMessage) {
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
     * An alarm removed elsewhere turns the icon off only for the program on screen.
     */
    @Override
    public void DisableProgram(Program program) {
        if (prgCurrentProgram != null) {
            if (prgCurrentProgram.getId() == program.getId()) {
                imgAlarma.setImageResource(R.drawable.alarma_off);
                booAlarmaActivada = false;
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The casts run in order; a failed cast is swallowed and leaves that listener and every one
     * after it null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.onStreamingFragmentInteractionListener = (OnStreamingFragmentInteractionListener) activity;
            this.postListener = (OnPostNewFeedListener) activity;
            ((StreamingActivity)getActivity()).streamingFragmentCommunicator = this;
        }
        catch (ClassCastException e) {

        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
    }

    @Override
    public void VideoStarted() {
        VideoStarted = true;
    }

    /**
     * Called by the host: shows the paused state and clears the playing flags here and in
     * CCFMApplication, without telling the streaming service.
     */
    @Override
    public void PausePlayer() {
        PauseViews();
        booIsPlaying = false;
        CCFMApplication.setPlaying(false);
    }

    /**
     * ResumeViews also sets CCFMApplication's playing flag, unless the rotations do not exist yet.
     */
    @Override
    public void ResumePlayer() {
        ResumeViews();
        booIsPlaying = true;
        VideoStarted = false;
    }

    /**
     * Both service helpers need the listener set in onAttach.
     */
    private void PauseStreamingService()
    {
        onStreamingFragmentInteractionListener.OnPauseProgramFromStreamingFragment();
    }
    private void ResumeStreamingService()
    {
        onStreamingFragmentInteractionListener.OnResumeProgramFromStreamingFragment();
    }
    /**
     * Resets the disc animations 500 ms later, once the views exist.
     */
    @Override
    public void PauseAnimations() {
        if (imgPlayPause != null)
        {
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
        if (imgPlayPause != null)
        {
            ShowAnimationOnFragmentVisible();
        }
    }

    /**
     * Before the first layout the rotations are null, so pause throws after the icon has changed
     * and booIsPlaying keeps its old value; the exception is swallowed.
     */
    private void PauseViews() {
        try
        {
            imgPlayPause.setImageResource(R.drawable.play_disco);
            animationTexto.pause();
            animationDisco.pause();
            booIsPlaying = false;
        } catch (Exception e)
        {

        }
    }

    /**
     * Likewise, before the first layout only the icon changes, and booIsPlaying and
     * CCFMApplication keep their values.
     */
    private void ResumeViews() {
        try
        {
            imgPlayPause.setImageResource(R.drawable.pause_disco);
            animationTexto.resume();
            animationDisco.resume();
            booIsPlaying = true;
            CCFMApplication.setPlaying(true);
        } catch (Exception e)
        {

        }
    }

    /**
     * booMenuExpanded mirrors the overlay's visibility.
     */
    void ShowOverlay(boolean booShow) {

        rltOverlay.setVisibility(booShow ? View.VISIBLE : View.INVISIBLE);
        booMenuExpanded = booShow;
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
     * Requests the song for the country's station; cntCountry must not be null. When every listed
     * field is present, it stores the song, refreshes the views and passes it to the host. A
     * missing field leaves a partly filled trcNowPlayingContent and skips the view update. Since
     * the poll chain starts only from UpdateViewsForNowPlaying, a failed first request means no
     * polling at all.
     */
    void GetNowPlayingContent(Country cntCountry) {
        String strURLNowPlaying = "http://api.imusicaradio.com.br/now_playing_api/now_playing/id_station/" + cntCountry.getCountry_id();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(strURLNowPlaying, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    trcNowPlayingContent = new TrackContent();
                    trcNowPlayingContent.setId_station(response.getString("id_station"));
                    trcNowPlayingContent.setId_catalog(response.getString("id_catalog"));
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

                    //region Update Views
                    UpdateViewsForNowPlaying(trcNowPlayingContent);
                    onStreamingFragmentInteractionListener.OnTrackChange(trcNowPlayingContent);
                    //endregion

                }catch (Exception e){

                }

            }
        });

    }
    /**
     * Shows "artist / title", for example "X / Y", or defaultTitle when no artist is known, and
     * passes the text to the host and CCFMApplication. If anything throws, such as the circular
     * text not existing before the first layout, strTextoActual falls back to defaultTitle.
     */
    private void UpdateRotateText(){
        try {
            if(!strArtistName.isEmpty()){
                strTextoActual = String.format("%s / %s", strArtistName, strTrackTitle);
            }else{
                strTextoActual=defaultTitle;
            }
            onpnt_TextoCancion.UpdateText(strTextoActual);
            onStreamingFragmentInteractionListener.OnTitleChange(strTextoActual);
            CCFMApplication.setCurrentTitle(strTextoActual);
        }
        catch (Exception e){
            strTextoActual = defaultTitle;
        }

    }
    /**
     * Stores the artist and title and refreshes the label. It then downloads the HD album picture
     * into a file and shows it through a URI. The placeholder is used instead for the two known
     * no-picture URLs or an empty image_url. The first call also starts the 20-second poll.
     */
    private void UpdateViewsForNowPlaying(TrackContent trcCurrentContent) {
        strArtistName = trcCurrentContent.getArtist_name();
        strTrackTitle = trcCurrentContent.getTrack_title();
        UpdateRotateText();

        //region Update Image
        if (layoutParamsDefaultPlaceholder == null) {
            layoutParamsDefaultPlaceholder = new RelativeLayout.LayoutParams(intHeightDisco, intHeightDisco);
            layoutParamsDefaultPlaceholder.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }
        imgFotoAlbum.setVisibility(View.INVISIBLE);
        // The service answers with these URLs when it has no album picture
        if (!trcCurrentContent.getImage_url_hd().equals("http://api.imusicaradios.com.br/now_playing_api/new_image/md5_xml/6e5af2fee7db335c1a12bb6da8096c78/quality/hd") &&
                !trcCurrentContent.getImage_url_hd().equals("http://api.imusicaradios.com.br/api/content/get_album_image/689/quality/hd")
                && !trcCurrentContent.getImage_url().isEmpty()) {

            try {
                AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                // Downloads to a file through the activity context; on failure the placeholder
                // comes back.
                asyncHttpClient.get(trcCurrentContent.getImage_url_hd(), new FileAsyncHttpResponseHandler(getActivity()) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        imgFotoAlbum.setImageResource(R.drawable.disco_placeholder);
                        imgFotoAlbum.setLayoutParams(layoutParamsDefaultPlaceholder);
                        imgFotoAlbum.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        // The file is set by its path. The layout params stay the shared
                        // placeholder square, so the picture and the placeholder occupy the same
                        // area.
                        Uri uri = Uri.parse(file.getPath());
                        imgFotoAlbum.setImageURI(uri);
                        imgFotoAlbum.setLayoutParams(layoutParamsDefaultPlaceholder);
                        imgFotoAlbum.setVisibility(View.INVISIBLE);
                    }
                });
            } catch (Exception | AssertionError ex) {

            }
        } else {
            imgFotoAlbum.setImageResource(R.drawable.disco_placeholder);
            imgFotoAlbum.setLayoutParams(layoutParamsDefaultPlaceholder);
            imgFotoAlbum.setVisibility(View.INVISIBLE);
        }
        // The first successful reply starts the poll chain; booIsRunning stops later replies from
        // starting another.
        if (!booIsRunning)
            CheckStatusTrack.run();
        imgFotoAlbum.setVisibility(View.INVISIBLE);
        //endregion
    }

    void StartStreaming(List<StreamingURL> lstURLs)
    {

    }
    private void StartStreamingTimer()
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!bufferingFinished)
                {
                    ShowPopupInternetWarning();
                }
            }
        }, 15000);

    }
    /**
     * In the foreground, shows a non-cancelable no-connection dialog unless the activity is
     * finishing; in the background, shows a long toast. dialog keeps the instance for
     * DismisPopupInternetWarning.
     */
    private void ShowPopupInternetWarning()
    {
        if (Foreground.get().isForeground())
        {
            dialog = new NoInternetConnectionDialog();
            dialog.setCancelable(false);
            if(!getActivity().isFinishing())
                try{
                    dialog.show(getActivity().getFragmentManager(), "");
                }catch (Exception e){

                }

        }
        else
        {
            Toast.makeText(getActivity(), getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dismisses the warning only while in the foreground and only if a dialog was created; dismiss
     * failures are swallowed.
     */
    private void DismisPopupInternetWarning()
    {
        if (Foreground.get().isForeground() && dialog != null)
        {
            if(!getActivity().isFinishing())
                try {
                    dialog.dismiss();
                }catch (Exception e){

                }

        }
    }
    /**
     * Both the field and the request use CCFMApplication's current country.
     */
    private void InvokeRequestCountry() {
        cntCurrentCountry = CCFMApplication.getCurrentCountry();
        GetNowPlayingContent(CCFMApplication.getCurrentCountry());
    }
    /**
     * Set by the host; AnimateBorderDisk reads it at the end of each disc-border pulse to decide
     * whether buffering can end.
     */
    private boolean allowStartAnimation = false;
    @Override
    public void allowStartPlayingAnimation(boolean allow) {
        allowStartAnimation = allow;
    }
    @Override
    public void setStreamingServiceAvailable(boolean serviceAvailable) {

    }
    /**
     * Both entry points store the program and refresh its views; the program must not be null.
     */
    @Override
    public void ShowCurrentProgram(Program program) {
        prgCurrentProgram = program;
        UpdateViewsForProgram(prgCurrentProgram);
    }

    public void UpdateCurrentProgram(Program currentProgram) {
        prgCurrentProgram = currentProgram;
        UpdateViewsForProgram(prgCurrentProgram);
    }

    /**
     * Stores the names for Share and the label and downloads the big program picture into
     * imgHostPicture, keeping the file for the alarm dialog. It then fills the text fields and
     * reloads the alarm state, and it needs the views from onCreateView.
     */
    private void UpdateViewsForProgram(Program currentProgram)
    {
        strProgramName = currentProgram.getProgram_name();
        strHostName = currentProgram.getHost_name();
        Log.i("FromBackground2", "StreamingFragment->UpdateViewsForProgram => " + currentProgram.getProgram_name());
        UpdateRotateText();

        //region Update Images
        try {
            if(getActivity() != null) {
                // Fetches the picture into a file; a failed download leaves the previous picture
                // and file in place.
                CocaFMRestClient.getKokoService(currentProgram.getProgram_picture_big(), new FileAsyncHttpResponseHandler(getActivity().getApplicationContext()) {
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
        } catch (Exception | AssertionError ex) {
        }
        //endregion

        //region Update text fields
        if (txvProgramName != null) {
            Log.i("FromBackground2", "StreamingFragment->UpdateViewsForProgram => txvProgramName != null");
        } else {
            Log.i("FromBackground2", "StreamingFragment->UpdateViewsForProgram => txvProgramName == null");
        }
        txvProgramName.setText(currentProgram.getProgram_name());
        txvHostName.setText(currentProgram.getHost_name());

        txvDays.setText(currentProgram.getProgram_days());
        txvHours.setText(currentProgram.getProgram_hour_start() + " - " + currentProgram.getProgram_hour_end());
        // Selecting the TextViews is what lets marquee ellipsizing, when the layout sets it,
        // scroll long texts.
        txvProgramName.setSelected(true);
        txvHostName.setSelected(true);
        txvDays.setSelected(true);
        txvHours.setSelected(true);
        //endregion

        //region Check Alarms
        if (AlarmasManager.isProgramAdded(getActivity(), currentProgram)) {
            imgAlarma.setImageResource(R.drawable.alarma_on);
            booAlarmaActivada = true;
        } else {
            imgAlarma.setImageResource(R.drawable.alarma_off);
            booAlarmaActivada = false;
        }
        //endregion
    }
}
