/*
 * Hosts DetailFragment and, on every resume, hands it the serialized Photo from the launch Intent
 * over the shared bus.
 */
package com.zenriro.rawhdwallpapersdownload.detail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenriro.rawhdwallpapersdownload.b.b.Photo;
import com.zenriro.rawhdwallpapersdownload.controller.BusProvider;
import com.zenriro.rawhdwallpapersdownload.fragment.DetailFragment;

/**
 * Shows the Photo given in the Intent's "photo" extra in a DetailFragment.
 */
public class DetailActivity extends AppCompatActivity {
    public static final String EXTRA_PHOTO = "photo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation, because after recreation the restored fragment
        // is already attached and a second add would duplicate it.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DetailFragment()).commit();
    }

    @Override
    protected void onPostResume() {
        // The fragment is resumed, and so registered on the bus, once super returns.
        super.onPostResume();
        // Sent on each resume so that a restored fragment also receives the photo.
        BusProvider.getBus().post(getIntent().getSerializableExtra(EXTRA_PHOTO));
    }
}
