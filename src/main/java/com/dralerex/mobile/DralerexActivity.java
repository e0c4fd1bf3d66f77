/*
 * Hosts a game client on Android: onCreate styles the window edge to edge and asks for the in-app
 * review flow, and onStart sizes a fixed 1090 by 500 game frame, waits for a config, copies its
 * numbered values into the game's static settings and starts the GameClient once per activity.
 * Touches are scaled from display pixels to game pixels and passed to DataType as pointer moves
 * and button presses, while key events go to the client's InputBuffer and KeyboardHandler.
 * drawFrame copies the game raster into frameBitmap and posts an ActivityTask to the UI thread,
 * and postRedraw and postReset post the other two task modes. The static fields hold one value for
 * the class, so each new activity instance overwrites what an earlier one left.
 */
package com.dralerex.mobile;

import app.core.ContextHolder;
import app.ui.LoggerConfig;

import app.review.ReviewFailure;
import app.review.ReviewFlowRequest;
import app.review.ReviewService;

import app.playcore.ConnectorTask;
import app.playcore.PlayLogger;
import app.playcore.ServiceConnector;

import app.reviewmodel.ReviewErrors;

import app.anim.Animation2;

import app.support.AppCompatStateProvider;
import listeners.TaskQueue;
import app.support.StateRegistry;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.activity.A_2;
import androidx.activity.B_2;
import androidx.activity.m_2;
import androidx.activity.n_2;
import androidx.activity.o_2;
import androidx.activity.p_2;

import app.base.ActivityHook;
import app.base.BaseActivity;
import app.base.ConfigFetcher;

import app.ui2.ActivityTask;
import app.ui2.AppConfig;
import app.ui2.LoginResultHandler;
import app.ui2.RotationListener;
import app.ui2.ZoomListener;

import app.keyboard.KeyboardVisibilityListener;

import app.common.MainThreadExecutor;
import app.common.ReviewManager;

import app.handlers.MessageHandler;

import app.input.TouchPoint;

import app.render.text.TextAppender;

import app.window.WindowUtil;

import app.render.AccountInfo;
import app.render.AuthTokens;
import app.render.BuildInfo;
import app.render.CacheDirectory;
import app.render.CacheInitializer;
import app.render.CharacterInfo;
import app.render.ClientFlags;
import app.render.ClientParams;
import app.render.DataType;
import app.render.DelayFadeTask;
import app.render.ErrorReporter;
import app.render.GameClient;
import app.render.GameShell;
import app.render.GameVariant;
import app.render.InputBuffer;
import app.render.InputManager;
import app.render.KeyboardHandler;
import app.render.Language;
import app.render.LaunchInfo;
import app.render.LoginConfig;
import app.render.LoginType;
import app.render.MenuEntry;
import app.render.Network;
import app.render.Call;
import app.render.PixelGrid;
import app.render.ReleaseChannel;
import app.render.ResourceHolder;
import app.render.ResourceLoader;
import app.render.ServerInfo;
import app.render.SessionInfo;
import app.render.Settings;
import app.render.ShellCallback;
import app.render.TlsSocket;
import app.render.WidgetRenderer;
import app.render.WorldList;
import app.render.WorldMapSectionType;
import app.render.WrappedException;

import java.util.HashMap;
import java.util.Locale;

import app.tasks.CompleteListener;
import tasks.TaskSource;
import app.tasks.Tasks;

import kotlin.jvm.functions.Function1;

public class DralerexActivity extends BaseActivity implements GestureDetector.OnGestureListener
{

    public int frameCount;
    public GameClient client;
    public static Animation2 surface;
    /**
     * Game frame size in game pixels, set to 1090 by 500 on every onStart.
     */
    public int width;
    public int height;
    public boolean ready;
    /**
     * Mutable RGB_565 bitmap of width by height pixels, recreated in onStart and refilled from the
     * raster in drawFrame.
     */
    public Bitmap frameBitmap;
    public ImageView imageView;
    /**
     * Cleared by every onDown and set by onScroll, unless scrolling is locked.
     */
    public static boolean scrolled;
    /**
     * While true, onScroll neither sets scrolled nor moves the pointer.
     */
    public static boolean scrollLocked;
    /**
     * Set by onLongPress after it presses button 2; nothing in this class clears it.
     */
    public static boolean longPressed;
    /**
     * Display pixels per game pixel, which toGamePoint divides touch coordinates by.
     */
    public double scaleX;
    public double scaleY;
    public ScaleGestureDetector scaleDetector;

