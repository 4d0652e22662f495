/*
 * Holds direct references to the voice overlay's guideline and button views. Both inflate
 * overloads feed the created tree to bind. bind checks both children and throws on the first
 * absent one; otherwise it wraps them together with the root.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityGameVoiceBinding {
  private final ConstraintLayout rootView;

  public final Guideline guideline;

  public final ImageButton voiceButton;

  /**
   * Not looked up by id: bind stores the root here, so voiceLayout and getRoot() return the same
   * object.
   */
  public final ConstraintLayout voiceLayout;

  private ActivityGameVoiceBinding(ConstraintLayout rootView, Guideline guideline,
      ImageButton voiceButton, ConstraintLayout voiceLayout) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.voiceButton = voiceButton;
    this.voiceLayout = voiceLayout;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityGameVoiceBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityGameVoiceBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_game_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityGameVoiceBinding bind(View rootView) {
    int id;
    missingId: {
      // guideline is checked before voice_button, so if both are missing, the error names
      // guideline.
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.voice_button;
      ImageButton voiceButton = ViewBindings.findChildViewById(rootView, id);
      if (voiceButton == null) {
        break missingId;
      }

      // A root of any type other than ConstraintLayout throws ClassCastException at this cast.
      ConstraintLayout voiceLayout = (ConstraintLayout) rootView;

      return new ActivityGameVoiceBinding((ConstraintLayout) rootView, guideline, voiceButton,
          voiceLayout);
    }
    // For example, a missing voice_button yields a message ending in package:id/voice_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
