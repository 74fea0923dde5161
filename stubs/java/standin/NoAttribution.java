package standin;

/**
 * Stand-in for the iOS install attribution service (conversion values): it is never active, so
 * EngagementTracker computes no conversion value, and an update sends nothing.
 */
public class NoAttribution {

    public boolean isActive() {
        return false;
    }

    public void updateConversionValue(int value, String rating, boolean lock) {
    }
}
