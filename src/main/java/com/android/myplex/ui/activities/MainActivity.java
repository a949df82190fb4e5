/*
 * Hosts the signed-in home screen: a tab pager, a navigation drawer, a toolbar with search, filter
 * and settings items, and a draggable panel holding a top and a bottom fragment, where the top one
 * owns the player. Without a session token, onCreate opens the login screen and finishes instead.
 * Launch and new intents pass through handleIntent, which may fetch a card and call playContent,
 * push a fragment, select a tab or start another activity. The search, filter and UiEvent handlers
 * all read sectionType, which sets the search hint, the content type, the filter group keys and
 * which checked-filter map is used. Fragments pushed here are tracked in backStack and
 * currentFragment, which onBackPressed and removeFragment read and unwind.
 */
package com.android.myplex.ui.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.obtevik.ApplicationController;
import com.android.obtevik.analytics.ActionTracker;
import com.android.obtevik.analytics.AnalyticsTracker;
import com.android.obtevik.ui.activities.LoginActivity;
import com.android.myplex.data.CardTracker;
import com.android.myplex.data.FilterSettings;
import com.android.myplex.download.FragmentFactory;
import com.android.myplex.download.NotificationHelper;
import com.android.myplex.events.AppSettings;
import com.android.myplex.events.BusEvent;
import com.android.myplex.events.RefreshEvent;
import com.android.myplex.events.SectionRequestEvent;
import com.android.myplex.events.UiEvent;
import com.android.myplex.ui.adapters.DrawerAdapter;
import com.android.obtevik.ui.adapters.FilterExpandableAdapter;
import com.android.obtevik.ui.adapters.TabPagerAdapter;
import com.android.myplex.ui.fragments.BaseFragment;
import com.android.myplex.ui.fragments.BottomPanelFragment;
import com.android.myplex.ui.fragments.CarouselViewFragment;
import com.android.myplex.ui.fragments.ChannelFragment;
import com.android.myplex.ui.fragments.DetailFragment;
import com.android.obtevik.ui.fragments.MyTvAccountFragment;
import com.android.myplex.ui.fragments.RelatedVodFragment;
import com.android.myplex.ui.fragments.SearchSuggestionsFragment;
import com.android.myplex.ui.fragments.TopPanelFragment;
import com.android.myplex.ui.fragments.VodListFragment;
import com.android.myplex.ui.views.PopupHelper;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.github.pedrovgs.DraggableListener;
import com.github.pedrovgs.DraggablePanel;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.obtevik.api.ApiClient;
import com.obtevik.api.ApiUrls;
import com.obtevik.api.RequestManager;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.api.account.UserProfileRequest;
import com.obtevik.api.request.content.ContentDetailRequest;
import com.obtevik.api.request.content.GenreFilterRequest;
import com.obtevik.model.CardData;
import com.obtevik.model.CardDataVideos;
import com.obtevik.model.CardDataVideosItem;
import com.obtevik.model.CarouselInfoData;
import com.obtevik.model.FilterData;
import com.obtevik.model.FilterItem;
import com.obtevik.model.GenreFilterData;
import com.obtevik.model.GenresData;
import com.obtevik.model.Languages;
import com.obtevik.model.Terms;
import com.obtevik.model.UserProfileResponseData;
import com.obtevik.model.VersionData;
import com.obtevik.model.tabDetailsData;
import com.obtevik.util.DeviceUtils;
import com.obtevik.util.DialogUtils;
import com.obtevik.util.SessionManager;
import com.obtevik.util.UpdateChecker;
import com.robi.aptvnew.R;

import io.fabric.sdk.android.Fabric;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import viewpagerindicator.CustomViewPager;
import viewpagerindicator.TabPageIndicator;

/**
 * The entry activity of the application, opened when the app launches or from a
 * notification. It holds the home tabs, the navigation drawer, the draggable
 * player panel and the toolbar with search and settings options.
 */
public class MainActivity extends BaseActivity implements DrawerAdapter.OnDrawerItemClickListener {

	static final String TAG = MainActivity.class.getSimpleName();
	public Context context;

	/**
	 * Set on the first connection-reset failure while fetching an intent's card, so handleIntent
	 * retries that intent at most once for each activity instance.
	 */
	private boolean retried = false;
	TabPagerAdapter homePagerAdapter;
	private CustomViewPager viewPager;
	private TabPageIndicator tabIndicator;
	/**
	 * Fragments pushed by addFragment and pushFragment, newest on top; removeFragment pops the top
	 * and takes the new top as currentFragment.
	 */
	private Stack<BaseFragment> backStack = new Stack<>();
	/**
	 * Fragment that onBackPressed closes first. It is null when nothing is pushed, which lets back
	 * presses reach the exit logic.
	 */
	private BaseFragment currentFragment;


	/**
	 * Recreated on every My TV Account drawer tap and then pushed, so each tap builds a new
	 * instance.
	 */
	MyTvAccountFragment accountFragment;
	public TopPanelFragment topFragment;
	private BottomPanelFragment bottomFragment;
	DraggablePanel draggablePanel;
	/**
	 * Overlay that resetDraggablePanel hides, stopping periodicRefresh at the same time.
	 */
	public RelativeLayout timeshiftHelpLayout;
    Toolbar toolbar;

	private RelativeLayout helpLayout;
	LinearLayout filterContainer;
	private Menu menu;
	SearchView searchView;
	SearchView.SearchAutoComplete searchAutoComplete;
	public DrawerLayout drawerLayout;
	private RecyclerView drawerRecyclerView;
	/**
	 * Drawer rows: the tab entries from tabCarouselList first, then My TV Account, App Settings
	 * and About, in that order. onDrawerItemClicked relies on this order.
	 */
	private List<CarouselInfoData> drawerItems;
	/**
	 * One entry per server tab, built by loadTabs. Its size is the boundary between tab rows and
	 * fixed rows in the drawer.
	 */
	private List<CarouselInfoData> tabCarouselList;
	private DrawerAdapter drawerAdapter;
	/**
	 * Non-null while search is open. performSearch creates and pushes it when it is missing, and
	 * collapseSearch removes it and sets it back to null.
	 */
	SearchSuggestionsFragment searchFragment;
	private MixpanelAPI mixpanel;
	private AppEventsLogger facebookLogger;
	/**
	 * Wraps the filter popup view inflated in onCreate. setFilterData shows it anchored to the
	 * toolbar and dismissFilterPopup closes it.
	 */
	private PopupHelper popupHelper;

	public enum PanelState implements Serializable {
		MINIMIZED, MAXIMIZED, CLOSED_AT_LEFT, CLOSED_AT_RIGHT;
	}

	/**
	 * Created while the activity is constructed on the UI thread, so it runs periodicRefresh on
	 * the main looper.
	 */
	public Handler uiHandler = new Handler();

	/**
	 * Refreshes the player state every 10000 ms by re-posting itself. playContent starts the chain
	 * and resetDraggablePanel removes it.
	 */
	public Runnable periodicRefresh = new Runnable() {
		@Override
		public void run() {
			if (topFragment != null) {
				if (topFragment.player != null) {
					topFragment.player.refreshPlayerState();
				}
			}
			uiHandler.postDelayed(periodicRefresh, 10000);
		}
	};

