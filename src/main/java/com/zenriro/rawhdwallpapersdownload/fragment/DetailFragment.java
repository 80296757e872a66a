/*
 * Shows one wallpaper photo that arrives over the event bus, lets the user zoom it, toggle
 * full-screen controls and mark it as a favourite in a Realm store, and downloads it to keep,
 * share or set as wallpaper. answerAvailable stores the photo in answer and starts a Glide load;
 * its listener attaches PhotoViewAttacher and hides the spinner. Menu items and clicks set the
 * action code, then checkPermissionAndDownload either starts DownloadTask or asks for storage
 * permission, and a grant in onRequestPermissionsResult starts the same task. DownloadTask copies
 * the file on a worker thread, drives the progress dialog, then acts on the action code. Bus
 * registration spans onResume to onPause, so photos are received only while the fragment is
 * resumed.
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zenriro.rawhdwallpapersdownload.R;
import com.zenriro.rawhdwallpapersdownload.controller.BusProvider;
import com.zenriro.rawhdwallpapersdownload.controller.FavoriteRepository;
import com.zenriro.rawhdwallpapersdownload.detail.DetailActivity;
import com.zenriro.rawhdwallpapersdownload.b.c.FavoritePhoto;
import com.zenriro.rawhdwallpapersdownload.b.b.Photo;
import com.zenriro.rawhdwallpapersdownload.util.ErrorHelper;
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

/**
 * The ButterKnife-bound views below are valid from onCreateView until unbinder.unbind() in
 * onDestroyView.
 */
public class DetailFragment extends Fragment {

