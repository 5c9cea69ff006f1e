/*
 * Posts one dismissible notification for each broadcast it receives. Tapping the notification
 * opens MainActivity on top of its parent stack, which TaskStackBuilder builds.
 */
package com.torreza.oncallsms.Receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.torreza.oncallsms.MainActivity;
import com.torreza.oncallsms.R;

public class AutoStart extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_flash_on_white_24dp)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText("Touch for other options.");
        Intent notificationIntent = new Intent(context, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent across broadcasts
        // and updates its intent.
        builder.setContentIntent(stackBuilder.getPendingIntent(0
                , PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setOngoing(false);
        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100 makes each later broadcast replace this notification instead of adding
        // another.
        manager.notify(100, builder.build());
    }
}
