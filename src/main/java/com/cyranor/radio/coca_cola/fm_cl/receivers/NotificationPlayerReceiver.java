/*
 * Handles the broadcasts sent by the streaming notification's buttons. It matches the intent
 * action against StreamingService's constants and acts on the running service through its static
 * instance. When that instance is null, the action is dropped.
 */
package com.cyranor.radio.coca_cola.fm_cl.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.coca_cola.fm_cl.services.StreamingService;

public class NotificationPlayerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("NotificationPlayer", "Action = " + intent.getAction());

        // PLAY and PAUSE both call the same toggle, so the result follows the service's current
        // state, not which button sent the broadcast.
        if (intent.getAction().equals(StreamingService.PLAY))
        {
            if (StreamingService.getInstance() != null) {

                StreamingService.getInstance().PauseOrPlayStreaming();
                CCFMApplication.startFlurrySessionOnBackground();
                // The resume helper receives the playing state as read after the toggle, and the
                // instance is null-checked again before it is read.
                CCFMApplication.resumeFlurrySession(StreamingService.getInstance() != null ? StreamingService.getInstance().isPlaying() : false);

            }

        }
        else if (intent.getAction().equals(StreamingService.PAUSE))
        {
            if (StreamingService.getInstance() != null) {

                StreamingService.getInstance().PauseOrPlayStreaming();
                CCFMApplication.pauseFlurrySessionOnBackground();
                CCFMApplication.pauseFlurrySession(null, false);

            }
        }
        else if (intent.getAction().equals(StreamingService.ADD_ALARM))
        {
            // The alarm action is ignored
        }
        else if (intent.getAction().equals(StreamingService.CLOSE_NOTIFICATION))
        {
            if (StreamingService.getInstance() != null) {

                // StopStreaming pauses playback, removes the foreground notification and tells
                // every listener that the service stopped.
                StreamingService.getInstance().StopStreaming();

            }
        }

    }
}
