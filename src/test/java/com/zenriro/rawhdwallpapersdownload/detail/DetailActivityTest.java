/*
 * Robolectric tests of the photo detail screen, started with a Photo whose URLs all point at the
 * loopback server. They cover the credit link with its referral query, the immersive toggle, the
 * ad and its offline case, and the permission flow. They also cover failed and reused downloads,
 * share and set choosers, the WallpaperManager fallback, adding and removing a favourite, and the
 * site link.
 */
package com.zenriro.rawhdwallpapersdownload.detail;

import static com.zenriro.rawhdwallpapersdownload.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.zenriro.rawhdwallpapersdownload.R;
import com.zenriro.rawhdwallpapersdownload.b.b.Photo;
import com.zenriro.rawhdwallpapersdownload.b.c.FavoritePhoto;
import com.zenriro.rawhdwallpapersdownload.controller.FavoriteRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private DetailActivity start(Photo photo) {
        // FileProvider keeps the first external storage folder it sees, so every test uses the same.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        Intent intent = new Intent().putExtra(DetailActivity.EXTRA_PHOTO, photo);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    @Test
    public void viewShowsPhotoCreditAndTogglesDetails() throws Exception {
        DetailActivity activity = start(photo("view"));
        View spinKit = activity.findViewById(R.id.spin_kit);
        // The spinner going away marks the full image as loaded.
        waitFor(() -> spinKit.getVisibility() == View.GONE);

        TextView credit = activity.findViewById(R.id.descriptionTextView);
        assertEquals("Photo by Ann Lee", credit.getText().toString());
        credit.performClick();
        // The credit opens the author's page with a referral query appended.
        assertEquals("https://example.com/@ann?utm_source=example_app&utm_medium=referral&utm_campaign=api-credit",
                shadowOf(activity).getNextStartedActivity().getDataString());

        tap(activity.findViewById(R.id.wallpaperImageView));
        assertEquals(View.GONE, activity.findViewById(R.id.detailsView).getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
        tap(activity.findViewById(R.id.wallpaperImageView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detailsView).getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
        // With the default connected network, the ad stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void noNetworkHidesTheAd() throws Exception {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes isNetworkAvailable return false, and the screen hides the
        // ad.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(View.GONE, start(photo("offline")).findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void downloadAsksForPermissionThenSavesTheFullPhoto() throws Exception {
        File file = download("dl.jpg");
        DetailActivity activity = start(photo("dl"));
        shadowOf(activity).clickMenuItem(R.id.navigation_download);
        // Nothing is downloading before the permission answer, so no dialog has been shown yet.
        assertNull(ShadowDialog.getLatestDialog());

        grantStorage();
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        waitForToast("Download completed");
        assertArrayEquals(IMAGE, Files.readAllBytes(file.toPath()));
        // The dialog shown while downloading has been dismissed by the time the completion toast
        // appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + file.getPath(), scan.getDataString());
    }

    @Test
    public void deniedOrEmptyPermissionAnswerDownloadsNothing() throws Exception {
        File file = download("denied.jpg");
        DetailActivity activity = start(photo("denied"));
        shadowOf(activity).clickMenuItem(R.id.navigation_download);
        // A denial and an empty result array both leave no dialog and no file.
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        answerPermission(activity);
        waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(file.exists());
    }

    @Test
    public void failedDownloadLeavesNoFileAndSaysSo() throws Exception {
        grantStorage();
        // Covers two kinds of failure, a connection cut mid-body and an HTTP 500. The files are
        // named from the last path segment, giving downloadhd_cut.jpg and downloadhd_500.jpg.
        for (String full : new String[]{brokenUrl(), url("/error/500")}) {
            File file = download(full.substring(full.lastIndexOf('/') + 1) + ".jpg");
            Photo photo = photo("failed");
            photo.urls.full = full;
            // Clears the previous round's failure toast so this round's wait sees only its own.
            ShadowToast.reset();
            shadowOf(start(photo)).clickMenuItem(R.id.navigation_download);
            waitForToast("Download failed");
            assertFalse(file.exists());
        }
    }

    @Test
    public void existingJpegIsReusedUnderItsOwnName() throws Exception {
        grantStorage();
        File file = download("kept.jpeg");
        DOWNLOADS.mkdirs();
        // A one-byte file already sits under the name the .jpeg URL maps to, with no .jpg added,
        // while fetching that URL itself would answer 500.
        Files.write(file.toPath(), new byte[]{1});
        Photo photo = photo("kept");
        photo.urls.full = url("/error/kept.jpeg");
        shadowOf(start(photo)).clickMenuItem(R.id.navigation_download);
        waitForToast("Download completed");
        // Completion without a fetch leaves the existing file unchanged, so a file already present
        // under that name is reused.
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void shareSendsTheFileThroughAChooser() throws Exception {
        grantStorage();
        File file = download("share.jpg");
        DetailActivity activity = start(photo("share"));
        shadowOf(activity).clickMenuItem(R.id.navigation_share);
        Intent send = chosen(activity);
        // Share downloads first, so the file exists by the time the chooser starts.
        assertTrue(file.exists());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("file://" + file.getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void fabSetsTheFileThroughTheAttachDataChooser() throws Exception {
        grantStorage();
        download("set.jpg");
        DetailActivity activity = start(photo("set"));
        click(activity.findViewById(R.id.fab));
        Intent attach = chosen(activity);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The authority is the package plus .fileprovider, and the external storage root maps to
        // the "external" path segment.
        assertEquals("content://com.zenriro.rawhdwallpapersdownload.fileprovider/external/RawWallpapers/downloadhd_set.jpg",
                attach.getDataString());
    }

    @Test
    @Config(shadows = WallpaperStore.class)
    public void setFallsBackToWallpaperManagerWhenTheChooserFails() throws Exception {
        grantStorage();
        download("fallback.jpg");
        DetailActivity activity = start(photo("fallback"));
        // Activity checks make the chooser start fail, which sends the set action down the
        // WallpaperManager path instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.navigation_set);
        waitForToast("Wallpaper successfully changed");
        assertArrayEquals(IMAGE, WallpaperStore.wallpaper);
    }

    @Test
    public void longClickStoresTheFavoriteAndTheMenuRemovesIt() throws Exception {
        Photo photo = photo("fav");
        DetailActivity activity = start(photo);
        View image = activity.findViewById(R.id.wallpaperImageView);
        // The long click is tried only once the image has loaded.
        waitFor(() -> activity.findViewById(R.id.spin_kit).getVisibility() == View.GONE);
        image.performLongClick();
        waitFor(() -> FavoriteRepository.getInstance().hasPhoto("fav"));

        FavoritePhoto favorite = FavoriteRepository.getInstance().getPhoto("fav");
        // These pairs follow the field mapping that saveFavorite uses, which the like tests mirror
        // when they build a favourite.
        assertEquals(photo.urls.small, favorite.getAuthorName());
        assertEquals("Ann Lee", favorite.getPhotoId());
        assertEquals(photo.user.links.html, favorite.getTitle());
        assertEquals(photo.urls.full, favorite.getFullUrl());
        assertEquals(photo.urls.thumb, favorite.getThumbUrl());
        assertEquals("Remove favourite", shadowOf(activity).getOptionsMenu().findItem(R.id.navigation_add).getTitle());

        // The same menu item toggles: on a stored photo it deletes the favourite and switches its
        // title back.
        shadowOf(activity).clickMenuItem(R.id.navigation_add);
        waitFor(() -> !FavoriteRepository.getInstance().hasPhoto("fav"));
        assertEquals("Add to favourites", shadowOf(activity).getOptionsMenu().findItem(R.id.navigation_add).getTitle());
    }

    @Test
    public void webUrlOpensTheSite() throws Exception {
        DetailActivity activity = start(photo("web"));
        click(activity.findViewById(R.id.webUrlTextView));
        Intent view = shadowOf(activity).getNextStartedActivity();
        // A plain ACTION_VIEW intent on the site address.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://unsplash.com", view.getDataString());
    }
}
