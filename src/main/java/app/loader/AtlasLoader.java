/*
 * Builds a Skin from a skin file plus a TextureAtlas that AssetManager loads first as a
 * dependency. The atlas path is the parameter's path if one is given; otherwise it is the skin
 * file's path with its extension replaced by ".atlas". getDependencies() and loadSync() work out
 * this path separately, and both must produce the same string. The async phase does nothing.
 * loadSync() fetches the loaded atlas, wraps it in a Skin, adds any extra named resources and then
 * reads the skin file.
 */
package app.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Loads an atlas whose page data is a separate TextureAtlas asset, declared as a dependency and fetched
 * when the atlas is built.
 */
public class AtlasLoader extends AsynchronousAssetLoader<Skin, AtlasLoader.AtlasParameter> {

  /**
   * The resolver is passed to the base loader, which uses it to turn asset names into file
   * handles.
   */
  public AtlasLoader(FileHandleResolver resolver) {
    super(resolver);
  }

  /**
   * Declares a single TextureAtlas dependency so AssetManager finishes the atlas before loadSync()
   * runs; for example "ui/menu.json" with no parameter path gives "ui/menu.atlas".
   */
  @Override
  public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AtlasParameter param) {
    Array<AssetDescriptor> deps = new Array<>();
    if (param != null && param.path != null) {
      if (param != null) {
        deps.add(new AssetDescriptor(param.path, TextureAtlas.class));
      }
    } else {
      deps.add(new AssetDescriptor(file.pathWithoutExtension() + ".atlas", TextureAtlas.class));
    }
    return deps;
  }

  /**
   * Left empty: all of the work, including creating the Skin, happens in loadSync().
   */
  @Override
  public void loadAsync(AssetManager manager, String fileName, FileHandle file, AtlasParameter param) {}

  @Override
  public Skin loadSync(
      AssetManager manager, String fileName, FileHandle file, AtlasParameter param) {
    // This default is replaced below only when the parameter has a non-null path.
    String path = file.pathWithoutExtension() + ".atlas";
    ObjectMap<String, Object> props = null;
    if (param != null) {
      if (param.path != null) {
        path = param.path;
      }
      if (param.properties != null) {
        props = param.properties;
      }
    }
    // The path must match the one declared in getDependencies(), or a different asset is looked up.
    Skin font = newAtlas(manager.get(path, TextureAtlas.class));
    if (props != null) {
      // Properties are applied before load(file) runs.
      for (ObjectMap.Entry<String, Object> e : props.entries()) {
        // Each entry is registered in the skin under its key before the file is read, so the skin
        // file can refer to these resources by name.
        font.add(e.key, e.value);
      }
    }
    font.load(file);
    return font;
  }

  /**
   * Overridable hook that turns the loaded atlas into the Skin instance; subclasses can return
   * their own Skin type here.
   */
  protected Skin newAtlas(TextureAtlas pages) {
    return new Skin(pages);
  }

  /**
   * Both fields are final and set only through the constructors; a null field falls back to the
   * default atlas path or to adding no extra resources.
   */
  public static class AtlasParameter extends AssetLoaderParameters<Skin> {
    public final String path;
    public final ObjectMap<String, Object> properties;

    /**
     * Equivalent to passing no parameter: the ".atlas" file next to the skin file is used and no
     * resources are added.
     */
    public AtlasParameter() {
      this(null, null);
    }

    public AtlasParameter(String path, ObjectMap<String, Object> properties) {
      this.path = path;
      this.properties = properties;
    }
  }
}
