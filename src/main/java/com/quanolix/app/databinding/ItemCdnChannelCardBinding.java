/*
 * Wraps one inflated channel card so callers reach its logo, monogram, name, country, status and
 * subtitle views through typed final fields instead of repeated lookups. Either inflate overload
 * builds the view tree and passes its root to bind, or a caller with an existing tree calls bind
 * directly. bind resolves each child by resource id and throws with the name of the first one it
 * cannot find, so a returned instance has every field set.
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

public final class ItemCdnChannelCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Holds the same object as rootView, because bind casts the root itself rather than looking it
   * up, so changes made through either field reach one card.
   */
  @NonNull
  public final MaterialCardView cardCdnChannel;

  @NonNull
  public final ImageView ivCdnChannelLogo;

  @NonNull
  public final TextView tvCdnChannelCountry;

  @NonNull
  public final TextView tvCdnChannelMonogram;

  @NonNull
  public final TextView tvCdnChannelName;

  @NonNull
  public final TextView tvCdnChannelStatus;

  @NonNull
  public final TextView tvCdnChannelSub;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only after every lookup
   * has succeeded.
   */
  private ItemCdnChannelCardBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardCdnChannel, @NonNull ImageView ivCdnChannelLogo,
      @NonNull TextView tvCdnChannelCountry, @NonNull TextView tvCdnChannelMonogram,
      @NonNull TextView tvCdnChannelName, @NonNull TextView tvCdnChannelStatus,
      @NonNull TextView tvCdnChannelSub) {
    this.rootView = rootView;
    this.cardCdnChannel = cardCdnChannel;
    this.ivCdnChannelLogo = ivCdnChannelLogo;
    this.tvCdnChannelCountry = tvCdnChannelCountry;
    this.tvCdnChannelMonogram = tvCdnChannelMonogram;
    this.tvCdnChannelName = tvCdnChannelName;
    this.tvCdnChannelStatus = tvCdnChannelStatus;
    this.tvCdnChannelSub = tvCdnChannelSub;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    // Narrows the View type declared by ViewBinding to MaterialCardView, so callers can use card
    // APIs without a cast.
    return rootView;
  }

  @NonNull
  public static ItemCdnChannelCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCdnChannelCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params for the root.
    // Attaching is left false here and done by addView below, so when attachToParent is true the
    // parent must not be null.
    View root = inflater.inflate(R.layout.item_cdn_channel_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCdnChannelCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // findChildViewById searches beneath rootView, not rootView itself, so the card that forms
      // the layout's root is taken by casting. A root of any other type fails here with
      // ClassCastException.
      MaterialCardView cardCdnChannel = (MaterialCardView) rootView;

      // Each lookup first stores its id in id, so a break leaves id naming the first absent view,
      // in the fixed order of these checks.
      id = R.id.ivCdnChannelLogo;
      ImageView ivCdnChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivCdnChannelLogo == null) {
        break missingId;
      }

      id = R.id.tvCdnChannelCountry;
      TextView tvCdnChannelCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvCdnChannelCountry == null) {
        break missingId;
      }

      id = R.id.tvCdnChannelMonogram;
      TextView tvCdnChannelMonogram = ViewBindings.findChildViewById(rootView, id);
      if (tvCdnChannelMonogram == null) {
        break missingId;
      }

      id = R.id.tvCdnChannelName;
      TextView tvCdnChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvCdnChannelName == null) {
        break missingId;
      }

      id = R.id.tvCdnChannelStatus;
      TextView tvCdnChannelStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCdnChannelStatus == null) {
        break missingId;
      }

      id = R.id.tvCdnChannelSub;
      TextView tvCdnChannelSub = ViewBindings.findChildViewById(rootView, id);
      if (tvCdnChannelSub == null) {
        break missingId;
      }

      return new ItemCdnChannelCardBinding((MaterialCardView) rootView, cardCdnChannel,
          ivCdnChannelLogo, tvCdnChannelCountry, tvCdnChannelMonogram, tvCdnChannelName,
          tvCdnChannelStatus, tvCdnChannelSub);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message, so a missing logo reports the ivCdnChannelLogo entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
