/*
 * Holds direct references to the six star images and their container in the wanted-level layout,
 * whose root is a FrameLayout. Both inflate overloads hand the new tree to bind. bind checks every
 * required child in order, throws on the first one absent, and otherwise returns an instance with
 * final fields. The wantedLayout field is the root itself rather than a found child.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityGameWantedBinding {
  private final FrameLayout rootView;

  public final ImageView star1;

  public final ImageView star2;

  public final ImageView star3;

  public final ImageView star4;

  public final ImageView star5;

  public final ImageView star6;

  /**
   * Holds the same object as rootView and getRoot(), because bind assigns the cast root here.
   */
  public final FrameLayout wantedLayout;

  public final RelativeLayout wantedStarsLayout;

  private ActivityGameWantedBinding(FrameLayout rootView, ImageView star1,
      ImageView star2, ImageView star3, ImageView star4, ImageView star5,
      ImageView star6, FrameLayout wantedLayout, RelativeLayout wantedStarsLayout) {
    this.rootView = rootView;
    this.star1 = star1;
    this.star2 = star2;
    this.star3 = star3;
    this.star4 = star4;
    this.star5 = star5;
    this.star6 = star6;
    this.wantedLayout = wantedLayout;
    this.wantedStarsLayout = wantedStarsLayout;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityGameWantedBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityGameWantedBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false and attaching afterwards lets bind receive the root; a null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_game_wanted, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityGameWantedBinding bind(View rootView) {
    int id;
    // Order is star_1 through star_6, then wanted_stars_layout, so a missing star is reported
    // before a missing container.
    missingId: {
      id = R.id.star_1;
      ImageView star1 = ViewBindings.findChildViewById(rootView, id);
      if (star1 == null) {
        break missingId;
      }

      id = R.id.star_2;
      ImageView star2 = ViewBindings.findChildViewById(rootView, id);
      if (star2 == null) {
        break missingId;
      }

      id = R.id.star_3;
      ImageView star3 = ViewBindings.findChildViewById(rootView, id);
      if (star3 == null) {
        break missingId;
      }

      id = R.id.star_4;
      ImageView star4 = ViewBindings.findChildViewById(rootView, id);
      if (star4 == null) {
        break missingId;
      }

      id = R.id.star_5;
      ImageView star5 = ViewBindings.findChildViewById(rootView, id);
      if (star5 == null) {
        break missingId;
      }

      id = R.id.star_6;
      ImageView star6 = ViewBindings.findChildViewById(rootView, id);
      if (star6 == null) {
        break missingId;
      }

      // This cast runs after all six stars are found. A root that is not a FrameLayout throws
      // ClassCastException before wanted_stars_layout is checked.
      FrameLayout wantedLayout = (FrameLayout) rootView;

      id = R.id.wanted_stars_layout;
      RelativeLayout wantedStarsLayout = ViewBindings.findChildViewById(rootView, id);
      if (wantedStarsLayout == null) {
        break missingId;
      }

      return new ActivityGameWantedBinding((FrameLayout) rootView, star1, star2, star3, star4,
          star5, star6, wantedLayout, wantedStarsLayout);
    }
    // If star_4 and star_5 are both missing, the loop stops at star_4, so the message ends with
    // package:id/star_4.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
