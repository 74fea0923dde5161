/*
 * Screen shown between modes. Each frame it steps the level transition and polls queued checks,
 * then clears the view and runs empty batch passes on the world and HUD cameras. show switches
 * input to the top, extra and menu layers, puts the game in INIT in world-map mode and resets
 * sounds.
 */
package app.screen;

import app.events.Checkable;
import app.game.GameScreen;
import app.input.InputLayers;

import java.util.Iterator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

public class TransitionScreen implements Screen {

   private GameScreen game;

   public TransitionScreen(GameScreen game) {
      this.game = game;
   }

   @Override
   public void render(float delta) {
      // Delta is clamped to 0 to 0.1 s, so a long stall advances the transition by at most 0.1 s.
      if (delta > 0.1F) {
         delta = 0.1F;
      }

      if (delta < 0.0F) {
         delta = 0.0F;
      }
      
      // Under pendingLock, each checkable runs once per frame and is removed through the iterator
      // once it returns true. Ones that return false are retried on the next frame.
      synchronized(this.game.pendingLock) {
         Iterator iterator = this.game.checkables.iterator();

         while(iterator.hasNext()) {
            Checkable runnable = (Checkable)iterator.next();
            if (runnable.run()) {
               iterator.remove();
            }
         }

      }

      // The transition is stepped with the clamped delta before the clear.
      this.drawOverlay(delta);
      this.game.viewport.apply(true);
      // Clears to fully transparent black.
      Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
      this.game.batch.setShader(this.game.stdShader);
      this.game.stdShader.bind();
      // the standard alpha blending mode
      this.game.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
      this.game.batch.enableBlending();
      this.game.batch.setProjectionMatrix(this.game.worldCamera.combined);
      this.game.shapeRenderer.setProjectionMatrix(this.game.worldCamera.combined);
      this.game.batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
      this.game.batch.begin();
      this.game.batch.end();
      this.game.batch.setProjectionMatrix(this.game.hudCamera.combined);
      this.game.batch.begin();
      this.game.batch.end();
   }

   @Override
   public void show() {
      InputLayers layers = this.game.inputLayers;
      layers.setProcessors(layers.layerTop, layers.layerExtra, layers.layerMenu);
      this.game.gameState = GameScreen.GameState.INIT;
      this.game.mode = GameScreen.GameMode.WORLDMAP;
      this.game.soundManager.reset();
   }

   @Override
   public void dispose() {
   }

   @Override
   public void pause() {
   }

   @Override
   public void resume() {
   }

   @Override
   public void resize(int width, int height) {
      this.game.viewport.update(width, height, true);
   }

   @Override
   public void hide() {
   }

   /**
    * Steps the level transition; render calls it before drawing.
    */
   public void drawOverlay(float delta) {
      this.game.levelTransition.update(delta);
   }
}
