/*
 * Sets up and owns the whole game runtime as one libGDX Game. The constructor builds every
 * subsystem, screen and popup up front and hands each this instance. Later, create() derives the
 * world size from the display aspect ratio, builds batches, shaders, cameras, the FitViewport
 * stage with its three layer groups and the input layers, then shows the splash screen. Asset
 * setup depends on call order: atlases must be queued and loaded into assetManager before
 * loadTextures builds the skin, loadFontAssets must register fonts on that skin before loadFonts
 * reads them back, and enableGameAssets builds the popups last. applySafeAreaInsets turns device
 * safe-area insets into the shared clipRect, cameraOffsetX and cameraPan values, while platform
 * callbacks arrive through setListeners and pending Checkable objects are collected under
 * pendingLock.
 */
package app.game;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Queue;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Application;
import app.events.AdController;
import app.events.NotificationSink;
import app.events.Checkable;
import app.events.FrameListener;
import app.events.SoundPlayer;
import app.events.ProductCatalog;
import app.events.ScreenListener;
import app.events.ShopListener;
import app.events.SoundListener;
import app.events.Vibrator2;
import app.fx.EffectManager;
import app.fx.FireworkSpawner;
import app.input.BackKeyListener;
import app.input.InputLayers;
import app.input.GameInputListener;
import app.input.MenuInputListener;
import app.view.ScreenHolder;
import app.level.BackgroundOverlay;
import app.level.HudPanel;
import app.level.LevelGenerator;
import app.level.LevelFlow;
import app.level.LightRenderer;
import app.level.NestPanel;
import app.level.PathGenerator;
import app.level.RenderCache;
import app.level.SpatialGrid;
import app.level.TutorialPointer;
import app.screen.LevelScreen;
import app.screen.PauseScreen;
import app.screen.SplashScreen;
import app.screen.TransitionScreen;
import app.leaderboard.AboutPopup;
import app.leaderboard.AccountDeletedPopup;
import app.leaderboard.AccountRecoveredPopup;
import app.leaderboard.ConsentPopup;
import app.leaderboard.DeleteAccountPopup;
import app.leaderboard.GeeseShopPopup;
import app.leaderboard.LeaderboardScreen;
import app.leaderboard.MainMenuScreen;
import app.leaderboard.MatchResultScreen;
import app.leaderboard.MatchSearchPopup;
import app.leaderboard.RewardPopup;
import app.leaderboard.Screen;
import app.leaderboard.SettingsScreen;
import app.leaderboard.VersusRankingPanel;
import app.leaderboard.VersusScreen;
import app.ui.CounterTable;
import app.ui.Entity;
import app.ui.SkinDefaults;
import app.render.GhoulRenderer;
import app.actor.VersusRocket;
import app.actor.VersusMatch;
import app.actor.VersusProgressRenderer;
import app.actor.VersusStartLights;
import app.seed.LongRandom;
import app.seed.SeedSource;
import app.seed.RandomStreams;
import game.hazards.DashLayer;
import assets.LaserObstacle;
import assets.SharedStage;
import biome.BiomeBuilder;
import biome.WfcModel;
import standin.NoAchievements;
import standin.NoAnalytics;
import standin.NoAttribution;
import standin.NoPlatform;
import standin.NoRatingDialog;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Extends libGDX Game, so the render, resize, pause and resume calls it receives are forwarded to
 * whichever Screen was last passed to setScreen, starting with splashScreen at the end of
 * create().
 */
