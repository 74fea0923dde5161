package app.loader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class DataLoader extends AsynchronousAssetLoader<Sound, DataLoader.DataParameter> {

  public DataLoader(FileHandleResolver resolver) {
    super(resolver);
  }

  @Override
  public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, DataParameter parameter) {
    return null;
  }

  /**
   * Holds one pending result between loadAsync() and loadSync(), so this loader handles one load at a time.
   */
  private Sound data;

  @Override
  public void loadAsync(AssetManager manager, String fileName, FileHandle file, DataParameter parameter) {
    data = Gdx.audio.newSound(file);
  }

  @Override
  public Sound loadSync(
      AssetManager manager, String fileName, FileHandle file, DataParameter parameter) {
    Sound d = data;
    // Cleared after handing out, so a second loadSync() without a new loadAsync() returns null.
    data = null;
    return d;
  }

  public static class DataParameter extends AssetLoaderParameters<Sound> {}
}
