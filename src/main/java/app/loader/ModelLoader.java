package app.loader;

public class ModelLoader extends SyncAssetLoader<v.m_2, ModelLoader.ModelParameter> {

  /**
   * Parsed in a() and consumed in load(), so a() must run first for the same file.
   */
  v.m_2.c_2 modelData;

  public ModelLoader(n.e_2 resolver) {
    super(resolver);
  }

  @Override
  public Q.c_2<m.a_2> a(String fileName, t.a_2 file, ModelParameter param) {
    t.a_2 imgDir = file.i();
    if (param != null) {
      // reloadable comes only from the parameter; without one it is false.
      modelData = new v.m_2.c_2(file, imgDir, param.reloadable);
    } else {
      modelData = new v.m_2.c_2(file, imgDir, false);
    }
    Q.c_2<m.a_2> deps = new Q.c_2<>();
    for (v.m_2.c_2.p_2 page : modelData.a()) {
      app.loader.FontLoader.FontParameter params = new FontLoader.FontParameter();
      params.format = page.g;
      params.mipMaps = page.f;
      params.minFilter = page.h;
      params.magFilter = page.i;
      // Each page image becomes a dependency, loaded with that page's format, mip-map and filter
      // settings.
      deps.a(new m.a_2(page.b, u.m_2.class, params));
    }
    return deps;
  }

  @Override
  public v.m_2 load(m.d_2 manager, String fileName, t.a_2 file, ModelParameter param) {
    for (v.m_2.c_2.p_2 page : modelData.a()) {
      // The regex "\\\\" matches one literal backslash, so every backslash in the page path
      // becomes a forward slash.
      page.c = manager.K(page.b.j().replaceAll("\\\\", "/"), u.m_2.class);
    }
    v.m_2 attlas = new v.m_2(modelData);
    // Cleared so the next load cannot reuse this file's parsed data.
    modelData = null;
    return attlas;
  }

  public static class ModelParameter extends m.b_2<v.m_2> {
    public boolean reloadable = false;
  }
}
