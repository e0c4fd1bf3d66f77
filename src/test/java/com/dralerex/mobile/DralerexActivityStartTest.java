package com.dralerex.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.render.CacheDirectory;
import app.render.Constants;
import app.render.DataType;
import app.render.FrameSet;
import app.render.GameClient;
import app.render.GameShell;
import app.render.GameTestData;
import app.render.MapView;
import app.render.ObjectDef;
import app.render.SceneHelper;
import app.render.ScriptCommands;
import app.render.SessionData;
import app.render.SpriteFrame;
import app.render.ShadeMath;
import app.render.TextAlignment;
import app.render.World;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.GameServer;

/**
 * Starts the app as its users do, against the game-server stand-in on this machine, and logs in
 * through the title screen, which the stand-in refuses, then against a server end of the test's
 * that accepts and plays (GameTestData.Session). Also the
 * README's start command: -Dstart.seconds, -Dstart.png (where to save what the image view shows)
 * and -Dstart.tap=x,y (a tap in game pixels) set the run.
 */
@RunWith(RobolectricTestRunner.class)
public class DralerexActivityStartTest {

    // The client's loop runs on until the JVM ends, so the tests share one start of the app.
    private static ActivityController<DralerexActivity> started;

    private static DralerexActivity start() throws Exception {
        if (started == null) {
            // an empty folder: the stand-in writes its cache there
            File folder = Files.createTempDirectory("cache").toFile();
            GameServer server = new GameServer(folder);
            // The title song its index lists, empty: the song is dropped as it fails to decode,
            // and no request stays open to keep the loading box over the scene in game.
            new File(folder, "6").mkdirs();
            Files.write(new File(folder, "6/0.dat").toPath(), new byte[5]);
            System.setProperty("dralerex.host", server.configHost());
            started = Robolectric.buildActivity(DralerexActivity.class).create().start().resume();
        }
        return started.get();
    }

