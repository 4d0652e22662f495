/*
 * Holds typed references to the views of the layout_dialog_item layout: a ConstraintLayout root
 * with one ShapeableImageView and four MaterialTextView children. Callers either use one of the
 * two inflate methods, which both end in bind, or pass an already inflated view straight to bind.
 * bind looks up each child by id in a fixed order and stops at the first one it cannot find, so
 * every instance it returns has all fields set. dialogItem is the root view itself, the same
 * object that getRoot returns.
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

public final class LayoutDialogItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout dialogItem;

  @NonNull
  public final ShapeableImageView dialogItemBg;

  @NonNull
  public final MaterialTextView dialogItemField1;

  @NonNull
  public final MaterialTextView dialogItemField2;

  @NonNull
  public final MaterialTextView dialogItemField3;

  @NonNull
  public final MaterialTextView dialogItemField4;

  /**
   * Private, so the only instances in this class come from bind after every view has been found.
   */
  private LayoutDialogItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout dialogItem, @NonNull ShapeableImageView dialogItemBg,
      @NonNull MaterialTextView dialogItemField1, @NonNull MaterialTextView dialogItemField2,
      @NonNull MaterialTextView dialogItemField3, @NonNull MaterialTextView dialogItemField4) {
    this.rootView = rootView;
    this.dialogItem = dialogItem;
    this.dialogItemBg = dialogItemBg;
    this.dialogItemField1 = dialogItemField1;
    this.dialogItemField2 = dialogItemField2;
    this.dialogItemField3 = dialogItemField3;
    this.dialogItemField4 = dialogItemField4;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the inflated root itself and not
    // the parent; the parent still supplies layout params, and attaching happens below only when
    // requested.
    View root = inflater.inflate(R.layout.layout_dialog_item, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, because parent is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break out of this block leaves the id of the first
    // missing view for the message after the block.
    missingId: {
      // The root is cast here, before any lookup, so a root that is not a ConstraintLayout fails
      // with ClassCastException even if every child exists.
      ConstraintLayout dialogItem = (ConstraintLayout) rootView;

      id = R.id.dialog_item_bg;
      ShapeableImageView dialogItemBg = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (dialogItemBg == null) {
        break missingId;
      }

      id = R.id.dialog_item_field1;
      MaterialTextView dialogItemField1 = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (dialogItemField1 == null) {
        break missingId;
      }

      id = R.id.dialog_item_field2;
      MaterialTextView dialogItemField2 = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (dialogItemField2 == null) {
        break missingId;
      }

      id = R.id.dialog_item_field3;
      MaterialTextView dialogItemField3 = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (dialogItemField3 == null) {
        break missingId;
      }

      id = R.id.dialog_item_field4;
      MaterialTextView dialogItemField4 = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (dialogItemField4 == null) {
        break missingId;
      }

      return new LayoutDialogItemBinding((ConstraintLayout) rootView, dialogItem, dialogItemBg,
          dialogItemField1, dialogItemField2, dialogItemField3, dialogItemField4);
    }
    // Reached only through a break. For example, if dialog_item_field1 and dialog_item_field3 are
    // both absent, the search stops at field1 and only that resource name appears in the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
