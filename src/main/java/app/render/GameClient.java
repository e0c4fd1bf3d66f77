package app.render;

import android.content.res.Configuration;
import android.content.res.Resources;
import app.ui.LoggerConfig;

import java.util.ArrayList;

/**
 * The game client: the shell's loop runs it, and its statics hold the client-wide state that the
 * packet handlers, scripts and renderers share.
 */
public class GameClient extends GameShell implements Observer {

   // set by the activity before startClient
   public boolean crashed;
   public boolean resized;
   public boolean focused;
   public boolean bouncyCastleDisabled;
   public LoggerConfig config;

   // gameplay connection and loop
   public static ModeController controller;
   public static int gameState;
   public static int state;
   public static int cycle;
   public static int currentCycle;
   public static int cycleCounter;
   public static int currentTick;
   public static int loopCycle;
   public static int frameCounter;
   public static int frameCount;
   public static int frameTime;
   public static int fpsCounter;
   public static int elapsedCycles;
   public static int elapsedTicks;
   public static int drawnCycle;
   public static int entryChangeCycle;
   public static int timeBase;

   // client setup from the activity's config
   public static boolean members;
   public static boolean membersWorld;
   public static boolean memberMode;
   public static int worldFlags;
   public static int currentWorldFlags;
   public static int worldId;
   public static int currentWorld;
   public static int defaultIndex;
   public static int clientType;
   public static int minorVersion;
   public static int revision;
   public static int buildNumber;
   public static int buildVersion;
   public static int clientVersion;
   public static int serverVersion;
   public static int overviewLevel;
   public static int renderMode = -1;
   public static int detailLevel;
   public static int displayLevel;
   public static boolean isLocalTest;
   public static boolean debugMode;
   public static boolean fullRedraw;
   public static boolean fullscreen;
   public static boolean largeScreen;
   public static boolean resizable;
   public static int screenMode;
   public static String cookieValue;
   public static int termsVersion;

   // loading
   public static int loadingPhase;
   public static int phaseOneTotal = 1;
   public static int phaseOneRemaining;
   public static int phaseTwoTotal = 1;
   public static int phaseTwoRemaining;
   public static int loadState;
   public static int loadStage;
   public static boolean loadComplete;
   public static int failedCount;
   public static int missingCount;
   public static ArrayList loadTasks = new ArrayList();
   public static int loadTaskIndex;
   public static ArrayList loadingSteps = new ArrayList();
   public static int loadingStepIndex;
   public static int loadingTotalWeight = 1;
   public static Stopwatch loadTimer = new Stopwatch();
   public static Stopwatch stopwatch = new Stopwatch();
   public static boolean loadingVisible;
   public static int[][][] presetGrid = new int[4][13][13];
   public static boolean sceneReady;
   public static int sceneState;
   public static boolean sceneLocked;
   public static boolean requestsScheduled;
   public static boolean cacheReady;
   public static boolean reloadPending;

   // login
   public static int pendingCount;
   public static boolean pendingActive;
   public static int stateTag;
   public static boolean loggedIn;
   public static boolean autoLogin;
   public static LoginMethod loginMethod;
   public static boolean loginPending;
   public static int loginStatus;
   public static int loginTimer;
   public static boolean connected;
   public static boolean reconnecting;
   public static boolean idleFlag;
   public static boolean rememberUsername;
   public static boolean saveUsername;
   public static boolean hasDefaultUsername;
   public static boolean sessionActive;
   public static Object pendingResult;
   public static Object pendingBuffer;
   public static Object pendingTask;
   public static long lastActionTime;
   public static long lastPingTime;
   public static int pingState;
   public static int inboundSize;
   public static int inboundOpcode;
   public static int inboundTimeout;
   public static long userId;
   public static int staffLevel;
   public static int staffRights;
   public static int privilegeLevel;

