/*
 * Robolectric tests of the favourite detail screen. Each test stores a FavoritePhoto in the
 * default Realm, opens ActivityDetailLike with its id, and drives menu items, clicks and taps
 * against the loopback image server. They check the credit link, the immersive toggle, downloading
 * with its permission request and failure cleanup, share and set through choosers, the
 * WallpaperManager fallback, removal and the site link.
 */
package com.zenriro.rawhdwallpapersdownload.detail;

import static com.zenriro.rawhdwallpapersdownload.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.zenriro.rawhdwallpapersdownload.R;
import com.zenriro.rawhdwallpapersdownload.b.c.FavoritePhoto;
import com.zenriro.rawhdwallpapersdownload.controller.FavoriteRepository;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetailLikeTest {

    /** Stores a favourite as saveFavorite maps a photo, then opens it. */
    private ActivityDetailLike start(String id, String fullUrl) throws Exception {
        // Uses the same /sdcard root as DetailActivityTest, so DOWNLOADS is where the app saves.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        FavoritePhoto favorite = new FavoritePhoto();
        favorite.setFavoriteId(id);
        favorite.setAuthorName(url("/small/" + id));
        favorite.setPhotoId("Ann Lee");
        favorite.setTitle("https://example.com/@ann");
        favorite.setFullUrl(fullUrl);
        favorite.setThumbUrl(url("/thumb/" + id));
        Realm realm = FavoriteRepository.getInstance().getRealm();
        // copyToRealm works only inside a write transaction, and the commit makes the row visible
        // to getPhoto before the activity starts.
        realm.beginTransaction();
        realm.copyToRealm(favorite);
        realm.commitTransaction();
        Intent intent = new Intent().putExtra(ActivityDetailLike.EXTRA_ID, id);
        // setup runs create, start, resume and post-resume, so the favourite has already been
        // posted to the fragment when this returns.
        return Robolectric.buildActivity(ActivityDetailLike.class, intent).setup().get();
    }

    @Test
    public void viewShowsTheStoredFavoriteAndTogglesDetails() throws Exception {
        ActivityDetailLike activity = start("like-view", url("/full/like-view"));
        // The spinner disappears once the full image has loaded; the menu then offers removal
        // because the id is stored.
        waitFor(() -> activity.findViewById(R.id.spin_kit).getVisibility() == View.GONE);
        assertEquals("Remove favourite", shadowOf(activity).getOptionsMenu().findItem(R.id.navigation_add).getTitle());

        TextView credit = activity.findViewById(R.id.descriptionTextView);
        assertEquals("Photo by Ann Lee", credit.getText().toString());
        credit.performClick();
        // Here the credit opens the stored URL unchanged, without the referral query that the
        // DetailActivity test expects.
        assertEquals("https://example.com/@ann", shadowOf(activity).getNextStartedActivity().getDataString());

        // The first tap hides the details panel, the action bar and the navigation bar; the second
        // brings the panel and the action bar back.
        tap(activity.findViewById(R.id.wallpaperImageView));
        assertEquals(View.GONE, activity.findViewById(R.id.detailsView).getVisibility());
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        assertFalse(activity.getSupportActionBar().isShowing());
        tap(activity.findViewById(R.id.wallpaperImageView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detailsView).getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void downloadAsksForPermissionThenSaves() throws Exception {
        File file = download("like-dl.jpg");
        ActivityDetailLike activity = start("like-dl", url("/full/like-dl"));
        // Storage permission is not granted yet, so the click makes the activity request it;
        // granting and then answering lets the download proceed.
        shadowOf(activity).clickMenuItem(R.id.navigation_download);
        grantStorage();
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        waitForToast("Download completed");
        assertArrayEquals(IMAGE, Files.readAllBytes(file.toPath()));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("file://" + file.getPath(), scan.getDataString());
    }

    @Test
    public void failedDownloadLeavesNoFileAndSaysSo() throws Exception {
        // Granted up front so the click starts the download without a permission request.
        grantStorage();
        File file = download("cut.jpg");
        // The broken server cuts the body halfway, so the download fails and the partial
        // downloadhd_cut.jpg must not remain.
        shadowOf(start("like-cut", brokenUrl())).clickMenuItem(R.id.navigation_download);
        waitForToast("Download failed");
        assertFalse(file.exists());
    }

    @Test
    public void shareSendsTheFileThroughAChooser() throws Exception {
        grantStorage();
        File file = download("like-share.jpg");
        ActivityDetailLike activity = start("like-share", url("/full/like-share"));
        shadowOf(activity).clickMenuItem(R.id.navigation_share);
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("file://" + file.getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void fabSetsTheFileThroughTheAttachDataChooser() throws Exception {
        grantStorage();
        download("like-set.jpg");
        ActivityDetailLike activity = start("like-set", url("/full/like-set"));
        // click idles the looper afterwards so the debounced fab accepts later clicks; setting
        // uses ACTION_ATTACH_DATA with a FileProvider content Uri.
        click(activity.findViewById(R.id.fab));
        Intent attach = chosen(activity);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getDataString().endsWith(".fileprovider/external/RawWallpapers/downloadhd_like-set.jpg"));
    }

    @Test
    @Config(shadows = WallpaperStore.class)
    public void setFallsBackToWallpaperManagerWhenTheChooserFails() throws Exception {
        grantStorage();
        download("like-fallback.jpg");
        ActivityDetailLike activity = start("like-fallback", url("/full/like-fallback"));
        // With activity checks on, starting an intent that nothing resolves fails. The chooser
        // path therefore fails, and the fragment writes the image through WallpaperManager, where
        // WallpaperStore records it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.navigation_set);
        waitForToast("Wallpaper successfully changed");
        assertArrayEquals(IMAGE, WallpaperStore.wallpaper);
    }

    @Test
    public void longClickRemovesTheFavoriteAndCloses() throws Exception {
        ActivityDetailLike activity = start("like-remove", url("/full/like-remove"));
        // A long click on a stored favourite deletes it and finishes the activity.
        activity.findViewById(R.id.wallpaperImageView).performLongClick();
        waitFor(activity::isFinishing);
        assertFalse(FavoriteRepository.getInstance().hasPhoto("like-remove"));
    }

    @Test
    public void webUrlOpensTheSite() throws Exception {
        ActivityDetailLike activity = start("like-web", url("/full/like-web"));
        click(activity.findViewById(R.id.webUrlTextView));
        // The site link starts a view of the site's home page.
        assertEquals("https://unsplash.com", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
