/*
 * Loads a Texture in two phases that share one FontData holder. loadAsync() resolves the
 * TextureData, either the one passed in the parameter or one read from the file with the requested
 * format and mipmap flag, and prepares it if it is not already prepared. loadSync() then uploads
 * that data, either into a Texture passed in the parameter or into a new Texture. It applies
 * filter and wrap settings only when a parameter is present. Because the holder is an instance
 * field, each loadAsync() must be followed by its own loadSync() before the next load starts.
 */
package app.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.utils.Array;

public class FontLoader extends AsynchronousAssetLoader<Texture, FontLoader.FontParameter> {

  /**
   * Carries the resolved data and the optional target texture from loadAsync() to loadSync().
   */
  public static class FontData {
    String path;
    TextureData data;
    Texture texture;
  }

  /**
   * One shared instance is filled by loadAsync() and read by loadSync(), so loads through this loader must not
   * overlap.
   */
  FontData fontData = new FontData();

  public FontLoader(FileHandleResolver resolver) {
    super(resolver);
  }

  /**
   * No dependencies are declared, so AssetManager goes straight to loadAsync().
   */
  @Override
  public Array<AssetDescriptor> getDependencies(
      String fileName, FileHandle file, FontParameter parameter) {
    return null;
  }

  @Override
  public void loadAsync(
      AssetManager manager, String fileName, FileHandle file, FontParameter parameter) {
    fontData.path = fileName;
    // A TextureData supplied in the parameter is used as is, and format and mipMaps are ignored;
    // otherwise the data is read from the file.
    if (parameter == null || parameter.data == null) {
      Format format = null;
      boolean genMipMaps = false;
      // Reset on every load, so a texture target left over from a previous load is not reused by
      // mistake.
      fontData.texture = null;
      if (parameter != null) {
        format = parameter.format;
        genMipMaps = parameter.mipMaps;
        fontData.texture = parameter.texture;
      }
      fontData.data = TextureData.Factory.loadFromFile(file, format, genMipMaps);
    } else {
      fontData.data = parameter.data;
      fontData.texture = parameter.texture;
    }
    // When isPrepared() is false, prepare() runs here in loadAsync(), before loadSync() creates or updates the texture.
    if (!fontData.data.isPrepared()) {
      fontData.data.prepare();
    }
  }

  @Override
  public Texture loadSync(
      AssetManager manager, String fileName, FileHandle file, FontParameter parameter) {
    if (fontData == null) return null;
    Texture texture = fontData.texture;
    // A texture given in the parameter is reloaded with the new data in place, so code that
    // already holds that Texture object sees the new image.
    if (texture != null) {
      texture.load(fontData.data);
    } else {
      texture = new Texture(fontData.data);
    }
    // Without a parameter, filter and wrap keep whatever the Texture already has.
    if (parameter != null) {
      texture.setFilter(parameter.minFilter, parameter.magFilter);
      texture.setWrap(parameter.uWrap, parameter.vWrap);
    }
    return texture;
  }

  /**
   * Options for one texture load; texture and data are optional targets and sources that bypass
   * the file-based path.
   */
  public static class FontParameter extends AssetLoaderParameters<Texture> {
    public Format format;
    public boolean mipMaps = false;
    public TextureFilter minFilter = TextureFilter.Nearest;
    /**
     * These initialisers copy the value at construction time, so magFilter starts as Nearest;
     * assigning minFilter later leaves magFilter unchanged, and the same holds for vWrap and
     * uWrap.
     */
    public TextureFilter magFilter = minFilter;
    public TextureWrap uWrap = TextureWrap.ClampToEdge;
    public TextureWrap vWrap = uWrap;
    public Texture texture;
    public TextureData data;
  }
}