	/**
	 * onCreate is a lifecycle method of {@link Activity} Called when the
	 * activity is starting. Sets up the tabs, the toolbar, the draggable panel
	 * and the navigation drawer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		context = this;
		mixpanel = ApplicationController.getMixpanel();
		NotificationHelper.initActivity(this);
		SessionManager sessionManager = SessionManager.getInstance();
		// Only a signed-in session builds the screen. Otherwise the else branch at the end opens
		// the login activity and finishes this one, and none of the views set up here are
		// initialized.
		if (sessionManager.getSessionToken() != null) {
			tabIndicator = (TabPageIndicator) findViewById(R.id.tabs);
			viewPager = (CustomViewPager) findViewById(R.id.viewpager);
			helpLayout = (RelativeLayout) findViewById(R.id.help_layout);
			draggablePanel = (DraggablePanel) findViewById(R.id.draggable_panel);
			timeshiftHelpLayout = (RelativeLayout) findViewById(R.id.layout_timeshift_help_screen);
			// Any touch on the timeshift help screen resets the draggable panel (which hides it).
			timeshiftHelpLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					resetDraggablePanel();
					// Returning true consumes the event.
					return true;
				}
			});
			homePagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this, "", "");
            viewPager.setAdapter(homePagerAdapter);
            // Swiping is off, so tabs change only through the indicator, selectPage or the drawer.
            // Two offscreen pages are kept alive on each side of the current one.
            viewPager.setPagingEnabled(false);
            viewPager.setOffscreenPageLimit(2);
			// Both checked-filter maps start empty, so setFilterData marks nothing as checked on
			// the first popup.
			checkedFiltersSecond = new HashMap<Integer, ArrayList<String>>();
			checkedFiltersFirst = new HashMap<Integer, ArrayList<String>>();
			// The filter popup's views; setFilterData fills them and shows the popup.
			View filterView = getLayoutInflater().inflate(R.layout.layout_filter_popup, null);
			noDataText = (TextView) filterView.findViewById(R.id.filter_no_data_txt);
			filterContainer = (LinearLayout) filterView.findViewById(R.id.filter_container);
			filterListView = (ExpandableListView) filterView.findViewById(R.id.filter_list);
			popupHelper = new PopupHelper(filterView);
			// A 0 dp margin converts to 0 px on any screen, so pages sit edge to edge.
			int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
					getResources().getDisplayMetrics());

			// Set the page margin
			viewPager.setPageMargin(pageMargin);
			tabIndicator.setBackgroundColor(getResources().getColor(
					R.color.home_tab_pager_color));

			tabIndicator.setViewPager(viewPager);
			
			tabIndicator.setCurrentItem(0);

			toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.setBackgroundColor(getResources().getColor(R.color.app_bkg));

            if (toolbar != null) {
                toolbar.setLogo(R.drawable.app_icon);
                // The toolbar does not expose its logo view, so it is read by reflection
                ImageView logoView;
                try {
                    Field f = toolbar.getClass().getDeclaredField("mLogoView");
                    f.setAccessible(true);
                    logoView = (ImageView) f.get(toolbar);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                    logoView = null;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    logoView = null;
                }
                if (logoView != null) {
                    Toolbar.LayoutParams toolbarLp = (Toolbar.LayoutParams) logoView.getLayoutParams();
                    toolbarLp.leftMargin = (int) context.getResources().getDimension(R.dimen.margin_gap_16);
                }
            }
			// Must run after the toolbar lookup, because it inflates the menu into this toolbar
			// and stores the menu and SearchView fields that later handlers use.
			setupToolbarMenu();

			draggablePanel.setDraggableListener(draggableListener);
			
			// In onCreate both fields are still null on a new instance, so a fresh top and bottom
			// pair is always built here, linked to each other and to this activity.
			if (topFragment == null || bottomFragment == null) {
				bottomFragment = BottomPanelFragment.newInstance();
				bottomFragment.setContext(this);
				bottomFragment.hostActivity = this;
				topFragment = TopPanelFragment.newInstance();
				topFragment.setContext(this);
				topFragment.hostActivity = this;
				topFragment.bottomPanel = bottomFragment;
			}

			draggablePanel.setFragmentManager(getSupportFragmentManager());
			draggablePanel.setTopFragment(topFragment);
			draggablePanel.setBottomFragment(bottomFragment);
			draggablePanel.setClickToMaximizeEnabled(true);

			// The scale factors are float resources, read as raw values through TypedValue rather
			// than as dimensions.
			float xScaleFactor = 0;
			final TypedValue xOutValue = new TypedValue();
			getResources().getValue(R.dimen.x_scale_factor, xOutValue, true);
			xScaleFactor = xOutValue.getFloat();

			float yScaleFactor = 0;
			final TypedValue yOutValue = new TypedValue();
			getResources().getValue(R.dimen.y_scale_factor, yOutValue, true);
			yScaleFactor = yOutValue.getFloat();

            draggablePanel.setScreenWidth(ApplicationController.getDeviceConfig().screenWidth);
			draggablePanel.setXScaleFactor(xScaleFactor);
			draggablePanel.setYScaleFactor(yScaleFactor);
			draggablePanel.setTopFragmentMarginRight(getResources().getDimensionPixelSize(R.dimen.top_fragment_margin_right));
			draggablePanel.setTopFragmentMarginBottom(getResources().getDimensionPixelSize(R.dimen.top_fragment_margin_bottom));
			draggablePanel.setEnableHorizontalAlphaEffect(false);
			// initializeView runs after the screen width, scale factors and margins are set. The
			// top view width and the resize flag are applied afterwards, and the panel stays
			// hidden until playContent shows it.
			draggablePanel.initializeView();
			draggablePanel.setTopViewWidth(ApplicationController.getDeviceConfig().screenWidth);
			draggablePanel.setTopFragmentResize(true);
			draggablePanel.setVisibility(View.GONE);
			
			// The panel and its callback are handed to the top fragment before setupPlayer is
			// called.
			topFragment.draggablePanel = draggablePanel;
			if (draggablePanel != null) {
				draggablePanel.setDraggableViewCallbackListener(topFragment.draggableViewCallback);
			}
			topFragment.setupPlayer();
			
			// Posts a BusEvent on the AppSettings bus 3000 ms later, through the view pager's
			// message queue.
			viewPager.postDelayed(new Runnable() {

				@Override
				public void run() {
					AppSettings.getInstance().post(new BusEvent());
				}
			}, 3000);

			// The update check runs only when version data was saved earlier. canShowUpdate allows
			// the prompt only while no card is waiting for subscription.
			VersionData versionData = (VersionData) DeviceUtils.loadObject(ApiUrls.versionDataKey);
			if (versionData != null) {
				UpdateChecker updateChecker = new UpdateChecker(context, versionData, new UpdateChecker.UpdateCallback() {
					@Override
					public boolean canShowUpdate() {
						return DeviceUtils.getCardExplorerData().cardDataToSubscribe == null;
					}
				});
				updateChecker.start();
			}
			SessionManager.getInstance();
			// A stored user id of 0 means none is known. In that case the profile request fetches
			// it, identifies the user and stores the profile id. A failure is ignored, which
			// leaves the id at 0 for the next launch.
			int userId = SessionManager.getUserId();
			if (userId != 0) {
				identifyUser();
				AnalyticsTracker.mixpanelPeopleSetProperty("user id", String.valueOf(userId));
			} else {
				UserProfileRequest userProfileRequest = new UserProfileRequest(new ResponseCallback<UserProfileResponseData>() {
					@Override
					public void onResponse(ApiResponse<UserProfileResponseData> response) {
						if (response != null && response.data != null && response.data.code == 200) {
							UserProfileResponseData data = response.data;
							if (data.result != null && data.result.profile != null) {
								identifyUser();
								SessionManager.getInstance();
								SessionManager.setUserId(data.result.profile._id);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorCode) {
					}
				});
				RequestManager.getInstance();
				RequestManager.addRequest(userProfileRequest);
			}
			// The launch intent is handled before the drawer exists. Tab changes it asks for go
			// through selectPage, which only needs the indicator and pager adapter already set
			// above.
			handleIntent(getIntent());
			// Must run before the drawer is built below, because the drawer copies
			// tabCarouselList.
			loadTabs();
			if (ApplicationController.getMixpanel() != null && ApplicationController.getMixpanel().getPeople() != null) {
				ApplicationController.getMixpanel().getPeople().joinExperimentIfAvailable();
				// A non-negative tweak value from the Mixpanel experiment overrides the stored
				// default page index. A negative value leaves it alone.
				if (AnalyticsTracker.getDefaultTabIndexTweak().get().intValue() >= 0) {
					SessionManager.getInstance();
					SessionManager.setDefaultPageIndex(AnalyticsTracker.getDefaultTabIndexTweak().get().intValue());
				}
			}



			drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
			}
			if (drawerLayout != null && toolbar != null) {
				// The toggle draws the drawer icon on the toolbar. Opening or closing the drawer
				// also hides the soft keyboard.
				ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
						this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

					@Override
					public void onDrawerClosed(View view) {
						super.onDrawerClosed(view);
						hideKeyboard(getCurrentFocus());
					}

					@Override
					public void onDrawerOpened(View drawerView) {
						super.onDrawerOpened(drawerView);
						hideKeyboard(getCurrentFocus());
					}

				};
				drawerLayout.addDrawerListener(actionBarDrawerToggle);
				actionBarDrawerToggle.syncState();
			}

			drawerRecyclerView = (RecyclerView) findViewById(R.id.recycleviewDrawerList);

			if (drawerRecyclerView != null) {
				drawerItems = new ArrayList<>();
				if (tabCarouselList != null && tabCarouselList.size() > 0) {
					drawerItems.addAll(tabCarouselList);
				}

				CarouselInfoData appSettings = new CarouselInfoData();
				appSettings.title = getResources().getString(R.string.App_Settings);
				appSettings.menuIcon = R.drawable.icon_app_settings;

				CarouselInfoData tvAccount = new CarouselInfoData();
				tvAccount.title = getResources().getString(R.string.My_Tv_Account);
				tvAccount.menuIcon = R.drawable.icon_about;

				CarouselInfoData about = new CarouselInfoData();
				about.title = getResources().getString(R.string.menu_about);
				about.menuIcon = R.drawable.icon_about;

				// Order matters: onDrawerItemClicked treats indices below tabCarouselList.size()
				// as tabs and matches the rest by title. With four tabs, index 4 is My TV Account,
				// 5 is App Settings and 6 is About.
				drawerItems.add(tvAccount);
				drawerItems.add(appSettings);
				drawerItems.add(about);

				drawerAdapter = new DrawerAdapter(drawerItems, this);
				LinearLayoutManager layoutManager = new LinearLayoutManager(
						getApplicationContext());
				drawerRecyclerView.setHasFixedSize(true);
				drawerRecyclerView.setLayoutManager(layoutManager);
				drawerRecyclerView.setItemAnimator(new DefaultItemAnimator());

				drawerRecyclerView.setAdapter(drawerAdapter);
				drawerAdapter.onDrawerItemClickListener = this;
				homePagerAdapter.notifyDataSetChanged();
			}
			drawerEnabled = true;
			if (drawerEnabled) {
				if (drawerLayout != null) {
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				}
			} else {
				if (drawerLayout != null) {
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}
				toolbar.setNavigationIcon(null);
				updateToolbarLogo();
			}

			if (getResources().getBoolean(R.bool.facebook_enable)) {
				facebookLogger = ApplicationController.getFacebookLogger();
				facebookLogger.logEvent("Main Activity Launched");
			}
			SessionManager.getInstance();
			// The offer dialog appears at most once. The shown flag is stored before the dialog is
			// displayed, so it is never shown again even if it is not acknowledged.
			if (SessionManager.isOfferEnabled()) {
                SessionManager.getInstance();
				if (!SessionManager.isOfferDialogShown()) {
                    SessionManager.getInstance();
					SessionManager.setOfferDialogShown();

					TextView myMsg = new TextView(context);
					SpannableString text = new SpannableString(context.getText(R.string.continue_text));
					Linkify.addLinks(text, Linkify.WEB_URLS);
					myMsg.setText(text);
					myMsg.setMovementMethod(LinkMovementMethod.getInstance());
					myMsg.setTextColor(getResources().getColor(R.color.white));
					// The later setCancelable(false) overrides the earlier true. Back and outside
					// taps do not close the dialog; only the button does, and its null listener
					// just dismisses it.
					AlertDialog offerDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
							.setTitle("OFFER")
							.setCancelable(true)
							.setIcon(R.drawable.notification_small_icon)
							.setPositiveButton(R.string.otp_mobileno_submit, null)
							.setView(myMsg)
							.setCancelable(false)
							.create();
					offerDialog.show();
				}
			}
		} else {
			// The login screen takes over, and finish ends this activity so it is not left in the
			// task.
			NotificationHelper.launchActivity(this, new Intent(this, LoginActivity.class));
			finish();
		}
	}

	/**
	 * Set to true in onCreate, which unlocks the drawer. updateToolbarLogo sets the logo only when
	 * this is false.
	 */
	private boolean drawerEnabled = false;

