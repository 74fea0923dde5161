package p;

import Q.l_2;

/**
 * Z and a0 return a long; every other method except f takes a long id.
 */
public interface b_2 extends l_2 {
  void A(long id);

  void H(long id, float rate);

  void R(long id);

  long Z(float initialDelay, float interval, float repeat);

  long a0(float delay);

  void f();

  void s(long id);

  void z(long id, float offset);
}
