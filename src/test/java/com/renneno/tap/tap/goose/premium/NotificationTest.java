package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Daily notifications, their Android half: a notification the game schedules through the launcher's scheduler (as
 * app.game.NotificationScheduler would, days ahead) becomes an alarm, whose receiver posts it on the
 * game's channel when the player is away, and its tap opens the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private static final long DAY = 86_400_000L;

    @Test
    public void aScheduledNotificationIsPostedWhenThePlayerIsAwayAndOpensTheGame() throws Exception {
        Driver driver = Driver.start();
        ShadowAlarmManager alarms = shadowOf(driver.activity.getSystemService(AlarmManager.class));
        NotificationManager manager = driver.activity.getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);

        // Scheduling the same id again leaves only the newest alarm, one day ahead.
        driver.game.notificationSink.schedule(1, "Hey!", "You gonna solve level 3 today?", DAY);
        driver.game.notificationSink.schedule(1, "Quack", "I miss you!", DAY);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarmsSet(driver, alarms);
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(SystemClock.elapsedRealtime() + DAY, alarm.getTriggerAtMs(), 1000);

        // While the player is in the game, the alarm posts nothing.
        setImportance(driver, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        alarms.fireAlarm(alarm);
        driver.run(0.1f);
        assertEquals(0, notifications.size());

        driver.game.notificationSink.schedule(1, "Quack", "I miss you!", DAY);
        setImportance(driver, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        alarms.fireAlarm(alarmsSet(driver, alarms).get(0));
        driver.run(0.1f);
        Notification posted = notifications.getNotification(1);
        assertNotNull("posted", posted);
        assertEquals("channel_id_0", posted.getChannelId());
        assertNotNull(manager.getNotificationChannel("channel_id_0"));
        assertEquals("Quack", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("I miss you!", posted.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(posted.contentIntent).isActivityIntent());
        assertEquals(AndroidLauncher.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The alarms, once the scheduler's thread has done what it was given. */
    private static List<ShadowAlarmManager.ScheduledAlarm> alarmsSet(Driver driver, ShadowAlarmManager alarms) throws Exception {
        Field executor = app.android.NotificationScheduler.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(driver.game.notificationSink)).submit(() -> { }).get();
        return alarms.getScheduledAlarms();
    }

    /** Tells Android how important the game's process is now, as a phone does. */
    private static void setImportance(Driver driver, int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                driver.activity.getPackageName(), android.os.Process.myPid(), null);
        process.importance = importance;
        shadowOf(driver.activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }
}
