/*
 * Drives the tablet streaming screen: it builds a tab pager of content fragments, hosts the player
 * (DiskFragment) and current-program fragments from the layout, and keeps them in step with
 * StreamingService. Fragment callbacks arrive through the implemented listener interfaces and go
 * either to the service or to other fragments through the communicator fields. Service callbacks
 * come back through OnStreamingListener and drive the player fragment. Shared flags such as
 * streamingWasPlaying, isNewFeedVisible and stopService carry state between the connectivity
 * poller, video playback, the new-post overlay and the lifecycle methods. onCreate registers
 * observers, a network receiver, a connectivity poller and the service listener, and onDestroy
 * releases each of them.
 */
package com.cyranor.radio.coca_cola.fm_cl.activities;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.CCFMServices;
import com.cyranor.radio.businesslayer.MenuItem;
import com.cyranor.radio.businesslayer.Program;
import com.cyranor.radio.businesslayer.ShareData;
import com.cyranor.radio.businesslayer.TrackContent;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.fragments.CurrentProgramFragment;
import com.cyranor.radio.coca_cola.fm_cl.fragments.DiskFragment;
import com.cyranor.radio.coca_cola.fm_cl.fragments.HangoutsSmartphoneFragment;
import com.cyranor.radio.coca_cola.fm_cl.fragments.MenuFragment;
import com.cyranor.radio.coca_cola.fm_cl.fragments.NewFeedFragmentTablet;
import com.cyranor.radio.coca_cola.fm_cl.fragments.PerfilFragment;
import com.cyranor.radio.coca_cola.fm_cl.fragments.ProgramsFragment;
import com.cyranor.radio.coca_cola.fm_cl.fragments.SocialFeedFragment;
import com.cyranor.radio.coca_cola.fm_cl.fragments.VideosFragment;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.CurrentProgramCommunicator;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.DiskFragmentCommunicator;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.HangoutsFragmentCommunicator;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.OnAlarmActivattion;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.OnChangeBackgroundListener;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.OnDayPartingListener;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.OnPostNewFeedListener;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.ProfileFragmentCommunicator;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.ProgramsFragmentCommunicator;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.SocialFeedFragmentCommunicator;
import com.cyranor.radio.coca_cola.fm_cl.receivers.NetworkChangeReceiver;
import com.cyranor.radio.coca_cola.fm_cl.services.StreamingService;
import com.cyranor.radio.coca_cola.fm_cl.utils.CCFMUtils;
import com.cyranor.radio.coca_cola.fm_cl.utils.Foreground;
import com.cyranor.radio.coca_cola.fm_cl.utils.NetworkUtil;
import com.cyranor.radio.coca_cola.fm_cl.utils.ProfileConfigurationObservable;
import com.cyranor.radio.coca_cola.fm_cl.utils.StreamingStatesObservable;
import com.cyranor.radio.coca_cola.fm_cl.views.NoInternetConnectionDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.ServiceUnavailableDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.ShareIntentListAdapter;
import com.cyranor.radio.coca_cola.fm_cl.views.SlidingTabLayout;
import com.cyranor.radio.lazylist.ImageLoader;
import com.cyranor.radio.tagmanager.TagManagerUtils;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.plattysoft.leonids.ParticleSystem;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements one listener interface per collaborating fragment or component, so this activity is
 * the single hub: each callback either forwards to the service, updates a fragment through a
 * communicator, or changes a shared flag.
 */
