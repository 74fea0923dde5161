package app.events;

/**
 * Schedules a local notification with id, title and text after a delay; flush is separate.
 */
public interface NotificationSink { void schedule(int notificationId, String title, String text, long delayMs); void flush(); }
