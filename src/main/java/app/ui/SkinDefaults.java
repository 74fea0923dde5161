/*
 * Builds a full set of scene2d widget styles from drawables and one font held in the GameScreen's
 * skin, and exposes them as public fields for widgets to use. The constructor only stores the
 * screen; every style field stays null until loadAll() runs. loadAll() requires context.skin to
 * already contain every named drawable and "font_medium". A missing name makes the skin lookup
 * throw, so no later style is built. Most styles are built from the same round, slider and
 * selection images, and a few fields share one object, so one change can affect several widgets.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar.ProgressBarStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox.SelectBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.SplitPane.SplitPaneStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad.TouchpadStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Tree.TreeStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;

import app.game.GameScreen;

public class SkinDefaults {

  /**
   * Each style is a separate object, apart from the scroll pane style, which is also used inside
   * selectBoxStyle; widgets given a style usually keep a reference to it, so changing a field
   * later can change widgets that are already built.
   */
  public Button.ButtonStyle buttonStyle;
  public Button.ButtonStyle buttonDownStyle;
  public TextButton.TextButtonStyle textButtonStyle;
  public TextButton.TextButtonStyle toggleButtonStyle;
  public ScrollPane.ScrollPaneStyle scrollPaneStyle;
  public SelectBoxStyle selectBoxStyle;
  public SplitPaneStyle horizontalSplitStyle;
  public SplitPaneStyle verticalSplitStyle;
  public WindowStyle windowStyle;
  public WindowStyle dialogStyle;
  public Slider.SliderStyle horizontalSliderStyle;
  public Slider.SliderStyle verticalSliderStyle;
  public ProgressBarStyle horizontalProgressStyle;
  public ProgressBarStyle verticalProgressStyle;
  public Label.LabelStyle labelStyle;
  public TextField.TextFieldStyle textFieldStyle;
  public CheckBox.CheckBoxStyle checkBoxStyle;

  public List.ListStyle listStyle;
  public TouchpadStyle touchpadStyle;
  public TreeStyle treeStyle;

  /**
   * Read only inside buildStyles(); its skin must be loaded before loadAll() is called.
   */
  private GameScreen context;

  /**
   * Builds nothing yet; loadAll() must be called before any style field is read.
   */
  public SkinDefaults(GameScreen context) {
    this.context = context;
  }

  /**
   * All text styles share the "font_medium" font, and most colours use Color.WHITE, so changing either
   * affects every widget built from these styles.
   */
  private void buildStyles() {
    buttonStyle = new Button.ButtonStyle();
    // Pressed buttons show the down image and idle ones show the plain round image.
    buttonStyle.down = context.skin.getDrawable("skin/default/default-round-down");
    buttonStyle.up = context.skin.getDrawable("skin/default/default-round");

    // Matches buttonStyle except that checked is also set to the down image.
    buttonDownStyle = new Button.ButtonStyle();
    buttonDownStyle.down = context.skin.getDrawable("skin/default/default-round-down");
    buttonDownStyle.up = context.skin.getDrawable("skin/default/default-round");
    buttonDownStyle.checked = context.skin.getDrawable("skin/default/default-round-down");

    textButtonStyle = new TextButton.TextButtonStyle();
    textButtonStyle.down = context.skin.getDrawable("skin/default/default-round-down");
    textButtonStyle.up = context.skin.getDrawable("skin/default/default-round");
    textButtonStyle.font = context.skin.getFont("font_medium");
    textButtonStyle.fontColor = Color.WHITE;

    // Same pieces as textButtonStyle, plus checked set to the down image and downFontColor set to a second colour.
    toggleButtonStyle = new TextButton.TextButtonStyle();
    toggleButtonStyle.down = context.skin.getDrawable("skin/default/default-round-down");
    toggleButtonStyle.up = context.skin.getDrawable("skin/default/default-round");
    toggleButtonStyle.checked = context.skin.getDrawable("skin/default/default-round-down");
    toggleButtonStyle.font = context.skin.getFont("font_medium");
    toggleButtonStyle.fontColor = Color.WHITE;
    // The text turns scarlet only while the button is pressed; checked or idle buttons keep white
    // text.
    toggleButtonStyle.downFontColor = Color.SCARLET;

    scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
    // Both scroll bars use the same track and knob images, so horizontal and vertical scrolling
    // look alike.
    scrollPaneStyle.vScroll = context.skin.getDrawable("skin/default/default-scroll");
    scrollPaneStyle.hScrollKnob = context.skin.getDrawable("skin/default/default-round-large");
    scrollPaneStyle.background = context.skin.getDrawable("skin/default/default-rect");
    scrollPaneStyle.hScroll = context.skin.getDrawable("skin/default/default-scroll");
    scrollPaneStyle.vScrollKnob = context.skin.getDrawable("skin/default/default-round-large");

    selectBoxStyle = new SelectBoxStyle();
    selectBoxStyle.font = context.skin.getFont("font_medium");
    selectBoxStyle.fontColor = Color.WHITE;
    selectBoxStyle.background = context.skin.getDrawable("skin/default/default-round");
    // Shares the scrollPaneStyle object rather than a copy, so later changes to scrollPaneStyle also apply to
    // the select box.
    selectBoxStyle.scrollStyle = scrollPaneStyle;
    // A separate List.ListStyle instance from listStyle, so changing one leaves the other unchanged.
    List.ListStyle selectList = new List.ListStyle();
    selectList.font = context.skin.getFont("font_medium");
    selectList.selection = context.skin.getDrawable("skin/default/default-select-selection");
    selectBoxStyle.listStyle = selectList;

    horizontalSplitStyle = new SplitPaneStyle();
    // Each split style sets only its handle drawable; the handle names are used exactly as given
    // here.
    horizontalSplitStyle.handle = context.skin.getDrawable("skin/default/default-splitpane-vertical");
    verticalSplitStyle = new SplitPaneStyle();
    verticalSplitStyle.handle = context.skin.getDrawable("skin/default/default-splitpane");

    windowStyle = new WindowStyle();
    windowStyle.titleFont = context.skin.getFont("font_medium");
    // Windows and dialogs share one background image; only the dialog also dims the stage behind
    // it.
    windowStyle.background = context.skin.getDrawable("skin/default/default-window");
    windowStyle.titleFontColor = Color.WHITE;

    dialogStyle = new WindowStyle();
    dialogStyle.titleFont = context.skin.getFont("font_medium");
    dialogStyle.background = context.skin.getDrawable("skin/default/default-window");
    dialogStyle.titleFontColor = Color.WHITE;
    // Same as windowStyle, plus stageBackground built from "skin/default/white" with the colour (0, 0, 0,
    // 0.45f).
    dialogStyle.stageBackground = context.skin.newDrawable("skin/default/white", new Color(0, 0, 0, 0.45f));

    horizontalSliderStyle = new Slider.SliderStyle();
    // The slider and progress styles all use the same track image; only the knob image depends on
    // orientation.
    horizontalSliderStyle.background = context.skin.getDrawable("skin/default/default-slider");
    horizontalSliderStyle.knob = context.skin.getDrawable("skin/default/default-slider-knob");

    // The vertical slider and progress styles use "default-round-large" for knob, while the
    // horizontal ones use "default-slider-knob".
    verticalSliderStyle = new Slider.SliderStyle();
    verticalSliderStyle.background = context.skin.getDrawable("skin/default/default-slider");
    verticalSliderStyle.knob = context.skin.getDrawable("skin/default/default-round-large");

    horizontalProgressStyle = new ProgressBarStyle();
    horizontalProgressStyle.background = context.skin.getDrawable("skin/default/default-slider");
    horizontalProgressStyle.knob = context.skin.getDrawable("skin/default/default-slider-knob");

    verticalProgressStyle = new ProgressBarStyle();
    verticalProgressStyle.background = context.skin.getDrawable("skin/default/default-slider");
    verticalProgressStyle.knob = context.skin.getDrawable("skin/default/default-round-large");

    labelStyle = new Label.LabelStyle();
    labelStyle.font = context.skin.getFont("font_medium");
    // Labels created with this style show white text in the shared medium font.
    labelStyle.fontColor = Color.WHITE;

    textFieldStyle = new TextField.TextFieldStyle();
    // The text field uses the same "skin/default/selection" highlight as listStyle.
    textFieldStyle.selection = context.skin.getDrawable("skin/default/selection");
    textFieldStyle.background = context.skin.getDrawable("skin/default/textfield");
    textFieldStyle.font = context.skin.getFont("font_medium");
    textFieldStyle.fontColor = Color.WHITE;
    textFieldStyle.cursor = context.skin.getDrawable("skin/default/cursor");

    checkBoxStyle = new CheckBox.CheckBoxStyle();
    // The box shows "check-on" when checked and "check-off" otherwise; the label text uses the
    // medium font in white.
    checkBoxStyle.checkboxOn = context.skin.getDrawable("skin/default/check-on");
    checkBoxStyle.checkboxOff = context.skin.getDrawable("skin/default/check-off");
    checkBoxStyle.font = context.skin.getFont("font_medium");
    checkBoxStyle.fontColor = Color.WHITE;

    listStyle = new List.ListStyle();
    // Selected and unselected rows both use white, so only the selection drawable marks the chosen
    // row.
    listStyle.fontColorUnselected = Color.WHITE;
    listStyle.selection = context.skin.getDrawable("skin/default/selection");
    listStyle.fontColorSelected = Color.WHITE;
    listStyle.font = context.skin.getFont("font_medium");

    touchpadStyle = new TouchpadStyle();
    // The touchpad knob reuses the round-large image that the scroll knobs also use.
    touchpadStyle.background = context.skin.getDrawable("skin/default/default-pane");
    touchpadStyle.knob = context.skin.getDrawable("skin/default/default-round-large");

    treeStyle = new TreeStyle();
    // The tree selection uses the same highlight image as the select box's drop-down list.
    treeStyle.minus = context.skin.getDrawable("skin/default/tree-minus");
    treeStyle.plus = context.skin.getDrawable("skin/default/tree-plus");
    treeStyle.selection = context.skin.getDrawable("skin/default/default-select-selection");
  }

  /**
   * Empty hook that loadAll() calls before the styles are built.
   */
  private void reserved() {
  }

  /**
   * The only public entry point; calling it again builds new style objects and replaces every
   * field, while widgets built earlier keep the old objects.
   */
  public void loadAll() {
    reserved();
    buildStyles();
  }
}
