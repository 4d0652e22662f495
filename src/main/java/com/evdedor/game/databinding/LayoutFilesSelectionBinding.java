/*
 * Holds typed references to the views of the layout_files_selection layout: a CardView root with a
 * MaterialDivider, a MaterialTextView and two MaterialButtons. Both inflate methods create the
 * view tree and pass it to bind; bind can also take a view that was inflated elsewhere. bind finds
 * the four children by id in a fixed order and gives up at the first one that is missing, so a
 * returned instance never holds a null field.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class LayoutFilesSelectionBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final MaterialButton fullButton;

  @NonNull
  public final MaterialTextView gameFilesSelection;

  @NonNull
  public final MaterialButton liteButton;

  /**
   * Private, so instances come only from bind once all four children have been found.
   */
  private LayoutFilesSelectionBinding(@NonNull CardView rootView, @NonNull MaterialDivider divider,
      @NonNull MaterialButton fullButton, @NonNull MaterialTextView gameFilesSelection,
      @NonNull MaterialButton liteButton) {
    this.rootView = rootView;
    this.divider = divider;
    this.fullButton = fullButton;
    this.gameFilesSelection = gameFilesSelection;
    this.liteButton = liteButton;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFilesSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFilesSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes the inflater return the CardView root; the parent,
    // if given, only shapes its layout params.
    View root = inflater.inflate(R.layout.layout_files_selection, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFilesSelectionBinding bind(@NonNull View rootView) {
    int id;
    // A break from this block carries the last assigned id to the error message below, which names
    // the first view that could not be found.
    missingId: {
      id = R.id.divider;
      MaterialDivider divider = (MaterialDivider) ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.full_button;
      MaterialButton fullButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (fullButton == null) {
        break missingId;
      }

      id = R.id.game_files_selection;
      MaterialTextView gameFilesSelection = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (gameFilesSelection == null) {
        break missingId;
      }

      id = R.id.lite_button;
      MaterialButton liteButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (liteButton == null) {
        break missingId;
      }

      // The root is cast to CardView only after every lookup succeeds, so a missing child is
      // reported before a wrong root type would show up as ClassCastException.
      return new LayoutFilesSelectionBinding((CardView) rootView, divider, fullButton,
          gameFilesSelection, liteButton);
    }
    // For example, with both lite_button and divider absent, divider is checked first and is the
    // only name reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
