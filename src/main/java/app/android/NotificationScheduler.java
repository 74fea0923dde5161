/*
 * Schedules local notifications with AlarmManager through tasks run on an executor the caller
 * supplies. The constructor queues creation of the notification channel, and schedule queues a
 * task that builds a broadcast intent for NotificationReceiver, carrying the channel, title, text
 * and id, and sets an alarm delayInMs from now. Tasks are dropped when the executor is null or
 * shut down, and exceptions inside them are swallowed.
 */
package app.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import app.events.NotificationSink;
import app.game.GameScreen;

import java.util.concurrent.ExecutorService;

public class NotificationScheduler implements NotificationSink {
    /**
     * Owned by the caller; this class only submits to it and never shuts it down.
     */
    private volatile ExecutorService executor;
    private volatile Activity activity;
    private volatile GameScreen game;
    private final boolean enabled = true;

    public NotificationScheduler(Activity activity, GameScreen game, ExecutorService executor) {
        this.activity = activity;
        this.game = game;
        this.executor = executor;
        createNotificationChannel();
    }

    /**
     * Skips work once the executor is unavailable instead of throwing, and also drops a task the
     * executor rejects.
     */
    private void post(Runnable r) {
        if (executor == null) {
            return;
        } else if (executor.isShutdown()) {
            return;
        } else if (executor.isTerminated()) {
            return;
        }
        try {
            executor.submit(r);
        } catch (Exception ex) {
            // a rejected task is dropped
        }
    }



    /**
     * Channels exist only from API 26, so on older versions the task does nothing.
     */
    private void createNotificationChannel()
    {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
                        ChannelSetup.prepare();
                        // This id has to match the "channel_id" extra set in schedule, which
                        // NotificationReceiver passes to the builder.
                        NotificationChannel notificationChannel = ChannelFactory.createChannel("channel_id_0", "General", NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.setDescription("Get notifications about everything in Tap Tap Goose");
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }
                catch (Exception ex) {
                }
            }
        });

    }

    @Override
    public void schedule(int notiId, String contentTitle, String contentText, long delayInMs) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent notificationIntent = new Intent(activity, NotificationReceiver.class);
                    notificationIntent.putExtra("channel_id", "channel_id_0");
                    notificationIntent.putExtra("content_title", contentTitle);
                    notificationIntent.putExtra("content_text", contentText);
                    notificationIntent.putExtra("noti_id", notiId);

                    // Using notiId as the request code with CANCEL_CURRENT means scheduling the
                    // same id again replaces the earlier pending broadcast.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            activity, notiId,
                            notificationIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    final AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                    // Clears any alarm already set for this id, so only the newest schedule call
                    // for it fires.
                    alarmManager.cancel(pendingIntent);
                    // ELAPSED_REALTIME counts time since boot, including sleep, and does not wake
                    // the device; for example, a delay of 3600000 fires about one hour later, or
                    // at the next wake after that.
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayInMs, pendingIntent);
                } catch (Exception ex) {
                }
            }
        });
    }


    @Override
    public void flush() {
        if (!game.gameStatus.isNotificationsEnabled())
            return;
    }
}
