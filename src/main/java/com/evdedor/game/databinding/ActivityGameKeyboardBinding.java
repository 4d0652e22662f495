/*
 * Binds the activity_game_keyboard layout: a RelativeLayout root with three ImageButtons
 * (keyboard_button_next, keyboard_button_prev, keyboard_button_slash), a TextInputEditText and the
 * LinearLayout keyboard_input_layout. inflate builds the view tree and calls bind, which resolves
 * the five children in order and throws on the first missing one.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityGameKeyboardBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton keyboardButtonNext;

  @NonNull
  public final ImageButton keyboardButtonPrev;

  @NonNull
  public final ImageButton keyboardButtonSlash;

  @NonNull
  public final TextInputEditText keyboardInput;

  @NonNull
  public final LinearLayout keyboardInputLayout;

  /**
   * The root itself; getRoot returns the same object.
   */
  @NonNull
  public final RelativeLayout keyboardLayout;

  private ActivityGameKeyboardBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton keyboardButtonNext, @NonNull ImageButton keyboardButtonPrev,
      @NonNull ImageButton keyboardButtonSlash, @NonNull TextInputEditText keyboardInput,
      @NonNull LinearLayout keyboardInputLayout, @NonNull RelativeLayout keyboardLayout) {
    this.rootView = rootView;
    this.keyboardButtonNext = keyboardButtonNext;
    this.keyboardButtonPrev = keyboardButtonPrev;
    this.keyboardButtonSlash = keyboardButtonSlash;
    this.keyboardInput = keyboardInput;
    this.keyboardInputLayout = keyboardInputLayout;
    this.keyboardLayout = keyboardLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGameKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the result is detached and attaching it is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false; attachment is done separately by addView, which throws
    // NullPointerException if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.activity_game_keyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGameKeyboardBinding bind(@NonNull View rootView) {
    // Holds the id currently being checked so that the error path can name it.
    int id;
    missingId: {
      id = R.id.keyboard_button_next;
      ImageButton keyboardButtonNext = ViewBindings.findChildViewById(rootView, id);
      if (keyboardButtonNext == null) {
        break missingId;
      }

      id = R.id.keyboard_button_prev;
      ImageButton keyboardButtonPrev = ViewBindings.findChildViewById(rootView, id);
      if (keyboardButtonPrev == null) {
        break missingId;
      }

      id = R.id.keyboard_button_slash;
      ImageButton keyboardButtonSlash = ViewBindings.findChildViewById(rootView, id);
      if (keyboardButtonSlash == null) {
        break missingId;
      }

      id = R.id.keyboard_input;
      // The lookup's type is inferred as TextInputEditText from this variable, so a view with this
      // id of another EditText type makes the assignment throw ClassCastException.
      TextInputEditText keyboardInput = ViewBindings.findChildViewById(rootView, id);
      if (keyboardInput == null) {
        break missingId;
      }

      id = R.id.keyboard_input_layout;
      LinearLayout keyboardInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (keyboardInputLayout == null) {
        break missingId;
      }

      // Cast after all five lookups succeed, so a root that is not a RelativeLayout throws
      // ClassCastException here rather than the missing-view exception.
      RelativeLayout keyboardLayout = (RelativeLayout) rootView;

      return new ActivityGameKeyboardBinding((RelativeLayout) rootView, keyboardButtonNext,
          keyboardButtonPrev, keyboardButtonSlash, keyboardInput, keyboardInputLayout,
          keyboardLayout);
    }
    // Only reached through a break, so id names the first of the five lookups that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
