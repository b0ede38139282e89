/*
 * Binds content_main to typed fields: a ConstraintLayout holding five web views, a
 * swipe-to-refresh container, and a network error panel with a reload button. The inflate
 * overloads build the tree and delegate to bind. bind resolves all eight children by id before
 * constructing the object, so every binding it returns has all its fields set. A missing view
 * shows up at once as a NullPointerException naming its resource id, not as a later null
 * dereference.
 */
package com.velsavan.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavan.shop.R;

public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The error panel and its reload button are separate fields, so each can be reached without a
   * lookup through the other.
   */
  @NonNull
  public final LinearLayout networkError;

  @NonNull
  public final Button networkReload;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * The five web views are distinct objects looked up by different ids; the class itself keeps no
   * record of which one is shown.
   */
  @NonNull
  public final WebView webViewBonus;

  @NonNull
  public final WebView webViewCabinet;

  @NonNull
  public final WebView webViewCatalog;

  @NonNull
  public final WebView webViewGarage;

  @NonNull
  public final WebView webViewService;

  private ContentMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout networkError, @NonNull Button networkReload,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull WebView webViewBonus,
      @NonNull WebView webViewCabinet, @NonNull WebView webViewCatalog,
      @NonNull WebView webViewGarage, @NonNull WebView webViewService) {
    this.rootView = rootView;
    this.networkError = networkError;
    this.networkReload = networkReload;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.webViewBonus = webViewBonus;
    this.webViewCabinet = webViewCabinet;
    this.webViewCatalog = webViewCatalog;
    this.webViewGarage = webViewGarage;
    this.webViewService = webViewService;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: no parent, so no layout params come from a container and the root
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_main, parent, false);
    // Requires a non-null parent; the root was created detached above, so this addView is the only
    // place it joins the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checks go in field order, from network_error through web_view_service; the first null
      // stops the chain, so later ids are not looked up at all.
      LinearLayout networkError = ViewBindings.findChildViewById(rootView, R.id.network_error);
      if (networkError == null) {
        id = R.id.network_error;
        break missingId;
      }
      Button networkReload = ViewBindings.findChildViewById(rootView, R.id.network_reload);
      if (networkReload == null) {
        id = R.id.network_reload;
        break missingId;
      }
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, R.id.swipeRefreshLayout);
      if (swipeRefreshLayout == null) {
        id = R.id.swipeRefreshLayout;
        break missingId;
      }
      WebView webViewBonus = ViewBindings.findChildViewById(rootView, R.id.web_view_bonus);
      if (webViewBonus == null) {
        id = R.id.web_view_bonus;
        break missingId;
      }
      WebView webViewCabinet = ViewBindings.findChildViewById(rootView, R.id.web_view_cabinet);
      if (webViewCabinet == null) {
        id = R.id.web_view_cabinet;
        break missingId;
      }
      WebView webViewCatalog = ViewBindings.findChildViewById(rootView, R.id.web_view_catalog);
      if (webViewCatalog == null) {
        id = R.id.web_view_catalog;
        break missingId;
      }
      WebView webViewGarage = ViewBindings.findChildViewById(rootView, R.id.web_view_garage);
      if (webViewGarage == null) {
        id = R.id.web_view_garage;
        break missingId;
      }
      WebView webViewService = ViewBindings.findChildViewById(rootView, R.id.web_view_service);
      if (webViewService == null) {
        id = R.id.web_view_service;
        break missingId;
      }
      // Reached only after all eight lookups succeed; the cast requires the layout root to be a
      // ConstraintLayout.
      return new ContentMainBinding((ConstraintLayout) rootView, networkError, networkReload,
          swipeRefreshLayout, webViewBonus, webViewCabinet, webViewCatalog, webViewGarage,
          webViewService);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
