/*
 * Ad operations the game calls: showing ads, readiness checks, volume, loading and hiding the
 * banner.
 */
package app.events;

public interface AdController {
    void showInterstitial();
    void showRewarded();
    boolean isAdReady(String unitId);
    boolean isShowing();
    void onVolume(float music);

    void loadAd();

    void hideBanner();
}
