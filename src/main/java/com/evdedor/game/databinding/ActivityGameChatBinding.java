/*
 * Binds the activity_game_chat layout: bind finds the chat LinearLayout and the recyclerview_chat
 * RecyclerView under a RelativeLayout root, and inflate inflates the layout before delegating to
 * bind.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityGameChatBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout chat;

  /**
   * Refers to the root itself, not to a child found by id.
   */
  @NonNull
  public final RelativeLayout chatLayout;

  @NonNull
  public final RecyclerView recyclerviewChat;

  private ActivityGameChatBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout chat,
      @NonNull RelativeLayout chatLayout, @NonNull RecyclerView recyclerviewChat) {
    this.rootView = rootView;
    this.chat = chat;
    this.chatLayout = chatLayout;
    this.recyclerviewChat = recyclerviewChat;
  }

  /**
   * Returns the same object that is stored in chatLayout.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGameChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; attachment, when requested, is a separate addView call that needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_game_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGameChatBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order chat, then recyclerview_chat; id keeps the last one tried, so the
    // message names the view that was missing.
    missingId: {
      id = R.id.chat;
      LinearLayout chat = ViewBindings.findChildViewById(rootView, id);
      if (chat == null) {
        break missingId;
      }

      // Casting here means a root that is not a RelativeLayout fails with ClassCastException only
      // after chat was found.
      RelativeLayout chatLayout = (RelativeLayout) rootView;

      id = R.id.recyclerview_chat;
      RecyclerView recyclerviewChat = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewChat == null) {
        break missingId;
      }

      return new ActivityGameChatBinding((RelativeLayout) rootView, chat, chatLayout,
          recyclerviewChat);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
