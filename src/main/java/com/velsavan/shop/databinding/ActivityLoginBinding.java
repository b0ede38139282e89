/*
 * Binds the views of the activity_login layout to typed fields. Both inflate methods inflate the
 * layout detached, optionally attach it, and pass the root to bind. bind finds nine child views in
 * a fixed order and throws at the first one missing, so a returned binding has every field
 * non-null. The root must be a ConstraintLayout, which bind casts to.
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

public final class ActivityLoginBinding implements ViewBinding {
    public final LinearLayoutCompat authForm;
    /**
     * R.id.button_get_code and R.id.text_try are also required by ActivityAuthBinding, so each
     * layout must keep both IDs.
     */
    public final Button buttonGetCode;
    public final Button buttonLogin;
    /**
     * A MaskedEditText, so the layout must use that widget class at R.id.phone_input, or the cast
     * in bind throws ClassCastException.
     */
    public final MaskedEditText phoneInput;
    private final ConstraintLayout rootView;
    public final TextInputEditText smsInput;
    public final TextInputLayout textFieldPhone;
    public final TextInputLayout textFieldSms;
    public final TextView textPhoneMessage;
    public final TextView textTry;

    /**
     * Private, so instances come only from bind after every view has been found.
     */
    private ActivityLoginBinding(ConstraintLayout rootView, LinearLayoutCompat authForm, Button buttonGetCode, Button buttonLogin, MaskedEditText phoneInput, TextInputEditText smsInput, TextInputLayout textFieldPhone, TextInputLayout textFieldSms, TextView textPhoneMessage, TextView textTry) {
        this.rootView = rootView;
        this.authForm = authForm;
        this.buttonGetCode = buttonGetCode;
        this.buttonLogin = buttonLogin;
        this.phoneInput = phoneInput;
        this.smsInput = smsInput;
        this.textFieldPhone = textFieldPhone;
        this.textFieldSms = textFieldSms;
        this.textPhoneMessage = textPhoneMessage;
        this.textTry = textTry;
    }

    /**
     * Returns the concrete ConstraintLayout so callers need no cast.
     */
    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        // Null parent and false mean no layout params from a parent and no attachment; the caller
        // places getRoot() itself.
        return inflate(inflater, null, false);
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the layout's own root is returned even when parent is given.
        // parent then only supplies layout params.
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        // With attachToParent true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityLoginBinding bind(View rootView) {
        // id is set before each lookup, so at a failure it names that view. Example: if
        // phone_input is missing, id is R.id.phone_input and the five later lookups are skipped.
        int id = R.id.authForm;
        LinearLayoutCompat authForm = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, R.id.authForm);
        if (authForm != null) {
            id = R.id.button_get_code;
            Button buttonGetCode = (Button) ViewBindings.findChildViewById(rootView, R.id.button_get_code);
            if (buttonGetCode != null) {
                id = R.id.button_login;
                Button buttonLogin = (Button) ViewBindings.findChildViewById(rootView, R.id.button_login);
                if (buttonLogin != null) {
                    id = R.id.phone_input;
                    MaskedEditText phoneInput = (MaskedEditText) ViewBindings.findChildViewById(rootView, R.id.phone_input);
                    if (phoneInput != null) {
                        id = R.id.sms_input;
                        TextInputEditText smsInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, R.id.sms_input);
                        if (smsInput != null) {
                            id = R.id.textFieldPhone;
                            TextInputLayout textFieldPhone = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.textFieldPhone);
                            if (textFieldPhone != null) {
                                id = R.id.textFieldSms;
                                TextInputLayout textFieldSms = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.textFieldSms);
                                if (textFieldSms != null) {
                                    id = R.id.textPhoneMessage;
                                    TextView textPhoneMessage = (TextView) ViewBindings.findChildViewById(rootView, R.id.textPhoneMessage);
                                    if (textPhoneMessage != null) {
                                        id = R.id.text_try;
                                        TextView textTry = (TextView) ViewBindings.findChildViewById(rootView, R.id.text_try);
                                        if (textTry != null) {
                                            // Only reached after all nine lookups succeed. A root
                                            // that is not a ConstraintLayout throws
                                            // ClassCastException here.
                                            return new ActivityLoginBinding((ConstraintLayout) rootView, authForm, buttonGetCode, buttonLogin, phoneInput, smsInput, textFieldPhone, textFieldSms, textPhoneMessage, textTry);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only a missing view gets here. The message gives its resource name, such as
        // "com.velsavan.shop:id/sms_input".
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view raises an unchecked exception rather than returning null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