   // rectangles redrawn per frame
   public static int rectCount;
   public static int[] rectX = new int[100];
   public static int[] rectY = new int[100];
   public static int[] rectWidth = new int[100];
   public static int[] rectHeight = new int[100];
   public static boolean[] dirtyRects = new boolean[100];
   public static boolean[] pendingRects = new boolean[100];
   public static boolean[] drawnRects = new boolean[100];
   public static boolean[] dirtyFlags = new boolean[100];
   public static boolean rectUpdatesDisabled;
   public static boolean forceRedraw;
   public static int widgetCount;
   public static int[] widgetX = new int[100];
   public static int[] widgetY = new int[100];
   public static int[] widgetW = new int[100];
   public static int[] widgetH = new int[100];
   public static boolean[] widgetDirtyA = new boolean[100];
   public static boolean[] widgetDirtyB = new boolean[100];
   public static boolean[] widgetSceneDrawn = new boolean[100];
   public static boolean[] drawn = new boolean[100];
   public static boolean[] flags = new boolean[100];

   // interfaces
   public static int activeTarget;
   public static int cachedVarA = -1;
   public static int cachedVarB = -1;
   public static int rootInterface = -1;
   public static int rootInterfaceId = -1;
   public static int lastInterfaceId = -1;
   public static NodeCache subInterfaces = new NodeCache(8, 1);
   public static NodeCache openSubInterfaces = new NodeCache(8, 1);
   public static NodeCache interfaceCache = new NodeCache(8, 1);
   public static NodeCache widgetCache = new NodeCache(8, 1);
   // Fonts by name (SessionData.fontP12Full ...), filled when the fonts are loaded.
   public static java.util.HashMap fontCache = new java.util.HashMap();
   public static NodeCache definitionCache = new NodeCache(64, 1);
   public static IntHashTable idCache = new IntHashTable();
   public static NodeHashTable overrides = new NodeHashTable(512);
   public static SpriteFrame clickedWidget;
   public static SpriteFrame dialogWidget;
   public static SpriteFrame dragTarget;
   public static SpriteFrame dragBounds;
   public static SpriteFrame hoveredWidget;
   public static SpriteFrame lastSelected;
   public static SpriteFrame pendingTarget;
   public static SpriteFrame pendingFrame;
   public static SpriteFrame pendingMenu;
   public static SpriteFrame selectedWidget;
   public static SpriteFrame viewportFrame;
   public static boolean dragActive;
   public static boolean dragSet;
   public static boolean dragging;
   public static int dragOffset;
   public static int dragOffsetX;
   public static int dragOffsetY;
   public static int dragMinX;
   public static int dragMinY;
   public static int scrollDelta;
   public static int hoverSlot = -1;
   public static int hoverWidgetId = -1;
   public static int focusedWidgetId = -1;
   public static int focusIndex = -1;
   public static int focusedId;
   public static int currentKind;
   public static int activeTab;
   public static int activeId = -1;
   public static boolean requestPending;
   public static int requestSlot = -1;
   public static int requestTarget;
   public static boolean refreshPending;
   // script events (key, timer, interface) waiting for the next tick
   public static NodeList eventQueue = new NodeList();
   public static SpriteFrame selectedParent;
   public static int selectedX;
   public static int selectedY;
   public static boolean selectionLocked;
   public static boolean selectionActive;
   public static int selectionCount;
   public static int[] selectionKinds = new int[100];
   public static int[] selectionStarts = new int[100];
   public static int[] selectionEnds = new int[100];
   public static int[] selectionX = new int[100];
   public static int[] selectionY = new int[100];
   public static int[] selectionExtras = new int[100];
   public static int selectedTileY;
   public static int cursorMode;
   public static int layoutMode;
   public static int thumbColor = 7496785;
   public static int thumbHighlight = 9198906;
   public static int thumbShadow = 3353893;
   public static int trackColor = 2301979;
   public static boolean lockVars;
   public static int scriptVar1;
   public static int scriptVar2;
   public static int musicVolume = 255;
   public static int volume = 255;
   public static TextDrawer textRenderer;
   public static boolean keyboardLocked;
   public static StatProvider statProvider;
   public static ConfigDefinition[] definitions = new ConfigDefinition[4];
   public static ConfigDefinition2[] nodeTable = new ConfigDefinition2[4];
   public static ConfigDefinition2[] configDefinitions = new ConfigDefinition2[4];
   public static SortMode customSortOption;
   public static ExchangeOffer[] exchangeOffers = new ExchangeOffer[8];

