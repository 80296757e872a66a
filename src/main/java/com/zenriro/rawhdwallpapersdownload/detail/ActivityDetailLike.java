/*
 * Hosts DetailFragmentLike and reads the favoriteId from its launch Intent. On each resume it
 * hands the fragment the stored favourite over the shared bus.
 */
package com.zenriro.rawhdwallpapersdownload.detail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenriro.rawhdwallpapersdownload.controller.BusProvider;
import com.zenriro.rawhdwallpapersdownload.controller.FavoriteRepository;
import com.zenriro.rawhdwallpapersdownload.fragment.DetailFragmentLike;

/**
 * Shows the favourite whose favoriteId is given in the Intent's "id" extra in a
 * DetailFragmentLike.
 */
public class ActivityDetailLike extends AppCompatActivity {
    public static final String EXTRA_ID = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the FragmentManager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DetailFragmentLike()).commit();
    }

    @Override
    protected void onPostResume() {
        // The fragment is resumed, and so registered on the bus, once super returns.
        super.onPostResume();
        // This is posted on every resume, not only the first, so a restored fragment receives the
        // favourite again; getPhoto gives null for an unknown id.
        BusProvider.getBus().post(FavoriteRepository.getInstance().getPhoto(getIntent().getStringExtra(EXTRA_ID)));
    }
}