public class GameScreen extends Game {
    /**
     * Null until assigned; isVersusActive compares it with GameMode.VERSUS, so a null mode reads
     * as not versus.
     */
    public GameMode mode;
    public BitmapFont semibold48Font;
    public BitmapFont semibold44Font;
    public BitmapFont semibold40Font;
    public GlyphLayout fontMetrics;
    public NinePatchDrawable panelDrawable;
    public SpriteBatch batch;
    /**
     * Set in create() to the clamped aspect ratio times worldHeight, so it runs from about 1920 at
     * 16:9 up to about 2376 at the 2.2 cap.
     */
    public float worldWidth;
    public Stage stage;
    /**
     * The widest world the ratio clamp allows, truncated to a whole number: (int) (2.2 * 1080) =
     * 2376. leftEdge, rightEdge and clampLimit are measured from half of it.
     */
    public float maxWorldWidth;
    public Group groupOne;
    /**
     * 1024 + 56 = 1080 world units on every device; only the width varies with the screen shape.
     */
    public float worldHeight;
    public volatile int reloadCount;
    public Group groupTwo;
    public float viewExtent;
    public volatile int loadStage;
    public Group groupThree;
    /**
     * Holds 480, the same amount create() adds and subtracts as a literal for rightEdge and
     * leftEdge, so changing this field alone does not move those edges.
     */
    public float halfPanelWidth;
    public SpriteBatch stageBatch;
    public Label.LabelStyle smallFontEntry;
    /**
     * Recomputed by each applySafeAreaInsets call from clipRect.x and versusMatch.laneEnd, then
     * clamped so that worldWidth / 2 - cameraPan does not exceed clampLimit after that call.
     */
    public float cameraPan;
    public ShaderProgram stdShader;
    public Label.LabelStyle out32FontEntry;
    /**
     * 1188 - 480 = 708 with the fixed world height.
     */
    public float leftEdge;
    public ShaderProgram versusShader;
    public Label.LabelStyle mediumFontEntry;
    /**
     * 1188 - 120 = 1068 with the fixed world height; this is the upper bound applySafeAreaInsets
     * allows for worldWidth / 2 - cameraPan.
     */
    public float clampLimit;
    public Label.LabelStyle mediumNoOutFontEntry;
    /**
     * 1188 + 480 = 1668 with the fixed world height, so leftEdge and rightEdge sit 960 apart
     * around the centre of the widest world.
     */
    public float rightEdge;
    public ShapeRenderer shapeRenderer;
    public Label.LabelStyle mediumNoOutSmallerFontEntry;
    /**
     * Same size as hudCamera; setToOrtho in create() puts both origins at the bottom-left corner
     * with y pointing up.
     */
    public OrthographicCamera worldCamera;
    public Label.LabelStyle largeFontEntry;
    public OrthographicCamera hudCamera;
    public Label.LabelStyle recoveryCodeFontEntry;
    /**
     * Null until create() builds the FitViewport, and applySafeAreaInsets returns without doing
     * anything while it is null.
     */
    public Viewport viewport;
    public Label.LabelStyle noOutBold43FontEntry;
    public Label.LabelStyle noOutBold60FontEntry;
    /**
     * Created in create(); its stage field is filled only after the stage exists, and
     * resetRenderers disposes it.
     */
    public InputLayers inputLayers;
    public Label.LabelStyle noOutBold63FontEntry;
    /**
     * The nine listener fields are written by setListeners and are volatile, so a write made on
     * another thread is visible to the render thread without further locking.
     */
    public volatile Vibrator2 vibrator;
    public BitmapFont smallFont;
    public volatile ProductCatalog productCatalog;
    public BitmapFont versusFont;
    public volatile FrameListener frameListener;
    public BitmapFont out26Font;
    public volatile ShopListener shopListener;
    public BitmapFont out32Font;
    public Skin skin;
    public volatile AdController adController;
    public BitmapFont mediumFont;
    public volatile SoundPlayer soundPlayer;
    public BitmapFont medium2Font;
    public volatile NotificationSink notificationSink;
    public BitmapFont largeFont;
    public volatile ScreenListener screenListener;
    public BitmapFont recoveryCodeFont;
    public volatile SoundListener soundListener;
    public BitmapFont debugFont;
    public BitmapFont semibold56Font;
    public GameState gameState;
    public BitmapFont semibold52Font;
    /**
     * Safe area in world coordinates, rebuilt by each applySafeAreaInsets call. With no insets and
     * no viewport gutters it covers the whole world rectangle 0, 0, worldWidth, worldHeight.
     */
    public Rectangle clipRect = new Rectangle();
    /**
     * Half the imbalance between the left and right safe margins, positive when the left margin is
     * larger. applyOffsetToPopups passes it to the built popups.
     */
    public float cameraOffsetX = 0.0F;
    public Rectangle spareRect = new Rectangle();
    /**
     * Set in create() to the full world rectangle starting at 0, 0.
     */
    public Rectangle viewRect = new Rectangle();
    public final int initialFps;
    public final float baseWidth;
    public final float baseHeight;
    public final int scaleFactor;
    public int frameCounter;
    public int tickCounter;
    public int pauseCounter;
    public int resumeCounter;
    public final boolean previewMode;
    public boolean layoutDirty;
    public boolean textReady;
    public final boolean safeAreaApplied;
    public Layout layout;
    public final boolean lowPower;
    public ScreenHolder screenHolder;
    public AdPacer adPacer;
    public NotificationScheduler notificationScheduler;
    public EnergyController energyController;
    public GameStateTracker gameStateTracker;
    public InputHandler inputHandler;
    public PurchaseHandler purchaseHandler;
    public EngagementTracker engagementTracker;
    public NoAnalytics analytics;
    public NoAchievements achievements;
    public NoAttribution attribution;
    public NoRatingDialog rateDialog;
    public NoPlatform platform;
    public ReviveOffer reviveOffer;
    public PendingPopup popup;
    public InputLayout inputLayout;
    public BackgroundOverlay background;
    public final int maxLives;
    public final int laneCount;
    public final boolean pauseOnBlur;
    public final boolean debugHud;
    public final boolean trailsEnabled;
    public final boolean cameraShake;
    public final boolean rocketsEnabled;
    public final boolean sawsEnabled;
    public final boolean flagsEnabled;
    public final boolean bossEnabled;
    public final boolean versusAllowed;
    public final boolean ambientAllowed;
    public final boolean leaderboardEnabled;
    /**
     * Final and set to false in the constructor, so isPremium always returns true.
     */
    public final boolean adsEnabled;
    public final boolean consentNeeded;
    public final String serverTag;
    public final float gravityScale;
    public final int zoneCount;
    public boolean pendingSave;
    public boolean pendingLoad;
    public boolean stateReplaced;
    public boolean banned;
    public boolean versionChecked;
    public boolean versionOutdated;
    public boolean shown;
    public boolean focused;
    public boolean paused;
    public boolean running;
    public boolean transitioning;
    public int osVersion;
    public int trackingStatus;
    public int levelPadding;
    public boolean started;
    public boolean rateRequestPending;
    public float versusBaseY;
    public CameraRig shake;
    public boolean gooseAboveLine;
    public float checkpoint;
    public float anchor;
    public float marginX;
    public float offsetFrom;
    public float offsetTo;
    public float cameraFocus;
    public float levelFocus;
    public float menuFocus;
    public int cameraMode;
    public Stats stats;
    public Tuning settings;
    public RandomWrapper randomWrapper;
    public Wallet wallet;
    public Queue actionQueue;
    public StringBuilder textBuilder;
    public CounterTable counterTable;
    public LevelConfig levelConfig;
    public GameStatus gameStatus;
    public SkinDefaults skinDefaults;
    public RenderCache renderCache;
    public WfcModel wfcModel;
    public BiomeBuilder biomeBuilder;
    /**
     * Pool created with an initial capacity of 500. obtain() hands back a freed Slot when one is
     * available and otherwise calls newObject for a new one.
     */
    public Pool<Slot> slotPool;
    public AssetManager assetManager;
    public StageController stageController;
    public SpriteLibrary spriteLibrary;
    public GooseMovement gooseMovement;
    public PathGenerator pathGenerator;
    public PlayerGoose playerGoose;
    public ReplayGoose replayGoose;
    public Player player;
    public LevelFlow levelFlow;
    public SeedSource seedSource;
    public FeatherEmitter featherEmitter;
    public EffectManager effectManager;
    public FireworkSpawner fireworkSpawner;
    public VersusMatch versusMatch;
    public VersusProgressRenderer versusProgressRenderer;
    public LevelTransition levelTransition;
    public NestPanel nestPanel;
    public BonusTimer bonusTimer;
    public VersusRocket versusRocket;
    public VersusStartLights versusStartLights;
    public TutorialPointer tutorialPointer;
    public DashLayer dashLayer;
    public HudPanel hudPanel;
    public Array<LevelGenerator> levelGenerators;
    public LevelGenerator activeLevel;
    public LevelGenerator previousLevel;
    public LevelGenerator nextLevel;
    public SpatialGrid spatialGrid;
    public LightRenderer lightRenderer;
    public SplashScreen splashScreen;
    public LevelScreen levelScreen;
    public PauseScreen pauseScreen;
    public TransitionScreen transitionScreen;
    public GhoulRenderer ghoulRenderer;
    /**
     * Open screens and popups in push order; resetRenderers pops and closes each one.
     */
    public Array<Screen> screenStack;
    public boolean exitRequested;
    public final float minZoom;
    public RequestSender requestSender;
    public ResponseDispatcher responseDispatcher;
    public SoundManager soundManager;
    public TutorialOverlay tutorialOverlay;
    public LongRandom longRandom;
    public RandomStreams rng;
    public TutorialHint tutorialHint;
    public GeeseShopPopup geeseShopPopup;
    public LeaderboardScreen leaderboardScreen;
    public MainMenuScreen mainMenuScreen;
    public AboutPopup aboutPopup;
    public SettingsScreen settingsScreen;
    public AccountRecoveredPopup accountRecoveredPopup;
    public AccountDeletedPopup accountDeletedPopup;
    public ConsentPopup consentPopup;
    public VersusScreen versusScreen;
    public MatchSearchPopup matchSearchPopup;
    public MatchResultScreen matchResultScreen;
    public VersusRankingPanel versusRankingPanel;
    public DeleteAccountPopup deleteAccountPopup;
    public RewardPopup rewardPopup;
    public volatile boolean checkablesQueued;
    /**
     * Guarded by pendingLock. addPendingRunnable appends under that lock, so any code that reads
     * or drains the array must hold the lock as well.
     */
    public Array<Checkable> checkables;
    public final Object pendingLock;
    /**
     * Bumped by incrementUpdateCounter, which create() calls once at start-up.
     */
    private volatile int updateCounter;
    /**
     * Raw safe-area insets read in create(); updateLayout reuses them instead of querying the
     * device again.
     */
    private int insetLeft;
    private int insetTop;
    private int insetRight;
    private int insetBottom;
    /**
     * Reused by applySafeAreaInsets for both corner unprojections, so the method allocates no
     * vector per call.
     */
    private Vector3 scratchCoords;
    /**
     * Set by enableGameAssets once every popup is built; until then applyOffsetToPopups returns at
     * once.
     */
    private boolean popupsBuilt;

