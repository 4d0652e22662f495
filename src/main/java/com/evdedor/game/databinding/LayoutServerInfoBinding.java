/*
 * Holds typed references to the views of the layout_server_info layout: a MaterialCardView root
 * with two buttons, a divider, nickname and password inputs, each a TextInputLayout paired with
 * its TextInputEditText, and five MaterialTextViews. The inflate methods create this tree and pass
 * it to bind, which can also be called on a view inflated elsewhere. bind resolves all twelve
 * children by id, one after another in a fixed order, and stops at the first one it cannot find.
 * Because of that, a returned instance never has a null field, and callers can use every view
 * without checking it.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class LayoutServerInfoBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton connectButton;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final TextInputLayout nicknameInput;

  @NonNull
  public final TextInputEditText nicknameInputText;

  @NonNull
  public final TextInputLayout passwordInput;

  @NonNull
  public final TextInputEditText passwordInputText;

  @NonNull
  public final MaterialTextView serverAddress;

  @NonNull
  public final MaterialTextView serverGamemode;

  @NonNull
  public final MaterialTextView serverLanguage;

  @NonNull
  public final MaterialTextView serverName;

  @NonNull
  public final MaterialTextView serverPlayers;

  /**
   * Private, so the only instances are made by bind after all twelve lookups have succeeded.
   */
  private LayoutServerInfoBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton connectButton, @NonNull MaterialButton deleteButton,
      @NonNull MaterialDivider divider, @NonNull TextInputLayout nicknameInput,
      @NonNull TextInputEditText nicknameInputText, @NonNull TextInputLayout passwordInput,
      @NonNull TextInputEditText passwordInputText, @NonNull MaterialTextView serverAddress,
      @NonNull MaterialTextView serverGamemode, @NonNull MaterialTextView serverLanguage,
      @NonNull MaterialTextView serverName, @NonNull MaterialTextView serverPlayers) {
    this.rootView = rootView;
    this.connectButton = connectButton;
    this.deleteButton = deleteButton;
    this.divider = divider;
    this.nicknameInput = nicknameInput;
    this.nicknameInputText = nicknameInputText;
    this.passwordInput = passwordInput;
    this.passwordInputText = passwordInputText;
    this.serverAddress = serverAddress;
    this.serverGamemode = serverGamemode;
    this.serverLanguage = serverLanguage;
    this.serverName = serverName;
    this.serverPlayers = serverPlayers;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutServerInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the card's root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutServerInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false the inflater returns the card root; the parent only decides its
    // layout params, and addView below does the attaching when attachToParent asks for it.
    View root = inflater.inflate(R.layout.layout_server_info, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutServerInfoBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being resolved, so breaking out of this block passes the failing id
    // on to the exception message.
    missingId: {
      id = R.id.connect_button;
      MaterialButton connectButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      MaterialButton deleteButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.divider;
      MaterialDivider divider = (MaterialDivider) ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Each input is bound as two views, the TextInputLayout and the TextInputEditText inside it,
      // with one lookup for each; either one missing is reported on its own.
      id = R.id.nickname_input;
      TextInputLayout nicknameInput = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (nicknameInput == null) {
        break missingId;
      }

      id = R.id.nickname_input_text;
      TextInputEditText nicknameInputText = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (nicknameInputText == null) {
        break missingId;
      }

      id = R.id.password_input;
      TextInputLayout passwordInput = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.password_input_text;
      TextInputEditText passwordInputText = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (passwordInputText == null) {
        break missingId;
      }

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

      id = R.id.server_language;
      MaterialTextView serverLanguage = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (serverLanguage == null) {
        break missingId;
      }

      id = R.id.server_name;
      MaterialTextView serverName = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (serverName == null) {
        break missingId;
      }

      id = R.id.server_players;
      MaterialTextView serverPlayers = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (serverPlayers == null) {
        break missingId;
      }

      // The root is cast to MaterialCardView only once all twelve children are found, so a missing
      // child is reported before a wrong root type raises ClassCastException.
      return new LayoutServerInfoBinding((MaterialCardView) rootView, connectButton, deleteButton,
          divider, nicknameInput, nicknameInputText, passwordInput, passwordInputText, serverAddress,
          serverGamemode, serverLanguage, serverName, serverPlayers);
    }
    // Only the first missing id in lookup order is named. For example, if password_input_text and
    // server_name are both absent, the message names password_input_text and server_name is never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
