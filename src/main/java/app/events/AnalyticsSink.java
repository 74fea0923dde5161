package app.events;

/**
 * Logs events with id, name, value and timestamp; flush is separate.
 */
public interface AnalyticsSink { void logEvent(int eventId, String name, String value, long ts); void flush(); }
