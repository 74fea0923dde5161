package app.loader;

import Q.F_2;

/**
 * Loads an atlas whose page data is a separate v.m_2 asset, declared as a dependency and fetched
 * when the atlas is built.
 */
public class AtlasLoader extends n.b_2<O.l_2, AtlasLoader.AtlasParameter> {

  public AtlasLoader(n.e_2 resolver) {
    super(resolver);
  }

  @Override
  public Q.c_2<m.a_2> a(String fileName, t.a_2 file, AtlasParameter param) {
    Q.c_2<m.a_2> deps = new Q.c_2<>();
    if (param != null && param.path != null) {
      if (param != null) {
        deps.a(new m.a_2(param.path, v.m_2.class));
      }
    } else {
      deps.a(new m.a_2(file.k() + ".atlas", v.m_2.class));
    }
    return deps;
  }

  @Override
  public void c(m.d_2 manager, String fileName, t.a_2 file, AtlasParameter param) {}

  @Override
  public O.l_2 d(
      m.d_2 manager, String fileName, t.a_2 file, AtlasParameter param) {
    String path = file.k() + ".atlas";
    F_2<String, Object> props = null;
    if (param != null) {
      if (param.path != null) {
        path = param.path;
      }
      if (param.properties != null) {
        props = param.properties;
      }
    }
    // The path must match the one declared in a(), or a different asset is looked up.
    O.l_2 font = newAtlas(manager.K(path, v.m_2.class));
    if (props != null) {
      // Properties are applied before h0(file) runs.
      for (F_2.b_2<String, Object> e : props.c()) {
        font.n(e.a, e.b);
      }
    }
    font.h0(file);
    return font;
  }

  /**
   * Subclasses override this to build a different atlas type from the same pages.
   */
  protected O.l_2 newAtlas(v.m_2 pages) {
    return new O.l_2(pages);
  }

  public static class AtlasParameter extends m.b_2<O.l_2> {
    public final String path;
    public final F_2<String, Object> properties;

    public AtlasParameter() {
      this(null, null);
    }

    public AtlasParameter(String path, F_2<String, Object> properties) {
      this.path = path;
      this.properties = properties;
    }
  }
}
