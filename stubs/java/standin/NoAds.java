package standin;

import app.events.AdController;

/**
 * Stand-in for the ad service: there is never an ad to show, so nothing is shown and no reward follows.
 */
public class NoAds implements AdController {

    @Override
    public void showInterstitial() {
    }

    @Override
    public void showRewarded() {
    }

    @Override
    public boolean isAdReady(String unitId) {
        return false;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void onVolume(float music) {
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void hideBanner() {
    }
}
