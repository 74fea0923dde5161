package app.render;

import app.game.GameScreen;

import J.n_2;

import v.m_2;

/**
 * Draws packed atlas regions, rescaled to the requested size and shifted by their packing offsets.
 */
public class GhoulRenderer {
  /**
   * Reused by every culling check, so drawing allocates no rectangle per call.
   */
  private n_2 scratchRect = new n_2();
  private GameScreen game;

  public GhoulRenderer(GameScreen game) {
    this.game = game;
  }

  /** The pivot is a ratio between zero and one, where the first and last are the opposite ends of a dimension. */
  public void drawScaled(m_2.a_2 texture, float x, float y, float width, float height, float pivotX, float pivotY, float angle, n_2 clipRect) {
    // Negative sizes are only reported; the draw still goes ahead.
    if (width < 0 || height < 0) {
      System.out.println("should not happen in GhoulRenderer");
    }
    // Culls only for a centred pivot. A square rotated about its centre reaches about 0.21 of its
    // side beyond each edge, which the quarter margin covers. Width 100 gives a box from x - 25,
    // 150 wide.
    if (clipRect != null && pivotX == 0.5f && pivotY == 0.5f) {
      float margin = 0.25f;
      scratchRect.c(x - width * margin, y - height * margin, width * (1 + 2 * margin), height * (1 + 2 * margin));
      if (!clipRect.b(scratchRect)) {
        return;
      }
    }
    // Maps frame units to draw units. Width 64 over texture.n 32 gives 2, so offset j 3 shifts by
    // 6 and packed width l 20 draws 40 wide.
    float ratioX = width / texture.n;
    float ratioY = height / texture.o;
    float offsetX = texture.j;
    float offsetY = texture.k;
    float packedWidth = ratioX * texture.l;
    float packedHeight = ratioY * texture.m;
    // The pivot point is measured from the shifted packed corner, so the offset is subtracted from
    // it.
    game.batch.l(texture, x + ratioX * offsetX, y + ratioY * offsetY,
        width * pivotX - ratioX * offsetX, height * pivotY - ratioY * offsetY, packedWidth, packedHeight, 1, 1, angle);
  }

  /** Like drawScaled, but optionally mirrored on either axis, and culled with a wider margin. */
  public void drawFlipped(m_2.a_2 texture, float x, float y, float width, float height, float pivotX, float pivotY, boolean flipX, boolean flipY, float angle, n_2 clipRect) {
    if (width < 0 || height < 0) {
      System.out.println("should not happen in GhoulRenderer");
    }
    if (clipRect != null) {
      float factor = 2;
      // Culls with a margin of two sizes on each side, five sizes in all, whatever the pivot.
      // Width 10 gives a box from x - 20, 50 wide.
      scratchRect.c(x - factor * width, y - factor * height, (2 * factor + 1) * width, (2 * factor + 1) * height);
      if (!clipRect.b(scratchRect)) {
        return;
      }
    }
    float ratioX = width / texture.n;
    float ratioY = height / texture.o;
    float posX;
    float packedWidth;
    if (flipX) {
      // Moves the offset to the far margin, starts at the far edge and draws with a negative
      // width. With ratio 1, n 32, l 20 and j 3, posX is x + 29 and the region spans x + 9 to x +
      // 29.
      posX = x + ratioX * (texture.n - texture.l - texture.j) + ratioX * texture.l;
      packedWidth = -ratioX * texture.l;
    } else {
      posX = x + ratioX * texture.j;
      packedWidth = ratioX * texture.l;
    }
    float posY;
    float packedHeight;
    if (flipY) {
      posY = y + ratioY * (texture.o - texture.m - texture.k) + ratioY * texture.m;
      packedHeight = -ratioY * texture.m;
    } else {
      posY = y + ratioY * texture.k;
      packedHeight = ratioY * texture.m;
    }
    float scaleX = width * pivotX - ratioX * texture.j;
    float scaleY = height * pivotY - ratioY * texture.k;
    // Negated along with the extent so the pivot point lands on the mirrored side.
    if (flipX) {
      scaleX = -scaleX;
    }
    if (flipY) {
      scaleY = -scaleY;
    }
    game.batch.l(texture, posX, posY, scaleX, scaleY, packedWidth, packedHeight, 1, 1, angle);
  }

