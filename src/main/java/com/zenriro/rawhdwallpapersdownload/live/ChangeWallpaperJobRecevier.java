/*
 * On each alarm broadcast, picks a new random image for the live wallpaper. If storage permission
 * is granted, it reads the image folder from preferences under "DIR", asks WallpaperImageUtils for
 * a random image in it and stores the result in the RawApplication instance. WallpaperService's
 * draw compares that Uri with the one it last decoded and reloads when they differ. Without
 * permission the stored Uri is left as it was.
 */
package com.zenriro.rawhdwallpapersdownload.live;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.zenriro.rawhdwallpapersdownload.R;
import com.zenriro.rawhdwallpapersdownload.controller.RawApplication;

public class ChangeWallpaperJobRecevier extends BroadcastReceiver {

    private static String TAG = "Change Wallpaper";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (hasStoragePermission(context)) {
            // Falls back to a folder named after the app at the root of external storage.
            String imageDir = PreferenceManager.getDefaultSharedPreferences(context).getString("DIR",
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name));
            // The Uri is null when no media store image path contains imageDir.
            RawApplication.getInstance().setUri(WallpaperImageUtils.findImageUri(context, imageDir));
        }
    }

    /**
     * True below API 23, where install grants the permission; otherwise it reflects the runtime
     * check, which is also logged.
     */
    public boolean hasStoragePermission(Context context) {
        boolean permission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                permission = true;
                Log.v(TAG,"Permission is granted");
            } else {

                Log.v(TAG,"Permission is revoked");
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            permission = true;

        }
        return permission;
    }
}