   // script client flags and values
   public static int clientFlags;
   public static boolean clientFlagA;
   public static boolean clientFlagB;
   public static boolean clientFlagC;
   public static boolean clientFlagD;
   public static boolean clientFlagE;
   public static int clientValue;
   public static boolean featureFlag;
   public static boolean zToggle;
   public static boolean renderSelf = true;
   public static boolean toggleOption;
   public static int optionValue;
   public static int maskedOption;
   public static int selectedOptionId = -1;
   public static int pendingMode;
   public static int pendingValue;
   public static int pendingArg1;
   public static int pendingArg2;
   public static int pendingAction;
   public static NodeList2 pendingIds = new NodeList2();
   public static String chatCommand;
   public static int mouseOverId;
   public static int scratchCount;
   public static String filterText = "";
   public static int suppressUpdates;

   // menu
   public static boolean menuOpen;
   public static int menuOptionCount;
   public static String[] menuActions = new String[500];
   public static String[] menuTargets = new String[500];
   public static int[] menuOpcodes = new int[500];
   public static boolean[] menuShiftClick = new boolean[500];
   public static int[] menuIdentifiers = new int[500];
   public static int[] menuArguments1 = new int[500];
   public static int[] menuArguments2 = new int[500];
   public static int[] menuItemIds = new int[500];
   public static AttackOption attackOption;
   public static AttackOption secondaryAttackOption;
   public static AttackOption npcAttackOption;
   public static AttackOption playerAttackOption;
   public static String[] playerOptions = new String[8];
   public static boolean[] playerOptionsLowPriority = new boolean[8];
   public static boolean[] playerOptionPriorities = new boolean[8];
   public static int[] playerOptionOpcodes = new int[8];
   public static int targetMode;
   public static String targetAction;
   public static String targetName;
   public static String targetText;
   public static boolean spellActive;
   public static String selectedSpellName;
   public static String selectedSpellPrefix;
   public static boolean examineEnabled;
   public static int selectedIndex = -1;
   public static int selectedNpcIndex = -1;
   public static int slotIndex;
   public static int lastClickX;
   public static int lastClickY;
   public static int clickType;
   public static int clickFlags;
   public static int pointerX;
   public static int pointerY;
   public static int lastTileY;

   // input
   public static InputBuffer inputBuffer;
   public static KeyboardHandler keyboardHandler;

   // entities
   public static WidgetNode[] npcs = new WidgetNode[65536];
   public static Actor[] actors = new Actor[65536];
   public static int[] npcIndices = new int[65536];
   public static int npcCount;
   public static int localIndex = -1;
   public static int localPlayerIndex = -1;
   public static EntityModel localAppearance;
   public static int removedCount;
   public static int[] removedIds = new int[2048];
   public static int deferredCount;
   public static int[] deferredIds = new int[2048];
   public static int followedPlayerIndex = -1;
   public static int followMode;
   public static int[] speedTable = {0, 1, 2, 3, 4, 5, 6, 7};
   public static int[] skillLevels = new int[25];
   public static int[] skillBoosts = new int[25];
   public static int[] varps = new int[4000];
   public static int regionBase;
   public static int regionCount;

   // overhead text and overlays
   public static int overheadTextCount;
   public static int[] overheadTextX = new int[500];
   public static int[] overheadTextY = new int[500];
   public static int[] overheadTextHeight = new int[500];
   public static int[] overheadTextHalfWidth = new int[500];
   public static int[] overheadTextColors = new int[500];
   public static int[] overheadTextEffects = new int[500];
   public static int[] overheadTextCycles = new int[500];
   public static String[] overheadTexts = new String[500];
   public static int[][] overheadTextCharColors = new int[500][];
   public static int[] textColors = {16776960, 16711680, 65280, 65535, 16711935, 16777215};
   public static int chatEffectsMode;
   public static int overlayCapacity = 100;
   public static int overlayState;
   public static int projectedX = -1;
   public static int projectedY = -1;
   public static int projectionScale = 512;
   public static int viewWidth;
   public static int viewHeight;
   public static int screenX = -1;
   public static int screenY = -1;
   public static NodeCache headIconCache = new NodeCache(64, 1);

