/*
 * Holds a typed reference to the single message text view of the layout_chat_item layout, whose
 * root is a LinearLayout. The inflate methods build the layout and pass its root to bind. bind
 * finds the text view by ID or throws NullPointerException naming the missing ID.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class LayoutChatItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView textviewMessage;

  private LayoutChatItemBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialTextView textviewMessage) {
    this.rootView = rootView;
    this.textviewMessage = textviewMessage;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChatItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChatItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_chat_item, parent, false);
    // Precondition: attachToParent true requires a non-null parent. The root is added before bind,
    // so it stays attached if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChatItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in "id" for the error below.
    int id;
    // With one required view, the block has a single break. Reaching the code after it means
    // textview_message was not found.
    missingId: {
      id = R.id.textview_message;
      MaterialTextView textviewMessage = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (textviewMessage == null) {
        break missingId;
      }

      // The root is cast only after the child is found, so a root that is not a LinearLayout
      // throws ClassCastException here.
      return new LayoutChatItemBinding((LinearLayout) rootView, textviewMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
