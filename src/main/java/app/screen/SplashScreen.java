/*
 * Drives the startup screen through a fixed run of phases. It waits for the splash atlas, then
 * queues the remaining game assets and shows a loading percentage bounded by both time and real
 * load progress, with rising loading ticks. After that it loads the game resources and steps level
 * generators until the previous, active and next levels are ready, then hands over to the level
 * screen. Each frame, render calls update and then draws the layered splash art and the percent
 * text. The waiting flag is set by holdLoading and cleared by the public releaseLoading; while
 * set, it freezes loading and draws the stage over the art.
 */
package app.screen;

import app.game.GameScreen;
import app.level.LevelGenerator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.graphics.GL20;

public class SplashScreen implements Screen {

   /**
    * Phases run in declared order from PREINIT to LOAD_LEVELS; update advances phase and show
    * resets it to PREINIT.
    */
   private enum Phase {

      PREINIT,
      INIT,
      LOADING,
      FINISH,
      LOAD_LEVELS;
   }
   private SplashScreen.Phase phase;

   /**
    * Counts rendered frames since show; render increments it after update, so PREINIT never starts
    * loading on the very first frame.
    */
   private int             frameCount;
   /**
    * Seconds spent in LOADING while not held, reset in loadAssets and divided by the platform
    * divider to put a time bound on progress.
    */
   private float           elapsed;

   private GlyphLayout   layout;
   private BitmapFont    percentFont;
   private TextureRegion   sky;
   private TextureRegion   grass;
   private TextureRegion   logo;
   private TextureRegion   hill;
   private TextureRegion   hill2;
   private TextureRegion   rockets;
   private TextureRegion   goose;
   private TextureRegion   tree;
   private TextureRegion   forest;
   private TextureRegion   cloud;
   private boolean       initialized        = false;
   private boolean       textureLoaded      = false;
   private boolean       finishing          = false;
   /**
    * While true, LOADING skips asset updates and progress, and render draws the stage on top of
    * the splash art.
    */
   private boolean       waiting            = false;
   private boolean       levelsLoaded       = false;
   private boolean       introStarted       = false;
   private boolean       ready              = false;
   private float         progress           = 0f;
   private int           lastPercent        = 0;
   private int           percent            = 0;
   /**
    * Throttles the loading tick sound to at most one per 0.2 s; each tick subtracts 0.2 rather
    * than resetting, so leftover time carries over.
    */
   private float         timer              = 0.2f;
   private GameScreen    game;

   public SplashScreen(GameScreen game) {
      this.game = game;
   }

