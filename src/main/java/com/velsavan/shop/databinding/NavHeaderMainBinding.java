/*
 * Binds nav_header_main to typed fields: a LinearLayout holding a bonus title, value and date
 * pair, an update image and a progress bar. Callers either inflate the header or bind an existing
 * view. bind checks the six required children one after another before building the instance.
 * Every field is final and set once in the private constructor, so a binding never changes after
 * creation.
 */
package com.velsavan.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavan.shop.R;

public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each of the six view fields is final and non-null, because bind refuses to construct the
   * object when any lookup returns null.
   */
  @NonNull
  public final TextView navHeaderBonusDate;

  @NonNull
  public final TextView navHeaderBonusDateValue;

  @NonNull
  public final TextView navHeaderBonusTitle;

  /**
   * The only ImageView in the header; its lookup is the fourth, so it is reported as missing only
   * if the three text views before it are present.
   */
  @NonNull
  public final ImageView navHeaderBonusUpdate;

  @NonNull
  public final TextView navHeaderBonusValue;

  /**
   * The ProgressBar is checked last, so the exception names it only when all five other views
   * exist.
   */
  @NonNull
  public final ProgressBar navHeaderProgress;

  private NavHeaderMainBinding(@NonNull LinearLayout rootView,
      @NonNull TextView navHeaderBonusDate, @NonNull TextView navHeaderBonusDateValue,
      @NonNull TextView navHeaderBonusTitle, @NonNull ImageView navHeaderBonusUpdate,
      @NonNull TextView navHeaderBonusValue, @NonNull ProgressBar navHeaderProgress) {
    this.rootView = rootView;
    this.navHeaderBonusDate = navHeaderBonusDate;
    this.navHeaderBonusDateValue = navHeaderBonusDateValue;
    this.navHeaderBonusTitle = navHeaderBonusTitle;
    this.navHeaderBonusUpdate = navHeaderBonusUpdate;
    this.navHeaderBonusValue = navHeaderBonusValue;
    this.navHeaderProgress = navHeaderProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, the one combination that never
    // reaches addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; a given parent still lends layout params to the header's root.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      TextView navHeaderBonusDate = ViewBindings.findChildViewById(rootView, R.id.navHeaderBonusDate);
      if (navHeaderBonusDate == null) {
        id = R.id.navHeaderBonusDate;
        break missingId;
      }
      TextView navHeaderBonusDateValue = ViewBindings.findChildViewById(rootView, R.id.navHeaderBonusDateValue);
      if (navHeaderBonusDateValue == null) {
        id = R.id.navHeaderBonusDateValue;
        break missingId;
      }
      TextView navHeaderBonusTitle = ViewBindings.findChildViewById(rootView, R.id.navHeaderBonusTitle);
      if (navHeaderBonusTitle == null) {
        id = R.id.navHeaderBonusTitle;
        break missingId;
      }
      ImageView navHeaderBonusUpdate = ViewBindings.findChildViewById(rootView, R.id.navHeaderBonusUpdate);
      if (navHeaderBonusUpdate == null) {
        id = R.id.navHeaderBonusUpdate;
        break missingId;
      }
      TextView navHeaderBonusValue = ViewBindings.findChildViewById(rootView, R.id.navHeaderBonusValue);
      if (navHeaderBonusValue == null) {
        id = R.id.navHeaderBonusValue;
        break missingId;
      }
      ProgressBar navHeaderProgress = ViewBindings.findChildViewById(rootView, R.id.navHeaderProgress);
      if (navHeaderProgress == null) {
        id = R.id.navHeaderProgress;
        break missingId;
      }
      // The cast to LinearLayout fixes the expected root type of nav_header_main; a different root
      // throws ClassCastException.
      return new NavHeaderMainBinding((LinearLayout) rootView, navHeaderBonusDate,
          navHeaderBonusDateValue, navHeaderBonusTitle, navHeaderBonusUpdate, navHeaderBonusValue,
          navHeaderProgress);
    }
    // Example: if only navHeaderBonusUpdate is absent, the first three checks pass, the fourth
    // sets id and breaks out, and the message names navHeaderBonusUpdate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
