package app.loader;

public class FontLoader extends n.b_2<u.m_2, FontLoader.FontParameter> {

  public static class FontData {
    String path;
    u.p_2 data;
    u.m_2 texture;
  }

  /**
   * One shared instance is filled by c() and read by d(), so loads through this loader must not
   * overlap.
   */
  FontData fontData = new FontData();

  public FontLoader(n.e_2 resolver) {
    super(resolver);
  }

  @Override
  public Q.c_2<m.a_2> a(
      String fileName, t.a_2 file, FontParameter parameter) {
    return null;
  }

  @Override
  public void c(
      m.d_2 manager, String fileName, t.a_2 file, FontParameter parameter) {
    fontData.path = fileName;
    // Without supplied data, it is built from the file, using the parameter's format and mip-map
    // flag when a parameter exists.
    if (parameter == null || parameter.data == null) {
      u.k_2.c_2 format = null;
      boolean genMipMaps = false;
      fontData.texture = null;
      if (parameter != null) {
        format = parameter.format;
        genMipMaps = parameter.mipMaps;
        fontData.texture = parameter.texture;
      }
      fontData.data = u.p_2.a_2.a(file, format, genMipMaps);
    } else {
      fontData.data = parameter.data;
      fontData.texture = parameter.texture;
    }
    // When d() is false, a() runs here in c(), before d() creates or updates the texture.
    if (!fontData.data.d()) {
      fontData.data.a();
    }
  }

  @Override
  public u.m_2 d(
      m.d_2 manager, String fileName, t.a_2 file, FontParameter parameter) {
    if (fontData == null) return null;
    u.m_2 texture = fontData.texture;
    // A supplied texture is refilled with the new data instead of being replaced.
    if (texture != null) {
      texture.s0(fontData.data);
    } else {
      texture = new u.m_2(fontData.data);
    }
    // Without a parameter, filters and wrap stay as the texture set them.
    if (parameter != null) {
      texture.c0(parameter.minFilter, parameter.magFilter);
      texture.e0(parameter.uWrap, parameter.vWrap);
    }
    return texture;
  }

  public static class FontParameter extends m.b_2<u.m_2> {
    public u.k_2.c_2 format;
    public boolean mipMaps = false;
    public u.m_2.b_2 minFilter = u.m_2.b_2.Nearest;
    /**
     * These copy minFilter and uWrap at construction; later changes to those fields do not carry
     * over.
     */
    public u.m_2.b_2 magFilter = minFilter;
    public u.m_2.c_2 uWrap = u.m_2.c_2.ClampToEdge;
    public u.m_2.c_2 vWrap = uWrap;
    public u.m_2 texture;
    public u.p_2 data;
  }
}
