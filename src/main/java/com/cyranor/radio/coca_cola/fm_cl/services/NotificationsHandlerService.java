/*
 * Runs when an alarm notification is tapped. It opens LoaderActivity only if the app is neither in
 * the foreground nor reported as running; otherwise the intent has no effect.
 */
package com.cyranor.radio.coca_cola.fm_cl.services;

import android.app.IntentService;
import android.content.Intent;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.coca_cola.LoaderActivity;
import com.cyranor.radio.coca_cola.fm_cl.utils.Foreground;

public class NotificationsHandlerService extends IntentService {

    @Override
    protected void onHandleIntent(Intent intent) {

        if (!Foreground.get().isForeground() && !CCFMApplication.isApplicationRunning())
        {
            Intent loaderIntent = new Intent(getApplicationContext(), LoaderActivity.class);
            // Starting an activity from a service context needs a new task, so this flag is
            // required.
            loaderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loaderIntent);
        }

    }

    public NotificationsHandlerService()
    {
        // The name passed to IntentService names its worker thread.
        super("NotificationsHandlerService");
    }
}
