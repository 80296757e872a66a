package com.zenriro.rawhdwallpapersdownload.detail;

import static com.zenriro.rawhdwallpapersdownload.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenriro.rawhdwallpapersdownload.R;
import com.zenriro.rawhdwallpapersdownload.b.b.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private DetailActivity start(Photo photo) {
        Intent intent = new Intent().putExtra(DetailActivity.EXTRA_PHOTO, photo);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    @Test
    public void viewShowsPhotoCreditAndTogglesDetails() throws Exception {
        DetailActivity activity = start(photo("view"));
        View spinKit = activity.findViewById(R.id.spin_kit);
        waitFor(() -> spinKit.getVisibility() == View.GONE);

        TextView credit = activity.findViewById(R.id.descriptionTextView);
        assertEquals("Photo by Ann Lee", credit.getText().toString());
        credit.performClick();
        assertEquals("https://example.com/@ann?utm_source=example_app&utm_medium=referral&utm_campaign=api-credit",
                shadowOf(activity).getNextStartedActivity().getDataString());

        tap(activity.findViewById(R.id.wallpaperImageView));
        assertEquals(View.GONE, activity.findViewById(R.id.detailsView).getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
        tap(activity.findViewById(R.id.wallpaperImageView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detailsView).getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
