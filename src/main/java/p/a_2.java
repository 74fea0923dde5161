/*
 * Declares a disposable interface with seven abstract methods and a nested one-method callback
 * interface.
 */
package p;

import com.badlogic.gdx.utils.Disposable;

public interface a_2 extends Disposable {
  void S(float speed);

  void X();

  void f();

  void m(boolean visible);

  void p(a_3 listener);

  void q(float scale);

  boolean x();

  interface a_3 {
    void a(a_2 actor);
  }
}
