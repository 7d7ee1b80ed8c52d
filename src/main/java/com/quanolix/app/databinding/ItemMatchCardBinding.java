/*
 * Binds the inflated item_match_card layout to typed view references, so callers reach each child
 * without their own id lookups. Either inflate overload builds the view tree from
 * R.layout.item_match_card and hands it to bind. bind finds each required child by id, casts the
 * root to MaterialCardView and passes them all to the private constructor. An instance exists only
 * once every lookup has succeeded, so each public field is set and non-null. A layout lacking any
 * of the looked-up ids makes bind throw instead of returning.
 */
package com.quanolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.quanolix.app.R;

/**
 * Holds one final reference per bound view and no other state, so an instance never changes after
 * construction.
 */
public final class ItemMatchCardBinding implements ViewBinding {
  /**
   * The layout's root card, returned by getRoot; bind sets it to the same object as cardMatchItem.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnWatchMatch;

  /**
   * Not looked up by id: bind fills it from the root itself, so it is the same card that getRoot
   * returns.
   */
  @NonNull
  public final MaterialCardView cardMatchItem;

  @NonNull
  public final ImageView ivMatchThumbnail;

  @NonNull
  public final ImageView ivTeam1Logo;

  @NonNull
  public final ImageView ivTeam2Logo;

  @NonNull
  public final LinearLayout layoutSingleTitle;

  @NonNull
  public final LinearLayout layoutVersusTeams;

  @NonNull
  public final TextView tvMatchCategory;

  @NonNull
  public final TextView tvMatchCountdown;

  @NonNull
  public final TextView tvMatchDirectSubtitle;

  @NonNull
  public final TextView tvMatchDirectTitle;

  @NonNull
  public final TextView tvMatchKickoffTime;

  @NonNull
  public final TextView tvMatchLeague;

  @NonNull
  public final TextView tvMatchQuality;

  @NonNull
  public final TextView tvMatchStatusBadge;

  @NonNull
  public final TextView tvMatchViewers;

  @NonNull
  public final TextView tvMatchVsBadge;

  @NonNull
  public final TextView tvTeam1Name;

  @NonNull
  public final TextView tvTeam2Name;

