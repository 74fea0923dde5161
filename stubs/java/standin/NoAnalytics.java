package standin;

/**
 * Stand-in for the analytics service: it records nothing. The game's own event log (the save's
 * events, uploaded with the save) is kept apart by PurchaseHandler.onEvent.
 */
public class NoAnalytics {

    public void logEvent(String name) {
    }

    public void onCollisionDeath() {
    }

    public void onLevelDeath() {
    }

    public void onVersusDeath() {
    }
}
