/*
 * Binds the dialog_telegram_subscribe layout to four typed fields: a title, a message and two
 * MaterialButtons, all inside a MaterialCardView root. Instances come from inflate or bind. bind
 * checks the four child IDs in field order and either returns a complete binding or throws, naming
 * the first ID it could not find.
 */
package com.quanolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.quanolix.app.R;

public final class DialogTelegramSubscribeBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnDismissTelegram;

  @NonNull
  public final MaterialButton btnJoinTelegram;

  @NonNull
  public final TextView tvTelegramDialogMsg;

  @NonNull
  public final TextView tvTelegramDialogTitle;

  /**
   * Private, so bind is the only caller, and it passes only views it has already found.
   */
  private DialogTelegramSubscribeBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnDismissTelegram, @NonNull MaterialButton btnJoinTelegram,
      @NonNull TextView tvTelegramDialogMsg, @NonNull TextView tvTelegramDialogTitle) {
    this.rootView = rootView;
    this.btnDismissTelegram = btnDismissTelegram;
    this.btnJoinTelegram = btnJoinTelegram;
    this.tvTelegramDialogMsg = tvTelegramDialogMsg;
    this.tvTelegramDialogTitle = tvTelegramDialogTitle;
  }

  /**
   * Returns the root card, which bind obtains by casting the view it was given.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTelegramSubscribeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTelegramSubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so a given parent only shapes the root's layout params;
    // attaching, when asked for, is a separate addView call.
    View root = inflater.inflate(R.layout.dialog_telegram_subscribe, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a MaterialCardView; that cast runs only after all four lookups succeed, so a
   * missing ID is reported before a wrong root type.
   */
  @NonNull
  public static DialogTelegramSubscribeBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so the first missing view can be reported below.
    int id;
    // Labeled block: each failed lookup breaks out past the return, and the ID left in id names
    // the view that was missing.
    missingId: {
      id = R.id.btnDismissTelegram;
      MaterialButton btnDismissTelegram = ViewBindings.findChildViewById(rootView, id);
      if (btnDismissTelegram == null) {
        break missingId;
      }

      id = R.id.btnJoinTelegram;
      MaterialButton btnJoinTelegram = ViewBindings.findChildViewById(rootView, id);
      if (btnJoinTelegram == null) {
        break missingId;
      }

      id = R.id.tvTelegramDialogMsg;
      TextView tvTelegramDialogMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvTelegramDialogMsg == null) {
        break missingId;
      }

      id = R.id.tvTelegramDialogTitle;
      TextView tvTelegramDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTelegramDialogTitle == null) {
        break missingId;
      }

      // Reached only when all four views were found, so no field is ever null.
      return new DialogTelegramSubscribeBinding((MaterialCardView) rootView, btnDismissTelegram,
          btnJoinTelegram, tvTelegramDialogMsg, tvTelegramDialogTitle);
    }
    // Converts the numeric ID to its resource name so the message is readable; with
    // btnJoinTelegram missing, it names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
