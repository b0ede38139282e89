/*
 * Binds the activity_messages layout, rooted in a ConstraintLayout, to typed fields for its tabs,
 * message list, app bar and toolbar. The inflate overloads build the view tree and pass it to
 * bind. bind resolves five required children in a fixed order and stops at the first one that is
 * absent.
 */
package com.velsavan.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavan.shop.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

public final class ActivityMessagesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout messageTabs;

  @NonNull
  public final TabItem messageTabsAll;

  @NonNull
  public final RecyclerView recyclerViewMessages;

  /**
   * Despite its name this field holds the AppBarLayout with id toolbar; the Toolbar widget itself
   * is toolbarMessages.
   */
  @NonNull
  public final AppBarLayout toolbar;

  @NonNull
  public final Toolbar toolbarMessages;

  private ActivityMessagesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout messageTabs, @NonNull TabItem messageTabsAll,
      @NonNull RecyclerView recyclerViewMessages, @NonNull AppBarLayout toolbar,
      @NonNull Toolbar toolbarMessages) {
    this.rootView = rootView;
    this.messageTabs = messageTabs;
    this.messageTabsAll = messageTabsAll;
    this.recyclerViewMessages = recyclerViewMessages;
    this.toolbar = toolbar;
    this.toolbarMessages = toolbarMessages;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is not attached during inflation; a given parent only supplies layout params until
    // the explicit addView below.
    View root = inflater.inflate(R.layout.activity_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMessagesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in field order, so when several ids are absent the exception names the
      // earliest one, starting with messageTabs and ending with toolbarMessages.
      TabLayout messageTabs = ViewBindings.findChildViewById(rootView, R.id.messageTabs);
      if (messageTabs == null) {
        id = R.id.messageTabs;
        break missingId;
      }
      TabItem messageTabsAll = ViewBindings.findChildViewById(rootView, R.id.messageTabsAll);
      if (messageTabsAll == null) {
        id = R.id.messageTabsAll;
        break missingId;
      }
      RecyclerView recyclerViewMessages = ViewBindings.findChildViewById(rootView, R.id.recyclerViewMessages);
      if (recyclerViewMessages == null) {
        id = R.id.recyclerViewMessages;
        break missingId;
      }
      AppBarLayout toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
      if (toolbar == null) {
        id = R.id.toolbar;
        break missingId;
      }
      Toolbar toolbarMessages = ViewBindings.findChildViewById(rootView, R.id.toolbarMessages);
      if (toolbarMessages == null) {
        id = R.id.toolbarMessages;
        break missingId;
      }
      // Reached only after all five lookups succeed; the cast assumes the layout root is a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new ActivityMessagesBinding((ConstraintLayout) rootView, messageTabs, messageTabsAll,
          recyclerViewMessages, toolbar, toolbarMessages);
    }
    // getResourceName turns the int id into its full package:type/entry name, so a missing
    // recyclerViewMessages yields a message ending in id/recyclerViewMessages.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
