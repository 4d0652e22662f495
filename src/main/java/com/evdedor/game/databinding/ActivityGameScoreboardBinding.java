/*
 * Holds direct references to the scoreboard layout's header, column row, player list and text
 * views. Both inflate overloads create the view tree and hand it to bind. bind looks up each
 * required child in a fixed order and stops at the first one that is missing. It then throws an
 * exception naming that view; otherwise it returns an instance with final fields. The
 * scoreboardLayout field is not a separate child: it is the root itself.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityGameScoreboardBinding {
  /**
   * The root given to bind, returned by getRoot; it is the same object as scoreboardLayout.
   */
  private final ConstraintLayout rootView;

  public final LinearLayout scoreboardColumns;

  public final ConstraintLayout scoreboardContainer;

  public final ConstraintLayout scoreboardHeader;

  /**
   * Filled from the root, not by id lookup, so a change to this layout's root element changes this
   * field too.
   */
  public final ConstraintLayout scoreboardLayout;

  public final MaterialTextView scoreboardPlayers;

  public final RecyclerView scoreboardPlayersList;

  public final MaterialTextView scoreboardServer;

  private ActivityGameScoreboardBinding(ConstraintLayout rootView,
      LinearLayout scoreboardColumns, ConstraintLayout scoreboardContainer,
      ConstraintLayout scoreboardHeader, ConstraintLayout scoreboardLayout,
      MaterialTextView scoreboardPlayers, RecyclerView scoreboardPlayersList,
      MaterialTextView scoreboardServer) {
    this.rootView = rootView;
    this.scoreboardColumns = scoreboardColumns;
    this.scoreboardContainer = scoreboardContainer;
    this.scoreboardHeader = scoreboardHeader;
    this.scoreboardLayout = scoreboardLayout;
    this.scoreboardPlayers = scoreboardPlayers;
    this.scoreboardPlayersList = scoreboardPlayersList;
    this.scoreboardServer = scoreboardServer;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityGameScoreboardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityGameScoreboardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach is false here so that bind gets the inflated root, not the parent. Attaching
    // afterwards needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_game_scoreboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityGameScoreboardBinding bind(View rootView) {
    int id;
    // Lookups run in declaration order: columns, container, header, players, list, server. When
    // several views are missing, only the first of these is reported.
    missingId: {
      id = R.id.scoreboard_columns;
      LinearLayout scoreboardColumns = ViewBindings.findChildViewById(rootView, id);
      if (scoreboardColumns == null) {
        break missingId;
      }

      id = R.id.scoreboard_container;
      ConstraintLayout scoreboardContainer = ViewBindings.findChildViewById(rootView, id);
      if (scoreboardContainer == null) {
        break missingId;
      }

      id = R.id.scoreboard_header;
      ConstraintLayout scoreboardHeader = ViewBindings.findChildViewById(rootView, id);
      if (scoreboardHeader == null) {
        break missingId;
      }

      // This needs no null check because it is the root itself. A root that is not a
      // ConstraintLayout throws ClassCastException here, but only after the first three lookups
      // have succeeded.
      ConstraintLayout scoreboardLayout = (ConstraintLayout) rootView;

      id = R.id.scoreboard_players;
      MaterialTextView scoreboardPlayers = ViewBindings.findChildViewById(rootView, id);
      if (scoreboardPlayers == null) {
        break missingId;
      }

      id = R.id.scoreboard_players_list;
      RecyclerView scoreboardPlayersList = ViewBindings.findChildViewById(rootView, id);
      if (scoreboardPlayersList == null) {
        break missingId;
      }

      id = R.id.scoreboard_server;
      MaterialTextView scoreboardServer = ViewBindings.findChildViewById(rootView, id);
      if (scoreboardServer == null) {
        break missingId;
      }

      return new ActivityGameScoreboardBinding((ConstraintLayout) rootView, scoreboardColumns,
          scoreboardContainer, scoreboardHeader, scoreboardLayout, scoreboardPlayers,
          scoreboardPlayersList, scoreboardServer);
    }
    // If scoreboard_players_list were absent, id would hold that id and the message would end with
    // package:id/scoreboard_players_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
