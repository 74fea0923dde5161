/*
 * Builds a NotificationChannel, an API 26 class, from id, name and importance.
 */
package app.android;

import android.app.NotificationChannel;

public final class ChannelFactory {
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
