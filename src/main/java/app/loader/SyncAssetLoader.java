package app.loader;

/**
 * A loader that builds its asset in a single load() call.
 */
public abstract class SyncAssetLoader<T, P extends m.b_2<T>>
    extends n.a_2<T, P> {

  public SyncAssetLoader(n.e_2 resolver) {
    super(resolver);
  }

  public abstract T load(m.d_2 manager, String fileName, t.a_2 file, P parameter);
}