    /**
     * Builds every subsystem eagerly and hands each this instance. No libGDX graphics object
     * exists yet, because batch, stage, cameras, viewport and skin are made in create() and the
     * loading methods, so any constructor here that read those fields would see null.
     */
    public GameScreen() {
        initialFps = 22;
        baseWidth = 49.090908F;
        baseHeight = 49.090908F;
        scaleFactor = 1;
        frameCounter = 0;
        tickCounter = 0;
        pauseCounter = 0;
        resumeCounter = 0;
        previewMode = false;
        layoutDirty = false;
        textReady = false;
        safeAreaApplied = false;
        layout = new Layout(this);
        lowPower = false;
        screenHolder = new ScreenHolder(this);
        adPacer = new AdPacer(this);
        notificationScheduler = new NotificationScheduler(this);
        energyController = new EnergyController(this);
        gameStateTracker = new GameStateTracker(this);
        inputHandler = new InputHandler(this);
        purchaseHandler = new PurchaseHandler(this);
        engagementTracker = new EngagementTracker(this);
        analytics = new NoAnalytics();
        achievements = new NoAchievements();
        attribution = new NoAttribution();
        rateDialog = new NoRatingDialog();
        platform = new NoPlatform();
        reviveOffer = new ReviveOffer(this);
        popup = new PendingPopup();
        inputLayout = new InputLayout();
        background = new BackgroundOverlay();
        maxLives = 12;
        laneCount = 4;
        pauseOnBlur = true;
        debugHud = false;
        trailsEnabled = false;
        cameraShake = false;
        rocketsEnabled = false;
        sawsEnabled = false;
        flagsEnabled = false;
        bossEnabled = false;
        versusAllowed = false;
        ambientAllowed = false;
        leaderboardEnabled = false;
        adsEnabled = false;
        consentNeeded = false;
        serverTag = null;
        gravityScale = 0.1F;
        zoneCount = 11;
        pendingSave = false;
        pendingLoad = false;
        stateReplaced = false;
        banned = false;
        versionChecked = false;
        versionOutdated = false;
        shown = true;
        focused = true;
        paused = false;
        running = false;
        transitioning = false;
        osVersion = 0;
        trackingStatus = 0;
        levelPadding = 0;
        started = false;
        rateRequestPending = false;
        versusBaseY = 0f;
        shake = new CameraRig(this);
        gooseAboveLine = false;
        checkpoint = 0f;
        anchor = 0f;
        marginX = 0f;
        offsetFrom = 0f;
        offsetTo = 0f;
        cameraFocus = 0f;
        levelFocus = 0f;
        menuFocus = 0f;
        cameraMode = 0;
        stats = new Stats();
        settings = new Tuning();
        randomWrapper = new RandomWrapper(this);
        wallet = new Wallet(this);
        actionQueue = new Queue();
        textBuilder = new StringBuilder();
        counterTable = new CounterTable(this);
        levelConfig = new LevelConfig(this);
        gameStatus = new GameStatus(this);
        skinDefaults = new SkinDefaults(this);
        renderCache = new RenderCache(this);
        wfcModel = new WfcModel(this);
        biomeBuilder = new BiomeBuilder(this);
        // Anonymous Pool subclass inside the constructor: Slot is an inner class, so each new Slot
        // is bound to this GameScreen.
        slotPool = new Pool<Slot>(500) {
            @Override
            protected Slot newObject() {
                // Called by obtain() only when no freed Slot is waiting in the pool.
                return new Slot();
            }
        };
        assetManager = new AssetManager();
        stageController = new StageController(this);
        spriteLibrary = new SpriteLibrary(this);
        gooseMovement = new GooseMovement(this);
        pathGenerator = new PathGenerator(this);
        playerGoose = new PlayerGoose(this);
        replayGoose = new ReplayGoose(this);
        player = new Player(this);
        levelFlow = new LevelFlow(this);
        seedSource = new SeedSource(this);
        featherEmitter = new FeatherEmitter(this);
        effectManager = new EffectManager(this);
        fireworkSpawner = new FireworkSpawner(this);
        versusMatch = new VersusMatch(this);
        versusProgressRenderer = new VersusProgressRenderer(this);
        levelTransition = new LevelTransition(this);
        nestPanel = new NestPanel(this);
        bonusTimer = new BonusTimer(this);
        versusRocket = new VersusRocket(this, false);
        versusStartLights = new VersusStartLights(this, false);
        tutorialPointer = new TutorialPointer(this);
        dashLayer = new DashLayer(this);
        hudPanel = new HudPanel(this);
        levelGenerators = new Array<>();
        activeLevel = null;
        previousLevel = null;
        nextLevel = null;
        spatialGrid = new SpatialGrid(this);
        lightRenderer = new LightRenderer(this);
        splashScreen = new SplashScreen(this);
        levelScreen = new LevelScreen(this);
        pauseScreen = new PauseScreen(this);
        transitionScreen = new TransitionScreen(this);
        ghoulRenderer = new GhoulRenderer(this);
        screenStack = new Array<>();
        exitRequested = false;
        minZoom = 0.01F;
        requestSender = new RequestSender(this);
        responseDispatcher = new ResponseDispatcher(this);
        soundManager = new SoundManager(this);
        tutorialOverlay = new TutorialOverlay(this);
        longRandom = new LongRandom();
        rng = new RandomStreams();
        tutorialHint = new TutorialHint(this);
        geeseShopPopup = new GeeseShopPopup(this);
        leaderboardScreen = new LeaderboardScreen(this);
        mainMenuScreen = new MainMenuScreen(this);
        aboutPopup = new AboutPopup(this);
        settingsScreen = new SettingsScreen(this);
        accountRecoveredPopup = new AccountRecoveredPopup(this);
        accountDeletedPopup = new AccountDeletedPopup(this);
        consentPopup = new ConsentPopup(this);
        versusScreen = new VersusScreen(this);
        matchSearchPopup = new MatchSearchPopup(this);
        matchResultScreen = new MatchResultScreen(this);
        versusRankingPanel = new VersusRankingPanel(this);
        deleteAccountPopup = new DeleteAccountPopup(this);
        rewardPopup = new RewardPopup(this);
        checkablesQueued = false;
        checkables = new Array<>();
        pendingLock = new Object();
        updateCounter = 0;
        insetLeft = 0;
        insetTop = 0;
        insetRight = 0;
        insetBottom = 0;
        scratchCoords = new Vector3();
        popupsBuilt = false;
    }

