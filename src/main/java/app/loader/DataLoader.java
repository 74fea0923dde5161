package app.loader;

public class DataLoader extends n.b_2<p.b_2, DataLoader.DataParameter> {

  public DataLoader(n.e_2 resolver) {
    super(resolver);
  }

  @Override
  public Q.c_2<m.a_2> a(String fileName, t.a_2 file, DataParameter parameter) {
    return null;
  }

  /**
   * Holds one pending result between c() and d(), so this loader handles one load at a time.
   */
  private p.b_2 data;

  @Override
  public void c(m.d_2 manager, String fileName, t.a_2 file, DataParameter parameter) {
    data = l.i_2.c.t(file);
  }

  @Override
  public p.b_2 d(
      m.d_2 manager, String fileName, t.a_2 file, DataParameter parameter) {
    p.b_2 d = data;
    // Cleared after handing out, so a second d() without a new c() returns null.
    data = null;
    return d;
  }

  public static class DataParameter extends m.b_2<p.b_2> {}
}