   // hits and actions queued for the scene
   public static int hitCount;
   public static int[] hitValues = new int[50];
   public static int[] hitTypes = new int[50];
   public static int[] hitDelays = new int[50];
   public static int[] hitPositions = new int[50];
   public static Object[] hitTargets = new Object[50];
   public static int actionCount;
   public static int[] actionParams = new int[50];
   public static int[] actionIds = new int[50];
   public static int[] actionTypes = new int[50];
   public static int[] actionFlags = new int[50];
   public static Object[] actionTargets = new Object[50];

   // camera
   public static int cameraMode;
   public static int cameraX;
   public static int cameraY;
   public static int cameraBaseZ;
   public static int cameraPitch = 128;
   public static int cameraYaw;
   public static int cameraAngle;
   public static int minimapAngle;
   public static int cameraZoom;
   public static int cameraSpeed;
   public static int cameraPacketTag;
   public static int pitchVelocity;
   public static int yawVelocity;
   public static int pitchFloor;
   public static int targetYaw = -1;
   public static int targetPitch = -1;
   public static int lastDragX;
   public static int lastDragY;
   public static int fastSpeed = 64;
   public static int slowSpeed = 32;
   public static boolean resetPending;
   public static boolean cinematicCamera;
   public static byte[] chunkBuffer;
   public static boolean[] shakeEnabled = new boolean[5];
   public static int[] shakeJitter = new int[5];
   public static int[] shakeAmplitude = new int[5];
   public static int[] shakeSpeed = new int[5];
   public static int[] shakeCycle = new int[5];
   public static int fieldOfViewLow = 256;
   public static int fieldOfViewHigh = 256;
   public static int zoomLimitLow = 256;
   public static int zoomLimitHigh = 320;
   public static int minViewportWidth = 1;
   public static int maxViewportWidth = 32767;
   public static int minViewportHeight = 1;
   public static int maxViewportHeight = 32767;
   public static int computedViewportWidth;
   public static int computedViewportHeight;
   public static int viewportX;
   public static int viewportY;
   public static int viewportWidth;
   public static int viewportHeight;
   public static Bounds[] viewportBounds = new Bounds[8];
   public static int sceneMode;
   public static int sceneFogDepth;
   public static boolean showDepthBuffer;
   public static int sceneX;
   public static int sceneY;
   public static int sceneScale;
   public static int sceneRotX;
   public static int sceneRotY;

   // scene, map and minimap
   public static SessionData[] collisionMaps = new SessionData[4];
   public static int[][] collisionFlags = new int[104][104];
   public static int flagValue;
   public static Object[][][] tiles = new Object[4][104][104];
   public static Object[][][] tileObjects = new Object[4][104][104];
   public static LinkedQueue[][][] locationGrid = new LinkedQueue[4][104][104];
   public static int[] rotationTable = {0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3};
   public static LinkedQueue objectSpawns = new LinkedQueue();
   public static LinkedQueue requestQueue = new LinkedQueue();
   public static NodeList projectiles = new NodeList();
   public static NodeList graphicsObjects = new NodeList();
   public static NodeList sourceQueue = new NodeList();
   public static NodeList pendingQueue = new NodeList();
   public static NodeList effects = new NodeList();
   public static NodeList nodeList = new NodeList();
   public static SessionData pathSession;
   public static Platform pathTarget;
   public static int[] pathX = new int[4096];
   public static int[] pathY = new int[4096];
   public static int destX;
   public static int destY;
   public static int destinationX;
   public static int destinationY;
   public static int flagX;
   public static int flagY;
   public static int targetX;
   public static int targetY;
   public static int hintType;
   public static int hintX;
   public static int hintY;
   public static int hintIndex = -1;
   public static int hintActor = -1;
   public static int hintTarget;
   public static int hintArrowOffsetX;
   public static int hintArrowOffsetY;
   public static int hintArrowHeight;
   public static int markerCount;
   public static int[] markerX = new int[1000];
   public static int[] markerY = new int[1000];
   public static Raster[] markerSprite = new Raster[1000];
   public static int markerPlane;
   public static Object[] mapIcons = new Object[1000];
   public static Object[] mapIconLabels = new Object[1000];
   public static int worldMapState;
   public static int defaultMapState;
   public static boolean worldMapSettings;
   public static int inSpecialArea;
   public static boolean crossVisible;
   public static int crossType;
   public static int crossCycle;
   public static int crossX;
   public static int crossY;
   public static int currentTile;

