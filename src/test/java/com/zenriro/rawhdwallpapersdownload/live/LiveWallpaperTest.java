/*
 * Robolectric tests of the live wallpaper. They cover the settings screen that saves an interval
 * and schedules a repeating alarm, the receiver that picks an image Uri from a folder through the
 * media authority, the engine that draws that image into a proxied surface, and centre cropping.
 * MediaProvider answers for the media authority from a static table of ids to files, and
 * RawApplication carries the chosen Uri from the receiver to the engine. Engine tests run in
 * native graphics mode so real pixels can be read back.
 */
package com.zenriro.rawhdwallpapersdownload.live;

import static com.zenriro.rawhdwallpapersdownload.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService.Engine;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenriro.rawhdwallpapersdownload.R;
import com.zenriro.rawhdwallpapersdownload.controller.RawApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    /** The host's MediaStore: answers the image query from its rows (id to file) and opens them. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Insertion-ordered, so the query returns rows in the order tests added them.
         */
        static final Map<Integer, File> rows = new LinkedHashMap<>();
        /**
         * The last descriptor handed out, kept so a test can check that the engine closed it.
         */
        static ParcelFileDescriptor opened;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection, and each row fills the first two with id
            // and path.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The first selection argument is a LIKE pattern, and stripping % leaves a substring
            // to match. For example, %/tmp/elsewhere% becomes /tmp/elsewhere and matches
            // /tmp/elsewhere/4.png.
            String part = args[0].replace("%", "");
            rows.forEach((id, file) -> {
                if (file.getPath().contains(part))
                    cursor.addRow(new Object[]{id, file.getPath()});
            });
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return opened = ParcelFileDescriptor.open(rows.get(Integer.valueOf(uri.getLastPathSegment())), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private File addImage(int id, File folder) throws Exception {
        folder.mkdirs();
        // Named by id, as in 3.png, so different ids never overwrite each other's files.
        File file = new File(folder, id + ".png");
        Files.write(file.toPath(), IMAGE);
        MediaProvider.rows.put(id, file);
        // Registering under the media authority routes MediaStore Uris to this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return file;
    }

    private ScheduledAlarm alarm() {
        // The next alarm due in the shadow AlarmManager.
        return shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    private void assertChangesEvery(long interval, ScheduledAlarm alarm) {
        // Expects a wall-clock alarm that repeats every interval milliseconds and fires a
        // broadcast to the receiver.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(interval, alarm.getIntervalMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ChangeWallpaperJobRecevier.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void settingsRestoreTheChoiceSaveANewOneAndStart() {
        // A saved choice before launch, to check that the screen restores it.
        preferences.edit().putInt("selectedId", R.id.six_hours).apply();
        ActivityLiveWallpaper activity = Robolectric.setupActivity(ActivityLiveWallpaper.class);
        assertEquals("Live wallpaper", activity.getSupportActionBar().getTitle());
        assertTrue(((RadioButton) activity.findViewById(R.id.six_hours)).isChecked());
        // The screen asks for storage permission as soon as it opens.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        ((RadioButton) activity.findViewById(R.id.one_hour)).performClick();
        assertEquals(R.id.one_hour, preferences.getInt("selectedId", 0));
        // One hour is stored as 3,600,000 ms, together with the chosen radio id.
        assertEquals(3600000, preferences.getLong("interval", 0));

        // Starting shows a confirmation and schedules the alarm at the stored interval; the
        // dialog's positive button closes the screen.
        click(activity.findViewById(R.id.btnPermission));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Live wallpaper started. The image changes every 1 hours.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertChangesEvery(3600000, alarm());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachChoiceMapsToItsIntervalAndUpCloses() {
        ActivityLiveWallpaper activity = Robolectric.setupActivity(ActivityLiveWallpaper.class);
        // With nothing saved, two hours is preselected: 2 × 3,600,000 = 7,200,000 ms.
        assertTrue(((RadioButton) activity.findViewById(R.id.two_hours)).isChecked());
        assertEquals(7200000, activity.interval);
        ((RadioButton) activity.findViewById(R.id.six_hours)).performClick();
        // Six hours is 21,600,000 ms; the tvlv_hours button gives 43,200,000 ms, twelve hours,
        // which is also saved.
        assertEquals(21600000, activity.interval);
        ((RadioButton) activity.findViewById(R.id.tvlv_hours)).performClick();
        assertEquals(43200000, preferences.getLong("interval", 0));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void receiverPicksAnImageFromTheFolder() throws Exception {
        grantStorage();
        // With no DIR preference, the receiver looks in RawWallpapers under external storage, so
        // it picks image 3 and never the image 4 stored elsewhere.
        addImage(3, new File(Environment.getExternalStorageDirectory(), "RawWallpapers"));
        addImage(4, new File("/tmp/elsewhere"));
        new ChangeWallpaperJobRecevier().onReceive(context, new Intent());
        // The chosen image is stored as a MediaStore Uri ending in its row id.
        assertEquals("content://media/external/images/media/3", RawApplication.getInstance().getUri().toString());

        // A DIR preference redirects the search, here to the folder that holds image 4.
        preferences.edit().putString("DIR", "/tmp/elsewhere").apply();
        new ChangeWallpaperJobRecevier().onReceive(context, new Intent());
        assertEquals("content://media/external/images/media/4", RawApplication.getInstance().getUri().toString());

        // A folder with no matching rows sets the Uri to null.
        preferences.edit().putString("DIR", "/tmp/nothing-here").apply();
        new ChangeWallpaperJobRecevier().onReceive(context, new Intent());
        assertNull(RawApplication.getInstance().getUri());
    }

    @Test
    public void receiverWithoutPermissionKeepsTheImage() throws Exception {
        // No storage permission is granted here, so the receiver leaves the current Uri untouched,
        // the very same object.
        addImage(5, new File(Environment.getExternalStorageDirectory(), "RawWallpapers"));
        Uri before = Uri.parse("content://media/external/images/media/1");
        RawApplication.getInstance().setUri(before);
        new ChangeWallpaperJobRecevier().onReceive(context, new Intent());
        assertSame(before, RawApplication.getInstance().getUri());
    }

    /** The engine drawing into a screen-sized bitmap; returns how many frames it drew. */
    private int[] runEngine(Bitmap screen, long millis) {
        int[] frames = {0};
        // A dynamic proxy serves as the surface: lockCanvas returns a canvas over the given bitmap
        // and counts a frame, and every other call returns null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("lockCanvas")) {
                        frames[0]++;
                        return new Canvas(screen);
                    }
                    return null;
                });
        // Clears the service's static cache so an earlier run's preview or image key cannot be
        // reused.
        WallpaperService.previewBitmap = null;
        WallpaperService.lastImageUri = "";
        Engine engine = Robolectric.setupService(WallpaperService.class).onCreateEngine();
        engine.onCreate(holder);
        engine.onVisibilityChanged(true);
        // Keeps the engine visible for the given simulated time, then hides it. The extra two
        // seconds let any redraw still scheduled run, so it would be counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        engine.onVisibilityChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return frames;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void engineDrawsTheImageCroppedToTheScreenWhileVisible() throws Exception {
        grantStorage();
        addImage(6, new File(Environment.getExternalStorageDirectory(), "RawWallpapers"));
        RawApplication.getInstance().setUri(Uri.parse("content://media/external/images/media/6"));
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // One second of visibility yields exactly three frames.
        assertEquals(3, runEngine(screen, 1000)[0]);
        // The descriptor the engine opened from the provider has been closed.
        assertFalse(MediaProvider.opened.getFileDescriptor().valid());
        // Running the engine leaves an hourly alarm for the receiver.
        assertChangesEvery(3600000, alarm());
        assertEquals(width, WallpaperService.previewBitmap.getWidth());
        // The crop window is rounded to whole source pixels, then scaled up.
        assertEquals(height, WallpaperService.previewBitmap.getHeight(), 8);
        // The 40 by 60 single-colour PNG is scaled to fill the screen, so the bottom-right pixel
        // carries IMAGE's colour, red 0x33 and blue 0xCC, within 8.
        int pixel = screen.getPixel(width - 1, height - 1);
        assertEquals(0x33, Color.red(pixel), 8);
        assertEquals(0xCC, Color.blue(pixel), 8);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void engineTellsWhenThereIsNoImageOrNoPermission() throws Exception {
        preferences.edit().putString("DIR", "/tmp/nothing-here").apply();
        Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // Without permission the engine draws something white but no background, leaving the
        // corner transparent.
        runEngine(screen, 0);
        assertEquals(Color.TRANSPARENT, screen.getPixel(0, 0));
        assertTrue(hasWhite(screen));

        grantStorage();
        // With permission and a folder query that finds nothing, it paints a black background
        // under the white.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        screen.eraseColor(Color.TRANSPARENT);
        runEngine(screen, 0);
        assertEquals(Color.BLACK, screen.getPixel(0, 0));
        assertTrue(hasWhite(screen));

        // An image the decoder can't read, as the alarm hands it on
        Files.write(addImage(7, new File("/tmp/unreadable")).toPath(), new byte[]{1, 2, 3});
        RawApplication.getInstance().setUri(Uri.parse("content://media/external/images/media/7"));
        screen.eraseColor(Color.TRANSPARENT);
        runEngine(screen, 0);
        // A file the decoder cannot read gives the same black screen with white on it.
        assertEquals(Color.BLACK, screen.getPixel(0, 0));
        assertTrue(hasWhite(screen));
    }

    private static boolean hasWhite(Bitmap bitmap) {
        // Checks pixels for opaque white and returns at the first match.
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == Color.WHITE)
                    return true;
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void centerCropKeepsTheChosenPartWithinBounds() {
        // A 200 by 100 source: columns 0–49 red, 150–199 blue, and the middle green.
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 50; x++) {
                source.setPixel(x, y, Color.RED);
                source.setPixel(199 - x, y, Color.BLUE);
            }
        // The source is already 100 high, so a 100 by 100 target keeps columns 50–149, all green.
        Bitmap centre = WallpaperImageUtils.centerCropBitmap(source, 100, 100);
        assertEquals(Color.GREEN, centre.getPixel(0, 50));
        assertEquals(Color.GREEN, centre.getPixel(99, 50));
        // Scaled by 0.5 to 100 by 50, a focus of 0 keeps the leftmost 50 columns, which are source
        // columns 0–99: red at the left edge and green by column 49.
        Bitmap left = WallpaperImageUtils.centerCropBitmap(source, 50, 50, 0f, 0.5f);
        assertEquals(Color.RED, left.getPixel(0, 25));
        assertEquals(Color.GREEN, left.getPixel(49, 25));
        // A focus of 1 keeps source columns 100–199, so the right edge is blue.
        Bitmap right = WallpaperImageUtils.centerCropBitmap(source, 100, 100, 1f, 0.5f);
        assertEquals(Color.BLUE, right.getPixel(99, 50));
        // A target equal to the source size returns the same instance.
        assertSame(source, WallpaperImageUtils.centerCropBitmap(source, 200, 100));
        // A horizontal focus outside 0 to 1 is rejected.
        assertThrows(IllegalArgumentException.class, () -> WallpaperImageUtils.centerCropBitmap(source, 10, 10, 1.5f, 0.5f));
    }
}