	/**
	 * Listener of the draggable panel, forwarded to {@link #panelListener}.
	 */
	public DraggableListener panelListener;
	/**
	 * Forwards each panel callback to panelListener when one is set. The third and fourth
	 * callbacks also call closeDraggablePanel afterwards, which notifies the top fragment and
	 * hides the panel.
	 */
	private DraggableListener draggableListener = new DraggableListener() {
		@Override
		public void a() {
			if (panelListener != null) {
				panelListener.a();
			}
		}

		@Override
		public void b() {
			if (panelListener != null) {
				panelListener.b();
			}
		}

		@Override
		public void c() {
			if (panelListener != null) {
				panelListener.c();
			}
			closeDraggablePanel();
		}

		@Override
		public void d() {
			if (panelListener != null) {
				panelListener.d();
			}
			closeDraggablePanel();
		}
	};

	/**
	 * Section type of the current tab, used for the search hint and filters.
	 */
	int sectionType = 330;

	/**
	 * Turns each stored tab into a drawer entry, with an icon chosen from the lower-cased title.
	 * The checks run in order, so a title such as 'Live Sports' gets the live icon, and a title
	 * matching none of them gets the videos icon.
	 */
	private void loadTabs() {
		List<tabDetailsData> tabDetailsDatas = SessionManager.getInstance().getTabDetails();
		tabCarouselList = new ArrayList<>();
		for (tabDetailsData tabData : tabDetailsDatas) {
			CarouselInfoData carouselInfoData = new CarouselInfoData();
			carouselInfoData.title = tabData.title;
			if (tabData.title.toLowerCase().contains("home")) {
				carouselInfoData.menuIcon = R.drawable.icon_home;
			} else if (tabData.title.toLowerCase().contains("live") || tabData.title.toLowerCase().contains("live Tv")) {
				carouselInfoData.menuIcon = R.drawable.icon_live_tv;
			} else if (tabData.title.toLowerCase().contains("video") || tabData.title.toLowerCase().contains("videos")) {
				carouselInfoData.menuIcon = R.drawable.icon_videos;
			} else if (tabData.title.toLowerCase().contains("spotainment") || tabData.title.toLowerCase().contains("sports")) {
				carouselInfoData.menuIcon = R.drawable.icon_sports;
			} else if (tabData.title.toLowerCase().contains("freezone")) {
				carouselInfoData.menuIcon = R.drawable.icon_free;
			} else if (tabData.title.toLowerCase().contains("kids")) {
				carouselInfoData.menuIcon = R.drawable.icon_kids;
			} else {
				carouselInfoData.menuIcon = R.drawable.icon_videos;
			}
			tabCarouselList.add(carouselInfoData);
		}
	}

