/*
 * Gives typed access to a channel list row: its card, play and TV icons, and its name, source and
 * live-badge texts. An instance comes from inflate, which builds the layout and passes its root to
 * bind, or from bind on a tree that already exists. bind looks up each child by id in order and
 * throws naming the first missing one, so no instance is returned with a field left unset.
 */
package com.quanolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.quanolix.app.R;

public final class ItemChannelBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * The same object as rootView, since bind uses the root cast to MaterialCardView for both
   * fields.
   */
  @NonNull
  public final MaterialCardView cardChannel;

  @NonNull
  public final ImageView ivPlayAction;

  @NonNull
  public final ImageView ivTvIcon;

  @NonNull
  public final TextView tvChannelName;

  @NonNull
  public final TextView tvChannelSource;

  @NonNull
  public final TextView tvLiveBadge;

  /**
   * Private, so bind is the only caller and invokes it only after all five child lookups succeed.
   */
  private ItemChannelBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardChannel, @NonNull ImageView ivPlayAction,
      @NonNull ImageView ivTvIcon, @NonNull TextView tvChannelName,
      @NonNull TextView tvChannelSource, @NonNull TextView tvLiveBadge) {
    this.rootView = rootView;
    this.cardChannel = cardChannel;
    this.ivPlayAction = ivPlayAction;
    this.ivTvIcon = ivTvIcon;
    this.tvChannelName = tvChannelName;
    this.tvChannelSource = tvChannelSource;
    this.tvLiveBadge = tvLiveBadge;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens through addView below, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChannelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root is cast rather than searched for, because findChildViewById only looks at
      // descendants. Inflating a layout whose root is not a MaterialCardView fails here.
      MaterialCardView cardChannel = (MaterialCardView) rootView;

      // Setting id before each lookup means a break leaves id pointing at the view that was not
      // found, for example ivTvIcon if only the play icon exists.
      id = R.id.ivPlayAction;
      ImageView ivPlayAction = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayAction == null) {
        break missingId;
      }

      id = R.id.ivTvIcon;
      ImageView ivTvIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTvIcon == null) {
        break missingId;
      }

      id = R.id.tvChannelName;
      TextView tvChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelName == null) {
        break missingId;
      }

      id = R.id.tvChannelSource;
      TextView tvChannelSource = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelSource == null) {
        break missingId;
      }

      id = R.id.tvLiveBadge;
      TextView tvLiveBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveBadge == null) {
        break missingId;
      }

      return new ItemChannelBinding((MaterialCardView) rootView, cardChannel, ivPlayAction,
          ivTvIcon, tvChannelName, tvChannelSource, tvLiveBadge);
    }
    // Only a break reaches this point. The numeric id is turned into its resource name so the
    // exception identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
