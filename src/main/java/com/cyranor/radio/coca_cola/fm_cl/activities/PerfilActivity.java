/*
 * Runs the profile screen: a background picture chosen from a strip of skin thumbnails, a side
 * panel listing the user's activated program alarms, a language toggle and a small player bar for
 * the stream. onCreate wires the views and starts the GetSkinsFile download of the skin list and a
 * connectivity poll. After 500 ms it starts an intro chain: StartAnimations, then
 * AnimarFadePrincipal and AnimarFadeBackground, then AnimarThumbnails, then AnimateAlarmsView,
 * which reveals the hidden root layout. Tapping a thumbnail goes through DownloadImage, which
 * shows a cached file or fetches the picture and has target write it to external storage;
 * SetBackgroundRef stores the path under BACKGROUND_LOCATION in the PROFILE_SETTINGS preferences,
 * and CheckCurrentBackground reads it on the next start. Play state lives in booIsPlaying, and
 * taps, StreamingService callbacks and the connectivity poll all change it through
 * PausePlayerViews and ResumePlayerViews.
 */
package com.cyranor.radio.coca_cola.fm_cl.activities;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.businesslayer.Program;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.fragments.MenuFragment;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.OnAlarmActivattion;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.OnChangeBackgroundListener;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.OnChangeLanguageListener;
import com.cyranor.radio.coca_cola.fm_cl.services.StreamingService;
import com.cyranor.radio.coca_cola.fm_cl.utils.AlarmasManager;
import com.cyranor.radio.coca_cola.fm_cl.utils.Foreground;
import com.cyranor.radio.coca_cola.fm_cl.utils.NetworkUtil;
import com.cyranor.radio.coca_cola.fm_cl.views.CCFMTranslateAnimation;
import com.cyranor.radio.coca_cola.fm_cl.views.CircularImageView;
import com.cyranor.radio.coca_cola.fm_cl.views.HorizontalScrollViewProfile;
import com.cyranor.radio.coca_cola.fm_cl.views.NoInternetConnectionDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.ServiceUnavailableDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.SlidingMenu;
import com.cyranor.radio.lazylist.ImageLoader;
import com.flurry.android.FlurryAgent;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PerfilActivity extends Activity implements View.OnClickListener, Observer, StreamingService.OnStreamingListener {

    /**
     * Sliding pane that holds the menu fragment and the content. The header tap toggles it, its
     * slide events drive the menu animation, and its swipe is turned off while the alarms panel is
     * out.
     */
    private SlidingMenu _slidingLayout;
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    /**
     * Fling thresholds used by MyGestureDetector: horizontal travel above 5 px, vertical drift of
     * at most 250 px, and horizontal speed above 200 px per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    MenuFragment mnfFragment;
    ViewGroup mRrootLayout;
    ImageView mImageView;
    HorizontalScrollView hsvScrollView;
    /**
     * Shared layout params (match parent, weight 1) set on every thumbnail that GetSkinsFile
     * builds.
     */
    LinearLayout.LayoutParams params;
    /**
     * Loads the skin thumbnails from the server. The alarm adapter has its own loader for host
     * pictures.
     */
    ImageLoader imageLoader;
    /**
     * Makes the menu's opening animation fire once per slide. The first nonzero offset sets it,
     * and closing the pane clears it.
     */
    private boolean isMenuOpening = false;
    /**
     * Set by the first run of InternetConnectionVerifier. onCreate checks it before starting the
     * poll.
     */
    private boolean isInternetConectionHandlerRunning = false;
    ProgressBar progressBarImage;
    /**
     * True from the moment the offline warning is shown until it is dismissed. The poll compares
     * against it so it acts only when connectivity changes.
     */
    private boolean messageVisible;

    TextView txvAlertasActivasTexto, txvCambiaElSkin;
    Button btnLenguage;

    private RelativeLayout layoutTitlePlayer;

    int _xDelta;
    int _yDelta;

    CCFMTranslateAnimation trsAnim;

    ImageView imgNewProfileBackground, imgPestanna;
    RelativeLayout mDragAlarmLayout;
    /**
     * Null until GetSkinsFile parses a usable list. Index 0 is the default background; index k
     * from 1 up is skin name k - 1.
     */
    List<RoundedImageView> circularImageViewList;
    /**
     * List index of the thumbnail being built in the GetSkinsFile loop. After the loop it equals
     * the number of skin names.
     */
    int imageThumbnabilPosition = 0;
    TextView txvTitulo;
    ImageView imgStatus;
    RelativeLayout mainLayout;
    RelativeLayout.LayoutParams paramsOriginal;
    HorizontalScrollViewProfile scrollViewThumbnails;

    RelativeLayout layoutAlarms;
    ListView lsvAlarms;
    TextView txvNoAlertas;
    /**
     * Created on the first GetAlarmsActivated call, then reused with a fresh list on later calls.
     */
    AlarmsActivatedAdapter alarmsListAdapter;

    Animation animationWaveMask, animationAlarmsView;
    RelativeLayout layoutWaveMask, layoutFadeBackground;
    Animation animationFadePrincipal, animationFadeBackground;

    /**
     * The PROFILE_SETTINGS preferences. SetBackgroundRef reassigns it before each write.
     */
    SharedPreferences mProfilePreferences;
    /**
     * Decides what a tap on the status icon does: true pauses, false plays. Preset to true in
     * onCreate and then corrected from CCFMApplication.isPlaying.
     */
    boolean booIsPlaying;
    /**
     * Same list object that the adapter holds after each GetAlarmsActivated or UpdateProgramList
     * call, so removing an item here also removes it from what the adapter shows.
     */
    List<Program> programsActivated;
    /**
     * Whether the alarms panel has slid in. Both the tab tap and the fling use it to choose
     * between showing and hiding.
     */
    boolean alarmsExpanded = false;

    /**
     * Each of these listeners is called only when non-null; every use checks first.
     */
    OnChangeLanguageListener languageChangeListener;
    OnChangeBackgroundListener changeBackGroundListener;
    OnAlarmActivattion alarmActivationListener;
    /**
     * Created lazily on the first offline warning and reused for later warnings and for dismissal.
     */
    NoInternetConnectionDialog dialog;

    LinearLayout layoutFadePrincipal;
    ImageView imageViewWaveCocaTransp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);

        // Provisional value; the isPlaying check further down sets the real one.
        booIsPlaying = true;

        this._slidingLayout = (SlidingMenu) findViewById(R.id.sliding_pane_layout);
        mnfFragment = (MenuFragment) getFragmentManager().findFragmentById(R.id.frgMenuFragment);
        scrollViewThumbnails = (HorizontalScrollViewProfile) findViewById(R.id.scrollViewThumbnails);
        imgNewProfileBackground = (ImageView) findViewById(R.id.imgNewProfileBackground);
        imgPestanna = (ImageView) findViewById(R.id.imgPestanna);
        layoutAlarms = (RelativeLayout) findViewById(R.id.layoutAlarms);
        btnLenguage = (Button) findViewById(R.id.btnLanguage);
        btnLenguage.setOnClickListener(this);
        progressBarImage = (ProgressBar) findViewById(R.id.progressBarImage);
        // Hidden until DownloadImage starts a load, and hidden again when that load ends.
        progressBarImage.setVisibility(View.GONE);

        lsvAlarms = (ListView) findViewById(R.id.lsvPrfAlarms);
        txvNoAlertas = (TextView) findViewById(R.id.txvMensajeNoAlertas);

        mProfilePreferences = PerfilActivity.this.getSharedPreferences("PROFILE_SETTINGS", Context.MODE_PRIVATE);

        //Crear el directorio en caso de no existir
        File skinFile = new File(Environment.getExternalStorageDirectory().getPath() + "/.ccfm/");
        // Makes sure the .ccfm folder on external storage exists, because target writes skin files
        // there and DownloadImage and CheckCurrentBackground read them from it.
        CreateDirectory(skinFile);

        // Replaces the stock action bar content with the header layout stretched to full width,
        // with the home icon and title hidden.
        ActionBar onact_ActionBar = getActionBar();
        onact_ActionBar.setDisplayShowHomeEnabled(false);
        onact_ActionBar.setDisplayShowTitleEnabled(false);
        ActionBar.LayoutParams abLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        abLayoutParams.gravity = Gravity.CENTER;
        View onviw_Header = getLayoutInflater().inflate(R.layout.header_layout, null);
        onviw_Header.setLayoutParams(abLayoutParams);
        onact_ActionBar.setCustomView(onviw_Header);
        onact_ActionBar.setDisplayShowCustomEnabled(true);

        LinearLayout layoutMenuContainer = (LinearLayout) onviw_Header.findViewById(R.id.layoutMenuContainer);
        // The header's menu area toggles the sliding pane open or closed.
        layoutMenuContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (_slidingLayout.isOpen()) {
                    _slidingLayout.closePane();
                } else {
                    _slidingLayout.openPane();
                }
            }
        });

        txvAlertasActivasTexto = (TextView) findViewById(R.id.txvAlertasActivasTexto);
        txvCambiaElSkin = (TextView) findViewById(R.id.txvCambiaElSkin);

        // The first slide offset above zero starts the menu fragment's show animation once;
        // closing the pane clears the flag and plays the hide animation.
        this._slidingLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {
                if (!isMenuOpening && v > 0) {
                    isMenuOpening = true;
                    mnfFragment.ShowAnimation(true);
                }
            }

            @Override
            public void onPanelOpened(View view) {


            }

            @Override
            public void onPanelClosed(View view) {
                isMenuOpening = false;
                mnfFragment.ShowAnimation(false);
            }


        });
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;

        imageLoader = new ImageLoader(PerfilActivity.this);

        // Runs the skin list download in the background. Its result can arrive before or after the
        // intro animations, and onPostExecute handles both orders.
        new GetSkinsFile().execute();

        // Feeds touches on the tab image to the gesture detector. onDown and onFling both return
        // false, so each event also reaches the tab's own handling and the click listener on
        // imgPestanna still fires on a tap.
        gestureDetector = new GestureDetector(this, new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        mRrootLayout = (ViewGroup) findViewById(R.id.layoutRoot);

        // Kept invisible until the slide-in from AnimateAlarmsView ends.
        mRrootLayout.setVisibility(View.INVISIBLE);

        imgPestanna.setOnTouchListener(gestureListener);

        // Sets the language button's font from the assets and shows the current language in upper
        // case, for example "es" as "ES".
        btnLenguage.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Gotham-Bold.ttf"));
        btnLenguage.setText(CCFMApplication.getCurrentLanguage().toUpperCase());

        // Same view as mRrootLayout, since both use the same id. The alarm panel animators move
        // this view along X.
        mainLayout = (RelativeLayout) findViewById(R.id.layoutRoot);
        mDragAlarmLayout = (RelativeLayout) findViewById(R.id.dragAlarmLayout);
        imgPestanna.setOnClickListener(this);

        paramsOriginal = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();

        // Fills the alarm list, then restores the saved background before the screen is shown.
        GetAlarmsActivated();
        CheckCurrentBackground();

        txvTitulo = (TextView) findViewById(R.id.txvPLYTitulo);
        imgStatus = (ImageView) findViewById(R.id.imgPLYStatus);


        hsvScrollView = (HorizontalScrollView) findViewById(R.id.hsvHScrollView1);
        // Returning true consumes every touch, so the user can't scroll this view by hand.
        hsvScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        layoutTitlePlayer = (RelativeLayout) findViewById(R.id.layoutTitle);

        imgStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (booIsPlaying) {
                    PauseStreamingService();
                } else {
                    PlayStreamingService();
                }
            }
        });

        layoutTitlePlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Returns to the calling activity, which then shows its first page, and closes this one.
                setResult(MenuFragment._AL_AIRE);
                finish();
            }
        });

        // Every layout pass builds a new trsAnim that moves the title from the strip's width to
        // minus the text width, 15 s per pass, repeating forever. For example, a 900 px strip and
        // 1200 px of text run from x 900 to x -1200, so the text fully enters from the right and
        // fully leaves on the left.
        txvTitulo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int nTextWidth = getTextViewWidth(txvTitulo);
                int width = getDisplayWidth(PerfilActivity.this);
                trsAnim = new CCFMTranslateAnimation(width, -nTextWidth, 0, 0);
                trsAnim.setDuration(15000);
                trsAnim.setRepeatMode(Animation.RESTART);
                trsAnim.setRepeatCount(Animation.INFINITE);
            }
        });

        txvTitulo.setText(CCFMApplication.getCurrentTitle());
        // Registers with the shared streaming state; onDestroy removes the registration.
        CCFMApplication.getStreamingState().addObserver(this);

        if (CCFMApplication.isPlaying()) {
            // The 500 ms delay gives the first layout pass time to build trsAnim before the
            // marquee starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    txvTitulo.startAnimation(trsAnim);
                }
            }, 500);
            imgStatus.setImageResource(R.drawable.pause_player);
            booIsPlaying = true;
        } else {
            imgStatus.setImageResource(R.drawable.play_player);
            booIsPlaying = false;
        }

        layoutWaveMask = (RelativeLayout) findViewById(R.id.layoutWaveMask);
        layoutFadePrincipal = (LinearLayout) findViewById(R.id.layoutFadePrincipal);
        layoutFadeBackground = (RelativeLayout) findViewById(R.id.layoutFadeBackground);
        imageViewWaveCocaTransp = (ImageView) findViewById(R.id.imageViewWaveCocaTransp);

        // Starts the intro chain 500 ms after creation.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                StartAnimations();
            }
        }, 500);

        // The handler runs on the main thread. The verifier runs once right away and then reposts
        // itself.
        handlerInternetConnectionStatus = new Handler();
        if (!isInternetConectionHandlerRunning) {
            InternetConnectionVerifier.run();
        }
        // With no running service the listener is added when play starts it.
        if (StreamingService.getInstance() != null)
            StreamingService.getInstance().AddStreamingListener(this);
    }

    /**
     * Sets messageVisible before anything else, so the poll won't call this again even if no
     * dialog appears. In the foreground it shows the dialog; in the background it shows a long
     * toast instead.
     */
    private void ShowPopupInternetWarning() {


        messageVisible = true;
        if (Foreground.get().isForeground()) {
            if (dialog == null) {
                dialog = new NoInternetConnectionDialog();
                dialog.setCancelable(true);
            }
            //Comprobamos que el activity no esté en proceso de ser finalizado
            if (!isFinishing()) {
                //Imprimir el mensaje como un diálogo
                try {
                    // Errors from show, such as the IllegalStateException DialogFragment throws
                    // once state is saved, are swallowed and the dialog is skipped.
                    dialog.show(getFragmentManager(), "");
                } catch (Exception ex) {
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the flag first. Dismissal happens only when the app is in the foreground, the dialog
     * exists and the activity is not finishing; otherwise only the flag changes.
     */
    private void DismisPopupInternetWarning() {
        messageVisible = false;
        //Comprobamos que el activity no esté en proceso de ser finalizado
        if (Foreground.get().isForeground() && dialog !=null && !isFinishing()) {
            //Descartar el mensaje como un diálogo
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                ;
            }
        }
    }

    /**
     * Loads the wave mask animation once and reuses it with a 700 ms duration. When it ends, it
     * hides the mask and starts both fades together.
     */
    private void StartAnimations() {

        if (animationWaveMask == null) {
            animationWaveMask = AnimationUtils.loadAnimation(this, R.anim.parrilla_hide_from_right);
            animationWaveMask.setDuration(700);
            animationWaveMask.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutWaveMask.setVisibility(View.INVISIBLE);
                    AnimarFadePrincipal();
                    AnimarFadeBackground();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        layoutWaveMask.startAnimation(animationWaveMask);
    }

    /**
     * The principal fade (300 ms) hides its overlay, starts the thumbnails and reloads the alarm
     * list. The layout animation is set just before GetAlarmsActivated refills the list, so the
     * reloaded rows come in with it.
     */
    private void AnimarFadePrincipal() {

        if (animationFadePrincipal == null) {
            animationFadePrincipal = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            animationFadePrincipal.setDuration(300);
            animationFadePrincipal.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutFadePrincipal.setVisibility(View.INVISIBLE);
                    AnimarThumbnails();
                    LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(PerfilActivity.this, R.anim.layout_animation_listview);
                    lsvAlarms.setLayoutAnimation(layoutAnimationController);
                    GetAlarmsActivated();
                    layoutWaveMask.setVisibility(View.INVISIBLE);
                    imageViewWaveCocaTransp.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        layoutFadePrincipal.startAnimation(animationFadePrincipal);

    }

    /**
     * The 600 ms background fade runs alongside the 300 ms principal fade and only hides its own
     * layer.
     */
    private void AnimarFadeBackground() {

        if (animationFadeBackground == null) {
            animationFadeBackground = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            animationFadeBackground.setDuration(600);
            animationFadeBackground.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutFadeBackground.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        layoutFadeBackground.startAnimation(animationFadeBackground);

    }

    /**
     * Loaded once. The 300 ms slide-in makes the root layout VISIBLE when it ends;
     * AnimarThumbnails calls this either at once or after the last thumbnail.
     */
    private void AnimateAlarmsView() {

        if (animationAlarmsView == null) {
            animationAlarmsView = AnimationUtils.loadAnimation(this, R.anim.parrilla_show_from_left);
            animationAlarmsView.setDuration(300);
            animationAlarmsView.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRrootLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mRrootLayout.startAnimation(animationAlarmsView);
    }

    /**
     * Staggers the thumbnails 200 ms apart, each with its own animation instance: four thumbnails
     * start at 0, 200, 400 and 600 ms. Each view becomes VISIBLE only when its animation ends, and
     * the end of the last index triggers AnimateAlarmsView, unless the root layout is already
     * shown. While circularImageViewList is still null (skins not loaded yet, or failed), the root
     * layout comes in at once, and GetSkinsFile animates the thumbnails when they arrive.
     */
    private void AnimarThumbnails() {

        if (circularImageViewList != null) {
            for (int i = 0; i < circularImageViewList.size(); i++) {

                // Each thumbnail gets its own animation instance, so the staggered starts don't
                // share one running animation.
                final Animation animationThumbnails = AnimationUtils.loadAnimation(this, R.anim.scale_with_fade_animation);
                final int ii = i;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        circularImageViewList.get(ii).startAnimation(animationThumbnails);
                        // The listener is attached right after start, before the animation can
                        // end, so the end callback still fires.
                        animationThumbnails.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                circularImageViewList.get(ii).setVisibility(View.VISIBLE);
                                if (ii == circularImageViewList.size() - 1 && mRrootLayout.getVisibility() != View.VISIBLE) {
                                    AnimateAlarmsView();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }, i * 200);
            }
        } else {
            AnimateAlarmsView();
        }
    }

    /**
     * Returns the width the title marquee starts from.
     */
    private int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        int width = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            width = size.x;
            // From API 13 on, this subtraction leaves exactly the scroll view's width. For
            // example, a 1080 px display and a 900 px strip give 1080 - (1080 - 900) = 900. Older
            // devices use the full display width.
            width -= width - hsvScrollView.getWidth();
        } else {
            width = display.getWidth();
        }
        return width;
    }

    /**
     * Measuring with an unspecified spec gives the text's natural width rather than the width the
     * layout allows.
     */
    private int getTextViewWidth(TextView textView) {
        textView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        return textView.getMeasuredWidth();
    }

    /**
     * Changes only the views: the icon turns to play and the marquee stops. The service is left
     * alone.
     */
    private void PausePlayerViews() {
        booIsPlaying = false;
        imgStatus.setImageResource(R.drawable.play_player);
        txvTitulo.clearAnimation();
    }

    /**
     * Restarts the marquee only once trsAnim has been built by a layout pass.
     */
    private void ResumePlayerViews() {
        booIsPlaying = true;
        imgStatus.setImageResource(R.drawable.pause_player);
        if (txvTitulo != null && trsAnim != null) {
            txvTitulo.startAnimation(trsAnim);
        }
    }

    /**
     * An empty stored path shows the default background. A stored path whose file is gone leaves
     * the image view as the layout set it. A file that fails to decode falls back to the default
     * through Picasso's error drawable.
     */
    private void CheckCurrentBackground() {

        String strBackLocation = getSharedPreferences("PROFILE_SETTINGS", Context.MODE_PRIVATE).getString("BACKGROUND_LOCATION", "");
        if (!"".equals(strBackLocation)) {
            //Comprobar si existe el archivo
            File skinFile = new File(strBackLocation);
            if (skinFile.exists()) {

                Picasso.with(PerfilActivity.this)
                        .load(Uri.fromFile(skinFile))
                        .error(R.drawable.back)
                        .into(imgNewProfileBackground, new Callback.EmptyCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        });
            }
        } else {
            imgNewProfileBackground.setImageResource(R.drawable.back);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to inflated text views.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * Reads the stored alarm list again on every call. The first call creates the adapter; later
     * calls swap in the new list and notify it. In both cases the adapter is set on the list view
     * again and the empty message is updated.
     */
    private void GetAlarmsActivated() {

        programsActivated = AlarmasManager.GetListPrograms(PerfilActivity.this);
        if (alarmsListAdapter == null)
            alarmsListAdapter = new AlarmsActivatedAdapter(PerfilActivity.this, programsActivated);
        else {
            alarmsListAdapter.UpdateProgramList(programsActivated);
            alarmsListAdapter.notifyDataSetChanged();
        }
        lsvAlarms.setAdapter(alarmsListAdapter);
        CheckEmptyAlarms();
    }

    /**
     * Deletes at once, with no prompt. The listener and the observable get the program before it
     * is removed, because after the removal the same position points at another item or at
     * nothing. The shortened list is then saved and shown.
     */
    private void ShowDeleteAlarmConfirmation(final int nPosition) {

        if (alarmActivationListener != null)
            alarmActivationListener.NotifyAlarmDisableFromProfile(programsActivated.get(nPosition));

        CCFMApplication.getProfileConfigurationObservable().deleteProgramAlarm(programsActivated.get(nPosition));

        programsActivated.remove(nPosition);
        AlarmasManager.SavePrograms(PerfilActivity.this, programsActivated);
        alarmsListAdapter.UpdateProgramList(programsActivated);
        alarmsListAdapter.notifyDataSetChanged();
        CheckEmptyAlarms();
    }

    /**
     * INVISIBLE rather than GONE keeps the space of whichever of the two views is hidden.
     */
    private void CheckEmptyAlarms() {

        if (programsActivated.size() > 0) {
            lsvAlarms.setVisibility(View.VISIBLE);
            txvNoAlertas.setVisibility(View.INVISIBLE);
        } else {
            lsvAlarms.setVisibility(View.INVISIBLE);
            txvNoAlertas.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item opens the pane before the default handling.
        this._slidingLayout.openPane();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // A tap on the tab toggles the alarms panel according to alarmsExpanded.
        if (view.getId() == imgPestanna.getId()) {
            if (alarmsExpanded) {
                HideLayoutAlarms();
            } else {
                ShowLayoutAlarms();
            }
        }

        if (view.getId() == btnLenguage.getId()) {

            Configuration config = new Configuration();

            // Only "ES" in any case switches to Portuguese (pt, BR). Any other current language,
            // for example "pt" or "en", switches to Spanish (es, MX).
            if (CCFMApplication.getCurrentLanguage().toUpperCase().equals("ES")) {
                CCFMApplication.setCurrentLanguage("pt");
                CCFMApplication.setCurrentCountryLanguage("BR");
                config.locale = new Locale("pt", "BR");
                btnLenguage.setText("PT");
            } else {
                CCFMApplication.setCurrentLanguage("es");
                CCFMApplication.setCurrentCountryLanguage("MX");
                config.locale = new Locale("es", "MX");
                btnLenguage.setText("ES");
            }
            //Refrescar el idioma de la aplicación -- manualmente--
            getResources().updateConfiguration(config, null);
            RefreshTextViewValues();

            mnfFragment.UpdateTextValues();
            CCFMApplication.getProfileConfigurationObservable().changeLanguage();
        }

    }

    /**
     * Re-reads the three static texts of this screen in the new locale. Other texts keep their old
     * language until they are set again.
     */
    private void RefreshTextViewValues() {

        txvCambiaElSkin.setText(getString(R.string.cambia_el_skin_de_tu_perfil));
        txvAlertasActivasTexto.setText(getString(R.string.alertas_activas));
        txvNoAlertas.setText(getString(R.string.actualmente_no_tienes_alertas_activas));


    }

    /**
     * Each animator is built on first use from mainLayout's X at that moment and then replayed
     * with the same start and end. For example, with X at 0 and a 300 px panel, show runs 0 to
     * -300; if hide is first used after that, it runs -300 to 0.
     */
    ObjectAnimator hideLayoutAlarmsAnimator = null;
    ObjectAnimator showLayoutAlarmsAnimator = null;

    /**
     * Turns the pane's swipe back on once the panel slides out; ShowLayoutAlarms turns it off so
     * horizontal swipes don't open the menu while the panel is in.
     */
    private void HideLayoutAlarms() {

        alarmsExpanded = false;

        if (hideLayoutAlarmsAnimator == null) {

            hideLayoutAlarmsAnimator = ObjectAnimator.ofFloat(mainLayout, "X",
                    mainLayout.getX(), mainLayout.getX() + layoutAlarms.getWidth());
            hideLayoutAlarmsAnimator.setDuration(500);
        }
        hideLayoutAlarmsAnimator.start();

        this._slidingLayout.setSwipeEnabled(true);
    }

    private void ShowLayoutAlarms() {
        alarmsExpanded = true;

        // The panel is made visible before the animator is built, so its width is available for
        // the end value.
        layoutAlarms.setVisibility(View.VISIBLE);
        if (showLayoutAlarmsAnimator == null) {
            showLayoutAlarmsAnimator = ObjectAnimator.ofFloat(mainLayout, "X",
                    mainLayout.getX(), mainLayout.getX() - layoutAlarms.getWidth());
            showLayoutAlarmsAnimator.setDuration(500);
        }

        showLayoutAlarmsAnimator.start();

        this._slidingLayout.setSwipeEnabled(false);
    }

    /**
     * The API check at > HONEYCOMB_MR1 is the same as >= HONEYCOMB_MR2. It returns the full
     * display width, not the strip width.
     */
    public int getScreenWidth(Context mContext) {
        int width = 0;
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;

        } else {
            width = display.getWidth();
        }
        return width;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds each activated program to an alarm row and routes taps on the delete area to
     * ShowDeleteAlarmConfirmation with that row's position. It holds a reference to the list it
     * was given rather than a copy.
     */
    public class AlarmsActivatedAdapter extends BaseAdapter {

        Context context;
        List<Program> lstPrograms;
        /**
         * Holds whichever row holder was bound last; getView reassigns it on every call.
         */
        ViewHolderProgramActivated viewHolder;
        public ImageLoader imageLoader;

        public AlarmsActivatedAdapter(Context context, List<Program> plstPrograms) {

            this.context = context;
            lstPrograms = plstPrograms;
            imageLoader = new ImageLoader(context);
        }

        /**
         * Only swaps the reference. The caller has to call notifyDataSetChanged afterwards.
         */
        public void UpdateProgramList(List<Program> plstPrograms) {
            lstPrograms = plstPrograms;
        }

        @Override
        public int getCount() {
            return lstPrograms.size();
        }

        @Override
        public Object getItem(int i) {
            return lstPrograms.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, so ids shift when an item is removed.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            // A holder is inflated and tagged only for new rows; recycled rows reuse the one in
            // their tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_alarm_profile, null);

                viewHolder = new ViewHolderProgramActivated();

                viewHolder.programName = (TextView) convertView.findViewById(R.id.txvPrfProgramName);
                viewHolder.hostName = (TextView) convertView.findViewById(R.id.txvPrfHostName);
                viewHolder.days = (TextView) convertView.findViewById(R.id.txvPrfDays);
                viewHolder.hostPicture = (CircularImageView) convertView.findViewById(R.id.civPrfHostPicture);
                viewHolder.delete = (ImageView) convertView.findViewById(R.id.imgPrfDeleteAlarm);
                viewHolder.hour = (TextView) convertView.findViewById(R.id.txvPrfHour);
                viewHolder.layoutDeleteContainer = (RelativeLayout) convertView.findViewById(R.id.layoutPrfDeleteAlarm);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderProgramActivated) convertView.getTag();
            }

            viewHolder.programName.setText(lstPrograms.get(position).getProgram_name());
            viewHolder.hostName.setText(lstPrograms.get(position).getHost_name());
            viewHolder.days.setText(lstPrograms.get(position).getProgram_days());
            viewHolder.hour.setText(lstPrograms.get(position).getProgram_hour_start() + " - " + lstPrograms.get(position).getProgram_hour_end());
            // The listener is set on every bind, so a recycled row deletes its current position
            // and not the one it first showed.
            viewHolder.layoutDeleteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ShowDeleteAlarmConfirmation(position);
                }
            });

            // Loads the host picture from the program's medium picture URL into the round view.
            imageLoader.DisplayImage(lstPrograms.get(position).getProgram_picture_medium(), viewHolder.hostPicture);

            return convertView;
        }
    }

    /**
     * Holds a row's child views so binding skips findViewById. Clicks are taken by
     * layoutDeleteContainer rather than by delete.
     */
    static class ViewHolderProgramActivated {

        TextView programName;
        TextView hostName;
        TextView days;
        TextView hour;
        CircularImageView hostPicture;
        RelativeLayout layoutDeleteContainer;
        ImageView delete;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts a timed analytics event named "Perfil" each time the screen starts.
        FlurryAgent.logEvent("Perfil", true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Drops drawables and callbacks under mDragAlarmLayout, stops the connectivity poll and
     * unregisters from the streaming service and the streaming state, so none of them calls back
     * into this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        handlerInternetConnectionStatus.removeCallbacks(InternetConnectionVerifier);
        CCFMApplication.getStreamingState().deleteObserver(this);

        unbindDrawables(mDragAlarmLayout);
        if(StreamingService.getInstance() !=null)
            StreamingService.getInstance().RemoveStreamingListener(this);

        System.gc();
    }

    /**
     * Walks the tree depth first. It detaches every background's callback, clears each ImageView's
     * drawable and recurses into every child of each ViewGroup.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Turns horizontal flings on the tab into panel moves. A right-to-left fling shows the panel
     * and a left-to-right one hides it, each only if the panel isn't already in that state.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                // Flings that drift more than 250 px vertically are ignored. For example, a drag
                // from (400, 100) to (300, 150) at -800 px/s drifts 50, travels 100 to the left
                // and is fast enough, so the panel is shown.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (!alarmsExpanded) {
                        ShowLayoutAlarms();
                    }

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (alarmsExpanded) {
                        HideLayoutAlarms();
                    }
                }
            } catch (Exception e) {
            }
            // Returning false leaves the event unconsumed; any exception inside is swallowed with
            // the same result.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent arg0) {
            return false;
        }
    }

    /**
     * Fetches the skin list text from the server and, on the main thread, builds one thumbnail per
     * skin name plus a default one at the front.
     */
    private class GetSkinsFile extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            String strContent = "";
            try {
                URL url = new URL(CCFMApplication.getServerHost() + "/skins/count.txt");
                BufferedReader in =
                        new BufferedReader(new InputStreamReader(url.openStream()));

                try {
                    String str;
                    // Keeps only the last line, so a multi-line body reduces to its final line. An
                    // empty body, a bad URL or a read error all give "".
                    while ((str = in.readLine()) != null) {
                        strContent = str;
                    }
                } finally {
                    in.close();
                }
            } catch (MalformedURLException me) {

            } catch (IOException ioe) {

            }
            return strContent;
        }

        @Override
        protected void onPostExecute(String strResult) {
            super.onPostExecute(strResult);

            String[] strValues;
            // Expected body: '&'-separated key=value pairs whose second value is a comma list of
            // skin names. For example "n=3&s=red,blue,green" gives red, blue and green. A body
            // without a value in that second pair, such as "n=0", builds no thumbnails.
            if (strResult.isEmpty()) {

            } else {
                // Checks that the second pair has a value before indexing it. "n=0" has one pair
                // and "n=3&s=" splits to just "s", so both are skipped.
                if (strResult.split("&").length > 1 && strResult.split("&")[1].split("=").length > 1) {
                    strValues = strResult.split("&");
                    strValues[0].split("=");
                    String strAvailables = strValues[1].split("=")[1];

                    String[] strPictureNames;
                    strPictureNames = strAvailables.split(",");

                    // Index 0 is the default background. Its click selects item 0, shows the
                    // built-in image and stores an empty path, which CheckCurrentBackground later
                    // reads as the default.
                    circularImageViewList = new ArrayList<RoundedImageView>();
                    circularImageViewList.add(new RoundedImageView(PerfilActivity.this));
                    circularImageViewList.get(0).setImageResource(R.drawable.back);
                    circularImageViewList.get(0).setLayoutParams(params);
                    circularImageViewList.get(0).setTag("0");
                    circularImageViewList.get(0).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            scrollViewThumbnails.setCurrentItem(0);
                            imgNewProfileBackground.setImageResource(R.drawable.back);
                            SetBackgroundRef("");
                        }
                    });
                    // Thumbnails start invisible and become visible when their entry animation
                    // ends.
                    circularImageViewList.get(0).setVisibility(View.INVISIBLE);

                    for (int i = 0; i < strPictureNames.length; i++) {
                        // The name at array index i sits at list index i + 1 and gets view id i.
                        // For example "blue" at i = 1 is list item 2 with id 1. FinishDownloadImage
                        // and setCurrentItem receive the list index.
                        imageThumbnabilPosition = i + 1;
                        // j keeps this iteration's list index for the click handler, since
                        // imageThumbnabilPosition keeps changing.
                        final int j = i + 1;
                        circularImageViewList.add(new RoundedImageView(PerfilActivity.this));
                        imageLoader.DisplayImage(CCFMApplication.getServerHost() + "/skins/" + strPictureNames[i] + ".png",
                                circularImageViewList.get(imageThumbnabilPosition));
                        circularImageViewList.get(imageThumbnabilPosition).setVisibility(View.INVISIBLE);
                        circularImageViewList.get(imageThumbnabilPosition).setId(i);
                        // Set again on every pass with the same body. Adding 1 to the view id
                        // turns it back into the list index, so the strip can mark that thumbnail
                        // as loaded.
                        imageLoader.setImageLoadInterface(new ImageLoader.IOnImageLoad() {
                            @Override
                            public void Finished(ImageView imageViewRef) {
                                if (scrollViewThumbnails != null)
                                    scrollViewThumbnails.FinishDownloadImage(imageViewRef.getId() + 1);
                            }
                        });

                        circularImageViewList.get(imageThumbnabilPosition).setLayoutParams(params);
                        // The tag holds the skin name. The click builds the picture URL from it
                        // and passes it to DownloadImage, which also uses it to name the cached
                        // file.
                        circularImageViewList.get(imageThumbnabilPosition).setTag(strPictureNames[i]);
                        circularImageViewList.get(imageThumbnabilPosition).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                scrollViewThumbnails.setCurrentItem(j);
                                DownloadImage(CCFMApplication.getServerHost() + "/skins/" + view.getTag() + ".png", view.getTag().toString());
                                FlurryAgent.logEvent("Cambio Skin " + CCFMApplication.getServerHost() + "/skins/" + view.getTag() + ".png", true);
                            }
                        });


                    }
                    // The default item uses a local drawable and so has no download callback; it
                    // is marked finished here directly.
                    scrollViewThumbnails.addImages(circularImageViewList);
                    scrollViewThumbnails.FinishDownloadImage(0);
                    // The list came after the principal fade ended: the thumbnails come in now.
                    if (layoutFadePrincipal.getVisibility() == View.INVISIBLE) {
                        AnimarThumbnails();
                    }
                }
            }
        }
    }

    /**
     * Kept in a field because Picasso holds a Target only through a weak reference.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

            // Compression and the file write run off the main thread. The file is written as JPEG
            // at quality 75 under the name held in strSkinName when the thread runs, and is stored as
            // the background only once written.
            new Thread(new Runnable() {
                public void run() {
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/.ccfm/" + strSkinName);
                    try {
                        file.createNewFile();
                        FileOutputStream ostream = new FileOutputStream(file);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, ostream);
                        } finally {
                            ostream.close();
                        }
                        SetBackgroundRef(file.getAbsolutePath());
                    } catch (Exception e) {
                        // On any failure the trace is printed and no background path is stored.
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Created in onCreate before the first verifier run; onDestroy removes its pending runs.
     */
    private Handler handlerInternetConnectionStatus;
    /**
     * Name of the cache file target writes. DownloadImage sets it per skin, so "blue" becomes
     * "skin_blue.jpg.nomedia".
     */
    private String strSkinName = "back.jpg.nomedia";

    /**
     * Crea un directorio si no existe
     *
     * @param file Directorio a crear
     */
    private void CreateDirectory(File file) {
        if (!file.exists()) { //Directorio no existe
            // mkdirs also creates any missing parent folders.
            file.mkdirs(); //Crear el directorio
        }
    }


    /**
     * Polls connectivity and reposts itself every 5000 ms on handlerInternetConnectionStatus, until
     * onDestroy. Only a change of state acts. Going offline shows the warning and pauses the player
     * views once. Coming back dismisses it and resumes them once. messageVisible is what tells the
     * two states apart.
     */
    private Runnable InternetConnectionVerifier = new Runnable() {
        @Override
        public void run() {

            // Set on every run, so later checks see the poll as already running.
            isInternetConectionHandlerRunning = true;
            if (NetworkUtil.getConnectivityStatus(PerfilActivity.this) == NetworkUtil.TYPE_NOT_CONNECTED) {
                if (!messageVisible) {
                    ShowPopupInternetWarning();
                    PausePlayerViews();
                }
            } else {
                if (messageVisible) {
                    DismisPopupInternetWarning();
                    ResumePlayerViews();
                }
            }


            // Reposts on every run, whatever the connectivity result.
            handlerInternetConnectionStatus.postDelayed(this, 5000);
        }
    };

    /**
     * Three outcomes. If a cached file exists, it is shown and its path is stored on success or
     * cleared on error. If there is no file and no connection, the spinner is hidden and a short
     * toast is shown. Otherwise two requests run on the same URL: one shows the picture in the
     * view and one goes to target, which saves the file and stores its path.
     */
    private void DownloadImage(final String strURL, String strPictureName) {

        // Set before the loads start, because target reads this field when it writes the file.
        strSkinName = "skin_" + strPictureName + ".jpg.nomedia";
        progressBarImage.setVisibility(View.VISIBLE);

        final File fileSkin = new File(Environment.getExternalStorageDirectory().getPath() + "/.ccfm/" + strSkinName);

        if (fileSkin.exists()) {

            Picasso.with(PerfilActivity.this)
                    .load(Uri.fromFile(fileSkin))
                    .error(R.drawable.back)
                    .into(imgNewProfileBackground, new Callback.EmptyCallback() {
                        @Override
                        public void onSuccess() {
                            progressBarImage.setVisibility(View.GONE);
                            SetBackgroundRef(fileSkin.getAbsolutePath());
                        }

                        @Override
                        public void onError() {
                            progressBarImage.setVisibility(View.GONE);
                            SetBackgroundRef("");
                        }
                    });
        } else {
            if (NetworkUtil.getConnectivityStatus(PerfilActivity.this) == NetworkUtil.TYPE_NOT_CONNECTED) {
                progressBarImage.setVisibility(View.GONE);
                //Imprimir el mensaje como un Toast
                Toast.makeText(PerfilActivity.this, getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app), Toast.LENGTH_SHORT).show();

            } else { //Existe conexión a internet

                Picasso.with(PerfilActivity.this)
                        .load(strURL)
                        .error(R.drawable.back)
                        .into(imgNewProfileBackground, new Callback.EmptyCallback() {
                            @Override
                            public void onSuccess() {
                                // A successful fetch for display stores no path; target stores it
                                // once the file is written.
                                progressBarImage.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                progressBarImage.setVisibility(View.GONE);
                                SetBackgroundRef("");
                            }
                        });
                Picasso.with(PerfilActivity.this)
                        .load(strURL)
                        .into(target);
            }
        }
    }

    /**
     * An empty location means the default background. commit writes synchronously before the
     * listener and the observable are told the background changed.
     */
    private void SetBackgroundRef(String strSkinLocation) {

        mProfilePreferences = PerfilActivity.this.getSharedPreferences("PROFILE_SETTINGS", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = mProfilePreferences.edit();
        editor.putString("BACKGROUND_LOCATION", strSkinLocation);
        editor.commit();

        if (changeBackGroundListener != null)
            changeBackGroundListener.NotifyChangeBackground();

        CCFMApplication.getProfileConfigurationObservable().changeBackground();
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    /**
     * Service callbacks only update the player views, never the service.
     */
    @Override
    public void onPauseStreaming() {
        PausePlayerViews();
    }

    @Override
    public void onPlayStreaming() {
        ResumePlayerViews();
    }

    @Override
    public void onStopStreamingService() {

    }

    /**
     * Shows the unavailable dialog and puts the player views into their paused state.
     */
    @Override
    public void onServiceUnavailable() {
        ServiceUnavailableDialog dialog = new ServiceUnavailableDialog();
        dialog.show(getFragmentManager(), "");
        PausePlayerViews();
    }

    /**
     * Updates the views first. With no running service, only the views change.
     */
    private void PauseStreamingService() {
        PausePlayerViews();
        if (StreamingService.getInstance() != null) {
            StreamingService.getInstance().PauseStreaming();
        }
    }

    /**
     * Updates the views first, then resumes the running service or starts a new one if none
     * exists.
     */
    private void PlayStreamingService() {
        ResumePlayerViews();
        if (StreamingService.getInstance() != null) {
            StreamingService.getInstance().PlayStreaming();
        } else {
            StartStreamingService();
        }
    }

    /**
     * getInstance() returns an instance only once the started service exists, so buffer setup and
     * listener registration wait for it, looking again every 200 ms while the screen is not finishing.
     */
    private void StartStreamingService() {

        if (StreamingService.getInstance() == null) {
            final Intent streamingServiceIntent = new Intent(PerfilActivity.this, StreamingService.class);
            startService(streamingServiceIntent);
            // The first check runs 200 ms after startService; later checks keep 200 ms apart until
            // the instance appears or the activity finishes. Once it appears, the buffer is set up
            // for the current country and the listener is added.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (StreamingService.getInstance() == null) {
                        if (!isFinishing()) {
                            new Handler().postDelayed(this, 200);
                        }
                        return;
                    }
                    StreamingService.getInstance().InitializeMediaPlayerBuffer(CCFMApplication.getCurrentCountry());
                    AddStreamingServiceListener();
                }
            }, 200);
        }
    }

    /**
     * Removes any earlier registration of this activity before adding it, since onCreate may
     * already have registered it with a running service.
     */
    private void AddStreamingServiceListener() {

        if (StreamingService.getInstance() != null)
            StreamingService.getInstance().RemoveStreamingListener(this);
        StreamingService.getInstance().AddStreamingListener(this);
    }
}
