package app.screen;

import app.game.GameScreen;
import app.level.LevelGenerator;

import util.Clock;

import l.Gdx;
import l.Screen;

import v.BitmapFont;
import v.GlyphLayout;
import v.TextureAtlas;
import v.n_2;

/**
 * Startup screen that advances through Phase once per frame, draws the splash scene with a
 * percentage, and switches to the main screen once every level set has finished generating.
 */
public class SplashScreen implements Screen {

   /**
    * Phases run in declaration order and never go back: PREINIT waits for the splash atlas, INIT
    * loads sounds, LOADING tracks progress and consent holds, FINISH loads game assets once,
    * LOAD_LEVELS generates levels.
    */
   private enum Phase {

      PREINIT,
      INIT,
      LOADING,
      FINISH,
      LOAD_LEVELS;
   }
   private SplashScreen.Phase phase;

   private int             frameCount;
   private float           elapsed;

   private GlyphLayout   layout;
   private BitmapFont    label;
   private n_2           sky;
   private n_2           grass;
   private n_2           logo;
   private n_2           hill;
   private n_2           hill2;
   private n_2           rockets;
   private n_2           goose;
   private n_2           tree;
   private n_2           forest;
   private n_2           cloud;
   private boolean       initialized        = false;
   private boolean       textureLoaded      = false;
   private boolean       finishing          = false;
   private boolean       waiting            = false;
   private boolean       levelsLoaded       = false;
   private boolean       introStarted       = false;
   private boolean       ready              = false;
   private float         progress           = 0f;
   private int           lastPercent        = 0;
   private int           percent            = 0;
   private float         timer              = 0.2f;
   private GameScreen    game;

   public SplashScreen(GameScreen game) {
      this.game = game;
   }

