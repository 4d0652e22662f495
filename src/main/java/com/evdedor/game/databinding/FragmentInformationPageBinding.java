/*
 * Binds the fragment_information_page layout to twenty-eight typed fields plus its
 * ConstraintLayout root. The fields include a background image with dark overlay, title texts, an
 * icon, two preview cards each with image, text and subtext, and several link entries that each
 * pair a CardView background with a ShapeableImageView button and a MaterialTextView label.
 * inflate builds the tree and hands it to bind, which resolves twenty-seven of those fields by
 * child ID search. The twenty-eighth, mainLayout, is the root itself, so it and getRoot return the
 * same object.
 */
package com.evdedor.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

import androidx.viewbinding.ViewBindings;

/**
 * Instances exist only through bind, because the constructor is private.
 */
public final class FragmentInformationPageBinding implements ViewBinding {
  /**
   * The same object as mainLayout, since bind passes the root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final CardView changesBg;

  @NonNull
  public final ShapeableImageView changesButton;

  @NonNull
  public final MaterialTextView changesText;

  @NonNull
  public final View darkOverlay;

  @NonNull
  public final CardView discordBg;

  @NonNull
  public final ShapeableImageView discordButton;

  @NonNull
  public final MaterialTextView discordText;

  @NonNull
  public final CardView githubBg;

  @NonNull
  public final ShapeableImageView githubButton;

  @NonNull
  public final MaterialTextView githubText;

  @NonNull
  public final ShapeableImageView icon;

  /**
   * Never searched for by ID; bind assigns the root view itself here, so code changing mainLayout
   * changes the view getRoot returns.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final CardView previewCard1;

  @NonNull
  public final CardView previewCard2;

  @NonNull
  public final ShapeableImageView previewImage1;

  @NonNull
  public final ShapeableImageView previewImage2;

  @NonNull
  public final MaterialTextView previewSubtext1;

  @NonNull
  public final MaterialTextView previewSubtext2;

  @NonNull
  public final MaterialTextView previewText1;

  @NonNull
  public final MaterialTextView previewText2;

  @NonNull
  public final MaterialTextView previewTitle;

  @NonNull
  public final MaterialTextView secondTitleText;

  /**
   * A ConstraintLayout found below the root by its own ID, unlike mainLayout, and therefore able
   * to fail the missing-view check.
   */
  @NonNull
  public final ConstraintLayout socialLinks;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final CardView webBg;

  @NonNull
  public final ShapeableImageView webButton;

  @NonNull
  public final MaterialTextView websiteText;

