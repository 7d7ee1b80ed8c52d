/*
 * Holds typed references to the views of the activity_main layout, so callers read fields instead
 * of calling findViewById again and again. Instances come only from bind. It can run on a view
 * tree that already exists, or through the inflate overloads, which inflate R.layout.activity_main
 * and then hand the root to bind. bind looks up each required child by id and stops at the first
 * one that is absent. It then throws a NullPointerException that names that id, so a binding that
 * is returned has every field filled. The root must be a FrameLayout; getRoot and rootContainer
 * both return that same root object.
 */
package com.quanolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.quanolix.app.R;

/**
 * Every field is final and set once in the private constructor, so the set of views cannot change
 * after bind returns. The binding holds strong references to all of them: keeping it past the life
 * of its view tree keeps the whole tree in memory. As with any Android view, these fields should
 * only be touched on the main thread.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The root of the inflated or bound tree. It is private and exposed through getRoot(). It holds
   * the same object as the public rootContainer field, because bind casts the root rather than
   * searching for it.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Unlike the other btn fields, which are ImageButton, MaterialButton or MaterialCardView, this
   * one is held as a LinearLayout. Only LinearLayout and View methods are available on it without
   * a further cast, and bind fails with a ClassCastException if the layout ever gives this id to a
   * different view class.
   */
  @NonNull
  public final LinearLayout btnBackFromCountry;

  /**
   * The btnClear fields share one type, ImageButton, which is a subclass of ImageView. Each is
   * resolved by its own id in bind, so renaming an id in the layout without renaming the field
   * makes bind throw for that view, not silently bind another one.
   */
  @NonNull
  public final ImageButton btnClearCountrySearch;

  @NonNull
  public final ImageButton btnClearDiscoverSearch;

  @NonNull
  public final ImageButton btnClearLiveChannelsSearch;

  @NonNull
  public final ImageButton btnClearMatchesSearch;

  @NonNull
  public final ImageButton btnClearSearch;

  @NonNull
  public final ImageButton btnClosePlayer;

  @NonNull
  public final ImageButton btnHeaderSettings;

  /**
   * Held as MaterialButton, the most specific type the lookup in bind accepts. If the layout
   * declares a plain Button under this id, the assignment in bind fails with a ClassCastException
   * rather than the NullPointerException used for missing ids.
   */
  @NonNull
  public final MaterialButton btnHeroList;

  @NonNull
  public final MaterialButton btnHeroWatch;

  @NonNull
  public final ImageButton btnPlayerTelegram;

  @NonNull
  public final ImageButton btnRefreshLiveChannels;

  @NonNull
  public final ImageButton btnRefreshMatches;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final MaterialButton btnRetryDiscover;

  @NonNull
  public final MaterialButton btnRetryLiveChannels;

  @NonNull
  public final MaterialButton btnRetryMatches;

  @NonNull
  public final ImageButton btnToggleSearch;

  /**
   * Although the name starts with btn, this is held as a MaterialCardView, the same type as the
   * card fields that follow. Code that expects Button methods on it will not compile.
   * MaterialCardView derives from FrameLayout, so it hosts child views of its own.
   */
  @NonNull
  public final MaterialCardView btnTopTelegram;

  @NonNull
  public final MaterialCardView cardAppUpdateSetting;

  @NonNull
  public final MaterialCardView cardHeroBanner;

  @NonNull
  public final MaterialCardView cardLanguageSetting;

  @NonNull
  public final MaterialCardView cardLiveTraffic;

  @NonNull
  public final MaterialCardView cardQualitySetting;

  @NonNull
  public final MaterialCardView cardTelegramSetting;

  /**
   * The five search inputs are plain EditText fields. The binding attaches no listeners and sets
   * no text, so any watchers or input handling must be added by the caller after bind returns.
   */
  @NonNull
  public final EditText etCountrySearch;

  @NonNull
  public final EditText etDiscoverSearch;

  @NonNull
  public final EditText etLiveChannelsSearch;

  @NonNull
  public final EditText etMatchesSearch;

  @NonNull
  public final EditText etSearch;

  /**
   * A FrameLayout container kept separately from playerSection. The binding only stores the
   * reference; adding or removing children in it is left entirely to the caller.
   */
  @NonNull
  public final FrameLayout fullscreenVideoContainer;

  /**
   * These ImageView fields, like every other field here, are required: a layout variant that drops
   * any one of them makes bind throw before any field is assigned.
   */
  @NonNull
  public final ImageView ivAppLogo;

  @NonNull
  public final ImageView ivNavChannels;

  @NonNull
  public final ImageView ivNavDiscovery;

  @NonNull
  public final ImageView ivNavHome;

  @NonNull
  public final ImageView ivNavLive;

  @NonNull
  public final ImageView ivNavSettings;

  @NonNull
  public final ImageView ivSplashLogo;

  /**
   * Most layout fields are LinearLayout. The exception is layoutDiscoveryPage below, which is a
   * NestedScrollView, so code that handles these containers as a group must not assume one shared
   * LinearLayout type.
   */
  @NonNull
  public final LinearLayout layoutBottomNav;

  @NonNull
  public final LinearLayout layoutCountrySearchBox;

  @NonNull
  public final LinearLayout layoutDiscoverError;

  @NonNull
  public final LinearLayout layoutDiscoverOverview;

  @NonNull
  public final LinearLayout layoutDiscoverSearchBar;

  /**
   * A NestedScrollView, not a LinearLayout like its neighbours. As a scroll container it accepts
   * only one direct child, so content changes belong inside that child rather than on this view.
   */
  @NonNull
  public final NestedScrollView layoutDiscoveryPage;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final LinearLayout layoutExpandedCountry;

  @NonNull
  public final LinearLayout layoutInfiniteHeader;

  @NonNull
  public final LinearLayout layoutLiveChannelsEmpty;

  @NonNull
  public final LinearLayout layoutLiveChannelsPage;

  @NonNull
  public final LinearLayout layoutLiveChannelsSearchBox;

  @NonNull
  public final LinearLayout layoutLiveCountryPills;

  @NonNull
  public final LinearLayout layoutMatchesEmpty;

  @NonNull
  public final LinearLayout layoutMatchesPage;

  @NonNull
  public final LinearLayout layoutMatchesSearchBox;

  @NonNull
  public final LinearLayout layoutPlaceholder;

  @NonNull
  public final LinearLayout layoutSettingsPage;

  @NonNull
  public final LinearLayout layoutSplashScreen;

  @NonNull
  public final LinearLayout layoutStreamBuffering;

  /**
   * Held as a RelativeLayout. Layout params for children added here at runtime must be
   * RelativeLayout.LayoutParams if they are to use relative positioning rules.
   */
  @NonNull
  public final RelativeLayout mainContentLayout;

  /**
   * The five nav containers are LinearLayouts. Their icons and labels are bound separately as the
   * ivNav and tvNav fields, so changing one nav entry usually means touching three fields.
   */
  @NonNull
  public final LinearLayout navChannels;

  @NonNull
  public final LinearLayout navDiscovery;

  @NonNull
  public final LinearLayout navHome;

  @NonNull
  public final LinearLayout navLive;

  @NonNull
  public final LinearLayout navSettings;

  /**
   * Loading indicators held as ProgressBar. The binding does not set their visibility; whatever
   * the layout declares is their state when bind returns.
   */
  @NonNull
  public final ProgressBar pbDiscoverLoading;

  @NonNull
  public final ProgressBar pbInfiniteLoading;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final ProgressBar pbMatchesLoading;

  @NonNull
  public final ProgressBar pbStreamLoadingSpinner;

  /**
   * Every pill is held as TextView. The lookup in bind also accepts any TextView subclass the
   * layout might use, such as Button, because the stored type is the common base.
   */
  @NonNull
  public final TextView pillAll;

  @NonNull
  public final TextView pillEntertainment;

  @NonNull
  public final TextView pillFavorites;

  @NonNull
  public final TextView pillLiveAll;

  @NonNull
  public final TextView pillLiveAr;

  @NonNull
  public final TextView pillLiveDe;

  @NonNull
  public final TextView pillLiveDk;

  @NonNull
  public final TextView pillLiveEs;

  @NonNull
  public final TextView pillLiveFr;

  @NonNull
  public final TextView pillLiveIt;

  @NonNull
  public final TextView pillLiveSe;

  @NonNull
  public final TextView pillLiveUk;

  @NonNull
  public final TextView pillLiveUs;

  @NonNull
  public final TextView pillMatchAll;

  @NonNull
  public final TextView pillMatchBasketball;

  @NonNull
  public final TextView pillMatchCombat;

  @NonNull
  public final TextView pillMatchRacing;

  @NonNull
  public final TextView pillMatchSoccer;

  @NonNull
  public final TextView pillMatchTennis;

  @NonNull
  public final TextView pillNews;

  @NonNull
  public final TextView pillSports;

  /**
   * A RelativeLayout kept apart from playerTopBar and playerSection. These are three separate
   * references, so hiding one of them leaves the other two as they are.
   */
  @NonNull
  public final RelativeLayout playerControlsOverlay;

  @NonNull
  public final FrameLayout playerSection;

  @NonNull
  public final LinearLayout playerTopBar;

  /**
   * A ProgressBar whose name lacks the pb prefix the other progress bars use. It is still required
   * and still found by its own id.
   */
  @NonNull
  public final ProgressBar progressLiveChannels;

  /**
   * Not found by id: bind sets it to the root view itself, cast to FrameLayout. It therefore holds
   * the same object that getRoot() returns, and changes through either reference affect the same
   * view.
   */
  @NonNull
  public final FrameLayout rootContainer;

  /**
   * RecyclerView fields. The binding sets no adapter and no layout manager on any of them, and a
   * RecyclerView shows no items until both are set, so the caller must configure each one after
   * bind.
   */
  @NonNull
  public final RecyclerView rvCategoryRows;

  @NonNull
  public final RecyclerView rvDiscoverRegions;

  @NonNull
  public final RecyclerView rvExpandedChannels;

  @NonNull
  public final RecyclerView rvInfiniteChannels;

  @NonNull
  public final RecyclerView rvLiveChannels;

  @NonNull
  public final RecyclerView rvMatches;

  @NonNull
  public final RecyclerView rvSearchResults;

  /**
   * HorizontalScrollView, like the NestedScrollView fields, takes a single direct child. The pill
   * TextViews sit under these in the layout, though the binding itself stores no parent links
   * between them.
   */
  @NonNull
  public final HorizontalScrollView scrollCategoryTabs;

  @NonNull
  public final HorizontalScrollView scrollLiveCountryFilter;

  /**
   * The second NestedScrollView field, besides layoutDiscoveryPage. Scroll position is not reset
   * or restored by the binding.
   */
  @NonNull
  public final NestedScrollView scrollMainContent;

  @NonNull
  public final HorizontalScrollView scrollMatchesCategories;

  @NonNull
  public final LinearLayout searchSection;

  /**
   * One of two WebView fields. The binding changes no WebView settings and sets no client, so both
   * start with WebView defaults until the caller configures them.
   */
  @NonNull
  public final WebView todAppWebView;

  @NonNull
  public final LinearLayout topBar;

  /**
   * The largest group, all held as TextView. Since they share one type, the constructor and the
   * call that builds the binding must pass them in matching order; a swap between two of them
   * would compile and bind the wrong views.
   */
  @NonNull
  public final TextView tvAppTagline;

  @NonNull
  public final TextView tvCheckUpdateBadge;

  @NonNull
  public final TextView tvCountrySearchEmpty;

  @NonNull
  public final TextView tvCurrentAppVersion;

  @NonNull
  public final TextView tvCurrentLanguage;

  @NonNull
  public final TextView tvCurrentQuality;

  @NonNull
  public final TextView tvDiscoverErrorMsg;

  @NonNull
  public final TextView tvEmptyResults;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvExpandedCountryCount;

  @NonNull
  public final TextView tvExpandedCountryTitle;

  @NonNull
  public final TextView tvHeroCategory;

  @NonNull
  public final TextView tvHeroChannelName;

  @NonNull
  public final TextView tvHeroProgram;

  @NonNull
  public final TextView tvInfiniteCount;

  @NonNull
  public final TextView tvInfiniteTitle;

  @NonNull
  public final TextView tvLiveChannelsCountBadge;

  @NonNull
  public final TextView tvLiveChannelsEmptyText;

  @NonNull
  public final TextView tvLiveChannelsHeaderTitle;

  @NonNull
  public final TextView tvLiveChannelsTagline;

  @NonNull
  public final TextView tvMatchesEmptyText;

  @NonNull
  public final TextView tvMatchesLiveCountBadge;

  @NonNull
  public final TextView tvNavChannels;

  @NonNull
  public final TextView tvNavDiscovery;

  @NonNull
  public final TextView tvNavHome;

  @NonNull
  public final TextView tvNavLive;

  @NonNull
  public final TextView tvNavSettings;

  @NonNull
  public final TextView tvPlaceholderText;

  @NonNull
  public final TextView tvPlayerLiveBadge;

  @NonNull
  public final TextView tvPlayingChannelName;

  @NonNull
  public final TextView tvPlayingProgram;

  @NonNull
  public final TextView tvStreamLoadingChannel;

  @NonNull
  public final TextView tvStreamLoadingStatus;

  @NonNull
  public final TextView tvTrafficOnline;

  @NonNull
  public final TextView tvTrafficToday;

  @NonNull
  public final TextView tvTrafficTotal;

  /**
   * Held as plain View, the widest type here. The lookup accepts any view class under this id, so
   * only View methods are available without a cast.
   */
  @NonNull
  public final View viewHomeDot;

  /**
   * The second WebView, separate from todAppWebView. Each is looked up by its own id, and both
   * must be present for bind to succeed.
   */
  @NonNull
  public final WebView webViewPlayer;

  /**
   * Private, so the only way to build an instance is through bind, which calls this only after
   * every lookup has returned a view. The parameters come in the same order as the fields, and
   * several runs share a type, so the order of the arguments is the only thing that keeps each
   * view in its right field.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout btnBackFromCountry, @NonNull ImageButton btnClearCountrySearch,
      @NonNull ImageButton btnClearDiscoverSearch, @NonNull ImageButton btnClearLiveChannelsSearch,
      @NonNull ImageButton btnClearMatchesSearch, @NonNull ImageButton btnClearSearch,
      @NonNull ImageButton btnClosePlayer, @NonNull ImageButton btnHeaderSettings,
      @NonNull MaterialButton btnHeroList, @NonNull MaterialButton btnHeroWatch,
      @NonNull ImageButton btnPlayerTelegram, @NonNull ImageButton btnRefreshLiveChannels,
      @NonNull ImageButton btnRefreshMatches, @NonNull MaterialButton btnRetry,
      @NonNull MaterialButton btnRetryDiscover, @NonNull MaterialButton btnRetryLiveChannels,
      @NonNull MaterialButton btnRetryMatches, @NonNull ImageButton btnToggleSearch,
      @NonNull MaterialCardView btnTopTelegram, @NonNull MaterialCardView cardAppUpdateSetting,
      @NonNull MaterialCardView cardHeroBanner, @NonNull MaterialCardView cardLanguageSetting,
      @NonNull MaterialCardView cardLiveTraffic, @NonNull MaterialCardView cardQualitySetting,
      @NonNull MaterialCardView cardTelegramSetting, @NonNull EditText etCountrySearch,
      @NonNull EditText etDiscoverSearch, @NonNull EditText etLiveChannelsSearch,
      @NonNull EditText etMatchesSearch, @NonNull EditText etSearch,
      @NonNull FrameLayout fullscreenVideoContainer, @NonNull ImageView ivAppLogo,
      @NonNull ImageView ivNavChannels, @NonNull ImageView ivNavDiscovery,
      @NonNull ImageView ivNavHome, @NonNull ImageView ivNavLive, @NonNull ImageView ivNavSettings,
      @NonNull ImageView ivSplashLogo, @NonNull LinearLayout layoutBottomNav,
      @NonNull LinearLayout layoutCountrySearchBox, @NonNull LinearLayout layoutDiscoverError,
      @NonNull LinearLayout layoutDiscoverOverview, @NonNull LinearLayout layoutDiscoverSearchBar,
      @NonNull NestedScrollView layoutDiscoveryPage, @NonNull LinearLayout layoutError,
      @NonNull LinearLayout layoutExpandedCountry, @NonNull LinearLayout layoutInfiniteHeader,
      @NonNull LinearLayout layoutLiveChannelsEmpty, @NonNull LinearLayout layoutLiveChannelsPage,
      @NonNull LinearLayout layoutLiveChannelsSearchBox, @NonNull LinearLayout layoutLiveCountryPills,
      @NonNull LinearLayout layoutMatchesEmpty, @NonNull LinearLayout layoutMatchesPage,
      @NonNull LinearLayout layoutMatchesSearchBox, @NonNull LinearLayout layoutPlaceholder,
      @NonNull LinearLayout layoutSettingsPage, @NonNull LinearLayout layoutSplashScreen,
      @NonNull LinearLayout layoutStreamBuffering, @NonNull RelativeLayout mainContentLayout,
      @NonNull LinearLayout navChannels, @NonNull LinearLayout navDiscovery,
      @NonNull LinearLayout navHome, @NonNull LinearLayout navLive,
      @NonNull LinearLayout navSettings, @NonNull ProgressBar pbDiscoverLoading,
      @NonNull ProgressBar pbInfiniteLoading, @NonNull ProgressBar pbLoading,
      @NonNull ProgressBar pbMatchesLoading, @NonNull ProgressBar pbStreamLoadingSpinner,
      @NonNull TextView pillAll, @NonNull TextView pillEntertainment, @NonNull TextView pillFavorites,
      @NonNull TextView pillLiveAll, @NonNull TextView pillLiveAr, @NonNull TextView pillLiveDe,
      @NonNull TextView pillLiveDk, @NonNull TextView pillLiveEs, @NonNull TextView pillLiveFr,
      @NonNull TextView pillLiveIt, @NonNull TextView pillLiveSe, @NonNull TextView pillLiveUk,
      @NonNull TextView pillLiveUs, @NonNull TextView pillMatchAll,
      @NonNull TextView pillMatchBasketball, @NonNull TextView pillMatchCombat,
      @NonNull TextView pillMatchRacing, @NonNull TextView pillMatchSoccer,
      @NonNull TextView pillMatchTennis, @NonNull TextView pillNews, @NonNull TextView pillSports,
      @NonNull RelativeLayout playerControlsOverlay, @NonNull FrameLayout playerSection,
      @NonNull LinearLayout playerTopBar, @NonNull ProgressBar progressLiveChannels,
      @NonNull FrameLayout rootContainer, @NonNull RecyclerView rvCategoryRows,
      @NonNull RecyclerView rvDiscoverRegions, @NonNull RecyclerView rvExpandedChannels,
      @NonNull RecyclerView rvInfiniteChannels, @NonNull RecyclerView rvLiveChannels,
      @NonNull RecyclerView rvMatches, @NonNull RecyclerView rvSearchResults,
      @NonNull HorizontalScrollView scrollCategoryTabs,
      @NonNull HorizontalScrollView scrollLiveCountryFilter,
      @NonNull NestedScrollView scrollMainContent,
      @NonNull HorizontalScrollView scrollMatchesCategories, @NonNull LinearLayout searchSection,
      @NonNull WebView todAppWebView, @NonNull LinearLayout topBar,
      @NonNull TextView tvAppTagline, @NonNull TextView tvCheckUpdateBadge,
      @NonNull TextView tvCountrySearchEmpty, @NonNull TextView tvCurrentAppVersion,
      @NonNull TextView tvCurrentLanguage, @NonNull TextView tvCurrentQuality,
      @NonNull TextView tvDiscoverErrorMsg, @NonNull TextView tvEmptyResults,
      @NonNull TextView tvErrorMessage, @NonNull TextView tvExpandedCountryCount,
      @NonNull TextView tvExpandedCountryTitle, @NonNull TextView tvHeroCategory,
      @NonNull TextView tvHeroChannelName, @NonNull TextView tvHeroProgram,
      @NonNull TextView tvInfiniteCount, @NonNull TextView tvInfiniteTitle,
      @NonNull TextView tvLiveChannelsCountBadge, @NonNull TextView tvLiveChannelsEmptyText,
      @NonNull TextView tvLiveChannelsHeaderTitle, @NonNull TextView tvLiveChannelsTagline,
      @NonNull TextView tvMatchesEmptyText, @NonNull TextView tvMatchesLiveCountBadge,
      @NonNull TextView tvNavChannels, @NonNull TextView tvNavDiscovery,
      @NonNull TextView tvNavHome, @NonNull TextView tvNavLive, @NonNull TextView tvNavSettings,
      @NonNull TextView tvPlaceholderText, @NonNull TextView tvPlayerLiveBadge,
      @NonNull TextView tvPlayingChannelName, @NonNull TextView tvPlayingProgram,
      @NonNull TextView tvStreamLoadingChannel, @NonNull TextView tvStreamLoadingStatus,
      @NonNull TextView tvTrafficOnline, @NonNull TextView tvTrafficToday,
      @NonNull TextView tvTrafficTotal, @NonNull View viewHomeDot, @NonNull WebView webViewPlayer) {
    // The constructor only assigns fields and does no checks. The non-null guarantee rests
    // entirely on bind having returned early for any null before reaching the constructor call.
    this.rootView = rootView;
    this.btnBackFromCountry = btnBackFromCountry;
    this.btnClearCountrySearch = btnClearCountrySearch;
    this.btnClearDiscoverSearch = btnClearDiscoverSearch;
    this.btnClearLiveChannelsSearch = btnClearLiveChannelsSearch;
    this.btnClearMatchesSearch = btnClearMatchesSearch;
    this.btnClearSearch = btnClearSearch;
    this.btnClosePlayer = btnClosePlayer;
    this.btnHeaderSettings = btnHeaderSettings;
    this.btnHeroList = btnHeroList;
    this.btnHeroWatch = btnHeroWatch;
    this.btnPlayerTelegram = btnPlayerTelegram;
    this.btnRefreshLiveChannels = btnRefreshLiveChannels;
    this.btnRefreshMatches = btnRefreshMatches;
    this.btnRetry = btnRetry;
    this.btnRetryDiscover = btnRetryDiscover;
    this.btnRetryLiveChannels = btnRetryLiveChannels;
    this.btnRetryMatches = btnRetryMatches;
    this.btnToggleSearch = btnToggleSearch;
    this.btnTopTelegram = btnTopTelegram;
    this.cardAppUpdateSetting = cardAppUpdateSetting;
    this.cardHeroBanner = cardHeroBanner;
    this.cardLanguageSetting = cardLanguageSetting;
    this.cardLiveTraffic = cardLiveTraffic;
    this.cardQualitySetting = cardQualitySetting;
    this.cardTelegramSetting = cardTelegramSetting;
    this.etCountrySearch = etCountrySearch;
    this.etDiscoverSearch = etDiscoverSearch;
    this.etLiveChannelsSearch = etLiveChannelsSearch;
    this.etMatchesSearch = etMatchesSearch;
    this.etSearch = etSearch;
    this.fullscreenVideoContainer = fullscreenVideoContainer;
    this.ivAppLogo = ivAppLogo;
    this.ivNavChannels = ivNavChannels;
    this.ivNavDiscovery = ivNavDiscovery;
    this.ivNavHome = ivNavHome;
    this.ivNavLive = ivNavLive;
    this.ivNavSettings = ivNavSettings;
    this.ivSplashLogo = ivSplashLogo;
    this.layoutBottomNav = layoutBottomNav;
    this.layoutCountrySearchBox = layoutCountrySearchBox;
    this.layoutDiscoverError = layoutDiscoverError;
    this.layoutDiscoverOverview = layoutDiscoverOverview;
    this.layoutDiscoverSearchBar = layoutDiscoverSearchBar;
    this.layoutDiscoveryPage = layoutDiscoveryPage;
    this.layoutError = layoutError;
    this.layoutExpandedCountry = layoutExpandedCountry;
    this.layoutInfiniteHeader = layoutInfiniteHeader;
    this.layoutLiveChannelsEmpty = layoutLiveChannelsEmpty;
    this.layoutLiveChannelsPage = layoutLiveChannelsPage;
    this.layoutLiveChannelsSearchBox = layoutLiveChannelsSearchBox;
    this.layoutLiveCountryPills = layoutLiveCountryPills;
    this.layoutMatchesEmpty = layoutMatchesEmpty;
    this.layoutMatchesPage = layoutMatchesPage;
    this.layoutMatchesSearchBox = layoutMatchesSearchBox;
    this.layoutPlaceholder = layoutPlaceholder;
    this.layoutSettingsPage = layoutSettingsPage;
    this.layoutSplashScreen = layoutSplashScreen;
    this.layoutStreamBuffering = layoutStreamBuffering;
    this.mainContentLayout = mainContentLayout;
    this.navChannels = navChannels;
    this.navDiscovery = navDiscovery;
    this.navHome = navHome;
    this.navLive = navLive;
    this.navSettings = navSettings;
    this.pbDiscoverLoading = pbDiscoverLoading;
    this.pbInfiniteLoading = pbInfiniteLoading;
    this.pbLoading = pbLoading;
    this.pbMatchesLoading = pbMatchesLoading;
    this.pbStreamLoadingSpinner = pbStreamLoadingSpinner;
    this.pillAll = pillAll;
    this.pillEntertainment = pillEntertainment;
    this.pillFavorites = pillFavorites;
    this.pillLiveAll = pillLiveAll;
    this.pillLiveAr = pillLiveAr;
    this.pillLiveDe = pillLiveDe;
    this.pillLiveDk = pillLiveDk;
    this.pillLiveEs = pillLiveEs;
    this.pillLiveFr = pillLiveFr;
    this.pillLiveIt = pillLiveIt;
    this.pillLiveSe = pillLiveSe;
    this.pillLiveUk = pillLiveUk;
    this.pillLiveUs = pillLiveUs;
    this.pillMatchAll = pillMatchAll;
    this.pillMatchBasketball = pillMatchBasketball;
    this.pillMatchCombat = pillMatchCombat;
    this.pillMatchRacing = pillMatchRacing;
    this.pillMatchSoccer = pillMatchSoccer;
    this.pillMatchTennis = pillMatchTennis;
    this.pillNews = pillNews;
    this.pillSports = pillSports;
    this.playerControlsOverlay = playerControlsOverlay;
    this.playerSection = playerSection;
    this.playerTopBar = playerTopBar;
    this.progressLiveChannels = progressLiveChannels;
    this.rootContainer = rootContainer;
    this.rvCategoryRows = rvCategoryRows;
    this.rvDiscoverRegions = rvDiscoverRegions;
    this.rvExpandedChannels = rvExpandedChannels;
    this.rvInfiniteChannels = rvInfiniteChannels;
    this.rvLiveChannels = rvLiveChannels;
    this.rvMatches = rvMatches;
    this.rvSearchResults = rvSearchResults;
    this.scrollCategoryTabs = scrollCategoryTabs;
    this.scrollLiveCountryFilter = scrollLiveCountryFilter;
    this.scrollMainContent = scrollMainContent;
    this.scrollMatchesCategories = scrollMatchesCategories;
    this.searchSection = searchSection;
    this.todAppWebView = todAppWebView;
    this.topBar = topBar;
    this.tvAppTagline = tvAppTagline;
    this.tvCheckUpdateBadge = tvCheckUpdateBadge;
    this.tvCountrySearchEmpty = tvCountrySearchEmpty;
    this.tvCurrentAppVersion = tvCurrentAppVersion;
    this.tvCurrentLanguage = tvCurrentLanguage;
    this.tvCurrentQuality = tvCurrentQuality;
    this.tvDiscoverErrorMsg = tvDiscoverErrorMsg;
    this.tvEmptyResults = tvEmptyResults;
    this.tvErrorMessage = tvErrorMessage;
    this.tvExpandedCountryCount = tvExpandedCountryCount;
    this.tvExpandedCountryTitle = tvExpandedCountryTitle;
    this.tvHeroCategory = tvHeroCategory;
    this.tvHeroChannelName = tvHeroChannelName;
    this.tvHeroProgram = tvHeroProgram;
    this.tvInfiniteCount = tvInfiniteCount;
    this.tvInfiniteTitle = tvInfiniteTitle;
    this.tvLiveChannelsCountBadge = tvLiveChannelsCountBadge;
    this.tvLiveChannelsEmptyText = tvLiveChannelsEmptyText;
    this.tvLiveChannelsHeaderTitle = tvLiveChannelsHeaderTitle;
    this.tvLiveChannelsTagline = tvLiveChannelsTagline;
    this.tvMatchesEmptyText = tvMatchesEmptyText;
    this.tvMatchesLiveCountBadge = tvMatchesLiveCountBadge;
    this.tvNavChannels = tvNavChannels;
    this.tvNavDiscovery = tvNavDiscovery;
    this.tvNavHome = tvNavHome;
    this.tvNavLive = tvNavLive;
    this.tvNavSettings = tvNavSettings;
    this.tvPlaceholderText = tvPlaceholderText;
    this.tvPlayerLiveBadge = tvPlayerLiveBadge;
    this.tvPlayingChannelName = tvPlayingChannelName;
    this.tvPlayingProgram = tvPlayingProgram;
    this.tvStreamLoadingChannel = tvStreamLoadingChannel;
    this.tvStreamLoadingStatus = tvStreamLoadingStatus;
    this.tvTrafficOnline = tvTrafficOnline;
    this.tvTrafficToday = tvTrafficToday;
    this.tvTrafficTotal = tvTrafficTotal;
    this.viewHomeDot = viewHomeDot;
    this.webViewPlayer = webViewPlayer;
  }

  /**
   * Implements ViewBinding.getRoot with a covariant FrameLayout return type, so callers such as
   * setContentView get the root without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the stored root, the same object as rootContainer, not a copy or a wrapper.
    return rootView;
  }

  /**
   * Convenience overload for an activity that has no parent yet: it passes a null parent and
   * false, so the root gets no parent layout params and is left unattached.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing false is required here, because true with a null parent would reach parent.addView
    // and throw a NullPointerException.
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used while inflating even when attachToParent is false, so the root's layout
   * attributes are resolved against it. Precondition: if attachToParent is true, parent must be
   * non-null, since the method calls parent.addView on it directly.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when the caller asked to attach.
    // LayoutInflater returns the parent instead of the layout root when attaching during inflate,
    // and bind needs the layout root itself.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Attaching happens only after inflation, so the root joins the parent as its last child with
    // the layout params it got from that parent during inflate.
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null. By then the root
      // is already inflated but not bound.
      parent.addView(root);
    }
    // Binds after any attach, so if bind throws for a missing id, the root has already been added
    // to the parent and stays there.
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a FrameLayout and holds every required id below it. It
   * does not inflate anything, so it can bind a view the caller already inflated. It either
   * returns a complete binding or throws; it never returns null.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id so the error can name it.
    int id;
    // A labeled block acts as a forward jump: break missingId leaves the block and goes straight
    // to the error code after it. The only way out of the block without break is the return at its
    // end, so the error path runs only when a lookup gave null.
    missingId: {
      // Writing id before each lookup is what lets the code after the block name the failure. If
      // the assignment came after findChildViewById, a failure would report the previous view's id
      // instead of this one.
      id = R.id.btnBackFromCountry;
      // findChildViewById is generic, and its result type is inferred from the declared local. A
      // view with this id but of another class therefore fails here with a ClassCastException,
      // whose message does not name the id.
      LinearLayout btnBackFromCountry = ViewBindings.findChildViewById(rootView, id);
      // Null means no view with this id was found under rootView. The break skips every later
      // lookup, so when several views are missing only the first one in this order is reported.
      if (btnBackFromCountry == null) {
        break missingId;
      }

      id = R.id.btnClearCountrySearch;
      ImageButton btnClearCountrySearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCountrySearch == null) {
        break missingId;
      }

      id = R.id.btnClearDiscoverSearch;
      ImageButton btnClearDiscoverSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearDiscoverSearch == null) {
        break missingId;
      }

      id = R.id.btnClearLiveChannelsSearch;
      ImageButton btnClearLiveChannelsSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearLiveChannelsSearch == null) {
        break missingId;
      }

      id = R.id.btnClearMatchesSearch;
      ImageButton btnClearMatchesSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearMatchesSearch == null) {
        break missingId;
      }

      id = R.id.btnClearSearch;
      ImageButton btnClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearch == null) {
        break missingId;
      }

      id = R.id.btnClosePlayer;
      ImageButton btnClosePlayer = ViewBindings.findChildViewById(rootView, id);
      if (btnClosePlayer == null) {
        break missingId;
      }

      id = R.id.btnHeaderSettings;
      ImageButton btnHeaderSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnHeaderSettings == null) {
        break missingId;
      }

      // Example of the failure order: if both btnHeroList and btnRetry were absent, id would hold
      // R.id.btnHeroList at the break, and only that name would appear in the exception.
      id = R.id.btnHeroList;
      MaterialButton btnHeroList = ViewBindings.findChildViewById(rootView, id);
      if (btnHeroList == null) {
        break missingId;
      }

      id = R.id.btnHeroWatch;
      MaterialButton btnHeroWatch = ViewBindings.findChildViewById(rootView, id);
      if (btnHeroWatch == null) {
        break missingId;
      }

      id = R.id.btnPlayerTelegram;
      ImageButton btnPlayerTelegram = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayerTelegram == null) {
        break missingId;
      }

      id = R.id.btnRefreshLiveChannels;
      ImageButton btnRefreshLiveChannels = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshLiveChannels == null) {
        break missingId;
      }

      id = R.id.btnRefreshMatches;
      ImageButton btnRefreshMatches = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshMatches == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      MaterialButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      // Each retry button is a separate required lookup, even though they share a type; none is
      // optional, and none stands in for another.
      id = R.id.btnRetryDiscover;
      MaterialButton btnRetryDiscover = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryDiscover == null) {
        break missingId;
      }

      id = R.id.btnRetryLiveChannels;
      MaterialButton btnRetryLiveChannels = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryLiveChannels == null) {
        break missingId;
      }

      id = R.id.btnRetryMatches;
      MaterialButton btnRetryMatches = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryMatches == null) {
        break missingId;
      }

      id = R.id.btnToggleSearch;
      ImageButton btnToggleSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleSearch == null) {
        break missingId;
      }

      // Looked up as MaterialCardView to match its field. Turning this view into a Button in the
      // layout would fail at this assignment with a ClassCastException, not at the null check
      // below.
      id = R.id.btnTopTelegram;
      MaterialCardView btnTopTelegram = ViewBindings.findChildViewById(rootView, id);
      if (btnTopTelegram == null) {
        break missingId;
      }

      // The card lookups run in a fixed order that follows the field declarations, so adding a new
      // card means adding its own id, lookup and null check here, and a matching constructor
      // argument.
      id = R.id.cardAppUpdateSetting;
      MaterialCardView cardAppUpdateSetting = ViewBindings.findChildViewById(rootView, id);
      if (cardAppUpdateSetting == null) {
        break missingId;
      }

      id = R.id.cardHeroBanner;
      MaterialCardView cardHeroBanner = ViewBindings.findChildViewById(rootView, id);
      if (cardHeroBanner == null) {
        break missingId;
      }

      id = R.id.cardLanguageSetting;
      MaterialCardView cardLanguageSetting = ViewBindings.findChildViewById(rootView, id);
      if (cardLanguageSetting == null) {
        break missingId;
      }

      id = R.id.cardLiveTraffic;
      MaterialCardView cardLiveTraffic = ViewBindings.findChildViewById(rootView, id);
      if (cardLiveTraffic == null) {
        break missingId;
      }

      id = R.id.cardQualitySetting;
      MaterialCardView cardQualitySetting = ViewBindings.findChildViewById(rootView, id);
      if (cardQualitySetting == null) {
        break missingId;
      }

      id = R.id.cardTelegramSetting;
      MaterialCardView cardTelegramSetting = ViewBindings.findChildViewById(rootView, id);
      if (cardTelegramSetting == null) {
        break missingId;
      }

      // The EditText lookups accept any EditText subclass. The binding keeps only the reference,
      // so text typed before bind runs, if any, stays in the view.
      id = R.id.etCountrySearch;
      EditText etCountrySearch = ViewBindings.findChildViewById(rootView, id);
      if (etCountrySearch == null) {
        break missingId;
      }

      id = R.id.etDiscoverSearch;
      EditText etDiscoverSearch = ViewBindings.findChildViewById(rootView, id);
      if (etDiscoverSearch == null) {
        break missingId;
      }

      id = R.id.etLiveChannelsSearch;
      EditText etLiveChannelsSearch = ViewBindings.findChildViewById(rootView, id);
      if (etLiveChannelsSearch == null) {
        break missingId;
      }

      id = R.id.etMatchesSearch;
      EditText etMatchesSearch = ViewBindings.findChildViewById(rootView, id);
      if (etMatchesSearch == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      // This container is looked up like any other child, unlike rootContainer, which is the root
      // itself and is never searched for.
      id = R.id.fullscreenVideoContainer;
      FrameLayout fullscreenVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenVideoContainer == null) {
        break missingId;
      }

      id = R.id.ivAppLogo;
      ImageView ivAppLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivAppLogo == null) {
        break missingId;
      }

      id = R.id.ivNavChannels;
      ImageView ivNavChannels = ViewBindings.findChildViewById(rootView, id);
      if (ivNavChannels == null) {
        break missingId;
      }

      id = R.id.ivNavDiscovery;
      ImageView ivNavDiscovery = ViewBindings.findChildViewById(rootView, id);
      if (ivNavDiscovery == null) {
        break missingId;
      }

      id = R.id.ivNavHome;
      ImageView ivNavHome = ViewBindings.findChildViewById(rootView, id);
      if (ivNavHome == null) {
        break missingId;
      }

      id = R.id.ivNavLive;
      ImageView ivNavLive = ViewBindings.findChildViewById(rootView, id);
      if (ivNavLive == null) {
        break missingId;
      }

      id = R.id.ivNavSettings;
      ImageView ivNavSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivNavSettings == null) {
        break missingId;
      }

      // A required view like every other: a layout that removes it once it is no longer shown
      // would make every later bind call fail at this point.
      id = R.id.ivSplashLogo;
      ImageView ivSplashLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivSplashLogo == null) {
        break missingId;
      }

      id = R.id.layoutBottomNav;
      LinearLayout layoutBottomNav = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomNav == null) {
        break missingId;
      }

      id = R.id.layoutCountrySearchBox;
      LinearLayout layoutCountrySearchBox = ViewBindings.findChildViewById(rootView, id);
      if (layoutCountrySearchBox == null) {
        break missingId;
      }

      id = R.id.layoutDiscoverError;
      LinearLayout layoutDiscoverError = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiscoverError == null) {
        break missingId;
      }

      id = R.id.layoutDiscoverOverview;
      LinearLayout layoutDiscoverOverview = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiscoverOverview == null) {
        break missingId;
      }

      id = R.id.layoutDiscoverSearchBar;
      LinearLayout layoutDiscoverSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiscoverSearchBar == null) {
        break missingId;
      }

      // Looked up as NestedScrollView even though its name starts with layout, as the LinearLayout
      // lookups around it do. A change in the layout to LinearLayout would break this assignment.
      id = R.id.layoutDiscoveryPage;
      NestedScrollView layoutDiscoveryPage = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiscoveryPage == null) {
        break missingId;
      }

      id = R.id.layoutError;
      LinearLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.layoutExpandedCountry;
      LinearLayout layoutExpandedCountry = ViewBindings.findChildViewById(rootView, id);
      if (layoutExpandedCountry == null) {
        break missingId;
      }

      id = R.id.layoutInfiniteHeader;
      LinearLayout layoutInfiniteHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutInfiniteHeader == null) {
        break missingId;
      }

      id = R.id.layoutLiveChannelsEmpty;
      LinearLayout layoutLiveChannelsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutLiveChannelsEmpty == null) {
        break missingId;
      }

      id = R.id.layoutLiveChannelsPage;
      LinearLayout layoutLiveChannelsPage = ViewBindings.findChildViewById(rootView, id);
      if (layoutLiveChannelsPage == null) {
        break missingId;
      }

      id = R.id.layoutLiveChannelsSearchBox;
      LinearLayout layoutLiveChannelsSearchBox = ViewBindings.findChildViewById(rootView, id);
      if (layoutLiveChannelsSearchBox == null) {
        break missingId;
      }

      id = R.id.layoutLiveCountryPills;
      LinearLayout layoutLiveCountryPills = ViewBindings.findChildViewById(rootView, id);
      if (layoutLiveCountryPills == null) {
        break missingId;
      }

      id = R.id.layoutMatchesEmpty;
      LinearLayout layoutMatchesEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutMatchesEmpty == null) {
        break missingId;
      }

      id = R.id.layoutMatchesPage;
      LinearLayout layoutMatchesPage = ViewBindings.findChildViewById(rootView, id);
      if (layoutMatchesPage == null) {
        break missingId;
      }

      id = R.id.layoutMatchesSearchBox;
      LinearLayout layoutMatchesSearchBox = ViewBindings.findChildViewById(rootView, id);
      if (layoutMatchesSearchBox == null) {
        break missingId;
      }

      id = R.id.layoutPlaceholder;
      LinearLayout layoutPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlaceholder == null) {
        break missingId;
      }

      id = R.id.layoutSettingsPage;
      LinearLayout layoutSettingsPage = ViewBindings.findChildViewById(rootView, id);
      if (layoutSettingsPage == null) {
        break missingId;
      }

      id = R.id.layoutSplashScreen;
      LinearLayout layoutSplashScreen = ViewBindings.findChildViewById(rootView, id);
      if (layoutSplashScreen == null) {
        break missingId;
      }

      id = R.id.layoutStreamBuffering;
      LinearLayout layoutStreamBuffering = ViewBindings.findChildViewById(rootView, id);
      if (layoutStreamBuffering == null) {
        break missingId;
      }

      // RelativeLayout lookup. A layout change to another container class under this id fails here
      // with a ClassCastException.
      id = R.id.mainContentLayout;
      RelativeLayout mainContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainContentLayout == null) {
        break missingId;
      }

      // The nav containers, icons and labels are looked up in separate runs, not together, because
      // the lookups follow the alphabetical order of their fields and not any grouping in the
      // layout.
      id = R.id.navChannels;
      LinearLayout navChannels = ViewBindings.findChildViewById(rootView, id);
      if (navChannels == null) {
        break missingId;
      }

      id = R.id.navDiscovery;
      LinearLayout navDiscovery = ViewBindings.findChildViewById(rootView, id);
      if (navDiscovery == null) {
        break missingId;
      }

      id = R.id.navHome;
      LinearLayout navHome = ViewBindings.findChildViewById(rootView, id);
      if (navHome == null) {
        break missingId;
      }

      id = R.id.navLive;
      LinearLayout navLive = ViewBindings.findChildViewById(rootView, id);
      if (navLive == null) {
        break missingId;
      }

      id = R.id.navSettings;
      LinearLayout navSettings = ViewBindings.findChildViewById(rootView, id);
      if (navSettings == null) {
        break missingId;
      }

      id = R.id.pbDiscoverLoading;
      ProgressBar pbDiscoverLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbDiscoverLoading == null) {
        break missingId;
      }

      id = R.id.pbInfiniteLoading;
      ProgressBar pbInfiniteLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbInfiniteLoading == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.pbMatchesLoading;
      ProgressBar pbMatchesLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbMatchesLoading == null) {
        break missingId;
      }

      id = R.id.pbStreamLoadingSpinner;
      ProgressBar pbStreamLoadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (pbStreamLoadingSpinner == null) {
        break missingId;
      }

      // Held as TextView, so a layout may use any TextView subclass for a pill and this lookup
      // still succeeds.
      id = R.id.pillAll;
      TextView pillAll = ViewBindings.findChildViewById(rootView, id);
      if (pillAll == null) {
        break missingId;
      }

      id = R.id.pillEntertainment;
      TextView pillEntertainment = ViewBindings.findChildViewById(rootView, id);
      if (pillEntertainment == null) {
        break missingId;
      }

      id = R.id.pillFavorites;
      TextView pillFavorites = ViewBindings.findChildViewById(rootView, id);
      if (pillFavorites == null) {
        break missingId;
      }

      id = R.id.pillLiveAll;
      TextView pillLiveAll = ViewBindings.findChildViewById(rootView, id);
      if (pillLiveAll == null) {
        break missingId;
      }

      // The country pills are separate lookups with their own ids; bind does not collect them into
      // a list, so code that treats them as a set has to gather them itself.
      id = R.id.pillLiveAr;
      TextView pillLiveAr = ViewBindings.findChildViewById(rootView, id);
      if (pillLiveAr == null) {
        break missingId;
      }

      id = R.id.pillLiveDe;
      TextView pillLiveDe = ViewBindings.findChildViewById(rootView, id);
      if (pillLiveDe == null) {
        break missingId;
      }

      id = R.id.pillLiveDk;
      TextView pillLiveDk = ViewBindings.findChildViewById(rootView, id);
      if (pillLiveDk == null) {
        break missingId;
      }

      id = R.id.pillLiveEs;
      TextView pillLiveEs = ViewBindings.findChildViewById(rootView, id);
      if (pillLiveEs == null) {
        break missingId;
      }

      id = R.id.pillLiveFr;
      TextView pillLiveFr = ViewBindings.findChildViewById(rootView, id);
      if (pillLiveFr == null) {
        break missingId;
      }

      id = R.id.pillLiveIt;
      TextView pillLiveIt = ViewBindings.findChildViewById(rootView, id);
      if (pillLiveIt == null) {
        break missingId;
      }

      id = R.id.pillLiveSe;
      TextView pillLiveSe = ViewBindings.findChildViewById(rootView, id);
      if (pillLiveSe == null) {
        break missingId;
      }

      id = R.id.pillLiveUk;
      TextView pillLiveUk = ViewBindings.findChildViewById(rootView, id);
      if (pillLiveUk == null) {
        break missingId;
      }

      id = R.id.pillLiveUs;
      TextView pillLiveUs = ViewBindings.findChildViewById(rootView, id);
      if (pillLiveUs == null) {
        break missingId;
      }

      id = R.id.pillMatchAll;
      TextView pillMatchAll = ViewBindings.findChildViewById(rootView, id);
      if (pillMatchAll == null) {
        break missingId;
      }

      id = R.id.pillMatchBasketball;
      TextView pillMatchBasketball = ViewBindings.findChildViewById(rootView, id);
      if (pillMatchBasketball == null) {
        break missingId;
      }

      id = R.id.pillMatchCombat;
      TextView pillMatchCombat = ViewBindings.findChildViewById(rootView, id);
      if (pillMatchCombat == null) {
        break missingId;
      }

      id = R.id.pillMatchRacing;
      TextView pillMatchRacing = ViewBindings.findChildViewById(rootView, id);
      if (pillMatchRacing == null) {
        break missingId;
      }

      id = R.id.pillMatchSoccer;
      TextView pillMatchSoccer = ViewBindings.findChildViewById(rootView, id);
      if (pillMatchSoccer == null) {
        break missingId;
      }

      id = R.id.pillMatchTennis;
      TextView pillMatchTennis = ViewBindings.findChildViewById(rootView, id);
      if (pillMatchTennis == null) {
        break missingId;
      }

      id = R.id.pillNews;
      TextView pillNews = ViewBindings.findChildViewById(rootView, id);
      if (pillNews == null) {
        break missingId;
      }

      id = R.id.pillSports;
      TextView pillSports = ViewBindings.findChildViewById(rootView, id);
      if (pillSports == null) {
        break missingId;
      }

      id = R.id.playerControlsOverlay;
      RelativeLayout playerControlsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (playerControlsOverlay == null) {
        break missingId;
      }

      id = R.id.playerSection;
      FrameLayout playerSection = ViewBindings.findChildViewById(rootView, id);
      if (playerSection == null) {
        break missingId;
      }

      id = R.id.playerTopBar;
      LinearLayout playerTopBar = ViewBindings.findChildViewById(rootView, id);
      if (playerTopBar == null) {
        break missingId;
      }

      // Last lookup before rootContainer. Any missing id from here back to the start of the block
      // is reported before the cast on the next line is ever reached.
      id = R.id.progressLiveChannels;
      ProgressBar progressLiveChannels = ViewBindings.findChildViewById(rootView, id);
      if (progressLiveChannels == null) {
        break missingId;
      }

      // No lookup and no null check: the root itself is used, and rootView is declared non-null.
      // If the root is not a FrameLayout, a ClassCastException is thrown here, but only once every
      // earlier lookup has succeeded.
      FrameLayout rootContainer = (FrameLayout) rootView;

      // The RecyclerView lookups bind the views with no adapter and no layout manager set, so they
      // stay empty until the caller sets both.
      id = R.id.rvCategoryRows;
      RecyclerView rvCategoryRows = ViewBindings.findChildViewById(rootView, id);
      if (rvCategoryRows == null) {
        break missingId;
      }

      id = R.id.rvDiscoverRegions;
      RecyclerView rvDiscoverRegions = ViewBindings.findChildViewById(rootView, id);
      if (rvDiscoverRegions == null) {
        break missingId;
      }

      id = R.id.rvExpandedChannels;
      RecyclerView rvExpandedChannels = ViewBindings.findChildViewById(rootView, id);
      if (rvExpandedChannels == null) {
        break missingId;
      }

      id = R.id.rvInfiniteChannels;
      RecyclerView rvInfiniteChannels = ViewBindings.findChildViewById(rootView, id);
      if (rvInfiniteChannels == null) {
        break missingId;
      }

      id = R.id.rvLiveChannels;
      RecyclerView rvLiveChannels = ViewBindings.findChildViewById(rootView, id);
      if (rvLiveChannels == null) {
        break missingId;
      }

      id = R.id.rvMatches;
      RecyclerView rvMatches = ViewBindings.findChildViewById(rootView, id);
      if (rvMatches == null) {
        break missingId;
      }

      id = R.id.rvSearchResults;
      RecyclerView rvSearchResults = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchResults == null) {
        break missingId;
      }

      id = R.id.scrollCategoryTabs;
      HorizontalScrollView scrollCategoryTabs = ViewBindings.findChildViewById(rootView, id);
      if (scrollCategoryTabs == null) {
        break missingId;
      }

      id = R.id.scrollLiveCountryFilter;
      HorizontalScrollView scrollLiveCountryFilter = ViewBindings.findChildViewById(rootView, id);
      if (scrollLiveCountryFilter == null) {
        break missingId;
      }

      // The second NestedScrollView lookup; like layoutDiscoveryPage, its class must match exactly
      // or be a subclass.
      id = R.id.scrollMainContent;
      NestedScrollView scrollMainContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollMainContent == null) {
        break missingId;
      }

      id = R.id.scrollMatchesCategories;
      HorizontalScrollView scrollMatchesCategories = ViewBindings.findChildViewById(rootView, id);
      if (scrollMatchesCategories == null) {
        break missingId;
      }

      id = R.id.searchSection;
      LinearLayout searchSection = ViewBindings.findChildViewById(rootView, id);
      if (searchSection == null) {
        break missingId;
      }

      // The WebView lookups only fetch references; the binding enables no JavaScript and loads
      // nothing.
      id = R.id.todAppWebView;
      WebView todAppWebView = ViewBindings.findChildViewById(rootView, id);
      if (todAppWebView == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // From here to viewHomeDot the lookups are TextViews in alphabetical order of their fields,
      // the same order the constructor and the final call use.
      id = R.id.tvAppTagline;
      TextView tvAppTagline = ViewBindings.findChildViewById(rootView, id);
      if (tvAppTagline == null) {
        break missingId;
      }

      id = R.id.tvCheckUpdateBadge;
      TextView tvCheckUpdateBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckUpdateBadge == null) {
        break missingId;
      }

      id = R.id.tvCountrySearchEmpty;
      TextView tvCountrySearchEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvCountrySearchEmpty == null) {
        break missingId;
      }

      id = R.id.tvCurrentAppVersion;
      TextView tvCurrentAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentAppVersion == null) {
        break missingId;
      }

      id = R.id.tvCurrentLanguage;
      TextView tvCurrentLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentLanguage == null) {
        break missingId;
      }

      id = R.id.tvCurrentQuality;
      TextView tvCurrentQuality = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentQuality == null) {
        break missingId;
      }

      id = R.id.tvDiscoverErrorMsg;
      TextView tvDiscoverErrorMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoverErrorMsg == null) {
        break missingId;
      }

      id = R.id.tvEmptyResults;
      TextView tvEmptyResults = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyResults == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tvExpandedCountryCount;
      TextView tvExpandedCountryCount = ViewBindings.findChildViewById(rootView, id);
      if (tvExpandedCountryCount == null) {
        break missingId;
      }

      id = R.id.tvExpandedCountryTitle;
      TextView tvExpandedCountryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvExpandedCountryTitle == null) {
        break missingId;
      }

      id = R.id.tvHeroCategory;
      TextView tvHeroCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroCategory == null) {
        break missingId;
      }

      id = R.id.tvHeroChannelName;
      TextView tvHeroChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroChannelName == null) {
        break missingId;
      }

      id = R.id.tvHeroProgram;
      TextView tvHeroProgram = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroProgram == null) {
        break missingId;
      }

      id = R.id.tvInfiniteCount;
      TextView tvInfiniteCount = ViewBindings.findChildViewById(rootView, id);
      if (tvInfiniteCount == null) {
        break missingId;
      }

      id = R.id.tvInfiniteTitle;
      TextView tvInfiniteTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInfiniteTitle == null) {
        break missingId;
      }

      id = R.id.tvLiveChannelsCountBadge;
      TextView tvLiveChannelsCountBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveChannelsCountBadge == null) {
        break missingId;
      }

      id = R.id.tvLiveChannelsEmptyText;
      TextView tvLiveChannelsEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveChannelsEmptyText == null) {
        break missingId;
      }

      id = R.id.tvLiveChannelsHeaderTitle;
      TextView tvLiveChannelsHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveChannelsHeaderTitle == null) {
        break missingId;
      }

      id = R.id.tvLiveChannelsTagline;
      TextView tvLiveChannelsTagline = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveChannelsTagline == null) {
        break missingId;
      }

      id = R.id.tvMatchesEmptyText;
      TextView tvMatchesEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchesEmptyText == null) {
        break missingId;
      }

      id = R.id.tvMatchesLiveCountBadge;
      TextView tvMatchesLiveCountBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchesLiveCountBadge == null) {
        break missingId;
      }

      id = R.id.tvNavChannels;
      TextView tvNavChannels = ViewBindings.findChildViewById(rootView, id);
      if (tvNavChannels == null) {
        break missingId;
      }

      id = R.id.tvNavDiscovery;
      TextView tvNavDiscovery = ViewBindings.findChildViewById(rootView, id);
      if (tvNavDiscovery == null) {
        break missingId;
      }

      id = R.id.tvNavHome;
      TextView tvNavHome = ViewBindings.findChildViewById(rootView, id);
      if (tvNavHome == null) {
        break missingId;
      }

      id = R.id.tvNavLive;
      TextView tvNavLive = ViewBindings.findChildViewById(rootView, id);
      if (tvNavLive == null) {
        break missingId;
      }

      id = R.id.tvNavSettings;
      TextView tvNavSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvNavSettings == null) {
        break missingId;
      }

      id = R.id.tvPlaceholderText;
      TextView tvPlaceholderText = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaceholderText == null) {
        break missingId;
      }

      id = R.id.tvPlayerLiveBadge;
      TextView tvPlayerLiveBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerLiveBadge == null) {
        break missingId;
      }

      id = R.id.tvPlayingChannelName;
      TextView tvPlayingChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayingChannelName == null) {
        break missingId;
      }

      id = R.id.tvPlayingProgram;
      TextView tvPlayingProgram = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayingProgram == null) {
        break missingId;
      }

      id = R.id.tvStreamLoadingChannel;
      TextView tvStreamLoadingChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvStreamLoadingChannel == null) {
        break missingId;
      }

      id = R.id.tvStreamLoadingStatus;
      TextView tvStreamLoadingStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStreamLoadingStatus == null) {
        break missingId;
      }

      id = R.id.tvTrafficOnline;
      TextView tvTrafficOnline = ViewBindings.findChildViewById(rootView, id);
      if (tvTrafficOnline == null) {
        break missingId;
      }

      id = R.id.tvTrafficToday;
      TextView tvTrafficToday = ViewBindings.findChildViewById(rootView, id);
      if (tvTrafficToday == null) {
        break missingId;
      }

      id = R.id.tvTrafficTotal;
      TextView tvTrafficTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTrafficTotal == null) {
        break missingId;
      }

      // Declared as plain View, so any view class under this id passes; only a missing id can make
      // this step fail.
      id = R.id.viewHomeDot;
      View viewHomeDot = ViewBindings.findChildViewById(rootView, id);
      if (viewHomeDot == null) {
        break missingId;
      }

      // The final check. Getting past it means every required view exists, so the constructor call
      // below receives no null argument.
      id = R.id.webViewPlayer;
      WebView webViewPlayer = ViewBindings.findChildViewById(rootView, id);
      if (webViewPlayer == null) {
        break missingId;
      }

      // The root is cast to FrameLayout a second time for the rootView parameter. The earlier cast
      // has already proved it is one, so this cannot fail once the code gets here. The argument
      // order must match the constructor's parameter order exactly.
      return new ActivityMainBinding((FrameLayout) rootView, btnBackFromCountry,
          btnClearCountrySearch, btnClearDiscoverSearch, btnClearLiveChannelsSearch,
          btnClearMatchesSearch, btnClearSearch, btnClosePlayer, btnHeaderSettings, btnHeroList,
          btnHeroWatch, btnPlayerTelegram, btnRefreshLiveChannels, btnRefreshMatches, btnRetry,
          btnRetryDiscover, btnRetryLiveChannels, btnRetryMatches, btnToggleSearch, btnTopTelegram,
          cardAppUpdateSetting, cardHeroBanner, cardLanguageSetting, cardLiveTraffic,
          cardQualitySetting, cardTelegramSetting, etCountrySearch, etDiscoverSearch,
          etLiveChannelsSearch, etMatchesSearch, etSearch, fullscreenVideoContainer, ivAppLogo,
          ivNavChannels, ivNavDiscovery, ivNavHome, ivNavLive, ivNavSettings, ivSplashLogo,
          layoutBottomNav, layoutCountrySearchBox, layoutDiscoverError, layoutDiscoverOverview,
          layoutDiscoverSearchBar, layoutDiscoveryPage, layoutError, layoutExpandedCountry,
          layoutInfiniteHeader, layoutLiveChannelsEmpty, layoutLiveChannelsPage,
          layoutLiveChannelsSearchBox, layoutLiveCountryPills, layoutMatchesEmpty,
          layoutMatchesPage, layoutMatchesSearchBox, layoutPlaceholder, layoutSettingsPage,
          layoutSplashScreen, layoutStreamBuffering, mainContentLayout, navChannels, navDiscovery,
          navHome, navLive, navSettings, pbDiscoverLoading, pbInfiniteLoading, pbLoading,
          pbMatchesLoading, pbStreamLoadingSpinner, pillAll, pillEntertainment, pillFavorites,
          pillLiveAll, pillLiveAr, pillLiveDe, pillLiveDk, pillLiveEs, pillLiveFr, pillLiveIt,
          pillLiveSe, pillLiveUk, pillLiveUs, pillMatchAll, pillMatchBasketball, pillMatchCombat,
          pillMatchRacing, pillMatchSoccer, pillMatchTennis, pillNews, pillSports,
          playerControlsOverlay, playerSection, playerTopBar, progressLiveChannels, rootContainer,
          rvCategoryRows, rvDiscoverRegions, rvExpandedChannels, rvInfiniteChannels, rvLiveChannels,
          rvMatches, rvSearchResults, scrollCategoryTabs, scrollLiveCountryFilter, scrollMainContent,
          scrollMatchesCategories, searchSection, todAppWebView, topBar, tvAppTagline,
          tvCheckUpdateBadge, tvCountrySearchEmpty, tvCurrentAppVersion, tvCurrentLanguage,
          tvCurrentQuality, tvDiscoverErrorMsg, tvEmptyResults, tvErrorMessage,
          tvExpandedCountryCount, tvExpandedCountryTitle, tvHeroCategory, tvHeroChannelName,
          tvHeroProgram, tvInfiniteCount, tvInfiniteTitle, tvLiveChannelsCountBadge,
          tvLiveChannelsEmptyText, tvLiveChannelsHeaderTitle, tvLiveChannelsTagline,
          tvMatchesEmptyText, tvMatchesLiveCountBadge, tvNavChannels, tvNavDiscovery, tvNavHome,
          tvNavLive, tvNavSettings, tvPlaceholderText, tvPlayerLiveBadge, tvPlayingChannelName,
          tvPlayingProgram, tvStreamLoadingChannel, tvStreamLoadingStatus, tvTrafficOnline,
          tvTrafficToday, tvTrafficTotal, viewHomeDot, webViewPlayer);
    }
    // Reached only through a break, with id holding the id of the first lookup that returned null.
    // getResourceName gives the full name with package, type and entry, so the message ends in
    // something like id/btnRetry and not a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException here stops bind before any binding is built, so callers never see a
    // partly filled instance. The message has the fixed prefix with the resource name appended.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
