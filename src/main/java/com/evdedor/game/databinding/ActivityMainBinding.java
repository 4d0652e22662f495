/*
 * Holds direct references to the views of the main menu layout: a text view, an image, a card and
 * three image buttons, each in its own container. Both inflate overloads create the view tree and
 * pass it to bind. bind resolves all nine required children in a fixed order and throws on the
 * first one absent. Otherwise it returns an instance whose public final fields stay fixed for its
 * life. Callers pass getRoot() to the host for display and then use the fields.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityMainBinding {
  /**
   * The root view passed to bind; it must be a ConstraintLayout for bind to succeed.
   */
  private final ConstraintLayout rootView;

  public final MaterialTextView ahahaha;

  public final ShapeableImageView homeButton;

  public final LinearLayout homeButtonContainer;

  public final LinearLayout menuButtonContainer;

  public final MaterialCardView navBg;

  public final ShapeableImageView playButton;

  public final ShapeableImageView settingsButton;

  public final LinearLayout settingsButtonContainer;

  public final ShapeableImageView shapeableImageView;

  private ActivityMainBinding(ConstraintLayout rootView, MaterialTextView ahahaha,
      ShapeableImageView homeButton, LinearLayout homeButtonContainer,
      LinearLayout menuButtonContainer, MaterialCardView navBg,
      ShapeableImageView playButton, ShapeableImageView settingsButton,
      LinearLayout settingsButtonContainer, ShapeableImageView shapeableImageView) {
    this.rootView = rootView;
    this.ahahaha = ahahaha;
    this.homeButton = homeButton;
    this.homeButtonContainer = homeButtonContainer;
    this.menuButtonContainer = menuButtonContainer;
    this.navBg = navBg;
    this.playButton = playButton;
    this.settingsButton = settingsButton;
    this.settingsButtonContainer = settingsButtonContainer;
    this.shapeableImageView = shapeableImageView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout parameters during inflation. Attaching by hand afterwards
   * keeps the returned root as the inflated view, not the parent. If attachToParent is true,
   * parent must be non-null.
   */
  public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityMainBinding bind(View rootView) {
    int id;
    // id records the last id tried, so leaving this block early lets the code below name the
    // missing view.
    missingId: {
      // The order is ahahaha, home_button, home_button_container, menu_button_container, navBg,
      // play_button, settings_button, settings_button_container, shapeableImageView. With several
      // views absent, only the earliest in this order is reported.
      id = R.id.ahahaha;
      MaterialTextView ahahaha = ViewBindings.findChildViewById(rootView, id);
      if (ahahaha == null) {
        break missingId;
      }

      id = R.id.home_button;
      ShapeableImageView homeButton = ViewBindings.findChildViewById(rootView, id);
      if (homeButton == null) {
        break missingId;
      }

      id = R.id.home_button_container;
      LinearLayout homeButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (homeButtonContainer == null) {
        break missingId;
      }

      id = R.id.menu_button_container;
      LinearLayout menuButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonContainer == null) {
        break missingId;
      }

      id = R.id.navBg;
      MaterialCardView navBg = ViewBindings.findChildViewById(rootView, id);
      if (navBg == null) {
        break missingId;
      }

      id = R.id.play_button;
      ShapeableImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.settings_button;
      ShapeableImageView settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.settings_button_container;
      LinearLayout settingsButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsButtonContainer == null) {
        break missingId;
      }

      id = R.id.shapeableImageView;
      ShapeableImageView shapeableImageView = ViewBindings.findChildViewById(rootView, id);
      if (shapeableImageView == null) {
        break missingId;
      }

      // This cast runs only after all nine lookups succeed; any other root type throws
      // ClassCastException here.
      return new ActivityMainBinding((ConstraintLayout) rootView, ahahaha, homeButton,
          homeButtonContainer, menuButtonContainer, navBg, playButton, settingsButton,
          settingsButtonContainer, shapeableImageView);
    }
    // For example, if navBg is absent, id still holds R.id.navBg. getResourceName then returns a
    // name of the form package:id/navBg, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
