/*
 * Shows the about screen: the installed version name, a credits text loaded line by line from the
 * server's authors file, and an image that opens a web page. Two panels, about and credits, swap
 * with paired fade animations, and creditosVisibles records which one is up so back first returns
 * from credits before leaving. On Lollipop and above the background grows in with a circular
 * reveal and shrinks out the same way before finishing, with isFinishing keeping the exit from
 * starting twice; older versions just finish with a fade transition. The drawer is locked closed,
 * its toggle is forced to the fully open state, and any drawer slide leaves the screen.
 */
package com.cyranor.radio.coca_cola.fm_cl.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.utils.CCFMUtils;
import com.cyranor.radio.tagmanager.TagManagerUtils;
import com.facebook.AppEventsLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AboutActivity extends ActionBarActivity {

    ImageView imgKokoLogo;
    TextView txvCreditos;
    ImageView imgAnimation;
    /**
     * Loader frames, created on the first ShowLoader call and stopped and cleared in onDestroy.
     */
    AnimationDrawable loaderAnimationDrawable;
    TextView txvVersion;
    TextView txvVerCreditos;
    RelativeLayout layoutAcercaDe;
    RelativeLayout layoutCreditos;

    /**
     * Reloaded on every panel switch, so each swap gets fresh animations and listeners rather than
     * reusing the previous ones.
     */
    Animation animationFadeIn;
    Animation animationFadeOut;
    /**
     * Becomes true only when the credits fade-in ends and is cleared before fading back, so a back
     * press during either fade takes the exit path.
     */
    boolean creditosVisibles = false;

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private RelativeLayout background;
    /**
     * Picks the reveal origin: the top-right corner on tablets, the top-left on phones.
     */
    private boolean isTablet = false;
    /**
     * Set when the Lollipop exit reveal starts and never cleared, so further back presses or
     * drawer slides during the shrink are ignored.
     */
    private boolean isFinishing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Phones are locked to portrait and tablets to landscape.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The toolbar must exist before setupDrawerLayout builds the toggle around it.
        SetupToolbar();
        drawerLayout = (DrawerLayout) findViewById(R.id.mainDrawerLayout);
        layoutAcercaDe = (RelativeLayout) findViewById(R.id.layoutAcercaDe);
        layoutCreditos = (RelativeLayout) findViewById(R.id.layoutCreditos);
        txvVerCreditos = (TextView) findViewById(R.id.txvVerCreditos);
        imgAnimation = (ImageView) findViewById(R.id.imageView3);
        txvCreditos = (TextView) findViewById(R.id.txvCreditos);

        imgKokoLogo = (ImageView) findViewById(R.id.imageView2);
        background = (RelativeLayout) findViewById(R.id.layoutMain);
        txvVersion = (TextView) findViewById(R.id.textView);

        imgKokoLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToKokonutStudio();
            }
        });

        // Opens the credits; txvVerCreditos stays disabled until the about panel fades back in.
        txvVerCreditos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txvCreditos.setEnabled(false);
                MostrarCreditos();
            }
        });

        // Tapping the credits panel returns to about; the flag is cleared first so a back press
        // during the fade leaves the screen instead of fading again.
        layoutCreditos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creditosVisibles = false;
                txvVerCreditos.setEnabled(false);
                MostrarAcercaDe();
            }
        });

        // Any failure reading the package info still shows the label, only without the version
        // name.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            txvVersion.setText(getString(R.string.Versionapp) + " " + info.versionName);
        } catch (Exception e) {
            txvVersion.setText(getString(R.string.Versionapp));
        }

        // On Lollipop and above the background starts invisible and the reveal runs 200 ms later,
        // which gives layout time to size the view, since the reveal radius is taken from its
        // width and height.
        if (CCFMUtils.isLollipopOrAbove()) {
            background.setVisibility(View.INVISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRevealAnimation();
                }
            }, 200);
        }
        // The fetch runs off the main thread while the loader plays; onPostExecute hides the
        // loader and fills in the credits.
        new GetAboutInformation().execute();
        setupDrawerLayout();

        ShowLoader();

    }

    /**
     * Grows a circle from radius 0 to the larger side of the background, e.g. 1920 for a 1080x1920
     * view, centred at y = 0 and at x = width on tablets or x = 0 on phones. The view is made
     * visible just before the start so the clip controls what shows.
     */
    private void startRevealAnimation() {
        // get final value of radius
        int finalRadius = Math.max(background.getWidth(), background.getHeight());

        // create animation
        Animator anim = ViewAnimationUtils.createCircularReveal(background, isTablet ? background.getWidth() : 0, 0,
                0, finalRadius);

        background.setVisibility(View.VISIBLE);
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });

        anim.start();
    }

    /**
     * Reverse of startRevealAnimation: shrinks the circle from the larger side to 0 around the
     * same corner, then finishes with the fade transition. Reached only from back or a drawer
     * slide on Lollipop and above.
     */
    private void hideLayoutWithRevealAnimation() {

        int initialRadius = Math.max(background.getWidth(), background.getHeight());

        Animator anim = ViewAnimationUtils.createCircularReveal(background, isTablet ? background.getWidth() : 0, 0, initialRadius, 0);

        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(final Animator animation) {
                // do nothing
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                // do nothing
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Keeps the background hidden once the circle reaches 0, while finish and the fade
                // transition run.
                background.setVisibility(View.INVISIBLE);
                finish();
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
            }
        });

        anim.start();
    }

    /**
     * Builds the toggle on the toolbar but installs a separate drawer listener, so the toggle icon
     * is never moved by real drawer events, only by the animator below.
     */
    private void setupDrawerLayout() {

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Any slide exits: with the reveal on Lollipop and above, guarded by isFinishing
                // because slides fire repeatedly, otherwise at once with a fade.
                if (CCFMUtils.isLollipopOrAbove()) {
                    if (!isFinishing) {
                        isFinishing = true;
                        hideLayoutWithRevealAnimation();
                    }
                } else {
                    finish();
                    overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                }

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // Syncs the toggle icon with the drawer's current closed state before it is forced open
        // below.
        drawerToggle.syncState();

        // Locked closed, the drawer cannot be swiped open by the user.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // A zero-duration run from 0 to 1 feeds the toggle offset 1 directly, leaving its icon in
        // the fully open state for the screen's life.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float slideOffset = (Float) animation.getAnimatedValue();
                drawerToggle.onDrawerSlide(drawerLayout, slideOffset);
            }
        });

        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(0);
        animator.start();
    }

    private void SetupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

    }

    /**
     * Opens a fixed web address in whichever app handles ACTION_VIEW for it.
     */
    private void GoToKokonutStudio() {
        Intent IntentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.devstudio.example"));
        startActivity(IntentBrowser);
    }

    /**
     * Builds the frame animation only once, then starts it on every call. On Lollipop and above it
     * is set as the image through the theme-aware getDrawable, on older versions as the
     * background; either way the resource must be an AnimationDrawable for the cast.
     */
    private void ShowLoader() {

        imgAnimation.setVisibility(View.VISIBLE);

        if (loaderAnimationDrawable == null) {
            if (CCFMUtils.isLollipopOrAbove()) {
                imgAnimation.setImageDrawable(getResources().getDrawable(R.drawable.frame_animation_loader, null));
                loaderAnimationDrawable = (AnimationDrawable) imgAnimation.getDrawable();
            } else {
                imgAnimation.setBackgroundResource(R.drawable.frame_animation_loader);
                loaderAnimationDrawable = (AnimationDrawable) imgAnimation.getBackground();
            }
        }

        loaderAnimationDrawable.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the frames and drops the drawable; only the background is cleared, which is where
        // the pre-Lollipop path placed it.
        if (loaderAnimationDrawable != null) {
            loaderAnimationDrawable.stop();
            loaderAnimationDrawable = null;
            imgAnimation.setBackground(null);
        }
    }

    /**
     * From credits, back fades to the about panel; otherwise it exits with the reveal on Lollipop
     * and above, or finishes at once on older versions.
     */
    @Override
    public void onBackPressed() {

        if (creditosVisibles) {
            creditosVisibles = false;
            MostrarAcercaDe();
        } else {
            if (CCFMUtils.isLollipopOrAbove()) {
                if (!isFinishing) {
                    isFinishing = true;
                    hideLayoutWithRevealAnimation();
                }
            } else {
                finish();
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
            }
        }
    }


    /**
     * Downloads the authors file relative to the server host and returns its lines in order; the
     * list is empty, never null, when the URL is malformed or reading fails.
     */
    private class GetAboutInformation extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> messages = new ArrayList<>();
            try {

                URL authorsFileUrl;

                // A malformed URL throws here, before any line is read, so that catch returns an
                // empty list.
                authorsFileUrl = new URL(CCFMApplication.getServerHost() + "/autores/autores.txt");

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(authorsFileUrl.openStream()));

                String inputLine;

                try {
                    while ((inputLine = in.readLine()) != null) {
                        messages.add(inputLine);
                    }
                } finally {
                    // Closing in finally releases the stream even when readLine throws.
                    in.close();
                }

            } catch (MalformedURLException e) {
            } catch (IOException ex) {
                // Lines read before the failure are not the whole credits; the bundled ones show.
                messages.clear();
            }

            return messages;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);

            // The credits are in: the loader hides, which also stops its frames.
            imgAnimation.setVisibility(View.GONE);
            // A non-empty result is joined with a newline after each line, so lines A and B become
            // "A\nB\n"; an empty list shows the bundled Creditos string.
            if (strings.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (String details : strings) {
                    builder.append(details + "\n");
                }
                txvCreditos.setText(builder.toString());
            } else {
                txvCreditos.setText(getString(R.string.Creditos));
            }

        }
    }

    /**
     * Fades credits in and about out at once. Both text views are disabled during the fade;
     * creditosVisibles turns true and the credits text is re-enabled only when the fade-in ends,
     * while about is set gone and disabled when its fade-out ends.
     */
    private void MostrarCreditos() {
        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        layoutAcercaDe.setVisibility(View.INVISIBLE);

        txvVerCreditos.setEnabled(false);
        txvCreditos.setEnabled(false);

        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                creditosVisibles = true;
                layoutCreditos.setVisibility(View.VISIBLE);
                txvCreditos.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutAcercaDe.setVisibility(View.GONE);
                layoutAcercaDe.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        layoutCreditos.startAnimation(animationFadeIn);
        layoutAcercaDe.startAnimation(animationFadeOut);
    }

    /**
     * Mirror of MostrarCreditos: about fades in and credits fade out. Both panels are disabled
     * first; about and the view-credits link are re-enabled when the fade-in ends, and credits is
     * set gone and disabled when its fade-out ends.
     */
    private void MostrarAcercaDe() {
        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        layoutAcercaDe.setEnabled(false);
        layoutCreditos.setEnabled(false);

        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutAcercaDe.setVisibility(View.VISIBLE);
                layoutAcercaDe.setEnabled(true);
                txvVerCreditos.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutCreditos.setVisibility(View.GONE);
                layoutCreditos.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        layoutAcercaDe.startAnimation(animationFadeIn);
        layoutCreditos.startAnimation(animationFadeOut);
    }


    // region Overriden methods
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar home button finishes with a plain fade, without the reveal or the
            // credits check that onBackPressed applies.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Open and close events are paired in onStart and onStop under the same screen name.
        TagManagerUtils.pushOpenScreenEvent(this, "AboutScreen");

    }

    @Override
    protected void onStop() {
        super.onStop();

        TagManagerUtils.pushCloseScreenEvent(this, "AboutScreen");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports an app activation to the Facebook SDK on each resume.
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
    }
    // endregion
}
