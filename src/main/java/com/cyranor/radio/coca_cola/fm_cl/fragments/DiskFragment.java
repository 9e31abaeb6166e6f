/*
 * Drives an animated playback screen built around a disk image. Once layout has measured the disk,
 * it builds a circular song-title view and two endless rotations, then polls now-playing data
 * every 20 seconds. It plays a fade-in intro and loops a two-ring pulse while buffering. The host
 * activity pushes pause, resume, availability and start-permission through the
 * DiskFragmentCommunicator methods, and the fragment reports taps and track changes back through
 * OnDiskFragmentInteractionListener. Shared flags (isPlaying, bufferingFinished,
 * allowStartAnimation, IS_BUFFERING_IN_PROCESS) decide which animation steps actually run, so
 * their values at callback time matter more than call order.
 */
package com.cyranor.radio.coca_cola.fm_cl.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.CCFMServices;
import com.cyranor.radio.businesslayer.Country;
import com.cyranor.radio.businesslayer.StreamingURL;
import com.cyranor.radio.businesslayer.TrackContent;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.activities.AppRater;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingTabletActivity;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.DiskFragmentCommunicator;
import com.cyranor.radio.coca_cola.fm_cl.utils.CCFMUtils;
import com.cyranor.radio.coca_cola.fm_cl.utils.Foreground;
import com.cyranor.radio.coca_cola.fm_cl.utils.NetworkUtil;
import com.cyranor.radio.coca_cola.fm_cl.views.CircularImageView;
import com.cyranor.radio.coca_cola.fm_cl.views.CircularTextView;
import com.cyranor.radio.coca_cola.fm_cl.views.NoInternetConnectionDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.RotacionAnimacion;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

/**
 * The host is expected to implement OnDiskFragmentInteractionListener and be a
 * StreamingTabletActivity; onAttach registers this fragment as that activity's
 * diskFragmentCommunicator.
 */
public class DiskFragment extends Fragment implements DiskFragmentCommunicator {

    /**
     * Both rotations stay null until the first global layout pass creates them; PauseViews and
     * ResumeViews call pause/resume on them inside a try block.
     */
    RotacionAnimacion animationDisco;
    RotacionAnimacion animationTexto;
    /**
     * Overwritten by each of FadeDisco, FadeDiscoRojo and FadePlayPauseButton; each started
     * animation keeps its own listener, so replacing the field does not affect one already
     * running.
     */
    Animation animationFadeDisco;
    Animation animationFadeText;
    Animation animationFadeButtons;
    Animation animationAlbumPicture;
    /**
     * Created and shown by ShowPopupInternetWarning and dismissed by DismisPopupInternetWarning.
     */
    NoInternetConnectionDialog dialog;
    /**
     * Both border animations are loaded lazily once and reused; their end listeners restart each
     * other to form the buffering pulse loop.
     */
    Animation animationBorderDisk;
    Animation animationBorderRedCircle;

    private OnFragmentInteractionListener mListener;

    /**
     * Set in onAttach when the activity implements the interface, otherwise it stays null.
     */
    OnDiskFragmentInteractionListener diskFragmentInteractionListener;

    ImageView imgDisco;
    ImageView imgDiscoBack;
    ImageView imgPlayPause;
    ImageView imgRedCircle;
    CircularImageView imgFotoAlbum;
    ImageView imgDiscoWhiteToFade;
    ImageView imgHDButton;
    ImageView imgBorderDisk;
    ImageView imgBorderRedCircle;

    RelativeLayout layoutCircularTextViewContainer;

    /**
     * Measured disk size in pixels, filled by the layout callback; both are zero before that pass.
     */
    int intHeightDisco;
    int intWidthDisco;