    /**
     * onStart polls this until it is non-null; volatile makes a write from another thread visible
     * to that polling loop.
     */
    public volatile LoggerConfig config;
    public LoggerConfig lifecycleHelper;
    public MenuEntry gameLoader;
    /**
     * Decides which way drawFrame moves CacheDirectory.shakeOffset while the frame rate is below
     * 30.
     */
    public static boolean zoomingOut;
    /**
     * Safe insets of the display cutout on API 28 and later; left unchanged when there is no
     * cutout or the API is older.
     */
    public static Rect safeInsets;
    public static boolean keyboardVisible;
    public GestureDetector gestureDetector;
    /**
     * Created in onStart and disabled and cleared in onStop, so each start leaves one live
     * listener.
     */
    private OrientationEventListener orientationListener;

    /**
     * Runs before any lifecycle callback, so the state provider and the ActivityHook are in place
     * when onCreate starts.
     */
    public DralerexActivity()
    {
        ((StateRegistry) this.j.registry).registerProvider("androidx:appcompat", new AppCompatStateProvider(this));
        h(new ActivityHook(this));
    }

    /**
     * Builds a 23-entry config whose keys "1" to "23" map to AppConfig.settings[0] to [22], so key
     * "3" gets settings[2], plus a "codebase" entry. onStart uses it only when no config arrives
     * within its wait. The startup loop reads keys "0" to "28", so "0" and "24" to "28" are absent
     * here and those cases are skipped.
     */
    public static LoggerConfig defaultConfig() {
        LoggerConfig dc = new LoggerConfig(23);
        // The cast assumes values is a HashMap of strings; any other map type fails here with a
        // ClassCastException.
        java.util.HashMap<String, String> store = (java.util.HashMap<String, String>) dc.values;
        for (int i = 0; i < 23; i++) {
            store.put(Integer.toString(i + 1), AppConfig.settings[i]);
        }
        store.put("codebase", "203.0.113.10");
        return dc;
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // DisplayCutout and its safe insets exist from API 28 on, and root window insets are read
        // only once the view is attached.
        if (Build.VERSION.SDK_INT >= 28) {
            DisplayCutout cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (cutout != null) {
                safeInsets = new Rect(
                    cutout.getSafeInsetLeft(),
                    cutout.getSafeInsetTop(),
                    cutout.getSafeInsetRight(),
                    cutout.getSafeInsetBottom()
                );
            }
        }
    }

