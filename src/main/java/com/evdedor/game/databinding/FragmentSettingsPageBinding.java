/*
 * Holds typed references to the views of the fragment_settings_page layout, so callers can reach
 * each switch, button, text field and label without doing their own lookups. Either inflate method
 * inflates that layout and hands its root to bind. bind looks up every required child by ID and
 * only then calls the private constructor, so every public field of a built instance is set. A
 * missing view stops binding with a NullPointerException naming that view's ID, and no instance is
 * returned. An instance holds nothing beyond these final references.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentSettingsPageBinding {
  /**
   * Root view that bind received, cast to FrameLayout, so the layout's top element must be a
   * FrameLayout or bind throws ClassCastException. It is reached only through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Like every public field below, this is set once by the constructor to a view that bind found,
   * so it is never null on a built instance. Callers read the fields directly because there are no
   * getters for children.
   */
  @NonNull
  public final MaterialSwitch amlSwitch;

  @NonNull
  public final MaterialAutoCompleteTextView aspectRatio;

  @NonNull
  public final TextInputLayout aspectratioSelector;

  @NonNull
  public final MaterialTextView aspectratioTitle;

  @NonNull
  public final MaterialButton chatMinus;

  @NonNull
  public final MaterialButton chatPlus;

  @NonNull
  public final MaterialButton chatStrings;

  @NonNull
  public final MaterialTextView chatposTitle;

  @NonNull
  public final TextInputEditText chatposx;

  @NonNull
  public final TextInputLayout chatposxLayout;

  @NonNull
  public final TextInputEditText chatposy;

  @NonNull
  public final TextInputLayout chatposyLayout;

  @NonNull
  public final MaterialTextView chatsizeTitle;

  @NonNull
  public final TextInputEditText chatsizex;

  @NonNull
  public final TextInputLayout chatsizexLayout;

  @NonNull
  public final TextInputEditText chatsizey;

  @NonNull
  public final TextInputLayout chatsizeyLayout;

  /**
   * bind casts the view found under chatstrings_layout to MaterialButtonToggleGroup, so the layout
   * must use that class for this ID.
   */
  @NonNull
  public final MaterialButtonToggleGroup chatstringsLayout;

  @NonNull
  public final MaterialTextView chatstringsTitle;

  @NonNull
  public final MaterialSwitch cleoSwitch;

  @NonNull
  public final MaterialButton dataFull;

  @NonNull
  public final MaterialButton dataLite;

  @NonNull
  public final MaterialButtonToggleGroup datatypeLayout;

  @NonNull
  public final MaterialTextView datatypeTitle;

  @NonNull
  public final MaterialSwitch displayfpsSwitch;

  @NonNull
  public final MaterialSwitch fastconnectSwitch;

  @NonNull
  public final TextInputEditText fontsize;

  @NonNull
  public final TextInputLayout fontsizeLayout;

  @NonNull
  public final MaterialTextView fontsizeTitle;

  /**
   * Fields follow the same order as the lookups in bind, with ID names sorted as text. That is why
   * the 120 button comes before the 60 and 90 ones ('1' sorts before '6' and '9').
   */
  @NonNull
  public final MaterialButton fpslimit120;

  @NonNull
  public final MaterialButton fpslimit60;

  @NonNull
  public final MaterialButton fpslimit90;

  @NonNull
  public final MaterialButtonToggleGroup fpslimitLayout;

  @NonNull
  public final MaterialTextView fpslimitTitle;

  @NonNull
  public final MaterialSwitch fullscreenSwitch;

  @NonNull
  public final MaterialSwitch modifySwitch;

  @NonNull
  public final MaterialSwitch modloaderSwitch;

  @NonNull
  public final MaterialSwitch monetSwitch;

  @NonNull
  public final MaterialSwitch newinterfaceSwitch;

  @NonNull
  public final MaterialButton restoreButton;

  @NonNull
  public final MaterialAutoCompleteTextView sampVersion;

  /**
   * This is the only RelativeLayout among the fields, and its element type in the layout must
   * match the cast in bind.
   */
  @NonNull
  public final RelativeLayout sampVersionLayout;

  @NonNull
  public final TextInputLayout sampVersionSelector;

  @NonNull
  public final MaterialTextView sampVersionText;

  @NonNull
  public final MaterialSwitch systemkeyboardSwitch;

  @NonNull
  public final MaterialSwitch timestampSwitch;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final MaterialDivider titleDivider;

  @NonNull
  public final MaterialSwitch voiceSwitch;

  /**
   * Private, so instances come only from bind, which supplies every argument after checking each
   * lookup for null. The constructor only stores the references and does no other work.
   */
  private FragmentSettingsPageBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialSwitch amlSwitch, @NonNull MaterialAutoCompleteTextView aspectRatio,
      @NonNull TextInputLayout aspectratioSelector, @NonNull MaterialTextView aspectratioTitle,
      @NonNull MaterialButton chatMinus, @NonNull MaterialButton chatPlus,
      @NonNull MaterialButton chatStrings, @NonNull MaterialTextView chatposTitle,
      @NonNull TextInputEditText chatposx, @NonNull TextInputLayout chatposxLayout,
      @NonNull TextInputEditText chatposy, @NonNull TextInputLayout chatposyLayout,
      @NonNull MaterialTextView chatsizeTitle, @NonNull TextInputEditText chatsizex,
      @NonNull TextInputLayout chatsizexLayout, @NonNull TextInputEditText chatsizey,
      @NonNull TextInputLayout chatsizeyLayout,
      @NonNull MaterialButtonToggleGroup chatstringsLayout,
      @NonNull MaterialTextView chatstringsTitle, @NonNull MaterialSwitch cleoSwitch,
      @NonNull MaterialButton dataFull, @NonNull MaterialButton dataLite,
      @NonNull MaterialButtonToggleGroup datatypeLayout, @NonNull MaterialTextView datatypeTitle,
      @NonNull MaterialSwitch displayfpsSwitch, @NonNull MaterialSwitch fastconnectSwitch,
      @NonNull TextInputEditText fontsize, @NonNull TextInputLayout fontsizeLayout,
      @NonNull MaterialTextView fontsizeTitle, @NonNull MaterialButton fpslimit120,
      @NonNull MaterialButton fpslimit60, @NonNull MaterialButton fpslimit90,
      @NonNull MaterialButtonToggleGroup fpslimitLayout, @NonNull MaterialTextView fpslimitTitle,
      @NonNull MaterialSwitch fullscreenSwitch, @NonNull MaterialSwitch modifySwitch,
      @NonNull MaterialSwitch modloaderSwitch, @NonNull MaterialSwitch monetSwitch,
      @NonNull MaterialSwitch newinterfaceSwitch, @NonNull MaterialButton restoreButton,
      @NonNull MaterialAutoCompleteTextView sampVersion,
      @NonNull RelativeLayout sampVersionLayout,
      @NonNull TextInputLayout sampVersionSelector, @NonNull MaterialTextView sampVersionText,
      @NonNull MaterialSwitch systemkeyboardSwitch, @NonNull MaterialSwitch timestampSwitch,
      @NonNull MaterialTextView title, @NonNull MaterialDivider titleDivider,
      @NonNull MaterialSwitch voiceSwitch) {
    this.rootView = rootView;
    this.amlSwitch = amlSwitch;
    this.aspectRatio = aspectRatio;
    this.aspectratioSelector = aspectratioSelector;
    this.aspectratioTitle = aspectratioTitle;
    this.chatMinus = chatMinus;
    this.chatPlus = chatPlus;
    this.chatStrings = chatStrings;
    this.chatposTitle = chatposTitle;
    this.chatposx = chatposx;
    this.chatposxLayout = chatposxLayout;
    this.chatposy = chatposy;
    this.chatposyLayout = chatposyLayout;
    this.chatsizeTitle = chatsizeTitle;
    this.chatsizex = chatsizex;
    this.chatsizexLayout = chatsizexLayout;
    this.chatsizey = chatsizey;
    this.chatsizeyLayout = chatsizeyLayout;
    this.chatstringsLayout = chatstringsLayout;
    this.chatstringsTitle = chatstringsTitle;
    this.cleoSwitch = cleoSwitch;
    this.dataFull = dataFull;
    this.dataLite = dataLite;
    this.datatypeLayout = datatypeLayout;
    this.datatypeTitle = datatypeTitle;
    this.displayfpsSwitch = displayfpsSwitch;
    this.fastconnectSwitch = fastconnectSwitch;
    this.fontsize = fontsize;
    this.fontsizeLayout = fontsizeLayout;
    this.fontsizeTitle = fontsizeTitle;
    this.fpslimit120 = fpslimit120;
    this.fpslimit60 = fpslimit60;
    this.fpslimit90 = fpslimit90;
    this.fpslimitLayout = fpslimitLayout;
    this.fpslimitTitle = fpslimitTitle;
    this.fullscreenSwitch = fullscreenSwitch;
    this.modifySwitch = modifySwitch;
    this.modloaderSwitch = modloaderSwitch;
    this.monetSwitch = monetSwitch;
    this.newinterfaceSwitch = newinterfaceSwitch;
    this.restoreButton = restoreButton;
    this.sampVersion = sampVersion;
    this.sampVersionLayout = sampVersionLayout;
    this.sampVersionSelector = sampVersionSelector;
    this.sampVersionText = sampVersionText;
    this.systemkeyboardSwitch = systemkeyboardSwitch;
    this.timestampSwitch = timestampSwitch;
    this.title = title;
    this.titleDivider = titleDivider;
    this.voiceSwitch = voiceSwitch;
  }

  /**
   * Returns the same FrameLayout passed to bind, which is the inflated layout root itself and not
   * any parent it was attached to.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a
   * parent. The caller must add getRoot() to a view tree itself.
   */
  @NonNull
  public static FragmentSettingsPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because addView is called
   * on it below. With false, parent may be null and is only consulted during inflation.
   */
  @NonNull
  public static FragmentSettingsPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's layout params from that parent
    // without adding the root. Attaching is left to the next step, so it happens at most once.
    View root = inflater.inflate(R.layout.fragment_settings_page, parent, false);
    // With attachToParent true, the root is added before bind runs. If bind then throws, the root
    // stays in parent even though no binding is returned.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both branches return bind's result, and any exception from bind propagates unchanged to the
    // caller.
    return bind(root);
  }

  /**
   * Works on any inflated view whose subtree holds the required IDs, not only on roots from the
   * inflate methods. Lookups run one at a time and each is null-checked before the next. The first
   * absent ID in check order is the one reported, and views found before it are discarded.
   */
  @NonNull
  public static FragmentSettingsPageBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in "id" for the error below.
    int id;
    // Every path inside the labeled block either returns a binding or breaks out. The code after
    // the block therefore runs only when a required view is missing.
    missingId: {
      // id is reassigned before each lookup, so at any break it holds the ID of the view that was
      // just not found.
      id = R.id.aml_switch;
      // ViewBindings.findChildViewById returns null when no view with this ID is found. The cast
      // also checks type, so a view present under this ID but of another class throws
      // ClassCastException here instead of the missing-view error.
      MaterialSwitch amlSwitch = (MaterialSwitch) ViewBindings.findChildViewById(rootView, id);
      // A null result ends binding at once, and none of the later IDs are looked up.
      if (amlSwitch == null) {
        break missingId;
      }

      id = R.id.aspect_ratio;
      MaterialAutoCompleteTextView aspectRatio = (MaterialAutoCompleteTextView) ViewBindings.findChildViewById(rootView, id);
      if (aspectRatio == null) {
        break missingId;
      }

      id = R.id.aspectratio_selector;
      TextInputLayout aspectratioSelector = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (aspectratioSelector == null) {
        break missingId;
      }

      id = R.id.aspectratio_title;
      MaterialTextView aspectratioTitle = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (aspectratioTitle == null) {
        break missingId;
      }

      id = R.id.chat_minus;
      MaterialButton chatMinus = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (chatMinus == null) {
        break missingId;
      }

      id = R.id.chat_plus;
      MaterialButton chatPlus = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (chatPlus == null) {
        break missingId;
      }

      id = R.id.chat_strings;
      MaterialButton chatStrings = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (chatStrings == null) {
        break missingId;
      }

      id = R.id.chatpos_title;
      MaterialTextView chatposTitle = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (chatposTitle == null) {
        break missingId;
      }

      id = R.id.chatposx;
      TextInputEditText chatposx = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (chatposx == null) {
        break missingId;
      }

      id = R.id.chatposx_layout;
      TextInputLayout chatposxLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (chatposxLayout == null) {
        break missingId;
      }

      id = R.id.chatposy;
      TextInputEditText chatposy = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (chatposy == null) {
        break missingId;
      }

      id = R.id.chatposy_layout;
      TextInputLayout chatposyLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (chatposyLayout == null) {
        break missingId;
      }

      // Checks keep going in ID-name order. For example, if chatsize_title and cleo_switch were
      // both missing, the loop stops here and only chatsize_title is named.
      id = R.id.chatsize_title;
      MaterialTextView chatsizeTitle = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (chatsizeTitle == null) {
        break missingId;
      }

      id = R.id.chatsizex;
      TextInputEditText chatsizex = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (chatsizex == null) {
        break missingId;
      }

      id = R.id.chatsizex_layout;
      TextInputLayout chatsizexLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (chatsizexLayout == null) {
        break missingId;
      }

      id = R.id.chatsizey;
      TextInputEditText chatsizey = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (chatsizey == null) {
        break missingId;
      }

      id = R.id.chatsizey_layout;
      TextInputLayout chatsizeyLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (chatsizeyLayout == null) {
        break missingId;
      }

      id = R.id.chatstrings_layout;
      MaterialButtonToggleGroup chatstringsLayout = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
      if (chatstringsLayout == null) {
        break missingId;
      }

      id = R.id.chatstrings_title;
      MaterialTextView chatstringsTitle = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (chatstringsTitle == null) {
        break missingId;
      }

      id = R.id.cleo_switch;
      MaterialSwitch cleoSwitch = (MaterialSwitch) ViewBindings.findChildViewById(rootView, id);
      if (cleoSwitch == null) {
        break missingId;
      }

      id = R.id.data_full;
      MaterialButton dataFull = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (dataFull == null) {
        break missingId;
      }

      id = R.id.data_lite;
      MaterialButton dataLite = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (dataLite == null) {
        break missingId;
      }

      id = R.id.datatype_layout;
      MaterialButtonToggleGroup datatypeLayout = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
      if (datatypeLayout == null) {
        break missingId;
      }

      id = R.id.datatype_title;
      MaterialTextView datatypeTitle = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (datatypeTitle == null) {
        break missingId;
      }

      id = R.id.displayfps_switch;
      MaterialSwitch displayfpsSwitch = (MaterialSwitch) ViewBindings.findChildViewById(rootView, id);
      if (displayfpsSwitch == null) {
        break missingId;
      }

      id = R.id.fastconnect_switch;
      MaterialSwitch fastconnectSwitch = (MaterialSwitch) ViewBindings.findChildViewById(rootView, id);
      if (fastconnectSwitch == null) {
        break missingId;
      }

      id = R.id.fontsize;
      TextInputEditText fontsize = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (fontsize == null) {
        break missingId;
      }

      id = R.id.fontsize_layout;
      TextInputLayout fontsizeLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (fontsizeLayout == null) {
        break missingId;
      }

      id = R.id.fontsize_title;
      MaterialTextView fontsizeTitle = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (fontsizeTitle == null) {
        break missingId;
      }

      // This check precedes fpslimit_60 and fpslimit_90 because "120" sorts first as text. If
      // fpslimit_60 and voice_switch were both absent, the error would name fpslimit_60, since it
      // is checked first.
      id = R.id.fpslimit_120;
      MaterialButton fpslimit120 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (fpslimit120 == null) {
        break missingId;
      }

      id = R.id.fpslimit_60;
      MaterialButton fpslimit60 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (fpslimit60 == null) {
        break missingId;
      }

      id = R.id.fpslimit_90;
      MaterialButton fpslimit90 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (fpslimit90 == null) {
        break missingId;
      }

      id = R.id.fpslimit_layout;
      MaterialButtonToggleGroup fpslimitLayout = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
      if (fpslimitLayout == null) {
        break missingId;
      }

      id = R.id.fpslimit_title;
      MaterialTextView fpslimitTitle = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (fpslimitTitle == null) {
        break missingId;
      }

      id = R.id.fullscreen_switch;
      MaterialSwitch fullscreenSwitch = (MaterialSwitch) ViewBindings.findChildViewById(rootView, id);
      if (fullscreenSwitch == null) {
        break missingId;
      }

      id = R.id.modify_switch;
      MaterialSwitch modifySwitch = (MaterialSwitch) ViewBindings.findChildViewById(rootView, id);
      if (modifySwitch == null) {
        break missingId;
      }

      id = R.id.modloader_switch;
      MaterialSwitch modloaderSwitch = (MaterialSwitch) ViewBindings.findChildViewById(rootView, id);
      if (modloaderSwitch == null) {
        break missingId;
      }

      id = R.id.monet_switch;
      MaterialSwitch monetSwitch = (MaterialSwitch) ViewBindings.findChildViewById(rootView, id);
      if (monetSwitch == null) {
        break missingId;
      }

      id = R.id.newinterface_switch;
      MaterialSwitch newinterfaceSwitch = (MaterialSwitch) ViewBindings.findChildViewById(rootView, id);
      if (newinterfaceSwitch == null) {
        break missingId;
      }

      id = R.id.restore_button;
      MaterialButton restoreButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.samp_version;
      MaterialAutoCompleteTextView sampVersion = (MaterialAutoCompleteTextView) ViewBindings.findChildViewById(rootView, id);
      if (sampVersion == null) {
        break missingId;
      }

      // Cast to RelativeLayout, so this ID must belong to a RelativeLayout (or subclass) in the
      // layout.
      id = R.id.samp_version_layout;
      RelativeLayout sampVersionLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (sampVersionLayout == null) {
        break missingId;
      }

      id = R.id.samp_version_selector;
      TextInputLayout sampVersionSelector = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (sampVersionSelector == null) {
        break missingId;
      }

      id = R.id.samp_version_text;
      MaterialTextView sampVersionText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (sampVersionText == null) {
        break missingId;
      }

      id = R.id.systemkeyboard_switch;
      MaterialSwitch systemkeyboardSwitch = (MaterialSwitch) ViewBindings.findChildViewById(rootView, id);
      if (systemkeyboardSwitch == null) {
        break missingId;
      }

      id = R.id.timestamp_switch;
      MaterialSwitch timestampSwitch = (MaterialSwitch) ViewBindings.findChildViewById(rootView, id);
      if (timestampSwitch == null) {
        break missingId;
      }

      // The ID name title is checked before title_divider because a name sorts before any longer
      // name it is a prefix of.
      id = R.id.title;
      MaterialTextView title = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_divider;
      MaterialDivider titleDivider = (MaterialDivider) ViewBindings.findChildViewById(rootView, id);
      if (titleDivider == null) {
        break missingId;
      }

      // This is the last lookup; only after it passes can the constructor run.
      id = R.id.voice_switch;
      MaterialSwitch voiceSwitch = (MaterialSwitch) ViewBindings.findChildViewById(rootView, id);
      if (voiceSwitch == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. rootView is cast to FrameLayout here, after the
      // children are found, so a wrong root type shows up as ClassCastException only when every
      // child is present.
      return new FragmentSettingsPageBinding((FrameLayout) rootView, amlSwitch, aspectRatio,
          aspectratioSelector, aspectratioTitle, chatMinus, chatPlus, chatStrings, chatposTitle,
          chatposx, chatposxLayout, chatposy, chatposyLayout, chatsizeTitle, chatsizex,
          chatsizexLayout, chatsizey, chatsizeyLayout, chatstringsLayout, chatstringsTitle,
          cleoSwitch, dataFull, dataLite, datatypeLayout, datatypeTitle, displayfpsSwitch,
          fastconnectSwitch, fontsize, fontsizeLayout, fontsizeTitle, fpslimit120, fpslimit60,
          fpslimit90, fpslimitLayout, fpslimitTitle, fullscreenSwitch, modifySwitch,
          modloaderSwitch, monetSwitch, newinterfaceSwitch, restoreButton, sampVersion,
          sampVersionLayout, sampVersionSelector, sampVersionText, systemkeyboardSwitch,
          timestampSwitch, title, titleDivider, voiceSwitch);
    }
    // getResourceName turns the numeric ID into its full resource name (package:type/entry) so the
    // message is readable instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers never receive a partly bound instance. The
    // message is the fixed prefix followed by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
