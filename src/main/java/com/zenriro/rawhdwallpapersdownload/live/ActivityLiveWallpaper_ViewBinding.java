/*
 * Connects ActivityLiveWallpaper's annotated fields to their views. The constructor looks up each
 * view by id in source, casts it to the field's type and assigns it, then wires the start button
 * to clickStart through a debounced listener. unbind reverses this by nulling the fields and
 * removing the listener, and it may be called only once.
 */
package com.zenriro.rawhdwallpapersdownload.live;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenriro.rawhdwallpapersdownload.R;
import com.google.android.gms.ads.AdView;

public class ActivityLiveWallpaper_ViewBinding implements Unbinder {
  private ActivityLiveWallpaper target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View btnPermissionView;

  public ActivityLiveWallpaper_ViewBinding(final ActivityLiveWallpaper target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the given description if the view is absent or of another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.oneHour = Utils.findRequiredViewAsType(source, R.id.one_hour, "field 'oneHour'", AppCompatRadioButton.class);
    target.twoHours = Utils.findRequiredViewAsType(source, R.id.two_hours, "field 'twoHours'", AppCompatRadioButton.class);
    target.sixHours = Utils.findRequiredViewAsType(source, R.id.six_hours, "field 'sixHours'", AppCompatRadioButton.class);
    target.tvlvHours = Utils.findRequiredViewAsType(source, R.id.tvlv_hours, "field 'tvlvHours'", AppCompatRadioButton.class);
    target.radioGroup1 = Utils.findRequiredViewAsType(source, R.id.radioGroup1, "field 'radioGroup1'", RadioGroup.class);
    // One lookup serves both the field and the click binding.
    view = Utils.findRequiredView(source, R.id.btnPermission, "field 'btnPermission' and method 'clickStart'");
    target.btnPermission = Utils.castView(view, R.id.btnPermission, "field 'btnPermission'", AppCompatButton.class);
    btnPermissionView = view;
    // The debouncing listener ignores a click that comes right after another, so rapid taps do not
    // run clickStart twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickStart();
      }
    });
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    ActivityLiveWallpaper target = this.target;
    // target doubles as the bound flag: a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.oneHour = null;
    target.twoHours = null;
    target.sixHours = null;
    target.tvlvHours = null;
    target.radioGroup1 = null;
    target.btnPermission = null;
    target.adView = null;

    // Removing the listener drops the button's reference to the activity.
    btnPermissionView.setOnClickListener(null);
    btnPermissionView = null;
  }
}
