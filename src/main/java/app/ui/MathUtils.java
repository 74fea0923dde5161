/*
 * Static helpers for degree-based angles and distances, wrap-around arithmetic on a ring of size
 * nTiles, random version-4-style identifier strings, and a polygon-versus-circle overlap test
 * built on Intersector and Polygon.contains.
 */
package app.ui;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;

public final class MathUtils {

  /**
   * atan2 gives -180 to 180 degrees; adding 360 and taking % 360 maps this to 0 up to 360, so (0,
   * -1) gives -90, which becomes 270.
   */
  public static float angleOf(float x, float y) {
    double a = Math.toDegrees(
        Math.atan2(y, x));
    double b = (a + 360) % 360;
    return (float) b;
  }

  public static float angleBetween(float x1, float y1, float x2, float y2) {
    return angleOf(x2 - x1, y2 - y1);
  }

  public static float distance(float x1, float y1, float x2, float y2) {
    double a = Math.pow(x2 - x1, 2);
    double b = Math.pow(y2 - y1, 2);
    return (float) Math.sqrt(a + b);
  }

  private final static char[] DIGITS = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();

  /**
   * Fills 36 characters, with dashes at 8, 13, 18 and 23 and '4' at 14; each other slot is a
   * random hex digit. Position 19 is limited to 8, 9, a or b by (r & 0x3) | 0x8. Randomness comes
   * from Math.random.
   */
  public static String randomUuid() {
    int r;
    char[] buf = new char[36];
    buf[8] = buf[13] = buf[18] = buf[23] = '-';
    buf[14] = '4';// version 4
    for (int i = 0; i < 36; ++i) {
      if (buf[i] == 0) {
        r = (int) (Math.random() * 16);
        buf[i] = DIGITS[i == 19 ? (r & 0x3) | 0x8 : r & 0xf];
      }
    }
    return new String(buf);
  }

  /**
   * Moves v towards vT by fraction p of the wrapped distance; with v = 2, vT = 5, f = 10 and p =
   * 0.5, d = 3 and the result is 3.5. The final % f keeps Java's sign, so a negative sum stays
   * negative.
   */
  public static float bounce(float v, float vT, float f, float p) {
    float d = wrapDistance(v, vT, f);
    float q = v > vT ? -d : d;
    float out = v + (q * p);
    return out % f;
  }

  /**
   * Shorter of the two ways round the ring; from 1 to 9 with nTiles 10 this is min(2, 8) = 2.
   */
  public static float wrapDistance(float from, float to, float nTiles) {
    return Math.min(
        floatMod(from - to, nTiles),
        floatMod(to - from, nTiles));
  }

  /**
   * Java's % keeps the sign of the dividend, so -3 % 10 is -3; adding nTiles gives 7, a result in
   * 0 up to nTiles.
   */
  public static float floatMod(float tile, float nTiles) {
    float z = tile % nTiles;
    return (z < 0) ? z + nTiles : z;
  }

  public static int intMod(int tile, int nTiles) {
    int z = tile % nTiles;
    return (z < 0) ? z + nTiles : z;
  }

  /**
   * r >> 31 is -1 (all bits set) when r is negative and 0 otherwise, so len is added only for
   * negative remainders: i = -1 and len = 5 gives 4. This assumes len is positive.
   */
  public static int wrapIndex(int i, int len) {
    int r = i % len;
    return r + (len & (r >> 31));
  }

  /**
   * Each edge, including the closing edge from the last vertex back to the first, is tested with
   * the centre and squared radius. If none hits, the result is polygon.contains at the centre.
   */
  public static boolean collides(Polygon polygon, Circle body) {
    Vector2 center = new Vector2();
    Vector2 prev = new Vector2();
    Vector2 cur = new Vector2();
    // The array holds x, y pairs with position and rotation already applied, so the loop steps by
    // 2.
    float[] p = polygon.getTransformedVertices();

    center.set(body.x, body.y);
    float r = body.radius;
    float r2 = r * r;

    for (int i = 0; i < p.length; i += 2) {
      if (i == 0) {
        if (Intersector.intersectSegmentCircle(
            prev.set(p[p.length - 2], p[p.length - 1]),
            cur.set(p[i], p[i + 1]),
            center,
            r2)) {
          return true;
        }
      } else {
        if (Intersector.intersectSegmentCircle(
            prev.set(p[i - 2], p[i - 1]),
            cur.set(p[i], p[i + 1]),
            center,
            r2)) {
          return true;
        }
      }
    }
    // Handles a circle lying wholly inside the polygon, which touches no edge.
    return polygon.contains(body.x, body.y);
  }

  /**
   * Computed in double precision and narrowed to float.
   */
  public static float cosDeg(float degrees) {
    return (float) Math.cos(
        Math.toRadians(degrees));
  }

  public static float sinDeg(float degrees) {
    return (float) Math.sin(
        Math.toRadians(degrees));
  }
}
