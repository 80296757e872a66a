/*
 * Connects DetailFragmentLike to its inflated layout. The constructor finds each view by id in
 * source, casts it to the field's type, stores it in the fragment's package-visible fields and
 * hooks the three annotated handlers. Views that carry listeners are also kept here so that unbind
 * can detach those listeners and null every field. The fragment calls unbind from onDestroyView,
 * and a binding can be unbound only once.
 */
package com.zenriro.rawhdwallpapersdownload.fragment;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenriro.rawhdwallpapersdownload.R;

public class DetailFragmentLike_ViewBinding implements Unbinder {
    /**
     * unbind clears this first; a null value marks the binding as already released.
     */
    private DetailFragmentLike target;

    private View wallpaperView;
    private View fabView;
    private View webUrlView;

    public DetailFragmentLike_ViewBinding(final DetailFragmentLike target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an exception naming this description when the id is missing
        // from the layout, so a layout mismatch shows up at bind time.
        view = Utils.findRequiredView(source, R.id.wallpaperImageView, "field 'wallpaperImageView' and method 'onLongClick'");
        target.wallpaperImageView = Utils.castView(view, R.id.wallpaperImageView, "field 'wallpaperImageView'", ImageView.class);
        wallpaperView = view;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                // Forwards the fragment's return value, which decides whether the long press is
                // consumed.
                return target.onLongClick();
            }
        });
        target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'descriptionTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onSaveClicked'");
        target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
        fabView = view;
        // DebouncingOnClickListener drops clicks that follow too soon after the previous one, so a
        // quick double tap calls onSaveClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveClicked();
            }
        });
        target.detailsView = Utils.findRequiredViewAsType(source, R.id.detailsView, "field 'detailsView'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.webUrlTextView, "field 'webUrlTextView' and method 'onViewClicked'");
        target.webUrlTextView = Utils.castView(view, R.id.webUrlTextView, "field 'webUrlTextView'", TextView.class);
        webUrlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.likeImageView = Utils.findRequiredViewAsType(source, R.id.likeImageView, "field 'likeImageView'", ImageView.class);
        target.spinKit = Utils.findRequiredViewAsType(source, R.id.spin_kit, "field 'spinKit'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        DetailFragmentLike target = this.target;
        // A second unbind throws rather than clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wallpaperImageView = null;
        target.descriptionTextView = null;
        target.fab = null;
        target.detailsView = null;
        target.webUrlTextView = null;
        target.likeImageView = null;
        target.spinKit = null;

        // Detaching the listeners drops their references to the fragment, so the views no longer
        // call into it after unbinding.
        wallpaperView.setOnLongClickListener(null);
        wallpaperView = null;
        fabView.setOnClickListener(null);
        fabView = null;
        webUrlView.setOnClickListener(null);
        webUrlView = null;
    }
}
