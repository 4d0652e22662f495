/*
 * Holds typed references to the views of the layout_server_add layout: a ConstraintLayout root
 * with a button, a title, a text input layout with its edit text, and a divider. Both inflate
 * methods create the views and delegate to bind; bind also accepts a view that is already
 * inflated. bind finds the five children by id in a fixed order and throws at the first one that
 * is missing, so a returned instance has all fields set.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class LayoutServerAddBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton addServer;

  @NonNull
  public final MaterialTextView addServerTitle;

  @NonNull
  public final TextInputLayout addressInput;

  @NonNull
  public final TextInputEditText addressInputText;

  @NonNull
  public final MaterialDivider divider;

  /**
   * Private, so instances are created only by bind after all five views have been found.
   */
  private LayoutServerAddBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton addServer, @NonNull MaterialTextView addServerTitle,
      @NonNull TextInputLayout addressInput, @NonNull TextInputEditText addressInputText,
      @NonNull MaterialDivider divider) {
    this.rootView = rootView;
    this.addServer = addServer;
    this.addServerTitle = addServerTitle;
    this.addressInput = addressInput;
    this.addressInputText = addressInputText;
    this.divider = divider;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutServerAddBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutServerAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so it returns the layout root; any attaching is done by
    // the explicit addView below.
    View root = inflater.inflate(R.layout.layout_server_add, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutServerAddBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves behind exactly the id that failed.
    missingId: {
      id = R.id.add_server;
      MaterialButton addServer = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (addServer == null) {
        break missingId;
      }

      id = R.id.add_server_title;
      MaterialTextView addServerTitle = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (addServerTitle == null) {
        break missingId;
      }

      // addressInput and addressInputText are looked up separately, each by its own id, and either
      // one missing stops the binding.
      id = R.id.address_input;
      TextInputLayout addressInput = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (addressInput == null) {
        break missingId;
      }

      id = R.id.address_input_text;
      TextInputEditText addressInputText = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (addressInputText == null) {
        break missingId;
      }

      id = R.id.divider;
      MaterialDivider divider = (MaterialDivider) ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The cast to ConstraintLayout comes after all lookups, so a missing child is reported
      // before a root of the wrong type.
      return new LayoutServerAddBinding((ConstraintLayout) rootView, addServer, addServerTitle,
          addressInput, addressInputText, divider);
    }
    // For example, if add_server_title and divider are both missing, the search stops at
    // add_server_title and only that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