   private void update(float delta) {
      // Seconds of loading time needed for progress to reach 1: 3 on Android, 0.5 on WebGL, 2
      // otherwise.
      float divider = game.isAndroid() ? 3f :(game.isWebGl()) ? 0.5f : 2f;

      switch (phase) {
         case PREINIT:
            // assetManager.update returns true once everything queued, here the splash atlas from
            // show, is loaded; loadAssets needs that atlas.
            if (frameCount > 0 && game.assetManager.update()) {
               this.loadAssets();
               this.phase = Phase.INIT;

               // On iOS, when tracking info has not been shown and consent is required, loading is
               // held and the consent popup is shown.
               if (game.isIos() && !game.stageController.menuView.isTrackingInfoShown() && game.consentPopup.isConsentRequired()) {
                  this.holdLoading();
                  game.consentPopup.show();
               }
            }

            break;
         case INIT:
            if (!initialized) {
               // Queues the consent and game atlases and preloads sounds; LOADING then drives
               // their loading through assetManager.update.
               game.queueConsentAtlas();
               game.soundManager.preload();
               game.queueGameAtlases();
            }

            this.phase = Phase.LOADING;
            break;
         case LOADING:
            if (!this.waiting) {
               boolean done = game.assetManager.update();
               // Progress is elapsed time over divider, capped by getProgress() and by 1. Example: on
               // Android after 1.5 s that gives 0.5, and if getProgress() returns 0.3 the result is 0.3.
               this.progress = (this.elapsed += delta) / divider;
               this.progress = Math.min(game.assetManager.getProgress(), this.progress);
               if (this.progress > 1f) {
                  this.progress = 1f;
               }
               this.timer += delta;
               // Loading fills only the first 85 percent and LOAD_LEVELS adds the rest; progress
               // 0.5 gives 42.
               this.percent = (int) (85 * this.progress);
               // A tick plays only when the shown percent rises and 0.2 s have passed. Its pitch
               // grows with progress from 1 to 1.255; progress 0.5 gives 1.1275.
               if (this.percent > this.lastPercent && this.timer > 0.2f) {
                  this.timer -= 0.2f;
                  game.soundManager.play("loading_1", true, 1f, ((this.progress * 0.3f) * 0.85f) + 1f);
               }
               this.lastPercent = this.percent;
               // FINISH needs the finishing flag, full progress and assetManager reporting all
               // queued assets loaded on this same frame.
               if (this.finishing && this.progress == 1f && done) {
                  this.phase = Phase.FINISH;
               }

            }
            // Consent textures load once, as soon as their atlas is in the asset manager; the
            // intro and hold logic below waits for that.
            if (!this.textureLoaded && game.assetManager.isLoaded("consent/textures_consent.atlas")) {
               this.textureLoaded = true;
               game.loadConsentTextures();

            }

            if (this.textureLoaded) {
               // Starts the intro rocket once, as soon as progress passes 5 percent.
               if (!this.introStarted && this.progress > 0.05f) {
                  this.introStarted = true;
                  game.versusRocket.start();
               }

               // Holds loading past 0.8 progress until ready is set.
               if (!this.ready  &&  this.progress > 0.8f) {
                  this.holdLoading();
               }

               // While ready, loading is released on every frame, except on iOS 14 or later with
               // tracking status 0; there it stays held and tracking is requested.
               if (this.ready) {
                  if (game.isIos() && game.osVersion >= 14 && game.trackingStatus == 0) {
                     this.holdLoading();
                     game.platform.requestTracking();
                  } else {
                     this.releaseLoading();
                  }
               }
            }

            // Runs once, when ready and not held. On iOS 14 or later it records the tracking
            // answer in the menu view, with status 3 setting true and any other value false. It
            // then restores purchases and notifies the frame listener.
            if (!this.finishing && !this.waiting && this.ready) {
               this.finishing = true;
               if (game.isIos() && game.osVersion >= 14) {
                  if (game.trackingStatus == 3) {
                     game.stageController.menuView.setIosAllowsTracking(true);
                  } else {
                     game.stageController.menuView.setIosAllowsTracking(false);
                  }
               }

               game.productCatalog.restorePurchases();
               game.frameListener.onStart();
            }
            break;
         case FINISH:
            // Loads the full game resources, sets the game to INIT in level mode and enters level
            // mode, so LOAD_LEVELS can build the levels.
            game.stageController.menuView.setVersion(12);
            game.loadTextures();
            game.loadFontAssets();
            game.soundManager.loadSounds();
            game.loadFonts();
            game.enableGameAssets();
            game.transitioning = false;
            game.gameState = GameScreen.GameState.INIT;
            game.mode = GameScreen.GameMode.LEVEL;
            game.levelFlow.enterLevelMode();
            this.phase = Phase.LOAD_LEVELS;
            // Pins the counter to 85 so that each finished generator adds 5 from there.
            this.percent = 85;
            break;
         case LOAD_LEVELS:
            // On WebGL, level loading is handed to the platform each frame.
            if (game.isWebGl()) {
               game.platform.updateLevelLoading(delta);
            } else {
               if (game.levelGenerators.size > 0) {
                  long t1 = 0L;
                  this.timer += delta;
                  // Per-frame budget in nanoseconds. The loop below steps the first generator
                  // until it is ready or the budget runs out, and always steps at least once.
                  long duration = game.frameDurationNanos();
                  LevelGenerator  generator = game.levelGenerators.get(0);
                  t1 = TimeUtils.nanoTime();

                  long t2;
                  // Step the first queued generator until it is done or the time budget is used up
                  do {
                     generator.update(delta);
                     t2 = TimeUtils.nanoTime();
                     if (generator.ready) {
                        // A finished generator leaves the queue and adds 5 to the percent, capped
                        // at 100 (85, 90, 95, 100, then it stays at 100). The break limits each
                        // frame to one finished generator.
                        game.levelGenerators.removeIndex(0);
                        this.percent += 5;
                        if (this.percent > 100) {
                           this.percent = 100;
                        }
                        if (this.timer > 0.2f) {
                           this.timer -= 0.2f;
                           game.soundManager.play("loading_1", true, 1f, 1.3f);
                        }
                        break;
                     }
                  } while (t2 - t1 <= duration);
               }

            }

            // Setting levelsLoaded makes render switch to the level screen at the end of that
            // frame.
            if (game.previousLevel.ready && game.activeLevel.ready && game.nextLevel.ready) {
              this.levelsLoaded = true;
            }
            break;
      }

      game.worldCamera.update();
      game.hudCamera.update();
   }

   /**
    * Runs once the splash atlas is loaded. It resets the loading state, loads the save or creates
    * a new one, takes the splash font and regions from the atlas and starts the loading sounds.
    * The flags end with finishing, introStarted and ready true and the others false.
    */
   private void loadAssets() {
      this.textureLoaded = false;
      this.finishing = false;
      this.waiting = false;
      this.levelsLoaded = false;
      this.introStarted = false;
      this.ready = false;
      this.finishing = true;
      this.introStarted = true;
      this.ready = true;

      this.progress = 0f;
      this.lastPercent = 0;
      this.percent = 0;
      this.timer = 0.2f;
      game.stageController.menuView.loadFromPreferences();
      if (!game.stageController.menuView.isInitialized()) {
         game.stageController.menuView.createNewSave();
      }

      this.elapsed = 0f;

      // get needs the atlas to be fully loaded, which PREINIT checks before calling here.
      TextureAtlas atlas = game.assetManager.get("textures/textures_splash.atlas", TextureAtlas.class);
      this.layout = new GlyphLayout();
      this.percentFont = new BitmapFont(Gdx.files.internal("fonts/font_splash.fnt"), atlas.findRegion("fonts/font_splash"));
      this.grass = atlas.findRegion("splash_grass");
      this.sky = atlas.findRegion("splash_sky");
      this.logo = atlas.findRegion("splash_logo_neu_2");
      this.hill = atlas.findRegion("splash_hill");
      this.hill2 = atlas.findRegion("splash_hill2");
      this.rockets = atlas.findRegion("splash_rockets");
      this.goose = atlas.findRegion("splash_goose_neu");
      this.cloud = atlas.findRegion("splash_cloud");
      this.tree = atlas.findRegion("splash_tree");
      this.forest = atlas.findRegion("splash_forest");
      game.soundManager.reset();
      game.soundManager.loadLoadingSounds();
      game.soundManager.playQuack();
   }