    @Test
    public void startsTheClientAndShowsItsFrames() throws Exception {
        DralerexActivity activity = start();
        long seconds = Long.getLong("start.seconds", 4);
        String[] tap = System.getProperty("start.tap", "545,250").split(",");
        long end = System.currentTimeMillis() + seconds * 1000;
        boolean tapped = false;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!tapped && System.currentTimeMillis() > end - seconds * 500) {
                tap(activity, Integer.parseInt(tap[0].trim()), Integer.parseInt(tap[1].trim()));
                tapped = true;
            }
            Thread.sleep(20);
        }
        // A slow machine gets up to 30 s more to reach the first drawn frame.
        long deadline = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (lit(activity) == 0 && System.currentTimeMillis() < deadline);

        assertNotNull(GameShell.gameInstance);
        assertTrue(GameShell.frameRate > 0);
        assertTrue(DataType.mouseX == Integer.parseInt(tap[0].trim()));
        Bitmap shown = ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
        int[] pixels = pixels(shown);
        String png = System.getProperty("start.png");
        if (png != null) {
            BufferedImage image = new BufferedImage(shown.getWidth(), shown.getHeight(), BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, shown.getWidth(), shown.getHeight(), pixels, 0, shown.getWidth());
            ImageIO.write(image, "png", new File(png));
        }
        assertTrue(lit(activity) > 0);

        // Logs in as a user does: accept the terms, continue, type into both fields, tap Login.
        assertTrue(idleUntil(() -> GameClient.gameState == 10 && CacheDirectory.loginIndex == 12));
        tap(activity, 300, 461);
        assertTrue(idleUntil(() -> CacheDirectory.loginIndex == 0));
        tap(activity, 460, 441);
        assertTrue(idleUntil(() -> CacheDirectory.loginIndex == 2));
        assertEquals("Enter your email & password.", CacheDirectory.messageLine2);
        tap(activity, 382, 380);
        long drawn = System.currentTimeMillis() + 500;
        assertTrue(idleUntil(() -> System.currentTimeMillis() > drawn && CacheDirectory.currentField == 0));
        int fieldRow = CacheDirectory.loginBoxY + 221;
        int[] before = rows(activity, fieldRow, 34);
        activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "player@example.com", 0, 0));
        assertTrue(idleUntil(() -> CacheDirectory.username.equals("player@example.com")));
        // the typed name is drawn in the username field's row
        assertTrue(idleUntil(() -> !Arrays.equals(before, rows(activity, fieldRow, 34))));
        type(activity, 1, "secret1");
        tap(activity, 300, 471);
        assertTrue(idleUntil(() -> GameClient.gameState == 20));
        // The stand-in refuses with code 3: back on the login screen (state 10), loginState 1.
        assertTrue(idleUntil(() -> GameClient.gameState == 10));
        assertEquals(1, CacheDirectory.loginState);
        assertEquals(9, CacheDirectory.loginIndex);

        // Again, against a server end that accepts: the game through the loop.
        GameTestData.Session session = new GameTestData.Session();
        GameTestData.playable();
        tap(activity, CacheDirectory.loginBoxX + 180, CacheDirectory.loginBoxY + 311);
        assertTrue(idleUntil(() -> CacheDirectory.loginIndex == 0));
        tap(activity, 460, 441);
        assertTrue(idleUntil(() -> CacheDirectory.loginIndex == 2));
        tap(activity, 300, 471);
        // the region change (state 25), then the region loaded
        assertTrue(idleUntil(() -> GameClient.gameState == 30));
        session.send(35, new byte[] {'H', 'i', 0});
        // the game-message list, which the client thread fills
        assertTrue(idleUntil(() -> {
            FrameSet messages = (FrameSet) ShadeMath.lookup.get(30);
            return messages != null && messages.frames[0] != null && "Hi".equals(messages.frames[0].hint);
        }));
        // the local player's appearance gives it its name
        session.send(0, GameTestData.appearance());
        assertTrue(idleUntil(() -> SessionData.viewState.position != null && "Bob".equals(SessionData.viewState.position.rawName)));
        // the root interface: the loop still draws it after 150 frames of the scene
        session.send(18, new byte[] {0, 0});
        int frames = GameClient.frameCounter;
        assertTrue(idleUntil(() -> GameClient.frameCounter > frames + 150));
        int[] frame = pixels(((BitmapDrawable) activity.imageView.getDrawable()).getBitmap());
        // the ground in front of the player, in its grey, and the red box
        int ground = frame[300 * activity.width + 270];
        assertNotEquals(0, ground & 0xFFFFFF);
        assertTrue(Math.abs((ground >> 16 & 255) - (ground & 255)) < 32);
        assertEquals(0xFF0000, frame[320 * activity.width + 620] & 0xFFFFFF);
        // the loc east of the player names a map element with a sprite: a minimap marker at its tile
        assertEquals(1, GameClient.markerCount);
        assertEquals(76, GameClient.markerX[0]);
        assertEquals(72, GameClient.markerY[0]);
        assertSame(ObjectDef.cache[0].getSprite(), GameClient.markerSprite[0]);
        // The layer's scroll bar at (750, 100): a drag down its thumb holds the button and scrolls
        // while the finger is down, and leaves the layer where it was at the lift.
        SpriteFrame layer = World.interfaceLoader.components[0][3];
        touch(activity, MotionEvent.ACTION_DOWN, 758, 124);
        assertTrue(idleUntil(() -> DataType.clickState == 1));
        touch(activity, MotionEvent.ACTION_MOVE, 758, 150);
        // (400 - 100) * (150 - 100 - 16 - 17 / 2) / (68 - 17)
        assertTrue(idleUntil(() -> layer.zOrder == 152));
        assertEquals(1, DataType.heldButton);
        touch(activity, MotionEvent.ACTION_UP, 758, 150);
        assertTrue(idleUntil(() -> DataType.heldButton == 0));
        int up = GameClient.cycle;
        assertTrue(idleUntil(() -> GameClient.cycle > up + 5));
        assertEquals(152, layer.zOrder);
        // a press held inside the up arrow scrolls back by 4 a tick until the lift
        touch(activity, MotionEvent.ACTION_DOWN, 758, 108);
        assertTrue(idleUntil(() -> layer.zOrder <= 140));
        touch(activity, MotionEvent.ACTION_UP, 758, 108);
        assertTrue(idleUntil(() -> DataType.heldButton == 0));
        int lifted = layer.zOrder;
        int held = GameClient.cycle;
        assertTrue(idleUntil(() -> GameClient.cycle > held + 5));
        assertEquals(lifted, layer.zOrder);
        assertTrue(lifted > 0 && (152 - lifted) % 4 == 0);
        // a tap on the ground ahead walks there, with the walk's cross at the tap for its frames
        tap(activity, 270, 200);
        assertTrue(idleUntil(() -> GameClient.crossVisible));
        assertEquals(1, GameClient.clickType);
        assertEquals(72, GameClient.destinationX);
        assertTrue(GameClient.destinationY > 72);
        assertTrue(idleUntil(() -> !GameClient.crossVisible));
        // The world map at (550, 20) in root interface 1, open on the world map tests' areas: it
        // follows the player into them, a drag pans its centre against the finger, by the
        // distance over the zoom, and a tap does not. The areas' archive stands for the images'
        // too, and without the squares' images none is drawn.
        MapView map = Constants.mapView;
        GameClient.mapArchives[2] = GameTestData.worldMap();
        GameClient.mapArchives[0] = GameTestData.worldMap();
        assertTrue(idleUntil(() -> map.loadingState != null && map.loadingState.done));
        session.send(18, new byte[] {0, 1});
        assertTrue(idleUntil(() -> map.centerX == 32 && map.centerY == 32));
        int centreX = map.centerX;
        int centreY = map.centerY;
        tap(activity, 600, 50);
        int mapTap = GameClient.cycle;
        assertTrue(idleUntil(() -> GameClient.cycle > mapTap + 5));
        assertEquals(centreX, map.centerX);
        // The map takes its anchor as it is drawn after the press's tick, which a slow frame can
        // miss: then the press is made again.
        touch(activity, MotionEvent.ACTION_DOWN, 600, 50);
        for (int press = 0; press < 5; press++) {
            assertTrue(idleUntil(() -> DataType.heldButton == 1));
            int pressFrame = GameClient.frameCounter;
            assertTrue(idleUntil(() -> GameClient.frameCounter > pressFrame + 1));
            if (map.dragStartX != -1) {
                break;
            }
            touch(activity, MotionEvent.ACTION_UP, 600, 50);
            touch(activity, MotionEvent.ACTION_DOWN, 600, 50);
        }
        touch(activity, MotionEvent.ACTION_MOVE, 640, 90);
        // from the press to the finger, in game pixels as the activity scales them
        int dx = DataType.mouseX - DataType.releaseX;
        int dy = DataType.mouseY - DataType.releaseY;
        assertTrue(idleUntil(() -> map.centerX == centreX - (int) (dx / map.targetZoom)));
        assertEquals(centreY + (int) (dy / map.targetZoom), map.centerY);
        touch(activity, MotionEvent.ACTION_UP, 640, 90);
        session.send(32, new byte[0]);
        assertTrue(idleUntil(() -> GameClient.gameState == 10));
        // In again; a connection lost with nothing deferred logs in again by itself (state 40).
        tap(activity, 460, 441);
        assertTrue(idleUntil(() -> CacheDirectory.loginIndex == 2));
        // the logout emptied the fields
        type(activity, 0, "player@example.com");
        type(activity, 1, "secret1");
        tap(activity, 300, 471);
        assertTrue(idleUntil(() -> session.logins == 2 && GameClient.gameState == 30));
        // an NPC update of none leaves nothing deferred
        session.send(2, new byte[1]);
        session.drop();
        assertTrue(idleUntil(() -> session.logins == 3 && GameClient.gameState == 30));
        assertArrayEquals(new int[] {20, 20, 40}, Arrays.copyOf(session.loginStates, 3));
        // One lost after an NPC's update block: the caches go and the login screen comes back.
        session.send(2, GameTestData.npcWithUpdateBlock());
        assertTrue(idleUntil(() -> GameClient.deferredCount == 1));
        session.drop();
        assertTrue(idleUntil(() -> GameClient.gameState == 10));
        int dropped = GameClient.cycle;
        assertTrue(idleUntil(() -> GameClient.cycle > dropped + 10));
        session.close();

        // back from the home screen, the same client goes on
        GameClient client = activity.client;
        started.pause().stop().start().resume();
        assertSame(client, activity.client);
        int resumed = GameClient.cycle;
        assertTrue(idleUntil(() -> GameClient.cycle > resumed + 10));
    }

    @Test
    public void worldListOpensSortsAndPicksAWorld() throws Exception {
        DralerexActivity activity = start();
        assertTrue(idleUntil(() -> GameClient.gameState == 10));
        // the world-list button, 5 px right of the margin and 50 px above the bottom
        tap(activity, CacheDirectory.originX + 50, activity.height - 30);
        assertTrue(idleUntil(() -> CacheDirectory.worldSelectOpen));
        assertEquals(2, ScriptCommands.tempA);
        assertEquals(1, SceneHelper.overlays[0].state);
        // the label of the World header sorts in reverse
        tap(activity, CacheDirectory.originX + 320, 10);
        assertTrue(idleUntil(() -> SceneHelper.overlays[0].state == 2));
        // A touch moves the pointer and clicks at once; the row under the pointer is found as the
        // list is drawn, so the first tap on a row points at it and the next picks it.
        tap(activity, 382, 250);
        assertTrue(idleUntil(() -> CacheDirectory.selectedIndex == 0 || !CacheDirectory.worldSelectOpen));
        if (CacheDirectory.worldSelectOpen) {
            tap(activity, 382, 250);
        }
        assertTrue(idleUntil(() -> !CacheDirectory.worldSelectOpen));
        assertEquals(2, GameClient.currentWorld);
        assertEquals(1, GameClient.currentWorldFlags);
    }

    @Test
    public void loadingGivesTheMinimapItsDotsAndTheWorldMapItsFonts() throws Exception {
        start();
        assertTrue(idleUntil(() -> GameClient.loadStage == 2));
        // the stand-in's (TestCache): an npc's minimap dot is 3 px wide
        assertEquals(3, TextAlignment.widgets[1].width);
        assertNotNull(GameClient.fontCache.get(SessionData.fontVerdana13));
    }

    private static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Types into a login field (0 the email, 1 the password) as a user does: a tap, then the keys. */
    private static void type(DralerexActivity activity, int field, String text) throws InterruptedException {
        tap(activity, 382, 380 + field * 40);
        assertTrue(idleUntil(() -> CacheDirectory.currentField == field));
        activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), text, 0, 0));
        assertTrue(idleUntil(() -> (field == 0 ? CacheDirectory.username : CacheDirectory.password).equals(text)));
    }

    private static int[] pixels(Bitmap shown) {
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        return pixels;
    }

    private static int[] rows(DralerexActivity activity, int top, int count) {
        Bitmap shown = ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
        int[] rows = new int[shown.getWidth() * count];
        shown.getPixels(rows, 0, shown.getWidth(), 0, top, shown.getWidth(), count);
        return rows;
    }

    private static int lit(DralerexActivity activity) {
        if (!(activity.imageView.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        int lit = 0;
        for (int pixel : pixels(((BitmapDrawable) activity.imageView.getDrawable()).getBitmap())) {
            if ((pixel & 0xFFFFFF) != 0) {
                lit++;
            }
        }
        return lit;
    }

    private static void tap(DralerexActivity activity, int x, int y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    /** A touch event at a point in game pixels. */
    private static void touch(DralerexActivity activity, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (float) (x * activity.scaleX), (float) (y * activity.scaleY), 0));
    }
}
