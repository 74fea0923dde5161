/*
 * Shows one transient text label at a time, using a single static Label shared by all callers.
 * show() reuses that label: it detaches it from any previous group, restyles it, centres it
 * horizontally on x and starts a fade that begins after two seconds. hide() fades it out over 0.2
 * seconds and removes it from its group. All access is through these static methods, so the label
 * must only be touched from the thread that updates the scene.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class Notice {

  private static Label current;

  public static void hide() {
    if (current == null) {
      return;
    }
    // Cancels a pending fade from show(), so the shorter fade-and-remove replaces it.
    current.clearActions();
    current.addAction(
        Actions.sequence(
            Actions.fadeOut(0.2f),
            Actions.removeActor()));
  }

  /**
   * x is the horizontal centre and y the bottom edge of the label; after the 0.5 second fade the
   * label stays in the group, fully transparent, until hide() or the next show().
   */
  public static void show(String text, Label.LabelStyle style,
      Group group, float x, float y, Color color) {
    if (current == null) {
      current = new Label("", style);
    }
    // Clearing actions first stops an earlier hide() from removing the label that is about to be
    // shown again.
    current.clearActions();
    current.remove();
    current.setStyle(style);
    current.setText(text);
    current.setAlignment(Align.center);
    // pack() sizes the label to the new text, so the getWidth() used for centring below is
    // current.
    current.pack();
    current.setPosition(x - current.getWidth() / 2f, y);
    current.setColor(color);
    current.addAction(
        Actions.sequence(
            Actions.delay(2f),
            Actions.fadeOut(0.5f)));
    // The notice never takes input, so touches pass to whatever lies beneath it.
    current.setTouchable(Touchable.disabled);
    group.addActor(current);
  }
}
