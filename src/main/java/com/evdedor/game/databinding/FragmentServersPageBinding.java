/*
 * Binds the fragment_servers_page layout, whose root is a CoordinatorLayout, to five typed views:
 * a background image, a dark overlay, two buttons and a MaterialButtonToggleGroup. inflate creates
 * the tree and passes it to bind, which finds each child once and builds the binding only when all
 * five are present. The two buttons are searched from the root independently of the toggle group,
 * so the binding does not check whether they sit inside it.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentServersPageBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final View darkOverlay;

  @NonNull
  public final Button favoriteServers;

  @NonNull
  public final Button hostedServers;

  @NonNull
  public final MaterialButtonToggleGroup serversToggleGroup;

  /**
   * Holds references exactly as bind found them; the constructor does no validation of its own.
   */
  private FragmentServersPageBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull View darkOverlay,
      @NonNull Button favoriteServers, @NonNull Button hostedServers,
      @NonNull MaterialButtonToggleGroup serversToggleGroup) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.darkOverlay = darkOverlay;
    this.favoriteServers = favoriteServers;
    this.hostedServers = hostedServers;
    this.serversToggleGroup = serversToggleGroup;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServersPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; callers add getRoot() to a container
    // themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServersPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and parent only shapes the root's layout params.
    View root = inflater.inflate(R.layout.fragment_servers_page, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServersPageBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Breaking out of this labelled block on the first null lookup leaves id set to that view's ID
    // for the error below.
    missingId: {
      id = R.id.background_image;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.dark_overlay;
      View darkOverlay = ViewBindings.findChildViewById(rootView, id);
      if (darkOverlay == null) {
        break missingId;
      }

      id = R.id.favorite_servers;
      Button favoriteServers = ViewBindings.findChildViewById(rootView, id);
      if (favoriteServers == null) {
        break missingId;
      }

      id = R.id.hosted_servers;
      Button hostedServers = ViewBindings.findChildViewById(rootView, id);
      if (hostedServers == null) {
        break missingId;
      }

      id = R.id.servers_toggle_group;
      MaterialButtonToggleGroup serversToggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (serversToggleGroup == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout makes this cast throw ClassCastException even
      // though every child was found.
      return new FragmentServersPageBinding((CoordinatorLayout) rootView, backgroundImage,
          darkOverlay, favoriteServers, hostedServers, serversToggleGroup);
    }
    // For example, when favorite_servers exists but hosted_servers does not, the message ends in
    // ":id/hosted_servers".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
