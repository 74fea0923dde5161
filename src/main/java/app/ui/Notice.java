package app.ui;

public class Notice {

  /**
   * A single label is shared by every notice, so show() replaces whatever is showing.
   */
  private static O.g_2 current;

  public static void hide() {
    // Does nothing before the first show().
    if (current == null) {
      return;
    }
    current.p();
    current.k(
        N.a_2.o(
            N.a_2.g(0.2f),
            N.a_2.k()));
  }

  public static void show(String text, O.g_2.a_2 style,
      M.e_2 group, float x, float y, u.b_2 color) {
    if (current == null) {
      current = new O.g_2("", style);
    }
    current.p();
    current.a0();
    current.H0(style);
    current.I0(text);
    current.F0(1);
    current.A0();
    // x is the centre: with width 100 and x 300, the left edge is at 250.
    current.l0(x - current.J() / 2f, y);
    current.h0(color);
    current.k(
        N.a_2.o(
            N.a_2.d(2f),
            N.a_2.g(0.5f)));
    current.s0(M.i_2.disabled);
    group.y0(current);
  }
}
