package app.ui;

import O.j_2;
import O.k_2;
import O.m_2;
import O.n_2;
import O.p_2;
import O.q_2;
import O.s_2;
import O.t_2;
import O.x_2;

import app.game.GameScreen;

/**
 * Builds the UI styles from context.skin. Every style field stays null until loadAll() runs.
 */
public class SkinDefaults {

  public O.a_2.b_2 buttonStyle;
  public O.a_2.b_2 buttonDownStyle;
  public p_2.a_2 textButtonStyle;
  public p_2.a_2 checkBoxStyle;
  public j_2.d_2 listStyle;
  public k_2 selectBoxStyle;
  public n_2 horizontalSplitStyle;
  public n_2 verticalSplitStyle;
  public x_2 windowStyle;
  public x_2 dialogStyle;
  public O.i_2 horizontalSliderStyle;
  public O.i_2 verticalSliderStyle;
  public m_2 horizontalProgressStyle;
  public m_2 verticalProgressStyle;
  public O.g_2.a_2 labelStyle;
  public q_2.f_2 textFieldStyle;
  public O.c_2 checkStyle;

  public O.h_2 scrollPaneStyle;
  public s_2 paneStyle;
  public t_2 treeStyle;

  /**
   * The skin must be set on context before loadAll(), because every style reads from it.
   */
  private GameScreen context;

  public SkinDefaults(GameScreen context) {
    this.context = context;
  }

  /**
   * All text styles share the "font_medium" font, and most colours use u.b_2.e, so changing either
   * affects every widget built from these styles.
   */
  private void buildStyles() {
    buttonStyle = new O.a_2.b_2();
    buttonStyle.b = context.skin.I("skin/default/default-round-down");
    buttonStyle.a = context.skin.I("skin/default/default-round");

    // Matches buttonStyle except that f is also set to the down image.
    buttonDownStyle = new O.a_2.b_2();
    buttonDownStyle.b = context.skin.I("skin/default/default-round-down");
    buttonDownStyle.a = context.skin.I("skin/default/default-round");
    buttonDownStyle.f = context.skin.I("skin/default/default-round-down");

    textButtonStyle = new p_2.a_2();
    textButtonStyle.b = context.skin.I("skin/default/default-round-down");
    textButtonStyle.a = context.skin.I("skin/default/default-round");
    textButtonStyle.p = context.skin.K("font_medium");
    textButtonStyle.q = u.b_2.e;

    // Same pieces as textButtonStyle, plus f set to the down image and r set to a second colour.
    checkBoxStyle = new p_2.a_2();
    checkBoxStyle.b = context.skin.I("skin/default/default-round-down");
    checkBoxStyle.a = context.skin.I("skin/default/default-round");
    checkBoxStyle.f = context.skin.I("skin/default/default-round-down");
    checkBoxStyle.p = context.skin.K("font_medium");
    checkBoxStyle.q = u.b_2.e;
    checkBoxStyle.r = u.b_2.F;

    listStyle = new j_2.d_2();
    listStyle.e = context.skin.I("skin/default/default-scroll");
    listStyle.d = context.skin.I("skin/default/default-round-large");
    listStyle.a = context.skin.I("skin/default/default-rect");
    listStyle.c = context.skin.I("skin/default/default-scroll");
    listStyle.f = context.skin.I("skin/default/default-round-large");

    selectBoxStyle = new k_2();
    selectBoxStyle.a = context.skin.K("font_medium");
    selectBoxStyle.b = u.b_2.e;
    selectBoxStyle.c = context.skin.I("skin/default/default-round");
    // Shares the listStyle object rather than a copy, so later changes to listStyle also apply to
    // the select box.
    selectBoxStyle.d = listStyle;
    // A separate O.h_2 instance from scrollPaneStyle, so changing one leaves the other unchanged.
    O.h_2 selectList = new O.h_2();
    selectList.a = context.skin.K("font_medium");
    selectList.d = context.skin.I("skin/default/default-select-selection");
    selectBoxStyle.e = selectList;

    horizontalSplitStyle = new n_2();
    horizontalSplitStyle.a = context.skin.I("skin/default/default-splitpane-vertical");
    verticalSplitStyle = new n_2();
    verticalSplitStyle.a = context.skin.I("skin/default/default-splitpane");

    windowStyle = new x_2();
    windowStyle.b = context.skin.K("font_medium");
    windowStyle.a = context.skin.I("skin/default/default-window");
    windowStyle.c = u.b_2.e;

    dialogStyle = new x_2();
    dialogStyle.b = context.skin.K("font_medium");
    dialogStyle.a = context.skin.I("skin/default/default-window");
    dialogStyle.c = u.b_2.e;
    // Same as windowStyle, plus d built from "skin/default/white" with the colour (0, 0, 0,
    // 0.45f).
    dialogStyle.d = context.skin.j0("skin/default/white", new u.b_2(0, 0, 0, 0.45f));

    horizontalSliderStyle = new O.i_2();
    horizontalSliderStyle.a = context.skin.I("skin/default/default-slider");
    horizontalSliderStyle.b = context.skin.I("skin/default/default-slider-knob");

    // The vertical slider and progress styles use "default-round-large" for b, while the
    // horizontal ones use "default-slider-knob".
    verticalSliderStyle = new O.i_2();
    verticalSliderStyle.a = context.skin.I("skin/default/default-slider");
    verticalSliderStyle.b = context.skin.I("skin/default/default-round-large");

    horizontalProgressStyle = new m_2();
    horizontalProgressStyle.a = context.skin.I("skin/default/default-slider");
    horizontalProgressStyle.b = context.skin.I("skin/default/default-slider-knob");

    verticalProgressStyle = new m_2();
    verticalProgressStyle.a = context.skin.I("skin/default/default-slider");
    verticalProgressStyle.b = context.skin.I("skin/default/default-round-large");

    labelStyle = new O.g_2.a_2();
    labelStyle.a = context.skin.K("font_medium");
    labelStyle.b = u.b_2.e;

    textFieldStyle = new q_2.f_2();
    textFieldStyle.i = context.skin.I("skin/default/selection");
    textFieldStyle.e = context.skin.I("skin/default/textfield");
    textFieldStyle.a = context.skin.K("font_medium");
    textFieldStyle.b = u.b_2.e;
    textFieldStyle.h = context.skin.I("skin/default/cursor");

    checkStyle = new O.c_2();
    checkStyle.z = context.skin.I("skin/default/check-on");
    checkStyle.A = context.skin.I("skin/default/check-off");
    checkStyle.p = context.skin.K("font_medium");
    checkStyle.q = u.b_2.e;

    scrollPaneStyle = new O.h_2();
    scrollPaneStyle.c = u.b_2.e;
    scrollPaneStyle.d = context.skin.I("skin/default/selection");
    scrollPaneStyle.b = u.b_2.e;
    scrollPaneStyle.a = context.skin.K("font_medium");

    paneStyle = new s_2();
    paneStyle.a = context.skin.I("skin/default/default-pane");
    paneStyle.b = context.skin.I("skin/default/default-round-large");

    treeStyle = new t_2();
    treeStyle.b = context.skin.I("skin/default/tree-minus");
    treeStyle.a = context.skin.I("skin/default/tree-plus");
    treeStyle.c = context.skin.I("skin/default/default-select-selection");
  }

  private void reserved() {
  }

  /**
   * Each call creates new style objects, and widgets holding the earlier ones keep them.
   */
  public void loadAll() {
    reserved();
    buildStyles();
  }
}
