/*
 * Binds the views of the activity_auth layout to typed fields, so callers can reach them without
 * repeated lookups. Callers either use one of the two inflate methods, which both end in bind, or
 * pass an already inflated root straight to bind. bind looks up thirteen child views in a fixed
 * order and stops at the first one that is absent by throwing, so a returned binding has every
 * field non-null. The root must be a ConstraintLayout, because bind casts it to that type.
 */
package com.velsavan.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.velsavan.shop.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The fields are final and set only by the private constructor, so one instance stays tied to the
 * single view tree it was built from.
 */
public final class ActivityAuthBinding implements ViewBinding {
    public final Button buttonAuth;
    /**
     * R.id.button_get_code is also required by ActivityLoginBinding, so renaming that ID means
     * updating both layouts.
     */
    public final Button buttonGetCode;
    public final TextInputLayout newNameLayout;
    public final TextInputEditText newNameText;
    public final TextInputLayout newPhoneLayout;
    /**
     * Typed as MaskedEditText, so the layout must declare that widget class at this ID, or the
     * cast in bind throws ClassCastException.
     */
    public final MaskedEditText newPhoneText;
    public final TextInputLayout newSmsLayout;
    public final TextInputEditText newSmsText;
    public final TextInputLayout newSurNameLayout;
    public final TextInputEditText newSurNameText;
    public final LinearLayoutCompat regForm;
    /**
     * This is the same object that was passed to bind, now held as a ConstraintLayout and exposed
     * only through getRoot.
     */
    private final ConstraintLayout rootView;
    public final TextView textPhoneMessageAuth;
    public final TextView textTry;

    /**
     * The constructor is private, so bind is the only route to an instance, and bind calls it only
     * after every lookup has succeeded.
     */
    private ActivityAuthBinding(ConstraintLayout rootView, Button buttonAuth, Button buttonGetCode, TextInputLayout newNameLayout, TextInputEditText newNameText, TextInputLayout newPhoneLayout, MaskedEditText newPhoneText, TextInputLayout newSmsLayout, TextInputEditText newSmsText, TextInputLayout newSurNameLayout, TextInputEditText newSurNameText, LinearLayoutCompat regForm, TextView textPhoneMessageAuth, TextView textTry) {
        this.rootView = rootView;
        this.buttonAuth = buttonAuth;
        this.buttonGetCode = buttonGetCode;
        this.newNameLayout = newNameLayout;
        this.newNameText = newNameText;
        this.newPhoneLayout = newPhoneLayout;
        this.newPhoneText = newPhoneText;
        this.newSmsLayout = newSmsLayout;
        this.newSmsText = newSmsText;
        this.newSurNameLayout = newSurNameLayout;
        this.newSurNameText = newSurNameText;
        this.regForm = regForm;
        this.textPhoneMessageAuth = textPhoneMessageAuth;
        this.textTry = textTry;
    }

    /**
     * Narrows ViewBinding.getRoot to ConstraintLayout, so callers get the concrete type without
     * casting.
     */
    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityAuthBinding inflate(LayoutInflater inflater) {
        // With no parent, the inflater has nothing to build layout params from, and nothing gets
        // attached; the caller places getRoot() itself.
        return inflate(inflater, null, false);
    }

    public static ActivityAuthBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that inflate returns the layout's own root rather than parent.
        // parent is still passed so it can supply layout params. Attaching is then done by hand,
        // which keeps bind receiving the right view.
        View root = inflater.inflate(R.layout.activity_auth, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityAuthBinding bind(View rootView) {
        // id is overwritten before each lookup, so after a null result it names exactly the view
        // that was missing. Example: if button_auth is found but button_get_code is not, id is
        // R.id.button_get_code at the throw, and the other eleven lookups never run.
        int id = R.id.button_auth;
        Button buttonAuth = (Button) ViewBindings.findChildViewById(rootView, R.id.button_auth);
        if (buttonAuth != null) {
            id = R.id.button_get_code;
            Button buttonGetCode = (Button) ViewBindings.findChildViewById(rootView, R.id.button_get_code);
            if (buttonGetCode != null) {
                id = R.id.newNameLayout;
                TextInputLayout newNameLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.newNameLayout);
                if (newNameLayout != null) {
                    id = R.id.newNameText;
                    TextInputEditText newNameText = (TextInputEditText) ViewBindings.findChildViewById(rootView, R.id.newNameText);
                    if (newNameText != null) {
                        id = R.id.newPhoneLayout;
                        TextInputLayout newPhoneLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.newPhoneLayout);
                        if (newPhoneLayout != null) {
                            id = R.id.newPhoneText;
                            MaskedEditText newPhoneText = (MaskedEditText) ViewBindings.findChildViewById(rootView, R.id.newPhoneText);
                            if (newPhoneText != null) {
                                id = R.id.newSmsLayout;
                                TextInputLayout newSmsLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.newSmsLayout);
                                if (newSmsLayout != null) {
                                    id = R.id.newSmsText;
                                    TextInputEditText newSmsText = (TextInputEditText) ViewBindings.findChildViewById(rootView, R.id.newSmsText);
                                    if (newSmsText != null) {
                                        id = R.id.newSurNameLayout;
                                        TextInputLayout newSurNameLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.newSurNameLayout);
                                        if (newSurNameLayout != null) {
                                            id = R.id.newSurNameText;
                                            TextInputEditText newSurNameText = (TextInputEditText) ViewBindings.findChildViewById(rootView, R.id.newSurNameText);
                                            if (newSurNameText != null) {
                                                id = R.id.regForm;
                                                LinearLayoutCompat regForm = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, R.id.regForm);
                                                if (regForm != null) {
                                                    id = R.id.textPhoneMessageAuth;
                                                    TextView textPhoneMessageAuth = (TextView) ViewBindings.findChildViewById(rootView, R.id.textPhoneMessageAuth);
                                                    if (textPhoneMessageAuth != null) {
                                                        id = R.id.text_try;
                                                        TextView textTry = (TextView) ViewBindings.findChildViewById(rootView, R.id.text_try);
                                                        if (textTry != null) {
                                                            // Only reached after all thirteen lookups succeed.
                                                            // The cast throws ClassCastException if the layout's
                                                            // root is not a ConstraintLayout.
                                                            return new ActivityAuthBinding((ConstraintLayout) rootView, buttonAuth, buttonGetCode, newNameLayout, newNameText, newPhoneLayout, newPhoneText, newSmsLayout, newSmsText, newSurNameLayout, newSurNameText, regForm, textPhoneMessageAuth, textTry);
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
        // Reached only when some lookup returned null. The message carries the full resource name,
        // e.g. "com.velsavan.shop:id/text_try" when only that view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view ends in an unchecked exception, so callers never receive a partly filled
        // binding or a null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
