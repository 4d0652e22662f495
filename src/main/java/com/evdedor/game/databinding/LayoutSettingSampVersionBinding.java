/*
 * Wraps the layout_setting_samp_version layout, whose root is a single MaterialTextView with no
 * children to resolve. Both inflate methods end in bind, which rejects a null view and casts it to
 * MaterialTextView.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

public final class LayoutSettingSampVersionBinding {
  @NonNull
  private final MaterialTextView rootView;

  private LayoutSettingSampVersionBinding(@NonNull MaterialTextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public MaterialTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingSampVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSettingSampVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the text view itself; addView below runs only on
    // request, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_setting_samp_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingSampVersionBinding bind(@NonNull View rootView) {
    // Checked explicitly even though the parameter is annotated NonNull, so a null view fails with
    // the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a MaterialTextView throws ClassCastException here.
    return new LayoutSettingSampVersionBinding((MaterialTextView) rootView);
  }
}
