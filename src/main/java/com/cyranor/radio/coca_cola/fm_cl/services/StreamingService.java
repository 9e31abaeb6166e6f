/*
 * Plays an audio stream in a started, unbound service and keeps a foreground notification with
 * play, pause and close buttons in step with it. InitializeMediaPlayerBuffer fetches stream URLs
 * through CCFMServices; on success, a new MultiPlayer is built for the first URL and playback
 * starts. Play, Pause and StopStreaming change isPlaying, redraw the notification and call every
 * registered OnStreamingListener. Other components reach the running service through the static
 * getInstance. The notification appears only after UpdateTrackInformation supplies a track, and
 * its buttons send the broadcast actions declared here.
 */
package com.cyranor.radio.coca_cola.fm_cl.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.cyranor.radio.CCFMServices;
import com.cyranor.radio.businesslayer.Country;
import com.cyranor.radio.businesslayer.StreamingURL;
import com.cyranor.radio.businesslayer.TrackContent;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingActivity;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingTabletActivity;
import com.cyranor.radio.coca_cola.fm_cl.utils.CCFMUtils;
import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.List;

public class StreamingService extends Service implements PlayerCallback {

    /**
     * Broadcast actions carried by the notification buttons' intents, which setListeners builds,
     * and matched by NotificationPlayerReceiver.
     */
    public static final String PLAY = "com.cocacola.fm.mx.play";
    public static final String PAUSE= "com.cocacola.fm.mx.pause";
    public static final String ADD_ALARM= "com.cocacola.fm.mx.alarm";
    public static final String CLOSE_NOTIFICATION= "com.cocacola.fm.mx.delete";

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not alive;
     * callers check it before use.
     */
    private static StreamingService instance = null;

    /**
     * Playback callbacks; each listener receives its current play or pause state as soon as it is
     * added.
     */
    public interface OnStreamingListener {
        public void onPlayStreaming();
        public void onPauseStreaming();
        public void onServiceUnavailable();
        public void onStopStreamingService();
    }

    /**
     * A plain list: a listener added twice gets every callback twice, and one removal drops only
     * one entry.
     */
    private List<OnStreamingListener> listeners = new ArrayList<OnStreamingListener>();

    private MultiPlayer multiPlayer;
    private Country currentCountry;
    /**
     * Together with firstTime and playPressedBeforePrepared, this decides what Play does before
     * the player first starts; playerStarted shows how these flags change.
     */
    private boolean bufferFinished = false;
    private boolean playPressedBeforePrepared = false;
    private boolean firstTime = true;
    private TrackContent trackInformation;
    /**
     * Set right after playAsync or stop is called, so it records the requested state, not one
     * reported by the player callbacks.
     */
    private boolean isPlaying = false;
    /**
     * Becomes true on the first successful URL fetch and stays true, so Play only fetches while no
     * fetch has succeeded.
     */
    private boolean bufferStartedOnce = false;

    private boolean isTablet = false;

    /**
     * A fixed id for startForeground, so each ShowNotification call replaces the same ongoing
     * notification.
     */
    private static final int ONGOING_NOTIFICATION = 1337;
    /**
     * Read once in onCreate; when false, the expanded layout is never attached or filled in.
     */
    private static boolean currentVersionSupportBigNotification = false;

    /**
     * Empty until the first successful fetch stores the first returned URL.
     */
    private String streamingURL = "";

    private boolean lastOperationCompleted = true;
    /**
     * When false, PauseOrPlayStreaming ignores toggles; it is set from outside through
     * setInternetConnectionAvailable.
     */
    private boolean internetConnectionAvailable = true;

    @Override
    public void onCreate() {

        super.onCreate();

        instance = this;

        isTablet = getResources().getBoolean(R.bool.isTablet);

        currentVersionSupportBigNotification = CCFMUtils.currentVersionSupportBigNotification();

    }

