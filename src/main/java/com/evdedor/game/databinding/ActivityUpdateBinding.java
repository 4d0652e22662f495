/*
 * Wraps the activity_update layout so callers reach its thirteen named views through typed final
 * fields instead of repeated ID lookups. Callers either inflate, which builds the tree from
 * R.layout.activity_update and passes it to bind, or call bind on a tree they already hold. bind
 * resolves every child once and hands them, with the ConstraintLayout root, to the private
 * constructor. Every field is final, so each one keeps pointing at the view found during bind even
 * if that view is later replaced in the tree.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityUpdateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView ahahaha;

  @NonNull
  public final View darkOverlay;

  @NonNull
  public final Guideline endLine;

  @NonNull
  public final MaterialTextView filename;

  @NonNull
  public final ShapeableImageView icon;

  @NonNull
  public final MaterialTextView infoText;

  @NonNull
  public final MaterialTextView progress;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialTextView secondTitleText;

  @NonNull
  public final MaterialTextView size;

  @NonNull
  public final Guideline startLine;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final MaterialTextView updateState;

  /**
   * Only stores references and checks nothing, so the non-null promise on each field depends on
   * bind having rejected every null lookup first.
   */
  private ActivityUpdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView ahahaha, @NonNull View darkOverlay, @NonNull Guideline endLine,
      @NonNull MaterialTextView filename, @NonNull ShapeableImageView icon,
      @NonNull MaterialTextView infoText, @NonNull MaterialTextView progress,
      @NonNull ProgressBar progressBar, @NonNull MaterialTextView secondTitleText,
      @NonNull MaterialTextView size, @NonNull Guideline startLine,
      @NonNull MaterialTextView titleText, @NonNull MaterialTextView updateState) {
    this.rootView = rootView;
    this.ahahaha = ahahaha;
    this.darkOverlay = darkOverlay;
    this.endLine = endLine;
    this.filename = filename;
    this.icon = icon;
    this.infoText = infoText;
    this.progress = progress;
    this.progressBar = progressBar;
    this.secondTitleText = secondTitleText;
    this.size = size;
    this.startLine = startLine;
    this.titleText = titleText;
    this.updateState = updateState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout params from a
    // container and the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; a non-null parent only lets it build layout
    // params suited to that container, and any attaching happens separately below.
    View root = inflater.inflate(R.layout.activity_update, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdateBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Any null lookup breaks out of this labelled block with id still holding the failing ID,
    // which the code after the block turns into the error. Reaching the return means all thirteen
    // lookups succeeded.
    missingId: {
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

      id = R.id.filename;
      MaterialTextView filename = ViewBindings.findChildViewById(rootView, id);
      if (filename == null) {
        break missingId;
      }

      id = R.id.icon;
      ShapeableImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.info_text;
      MaterialTextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.progress;
      MaterialTextView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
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

      id = R.id.size;
      MaterialTextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      id = R.id.start_line;
      Guideline startLine = ViewBindings.findChildViewById(rootView, id);
      if (startLine == null) {
        break missingId;
      }

      id = R.id.title_text;
      MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.update_state;
      MaterialTextView updateState = ViewBindings.findChildViewById(rootView, id);
      if (updateState == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the view passed to bind is not a ConstraintLayout,
      // even if every child was found.
      return new ActivityUpdateBinding((ConstraintLayout) rootView, ahahaha, darkOverlay, endLine,
          filename, icon, infoText, progress, progressBar, secondTitleText, size, startLine,
          titleText, updateState);
    }
    // Turns the numeric ID into its full resource name. For example, with ahahaha present but
    // dark_overlay absent, the message ends in ":id/dark_overlay".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
