package o;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

public class a_2 implements FileHandleResolver {
  @Override
  public com.badlogic.gdx.files.FileHandle resolve(String path) {
    // Delegates straight to Gdx.files.internal, passing the path unchanged.
    return Gdx.files.internal(path);
  }
}