    /**
     * Sends the current cameraOffsetX to each popup and screen that takes a horizontal offset,
     * each through its own method name. It is called at the end of applySafeAreaInsets and once
     * from enableGameAssets.
     */
    private void applyOffsetToPopups() {
        // applySafeAreaInsets already runs during create(), before enableGameAssets builds these
        // popups. This check makes those early calls skip the popups, and enableGameAssets replays
        // the latest offset afterwards.
        if (!popupsBuilt)
            return;
        geeseShopPopup.scrollTo(cameraOffsetX);
        leaderboardScreen.panBoard(cameraOffsetX);
        mainMenuScreen.scrollBy(cameraOffsetX);
        aboutPopup.scrollTo(cameraOffsetX);
        settingsScreen.scrollTo(cameraOffsetX);
        accountRecoveredPopup.scrollTo(cameraOffsetX);
        accountDeletedPopup.scrollTo(cameraOffsetX);
        consentPopup.scrollTo(cameraOffsetX);
        versusScreen.panMapItems(cameraOffsetX);
        matchResultScreen.setScrollOffset(cameraOffsetX);
        versusRankingPanel.scrollHorizontally(cameraOffsetX);
        deleteAccountPopup.scrollTo(cameraOffsetX);
    }

    /**
     * Each release has its own try so a failure in the first still lets the second run;
     * disposeSoundPlayer sits outside both, so an exception there reaches the caller.
     */
    private void disposeSafely() {
        try {
            if (assetManager != null)
                assetManager.dispose();
        } catch (Exception e) {
        }

        try {
            if (skin != null)
                skin.dispose();
        } catch (Exception e) {
        }

        soundManager.disposeSoundPlayer();
    }

    /**
     * The fields are volatile and any of them may be null; create() checks screenListener before use.
     */
    public void setListeners(Vibrator2 vibrator, ProductCatalog productCatalog, FrameListener frameListener,
                             ShopListener shopListener, AdController adController, SoundPlayer soundPlayer,
                             NotificationSink notificationSink, ScreenListener screenListener, SoundListener soundListener) {
        this.vibrator = vibrator;
        this.productCatalog = productCatalog;
        this.frameListener = frameListener;
        this.shopListener = shopListener;
        this.adController = adController;
        this.soundPlayer = soundPlayer;
        this.notificationSink = notificationSink;
        this.screenListener = screenListener;
        this.soundListener = soundListener;
    }

    /**
     * The value from MathUtils.random(10, 1000) is passed as the random offset on every call, but the given
     * timeStep is applied only while the menu view's time step is still 0, so later calls do not
     * override it.
     */
    public void setTimeStep(int timeStep) {
        // MathUtils.random(int, int) includes both ends, so the value lies from 10 to 1000 and is
        // drawn anew on every call.
        int newTimeStepMs = MathUtils.random(10, 1000);
        this.stageController.menuView.setAbc(newTimeStepMs);
        if (this.stageController.menuView.getIsLeekVal() == 0)
            this.stageController.menuView.setIsLeekVal(timeStep);
    }

    /**
     * Renders the full printStackTrace output, causes included, as one string. A null argument
     * yields a fixed message instead of a NullPointerException.
     */
    public String stackTraceToString(Exception e) {
        if (e == null)
            return "exception == null";
        // StringWriter gathers the text in memory, and PrintWriter gives printStackTrace the
        // writer type it accepts.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    public void incrementUpdateCounter() {
        ++updateCounter;
    }

