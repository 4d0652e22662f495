/*
 * Binds the fragment_hosted_servers layout to five typed fields: a guideline, a
 * SwipeRefreshLayout, a search field with its input layout, and a RecyclerView. inflate creates
 * the tree and passes it to bind, which locates each child once under the root and constructs the
 * binding only when all five exist. The ConstraintLayout root is kept separately and is what
 * getRoot returns.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentHostedServersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final TextInputEditText searchEditText;

  @NonNull
  public final TextInputLayout searchInputLayout;

  @NonNull
  public final RecyclerView serversList;

  /**
   * Stores the views bind already found; no lookup or check happens here.
   */
  private FragmentHostedServersBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull SwipeRefreshLayout refresh,
      @NonNull TextInputEditText searchEditText, @NonNull TextInputLayout searchInputLayout,
      @NonNull RecyclerView serversList) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.refresh = refresh;
    this.searchEditText = searchEditText;
    this.searchInputLayout = searchInputLayout;
    this.serversList = serversList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHostedServersBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so adding getRoot() to a container is up to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHostedServersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed on; parent only shapes the root's layout params, and
    // attaching is done below.
    View root = inflater.inflate(R.layout.fragment_hosted_servers, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHostedServersBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Breaking out on the first null skips the remaining lookups and the return, so id names
    // exactly one missing view.
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.search_edit_text;
      TextInputEditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.search_input_layout;
      TextInputLayout searchInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchInputLayout == null) {
        break missingId;
      }

      id = R.id.servers_list;
      RecyclerView serversList = ViewBindings.findChildViewById(rootView, id);
      if (serversList == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException instead of
      // the missing-view error.
      return new FragmentHostedServersBinding((ConstraintLayout) rootView, guideline, refresh,
          searchEditText, searchInputLayout, serversList);
    }
    // For example, a layout lacking search_input_layout, with guideline, refresh and
    // search_edit_text present, yields a message ending in ":id/search_input_layout".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
