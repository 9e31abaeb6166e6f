/*
 * Checks playback end to end against the stub server. Tests open the streaming screen through
 * AppHost, then act through buttons, notification PendingIntents and the telephony and
 * connectivity shadows. They read state back from StreamingService, CCFMApplication, the
 * notification's RemoteViews and private fields read with ReflectionHelpers. Stream and
 * now-playing requests complete on background threads, so most checks are bounded loops that run
 * the looper one round at a time before asserting. assertPlaying is the shared playing-state
 * check, showsServerTrack queries the now-playing API itself and waits for the screen to match,
 * and readers counts live MultiPlayer threads.
 */
package com.cyranor.radio.coca_cola.fm_cl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyranor.radio.AppHost;
import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.CCFMServices;
import com.cyranor.radio.businesslayer.StreamingURL;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingActivity;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingTabletActivity;
import com.cyranor.radio.coca_cola.fm_cl.fragments.DiskFragment;
import com.cyranor.radio.coca_cola.fm_cl.services.StreamingService;
import com.cyranor.radio.coca_cola.fm_cl.utils.CCFMUtils;
import com.cyranor.radio.coca_cola.fm_cl.utils.PreferencesManager;
import com.cyranor.radio.coca_cola.fm_cl.views.CircularTextView;
import com.cyranor.radio.coca_cola.fm_cl.views.NoInternetConnectionDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.ServiceUnavailableDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live playback, now playing, sharing the track, connection and calls, and
 * the stream request's URL and cookies, against stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppHost {
    /**
     * Qualifiers of a large landscape tablet, under which openStreamingScreen ends on
     * StreamingTabletActivity.
     */
    private static final String TABLET = "sw600dp-w1024dp-h600dp-large-land";
    /**
     * Base of the now-playing API, which showsServerTrack and share query directly to know what
     * the app should show.
     */
    private static final String API = "http://api.now-playing.example/";

    @Test
    public void phonePlayPause() throws Exception {
        Activity screen = openStreamingScreen();
        assertPlaying(screen, true);
        // The stream request has stored connection cookies starting with the uid, and it has
        // stored a last-connection stamp.
        assertTrue(PreferencesManager.getInstance().getConnectionCookies(screen).startsWith("&ccfm.uid="));
        assertFalse(screen.getSharedPreferences("IMUSICA_SETTINGS", Context.MODE_PRIVATE).getString("IM_LAST_CONNECTION", "").isEmpty());
        // Each of the two play/pause buttons is tapped to pause and then to resume.
        for (int button : new int[] {R.id.imbPlayPause, R.id.btnPlayPause}) {
            screen.findViewById(button).performClick();
            assertPlaying(screen, false);
            screen.findViewById(button).performClick();
            assertPlaying(screen, true);
        }
        // The notification's PAUSE and PLAY broadcasts must toggle playback the same way as the
        // buttons.
        notificationButton(StreamingService.PAUSE);
        assertPlaying(screen, false);
        notificationButton(StreamingService.PLAY);
        assertPlaying(screen, true);
    }

    /** A second stream request (as a country change makes) replaces the player: one stream is read. */
    @Test
    public void phoneStreamRequestAgainReadsOneStream() throws Exception {
        Activity screen = openStreamingScreen();
        assertPlaying(screen, true);
        StreamingService service = StreamingService.getInstance();
        // The current player is kept so the loop below can tell when the new request has replaced
        // it.
        Object player = ReflectionHelpers.getField(service, "multiPlayer");
        // Asking for the stream again must end with a new player and exactly one MultiPlayer
        // thread, not two.
        service.InitializeMediaPlayerBuffer(CCFMApplication.getCurrentCountry());
        // Up to 100 rounds, until the player field holds another object and one reader is left.
        for (int i = 0; i < 100 && (ReflectionHelpers.getField(service, "multiPlayer") == player || readers() != 1); i++) {
            run(1);
        }
        assertEquals(1, readers());
        assertPlaying(screen, true);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletDiscPlayPause() throws Exception {
        Activity screen = openStreamingScreen();
        assertPlaying(screen, true);
        screen.findViewById(R.id.imgPlayPause).performClick();
        assertPlaying(screen, false);
        screen.findViewById(R.id.imgPlayPause).performClick();
        assertPlaying(screen, true);
    }

    @Test
    public void phoneNowPlaying() throws Exception {
        Activity screen = openStreamingScreen();
        TextView miniPlayer = (TextView) screen.findViewById(R.id.txvPLYTitulo);
        // Both the disc's circular text and the mini player title must show the server's track.
        assertTrack(screen, showsServerTrack(circularText(screen), miniPlayer), R.id.civAlbumPicture);
        // The next poll, 20 s later, writes the title again.
        miniPlayer.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        showsServerTrack(miniPlayer);
    }

    /** The 20 s poll ends when the screen is left for good. */
    @Test
    public void phoneNowPlayingPollEndsWithTheScreen() throws Exception {
        Activity screen = openStreamingScreen();
        showsServerTrack();
        // The fragment's handler and runnable are read by field name to see whether the poll is
        // queued.
        Object fragment = ReflectionHelpers.getField(screen, "streamingFragment");
        Handler poll = ReflectionHelpers.getField(fragment, "hndHandlerStatusTrack");
        Runnable check = ReflectionHelpers.getField(fragment, "CheckStatusTrack");
        assertTrue(poll.hasCallbacks(check));
        // openStreamingScreen returns only the Activity, so its pause, stop and destroy go through
        // Instrumentation.
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        device.callActivityOnPause(screen);
        device.callActivityOnStop(screen);
        device.callActivityOnDestroy(screen);
        // After destroy, no CheckStatusTrack callback may stay queued.
        assertFalse(poll.hasCallbacks(check));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletNowPlaying() throws Exception {
        Activity screen = openStreamingScreen();
        assertTrack(screen, showsServerTrack(circularText(screen)), R.id.imgSTRAlbumPicture);
    }

    /** A reply that would come before the disc's first layout pass is shown on the disc at once, not at the next poll; the poll ends with the screen. */
    @Test
    @Config(qualifiers = TABLET)
    public void tabletNowPlayingBeforeLayout() throws Exception {
        // The screen is created, and 30 rounds pass before it is started and laid out. This lets a
        // now-playing reply arrive before the disc's first layout.
        ActivityController<StreamingTabletActivity> controller = Robolectric.buildActivity(StreamingTabletActivity.class, tabletIntent()).create();
        run(30);
        Activity screen = controller.start().postCreate(null).resume().visible().get();
        run(30);
        // The disc must already hold the app's current title, without waiting for the next poll.
        assertEquals(CCFMApplication.getCurrentTitle(), ReflectionHelpers.getField(circularText(screen), "strTexto"));
        DiskFragment disc = (DiskFragment) screen.getFragmentManager().findFragmentById(R.id.frgDiskFragment);
        controller.pause().stop().destroy();
        // After destroy, the disc's NowPlayingRunnable must no longer be queued on its handler.
        Handler poll = ReflectionHelpers.getField(disc, "nowPlayingRunnableHandler");
        assertFalse(poll.hasCallbacks((Runnable) ReflectionHelpers.getField(disc, "NowPlayingRunnable")));
    }

    /** Leaving the tablet screen at once: the delayed starts of the disc's and current programme's animations end with it. */
    @Test
    @Config(qualifiers = TABLET)
    public void tabletLeftAtOnce() throws Exception {
        // One round separates create from the immediate teardown, then 50 rounds let any delayed
        // animation start fire. The test has no assertions, so it passes as long as nothing
        // throws.
        ActivityController<StreamingTabletActivity> controller = Robolectric.buildActivity(StreamingTabletActivity.class, tabletIntent()).create();
        run(1);
        controller.start().postCreate(null).resume().pause().stop().destroy();
        run(50);
    }

    @Test
    public void phoneShare() throws Exception {
        share(openStreamingScreen(), R.id.imbShare);
    }

    /** Before any now-playing reply, a tap on share tells there is nothing to share yet. */
    @Test
    public void phoneShareWithoutNowPlaying() throws Exception {
        Activity screen = openStreamingScreen();
        Object fragment = ReflectionHelpers.getField(screen, "streamingFragment");
        // Waits up to 50 rounds for a reply to set currentShareData, so the first reply has come
        // before the content is cleared.
        for (int i = 0; i < 50 && ReflectionHelpers.getField(fragment, "currentShareData") == null; i++) {
            run(1);
        }
        // With the now-playing content cleared, the share tap must show the sin_contenido toast
        // instead of a chooser.
        ReflectionHelpers.setField(fragment, "trcNowPlayingContent", null);
        screen.findViewById(R.id.imbShare).performClick();
        assertEquals(screen.getString(R.string.sin_contenido), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletShare() throws Exception {
        share(openStreamingScreen(), R.id.imgShare);
    }

    @Test
    public void phoneConnectionLostAndCall() throws Exception {
        Activity screen = openStreamingScreen();
        connectionLostAndBack(screen);
        TelephonyManager phone = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses the stream, and going back to idle resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertPlaying(screen, false);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertPlaying(screen, true);
    }

    /** The screen's old self, once recreated, leaves calls and the connection to the new one: a paused stream stays paused. */
    @Test
    public void phoneRecreatedScreenLeavesCallAndConnection() throws Exception {
        Activity screen = openStreamingScreen();
        assertPlaying(screen, true);
        // recreate makes a new activity instance. The old one must no longer act on calls or
        // connection changes.
        screen.recreate();
        run(5);
        // The stream is paused from the notification first, so any later resume could only come
        // from a call or connection listener.
        notificationButton(StreamingService.PAUSE);
        StreamingService service = StreamingService.getInstance();
        assertFalse(service.isPlaying());
        TelephonyManager phone = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        run(1);
        assertFalse(service.isPlaying());
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Five seconds of looper time offline, then five back online: the same span
        // connectionLostAndBack gives the pause and the resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        run(1);
        assertFalse(service.isPlaying());
    }

    /** Leaving the screen within the second before the service-unavailable notice shows: the stream still pauses. */
    @Test
    public void phoneServiceUnavailableWhileLeaving() throws Exception {
        Activity screen = openStreamingScreen();
        assertPlaying(screen, true);
        ((StreamingActivity) screen).onServiceUnavailable();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, new Bundle());
        // Advances past that second. The notice must still be added under the empty tag and the
        // stream paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        run(1);
        assertTrue(screen.getFragmentManager().findFragmentByTag("") instanceof ServiceUnavailableDialog);
        assertFalse(StreamingService.getInstance().isPlaying());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletConnectionLost() throws Exception {
        connectionLostAndBack(openStreamingScreen());
    }

    /**
     * select_url: the reply's cookies are stored with "_-_" as "." and last_con set to this hour,
     * and sent back with the next request, whose conn= follows the connection; a server error
     * gives the backup stream with the same query; offline no request is made.
     */
    @Test
    public void streamRequestCookies() throws Exception {
        // GetStreamingURL is called directly on the application context, without any screen.
        Context app = RuntimeEnvironment.getApplication();
        // The device's clock and zone: its hour is the stamp, not the server's.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        String stamp = "2031050607";
        SystemClock.setCurrentTimeMillis(new SimpleDateFormat("yyyyMMddHH").parse(stamp).getTime());
        // First request: ccfm.n is 1 and conn is MOBILE for the default network, and the stamp is
        // also stored as IM_LAST_CONNECTION.
        assertEquals(1, streamUrls(app).size());
        String cookies = PreferencesManager.getInstance().getConnectionCookies(app);
        assertTrue(cookies, cookies.matches("&ccfm\\.uid=\\w+&ccfm\\.n=1&ccfm\\.conn=MOBILE&last_con=" + stamp));
        assertEquals(stamp, app.getSharedPreferences("IMUSICA_SETTINGS", Context.MODE_PRIVATE).getString("IM_LAST_CONNECTION", ""));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On a connected Wi-Fi network the stored cookies are sent back. The uid stays, ccfm.n
        // goes to 2 and conn becomes WiFi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        streamUrls(app);
        // The uid part is cut off at &ccfm.n= so the rest can be compared exactly.
        String uid = cookies.substring(0, cookies.indexOf("&ccfm.n="));
        assertEquals(uid + "&ccfm.n=2&ccfm.conn=WiFi&last_con=" + stamp, PreferencesManager.getInstance().getConnectionCookies(app));

        // The server cannot read this count and answers 500.
        PreferencesManager.getInstance().setConnectionCookies(app, "&ccfm.n=x");
        List<StreamingURL> backup = streamUrls(app);
        // The backup URL is the stored back-up base plus user_os with the Android release, url,
        // user_browser and conn, followed by the raw cookie string.
        assertEquals(PreferencesManager.getInstance().getUrlBackUp(app) + "?user_os=android%20" + android.os.Build.VERSION.RELEASE
                + "&url=android&user_browser=android&conn=WiFi&ccfm.n=x", backup.get(0).getUrl());

        // Offline, Failed is called and streamUrls returns null.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(null, streamUrls(app));
    }

    /** The streaming URLs that CCFMServices.GetStreamingURL delivers, or null when it fails. */
    private static List<StreamingURL> streamUrls(Context app) throws Exception {
        // A one-slot array lets the anonymous callbacks hand back either the list or the failure
        // message.
        final Object[] result = new Object[1];
        CCFMServices.GetStreamingURL(app, CCFMUtils.getDefaultCountry(), "", new CCFMServices.IStreamingURLResult() {
            public void Success(List<StreamingURL> urls) {
                result[0] = urls;
            }

            public void Failed(String message) {
                result[0] = message;
            }
        });
        // Polls up to 100 rounds for either callback. A String result means Failed, which must
        // carry the no-internet message.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            run(1);
        }
        if (result[0] instanceof String) {
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app), result[0]);
            return null;
        }
        return (List<StreamingURL>) result[0];
    }

    /** The app's start, up to the intent that opens the tablet's streaming screen. */
    private static Intent tabletIntent() throws Exception {
        // The same wait as openStreamingScreen, except the intent is returned unstarted, so tests
        // can build StreamingTabletActivity themselves.
        launch();
        for (int i = 0; i < 300 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            run(1);
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void connectionLostAndBack(Activity screen) throws Exception {
        assertPlaying(screen, true);
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Connectivity is dropped and CONNECTIVITY_ACTION broadcast by hand. Then 5 s of looper
        // time let the screen react: the stream pauses and a NoInternetConnectionDialog shows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertPlaying(screen, false);
        DialogFragment warning = (DialogFragment) screen.getFragmentManager().findFragmentByTag("");
        assertTrue(warning instanceof NoInternetConnectionDialog);
        assertTrue(warning.getDialog().isShowing());
        // Restoring the saved network and broadcasting again must resume playback and remove the
        // dialog.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertPlaying(screen, true);
        assertFalse(warning.isAdded());
    }

    /** The chooser lists the ACTION_SEND apps; the one picked gets the share text and the track's history id is pinged. */
    private static void share(Activity screen, int button) throws Exception {
        JSONObject track = showsServerTrack();
        // A fake chat app that answers ACTION_SEND for text/plain, so the chooser has it at index
        // 0.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        chat.activityInfo.packageName = chat.activityInfo.applicationInfo.packageName = "org.example.chat";
        chat.activityInfo.name = "org.example.chat.Share";
        chat.nonLocalizedLabel = "Chat";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        String ping = API + "now_playing_history_api/share_embed/id/" + track.getString("id_history");
        // The share count is read first. Every fetch of the ping URL also counts, which the loop
        // below accounts for.
        int shares = new JSONObject(fetch(ping)).getInt("shares");

        screen.findViewById(button).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chat.activityInfo.name, ((ResolveInfo) chooser.getListView().getAdapter().getItem(0)).activityInfo.name);
        shadowOf(chooser).clickOnItem(0);
        run(1);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("org.example.chat.Share", sent.getComponent().getClassName());
        // The expected subject and text come from the stub server's redes.txt: the values after =
        // on the entries at index 3 and index 1.
        String[] networks = fetch(CCFMApplication.getServerHost() + "/redes/redes.txt").split("\n");
        assertEquals(networks[3].split("=")[1], sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(screen.getString(R.string.escuchando_a) + " " + title(track) + " " + screen.getString(R.string.en) + " "
                + screen.getString(R.string.CCFM) + " " + networks[1].split("=")[1], sent.getStringExtra(Intent.EXTRA_TEXT));
        // Each look-up counts too: the app's ping is the one more.
        for (int looks = 2; new JSONObject(fetch(ping)).getInt("shares") != shares + looks; looks++) {
            // looks counts the fetches after the first one plus the app's ping. The first check
            // expects shares + 2, and each failed check adds one more fetch. The test fails once
            // looks reaches 30.
            assertTrue("no share_embed ping", looks < 30);
            run(1);
        }
    }

    /**
     * Waits until the views (or else the app's title) show the server's current track, and returns
     * its reply; up to 25 s, so a track that changes meanwhile is caught by the next 20 s poll.
     */
    private static JSONObject showsServerTrack(View... views) throws Exception {
        // Each round fetches the server's track again, so a track change during the wait changes
        // the target.
        for (int i = 0; i < 250; i++) {
            JSONObject track = new JSONObject(fetch(API + "now_playing_api/now_playing/id_station/" + CCFMApplication.getCurrentCountry().getCountry_id()));
            // With no views, the app's current title is compared; with views, every view must
            // match.
            boolean shown = views.length > 0 || title(track).equals(CCFMApplication.getCurrentTitle());
            for (View view : views) {
                // A TextView is read by its text, a CircularTextView by its private strTexto
                // field.
                Object text = view instanceof TextView ? ((TextView) view).getText().toString() : ReflectionHelpers.getField(view, "strTexto");
                shown &= title(track).equals(text);
            }
            if (shown) {
                return track;
            }
            run(1);
        }
        fail("the server's track is not shown");
        return null;
    }

    /** The notification names the track, and the album picture is the downloaded image. */
    private static void assertTrack(Activity screen, JSONObject track, int album) throws Exception {
        // The last foreground notification's RemoteViews are inflated against the screen so its
        // texts can be read.
        View notification = shadowOf(StreamingService.getInstance()).getLastForegroundNotification().contentView.apply(screen, null);
        assertEquals(track.getString("track_title"), ((TextView) notification.findViewById(R.id.textSongName)).getText().toString());
        assertEquals(track.getString("artist_name"), ((TextView) notification.findViewById(R.id.textArtistName)).getText().toString());
        Drawable picture = null;
        // Waits up to 50 rounds for a BitmapDrawable not created from disco_placeholder, that is,
        // for the downloaded cover to replace the placeholder.
        for (int i = 0; i < 50 && !((picture = ((ImageView) screen.findViewById(album)).getDrawable()) instanceof BitmapDrawable
                && shadowOf(picture).getCreatedFromResId() != R.drawable.disco_placeholder); i++) {
            run(1);
        }
        assertTrue(picture instanceof BitmapDrawable);
        assertNotEquals(R.drawable.disco_placeholder, shadowOf(picture).getCreatedFromResId());
    }

    /**
     * The service and MultiPlayer's stream reader run or stop, the notification offers the other
     * action, and the screen's player image and the app's flag follow.
     */
    private static void assertPlaying(Activity screen, boolean playing) throws Exception {
        StreamingService service = null;
        // Waits up to 50 rounds until the service exists, matches playing, has readers exactly
        // when playing and has posted a foreground notification. The asserts below then show which
        // part failed.
        for (int i = 0; i < 50; i++) {
            service = StreamingService.getInstance();
            if (service != null && service.isPlaying() == playing && readers() > 0 == playing && shadowOf(service).getLastForegroundNotification() != null) {
                break;
            }
            run(1);
        }
        assertEquals(playing, service.isPlaying());
        assertEquals(playing, readers() > 0);
        assertEquals(playing, CCFMApplication.isPlaying());
        View notification = shadowOf(service).getLastForegroundNotification().contentView.apply(screen, null);
        // While playing, the notification shows only pause; while paused, only play.
        assertEquals(playing ? View.GONE : View.VISIBLE, notification.findViewById(R.id.btnPlay).getVisibility());
        assertEquals(playing ? View.VISIBLE : View.GONE, notification.findViewById(R.id.btnPause).getVisibility());
        boolean phone = screen instanceof StreamingActivity;
        ImageView player = (ImageView) screen.findViewById(phone ? R.id.imgPLYStatus : R.id.imgPlayPause);
        // Phone and tablet use different player views and drawables.
        int image = phone ? (playing ? R.drawable.pause_player : R.drawable.play_player) : (playing ? R.drawable.t_pause_disco : R.drawable.t_play_disco);
        assertEquals(image, shadowOf(player.getDrawable()).getCreatedFromResId());
    }

    /** The stream readers MultiPlayer runs. */
    private static int readers() {
        int readers = 0;
        // Counts the live threads named MultiPlayer across the JVM.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            readers += thread.getName().equals("MultiPlayer") && thread.isAlive() ? 1 : 0;
        }
        return readers;
    }

    /** Taps a button of the player notification: its PendingIntent broadcasts the action. */
    private static void notificationButton(String action) throws Exception {
        // FLAG_NO_CREATE returns the existing PendingIntent for this action, and send fires its
        // broadcast; one round lets the app handle it.
        PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0, new Intent(action), PendingIntent.FLAG_NO_CREATE).send();
        run(1);
    }

    private static CircularTextView circularText(Activity screen) {
        return find(screen.getWindow().getDecorView());
    }

    /**
     * Depth-first search for the first CircularTextView in the view tree; returns null if there is
     * none.
     */
    private static CircularTextView find(View view) {
        if (view instanceof CircularTextView) {
            return (CircularTextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CircularTextView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The title in the form the app shows: artist, slash, track title.
     */
    private static String title(JSONObject track) throws Exception {
        return track.getString("artist_name") + " / " + track.getString("track_title");
    }

    /**
     * Reads the whole response, since with the \A delimiter next returns everything up to the end
     * of the input.
     */
    private static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }
}
