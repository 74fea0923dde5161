/*
 * Turns a scheduled alarm broadcast into a visible notification. On API 26 and above, when the app
 * is not in the foreground, it reads the channel, title, text and id extras from the intent and
 * builds a notification that opens the launcher activity when tapped. Any exception is swallowed,
 * so a failure shows nothing.
 */
package app.android;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import com.renneno.tap.tap.goose.premium.AndroidLauncher;
import com.renneno.tap.tap.goose.premium.R;

public class NotificationReceiver extends BroadcastReceiver {
    private int getIconResource() {
        return R.drawable.icon;
    }

    /**
     * Returns true only when some running process has this app's package name and foreground
     * importance.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo runningProcess: activityManager.getRunningAppProcesses()) {
            if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && runningProcess.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Below API 26 the broadcast is ignored and no notification is shown.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                // No notification is shown while the user is in the app.
                if (isAppInForeground(context))
                    return;


                Intent notificationIntent = new Intent(context, AndroidLauncher.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing launcher instance to the front
                // instead of stacking a new one.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // A missing extra gives id 0.
                int notiId = intent.getIntExtra("noti_id", 0);

                // The notification id is the request code, so each id has its own PendingIntent,
                // and CANCEL_CURRENT replaces an older one for that id; FLAG_IMMUTABLE is required
                // by newer Android versions.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notiId,
                        notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // These extra names must match the ones written in NotificationScheduler.schedule.
                // On API 26+ a notification whose channel was never created is not shown.
                String CHANNEL_ID = intent.getStringExtra("channel_id");
                String CONTENT_TITLE = intent.getStringExtra("content_title");
                String CONTENT_TEXT = intent.getStringExtra("content_text");
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setChannelId(CHANNEL_ID)
                        .setContentTitle(CONTENT_TITLE)
                        .setContentText(CONTENT_TEXT)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setColor(Color.GREEN)
                        .setSmallIcon(getIconResource())
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setDefaults(NotificationCompat.DEFAULT_ALL);

                NotificationManager manager = context.getSystemService(NotificationManager.class);
                // Posting with an id already shown replaces that notification rather than adding a
                // second one.
                manager.notify(notiId, builder.build());
            }
        } catch(Exception ex) {
        }
    }
}
