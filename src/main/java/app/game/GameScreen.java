package app.game;

import Q.J_2;
import Q.X_2;
import app.events.AdController;
import app.events.AnalyticsSink;
import app.events.Checkable;
import app.events.FrameListener;
import app.events.GameEvents;
import app.events.ProductCatalog;
import app.events.ScreenListener;
import app.events.ShopListener;
import app.events.SoundListener;
import app.events.Vibrator2;
import app.fx.EffectManager;
import app.fx.FireworkSpawner;
import app.input.BackKeyListener;
import app.input.DrawLayers;
import app.input.GameInputListener;
import app.input.MenuInputListener;
import app.view.ScreenHolder;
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
import app.actor.GooseSprite;
import app.actor.VersusMatch;
import app.actor.VersusProgressRenderer;
import app.actor.VersusStartLights;
import app.audio.AudioController;
import app.seed.LongRandom;
import app.seed.SeedSource;
import game.hazards.DashLayer;
import assets.LaserObstacle;
import assets.SharedStage;
import biome.BiomeBuilder;
import biome.WfcModel;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Root screen object: builds every helper, screen and popup up front, sets up cameras, viewport
 * and stage on startup, and owns font, atlas and shader loading and release.
 */
public class GameScreen extends l.h_2 {
    public GameMode mode;
    public v.c_2 semibold48Font;
    public v.c_2 semibold44Font;
    public v.c_2 semibold40Font;
    public v.e_2 fontMetrics;
    public P.i_2 panelDrawable;
    public H.p_2 batch;
    public float worldWidth;
    public M.h_2 stage;
    public float fullHeight;
    public M.e_2 groupOne;
    public float worldHeight;
    public volatile int reloadCount;
    public M.e_2 groupTwo;
    public float viewExtent;
    public volatile int loadStage;
    public M.e_2 groupThree;
    public float halfPanelWidth;
    public v.l_2 textStyle;
    public O.g_2.a_2 smallFontEntry;
    public float cameraPan;
    public H.o_2 stdShader;
    public O.g_2.a_2 out32FontEntry;
    public float leftEdge;
    public H.o_2 versusShader;
    public O.g_2.a_2 mediumFontEntry;
    public float clampLimit;
    public O.g_2.a_2 mediumNoOutFontEntry;
    public float rightEdge;
    public Canvas canvas;
    public O.g_2.a_2 mediumNoOutSmallerFontEntry;
    public u.j_2 worldCamera;
    public O.g_2.a_2 largeFontEntry;
    public u.j_2 hudCamera;
    public O.g_2.a_2 recoveryCodeFontEntry;
    public T.c_2 viewport;
    public O.g_2.a_2 noOutBold43FontEntry;
    public O.g_2.a_2 noOutBold60FontEntry;
    public DrawLayers drawLayers;
    public O.g_2.a_2 noOutBold63FontEntry;
    public volatile Vibrator2 vibrator;
    public v.c_2 smallFont;
    public volatile ProductCatalog productCatalog;
    public v.c_2 versusFont;
    public volatile FrameListener frameListener;
    public v.c_2 out26Font;
    public volatile ShopListener shopListener;
    public v.c_2 out32Font;
    public O.l_2 skin;
    public volatile AdController adController;
    public v.c_2 mediumFont;
    public volatile GameEvents gameEvents;
    public v.c_2 medium2Font;
    public volatile AnalyticsSink analyticsSink;
    public v.c_2 largeFont;
    public volatile ScreenListener screenListener;
    public v.c_2 recoveryCodeFont;
    public volatile SoundListener soundListener;
    public v.c_2 debugFont;
    public v.c_2 semibold56Font;
    public GameState gameState;
    public v.c_2 semibold52Font;
    public J.n_2 clipRect = new J.n_2();
    public float cameraOffsetX = 0.0F;
    public J.n_2 spareRect = new J.n_2();
    public J.n_2 viewRect = new J.n_2();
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
    public AudioController audio;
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
    public final boolean adsEnabled;
    public final boolean consentNeeded;
    public final String serverTag;
    public final float gravityScale;
    public final int zoneCount;
    public boolean pendingSave;
    public boolean pendingLoad;
    public RandomWrapper randomWrapper;
    public Wallet wallet;
    public X_2 actionQueue;
    public CounterTable counterTable;
    public LevelConfig levelConfig;
    public GameStatus gameStatus;
    public SkinDefaults skinDefaults;
    public RenderCache renderCache;
    public WfcModel wfcModel;
    public BiomeBuilder biomeBuilder;
    public J_2<Slot> slotPool;
    public m.d_2 assetManager;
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
    public GooseSprite gooseSprite;
    public VersusStartLights versusStartLights;
    public TutorialPointer tutorialPointer;
    public DashLayer dashLayer;
    public HudPanel hudPanel;
    public Q.c_2<LevelGenerator> levelGenerators;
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
    public Q.c_2<Screen> screenStack;
    public boolean exitRequested;
    public final float minZoom;
    public RequestSender requestSender;
    public ResponseDispatcher responseDispatcher;
    public SoundManager soundManager;
    public TutorialOverlay tutorialOverlay;
    public LongRandom longRandom;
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
    public Q.c_2<Checkable> checkables;
    public final Object pendingLock;
    private volatile int updateCounter;
    private int insetLeft;
    private int insetTop;
    private int insetRight;
    private int insetBottom;
    private J.p_2 scratchCoords;
    private boolean debugTweensEnabled;