  /**
   * Private, so an instance can only come from bind, which has already checked every argument for
   * null.
   */
  private ItemMatchCardBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnWatchMatch, @NonNull MaterialCardView cardMatchItem,
      @NonNull ImageView ivMatchThumbnail, @NonNull ImageView ivTeam1Logo,
      @NonNull ImageView ivTeam2Logo, @NonNull LinearLayout layoutSingleTitle,
      @NonNull LinearLayout layoutVersusTeams, @NonNull TextView tvMatchCategory,
      @NonNull TextView tvMatchCountdown, @NonNull TextView tvMatchDirectSubtitle,
      @NonNull TextView tvMatchDirectTitle, @NonNull TextView tvMatchKickoffTime,
      @NonNull TextView tvMatchLeague, @NonNull TextView tvMatchQuality,
      @NonNull TextView tvMatchStatusBadge, @NonNull TextView tvMatchViewers,
      @NonNull TextView tvMatchVsBadge, @NonNull TextView tvTeam1Name,
      @NonNull TextView tvTeam2Name) {
    this.rootView = rootView;
    this.btnWatchMatch = btnWatchMatch;
    this.cardMatchItem = cardMatchItem;
    this.ivMatchThumbnail = ivMatchThumbnail;
    this.ivTeam1Logo = ivTeam1Logo;
    this.ivTeam2Logo = ivTeam2Logo;
    this.layoutSingleTitle = layoutSingleTitle;
    this.layoutVersusTeams = layoutVersusTeams;
    this.tvMatchCategory = tvMatchCategory;
    this.tvMatchCountdown = tvMatchCountdown;
    this.tvMatchDirectSubtitle = tvMatchDirectSubtitle;
    this.tvMatchDirectTitle = tvMatchDirectTitle;
    this.tvMatchKickoffTime = tvMatchKickoffTime;
    this.tvMatchLeague = tvMatchLeague;
    this.tvMatchQuality = tvMatchQuality;
    this.tvMatchStatusBadge = tvMatchStatusBadge;
    this.tvMatchViewers = tvMatchViewers;
    this.tvMatchVsBadge = tvMatchVsBadge;
    this.tvTeam1Name = tvTeam1Name;
    this.tvTeam2Name = tvTeam2Name;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ItemMatchCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMatchCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent; attaching by hand afterwards keeps root pointing at the card that bind casts.
    // Passing parent still lets the inflater build layout params for the root from the parent's
    // type.
    View root = inflater.inflate(R.layout.item_match_card, parent, false);
    // When attachToParent is true, parent is used directly, so callers must pass a non-null parent
    // in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView, so the lookups search the same tree either way.
    return bind(root);
  }

  /**
   * Takes an already-inflated view whose root is a MaterialCardView, so an existing view can be
   * wrapped without inflating again.
   */
  @NonNull
  public static ItemMatchCardBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported after the block.
    int id;
    // The labeled block lets each failed lookup jump straight to the throw below while id still
    // holds the id being searched; reaching the return inside means every lookup succeeded.
    missingId: {
      // Lookups run in this fixed order, so when several ids are absent only the first one in this
      // order is reported.
      id = R.id.btnWatchMatch;
      // findChildViewById searches the descendants of rootView and yields null when no view has
      // the id; the result is assigned to the declared type, so a view of another class under this
      // id fails with ClassCastException.
      MaterialButton btnWatchMatch = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchMatch == null) {
        break missingId;
      }

      // No lookup here: the card is the root, so a root of another class throws ClassCastException
      // rather than the missing-view error.
      MaterialCardView cardMatchItem = (MaterialCardView) rootView;

      id = R.id.ivMatchThumbnail;
      ImageView ivMatchThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivMatchThumbnail == null) {
        break missingId;
      }

      // Example: if ivTeam1Logo is absent, id equals R.id.ivTeam1Logo at the break, and the
      // message names that id even if later views are also missing.
      id = R.id.ivTeam1Logo;
      ImageView ivTeam1Logo = ViewBindings.findChildViewById(rootView, id);
      if (ivTeam1Logo == null) {
        break missingId;
      }

      id = R.id.ivTeam2Logo;
      ImageView ivTeam2Logo = ViewBindings.findChildViewById(rootView, id);
      if (ivTeam2Logo == null) {
        break missingId;
      }

      id = R.id.layoutSingleTitle;
      LinearLayout layoutSingleTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutSingleTitle == null) {
        break missingId;
      }

      id = R.id.layoutVersusTeams;
      LinearLayout layoutVersusTeams = ViewBindings.findChildViewById(rootView, id);
      if (layoutVersusTeams == null) {
        break missingId;
      }

      id = R.id.tvMatchCategory;
      TextView tvMatchCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchCategory == null) {
        break missingId;
      }

      id = R.id.tvMatchCountdown;
      TextView tvMatchCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchCountdown == null) {
        break missingId;
      }

      id = R.id.tvMatchDirectSubtitle;
      TextView tvMatchDirectSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchDirectSubtitle == null) {
        break missingId;
      }

      id = R.id.tvMatchDirectTitle;
      TextView tvMatchDirectTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchDirectTitle == null) {
        break missingId;
      }

      id = R.id.tvMatchKickoffTime;
      TextView tvMatchKickoffTime = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchKickoffTime == null) {
        break missingId;
      }

      id = R.id.tvMatchLeague;
      TextView tvMatchLeague = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchLeague == null) {
        break missingId;
      }

      id = R.id.tvMatchQuality;
      TextView tvMatchQuality = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchQuality == null) {
        break missingId;
      }

      id = R.id.tvMatchStatusBadge;
      TextView tvMatchStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchStatusBadge == null) {
        break missingId;
      }

      id = R.id.tvMatchViewers;
      TextView tvMatchViewers = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchViewers == null) {
        break missingId;
      }

      id = R.id.tvMatchVsBadge;
      TextView tvMatchVsBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchVsBadge == null) {
        break missingId;
      }

      id = R.id.tvTeam1Name;
      TextView tvTeam1Name = ViewBindings.findChildViewById(rootView, id);
      if (tvTeam1Name == null) {
        break missingId;
      }

      id = R.id.tvTeam2Name;
      TextView tvTeam2Name = ViewBindings.findChildViewById(rootView, id);
      if (tvTeam2Name == null) {
        break missingId;
      }

      // The root is cast again for the rootView field, so the first two card arguments are the
      // same object.
      return new ItemMatchCardBinding((MaterialCardView) rootView, btnWatchMatch, cardMatchItem,
          ivMatchThumbnail, ivTeam1Logo, ivTeam2Logo, layoutSingleTitle, layoutVersusTeams,
          tvMatchCategory, tvMatchCountdown, tvMatchDirectSubtitle, tvMatchDirectTitle,
          tvMatchKickoffTime, tvMatchLeague, tvMatchQuality, tvMatchStatusBadge, tvMatchViewers,
          tvMatchVsBadge, tvTeam1Name, tvTeam2Name);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
