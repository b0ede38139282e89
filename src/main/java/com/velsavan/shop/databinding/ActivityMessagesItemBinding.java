/*
 * Binds one message card layout, activity_messages__item, whose root is a MaterialCardView holding
 * title, body and time text views. inflate builds the card and bind wires its three text views.
 * bind throws a NullPointerException naming the first of these views that is absent.
 */
package com.velsavan.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavan.shop.R;
import com.google.android.material.card.MaterialCardView;

public final class ActivityMessagesItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Refers to the same object as rootView, so getRoot() and cardView return the same card.
   */
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView messageBody;

  @NonNull
  public final TextView messageTime;

  @NonNull
  public final TextView messageTitle;

  private ActivityMessagesItemBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardView, @NonNull TextView messageBody,
      @NonNull TextView messageTime, @NonNull TextView messageTitle) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.messageBody = messageBody;
    this.messageTime = messageTime;
    this.messageTitle = messageTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessagesItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessagesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToParent false lets the card pick up the parent's layout
    // params while attachment is decided here.
    View root = inflater.inflate(R.layout.activity_messages__item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMessagesItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The card is the root itself, so unlike the text views it needs no lookup and can never be
      // reported as missing; the cast throws ClassCastException if the root is another view type.
      MaterialCardView cardView = (MaterialCardView) rootView;

      TextView messageBody = ViewBindings.findChildViewById(rootView, R.id.message_body);
      if (messageBody == null) {
        id = R.id.message_body;
        break missingId;
      }
      TextView messageTime = ViewBindings.findChildViewById(rootView, R.id.message_time);
      if (messageTime == null) {
        id = R.id.message_time;
        break missingId;
      }
      TextView messageTitle = ViewBindings.findChildViewById(rootView, R.id.message_title);
      if (messageTitle == null) {
        id = R.id.message_title;
        break missingId;
      }
      return new ActivityMessagesItemBinding((MaterialCardView) rootView, cardView, messageBody,
          messageTime, messageTitle);
    }
    // Example: a layout that has message_body but lacks message_time stops at the second check,
    // and the message names message_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
