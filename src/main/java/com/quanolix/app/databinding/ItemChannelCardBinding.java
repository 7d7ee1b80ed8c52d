/*
 * Binds the larger channel card layout, exposing its brand logo and badge, centre play and
 * favourite icons, title, program, country and live texts, and two background views as typed final
 * fields. inflate creates the tree and passes its root to bind, and bind also accepts an existing
 * tree. bind fills each field by id in a fixed order, and the first lookup that returns null ends
 * the block and raises an exception naming that id. Every instance returned therefore has all
 * twelve child references plus the root.
 */
package com.quanolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.quanolix.app.R;

public final class ItemChannelCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * The same object as rootView: bind assigns the root, cast to MaterialCardView, to both.
   */
  @NonNull
  public final MaterialCardView cardChannel;

  @NonNull
  public final ImageView ivBrandLogo;

  @NonNull
  public final ImageView ivCenterPlay;

  @NonNull
  public final ImageView ivFavorite;

  /**
   * Typed as FrameLayout, so the view with this id must be a FrameLayout or bind fails with
   * ClassCastException rather than reporting a missing id.
   */
  @NonNull
  public final FrameLayout layoutBrandBadge;

  @NonNull
  public final TextView tvBrandBadge;

  @NonNull
  public final TextView tvChannelTitle;

  @NonNull
  public final TextView tvCountryPill;

  @NonNull
  public final TextView tvLivePill;

  @NonNull
  public final TextView tvProgramTitle;

  /**
   * Declared as plain View, so any widget class with this id is accepted.
   */
  @NonNull
  public final View viewBrandBadgeBg;

  @NonNull
  public final View viewCardBg;

  /**
   * Private, reached only from bind once all eleven child lookups have returned non-null views.
   */
  private ItemChannelCardBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardChannel, @NonNull ImageView ivBrandLogo,
      @NonNull ImageView ivCenterPlay, @NonNull ImageView ivFavorite,
      @NonNull FrameLayout layoutBrandBadge, @NonNull TextView tvBrandBadge,
      @NonNull TextView tvChannelTitle, @NonNull TextView tvCountryPill,
      @NonNull TextView tvLivePill, @NonNull TextView tvProgramTitle,
      @NonNull View viewBrandBadgeBg, @NonNull View viewCardBg) {
    this.rootView = rootView;
    this.cardChannel = cardChannel;
    this.ivBrandLogo = ivBrandLogo;
    this.ivCenterPlay = ivCenterPlay;
    this.ivFavorite = ivFavorite;
    this.layoutBrandBadge = layoutBrandBadge;
    this.tvBrandBadge = tvBrandBadge;
    this.tvChannelTitle = tvChannelTitle;
    this.tvCountryPill = tvCountryPill;
    this.tvLivePill = tvLivePill;
    this.tvProgramTitle = tvProgramTitle;
    this.viewBrandBadgeBg = viewBrandBadgeBg;
    this.viewCardBg = viewCardBg;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChannelCardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChannelCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to size the root's layout params. Attaching is done by addView
    // below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.item_channel_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChannelCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // findChildViewById does not match the root itself, so the card root is obtained by a cast,
      // which throws if the layout root is another type.
      MaterialCardView cardChannel = (MaterialCardView) rootView;

      // Assigning id before each lookup lets a break leave id holding the first missing view's id,
      // checked from ivBrandLogo through viewCardBg.
      id = R.id.ivBrandLogo;
      ImageView ivBrandLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivBrandLogo == null) {
        break missingId;
      }

      id = R.id.ivCenterPlay;
      ImageView ivCenterPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivCenterPlay == null) {
        break missingId;
      }

      id = R.id.ivFavorite;
      ImageView ivFavorite = ViewBindings.findChildViewById(rootView, id);
      if (ivFavorite == null) {
        break missingId;
      }

      id = R.id.layoutBrandBadge;
      // The generic result is cast to FrameLayout at this assignment, so a view with this id but
      // another class throws here instead of taking the break.
      FrameLayout layoutBrandBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutBrandBadge == null) {
        break missingId;
      }

      id = R.id.tvBrandBadge;
      TextView tvBrandBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvBrandBadge == null) {
        break missingId;
      }

      id = R.id.tvChannelTitle;
      TextView tvChannelTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelTitle == null) {
        break missingId;
      }

      id = R.id.tvCountryPill;
      TextView tvCountryPill = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryPill == null) {
        break missingId;
      }

      id = R.id.tvLivePill;
      TextView tvLivePill = ViewBindings.findChildViewById(rootView, id);
      if (tvLivePill == null) {
        break missingId;
      }

      id = R.id.tvProgramTitle;
      TextView tvProgramTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramTitle == null) {
        break missingId;
      }

      id = R.id.viewBrandBadgeBg;
      View viewBrandBadgeBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBrandBadgeBg == null) {
        break missingId;
      }

      id = R.id.viewCardBg;
      View viewCardBg = ViewBindings.findChildViewById(rootView, id);
      if (viewCardBg == null) {
        break missingId;
      }

      return new ItemChannelCardBinding((MaterialCardView) rootView, cardChannel, ivBrandLogo,
          ivCenterPlay, ivFavorite, layoutBrandBadge, tvBrandBadge, tvChannelTitle, tvCountryPill,
          tvLivePill, tvProgramTitle, viewBrandBadgeBg, viewCardBg);
    }
    // Reached only by a break. getResourceName converts the saved id into its resource name so the
    // message shows which view was missing, for example tvLivePill.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
