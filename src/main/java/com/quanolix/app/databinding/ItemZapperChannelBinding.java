/*
 * Binds the item_zapper_channel layout, whose root is a LinearLayout, to typed references for its
 * name text, its dot view and the root itself. The inflate overloads build the tree and call bind.
 * bind looks up the two children by id, casts the root, and only then constructs the binding. A
 * missing child makes bind throw a NullPointerException naming the absent id.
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

public final class ItemZapperChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvZapperName;

  @NonNull
  public final View viewLiveDot;

  /**
   * Filled from the root itself rather than by id, so it and getRoot return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout zapperPill;

  private ItemZapperChannelBinding(@NonNull LinearLayout rootView, @NonNull TextView tvZapperName,
      @NonNull View viewLiveDot, @NonNull LinearLayout zapperPill) {
    this.rootView = rootView;
    this.tvZapperName = tvZapperName;
    this.viewLiveDot = viewLiveDot;
    this.zapperPill = zapperPill;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemZapperChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemZapperChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the layout's root, which bind casts; attaching is
    // done separately and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_zapper_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemZapperChannelBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported after the block.
    int id;
    // A failed lookup breaks here with id still set to the id that was not found, skipping the
    // return.
    missingId: {
      id = R.id.tvZapperName;
      TextView tvZapperName = ViewBindings.findChildViewById(rootView, id);
      if (tvZapperName == null) {
        break missingId;
      }

      // viewLiveDot is typed as plain View, so any view class under this id is accepted; only its
      // absence fails.
      id = R.id.viewLiveDot;
      View viewLiveDot = ViewBindings.findChildViewById(rootView, id);
      if (viewLiveDot == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after both children were
      // found.
      LinearLayout zapperPill = (LinearLayout) rootView;

      return new ItemZapperChannelBinding((LinearLayout) rootView, tvZapperName, viewLiveDot,
          zapperPill);
    }
    // The missing id is turned into its resource name so the exception message says which view was
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