    @Override
    public void onDestroy() {

        // The player is stopped before the instance is cleared, so no stream keeps playing after
        // the service ends.
        if (multiPlayer != null) {
            multiPlayer.stop();
            multiPlayer = null;
        }

        instance = null;

        super.onDestroy();
    }

    public static StreamingService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; clients reach the service through getInstance instead.
        return null;
    }

    @Override
    public int onStartCommand(Intent i, int flags, int id) {

        // The system may recreate the service after killing it. The start intent is never read and
        // onCreate builds no player, so playback does not resume on recreation.
        return START_STICKY;
    }

    public void InitializeMediaPlayerBuffer(final Country country) {

        // Only the first country is kept. Later calls fetch for the country they are given, but
        // Play's fetch always uses this stored one.
        if (currentCountry == null)
        {
            currentCountry = country;
        }

        CCFMServices.GetStreamingURL(getApplicationContext(), country, "", new CCFMServices.IStreamingURLResult() {

            @Override
            public void Success(List<StreamingURL> streaminglURLs) {

                // Records that a fetch succeeded so Play stops refetching. Playback starts right
                // away here, whether or not Play was pressed.
                bufferStartedOnce = true;
                InitializeMediaPlayer(streaminglURLs);
                Log.i("GET_COUNTRY", "StreamingService->InitializeMediaPlayerBuffer->onSuccess->" + streaminglURLs.get(0).getUrl());
            }

            @Override
            public void Failed(String errorMessage) {

                Log.i("SERVICE_UNAV", errorMessage);

                // Only the SERVICE_UNAVAILABLE message reaches listeners; any other failure is
                // only logged.
                if (errorMessage == CCFMServices.SERVICE_UNAVAILABLE) {
                    NotifyServiceUnavailable();
                }
            }

        });
    }

    private void InitializeMediaPlayer(List<StreamingURL> streamingYRL)
    {
        try {
            // Maps the icy protocol to the decoder library's handler. Returning null for any other
            // protocol keeps the default URL handlers in place.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return "icy".equals(protocol) ? new IcyURLStreamHandler() : null;
                }
            });
        }
        catch (Throwable t) {
            // The factory can only be set once per process
        }
        // A new fetch replaces the player, so the previous stream is stopped first.
        if (multiPlayer != null) {
            multiPlayer.stop();
        }
        // The service itself is the PlayerCallback, so the player events handled at the end of
        // this class arrive here.
        multiPlayer = new MultiPlayer(this);

        // The list must hold at least one entry, and only the first URL is used.
        streamingURL = streamingYRL.get(0).getUrl();

        StartMediaPlayer();

    }

    public void Play() {

        // Before the player's first start, Play behaves in one of three ways. With a finished
        // buffer, it plays at once. If no fetch has succeeded, it fetches. If a fetch already
        // succeeded, that fetch's own StartMediaPlayer call is left to run. Example: a first Play
        // with nothing fetched sets playPressedBeforePrepared, finds bufferFinished and
        // bufferStartedOnce both false, and calls InitializeMediaPlayerBuffer.
        if (firstTime) {

            playPressedBeforePrepared = true;

            if (bufferFinished){
               StartMediaPlayer();
            }
            else {

                if (!bufferStartedOnce) {
                    InitializeMediaPlayerBuffer(currentCountry);
                }

            }
        }
        else
        {
            StartMediaPlayer();
        }
    }

    private void StartMediaPlayer() {
        try
        {
            // Until a fetch succeeds, multiPlayer is null and this call throws. The catch blocks
            // absorb it, so isPlaying and the listeners stay unchanged.
            multiPlayer.playAsync(streamingURL);
            // isPlaying is set before the notification is built, so the notification shows the
            // pause button.
            isPlaying = true;

            ShowNotification(trackInformation);

            NotifyStreamingStateToAll();
        }
        catch (IllegalStateException x)
        {
        }
        catch (Exception ex)
        {
        }
        catch (Throwable th)
        {
        }
    }

    private void Pause() {


        try {

            // stop drops the connection, so the next start reconnects to streamingURL through
            // playAsync.
            multiPlayer.stop();
            isPlaying = false;

            ShowNotification(trackInformation);

            NotifyStreamingStateToAll();

        }
        catch (IllegalStateException x)
        {
        }
        catch (Exception ex)
        {
        }
        catch (Throwable th)
        {
        }
    }

    public void AddStreamingListener(OnStreamingListener newListener) {

        this.listeners.add(newListener);

        // The new listener learns the current state at once instead of waiting for the next
        // change.
        NotifyCurrentState(newListener);

    }

    public void RemoveStreamingListener(OnStreamingListener listenerToRemove){

        this.listeners.remove(listenerToRemove);

    }

    private void NotifyServiceUnavailable(){

        for (OnStreamingListener listener: this.listeners)
        {
            listener.onServiceUnavailable();
        }

    }

    private void NotifyStreamingStateToAll() {

        for (OnStreamingListener listener: this.listeners) {
            NotifyCurrentState(listener);
        }

    }

    private void NotifyCurrentState(OnStreamingListener listener) {

        // Maps isPlaying to exactly one of the two callbacks.
        if (isPlaying()) {
            listener.onPlayStreaming();
        } else {
            listener.onPauseStreaming();
        }

    }

    public void PauseStreaming(){
        Pause();
    }

    public void PlayStreaming() {
        Play();
    }

    public void StopStreaming() {
        // Pause redraws the notification first; RemoveNotification then takes it down and ends
        // foreground state.
        Pause();
        RemoveNotification();

        // A listener that throws ends the loop, so listeners after it are not told.
        try {
            for (OnStreamingListener listener : this.listeners) {
                listener.onStopStreamingService();
            }
        }
        catch (Exception ex)
        {

        }
    }

    public void PauseOrPlayStreaming() {


        // Without a connection, the toggle does nothing and leaves the state and notification as
        // they were.
        if (internetConnectionAvailable) {

            if (isPlaying()) {
                Pause();
            } else {
                Play();
            }
        }

    }

    public boolean isPlaying() {
        return isPlaying;
    }

    private void ShowNotification(TrackContent content) {

        Log.i("Algo2", "ShowNotification -> " + content);

        // There is no notification and no foreground state until a track is known. Calling
        // startForeground with the same id updates an existing notification.
        if (content != null) {
            Notification notification =  getNotification(content);
            startForeground(ONGOING_NOTIFICATION, notification);
        }

    }

    public void RemoveNotification() {

        // Passing true removes the notification as well, while the service keeps running.
        stopForeground(true);
    }

    @SuppressWarnings("deprecation")
    private Notification getNotification(TrackContent trackContent) {
        Intent i = new Intent(this, isTablet ? StreamingTabletActivity.class : StreamingActivity.class);
        // Use flag in order to go straight to the already opened activity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        RemoteViews simpleContentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
        RemoteViews expandedView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.big_notification);


        // The builder supplies the title, icon and actions. The custom RemoteViews assigned below
        // replace its content views.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(trackContent.getTrack_title())
                        .setSmallIcon(R.drawable.ic_launcher);

        builder.setAutoCancel(false);

        // These actions carry null intents, so tapping them sends nothing.
        builder.addAction(R.drawable.alarma_off, "", null).addAction(R.drawable.pause_player, "", null);

        Notification notification = builder.build();

        // This assignment replaces every flag the builder set and leaves only the ongoing flag, so
        // the user cannot swipe the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        setListeners(simpleContentView);
        setListeners(expandedView);

        notification.contentView = simpleContentView;
        if(currentVersionSupportBigNotification) {
            notification.bigContentView = expandedView;
        }


        notification.contentView.setTextViewText(R.id.textSongName, trackContent.getTrack_title());
        notification.contentView.setTextViewText(R.id.textArtistName, trackContent.getArtist_name());

        if(currentVersionSupportBigNotification) {
            notification.bigContentView.setTextViewText(R.id.textSongName, trackContent.getTrack_title());
            notification.bigContentView.setTextViewText(R.id.textArtistName, trackContent.getArtist_name());
            notification.bigContentView.setTextViewText(R.id.textAlbumName, trackContent.getAlbum_title());

        }

        // The returned bitmap fills the album-art view in each attached layout, or the launcher
        // icon does when the bitmap is null.
        Bitmap bitmapAlbumArt = CCFMUtils.getBitmapFromURL(trackContent.getImage_url_hd());

        if (bitmapAlbumArt != null) {
            notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, bitmapAlbumArt);

            if(currentVersionSupportBigNotification) {
                notification.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt, bitmapAlbumArt);
            }
        } else {
            notification.contentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.ic_launcher);

            if(currentVersionSupportBigNotification) {
                notification.bigContentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.ic_launcher);
            }
        }

        // Exactly one of pause and play is visible: pause while playing and play while stopped.
        // Each tap therefore broadcasts the opposite action.
        if (isPlaying()) {

            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);

            if(currentVersionSupportBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
            }


        } else {

            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);

            if(currentVersionSupportBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }


        }

        // The alarm button stays hidden in both layouts, so its ADD_ALARM broadcast cannot be sent
        // from the notification.
        notification.contentView.setViewVisibility(R.id.btnAlarm, View.GONE);

        if(currentVersionSupportBigNotification) {
            notification.bigContentView.setViewVisibility(R.id.btnAlarm, View.GONE);
        }


        return notification;
    }

    /**
     * All four intents share request code 0 but differ in action, so each gets its own
     * PendingIntent. FLAG_UPDATE_CURRENT reuses an existing one.
     */
    private void setListeners(RemoteViews remoteViews) {
        // Identify action of Play button
        Intent buttonPlayerIntent = new Intent(PLAY);
        Intent buttonPauseIntent = new Intent(PAUSE);
        Intent buttonAddAlarmIntent = new Intent(ADD_ALARM);
        Intent buttonDeleteIntent = new Intent(CLOSE_NOTIFICATION);

        // Action of Play Button
        PendingIntent buttonPlayerPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, buttonPlayerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnPlay, buttonPlayerPendingIntent);

        //Action of Pause Button
        PendingIntent buttonPausePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, buttonPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnPause, buttonPausePendingIntent);

        //Action of Alarm Button
        PendingIntent buttonAddAlarmPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, buttonAddAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnAlarm, buttonAddAlarmPendingIntent);

        //Action of X Button
        PendingIntent buttonDeletePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, buttonDeleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnDelete, buttonDeletePendingIntent);
    }

    /**
     * Stores the track so Play and Pause can redraw the notification with it. The first non-null
     * track also puts the service in the foreground, even while paused.
     */
    public void UpdateTrackInformation(TrackContent currentInformation) {
        Log.i("Algo", "UpdateTrackInformation with " + currentInformation);

        trackInformation = currentInformation;
        ShowNotification(trackInformation);
    }

    public void setInternetConnectionAvailable(boolean internetConnectionAvailable) {
        this.internetConnectionAvailable = internetConnectionAvailable;
    }


    @Override
    public void playerStarted() {
        // A start with no earlier Play press leaves bufferFinished true; after an early Play press
        // it stays false. Either way firstTime becomes false, so later Play calls go straight to
        // StartMediaPlayer.
        bufferFinished = true;

        if (playPressedBeforePrepared) {
            bufferFinished = false;
        }
        firstTime = false;
    }

    /**
     * Buffer, stop, metadata and track-creation events change no state in this service.
     */
    @Override
    public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {

    }

    @Override
    public void playerStopped(int perf) {

    }

    @Override
    public void playerException(Throwable throwable) {

        // Player errors are only logged; isPlaying and the notification are not updated.
        try {
            Log.i("StreamingService", "playerException->" + throwable.toString());
        }
        catch (IllegalStateException x)
        {

        }

    }

    @Override
    public void playerMetadata(String key, String value) {

    }

    @Override
    public void playerAudioTrackCreated(AudioTrack audioTrack) {

    }
}
