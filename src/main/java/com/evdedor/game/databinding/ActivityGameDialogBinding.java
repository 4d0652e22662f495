/*
 * Gives typed access to the views of the activity_game_dialog layout: a ConstraintLayout root
 * holding the dialog_title and dialog_message views, four field views, an EditText input, a list
 * with a RecyclerView, a tab list row, and the dialog_button1 and dialog_button2 text views with
 * their FrameLayouts. inflate inflates the layout, optionally adds it to a parent, and calls bind.
 * bind resolves twenty children by id in a fixed order, stops at the first one absent, and passes
 * all of them plus the root to the private constructor. The root is reachable through both getRoot
 * and dialogLayout.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

/**
 * Built only by bind, so each of its twenty-one public fields is non-null once an instance exists.
 */
public final class ActivityGameDialogBinding {
  /**
   * Root of the inflated tree; bind casts it to ConstraintLayout, so the layout root must be of
   * that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout dialogBody;

  @NonNull
  public final MaterialTextView dialogButton1;

  @NonNull
  public final FrameLayout dialogButton1Layout;

  @NonNull
  public final MaterialTextView dialogButton2;

  @NonNull
  public final FrameLayout dialogButton2Layout;

  @NonNull
  public final LinearLayout dialogButtons;

  @NonNull
  public final LinearLayout dialogContainer;

  @NonNull
  public final MaterialTextView dialogField1;

  @NonNull
  public final MaterialTextView dialogField2;

  @NonNull
  public final MaterialTextView dialogField3;

  @NonNull
  public final MaterialTextView dialogField4;

  @NonNull
  public final EditText dialogInput;

  @NonNull
  public final FrameLayout dialogInputLayout;

  /**
   * The root itself, cast from the view passed to bind rather than looked up as a child.
   */
  @NonNull
  public final ConstraintLayout dialogLayout;

  @NonNull
  public final FrameLayout dialogList;

  @NonNull
  public final LinearLayout dialogListLayout;

  @NonNull
  public final RecyclerView dialogListRecycler;

  @NonNull
  public final MaterialTextView dialogMessage;

  /**
   * A second ConstraintLayout nested under the root and found by the dialog_message_layout id; it
   * is a different object from dialogLayout.
   */
  @NonNull
  public final ConstraintLayout dialogMessageLayout;

  @NonNull
  public final LinearLayout dialogTablistRow;

  @NonNull
  public final MaterialTextView dialogTitle;

