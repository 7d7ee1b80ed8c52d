/*
 * Binds one region section of the discover screen: a title, a country-count text and a
 * RecyclerView for that region's country flags. inflate builds the layout and passes its root to
 * bind, or bind is called on an existing tree. All three children are required. bind throws naming
 * the first one it cannot find, and otherwise builds the binding with the root cast to
 * LinearLayout.
 */
package com.quanolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanolix.app.R;

public final class ItemDiscoverSectionBinding implements ViewBinding {
  /**
   * Unlike the card bindings, the root has no public field alias and is reached only through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvCountryFlags;

  @NonNull
  public final TextView tvRegionCountryCount;

  @NonNull
  public final TextView tvRegionTitle;

  private ItemDiscoverSectionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvCountryFlags, @NonNull TextView tvRegionCountryCount,
      @NonNull TextView tvRegionTitle) {
    this.rootView = rootView;
    this.rvCountryFlags = rvCountryFlags;
    this.tvRegionCountryCount = tvRegionCountryCount;
    this.tvRegionTitle = tvRegionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiscoverSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiscoverSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the root's layout params only. addView below attaches it, so a null parent
    // with attachToParent true cannot be used.
    View root = inflater.inflate(R.layout.item_discover_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiscoverSectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // No cast happens before the lookups here, so the root's type is only checked at the
      // constructor call. A root that is not a LinearLayout passes all three lookups and then
      // throws ClassCastException.
      id = R.id.rvCountryFlags;
      RecyclerView rvCountryFlags = ViewBindings.findChildViewById(rootView, id);
      if (rvCountryFlags == null) {
        break missingId;
      }

      id = R.id.tvRegionCountryCount;
      TextView tvRegionCountryCount = ViewBindings.findChildViewById(rootView, id);
      if (tvRegionCountryCount == null) {
        break missingId;
      }

      id = R.id.tvRegionTitle;
      TextView tvRegionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRegionTitle == null) {
        break missingId;
      }

      // Runs only when the RecyclerView and both texts were found.
      return new ItemDiscoverSectionBinding((LinearLayout) rootView, rvCountryFlags,
          tvRegionCountryCount, tvRegionTitle);
    }
    // Only a break leads here. id still holds the lookup that failed, so the message names that
    // view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
