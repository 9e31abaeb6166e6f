/*
 * Drives the app's start-up and navigation on Robolectric through the AppHost helpers. Each test
 * launches the loader and runs the main looper in rounds until the loader starts the next
 * activity. It then checks the menu that CCFMApplication built from the stub server's files, the
 * pager pages, and what taps on menu rows, tabs and app buttons start. Device state is set per
 * test through qualifiers, the default Locale and the shadow ConnectivityManager and
 * PackageManager. The helpers texts, nextIntent, clickMenu and installApp are shared, and
 * nextIntent and clickMenu advance the looper themselves.
 */
package com.cyranor.radio.coca_cola;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyranor.radio.AppHost;
import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.businesslayer.MenuItem;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.activities.AboutActivity;
import com.cyranor.radio.coca_cola.fm_cl.activities.LanguagesActivity;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingActivity;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingTabletActivity;
import com.cyranor.radio.coca_cola.fm_cl.activities.WebappActivity;
import com.cyranor.radio.coca_cola.fm_cl.fragments.PerfilFragment;
import com.cyranor.radio.coca_cola.fm_cl.fragments.VideosFragment;
import com.cyranor.radio.coca_cola.fm_cl.fragments.WebappFragment;
import com.cyranor.radio.coca_cola.fm_cl.receivers.NetworkChangeReceiver;
import com.cyranor.radio.coca_cola.fm_cl.services.StreamingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Start and menu, navigation, about, languages screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndNavigationTest extends AppHost {

    @Test
    public void phoneStartBuildsMenuFromServerFilesAndOpensStreaming() throws Exception {
        // Locale.setDefault changes the whole JVM, so the device locale is saved here and put back
        // in finally even if the launch throws. Peru is served, as the PE assertion below checks.
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("es", "PE"));
        Activity screen;
        try {
            screen = openStreamingScreen();
        } finally {
            Locale.setDefault(device);
        }
        assertTrue(screen instanceof StreamingActivity);
        assertEquals("PE", CCFMApplication.getCurrentCountry().getCountry_code());
        // Phone order: fixed items, videos, hangout, webapps (the expired one left out), profile,
        // external apps, about.
        assertEquals(Arrays.asList(screen.getString(R.string.al_aire), screen.getString(R.string.parrilla_de_programacion),
                screen.getString(R.string.unete_a_la_conversacion), screen.getString(R.string.videos),
                screen.getString(R.string.hangout), "Concurso", screen.getString(R.string.perfil),
                "Radio Clásica", "Radio Noticias", screen.getString(R.string.AcercaDeMenu)), texts());
        // Only the first seven items, the pages, carry positions 0 to 6. The last three rows (the
        // two external apps and about) start activities rather than show a page, so the pager has
        // 7 pages while the list has 10 rows.
        for (int i = 0; i < 7; i++) {
            assertEquals(i, CCFMApplication.getMenuItemList().get(i).getPosition());
        }
        // The expired webapp is dropped, so Concurso is the only webapp counted.
        assertEquals(1, CCFMApplication.getNumberOfWebapps());
        assertEquals(7, ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(10, ((ListView) screen.findViewById(R.id.lsvMenu)).getCount());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-large-land")
    public void tabletStartBuildsItsMenuAndOpensTabletStreaming() throws Exception {
        // openStreamingScreen waits up to 300 rounds for the loader's next activity, starts it and
        // runs 30 more rounds.
        Activity screen = openStreamingScreen();
        assertTrue(screen instanceof StreamingTabletActivity);
        // The device country (US) is not served: Chile.
        assertEquals("CL", CCFMApplication.getCurrentCountry().getCountry_code());
        // Tablet order: fixed items, hangout, videos, profile, webapps.
        assertEquals(Arrays.asList(screen.getString(R.string.al_aire), screen.getString(R.string.parrilla_de_programacion),
                screen.getString(R.string.hangout), screen.getString(R.string.videos), screen.getString(R.string.perfil),
                "Concurso"), texts());
        // The tabs view's first child is the strip with one child per tab. There are six tabs
        // against five pager pages, because the sixth tab (Concurso) opens WebappActivity instead
        // of a page.
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(6, strip.getChildCount());
        assertEquals(5, ((ViewPager) screen.findViewById(R.id.vprPagerTablet)).getAdapter().getCount());
    }

    /** A tablet held upright turns to landscape; only the loader made after the turn starts the app. */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h1024dp-large-port")
    public void tabletStartedUprightTurnsAndOpensTabletStreamingOnce() throws Exception {
        // launch already recreates the loader after the turn to landscape. nextIntent then runs up
        // to 300 rounds of 100 ms of looper time each, waiting for the first started activity.
        launch();
        assertEquals(StreamingTabletActivity.class.getName(), nextIntent(300).getComponent().getClassName());
        // Twenty more rounds give the loader destroyed by the turn time to start a second
        // activity; none may appear.
        run(20);
        assertNull(shadowOf(getApplication()).getNextStartedActivity());
    }

    @Test
    public void offlineStartShowsBlockingDialogAndNoStreamingScreen() throws Exception {
        // With a null active network the device looks offline before the loader starts.
        shadowOf((ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity loader = launch().get();
        run(10);
        // The dialog is found under the empty tag.
        DialogFragment dialog = (DialogFragment) loader.getFragmentManager().findFragmentByTag("");
        assertEquals("NoInternetConnectionDialog", dialog.getClass().getSimpleName());
        // It is not cancelable and no activity was started, so the app stays on the loader behind
        // the dialog.
        assertFalse(dialog.isCancelable());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(getApplication()).getNextStartedActivity());
    }

    @Test
    public void unservedCountryOpensLanguagesAndPortugueseOpensStreaming() throws Exception {
        Locale device = Locale.getDefault();
        try {
            // Brazil is not a served country, so the loader sends the user to the language chooser
            // instead of streaming.
            Locale.setDefault(new Locale("pt", "BR"));
            launch();
            Intent next = nextIntent(300);
            assertEquals(LanguagesActivity.class.getName(), next.getComponent().getClassName());
            Activity languages = start(LanguagesActivity.class, next).get();
            // The Portuguese button sets both the app's language and the activity's resource
            // locale, then starts streaming. That is why al_aire resolves to its Portuguese text
            // on the new screen.
            languages.findViewById(R.id.btnPortuguese).performClick();
            assertEquals("pt", CCFMApplication.getCurrentLanguage());
            assertEquals("pt", languages.getResources().getConfiguration().locale.getLanguage());
            Activity streaming = startNext();
            assertTrue(streaming instanceof StreamingActivity);
            assertEquals("No ar", streaming.getString(R.string.al_aire));
        } finally {
            Locale.setDefault(device);
            // The chosen language lives in CCFMApplication's static state, which outlives this
            // test, so Spanish is restored here.
            CCFMApplication.setCurrentLanguage("es");
        }
    }

    @Test
    public void phoneSideMenuChangesPagesOpensAppsAndAbout() throws Exception {
        Activity screen = openStreamingScreen();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        ListView menu = (ListView) screen.findViewById(R.id.lsvMenu);
        // Only Radio Noticias gets a launcher activity, so the two external-app rows take
        // different branches: a store link for the missing app, a launch of the installed one.
        installApp("com.example.radionoticias");

        clickMenu(menu, screen.getString(R.string.unete_a_la_conversacion));
        // The page index follows the item's position: unete is position 2.
        assertEquals(2, pager.getCurrentItem());
        // Leaving the feed at once must not break its delayed work (2 s).
        clickMenu(menu, screen.getString(R.string.parrilla_de_programacion));
        // 25 rounds, 2.5 s of looper time, let the feed's 2 s delayed work fire after its page was
        // already left.
        run(25);
        assertEquals(1, pager.getCurrentItem());
        clickMenu(menu, "Concurso");
        assertTrue(pages.getItem(pager.getCurrentItem()) instanceof WebappFragment);
        clickMenu(menu, screen.getString(R.string.perfil));
        assertTrue(pages.getItem(pager.getCurrentItem()) instanceof PerfilFragment);
        // Drops activities started earlier, so the next getNextStartedActivity calls see only the
        // taps below.
        shadowOf(getApplication()).clearNextStartedActivities();
        // Not installed: its link; installed: the app itself.
        clickMenu(menu, "Radio Clásica");
        // With no package installed for it, the row opens a market: link for its package id.
        assertEquals("market://details?id=com.example.radioclasica", shadowOf(getApplication()).getNextStartedActivity().getDataString());
        clickMenu(menu, "Radio Noticias");
        assertEquals("com.example.radionoticias", shadowOf(getApplication()).getNextStartedActivity().getComponent().getPackageName());
        clickMenu(menu, screen.getString(R.string.AcercaDeMenu));
        // About is awaited through nextIntent with up to ten rounds.
        assertEquals(AboutActivity.class.getName(), nextIntent(10).getComponent().getClassName());
    }

    /** A menu row first used for an item without icon, then for an external app, shows the app's icon. */
    @Test
    public void menuRowRecycledFromAnItemWithoutIconShowsTheAppIcon() throws Exception {
        Activity screen = openStreamingScreen();
        ListView menu = (ListView) screen.findViewById(R.id.lsvMenu);
        // The index in texts is also the list row, since the adapter shows CCFMApplication's menu
        // list in order.
        int app = texts().indexOf("Radio Clásica");
        // An item with icon id -1 is appended so its row can be built first and then handed back
        // as convertView for the app's row.
        CCFMApplication.getMenuItemList().add(new MenuItem(-1, "Sin icono"));
        View row = menu.getAdapter().getView(CCFMApplication.getMenuItemList().size() - 1, null, menu);
        // Reusing the row exercises the recycling path. The app row must make visible again any
        // icon views that the first item left hidden.
        row = menu.getAdapter().getView(app, row, menu);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgMenuIcon).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.layoutImageMenu).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-large-land")
    public void tabletTabsChangePagesAndOtherAppsOpenAppOrStore() throws Exception {
        Activity screen = openStreamingScreen();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.vprPagerTablet);
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0);
        // Strip children follow the tablet menu order: child 1 is the programme grid (page 1),
        // child 4 the profile page, and child 5 the Concurso webapp.
        strip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        strip.getChildAt(4).performClick();
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof PerfilFragment);
        shadowOf(getApplication()).clearNextStartedActivities();
        strip.getChildAt(5).performClick();
        Intent webapp = shadowOf(getApplication()).getNextStartedActivity();
        assertEquals(WebappActivity.class.getName(), webapp.getComponent().getClassName());
        // The webapp URL comes from the stub server's files and is passed as the WEBAPP_URL extra.
        assertEquals("http://files.radio-app.example/webapp/concurso.html", webapp.getStringExtra("WEBAPP_URL"));

        // A device with a browser and without a store: the store's web page.
        installApp("com.example.radionoticias");
        // A browser that handles https VIEW intents, and no store app, so the missing app falls
        // back to the store's https page.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        // checkActivities(true) makes startActivity throw for intents that no registered activity
        // resolves. Only the browser or the installed app can then be started.
        shadowOf(getApplication()).checkActivities(true);
        // otherAppsLayout holds the external apps in menu order: Radio Clásica, then Radio
        // Noticias.
        ViewGroup apps = (ViewGroup) screen.findViewById(R.id.otherAppsLayout);
        apps.getChildAt(0).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.radioclasica",
                shadowOf(getApplication()).getNextStartedActivity().getDataString());
        apps.getChildAt(1).performClick();
        assertEquals("com.example.radionoticias", shadowOf(getApplication()).getNextStartedActivity().getComponent().getPackageName());
    }

    /** Without a hangout page the videos page is the third, and a screen's result 300 opens it. */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-large-land")
    public void tabletResultForVideosOpensVideosPageWithoutHangout() throws Exception {
        launch();
        Intent next = nextIntent(300);
        // Hangout is switched off after launch but before the screen is created, so the tablet
        // pager is built without a hangout page and videos moves to index 2.
        CCFMApplication.setHangoutAvailable(false);
        Activity screen = start(StreamingTabletActivity.class, next).get();
        // The about action starts an activity for result. Its intent is then fed back with result
        // code 300, which asks the screen to show videos.
        shadowOf(screen).clickMenuItem(R.id.action_about);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 300, null);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.vprPagerTablet);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2) instanceof VideosFragment);
    }

    /** Left with Back and then destroyed, the tablet screen stops polling, receiving and observing. */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-large-land")
    public void destroyedTabletScreenLetsGoOfPollerReceiverAndObservers() throws Exception {
        launch();
        ActivityController<StreamingTabletActivity> screen = start(StreamingTabletActivity.class, nextIntent(300));
        // Fifty rounds let the stream start before the screen is left.
        run(50);
        assertTrue(StreamingService.getInstance().isPlaying());
        screen.get().onBackPressed();
        // Back followed by the full teardown, as when the user leaves the screen for good.
        screen.pause().stop().destroy();
        // The network drops: only a live screen's poller may pause the stream.
        shadowOf((ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Sixty rounds, 6 s of looper time, give any poller or receiver still alive time to react
        // to the drop.
        run(60);
        assertTrue(StreamingService.getInstance().isPlaying());
        // Neither observable may keep observers, and no NetworkChangeReceiver may stay registered.
        assertEquals(0, CCFMApplication.getStreamingState().countObservers());
        assertEquals(0, CCFMApplication.getProfileConfigurationObservable().countObservers());
        for (ShadowApplication.Wrapper receiver : shadowOf(getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.getBroadcastReceiver() instanceof NetworkChangeReceiver);
        }
    }

    @Test
    public void aboutShowsVersionAndCreditsFromServer() throws Exception {
        // The about screen is started on its own, without going through the loader.
        Activity about = start(AboutActivity.class, new Intent(getApplication(), AboutActivity.class)).get();
        // The version text is the Versionapp string, a space, and the app's version name, 1.0
        // here.
        assertEquals(about.getString(R.string.Versionapp) + " 1.0", ((TextView) about.findViewById(R.id.textView)).getText().toString());
        StringBuilder credits = new StringBuilder();
        // The expected credits are the stub server's autores.txt, with a newline put back after
        // each line because readAllLines strips them.
        for (String line : Files.readAllLines(Paths.get("stubs/server/data/www/autores/autores.txt"), StandardCharsets.UTF_8)) {
            credits.append(line).append("\n");
        }
        TextView shown = (TextView) about.findViewById(R.id.txvCreditos);
        // Credits are fetched in the background, so up to 50 rounds run until the shown text
        // matches.
        for (int i = 0; i < 50 && !shown.getText().toString().equals(credits.toString()); i++) {
            run(1);
        }
        assertEquals(credits.toString(), shown.getText().toString());
        about.findViewById(R.id.txvVerCreditos).performClick();
        // The tapped link makes the credits layout visible after some looper time; up to 20 rounds
        // wait for it.
        for (int i = 0; i < 20 && about.findViewById(R.id.layoutCreditos).getVisibility() != View.VISIBLE; i++) {
            run(1);
        }
        assertEquals(View.VISIBLE, about.findViewById(R.id.layoutCreditos).getVisibility());
    }

    @Test
    public void validDateWindowHoldsNowAndRejectsUnparsableDates() throws Exception {
        // The activity is only built, not created, which is enough to call IsValidDate.
        LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).get();
        // Dates read as year-month-day-hour-minute, and a window is valid only when it holds the
        // current time. From 2020 to 2099 it does; one starting in 2098 has not begun; one ending
        // in 2019 is over. A date without hour and minute, or a null start, is invalid.
        assertTrue(loader.IsValidDate("2020-01-01-00-00", "2099-01-01-00-00"));
        assertFalse(loader.IsValidDate("2098-01-01-00-00", "2099-01-01-00-00"));
        assertFalse(loader.IsValidDate("2019-01-01-00-00", "2019-03-31-23-59"));
        assertFalse(loader.IsValidDate("2020-01-01", "2099-01-01-00-00"));
        assertFalse(loader.IsValidDate(null, "2099-01-01-00-00"));
    }

    /**
     * The texts of CCFMApplication's menu list, in list order.
     */
    private static List<String> texts() {
        List<String> texts = new ArrayList<String>();
        for (MenuItem item : CCFMApplication.getMenuItemList()) {
            texts.add(item.getText());
        }
        return texts;
    }

    /**
     * Runs looper rounds until an activity start is pending or the rounds run out, then takes that
     * start. Returns null if none came.
     */
    private static Intent nextIntent(int rounds) throws Exception {
        for (int i = 0; i < rounds && shadowOf(getApplication()).peekNextStartedActivity() == null; i++) {
            run(1);
        }
        return shadowOf(getApplication()).getNextStartedActivity();
    }

    /**
     * Finds the row whose MenuItem text matches and clicks it. ListView has children only for
     * visible rows, so the child index subtracts the first visible position. One round then lets
     * the click take effect. Throws AssertionError when no row has the text.
     */
    private static void clickMenu(ListView menu, String text) throws Exception {
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getText().equals(text)) {
                menu.performItemClick(menu.getChildAt(i - menu.getFirstVisiblePosition()), i, menu.getItemIdAtPosition(i));
                run(1);
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Registers a MAIN/LAUNCHER activity for the package in the shadow PackageManager, so the app
     * sees the package as installed and can get its launch intent.
     */
    private static void installApp(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }
}
