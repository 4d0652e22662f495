/*
 * Holds direct references to the views of the loading-screen layout, so callers need not look them
 * up by id. Both inflate overloads build the view tree and pass it to bind. bind finds each
 * required child and throws if one is absent; otherwise it wraps them in an instance whose fields
 * never change.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityGameLoadingscreenBinding {
  private final ConstraintLayout rootView;

  public final ImageView imageView3;

  public final ProgressBar progressBar3;

  public final MaterialTextView servername;

  private ActivityGameLoadingscreenBinding(ConstraintLayout rootView,
      ImageView imageView3, ProgressBar progressBar3, MaterialTextView servername) {
    this.rootView = rootView;
    this.imageView3 = imageView3;
    this.progressBar3 = progressBar3;
    this.servername = servername;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityGameLoadingscreenBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityGameLoadingscreenBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflate always passes false, so the parent only supplies layout parameters. Attaching by
    // hand lets bind receive the inflated root rather than the parent. When attachToParent is
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_game_loadingscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityGameLoadingscreenBinding bind(View rootView) {
    int id;
    // id keeps the last id tried, so breaking out of this block reports exactly the view that was
    // not found.
    missingId: {
      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.progressBar3;
      ProgressBar progressBar3 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar3 == null) {
        break missingId;
      }

      id = R.id.servername;
      MaterialTextView servername = ViewBindings.findChildViewById(rootView, id);
      if (servername == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type throws ClassCastException here.
      return new ActivityGameLoadingscreenBinding((ConstraintLayout) rootView, imageView3,
          progressBar3, servername);
    }
    // For example, if progressBar3 is absent, id still holds R.id.progressBar3, and the message
    // ends with a name of the form package:id/progressBar3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
