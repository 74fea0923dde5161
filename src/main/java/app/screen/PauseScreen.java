package app.screen;

import app.game.GameScreen;

import com.badlogic.gdx.Screen;

/**
 * The back key's pause: showing it marks the game paused, which LevelScreen consumes on its next frame.
 */
public class PauseScreen implements Screen {

   private GameScreen game;

   public PauseScreen(GameScreen game) {
      this.game = game;
   }

   @Override
   public void render(float delta) {
   }

   @Override
   public void show() {
      this.game.paused = true;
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
   }

   @Override
   public void hide() {
   }
}
