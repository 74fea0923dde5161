package o;

import l.i_2;

import app.loader.e_2;

public class a_2 implements e_2 {
  @Override
  public t.a_2 a(String path) {
    // Delegates straight to i_2.e.c, passing the path unchanged.
    return i_2.e.c(path);
  }
}
