/*
 * Holds direct references to the views of the splash layout: title and info texts, an icon, a
 * progress bar, three guidelines, a dark overlay and an OpenGL surface. Both inflate overloads
 * build the tree and pass it to bind. bind resolves all eleven children in declaration order and
 * throws on the first one that is absent; otherwise it returns an instance with final fields. No
 * field is the root itself; the root is reached only through getRoot().
 */
package com.evdedor.game.databinding;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class ActivitySplashBinding {
  private final ConstraintLayout rootView;

  public final MaterialTextView ahahaha;

  /**
   * Typed as plain View, so any view class with the dark_overlay id satisfies bind.
   */
  public final View darkOverlay;

  public final Guideline endLine;

  public final ShapeableImageView icon;

  public final Guideline iconTopLine;

  public final MaterialTextView infoText;

  public final ProgressBar progressBar;

  public final MaterialTextView secondTitleText;

  public final Guideline startLine;

  /**
   * The view found under R.id.surface must be a GLSurfaceView or a subclass. Otherwise assigning
   * it to this typed local in bind throws ClassCastException.
   */
  public final GLSurfaceView surface;

  public final MaterialTextView titleText;

  private ActivitySplashBinding(ConstraintLayout rootView, MaterialTextView ahahaha,
      View darkOverlay, Guideline endLine, ShapeableImageView icon,
      Guideline iconTopLine, MaterialTextView infoText, ProgressBar progressBar,
      MaterialTextView secondTitleText, Guideline startLine, GLSurfaceView surface,
      MaterialTextView titleText) {
    this.rootView = rootView;
    this.ahahaha = ahahaha;
    this.darkOverlay = darkOverlay;
    this.endLine = endLine;
    this.icon = icon;
    this.iconTopLine = iconTopLine;
    this.infoText = infoText;
    this.progressBar = progressBar;
    this.secondTitleText = secondTitleText;
    this.startLine = startLine;
    this.surface = surface;
    this.titleText = titleText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivitySplashBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySplashBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attach is left false so that bind is given the inflated root. Attaching by hand afterwards
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivitySplashBinding bind(View rootView) {
    int id;
    // Each lookup sets id before it searches, so a break reports the view being looked for at that
    // moment.
    missingId: {
      // Lookups go ahahaha, dark_overlay, end_line, icon, icon_top_line, info_text, progressBar,
      // second_title_text, start_line, surface, title_text; the earliest missing one wins.
      id = R.id.ahahaha;
      MaterialTextView ahahaha = ViewBindings.findChildViewById(rootView, id);
      if (ahahaha == null) {
        break missingId;
      }

      id = R.id.dark_overlay;
      View darkOverlay = ViewBindings.findChildViewById(rootView, id);
      if (darkOverlay == null) {
        break missingId;
      }

      id = R.id.end_line;
      Guideline endLine = ViewBindings.findChildViewById(rootView, id);
      if (endLine == null) {
        break missingId;
      }

      id = R.id.icon;
      ShapeableImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon_top_line;
      Guideline iconTopLine = ViewBindings.findChildViewById(rootView, id);
      if (iconTopLine == null) {
        break missingId;
      }

      id = R.id.info_text;
      MaterialTextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.second_title_text;
      MaterialTextView secondTitleText = ViewBindings.findChildViewById(rootView, id);
      if (secondTitleText == null) {
        break missingId;
      }

      id = R.id.start_line;
      Guideline startLine = ViewBindings.findChildViewById(rootView, id);
      if (startLine == null) {
        break missingId;
      }

      id = R.id.surface;
      GLSurfaceView surface = ViewBindings.findChildViewById(rootView, id);
      if (surface == null) {
        break missingId;
      }

      id = R.id.title_text;
      MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // This runs only after all eleven lookups succeed; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new ActivitySplashBinding((ConstraintLayout) rootView, ahahaha, darkOverlay, endLine,
          icon, iconTopLine, infoText, progressBar, secondTitleText, startLine, surface, titleText);
    }
    // If start_line and title_text were both absent, the loop would stop at start_line, so the
    // message would end with package:id/start_line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
