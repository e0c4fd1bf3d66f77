package app.render;

import android.content.res.Configuration;
import android.content.res.Resources;
import app.compat.bridge.TaggedHolder;
import app.ui.LoggerConfig;
import app.ui.ViewHelper;
import com.dralerex.mobile.DralerexActivity;

import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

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
   public static final ModeController controller = new ModeController();
   // The same game connection under the name the packet senders use.
   public static final ModeController modeController = controller;
   public static int gameState;
   // Cleared by the music volume change (FontTableReader); hides the shell's frame flag of the same name.
   public static boolean needsRedraw;
   public static int state;
   public static int cycle;
   public static int frameCounter;
   public static int frameCount;
   public static int frameTime;
   public static int elapsedTicks;
   public static int entryChangeCycle;

   // client setup from the activity's config
   public static boolean members;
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
   public static int clientVersion;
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

   // Rectangles redrawn per frame, one per top-level component of the root interface: the shell
   // resets widgetCount before the interface is drawn, the widget renderer records each one. Its
   // flags go under several names: dirty (redraw next frame), drawn (redrawn this frame) and
   // pending (copied to the screen at the end of the frame).
   public static int[] rectX = new int[100];
   public static int[] rectY = new int[100];
   public static int[] rectWidth = new int[100];
   public static int[] rectHeight = new int[100];
   public static boolean[] dirtyRects = new boolean[100];
   public static boolean[] pendingRects = new boolean[100];
   public static boolean[] drawnRects = new boolean[100];
   public static boolean[] dirtyFlags = dirtyRects;
   public static boolean rectUpdatesDisabled;
   public static boolean forceRedraw;
   public static int widgetCount;
   public static int[] widgetX = rectX;
   public static int[] widgetY = rectY;
   public static int[] widgetW = rectWidth;
   public static int[] widgetH = rectHeight;
   public static boolean[] widgetDirtyA = dirtyRects;
   public static boolean[] widgetDirtyB = drawnRects;
   // the scene and the minimap, drawn every frame
   public static boolean[] widgetSceneDrawn = pendingRects;
   public static boolean[] drawn = pendingRects;
   public static boolean[] flags = dirtyRects;

   // interfaces
   public static int activeTarget;
   public static int cachedVarA = -1;
   public static int cachedVarB = -1;
   public static int rootInterface = -1;
   public static int lastInterfaceId = -1;
   public static NodeCache subInterfaces = new NodeCache(8, 1);
   // One table of open sub-interfaces, under the names its callers use.
   public static NodeCache openSubInterfaces = subInterfaces;
   public static NodeCache interfaceCache = subInterfaces;
   // Fonts by name (SessionData.fontP12Full ...), filled when the fonts are loaded.
   public static java.util.HashMap fontCache = new java.util.HashMap();
   public static NodeCache definitionCache = new NodeCache(64, 1);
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
   // draws each text field (WidgetRenderer, kind 12), set up anew for each
   public static TextDrawer textRenderer = new TextDrawer();
   public static boolean keyboardLocked;
   public static StatProvider statProvider;
   public static ConfigDefinition[] definitions = new ConfigDefinition[4];
   public static ConfigDefinition2[] nodeTable = new ConfigDefinition2[4];
   // The same var states under the name the name-list check reads.
   public static ConfigDefinition2[] configDefinitions = nodeTable;
   public static SortComparator customSortOption = new SortComparator(false, 0);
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
   // The same flags under the name the menu reads: a low-priority option goes below the others.
   public static boolean[] playerOptionPriorities = playerOptionsLowPriority;
   // MenuSlot.handleOption's player actions, by option slot
   public static int[] playerOptionOpcodes = {44, 45, 46, 47, 48, 49, 50, 51};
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
   // the local player's look in interface models; a logout sets it back to the default kits
   public static EntityModel localAppearance = new EntityModel();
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
   public static Object[][][] tiles = new Object[4][104][104];
   public static Object[][][] tileObjects = new Object[4][104][104];
   public static LinkedQueue[][][] locationGrid = new LinkedQueue[4][104][104];
   public static int[] rotationTable = {0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3};
   public static LinkedQueue objectSpawns = new LinkedQueue();
   public static LinkedQueue requestQueue = new LinkedQueue();
   public static NodeList projectiles = new NodeList();
   public static NodeList graphicsObjects = new NodeList();
   public static NodeList effects = new NodeList();
   public static SessionData pathSession = new SessionData((Object) new TileCache[] {new TileCache()});
   public static Platform pathTarget = new Platform();
   public static int[] pathX = new int[4096];
   public static int[] pathY = new int[4096];
   public static int destX;
   public static int destY;
   public static int destinationX;
   public static int destinationY;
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
   // the cross at a click (lastClickX/Y, clickType 1 walk or 2 an option on the scene, clickFlags
   // its cycle), shown while the type is set
   public static boolean crossVisible;
   public static int currentTile;

   // caches cleared on reset (NodeCache.clear is the LRU form's, mode 0)
   public static NodeCache gameCache = new NodeCache(64, 0);
   public static NodeCache auxCache = new NodeCache(64, 0);
   public static NodeCache shortCache = new NodeCache(64, 0);
   public static NodeCache mapCache = new NodeCache(64, 0);
   public static NodeCache sceneCache = new NodeCache(64, 0);
   public static NodeCache worldCache = new NodeCache(64, 0);
   public static NodeList2 queue = new NodeList2();
   public static int queueCount;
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

   // The archives by index (Skeleton.createArchive), made when the client starts:
   //  0 animation frames, 1 skeletons, 2 config, 3 interfaces, 4 sound effects, 5 maps, 6 music,
   //  7 models, 8 sprites, 9 textures, 10 binary (title image, huffman), 11 jingles,
   //  12 client scripts, 13 fonts, 14 Vorbis samples, 15 music patches.
   public static DownloadChunk[] archives = new DownloadChunk[16];
   // The world map's archives after those (MapView.init): 16 its areas ("details", "compositemap"
   // and "compositetexture" groups by area name), 17 their geography, 18 their ground images.
   // Reverse stores, so a master index that stops at 15 leaves them empty and the map unopened.
   // 19, a number of ours, the tables script ops 7500-7510 read (ReleaseChannel.transformCache).
   public static DownloadChunk[] mapArchives = new DownloadChunk[4];
   // Server packets by opcode; the index of each is its opcode, the value its size.
   public static final ComponentType[] serverPackets = TlsSocket.listOpcodes();
   // Zone-update opcodes, each with the CallbackTask.handlePacket type of the same size.
   public static final int[] zoneOpcodes = {15, 39, 25, 94, 22, 8, 43, 12, 5, 92, 19, 1, 37};
   public static final DataType[] zoneTypes = {DataType.LOC_ADD_A, DataType.LOC_ADD_B, DataType.HIT_MARK, DataType.LOC_CHANGE_A, DataType.PROJ_SPAWN_A, DataType.LOC_CHANGE_B, DataType.ANIM_OBJECT, DataType.LOC_REMOVE_SIMPLE, DataType.PROJ_SPAWN_B, DataType.PROJ_SPAWN_C, DataType.LOC_TYPE_CHANGE, DataType.MAP_OBJECT_QUEUE, DataType.LOC_REMOVE};
   // Update-server connection: 0 connected or idle, 1 socket asked for, 2 waiting for the status.
   public static int updateStage;
   public static CacheSlot updateSocket;
   public static Protocol updateProtocol;
   public static long updateDeadline;
   // Login: 0 not started, 1 socket asked for, 2 waiting for the response, 3 waiting for the
   // first game packet. The login socket is CacheFileNames.activeProtocol until it succeeds.
   public static int loginStage;
   public static CacheSlot loginSocket;
   public static long loginDeadline;
   public static int[] loginSeeds;
   // Incoming packet: 0 waits for the opcode, 1 for the length, 2 for the body.
   public static int packetStage;

   public final void startClient() {
      GlyphRun.sharedSlot = this;
      // told when a music track stops
      CacheRegistry2.listeners.add(this);
      this.loadGame();
   }

   @Override
   public final void onInit() {
      // the render size limits follow the screen mode: 765x503 until a larger mode is chosen
      HttpMethod.applyScreenMode(screenMode);
      // the pointer recorder samples on a thread of its own; logout clears its count
      Widget.cache = new SampleRecorder();
      loader.enqueue(2, 10, Widget.cache);
      // the preferences SpriteBank.saveState keeps, or the defaults when there are none
      BoundedFile file = null;
      try {
         file = PlayerPreferences.openPreferences("", LaunchInfo.game.name, false);
         byte[] data = new byte[(int)file.length()];
         for(int read = 0; read < data.length; read += file.readBytes(data, read, data.length - read)) {
         }

         TileView.preferences = new UserPreferences(new PacketBuffer(data));
      } catch(Exception e) {
         TileView.preferences = new UserPreferences();
      }

      try {
         if(file != null) {
            file.closeFile(false);
         }
      } catch(IOException e) {
      }

      inputBuffer = new InputBuffer();
      keyboardHandler = new KeyboardHandler();
      MinimapDrawer.minimapSprite = new SceneRenderer(4, 104, 104, TileData2.tileHeights);
      // skeletal animations finish loading on these workers (TerrainDefinition.load polls them)
      AsyncModelLoader.executor = new java.util.concurrent.ThreadPoolExecutor(0, ThreadConfig.workerCount, 0L, TimeUnit.MILLISECONDS, new java.util.concurrent.LinkedBlockingQueue(), new LoadThreadFactory(0));
      Constants.mapView = new MapView();
      // The PCM player: the mixer the sounds are added to, at the 22050 Hz the sound effects are
      // made at (so no rate converter), topped up by the task registry every 10 ms.
      ResourceCache.speed = 22050;
      AudioOutput.mixer = new SoundFilterChain();
      AudioOutput player = new AudioOutput();
      player.buffer = new int[Widget2.enabled ? 512 : 256];
      player.pcmBuffer = new byte[player.buffer.length * 2];
      player.source = AudioOutput.mixer;
      // the device opens here: update reads its buffer before it grows the capacity
      player.onResize(1024);
      // a synthesizer for each of the two music tracks that cross-fade (MusicManager), in the mixer
      CacheRegistry2.cachedEntries = new ArrayList();
      for(int index = 0; index < 2; ++index) {
         Synthesizer synth = new Synthesizer();
         CacheRegistry2.cachedEntries.add(synth);
         AudioOutput.mixer.addNode(synth);
      }

      AudioOutput.output = player;
      DelayFadeTask.taskRegistry = new WidgetRenderer();
      DelayFadeTask.taskRegistry.slots = new ResourceCache[2];
      DelayFadeTask.taskRegistry.slots[0] = player;
      // a daemon, like the client's other threads
      ScheduledExecutorService executor = Executors.newScheduledThreadPool(1, task -> {
         Thread thread = new Thread(task);
         thread.setDaemon(true);
         return thread;
      });
      executor.scheduleAtFixedRate(DelayFadeTask.taskRegistry, 0L, 10L, TimeUnit.MILLISECONDS);
      CacheFiles.executor = executor;
   }

   @Override
   public final void tickGame() {
      ++cycle;
      // renderFrame hands the ticks since the last frame to the area sounds, then clears them
      ++elapsedTicks;
      // A touch since the last tick is this tick's click (its button), once; a drag's moves are
      // none. From the next tick the button is held while the finger is down.
      synchronized(DataType.class) {
         DataType.clickType = DataType.clickState == 0 && !DralerexActivity.scrolled ? DataType.clickButton : 0;
         DataType.heldButton = DataType.pressed && DataType.clickType == 0 ? DataType.clickButton : 0;
         DataType.clickState = 1;
      }
      // keys typed so far are this tick's
      inputBuffer.endIndex = inputBuffer.writeIndex;
      RequestWorker.deliverCompleted();
      // a reset (GameStateReset) starts again from state 0 with a new ResourceLoader
      if(gameState == 0 && (archives[0] == null || archives[0].owner != WorldMapSectionType.cache)) {
         for(int index = 0; index < archives.length; ++index) {
            archives[index] = Skeleton.createArchive(index, false, true);
         }

         for(int index = 16; index < 20; ++index) {
            mapArchives[index - 16] = new DownloadChunk(CacheFiles.mainDat == null ? null : new CacheWriter2(index, CacheFiles.mainDat, CharFilter.indexFiles[index], 1000000), CacheFiles.masterIndex, WorldMapSectionType.cache, index, false, true, true, false);
         }

         ReleaseChannel.transformCache = mapArchives[3];

         loadingSteps.clear();
         loadStage = 0;
      }

      processUpdateServer();
      MusicManager.processTasks();
      if(gameState == 0 || gameState == 5) {
         processLoading();
      }

      // the world map opens once its areas have come, after the fonts and sprites it draws with
      if(loadStage == 2 && Constants.mapView.loadingState == null && mapArchives[0].state == 1 && mapArchives[0].loadAll()) {
         Constants.mapView.init(mapArchives[0], mapArchives[2], mapArchives[1], Fonts.regular, fontCache, WorldSelectState.starSprites);
      }

      if(gameState == 5 || gameState == 10 || gameState == 11) {
         // behind the title screen the loading steps fetch their archives' groups, one at a time
         if(loadStage == 2 && loadingStepIndex < loadingSteps.size() && ((ChatMessages)loadingSteps.get(loadingStepIndex)).archive.loadAll()) {
            ++loadingStepIndex;
         }

         ClientState2.processLoginInput(Fonts.regular, Fonts.main);
      } else if(gameState == 20 || gameState == 40) {
         processLogin();
      } else if(gameState == 25) {
         LoadPhase.loadRegions();
         loadingPhase = loadState;
         phaseOneRemaining = failedCount;
         phaseTwoRemaining = missingCount;
      }

      if(gameState == 30) {
         try {
            processPackets();
         } catch(IOException e) {
            HttpMethod.flushPending();
         }

         // a reflection check (RenderUtils.loadReflectionTable) is answered with the next packets:
         // client opcode 77, a short length, then invokeReflective's reply
         if(ValueOption.isAvailable()) {
            Envelope reply = MessageFactory.create(ComponentType.SET1_ID77, controller.cipher);
            reply.buffer.writeShortOrderA(0);
            int start = reply.buffer.position;
            WorkerTask.invokeReflective(reply.buffer);
            reply.buffer.putBackShort(reply.buffer.position - start);
            controller.enqueue(reply);
         }

         // one tick of each timed loc change (RequestScheduler.process unlinks it when done)
         for(RequestScheduler change = (RequestScheduler)requestQueue.previousNode(); change != null; change = (RequestScheduler)requestQueue.nextNode()) {
            change.process();
         }

         // a player who changed plane sees that plane's minimap
         if(MinimapBuilder.plane != SceneState.seed) {
            MinimapBuilder.build(SceneState.seed);
         }

         // every player and NPC takes this tick's step along its path; then the camera follows
         for(int index = 0; index < EntityTables.entityCount; ++index) {
            MoveMode.moveActor(actors[EntityTables.entityIndices[index]]);
         }

         for(int index = 0; index < npcCount; ++index) {
            MoveMode.moveActor(npcs[npcIndices[index]]);
         }

         ViewportController.updateCamera();
         // A walk click the last frame's scene draw found a tile for (WorldClickState) walks there:
         // client opcode 54, its length, then the tile as the minimap walk sends it, and mode 0.
         if(WorldClickState.tileX != -1) {
            Envelope walk = MessageFactory.create(ComponentType.SET1_ID54, controller.cipher);
            walk.buffer.writeByte(5);
            walk.buffer.writeShortOrderA(Constants.mapBaseX + WorldClickState.tileX);
            walk.buffer.writeShortLittleEndian(CacheFiles.mapBaseY + WorldClickState.tileY);
            walk.buffer.writeByteC(0);
            controller.enqueue(walk);
            destinationX = WorldClickState.tileX;
            destinationY = WorldClickState.tileY;
            WorldClickState.tileX = -1;
            lastClickX = viewportX + WorldClickState.targetX;
            lastClickY = viewportY + WorldClickState.targetY;
            clickType = 1;
            clickFlags = 0;
         }

         // the touch on the menu and the interface, then the client scripts queued so far
         processInterfaceInput();
         // the cross's four frames, 100 cycles each, 20 a tick
         if(clickType != 0) {
            clickFlags += 20;
            if(clickFlags >= 400) {
               clickType = 0;
            }
         }

         crossVisible = clickType != 0;
      }

      // the queued sound effects whose delay has passed go to the mixer
      actionCount = SoundEffectQueue.play(actionCount, actionIds, actionTypes, actionFlags, actionTargets, actionParams);
      hitCount = SoundEffectQueue.play(hitCount, hitValues, hitTypes, hitDelays, hitTargets, hitPositions);
      inputBuffer.pressedCount = 0;
      inputBuffer.releasedCount = 0;
   }

   /**
    * One in-game tick of the interface: the menu is built from what is under the pointer, a long
    * press (button 2) opens it and a tap runs the option tapped, or with no menu open the first
    * one; then the script events queued (keys, timers, interface hooks) run in order, with those
    * they queue in turn.
    */
   static void processInterfaceInput() {
      boolean tap = DataType.clickType == 1 && !DralerexActivity.scrolled;
      if(menuOpen) {
         if(tap) {
            // the row renderFrame highlights under the pointer
            for(int option = 0; option < menuOptionCount; ++option) {
               int rowY = (menuOptionCount - 1 - option) * 25 + ArrayCache.lastVersion;
               if(DataType.mouseX > ArrayCache.menuX && DataType.mouseX < ArrayCache.menuX + CacheFileNames.menuWidth && DataType.mouseY > rowY + 22 && DataType.mouseY < rowY + 48) {
                  runOption(option);
               }
            }

            menuOpen = false;
         }
      } else {
         ItemSorter.resetOptions();
         // A touch moves the pointer as it clicks, so the last frame picked under the old point: a
         // tap elsewhere takes the scene at the touch, with nothing picked there yet.
         int touchX = DataType.clickX - viewportX;
         int touchY = DataType.clickY - viewportY;
         if(tap && (touchX != CacheFiles.viewportMouseX || touchY != CacheFiles.viewportMouseY)) {
            CacheFiles.viewportMouseX = touchX;
            CacheFiles.viewportMouseY = touchY;
            CacheFiles.viewportMouseActive = touchX >= 0 && touchY >= 0 && touchX < viewportWidth && touchY < viewportHeight;
            CacheFiles.viewportHoverCount = 0;
         }

         // the scene lies under the interface, so its options go below the components'
         if(CacheFiles.viewportMouseActive) {
            addSceneOptions();
         }

         if(rootInterface != -1 && World.interfaceLoader.loadGroup(rootInterface)) {
            processComponents(World.interfaceLoader.components[rootInterface], -1, 0, 0, Attribute.canvasWidth, Protocol.canvasHeight, 0, 0);
         }

         if(DataType.clickType == 2) {
            openMenu(DataType.clickX, DataType.clickY);
         } else if(tap) {
            // the last option added is the top one, the one a left click takes
            runOption(menuOptionCount - 1);
         }
      }

      for(MenuEntry entry = (MenuEntry)eventQueue.first(); entry != null; entry = (MenuEntry)eventQueue.first()) {
         entry.detach();
         WorkerTask2.invokeHandler(entry, 500000, 475000);
      }
   }

   /**
    * The options of the scene under the pointer, from what the last frame drew there: walk here at
    * the point, then each NPC and player picked, the nearest last (arg1 is the y, arg2 the x, as
    * MenuSlot.handleOption reads them; an actor's tag holds no tile).
    */
   static void addSceneOptions() {
      WorldMapSectionType.showMessage("Walk here", "", 23, 0, CacheFiles.viewportMouseY, CacheFiles.viewportMouseX);
      for(int pick = 0; pick < CacheFiles.viewportHoverCount; ++pick) {
         long tag = CacheFiles.viewportHoverTags[pick];
         int index = (int)(tag >>> 17);
         int type = (int)(tag >> 14 & 3L);
         if(type == 1 && npcs[index] != null) {
            ComponentType.addExamineMenuEntries(npcs[index], index, (int)(tag >> 7 & 127L), (int)(tag & 127L));
         } else if(type == 0 && actors[index] != null) {
            ScriptOps4.drawTooltip(actors[index], index, (int)(tag >> 7 & 127L), (int)(tag & 127L));
         }
      }
   }

   static void runOption(int option) {
      MenuSlot.handleOption(menuArguments1[option], menuArguments2[option], menuOpcodes[option], menuIdentifiers[option], menuItemIds[option], menuActions[option], DataType.clickX, DataType.clickY);
   }

   // Bounds renderFrame draws the open menu in: as wide as its longest line, 25 a row under the
   // title, at the press and within the canvas.
   static void openMenu(int x, int y) {
      int width = Fonts.regular.stringWidth("Choose Option");
      for(int option = 0; option < menuOptionCount; ++option) {
         width = Math.max(width, Fonts.regular.stringWidth(menuActions[option] + " " + menuTargets[option]));
      }

      CacheFileNames.menuWidth = width + 16;
      DataType.menuHeight = menuOptionCount * 25 + 33;
      ArrayCache.menuX = Math.max(0, Math.min(x - CacheFileNames.menuWidth / 2, Attribute.canvasWidth - CacheFileNames.menuWidth));
      ArrayCache.lastVersion = Math.max(0, Math.min(y, Protocol.canvasHeight - DataType.menuHeight));
      menuOpen = true;
   }

   /**
    * Walks the interface as WidgetRenderer.drawWidgetTree places it. A layer's scroll bar, a
    * text field (a drag goes to the focused field) and the minimap take the touch; a legacy button
    * under the pointer adds its option, a component its ops, the first op last.
    */
   static void processComponents(SpriteFrame[] tree, int parent, int left, int top, int right, int bottom, int scrollX, int scrollY) {
      int mouseX = DataType.mouseX;
      int mouseY = DataType.mouseY;
      for(SpriteFrame child : tree) {
         if(child == null || child.hitIndex != parent || child.hasTransparency) {
            continue;
         }

         int x = scrollX + child.cropRight;
         int y = scrollY + child.boundsWidth;
         int clipLeft = Math.max(x, left);
         int clipTop = Math.max(y, top);
         int clipRight = Math.min(x + child.scaleX, right);
         int clipBottom = Math.min(y + child.scaleY, bottom);
         boolean over = mouseX >= clipLeft && mouseY >= clipTop && mouseX < clipRight && mouseY < clipBottom;
         if(child.kind == 0) {
            processComponents(tree, child.currentFrame, clipLeft, clipTop, clipRight, clipBottom, x - child.bufferSize, y - child.zOrder);
            if(child.children != null) {
               processComponents(child.children, child.currentFrame, clipLeft, clipTop, clipRight, clipBottom, x - child.bufferSize, y - child.zOrder);
            }

            IdGenerator link = (IdGenerator)openSubInterfaces.get(child.currentFrame);
            if(link != null && World.interfaceLoader.loadGroup(link.startX)) {
               processComponents(World.interfaceLoader.components[link.startX], -1, clipLeft, clipTop, clipRight, clipBottom, x, y);
            }

            if(!child.enabled && child.contrast > child.scaleY) {
               SslSessionWrapper.handleTouch(child, x + child.scaleX, y, child.scaleY, child.contrast, mouseX, mouseY);
            }
         }

         TextEditor editor = child.getSettings();
         if(child.kind == 12 && editor != null && (DataType.clickType == 1 || DralerexActivity.scrolled && DataType.heldButton == 1)) {
            if(DralerexActivity.scrolled) {
               editor.onDrag(mouseX - x, mouseY - y);
            } else if(over && editor.checkEnabled()) {
               keyboardHandler.select(child);
               editor.onTouch(mouseX - x, mouseY - y, keyboardHandler.selecting, keyboardHandler.extending);
            }
         }

         if(over) {
            // a tap on the minimap walks to the tile under it
            if(child.loopCount == 1338) {
               TaggedHolder.Companion.sendCursorPosition(child, x, y);
            }

            // legacy button kinds 1, 4, 5 and 6 are the options 24, 28, 29 and 30 (Ok, toggle, select, continue)
            int button = child.tickCount;
            if(!child.enabled && (button == 1 || button >= 4 && button <= 6)) {
               Messages.show(child.confirmLabel, "", button == 1 ? 24 : button + 24, 0, -1, child.currentFrame, -1, false);
            }

            for(int op = child.fileNames != null ? child.fileNames.length : 0; op > 0; --op) {
               if(child.fileNames[op - 1] != null && (SceneHelper.heightOf(child) >> op & 1) != 0) {
                  Messages.show(child.fileNames[op - 1], child.hint, 57, op, child.previousFrame, child.currentFrame, -1, false);
               }
            }
         }
      }
   }

   /**
    * The loading steps of states 0 and 5: the title archives and fonts first (then the title
    * screen, state 5), then the rest, whose fields and loaders are set before the login screen.
    */
   static void processLoading() {
      DownloadChunk config = archives[2];
      DownloadChunk models = archives[7];
      DownloadChunk sprites = archives[8];
      DownloadChunk binary = archives[10];
      DownloadChunk fonts = archives[13];
      // the activity prints the progress over all archives until it reaches 100
      int readiness = 0;
      for(DownloadChunk archive : archives) {
         readiness += archive.readiness();
      }

      CacheDirectory.loadTotal = archives.length;
      CacheDirectory.loadPercent = readiness / archives.length;
      if(loadStage == 0) {
         // the title screen also starts its music track (archives 4, 6, 14 and 15)
         int[] title = {4, 6, 8, 10, 13, 14, 15};
         for(int index : title) {
            if(archives[index].readiness() < 100) {
               return;
            }
         }

         // loadAll asks for every missing group, so each is checked every tick
         boolean loaded = binary.loadAll();
         loaded &= sprites.loadAll();
         if(!fonts.loadAll() || !loaded) {
            return;
         }

         // the verdana fonts are the world map's labels (MapView.init takes them from fontCache)
         SessionData[] names = {SessionData.fontP11Full, SessionData.fontP12Full, SessionData.fontB12Full, SessionData.fontVerdana11, SessionData.fontVerdana13, SessionData.fontVerdana15};
         for(SessionData name : names) {
            TileOverlay.decodeArchive(sprites.getFileByName((String)name.data, ""));
            fontCache.put(name, WorldMapArea.decode(fonts.getFileByName((String)name.data, "")));
         }

         RequestThread.sharedQueue = (Font)fontCache.get(SessionData.fontP11Full);
         Fonts.main = (Font)fontCache.get(SessionData.fontP12Full);
         Fonts.regular = (Font)fontCache.get(SessionData.fontB12Full);
         // the small font also draws the fps counter, tooltips and hitsplats that have none
         SceneState.cache = CacheEntry.defaultFont = RequestThread.sharedQueue;
         ValueType.registry = archives[6];
         ResourceCache.loader = archives[6];
         // a song's sound bank: synthesized effects and Vorbis samples, and its patches
         CacheRegistry2.primaryArchive = archives[4];
         CacheRegistry2.secondaryArchive = archives[14];
         VersionedNode.sharedCache = archives[15];
         ViewHelper.resourceLoader = binary;
         SortComparator.cacheSource = sprites;
         FontTableReaderContext.context = sprites;
         CacheFileNames.decoder = new Huffman(binary.getFileByName("huffman", ""));
         loadStage = 1;
         MapZone2.setGameState(5);
      } else if(loadStage == 1) {
         for(int index = 0; index < archives.length; ++index) {
            if(archives[index].readiness() < 100) {
               return;
            }
         }

         // the texture bank reads its records (group 0) as it is made, the map elements theirs
         if(!archives[9].ensureGroup(0) || !ObjectDef.load(config)) {
            return;
         }

         for(int index = 0; index < archives.length; ++index) {
            ComponentType.addPendingEntry(archives[index]);
         }

         Model2.sourceA = archives[0];
         ObjectDef2.animStore = archives[0];
         Model2.sourceB = archives[1];
         ItemDefinition.archive = config;
         ObjectDefinition.sharedCache = config;
         ObjectDefinition.modelArchive = config;
         ClientState.dataArchive = config;
         ClientHelper.store = config;
         PolynomialSolver.store = config;
         Key.archive = config;
         WorldSelectState.sprite = config;
         // the vars a logout clears, one for each var definition
         WorldSelectState.count = config.getFileCount(16);
         SpriteCache.spriteArchive = config;
         ScriptState.scriptArchive = config;
         // the types of the typed var values (config group 15), under the name the cache clearing
         // (ScriptOps.releaseCaches) empties too
         EntityTables.entityLoader = Locale2.instance = new VarTypeRegistry(15, config);
         Message.indexArchive = config;
         SpriteSheet.loaderB = config;
         Widget2.setListener(config);
         ItemSorter.setScreens(config, models);
         ClientGlobals.setTasks(config, models);
         World.interfaceLoader = new InterfaceLoader(archives[3], models, sprites, fonts, null);
         // hitsplats: their images from the sprites, their fonts' metrics from the fonts
         Message.dataArchive = sprites;
         Message.spriteArchive = fonts;
         // The in-game sprite groups, by plain names of this client's own (the first commit names
         // none): the minimap's dots (item, npc, player, friend, team, clan, other) and markers
         // (flag, hint arrow), the scrollbar's arrows, the compass, the icons and markers over
         // players' heads, the cross at a click (four frames for a walk, four for an option); the
         // map scenes are the world map's "mapscene" group.
         TextAlignment.widgets = Widget2.loadSprites(sprites, sprites.getGroupId("minimap_dots"), 0);
         TlsSocket.handlers = Widget2.loadSprites(sprites, sprites.getGroupId("minimap_markers"), 0);
         CacheFiles.scrollbarArrows = GameTables.loadArchive(sprites, "scrollbar");
         SceneState.config = RecordTable.loadFromArchive(sprites.getGroupId("compass"), sprites);
         HeadIcons.sprites = Widget2.loadSprites(sprites, sprites.getGroupId("head_icons"), 0);
         PoolState.markers = Widget2.loadSprites(sprites, sprites.getGroupId("head_markers"), 0);
         WorldSelectState.crossSprites = Widget2.loadSprites(sprites, sprites.getGroupId("cross"), 0);
         WorldSelectState.starSprites = GameTables.loadArchive(sprites, "mapscene");
         Attribute.soundArchive = archives[4];
         MapZone.store = archives[5];
         ItemDefinition.modelArchive = models;
         EntityDef.modelLoader = models;
         ObjectDefinition.animArchive = models;
         MusicManager.mainHandler = models;
         SpriteCache.textureArchive = archives[9];
         // the saved brightness, for the scene's colours as for the textures
         RasterTables.buildHuePalette(TileView.preferences.threshold);
         RasterTables.defaultContext.spriteBank = new SpriteBank(archives[9], sprites, TileView.preferences.threshold, 128);
         ClientState.pendingArchive = archives[11];
         // client scripts, by id and by name (RegionKey.getCachedTile)
         Protocol.archive = Protocol.source = Protocol.cache = archives[12];
         // The other archives' holders, whose unpacked files a clearing of the caches
         // (ScriptOps.releaseCaches) drops, one each; the pairing is ours where no name tells.
         BoolSettingEntry.sprite = archives[1];
         Locale2.archive = config;
         WidgetRenderer.drawTarget = archives[3];
         SoundBase.loader = archives[4];
         ArchiveHost.cache = models;
         SortOrder.cache = archives[11];
         FetchTask.client = fonts;
         ScrollCounter.cache = archives[14];
         SocketConnection.sharedLoader = archives[15];
         MapRegion.sharedCache = mapArchives[0];
         Bounds.tileCache = mapArchives[1];
         Bounds.extraCache = mapArchives[2];
         loadStage = 2;
         MapZone2.setGameState(10);
      }
   }

   static String host() {
      return ClientParams.hostOverride != null ? ClientParams.hostOverride : ServerInfo.worldHost;
   }

   /*
    * Update-server connection. The client opens a socket to the config's host (key 9, or key 22
    * when set) on DataType.gamePort (key 14), writes the kind byte 15 and the revision
    * (GameClient.revision) as a big-endian int; the server answers one status byte, 0 when it
    * serves that revision (else the client closes and tries again 5 s later). Then
    * ResourceLoader.open(protocol, true) and ResourceLoader.process carry the requests (wire
    * format in process's comment); the master index (archive 255, group 255) holds archives 0
    * to 15 (see GameClient.archives). A dropped connection (process() false) is opened again.
    */
   static void processUpdateServer() {
      ResourceLoader resources = WorldMapSectionType.cache;
      long now = ObjectDef2.monotonicMillis();
      try {
         if(updateStage == 0) {
            if(!resources.process() && now >= updateDeadline) {
               updateSocket = loader.openSocket(DataType.gamePort, host());
               updateStage = 1;
            }
         } else if(updateStage == 1) {
            if(updateSocket.state == 2) {
               throw new IOException();
            }

            if(updateSocket.state == 1) {
               updateProtocol = SocketConnection.openStreams((Socket)updateSocket.value);
               PacketBuffer hello = new PacketBuffer(5);
               hello.writeByte(15);
               hello.writeIntBigEndian(revision);
               updateProtocol.send(5, hello.buffer);
               updateDeadline = now + 30000L;
               updateStage = 2;
            }
         } else if(updateProtocol.input.available() > 0) {
            byte[] status = new byte[1];
            updateProtocol.input.read(status, 0, 1);
            if(status[0] != 0) {
               throw new IOException();
            }

            resources.open(updateProtocol, true);
            updateProtocol = null;
            updateStage = 0;
         } else if(now > updateDeadline) {
            throw new IOException();
         }
      } catch(IOException e) {
         if(updateProtocol != null) {
            updateProtocol.close();
            updateProtocol = null;
         }

         updateStage = 0;
         updateDeadline = now + 5000L;
      }
   }

   /*
    * Login (game state 20, or 40 to reconnect). A second socket to the same host and port; the
    * client writes the kind byte 16, a big-endian short with the length of the rest, then: the
    * revision int; the RSA block (ByteReader.encryptRsa with CryptoKeys: a short length and the
    * encrypted bytes of byte 10, four random seed ints and the password as a 0-terminated
    * string); the username as a 0-terminated string. The server answers one byte: 2 is success,
    * anything else the code ScriptOps2.handleLoginError shows (-3 when nothing comes within 30 s,
    * -2 when the socket fails). After 2 the socket carries the game packets and the first one
    * the server sends is the local player (opcode 10). Game packets: the client's opcodes are
    * offset by the ISAAC cipher (app.render.codec.Message) keyed with the seeds, the server's by
    * the one keyed with each seed + 50; an opcode byte, then a length byte for size -1 or a
    * big-endian short for -2 (GameClient.serverPackets gives the size), then the body.
    */
   static void processLogin() {
      long now = ObjectDef2.monotonicMillis();
      try {
         if(loginStage == 0) {
            loginSocket = loader.openSocket(DataType.gamePort, host());
            loginStage = 1;
         } else if(loginStage == 1) {
            if(loginSocket.state == 2) {
               loginStage = 0;
               ScriptOps2.handleLoginError(-2);
               return;
            }

            if(loginSocket.state == 1) {
               Protocol protocol = SocketConnection.openStreams((Socket)loginSocket.value);
               CacheFileNames.activeProtocol = protocol;
               Random random = new SecureRandom();
               loginSeeds = new int[4];
               ByteReader rsa = new ByteReader(128);
               rsa.writeByte(10);
               for(int index = 0; index < 4; ++index) {
                  loginSeeds[index] = random.nextInt();
                  rsa.writeIntBigEndian(loginSeeds[index]);
               }

               rsa.writeCString(CacheDirectory.password);
               rsa.encryptRsa(CryptoKeys.exponent, CryptoKeys.modulus);
               String username = CacheDirectory.username;
               ByteReader packet = new ByteReader(rsa.position + username.length() + 8);
               packet.writeByte(16);
               packet.writeShortOrderA(rsa.position + username.length() + 5);
               packet.writeIntBigEndian(revision);
               packet.writeBytes(rsa.position, rsa.buffer);
               packet.writeCString(username);
               protocol.send(packet.position, packet.buffer);
               loginDeadline = now + 30000L;
               loginStage = 2;
            }
         } else if(loginStage == 2) {
            Protocol protocol = CacheFileNames.activeProtocol;
            if(protocol.input.available() > 0) {
               byte[] response = new byte[1];
               protocol.input.read(response, 0, 1);
               loginStage = response[0] == 2 ? 3 : 0;
               if(loginStage == 0) {
                  ScriptOps2.handleLoginError(response[0]);
               }
            } else if(now > loginDeadline) {
               loginStage = 0;
               ScriptOps2.handleLoginError(-3);
            }
         } else if(CacheFileNames.activeProtocol.input.available() > 0) {
            // the first packet places the local player, so the game state changes only now
            Protocol protocol = CacheFileNames.activeProtocol;
            CacheFileNames.activeProtocol = null;
            controller.connection = protocol;
            controller.cipher = new app.render.codec.Message(loginSeeds);
            int[] serverSeeds = new int[4];
            for(int index = 0; index < 4; ++index) {
               serverSeeds[index] = loginSeeds[index] + 50;
            }

            controller.outBuffer.initDecoder(serverSeeds);
            packetStage = 0;
            loginStage = 0;
            loggedIn = true;
            SslSessionWrapper.resetState();
            processPackets();
         } else if(now > loginDeadline) {
            loginStage = 0;
            ScriptOps2.handleLoginError(-3);
         }
      } catch(IOException e) {
         loginStage = 0;
         ScriptOps2.handleLoginError(-2);
      }
   }

   /**
    * Sends the queued packets, then reads and handles every whole packet that has arrived.
    */
   static void processPackets() throws IOException {
      ModeController writer = controller;
      Protocol connection = writer.connection;
      if(connection == null) {
         return;
      }

      for(Envelope envelope = (Envelope)writer.queue.pollFirst(); envelope != null; envelope = (Envelope)writer.queue.pollFirst()) {
         connection.send(envelope.buffer.position, envelope.buffer.buffer);
         if(Envelope.poolSize < Envelope.pool.length) {
            Envelope.pool[Envelope.poolSize++] = envelope;
         }
      }

      writer.queuedCount = 0;
      BitReader in = writer.outBuffer;
      StreamPump input = connection.input;
      // a logout closes the connection
      while(writer.connection != null) {
         if(packetStage == 0) {
            if(input.available() < 1) {
               return;
            }

            input.read(in.buffer, 0, 1);
            in.position = 0;
            writer.oldest = writer.older;
            writer.older = writer.recent;
            writer.recent = writer.current;
            writer.current = serverPackets[in.readDecodedByte()];
            writer.packetSize = writer.current.value;
            packetStage = writer.packetSize < 0 ? 1 : 2;
         }

         if(packetStage == 1) {
            int lengthBytes = -writer.packetSize;
            if(input.available() < lengthBytes) {
               return;
            }

            input.read(in.buffer, 0, lengthBytes);
            in.position = 0;
            writer.packetSize = lengthBytes == 1 ? in.readUnsignedByte() : in.readUnsignedShort();
            packetStage = 2;
         }

         if(input.available() < writer.packetSize) {
            return;
         }

         input.read(in.buffer, 0, writer.packetSize);
         in.position = 0;
         packetStage = 0;
         writer.idleCycles = 0;
         handlePacket(writer.current.index);
      }
   }

   /*
    * Server packets the client handles, by opcode: 0 (size -2) player updates
    * (RegionLoader.readObjectBlock), 2 (-2) NPC updates (Orientation.decodeUpdates), 10 (-2) the
    * local player (its index as a short, then EntityTables.initLocalPlayer's bits), 14 (2) the
    * zone the zone packets address (column, row), and the zone packets of zoneOpcodes.
    * 13 (-2) region change (changeRegion: the centre chunk x and y as shorts, then four key ints
    * for each map region around it; VarTypeRegistry.loadRegion), 18 (2) the top-level interface
    * (rootInterface, a short), 47 (7) open a sub-interface (ItemSorter.spawnObject: the parent
    * component int, the group short, the type byte), 34 (4) close one (CacheFiles.release: the
    * parent component int), 3 (6) a var (BitMasks.buf2: id short, value int) and its client
    * setting (Projectile.applyConfig), 24 (-2) the full var state (ConfigDefinition2 into
    * ColorPalette2.loginState), 26 (-2) var records (ConfigDefinition into DataArchive.archive),
    * 38 (-2) typed var values (Locale2.instance.readValue into SlotRegistry, until the end),
    * 49 (-2) an entry list (SessionData into ViewHelper.spriteCache), 54 (-2) name lists
    * (RecordTable.readRecords of ArrayUtil.current.visibleLookup), 9 (10) a container slot
    * (CacheWriter.putValue: container short, slot short, item signed short, count int),
    * 17 (-1) chat (ModelVisibility.registerEntry: sender string, type byte, Huffman text),
    * 35 (-1) a game message (WorldMapArea.showMessage: string), 78 (2) the song
    * (MapRegion3.setDestination, signed short), 79 (2) a song played at once
    * (ArchiveSettings.sendMessage, signed short), 6 (8) the song cross-fade (MusicManager.swapSong:
    * four shorts), 57 (-2) a reflection check (RenderUtils.loadReflectionTable, answered from the
    * tick), 32 (0) logout (FaceLink.resetState, the connection closed, then the login screen),
    * 63 (-2) a var state change (changeVarState: typed records applied to
    * ColorPalette2.loginState) and 65 (-2) a var record change (changeVarRecords: typed records
    * rendered into DataArchive.archive), 60 (-1) a player option (the slot byte, 1 for low
    * priority, then the text, empty to remove it) that other players' menus offer
    * (ScriptOps4.drawTooltip).
    */
   static void handlePacket(int opcode) {
      BitReader in = controller.outBuffer;
      if(opcode == 0) {
         RegionLoader.readObjectBlock(in, controller.packetSize);
      } else if(opcode == 2) {
         Orientation.decodeUpdates(false, in);
      } else if(opcode == 10) {
         localPlayerIndex = localIndex = in.readUnsignedShort();
         EntityTables.initLocalPlayer(in);
      } else if(opcode == 14) {
         CharClassTable.current.baseX = in.readUnsignedByte();
         ViewHelper.offset = in.readUnsignedByte();
      } else if(opcode == 13) {
         changeRegion(in);
      } else if(opcode == 18) {
         // laid out and its load handlers run as a sub-interface's are; a resize lays it out again
         rootInterface = in.readUnsignedShort();
         if(World.interfaceLoader.loadGroup(rootInterface)) {
            Config.collect(World.interfaceLoader.components[rootInterface], -1, Attribute.canvasWidth, Protocol.canvasHeight, true);
         }

         CallbackTask.dispatchLayer(rootInterface);
      } else if(opcode == 47) {
         int parent = in.readInt();
         int group = in.readUnsignedShort();
         ItemSorter.spawnObject(parent, group, in.readUnsignedByte());
      } else if(opcode == 34) {
         IdGenerator open = (IdGenerator)openSubInterfaces.get(in.readInt());
         if(open != null) {
            CacheFiles.release(open, true);
         }
      } else if(opcode == 3) {
         int id = in.readUnsignedShort();
         BitMasks.buf1[id] = BitMasks.buf2[id] = in.readInt();
         Projectile.applyConfig(id);
      } else if(opcode == 24) {
         ColorPalette2.loginState = new ConfigDefinition2(in);
      } else if(opcode == 26) {
         DataArchive.archive = new ConfigDefinition(in);
      } else if(opcode == 38) {
         while(in.position < controller.packetSize) {
            PairKey value = Locale2.instance.readValue(in);
            SlotRegistry.instance.values.put(value.hash, value.value);
         }
      } else if(opcode == 49) {
         ViewHelper.spriteCache = new SessionData(in);
      } else if(opcode == 54) {
         ArrayUtil.current.visibleLookup.readRecords(controller.packetSize, in);
      } else if(opcode == 9) {
         CacheWriter.putValue(in.readUnsignedShort(), in.readUnsignedShort(), in.readShortSigned(), in.readInt());
      } else if(opcode == 17) {
         String sender = Skeleton2.normalizeName(in.readStringRaw());
         int type = in.readUnsignedByte();
         ModelVisibility.registerEntry(type, sender, Skeleton2.readString(in), null);
      } else if(opcode == 35) {
         WorldMapArea.showMessage(in.readStringRaw());
      } else if(opcode == 78) {
         MapRegion3.setDestination(in.readShortSigned());
      } else if(opcode == 79) {
         ArchiveSettings.sendMessage(in.readShortSigned());
      } else if(opcode == 6) {
         MusicManager.swapSong(in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort());
      } else if(opcode == 57) {
         RenderUtils.loadReflectionTable(in);
      } else if(opcode == 32) {
         FaceLink.resetState();
         // the session ends with its connection, which a change of state keeps
         controller.connection.close();
         controller.connection = null;
         MapZone2.setGameState(10);
      } else if(opcode == 63) {
         changeVarState(in);
      } else if(opcode == 65) {
         changeVarRecords(in);
      } else if(opcode == 60) {
         int slot = in.readUnsignedByte();
         playerOptionsLowPriority[slot] = in.readUnsignedByte() == 1;
         String option = in.readStringRaw();
         playerOptions[slot] = option.isEmpty() ? null : option;
      } else {
         for(int index = 0; index < zoneOpcodes.length; ++index) {
            if(zoneOpcodes[index] == opcode) {
               CallbackTask.handlePacket(zoneTypes[index]);
            }
         }
      }
   }

   /**
    * The map regions around the centre chunk (x, y): each region's tile and object groups and the
    * key of its object file, which LoadPhase.loadRegions loads from state 25 on.
    */
   static void changeRegion(BitReader in) {
      int regionX = in.readUnsignedShort();
      int regionY = in.readUnsignedShort();
      int count = ((regionX + 6) / 8 - (regionX - 6) / 8 + 1) * ((regionY + 6) / 8 - (regionY - 6) / 8 + 1);
      TileData.scratchBuffer = new int[count];
      MapFileIndex.slots = new int[count];
      MapFileIndex.objectIds = new int[count];
      RegionKey.tileData = new byte[count][];
      MapEntry.region = new byte[count][];
      Constants.archiveKeys = new int[count][4];
      int region = 0;
      for(int x = (regionX - 6) / 8; x <= (regionX + 6) / 8; ++x) {
         for(int y = (regionY - 6) / 8; y <= (regionY + 6) / 8; ++y, ++region) {
            TileData.scratchBuffer[region] = (x << 8) + y;
            MapFileIndex.slots[region] = MapZone.store.getGroupId("m" + x + "_" + y);
            MapFileIndex.objectIds[region] = MapZone.store.getGroupId("l" + x + "_" + y);
            for(int key = 0; key < 4; ++key) {
               Constants.archiveKeys[region][key] = in.readInt();
            }
         }
      }

      VarTypeRegistry.loadRegion(regionX, regionY, false);
   }

   /**
    * Records, each a type byte and its fields, until type 0. The types follow the order in which
    * the full state reads what they change: 1 the name (RenderUtils), 2 the flag and type bytes
    * (TerrainDefinition), 3 a new entry (TaggedValue 0), 4 an entry's byte (ByteFieldSetter),
    * 5 bits of an entry's offset (ScriptOps2 0), 6 an entry's flag (BoolSettingEntry), 7 a new
    * extra entry (TaggedValue 1), 8 an int attribute (TileOverlay), 9 bits of an int attribute
    * (ScriptOps2 1), 10 a text attribute (NameUpdate). Another type throws, as another format of
    * the full state does.
    */
   static void changeVarState(BitReader in) {
      // all are read before any applies, so a record that fails to read leaves the state whole
      ArrayList<Component> records = new ArrayList<>();
      for(int type = in.readUnsignedByte(); type != 0; type = in.readUnsignedByte()) {
         Component record = switch(type) {
            case 1 -> new RenderUtils();
            case 2 -> new TerrainDefinition();
            case 3 -> new TaggedValue(0);
            case 4 -> new ByteFieldSetter();
            case 5 -> new ScriptOps2(0);
            case 6 -> new BoolSettingEntry();
            case 7 -> new TaggedValue(1);
            case 8 -> new TileOverlay();
            case 9 -> new ScriptOps2(1);
            case 10 -> new NameUpdate();
            default -> throw new RuntimeException(ViewHelper.appendInt(type, ""));
         };
         record.read(in);
         records.add(record);
      }

      for(Component record : records) {
         record.apply(ColorPalette2.loginState);
      }
   }

   /**
    * Records, each a type byte and its fields, until type 0, as in changeVarState: 1 the label and
    * codes (ColourTag), 2 a new entry (ObjectSpawn), 3 an entry's kind, index and name (VarEntry
    * 0), 4 the same with a byte before and after (VarEntry 1), 5 an entry removed (VarpDefinition).
    */
   static void changeVarRecords(BitReader in) {
      ArrayList<LayoutBase> records = new ArrayList<>();
      for(int type = in.readUnsignedByte(); type != 0; type = in.readUnsignedByte()) {
         LayoutBase record = switch(type) {
            case 1 -> new ColourTag();
            case 2 -> new ObjectSpawn();
            case 3 -> new VarEntry(0);
            case 4 -> new VarEntry(1);
            case 5 -> new VarpDefinition();
            default -> throw new RuntimeException(ViewHelper.appendInt(type, ""));
         };
         record.handleEvent(in);
         records.add(record);
      }

      for(LayoutBase record : records) {
         record.render(DataArchive.archive);
      }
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
