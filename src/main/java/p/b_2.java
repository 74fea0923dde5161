/*
 * Declares a disposable interface of eight abstract methods, most of which take or return a long.
 */
package p;

import com.badlogic.gdx.utils.Disposable;

public interface b_2 extends Disposable {
  void A(long id);

  void H(long id, float rate);

  void R(long id);

  long Z(float volume, float pitch, float pan);

  long a0(float volume);

  void f();

  void s(long id);

  void z(long id, float offset);
}
