/*
 * Builds a TextureAtlas in two steps. getDependencies() parses the atlas file into
 * TextureAtlasData and declares one Texture dependency per page. load() then takes each loaded
 * page texture from AssetManager, attaches it to its page and builds the atlas. The parsed data is
 * kept in a field between the two calls, so they must run in that order for the same file.
 */
package app.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.utils.Array;

public class ModelLoader extends SyncAssetLoader<TextureAtlas, ModelLoader.ModelParameter> {

  /**
   * Parsed in getDependencies() and consumed in load(), so getDependencies() must run first for the same file.
   */
  TextureAtlasData modelData;

  public ModelLoader(FileHandleResolver resolver) {
    super(resolver);
  }

  @Override
  public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, ModelParameter param) {
    // Page image files are resolved relative to the directory that holds the atlas file.
    FileHandle imgDir = file.parent();
    if (param != null) {
      // flip comes only from the parameter; without one it is false.
      modelData = new TextureAtlasData(file, imgDir, param.flip);
    } else {
      modelData = new TextureAtlasData(file, imgDir, false);
    }
    Array<AssetDescriptor> deps = new Array<>();
    for (TextureAtlasData.Page page : modelData.getPages()) {
      // Each page's format, mipmap flag and min/mag filters are copied into the texture request;
      // wrap stays at the FontParameter defaults (ClampToEdge).
      app.loader.FontLoader.FontParameter params = new FontLoader.FontParameter();
      params.format = page.format;
      params.mipMaps = page.useMipMaps;
      params.minFilter = page.minFilter;
      params.magFilter = page.magFilter;
      deps.add(new AssetDescriptor(page.textureFile, Texture.class, params));
    }
    return deps;
  }

  @Override
  public TextureAtlas load(AssetManager manager, String fileName, FileHandle file, ModelParameter param) {
    for (TextureAtlasData.Page page : modelData.getPages()) {
      // Turns backslashes into forward slashes before the lookup; a page file stored as
      // "img\\a.png" is fetched as "img/a.png".
      page.texture = manager.get(page.textureFile.path().replaceAll("\\\\", "/"), Texture.class);
    }
    TextureAtlas attlas = new TextureAtlas(modelData);
    // Clearing the field means a load() call without a preceding getDependencies() fails instead
    // of reusing an older file's pages.
    modelData = null;
    return attlas;
  }

  public static class ModelParameter extends AssetLoaderParameters<TextureAtlas> {
    /**
     * Passed to TextureAtlasData when the file is parsed; only getDependencies() reads it.
     */
    public boolean flip = false;
  }
}
