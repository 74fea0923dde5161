package app.render;

import app.game.GameScreen;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Draws packed atlas regions, rescaled to the requested size and shifted by their packing offsets.
 */
public class GhoulRenderer {
  /**
   * Reused by every culling check, so drawing allocates no rectangle per call.
   */
  private Rectangle scratchRect = new Rectangle();
  private GameScreen game;

  public GhoulRenderer(GameScreen game) {
    this.game = game;
  }

  /** The pivot is a ratio between zero and one, where the first and last are the opposite ends of a dimension. */
  public void drawScaled(TextureAtlas.AtlasRegion texture, float x, float y, float width, float height, float pivotX, float pivotY, float angle, Rectangle clipRect) {
    // Negative sizes are only reported; the draw still goes ahead.
    if (width < 0 || height < 0) {
      System.out.println("should not happen in GhoulRenderer");
    }
    // Culls only for a centred pivot. A square rotated about its centre reaches about 0.21 of its
    // side beyond each edge, which the quarter margin covers. Width 100 gives a box from x - 25,
    // 150 wide.
    if (clipRect != null && pivotX == 0.5f && pivotY == 0.5f) {
      float margin = 0.25f;
      scratchRect.set(x - width * margin, y - height * margin, width * (1 + 2 * margin), height * (1 + 2 * margin));
      if (!clipRect.overlaps(scratchRect)) {
        return;
      }
    }
    // Maps frame units to draw units. Width 64 over texture.originalWidth 32 gives 2, so offsetX 3 shifts by
    // 6 and packedWidth 20 draws 40 wide.
    float ratioX = width / texture.originalWidth;
    float ratioY = height / texture.originalHeight;
    float offsetX = texture.offsetX;
    float offsetY = texture.offsetY;
    float packedWidth = ratioX * texture.packedWidth;
    float packedHeight = ratioY * texture.packedHeight;
    // The pivot point is measured from the shifted packed corner, so the offset is subtracted from
    // it.
    game.batch.draw(texture, x + ratioX * offsetX, y + ratioY * offsetY,
        width * pivotX - ratioX * offsetX, height * pivotY - ratioY * offsetY, packedWidth, packedHeight, 1, 1, angle);
  }

  /** Like drawScaled, but optionally mirrored on either axis, and culled with a wider margin. */
  public void drawFlipped(TextureAtlas.AtlasRegion texture, float x, float y, float width, float height, float pivotX, float pivotY, boolean flipX, boolean flipY, float angle, Rectangle clipRect) {
    if (width < 0 || height < 0) {
      System.out.println("should not happen in GhoulRenderer");
    }
    if (clipRect != null) {
      float factor = 2;
      // Culls with a margin of two sizes on each side, five sizes in all, whatever the pivot.
      // Width 10 gives a box from x - 20, 50 wide.
      scratchRect.set(x - factor * width, y - factor * height, (2 * factor + 1) * width, (2 * factor + 1) * height);
      if (!clipRect.overlaps(scratchRect)) {
        return;
      }
    }
    float ratioX = width / texture.originalWidth;
    float ratioY = height / texture.originalHeight;
    float posX;
    float packedWidth;
    if (flipX) {
      // Moves the offset to the far margin, starts at the far edge and draws with a negative
      // width. With ratio 1, originalWidth 32, packedWidth 20 and offsetX 3, posX is x + 29 and the region spans x + 9 to x +
      // 29.
      posX = x + ratioX * (texture.originalWidth - texture.packedWidth - texture.offsetX) + ratioX * texture.packedWidth;
      packedWidth = -ratioX * texture.packedWidth;
    } else {
      posX = x + ratioX * texture.offsetX;
      packedWidth = ratioX * texture.packedWidth;
    }
    float posY;
    float packedHeight;
    if (flipY) {
      posY = y + ratioY * (texture.originalHeight - texture.packedHeight - texture.offsetY) + ratioY * texture.packedHeight;
      packedHeight = -ratioY * texture.packedHeight;
    } else {
      posY = y + ratioY * texture.offsetY;
      packedHeight = ratioY * texture.packedHeight;
    }
    float scaleX = width * pivotX - ratioX * texture.offsetX;
    float scaleY = height * pivotY - ratioY * texture.offsetY;
    // Negated along with the extent so the pivot point lands on the mirrored side.
    if (flipX) {
      scaleX = -scaleX;
    }
    if (flipY) {
      scaleY = -scaleY;
    }
    game.batch.draw(texture, posX, posY, scaleX, scaleY, packedWidth, packedHeight, 1, 1, angle);
  }