	/**
	 * Sets the app logo only when the drawer is disabled. Then, as in onCreate, it reads the
	 * toolbar's private logo view by reflection and gives it the margin_gap_16 left margin; if the
	 * field is missing, the logo keeps its layout.
	 */
	private void updateToolbarLogo() {
		if (toolbar != null) {
			if (!drawerEnabled) {
				toolbar.setLogo(R.drawable.app_icon);
			}
            ImageView logoView;
            try {
                Field f = toolbar.getClass().getDeclaredField("mLogoView");
                f.setAccessible(true);
                logoView = (ImageView) f.get(toolbar);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                logoView = null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                logoView = null;
            }
            if (logoView != null) {
                Toolbar.LayoutParams toolbarLp = (Toolbar.LayoutParams) logoView.getLayoutParams();
                toolbarLp.leftMargin = (int) context.getResources().getDimension(R.dimen.margin_gap_16);
            }
		}
	}
	/**
	 * Ignores positions past the last page; for example, with five pages position 4 is accepted
	 * and 5 is dropped. Otherwise it posts the change to the main looper, so it can be called from
	 * any thread.
	 */
	private void selectPage(final int position) {
		if (tabIndicator != null && homePagerAdapter != null
				&& position <= homePagerAdapter.getCount() - 1) {
			new Handler(getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					if (tabIndicator != null) {
						tabIndicator.setCurrentItem(position);
					}
				}
			});

		}
	}

	@Override
	public final void onDrawerItemClicked(CarouselInfoData menuItem, int index) {
		// Stores the chosen index on DrawerAdapter and redraws every row before closing the
		// drawer.
		DrawerAdapter.selectedIndex = index;
		drawerRecyclerView.getAdapter().notifyDataSetChanged();
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		}
		// Tab rows move the pager directly. Other rows are matched case-insensitively by title:
		// Home goes to page 0, Live TV to 1, Videos to 2, TV Shows to 3 and Movies to 4. About and
		// App Settings open SettingsActivity with their title as fragment_type, and My TV Account
		// pushes a new account fragment.
		if (viewPager != null && index < tabCarouselList.size()) {
			viewPager.setCurrentItem(index);
		} else {
			Intent intent = new Intent(context, SettingsActivity.class);
			if (menuItem.title.equalsIgnoreCase(getResources().getString(R.string.livetv))) {
				selectPage(1);
			} else if (menuItem.title.equalsIgnoreCase(getResources().getString(R.string.menu_about))) {
				intent.putExtra("fragment_type", getResources().getString(R.string.menu_about));
				startActivity(intent);
			} else if (menuItem.title.equalsIgnoreCase(getResources().getString(R.string.App_Settings))) {
				intent.putExtra("fragment_type", getResources().getString(R.string.App_Settings));
				startActivity(intent);
			} else if (menuItem.title.equalsIgnoreCase(getResources().getString(R.string.movies))) {
				selectPage(4);
			} else if (menuItem.title.equalsIgnoreCase(getResources().getString(R.string.tvshows))) {
				selectPage(3);
			} else if (menuItem.title.equalsIgnoreCase(getResources().getString(R.string.videos))) {
				selectPage(2);
			} else if (menuItem.title.equalsIgnoreCase(getResources().getString(R.string.home))) {
				selectPage(0);
			} else if (menuItem.title.equalsIgnoreCase(getResources().getString(R.string.My_Tv_Account))) {
				accountFragment = new MyTvAccountFragment();
				pushFragment(accountFragment);
			}
		}
	}

	/**
	 * Does nothing when popupHelper was never created, as when onCreate took the login path.
	 */
	final void dismissFilterPopup() {
		if (popupHelper != null) {
			popupHelper.dismiss();
		}
	}

	/**
	 * Builds the language and genre filter groups from the response, marking
	 * the entries that were checked before.
	 */
	private void setFilterData(GenreFilterData genreFilterData) {
		// Rebuilt on every response, so the popup always shows the latest server terms.
		filterDataList = new ArrayList<>();
		List<FilterItem> genreItems = new ArrayList<>();
		List<FilterItem> languageItems = new ArrayList<>();
		// With no results, or with both term lists null or empty, the popup is closed instead of
		// filled.
		if (genreFilterData.results == null) {
			dismissFilterPopup();
		} else {
			Languages languages = genreFilterData.results.languages;
			List<Terms> languageTerms = languages != null ? languages.terms : null;
			GenresData genres = genreFilterData.results.genres;
			List<Terms> genreTerms = genres != null ? genres.terms : null;
			if ((languageTerms == null || languageTerms.size() == 0)
					&& (genreTerms == null || genreTerms.size() == 0)) {
				System.out.println("mira filter null");
				dismissFilterPopup();
			} else {
				// Section 331 keeps its checks in checkedFiltersFirst, with languages at group 0
				// and genres at group 1. Every other section uses checkedFiltersSecond with the
				// two groups swapped, and the group order added further down matches these keys.
				HashMap<Integer, ArrayList<String>> checkedFilters = checkedFiltersSecond;
				int languageKey;
				int genreKey;
				if (sectionType == 331) {
					checkedFilters = checkedFiltersFirst;
					languageKey = 0;
					genreKey = 1;
				} else {
					languageKey = 1;
					genreKey = 0;
				}
				// An item is checked when its term is in the saved list for its group: the loop
				// clears the flag on each miss, and sets it and stops on a match. With saved
				// ['Hindi'] and terms English and Hindi, English stays unchecked and Hindi is
				// checked.
				if (languageTerms != null && checkedFilters != null) {
					for (int i = 0; i < languageTerms.size(); i++) {
						FilterItem item = new FilterItem();
						item.setTitle(languageTerms.get(i).term);
						if (checkedFilters.size() > 0) {
							if (checkedFilters.containsKey(languageKey)) {
								ArrayList<String> checked = checkedFilters.get(languageKey);
								if (checked != null && checked.size() > 0) {
									for (int j = 0; j < checked.size(); j++) {
										if (checked.get(j).equals(languageTerms.get(i).term)) {
											item.setIsChecked(true);
											break;
										}
										item.setIsChecked(false);
									}
								} else {
									item.setIsChecked(false);
								}
							}
						} else {
							item.setIsChecked(false);
						}
						languageItems.add(item);
					}
				}
				if (genreTerms != null && checkedFilters != null) {
					for (int i = 0; i < genreTerms.size(); i++) {
						FilterItem item = new FilterItem();
						// Genres are shown and matched by humanReadable, while languages use term,
						// so saved selections must hold that same text.
						item.setTitle(genreTerms.get(i).humanReadable);
						if (checkedFilters.size() > 0) {
							if (checkedFilters.containsKey(genreKey)) {
								ArrayList<String> checked = checkedFilters.get(genreKey);
								if (checked != null && checked.size() > 0) {
									for (int j = 0; j < checked.size(); j++) {
										if (checked.get(j).equals(genreTerms.get(i).humanReadable)) {
											item.setIsChecked(true);
											break;
										}
										item.setIsChecked(false);
									}
								} else {
									item.setIsChecked(false);
								}
							}
						} else {
							item.setIsChecked(false);
						}
						genreItems.add(item);
					}
				}
				// Group order decides the position key each group gets in the adapter's callback.
				// For section 331, languages are position 0.
				if (sectionType == 331) {
					filterDataList.add(new FilterData(getResources().getString(R.string.languages_txt), languageItems));
					filterDataList.add(new FilterData(getResources().getString(R.string.genre_txt), genreItems));
				} else {
					filterDataList.add(new FilterData(getResources().getString(R.string.genre_txt), genreItems));
					filterDataList.add(new FilterData(getResources().getString(R.string.languages_txt), languageItems));
				}
				// Both groups always exist at indices 0 and 1 here. The popup opens only if at
				// least one of them has items.
				if (filterDataList.get(0).mFilterItemList.size() > 0 || filterDataList.get(1).mFilterItemList.size() > 0) {
					// Posting defers the expansion to the main looper. The runnable reads
					// filterAdapter when it runs, so once this method has returned on the main
					// thread it sees the adapter assigned below.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < filterAdapter.getGroupCount(); i++) {
								filterListView.expandGroup(i);
							}
						}
					});
					noDataText.setVisibility(View.GONE);
					filterContainer.setVisibility(View.VISIBLE);
					// Each checkbox change reaches onFilterSelectionChanged through this listener.
					filterAdapter = new FilterExpandableAdapter(context, filterDataList,
							new FilterExpandableAdapter.FilterChangeListener() {
								@Override
								public void onFilterChanged(HashMap<Integer, ArrayList<String>> checkedFiltersPosition) {
									onFilterSelectionChanged(checkedFiltersPosition);
								}
							});
					filterAdapter.sectionType = sectionType;
					filterListView.setAdapter(filterAdapter);
					// Closing the popup applies the checked filters.
					popupHelper.show(toolbar, new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							filterAdapter.applyFilters();
						}
					});
				}
			}
		}
	}

	private void onFilterSelectionChanged(HashMap<Integer, ArrayList<String>> checkedFiltersPosition) {
		ArrayList<String> genreList = new ArrayList<>();
		ArrayList<String> languageList = new ArrayList<>();
		// Section 331 keeps genres at position 1 and languages at 0; other sections the other way round
		int genreKey = sectionType == 331 ? 1 : 0;
		int languageKey = sectionType == 331 ? 0 : 1;
		// A group missing from the map keeps an empty list.
		if (checkedFiltersPosition.containsKey(genreKey)) {
			genreList = checkedFiltersPosition.get(genreKey);
		}
		if (checkedFiltersPosition.containsKey(languageKey)) {
			languageList = checkedFiltersPosition.get(languageKey);
		}
		// The incoming map replaces the saved one, so the next popup for this section re-checks
		// exactly these titles.
		if (sectionType == 331) {
			checkedFiltersFirst = checkedFiltersPosition;
		} else {
			checkedFiltersSecond = checkedFiltersPosition;
		}
		// "All" as first entry means no filtering
		if (genreList.size() > 0 && genreList.get(0).equals("All")) {
			genreList = new ArrayList<>();
		}
		if (languageList.size() > 0 && languageList.get(0).equals("All")) {
			languageList = new ArrayList<>();
		}
		// joinList turns ['Drama', 'Action'] into 'Drama,Action', and an empty list into ''.
		String genres = joinList(genreList, ",");
		String languages = joinList(languageList, ",");
		// Section 331 leaves FilterSettings alone. It opens a filtered movie fragment with the
		// joined values and returns.
		if (331 == sectionType) {
			Bundle bundle = new Bundle();
			bundle.putString("filtered_languages", languages);
			bundle.putString("filtered_genres", genres);
			bundle.putString("fragment_type", "fragment_filter");
			bundle.putString("menu_group_type", "movie");
			pushFragment(FragmentFactory.newInstance(bundle));
			return;
		}
		// Other sections store the joined values in the FilterSettings statics and then refresh
		// the pager below.
		FilterSettings.selectedGenres = genres;
		FilterSettings.selectedLanguages = languages;
		// appliedFilters stays null when both lists are empty, so no filters-applied event is sent.
		String appliedFilters = null;
		if (!(genres == null || genres.equals(""))) {
			appliedFilters = genres;
		}
		if (!(languages == null || languages.equals(""))) {
			if (appliedFilters != null) {
				// With genres "Drama" and languages "Hindi", appliedFilters becomes "Drama,Hindi".
				appliedFilters = appliedFilters + "," + languages;
			} else {
				appliedFilters = languages;
			}
			// Applied-filter tracking and the settings-language property are sent only when
			// languages is non-empty.
			AnalyticsTracker.trackAppliedFilter(genres, languages);
			AnalyticsTracker.mixpanelPeopleSetProperty("settings language used", true);
		}
		if (appliedFilters != null) {
			AnalyticsTracker.trackFilteredBrowse(appliedFilters);
		}
		ApplicationController.isMobileNetwork = true;
		ApplicationController.activityCount = 0;
		ApplicationController.startedActivities = 0;
		FilterSettings.filterState = 1;
		homePagerAdapter.notifyDataSetChanged();
		// Restores the progress state and toolbar, as the request's failure paths in
		// onEventMainThread(SectionRequestEvent) also do.
		hideProgress();
		toolbar.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the search fragment if needed and runs the query for the current
	 * section type.
	 */
	private void performSearch(String query, boolean isSubmitted) {
		// sectionType picks the content types sent with the query: 331 is movie, 332 the four
		// channel, category and series types listed, 333 vod, and any other value live.
		String contentType;
		if (sectionType == 331) {
			contentType = "movie";
		} else if (sectionType == 332) {
			contentType = "vodchannel,vodcategory,vodyoutubechannel,tvseries";
		} else if (sectionType == 333) {
			contentType = "vod";
		} else {
			contentType = "live";
		}
		// The first call opens the suggestions fragment, even for an empty query. Later calls
		// reuse it until collapseSearch clears it.
		if (searchFragment == null) {
			searchFragment = new SearchSuggestionsFragment();
			searchFragment.setContext(context);
			pushFragment(searchFragment);
		}
		// An empty query only opens the fragment and runs no search.
		if (searchFragment != null && query.length() > 0) {
			SearchSuggestionsFragment fragment = searchFragment;
			fragment.query = query;
			fragment.filter = contentType;
			fragment.search(query, contentType);
			// Analytics records one search per opened fragment. A new fragment after
			// collapseSearch records again.
			if (!fragment.isSearchTracked) {
				fragment.isSearchTracked = true;
				AnalyticsTracker.trackEvent("searched for content");
				ActionTracker.trackSearch(query);
			}
			// hasMore is true only for submitted searches (the submit key or the go button), and
			// false for typing and for the search icon.
			searchFragment.hasMore = isSubmitted;
		}
	}

	/**
	 * Used to add the fragments and commit the result to the backstack
	 * 
	 * @param baseFragment
	 */
	@Override
	public final void addFragment(final BaseFragment baseFragment) {
		// Null is ignored. Unlike pushFragment, this always adds to the related-list container,
		// keeping earlier fragments there under the new one.
		if (baseFragment != null) {
			baseFragment.setContext(this);
			try {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.add(
						R.id.fragment_related_vodlist_or_carousel_view_all,
						baseFragment);
				currentFragment = baseFragment;
				// The entry goes on both the FragmentManager back stack and backStack.
				// commitAllowingStateLoss lets this run after state is saved, where commit would
				// throw.
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
				backStack.push(baseFragment);
				currentFragment.hostActivity = this;
				currentFragment.setContext(this);
			} catch (Throwable e) {
				e.printStackTrace();
				if (Fabric.isInitialized()){
					Crashlytics.logException(e);
				}
			}
		}
	}

	/**
	 * Sets up the toolbar menu, the search view listeners and the default
	 * query hint.
	 */
	private void setupToolbarMenu() {
		// Inflates into the toolbar itself, not the activity's options menu, and keeps the menu
		// for UiEvent and setFilterVisible.
		toolbar.inflateMenu(R.menu.main_settings);
		menu = toolbar.getMenu();
		MenuItem menuItem = menu.findItem(R.id.action_search);
		// Search starts hidden; onEventMainThread(UiEvent) shows it for sections 330 to 333.
		menuItem.setVisible(false);
		// Each title is rewrapped in a span that paints it with white_100.
		for(int i = 0; i < menu.size(); i++){
			MenuItem mi = menu.getItem(i);
			SpannableString spanString = new SpannableString(mi.getTitle());
			spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white_100)), 0, spanString.length(), 0);
			mi.setTitle(spanString);
		}
		if (menuItem != null) {
			searchView = (SearchView) MenuItemCompat
					.getActionView(menuItem);
		}

		// These ids belong to the support SearchView's own layout, so the views are found inside
		// it.
		ImageView searchBtn = (ImageView) searchView.findViewById(R.id.search_button);
		searchBtn.setImageResource(R.drawable.actionbar_search_icon);
		toolbar.hideOverflowMenu();
		searchAutoComplete = (SearchView.SearchAutoComplete) searchView
				.findViewById(R.id.search_src_text);

		// The default hint matches the movie section; UiEvent replaces it per section.
		setSearchHint("Enter name of a Movie");
		searchView.requestFocus();
		invalidateOptionsMenu();
		if(searchView!=null){
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					searchView.setFocusable(true);
					searchView.requestFocus();
					searchView.setSubmitButtonEnabled(true);
					searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
					try {
						// The submit button is private in SearchView; reach it by reflection to restyle it
						Field declaredField = SearchView.class.getDeclaredField("mGoButton");
						declaredField.setAccessible(true);
						ImageView imageView = (ImageView) declaredField.get(searchView);
						// Padding is in raw pixels: 16 on the left and 16 on the right.
						imageView.setPadding(16, 0, 16, 0);
						imageView.setImageResource(R.drawable.search_icon);
						// Runs the search as a submit and hides the keyboard.
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setFilterVisible(true);
								String query = null;
								if (searchView != null) {
									query = String.valueOf(searchView.getQuery());
									performSearch(query, true);
								}
								// The keyboard is hidden only for a non-empty query.
								if (query != null && query.length() != 0) {
									hideKeyboard(searchView);
								}
							}
						});
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			});
			// Refocuses the search view and reruns the current query as a non-submit search.
			searchView.setOnSearchClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setFilterVisible(true);
					if (searchView != null) {
						searchView.requestFocus();
						performSearch(String.valueOf(searchView.getQuery()), false);
					}
				}
			});
			// Returning false lets the SearchView carry out its normal close behaviour after the
			// search is collapsed.
			searchView.setOnCloseListener(new SearchView.OnCloseListener() {
				@Override
				public boolean onClose() {
					collapseSearch();
					setFilterVisible(false);
					return false;
				}
			});
			// onQueryTextSubmit returns true, so the SearchView does no default submit handling.
			// onQueryTextChange returns false and searches on every keystroke as a non-submit
			// search.
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String newText) {
					String text = newText;
					if (searchView != null) {
						text = String.valueOf(searchView.getQuery());
						performSearch(text, true);
					}
					if (text != null && text.length() != 0) {
						hideKeyboard(searchView);
					}
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					performSearch(newText, false);
					return false;
				}
			});

			getSystemService(Context.INPUT_METHOD_SERVICE);
			searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Hides the soft keyboard whenever the search view gains or loses focus.
					hideKeyboard(v);
				}
			});
		}

		// The settings item opens SettingsActivity and the filter item asks for the filters; any
		// other item (search) only expands.
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				updateToolbarLogo();
				AnalyticsTracker.trackEvent("menu used");
				if (menuItem.getItemId() == R.id.action_filter) {
					AppSettings.getInstance().post(new SectionRequestEvent());
					return true;
				}
				if (menuItem.getItemId() != R.id.action_settings) {
					return false;
				}
				Intent intent = new Intent(MainActivity.this.context,
						SettingsActivity.class);
				context.startActivity(intent);
				return true;
			}
		});

	}

	private void setSearchHint(String hint) {
        if (searchAutoComplete != null) {
			// The hint is wrapped in <i> and parsed as HTML, so 'Enter name of a Movie' shows in
			// italics. Of the two hint colours set, the later one, dim gray, is the one kept.
			// Nothing happens before setupToolbarMenu has found the text field.
			String hintWithItalicsAndColor = "<i>" + hint + "</i>";
			searchAutoComplete.setTextColor(getResources().getColor(R.color.white));
			searchAutoComplete.setHintTextColor(getResources().getColor(R.color.white_50));
			searchAutoComplete.setHint(Html.fromHtml(hintWithItalicsAndColor));
			searchAutoComplete.setHintTextColor(getResources().getColor(R.color.dim_gray));
        }
    }

	@Override
	public final void removeFragment(BaseFragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.remove(fragment);
		fragmentTransaction.commitAllowingStateLoss();
		// The FragmentManager removal always happens. backStack is popped only when it is
		// non-empty, so with an empty stack currentFragment is left untouched.
		if (backStack.size() == 1) {
			backStack.pop();
			currentFragment = null;
		} else if (backStack.size() > 1) {
			backStack.pop();
			currentFragment = backStack.peek();
		}
	}

	/**
	 * Joins the list items with the given separator and strips brackets,
	 * dots and whitespace from the result.
	 * 
	 * @param value
	 * @param character
	 * @return
	 */
	static String joinList(ArrayList value, String character) {
		// List.toString gives '[Drama, Hindi]'. Commas are replaced by the separator, then the
		// character class removes '[', ']', '.', '+' and whitespace, giving 'Drama,Hindi'. Dots
		// and spaces inside values are removed too, so 'Sci Fi' becomes 'SciFi'.
		return value.toString().replaceAll(",", character)
				.replaceAll("[\\[.\\].\\s+]", "");
	}

	/**
	 * This is used to handle the intent given to the activity. Based on the data
	 * it redirects to particular screens and shows the details of that
	 * screen.
	 * 
	 * @param intent
	 * @return true means an intent has handled
	 */
    private boolean handleIntent(final Intent intent) {
		if (intent == null) {
			return false;
		}
		boolean isHandled = false;
		// The notification id arrives as a decimal string and is cast to int for cancel. A
		// non-numeric value is printed and ignored.
		if (intent.hasExtra("notificationId")) {
			try {
				String notificationIdText = intent
						.getStringExtra("notificationId");
				if (notificationIdText != null) {
					long notificationId = Long.parseLong(notificationIdText);
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancel((int)notificationId);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// A title extra marks a reminder open. Otherwise a message extra counts as a push open and
		// is reported to three trackers.
		if (intent.hasExtra("title")) {
			AnalyticsTracker.trackNotificationEvent("opens auto reminder", intent.getStringExtra("title"));
		} else if (intent.hasExtra("message")) {
			AnalyticsTracker.trackNotificationOpen(intent.getStringExtra("message"),
					intent.getStringExtra("nid"));
			AnalyticsTracker.trackNotificationEvent("opens", intent.getStringExtra("message"));
			ActionTracker.trackNotificationOpened();
		}

		if (intent.hasExtra("partnerId") && intent.hasExtra("partnerName")) {
			isHandled = true;
			checkPartnerIntent(intent, null);
		}

		// Intents with _id open a card. Without content_type, CardTracker fetches the card and it
		// is played or listed; with content_type program, it is resolved through globalServiceId.
		// Both cases return true before the branches below, and any other content_type falls
		// through to the final return.
		if (intent.hasExtra("_id")) {
			String id = intent.getStringExtra("_id");
			final String _aid = intent.getExtras().getString("_aid");
			final String vurl = intent.getExtras().getString("videoUrl");
			final String yuid = intent.getExtras().getString("yuid");
			CardTracker cardTracker = new CardTracker();

			if (!intent.hasExtra("content_type")) {
				cardTracker.message = intent.getStringExtra("message");
				cardTracker.nid = (intent.getStringExtra("nid"));

				cardTracker.fetchCardDetails(id, false, new CardTracker.ResultListener() {
					@Override
					public void onCachedResults(List<CardData> cardDataList) {
						// Only the first card of the result is used.
						if (cardDataList != null && cardDataList.isEmpty() == false) {
							final CardData cardData = cardDataList.get(0);
							if (cardData != null) {
								boolean isHandled = checkPartnerIntent(intent, cardData);
								if (isHandled){
									return;
								}
								// Intent extras adjust the card: _aid replaces its _aid, and
								// videoUrl and yuid each replace its videos list. When both are
								// present, the YouTube link, added last, wins.
								if (!TextUtils.isEmpty(_aid)) {
									cardData._aid = _aid;
								}

								if (!TextUtils.isEmpty(vurl)) {
									addVideoLink(cardData, vurl, "news");
								}

								if (!TextUtils.isEmpty(yuid)) {
									addVideoLink(cardData, yuid, "youtube");
								}

								// The card is cached with the intent's changes applied.
								CardTracker.cacheCard(cardData);
								final Bundle bundle = new Bundle();
								if (intent.hasExtra("nid")) {
									bundle.putString("nid", intent.getStringExtra("nid"));
								}
								// auto_play is set once now is past startDate, whether before or
								// after endDate; only a start still in the future leaves it unset.
								// For a program running 20:00 to 21:00, opening at 19:30 does not
								// auto-play, while opening at 20:30 or 22:00 does.
								if (cardData.startDate != null && cardData.endDate != null) {
									Date startDate = NotificationHelper.parseDate(cardData.startDate);
									Date endDate = NotificationHelper.parseDate(cardData.endDate);
									Date currentDate = new Date();
									if ((currentDate.after(startDate) && currentDate.before(endDate)) || currentDate.after(endDate)) {
										bundle.putBoolean("auto_play", true);
									}
								}
								if (intent.hasExtra("message")) {
									bundle.putString("title", intent.getStringExtra("message"));
								}
								if (intent.hasExtra("action")) {
									String action = intent
											.getStringExtra("action");
									if (action != null && action.equals("autoplay")) {
										bundle.putBoolean("auto_play", true);
									}
								}

								// The id sent to the player is globalServiceId for program cards
								// that have one, and _id otherwise.
								if (cardData != null && cardData.generalInfo != null) {
									String cardDataId = cardData._id;
									if ("program".equalsIgnoreCase(cardData.generalInfo.type) && cardData.globalServiceId != null) {
										cardDataId = cardData.globalServiceId;
									}
									bundle.putString("selected_card_id", cardDataId);
									// VOD groupings and seasons open a related-list fragment
									// instead of playing.
									if ("vodchannel".equalsIgnoreCase(cardData.generalInfo.type)
											|| "vodcategory".equalsIgnoreCase(cardData.generalInfo.type)
											|| "vodyoutubechannel".equalsIgnoreCase(cardData.generalInfo.type)
											|| "tvseason".equalsIgnoreCase(cardData.generalInfo.type)) {
										bundle.putSerializable("selectedVODCardData", cardData);
										pushFragment(RelatedVodFragment.newInstance(bundle));
									} else {
										if (intent.hasExtra("message_type")) {
											String type = intent.getStringExtra("message_type");
											if ("IN-APP"
													.equalsIgnoreCase(type)) {
												bundle.putBoolean("auto_play",
														true);
											}
										}

										// The value is 2 when the card's publishing house matches
										// the name checked in isHooqContent, and 1 otherwise.
										bundle.putInt(
												"partner_content_type",
												isHooqContent(cardData) ? 2 : 1);
										bundle.putString(
												"partner_content_id",
												(cardData != null
														&& cardData.generalInfo != null && cardData.generalInfo.partnerId != null) ? cardData.generalInfo.partnerId
														: null);

										// playContent recomputes these ad values from the same
										// card, so they end up the same either way.
										boolean isAdEnabled = false;
										String adProvider = null;
										if (cardData != null
												&& cardData.content != null) {
											if (!TextUtils
													.isEmpty(cardData.content.adProvider)) {
												adProvider = cardData.content.adProvider;
											}
											isAdEnabled = cardData.content.adEnabled;
										}

										bundle.putString("ad_provider", adProvider);
										bundle.putBoolean("is_ad_enabled", isAdEnabled);

										// Playback is posted to the panel's queue so it starts on
										// the UI thread. With no panel, nothing plays.
										if (draggablePanel != null) {
											draggablePanel
													.post(new Runnable() {
														@Override
														public void run() {
															playContent(bundle, cardData);
														}
													});
										}
									}
								}
							}
						}
					}

					@Override
					public void onOnlineResults(List<CardData> cardDataList) {
						if (cardDataList != null && cardDataList.isEmpty() == false) {
							final CardData cardData = cardDataList.get(0);
							if (cardData != null) {
								boolean isHandled = checkPartnerIntent(intent, cardData);
								if (isHandled){
									return;
								}
								if (!TextUtils.isEmpty(_aid)) {
									cardData._aid = _aid;
								}

								if (!TextUtils.isEmpty(vurl)) {
									addVideoLink(cardData, vurl, "news");
								}


								if (!TextUtils.isEmpty(yuid)) {
									addVideoLink(cardData, yuid, "youtube");
								}

								CardTracker.cacheCard(cardData);
								final Bundle bundle = new Bundle();
								if (intent.hasExtra("nid")) {
									bundle.putString("nid", intent.getStringExtra("nid"));
								}
								if (cardData.startDate != null && cardData.endDate != null) {
									Date startDate = NotificationHelper.parseDate(cardData.startDate);
									Date endDate = NotificationHelper.parseDate(cardData.endDate);
									Date currentDate = new Date();
									if ((currentDate.after(startDate) && currentDate.before(endDate)) || currentDate.after(endDate)) {
										bundle.putBoolean("auto_play", true);
									}
								}
								// Here message_type IN-APP forces auto_play before the card kind
								// is checked.
								if (intent.hasExtra("message_type")) {
									String type = intent.getStringExtra("message_type");
									if ("IN-APP"
											.equalsIgnoreCase(type)) {
										bundle.putBoolean("auto_play", true);
									}
								}
								if (intent.hasExtra("message")) {
									bundle.putString("title", intent.getStringExtra("message"));
								}
								if (intent.hasExtra("action")) {
									String action = intent
											.getStringExtra("action");
									if (action != null && action.equals("autoplay")) {
										bundle.putBoolean("auto_play", true);
									}
								}

								if (cardData != null && cardData.generalInfo != null) {
									String cardDataId = cardData._id;
									if ("program".equalsIgnoreCase(cardData.generalInfo.type) && cardData.globalServiceId != null) {
										cardDataId = cardData.globalServiceId;
									}
									bundle.putString("selected_card_id", cardDataId);
									if ("vodchannel".equalsIgnoreCase(cardData.generalInfo.type)
											|| "vodcategory".equalsIgnoreCase(cardData.generalInfo.type)
											|| "vodyoutubechannel".equalsIgnoreCase(cardData.generalInfo.type)
											|| "tvseason".equalsIgnoreCase(cardData.generalInfo.type)) {

										bundle.putSerializable("selectedVODCardData", cardData);
										pushFragment(RelatedVodFragment.newInstance(bundle));
									} else {
										bundle.putInt(
												"partner_content_type",
												isHooqContent(cardData) ? 2 : 1);
										bundle.putString(
												"partner_content_id",
												(cardData != null
														&& cardData.generalInfo != null && cardData.generalInfo.partnerId != null) ? cardData.generalInfo.partnerId
														: null);

										boolean isAdEnabled = false;
										String adProvider = null;
										if (cardData != null
												&& cardData.content != null) {
											if (!TextUtils
													.isEmpty(cardData.content.adProvider)) {
												adProvider = cardData.content.adProvider;
											}
											isAdEnabled = cardData.content.adEnabled;
										}

										bundle.putString("ad_provider", adProvider);
										bundle.putBoolean("is_ad_enabled", isAdEnabled);

										if (draggablePanel != null) {
											draggablePanel
													.post(new Runnable() {
														@Override
														public void run() {
															playContent(bundle, cardData);
														}
													});
										}
									}
								}
							}
						}
					}

					// A connection-reset failure re-runs handleIntent for this intent once,
					// guarded by retried. Every failure is reported to Crashlytics when Fabric is
					// initialized.
					@Override
					public void onOnlineError(Throwable ex, int requestCode) {
						if (ex != null) {
							String message = ex.getMessage();
							if (message != null && message.contains(ApiUrls.connectionResetMessage) && retried == false) {
								retried = true;
								handleIntent(intent);
							}
							if (Fabric.isInitialized()) {
								Crashlytics.logException(ex);
							}
						}
					}
				});
				return true;
			} else if (intent.getStringExtra("content_type").equalsIgnoreCase("program")) {
				cardTracker.message = intent.getStringExtra("title");
				cardTracker.nid = intent.getStringExtra("nid");
				// The listener is stored on the tracker, so the cached shortcut below can call it
				// directly.
				cardTracker.listener = new CardTracker.ResultListener() {
					@Override
					public void onCachedResults(List<CardData> cardDataList) {
						if (cardDataList != null && cardDataList.isEmpty() == false) {
							final CardData cardData = cardDataList.get(0);
							// Program cards without globalServiceId are dropped, because that id
							// is what the player receives as selected_card_id.
							if (cardData != null && cardData.globalServiceId != null){
								CardTracker.cacheCard(cardData);
								final Bundle bundle = new Bundle();
								bundle.putString("selected_card_id", cardData.globalServiceId);
								bundle.putString("card_data_type", "program");
								if (intent.hasExtra("nid")){
									bundle.putString("nid", intent.getStringExtra("nid"));
								}
								if (cardData.startDate != null && cardData.endDate != null) {
									Date startDate = NotificationHelper.parseDate(cardData.startDate);
									Date endDate = NotificationHelper.parseDate(cardData.endDate);
									Date currentDate = new Date();
									if ((currentDate.after(startDate) && currentDate.before(endDate)) || currentDate.after(endDate)) {
										bundle.putBoolean("auto_play", true);
									}
								}
								if (intent.hasExtra("message")) {
									AnalyticsTracker.trackNotificationEvent("opens auto reminder", intent.getStringExtra("title"));
								}
								bundle.putString("title", intent.getStringExtra("title"));
								if (intent.hasExtra("action")) {
									String action = intent
											.getStringExtra("action");
									if (action != null && action.equals("autoplay")) {
										bundle.putBoolean("auto_play", true);
									}
								}
								if (draggablePanel != null) {
									draggablePanel
											.post(new Runnable() {
												@Override
												public void run() {
													playContent(bundle, cardData);
												}
											});
								}
							}
						}
					}

					@Override
					public void onOnlineResults(List<CardData> cardDataList) {
						if (cardDataList != null && cardDataList.isEmpty() == false) {
							final CardData cardData = cardDataList.get(0);
							if (cardData != null && cardData.globalServiceId != null){
								CardTracker.cacheCard(cardData);
								final Bundle bundle = new Bundle();
								bundle.putString("selected_card_id", cardData.globalServiceId);
								bundle.putString("card_data_type", "program");
								if (intent.hasExtra("nid")){
									bundle.putString("nid", intent.getStringExtra("nid"));
								}
								if (cardData.startDate != null && cardData.endDate != null) {
									Date startDate = NotificationHelper.parseDate(cardData.startDate);
									Date endDate = NotificationHelper.parseDate(cardData.endDate);
									Date currentDate = new Date();
									if ((currentDate.after(startDate) && currentDate.before(endDate)) || currentDate.after(endDate)) {
										bundle.putBoolean("auto_play", true);
									}
								}
								bundle.putString("title", intent.getStringExtra("title"));
								if (intent.hasExtra("message")) {
									AnalyticsTracker.trackNotificationEvent("opens auto reminder", intent.getStringExtra("title"));
								}
								if (intent.hasExtra("action")) {
									String action = intent
											.getStringExtra("action");
									if (action != null && action.equals("autoplay")) {
										bundle.putBoolean("auto_play", true);
									}
								}
								if (draggablePanel != null) {
									draggablePanel
											.post(new Runnable() {
												@Override
												public void run() {
													playContent(bundle, cardData);
												}
											});
								}
							}
						}
					}

					@Override
					public void onOnlineError(Throwable ex, int requestCode) {
						if (ex != null) {
							String message = ex.getMessage();
							if (message != null && message.contains(ApiUrls.connectionResetMessage) && retried == false) {
								retried = true;
								handleIntent(intent);
							}
							if (Fabric.isInitialized()) {
								Crashlytics.logException(ex);
							}
						}
					}
				};
				// The last card seen is reused without a request while it is still valid and its
				// globalServiceId equals the intent's _id. Otherwise a static content-detail
				// request is queued.
				if (CardTracker.lastCard != null && CardTracker.isCardValid(CardTracker.lastCard) &&
						cardTracker.listener != null
						&& CardTracker.lastCard != null && CardTracker.lastCard.globalServiceId != null
						&& CardTracker.lastCard.globalServiceId.equals(id)) {
					List<CardData> lastCardDataList = new ArrayList<>();
					lastCardDataList.add(CardTracker.lastCard);
					cardTracker.listener.onCachedResults(lastCardDataList);
				} else {
					ContentDetailRequest.ContentDetailParams params = new ContentDetailRequest.ContentDetailParams(
							id, "static");
					ContentDetailRequest request = new ContentDetailRequest(params,
							new CardTracker.DetailResponseCallback(cardTracker, id));
					RequestManager.getInstance();
					RequestManager.addRequest(request);
				}
				return true;
			}
		} else{

			// A channelId opens the program guide for that channel at the saved date position, or
			// at the app default when none was saved.
			if (intent.hasExtra("channelId")) {
				System.out.println("mira channel ");
				isHandled = true;
				Intent channelIntent = new Intent(this,
						ProgramGuideChannelActivity.class);

				String channelId = intent.getStringExtra("channelId");

				channelIntent.putExtra("_id", channelId);
                SessionManager.getInstance();
                int datePos;
                if (SessionManager.hasSelectedDatePosition()){
                    SessionManager.getInstance();
                    datePos = SessionManager.getSelectedDatePosition();
                } else{
                    datePos = ApplicationController.defaultDatePosition;
                }
				channelIntent.putExtra("date_pos", datePos);
				channelIntent.putExtra("isFromNotification", false);
				this.startActivity(channelIntent);
			}

			if (intent.hasExtra("vurl")) {
				String vurl = intent.getExtras().getString("vurl");
				Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(vurl));
				videoIntent.setDataAndType(Uri.parse(vurl), "video/mp4");
				final PackageManager packageManager = context.getPackageManager();
				List<ResolveInfo> list = packageManager.queryIntentActivities(videoIntent, PackageManager.MATCH_DEFAULT_ONLY);
				int i=0;
				for (ResolveInfo resolveInfo : list){
					// Only the first two resolved players are considered, and the later enabled
					// one wins, because each setClassName overwrites the last. With A and B both
					// enabled, B is used; if B is disabled, A is used; with neither enabled, the
					// implicit intent is started as it is.
					if ((i == 0) || (i == 1)) {
						if (resolveInfo.activityInfo.enabled) {
							videoIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
						}
					}
					i++;
				}
				// Returns right away, so yuid and page extras in the same intent are not handled.
				this.startActivity(videoIntent);
				return true;
			}

			if (intent.hasExtra("yuid")) {
				isHandled = true;
				String yuid = intent.getExtras().getString("yuid");
				NotificationHelper.playYoutubeVideo((Activity) context, yuid);
			}

			if (intent.hasExtra("page")) {
				isHandled = true;
				String pageName = intent.getExtras().getString("page");

				if (tabIndicator != null) {
					int index = -1;
					// Page names are matched lower-cased. An unknown name leaves index at -1 and
					// changes nothing, as does a missing tab indicator.
					switch (pageName.toLowerCase()) {
						case "live":
							index = 0;
							break;

						case "movie":
							index = 1;
							break;

						case "tv shows":
							index = 2;
							break;

						case "videos":
							index = 3;
							break;

						default:
							index = -1;
							break;
					}
					// Each page name selects the drawer's index for it.
					switch (index) {
						case 0:
							selectPage(1);
							break;

						case 1:
							selectPage(4);
							break;

						case 2:
							selectPage(3);
							break;

						case 3:
							selectPage(2);
							break;
					}
				}
			}
		}
		return isHandled;
	}

	private static boolean checkPartnerIntent(Intent intent, CardData cardData) {
		String partnerName = null;
		String partnerId = null;
		boolean isHandled = false;
		if (cardData == null || cardData.publishingHouse == null || TextUtils.isEmpty(cardData.publishingHouse.publishingHouseName)) {
			if (intent != null) {
				partnerName = intent.getStringExtra("partnerName");
			}
		}
		if (cardData == null || cardData.generalInfo == null || TextUtils.isEmpty(cardData.generalInfo.partnerId)) {
			if (intent != null && intent.hasExtra("partnerId")) {
				partnerId = intent.getStringExtra("partnerId");
			}
		}
		return isHandled;
	}

	/**
	 * Replaces the videos of the card with a single news or youtube link.
	 */
	private static void addVideoLink(CardData cardData, String link, String type) {
		// Any type other than youtube, compared case-insensitively, is stored as news. Only
		// youtube also marks the card as having video.
		CardDataVideos cardVideoData = new CardDataVideos();
		CardDataVideosItem dataVideosItem = new CardDataVideosItem();
		if (type.equalsIgnoreCase("youtube")) {
			dataVideosItem.type = "youtube";
			if (cardData.generalInfo != null) {
				cardData.generalInfo.videoAvailable = true;
			}
		} else {
			dataVideosItem.type = "news";
		}
		dataVideosItem.link = link;
		cardVideoData.values = new ArrayList<>();
		cardVideoData.values.add(dataVideosItem);
		cardData.videos = cardVideoData;
	}

	/**
	 * Returns false for a missing card or publishing house; the name is compared
	 * case-insensitively.
	 */
	private static boolean isHooqContent(CardData cardData) {
		return cardData != null && cardData.publishingHouse != null
				&& "hooq".equalsIgnoreCase(cardData.publishingHouse.publishingHouseName);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pending Mixpanel events are sent each time the activity stops.
		mixpanel.flush();
	}

	/**
	 * Stops playback, resets the top fragment's player and marks it inactive, checking the player
	 * again after resetPlayer. It also stops periodicRefresh and hides the timeshift help, but
	 * leaves the panel visible; closeDraggablePanel is what hides the panel.
	 */
	public final void resetDraggablePanel() {
		if (topFragment != null) {
            if (topFragment.player != null) {
                topFragment.player.stopPlayer();
            }
			topFragment.resetPlayer();
            if (topFragment.player != null) {
                topFragment.player.isPlayerActive = false;
            }
		}
		if (timeshiftHelpLayout != null) {
			uiHandler.removeCallbacks(periodicRefresh);
			timeshiftHelpLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Lets the top fragment handle closing, then hides the panel. periodicRefresh keeps running
	 * unless resetDraggablePanel is also called.
	 */
	public final void closeDraggablePanel() {
		if (topFragment != null) {
			topFragment.onCloseFragment();
		}
		if (draggablePanel != null) {
			draggablePanel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// Applies the saved language on every resume. 'English' in any case, which is also the
		// default when nothing is saved, gives en; any other saved value gives ar. Both the
		// default Locale and this context's resources are updated.
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String savedLanguage = settings.getString("SettingScreenLanguageSelected", "English");
		String localeLanguageCode = "en";
		if (savedLanguage!=null && savedLanguage.equalsIgnoreCase("English")){
			localeLanguageCode = "en";
		} else{
			localeLanguageCode = "ar";
		}
		Locale locale = new Locale(localeLanguageCode);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		if (savedLanguage!=null && !savedLanguage.equalsIgnoreCase("English")){
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		}

	}


	/**
	 * Handles the SectionRequestEvent posted by the filter menu item. It requests filter terms for
	 * the movie section when sectionType is 331, and for live otherwise.
	 */
	public void onEventMainThread(SectionRequestEvent event) {

		String section = "live";
		if (sectionType == 331) {
			section = "movie";
		}

		GenreFilterRequest.GenreFilterParams params = new GenreFilterRequest.GenreFilterParams(
				section);
		GenreFilterRequest request = new GenreFilterRequest(params,
				new ResponseCallback<GenreFilterData>() {
					@Override
					public void onResponse(ApiResponse<GenreFilterData> response) {
						// An empty response restores the toolbar and stops. Otherwise
						// setFilterData fills and shows the popup, and any exception it throws is
						// only printed.
						if (response.data == null || response.data.results == null) {
							hideProgress();
							toolbar.setVisibility(View.VISIBLE);
							return;
						}
						try {
							setFilterData(response.data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorCode) {
						hideProgress();
						toolbar.setVisibility(View.VISIBLE);
					}
				});
		RequestManager.getInstance();
		RequestManager.addRequest(request);
	}

	/**
	 * Each UiEvent sets sectionType, which later search and filter calls read, and updates the
	 * menu: search is shown for 330 to 333 and hidden for 334 and 335, and the filter item is
	 * hidden for all six. Any other value still changes sectionType but leaves the menu as it was.
	 */
	public void onEventMainThread(UiEvent event) {
		if (toolbar != null) {
			toolbar.setVisibility(View.VISIBLE);
		}

		sectionType = event.sectionType;
		MenuItem menuFilter = menu.findItem(R.id.action_filter);
		MenuItem menuSearch = menu.findItem(R.id.action_search);
		switch (sectionType) {

			case 330:

				if (event.updateSearchHint && menu != null) {
					setSearchHint("Enter name of a TV Channel");
				}
				menuFilter.setVisible(false);
				menuSearch.setVisible(true);
				break;

			case 331:

				menuSearch.setVisible(true);
				menuFilter.setVisible(false);
				if (event.updateSearchHint) {
					setSearchHint("Enter name of a Movie");
				}
				break;

			case 332:

				menuSearch.setVisible(true);
				menuFilter.setVisible(false);
				if (event.updateSearchHint && menu != null) {
					setSearchHint("Enter name of a TV Show");
				}
				break;

			case 333:

				menuSearch.setVisible(true);
				menuFilter.setVisible(false);
				if (event.updateSearchHint && menu != null) {
					setSearchHint("Enter name of a Video");
				}
				break;

			case 334:

				menuSearch.setVisible(false);
				menuFilter.setVisible(false);
				if (event.updateSearchHint && menu != null) {
					setSearchHint("Enter name of a Video");
				}
				break;

			case 335:

				menuSearch.setVisible(false);
				menuFilter.setVisible(false);
				if (event.updateSearchHint && menu != null) {
					setSearchHint("Enter name of a Video");
				}
				break;

			default:
				break;
		}
	}

	public void onEventMainThread(final RefreshEvent event) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// When the activity is reused, the new intent gets the same handling as at launch.
		// getIntent still returns the old intent, because it is not replaced here.
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Handles the back key. Closes the search box, the {@link DraggablePanel} or
	 * the current {@link BaseFragment}. Otherwise the first press shows an exit
	 * message and a further press within the timeout ends the process.
	 */
	@Override
	public void onBackPressed() {
		// Open search takes the whole press: it is collapsed and nothing else happens.
		if (searchFragment != null) {
			collapseSearch();
		} else {
			if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)){
				drawerLayout.closeDrawer(Gravity.LEFT);
			}
			// While the panel is visible, the top fragment gets the press first, and a true result
			// stops here.
			if (draggablePanel.getVisibility() == View.VISIBLE
					&& (bottomFragment != null && topFragment != null)) {
				if (topFragment.onBackClicked())
					return;
			}
			// A navigable fragment handles back itself, so it neither closes nor reaches the exit.
			if (currentFragment != null) {
				if (!currentFragment.isNavigable()) {
					removeFragment(currentFragment);
				}
			} else if (backPressWindowOpen) {
				backPressCount++;
				if (backPressCount > 1){
					DialogUtils.showToast(getString(R.string.app_exit_txt));
					backPressWindowOpen = false;
					Timer timer = new Timer();
					// The TimerTask runs on the Timer's own thread 5000 ms later. It reopens the
					// window with the count at 0, so after the timeout two presses are needed to
					// see the message again.
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							backPressWindowOpen = true;
							backPressCount = 0;

						}
					}, exitTimeoutMillis);
				}
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				finish();
				super.onBackPressed();
				ApplicationController.savedTabIndex = 0;
				ApplicationController.savedPageIndex = 0;
				FilterSettings.defaultMode = 1;
				FilterSettings.defaultGenre = "";
				FilterSettings.defaultLanguage = "";
			}
		}
	}
	/**
	 * Starts at 1, so the very first back press reaches 2 and shows the exit message at once.
	 */
	int backPressCount = 1;
	private final int defaultPage = 1;
	private final int exitTimeoutMillis = 5000;
	/**
	 * True while presses only count toward the exit message. It is false for the 5000 ms after the
	 * message, when the next press exits.
	 */
	boolean backPressWindowOpen = true;

	@Override
	protected void onPause() {
		super.onPause();
		// Search is closed whenever the activity pauses, so it never stays open after leaving the
		// screen.
		if (searchFragment != null) {
			collapseSearch();
		}
	}

	final void hideKeyboard(View v) {
		// Uses the view's window token. A null view, which getCurrentFocus can return, is ignored.
		if(v!=null){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public final void collapseSearch() {
		// Does nothing before the search view exists. Removing and clearing searchFragment makes
		// the next performSearch build a fresh fragment, and lets back presses reach the other
		// handling again.
		if (searchView != null) {
			setFilterVisible(false);
			searchView.onActionViewCollapsed();
			if(searchFragment != null) {

                removeFragment(searchFragment);
                searchFragment = null;
			}
		}
	}

	/**
	 * Passes the content bundle to the {@link TopPanelFragment} and shows the
	 * {@link DraggablePanel}.
	 * 
	 * @param bundle
	 * @param cardData
	 */
	@Override
	public final void playContent(Bundle bundle, CardData cardData) {
		// Does nothing unless both panel fragments exist. The card's ad provider and flag
		// overwrite any values the bundle already had, and an empty provider becomes null.
		if (topFragment != null && bottomFragment != null) {
			boolean isAdEnabled = false;
			String adProvider = null;
			if (cardData != null && cardData.content != null) {
				if (!TextUtils.isEmpty(cardData.content.adProvider)) {
					adProvider = cardData.content.adProvider;
				}
				isAdEnabled = cardData.content.adEnabled;
			}

			bundle.putString("ad_provider", adProvider);
			bundle.putBoolean("is_ad_enabled", isAdEnabled);
			if (bundle == null) {
				NotificationHelper.showContentError();
			} else {
				// The top fragment keeps the bundle, then applies it, prepares and starts
				// playback, in that order.
				topFragment.contentBundle = bundle;
				topFragment.applyBundle(bundle);
				topFragment.prepareContent();
				topFragment.startContent();
			}
			draggablePanel.setVisibility(View.VISIBLE);
			draggablePanel.a.a();
			// Nothing else starts the refresh; it re-posts itself until resetDraggablePanel.
			uiHandler.removeCallbacks(periodicRefresh);
			// Removing first keeps a single refresh chain even when content is played again.
			uiHandler.postDelayed(periodicRefresh, 10000);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The state onRestoreInstanceState reads back; a hidden panel saves none.
		if (draggablePanel != null && draggablePanel.getVisibility() == View.VISIBLE) {
			// The nested checks pick the first state that holds. A visible panel that is neither
			// maximized, minimized nor closed at the left is saved as CLOSED_AT_RIGHT.
			outState.putSerializable("draggable_panel_state", draggablePanel.isMaximized() ? PanelState.MAXIMIZED
					: draggablePanel.isMinimized() ? PanelState.MINIMIZED
					: draggablePanel.isClosedAtLeft() ? PanelState.CLOSED_AT_LEFT : PanelState.CLOSED_AT_RIGHT);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		PanelState state = (PanelState) savedInstanceState
				.getSerializable("draggable_panel_state");
		// No saved state, as after a hidden panel, keeps the panel gone. Otherwise the matching
		// move runs 50 ms later on a new main-thread handler, after onRestoreInstanceState has
		// returned.
		if (state == null) {
			draggablePanel.setVisibility(View.GONE);
		} else {
			Handler handler = new Handler();
			switch (state) {
			case MAXIMIZED:
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						draggablePanel.maximize();
					}
				}, 50L);
				break;
			case MINIMIZED:
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						draggablePanel.minimize();
					}
				}, 50L);
				break;
				case CLOSED_AT_LEFT:
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							draggablePanel.closeToLeft();
						}
					}, 50L);
					break;
				case CLOSED_AT_RIGHT:
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							draggablePanel.closeToRight();
						}
					}, 50L);
					break;
			default:
				draggablePanel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * onDestroy is a lifecycle method of {@link Activity}. Called when the
	 * activity is destroyed. Cleans up requests and services.
	 * 
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		RequestManager.getInstance();
		// Both are process-wide statics, so this affects every screen still using them, not only
		// this activity.
		RequestManager.instance = null;
		ApiClient.getInstance();
		ApiClient.shutdown();
	}

	@Override
	public final void pushFragment(BaseFragment baseFragment) {
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			// The fragment type picks the container. Channel, VOD list, related or carousel list,
			// detail and search fragments replace whatever their container held, while any other
			// type is added to other_content on top of earlier ones. Every push goes on both back
			// stacks and is committed allowing state loss; errors are only printed.
			currentFragment = baseFragment;
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			if (currentFragment instanceof ChannelFragment) {
				fragmentTransaction.replace(R.id.content_channel_epg,
						currentFragment);
			} else if (currentFragment instanceof VodListFragment) {
				fragmentTransaction.replace(R.id.fragment_vodlist,
						currentFragment);
			} else if ((currentFragment instanceof RelatedVodFragment || 
					currentFragment instanceof CarouselViewFragment)) {
				fragmentTransaction.replace(
						R.id.fragment_related_vodlist_or_carousel_view_all,
						currentFragment);
			} else if (currentFragment instanceof DetailFragment) {
				fragmentTransaction.replace(R.id.content_detail,
						currentFragment);
			} else if (currentFragment instanceof SearchSuggestionsFragment) {
				fragmentTransaction.replace(R.id.content_searchview,
						currentFragment);
			} else {
				fragmentTransaction.add(R.id.other_content, currentFragment);
			}
			backStack.push(baseFragment);
			currentFragment.hostActivity = this;
			currentFragment.setContext(this);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void setFilterVisible(boolean visible) {
		if(menu != null) {
			MenuItem item = menu.findItem(R.id.action_filter);
			// Showing always works. Hiding applies only to sections 330 and 331, so in other
			// sections the filter item stays as it was.
			if (visible) {
				item.setVisible(true);
			} else{
				if (sectionType == 331
						|| sectionType == 330){
					item.setVisible(false);
				}
			}
		}
	}

	/**
	 * @param orientation
	 */
	@Override
	public final void setOrientation(int orientation){
		this.setRequestedOrientation(orientation);
	}

	@Override
	public final void hideActionBar() {
		// Null-checked, so without a framework action bar this does nothing; showActionBar below
		// works the same way.
		ActionBar actionBar = getActionBar();
		if (null != actionBar) {
			actionBar.hide();
		}
	}

	@Override
	public final void showActionBar() {
		ActionBar actionBar = getActionBar();
		if (null != actionBar) {
			actionBar.show();
		}
	}

	/**
	 * Checked titles per filter group position for sections other than 331.
	 * onFilterSelectionChanged replaces the whole map.
	 */
	HashMap<Integer, ArrayList<String>> checkedFiltersSecond;
	/**
	 * The same, for section 331, where position 0 is languages and position 1 is genres.
	 */
	HashMap<Integer, ArrayList<String>> checkedFiltersFirst;
    List<FilterData> filterDataList;
    ExpandableListView filterListView;
    TextView noDataText;
    FilterExpandableAdapter filterAdapter;

	/**
	 * Identifies the user at Mixpanel with the server user id or, when there is
	 * none, with a locally generated random id.
	 */
	final void identifyUser() {
		SessionManager.getInstance();
		// A local distinct id is created once and stored for later runs: 32 random bytes encoded
		// as unpadded, unwrapped Base64, which is 43 characters.
		String userId = SessionManager.getDistinctId();
		if (userId == null) {
			Random random = new Random();
			byte bytes[] = new byte[32];
			random.nextBytes(bytes);
			String encoded = Base64.encodeToString(bytes,
					Base64.NO_WRAP | Base64.NO_PADDING);
			userId = encoded;
			SessionManager.getInstance();
			SessionManager.setDistinctId(userId);
		}
		SessionManager.getInstance();
		int serverUserId = SessionManager.getUserId();
		// A positive server id replaces the distinct id for identification. The USER_ID super
		// property is NA when the server id is 0, and the chosen id otherwise.
		if (serverUserId > 0) {
			userId = String.valueOf(serverUserId);
		}
		Map<String, Object> map = new HashMap<>();
		map.put(AnalyticsTracker.USER_ID, serverUserId == 0 ? "NA" :userId);
		AnalyticsTracker.registerSuperProperties(map);
		// The event and people profiles use the same id, and push handling is registered with the
		// gcm_defaultSenderId resource.
		mixpanel.identify(userId);
		MixpanelAPI.People people = mixpanel.getPeople();
		people.identify(userId);
		people.initPushHandling(getString(R.string.gcm_defaultSenderId));
	}
}