    /**
     * Square, centered params shared by the album image and the back disk; whichever of the layout
     * callback or UpdateViewsForNowPlaying runs first builds them.
     */
    RelativeLayout.LayoutParams layoutParamsDefaultPlaceholder;
    boolean booIsRunning = false;
    Handler nowPlayingRunnableHandler;
    /**
     * Reschedules itself 20000 ms ahead before fetching, so a slow or failed request never stops
     * the polling; the first run happens inside the layout callback.
     */
    Runnable NowPlayingRunnable = new Runnable() {
        @Override
        public void run() {
            booIsRunning = true;
            nowPlayingRunnableHandler.postDelayed(this, 20000);
            GetNowPlayingContent();
        }
    };
    CircularTextView onpnt_TextoCancion;
    RelativeLayout onrlt_ContenedorDisco;
    String strTextoActual = "";
    /**
     * Last successful now-playing response; null until the first request succeeds.
     */
    private TrackContent trcContent;

    private boolean IS_HD_STREAMING = false;
    private boolean IS_MANUAL_STREAMING_TYPE = false;
    private boolean IS_BUFFERING_IN_PROCESS = false;
    private boolean streamingWasPlaying = false;

    /**
     * Starts true, so the first play/pause tap pauses.
     */
    boolean isPlaying = true;
    private boolean VideoStarted = false;
    /**
     * Set only by FinishBufferAnimation; stops the border pulse and lets the album spin,
     * white-disk fade-out and rotating text run at the end of FadeDisco.
     */
    boolean bufferingFinished = false;
    /**
     * Only ever set to true here, so the internet warning is shown at most once per fragment
     * instance.
     */
    boolean messageVisible = false;
    /**
     * Set by the host; when true, the next end of the disk-border pulse finishes buffering instead
     * of continuing the loop.
     */
    private boolean allowStartAnimation = false;
    /**
     * When false, ResumePlayer does nothing.
     */
    private boolean streamingAvailable = true;

    public static DiskFragment newInstance(){
        return new DiskFragment();
    }

    public DiskFragment() {
        // Required empty public constructor
    }

