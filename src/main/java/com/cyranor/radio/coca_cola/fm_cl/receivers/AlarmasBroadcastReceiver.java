/*
 * Turns an alarm broadcast into a notification saying a program is about to start. The intent must
 * carry a program name and a non-zero program id. The id is checked with AlarmasManager, and only
 * a program it reports as added produces a notification. Tapping that notification starts
 * NotificationsHandlerService.
 */
package com.cyranor.radio.coca_cola.fm_cl.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.cyranor.radio.businesslayer.Program;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.services.NotificationsHandlerService;
import com.cyranor.radio.coca_cola.fm_cl.utils.AlarmasManager;

import java.util.Random;

public class AlarmasBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing id reads as the default 0, so 0 counts as absent. If either extra is missing,
        // the broadcast is dropped with no notification.
        if (intent.getStringExtra("_NEXT_PROGRAM_NAME_") == null
                ||
            intent.getIntExtra("_NEXT_PROGRAM_ID_", 0) == 0)
        {
            return;
        }

        // Only the id is set on this Program before it goes to AlarmasManager.isProgramAdded.
        Program program = new Program();
        program.setId(intent.getIntExtra("_NEXT_PROGRAM_ID_", 0));

        if (!AlarmasManager.isProgramAdded(context, program))
        {
            return;
        }

        // This default text is replaced by one built from the program name; for example, a name
        // "Rock" gives "¡Rock está a punto de empezar!".
        String strMensaje = "¡Coca Cola FM esta a punto de empezar!";
        if (intent.getStringExtra("_NEXT_PROGRAM_NAME_") != null)
        {
            strMensaje = "¡" + intent.getStringExtra("_NEXT_PROGRAM_NAME_") + " está a punto de empezar!";
        }

        Intent notificationReceiver = new Intent(context, NotificationsHandlerService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every alarm notification share one
        // PendingIntent to the service.
        PendingIntent pnotificationReceiver = PendingIntent.getService(context.getApplicationContext(), 0, notificationReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext())
                .setContentTitle("Alerta")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pnotificationReceiver)
                .setContentText(strMensaje);

        // Tapping the notification also dismisses it.
        mBuilder.setAutoCancel(true);

        // A random id keeps each alarm notification separate, so a new one does not replace the
        // previous one.
        int IDNext = new Random().nextInt();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(IDNext, mBuilder.build());


    }
}
