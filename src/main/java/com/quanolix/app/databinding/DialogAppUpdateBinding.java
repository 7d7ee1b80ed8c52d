/*
 * Binds the dialog_app_update layout to typed fields. Its MaterialCardView root holds a title,
 * version and message texts, a release notes card, a download progress row with a bar and a label,
 * and a row with update-now and update-later buttons. inflate creates the view tree and hands it
 * to bind. bind resolves the eleven child views by ID in field order and builds the binding only
 * when all of them exist; otherwise it throws, naming the first missing ID. The root is cast to
 * MaterialCardView only after every lookup has passed.
 */
package com.quanolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.quanolix.app.R;

public final class DialogAppUpdateBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnUpdateLater;

  @NonNull
  public final MaterialButton btnUpdateNow;

  /**
   * A nested card found by ID under the root, distinct from rootView, which is never looked up.
   */
  @NonNull
  public final MaterialCardView cardReleaseNotes;

  @NonNull
  public final LinearLayout layoutActionButtons;

  @NonNull
  public final LinearLayout layoutDownloadProgress;

  @NonNull
  public final ProgressBar pbDownloadProgress;

  @NonNull
  public final TextView tvDownloadProgressText;

  @NonNull
  public final TextView tvReleaseNotes;

  @NonNull
  public final TextView tvUpdateMessage;

  @NonNull
  public final TextView tvUpdateTitle;

  @NonNull
  public final TextView tvVersionInfo;

  /**
   * Private, so instances come only from bind, after each argument has been checked for null.
   */
  private DialogAppUpdateBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnUpdateLater, @NonNull MaterialButton btnUpdateNow,
      @NonNull MaterialCardView cardReleaseNotes, @NonNull LinearLayout layoutActionButtons,
      @NonNull LinearLayout layoutDownloadProgress, @NonNull ProgressBar pbDownloadProgress,
      @NonNull TextView tvDownloadProgressText, @NonNull TextView tvReleaseNotes,
      @NonNull TextView tvUpdateMessage, @NonNull TextView tvUpdateTitle,
      @NonNull TextView tvVersionInfo) {
    this.rootView = rootView;
    this.btnUpdateLater = btnUpdateLater;
    this.btnUpdateNow = btnUpdateNow;
    this.cardReleaseNotes = cardReleaseNotes;
    this.layoutActionButtons = layoutActionButtons;
    this.layoutDownloadProgress = layoutDownloadProgress;
    this.pbDownloadProgress = pbDownloadProgress;
    this.tvDownloadProgressText = tvDownloadProgressText;
    this.tvReleaseNotes = tvReleaseNotes;
    this.tvUpdateMessage = tvUpdateMessage;
    this.tvUpdateTitle = tvUpdateTitle;
    this.tvVersionInfo = tvVersionInfo;
  }

  /**
   * Returns the MaterialCardView root, the view to set as a dialog's content.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout params are left for whatever container later
   * receives getRoot().
   */
  @NonNull
  public static DialogAppUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so a given parent only supplies layout params; attaching
    // happens through addView below.
    View root = inflater.inflate(R.layout.dialog_app_update, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast only in the return statement. A root of the wrong type therefore shows up as
   * ClassCastException only after all eleven lookups succeed, and a missing ID is still reported
   * first.
   */
  @NonNull
  public static DialogAppUpdateBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so the first missing view can be reported below.
    int id;
    // Labeled block: any failed lookup breaks out past the return, so the code after the block
    // runs only on a miss.
    missingId: {
      id = R.id.btnUpdateLater;
      // The generic lookup result is cast to MaterialButton at this assignment, so a view that has
      // this ID but a different type throws ClassCastException here.
      MaterialButton btnUpdateLater = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateLater == null) {
        break missingId;
      }

      id = R.id.btnUpdateNow;
      MaterialButton btnUpdateNow = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateNow == null) {
        break missingId;
      }

      id = R.id.cardReleaseNotes;
      MaterialCardView cardReleaseNotes = ViewBindings.findChildViewById(rootView, id);
      if (cardReleaseNotes == null) {
        break missingId;
      }

      id = R.id.layoutActionButtons;
      LinearLayout layoutActionButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutActionButtons == null) {
        break missingId;
      }

      id = R.id.layoutDownloadProgress;
      LinearLayout layoutDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutDownloadProgress == null) {
        break missingId;
      }

      id = R.id.pbDownloadProgress;
      ProgressBar pbDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbDownloadProgress == null) {
        break missingId;
      }

      id = R.id.tvDownloadProgressText;
      TextView tvDownloadProgressText = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadProgressText == null) {
        break missingId;
      }

      id = R.id.tvReleaseNotes;
      TextView tvReleaseNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvReleaseNotes == null) {
        break missingId;
      }

      id = R.id.tvUpdateMessage;
      TextView tvUpdateMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateMessage == null) {
        break missingId;
      }

      id = R.id.tvUpdateTitle;
      TextView tvUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateTitle == null) {
        break missingId;
      }

      id = R.id.tvVersionInfo;
      TextView tvVersionInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionInfo == null) {
        break missingId;
      }

      // Reached only when every lookup found a view, so each @NonNull field is filled with a real
      // view.
      return new DialogAppUpdateBinding((MaterialCardView) rootView, btnUpdateLater, btnUpdateNow,
          cardReleaseNotes, layoutActionButtons, layoutDownloadProgress, pbDownloadProgress,
          tvDownloadProgressText, tvReleaseNotes, tvUpdateMessage, tvUpdateTitle, tvVersionInfo);
    }
    // Converts the numeric ID of the failed lookup to its resource name so the message is
    // readable, e.g. "com.quanolix.app:id/btnUpdateNow".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