    /**
     * The Handler is bound to the thread running onCreate, the main thread, and must exist before
     * onCreateView and onViewCreated post work to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nowPlayingRunnableHandler = new Handler();
        AppRater.app_launched(getActivity(), getActivity());
    }

    /**
     * Inflates the layout, hides every decorative view until the intro animations reveal them, and
     * defers all size-dependent setup to a one-shot global layout listener. It also wires the
     * play/pause and HD taps and sets the HD button's initial state from the network type.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final ViewGroup vwgViewFragment = (ViewGroup) inflater.inflate(R.layout.fragment_disk, container, false);
        onrlt_ContenedorDisco = (RelativeLayout) vwgViewFragment.findViewById(R.id.rlContenedorDisco);
        imgDisco = (ImageView) vwgViewFragment.findViewById(R.id.imgDisco);
        imgPlayPause = (ImageView) vwgViewFragment.findViewById(R.id.imgPlayPause);
        imgFotoAlbum = (CircularImageView) vwgViewFragment.findViewById(R.id.imgSTRAlbumPicture);
        imgDiscoBack = (ImageView) vwgViewFragment.findViewById(R.id.imgDiscoBack);
        imgHDButton = (ImageView) vwgViewFragment.findViewById(R.id.imgHDButton);
        imgHDButton.setVisibility(View.INVISIBLE);

        // Sizes are only known after layout, so the circular text view, the rotations and the
        // placeholder params are built inside this callback.
        ViewTreeObserver vtoImgDisco = imgDisco.getViewTreeObserver();
        vtoImgDisco.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener is the name before Jelly Bean. Removing the
                // listener makes the setup run once; otherwise every layout pass would add another
                // text view and start another poll chain.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    onrlt_ContenedorDisco.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                else
                    onrlt_ContenedorDisco.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                intWidthDisco = imgDisco.getMeasuredWidth();
                int intWidthContenedorDisco = onrlt_ContenedorDisco.getMeasuredWidth();
                int intHeightContenedorDisco = onrlt_ContenedorDisco.getMeasuredHeight();
                intHeightDisco = imgDisco.getMeasuredHeight();
                // The first two arguments are half the container's width and height, for example
                // 600 by 500 gives 300 and 250. The third is half the disk height minus 5 when the
                // disk is taller than wide, otherwise half the height plus 10. A disk 400 high and
                // 300 wide gives 195; a disk 300 high and 400 wide gives 160.
                onpnt_TextoCancion = new CircularTextView(getActivity(), (intWidthContenedorDisco / 2), intHeightContenedorDisco / 2, (intHeightDisco > intWidthDisco ? (intHeightDisco / 2) - 5 : (intHeightDisco/2) + 10));
                RelativeLayout.LayoutParams layoutParams;
                layoutParams = new RelativeLayout.LayoutParams(intWidthContenedorDisco, intHeightContenedorDisco);
                onpnt_TextoCancion.setLayoutParams(layoutParams);
                // The rule is added to the same params object already set on the view, so it still
                // applies when the view is added below.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                // layoutCircularTextViewContainer is assigned later in onCreateView, but this
                // callback runs only after layout, by which time it is set.
                layoutCircularTextViewContainer.addView(onpnt_TextoCancion);
                onpnt_TextoCancion.setVisibility(View.INVISIBLE);

                // Both rotations have a 10 s period, repeat forever and use a linear interpolator
                // for constant speed; their angle spans have opposite signs (0 to -360 for the
                // text, 0 to 360 for the disk) and both pivot at 0.5 relative to self.
                animationTexto = new RotacionAnimacion(0f, -360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationTexto.setRepeatCount(Animation.INFINITE);
                animationTexto.setDuration(10000L);
                animationTexto.setInterpolator(new LinearInterpolator());

                animationDisco = new RotacionAnimacion(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationDisco.setRepeatCount(Animation.INFINITE);
                animationDisco.setDuration(10000L);
                animationDisco.setInterpolator(new LinearInterpolator());
                if (layoutParamsDefaultPlaceholder == null)
                {
                    // Uses imgDiscoBack's height for both sides, so the placeholder area is
                    // square.
                    layoutParamsDefaultPlaceholder = new RelativeLayout.LayoutParams(imgDiscoBack.getHeight(), imgDiscoBack.getHeight());
                    layoutParamsDefaultPlaceholder.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                }
                // The album image starts as the placeholder and stays invisible until the intro
                // and buffering steps animate it.
                imgFotoAlbum.setImageResource(R.drawable.disco_placeholder);
                imgFotoAlbum.setLayoutParams(layoutParamsDefaultPlaceholder);
                imgFotoAlbum.setVisibility(View.INVISIBLE);
                imgDiscoBack.setLayoutParams(layoutParamsDefaultPlaceholder);
                // Creamos un Runnable para que por cada cierto intervalo de tiempo vaya a solicitar la información de Now Playing,
                // una vez creada la vista del texto circular que la muestra
                NowPlayingRunnable.run();
            }
        });

        imgPlayPause.setOnClickListener(new View.OnClickListener() {
            // PLAY / PAUSE STREAMING
            @Override
            public void onClick(View v) {
                // The views are switched first, then the host is told to pause or resume the
                // actual stream.
                if (isPlaying) {
                    PauseViews();
                    diskFragmentInteractionListener.OnPauseDiskFragment();
                } else {
                    ResumeViews();
                    diskFragmentInteractionListener.OnResumeDiskFragment();
                }
            }
        });
        imgDiscoBack.setVisibility(View.INVISIBLE);
        imgBorderDisk = (ImageView) vwgViewFragment.findViewById(R.id.imgBorderDisk);
        imgRedCircle = (ImageView) vwgViewFragment.findViewById(R.id.imgRedCircle);
        imgBorderRedCircle = (ImageView) vwgViewFragment.findViewById(R.id.imgBorderRedCircle);
        imgDiscoWhiteToFade = (ImageView) vwgViewFragment.findViewById(R.id.imgDiscoWhiteToFade);
        layoutCircularTextViewContainer = (RelativeLayout) vwgViewFragment.findViewById(R.id.rlCircularTextContainer);
        layoutCircularTextViewContainer.setVisibility(View.INVISIBLE);
        imgDiscoWhiteToFade.setVisibility(View.INVISIBLE);
        imgBorderDisk.setVisibility(View.INVISIBLE); // Invisible because animation starts from 0f
        imgPlayPause.setVisibility(View.INVISIBLE);
        imgRedCircle.setVisibility(View.INVISIBLE);
        imgBorderRedCircle.setVisibility(View.INVISIBLE);

        // Keeps the screen on during the initial buffering; FinishBufferAnimation clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        imgHDButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while IS_BUFFERING_IN_PROCESS is true, so a stream switch
                // cannot start during buffering.
                if (!IS_BUFFERING_IN_PROCESS) {
                    // Records that the user picked the quality instead of it following the network
                    // type.
                    IS_MANUAL_STREAMING_TYPE = true;
                    if (IS_HD_STREAMING) {
                        IS_HD_STREAMING = false;
                        // 0.4 alpha is the dimmed look for the non-HD state; full alpha marks HD.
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

        //First time check the network type
        if(NetworkUtil.getConnectivityStatusString(getActivity()) == "WiFi") {
            // On Wi-Fi the button starts enabled and bright with HD on; on any other result it
            // starts dimmed, disabled and with HD off.
            imgHDButton.setAlpha(1f);
            imgHDButton.setEnabled(true);
            imgHDButton.setVisibility(View.VISIBLE);
            IS_HD_STREAMING = true;
        } else {
            imgHDButton.setAlpha(0.4f);
            imgHDButton.setEnabled(false);
            imgHDButton.setVisibility(View.VISIBLE);
            IS_HD_STREAMING = false;
        }
        // Buffering is flagged from the first frame, which also blocks HD taps.
        IS_BUFFERING_IN_PROCESS = true;
        // The visibility ends up INVISIBLE whichever branch ran; the alpha, enabled state and
        // IS_HD_STREAMING set by that branch remain in effect.
        imgHDButton.setVisibility(View.INVISIBLE);
        return vwgViewFragment;
    }

    /**
     * Requests the streaming URL for the given network type and restarts the buffering animation
     */
    private void ChangeNetworkTypeForStreaming(String strType) {
        // Adquirir el streaming URL para el tipo seleccionado
        CCFMServices.GetStreamingURL(getActivity(), CCFMUtils.getDefaultCountry(), strType, new CCFMServices.IStreamingURLResult() {
            @Override
            public void Success(List<StreamingURL> arrStreamingConnection) {
                // The returned list is not used here. bufferingFinished must be false before
                // AnimateBorderDisk, which otherwise returns at once and no pulse would show.
                try {
                    IS_BUFFERING_IN_PROCESS = true;
                    bufferingFinished = false;
                    AnimateBorderDisk();
                } catch (Exception exc) {
                }
            }

            @Override
            public void Failed(String strErrorMessage) {
                // Only the service-unavailable error reaches the host; other failures are dropped.
                if (strErrorMessage == CCFMServices.SERVICE_UNAVAILABLE) {
                    if(diskFragmentInteractionListener != null)
                        diskFragmentInteractionListener.ShowServiceUnavailableMessage();
                }
            }
        });
    }

