package standin;

/**
 * Stand-in for the store's in-app rating dialog: it shows nothing.
 */
public class NoRatingDialog {

    public void show() {
    }
}