    @Override
    public void dispose() {
        // Game.dispose hides the current screen first, before any resource below is released.
        super.dispose();
        try {
            // disposeSafely lets an exception from disposeSoundPlayer escape. It lands in the
            // catch below and skips every disposal after it in this block.
            disposeSafely();
            // One failing dispose in this block skips the rest, and the catch only prints the
            // stack trace.
            stageBatch.dispose();
            batch.dispose();
            // The stage was built with stageBatch passed in, so it does not own that batch;
            // stageBatch is released on its own line above.
            stage.dispose();
            stdShader.dispose();
            versusShader.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void create() {
        // First step of start-up, run before any graphics object exists.
        incrementUpdateCounter();
        // The ratio is clamped into 16:9 to 2.2. A 4:3 screen (1.33) is widened to 1.78 and a 20:9
        // phone (2.22) is cut to 2.2, so worldWidth stays between about 1920 and 2376, and
        // FitViewport letterboxes whatever lies outside that range.
        float ratio = Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();
        if (ratio < 16f / 9f)
            ratio = 16f / 9f;
        if (ratio > 2.2f)
            ratio = 2.2f;
        worldHeight = (1024f + 56f);
        worldWidth = ratio * worldHeight;
        // The int cast drops the fraction, so halfMaxWorldWidth is 1188 and the edges below are
        // whole numbers.
        maxWorldWidth = (int) (2.2f * worldHeight);
        int halfMaxWorldWidth = (int) (maxWorldWidth / 2f);
        halfPanelWidth = 480f;
        rightEdge = halfMaxWorldWidth + 480;
        leftEdge = halfMaxWorldWidth - 480;
        clampLimit = halfMaxWorldWidth - 120;
        viewRect.set(0, 0, worldWidth, worldHeight);
        // With these keys caught, Android passes BACK and MENU to the game's input processors
        // instead of applying its default action, such as leaving the app on BACK.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        Gdx.input.setCatchKey(Input.Keys.MENU, true);
        // LOG_NONE silences every Gdx.app log call from here on.
        Gdx.app.setLogLevel(Application.LOG_NONE);

        // screenListener is still null here if setListeners was not called before create().
        if (screenListener != null)
            screenListener.onShow();
        // In a browser, catching SPACE keeps the key from scrolling the page.
        if (isWebGl())
            Gdx.input.setCatchKey(Input.Keys.SPACE, true);

        stageController.reset();
        requestSender.selectServer();
        // inputLayers has to exist before its layer fields are assigned; stage is filled in
        // later, once the stage exists.
        inputLayers = new InputLayers(this);
        inputLayers.install();

        inputLayers.backKeys = new BackKeyListener(this);
        inputLayers.gameInput = new GameInputListener(this);
        inputLayers.menuInput = new MenuInputListener(this);
        // stageBatch must exist before the stage, which is built with it.
        stageBatch = new SpriteBatch();
        // Both programs share the std.vs vertex shader and differ only in the fragment shader.
        stdShader = new ShaderProgram(Gdx.files.internal("shaders/std.vs"), Gdx.files.internal("shaders/std.fs"));
        versusShader = new ShaderProgram(Gdx.files.internal("shaders/std.vs"), Gdx.files.internal("shaders/versus.fs"));
        batch = new SpriteBatch();
        shapeRenderer = new ShapeRenderer();

        // setToOrtho(false, ...) centres the camera at half the world size with y up, so world
        // point 0, 0 is the bottom-left corner of the view.
        worldCamera = new OrthographicCamera(worldWidth, worldHeight);
        worldCamera.setToOrtho(false, worldWidth, worldHeight);

        hudCamera = new OrthographicCamera(worldWidth, worldHeight);
        hudCamera.setToOrtho(false, worldWidth, worldHeight);

        // FitViewport keeps the worldWidth by worldHeight aspect and letterboxes the rest. The
        // gutter sizes it reports are what applySafeAreaInsets subtracts from the insets.
        FitViewport fitViewport = new FitViewport(worldWidth, worldHeight);
        viewport = fitViewport;
        stage = new Stage(fitViewport, stageBatch);

        // Stage draws its root children in add order, so groupOne is drawn first and groupThree on
        // top; resetRenderers re-adds them in this same order.
        groupOne = new Group();
        groupTwo = new Group();
        groupThree = new Group();
        stage.addActor(groupOne);
        stage.addActor(groupTwo);
        stage.addActor(groupThree);

        inputLayers.stage = stage;

        // Runs before applySafeAreaInsets, whose cameraPan formula reads versusMatch.laneEnd.
        versusMatch.layoutOpponents();

        // Stored so updateLayout can reapply them, with left and top swapped when the axes change.
        insetLeft = Gdx.graphics.getSafeInsetLeft();
        insetTop = Gdx.graphics.getSafeInsetTop();
        insetRight = Gdx.graphics.getSafeInsetRight();
        insetBottom = Gdx.graphics.getSafeInsetBottom();

        applySafeAreaInsets(insetLeft, insetTop, insetRight, insetBottom);

        // Game.setScreen calls show and then resize on the splash screen.
        setScreen(splashScreen);
    }

    /**
     * With swappedInputAxes true, the stored top inset is passed as left and the left inset as
     * top, while right and bottom stay put; stored insets 0, 88, 0, 0 become 88, 0, 0, 0.
     */
    public void updateLayout(boolean swappedInputAxes) {
        if (swappedInputAxes)
            applySafeAreaInsets(insetTop, insetLeft, insetRight, insetBottom);
        else
            applySafeAreaInsets(insetLeft, insetTop, insetRight, insetBottom);
    }

    /**
     * Skips everything until create() has created the viewport. Rebuilds clipRect, cameraOffsetX and
     * cameraPan from the insets each call, and pushes the new offset to the popups through
     * applyOffsetToPopups.
     */
    public void applySafeAreaInsets(int insetLeft, int insetTop, int insetRight, int insetBottom) {
        if (viewport == null)
            return;
        // only the part of each inset that reaches past the viewport gutter counts
        int x = insetLeft > viewport.getScreenX() ? (insetLeft - viewport.getScreenX()) : 0;
        // Example: an insetTop of 120 with a top letterbox gutter of 40 gives y = 80. An inset
        // that fits inside the gutter gives 0, because the letterbox already covers it.
        int y = insetTop > viewport.getTopGutterHeight() ? (insetTop - viewport.getTopGutterHeight()) : 0;
        int w = insetRight > viewport.getRightGutterWidth() ? (insetRight - viewport.getRightGutterWidth()) : 0;
        int h = insetBottom > viewport.getScreenY() ? (insetBottom - viewport.getScreenY()) : 0;

        // convert both safe corners from screen to world coordinates
        scratchCoords.set(x, Gdx.graphics.getHeight() - h, 0);
        // unproject turns a screen point, measured from the top-left with y down, into world
        // coordinates with y up. The first point, at x and height - h, is the bottom-left safe
        // corner.
        viewport.getCamera().unproject(scratchCoords);
        float vw = scratchCoords.x;
        float vh = scratchCoords.y;
        // This second point is the top-right safe corner: right inset w in from the right edge and
        // top inset y down from the top.
        scratchCoords.set(Gdx.graphics.getWidth() - w, y, 0);
        viewport.getCamera().unproject(scratchCoords);
        // The differences between the two unprojected corners give the safe width and height in
        // world units.
        vw = scratchCoords.x - vw;
        vh = scratchCoords.y - vh;
        // The top-right corner minus the size gives the bottom-left corner as the origin. With no
        // insets or gutters, the corners unproject to 0, 0 and worldWidth, worldHeight, so
        // clipRect becomes the whole world.
        clipRect.set(
                scratchCoords.x - vw,
                scratchCoords.y - vh,
                vw,
                vh);

        // cameraOffsetX is half the difference between the left margin (clipRect.x) and the right
        // margin (worldWidth - clipRect.x - clipRect.width). Example: worldWidth 1920, clipRect.x = 80,
        // clipRect.width = 1800 gives a right margin of 40 and an offset of (80 - 40) / 2 = 20; equal margins give
        // 0.
        if (clipRect.x == (worldWidth - (clipRect.width + clipRect.x)))
            cameraOffsetX = 0;
        else
            cameraOffsetX = (clipRect.x - (worldWidth - (clipRect.width + clipRect.x))) / 2f;

        // Example: worldWidth 1920, clipRect.x 0, laneEnd 1000 gives -500 + 920 / 4 = -270. Then
        // 960 - (-270) = 1230 exceeds clampLimit 1068, so cameraPan becomes 960 - 1068 = -108. The
        // clamp below keeps worldWidth / 2 - cameraPan at or below clampLimit.
        cameraPan = -(clipRect.x + versusMatch.laneEnd) / 2f +
             (worldWidth - (clipRect.x + versusMatch.laneEnd)) / 4f;
        if (worldWidth / 2f - cameraPan > clampLimit) {
            cameraPan = worldWidth / 2f - clampLimit;
        }
        // Runs after both cameraOffsetX and cameraPan are updated; before enableGameAssets it does
        // nothing.
        applyOffsetToPopups();
    }

    /**
     * Replaces skin with a new one holding all five atlases, the consent atlas included;
     * queueGameAtlases and queueConsentAtlas queue them for loading.
     */
    public void loadTextures() {
        skin = new Skin();
        // AssetManager.get throws if the atlas has not finished loading, so every queued atlas
        // must be fully loaded, for example through finishLoading, before this runs.
        skin.addRegions(assetManager.get("consent/textures_consent.atlas",
                TextureAtlas.class));
        skin.addRegions(assetManager.get("textures/textures_game.atlas",
                TextureAtlas.class));
        skin.addRegions(assetManager.get("textures/textures_game_ui.atlas",
                TextureAtlas.class));
        skin.addRegions(assetManager.get("textures/textures_fireworks.atlas",
                TextureAtlas.class));
        skin.addRegions(assetManager.get("textures/textures_atlas_gras.atlas",
                TextureAtlas.class));
    }

    public void loadConsentTextures() {
        // Holds only the consent atlas. loadTextures later builds a new skin and adds this same
        // atlas again together with the four game atlases.
        skin = new Skin();
        skin.addRegions(assetManager.get("consent/textures_consent.atlas",
                TextureAtlas.class));
    }

    public long frameDurationNanos() {
        // Frames per second is clamped to 60..200 and the result is a quarter frame. 30 fps counts
        // as 60 and gives 1,000,000,000 / 60 / 4 = 4,166,666 ns, while 144 fps gives 1,736,111 ns.
        int framesPerSecond = Gdx.app.getGraphics().getFramesPerSecond();
        if (framesPerSecond > 200)
            framesPerSecond = 200;
        // A reading of 0 also becomes 60, so the division below never divides by zero.
        if (framesPerSecond < 60)
            framesPerSecond = 60;
        return (1000000000L / framesPerSecond / 4L);
    }

    public boolean isLoaded() {
        return stageController.menuView.isLoaded();
    }

    /**
     * Looks fonts up by the same names loadFontAssets passes to skin.add, so loadFontAssets must run
     * on the current skin first.
     */
    public void loadFonts() {
        spriteLibrary.loadSprites();
        hudPanel.load();
        fireworkSpawner.init();
        tutorialOverlay.load();
        Entity.init(this);
        seedSource.init();
        // Each LabelStyle pairs one skin font with white text. Skin.getFont throws if no font is
        // registered under the name, so a name missing from loadFontAssets fails here.
        smallFontEntry = new Label.LabelStyle();
        smallFontEntry.font = skin.getFont("font_small");
        smallFontEntry.fontColor = Color.WHITE;
        out32FontEntry = new Label.LabelStyle();
        out32FontEntry.font = skin.getFont("font_out_32");
        out32FontEntry.fontColor = Color.WHITE;
        mediumFontEntry = new Label.LabelStyle();
        mediumFontEntry.font = skin.getFont("font_medium");
        mediumFontEntry.fontColor = Color.WHITE;
        mediumNoOutFontEntry = new Label.LabelStyle();
        mediumNoOutFontEntry.font = skin.getFont("font_medium_no_out");
        mediumNoOutFontEntry.fontColor = Color.WHITE;
        mediumNoOutSmallerFontEntry = new Label.LabelStyle();
        mediumNoOutSmallerFontEntry.font = skin.getFont("font_medium_no_out_smaller");
        mediumNoOutSmallerFontEntry.fontColor = Color.WHITE;
        largeFontEntry = new Label.LabelStyle();
        largeFontEntry.font = skin.getFont("font_large");
        largeFontEntry.fontColor = Color.WHITE;
        recoveryCodeFontEntry = new Label.LabelStyle();
        recoveryCodeFontEntry.font = skin.getFont("font_recovery_code");
        recoveryCodeFontEntry.fontColor = Color.WHITE;
        noOutBold43FontEntry = new Label.LabelStyle();
        noOutBold43FontEntry.font = skin.getFont("font_no_out_bold_43");
        noOutBold43FontEntry.fontColor = Color.WHITE;
        noOutBold60FontEntry = new Label.LabelStyle();
        noOutBold60FontEntry.font = skin.getFont("font_no_out_bold_60");
        noOutBold60FontEntry.fontColor = Color.WHITE;
        noOutBold63FontEntry = new Label.LabelStyle();
        noOutBold63FontEntry.font = skin.getFont("font_no_out_bold_63");
        noOutBold63FontEntry.fontColor = Color.WHITE;
        // Skin.getFont returns the registered object itself, so these fields share BitmapFont
        // instances with the label styles above, and a change to one font shows in both.
        smallFont = skin.getFont("font_small");
        versusFont = skin.getFont("font_out_22_versus");
        out26Font = skin.getFont("font_out_26");
        out32Font = skin.getFont("font_out_32");
        mediumFont = skin.getFont("font_medium");
        medium2Font = skin.getFont("font_medium_2");
        largeFont = skin.getFont("font_large");
        recoveryCodeFont = skin.getFont("font_recovery_code");
        debugFont = skin.getFont("font_debug");
        semibold56Font = skin.getFont("font_no_out_semibold_56");
        semibold52Font = skin.getFont("font_no_out_semibold_52");
        semibold48Font = skin.getFont("font_no_out_semibold_48");
        semibold44Font = skin.getFont("font_no_out_semibold_44");
        semibold40Font = skin.getFont("font_no_out_semibold_40");
        // One reusable GlyphLayout for measuring text.
        fontMetrics = new GlyphLayout();
        lightRenderer.init();
        spatialGrid.init();
        versusRocket.initialize();
        versusStartLights.load();
        levelFlow.resetLevels();
        versusMatch.resetOpponentPositions();

        // These static init calls receive this instance and run last, after every font and
        // renderer above is set up.
        SharedStage.init(this);
        LaserObstacle.init(this);
    }

    /**
     * Builds every popup and screen, then turns on applyOffsetToPopups and runs it once, so the
     * offset computed before this point is applied to them.
     */
    public void enableGameAssets() {
        // Each build runs before popupsBuilt is set, so the offset pushed below reaches only fully
        // built popups.
        geeseShopPopup.buildLayout();
        leaderboardScreen.buildLayout();
        mainMenuScreen.buildMenu();
        aboutPopup.buildUi();
        settingsScreen.buildUi();
        accountRecoveredPopup.build();
        accountDeletedPopup.build();
        consentPopup.build();
        versusScreen.createUi();
        matchSearchPopup.build();
        matchResultScreen.createWidgets();
        versusRankingPanel.buildUi();
        deleteAccountPopup.build();
        rewardPopup.build();
        popupsBuilt = true;
        applyOffsetToPopups();
        // nestPanel and bonusTimer start only after all popups exist and have their offset.
        nestPanel.init();
        bonusTimer.onEnter();
    }

    public boolean isAndroid() {
        return Gdx.app.getType() == ApplicationType.Android;
    }

    public boolean isIos() {
        return Gdx.app.getType() == ApplicationType.iOS;
    }

    /**
     * True only for Android and iOS; desktop, WebGL and any other application type give false.
     */
    public boolean isMobile() {
        return Gdx.app.getType() == ApplicationType.Android
            || Gdx.app.getType() == ApplicationType.iOS;
    }

    public boolean isWebGl() {
        return Gdx.app.getType() == ApplicationType.WebGL;
    }

    /**
     * True in this premium build, which shows no ads.
     */
    public boolean isPremium() {
        return !adsEnabled;
    }

    public boolean isVersusActive() {
        return mode == GameMode.VERSUS;
    }

    /**
     * True once the no-ads purchase is in the save.
     */
    public boolean isAdFree() {
        return stageController.menuView.isHasNoAds();
    }

    public void queueGameAtlases() {
        // AssetManager.load only queues each atlas; loading happens on later update or
        // finishLoading calls. loadTextures reads them back by these same paths.
        assetManager.load("textures/textures_game.atlas", TextureAtlas.class);
        assetManager.load("textures/textures_game_ui.atlas", TextureAtlas.class);
        assetManager.load("textures/textures_fireworks.atlas", TextureAtlas.class);
        assetManager.load("textures/textures_atlas_gras.atlas", TextureAtlas.class);
    }

    public void queueConsentAtlas() {
        // loadConsentTextures needs only this atlas, and queueGameAtlases does not include it.
        assetManager.load("consent/textures_consent.atlas", TextureAtlas.class);
    }

    /**
     * Region names come from skin.getRegion, so loadTextures must have filled this skin with its atlases
     * first. Each font is registered under the name that loadFonts reads back.
     */
    public void loadFontAssets() {
        // Each font pairs a .fnt description with a region already in the skin, so BitmapFont uses
        // that region as its page instead of loading a separate image. skin.getRegion throws if
        // the region is missing.
        BitmapFont fontMedium = new BitmapFont(Gdx.files.internal("fonts/font_medium.fnt"), skin.getRegion("fonts/font_medium"));
        skin.add("font_medium", fontMedium, BitmapFont.class);

        BitmapFont fontMedium2 = new BitmapFont(Gdx.files.internal("fonts/font_medium_2.fnt"), skin.getRegion("fonts/font_medium_2"));
        skin.add("font_medium_2", fontMedium2, BitmapFont.class);

        BitmapFont fontMediumNoOut = new BitmapFont(Gdx.files.internal("fonts/font_medium_no_out.fnt"), skin.getRegion("fonts/font_medium_no_out"));
        skin.add("font_medium_no_out", fontMediumNoOut, BitmapFont.class);

        BitmapFont fontMediumNoOutSmaller = new BitmapFont(Gdx.files.internal("fonts/font_medium_no_out_smaller.fnt"), skin.getRegion("fonts/font_medium_no_out_smaller"));
        skin.add("font_medium_no_out_smaller", fontMediumNoOutSmaller, BitmapFont.class);

        BitmapFont fontLarge = new BitmapFont(Gdx.files.internal("fonts/font_large.fnt"), skin.getRegion("fonts/font_large"));
        skin.add("font_large", fontLarge, BitmapFont.class);

        BitmapFont fontSmall = new BitmapFont(Gdx.files.internal("fonts/font_small.fnt"), skin.getRegion("fonts/font_small"));
        skin.add("font_small", fontSmall, BitmapFont.class);

        BitmapFont fontRecoveryCode = new BitmapFont(Gdx.files.internal("fonts/font_recovery_code.fnt"), skin.getRegion("fonts/font_recovery_code"));
        skin.add("font_recovery_code", fontRecoveryCode, BitmapFont.class);

        BitmapFont fontDebug = new BitmapFont(Gdx.files.internal("fonts/font_debug.fnt"), skin.getRegion("fonts/font_debug"));
        skin.add("font_debug", fontDebug, BitmapFont.class);

        BitmapFont fontNoOutBold43 = new BitmapFont(Gdx.files.internal("fonts/font_no_out_bold_43.fnt"), skin.getRegion("fonts/font_no_out_bold_43"));
        skin.add("font_no_out_bold_43", fontNoOutBold43, BitmapFont.class);

        BitmapFont fontNoOutBold60 = new BitmapFont(Gdx.files.internal("fonts/font_no_out_bold_60.fnt"), skin.getRegion("fonts/font_no_out_bold_60"));
        skin.add("font_no_out_bold_60", fontNoOutBold60, BitmapFont.class);

        BitmapFont fontNoOutBold63 = new BitmapFont(Gdx.files.internal("fonts/font_no_out_bold_63.fnt"), skin.getRegion("fonts/font_no_out_bold_63"));
        skin.add("font_no_out_bold_63", fontNoOutBold63, BitmapFont.class);

        BitmapFont fontNoOutSemibold56 = new BitmapFont(Gdx.files.internal("fonts/font_no_out_semibold_56.fnt"), skin.getRegion("fonts/font_no_out_semibold_56"));
        skin.add("font_no_out_semibold_56", fontNoOutSemibold56, BitmapFont.class);

        BitmapFont fontNoOutSemibold52 = new BitmapFont(Gdx.files.internal("fonts/font_no_out_semibold_52.fnt"), skin.getRegion("fonts/font_no_out_semibold_52"));
        skin.add("font_no_out_semibold_52", fontNoOutSemibold52, BitmapFont.class);

        BitmapFont fontNoOutSemibold48 = new BitmapFont(Gdx.files.internal("fonts/font_no_out_semibold_48.fnt"), skin.getRegion("fonts/font_no_out_semibold_48"));
        skin.add("font_no_out_semibold_48", fontNoOutSemibold48, BitmapFont.class);

        BitmapFont fontNoOutSemibold44 = new BitmapFont(Gdx.files.internal("fonts/font_no_out_semibold_44.fnt"), skin.getRegion("fonts/font_no_out_semibold_44"));
        skin.add("font_no_out_semibold_44", fontNoOutSemibold44, BitmapFont.class);

        BitmapFont fontNoOutSemibold40 = new BitmapFont(Gdx.files.internal("fonts/font_no_out_semibold_40.fnt"), skin.getRegion("fonts/font_no_out_semibold_40"));
        skin.add("font_no_out_semibold_40", fontNoOutSemibold40, BitmapFont.class);

        BitmapFont fontOut32 = new BitmapFont(Gdx.files.internal("fonts/font_out_32.fnt"), skin.getRegion("fonts/font_out_32"));
        skin.add("font_out_32", fontOut32, BitmapFont.class);

        BitmapFont fontOut26 = new BitmapFont(Gdx.files.internal("fonts/font_out_26.fnt"), skin.getRegion("fonts/font_out_26"));
        skin.add("font_out_26", fontOut26, BitmapFont.class);

        BitmapFont fontOutVersus = new BitmapFont(Gdx.files.internal("fonts/font_out_22_versus.fnt"), skin.getRegion("fonts/font_out_22_versus"));
        skin.add("font_out_22_versus", fontOutVersus, BitmapFont.class);

        // Fixed 20-pixel borders on all four sides of the settings/tf region; scale(1, 1) leaves
        // its size unchanged.
        NinePatch nine = new NinePatch(skin.getRegion("settings/tf"), 20, 20, 20, 20);
        nine.scale(1, 1);
        panelDrawable = new NinePatchDrawable(nine);

        // Runs last, after all fonts and panelDrawable are in place.
        skinDefaults.loadAll();
    }

    public void addPendingRunnable(Checkable checkable) {
        // Holding pendingLock keeps this add from racing with code that reads or empties
        // checkables under the same lock.
        synchronized (pendingLock) {
            checkables.add(checkable);
        }
    }

    /**
     * Clears the stage and the three groups, then re-adds the groups in the same order as create(), so
     * the groups stay on the stage after a reset. screenStack is cleared and inputLayers disposed
     * at the end.
     */
    public void resetRenderers() {
        // Every open popup and menu closes, so that none stays marked as open.
        while (screenStack.size > 0) screenStack.pop().close();
        soundManager.stop();
        // Stage.clear removes only the root's direct children, the three groups. Their own
        // children stay attached to them, which is why clearChildren is called on each group
        // below.
        stage.clear();
        groupOne.clearChildren();
        groupTwo.clearChildren();
        groupThree.clearChildren();
        // Same order as in create(), so groupThree stays drawn on top.
        stage.addActor(groupOne);
        stage.addActor(groupTwo);
        stage.addActor(groupThree);
        screenStack.clear();
        // inputLayers is disposed here, but the field keeps pointing at the disposed object.
        inputLayers.dispose();
    }

    /**
     * Kinds of play stored in mode; isVersusActive tests for VERSUS.
     */
    public enum GameMode {
        LEVEL,
        VERSUS,
        EDITOR,
        WORLDMAP,
    }

    public enum GameState {
        INIT,
        REPLAY,
        INGAME_PLAYING,
        GO_FORWARD,
        GO_BACK,
        DEATH,
        OFFER_REVIVE,
        DEATH_VERSUS_ROCKET,
        TRANSITION_MODE
    }

    /**
     * The near-miss score the hazards add to by their distance to the goose.
     */
    public static class Stats {
        public int proximityPoints;
    }

    /**
     * Obstacle tuning read while a level is generated.
     */
    public static class Tuning {
        public float staticPipeWidth = 250f;
        public float normalPipeWidth = 250f;
        public int sawDoubles = 2;
        public boolean bigSaws = false;
        public float bigSawOdds = 0.5f;
        public float blendStart = 0f;

        /**
         * Always returns 0, whatever the other tuning values are.
         */
        public int getGapMode() {
            return 0;
        }
    }

    /**
     * Inner, not static, so it can only be created with an enclosing GameScreen, as slotPool's
     * newObject does. Instances are reused through slotPool.
     */
    public class Slot {
        public int x;
        public int y;
        public TextureAtlas.AtlasRegion texture;
        public int width;
        public int height;

        /**
         * Overwrites all five fields in one call with no checks. Slot is not Pool.Poolable, so a
         * Slot taken from slotPool keeps its old values until this is called.
         */
        public void set(int x, int y, TextureAtlas.AtlasRegion texture, int width, int height) {
            this.x = x;
            this.y = y;
            this.texture = texture;
            this.width = width;
            this.height = height;
        }
    }
}