  /**
   * Assigns the twenty-eight fields and the root in parameter order; swapping two arguments of the
   * same type, such as previewCard1 and previewCard2, would compile and silently bind the wrong
   * views.
   */
  private FragmentInformationPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull CardView changesBg,
      @NonNull ShapeableImageView changesButton, @NonNull MaterialTextView changesText,
      @NonNull View darkOverlay, @NonNull CardView discordBg,
      @NonNull ShapeableImageView discordButton, @NonNull MaterialTextView discordText,
      @NonNull CardView githubBg, @NonNull ShapeableImageView githubButton,
      @NonNull MaterialTextView githubText, @NonNull ShapeableImageView icon,
      @NonNull ConstraintLayout mainLayout, @NonNull CardView previewCard1,
      @NonNull CardView previewCard2, @NonNull ShapeableImageView previewImage1,
      @NonNull ShapeableImageView previewImage2, @NonNull MaterialTextView previewSubtext1,
      @NonNull MaterialTextView previewSubtext2, @NonNull MaterialTextView previewText1,
      @NonNull MaterialTextView previewText2, @NonNull MaterialTextView previewTitle,
      @NonNull MaterialTextView secondTitleText, @NonNull ConstraintLayout socialLinks,
      @NonNull MaterialTextView titleText, @NonNull CardView webBg,
      @NonNull ShapeableImageView webButton, @NonNull MaterialTextView websiteText) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.changesBg = changesBg;
    this.changesButton = changesButton;
    this.changesText = changesText;
    this.darkOverlay = darkOverlay;
    this.discordBg = discordBg;
    this.discordButton = discordButton;
    this.discordText = discordText;
    this.githubBg = githubBg;
    this.githubButton = githubButton;
    this.githubText = githubText;
    this.icon = icon;
    this.mainLayout = mainLayout;
    this.previewCard1 = previewCard1;
    this.previewCard2 = previewCard2;
    this.previewImage1 = previewImage1;
    this.previewImage2 = previewImage2;
    this.previewSubtext1 = previewSubtext1;
    this.previewSubtext2 = previewSubtext2;
    this.previewText1 = previewText1;
    this.previewText2 = previewText2;
    this.previewTitle = previewTitle;
    this.secondTitleText = secondTitleText;
    this.socialLinks = socialLinks;
    this.titleText = titleText;
    this.webBg = webBg;
    this.webButton = webButton;
    this.websiteText = websiteText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInformationPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching; the caller must insert getRoot() into a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInformationPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; a non-null parent only supplies matching layout params for the
    // root.
    View root = inflater.inflate(R.layout.fragment_information_page, parent, false);
    // parent cannot be null here, since addView is called on it when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInformationPageBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Each null lookup breaks out of this block with id left on the failing ID, so checks run in
    // the order written and stop at the first gap.
    missingId: {
      id = R.id.background_image;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.changes_bg;
      CardView changesBg = ViewBindings.findChildViewById(rootView, id);
      if (changesBg == null) {
        break missingId;
      }

      id = R.id.changes_button;
      ShapeableImageView changesButton = ViewBindings.findChildViewById(rootView, id);
      if (changesButton == null) {
        break missingId;
      }

      id = R.id.changes_text;
      MaterialTextView changesText = ViewBindings.findChildViewById(rootView, id);
      if (changesText == null) {
        break missingId;
      }

      id = R.id.dark_overlay;
      View darkOverlay = ViewBindings.findChildViewById(rootView, id);
      if (darkOverlay == null) {
        break missingId;
      }

      id = R.id.discord_bg;
      CardView discordBg = ViewBindings.findChildViewById(rootView, id);
      if (discordBg == null) {
        break missingId;
      }

      id = R.id.discord_button;
      ShapeableImageView discordButton = ViewBindings.findChildViewById(rootView, id);
      if (discordButton == null) {
        break missingId;
      }

      id = R.id.discord_text;
      MaterialTextView discordText = ViewBindings.findChildViewById(rootView, id);
      if (discordText == null) {
        break missingId;
      }

      id = R.id.github_bg;
      CardView githubBg = ViewBindings.findChildViewById(rootView, id);
      if (githubBg == null) {
        break missingId;
      }

      id = R.id.github_button;
      ShapeableImageView githubButton = ViewBindings.findChildViewById(rootView, id);
      if (githubButton == null) {
        break missingId;
      }

      id = R.id.github_text;
      MaterialTextView githubText = ViewBindings.findChildViewById(rootView, id);
      if (githubText == null) {
        break missingId;
      }

      id = R.id.icon;
      ShapeableImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // mainLayout comes from casting the root, not from a search, so it cannot fail the null
      // check and id is left unchanged. A root that is not a ConstraintLayout throws
      // ClassCastException here, but only if every lookup before this point succeeded; otherwise
      // the missing-view error wins.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      // The two preview cards, their images, texts and subtexts are looked up one by one, so a
      // layout holding only the first card fails at preview_card2.
      id = R.id.preview_card1;
      CardView previewCard1 = ViewBindings.findChildViewById(rootView, id);
      if (previewCard1 == null) {
        break missingId;
      }

      id = R.id.preview_card2;
      CardView previewCard2 = ViewBindings.findChildViewById(rootView, id);
      if (previewCard2 == null) {
        break missingId;
      }

      id = R.id.preview_image1;
      ShapeableImageView previewImage1 = ViewBindings.findChildViewById(rootView, id);
      if (previewImage1 == null) {
        break missingId;
      }

      id = R.id.preview_image2;
      ShapeableImageView previewImage2 = ViewBindings.findChildViewById(rootView, id);
      if (previewImage2 == null) {
        break missingId;
      }

      id = R.id.preview_subtext1;
      MaterialTextView previewSubtext1 = ViewBindings.findChildViewById(rootView, id);
      if (previewSubtext1 == null) {
        break missingId;
      }

      id = R.id.preview_subtext2;
      MaterialTextView previewSubtext2 = ViewBindings.findChildViewById(rootView, id);
      if (previewSubtext2 == null) {
        break missingId;
      }

      id = R.id.preview_text1;
      MaterialTextView previewText1 = ViewBindings.findChildViewById(rootView, id);
      if (previewText1 == null) {
        break missingId;
      }

      id = R.id.preview_text2;
      MaterialTextView previewText2 = ViewBindings.findChildViewById(rootView, id);
      if (previewText2 == null) {
        break missingId;
      }

      id = R.id.preview_title;
      MaterialTextView previewTitle = ViewBindings.findChildViewById(rootView, id);
      if (previewTitle == null) {
        break missingId;
      }

      id = R.id.second_title_text;
      MaterialTextView secondTitleText = ViewBindings.findChildViewById(rootView, id);
      if (secondTitleText == null) {
        break missingId;
      }

      // socialLinks is searched among the root's descendants like any other child, even though it
      // has the same type as the root.
      id = R.id.social_links;
      ConstraintLayout socialLinks = ViewBindings.findChildViewById(rootView, id);
      if (socialLinks == null) {
        break missingId;
      }

      id = R.id.title_text;
      MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.web_bg;
      CardView webBg = ViewBindings.findChildViewById(rootView, id);
      if (webBg == null) {
        break missingId;
      }

      id = R.id.web_button;
      ShapeableImageView webButton = ViewBindings.findChildViewById(rootView, id);
      if (webButton == null) {
        break missingId;
      }

      id = R.id.website_text;
      MaterialTextView websiteText = ViewBindings.findChildViewById(rootView, id);
      if (websiteText == null) {
        break missingId;
      }

      // The root is cast again here; it cannot fail, since the same cast already succeeded for
      // mainLayout.
      return new FragmentInformationPageBinding((ConstraintLayout) rootView, backgroundImage,
          changesBg, changesButton, changesText, darkOverlay, discordBg, discordButton, discordText,
          githubBg, githubButton, githubText, icon, mainLayout, previewCard1, previewCard2,
          previewImage1, previewImage2, previewSubtext1, previewSubtext2, previewText1,
          previewText2, previewTitle, secondTitleText, socialLinks, titleText, webBg, webButton,
          websiteText);
    }
    // Resolves the failing ID to a name for the message. For example, when web_bg is the first
    // absent view, the message ends in ":id/web_bg".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
