/*
 * Shared helpers for the Robolectric tests: a loopback HTTP server that serves one small PNG, a
 * second server that breaks mid-body, and a sample Photo whose URLs point at them. Further helpers
 * drive the main looper until background work posts back. Both servers start lazily, once, and
 * stay up for the whole JVM, so every test reuses the same ports. Tests set external storage to
 * /sdcard, which makes DOWNLOADS the folder the app saves into.
 */
package com.zenriro.rawhdwallpapersdownload;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.zenriro.rawhdwallpapersdownload.b.b.Photo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Shared by the tests: a loopback server for photos, the download folder and waiting helpers. */
public final class TestSupport {
    public static final File DOWNLOADS = new File("/sdcard/RawWallpapers");
    /**
     * A 40 by 60 PNG in one opaque colour, red 0x33 and blue 0xCC, built once at class load; the
     * wallpaper test looks for this colour on screen.
     */
    public static final byte[] IMAGE = png(0xFF3366CC);
    private static HttpServer server;
    private static ServerSocket broken;

    private TestSupport() {
    }

    /** Serves IMAGE at any path, and a 500 under /error. */
    public static synchronized String url(String path) throws Exception {
        if (server == null) {
            // Port 0 lets the OS pick a free port, and the "/" context matches every path, so one
            // handler serves all sizes and ids.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                String p = exchange.getRequestURI().getPath();
                if (p.startsWith("/error")) {
                    // A length of -1 sends the status with no body, so a download from an /error
                    // path fails on the HTTP status alone.
                    exchange.sendResponseHeaders(500, -1);
                } else {
                    exchange.sendResponseHeaders(200, IMAGE.length);
                    exchange.getResponseBody().write(IMAGE);
                }
                exchange.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A server that sends half of IMAGE, then resets the connection. */
    public static synchronized String brokenUrl() throws IOException {
        if (broken == null) {
            // Binds to loopback on a free port with a backlog of 50; the single thread below
            // serves connections one at a time.
            broken = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(() -> {
                while (true) {
                    try (Socket socket = broken.accept()) {
                        // Reads once to take in the client's request before replying.
                        socket.getInputStream().read(new byte[8192]);
                        OutputStream out = socket.getOutputStream();
                        // The header promises twice IMAGE's length but only IMAGE is written, so
                        // the client is mid-body when the connection drops.
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + IMAGE.length * 2 + "\r\n\r\n").getBytes());
                        out.write(IMAGE);
                        // Gives the client time to read the first half before the reset.
                        Thread.sleep(200);
                        // Linger on with a zero timeout makes the close at the end of the try
                        // block send a reset instead of a normal end of stream.
                        socket.setSoLinger(true, 0);
                    } catch (Exception e) {
                        // Any error, including a failed accept, ends the loop and the thread.
                        return;
                    }
                }
            });
            // A daemon thread, so this endless loop never keeps the JVM from exiting.
            thread.setDaemon(true);
            thread.start();
        }
        // The last path segment, "cut", is what the failure tests expect in the saved name
        // downloadhd_cut.jpg.
        return "http://127.0.0.1:" + broken.getLocalPort() + "/cut";
    }

    /**
     * Every size points at the loopback server under its own path, so whichever size the app loads
     * yields IMAGE. The author fields are fixed for the credit assertions.
     */
    public static Photo photo(String id) throws Exception {
        Photo photo = new Photo();
        photo.id = id;
        photo.urls = new Photo.Urls();
        photo.urls.raw = url("/raw/" + id);
        photo.urls.full = url("/full/" + id);
        photo.urls.regular = url("/regular/" + id);
        photo.urls.small = url("/small/" + id);
        photo.urls.thumb = url("/thumb/" + id);
        photo.user = new Photo.User();
        photo.user.name = "Ann Lee";
        photo.user.links = new Photo.Links();
        photo.user.links.html = "https://example.com/@ann";
        return photo;
    }

    public static File download(String name) {
        // The tests expect a download to be named downloadhd_ plus the URL's last path segment.
        // Deleting the file first makes exists checks reflect this test alone.
        File file = new File(DOWNLOADS, "downloadhd_" + name);
        file.delete();
        return file;
    }

    public static void grantStorage() {
        // Without this, WRITE_EXTERNAL_STORAGE checks fail and the app asks for the permission
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper, letting background work post back, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows ten seconds of real time before the assertion fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the main looper by 50 ms of simulated time so posted and delayed tasks run,
            // while the short real sleep lets background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Waits for the chooser that the activity starts and returns the intent it offers. */
    public static Intent chosen(Activity activity) throws InterruptedException {
        // Peeks without consuming, then takes the started intent; a chooser wraps the real intent
        // in EXTRA_INTENT.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    public static void waitForToast(String text) throws InterruptedException {
        // Only the latest toast counts, so a test resets toasts when an earlier one could show the
        // same text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** ButterKnife's debounced clicks stay off for every view until the main looper runs again. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A single tap, confirmed once the double tap time has passed. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share one down time, forming a single gesture, and touch at (10, 10) inside
        // the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Answers the activity's last permission request for storage with the given results. */
    public static void answerPermission(Activity activity, int... results) {
        // Reuses the request code the activity asked with, so its result handler accepts the
        // answer; calling with no results passes an empty grant array.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, results);
    }

    /** The host's wallpaper store: Robolectric's own shadow needs a class that SDK 35 lacks. */
    @Implements(WallpaperManager.class)
    public static class WallpaperStore {
        public static byte[] wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            // Keeps every byte the app handed over so tests can compare them with IMAGE; the 1
            // returned serves as the wallpaper id.
            wallpaper = data.readAllBytes();
            return 1;
        }
    }

    private static byte[] png(int argb) {
        try {
            // 40 by 60 pixels, each set to the given ARGB value.
            BufferedImage image = new BufferedImage(40, 60, BufferedImage.TYPE_INT_ARGB);
            for (int x = 0; x < 40; x++)
                for (int y = 0; y < 60; y++)
                    image.setRGB(x, y, argb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            // Wrapped as an unchecked exception because this runs in a static initializer, where a
            // checked exception cannot escape.
            throw new IllegalStateException(e);
        }
    }
}
