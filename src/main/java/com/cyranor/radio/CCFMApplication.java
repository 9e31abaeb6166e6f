/*
 * Keeps process-wide state in static fields that screens read and write through static accessors,
 * starts the foreground helper and Flurry when the process is created, and hands out one lazily
 * built Google Analytics tracker. onCreate stores the instance that getServerHost and the Flurry
 * helpers use, so those work only after it has run. The Flurry helpers come in two kinds: session
 * calls for playback with no screen shown, and a timed listening event that resumeFlurrySession
 * opens while playing and pauseFlurrySession closes when not playing. The two observables are the
 * shared channels for streaming state and profile changes.
 */
package com.cyranor.radio;

import android.app.Application;
import android.content.Context;

import com.cyranor.radio.businesslayer.Country;
import com.cyranor.radio.businesslayer.Hangout;
import com.cyranor.radio.businesslayer.MenuItem;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.utils.Foreground;
import com.cyranor.radio.coca_cola.fm_cl.utils.ProfileConfigurationObservable;
import com.cyranor.radio.coca_cola.fm_cl.utils.StreamingStatesObservable;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

/**
 * The application: the state the screens share, the analytics sessions and the server setting.
 */
public class CCFMApplication extends Application {

    public enum TrackerName { APP_TRACKER }

    private static final String FLURRY_API_KEY = "FLURRY_API_KEY_PLACEHOLDER";
    private static final String ANALYTICS_TRACKING_ID = "UA-00000000-1";
    /**
     * The timed Flurry event that lasts while the radio plays.
     */
    private static final String FLURRY_LISTENING_EVENT = "Escuchando";

    /**
     * Set in onCreate; any static method that uses it before then throws NullPointerException.
     */
    private static CCFMApplication instance;
    private Tracker tracker;

    /**
     * Static, so it lasts only as long as the process: a new process starts again from "es", and
     * from null, false or zero for the other fields.
     */
    private static String currentLanguage = "es";
    private static String currentCountryLanguage;
    private static Country currentCountry;
    private static boolean videosAvailability;
    private static boolean hangoutAvailable;
    private static Hangout hangoutInformation;
    private static int numberOfWebapps;
    private static List<MenuItem> menuItemList;
    private static String currentTitle;
    private static boolean playing;
    private static String collectionId;
    private static String lastEventId;
    private static boolean applicationRunning;
    private static StreamingStatesObservable streamingState = new StreamingStatesObservable();
    private static ProfileConfigurationObservable profileConfigurationObservable = new ProfileConfigurationObservable();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Replaces the instances built by the field initialisers, so an observer must register
        // after onCreate to be on the instance the getters return.
        streamingState = new StreamingStatesObservable();
        profileConfigurationObservable = new ProfileConfigurationObservable();
        Foreground.init(this);
        new FlurryAgent.Builder().build(this, FLURRY_API_KEY);
    }

    /**
     * Builds the tracker on the first call and returns that same one afterwards; synchronized so
     * two threads racing on the first call still create just one.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(ANALYTICS_TRACKING_ID);
        }
        return tracker;
    }

    public static String getServerHost() {
        // Reads the host from a string resource; callers append a path to it, e.g. VideosFragment
        // adds /videos/videos.txt.
        return instance.getString(R.string.server_host);
    }

    /**
     * The notification's play keeps a session open while no screen is shown.
     */
    public static void startFlurrySessionOnBackground() {
        // Paired with pauseFlurrySessionOnBackground, which ends the session this opens.
        FlurryAgent.onStartSession(instance);
    }

    public static void pauseFlurrySessionOnBackground() {
        FlurryAgent.onEndSession(instance);
    }

    /**
     * A screen came up, or the notification played: listening is timed while the radio plays.
     */
    public static void resumeFlurrySession(boolean isPlaying) {
        if (isPlaying) {
            // true makes the event timed: Flurry measures it until endTimedEvent in
            // pauseFlurrySession closes it.
            FlurryAgent.logEvent(FLURRY_LISTENING_EVENT, true);
        }
    }

    /**
     * A screen went away, or the notification paused: the listening time ends unless the radio
     * keeps playing. context may be null.
     */
    public static void pauseFlurrySession(Context context, boolean isPlaying) {
        // While playing, the timed event keeps running, so leaving a screen with the radio on
        // still counts as listening time.
        if (!isPlaying) {
            FlurryAgent.endTimedEvent(FLURRY_LISTENING_EVENT);
        }
    }

    public static void activityResumed() {
        // Between one screen's pause and the next screen's resume this reads false for a moment.
        applicationRunning = true;
    }

    public static void activityPaused() {
        applicationRunning = false;
    }

    public static boolean isApplicationRunning() {
        return applicationRunning;
    }

    public static String getCurrentLanguage() {
        return currentLanguage;
    }

    public static void setCurrentLanguage(String language) {
        currentLanguage = language;
    }

    public static void setCurrentCountryLanguage(String countryLanguage) {
        currentCountryLanguage = countryLanguage;
    }

    public static Country getCurrentCountry() {
        return currentCountry;
    }

    public static void setCurrentCountry(Country country) {
        currentCountry = country;
    }

    public static boolean isVideosAvailability() {
        return videosAvailability;
    }

    public static void setVideosAvailability(boolean availability) {
        videosAvailability = availability;
    }

    public static boolean isHangoutAvailable() {
        return hangoutAvailable;
    }

    public static void setHangoutAvailable(boolean available) {
        hangoutAvailable = available;
    }

    public static Hangout getHangoutInformation() {
        return hangoutInformation;
    }

    public static void setHangoutInformation(Hangout hangout) {
        hangoutInformation = hangout;
    }

    public static int getNumberOfWebapps() {
        return numberOfWebapps;
    }

    public static void setNumberOfWebapps(int number) {
        numberOfWebapps = number;
    }

    public static List<MenuItem> getMenuItemList() {
        return menuItemList;
    }

    public static void setMenuItemList(List<MenuItem> list) {
        menuItemList = list;
    }

    public static String getCurrentTitle() {
        return currentTitle;
    }

    public static void setCurrentTitle(String title) {
        currentTitle = title;
    }

    public static boolean isPlaying() {
        return playing;
    }

    public static void setPlaying(boolean isPlaying) {
        playing = isPlaying;
    }

    public static StreamingStatesObservable getStreamingState() {
        return streamingState;
    }

    public static ProfileConfigurationObservable getProfileConfigurationObservable() {
        return profileConfigurationObservable;
    }

    public static String getCollectionId() {
        return collectionId;
    }

    public static void setCollectionId(String id) {
        collectionId = id;
    }

    public static String getLastEventId() {
        return lastEventId;
    }

    public static void setLastEventId(String id) {
        lastEventId = id;
    }
}