    /**
     * Each helper is handed this while the constructor is still running, so any field assigned
     * further down is still null or zero when that helper's constructor runs.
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
        audio = new AudioController(this);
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
        randomWrapper = new RandomWrapper(this);
        wallet = new Wallet(this);
        actionQueue = new X_2();
        counterTable = new CounterTable(this);
        levelConfig = new LevelConfig(this);
        gameStatus = new GameStatus(this);
        skinDefaults = new SkinDefaults(this);
        renderCache = new RenderCache(this);
        wfcModel = new WfcModel(this);
        biomeBuilder = new BiomeBuilder(this);
        // Slot is an inner (non-static) class, so every pooled Slot keeps a reference to this
        // screen.
        slotPool = new J_2<Slot>(500) {
            @Override
            protected Slot e() {
                return new Slot();
            }
        };
        assetManager = new m.d_2();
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
        gooseSprite = new GooseSprite(this, false);
        versusStartLights = new VersusStartLights(this, false);
        tutorialPointer = new TutorialPointer(this);
        dashLayer = new DashLayer(this);
        hudPanel = new HudPanel(this);
        levelGenerators = new Q.c_2<>();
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
        screenStack = new Q.c_2<>();
        exitRequested = false;
        minZoom = 0.01F;
        requestSender = new RequestSender(this);
        responseDispatcher = new ResponseDispatcher(this);
        soundManager = new SoundManager(this);
        tutorialOverlay = new TutorialOverlay(this);
        longRandom = new LongRandom();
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
        checkables = new Q.c_2<>();
        pendingLock = new Object();
        updateCounter = 0;
        insetLeft = 0;
        insetTop = 0;
        insetRight = 0;
        insetBottom = 0;
        scratchCoords = new J.p_2();
        debugTweensEnabled = false;
    }

    /**
     * Does nothing until enableGameAssets has built the popups and screens it touches;
     * applySafeAreaInsets calls this on every layout change, so the flag keeps it from reaching
     * widgets that are not built yet.
     */
    private void updateDebugTweens() {
        if (!debugTweensEnabled)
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
     * resetFireworks sits outside both, so an exception there reaches the caller.
     */
    private void disposeSafely() {
        try {
            if (assetManager != null)
                assetManager.a();
        } catch (Exception e) {
        }

        try {
            if (skin != null)
                skin.a();
        } catch (Exception e) {
        }

        soundManager.resetFireworks();
    }

    /**
     * The fields are volatile and any of them may be null; f() checks screenListener before use.
     */
    public void setListeners(Vibrator2 vibrator, ProductCatalog productCatalog, FrameListener frameListener,
                             ShopListener shopListener, AdController adController, GameEvents gameEvents,
                             AnalyticsSink analyticsSink, ScreenListener screenListener, SoundListener soundListener) {
        this.vibrator = vibrator;
        this.productCatalog = productCatalog;
        this.frameListener = frameListener;
        this.shopListener = shopListener;
        this.adController = adController;
        this.gameEvents = gameEvents;
        this.analyticsSink = analyticsSink;
        this.screenListener = screenListener;
        this.soundListener = soundListener;
    }

    /**
     * The value from J.h_2.m(10, 1000) is passed as the random offset on every call, but the given
     * timeStep is applied only while the menu view's time step is still 0, so later calls do not
     * override it.
     */
    public void setTimeStep(int timeStep) {
        int newTimeStepMs = J.h_2.m(10, 1000);
        this.stageController.menuView.setRandomOffset(newTimeStepMs);
        if (this.stageController.menuView.getTimeStep() == 0)
            this.stageController.menuView.setTimeStep(timeStep);
    }

    /**
     * A null exception gives a fixed message instead of throwing.
     */
    public String stackTraceToString(Exception e) {
        if (e == null)
            return "exception == null";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    public void incrementUpdateCounter() {
        ++updateCounter;
    }

    /**
     * Runs the base release first. Inside the try, the first call that throws skips all later
     * releases; the exception is printed, not rethrown.
     */
    @Override
    public void a() {
        super.a();
        try {
            disposeSafely();
            textStyle.a();
            batch.a();
            stage.a();
            stdShader.a();
            versusShader.a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void f() {
        incrementUpdateCounter();
        // The ratio is clamped to 16:9..2.2 so the world width stays between 1080 * 16/9 = 1920
        // and 1080 * 2.2 = 2376, while the height is always 1080.
        float ratio = (float) (l.i_2.b.b() / (float) l.i_2.b.c());
        if (ratio < 16f / 9f)
            ratio = 16f / 9f;
        if (ratio > 2.2f)
            ratio = 2.2f;
        worldHeight = (1024f + 56f);
        worldWidth = ratio * worldHeight;
        // Uses the widest allowed ratio, so this equals the largest world width: (int)(2.2 * 1080)
        // = 2376, half = 1188. That gives rightEdge 1668, leftEdge 708 and clampLimit 1068,
        // whatever the actual ratio.
        fullHeight = (int) (2.2f * worldHeight);
        int halfFullHeight = (int) (fullHeight / 2f);
        halfPanelWidth = 480f;
        rightEdge = (float) (+ halfFullHeight + 480);
        leftEdge = (float) (halfFullHeight - 480);
        clampLimit = (float) (halfFullHeight - 120);
        viewRect.c(0, 0, worldWidth, worldHeight);
        // catch the back (4) and menu (82) keys
        l.i_2.d.d(4, true);
        l.i_2.d.d(82, true);
        l.i_2.a.u(0);

        if (screenListener != null)
            screenListener.onShow();
        if (isWebGl())
            l.i_2.d.d(62, true);

        // Must come before the draw layers and stage are built below.
        stageController.reset();
        requestSender.selectServer();
        // drawLayers has to exist before its layer fields are assigned; layerMid is filled in
        // later, once the stage exists.
        drawLayers = new DrawLayers(this);
        drawLayers.flushBatch();

        drawLayers.layerBack = new BackKeyListener(this);
        drawLayers.layerFront = new GameInputListener(this);
        drawLayers.layerHud = new MenuInputListener(this);
        // textStyle must exist before the stage, which is built with it.
        textStyle = new v.l_2();
        stdShader = new H.o_2(l.i_2.e.c("shaders/std.vs"), l.i_2.e.c("shaders/std.fs"));
        versusShader = new H.o_2(l.i_2.e.c("shaders/std.vs"), l.i_2.e.c("shaders/versus.fs"));
        batch = new H.p_2();
        canvas = new Canvas(this);

        worldCamera = new u.j_2(worldWidth, worldHeight);
        worldCamera.g(false, worldWidth, worldHeight);

        hudCamera = new u.j_2(worldWidth, worldHeight);
        hudCamera.g(false, worldWidth, worldHeight);

        // viewport is assigned here and read by applySafeAreaInsets, which returns early while it
        // is still null.
        T.a_2 fitViewport = new T.a_2(worldWidth, worldHeight);
        viewport = fitViewport;
        stage = new M.h_2(fitViewport, textStyle);

        groupOne = new M.e_2();
        groupTwo = new M.e_2();
        groupThree = new M.e_2();
        // The groups are added in this order; resetRenderers re-adds them in the same order.
        stage.h0(groupOne);
        stage.h0(groupTwo);
        stage.h0(groupThree);

        drawLayers.layerMid = stage;

        // Has to come before applySafeAreaInsets, which reads versusMatch.laneEnd for cameraPan.
        versusMatch.computeLayout();

        // Kept so updateLayout can reapply them later without re-reading them.
        insetLeft = l.i_2.b.d();
        insetTop = l.i_2.b.p();
        insetRight = l.i_2.b.m();
        insetBottom = l.i_2.b.l();

        applySafeAreaInsets(insetLeft, insetTop, insetRight, insetBottom);

        // The splash screen is shown only after cameras, stage and insets are set.
        g(splashScreen);
    }

    /**
     * With swapped axes, the stored left and top insets trade places; right and bottom are passed
     * unchanged.
     */
    public void updateLayout(boolean swappedInputAxes) {
        if (swappedInputAxes)
            applySafeAreaInsets(insetTop, insetLeft, insetRight, insetBottom);
        else
            applySafeAreaInsets(insetLeft, insetTop, insetRight, insetBottom);
    }

    /**
     * Skips everything until f() has created the viewport. Rebuilds clipRect, cameraOffsetX and
     * cameraPan from the insets each call, and pushes the new offset to the popups through
     * updateDebugTweens.
     */
    public void applySafeAreaInsets(int insetLeft, int insetTop, int insetRight, int insetBottom) {
        if (viewport == null)
            return;
        int x = 0, y = 0, w = 0, h = 0;
        // only the part of each inset that reaches past the viewport gutter counts
        x = insetLeft > viewport.f() ? (insetLeft - viewport.f()) : 0;
        y = insetTop > viewport.g() ? (insetTop - viewport.g()) : 0;
        w = insetRight > viewport.l() ? (insetRight - viewport.l()) : 0;
        h = insetBottom > viewport.d() ? (insetBottom - viewport.d()) : 0;
        int height = l.i_2.b.c();
        int bh = h;
        int realH = height - bh;
        int yReal = realH;
        int xReal = x, wReal = w;

        // convert both safe corners from screen to world coordinates
        scratchCoords.n(xReal, yReal, 0);
        viewport.e().c(scratchCoords);
        float vw = scratchCoords.a;
        float vh = scratchCoords.b;
        scratchCoords.n(l.i_2.b.b() - y, wReal, 0);
        viewport.e().c(scratchCoords);
        vw = scratchCoords.a - vw;
        vh = scratchCoords.b - vh;
        clipRect.c(
                scratchCoords.a - vw,
                scratchCoords.b - vh,
                vw,
                vh);

        // cameraOffsetX is half the difference between the left margin (clipRect.a) and the right
        // margin (worldWidth - clipRect.a - clipRect.c). Example: worldWidth 1920, a = 80, c =
        // 1800 gives a right margin of 40 and an offset of (80 - 40) / 2 = 20; equal margins give
        // 0.
        if (clipRect.a == (worldWidth - (clipRect.c + clipRect.a)))
            cameraOffsetX = 0;
        else
            cameraOffsetX = (float) ((clipRect.a - (worldWidth - (clipRect.c + clipRect.a))) / 2f);

        // Example: worldWidth 1920, clipRect.a 0, laneEnd 1000 gives -500 + 920 / 4 = -270. Then
        // 960 - (-270) = 1230 exceeds clampLimit 1068, so cameraPan becomes 960 - 1068 = -108. The
        // clamp below keeps worldWidth / 2 - cameraPan at or below clampLimit.
        cameraPan = (float) (-(clipRect.a + versusMatch.laneEnd) / 2f +
             (float) ((worldWidth - (clipRect.a + versusMatch.laneEnd)) / 4f));
        if (((float) (worldWidth / 2f - cameraPan)) > clampLimit) {
            cameraPan = (float) (worldWidth / 2f - clampLimit);
        }
        updateDebugTweens();
    }

    /**
     * Replaces skin with a new one holding all five atlases, the consent atlas included;
     * unloadTextures leaves the consent atlas loaded, and unloadConsentTextures releases it.
     */
    public void loadTextures() {
        skin = new O.l_2();
        skin.u(assetManager.K("consent/textures_consent.atlas",
                v.m_2.class));
        skin.u(assetManager.K("textures/textures_game.atlas",
                v.m_2.class));
        skin.u(assetManager.K("textures/textures_game_ui.atlas",
                v.m_2.class));
        skin.u(assetManager.K("textures/textures_fireworks.atlas",
                v.m_2.class));
        skin.u(assetManager.K("textures/textures_atlas_gras.atlas",
                v.m_2.class));
    }

    /**
     * Replaces skin with one that holds only the consent atlas, so game fonts and regions are not
     * in it.
     */
    public void loadConsentTextures() {
        skin = new O.l_2();
        skin.u(assetManager.K("consent/textures_consent.atlas",
                v.m_2.class));
    }

    /**
     * The frame rate is clamped to 60..200 and a quarter frame is returned, with integer division.
     * 60 fps gives 1e9 / 60 / 4 = 4166666 ns; 200 fps gives 1250000 ns.
     */
    public long frameDurationNanos() {
        int framesPerSecond = l.i_2.a.B().e();
        if (framesPerSecond > 200)
            framesPerSecond = 200;
        if (framesPerSecond < 60)
            framesPerSecond = 60;
        return (1000000000L / framesPerSecond / 4L);
    }

    public boolean isLoaded() {
        return stageController.menuView.isLoaded();
    }

    /**
     * Looks fonts up by the same names loadFontAssets passes to skin.t, so loadFontAssets must run
     * on the current skin first.
     */
    public void loadFonts() {
        spriteLibrary.loadSprites();
        hudPanel.load();
        fireworkSpawner.init();
        tutorialOverlay.load();
        Entity.init(this);
        seedSource.init();
        // Each entry reads the same font that the matching plain field below reads, for example
        // font_small for both smallFontEntry and smallFont.
        smallFontEntry = new O.g_2.a_2();
        smallFontEntry.a = skin.K("font_small");
        smallFontEntry.b = u.b_2.e;
        out32FontEntry = new O.g_2.a_2();
        out32FontEntry.a = skin.K("font_out_32");
        out32FontEntry.b = u.b_2.e;
        mediumFontEntry = new O.g_2.a_2();
        mediumFontEntry.a = skin.K("font_medium");
        mediumFontEntry.b = u.b_2.e;
        mediumNoOutFontEntry = new O.g_2.a_2();
        mediumNoOutFontEntry.a = skin.K("font_medium_no_out");
        mediumNoOutFontEntry.b = u.b_2.e;
        mediumNoOutSmallerFontEntry = new O.g_2.a_2();
        mediumNoOutSmallerFontEntry.a = skin.K("font_medium_no_out_smaller");
        mediumNoOutSmallerFontEntry.b = u.b_2.e;
        largeFontEntry = new O.g_2.a_2();
        largeFontEntry.a = skin.K("font_large");
        largeFontEntry.b = u.b_2.e;
        recoveryCodeFontEntry = new O.g_2.a_2();
        recoveryCodeFontEntry.a = skin.K("font_recovery_code");
        recoveryCodeFontEntry.b = u.b_2.e;
        noOutBold43FontEntry = new O.g_2.a_2();
        noOutBold43FontEntry.a = skin.K("font_no_out_bold_43");
        noOutBold43FontEntry.b = u.b_2.e;
        noOutBold60FontEntry = new O.g_2.a_2();
        noOutBold60FontEntry.a = skin.K("font_no_out_bold_60");
        noOutBold60FontEntry.b = u.b_2.e;
        noOutBold63FontEntry = new O.g_2.a_2();
        noOutBold63FontEntry.a = skin.K("font_no_out_bold_63");
        noOutBold63FontEntry.b = u.b_2.e;
        smallFont = skin.K("font_small");
        versusFont = skin.K("font_out_22_versus");
        out26Font = skin.K("font_out_26");
        out32Font = skin.K("font_out_32");
        mediumFont = skin.K("font_medium");
        medium2Font = skin.K("font_medium_2");
        largeFont = skin.K("font_large");
        recoveryCodeFont = skin.K("font_recovery_code");
        debugFont = skin.K("font_debug");
        semibold56Font = skin.K("font_no_out_semibold_56");
        semibold52Font = skin.K("font_no_out_semibold_52");
        semibold48Font = skin.K("font_no_out_semibold_48");
        semibold44Font = skin.K("font_no_out_semibold_44");
        semibold40Font = skin.K("font_no_out_semibold_40");
        fontMetrics = new v.e_2();
        lightRenderer.init();
        spatialGrid.init();
        gooseSprite.initialize();
        versusStartLights.load();
        // Runs after the fonts and sprites above are in place; the shared stage and laser statics
        // are set up last.
        levelFlow.resetLevels();
        versusMatch.createReplays();

        SharedStage.init(this);
        LaserObstacle.init(this);
    }

    /**
     * Builds every popup and screen, then turns on updateDebugTweens and runs it once, so the
     * offset computed before this point is applied to them.
     */
    public void enableGameAssets() {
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
        debugTweensEnabled = true;
        updateDebugTweens();
        nestPanel.init();
        bonusTimer.onEnter();
    }

    public boolean isAndroid() {
        return l.i_2.a.e() == l.c_2.a_2.Android;
    }

    public boolean isIos() {
        return l.i_2.a.e() == l.c_2.a_2.iOS;
    }

    /**
     * Android or iOS only; WebGL and all other platforms count as not mobile.
     */
    public boolean isMobile() {
        return l.i_2.a.e() == l.c_2.a_2.Android
            || l.i_2.a.e() == l.c_2.a_2.iOS;
    }

    public boolean isWebGl() {
        return l.i_2.a.e() == l.c_2.a_2.WebGL;
    }

    public void unloadTextures() {
        assetManager.p0("textures/textures_game.atlas", v.m_2.class);
        assetManager.p0("textures/textures_game_ui.atlas", v.m_2.class);
        assetManager.p0("textures/textures_fireworks.atlas", v.m_2.class);
        assetManager.p0("textures/textures_atlas_gras.atlas", v.m_2.class);
    }

    public void unloadConsentTextures() {
        assetManager.p0("consent/textures_consent.atlas", v.m_2.class);
    }

    /**
     * Region names come from skin.e0, so loadTextures must have filled this skin with its atlases
     * first. Each font is registered under the name that loadFonts reads back.
     */
    public void loadFontAssets() {
        v.c_2 fontMedium = new v.c_2(l.i_2.e.c("fonts/font_medium.fnt"), skin.e0("fonts/font_medium"));
        skin.t("font_medium", fontMedium, v.c_2.class);

        v.c_2 fontMedium2 = new v.c_2(l.i_2.e.c("fonts/font_medium_2.fnt"), skin.e0("fonts/font_medium_2"));
        skin.t("font_medium_2", fontMedium2, v.c_2.class);

        v.c_2 fontMediumNoOut = new v.c_2(l.i_2.e.c("fonts/font_medium_no_out.fnt"), skin.e0("fonts/font_medium_no_out"));
        skin.t("font_medium_no_out", fontMediumNoOut, v.c_2.class);

        v.c_2 fontMediumNoOutSmaller = new v.c_2(l.i_2.e.c("fonts/font_medium_no_out_smaller.fnt"), skin.e0("fonts/font_medium_no_out_smaller"));
        skin.t("font_medium_no_out_smaller", fontMediumNoOutSmaller, v.c_2.class);

        v.c_2 fontLarge = new v.c_2(l.i_2.e.c("fonts/font_large.fnt"), skin.e0("fonts/font_large"));
        skin.t("font_large", fontLarge, v.c_2.class);

        v.c_2 fontSmall = new v.c_2(l.i_2.e.c("fonts/font_small.fnt"), skin.e0("fonts/font_small"));
        skin.t("font_small", fontSmall, v.c_2.class);

        v.c_2 fontRecoveryCode = new v.c_2(l.i_2.e.c("fonts/font_recovery_code.fnt"), skin.e0("fonts/font_recovery_code"));
        skin.t("font_recovery_code", fontRecoveryCode, v.c_2.class);

        v.c_2 fontDebug = new v.c_2(l.i_2.e.c("fonts/font_debug.fnt"), skin.e0("fonts/font_debug"));
        skin.t("font_debug", fontDebug, v.c_2.class);

        v.c_2 fontNoOutBold43 = new v.c_2(l.i_2.e.c("fonts/font_no_out_bold_43.fnt"), skin.e0("fonts/font_no_out_bold_43"));
        skin.t("font_no_out_bold_43", fontNoOutBold43, v.c_2.class);

        v.c_2 fontNoOutBold60 = new v.c_2(l.i_2.e.c("fonts/font_no_out_bold_60.fnt"), skin.e0("fonts/font_no_out_bold_60"));
        skin.t("font_no_out_bold_60", fontNoOutBold60, v.c_2.class);

        v.c_2 fontNoOutBold63 = new v.c_2(l.i_2.e.c("fonts/font_no_out_bold_63.fnt"), skin.e0("fonts/font_no_out_bold_63"));
        skin.t("font_no_out_bold_63", fontNoOutBold63, v.c_2.class);

        v.c_2 fontNoOutSemibold56 = new v.c_2(l.i_2.e.c("fonts/font_no_out_semibold_56.fnt"), skin.e0("fonts/font_no_out_semibold_56"));
        skin.t("font_no_out_semibold_56", fontNoOutSemibold56, v.c_2.class);

        v.c_2 fontNoOutSemibold52 = new v.c_2(l.i_2.e.c("fonts/font_no_out_semibold_52.fnt"), skin.e0("fonts/font_no_out_semibold_52"));
        skin.t("font_no_out_semibold_52", fontNoOutSemibold52, v.c_2.class);

        v.c_2 fontNoOutSemibold48 = new v.c_2(l.i_2.e.c("fonts/font_no_out_semibold_48.fnt"), skin.e0("fonts/font_no_out_semibold_48"));
        skin.t("font_no_out_semibold_48", fontNoOutSemibold48, v.c_2.class);

        v.c_2 fontNoOutSemibold44 = new v.c_2(l.i_2.e.c("fonts/font_no_out_semibold_44.fnt"), skin.e0("fonts/font_no_out_semibold_44"));
        skin.t("font_no_out_semibold_44", fontNoOutSemibold44, v.c_2.class);

        v.c_2 fontNoOutSemibold40 = new v.c_2(l.i_2.e.c("fonts/font_no_out_semibold_40.fnt"), skin.e0("fonts/font_no_out_semibold_40"));
        skin.t("font_no_out_semibold_40", fontNoOutSemibold40, v.c_2.class);

        v.c_2 fontOut32 = new v.c_2(l.i_2.e.c("fonts/font_out_32.fnt"), skin.e0("fonts/font_out_32"));
        skin.t("font_out_32", fontOut32, v.c_2.class);

        v.c_2 fontOut26 = new v.c_2(l.i_2.e.c("fonts/font_out_26.fnt"), skin.e0("fonts/font_out_26"));
        skin.t("font_out_26", fontOut26, v.c_2.class);

        v.c_2 fontOutVersus = new v.c_2(l.i_2.e.c("fonts/font_out_22_versus.fnt"), skin.e0("fonts/font_out_22_versus"));
        skin.t("font_out_22_versus", fontOutVersus, v.c_2.class);

        // Each of the four edges gets a 20-pixel border.
        v.f_2 nine = new v.f_2(skin.e0("settings/tf"), 20, 20, 20, 20);
        nine.p(1, 1);
        panelDrawable = new P.i_2(nine);

        // Runs last, after every font and panelDrawable are registered.
        skinDefaults.loadAll();
    }

    /**
     * Any code that reads or drains checkables must hold pendingLock too.
     */
    public void addPendingRunnable(Checkable checkable) {
        synchronized (pendingLock) {
            checkables.a(checkable);
        }
    }

    /**
     * Clears the stage and the three groups, then re-adds the groups in the same order as f(), so
     * the groups stay on the stage after a reset. screenStack is cleared and drawLayers disposed
     * at the end.
     */
    public void resetRenderers() {
        soundManager.stop();
        stage.n0();
        groupOne.o();
        groupTwo.o();
        groupThree.o();
        stage.h0(groupOne);
        stage.h0(groupTwo);
        stage.h0(groupThree);
        screenStack.clear();
        drawLayers.dispose();
    }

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

    public class Slot {
        public int x;
        public int y;
        public v.m_2.a_2 texture;
        public int width;
        public int height;

        public void set(int x, int y, v.m_2.a_2 texture, int width, int height) {
            this.x = x;
            this.y = y;
            this.texture = texture;
            this.width = width;
            this.height = height;
        }
    }
}