public class StreamingTabletActivity extends ActionBarActivity
        implements VideosFragment.OnSelectedVideoListener, Observer, OnPostNewFeedListener
            ,MenuFragment.NotifyHangoutAvailability,OnAlarmActivattion,OnDayPartingListener,
        NetworkChangeReceiver.NetworkStateReceiverListener,DiskFragment.OnDiskFragmentInteractionListener
        ,StreamingService.OnStreamingListener,OnChangeBackgroundListener{


    private NewFeedFragmentTablet newFeedFragment;

    /**
     * Handles used to push updates into fragments. Only socialFeedFragmentCommunicator is assigned
     * in this class; the others are public fields, and most call sites check them for null first.
     */
    public SocialFeedFragmentCommunicator socialFeedFragmentCommunicator;
    public ProgramsFragmentCommunicator programsFragmentCommunicator;
    public DiskFragmentCommunicator diskFragmentCommunicator;
    /**
     * Pages of the tab pager in display order; ViewPagerAdapterTablet serves these exact
     * instances, so a page's position equals its index in this list.
     */
    private List<Fragment> fragmentsList;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager mPager;
    private PerfilFragment profileFragment;
    private SocialFeedFragment socialFragment;
    private ProgramsFragment programsFragment;
    private RelativeLayout newFeedLayout;
    private HangoutsSmartphoneFragment hangoutFragment;
    private VideosFragment videosFragment;
    /**
     * Pager index of the videos tab, set in onCreate only when videos are enabled; it stays 0
     * otherwise, so a videos result then selects the first tab.
     */
    private int videosPosition=0;
    /**
     * Pager index of the hangout tab: 2 when hangouts are enabled (after social and programs),
     * otherwise 0.
     */
    private int hangoutPosition=0;

    /**
     * Whether onDestroy should stop the streaming service. onResume sets it to true on every
     * return to the foreground; onBackPressed clears it before sending the user to the home
     * screen.
     */
    private boolean stopService=true;

    private CurrentProgramFragment frgCurretProgramFragment;

    private DiskFragment diskFragment;

    private ImageView mainBackground;
    private ImageView secondaryBackground;
    private RelativeLayout mainMaskLayout;

    private ImageView imgShare;
    private RelativeLayout layoutShare;


    /**
     * Both fade animations are loaded on first use and cached here, so later calls reuse the same
     * instance and listener.
     */
    Animation animationFadeButtons;
    Animation animationFadeContenedorTop;

    /**
     * Filled asynchronously by GetShareData; while it is null, Share only shows the no-content
     * toast.
     */
    ShareData currentShareData;

    ShareIntentListAdapter objShareIntentListAdapter;

    private ParticleSystem particleSystem;


    /**
     * Write button whose horizontal centre anchors the circular reveal and hide animations of the
     * new-post overlay.
     */
    private ImageView imgWriteButtonReference;

    public CurrentProgramCommunicator currentProgramCommunicator;
    public ProfileFragmentCommunicator profileFragmentCommunicator;
public  HangoutsFragmentCommunicator hangoutsFragmentCommunicator;

    Tracker googleAnalyticsTracker;

    /**
     * Terms and privacy page URLs; both stay empty until GetTermsOfUse and GetPrivacy finish, so
     * the menu items open WebappActivity with an empty URL before then.
     */
    private String TERMS_URL = "";
    private String PRIVACY_URL = "";


    /**
     * Set by GetExternalApps once an app icon is added; AnimateButtonShare reads it to decide
     * whether the apps container fades in together with the share button.
     */
    private boolean externalAppsAvailable = false;
    private LinearLayout otherAppsLayout;
    private LinearLayout otherAppsContainer;
    private ImageLoader imageLoader;

    /**
     * Guards the direct first run in onCreate; it is set on every run of the verifier and never
     * cleared.
     */
    private boolean isInternetConectionHandlerRunning = false;
    private Handler handlerInternetConnectionStatus;
    /**
     * Set by ShowPopupInternetWarning and cleared by DismisPopupInternetWarning, including when
     * only a toast was shown or when nothing was dismissed because the app was in the background.
     */
    private boolean messageVisible = false;
    /**
     * Polls connectivity every 5 seconds until onDestroy removes it. messageVisible makes the
     * disconnected branch run once per outage: it pauses playback, shows the warning and tells the
     * service it is offline. The connected branch undoes each of these once.
     */
    private Runnable InternetConnectionVerifier = new Runnable() {
        @Override
        public void run() {

            isInternetConectionHandlerRunning = true;

            // NetworkUtil classifies the current connection; any result other than
            // TYPE_NOT_CONNECTED counts as online.
            if (NetworkUtil.getConnectivityStatus(StreamingTabletActivity.this) == NetworkUtil.TYPE_NOT_CONNECTED){

                //Muestro dialog de no conexnion a internet si no esta presente el mensaje
                if (!messageVisible) {
                    //Guardo el estado actual del stream al desconectarse y lo pauso
                    streamingWasPlaying = diskFragmentCommunicator.MediaPlayerIsPlaying();
                    // The playing state saved just above has to be read before this pause changes
                    // it; otherwise the connected branch could not tell whether to resume.
                    PauseStreamingService();
                    ShowPopupInternetWarning();

                    //Le indico al servicio de streaming que no tenemos internet
                    if (StreamingService.getInstance()!=null) StreamingService.getInstance().setInternetConnectionAvailable(false);

                }

            }else {
                //Verifico el estado de conexcion para ocultar el dialog o no
                if (messageVisible){
                    DismisPopupInternetWarning();

                    // Marks the stream as loading again after the outage, the same flag
                    // networkAvailable sets.
                    if (!streamingAlreadyLoading)
                        streamingAlreadyLoading=true;

                    //Reanudo el estado de streaming si antes estaba reproduciendo
                    if (streamingWasPlaying)
                        PlayStreamingService();

                    //Le indico al servicio de streaming que si tenemos internet
                    if (StreamingService.getInstance()!=null) StreamingService.getInstance().setInternetConnectionAvailable(true);
                }

            }
            // Reposts on the handler that onCreate creates before the first direct run; that order
            // is required because a null handler here would throw.
            handlerInternetConnectionStatus.postDelayed(this, 5 * 1000);


        }
    };

    /**
     * streamingFirsLoad becomes true once the player fragment first resumes playback; after that,
     * networkAvailable marks streamingAlreadyLoading when connectivity returns, and
     * OnResumeDiskFragment resets it to false.
     */
    boolean streamingFirsLoad = false;
    boolean streamingAlreadyLoading = false;
    /**
     * Reused no-connection dialog, created on the first warning and kept for later shows and
     * dismissals.
     */
    NoInternetConnectionDialog dialog=null;

    /**
     * Whether the stream was playing before something interrupted it. The offline branch of the
     * poller and PlayVideo write it; the poller's online branch and RestorePlayerState read it to
     * decide whether to resume.
     */
    boolean streamingWasPlaying=false;

    NetworkChangeReceiver networkChangeReceiver;


    /**
     * True while the new-post overlay is shown. OnPostStarted sets it; HideNewFeed, onBackPressed
     * and tab clicks clear it. While it is true, back closes the overlay instead of going home.
     */
    boolean isNewFeedVisible=false;

    //Variables para la visualizacion de hangout
    private String HangoutCode="";
    private String HangoutStarts="";
    private String HangoutEnds="";

    /**
     * Host and program names of the current program, filled by OnFindCurrentProgram and used by
     * Share when the player shows its placeholder instead of a track; an empty host name selects
     * the share text without a host.
     */
    String strHostName = "";
    String strProgramName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After the process is recreated, the application's menu list is rebuilt from the JSON
        // saved in onSaveInstanceState, before the tab strip reads it further down.
        if (savedInstanceState!=null){
            String menuJson = savedInstanceState.getString("_MENU_JSON");
            Gson gson = new Gson();
            Type type = new TypeToken<List<MenuItem>>() {
            }.getType();
            List<MenuItem> menuItemList = gson.fromJson(menuJson, type);
            CCFMApplication.setMenuItemList(menuItemList);
        }

        setContentView(R.layout.streaming_tablet_activity_21);
        System.gc();

        // Fragments placed in the layout are looked up through the platform fragment manager,
        // while the pager pages below use the support fragment manager.
        newFeedFragment = (NewFeedFragmentTablet) getFragmentManager().findFragmentById(R.id.frgNewFeedTablet);
        slidingTabLayout = (SlidingTabLayout)findViewById(R.id.tabs);

        otherAppsLayout = (LinearLayout)findViewById(R.id.otherAppsLayout);
        otherAppsContainer = (LinearLayout)findViewById(R.id.otherAppsContainer);
        // Stays hidden until the share-button fade ends with external apps loaded.
        otherAppsContainer.setVisibility(View.INVISIBLE);

        imgWriteButtonReference = (ImageView)findViewById(R.id.imageView5);

        imageLoader = new ImageLoader(this);

        // Tab order is built here: social at 0, programs at 1, then optional hangout and videos,
        // then profile last. With both options on, videos lands at 3 and profile at 4; with only
        // videos, videos is 2 and profile 3.
        fragmentsList = new ArrayList<Fragment>();
        socialFragment = new SocialFeedFragment();
        socialFeedFragmentCommunicator = socialFragment;
        fragmentsList.add(socialFragment);

        programsFragment = new ProgramsFragment();
        fragmentsList.add(programsFragment);

        if (CCFMApplication.isHangoutAvailable()){
            hangoutFragment = HangoutsSmartphoneFragment.newInstance("", "");
            fragmentsList.add(hangoutFragment);
            hangoutPosition = 2;
        }

        if (CCFMApplication.isVideosAvailability()){
            videosFragment = new VideosFragment();
            fragmentsList.add(videosFragment);

            // Taken after adding, so the value is 2 without hangouts and 3 with them.
            videosPosition=fragmentsList.size()-1;
        }

        profileFragment = PerfilFragment.newInstance();
        fragmentsList.add(profileFragment);

        newFeedLayout = (RelativeLayout)findViewById(R.id.rltNewFeedContainer);
        mainBackground = (ImageView)findViewById(R.id.mainBackground);
        secondaryBackground = (ImageView)findViewById(R.id.secondaryBackground);
        mainMaskLayout = (RelativeLayout)findViewById(R.id.layoutMainMask);

        SetupToolbar();

        diskFragment = (DiskFragment)getFragmentManager().findFragmentById(R.id.frgDiskFragment);
        frgCurretProgramFragment = (CurrentProgramFragment)getFragmentManager().findFragmentById(R.id.frgCurrentProgram);

        mPager = (ViewPager) findViewById(R.id.vprPagerTablet);
        ViewPagerAdapterTablet adapterTablet = new ViewPagerAdapterTablet(getSupportFragmentManager());
        mPager.setAdapter(adapterTablet);
        // The list holds at most five pages, so an offscreen limit of 4 keeps every page alive
        // once it has been created.
        mPager.setOffscreenPageLimit(4);

        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setBackgroundColor(getResources().getColor(R.color.rojo));
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.no_seleccion));

        slidingTabLayout.setViewPager(mPager);
        // Tab labels and click targets come from the application's menu list, restored above after
        // recreation.
        slidingTabLayout.setMenuItems(CCFMApplication.getMenuItemList());

        // A tab click first closes the new-post overlay without animation. Webapp items then open
        // WebappActivity for request 1234 and log the screen to Google Analytics and Flurry; other
        // items move the pager to the item's position.
        slidingTabLayout.setOnTabClickListener(new SlidingTabLayout.OnTabClickListener() {
            @Override
            public void onClick(MenuItem menuItem) {

                if (isNewFeedVisible){
                    isNewFeedVisible=false;
                    HideNewFeed(false,false);
                }

                if (menuItem.isWebapp()){
                    Intent intent = new Intent(StreamingTabletActivity.this,WebappActivity.class);
                    intent.putExtra("WEBAPP_URL",menuItem.getWebappUrl());
                    startActivityForResult(intent,1234);
                    overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
                    googleAnalyticsTracker = ((CCFMApplication) getApplication()).getTracker(CCFMApplication.TrackerName.APP_TRACKER);googleAnalyticsTracker.setScreenName(menuItem.isWebapp()
                            ? "Webapp " + menuItem.getWebappUrl() : "Privacidad");
                    googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());
                    FlurryAgent.logEvent(menuItem.isWebapp()
                            ? "Webapp " + menuItem.getWebappUrl() : "Privacidad", true);
                }
                else {
                    if (isNewFeedVisible){
                        isNewFeedVisible = false;
                        newFeedLayout.setVisibility(View.INVISIBLE);
                    }

                    // getPosition is expected to match an index in fragmentsList.
                    mPager.setCurrentItem(menuItem.getPosition());
                }
            }
        });


        imgShare = (ImageView)findViewById(R.id.imgShare);
        layoutShare = (RelativeLayout)findViewById(R.id.layoutShare);
        imgShare.setVisibility(View.INVISIBLE);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleShare();
            }
        });

        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleShare();
            }
        });

        // Both observers are removed in onDestroy; update tells the two sources apart by the
        // observable's type.
        CCFMApplication.getStreamingState().addObserver(this);
        CCFMApplication.getProfileConfigurationObservable().addObserver(this);

        LoadSelectedBackground();

        googleAnalyticsTracker = ((CCFMApplication) getApplication()).getTracker(CCFMApplication.TrackerName.APP_TRACKER);

        // The launch mask fades after 2 seconds, which then chains into the share-button fade.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimateFadeBackground();
            }
        }, 2000);

        // Created before the verifier's first run below, because every run reposts itself on this
        // handler.
        handlerInternetConnectionStatus = new Handler();

        // The first connectivity check runs synchronously here; later checks come from the
        // handler.
        if (!isInternetConectionHandlerRunning) InternetConnectionVerifier.run();

        // Reports connectivity broadcasts to this activity through NetworkStateReceiverListener;
        // unregistered in onDestroy.
        networkChangeReceiver = new NetworkChangeReceiver();
        networkChangeReceiver.addListener(this);
        this.registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Share data, the service, the external apps and the terms and privacy URLs load in
        // parallel; each fills its own field when it completes.
        GetShareData();

        StartStreamingService();

        new GetExternalApps().execute();
        new GetPrivacy().execute();
        new GetTermsOfUse().execute();
    }

    /**
     * Falls back to Share(null) when no player communicator is set, which only shows the
     * no-content toast.
     */
    private void HandleShare(){
        if (diskFragmentCommunicator != null) {
            Share(diskFragmentCommunicator.getNowPlayingContent());
        }else{
            Share(null);
        }
    }

    /**
     * The toolbar becomes the action bar with no title and no up arrow, and only when the layout
     * provides one.
     */
    private void SetupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        }
    }

    /**
     * When no service instance exists yet, the service is started and, once it exists (checked
     * every 200 ms while the activity is not finishing), its buffer is initialised for the current
     * country and this activity registers as a listener.
     */
    private void StartStreamingService(){
        if (StreamingService.getInstance() != null) {
            AddStreamingServiceListener();
        }
        else {
            Intent streamingServiceIntent = new Intent(getApplicationContext(),StreamingService.class);
            startService(streamingServiceIntent);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (StreamingService.getInstance() == null) {
                        if (!isFinishing()) new Handler().postDelayed(this, 200);
                        return;
                    }
                    StreamingService.getInstance().InitializeMediaPlayerBuffer(CCFMApplication.getCurrentCountry());
                    AddStreamingServiceListener();
                }
            }, 200);
        }

    }

    /**
     * Removing before adding leaves a single registration when this runs more than once, provided
     * the service's remove drops a matching listener. Both callers reach it only after confirming
     * an instance exists.
     */
    private void AddStreamingServiceListener(){
        if (StreamingService.getInstance() != null) StreamingService.getInstance().RemoveStreamingListener(this);
        StreamingService.getInstance().AddStreamingListener(this);
    }

    /**
     * Does nothing while the service has not been created.
     */
    private void PauseStreamingService(){
        if (StreamingService.getInstance() != null) StreamingService.getInstance().PauseStreaming();
    }

    /**
     * Resumes an existing service; without one it starts the service, which registers this
     * activity once the instance appears.
     */
    private void PlayStreamingService(){
        if (StreamingService.getInstance() != null)
            StreamingService.getInstance().PlayStreaming();
        else{
            StartStreamingService();
            if (StreamingService.getInstance() != null)
                StreamingService.getInstance().UpdateTrackInformation(diskFragmentCommunicator.getNowPlayingContent());
        }

    }


    /**
     * A returning network marks the stream as loading only after the player has resumed playback
     * at least once.
     */
    @Override
    public void networkAvailable() {
        if (streamingFirsLoad)
            if (!streamingAlreadyLoading) streamingAlreadyLoading = true;
    }

    @Override
    public void networkUnavailable() {

    }

    /**
     * In the foreground the reusable, non-cancelable dialog is shown; in the background a long
     * toast appears instead. Exceptions from show, such as after state has been saved, are
     * swallowed.
     */
    private void ShowPopupInternetWarning(){
        messageVisible = true;
        if(Foreground.get().isForeground()) {
            if (dialog==null){
                dialog = new NoInternetConnectionDialog();
                dialog.setCancelable(false);
            }
            if (!isFinishing())
                try {
                    dialog.show(getFragmentManager(), "");
                }catch (Exception exception){}

        }else{
            Toast.makeText(this,getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Dismisses only while in the foreground and not finishing; messageVisible is cleared either
     * way, so the next outage shows the warning again.
     */
    private void DismisPopupInternetWarning(){
        messageVisible = false;
        if (Foreground.get().isForeground()) {
            if (dialog!=null)
                if (!isFinishing()){
                    try {
                        dialog.dismiss();
                    }catch (Exception exception){}

                }
        }
    }

    /**
     * Fades out the launch mask over 1.5 seconds, hides it when the fade ends, then starts the
     * share-button fade.
     */
    private void AnimateFadeBackground(){

        if (animationFadeContenedorTop == null){
            animationFadeContenedorTop = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            animationFadeContenedorTop.setDuration(1500);
            animationFadeContenedorTop.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mainMaskLayout.setVisibility(View.INVISIBLE);
                    AnimateButtonShare();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mainMaskLayout.startAnimation(animationFadeContenedorTop);
    }

    /**
     * Fades in the share button, and also the apps container when external apps have loaded, over
     * 600 ms. The end listener sets them visible, because a view animation alone does not change
     * visibility.
     */
    private void AnimateButtonShare(){
        if (animationFadeButtons == null){
            animationFadeButtons = AnimationUtils.loadAnimation(this, R.anim.fade_video);
            animationFadeButtons.setDuration(600);
            animationFadeButtons.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imgShare.setVisibility(View.VISIBLE);
                    if (externalAppsAvailable) otherAppsContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        if (externalAppsAvailable){
            otherAppsContainer.startAnimation(animationFadeButtons);
        }
        imgShare.startAnimation(animationFadeButtons);
    }

    /**
     * Reads the saved background path from PROFILE_SETTINGS and loads it into both background
     * images. An empty path shows the bundled default; a path whose file does not exist leaves the
     * current images as they are. Runs on the UI thread so callbacks from other threads can call
     * it.
     */
    public void LoadSelectedBackground(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String strBackLocation = getSharedPreferences("PROFILE_SETTINGS", Context.MODE_PRIVATE).getString("BACKGROUND_LOCATION", "");
                File skinFile = new File(strBackLocation);
                if (!strBackLocation.equals("")){
                    if (skinFile.exists()) {

                        // Picasso shows the default drawable if loading the file fails; the empty
                        // callbacks add no handling of their own.
                        Picasso.with(StreamingTabletActivity.this).load(Uri.fromFile(skinFile)).error(R.drawable.back).into(mainBackground, new com.squareup.picasso.Callback.EmptyCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });

                        Picasso.with(StreamingTabletActivity.this).load(Uri.fromFile(skinFile)).error(R.drawable.back).into(secondaryBackground, new com.squareup.picasso.Callback.EmptyCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });

                    }
                }else{
                    mainBackground.setImageResource(R.drawable.back);
                    secondaryBackground.setImageResource(R.drawable.back);
                }


            }
        });

    }

    /**
     * Fetches the share settings once; a failure leaves currentShareData null, so sharing keeps
     * showing the no-content toast for this activity's lifetime.
     */
    private void GetShareData(){
        CCFMServices.getInformationShare(this, new CCFMServices.IShareInformation() {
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
     * Builds the share text and opens the custom chooser. Needs both the share data and a
     * now-playing track; without either, a no-content toast appears.
     */
    private void Share(TrackContent nowPlayingContent){
        if (currentShareData != null)
            if (nowPlayingContent != null) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                // The "artist / title" string is compared with the default now-playing resource to
                // tell a real track from the placeholder. Example: artist A and title B give "A /
                // B", which differs from the placeholder, so the text names that track; when it
                // matches, the text names the program and, if known, its host.
                String strTextoActual = String.format("%s / %s",
                        nowPlayingContent.getArtist_name(),
                        nowPlayingContent.getTrack_title());
                String strShareText="";

                if (strTextoActual.equals(getResources().getString(R.string.estas_escuchando_default))) {
                    if(!strHostName.equals("")) strShareText = getResources().getString(R.string.escuchando_a) + " " + strProgramName + " " + getResources().getString(R.string.con) + " " + strHostName + " " + getResources().getString(R.string.en) + " " + getResources().getString(R.string.CCFM) + " " + currentShareData.getTwitter_link();
                    else  strShareText = getResources().getString(R.string.escuchando_a) + " " + strProgramName + " " + getResources().getString(R.string.en) + " " + getResources().getString(R.string.CCFM) + " " + currentShareData.getTwitter_link();
                } else  strShareText = getResources().getString(R.string.escuchando_a) + " " + nowPlayingContent.getArtist_name() + " / " + nowPlayingContent.getTrack_title() + " " + getResources().getString(R.string.en) + " " + getResources().getString(R.string.CCFM) + " " + currentShareData.getTwitter_link();

                //Custom share
                String hashtag = currentShareData.getHashtag();
                // The hashtag becomes the subject of the share intent.
                CustomShare(hashtag, strShareText, nowPlayingContent);
            }else{
                Toast.makeText(this, getResources().getString(R.string.sin_contenido), Toast.LENGTH_SHORT).show();
            }
        else Toast.makeText(this, getResources().getString(R.string.sin_contenido), Toast.LENGTH_SHORT).show();
    }

    /**
     * Lists every activity that accepts plain-text ACTION_SEND in a dialog backed by
     * ShareIntentListAdapter, then sends an explicit intent to the chosen one.
     */
    private void CustomShare(final String hashtag, final String shareText, final TrackContent nowPlayingContent){

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(sharingIntent, 0);
        objShareIntentListAdapter = new ShareIntentListAdapter(this, activityList.toArray());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Completar la acción mediante");
        builder.setAdapter(objShareIntentListAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                ResolveInfo info = (ResolveInfo)objShareIntentListAdapter.getItem(item);

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                // Targets the chosen package and activity directly, so no system chooser appears.
                share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_SUBJECT, hashtag);
                share.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

                String strURLNowPlaying = "http://api.nowplaying.example/now_playing_history_api/share_embed/id/" + nowPlayingContent.getId_history();
                // Reports the shared track's history id to the now-playing service; the response
                // is only logged, and sharing does not wait for it.
                AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                asyncHttpClient.get(strURLNowPlaying, null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.i("ID_HISTORY", response.toString());
                    }
                });
                FlurryAgent.logEvent("Compartió canción " + nowPlayingContent.getTrack_title() + " / " + nowPlayingContent.getArtist_name(), true);
                startActivity(share);


            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Forwards results to the new-post fragment first, then maps the child activity's result code
     * to a tab or to restoring the player; codes not listed change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (newFeedFragment!=null) newFeedFragment.onActivityResult(requestCode,resultCode,data);

        switch (resultCode) {
            case MenuFragment._AL_AIRE:
                mPager.setCurrentItem(0);
                break;
            case MenuFragment._PROGRAMACION:
                mPager.setCurrentItem(1);
                break;
            case MenuFragment._VIDEOS:
                // videosPosition and hangoutPosition come from onCreate; a disabled section leaves
                // its index at 0.
                mPager.setCurrentItem(videosPosition);
                break;
            case MenuFragment._HANGOUT:
                mPager.setCurrentItem(hangoutPosition);
                break;
            // This result code resumes playback that PlayVideo paused.
            case 687:
                RestorePlayerState();
                break;
            case MenuFragment._CONVERSACION:
                mPager.setCurrentItem(0);
                break;

        }

    }

    /**
     * Resumes the player and the service only if the stream was playing before the interruption
     * and the player communicator is set.
     */
    private void RestorePlayerState(){
        if (streamingWasPlaying)
            if (diskFragmentCommunicator!=null){
                diskFragmentCommunicator.ResumePlayer();
                PlayStreamingService();
            }

    }

    /**
     * Started 400 ms after onResume and cancelled in onPause; each resume creates a new
     * ParticleSystem.
     */
    private void StartEmitterParticles(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Up to 30 spark particles, each living 20 seconds, are emitted at 15 per second
                // from the emitter view into the container view, with a small constant
                // acceleration at -90 degrees.
                particleSystem = new ParticleSystem(StreamingTabletActivity.this, 30, R.drawable.spark, 20000);
                particleSystem.setSpeedModuleAndAngleRange(0f, 0.1f, 0, 180);
                particleSystem.setRotationSpeed(0f);
                particleSystem.setAcceleration(0.000006f, -90);
                particleSystem.setScaleRange(0.5f, 1.0f);
                particleSystem.setParentViewGroup((ViewGroup)findViewById(R.id.particleEmiterContainer));
                particleSystem.emit(findViewById(R.id.particleEmiter), 15);
            }
        }, 400);
    }

    /**
     * Cancels the running particles and stops emission; does nothing before the first emitter has
     * been created.
     */
    private void StopParticles(){
        if (particleSystem!=null){
            particleSystem.cancel();
            particleSystem.stopEmitting();
        }
    }

    /**
     * Re-arms stopService on every return to the foreground, restarts the particles and resumes
     * the analytics session with the current playing state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stopService=true;
        StartEmitterParticles();
        CCFMApplication.activityResumed();
        CCFMApplication.resumeFlurrySession(StreamingService.getInstance() != null ? StreamingService.getInstance().isPlaying() : false);

        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");

    }

    /**
     * Stops the particles and pauses the Flurry session, passing whether the service is still
     * playing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StopParticles();
        CCFMApplication.activityPaused();
        CCFMApplication.pauseFlurrySession(this, StreamingService.getInstance() != null ? StreamingService.getInstance().isPlaying() : false);
    }

    /**
     * The Tag Manager open event here and the close event in onStop bracket each visible period of
     * the screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        TagManagerUtils.pushOpenScreenEvent(this, "StreamingScreen");
    }

    @Override
    protected void onStop() {
        super.onStop();
        TagManagerUtils.pushCloseScreenEvent(this, "StreamingScreen");
    }

    @Override
    protected void onDestroy() {
        // The listener is removed first, so the service no longer calls back into this activity;
        // the poller, the network receiver and the observers are released as well. The service is
        // stopped unless back was pressed, but always when the app is in the background.
        if (StreamingService.getInstance() != null) StreamingService.getInstance().RemoveStreamingListener(this);
        handlerInternetConnectionStatus.removeCallbacks(InternetConnectionVerifier);
        unregisterReceiver(networkChangeReceiver);
        CCFMApplication.getStreamingState().deleteObserver(this);
        CCFMApplication.getProfileConfigurationObservable().deleteObserver(this);

        if (stopService || Foreground.get().isBackground()){
            StopService();
        }


        super.onDestroy();
    }

    /**
     * Stops the service started in StartStreamingService.
     */
    private void StopService(){
        //Se necesita parar el servicio
        Intent streamingServiceIntent = new Intent(getApplicationContext(),StreamingService.class);
        stopService(streamingServiceIntent);
    }

    /**
     * Wraps the base context with Calligraphy so inflated views pick up its font settings.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * Saves the application's menu list as JSON so onCreate can restore it when the process is
     * recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Gson gson = new Gson();
        String jsonProgram=gson.toJson(CCFMApplication.getMenuItemList());
        outState.putString("_MENU_JSON", jsonProgram);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.streaming_tablet, menu);
        return true;
    }

    /**
     * About opens with request 452; terms and privacy open WebappActivity with request 1234 and
     * the URLs loaded in the background. Each uses the fade transition, and super runs for every
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                Intent intent = new Intent(StreamingTabletActivity.this, AboutActivity.class);
                startActivityForResult(intent, 452);
                this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                break;
            case R.id.action_terms:
                Intent intentTerms = new Intent(StreamingTabletActivity.this, WebappActivity.class);
                intentTerms.putExtra("WEBAPP_URL", TERMS_URL);
                startActivityForResult(intentTerms, 1234);
                this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                break;
            case R.id.action_privacy:
                Intent intentPrivacy = new Intent(StreamingTabletActivity.this, WebappActivity.class);
                intentPrivacy.putExtra("WEBAPP_URL", PRIVACY_URL);
                startActivityForResult(intentPrivacy, 1234);
                this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With the overlay closed, back goes to the home screen instead of finishing and clears
     * stopService, so a later onDestroy stops the service only if the app is then in the
     * background. With the overlay open, back only closes it, animated.
     */
    @Override
    public void onBackPressed() {
        if (!isNewFeedVisible){
            stopService=false;
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        }
        else {
            isNewFeedVisible=false;
            HideNewFeed(true,false);

        }
    }

    /**
     * Serves the prebuilt fragments in fragmentsList; getItem returns the existing instances
     * rather than new ones, and page titles are "Tab 0", "Tab 1" and so on.
     */
    private class ViewPagerAdapterTablet extends FragmentStatePagerAdapter {
        public ViewPagerAdapterTablet(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return fragmentsList.size();
        }
        @Override
        public Fragment getItem(final int position) {
            return fragmentsList.get(position);
        }


    @Override
    public CharSequence getPageTitle(int position) {
        return "Tab " + position;
    }

}

    /**
     * Called when a video starts: tells the player, then pauses the stream if it was playing and
     * records that in streamingWasPlaying so RestorePlayerState can resume it later; otherwise the
     * flag is cleared.
     */
    @Override
    public void PlayVideo() {

        if (diskFragmentCommunicator!=null) diskFragmentCommunicator.VideoStarted();
        if (diskFragmentCommunicator!=null){
            if (diskFragmentCommunicator.MediaPlayerIsPlaying()){
                diskFragmentCommunicator.PausePlayer();
                PauseStreamingService();

                streamingWasPlaying=true;
            }else streamingWasPlaying =false;
        }else streamingWasPlaying = false;

    }

    /**
     * Streaming-state notifications toggle playback: a playing player is paused together with the
     * service, a stopped one is resumed together with it.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof StreamingStatesObservable){
            if (diskFragmentCommunicator!=null)
            if (diskFragmentCommunicator.MediaPlayerIsPlaying()){
                diskFragmentCommunicator.PausePlayer();
                PauseStreamingService();
            }else{
                diskFragmentCommunicator.ResumePlayer();
                PlayStreamingService();
            }

        }

        if (observable instanceof ProfileConfigurationObservable){
            if ((data.toString())=="B") LoadSelectedBackground();
            if ((data.toString())=="L")
            {if(programsFragmentCommunicator!=null)programsFragmentCommunicator.RefreshViewsValues();

            if (hangoutsFragmentCommunicator!=null)hangoutsFragmentCommunicator.RefreshViewValues();}
         if ((data.toString())=="PD"){
             if (programsFragmentCommunicator!=null) programsFragmentCommunicator.UpdateAlarmsActivated(CCFMApplication.getProfileConfigurationObservable().getProgramDeleted());
             if (currentProgramCommunicator!=null)currentProgramCommunicator.RemoveAlarm(CCFMApplication.getProfileConfigurationObservable().getProgramDeleted());
         }



        }


    }

    /**
     * A finished post closes the overlay with animation and refreshes the social feed.
     */
    @Override
    public void OnPostCompleted() {
        HideNewFeed(true,true);
    }

    /**
     * top and bottom are the vertical bounds used for the reveal centre; the overlay opens only
     * when the new-post fragment exists.
     */
    @Override
    public void OnPostStarted(int top,int bottom) {
        if (newFeedFragment!=null) {
            isNewFeedVisible = true;

            if (CCFMUtils.isLollipopOrAbove())showLayoutWithRevealAnimation(top,bottom);
            else showLayoutWithPreLollipopAnimation();
        }

    }

    @Override
    public void OnCommentsAppear() {

    }

    @Override
    public void OnCommentsDissapear() {


    }

    /**
     * A cancelled post closes the overlay with animation but does not refresh the feed.
     */
    @Override
    public void OnPostCanceled() {

        HideNewFeed(true,false);
    }

    Animation animationShowNewFeedLayout;
    /**
     * Shows the overlay, asks the fragment to raise the keyboard if editing, then slides it in
     * with a cached animation.
     */
    private void showLayoutWithPreLollipopAnimation() {
        newFeedLayout.setVisibility(View.VISIBLE);
        newFeedFragment.ShowKeyBoardIfEditing();
        if (animationShowNewFeedLayout == null){
            animationShowNewFeedLayout = AnimationUtils.loadAnimation(this, R.anim.top_to_center);
        }
        newFeedLayout.startAnimation(animationShowNewFeedLayout);

}

    /**
     * Last bounds passed to OnPostStarted; hideLayoutWithRevealAnimation reads them, so on
     * Lollipop and above an animated hide needs a prior reveal.
     */
    private int [] layoutNewCommentStreamingPosition;
    private void showLayoutWithRevealAnimation(int top, int bottom){

        if (layoutNewCommentStreamingPosition==null) layoutNewCommentStreamingPosition = new int[2];
        layoutNewCommentStreamingPosition[0]=top;
        layoutNewCommentStreamingPosition[1]=bottom;
        // get the center for the clipping circle
            int cx = (imgWriteButtonReference.getLeft() + imgWriteButtonReference.getRight()) / 2; //Obtengo el centro horizontal del botton
            // Example: a button spanning x 100 to 140 and bounds 300 to 340 give a centre of (120,
            // 320); the final radius is the overlay's larger side, 800 for an 800 by 600 overlay.
            int cy = (layoutNewCommentStreamingPosition[0] + layoutNewCommentStreamingPosition[1]) / 2; //Obtengo el centro vertical del boton

        // get the final radius for the clipping circle
        int finalRadius = Math.max(newFeedLayout.getWidth(), newFeedLayout.getHeight());

        // create the animator for this view (the start radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(newFeedLayout, cx, cy, 0, finalRadius);

        // make the view visible and start the animation
        newFeedLayout.setVisibility(View.VISIBLE);
        anim.start();

    }

    Animation animationHideNewFeedLayout;
    /**
     * Hides the keyboard at once, then after 100 ms closes the overlay. Animated closes use the
     * reveal or slide animation and refresh the social feed only when refresh is true;
     * non-animated closes just hide the layout.
     */
    private void HideNewFeed(final boolean animated,final boolean refresh){
        isNewFeedVisible = false;
        newFeedFragment.ShowKeyboard(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animated) {
                    if (CCFMUtils.isLollipopOrAbove()) hideLayoutWithRevealAnimation();
                    else hideLayoutWithPreLollipopAnimation();
                    if (refresh) {
                        if (socialFeedFragmentCommunicator != null) {
                            socialFeedFragmentCommunicator.RefreshListView();
                        }
                    }
                }
                else newFeedLayout.setVisibility(View.INVISIBLE);
            }
        },100);


    }

    /**
     * Hides the overlay and plays the slide-out animation on it; the animation is loaded once and
     * reused.
     */
    private void hideLayoutWithPreLollipopAnimation() {
        newFeedLayout.setVisibility(View.INVISIBLE);
        if (animationHideNewFeedLayout==null){
            animationHideNewFeedLayout = AnimationUtils.loadAnimation(this,R.anim.center_to_top);
        }
        newFeedLayout.startAnimation(animationHideNewFeedLayout);
    }

    /**
     * Shrinks the circle from the overlay's width to zero around the same centre as the reveal,
     * and hides the overlay when the animation ends.
     */
    private void hideLayoutWithRevealAnimation() {
            int cx = (imgWriteButtonReference.getLeft() + imgWriteButtonReference.getRight()) / 2; //Obtengo el centro horizontal del botton
            int cy = (layoutNewCommentStreamingPosition[0]+layoutNewCommentStreamingPosition[1])/2; //Obtengo el centro vertical del boton



        // get the initial radius for the clipping circle
        int initialRadius = newFeedLayout.getWidth();

        // create the animation (the final radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(newFeedLayout, cx, cy, initialRadius, 0);

        // make the view invisible when the animation is done
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                newFeedLayout.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // start the animation
        anim.start();


    }

    /**
     * Stores the hangout code and its start and end values reported by the menu fragment.
     */
    @Override
    public void Notify(String strCode,String strStarts,String strEnds) {
        HangoutCode=strCode;
        HangoutStarts=strStarts;
        HangoutEnds=strEnds;

    }

    /**
     * Alarm changes are fanned out between screens: changes from streaming update the programs and
     * profile fragments, changes from day-parting update the current-program fragment.
     */
    @Override
    public void NotifyAlarmActivationFromStreaming(Program program) {
        if (programsFragmentCommunicator!=null) programsFragmentCommunicator.UpdateAlarmsAdded(program);
        if (profileFragmentCommunicator!=null) profileFragmentCommunicator.UpdateAlarmsActivated();
    }

    @Override
    public void NotifyAlarmActivationFromDayParting(Program program) {
        if (currentProgramCommunicator!=null) currentProgramCommunicator.AddAlarm(program);
    }

    @Override
    public void NotifyAlarmDisableFromStreaming(Program program) {
        if (programsFragmentCommunicator!=null) programsFragmentCommunicator.UpdateAlarmsActivated(program);
        if (profileFragmentCommunicator!=null) profileFragmentCommunicator.UpdateAlarmsActivated();
    }

    @Override
    public void NotifyAlarmDisableFromDayParting(Program program) {
        if (currentProgramCommunicator!=null) currentProgramCommunicator.RemoveAlarm(program);
    }

    /**
     * Removals made in the profile reach only the current-program fragment.
     */
    @Override
    public void NotifyAlarmDisableFromProfile(Program program) {
        if (currentProgramCommunicator!=null) currentProgramCommunicator.RemoveAlarm(program);
    }

    /**
     * Caches the host and program names for the share text before passing the program on.
     */
    @Override
    public void OnFindCurrentProgram(Program currentProgram) {
            strHostName = currentProgram.getHost_name();
            strProgramName = currentProgram.getProgram_name();
        if (currentProgramCommunicator!=null) currentProgramCommunicator.UpdateCurrentProgram(currentProgram);
    }

    /**
     * Passes the player's new track to the service when one exists; before the service starts, the
     * update is dropped.
     */
    @Override
    public void OnNowPlayingChange(TrackContent nowPlayingInformation) {
        if (StreamingService.getInstance() != null) StreamingService.getInstance().UpdateTrackInformation(nowPlayingInformation);
    }

    /**
     * The player's pause is forwarded to the service.
     */
    @Override
    public void OnPauseDiskFragment() {
        if (StreamingService.getInstance() != null) StreamingService.getInstance().PauseStreaming();
    }

    /**
     * Marks the first load and clears the loading flag, then resumes the service. Without a
     * service it starts one and, 1 second later, pushes the current track if both the service and
     * the player communicator exist by then.
     */
    @Override
    public void OnResumeDiskFragment() {
        streamingFirsLoad = true;
        streamingAlreadyLoading = false;
        if (StreamingService.getInstance() != null)
            StreamingService.getInstance().PlayStreaming();
        else {
            StartStreamingService();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (StreamingService.getInstance() != null)
                        if (diskFragmentCommunicator != null)
                            StreamingService.getInstance().UpdateTrackInformation(diskFragmentCommunicator.getNowPlayingContent());
                }
            }, 1000);

        }
    }

    @Override
    public void ShowServiceUnavailableMessage() {
        ShowServiceUnavailableDialog();
    }

    private void ShowServiceUnavailableDialog() {

    }

    /**
     * Service-side pause and play are mirrored in the player fragment; play also lets the player's
     * start animation run.
     */
    @Override
    public void onPauseStreaming() {
        if (diskFragmentCommunicator!=null) diskFragmentCommunicator.PausePlayer();
    }

    @Override
    public void onPlayStreaming() {
        if (diskFragmentCommunicator!=null){

            diskFragmentCommunicator.ResumePlayer();
            diskFragmentCommunicator.allowStartPlayingAnimation(true);
        }

    }

    @Override
    public void onStopStreamingService() {

    }

    /**
     * Shows a cancelable service-unavailable dialog and tells the player the service is
     * unavailable; exceptions from showing the dialog are swallowed.
     */
    @Override
    public void onServiceUnavailable() {
        try {
            ServiceUnavailableDialog dialog = new ServiceUnavailableDialog();
            dialog.setCancelable(true);
            dialog.show(getFragmentManager(), "");

            if (diskFragmentCommunicator!=null) diskFragmentCommunicator.setStreamingServiceAvailable(false);

        }catch (Exception exception){}
    }

    /**
     * A background change reloads both background images.
     */
    @Override
    public void NotifyChangeBackground() {
        LoadSelectedBackground();
    }

    /**
     * Reads the terms file from the server host off the UI thread; onPostExecute stores the part
     * after the first "=" in TERMS_URL.
     */
    private class GetTermsOfUse extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String strContent = "";
            try {
                URL url = new URL(CCFMApplication.getServerHost() + "/terminos/terms.txt");
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()));

                String str;
                try {
                    while ((str = in.readLine()) != null) {
                        // Each line overwrites the one before, so only the last line counts; an
                        // unreachable file leaves the empty string.
                        strContent = str;
                    }
                } finally {
                    in.close();
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }

            return strContent;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (!s.isEmpty()) {
                // Split limit 2 keeps any later "=" in the value, so "url=a=b" gives "a=b". A
                // non-empty line must contain "=", and an empty result leaves TERMS_URL as it was.
                String[] strValues = s.split("=", 2);
                TERMS_URL = strValues[1];
            }
        }
    }

    /**
     * Works like GetTermsOfUse, for the privacy file and PRIVACY_URL.
     */
    private class GetPrivacy extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String strContent = "";
            try {
                URL url = new URL(CCFMApplication.getServerHost() + "/privacidad/privacy.txt");
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()));

                String str;
                try {
                    while ((str = in.readLine()) != null) {
                        strContent = str;

                    }
                } finally {
                    in.close();
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }

            return strContent;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (!s.isEmpty()) {
                String[] strValues = s.split("=", 2);
                PRIVACY_URL = strValues[1];
            }
        }
    }

    /**
     * Loads one line per external app from the server host, then adds a clickable icon for each
     * line to the apps strip.
     */
    private class GetExternalApps extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {

            List<String> strs = new ArrayList<String>();

            try {
                URL url = new URL(CCFMApplication.getServerHost() + "/apps/apps.txt");
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()));

                String str;
                try {
                    while ((str = in.readLine()) != null) {
                        strs.add(str);
                    }
                } finally {
                    in.close();
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }

            return strs;
        }

        protected void onPostExecute(List<String> s) {
            super.onPostExecute(s);

            if (s.size() > 0) {

                for (int i = 0; i < s.size(); i++) {
                    // Each line holds "&"-separated key=value fields; the second field's value is
                    // the icon file name and the sixth field's is the package. A line needs at
                    // least six fields, and each field used needs an "=". Example: a sixth field
                    // "pkg=x.y" gives package x.y.
                    String[] strValues = s.get(i).split("&");
                    String[] strName = strValues[0].split("=");
                    String[] strIcon = strValues[1].split("=");
                    String[] strVersion = strValues[2].split("=");
                    String[] strVersionCode = strValues[3].split("=");
                    final String[] strPackage = strValues[5].split("=");

                    ImageView imgExternalAppIcon = new ImageView(getApplicationContext());

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Negative side margins pull neighbouring icons 5 px closer together.
                    params.leftMargin = -5;
                    params.rightMargin = -5;

                    imgExternalAppIcon.setLayoutParams(params);

                    // The icon URL is the server host plus "/apps/" plus the icon value.
                    imageLoader.DisplayImage(CCFMApplication.getServerHost() + "/apps/" + strIcon[1], imgExternalAppIcon);

                    imgExternalAppIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HandleExternalAppClick(strPackage[1]);
                        }
                    });

                    otherAppsLayout.addView(imgExternalAppIcon);
                    // Set once per line; an empty list instead hides the container and clears the
                    // flag.
                    externalAppsAvailable = true;

                }

            }
            else {
                otherAppsContainer.setVisibility(View.INVISIBLE);
                externalAppsAvailable = false;
            }
        }
    }

    /**
     * Launches the app when it is installed, otherwise opens the store.
     */
    private void HandleExternalAppClick(String target){
        if (packageExists(target)) {
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(target);
            startActivity(LaunchIntent);
        } else {
            LaunchGooglePlay(target);
        }
    }
    /**
     * Scans the installed applications in order and stops at the first exact package-name match.
     */
    public boolean packageExists(String targetPackage) {
        boolean resultado = false;
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                resultado = true;
                break;
            }
        }
        return resultado;
    }
    /**
     * The package string is parsed as a URI for ACTION_VIEW; if no activity handles it, the
     * store's web details page for that package is opened instead.
     */
    private void LaunchGooglePlay(String targetPackage) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(targetPackage));
            startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + targetPackage)));
        }
    }

}