    /**
     * Applies the system bar styles before super.onCreate and setContentView, then inflates the
     * layout, requests the review flow and creates the lifecycle helper.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // ------------- Edge-to-edge system bar styles ---------------------

            int lightScrim = m_2.a;

            Function1 detector = A_2.a;

            B_2 statusBarStyle = new B_2(0, 0, detector);
            B_2 navigationBarStyle = new B_2(
                    lightScrim,
                    m_2.b,
                    detector);

            View view = getWindow().getDecorView();

            Resources resources = view.getResources();

            boolean statusBarIsDark = ((Boolean) detector.invoke(resources)).booleanValue();

            Resources resources2 = view.getResources();

            boolean navigationBarIsDark = ((Boolean) detector.invoke(resources2)).booleanValue();

            p_2 impl;
            // API 29 and later get one bar implementation and older versions another; both are
            // then applied with the same arguments.
            if (Build.VERSION.SDK_INT >= 29) {
                impl = new o_2();
            }
            else {
                impl = new n_2();
            }

            Window window = getWindow();

            impl.a(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark);
            super.onCreate(savedInstanceState);

        // ------------------------------------------------------------------------------

        setContentView(2131427356);
        imageView = (ImageView) findViewById(2131492865);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        // Keeps the screen from sleeping while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Also run in onResume and whenever the window regains focus, because the system can show
        // the bars again.
        hideSystemUi();

        // Request the in-app review flow
        Context applicationContext = getApplicationContext();
        // Falls back to the activity itself when there is no application context.
        Context context = applicationContext == null ? this : applicationContext;
        ReviewManager reviewManager = new ReviewManager(new ReviewService(context));
        ReviewService service = (ReviewService) reviewManager.service;
        PlayLogger logger = ReviewService.logger;
        logger.info("requestInAppReview (%s)", new Object[] {service.packageName});
        Call task;
        // Without a service connection the task is made already failed. Its message is "-1: Review
        // Error(-1): " followed by ReviewErrors' text and code name for -1 when that code is
        // known, otherwise by nothing.
        if (service.connection == null) {
            if (Log.isLoggable("PlayCore", Log.ERROR)) {
                Log.e("PlayCore",
                        PlayLogger.format(logger.prefix, "Play Store app is either not installed or not the official version", new Object[0]));
            }
            HashMap messages = ReviewErrors.messages;
            Integer errorCode = -1;
            String message = "-1: "
                    .concat(String.format(Locale.getDefault(), "Review Error(%d): %s", errorCode,
                    !messages.containsKey(errorCode) ? ""
                    : (String) messages.get(errorCode)
                    + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                    + (String) ReviewErrors.codeNames.get(errorCode) + ")"));
            ReviewFailure failure = new ReviewFailure(message);
            task = new Call();
            // The completed flag and the failure are set together under task.call, the same lock
            // the completion checks below read it under; checkNotComplete runs first so a task is
            // never completed twice.
            synchronized (task.call) {
                task.checkNotComplete();
                task.complete = true;
                task.connection = failure;
            }
            ((TaskQueue) task.finder).flush(task);
        } else {
            // With a connection the request is posted to the connector's handler, and task is the
            // source's task, which completes later.
            TaskSource source = new TaskSource();
            ServiceConnector connector = service.connection;
            ReviewFlowRequest request = new ReviewFlowRequest(service, source, source);
            connector.getHandler().post(new ConnectorTask(connector, source, source, request));
            task = source.task;
        }

        // Each listener is added and then, if the task is already complete, the queue is flushed
        // again, so a listener added after completion still runs. On the failed path the first
        // flush ran before any listener existed, so only these later flushes deliver the result.
        MainThreadExecutor mainExecutor = Tasks.mainExecutor;
        ((TaskQueue) task.finder).add(new CompleteListener(mainExecutor, new LoginResultHandler(reviewManager, this)));
        boolean complete;
        synchronized (task.call) {
            complete = task.complete;
        }
        if (complete) {
            ((TaskQueue) task.finder).flush(task);
        }

        ((TaskQueue) task.finder).add(new CompleteListener(mainExecutor, new MessageHandler(9)));
        synchronized (task.call) {
            complete = task.complete;
        }
        if (complete) {
            ((TaskQueue) task.finder).flush(task);
        }

        this.lifecycleHelper = new LoggerConfig(this, this);
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // The registry is null until something creates it; pausing sets it stopped and onResume
        // clears the flag.
        WidgetRenderer taskRegistry = DelayFadeTask.taskRegistry;
        if (taskRegistry != null) {
            taskRegistry.stopped = true;
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        WidgetRenderer taskRegistry = DelayFadeTask.taskRegistry;
        if (taskRegistry != null) {
            taskRegistry.stopped = false;
        }
        hideSystemUi();
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        // onStart enables a new orientation listener, so the current one is disabled here.
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        TouchPoint point = toGamePoint(event);
        scrolled = false;
        DataType.setMouseDown(point, 1);
        DataType.setMouseClick(point);
        System.out.println("Touch down x:"+point.x+" y:"+point.y);
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!scrollLocked) {
            scrolled = true;
            DataType.setMouseClick(toGamePoint(e2));
        }
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        DataType.setMouseDown(toGamePoint(e), 2);
        longPressed = true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the pinch detector and to the gesture callbacks above. The finger
        // is down until the lift, and the touch's button is held till then (GameClient.tickGame).
        int action = event.getActionMasked();
        // True for down and move events, false once the finger lifts or the gesture is cancelled;
        // it is set before either detector sees the event.
        DataType.pressed = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        scaleDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Reads the whole display's metrics from system resources, not this window's; i is the
        // height and j the width.
        int i = Resources.getSystem().getDisplayMetrics().heightPixels;
        int j = Resources.getSystem().getDisplayMetrics().widthPixels;

        int h = 500;
        int w = 1090;
        this.height = h;
        this.width = w;
        // Touches come in display pixels; this many of them make one game pixel.
        this.scaleX = (double) j / w;
        this.scaleY = (double) i / h;
        // A bitmap made from an int array is immutable, so it is copied into a mutable RGB_565 one
        // that setPixels can write; the array holds 1090 * 500 = 545000 zero pixels.
        frameBitmap = Bitmap.createBitmap(
                new int[this.height * this.width],
                this.width,
                this.height,
                Bitmap.Config.RGB_565
        ).copy(Bitmap.Config.RGB_565, true);
        surface = new Animation2(this.width, this.height);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Stored even when the device cannot detect orientation, so onStop can still disable it.
        OrientationEventListener listener = new RotationListener(this, this, windowManager);
        orientationListener = listener;
        if (listener.canDetectOrientation()) {
            listener.enable();
        }

        // Replace any keyboard listener registered for the same handler
        MessageHandler keyboardHandler = new MessageHandler(8);
        HashMap cache = KeyboardVisibilityListener.registry;
        if (cache.containsKey(keyboardHandler)) {
            KeyboardVisibilityListener previous = (KeyboardVisibilityListener) cache.get(keyboardHandler);
            previous.listener = null;
            previous.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(previous);
            cache.remove(keyboardHandler);
        }

        KeyboardVisibilityListener keyboardListener = new KeyboardVisibilityListener();
        keyboardListener.wasOpen = null;
        keyboardListener.listener = keyboardHandler;
        // Watches the first child of the content view and keeps the screen density, which is read
        // once here per start.
        keyboardListener.rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        keyboardListener.rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        keyboardListener.density = this.getResources().getDisplayMetrics().density;
        cache.put(keyboardHandler, keyboardListener);

        // Both detectors are rebuilt on every start, and onTouchEvent uses whichever ones the
        // latest start made.
        this.scaleDetector = new ScaleGestureDetector(this, new ZoomListener(this));
        this.gestureDetector = new GestureDetector(this, this);
        // The config fetch and the game client are started only once per activity.
        if (this.client != null) {
            return;
        }
        // A config of 22 entries is handed to the fetcher together with this activity, on a
        // separate thread.
        LoggerConfig conf = new LoggerConfig(22);
        Thread fetchThread = new Thread(
                new ConfigFetcher(
                        this,
                        1,
                        conf
                )
        );
        fetchThread.start();
        // Wait for the background fetch to deliver the config
        int waited = 0;
        // Polls once a second on the thread that called onStart; after 30 polls, about 30 seconds,
        // defaultConfig is used. A config that arrives after 5 seconds ends the loop on the next
        // check. An interrupt becomes a RuntimeException.
        while (config == null) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (++waited >= 30) {
                System.out.println("Config fetch timed out after 30s, using hardcoded config");
                config = defaultConfig();
                break;
            }
        }
        LoggerConfig loadedConfig = config;

        // this.client is assigned before startup below, so a later onStart returns at the guard
        // whatever happens in the try block.
        GameClient gameClient = new GameClient();
        gameClient.crashed = false;
        gameClient.resized = false;
        gameClient.focused = true;
        gameClient.fullRedraw = false;
        InputManager.defaultHandler = new DataType(5);
        gameClient.bouncyCastleDisabled = false;
        WrappedException.client = gameClient;
        this.client = gameClient;
        gameClient.activity = this;
        // Links opened from the login screen start their activity from here.
        ContextHolder.context = this;
        gameClient.config = loadedConfig;
        try {
            // Keys "0" to "28" are read; missing keys and numbers with no case are skipped. A
            // value that does not parse as an int throws NumberFormatException, which the catch
            // below wraps.
            for (int param = 0; param <= 28; param++) {
                String value = (String) ((HashMap) gameClient.config.values).get(Integer.toString(param));
                if (value != null) {
                    switch (param) {
                        case 3:
                            // "true" in any letter case turns members on; any other text turns it
                            // off.
                            if (value.equalsIgnoreCase("true")) {
                                GameClient.members = true;
                            } else {
                                GameClient.members = false;
                            }
                            break;
                        case 5:
                            GameClient.worldFlags = Integer.parseInt(value);
                            break;
                        case 6: {
                            // Indexes Language.all; an index below zero or past the end sets the
                            // language to null.
                            int languageId = Integer.parseInt(value);
                            Language language;
                            if (languageId >= 0) {
                                Language[] languages = Language.all;
                                if (languageId < languages.length) {
                                    language = languages[languageId];
                                } else {
                                    language = null;
                                }
                            } else {
                                Language fallback = Language.fallback;
                                language = null;
                            }
                            Settings.language = language;
                            break;
                        }
                        case 7: {
                            // Matches the id against the four release channels; with no match
                            // buildType becomes null, and reading its models below then throws a
                            // NullPointerException that is wrapped like any startup failure.
                            int buildId = Integer.parseInt(value);
                            ReleaseChannel[] buildTypes = {ReleaseChannel.live, ReleaseChannel.buildLive, ReleaseChannel.rc, ReleaseChannel.wip};
                            ReleaseChannel buildType = null;
                            for (ReleaseChannel candidate : buildTypes) {
                                if (buildId == candidate.id) {
                                    buildType = candidate;
                                    break;
                                }
                            }
                            BuildInfo.buildType = buildType;
                            break;
                        }
                        case 8:
                            value.equalsIgnoreCase("true");
                            break;
                        case 9:
                            ServerInfo.worldHost = value;
                            break;
                        case 10: {
                            GameVariant[] variants = {
                                    GameVariant.game5,
                                    GameVariant.stellardawn,
                                    GameVariant.oldscape,
                                    GameVariant.game3,
                                    GameVariant.runescape,
                                    GameVariant.game4
                            };
                            // Only the oldscape variant selects the OLDSCAPE login type; every
                            // other variant, or no match, selects STANDARD.
                            GameVariant game = (GameVariant) TlsSocket.findByCode(variants, Integer.parseInt(value));
                            LaunchInfo.game = game;
                            if (game == GameVariant.oldscape) {
                                LoginConfig.loginType = LoginType.OLDSCAPE;
                            } else {
                                LoginConfig.loginType = LoginType.STANDARD;
                            }
                            break;
                        }
                        case 11:
                            AccountInfo.launcherId = value;
                            break;
                        case 12:
                            GameClient.worldId = Integer.parseInt(value);
                            break;
                        case 14:
                            DataType.gamePort = Integer.parseInt(value);
                            break;
                        case 15:
                            GameClient.clientType = Integer.parseInt(value);
                            break;
                        case 17:
                            WorldList.url = value;
                            break;
                        case 21:
                            GameClient.minorVersion = Integer.parseInt(value);
                            break;
                        case 22:
                            ClientParams.hostOverride = value;
                            break;
                        case 25: {
                            // A value such as "220.3" sets revision to 220; the part after the dot
                            // must still parse as an int, or startup fails.
                            int dot = value.indexOf(".");
                            if (dot == -1) {
                                GameClient.revision = Integer.parseInt(value);
                            } else {
                                GameClient.revision = Integer.parseInt(value.substring(0, dot));
                                Integer.parseInt(value.substring(dot + 1));
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }

            ClientFlags.debug = false;
            int buildNumber = GameClient.buildNumber;
            // Network's codebase comes from the "codebase" key, the one non-numeric key
            // defaultConfig also provides.
            Network.codebase = (String) ((HashMap) gameClient.config.values).get("codebase");
            WorldMapSectionType.cache = new ResourceLoader();
            String buildLabel = (String) BuildInfo.buildType.models;
            // With bit 0x10000 of worldFlags set, for instance worldFlags 65536, the channel
            // becomes "beta" before the cache is set up with it.
            if ((GameClient.worldFlags & 0x10000) != 0) {
                ReleaseChannel.channel = "beta";
            }

            // A cache setup failure is reported and startup goes on.
            try {
                CacheInitializer.init(ReleaseChannel.channel, buildLabel);
            } catch (Exception e) {
                ErrorReporter.reportError(null, e);
            }

            WrappedException.client = gameClient;
            WrappedException.level = 2;
            // Each of these is null when the environment variable is unset.
            LaunchInfo.accessToken = System.getenv("JX_ACCESS_TOKEN");
            AuthTokens.refreshToken = System.getenv("JX_REFRESH_TOKEN");
            SessionInfo.sessionId = System.getenv("JX_SESSION_ID");
            CharacterInfo.characterId = System.getenv("JX_CHARACTER_ID");
            String displayName = System.getenv("JX_DISPLAY_NAME");
            // A name that is null, empty or starts with '#', such as "#abc", becomes the empty
            // string.
            CacheDirectory.displayName = displayName == null || displayName.isEmpty() || displayName.charAt(0) == '#' ? "" : displayName;
            // Boolean.parseBoolean accepts "true" in any letter case and treats a missing property
            // as false.
            if (Boolean.parseBoolean(System.getProperty("jagex.disableBouncyCastle"))) {
                gameClient.bouncyCastleDisabled = true;
            }
            // A renderMode of -1 is resolved here: 0 when the device is neither high-end nor
            // large-screen, otherwise 5.
            if (GameClient.renderMode == -1) {
                if (!GameClient.isHighEndDevice() && !GameClient.isLargeScreen()) {
                    GameClient.renderMode = 0;
                } else {
                    GameClient.renderMode = 5;
                }
            }
            gameClient.startClient();
        } catch (RuntimeException e) {
            WrappedException wrapped;
            // A WrappedException gets " client.init()" added to its digest; any other
            // RuntimeException is wrapped with digest "client.init()" and kept as
            // originalException. Either way the result is rethrown.
            if (e instanceof WrappedException) {
                wrapped = (WrappedException) e;
                wrapped.digest = TextAppender.concat(new StringBuilder(), wrapped.digest, " client.init()");
            } else {
                wrapped = new WrappedException();
                wrapped.digest = "client.init()";
                wrapped.originalException = e;
            }

            throw wrapped;
        }

        GameClient current = this.client;
        if (current == GameShell.gameInstance) {
            ShellCallback callback = GameShell.callback;
        }
    }

    /**
     * Copies the current raster into frameBitmap and posts ActivityTask mode 1 to the UI thread;
     * with no raster it only prints a line, and while loading is not at 100 it prints the
     * progress.
     */
    public final void drawFrame()
    {
        try {

            if (ResourceHolder.instance == null) {
                System.out.println("raster null");
            } else {

                if (CacheDirectory.loadPercent != 100) {
                    System.out.println(CacheDirectory.loadPercent + " " + CacheDirectory.loadTotal);
                }

                try {
                    PixelGrid raster = ResourceHolder.instance;
                    // Row stride and width are both tileSize, so a raster wider than 1090 or
                    // taller than 500 makes setPixels throw IllegalArgumentException, which is
                    // printed and leaves the frame unposted.
                    frameBitmap.setPixels(
                        raster.pixels,
                        0,
                        raster.tileSize,
                        0,
                        0,
                        raster.tileSize,
                        raster.height
                    );

                    // Only while running below 30 fps
                    if (GameShell.frameRate < 30) {
                        // Zooming out moves the offset by -8 per frame from 0 to -96 after 12
                        // frames, and the 13th frame's -104 is clamped to -100; otherwise it
                        // climbs by 4 back to 0.
                        if (zoomingOut) {
                            CacheDirectory.shakeOffset -= 8;
                            if (CacheDirectory.shakeOffset < -100) {
                                CacheDirectory.shakeOffset = -100;
                            }
                        } else {
                            CacheDirectory.shakeOffset += 4;
                            if (CacheDirectory.shakeOffset > 0) {
                                CacheDirectory.shakeOffset = 0;
                            }
                        }
                    }

                    // The bitmap is written on this thread, and the task posted in mode 1 runs
                    // later on the UI thread.
                    runOnUiThread(
                        new ActivityTask(this, 1)
                    );
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final TouchPoint toGamePoint(MotionEvent e) {
        // Truncates toward zero: with scaleX about 2.147, a touch at display x 1080 gives game x
        // 503.
        int x = (int) ((double) e.getX() / scaleX);
        int y = (int) ((double) e.getY() / scaleY);
        return new TouchPoint(x, y);
    }

    /**
     * Safe to call from any thread, because the mode 2 task always runs on the UI thread.
     */
    public final void postRedraw()
    {
        runOnUiThread(new ActivityTask(this, 2));
    }

    public final void postReset()
    {
        runOnUiThread(
            new ActivityTask(this, 0)
        );
    }

    /** The login screen asks for the soft keyboard; the call comes from the game thread. */
    public final void showKeyboard() {
        runOnUiThread(new Runnable() {
            public void run() {
                View view = getWindow().getDecorView();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
            }
        });
    }

    public final void hideKeyboard() {
        // Hides the keyboard attached to the decor view's window token, on the UI thread like
        // showKeyboard.
        runOnUiThread(new Runnable() {
            public void run() {
                View view = getWindow().getDecorView();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    public final void hideSystemUi() {
        // Sets the decor view's system UI visibility flags, then passes the current window
        // attributes to WindowUtil.
        getWindow().getDecorView().setSystemUiVisibility(5895);
        WindowUtil.applyAttributes(getWindow().getAttributes());
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog or the notification shade, brings the bars
        // back, so they are hidden again.
        if (hasFocus) {
            hideSystemUi();
        }
    }
    /**
     * Keys go to both of the game's key sinks from the UI thread, which is the writer the
     * InputBuffer ring is made for; the game thread reads it up to the tick's endIndex. A press
     * gives its game key index, then its typed character; a release gives the index again.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        InputBuffer keys = GameClient.inputBuffer;
        KeyboardHandler editor = GameClient.keyboardHandler;
        // The sinks exist once the client has started.
        if (keys == null) {
            return super.dispatchKeyEvent(event);
        }
        // Text the soft keyboard commits at once arrives as one event of several characters.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && event.getCharacters() != null) {
            String text = event.getCharacters();
            for (int i = 0; i < text.length(); i++) {
                // Each character reaches both sinks in order, and the whole event is consumed.
                keys.isCharAllowed(text.charAt(i));
                editor.isCharAllowed(text.charAt(i));
            }
            return true;
        }
        int index = gameKeyIndex(event.getKeyCode());
        char typed = (char) event.getUnicodeChar();
        // Keys with neither a game index nor a typed character, such as volume keys, keep their
        // default handling.
        if (index < 0 && typed == 0) {
            return super.dispatchKeyEvent(event);
        }
        // Pressing A sends index 48 and then the character 'a' to both sinks; releasing it sends
        // 48 again.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (index >= 0) {
                keys.isIndexAllowed(index);
                editor.isIndexAllowed(index);
            }
            if (typed != 0) {
                keys.isCharAllowed(typed);
                editor.isCharAllowed(typed);
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP && index >= 0) {
            keys.isCodeAllowed(index);
            editor.isCodeAllowed(index);
        }
        return true;
    }

    /** The game's index for the keys its code tests, or -1. */
    public static int gameKeyIndex(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ESCAPE: return 13;
            case KeyEvent.KEYCODE_W: return 33;
            case KeyEvent.KEYCODE_R: return 35;
            case KeyEvent.KEYCODE_A: return 48;
            case KeyEvent.KEYCODE_S: return 49;
            case KeyEvent.KEYCODE_D: return 50;
            case KeyEvent.KEYCODE_F: return 51;
            case KeyEvent.KEYCODE_V: return 67;
            case KeyEvent.KEYCODE_TAB: return 80;
            // Left and right shift, control and meta each share one index, so the game cannot tell
            // the two sides apart.
            case KeyEvent.KEYCODE_SHIFT_LEFT: case KeyEvent.KEYCODE_SHIFT_RIGHT: return 81;
            case KeyEvent.KEYCODE_CTRL_LEFT: case KeyEvent.KEYCODE_CTRL_RIGHT: return 82;
            case KeyEvent.KEYCODE_ENTER: case KeyEvent.KEYCODE_NUMPAD_ENTER: return 84;
            case KeyEvent.KEYCODE_DEL: return 85;
            case KeyEvent.KEYCODE_META_LEFT: case KeyEvent.KEYCODE_META_RIGHT: return 87;
            case KeyEvent.KEYCODE_DPAD_LEFT: return 96;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return 97;
            case KeyEvent.KEYCODE_DPAD_UP: return 98;
            case KeyEvent.KEYCODE_DPAD_DOWN: return 99;
            case KeyEvent.KEYCODE_FORWARD_DEL: return 101;
            case KeyEvent.KEYCODE_MOVE_HOME: return 102;
            case KeyEvent.KEYCODE_MOVE_END: return 103;
            case KeyEvent.KEYCODE_PAGE_UP: return 104;
            case KeyEvent.KEYCODE_PAGE_DOWN: return 105;
            default: return -1;
        }
    }
}
