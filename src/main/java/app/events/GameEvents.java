package app.events;

public interface GameEvents {
    void onLevelStart();
    void onScoreChanged(int newScore);
    void onLevelEnd();
    void onAnalyticsEvent(String name, String params);
    void onProgress(int progressPct, float timeSeconds);
    void onPause();
    void onResume();
    void onLivesChanged(int lives);
    /**
     * Derives an int score from the result string, timings, bonus, flags and misses.
     */
    int  computeScore(String result, float remTime, float goalTime, float speedBonus, boolean dc, boolean pc, int misses);
    void onGameOver();
    void onRevive();
}
