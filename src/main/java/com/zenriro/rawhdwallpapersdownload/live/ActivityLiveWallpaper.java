/*
 * Lets the user choose how often the wallpaper image changes and saves that choice in the default
 * shared preferences. The start button shows a confirmation dialog and schedules a repeating alarm
 * that broadcasts to ChangeWallpaperJobRecevier. onCreate binds the views, sets the interval to
 * the one-hour default and installs the radio listener before it restores the saved radio choice,
 * so a restored selection that changes the checked button runs the listener and sets interval. The
 * interval is kept in milliseconds, in the field and in preferences under "interval", and the
 * radio id is kept under "selectedId". WallpaperService reads the same "interval" key when it
 * reschedules the alarm.
 */
package com.zenriro.rawhdwallpapersdownload.live;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenriro.rawhdwallpapersdownload.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActivityLiveWallpaper extends AppCompatActivity {
    //Setup default interval
    public static long DEFAULT_INTERVAL = 3600000;

    //Interval set
    public long interval = 0;

    /**
     * Radio button checked when preferences hold no "selectedId" yet.
     */
    public static int defaultSelectedId = R.id.two_hours;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.one_hour)
    AppCompatRadioButton oneHour;
    @BindView(R.id.two_hours)
    AppCompatRadioButton twoHours;
    @BindView(R.id.six_hours)
    AppCompatRadioButton sixHours;
    @BindView(R.id.tvlv_hours)
    AppCompatRadioButton tvlvHours;
    @BindView(R.id.radioGroup1)
    RadioGroup radioGroup1;
    @BindView(R.id.btnPermission)
    AppCompatButton btnPermission;
    @BindView(R.id.adView)
    AdView adView;

    /**
     * Must run after ButterKnife.bind, since toolbar is null until then; the up arrow it enables
     * is handled in onOptionsItemSelected.
     */
    void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.live_wallpaper));
    }

    /**
     * Takes the interval in minutes and shows it in hours by integer division, e.g. 120 gives "2"
     * and 90 gives "1"; pressing OK closes the dialog and finishes the activity.
     */
    void showStartedDialog(long interval) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(
                        getResources().getString(R.string.live_wallpaper_started) + getResources().getString(R.string.live_wallpaper_started_1) + String.valueOf(interval / 60) + getResources().getString(R.string.live_wallpaper_started_2))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create();
        // The positive button is styled from the show listener, once the dialog is shown and its
        // buttons exist.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(Color.BLACK);
            }
        });
        dialog.show();
    }


    void initInterval() {
        interval = DEFAULT_INTERVAL;
    }

    void setupRadioGroup() {
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int selectedId) {

                // Local value in minutes, shadowing the field; 60 is kept if the default branch
                // cannot parse a tag.
                long interval = 60;

                switch (selectedId) {
                    case R.id.one_hour:
                        interval = 60;
                        break;
                    case R.id.two_hours:
                        interval = 120;
                        break;
                    case R.id.six_hours:
                        interval = 360;
                        break;
                    case R.id.tvlv_hours:
                        interval = 720;
                        break;
                    // Any other checked id is read as a string tag holding minutes; a missing view
                    // or tag, or a non-numeric tag, prints the exception and leaves 60.
                    default:
                        try {
                            interval = Integer.parseInt((String) findViewById(selectedId).getTag());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }

                //Interval is in minutes, now we need milliseconds, so x 60000
                interval = interval * 60 * 1000;

                // Stores the milliseconds value, e.g. six_hours gives 360 * 60 * 1000 =
                // 21,600,000.
                ActivityLiveWallpaper.this.interval = interval;

                // Both values are saved on every change: setupAds restores the radio choice from
                // "selectedId", and WallpaperService reads "interval".
                PreferenceManager.getDefaultSharedPreferences(ActivityLiveWallpaper.this).edit().putInt("selectedId", selectedId).apply();
                PreferenceManager.getDefaultSharedPreferences(ActivityLiveWallpaper.this).edit().putLong("interval", ActivityLiveWallpaper.this.interval).apply();

            }
        });
    }

    /**
     * Converts the period back to minutes for the dialog, e.g. 7,200,000 / 60,000 = 120, then
     * schedules the alarm with the current interval and saves it again.
     */
    @OnClick(R.id.btnPermission)
    public void clickStart() {
        showStartedDialog(interval / (1000 * 60));
        scheduleWallpaperChange();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("interval", interval).apply();
    }

    /**
     * Besides loading the banner, restores the saved radio choice, so it has to run after
     * setupRadioGroup for the listener to pick that choice up.
     */
    void setupAds() {

        radioGroup1.check(PreferenceManager.getDefaultSharedPreferences(this).getInt("selectedId", defaultSelectedId));

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Both callbacks only defer to AdListener's own behaviour.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    /**
     * Asks only when the permission is not yet granted, with request code 1.
     */
    void requestStoragePermission() {
        if (!hasStoragePermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Below API 23 storage permission is granted at install, so only newer versions check at
     * runtime.
     */
    public boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses the same receiver intent and request code 1 as WallpaperService, so both refer to one
     * PendingIntent and a new call replaces the alarm set earlier. RTC fires first at the current
     * time, then every interval milliseconds, without waking a sleeping device.
     */
    public void scheduleWallpaperChange() {
        AlarmManager am = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
        Intent i = new Intent(this,
                ChangeWallpaperJobRecevier.class);

        PendingIntent pi = PendingIntent.getBroadcast(this, 1, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval, pi);
    }


    /**
     * Order matters: views must be bound before the setup methods use them, and the listener must
     * be installed before setupAds checks the saved radio button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_wallpaper);
        ButterKnife.bind(this);
        setupToolbar();
        initInterval();
        setupRadioGroup();
        setupAds();
        requestStoragePermission();
    }

    /**
     * The toolbar's up arrow closes this screen; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
