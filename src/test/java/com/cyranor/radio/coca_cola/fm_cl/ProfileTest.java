/*
 * Robolectric tests that drive the profile screen and the rating prompt through their real views,
 * preferences and a local HTTP server. The profile tests open the main streaming screen, move its
 * pager to the last page, and start the profile from the intent that page asked for. Then they
 * feed the profile's result back by hand and check the main screen again. The tests share static
 * state through CCFMApplication (language, menu list, playing flag) and the PreferencesManager
 * singleton. openWithSkins swaps the process-wide ProxySelector for the length of one profile
 * start and restores it in a finally block.
 */
package com.cyranor.radio.coca_cola.fm_cl;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyranor.radio.AppHost;
import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.businesslayer.MenuItem;
import com.cyranor.radio.businesslayer.Program;
import com.cyranor.radio.coca_cola.fm_cl.activities.AppRater;
import com.cyranor.radio.coca_cola.fm_cl.activities.PerfilActivity;
import com.cyranor.radio.coca_cola.fm_cl.services.StreamingService;
import com.cyranor.radio.coca_cola.fm_cl.utils.AlarmasManager;
import com.cyranor.radio.coca_cola.fm_cl.utils.PreferencesManager;
import com.cyranor.radio.coca_cola.fm_cl.views.AlarmDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.RateDialog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile (skins, language, alarms) and rate the app, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppHost {

    /**
     * Robolectric qualifiers for a large landscape screen at least 600dp wide, so tablet layouts
     * load, including the ids vprPagerTablet and secondaryBackground.
     */
    private static final String TABLET = "sw600dp-w1024dp-h600dp-large-land";
    /**
     * One day in milliseconds (86,400,000). The long literal matters: 30 * DAY is 2,592,000,000,
     * which would overflow an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Runs the shared profile flow with default phone resources; profileTablet runs it under the
     * tablet qualifiers.
     */
    @Test
    public void profilePhone() throws Exception {
        profile(false);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void profileTablet() throws Exception {
        profile(true);
    }

    /** Skin chosen and shown on the main screen, language switched, alarm deleted, from the profile page. */
    private void profile(boolean tablet) throws Exception {
        Activity screen = openStreamingScreen();
        // Accepting the alarm dialog saves an alarm, so the profile later has one row to delete;
        // full alpha on the alarm icon marks it active.
        screen.findViewById(R.id.layoutAlarm).performClick();
        dialog(screen, AlarmDialog.class).getDialog().findViewById(R.id.btnAlarmAceptar).performClick();
        // Keeps the saved program so its name can be compared with the profile's first alarm row.
        Program alarm = AlarmasManager.GetListPrograms(screen).get(0);
        ImageView alarmIcon = (ImageView) screen.findViewById(R.id.imbAlarm);
        assertEquals(1f, alarmIcon.getAlpha(), 0.01f);

        // Phone and tablet layouts give the pager different ids.
        ViewPager pager = (ViewPager) screen.findViewById(tablet ? R.id.vprPagerTablet : R.id.pager);
        // Selecting the last page makes the main screen start the profile for a result. The intent
        // is read back instead of built, so its extras match what the screen sent.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        run(1);
        Intent open = shadowOf(screen).peekNextStartedActivityForResult().intent;
        // Starting in Spanish makes the later button click switch to Portuguese and makes the
        // captured title Spanish.
        CCFMApplication.setCurrentLanguage("es");
        ActivityController<PerfilActivity> controller = start(PerfilActivity.class, open);
        PerfilActivity profile = controller.get();

        // One thumbnail for the default background, then the skins of count.txt's last line.
        String[] lines = read(CCFMApplication.getServerHost() + "/skins/count.txt").trim().split("\n");
        // The greedy ".*s=" drops everything up to the last "s=" on the line, so "n=2&s=red,blue"
        // yields ["red", "blue"].
        String[] skins = lines[lines.length - 1].replaceFirst(".*s=", "").split(",");
        ViewGroup strip = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.scrollViewThumbnails)).getChildAt(0);
        // Child 0 of the strip is the default background, so this waits, for at most 100 passes,
        // until a skin thumbnail exists and has been laid out.
        for (int i = 0; i < 100 && (strip.getChildCount() < 2 || thumb(strip, 1).getWidth() == 0); i++) {
            run(1);
        }
        assertEquals(skins.length + 1, strip.getChildCount());
        for (int i = 0; i < skins.length; i++) {
            assertEquals(skins[i], thumb(strip, i + 1).getTag());
            assertTrue(thumb(strip, i + 1).getWidth() > 0);
        }

        // Choosing the first skin stores its file path later, so the preference is polled below
        // until it is non-empty.
        thumb(strip, 1).performClick();
        SharedPreferences settings = profile.getSharedPreferences("PROFILE_SETTINGS", Context.MODE_PRIVATE);
        for (int i = 0; i < 100 && settings.getString("BACKGROUND_LOCATION", "").isEmpty(); i++) {
            run(1);
        }
        File skin = new File(settings.getString("BACKGROUND_LOCATION", ""));
        assertEquals("skin_" + skins[0] + ".jpg.nomedia", skin.getName());
        Bitmap stored = BitmapFactory.decodeFile(skin.getPath());
        // The stored bitmap's size, for example "720x1280", is what the main screen's background
        // is compared against, because the drawable objects differ.
        String skinSize = stored.getWidth() + "x" + stored.getHeight();

        // Portuguese strings are taken from a separate context, so the check doesn't depend on the
        // app's own locale switch.
        Resources portuguese = resources("pt", "BR");
        TextView skinTitle = (TextView) profile.findViewById(R.id.txvCambiaElSkin);
        String spanishTitle = skinTitle.getText().toString();
        profile.findViewById(R.id.btnLanguage).performClick();
        assertEquals("pt", CCFMApplication.getCurrentLanguage());
        assertEquals(portuguese.getString(R.string.cambia_el_skin_de_tu_perfil), skinTitle.getText().toString());
        // Fails if the Spanish and Portuguese titles were identical, which would make the
        // assertion above prove nothing.
        assertNotEquals(spanishTitle, skinTitle.getText().toString());

        ListView alarms = (ListView) profile.findViewById(R.id.lsvPrfAlarms);
        assertEquals(alarm.getProgram_name(), ((TextView) alarms.getChildAt(0).findViewById(R.id.txvPrfProgramName)).getText().toString());
        alarms.getChildAt(0).findViewById(R.id.layoutPrfDeleteAlarm).performClick();
        assertTrue(AlarmasManager.GetListPrograms(profile).isEmpty());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.txvMensajeNoAlertas).getVisibility());

        // Back to the first page of the main screen, which shows the skin, the language and the alarm off.
        profile.findViewById(R.id.layoutTitle).performClick();
        // Robolectric doesn't return results between these controllers, so the profile's result
        // code is handed to the main screen with null data.
        shadowOf(screen).receiveResult(open, shadowOf(profile).getResultCode(), null);
        controller.pause().stop().destroy();
        ImageView background = (ImageView) screen.findViewById(R.id.mainBackground);
        run(1);
        // Polls, for at most 50 passes, until the background shows a bitmap of the stored skin's
        // size. size() of a non-bitmap drawable is its string form, which never matches.
        for (int i = 0; i < 50 && !skinSize.equals(size(background.getDrawable())); i++) {
            run(1);
        }
        assertEquals(0, pager.getCurrentItem());
        assertEquals(skinSize, size(background.getDrawable()));
        if (tablet) {
            assertEquals(skinSize, size(((ImageView) screen.findViewById(R.id.secondaryBackground)).getDrawable()));
        }
        // Depth-first search from the window's root view, so this is the first tab label of the
        // first TabPageIndicator found.
        TextView firstDay = find((ViewGroup) find((ViewGroup) screen.getWindow().getDecorView(), TabPageIndicator.class), TextView.class);
        assertEquals(portuguese.getStringArray(R.array.dias_array)[0], firstDay.getText().toString());
        // Half alpha means the main screen saw the deletion made in the profile.
        assertEquals(0.5f, alarmIcon.getAlpha(), 0.01f);
    }

    /** The button switches "ES" (any case) to Portuguese and any other language to Spanish. */
    @Test
    public void languageSwitchFromPortugueseGoesBackToSpanish() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Unlike playFromTheProfileWaitsForTheService, the streaming service is started before the
        // profile opens.
        app.startService(new Intent(app, StreamingService.class));
        run(1);
        CCFMApplication.setMenuItemList(new ArrayList<MenuItem>());
        CCFMApplication.setCurrentLanguage("pt");
        PerfilActivity profile = start(PerfilActivity.class, null).get();
        Button language = (Button) profile.findViewById(R.id.btnLanguage);
        // The button shows the current language code in upper case.
        assertEquals("PT", language.getText().toString());
        language.performClick();
        assertEquals("es", CCFMApplication.getCurrentLanguage());
        assertEquals("ES", language.getText().toString());
        // The Spanish string is read from es-MX resources.
        assertEquals(resources("es", "MX").getString(R.string.alertas_activas),
                ((TextView) profile.findViewById(R.id.txvAlertasActivasTexto)).getText().toString());
    }

    /** The skins list fails, has no skins, or comes after the entry animation: the profile shows, with the thumbnails there are. */
    @Test
    public void profileShowsWhateverTheSkinsListBrings() throws Exception {
        CCFMApplication.setMenuItemList(new ArrayList<MenuItem>());
        // A 404 and a list with no "s=" part both leave the strip empty, without even the default
        // thumbnail.
        assertEquals(0, openWithSkins(null).getChildCount());
        assertEquals(0, openWithSkins("n=0").getChildCount());
        // One skin gives two children: the default background and "red".
        ViewGroup strip = openWithSkins("n=1&s=red");
        assertEquals(2, strip.getChildCount());
        assertEquals(View.VISIBLE, thumb(strip, 1).getVisibility());
    }

    /** Opened while the streaming service is not running, play waits for the service to start, however long it takes. */
    @Test
    public void playFromTheProfileWaitsForTheService() throws Exception {
        CCFMApplication.setMenuItemList(new ArrayList<MenuItem>());
        CCFMApplication.setPlaying(false);
        PerfilActivity profile = start(PerfilActivity.class, null).get();
        // Pressing play before any service instance exists. The 300 ms idle advances the main
        // looper's clock past any short delay.
        profile.findViewById(R.id.imgPLYStatus).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // getInstance() is null until the service has been created, so both conditions are polled,
        // for at most 50 passes.
        for (int i = 0; i < 50 && (StreamingService.getInstance() == null || !StreamingService.getInstance().isPlaying()); i++) {
            run(1);
        }
        assertTrue(StreamingService.getInstance().isPlaying());
    }

    /** Closed, the profile leaves the streaming state's observers and no longer polls the connection. */
    @Test
    public void closedProfileIsReleased() throws Exception {
        CCFMApplication.setMenuItemList(new ArrayList<MenuItem>());
        // Counted first, so only the profile's own observers are compared, not those other code
        // registered.
        int observers = CCFMApplication.getStreamingState().countObservers();
        start(PerfilActivity.class, null).pause().stop().destroy();
        assertEquals(observers, CCFMApplication.getStreamingState().countObservers());
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, five seconds of main-looper time gives any leftover connection
        // check the chance to show a toast. The test expects none.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the profile while the server answers skins/count.txt with the body, or "not found" for
     * null, only once the entry animation has ended; checks that the profile is shown once the
     * answer is in, and returns the thumbnail strip.
     */
    private static ViewGroup openWithSkins(final String body) throws Exception {
        // release holds the handler until the entry animation has run; answered signals that the
        // response was written.
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch answered = new CountDownLatch(1);
        // Port 0 picks a free loopback port, and backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // An interrupt is swallowed, and the handler answers anyway.
                    release.await();
                } catch (InterruptedException e) {
                }
                // A length of -1 sends no body with the 404. For 200 the character count is used,
                // which equals the UTF-8 byte count only for ASCII bodies like the ones passed
                // here.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length());
                exchange.getResponseBody().write(body == null ? new byte[0] : body.getBytes("UTF-8"));
                exchange.close();
                answered.countDown();
            }
        });
        server.start();
        ProxySelector direct = ProxySelector.getDefault();
        // Maps the skins path to this server, keeping the previous selector for everything else;
        // that selector is reinstated in the finally block.
        ProxySelector.setDefault(selector(Collections.singletonMap("/skins/count.txt", body), server.getAddress(), direct));
        try {
            PerfilActivity profile = start(PerfilActivity.class, null).get();
            // Three seconds of looper time lets the entry animation finish before the server is
            // allowed to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            release.countDown();
            // Waits at most 60 seconds. The result is ignored, so a timeout falls through to the
            // visibility assertion.
            answered.await(60, TimeUnit.SECONDS);
            run(20);
            assertEquals(View.VISIBLE, profile.findViewById(R.id.layoutRoot).getVisibility());
            return (ViewGroup) ((ViewGroup) profile.findViewById(R.id.scrollViewThumbnails)).getChildAt(0);
        } finally {
            // Restored even when an assertion fails, so later tests are not routed to the stopped
            // server.
            ProxySelector.setDefault(direct);
            server.stop(0);
        }
    }

    @Test
    public void ratePhone() throws Exception {
        rate();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void rateTablet() throws Exception {
        rate();
    }

    /** Ten days after the first launch the main screen asks for a rating; "rate" opens the store page. */
    private void rate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Ten days and one minute ago puts the first launch just past the prompt's threshold.
        PreferencesManager.getInstance().setDateFirstLaunch(app, System.currentTimeMillis() - 10 * DAY - 60000);
        Activity screen = openStreamingScreen();
        dialog(screen, RateDialog.class).getDialog().findViewById(R.id.btnWriteDialog).performClick();
        // The rate flag is set once the user chooses to rate, and it keeps the prompt away on
        // later launches.
        assertTrue(PreferencesManager.getInstance().getRateApp(app));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is addressed by the app's package name.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertNull(dialog(screen, RateDialog.class));
        AppRater.app_launched(screen, screen);
        assertNull(dialog(screen, RateDialog.class));
    }

    /** First launch stored, nothing before ten days, "later" starts over, "no thanks" is final. */
    @Test
    public void ratePromptWaitsTenDaysAndKeepsTheAnswer() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PreferencesManager prefs = PreferencesManager.getInstance();
        long now = System.currentTimeMillis();
        // The first call records now as the first launch date.
        assertNull(launch(host));
        assertTrue(prefs.getDateFirstLaunch(host) >= now);
        // Nine days back is still short of the threshold, so no dialog shows.
        prefs.setDateFirstLaunch(host, now - 9 * DAY);
        assertNull(launch(host));

        prefs.setDateFirstLaunch(host, now - 10 * DAY - 60000);
        // "Later" sets the stored first launch date to 0.
        launch(host).getDialog().findViewById(R.id.btnReminderDialog).performClick();
        assertEquals(0L, (long) prefs.getDateFirstLaunch(host));
        // The next launch after a date of 0 stores a fresh date, shows nothing, and leaves the
        // launch count at 1.
        assertNull(launch(host));
        assertEquals(1L, (long) prefs.getLaunchCount(host));
        assertTrue(prefs.getDateFirstLaunch(host) >= now);

        prefs.setDateFirstLaunch(host, now - 30 * DAY);
        // "No thanks" sets the same flag as rating, so the prompt stays away even thirty days out.
        launch(host).getDialog().findViewById(R.id.btnNothanksDialog).performClick();
        assertTrue(prefs.getRateApp(host));
        assertNull(launch(host));
        assertEquals(2L, (long) prefs.getLaunchCount(host));
    }

    /**
     * Passes the activity as both arguments of app_launched and returns the rate dialog it shows,
     * or null.
     */
    private static RateDialog launch(Activity host) {
        AppRater.app_launched(host, host);
        return dialog(host, RateDialog.class);
    }

    /** The dialog of that type the screen shows, or null. */
    private static <T extends DialogFragment> T dialog(Activity screen, Class<T> type) {
        // Idling the main looper first lets a dialog shown through a posted fragment transaction
        // be attached before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : screen.getFragmentManager().getFragments()) {
            // Fragments still listed but whose dialog is no longer showing are skipped.
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static View thumb(ViewGroup strip, int i) {
        // Each strip child is a container whose first child is the thumbnail carrying the skin
        // tag.
        return ((ViewGroup) strip.getChildAt(i)).getChildAt(0);
    }

    private static String size(Drawable drawable) {
        // A non-bitmap drawable returns String.valueOf, for example "null", so it can never equal
        // a WxH string.
        if (!(drawable instanceof BitmapDrawable)) {
            return String.valueOf(drawable);
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static <T extends View> T find(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // A matching ViewGroup is returned before its own children are searched; the first
            // match in child order wins.
            View found = type.isInstance(child) ? child : child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
            if (found != null) {
                return type.cast(found);
            }
        }
        return null;
    }

    private static Resources resources(String language, String country) {
        // Copies the app's configuration so that only the locale differs.
        Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        config.setLocale(new Locale(language, country));
        return RuntimeEnvironment.getApplication().createConfigurationContext(config).getResources();
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // body. An empty stream throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