  /** Draws the region at its packed offset, without rotation. */
  public void drawRect(TextureAtlas.AtlasRegion texture, float x, float y, float width, float height, Rectangle clipRect) {
    if (width < 0 || height < 0) {
      System.out.println("should not happen in GhoulRenderer");
    }
    if (clipRect != null) {
      // No margin here, since these draws are not rotated and the exact box suffices.
      scratchRect.set(x, y, width, height);
      if (!clipRect.overlaps(scratchRect)) {
        return;
      }
    }
    float ratioX = width / texture.originalWidth;
    float ratioY = height / texture.originalHeight;
    float posX = x + ratioX * texture.offsetX;
    float posY = y + ratioY * texture.offsetY;
    float packedWidth = ratioX * texture.packedWidth;
    float packedHeight = ratioY * texture.packedHeight;
    game.batch.draw(texture, posX, posY, packedWidth, packedHeight);
  }

  /** Like drawRect, but optionally mirrored on either axis. */
  public void drawFlippedRect(TextureAtlas.AtlasRegion texture, float x, float y, float width, float height, boolean flipX, boolean flipY, Rectangle clipRect) {
    if (width < 0 || height < 0) {
      System.out.println("should not happen in GhoulRenderer");
    }
    if (clipRect != null) {
      scratchRect.set(x, y, width, height);
      if (!clipRect.overlaps(scratchRect)) {
        return;
      }
    }
    float ratioX = width / texture.originalWidth;
    float ratioY = height / texture.originalHeight;
    float posX, packedWidth;
    if (flipX) {
      posX = x + ratioX * (texture.originalWidth - texture.packedWidth - texture.offsetX) + ratioX * texture.packedWidth;
      packedWidth = -ratioX * texture.packedWidth;
    } else {
      posX = x + ratioX * texture.offsetX;
      packedWidth = ratioX * texture.packedWidth;
    }
    float posY, packedHeight;
    if (flipY) {
      posY = y + ratioY * (texture.originalHeight - texture.packedHeight - texture.offsetY) + ratioY * texture.packedHeight;
      packedHeight = -ratioY * texture.packedHeight;
    } else {
      posY = y + ratioY * texture.offsetY;
      packedHeight = ratioY * texture.packedHeight;
    }
    game.batch.draw(texture, posX, posY, packedWidth, packedHeight);
  }

  /**
   * Like drawFlippedRect, but draws only a sub-range of the region's texture coordinates, given as fractions;
   * flipping Y mirrors that range.
   */
  public void drawClipped(TextureAtlas.AtlasRegion texture, float x, float y, float width, float height, float from, float to, boolean flipX, boolean flipY, Rectangle clipRect) {
    if (width < 0 || height < 0) {
      System.out.println("should not happen in GhoulRenderer");
    }
    if (clipRect != null) {
      scratchRect.set(x, y, width, height);
      if (!clipRect.overlaps(scratchRect)) {
        return;
      }
    }
    float ratioX = width / texture.originalWidth;
    float ratioY = height / texture.originalHeight;
    float posX, packedWidth;
    if (flipX) {
      posX = x + ratioX * (texture.originalWidth - texture.packedWidth - texture.offsetX) + ratioX * texture.packedWidth;
      packedWidth = -ratioX * texture.packedWidth;
    } else {
      posX = x + ratioX * texture.offsetX;
      packedWidth = ratioX * texture.packedWidth;
    }
    float posY, packedHeight, u, v;
    if (flipY) {
      posY = y + ratioY * (texture.originalHeight - texture.packedHeight - texture.offsetY) + ratioY * texture.packedHeight;
      packedHeight = -ratioY * texture.packedHeight;
      // Flipping Y mirrors the range: from 0.2 and to 0.5 become 0.5 and 0.8.
      u = 1 - to;
      v = 1 - from;
    } else {
      posY = y + ratioY * texture.offsetY;
      packedHeight = ratioY * texture.packedHeight;
      u = from;
      v = to;
    }
    // Fractions interpolate between texture.getV2() and texture.getV(). With getV2() 0.1, getV() 0.3 and u 0.5
    // this gives 0.2. texture.getU() and texture.getU2() pass through unchanged.
    float coordFrom = texture.getV2() + u * (texture.getV() - texture.getV2());
    float coordTo = texture.getV2() + v * (texture.getV() - texture.getV2());
    game.batch.draw(texture.getTexture(), posX, posY, packedWidth, packedHeight, texture.getU(), coordFrom, texture.getU2(), coordTo);
  }
}
