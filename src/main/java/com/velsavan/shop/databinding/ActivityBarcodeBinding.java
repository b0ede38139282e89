/*
 * Binds the views of the activity_barcode layout to typed fields. Both inflate methods inflate the
 * layout detached and then hand the root to bind; bind can also be called on a root inflated
 * elsewhere. bind searches for fourteen child views in a fixed order, one nested check per view,
 * and throws at the first one it cannot find. A returned binding therefore has all fourteen fields
 * non-null. The root must be a ConstraintLayout.
 */
package com.velsavan.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavan.shop.R;

/**
 * An instance never changes after construction; every field is final and comes from one inflated
 * tree.
 */
public final class ActivityBarcodeBinding implements ViewBinding {
    public final LinearLayout bonusFooterLayout;
    public final LinearLayout bonusValueLayout;
    /**
     * A ConstraintLayout nested inside the root; getRoot returns the outer ConstraintLayout, not
     * this one.
     */
    public final ConstraintLayout bonusWrapper;
    public final TextView clientName;
    public final ImageView imageVelsavan;
    /**
     * R.id.image_barcode is also required by ActivityFullScreenBarcodeBinding, but there it is
     * looked up in the activity_full_screen_barcode layout.
     */
    public final ImageView imageBarcode;
    public final LinearLayout imageWrapper;
    public final TextView navHeaderBonusDate;
    public final TextView navHeaderBonusDateValue;
    public final TextView navHeaderBonusTitle;
    public final ImageView navHeaderBonusUpdate;
    public final TextView navHeaderBonusValue;
    /**
     * Looked up like the other fields and required just as strictly; a layout without it fails in
     * bind.
     */
    public final ProgressBar navHeaderProgress;
    /**
     * Private and reachable only through getRoot; it is the view given to bind, cast to
     * ConstraintLayout.
     */
    private final ConstraintLayout rootView;
    public final TextView textBarcode;

    /**
     * Only bind calls this, and only once every argument has been found non-null.
     */
    private ActivityBarcodeBinding(ConstraintLayout rootView, LinearLayout bonusFooterLayout, LinearLayout bonusValueLayout, ConstraintLayout bonusWrapper, TextView clientName, ImageView imageVelsavan, ImageView imageBarcode, LinearLayout imageWrapper, TextView navHeaderBonusDate, TextView navHeaderBonusDateValue, TextView navHeaderBonusTitle, ImageView navHeaderBonusUpdate, TextView navHeaderBonusValue, ProgressBar navHeaderProgress, TextView textBarcode) {
        this.rootView = rootView;
        this.bonusFooterLayout = bonusFooterLayout;
        this.bonusValueLayout = bonusValueLayout;
        this.bonusWrapper = bonusWrapper;
        this.clientName = clientName;
        this.imageVelsavan = imageVelsavan;
        this.imageBarcode = imageBarcode;
        this.imageWrapper = imageWrapper;
        this.navHeaderBonusDate = navHeaderBonusDate;
        this.navHeaderBonusDateValue = navHeaderBonusDateValue;
        this.navHeaderBonusTitle = navHeaderBonusTitle;
        this.navHeaderBonusUpdate = navHeaderBonusUpdate;
        this.navHeaderBonusValue = navHeaderBonusValue;
        this.navHeaderProgress = navHeaderProgress;
        this.textBarcode = textBarcode;
    }

    /**
     * Returns the concrete ConstraintLayout rather than a plain View, so callers need no cast.
     */
    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityBarcodeBinding inflate(LayoutInflater inflater) {
        // Passes a null parent and false, so the root is neither attached nor given layout params
        // from a parent.
        return inflate(inflater, null, false);
    }