   private void holdLoading() {
      this.waiting = true;
   }

   /**
    * Public so that code outside this screen can resume loading after a hold.
    */
   public void releaseLoading() {
      this.waiting = false;
   }

   @Override
   public void render(float dt) {
      // Negative deltas are clamped so that elapsed time and timers never run backwards.
      if (dt < 0f) {
         dt = 0f;
      }
      update(dt);
      game.viewport.apply(true);
      Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
      ++this.frameCount;
      // PREINIT has no splash regions yet, so that frame only clears.
      if (this.phase == Phase.PREINIT) {
         return;
      }
      game.batch.setShader(game.stdShader);
      game.stdShader.bind();
      game.batch.setProjectionMatrix(game.worldCamera.combined);
      game.batch.begin();
      game.batch.setColor(1f, 1f, 1f, 1f);
      game.batch.draw(sky, 0, 0, game.worldWidth, game.worldHeight);
      game.batch.draw(hill2, 0, 0, game.worldWidth, 160);
      game.batch.draw(forest, game.worldWidth - 672.75f, 0f, 672.75f, 554.44995f);
      game.batch.draw(hill, game.worldWidth / 2f - 747.5f + 100, -20, 1495, 687.69995f);
      game.batch.draw(cloud, game.worldWidth - (890.4f), game.worldHeight - 277.80002f - 40, 890.4f, 277.80002f);
      game.batch.draw(tree, 0, 0f, 618, 1020.00006f);
      game.batch.draw(logo, game.worldWidth / 2f - 395.63998f, game.worldHeight - 559.44f-10-15-50, 791.27997f, 559.44f);
      float logoY = 20.0f;
      // move grows with world width, from 0 at 1920 to 100 at maxWorldWidth. If maxWorldWidth were
      // 2400, a width of 2160 gives 50. The rockets shift left and the goose right by this amount.
      float move = (1f-(game.maxWorldWidth-game.worldWidth)/(game.maxWorldWidth - 1920f))*100.0f;
      float rocketsY = 195f;
      game.batch.draw(rockets, (game.worldWidth / 2f) - 491.42502f - 500f  + logoY - 100f-move + 0.0f, rocketsY, 982.85004f, 788.7f);
      float gooseX = game.worldWidth / 2f-150f+100f+move-80f+0.0f;
      game.batch.draw(goose, gooseX, 110f, 991.80005f, 483.00003f);
      // Grass height follows world width; a width of 1920 gives about 194.9.
      game.batch.draw(grass, 0, -10f, game.worldWidth, (game.worldWidth / 7.8817735f)*0.80f);
      // Reuses the shared text builder to format the percent, then centres it using the measured
      // layout width.
      game.textBuilder.clear();
      String text = game.textBuilder.append(this.percent).append("%").toString();
      this.layout.setText(this.percentFont, text);
      this.percentFont.draw(game.batch, text, game.worldWidth / 2f - this.layout.width / 2f, 60f);
      game.batch.end();
      game.stage.act(dt);
      // The stage acts on every frame but is drawn only while loading is held, for example for the
      // consent popup.
      if (this.waiting) {
         game.stage.draw();
      }

      if (this.levelsLoaded) {
         game.setScreen(game.levelScreen);
      }
   }

   @Override
   public void show() {
      this.frameCount = 0;
      this.phase = Phase.PREINIT;
      game.assetManager.load("textures/textures_splash.atlas", TextureAtlas.class);
   }

   @Override
   public void dispose() {
   }

   @Override
   public void pause() {
      // Lifecycle events go to the screen listener only on Android, and only after the splash
      // assets have loaded.
      if (this.phase != Phase.PREINIT && game.isAndroid()) {
         game.screenListener.onHide();
      }
   }

   @Override
   public void resume() {
      if (this.phase != Phase.PREINIT && game.isAndroid()) {
         game.screenListener.onResume2();
      }
   }

   @Override
   public void resize(int width, int height) {
      game.viewport.update(width, height, true);
   }

   @Override
   public void hide() {
      // Releases the splash atlas when the screen is left; regions taken from it are no longer
      // valid after this.
      game.assetManager.unload("textures/textures_splash.atlas");
   }
}