   private void update(float delta) {
      // Seconds of elapsed time that map to full progress, so the bar takes at least this long
      // even when assets are already loaded.
      float divider = game.isAndroid() ? 3f :(game.isWebGl()) ? 0.5f : 2f;

      switch (phase) {
         case PREINIT:
            // frameCount is only incremented after update() in render(), so the first frame always
            // stays in PREINIT.
            if (frameCount > 0 && game.assetManager.x0()) {
               this.loadAssets();
               this.phase = Phase.INIT;

               // While consent is unanswered on iOS, LOADING stops advancing progress until
               // releaseLoading() is called.
               if (game.isIos() && !game.saveManager.data.isConsentAnswered() && game.privacy.isConsentRequired()) {
                  this.holdLoading();
                  game.consentDialog.show();
               }
            }

            break;
         case INIT:
            if (!initialized) {
               game.unloadConsentTextures();
               long t1 = System.currentTimeMillis();
               game.soundManager.loadSounds();
               long t2 = System.currentTimeMillis();
               game.unloadTextures();
            }

            this.phase = Phase.LOADING;
            break;
         case LOADING:
            if (!this.waiting) {
               boolean done = game.assetManager.x0();
               // Progress is elapsed time over divider, capped by i0() and by 1. Example: on
               // Android after 1.5 s that gives 0.5, and if i0() returns 0.3 the result is 0.3.
               this.progress = (this.elapsed += delta) / divider;
               this.progress = Math.min(game.assetManager.i0(), this.progress);
               if (this.progress > 1f) {
                  this.progress = 1f;
               }
               this.timer += delta;
               // Loading fills 0 to 85 percent; LOAD_LEVELS adds the rest.
               this.percent = (int) (85 * this.progress);
               // Ticks only when the percent rose and more than 0.2 s has passed. Pitch goes from
               // 1.0 at no progress to 1.255 at full progress.
               if (this.percent > this.lastPercent && this.timer > 0.2f) {
                  this.timer -= 0.2f;
                  game.soundManager.play("loading_1", true, 1f, ((this.progress * 0.3f) * 0.85f) + 1f);
               }
               this.lastPercent = this.percent;
               // The comparison with exactly 1 holds because progress is clamped to 1 above.
               if (this.finishing && this.progress == 1f && done) {
                  this.phase = Phase.FINISH;
               }

            }
            if (!this.textureLoaded && game.assetManager.o0("consent/textures_consent.atlas")) {
               this.textureLoaded = true;
               game.loadConsentTextures();

            }

            if (this.textureLoaded) {
               // The intro starts once, after progress passes 5 percent.
               if (!this.introStarted && this.progress > 0.05f) {
                  this.introStarted = true;
                  game.intro.start();
               }

               // Loading pauses at 80 percent until ready is set.
               if (!this.ready  &&  this.progress > 0.8f) {
                  this.holdLoading();
               }

               if (this.ready) {
                  // On iOS 14 and later, tracking status 0 requests tracking and stays held; any
                  // other status releases the hold.
                  if (game.isIos() && game.osVersion >= 14 && game.trackingStatus == 0) {
                     this.holdLoading();
                     game.platform.requestTracking();
                  } else {
                     this.releaseLoading();
                  }
               }
            }

            // finishing guards this block so it runs only once. Only tracking status 3 is saved as
            // allowed.
            if (!this.finishing && !this.waiting && this.ready) {
               this.finishing = true;
               if (game.isIos() && game.osVersion >= 14) {
                  if (game.trackingStatus == 3) {
                     game.saveManager.data.setTrackingAllowed(true);
                  } else {
                     game.saveManager.data.setTrackingAllowed(false);
                  }
               }

               game.startupHandler.onLoaded();
               game.serviceManager.start();
            }
            break;
         case FINISH:
            // Runs for a single frame. percent restarts at 85 so the bar continues from where
            // loading stopped.
            game.saveManager.data.setVersion(12);
            game.loadTextures();
            game.loadFontAssets();
            game.soundManager.finishLoading();
            game.loadFonts();
            game.enableGameAssets();
            game.transitioning = false;
            game.gameState = GameScreen.GameState.INIT;
            game.mode = GameScreen.GameMode.LEVEL;
            game.levelSelection.reset();
            this.phase = Phase.LOAD_LEVELS;
            this.percent = 85;
            break;
         case LOAD_LEVELS:
            if (game.isWebGl()) {
               game.platform.updateLevelLoading(delta);
            } else {
               // Only the first queued generator is stepped, and only for one frame's duration.
               // The do-while always runs at least one update, even if the budget is already used
               // up.
               if (game.levelQueue.b > 0) {
                  long t1 = 0L;
                  this.timer += delta;
                  long duration = game.frameDurationNanos();
                  LevelGenerator  generator = game.levelQueue.h(0);
                  t1 = Clock.now();

                  long t2;
                  // Step the first queued generator until it is done or the time budget is used up
                  do {
                     generator.update(delta);
                     t2 = Clock.now();
                     if (generator.finished) {
                        // Removing the finished generator lets the next frame start on the next
                        // one. Each finished generator adds 5 percent, capped at 100.
                        game.levelQueue.n(0);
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

            if (game.bonusLevels.finished && game.mainLevels.finished && game.extraLevels.finished) {
              this.levelsLoaded = true;
            }
            break;
      }

      game.camera.e();
      game.uiCamera.e();
   }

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
      game.saveManager.load();
      if (!game.saveManager.data.isInitialized()) {
         game.saveManager.data.initDefaults();
      }

      this.elapsed = 0f;

      TextureAtlas atlas = game.assetManager.K("textures/textures_splash.atlas", TextureAtlas.class);
      this.layout = new GlyphLayout();
      this.label = new BitmapFont(Gdx.e.c("fonts/font_splash.fnt"), atlas.t("fonts/font_splash"));
      this.grass = atlas.t("splash_grass");
      this.sky = atlas.t("splash_sky");
      this.logo = atlas.t("splash_logo_neu_2");
      this.hill = atlas.t("splash_hill");
      this.hill2 = atlas.t("splash_hill2");
      this.rockets = atlas.t("splash_rockets");
      this.goose = atlas.t("splash_goose_neu");
      this.cloud = atlas.t("splash_cloud");
      this.tree = atlas.t("splash_tree");
      this.forest = atlas.t("splash_forest");
      game.soundManager.init();
      game.soundManager.prepare();
      game.music.play();
   }

   private void holdLoading() {
      this.waiting = true;
   }

   public void releaseLoading() {
      this.waiting = false;
   }

   @Override
   public void render(float dt) {
      // Negative frame times become 0 so timers and progress never run backwards.
      if (dt < 0f) {
         dt = 0f;
      }
      update(dt);
      game.viewport.b(true);
      Gdx.g.y(0f, 0f, 0f, 1f);
      Gdx.g.W(16384);
      ++this.frameCount;
      // The splash regions are only assigned in loadAssets, so nothing can be drawn before PREINIT
      // ends.
      if (this.phase == Phase.PREINIT) {
         return;
      }
      game.batch.N(game.shader);
      game.shader.E();
      game.batch.d0(game.camera.f);
      game.batch.D();
      game.batch.G(1f, 1f, 1f, 1f);
      game.batch.o(sky, 0, 0, game.width, game.height);
      game.batch.o(hill2, 0, 0, game.width, 160);
      game.batch.o(forest, game.width - 672.75f, 0f, 672.75f, 554.44995f);
      game.batch.o(hill, game.width / 2f - 747.5f + 100, -20, 1495, 687.69995f);
      game.batch.o(cloud, game.width - (890.4f), game.height - 277.80002f - 40, 890.4f, 277.80002f);
      game.batch.o(tree, 0, 0f, 618, 1020.00006f);
      game.batch.o(logo, game.width / 2f - 395.63998f, game.height - 559.44f-10-15-50, 791.27997f, 559.44f);
      float logoY = 20.0f;
      // move is 0 at width 1920 and 100 at maxWidth; rockets shift left and the goose shifts right
      // by this amount.
      float move = (1f-(game.maxWidth-game.width)/(game.maxWidth - 1920f))*100.0f;
      float rocketsY = 195f;
      game.batch.o(rockets, (game.width / 2f) - 491.42502f - 500f  + logoY - 100f-move + 0.0f, rocketsY, 982.85004f, 788.7f);
      float gooseX = game.width / 2f-150f+100f+move-80f+0.0f;
      game.batch.o(goose, gooseX, 110f, 991.80005f, 483.00003f);
      // Keeps the grass aspect ratio at 80 percent height. Example: width 1920 gives about 194.9.
      game.batch.o(grass, 0, -10f, game.width, (game.width / 7.8817735f)*0.80f);
      game.textBuilder.w();
      String text = game.textBuilder.d(this.percent).n("%").toString();
      this.layout.setText(this.label, text);
      this.label.draw(game.batch, text, game.width / 2f - this.layout.d / 2f, 60f);
      game.batch.g();
      game.stage.f0(dt);
      if (this.waiting) {
         game.stage.p0();
      }

      if (this.levelsLoaded) {
         // The switch happens after this frame has been fully drawn.
         game.setScreen(game.mainScreen);
      }
   }

   @Override
   public void y() {
      this.frameCount = 0;
      this.phase = Phase.PREINIT;
      game.assetManager.p0("textures/textures_splash.atlas", TextureAtlas.class);
   }

   @Override
   public void a() {
   }

   @Override
   public void b() {
      // Pause and resume are forwarded only after PREINIT.
      if (this.phase != Phase.PREINIT && game.isAndroid()) {
         game.androidServices.onPause();
      }
   }

   @Override
   public void c() {
      if (this.phase != Phase.PREINIT && game.isAndroid()) {
         game.androidServices.onResume();
      }
   }

   @Override
   public void resize(int width, int height) {
      game.viewport.s(width, height, true);
   }

   @Override
   public void i() {
      game.assetManager.w0("textures/textures_splash.atlas");
   }
}
