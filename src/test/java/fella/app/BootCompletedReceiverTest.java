/*
 * Sends a boot-completed broadcast to the app and checks the alarm it leaves behind:
 * elapsed-realtime type, a repeating interval and a pending intent that starts
 * NotificationsService as a service.
 */
package fella.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {
    @Test
    public void bootSetsTheRepeatingAlarmForNotificationsService() {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        // The broadcast is delivered on the main looper, so the looper must be idled before any
        // alarm exists.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // 29 * 60 * 1000 is 1,740,000 ms, a repeat every 29 minutes.
        assertEquals(29 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(NotificationsService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
    }
}
