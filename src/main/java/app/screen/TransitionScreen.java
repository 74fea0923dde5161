package app.screen;

import app.events.Checkable;
import app.game.GameScreen;
import app.input.DrawLayers;

import java.util.Iterator;

import l.Gdx;
import l.Screen;

/**
 * Screen that runs queued work under a lock each frame and then draws the transition.
 */
public class TransitionScreen implements Screen {

   private GameScreen game;

   public TransitionScreen(GameScreen game) {
      this.game = game;
   }

   @Override
   public void render(float delta) {
      // delta is clamped to the range 0 to 0.1, so a stall never advances animations by a large
      // step.
      if (delta > 0.1F) {
         delta = 0.1F;
      }

      if (delta < 0.0F) {
         delta = 0.0F;
      }
      
      // A Checkable stays queued until its run() returns true, and then it is removed.
      synchronized(this.game.pendingLock) {
         Iterator iterator = this.game.pendingRunnables.iterator();

         while(iterator.hasNext()) {
            Checkable runnable = (Checkable)iterator.next();
            if (runnable.run()) {
               iterator.remove();
            }
         }

      }

      this.drawOverlay(delta);
      this.game.viewport.b(true);
      Gdx.g.y(0.0F, 0.0F, 0.0F, 0.0F);
      Gdx.g.W(16384);
      this.game.batch.N(this.game.shader);
      this.game.shader.E();
      // OpenGL SRC_ALPHA and ONE_MINUS_SRC_ALPHA, the standard alpha blending mode.
      this.game.batch.I(770, 771);
      this.game.batch.u();
      this.game.batch.d0(this.game.camera.f);
      this.game.shapeRenderer.d0(this.game.camera.f);
      this.game.batch.G(1.0F, 1.0F, 1.0F, 1.0F);
      this.game.batch.D();
      this.game.batch.g();
      this.game.batch.d0(this.game.uiCamera.f);
      this.game.batch.D();
      this.game.transition.getClass();
      throw null;
   }

   @Override
   public void y() {
      DrawLayers layers = this.game.drawLayers;
      // Showing this screen resets the layers and switches the mode to WORLDMAP.
      layers.setLayers(layers.layerTop, layers.layerExtra, layers.layerMenu);
      this.game.gameState = GameScreen.GameState.INIT;
      this.game.mode = GameScreen.GameMode.WORLDMAP;
      this.game.soundManager.reset();
   }

   @Override
   public void a() {
   }

   @Override
   public void b() {
   }

   @Override
   public void c() {
   }

   @Override
   public void resize(int width, int height) {
      this.game.viewport.s(width, height, true);
   }

   @Override
   public void i() {
   }

   public void drawOverlay(float delta) {
      this.game.transition.getClass();
      throw null;
   }
}