  /**
   * Receives the root twice, as rootView and as dialogLayout, and stores every argument unchanged.
   */
  private ActivityGameDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout dialogBody, @NonNull MaterialTextView dialogButton1,
      @NonNull FrameLayout dialogButton1Layout, @NonNull MaterialTextView dialogButton2,
      @NonNull FrameLayout dialogButton2Layout, @NonNull LinearLayout dialogButtons,
      @NonNull LinearLayout dialogContainer, @NonNull MaterialTextView dialogField1,
      @NonNull MaterialTextView dialogField2, @NonNull MaterialTextView dialogField3,
      @NonNull MaterialTextView dialogField4, @NonNull EditText dialogInput,
      @NonNull FrameLayout dialogInputLayout, @NonNull ConstraintLayout dialogLayout,
      @NonNull FrameLayout dialogList, @NonNull LinearLayout dialogListLayout,
      @NonNull RecyclerView dialogListRecycler, @NonNull MaterialTextView dialogMessage,
      @NonNull ConstraintLayout dialogMessageLayout, @NonNull LinearLayout dialogTablistRow,
      @NonNull MaterialTextView dialogTitle) {
    this.rootView = rootView;
    this.dialogBody = dialogBody;
    this.dialogButton1 = dialogButton1;
    this.dialogButton1Layout = dialogButton1Layout;
    this.dialogButton2 = dialogButton2;
    this.dialogButton2Layout = dialogButton2Layout;
    this.dialogButtons = dialogButtons;
    this.dialogContainer = dialogContainer;
    this.dialogField1 = dialogField1;
    this.dialogField2 = dialogField2;
    this.dialogField3 = dialogField3;
    this.dialogField4 = dialogField4;
    this.dialogInput = dialogInput;
    this.dialogInputLayout = dialogInputLayout;
    this.dialogLayout = dialogLayout;
    this.dialogList = dialogList;
    this.dialogListLayout = dialogListLayout;
    this.dialogListRecycler = dialogListRecycler;
    this.dialogMessage = dialogMessage;
    this.dialogMessageLayout = dialogMessageLayout;
    this.dialogTablistRow = dialogTablistRow;
    this.dialogTitle = dialogTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGameDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment, so the caller must add getRoot to a view
    // tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to inflate; the root is attached by addView only after
    // inflation succeeds, and a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_game_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the root whether or not it was attached, so a layout lacking any required id
    // throws even after being added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityGameDialogBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up; when a lookup yields null, the break leaves it pointing at
    // that view for the error message.
    int id;
    // All twenty lookups and the constructor call sit inside this labeled block, so one break from
    // any check skips to the error path.
    missingId: {
      id = R.id.dialog_body;
      LinearLayout dialogBody = ViewBindings.findChildViewById(rootView, id);
      if (dialogBody == null) {
        break missingId;
      }

      // Checking stops at the first failure, so a missing dialog_body hides whether any later id
      // exists.
      id = R.id.dialog_button1;
      MaterialTextView dialogButton1 = ViewBindings.findChildViewById(rootView, id);
      if (dialogButton1 == null) {
        break missingId;
      }

      id = R.id.dialog_button1_layout;
      FrameLayout dialogButton1Layout = ViewBindings.findChildViewById(rootView, id);
      if (dialogButton1Layout == null) {
        break missingId;
      }

      id = R.id.dialog_button2;
      MaterialTextView dialogButton2 = ViewBindings.findChildViewById(rootView, id);
      if (dialogButton2 == null) {
        break missingId;
      }

      id = R.id.dialog_button2_layout;
      FrameLayout dialogButton2Layout = ViewBindings.findChildViewById(rootView, id);
      if (dialogButton2Layout == null) {
        break missingId;
      }

      id = R.id.dialog_buttons;
      LinearLayout dialogButtons = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtons == null) {
        break missingId;
      }

      id = R.id.dialog_container;
      LinearLayout dialogContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogContainer == null) {
        break missingId;
      }

      id = R.id.dialog_field1;
      MaterialTextView dialogField1 = ViewBindings.findChildViewById(rootView, id);
      if (dialogField1 == null) {
        break missingId;
      }

      id = R.id.dialog_field2;
      MaterialTextView dialogField2 = ViewBindings.findChildViewById(rootView, id);
      if (dialogField2 == null) {
        break missingId;
      }

      id = R.id.dialog_field3;
      MaterialTextView dialogField3 = ViewBindings.findChildViewById(rootView, id);
      if (dialogField3 == null) {
        break missingId;
      }

      id = R.id.dialog_field4;
      MaterialTextView dialogField4 = ViewBindings.findChildViewById(rootView, id);
      if (dialogField4 == null) {
        break missingId;
      }

      id = R.id.dialog_input;
      EditText dialogInput = ViewBindings.findChildViewById(rootView, id);
      if (dialogInput == null) {
        break missingId;
      }

      id = R.id.dialog_input_layout;
      FrameLayout dialogInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogInputLayout == null) {
        break missingId;
      }

      // The cast comes after thirteen successful lookups, so a root that is not a ConstraintLayout
      // throws ClassCastException only once dialog_body through dialog_input_layout were all
      // found.
      ConstraintLayout dialogLayout = (ConstraintLayout) rootView;

      id = R.id.dialog_list;
      FrameLayout dialogList = ViewBindings.findChildViewById(rootView, id);
      if (dialogList == null) {
        break missingId;
      }

      id = R.id.dialog_list_layout;
      LinearLayout dialogListLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogListLayout == null) {
        break missingId;
      }

      id = R.id.dialog_list_recycler;
      RecyclerView dialogListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (dialogListRecycler == null) {
        break missingId;
      }

      id = R.id.dialog_message;
      MaterialTextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.dialog_message_layout;
      // The generic lookup takes its type from this variable, so if the view with this id were
      // another class the assignment would throw ClassCastException.
      ConstraintLayout dialogMessageLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogMessageLayout == null) {
        break missingId;
      }

      id = R.id.dialog_tablist_row;
      LinearLayout dialogTablistRow = ViewBindings.findChildViewById(rootView, id);
      if (dialogTablistRow == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      MaterialTextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view; the argument order must match the
      // constructor, which takes dialogLayout between dialogInputLayout and dialogList.
      return new ActivityGameDialogBinding((ConstraintLayout) rootView, dialogBody, dialogButton1,
          dialogButton1Layout, dialogButton2, dialogButton2Layout, dialogButtons, dialogContainer,
          dialogField1, dialogField2, dialogField3, dialogField4, dialogInput, dialogInputLayout,
          dialogLayout, dialogList, dialogListLayout, dialogListRecycler, dialogMessage,
          dialogMessageLayout, dialogTablistRow, dialogTitle);
    }
    // getResourceName resolves id to its resource name; this runs only after a break, so the name
    // is that of the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
