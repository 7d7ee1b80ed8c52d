/*
 * Binds the item_category_row layout, a LinearLayout row with a title, a count label and a nested
 * RecyclerView, to typed fields. bind resolves the three children by ID and returns a binding only
 * when all of them exist, and both inflate overloads route through it.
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

public final class ItemCategoryRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvHorizontalChannels;

  @NonNull
  public final TextView tvCategoryCount;

  @NonNull
  public final TextView tvCategoryTitle;

  /**
   * Private, so bind is the only caller, and it passes only views it has checked for null.
   */
  private ItemCategoryRowBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvHorizontalChannels, @NonNull TextView tvCategoryCount,
      @NonNull TextView tvCategoryTitle) {
    this.rootView = rootView;
    this.rvHorizontalChannels = rvHorizontalChannels;
    this.tvCategoryCount = tvCategoryCount;
    this.tvCategoryTitle = tvCategoryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * In a RecyclerView adapter, pass the parent with attachToParent false: RecyclerView adds item
   * views itself, and a row already added here would fail when it is added a second time.
   */
  @NonNull
  public static ItemCategoryRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the row's layout attributes be read against that
    // parent without adding the row to it.
    View root = inflater.inflate(R.layout.item_category_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryRowBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so the first missing view can be reported below.
    int id;
    // Labeled block: a failed lookup breaks out past the return, so the code after the block runs
    // only when a view is missing.
    missingId: {
      id = R.id.rvHorizontalChannels;
      RecyclerView rvHorizontalChannels = ViewBindings.findChildViewById(rootView, id);
      if (rvHorizontalChannels == null) {
        break missingId;
      }

      id = R.id.tvCategoryCount;
      TextView tvCategoryCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryCount == null) {
        break missingId;
      }

      id = R.id.tvCategoryTitle;
      TextView tvCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all three lookups have passed.
      return new ItemCategoryRowBinding((LinearLayout) rootView, rvHorizontalChannels,
          tvCategoryCount, tvCategoryTitle);
    }
    // Turns the numeric ID of the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