   // caches cleared on reset
   public static NodeCache gameCache = new NodeCache(64, 1);
   public static NodeCache auxCache = new NodeCache(64, 1);
   public static NodeCache shortCache = new NodeCache(64, 1);
   public static NodeCache mapCache = new NodeCache(64, 1);
   public static NodeCache sceneCache = new NodeCache(64, 1);
   public static NodeCache worldCache = new NodeCache(64, 1);
   public static NodeList2 queue = new NodeList2();
   public static int queueCount;
   public static NodeList2 messages = new NodeList2();
   public static int messageHeight;
   public static NodeCache nodeCache = new NodeCache(64, 1);

   static {
      // one collision map per plane, 104 by 104 tiles
      for(int plane = 0; plane < 4; ++plane) {
         collisionMaps[plane] = new SessionData(new int[104][104]);
      }
   }

   public static boolean isLoggedIn() {
      // 25 loads the map, 30 is in game
      return gameState == 25 || gameState == 30;
   }

   public static boolean isConnecting() {
      // 20 logs in, 40 reconnects, 45 waits on the server
      return gameState == 20 || gameState == 40 || gameState == 45;
   }

   public static boolean isHighEndDevice() {
      Runtime runtime = Runtime.getRuntime();
      return runtime.availableProcessors() >= 4 && runtime.maxMemory() >= 256L * 1024L * 1024L;
   }

   public static boolean isLargeScreen() {
      int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
      return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
   }

   /**
    * Length of a skip run in an entity update pass: a 2-bit width selector, then 0, 5, 8 or 11
    * bits of count.
    */
   public static int readRunLength(BitReader reader) {
      int width = reader.readBits(2);
      if(width == 0) {
         return 0;
      } else if(width == 1) {
         return reader.readBits(5);
      } else if(width == 2) {
         return reader.readBits(8);
      }
      return reader.readBits(11);
   }

   /**
    * Lays a component out again after a script moved or resized it, within its parent or the
    * canvas.
    */
   public static void refreshComponent(SpriteFrame component) {
      SpriteFrame parent = component.parent;
      int width = parent != null ? parent.scaleX : Attribute.canvasWidth;
      int height = parent != null ? parent.scaleY : Protocol.canvasHeight;
      Config.layout(component, width, height);
   }

   public final void startClient() {
      GlyphRun.sharedSlot = this;
      // told when a music track stops
      CacheRegistry2.listeners.add(this);
      this.loadGame();
   }

   @Override
   public final void onInit() {
      // the loading steps run from tickGame once they are written
      // the render size limits follow the screen mode: 765x503 until a larger mode is chosen
      HttpMethod.applyScreenMode(screenMode);
      // the pointer recorder samples on a thread of its own; logout clears its count
      Widget.cache = new SampleRecorder();
      loader.enqueue(2, 10, Widget.cache);
   }

   @Override
   public final void tickGame() {
      ++cycle;
      // renderFrame hands the ticks since the last frame to the area sounds, then clears them
      ++elapsedCycles;
   }

   @Override
   public final void onShutdown() {
      if(Widget.cache != null) {
         Widget.cache.running = false;
      }

      ModeController connection = controller;
      if(connection != null && connection.connection != null) {
         connection.connection.close();
      }
   }

   @Override
   public final void onTrackStopped(int trackId) {
      // ConcurrentTask has already stopped and released the track; the client keeps no state per track
   }
}