    /**
     * StartAnimations runs 4500 ms after the view exists. It is posted on the shared handler, so
     * onDestroyView cancels it along with the poll.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nowPlayingRunnableHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StartAnimations();
            }
        }, 4500);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The now-playing poll and the delayed start of the animations end with the view
        nowPlayingRunnableHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void VideoStarted() {
        // Set by the host; ResumePlayer clears it.
        VideoStarted = true;
    }

    /**
     * All three fades and the border pulse start together, and the play/pause fade waits 350 ms.
     * The post-intro steps triggered when FadeDisco ends run only if bufferingFinished is already
     * true by then.
     */
    private void StartAnimations() {
        FadeDisco(imgDiscoWhiteToFade);
        FadeDiscoRojo(imgRedCircle);
        AnimateBorderDisk();
        FadePlayPauseButton();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Can be called before onCreateView, hence the null check. Becoming visible replays the
        // intro fades without restarting the border pulse; becoming hidden resets the intro views.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (imgDiscoWhiteToFade != null) {
                FadeDisco(imgDiscoWhiteToFade);
                FadeDiscoRojo(imgRedCircle);
                FadePlayPauseButton();
            }
        } else {
            ResetAnimations();
        }
    }

    /**
     * Loads the 600 ms fade once and reuses it on later calls.
     */
    private void AnimateHDButton() {
        if (animationFadeButtons == null) {
            animationFadeButtons = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_video);
            animationFadeButtons.setDuration(600);
            animationFadeButtons.setAnimationListener(new Animation.AnimationListener() {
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
        }
        imgHDButton.startAnimation(animationFadeButtons);
    }

    /**
     * Ends the buffering loop. The flag makes any pending AnimateBorderDisk or
     * AnimateBorderRedCircle call return at once, the borders are stopped and hidden, and the
     * keep-screen-on flag is released.
     */
    private void FinishBufferAnimation() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bufferingFinished = true;
        imgBorderDisk.clearAnimation();
        imgBorderRedCircle.clearAnimation();
        imgBorderRedCircle.setVisibility(View.INVISIBLE);
        imgBorderDisk.setVisibility(View.INVISIBLE);
        if (animationBorderDisk != null)
            animationBorderDisk.cancel();
        if (animationBorderRedCircle != null)
            animationBorderRedCircle.cancel();
    }

    /**
     * One half of the buffering pulse. The disk border plays for 700 ms; if start is not yet
     * allowed, the red-circle border plays for 700 ms and then calls back here. For example, if
     * the host allows start at 1.0 s, the disk border runs 0–0.7 s, the red border 0.7–1.4 s, the
     * disk border 1.4–2.1 s, and buffering finishes at 2.1 s.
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
                        } else
                            FinishBufferAnimation();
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
     * The other half of the pulse; whenever it finishes, the disk border plays again, unless
     * buffering has finished.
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
     * Plays the 700 ms white-disk intro. When it ends, the back disk becomes visible and the album
     * spin, white-disk fade-out and rotating text are attempted; those three return at once unless
     * buffering has already finished.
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
     * The target starts invisible, so it is made visible when the intro ends to keep it on screen
     * after the animation.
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
     * The 350 ms offset starts the button's fade after the disk fade has begun, and it ends 1050
     * ms after the call.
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
                imgPlayPause.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgPlayPause.startAnimation(animationFadeDisco);
    }

    /**
     * The album image spins with animationDisco, the same object PauseViews and ResumeViews pause
     * and resume.
     */
    private void FadeAlbumPicture() {
        if (!bufferingFinished)
            return;
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animationDisco);
        imgFotoAlbum.startAnimation(animationDisco);
    }

    /**
     * One animation instance drives both views, and its single end listener hides both together.
     */
    private void HideWhiteDisk() {
        if (!bufferingFinished)
            return;
        Animation animationHideDisk = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        animationHideDisk.setDuration(700);
        animationHideDisk.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgDiscoWhiteToFade.setVisibility(View.INVISIBLE);
                imgDiscoBack.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgDiscoBack.startAnimation(animationHideDisk);
        imgDiscoWhiteToFade.startAnimation(animationHideDisk);
    }

    /**
     * Makes the container visible, fades the title in over 1000 ms, then starts the endless
     * rotation. It relies on onpnt_TextoCancion having been created by the layout callback.
     */
    private void setRotateTextAnimation() {
        if (!bufferingFinished)
            return;
        animationFadeText = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_fade_animation);
        animationFadeText.setDuration(1000);
        layoutCircularTextViewContainer.setVisibility(View.VISIBLE);
        animationFadeText.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onpnt_TextoCancion.setVisibility(View.VISIBLE);
                onpnt_TextoCancion.startAnimation(animationTexto);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        onpnt_TextoCancion.startAnimation(animationFadeText);
    }

    private void ResetAnimations() {
        // The null checks allow a call before the views exist, for example when
        // setUserVisibleHint(false) comes first. Buffering state and the border views are left
        // untouched.
        if (imgDiscoBack != null) {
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
        if (imgFotoAlbum != null) {
            imgFotoAlbum.setVisibility(View.INVISIBLE);
            imgFotoAlbum.clearAnimation();
        }
        if (onpnt_TextoCancion != null) {
            onpnt_TextoCancion.clearAnimation();
            layoutCircularTextViewContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Remembers whether the streaming was playing and pauses the player
     */
    @Override
    public void StopStreaming() {
        // Saved before PausePlayer sets isPlaying to false.
        streamingWasPlaying = isPlaying;
        PausePlayer();
    }

    /**
     * Requests the streaming URL again and restarts the buffering animation
     */
    @Override
    public void ResetStreaming() {
        // Requests the "Wifi" type and, on success, restarts the buffering pulse.
        ChangeNetworkTypeForStreaming("Wifi");
    }

    @Override
    public void PausePlayer() {
        PauseViews();
        isPlaying = false;
    }

    @Override
    public void ResumePlayer() {
        if (streamingAvailable) {
            ResumeViews();
            isPlaying = true;
            VideoStarted = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgPlayPause.setEnabled(true);
                }
            }, 2000);
        }
    }

    @Override
    public void LoadViews(Country cntCountry) {
    }

    /**
     * A dialog is used while the app is in the foreground and a toast otherwise. Exceptions from
     * show are caught and ignored, and the activity's finishing state is checked first.
     */
    private void ShowPopupInternetWarning() {
        if (messageVisible)
            return;
        messageVisible = true;
        if (Foreground.get().isForeground()) {
            dialog = new NoInternetConnectionDialog();
            dialog.setCancelable(false);
            if (!getActivity().isFinishing()) {
                try {
                    dialog.show(getActivity().getFragmentManager(), "");
                } catch (Exception exc) {
                }
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dismisses only when the app is in the foreground, a dialog exists and the activity is not
     * finishing; exceptions from dismiss are caught and ignored.
     */
    private void DismisPopupInternetWarning() {
        if (Foreground.get().isForeground() && dialog != null) {
            if (!getActivity().isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception exc) {
                }
            }
        }
    }

    @Override
    public TrackContent getNowPlayingContent() {
        return trcContent;
    }

    /**
     * On success the result is stored, shown and passed to the host; on failure nothing changes
     * and the next 20 s poll tries again.
     */
    void GetNowPlayingContent() {
        CCFMServices.GetNowPlayingContent(CCFMUtils.getDefaultCountry(), new CCFMServices.NowPlayingResponseHandler() {
            @Override
            public void Success(TrackContent nowPlayingContent) {
                trcContent = nowPlayingContent;
                UpdateViewsForNowPlaying(trcContent);
                if(diskFragmentInteractionListener != null)
                    diskFragmentInteractionListener.OnNowPlayingChange(trcContent);
            }

            @Override
            public void Failed(String errorMessage) {

            }
        });
    }

    /**
     * This method updates Text on TextView
     */
    private void UpdateViewsForNowPlaying(TrackContent trcCurrentContent) {
        // A non-empty artist gives "Artist / Title", for example "A / B"; an empty one falls back
        // to the default string resource.
        if (!trcCurrentContent.getArtist_name().isEmpty())
            strTextoActual = String.format("%s / %s", trcCurrentContent.getArtist_name(), trcCurrentContent.getTrack_title());
        else
            strTextoActual = getResources().getString(R.string.estas_escuchando_default);
        // Also published application-wide through CCFMApplication.
        CCFMApplication.setCurrentTitle(strTextoActual);
        // onpnt_TextoCancion exists by now because the poll first starts inside the layout
        // callback, after it is created.
        onpnt_TextoCancion.UpdateText(strTextoActual);
        // This fallback uses the disk height for both sides if the layout callback has not built
        // the params yet.
        if (layoutParamsDefaultPlaceholder == null)
        {
            layoutParamsDefaultPlaceholder = new RelativeLayout.LayoutParams(intHeightDisco, intHeightDisco);
            layoutParamsDefaultPlaceholder.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }
        // These two specific HD URLs, or an empty standard image URL, get the placeholder instead
        // of a download.
        if (trcCurrentContent.getImage_url_hd().equals("http://api.imusicaradios.com.br/now_playing_api/new_image/md5_xml/6e5af2fee7db335c1a12bb6da8096c78/quality/hd") || trcCurrentContent.getImage_url_hd().equals("http://api.imusicaradios.com.br/api/content/get_album_image/689/quality/hd") || trcCurrentContent.getImage_url().isEmpty()) {
            imgFotoAlbum.setImageResource(R.drawable.disco_placeholder);
            imgFotoAlbum.setLayoutParams(layoutParamsDefaultPlaceholder);
        } else {
            try {
                // Downloads the HD image to a file asynchronously and shows it from the file's
                // path; the file is deleted in both outcomes, and exceptions or assertion errors
                // from starting the request are swallowed.
                AsyncHttpClient client = new AsyncHttpClient();
                client.get(trcCurrentContent.getImage_url_hd(), new FileAsyncHttpResponseHandler(getActivity()) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, File file) {
                        imgFotoAlbum.setImageResource(R.drawable.disco_placeholder);
                        imgFotoAlbum.setLayoutParams(layoutParamsDefaultPlaceholder);
                        file.delete();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        Uri uriFile = Uri.parse(response.getPath()); // Obtener el path de la imagen
                        imgFotoAlbum.setImageURI(uriFile);
                        imgFotoAlbum.setLayoutParams(layoutParamsDefaultPlaceholder);
                        response.delete(); // La imagen ya está cargada en la vista
                    }
                });
            } catch (Exception | AssertionError exc) {
            }
        }
    }

    @Override
    public boolean MediaPlayerIsPlaying() {
        return isPlaying;
    }

    /**
     * The icon, app-wide flag and isPlaying change before the rotations pause, so if the rotations
     * are still null and pause throws, those updates have already taken effect.
     */
    private void PauseViews() {
        try {
            imgPlayPause.setImageResource(R.drawable.t_play_disco);
            CCFMApplication.setPlaying(false);
            isPlaying = false;
            animationTexto.pause();
            animationDisco.pause();
        } catch (Exception exc) {
        }
    }

    /**
     * Same order as PauseViews: the visible state and flags update first, then the rotations
     * resume.
     */
    private void ResumeViews() {
        try {
            imgPlayPause.setImageResource(R.drawable.t_pause_disco);
            CCFMApplication.setPlaying(true);
            isPlaying = true;
            animationTexto.resume();
            animationDisco.resume();
        } catch (Exception exc) {
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The listener cast comes first. If only the StreamingTabletActivity cast fails, the listener
     * is still set but no communicator is registered; if the first cast fails, both are skipped,
     * and the ClassCastException is ignored.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            diskFragmentInteractionListener = (OnDiskFragmentInteractionListener) activity;
            //Register this fragment with the StreamingTabletActivity to be able to access to some public methods of the fragment
            ((StreamingTabletActivity)(getActivity())). diskFragmentCommunicator = this;
        }catch (ClassCastException e){

        }
    }

    @Override
    public void onDetach() {
        // Only mListener is cleared; diskFragmentInteractionListener keeps the activity reference.
        super.onDetach();
        mListener = null;
    }

    @Override
    public void allowStartPlayingAnimation(boolean allow) {
        this.allowStartAnimation = allow;
    }

    @Override
    public void setStreamingServiceAvailable(boolean available) {
        this.streamingAvailable = available;
        if(!available) {
            FinishBufferAnimation();
            PauseViews();
            diskFragmentInteractionListener.OnPauseDiskFragment();
        }
    }

    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction(Uri uri);


    }

    /**
     * Callbacks to the host: play/pause taps, new now-playing data, and a request to show the
     * service-unavailable message.
     */
    public interface OnDiskFragmentInteractionListener{
        void OnResumeDiskFragment();
        void OnPauseDiskFragment();
        void OnNowPlayingChange(TrackContent trackContent);
        void ShowServiceUnavailableMessage();
    }

}
