/*
 * Base for synchronous asset loaders here. It redeclares load() as abstract on top of the
 * library's SynchronousAssetLoader, so every subclass, such as ModelLoader, must supply it, and it
 * passes the resolver straight through.
 */
package app.loader;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public abstract class SyncAssetLoader<T, P extends AssetLoaderParameters<T>>
    extends SynchronousAssetLoader<T, P> {

  public SyncAssetLoader(FileHandleResolver resolver) {
    super(resolver);
  }

  public abstract T load(AssetManager manager, String fileName, FileHandle file, P parameter);
}
