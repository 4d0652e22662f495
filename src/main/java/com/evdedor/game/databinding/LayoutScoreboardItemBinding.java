/*
 * Holds typed references to the views of the layout_scoreboard_item layout: a ConstraintLayout
 * root holding four MaterialTextViews and a ShapeableImageView. The inflate methods build the view
 * tree and hand it to bind, which can also be called directly on an existing row view. bind looks
 * up the five children by id in a fixed order and throws at the first one it cannot find.
 * layoutScoreboardItem refers to the root view itself, the same object that getRoot returns.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class LayoutScoreboardItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layoutScoreboardItem;

  @NonNull
  public final MaterialTextView playerId;

  @NonNull
  public final MaterialTextView playerName;

  @NonNull
  public final MaterialTextView playerPing;

  @NonNull
  public final MaterialTextView playerScore;

  @NonNull
  public final ShapeableImageView rowBg;

  /**
   * Private, so the only instances come from bind, after all five children have been found.
   */
  private LayoutScoreboardItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutScoreboardItem, @NonNull MaterialTextView playerId,
      @NonNull MaterialTextView playerName, @NonNull MaterialTextView playerPing,
      @NonNull MaterialTextView playerScore, @NonNull ShapeableImageView rowBg) {
    this.rootView = rootView;
    this.layoutScoreboardItem = layoutScoreboardItem;
    this.playerId = playerId;
    this.playerName = playerName;
    this.playerPing = playerPing;
    this.playerScore = playerScore;
    this.rowBg = rowBg;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutScoreboardItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root receives no layout params from a container and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutScoreboardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here so the inflater returns the row root; the parent only provides
    // layout params unless attachToParent asks for addView.
    View root = inflater.inflate(R.layout.layout_scoreboard_item, parent, false);
    if (attachToParent) {
      // attachToParent set to true with a null parent fails at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutScoreboardItemBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress; a break exits with it still set, so the message after the
    // block names the missing view.
    missingId: {
      // The root is cast first, so a root that is not a ConstraintLayout throws ClassCastException
      // before any child is checked.
      ConstraintLayout layoutScoreboardItem = (ConstraintLayout) rootView;

      id = R.id.player_id;
      MaterialTextView playerId = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (playerId == null) {
        break missingId;
      }

      id = R.id.player_name;
      MaterialTextView playerName = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (playerName == null) {
        break missingId;
      }

      id = R.id.player_ping;
      MaterialTextView playerPing = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (playerPing == null) {
        break missingId;
      }

      id = R.id.player_score;
      MaterialTextView playerScore = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (playerScore == null) {
        break missingId;
      }

      id = R.id.row_bg;
      ShapeableImageView rowBg = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (rowBg == null) {
        break missingId;
      }

      return new LayoutScoreboardItemBinding((ConstraintLayout) rootView, layoutScoreboardItem,
          playerId, playerName, playerPing, playerScore, rowBg);
    }
    // Only the first missing id is reported; if player_ping and row_bg are both absent, only
    // player_ping is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
