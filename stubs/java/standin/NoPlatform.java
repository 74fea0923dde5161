package standin;

/**
 * Stand-in for the host platform services other hosts have: the iOS tracking permission request and
 * the WebGL page's level loading. Neither exists here, so both do nothing.
 */
public class NoPlatform {

    public void requestTracking() {
    }

    public void updateLevelLoading(float delta) {
    }
}
