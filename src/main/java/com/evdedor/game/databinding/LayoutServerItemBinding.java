/*
 * Holds typed references to the views of the layout_server_item layout: a ConstraintLayout root
 * containing a nested ConstraintLayout, five MaterialTextViews and a ShapeableImageView. The
 * inflate methods create the view tree and delegate to bind, which can also bind an existing item
 * view. bind resolves each child by id in a fixed order and throws at the first one that is
 * missing. serverItem is the root view itself, while serverLayout is a separate ConstraintLayout
 * found by its own id.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class LayoutServerItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView serverAddress;

  @NonNull
  public final MaterialTextView serverGamemode;

  @NonNull
  public final ConstraintLayout serverItem;

  @NonNull
  public final MaterialTextView serverLanguage;

  @NonNull
  public final ConstraintLayout serverLayout;

  @NonNull
  public final MaterialTextView serverName;

  @NonNull
  public final ShapeableImageView serverPassword;

  @NonNull
  public final MaterialTextView serverPlayers;

  /**
   * Private, so instances come only from bind after all seven lookups have succeeded.
   */
  private LayoutServerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView serverAddress, @NonNull MaterialTextView serverGamemode,
      @NonNull ConstraintLayout serverItem, @NonNull MaterialTextView serverLanguage,
      @NonNull ConstraintLayout serverLayout, @NonNull MaterialTextView serverName,
      @NonNull ShapeableImageView serverPassword, @NonNull MaterialTextView serverPlayers) {
    this.rootView = rootView;
    this.serverAddress = serverAddress;
    this.serverGamemode = serverGamemode;
    this.serverItem = serverItem;
    this.serverLanguage = serverLanguage;
    this.serverLayout = serverLayout;
    this.serverName = serverName;
    this.serverPassword = serverPassword;
    this.serverPlayers = serverPlayers;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutServerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the item root gets no container layout params and is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutServerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the item root; the parent, if any, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.layout_server_item, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutServerItemBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so a break hands the failing id to the message after the
    // block.
    missingId: {
      id = R.id.server_address;
      MaterialTextView serverAddress = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (serverAddress == null) {
        break missingId;
      }

      id = R.id.server_gamemode;
      MaterialTextView serverGamemode = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (serverGamemode == null) {
        break missingId;
      }

      // The root is cast between lookups, so a root that is not a ConstraintLayout fails with
      // ClassCastException only after server_address and server_gamemode have been found; if
      // either of those is missing, that is reported first.
      ConstraintLayout serverItem = (ConstraintLayout) rootView;

      id = R.id.server_language;
      MaterialTextView serverLanguage = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (serverLanguage == null) {
        break missingId;
      }

      // server_layout is looked up among the root's children, so it refers to a view other than
      // serverItem even though both are ConstraintLayouts.
      id = R.id.server_layout;
      ConstraintLayout serverLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (serverLayout == null) {
        break missingId;
      }

      id = R.id.server_name;
      MaterialTextView serverName = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (serverName == null) {
        break missingId;
      }

      id = R.id.server_password;
      ShapeableImageView serverPassword = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (serverPassword == null) {
        break missingId;
      }

      id = R.id.server_players;
      MaterialTextView serverPlayers = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (serverPlayers == null) {
        break missingId;
      }

      return new LayoutServerItemBinding((ConstraintLayout) rootView, serverAddress, serverGamemode,
          serverItem, serverLanguage, serverLayout, serverName, serverPassword, serverPlayers);
    }
    // For example, if server_password and server_players are both absent, the search stops at
    // server_password and only that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
