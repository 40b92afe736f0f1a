/*
 * Posts a notification when its alarm fires, saying about nine hours have passed since the last
 * check-in; tapping it opens MainActivity. It then cancels the alarm whose PendingIntent is a
 * broadcast to this receiver with request code 0, so that alarm does not fire again. Every step
 * sits in one try block, so a failure is printed and the remaining steps are skipped.
 */
package com.zalriza.broadcast;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;

import com.zalriza.activities.MainActivity;
import com.gbc.com.R;

public class Alarmreceiver extends BroadcastReceiver {


    private PendingIntent pendingIntent;
    private AlarmManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            long when = System.currentTimeMillis();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent mainIntent = new Intent(context, MainActivity.class);
            // CLEAR_TOP makes the tap bring back an existing MainActivity by closing activities
            // above it, and FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent
            // with request code 0.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            android.support.v4.app.NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)

                    .setSmallIcon(R.mipmap.ic_launcher)

                    .setContentTitle("GBC Time Information!")
                    .setContentText("Almost 9 hours has been past from last check in.")
                    .setSound(alarmSound)
                    .setAutoCancel(true).setWhen(when)

                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

            // The fixed id 0 makes each firing replace the earlier notification instead of
            // stacking a new one.
            notificationManager.notify(0, mBuilder.build());

            Intent alarmIntent = new Intent(context, Alarmreceiver.class);
            // This reassigns the local pendingIntent; cancel removes the alarm only if this intent
            // matches the one it was scheduled with in component and request code.
            pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
            manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(pendingIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
