/*
 * Returning START_NOT_STICKY keeps the system from recreating the service after it is killed, and
 * onBind returning null refuses every binding.
 */
package fella.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the alarm that BootCompletedReceiver sets; it has no work of its own yet, so each start
 * stops it again.
 */
public class NotificationsService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
