package standin;

/**
 * Stand-in for the platform's achievement service: nothing is unlocked or shown.
 */
public class NoAchievements {

    public void unlock(String id) {
    }
}
