/*
 * Shows one saved favorite photo full screen and lets the user remove it, set it as wallpaper,
 * share it or save it. The photo arrives as a FavoritePhoto event on the Otto bus, which the
 * fragment receives only between onResume and onPause. That event loads the image through Glide,
 * fills the description and updates the menu title. Taps on the loaded image switch between an
 * immersive view and one that shows the details and action bar. The set, share and save actions
 * all go through startDownload and DownloadTask, which copy the full-size file to external storage
 * and then act on it according to downloadMode.
 */
package com.zenriro.rawhdwallpapersdownload.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenriro.rawhdwallpapersdownload.R;
import com.zenriro.rawhdwallpapersdownload.controller.BusProvider;
import com.zenriro.rawhdwallpapersdownload.controller.FavoriteRepository;
import com.zenriro.rawhdwallpapersdownload.util.ErrorHelper;
import com.zenriro.rawhdwallpapersdownload.detail.ActivityDetailLike;
import com.zenriro.rawhdwallpapersdownload.b.c.FavoritePhoto;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import uk.co.senab.photoview.PhotoViewAttacher;

import xyz.hanks.library.SmallBang;
import xyz.hanks.library.SmallBangListener;

public class DetailFragmentLike extends Fragment {
    Unbinder binding;
    @BindView(R.id.wallpaperImageView)
    ImageView wallpaperImageView;

    @BindView(R.id.descriptionTextView)
    TextView descriptionTextView;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    @BindView(R.id.detailsView)
    LinearLayout detailsView;

    @BindView(R.id.webUrlTextView)
    TextView webUrlTextView;

    @BindView(R.id.likeImageView)
    ImageView likeImageView;

    @BindView(R.id.spin_kit)
    FrameLayout spinKit;

    /**
     * Attached to the activity window in onCreateView; plays the heart burst animation in
     * addToFavorites.
     */
    private SmallBang likeButton;
    /**
     * Created anew each time Glide reports the image ready; cleaned up in onDestroy.
     */
    private PhotoViewAttacher photoAttacher;
    /**
     * Set only by answerAvailableRealmPhoto; the menu, download and removal paths all read it.
     */
    private FavoritePhoto photo;
    /**
     * True while the immersive view is shown; the tap listener reads it to choose which way to
     * toggle.
     */
    private boolean fullscreen;
    /**
     * Kept from onCreateOptionsMenu so updateFavoriteMenuTitle can retitle an item when the photo
     * arrives later.
     */
    private Menu menu;
    private Dialog downloadDialog;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 1991;
    /**
     * Action for the next download, as read by onDownloadFinished: 0 sets the wallpaper, 1 shares
     * the file, 2 only saves it. Each menu item and the fab set it just before calling
     * startDownload.
     */
    private int downloadMode = 0;
    /**
     * Obtained from FavoriteRepository in setupRealm; used for the write transaction that deletes
     * the photo.
     */
    private Realm realm;


    private boolean requested = false;

    public DetailFragmentLike() {
    }