    @BindView(R.id.wallpaperImageView)
    ImageView wallpaperImageView;
    @BindView(R.id.descriptionTextView)
    TextView descriptionTextView;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.detailsView)
    LinearLayout detailsView;
    @BindView(R.id.likeImageView)
    ImageView likeImageView;
    @BindView(R.id.spin_kit)
    FrameLayout spinKit;
    @BindView(R.id.webUrlTextView)
    TextView webUrlTextView;
    @BindView(R.id.adView)
    AdView adView;
    Unbinder unbinder;
    private PhotoViewAttacher photoAttacher;
    /**
     * Starts false, so the first tap on the photo hides the controls.
     */
    private boolean controlsHidden;
    private SmallBang likeButton;
    /**
     * Null until answerAvailable runs; showDownloadDialog, saveFavorite and the non-favourite
     * download path read it without a check, so a photo must have arrived first.
     */
    private Photo answer;
    private Realm realm;
    private FavoritePhoto favorite;
    /**
     * When true, downloads use favorite's full URL instead of answer's, and saveFavorite does not
     * insert a new record.
     */
    private boolean isFavorite = false;
    private Dialog progressDialog;
    /**
     * Action code passed to DownloadTask: 2 keeps the file, 1 shares it, and 0 or any other value
     * sets it as wallpaper. It is a field because the permission callback runs later and still
     * needs it.
     */
    private int action = 0;
    /**
     * onRequestPermissionsResult reacts only to this code; results for any other code are ignored.
     */
    private final int permissionRequestCode = 1991;
    private Menu menu;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With no parent, the root view's layout attributes are not resolved against the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_detail, null);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        this.setHasOptionsMenu(true);
        unbinder = ButterKnife.bind(this, rootView);
        // Attaches the burst effect to the activity window; startLikeAnimation plays it over
        // likeImageView.
        likeButton = SmallBang.attach2Window(getActivity());

        // realm must be set here before saveFavorite opens transactions on it.
        initRealm();

        // An ad is requested only when a network is available; otherwise the ad view is removed
        // from layout.
        if(ErrorHelper.isNetworkAvailable(getActivity()))
            loadAd();
        else
            adView.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Downloads an image to external storage, then keeps, shares or sets it as wallpaper
     */
    class DownloadTask extends AsyncTask<String, String, String> {

        /**
         * Written by downloadFile on the worker thread and read by onDownloadFinished on the main
         * thread, which AsyncTask runs only after doInBackground returns.
         */
        String filePath = "";
        boolean downloadFailed = false;
        /**
         * Shadows the fragment's action and is parsed from the task's arguments, so changing the
         * fragment field later does not affect a running task.
         */
        int action = 0;


        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDownloadDialog();
        }


        /**
         * Arguments are the image URL, then the action code; a third argument puts the file under
         * .tmp. The return value is always null, so results reach onDownloadFinished through
         * filePath and downloadFailed.
         */
        protected String downloadFile(String... f_url) {
            int count;
            String url = f_url[0];
            // The name is everything after the last slash; for example, a URL ending in
            // "/photo-123" gives "photo-123", later "downloadhd_photo-123.jpg". A URL ending in a
            // slash gives an empty name, then ".jpg".
            String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());


            // mkdirs also creates the app folder itself, which the non-.tmp path needs.
            File root = new File("/sdcard/" + getResources().getString(R.string.app_name) + "/.tmp");
            if (!root.exists())
                root.mkdirs();

            if (f_url.length > 2)
                filePath = "/sdcard/" + getResources().getString(R.string.app_name) + "/.tmp/downloadhd_";
            else
                filePath = "/sdcard/" + getResources().getString(R.string.app_name) + "/downloadhd_";

            // The test matches anywhere in the name, so a name such as "x.jpg?w=1" is kept as is,
            // and "jpeg" is matched without a dot.
            if (!fileName.contains(".jpg") && !fileName.contains("jpeg"))
                fileName += ".jpg";

            filePath += fileName;

            File file = new File(filePath);

            Log.d("file:::", file.getAbsolutePath());

            // A code that is not an integer throws NumberFormatException here on the worker
            // thread.
            action = Integer.parseInt(f_url[1]);

            // An existing file skips the network entirely and downloadFailed stays false, so the
            // saved copy is reused for the chosen action.
            if (!file.exists()) {
                try {
                    URL url1 = new URL(f_url[0]);
                    URLConnection conection = url1.openConnection();
                    conection.connect();
                    int lenghtOfFile = conection.getContentLength();

                    // The content length comes from the connection above, but the bytes are read
                    // through a second stream opened from the URL.
                    // Both streams are closed when the copy ends, also when it fails.
                    try (InputStream input = new BufferedInputStream(url1.openStream(), 8192);
                         OutputStream output = new FileOutputStream(filePath)) {

                        byte data[] = new byte[1024];

                        long total = 0;

                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // The percentage uses long arithmetic, so total * 100 cannot overflow
                            // int on large files. For example, 256000 of 512000 bytes gives 50. If
                            // no length is sent, getContentLength is -1 and no progress is shown.
                            if (lenghtOfFile > 0)
                                publishProgress(new String[]{"" + (int) ((total * 100) / lenghtOfFile)});
                            output.write(data, 0, count);
                        }

                        output.flush();
                    }
                } catch (Exception e) {
                    // The partial file is removed; otherwise the exists check above would reuse a
                    // truncated file on the next attempt.
                    file.delete();
                    downloadFailed = true;

                    Log.e("Error: ", e.getMessage());
                }
            }

            return null;
        }


        protected void updateProgress(String... progress) {
            // Each value is a whole percentage from 0 to 100, and the bar is looked up in the
            // dialog created by onPreExecute.
            CircularProgressBar cpProgress = progressDialog.findViewById(R.id.cpProgress);
            int prog = Integer.parseInt(progress[0]);
            cpProgress.setProgress(prog);
        }


        protected void onDownloadFinished(String file_url) {
            dismissDialog();

            // On failure only a message is shown; no media scan or action follows.
            if (downloadFailed) {
                ErrorHelper.showMessage(getActivity(), getResources().getString(R.string.download_failed));
            } else {
                // mediascanner to show gallery
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));

                // Action 2 only confirms the download, since the file is already saved in the app
                // folder.
                if (action == 2) {
                    ErrorHelper.showMessage(getActivity(), getResources().getString(R.string.download_completed));
                } else if (action == 1) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(filePath).getAbsolutePath()));
                    startActivityForResult(Intent.createChooser(share, getResources().getString(R.string.share_image)), 86);
                } else {
                    // Reached for action 0 and for any code other than 1 or 2.
                    setAsWallpaper(filePath);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread; progress reaches the UI only through publishProgress and
            // onProgressUpdate.
            return downloadFile(params);
        }


        @Override
        protected void onPostExecute(String r) {
            onDownloadFinished(r);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // setting progress percentage
            updateProgress(values);
        }

    }


    /**
     * Show the dialog
     */
    public void showDownloadDialog() {
        // A new dialog is created for each download and replaces the previous reference in
        // progressDialog.
        progressDialog = new Dialog(getActivity(), R.style.DialogTheme);
        progressDialog.setContentView(R.layout.dialog_download);
        CircleImageView profileImage = progressDialog.findViewById(R.id.profile_image);
        CircularProgressBar cpProgress = progressDialog.findViewById(R.id.cpProgress);


        // The user cannot dismiss it; only dismissDialog closes it, after the task ends.
        progressDialog.setCancelable(false);
        progressDialog.show();

        cpProgress.setProgress(0f);

        // Both the round image and the background load answer's thumbnail, so answer must be set
        // even when a favourite is being downloaded.
        Glide.with(getActivity()).load(answer.getUrls().getThumbUrl()).into(profileImage);
        Glide.with(getActivity()).load(answer.getUrls().getThumbUrl()).into((ImageView) progressDialog.findViewById(R.id.ivBg));
    }

    /**
     * Hide the dialog
     */
    public void dismissDialog() {
        // Any exception, such as progressDialog still being null or its window already gone, is
        // printed rather than thrown.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Granted permission starts the download at once; otherwise the request continues in
     * onRequestPermissionsResult, which starts the same task.
     */
    public void checkPermissionAndDownload() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (isFavorite)
                new DownloadTask().execute(new String[]{favorite.getFullUrl(), String.valueOf(action)});
            else
                new DownloadTask().execute(new String[]{answer.getUrls().getFullUrl(), String.valueOf(action)});
        } else {
            // The fragment's own requestPermissions routes the result back to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    /**
     * Glide callbacks for the main photo load; the spinner is hidden on both success and failure.
     */
    class WallpaperLoadListener implements RequestListener<Drawable> {

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            setupPhotoView(wallpaperImageView);
            spinKit.setVisibility(View.GONE);

            // Returning false lets Glide put the drawable into the view itself.
            return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            spinKit.setVisibility(View.GONE);

            return false;
        }
    }


    /**
     * Called only once the image is ready, so the attacher works on the loaded drawable rather
     * than an empty view.
     */
    private void setupPhotoView(ImageView imageView) {
        photoAttacher = new PhotoViewAttacher(imageView);

        if (photoAttacher != null) {
            photoAttacher.setZoomable(true);
            photoAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoAttacher.update();
            photoAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // Each tap toggles between full-screen viewing and showing the bars and
                    // details.
                    if (controlsHidden)
                        showControls();
                    else
                        hideControls();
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
     * Display uses the regular-size URL; downloads use the full-size URL.
     */
    private void loadWallpaper(String wallpaper) {
        Glide.with(getActivity()).load(wallpaper).listener(new WallpaperLoadListener()).into(wallpaperImageView);
    }


    /**
     * First offers a chooser of apps that accept the image; if building or starting it throws, the
     * file is set directly through WallpaperManager, and errors there are only printed.
     */
    private void setAsWallpaper(String path) {
        try {
            Uri uri = ErrorHelper.getUriForFile(getActivity(), new File(path));
            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("jpg", "image/*");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.set_as)));
        } catch (Exception e) {
            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getActivity());
            try (InputStream stream = new FileInputStream(new File(path))) {
                myWallpaperManager.setStream(stream);
                Toast.makeText(getActivity(), getResources().getString(R.string.successfully_changed), Toast.LENGTH_SHORT).show();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }


    private void showControls() {
        controlsHidden = false;

        // Setting 0 clears every system UI flag and brings the bars back; setTransparentStatusBar
        // then adds its layout flags again.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(0);
        setTransparentStatusBar();

        // Visibility changes only when the fade ends, so the fade is seen before the view is
        // removed or after it is shown.
        detailsView.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                detailsView.setVisibility(View.VISIBLE);
            }
        });

        ((DetailActivity) getActivity()).getSupportActionBar().show();
    }

    private void hideControls() {
        controlsHidden = true;
        // Sticky immersive mode lets a swipe show the bars briefly without clearing these flags.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setTransparentStatusBar();

        detailsView.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                detailsView.setVisibility(View.GONE);
            }
        });

        ((DetailActivity) getActivity()).getSupportActionBar().hide();
    }

    /**
     * The title reads "remove" when answer's id, or favorite's id while isFavorite is true, is in
     * the store; otherwise it reads "add". Any step is skipped while menu or the item is null.
     */
    private final void updateFavoriteMenuItem() {
        if (answer != null && FavoriteRepository.getInstance().hasPhoto(answer.getId())) {
            if (menu != null) {
                MenuItem element = menu.findItem(R.id.navigation_add);

                if (element != null)
                    element.setTitle(getResources().getString(R.string.remove_favorite));
            }
        } else if (isFavorite && favorite != null && FavoriteRepository.getInstance().hasPhoto(favorite.getFavoriteId())) {
            if (menu != null) {
                MenuItem element = menu.findItem(R.id.navigation_add);

                if (element != null)
                    element.setTitle(getResources().getString(R.string.remove_favorite));
            }
        } else {
            if (menu != null) {
                MenuItem element = menu.findItem(R.id.navigation_add);

                if (element != null)
                    element.setTitle(getResources().getString(R.string.add_favorite));
            }
        }
    }

    /**
     * The test device id comes from resources, and requests from that device are marked as test
     * requests.
     */
    void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device))
                .build();

        adView.loadAd(adRequest);
    }

    void showPhotoCredit(String photoBy, final String url) {
        descriptionTextView.setText(getResources().getString(R.string.photo_by) + photoBy);
        descriptionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The referral query is added to the photographer link with "?", so the link is
                // expected to have no query of its own.
                openUrl(url + "?utm_source=example_app&utm_medium=referral&utm_campaign=api-credit");
            }
        });
    }

    /**
     * Otto calls this for each posted Photo while the fragment is registered, between onResume and
     * onPause.
     */
    @Subscribe
    public void answerAvailable(Photo photo) {
        answer = photo;

        loadWallpaper(photo.getUrls().getRegularUrl());

        showPhotoCredit(photo.getUser().getName(), photo.getUser().getLinks().getHtml());
    }

    void initRealm() {
        setTransparentStatusBar();

        // The Realm instance held here is the one saveFavorite uses for its transactions.
        realm = FavoriteRepository.getInstance(this).getRealm();
    }

    void saveFavorite() {
        likeImageView.setVisibility(View.GONE);

        // A photo already in the store, whose menu item reads "remove favourite", is removed.
        // Otherwise nothing is written when isFavorite is already true. The menu title is
        // refreshed after the write.
        if (FavoriteRepository.getInstance().hasPhoto(answer.getId())) {
            realm.beginTransaction();
            FavoriteRepository.getInstance().getPhoto(answer.getId()).deleteFromRealm();
            realm.commitTransaction();
            updateFavoriteMenuItem();
        } else if (!isFavorite) {
            realm.beginTransaction();
            final FavoritePhoto fav = new FavoritePhoto();
            fav.setAuthorName(answer.getUrls().getSmallUrl());
            fav.setFavoriteId(answer.getId());
            fav.setTitle(answer.getUser().getLinks().getHtml());
            fav.setPhotoId(answer.getUser().getName());
            fav.setFullUrl(answer.getUrls().getFullUrl());
            fav.setCreatedAt(answer.getUrls().getRegularUrl());
            fav.setDescription(answer.getUrls().getRawUrl());
            fav.setThumbUrl(answer.getUrls().getThumbUrl());

            realm.copyToRealm(fav);
            realm.commitTransaction();
            updateFavoriteMenuItem();
        }
    }

    /**
     * On versions below API 21 this does nothing.
     */
    void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, these flags are added to those set just before by showControls
            // or hideControls.
            View decorView = this.getActivity().getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            this.getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.detail_menu, menu);
        // Kept so updateFavoriteMenuItem can retitle the item later; that method checks for null
        // before the menu is created.
        this.menu = menu;

        // Sets the correct add or remove title as soon as the menu appears.
        updateFavoriteMenuItem();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_add:
                startLikeAnimation();
                break;
            case R.id.navigation_download:
                // The action is set before the check because both the immediate download and a
                // later permission grant read this field.
                action = 2;
                checkPermissionAndDownload();
                break;
            case R.id.navigation_set:
                action = 0;
                checkPermissionAndDownload();
                break;
            case R.id.navigation_share:
                action = 1;
                checkPermissionAndDownload();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a heart, plays the burst, and saves the favourite only when the animation ends.
     */
    void startLikeAnimation() {
        likeImageView.setVisibility(View.VISIBLE);
        likeImageView.setImageResource(R.drawable.heart);
        likeButton.bang(likeImageView);
        likeButton.setmListener(new SmallBangListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                // The heart turns red before saveFavorite hides the image again.
                likeImageView.setImageResource(R.drawable.heart_red);
                saveFavorite();
            }
        });
    }

    /**
     * Like the set-as-wallpaper menu item, this uses action 0.
     */
    @OnClick
    public void onSaveClicked() {
        action = 0;
        checkPermissionAndDownload();
    }

    @OnClick
    public void onViewClicked() {
        openUrl(getResources().getString(R.string.unsplash_website));
    }


    @OnLongClick
    public boolean onLongClick() {
        startLikeAnimation();
        // Returning true consumes the long click, so no normal click follows.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // photoAttacher stays null if the wallpaper never finished loading.
        if (photoAttacher != null) {
            photoAttacher.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases view references after the views are destroyed; bound views must not be used
        // after this.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (photoAttacher != null) {
            photoAttacher.update();
        }

        // Registration here is paired with unregistration in onPause, so posts are not delivered
        // while paused.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only a granted first result starts the task; a denial or cancelled request does
            // nothing.
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Uses the action stored when the request was made, since this runs after the
                    // permission dialog closes.
                    if (isFavorite)
                        new DownloadTask().execute(new String[]{favorite.getFullUrl(), String.valueOf(action)});
                    else
                        new DownloadTask().execute(new String[]{answer.getUrls().getFullUrl(), String.valueOf(action)});
                }
                break;
            }
        }
    }
}
