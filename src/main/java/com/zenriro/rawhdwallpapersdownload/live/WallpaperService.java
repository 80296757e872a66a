/*
 * Runs the live wallpaper: each engine redraws itself every 500 ms while visible, drawing a
 * cached, screen-sized bitmap of the image whose Uri RawApplication holds. A draw decodes again
 * only when nothing is cached or that Uri differs from lastImageUri, so the alarm receiver
 * switches images just by storing a new Uri. Without storage permission, or when no image is
 * found, a text message is drawn instead. Creating an engine also reschedules the repeating alarm
 * with the period stored by ActivityLiveWallpaper.
 */
package com.zenriro.rawhdwallpapersdownload.live;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import com.zenriro.rawhdwallpapersdownload.R;
import com.zenriro.rawhdwallpapersdownload.controller.RawApplication;

import java.io.File;

public class WallpaperService extends android.service.wallpaper.WallpaperService {

    /**
     * Set to this service each time an engine is created.
     */
    private static WallpaperService instance;
    /**
     * Static, so the decoded frame is shared by all engines in the process; it keeps its old value
     * when a reload finds no Uri.
     */
    public static Bitmap previewBitmap;
    /**
     * String form of the Uri behind previewBitmap; empty until the first decode.
     */
    public static String lastImageUri = "";
    /**
     * Read from preferences only on a reload, and used for the folder name in the no-image
     * message.
     */
    public String imageDir;
    /**
     * The most recently created engine.
     */
    protected WallpaperEngine engine;

    @Override
    public Engine onCreateEngine() {
        instance = this;
        engine = new WallpaperEngine();
        return engine;
    }

    class WallpaperEngine extends Engine {

        /**
         * Milliseconds between frames, so about two redraws a second.
         */
        private final int frameDelay = 500;
        /**
         * Set by onVisibilityChanged; draw does nothing while it is false, which also ends the
         * redraw chain.
         */
        private boolean visible;
        /**
         * Bound to the looper of the thread that creates the engine, where draw then runs.
         */
        private Handler handler = new Handler();
        private SurfaceHolder holder;

        private Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        /**
         * Recomputed at the start of every visible frame.
         */
        private boolean hasPermission = true;

        public WallpaperEngine() {
        }

        /**
         * Converts with the system density, e.g. 15 dp at 480 dpi is 15 * 3 = 45 px, rounded.
         */
        private float dpToPx(float dp) {
            return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
        }

        /**
         * Uses the same receiver intent and request code 1 as ActivityLiveWallpaper, so this
         * replaces any alarm set there; the period comes from "interval" and defaults to one hour.
         */
        private void scheduleWallpaperChange() {

            AlarmManager am = (AlarmManager) (WallpaperService.this.getSystemService(Service.ALARM_SERVICE));
            Intent i = new Intent(WallpaperService.this,
                    ChangeWallpaperJobRecevier.class);

            PendingIntent pi = PendingIntent.getBroadcast(WallpaperService.this, 1, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                    PreferenceManager.getDefaultSharedPreferences(WallpaperService.this).getLong("interval", ActivityLiveWallpaper.DEFAULT_INTERVAL), pi);

        }

        /**
         * Each visible frame ends by posting the next one frameDelay later, after removing any
         * pending post so only one draw stays queued.
         */
        private void draw() {
            try {

                if (visible) {
                    Canvas canvas = holder.lockCanvas();

                    // Paired with the restore just before the canvas is posted.
                    canvas.save();

                    //Check for Permission
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        hasPermission = true;
                    } else {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            hasPermission = true;
                        } else {
                            hasPermission = false;
                        }
                    }

                    if (hasPermission) {
                        try {
                            // The || stops at a null previewBitmap, so on the first frame a null
                            // Uri still reaches the lookup below.
                            if (previewBitmap == null || !RawApplication.getInstance().getUri().toString().equals(lastImageUri)) {
                                Uri uri = RawApplication.getInstance().getUri();
                                imageDir = PreferenceManager.getDefaultSharedPreferences(WallpaperService.this).getString("DIR",
                                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
                                // If the receiver has not yet stored any Uri, picks one here and
                                // stores it, so later frames treat it as current.
                                if (uri == null) {
                                    uri = WallpaperImageUtils.findImageUri(WallpaperService.this, imageDir);
                                    RawApplication.getInstance().setUri(uri);
                                }
                                // With no Uri, previewBitmap keeps its previous value. If that
                                // value is null, or the image could not be decoded, the no-image
                                // message is drawn.
                                if (uri != null) {
                                    previewBitmap = WallpaperImageUtils.decodeScaledBitmap(WallpaperService.this, uri,
                                            Resources.getSystem().getDisplayMetrics().widthPixels,
                                            Resources.getSystem().getDisplayMetrics().heightPixels);
                                    // Later frames skip decoding until the stored Uri changes.
                                    lastImageUri = uri.toString();
                                }
                            }

                            if (previewBitmap != null) {
                                // Drawn from the top-left; the bitmap was sized to the screen, so
                                // it fills the surface.
                                canvas.drawBitmap(previewBitmap, 0, 0, new Paint());
                            } else {
                                //No Image
                                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                textPaint.setARGB(255, 255, 255, 255);
                                textPaint.setTextAlign(Paint.Align.CENTER);
                                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                                textPaint.setTextSize(dpToPx(15));
                                // Only the last segment of imageDir is shown, e.g. a path ending
                                // in "/Wallpapers" gives "Wallpapers".
                                String text = getString(R.string.no_image_found_1) + new File(imageDir).getName() + getString(R.string.no_image_found_2);

                                int x = canvas.getWidth() / 2;
                                // Centres the text vertically: ascent plus descent is negative, so
                                // subtracting half of it moves the baseline down; with ascent -40
                                // and descent 10, y = height / 2 + 15.
                                int y = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));

                                Paint backgroundPaint = new Paint();
                                backgroundPaint.setColor(Color.BLACK);
                                backgroundPaint.setStyle(Paint.Style.FILL);

                                // Fills the whole canvas black before the white text.
                                canvas.drawPaint(backgroundPaint);
                                canvas.drawText(text, x, y, textPaint);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        textPaint.setARGB(255, 255, 255, 255);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                        textPaint.setTextSize(dpToPx(15));
                        String text1 = getString(R.string.read_permission);
                        String text2 = getString(R.string.go_to_settings);

                        int x = canvas.getWidth() / 2;

                        // With an ascent of -40 and a descent of 10, text1's baseline is 30 px
                        // above centre and text2's is 30 px below.
                        int y = (int) ((canvas.getHeight() / 2) + ((textPaint.descent() + textPaint.ascent())));
                        canvas.drawText(text1, x, y, textPaint);

                        // Mirrors the first line below the centre, so the two lines sit
                        // symmetrically.
                        y = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent())));
                        canvas.drawText(text2, x, y, textPaint);
                    }

                    canvas.restore();
                    // Posts the frame; the canvas must not be used after this.
                    holder.unlockCanvasAndPost(canvas);
                    handler.removeCallbacks(drawRunnable);
                    handler.postDelayed(drawRunnable, frameDelay);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Keeps the surface holder for draw and reschedules the alarm, so the stored interval is
         * applied whenever an engine starts.
         */
        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            this.holder = holder;

            scheduleWallpaperChange();
        }

        /**
         * Cancels the pending frame so the handler stops calling into this engine.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawRunnable);
        }

        /**
         * Showing starts the redraw chain at once; hiding cancels the queued frame.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                handler.post(drawRunnable);
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }
    }
}