    /**
     * Wraps the image view in a PhotoViewAttacher for pinch zoom and installs the tap toggle;
     * PhotoLoadListener calls it once Glide has a drawable ready.
     */
    private void setupPhotoAttacher(ImageView wallpaperImageView) {
        photoAttacher = new PhotoViewAttacher(wallpaperImageView);
        if (photoAttacher != null) {

            photoAttacher.setZoomable(true);

            // Setting the initial scale type
            photoAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // update() makes the attacher recompute its matrix for the current drawable and the
            // scale type just set.
            photoAttacher.update();

            photoAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // fullscreen being true means the details are hidden, so a tap shows them;
                    // otherwise the tap hides them.
                    if (fullscreen) {
                        showDetails();
                    } else {
                        hideDetails();
                    }
                }
            });
        }
    }

    private final void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Glide loads asynchronously; PhotoLoadListener hides the spinner in either outcome and sets
     * up zoom only on success.
     */
    private void loadWallpaper(String url) {
        Glide.with(getActivity()).load(url)
                .listener(new PhotoLoadListener())
                .into(wallpaperImageView);
    }

    /**
     * First offers the system attach-data chooser with a content URI for the file, so the user
     * picks the app that applies it. If building the URI or starting the chooser throws, it sets
     * the file directly through WallpaperManager instead.
     */
    private void setAsWallpaper(String path) {
        try {
            Uri uri = ErrorHelper.getUriForFile(getActivity(), new File(path));
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.putExtra(Intent.EXTRA_TEXT,
                    ("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("jpg", "image/*");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.set_as)));

        } catch (Exception e) {
            // Fallback path: try-with-resources closes the stream, and an IOException is only
            // printed, so the user sees no message on that failure.
            try (InputStream stream = new FileInputStream(new File(path))) {

                WallpaperManager myWallpaperManager
                        = WallpaperManager.getInstance(getActivity());
                myWallpaperManager.setStream(stream);
                Toast.makeText(getActivity(), getResources().getString(R.string.successfully_changed), Toast.LENGTH_SHORT).show();

            } catch (IOException wallPaperException) {
                wallPaperException.printStackTrace();
            }
        }
    }

    private void showDetails() {
        fullscreen = false;
        // On Lollipop and later, applyStatusBarStyle then adds the layout flags, so content stays
        // drawn under the transparent status bar.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(0);
        applyStatusBarStyle();

        // detailsView becomes VISIBLE only in onAnimationEnd, after the alpha animation has run.
        detailsView.animate()
                .alpha(1f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        detailsView.setVisibility(View.VISIBLE);
                    }
                });
        ((ActivityDetailLike) getActivity()).getSupportActionBar().show();
    }

    private void hideDetails() {
        fullscreen = true;
        // Hides the navigation bar; with IMMERSIVE_STICKY a swipe reveals the bars only briefly
        // and these flags stay set.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        applyStatusBarStyle();
        // Fades to transparent, then sets GONE when the animation ends so the hidden panel no
        // longer takes layout space or touches.
        detailsView.animate()
                .alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        detailsView.setVisibility(View.GONE);
                    }
                });
        ((ActivityDetailLike) getActivity()).getSupportActionBar().hide();

    }

    /**
     * Picks the navigation_add title from whether the repository already holds this photo's
     * favorite id; a null photo gets the add title. It runs from onCreateOptionsMenu and again
     * when the photo event arrives, because either can come first; with no menu yet it does
     * nothing.
     */
    private final void updateFavoriteMenuTitle() {
        if (photo != null && FavoriteRepository.getInstance().hasPhoto(photo.getFavoriteId())) {
            if (menu != null) {
                MenuItem addFavoriteMenuItem = menu.findItem(R.id.navigation_add);
                if (addFavoriteMenuItem != null) {
                    addFavoriteMenuItem.setTitle(getResources().getString(R.string.remove_favorite));
                }
            }

        } else {
            if (menu != null) {
                final MenuItem addFavoriteMenuItem = menu.findItem(R.id.navigation_add);
                if (addFavoriteMenuItem != null) {
                    addFavoriteMenuItem.setTitle(getResources().getString(R.string.add_favorite));
                }
            }

        }

    }

    /**
     * Needs an attached activity for the window and the repository, so it runs from onCreateView.
     */
    void setupRealm() {
        applyStatusBarStyle();
        realm = FavoriteRepository.getInstance(this).getRealm();
    }

    /**
     * Prefixes the photo_by string to the given text and makes the text view open authorUrl when
     * tapped.
     */
    void showDescription(String description, String authorUrl) {
        descriptionTextView.setText(getResources().getString(R.string.photo_by) + description);
        descriptionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(authorUrl);
            }
        });

    }

    /**
     * The getAuthorName() value is the URL handed to Glide, getPhotoId() is the text shown after
     * photo_by, and getTitle() is the link opened on tap.
     */
    @Subscribe
    public void answerAvailableRealmPhoto(FavoritePhoto realmPhoto) {
        photo = realmPhoto;
        loadWallpaper(photo.getAuthorName());
        showDescription(realmPhoto.getPhotoId(), realmPhoto.getTitle());
        updateFavoriteMenuTitle();
    }

    /**
     * On Lollipop and later it ORs layout-stable and layout-fullscreen into the current flags,
     * keeping any hide-navigation flags already set, and makes the status bar transparent. Below
     * Lollipop it does nothing.
     */
    void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getActivity().getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

    }

    /**
     * Shows the heart view and hands it to likeButton. When the listener's onAnimationEnd() is
     * called, the current photo is deleted from the favorites store and the activity closes.
     */
    void addToFavorites() {

        likeImageView.setVisibility(View.VISIBLE);
        likeImageView.setImageResource(R.drawable.heart);
        likeButton.bang(likeImageView);
        likeButton.setmListener(new SmallBangListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {

                // Runs after the burst animation. Realm allows deleteFromRealm only inside a write
                // transaction, and closing the activity afterwards stops the removed photo from
                // staying on screen.
                likeImageView.setImageResource(R.drawable.heart_red);
                realm.beginTransaction();
                FavoriteRepository.getInstance().getPhoto(photo.getFavoriteId()).deleteFromRealm();
                realm.commitTransaction();

                getActivity().finish();
            }
        });


    }

    /**
     * Shows a non-cancelable dialog that uses the photo's thumbnail for both the avatar and the
     * background and resets the progress ring to 0. DownloadTask calls it from onPreExecute and
     * moves the ring through onDownloadProgress.
     */
    public void showDownloadDialog() {
        downloadDialog = new Dialog(getActivity(), R.style.DialogTheme);
        downloadDialog.setContentView(R.layout.dialog_download);

        CircleImageView profileView = downloadDialog.findViewById(R.id.profile_image);
        CircularProgressBar progressBar = downloadDialog.findViewById(R.id.cpProgress);
        downloadDialog.setCancelable(false);
        downloadDialog.show();

        progressBar.setProgress(0f);
        Glide.with(getActivity())
                .load(photo.getThumbUrl())
                .into(profileView);
        Glide.with(getActivity())
                .load(photo.getThumbUrl())
                .into((ImageView) downloadDialog.findViewById(R.id.ivBg));

    }

    /**
     * Any exception thrown by dismiss is printed and swallowed, so onDownloadFinished can go on to
     * its result handling.
     */
    public void dismissDownloadDialog() {
        try {
            downloadDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts DownloadTask with the full-size URL and the current downloadMode as a string when
     * storage write permission is held. Otherwise it asks for the permission, and
     * onRequestPermissionsResult starts the same task if the first result is granted; on a denial
     * nothing further happens.
     */
    public void startDownload() {

        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(photo.getFullUrl(), String.valueOf(downloadMode));
        } else {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    /**
     * Called because onCreateView sets setHasOptionsMenu(true); the menu is kept so the title can
     * be fixed once the photo arrives.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.detail_menu, menu);
        this.menu = menu;
        updateFavoriteMenuTitle();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the XML root are not resolved against
        // the container.
        View rootView = inflater.inflate(R.layout.fragment_detail, null);
        setHasOptionsMenu(true);
        binding = ButterKnife.bind(this, rootView);

        likeButton = SmallBang.attach2Window(getActivity());
        setupRealm();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoAttacher != null) {
            photoAttacher.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding.unbind();
    }

    /**
     * Returning true consumes the long press so it is not handled again as a click.
     */
    @OnLongClick(R.id.wallpaperImageView)
    public boolean onLongClick() {
        addToFavorites();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The set item uses mode 0, share uses 1 and download uses 2, each stored before
        // startDownload. The add item runs addToFavorites, which removes the photo after its
        // animation.
        switch (item.getItemId()) {

            case R.id.navigation_add:
                addToFavorites();
                break;

            case R.id.navigation_set:
                downloadMode = 0;
                startDownload();

                break;

            case R.id.navigation_share:
                downloadMode = 1;
                startDownload();
                break;

            case R.id.navigation_download:
                downloadMode = 2;
                startDownload();
                break;
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Make sure it's our storage permission request
        switch (requestCode) {
            // Restarts the download with the downloadMode stored when the permission was
            // requested; an empty result array, which Android returns when the request is
            // cancelled, is ignored.
            case permissionRequestCode:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new DownloadTask().execute(photo.getFullUrl(), String.valueOf(downloadMode));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on the bus here and unregistering in onPause means a photo event posted
        // while the fragment is paused is not delivered to it.
        if (photoAttacher != null) {
            photoAttacher.update();
        }
        BusProvider.getBus().register(this);

    }

    @OnClick(R.id.fab)
    public void onSaveClicked() {
        downloadMode = 0;
        startDownload();
    }

    @OnClick(R.id.webUrlTextView)
    public void onViewClicked() {
        openUrl(getResources().getString(R.string.unsplash_website));
    }

    /**
     * onPreExecute shows the dialog, doInBackground copies the file on a worker thread,
     * onProgressUpdate moves the ring, and onPostExecute acts on the outcome on the main thread.
     * params hold the URL and the mode as a string.
     */
    class DownloadTask extends AsyncTask<String, String, String> {
        /**
         * Set in the background and read in onDownloadFinished; stays empty until downloadImage
         * runs.
         */
        String filePath = "";
        boolean failed = false;
        /**
         * Shadows the fragment's field. It is parsed from params[1], so a later menu choice does
         * not change what this task does on completion.
         */
        int downloadMode = 0;

        protected String downloadImage(String... params) {
            String sUrl = params[0];
            // Everything after the last slash becomes the file name: '.../photos/abc-123' gives
            // 'abc-123', which contains neither '.jpg' nor 'jpeg', so the path ends in
            // 'downloadhd_abc-123.jpg'.
            String filename = sUrl.substring(sUrl.lastIndexOf('/') + 1, sUrl.length());
            // Calling mkdirs on the .tmp directory also creates the app directory that holds the
            // final file.
            File file = new File("/sdcard/" + getResources().getString(R.string.app_name) + "/.tmp");
            if (!file.exists()) {
                file.mkdirs();
            }

            // Both callers in this fragment pass two params, so the file goes directly under the
            // app directory rather than into .tmp.
            if (params.length > 2) {
                filePath = ("/sdcard/" + getResources().getString(R.string.app_name) + "/.tmp/downloadhd_" + (!filename.contains(".jpg") && !filename.contains("jpeg") ? filename + ".jpg" : filename));
            } else {
                filePath = ("/sdcard/" + getResources().getString(R.string.app_name) + "/downloadhd_" + (!filename.contains(".jpg") && !filename.contains("jpeg") ? filename + ".jpg" : filename));
            }
            File targetFile = new File(filePath);
            Log.d("file:::", targetFile.getAbsolutePath());
            downloadMode = Integer.parseInt(params[1]);
            // An existing file with the same name is reused without downloading; failed stays
            // false, so the task still performs the chosen action on that file.
            if (!targetFile.exists()) {
                try {
                    URL url = new URL(sUrl);
                    URLConnection connection = url.openConnection();
                    connection.connect();
// this will be useful so that you can show a typical 0-100% progress bar
                    int fileLength = connection.getContentLength();
// download the file
// both streams are closed when the copy ends or fails
                    try (InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);
                         OutputStream output = new FileOutputStream(filePath)) {
                        byte[] data = new byte[1024];
                        long total = 0;
                        int count;
                        while ((count = inputStream.read(data)) != -1) {
                            // total is a long, so total * 100 cannot overflow for large files; for
                            // example, 512 of 2048 bytes gives 25.
                            total += count;
// publishing the progress, unless no length was sent (-1)....
                            if (fileLength > 0)
                                publishProgress("" + (int) (total * 100 / fileLength));
                            output.write(data, 0, count);
                        }
                        output.flush();
                    }
                } catch (Exception exception) {
                    // Any failure, from a malformed URL to a write error, removes the partial file
                    // so the exists check does not skip a later attempt, and flags the failure for
                    // onDownloadFinished.
                    targetFile.delete();
                    failed = true;
                }
            }

            // Always null; onDownloadFinished works from filePath and failed instead.
            return null;
        }

        protected void onDownloadFinished(String url) {
            dismissDownloadDialog();
            if (failed) {
                ErrorHelper.showMessage(getActivity(), getResources().getString(R.string.download_failed));
            } else {
                // The media scan broadcast makes the saved file visible to gallery apps before any
                // mode-specific action.
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(filePath))));
                if (downloadMode == 2) {
                    ErrorHelper.showMessage(getActivity(), getResources().getString(R.string.download_completed));
                } else if (downloadMode == 1) {

                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(filePath).getAbsolutePath()));
                    startActivityForResult(Intent.createChooser(share, getResources().getString(R.string.share_image)), 86);

                } else {
                    // Mode 0, and any value other than 1 or 2, sets the wallpaper from the saved
                    // file.
                    setAsWallpaper(filePath);
                }
            }

        }

        protected void onDownloadProgress(String... progress) {
            // Looks the ring up in the current dialog on each call; progress arrives as the
            // percentage string built in downloadImage.
            CircularProgressBar progressBar = downloadDialog.findViewById(R.id.cpProgress);
            progressBar.setProgress(Integer.parseInt(progress[0]));

        }

        @Override
        protected String doInBackground(String... params) {
            return downloadImage(params);
        }

        protected void onProgressUpdate(String... progress) {
            onDownloadProgress(progress);
        }

        protected void onPostExecute(String result) {
            onDownloadFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDownloadDialog();
        }

    }

    /**
     * Both callbacks return false, so Glide still handles the drawable or the failure on the view
     * as usual. The spinner is hidden either way, but zoom and tap handling are set up only on
     * success.
     */
    class PhotoLoadListener implements RequestListener<Drawable> {
        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            setupPhotoAttacher(wallpaperImageView);
            spinKit.setVisibility(View.GONE);
            return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            spinKit.setVisibility(View.GONE);
            return false;
        }
    }
}