    public static ActivityBarcodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the layout's own root is returned. parent, if given, still
        // lends its layout params. Attachment happens on the next line, so bind gets the inflated
        // root and not parent.
        View root = inflater.inflate(R.layout.activity_barcode, parent, false);
        // When this is true, parent must be non-null, or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityBarcodeBinding bind(View rootView) {
        // Each step writes its ID into id before the search, so a failed search leaves that ID
        // behind for the error. Example: if navHeaderBonusTitle is absent, id is
        // R.id.navHeaderBonusTitle, and the remaining four lookups are skipped.
        int id = R.id.bonusFooterLayout;
        LinearLayout bonusFooterLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.bonusFooterLayout);
        if (bonusFooterLayout != null) {
            id = R.id.bonusValueLayout;
            LinearLayout bonusValueLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.bonusValueLayout);
            if (bonusValueLayout != null) {
                id = R.id.bonusWrapper;
                ConstraintLayout bonusWrapper = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.bonusWrapper);
                if (bonusWrapper != null) {
                    id = R.id.clientName;
                    TextView clientName = (TextView) ViewBindings.findChildViewById(rootView, R.id.clientName);
                    if (clientName != null) {
                        id = R.id.image_velsavan;
                        ImageView imageVelsavan = (ImageView) ViewBindings.findChildViewById(rootView, R.id.image_velsavan);
                        if (imageVelsavan != null) {
                            id = R.id.image_barcode;
                            ImageView imageBarcode = (ImageView) ViewBindings.findChildViewById(rootView, R.id.image_barcode);
                            if (imageBarcode != null) {
                                id = R.id.image_wrapper;
                                LinearLayout imageWrapper = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.image_wrapper);
                                if (imageWrapper != null) {
                                    id = R.id.navHeaderBonusDate;
                                    TextView navHeaderBonusDate = (TextView) ViewBindings.findChildViewById(rootView, R.id.navHeaderBonusDate);
                                    if (navHeaderBonusDate != null) {
                                        id = R.id.navHeaderBonusDateValue;
                                        TextView navHeaderBonusDateValue = (TextView) ViewBindings.findChildViewById(rootView, R.id.navHeaderBonusDateValue);
                                        if (navHeaderBonusDateValue != null) {
                                            id = R.id.navHeaderBonusTitle;
                                            TextView navHeaderBonusTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.navHeaderBonusTitle);
                                            if (navHeaderBonusTitle != null) {
                                                id = R.id.navHeaderBonusUpdate;
                                                ImageView navHeaderBonusUpdate = (ImageView) ViewBindings.findChildViewById(rootView, R.id.navHeaderBonusUpdate);
                                                if (navHeaderBonusUpdate != null) {
                                                    id = R.id.navHeaderBonusValue;
                                                    TextView navHeaderBonusValue = (TextView) ViewBindings.findChildViewById(rootView, R.id.navHeaderBonusValue);
                                                    if (navHeaderBonusValue != null) {
                                                        id = R.id.navHeaderProgress;
                                                        ProgressBar navHeaderProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.navHeaderProgress);
                                                        if (navHeaderProgress != null) {
                                                            id = R.id.text_barcode;
                                                            TextView textBarcode = (TextView) ViewBindings.findChildViewById(rootView, R.id.text_barcode);
                                                            if (textBarcode != null) {
                                                                // Only reached after all fourteen views are found. A
                                                                // root that is not a ConstraintLayout throws
                                                                // ClassCastException here.
                                                                return new ActivityBarcodeBinding((ConstraintLayout) rootView, bonusFooterLayout, bonusValueLayout, bonusWrapper, clientName, imageVelsavan, imageBarcode, imageWrapper, navHeaderBonusDate, navHeaderBonusDateValue, navHeaderBonusTitle, navHeaderBonusUpdate, navHeaderBonusValue, navHeaderProgress, textBarcode);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only a missing view reaches this point. The resource name turns the raw int into a
        // readable name such as "com.velsavan.shop:id/navHeaderProgress" for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view yields an unchecked exception instead of a null binding, so callers
        // cannot hold a half-filled result.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
