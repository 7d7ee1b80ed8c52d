/*
 * Binds a country pill layout that shows a flag emoji next to a country name, exposing the root
 * and both texts as typed fields. inflate creates the tree and passes it to bind, and bind can
 * also take an existing one. Both text views are looked up by id and a missing one stops bind with
 * an exception naming it.
 */
package com.quanolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanolix.app.R;

public final class ItemCountryFlagBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same LinearLayout as rootView, because bind takes the pill from the root by casting.
   */
  @NonNull
  public final LinearLayout layoutCountryFlagPill;

  @NonNull
  public final TextView tvCountryFlagEmoji;

  @NonNull
  public final TextView tvCountryName;

  private ItemCountryFlagBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutCountryFlagPill, @NonNull TextView tvCountryFlagEmoji,
      @NonNull TextView tvCountryName) {
    this.rootView = rootView;
    this.layoutCountryFlagPill = layoutCountryFlagPill;
    this.tvCountryFlagEmoji = tvCountryFlagEmoji;
    this.tvCountryName = tvCountryName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCountryFlagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCountryFlagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The root is attached by addView below, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_country_flag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCountryFlagBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // findChildViewById skips the root, so the pill is the root cast to LinearLayout, and any
      // other root type throws here.
      LinearLayout layoutCountryFlagPill = (LinearLayout) rootView;

      // id is set before each lookup so that, after a break, it holds the id of the first text
      // view not found.
      id = R.id.tvCountryFlagEmoji;
      TextView tvCountryFlagEmoji = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryFlagEmoji == null) {
        break missingId;
      }

      id = R.id.tvCountryName;
      TextView tvCountryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryName == null) {
        break missingId;
      }

      return new ItemCountryFlagBinding((LinearLayout) rootView, layoutCountryFlagPill,
          tvCountryFlagEmoji, tvCountryName);
    }
    // Reached only through a break. The id is converted to its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
