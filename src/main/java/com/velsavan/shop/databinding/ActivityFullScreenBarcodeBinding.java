/*
 * Binds the three views of the activity_full_screen_barcode layout. inflate inflates the layout
 * detached, attaches it by hand if asked, and passes the root to bind. bind checks the views in
 * order and throws at the first missing one, so a returned binding has all three fields non-null.
 */
package com.velsavan.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavan.shop.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivityFullScreenBarcodeBinding implements ViewBinding {
    public final ImageView imageBarcode;
    private final ConstraintLayout rootView;
    /**
     * Despite the name, this field holds the AppBarLayout; the Toolbar widget is
     * toolbarFullScreenBarcode.
     */
    public final AppBarLayout toolbar;
    public final Toolbar toolbarFullScreenBarcode;

    private ActivityFullScreenBarcodeBinding(ConstraintLayout rootView, ImageView imageBarcode, AppBarLayout toolbar, Toolbar toolbarFullScreenBarcode) {
        this.rootView = rootView;
        this.imageBarcode = imageBarcode;
        this.toolbar = toolbar;
        this.toolbarFullScreenBarcode = toolbarFullScreenBarcode;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityFullScreenBarcodeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityFullScreenBarcodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the layout's root comes back; parent may still supply layout
        // params. With attachToParent true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.activity_full_screen_barcode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityFullScreenBarcodeBinding bind(View rootView) {
        // The order is image, app bar, then toolbar, and a null stops the chain at that step.
        int id = R.id.image_barcode;
        ImageView imageBarcode = (ImageView) ViewBindings.findChildViewById(rootView, R.id.image_barcode);
        if (imageBarcode != null) {
            id = R.id.toolbar;
            AppBarLayout toolbar = (AppBarLayout) ViewBindings.findChildViewById(rootView, R.id.toolbar);
            if (toolbar != null) {
                id = R.id.toolbarFullScreenBarcode;
                Toolbar toolbarFullScreenBarcode = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbarFullScreenBarcode);
                if (toolbarFullScreenBarcode != null) {
                    // The cast throws ClassCastException if the root is not a ConstraintLayout.
                    return new ActivityFullScreenBarcodeBinding((ConstraintLayout) rootView, imageBarcode, toolbar, toolbarFullScreenBarcode);
                }
            }
        }
        // Reached only when a lookup returned null. id holds the first absent view, for example
        // R.id.toolbar if the image was found but the app bar was not, and getResourceName turns
        // it into a readable name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
