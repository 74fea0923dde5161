package app.android;

/**
 * The step NotificationScheduler runs before it builds its notification channel: the channel needs
 * nothing set up first, so it does nothing.
 */
public final class ChannelSetup {
    private ChannelSetup() {}

    public static void prepare() {}
}
