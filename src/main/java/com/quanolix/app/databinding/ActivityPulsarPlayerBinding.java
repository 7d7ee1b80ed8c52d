/*
 * Binds the activity_pulsar_player layout to typed fields, so callers reach its player surface,
 * top and bottom bars, transport buttons, seek bar, time labels, buffering spinner and error panel
 * without repeated view lookups. Both inflate overloads end by calling bind, and a caller that
 * already holds an inflated root can pass it straight to bind. bind looks up each child view by
 * resource ID. It either returns a binding in which every field is set or throws, so a partly
 * filled binding never reaches a caller. The root view is held twice, as the private rootView
 * behind getRoot and as the public playerRoot.
 */
package com.quanolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanolix.app.R;

/**
 * All fields are final, so a binding keeps pointing at the same views it was built with for its
 * whole life.
 */
public final class ActivityPulsarPlayerBinding implements ViewBinding {
  /**
   * Private, so access goes through getRoot; bind fills it with the same object it stores in
   * playerRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final ImageView btnAspectRatio;

  @NonNull
  public final ImageView btnAudioTrack;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final TextView btnForward10;

  @NonNull
  public final ImageView btnFullscreen;

  @NonNull
  public final ImageView btnPlayPause;

  @NonNull
  public final TextView btnPlaybackSpeed;

  @NonNull
  public final TextView btnQualityChip;

  @NonNull
  public final TextView btnRetry;

  @NonNull
  public final TextView btnRewind10;

  @NonNull
  public final TextView btnSubtitles;

  @NonNull
  public final TextView btnSwitchSubtitle;

  @NonNull
  public final ProgressBar bufferingSpinner;

  @NonNull
  public final FrameLayout centerPlayPause;

  @NonNull
  public final LinearLayout errorPanel;

  @NonNull
  public final ImageView ivCenterPlayPause;

  /**
   * Not found by a lookup: bind fills this by casting the root itself, so playerRoot and getRoot()
   * are the same instance.
   */
  @NonNull
  public final FrameLayout playerRoot;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final SeekBar seekBar;

  /**
   * Declared as a plain View, so a view of any type carrying this ID is accepted, and only View
   * methods are available without a cast.
   */
  @NonNull
  public final View tapLayer;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvBadge;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvMediaTitle;

  @NonNull
  public final TextView tvPanelMessage;

  @NonNull
  public final TextView tvPanelTitle;

  @NonNull
  public final TextView tvPosition;

  private ActivityPulsarPlayerBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout bottomBar,
      @NonNull ImageView btnAspectRatio, @NonNull ImageView btnAudioTrack, @NonNull ImageView btnBack,
      @NonNull TextView btnClose, @NonNull TextView btnForward10, @NonNull ImageView btnFullscreen,
      @NonNull ImageView btnPlayPause, @NonNull TextView btnPlaybackSpeed, @NonNull TextView btnQualityChip,
      @NonNull TextView btnRetry, @NonNull TextView btnRewind10, @NonNull TextView btnSubtitles,
      @NonNull TextView btnSwitchSubtitle, @NonNull ProgressBar bufferingSpinner,
      @NonNull FrameLayout centerPlayPause, @NonNull LinearLayout errorPanel,
      @NonNull ImageView ivCenterPlayPause, @NonNull FrameLayout playerRoot,
      @NonNull PlayerView playerView, @NonNull SeekBar seekBar, @NonNull View tapLayer,
      @NonNull LinearLayout topBar, @NonNull TextView tvBadge, @NonNull TextView tvDuration,
      @NonNull TextView tvMediaTitle, @NonNull TextView tvPanelMessage, @NonNull TextView tvPanelTitle,
      @NonNull TextView tvPosition) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnAspectRatio = btnAspectRatio;
    this.btnAudioTrack = btnAudioTrack;
    this.btnBack = btnBack;
    this.btnClose = btnClose;
    this.btnForward10 = btnForward10;
    this.btnFullscreen = btnFullscreen;
    this.btnPlayPause = btnPlayPause;
    this.btnPlaybackSpeed = btnPlaybackSpeed;
    this.btnQualityChip = btnQualityChip;
    this.btnRetry = btnRetry;
    this.btnRewind10 = btnRewind10;
    this.btnSubtitles = btnSubtitles;
    this.btnSwitchSubtitle = btnSwitchSubtitle;
    this.bufferingSpinner = bufferingSpinner;
    this.centerPlayPause = centerPlayPause;
    this.errorPanel = errorPanel;
    this.ivCenterPlayPause = ivCenterPlayPause;
    this.playerRoot = playerRoot;
    this.playerView = playerView;
    this.seekBar = seekBar;
    this.tapLayer = tapLayer;
    this.topBar = topBar;
    this.tvBadge = tvBadge;
    this.tvDuration = tvDuration;
    this.tvMediaTitle = tvMediaTitle;
    this.tvPanelMessage = tvPanelMessage;
    this.tvPanelTitle = tvPanelTitle;
    this.tvPosition = tvPosition;
  }

  /**
   * Returns the same FrameLayout that bind stored in playerRoot.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, leaving the caller to place the returned root, for
   * example with setContentView(binding.getRoot()).
   */
  @NonNull
  public static ActivityPulsarPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPulsarPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so a given parent only serves to build the root's
    // layout params; attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_pulsar_player, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it with no
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs the same lookups as a direct bind call, so an inflated layout that lacks a required ID
    // fails here.
    return bind(root);
  }

  /**
   * Each view is found with ViewBindings.findChildViewById, which searches beneath rootView and
   * does not match rootView itself. rootView must be a FrameLayout. With a different root type the
   * first eighteen lookups still run, and then the cast into playerRoot throws ClassCastException.
   * If one of those eighteen lookups misses first, the NullPointerException below comes instead.
   */
  @NonNull
  public static ActivityPulsarPlayerBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so the first missing view can be reported below.
    int id;
    // Labeled block: a failed lookup breaks out past the return, and success returns from inside,
    // so the code after the block runs only when a view is missing.
    missingId: {
      id = R.id.bottomBar;
      // The generic result is cast at this assignment, so a view that has the right ID but the
      // wrong type throws ClassCastException here rather than taking the null branch.
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btnAspectRatio;
      ImageView btnAspectRatio = ViewBindings.findChildViewById(rootView, id);
      if (btnAspectRatio == null) {
        break missingId;
      }

      id = R.id.btnAudioTrack;
      ImageView btnAudioTrack = ViewBindings.findChildViewById(rootView, id);
      if (btnAudioTrack == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClose;
      TextView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnForward10;
      TextView btnForward10 = ViewBindings.findChildViewById(rootView, id);
      if (btnForward10 == null) {
        break missingId;
      }

      id = R.id.btnFullscreen;
      ImageView btnFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (btnFullscreen == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      ImageView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btnPlaybackSpeed;
      TextView btnPlaybackSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnPlaybackSpeed == null) {
        break missingId;
      }

      id = R.id.btnQualityChip;
      TextView btnQualityChip = ViewBindings.findChildViewById(rootView, id);
      if (btnQualityChip == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      TextView btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.btnRewind10;
      TextView btnRewind10 = ViewBindings.findChildViewById(rootView, id);
      if (btnRewind10 == null) {
        break missingId;
      }

      id = R.id.btnSubtitles;
      TextView btnSubtitles = ViewBindings.findChildViewById(rootView, id);
      if (btnSubtitles == null) {
        break missingId;
      }

      id = R.id.btnSwitchSubtitle;
      TextView btnSwitchSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchSubtitle == null) {
        break missingId;
      }

      id = R.id.bufferingSpinner;
      ProgressBar bufferingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (bufferingSpinner == null) {
        break missingId;
      }

      id = R.id.centerPlayPause;
      FrameLayout centerPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (centerPlayPause == null) {
        break missingId;
      }

      id = R.id.errorPanel;
      LinearLayout errorPanel = ViewBindings.findChildViewById(rootView, id);
      if (errorPanel == null) {
        break missingId;
      }

      id = R.id.ivCenterPlayPause;
      ImageView ivCenterPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (ivCenterPlayPause == null) {
        break missingId;
      }

      // The root is taken as playerRoot directly, because the child lookup would not match it; a
      // root that is not a FrameLayout fails at this cast.
      FrameLayout playerRoot = (FrameLayout) rootView;

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tapLayer;
      View tapLayer = ViewBindings.findChildViewById(rootView, id);
      if (tapLayer == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvBadge;
      TextView tvBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvMediaTitle;
      TextView tvMediaTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMediaTitle == null) {
        break missingId;
      }

      id = R.id.tvPanelMessage;
      TextView tvPanelMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvPanelMessage == null) {
        break missingId;
      }

      id = R.id.tvPanelTitle;
      TextView tvPanelTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPanelTitle == null) {
        break missingId;
      }

      id = R.id.tvPosition;
      TextView tvPosition = ViewBindings.findChildViewById(rootView, id);
      if (tvPosition == null) {
        break missingId;
      }

      // Reached only after all twenty-eight lookups found their views; the second cast of rootView
      // gives the same instance as playerRoot.
      return new ActivityPulsarPlayerBinding((FrameLayout) rootView, bottomBar, btnAspectRatio,
          btnAudioTrack, btnBack, btnClose, btnForward10, btnFullscreen, btnPlayPause,
          btnPlaybackSpeed, btnQualityChip, btnRetry, btnRewind10, btnSubtitles, btnSwitchSubtitle,
          bufferingSpinner, centerPlayPause, errorPanel, ivCenterPlayPause, playerRoot, playerView,
          seekBar, tapLayer, topBar, tvBadge, tvDuration, tvMediaTitle, tvPanelMessage,
          tvPanelTitle, tvPosition);
    }
    // Lookups run in field order, so only the first missing ID is reported. With both seekBar and
    // topBar missing, the message names seekBar, as in "Missing required view with ID:
    // com.quanolix.app:id/seekBar".
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so callers of bind and inflate need no throws clause, and no
    // binding object exists when it escapes.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