  /** Draws the region at its packed offset, without rotation. */
  public void drawRect(m_2.a_2 texture, float x, float y, float width, float height, n_2 clipRect) {
    if (width < 0 || height < 0) {
      System.out.println("should not happen in GhoulRenderer");
    }
    if (clipRect != null) {
      // No margin here, since these draws are not rotated and the exact box suffices.
      scratchRect.c(x, y, width, height);
      if (!clipRect.b(scratchRect)) {
        return;
      }
    }
    float ratioX = width / texture.n;
    float ratioY = height / texture.o;
    float posX = x + ratioX * texture.j;
    float posY = y + ratioY * texture.k;
    float packedWidth = ratioX * texture.l;
    float packedHeight = ratioY * texture.m;
    game.batch.o(texture, posX, posY, packedWidth, packedHeight);
  }

  /** Like drawRect, but optionally mirrored on either axis. */
  public void drawFlippedRect(m_2.a_2 texture, float x, float y, float width, float height, boolean flipX, boolean flipY, n_2 clipRect) {
    if (width < 0 || height < 0) {
      System.out.println("should not happen in GhoulRenderer");
    }
    if (clipRect != null) {
      scratchRect.c(x, y, width, height);
      if (!clipRect.b(scratchRect)) {
        return;
      }
    }
    float ratioX = width / texture.n;
    float ratioY = height / texture.o;
    float posX, packedWidth;
    if (flipX) {
      posX = x + ratioX * (texture.n - texture.l - texture.j) + ratioX * texture.l;
      packedWidth = -ratioX * texture.l;
    } else {
      posX = x + ratioX * texture.j;
      packedWidth = ratioX * texture.l;
    }
    float posY, packedHeight;
    if (flipY) {
      posY = y + ratioY * (texture.o - texture.m - texture.k) + ratioY * texture.m;
      packedHeight = -ratioY * texture.m;
    } else {
      posY = y + ratioY * texture.k;
      packedHeight = ratioY * texture.m;
    }
    game.batch.o(texture, posX, posY, packedWidth, packedHeight);
  }

  /**
   * Like drawFlippedRect, but draws only a sub-range of the region's texture coordinates, given as fractions;
   * flipping Y mirrors that range.
   */
  public void drawTinted(m_2.a_2 texture, float x, float y, float width, float height, float from, float to, boolean flipX, boolean flipY, n_2 clipRect) {
    if (width < 0 || height < 0) {
      System.out.println("should not happen in GhoulRenderer");
    }
    if (clipRect != null) {
      scratchRect.c(x, y, width, height);
      if (!clipRect.b(scratchRect)) {
        return;
      }
    }
    float ratioX = width / texture.n;
    float ratioY = height / texture.o;
    float posX, packedWidth;
    if (flipX) {
      posX = x + ratioX * (texture.n - texture.l - texture.j) + ratioX * texture.l;
      packedWidth = -ratioX * texture.l;
    } else {
      posX = x + ratioX * texture.j;
      packedWidth = ratioX * texture.l;
    }
    float posY, packedHeight, u, v;
    if (flipY) {
      posY = y + ratioY * (texture.o - texture.m - texture.k) + ratioY * texture.m;
      packedHeight = -ratioY * texture.m;
      // Flipping Y mirrors the range: from 0.2 and to 0.5 become 0.5 and 0.8.
      u = 1 - to;
      v = 1 - from;
    } else {
      posY = y + ratioY * texture.k;
      packedHeight = ratioY * texture.m;
      u = from;
      v = to;
    }
    // Fractions interpolate between texture.j() and texture.i(). With j() 0.1, i() 0.3 and u 0.5
    // this gives 0.2. texture.g() and texture.h() pass through unchanged.
    float coordFrom = texture.j() + u * (texture.i() - texture.j());
    float coordTo = texture.j() + v * (texture.i() - texture.j());
    game.batch.U(texture.f(), posX, posY, packedWidth, packedHeight, texture.g(), coordFrom, texture.h(), coordTo);
  }
}
