/*
 * On any broadcast it receives, schedules NotificationsService to start about every 29 minutes
 * through an inexact repeating alarm, unless a matching PendingIntent already exists.
 */
package fella.app;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class BootCompletedReceiver extends BroadcastReceiver {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("RECEIVED", "fella");
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(context, NotificationsService.class);
        // FLAG_NO_CREATE only looks up a PendingIntent for serviceIntent with request code 1
        // and never creates one. A null result means no match.
        boolean isWorking = (PendingIntent.getService(context, 1, serviceIntent, PendingIntent.FLAG_NO_CREATE) != null);
        // FLAG_UPDATE_CURRENT creates the PendingIntent if it is absent, so the lookup above must
        // run first or it would always find one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (isWorking) {
            Log.d("myTag", "Alarm is already active");
        }
        else {
            Log.d("myTag", "Alarm is starting");
            // 1000*60*29 = 1,740,000 ms, which is 29 minutes. The first trigger is now, and
            // ELAPSED_REALTIME does not wake a sleeping device.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 1000*60 *29, pendingIntent);
        }

    }
}
