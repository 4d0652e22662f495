/*
 * Gives typed, null-checked access to the views of the activity_game_buttonpanel layout. Callers
 * create it through inflate, which inflates the layout and delegates to bind, or call bind
 * directly on a root that is already inflated. bind looks up each child by id in a fixed order,
 * fails on the first one absent, and hands the found views to the private constructor. The root,
 * kept in rootView and returned by getRoot, is also exposed as buttonpanelLayout.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

/**
 * Instances exist only through bind, so every public field holds a view that was found when the
 * binding was made.
 */
public final class ActivityGameButtonpanelBinding {
  /**
   * The inflated or supplied root, typed as ConstraintLayout because bind casts it to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button2;

  @NonNull
  public final MaterialButton buttonAlt;

  @NonNull
  public final MaterialButton buttonC;

  @NonNull
  public final MaterialButton buttonEsc;

  @NonNull
  public final MaterialButton buttonExtend;

  @NonNull
  public final MaterialButton buttonF;

  @NonNull
  public final MaterialButton buttonG;

  @NonNull
  public final MaterialButton buttonH;

  @NonNull
  public final MaterialButton buttonN;

  @NonNull
  public final MaterialButton buttonSpc;

  @NonNull
  public final MaterialButton buttonTab;

  @NonNull
  public final MaterialButton buttonY;

  /**
   * Same object as rootView: the root is not looked up by id but cast directly.
   */
  @NonNull
  public final ConstraintLayout buttonpanelLayout;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final Guideline guideline;

  private ActivityGameButtonpanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton button2, @NonNull MaterialButton buttonAlt,
      @NonNull MaterialButton buttonC, @NonNull MaterialButton buttonEsc,
      @NonNull MaterialButton buttonExtend, @NonNull MaterialButton buttonF,
      @NonNull MaterialButton buttonG, @NonNull MaterialButton buttonH,
      @NonNull MaterialButton buttonN, @NonNull MaterialButton buttonSpc,
      @NonNull MaterialButton buttonTab, @NonNull MaterialButton buttonY,
      @NonNull ConstraintLayout buttonpanelLayout, @NonNull LinearLayout buttonsLayout,
      @NonNull Guideline guideline) {
    this.rootView = rootView;
    this.button2 = button2;
    this.buttonAlt = buttonAlt;
    this.buttonC = buttonC;
    this.buttonEsc = buttonEsc;
    this.buttonExtend = buttonExtend;
    this.buttonF = buttonF;
    this.buttonG = buttonG;
    this.buttonH = buttonH;
    this.buttonN = buttonN;
    this.buttonSpc = buttonSpc;
    this.buttonTab = buttonTab;
    this.buttonY = buttonY;
    this.buttonpanelLayout = buttonpanelLayout;
    this.buttonsLayout = buttonsLayout;
    this.guideline = guideline;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGameButtonpanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left unattached and gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameButtonpanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and only added by addView afterwards, so calling
    // this with attachToParent true and a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_game_buttonpanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGameButtonpanelBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the first missing view for
    // the error message.
    int id;
    // The labeled block lets any failed lookup jump straight past the return to the error path
    // with a single break.
    missingId: {
      id = R.id.button_2;
      MaterialButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button_alt;
      MaterialButton buttonAlt = ViewBindings.findChildViewById(rootView, id);
      if (buttonAlt == null) {
        break missingId;
      }

      id = R.id.button_c;
      MaterialButton buttonC = ViewBindings.findChildViewById(rootView, id);
      if (buttonC == null) {
        break missingId;
      }

      id = R.id.button_esc;
      MaterialButton buttonEsc = ViewBindings.findChildViewById(rootView, id);
      if (buttonEsc == null) {
        break missingId;
      }

      id = R.id.button_extend;
      MaterialButton buttonExtend = ViewBindings.findChildViewById(rootView, id);
      if (buttonExtend == null) {
        break missingId;
      }

      id = R.id.button_f;
      MaterialButton buttonF = ViewBindings.findChildViewById(rootView, id);
      if (buttonF == null) {
        break missingId;
      }

      id = R.id.button_g;
      MaterialButton buttonG = ViewBindings.findChildViewById(rootView, id);
      if (buttonG == null) {
        break missingId;
      }

      id = R.id.button_h;
      MaterialButton buttonH = ViewBindings.findChildViewById(rootView, id);
      if (buttonH == null) {
        break missingId;
      }

      id = R.id.button_n;
      MaterialButton buttonN = ViewBindings.findChildViewById(rootView, id);
      if (buttonN == null) {
        break missingId;
      }

      id = R.id.button_spc;
      MaterialButton buttonSpc = ViewBindings.findChildViewById(rootView, id);
      if (buttonSpc == null) {
        break missingId;
      }

      id = R.id.button_tab;
      MaterialButton buttonTab = ViewBindings.findChildViewById(rootView, id);
      if (buttonTab == null) {
        break missingId;
      }

      id = R.id.button_y;
      MaterialButton buttonY = ViewBindings.findChildViewById(rootView, id);
      if (buttonY == null) {
        break missingId;
      }

      // The cast needs no lookup and comes after the twelve button checks, so a missing button is
      // reported before a root of the wrong type would throw ClassCastException.
      ConstraintLayout buttonpanelLayout = (ConstraintLayout) rootView;

      id = R.id.buttons_layout;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the root is passed twice, as rootView
      // and as buttonpanelLayout.
      return new ActivityGameButtonpanelBinding((ConstraintLayout) rootView, button2, buttonAlt,
          buttonC, buttonEsc, buttonExtend, buttonF, buttonG, buttonH, buttonN, buttonSpc,
          buttonTab, buttonY, buttonpanelLayout, buttonsLayout, guideline);
    }
    // getResourceName turns the numeric id into its resource name for the message; this line runs
    // only after a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
