/*
 * Wraps the layout_setting_aspect_ratio layout, whose root is a single MaterialTextView with no
 * child views to look up. The inflate methods create the view and pass it to bind, which only
 * checks for null and casts it.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

public final class LayoutSettingAspectRatioBinding {
  @NonNull
  private final MaterialTextView rootView;

  private LayoutSettingAspectRatioBinding(@NonNull MaterialTextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public MaterialTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingAspectRatioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSettingAspectRatioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false, so the inflater returns the text view itself; addView below runs
    // only when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.layout_setting_aspect_ratio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingAspectRatioBinding bind(@NonNull View rootView) {
    // An explicit check despite the NonNull annotation, so a null argument fails with the message
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than MaterialTextView fails here with ClassCastException.
    return new LayoutSettingAspectRatioBinding((MaterialTextView) rootView);
  }
}
