/*
 * Base screen for the app's tabbed activities. It applies the stored app language, starts the MQTT
 * and location services, and, when Play services is present, streams fused location fixes; each
 * fix is stored in AppInstance and published over the bound MQTT service Messenger with the
 * customer email, push token and battery level. While resumed it intercepts push broadcasts and
 * turns each command into a dialog that can reload menus, open order history or open a link. It
 * also offers shared helpers for tab containers, order and cart badges, the delivery-type popup,
 * progress and alert dialogs, and a server check for stale community menus. onCreate must run
 * first because it assigns the static prefs, and mTabHost must be set before any tab-based helper
 * is called.
 */
package com.lorlanix.deliva.community.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.customview.MyTextView;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.fragment.ChangeConfirmationInfoFragment;
import com.lorlanix.deliva.community.fragment.ChangeCustomerCodeFragment;
import com.lorlanix.deliva.community.fragment.ChangeEmailMobileFragment;
import com.lorlanix.deliva.community.fragment.ChangePasswordFragment;
import com.lorlanix.deliva.community.fragment.MyBaseFragment;
import com.lorlanix.deliva.community.fragment.MyOrdersFragment;
import com.lorlanix.deliva.community.fragment.OrderConfirmationFragment;
import com.lorlanix.deliva.community.fragment.OrderSuccessfulFragment;
import com.lorlanix.deliva.community.fragment.ResultPurchasingCredits;
import com.lorlanix.deliva.community.fragment.SelectPaymentFragment;
import com.lorlanix.deliva.community.fragment.SelectTimeFragment;
import com.lorlanix.deliva.community.fragment.UpSellFragment;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.model.UpSell;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.services.MQTTservice;
import com.lorlanix.deliva.community.services.MyLocationService;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.NetworkUtility;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mTabHost is never assigned in this class, so it must be set through the field or setmTabHost
 * before getContainerLayoutId, btnMyOrderClick or the push order dialog run, since they all
 * dereference it.
 */
public class MyFragmentActivity extends FragmentActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Stays null when Play services was unavailable in onCreate, which is why every lifecycle use
	 * checks for null first.
	 */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Built once in createLocationRequest and reused by onConnected each time the client
	 * reconnects after onStart.
	 */
	private LocationRequest mLocationRequest;

	/**
	 * Request code handed to the Play services error dialog shown by checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
	// Location update intervals in milliseconds
	private static int UPDATE_INTERVAL = 10000; // 10 sec
	/**
	 * With the fastest interval equal to the normal interval, fixes are not delivered faster than
	 * every 10 seconds, and because every fix calls publishMessage this also caps how often
	 * location is published.
	 */
	private static int FASTEST_INTERVAL = 10000; // 10 sec

	/** Tab tags */
	public static final String TAB_MY_ACCOUNT = "MyDetails";
	/**
	 * Each tag is used as the tab's tag, as a string resource name in addCustomTab, and as the
	 * fragment tag looked up in btnMyOrderClick, so a new tag needs a string resource of that
	 * exact name and a branch in getContainerLayoutId.
	 */
	public static final String TAB_OFFERS = "Offers";
	public static final String TAB_FAVOURITES = "Favourites";
	public static final String TAB_MENU = "Services";
	public static final String TAB_ABOUT_US = "NewsInfo";

	/**
	 * Holds the tab host whose current tag selects both the container layout and the tab's root
	 * fragment.
	 */
	protected FragmentTabHost mTabHost;

	/**
	 * Public fragment slots for other screens; in this class only myOrdersFragment is assigned,
	 * each time order history is pushed.
	 */
	public ChangePasswordFragment changePasswordFragment = null;
	public ChangeEmailMobileFragment changeEmailMobileFragment = null;
	public ChangeConfirmationInfoFragment changeConfirmationInfoFragment = null;
	public SelectTimeFragment selectTimeFragment = null;
	public MyOrdersFragment myOrdersFragment = null;
	public OrderSuccessfulFragment orderSuccessfulFragment = null;
	public SelectPaymentFragment selectPaymentFragment = null;
	public OrderConfirmationFragment orderConfirmationFragment = null;
	public ChangeCustomerCodeFragment changeCustomerCodeFragment = null;
	public ResultPurchasingCredits resultPurchasing = null;

	/**
	 * Records the tab tag that was current when MyOrdersFragment was last pushed.
	 */
	public String curTab = "";

	protected FrameLayout rootContainer;
	/**
	 * Non-null only while a progress dialog is showing; showProgressDialog and
	 * dismissProgressDialog keep that true so only one dialog exists at a time.
	 */
	private ProgressDialog pd;
	/**
	 * Null whenever the badge is not on screen, so addOrderAlert can skip adding a second badge.
	 */
	protected MyTextView orderAlert;
	/**
	 * Every addNumberOfOrder call creates a new view and repoints this field, so
	 * setVisibilityOfNumOrder only affects the latest badge.
	 */
	protected MyTextView cartNum;
	protected ObjectAnimator anim;
	protected ImageButton btnAddDuplicate;

	public static final String SET_VISIBILITY_CART_BTN = "setVisibilityCartBtn";
	public static final String RELOAD_CART_BTN = "reloadCartBtn";

	/**
	 * Static so signedInCustomer can read it without an activity instance; it is null until the
	 * first onCreate assigns it.
	 */
	public static SharedPreferences prefs;

	/** The signed-in customer from the stored customerInfo, or null. */
	public static UserInfo signedInCustomer() {
		// An empty stored value means no customer has signed in; malformed JSON is also reported
		// as null after the stack trace is printed.
		String json = prefs.getString("customerInfo", "");
		try {
			return json.equals("") ? null : JSONParser.parseJSONObjectToUserInfo(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Messenger for communicating with the service. */
	private Messenger service = null;
	/**
	 * Guards the service start; as an instance field it is null on every new activity, so each
	 * onCreate calls startService again, which does not create a second running instance of an
	 * already started service.
	 */
	private Intent mqttService = null;

	/**
	 * Raw EXTRA_LEVEL from the last battery broadcast, not scaled to a percentage; it stays 0
	 * until the first broadcast, which for the sticky battery action arrives right after
	 * registration.
	 */
	private int level = 0;

	/**
	 * Updates level on every battery change; registered in onCreate and unregistered in onDestroy
	 * so it lives exactly as long as the activity.
	 */
	public BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		}
	};

	/**
	 * Binding uses flag 0, so it never creates the MQTT service itself and depends on the
	 * startService call in onCreate; service is never cleared here once set.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// publishMessage sends its PUBLISH messages through this Messenger; until the
			// connection completes those messages are skipped.
			service = new Messenger(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * The static prefs must be assigned before anything reads it, and the locale is applied here
	 * so layouts a subclass inflates after calling super.onCreate pick up strings in the chosen
	 * language.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = getSharedPreferences("com.lorlanix.deliva.DelivaPrefs",
				MODE_PRIVATE);
		int appLangId = prefs.getInt("CommunityAppLanguageId", 0);
		HashMap<Integer, String> countries = AppInstance.getInstance()
				.getCountries();
		// The stored id (default 0) must be a key of the countries map; only the part before "###"
		// is used as the locale code, so a value such as "de###X" yields "de".
		String locale = countries.get(appLangId).split("###")[0];
		setAppLanguageId(locale);

		// Without Play services no client or request is built, so no location fixes and no
		// location publishing happen for this activity.
		if (checkPlayServices()) {
			buildGoogleApiClient();
			createLocationRequest();
		}
		
		if (mqttService == null) {
			mqttService = new Intent(this, MQTTservice.class);
			startService(mqttService);
			startService(new Intent(this, MyLocationService.class));
		}

		// The sticky battery broadcast fills level immediately on registration.
		registerReceiver(batteryInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mGoogleApiClient != null) {
			// Connection is asynchronous; onConnected then subscribes to location updates.
			mGoogleApiClient.connect();
		}
		bindService(new Intent(this, MQTTservice.class), serviceConnection, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Push broadcasts are taken only while the activity is in front; the SEND permission
		// argument limits senders to holders of that permission, and priority 2 together with
		// abortBroadcast in the receiver stops lower-priority receivers from also handling the
		// message.
		IntentFilter filter = new IntentFilter(
				"com.google.android.c2dm.intent.RECEIVE");
		filter.setPriority(2);
		filter.addCategory("com.lorlanix.deliva.community");
		registerReceiver(broadcastReceiver, filter,
				"com.google.android.c2dm.permission.SEND", null);
		// Its result is ignored here; the call only re-shows the recoverable-error dialog on each
		// resume.
		checkPlayServices();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStart connects again, and onConnected asks for the updates again
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers the case where onStop did not disconnect the client before destruction.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);
		}

		unregisterReceiver(batteryInfoReceiver);
		// Paired with the bindService call in onStart.
		unbindService(serviceConnection);
	}

	/**
	 * Registers this activity for both connection callbacks and connection failures; only the
	 * location API is added.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}

	/**
	 * Returns true only for SUCCESS; for a recoverable error it also shows the Play services
	 * dialog, and for any other error it just returns false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * Smallest displacement 0 delivers fixes even when the device has not moved, so publishing
	 * continues at the interval rate while stationary.
	 */
	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setSmallestDisplacement(0);
	}

	/**
	 * labelId serves as the view tag, the tab tag and a string resource name; for example
	 * TAB_OFFERS, "Offers", shows R.string.Offers. The tab host creates fragmentClass with no
	 * arguments when the tab is first shown.
	 */
	@SuppressLint("InflateParams")
	protected void addCustomTab(Context context, String labelId, Drawable drawable,
			Class<?> fragmentClass, FragmentTabHost fth) {
		View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
		view.setTag(labelId);
		ImageView image = (ImageView) view.findViewById(R.id.tab_icon);
		TextView text = (TextView) view.findViewById(R.id.tab_text);

		image.setImageDrawable(drawable);
		text.setText(getResources().getIdentifier(labelId, "string", getPackageName()));
		TabHost.TabSpec spec = fth.newTabSpec(labelId);
		spec.setIndicator(view);
		fth.addTab(spec, fragmentClass, null);
	}

	/**
	 * Parses the push JSON; on a parse error the fields read so far stay in place, so a message
	 * with command 1 but no pushMessage still reaches case 1 with an empty text, while a message
	 * that fails before command leaves cmd at 0 and falls to the default dialog.
	 */
	private void showAlertDialogToUpdate(String message) {
		int cmd = 0;
		int restaurantId = 0, menuId = 0;
		String msg = "";
		try {
			JSONObject object = new JSONObject(message);
			cmd = object.getInt("command");
			if (cmd == 1) {
				restaurantId = object.getInt("restaurantId");
				menuId = object.getInt("menuId");
			}
			msg = object.getString("pushMessage");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Final copies let the anonymous click listener read the ids.
		final int resId = restaurantId, menId = menuId;
		String title = "";
		switch (cmd) {
		case 1: // Update menu
			title = getString(R.string.menuUpdate);
			// OK hands the restaurant and menu ids to SyncDataActivity and finishes this activity,
			// so the user returns only through the new screen.
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(msg)
					.setNeutralButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									Intent intent = new Intent(
											MyFragmentActivity.this,
											SyncDataActivity.class);
									intent.putExtra("isUpdateMenuRestaurant", true);
									intent.putExtra("restaurantId", resId);
									intent.putExtra("menuId", menId);
									startActivity(intent);
									finish();
								}
							}).create().show();
			break;

		case 2:
			// Command 2 shows nothing.
			break;
		case 3: // New Orders has been updated
		case 4: // Order has been updated
		case 5:
			// Same empty-string test as signedInCustomer, so only signed-in customers see order
			// status dialogs.
			if (!prefs.getString("customerInfo", "").equals("")) {
				title = getString(R.string.statusUpdate);
				new AlertDialog.Builder(this)
						.setTitle(title)
						.setMessage(msg)
						.setNeutralButton(getString(R.string.OK),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// These AppInstance flags tell the orders screen to reload
										// submitted orders and to show the order alert.
										AppInstance.getInstance()
												.setNeedToLoadSubmittedOrders(
														true);
										AppInstance.getInstance()
												.setShowOrderAlert(true);
										String currentTabTag = getmTabHost()
												.getCurrentTabTag();
										FragmentManager fm = getSupportFragmentManager();
										int layoutId = getContainerLayoutId();
										// The tab host registers each tab's root fragment under
										// its tab tag, and that fragment's child manager holds
										// MyOrdersFragment under the tag "MyOrdersFragment".
										MyBaseFragment tabFragment = (MyBaseFragment) fm
												.findFragmentByTag(currentTabTag);
										Fragment myOrder = tabFragment
												.getChildFragmentManager()
												.findFragmentByTag(
														"MyOrdersFragment");
										// If order history is already visible, clicking its
										// history button refreshes it in place; otherwise a new
										// MyOrdersFragment is placed in the current tab's
										// container.
										if (myOrder != null
												&& myOrder instanceof MyOrdersFragment
												&& myOrder.isVisible()) {
											myOrder.getView()
													.findViewById(
															R.id.btn_order_history)
													.performClick();
										} else {
											myOrdersFragment = new MyOrdersFragment();
											curTab = currentTabTag;
											tabFragment.replaceFragment(layoutId,
													myOrdersFragment, true);
										}
									}
								}).create().show();
			}
			break;

		// Commands 6 and 7 show the same plain alert as the default branch.
		case 6:
			title = getString(R.string.Alert);
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(msg)
					.setNeutralButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create().show();
			break;
		case 7:
			title = getString(R.string.Alert);
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(msg)
					.setNeutralButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create().show();
			break;
		// The link is read from the original message again at click time, not while the dialog is
		// built.
		case 8: // Show message with link
			title = getString(R.string.Alert);
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(msg)
					.setNeutralButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									try {
										JSONObject object = new JSONObject(
												message);

										String link = object
												.getString("link");
										if (!link.startsWith("http://")
												&& !link.startsWith("https://"))
											link = "http://" + link;

										Intent intent;
										// Play Store links are opened in the Google Play app
										if (link.contains("play.google.com/store/apps/details?id=")) {
											// Adding 4 skips the four characters of "?id=", so
											// everything after it, including any later query
											// parameters, becomes the package name.
											int appPackageNameIndex = link
													.indexOf("?id=") + 4;
											String appPackageName = link
													.substring(appPackageNameIndex);
											try {
												intent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("market://details?id="
																+ appPackageName));
												// return skips the final startActivity; if no store
												// app handles the market URI, the catch builds a
												// browser intent that the shared startActivity below
												// then launches.
												startActivity(intent);
												return;
											}
											// if the Google Play Store app isn't installed we launch the URL in the browser
											catch (ActivityNotFoundException anfe) {
												intent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse(link));
											}
										} else {
											intent = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(link));
										}
										startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}).create().show();
			break;
		// Catches unknown commands and cmd 0 left by a parse failure.
		default:
			// Show alert dialog only
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MyFragmentActivity.this);
			builder.setTitle(getString(R.string.Alert)).setMessage(msg)
					.setNeutralButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			break;
		}
	}
	
	/**
	 * Receives the push message extra and shows its dialog; abortBroadcast ends delivery of the
	 * ordered broadcast here.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			showAlertDialogToUpdate(message);
			this.abortBroadcast();
		}
	};
	
	/**
	 * Show order history
	 * 
	 * @param v
	 */
	public void btnMyOrderClick(View v) {
		// Flow: empty cart opens order history at once; otherwise the up-sell count over
		// restaurants with items in the cart decides between UpSellFragment and order history, the
		// latter only when online.
		String currentTabTag = getmTabHost().getCurrentTabTag();
		FragmentManager fm = getSupportFragmentManager();
		int layoutId = getContainerLayoutId();
		final MyBaseFragment tabFragment = (MyBaseFragment) fm
				.findFragmentByTag(currentTabTag);

		// Check if current order is empty or not
		DbAdapter.getInstance(this).open();
		ArrayList<OrderDetails> orderDetails = DbAdapter.getInstance(this)
				.getListOrderDetails();
		DbAdapter.getInstance(this).close();
		if (orderDetails.size() != 0) {
			int numberOfUpSell = 0;
			DbAdapter.getInstance(this).open();
			ArrayList<CommunityRestaurants> communityRestaurants = DbAdapter
					.getInstance(this).getListCommunityRestaurants();
			// For each community restaurant, only one with cart items adds its up-sells; for
			// example two restaurants, the first with items and 3 up-sells and the second with
			// none, give numberOfUpSell 3 and the up-sell screen.
			for (int i = 0; i < communityRestaurants.size(); i++) {
				int communityRestaurantId = communityRestaurants.get(i)
						.getRestaurantId();
				orderDetails = DbAdapter.getInstance(this)
						.getOrderDetailsByRestaurantId(communityRestaurantId);
				if (orderDetails.size() > 0) {
					ArrayList<UpSell> upSells = DbAdapter.getInstance(this)
							.getListUpSellByRestaurantId(communityRestaurantId);
					numberOfUpSell = numberOfUpSell + upSells.size();
				}
			}
			DbAdapter.getInstance(this).close();

			if (numberOfUpSell == 0) {
				// The connectivity check applies only on this path; the empty-cart branch pushes
				// order history without checking.
				if (NetworkUtility.hasConnection(this)) {
					myOrdersFragment = new MyOrdersFragment();
					curTab = currentTabTag;
					tabFragment.replaceFragment(layoutId, myOrdersFragment, true);
				} else
					showAlertDialog(getString(R.string.Alert),
							getString(R.string.NoInternetConnection));
			} else {
				UpSellFragment upSell = new UpSellFragment();
				tabFragment.replaceFragment(layoutId, upSell, true);
			}
		} else {
			myOrdersFragment = new MyOrdersFragment();
			curTab = currentTabTag;
			tabFragment.replaceFragment(layoutId, myOrdersFragment, true);
		}
	}

	/**
	 * The null check makes repeated calls add only one badge: a 20 dp red circle with "!" aligned
	 * top-right of root_containner, 8 dp from the top and 3 dp from the right.
	 */
	public void addOrderAlert() {
		if (orderAlert == null) {
			RelativeLayout root = (RelativeLayout) findViewById(R.id.root_containner);
			orderAlert = new MyTextView(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					dpToPx(20), dpToPx(20));
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.setMargins(0, dpToPx(8), dpToPx(3), 0);
			orderAlert.setLayoutParams(lp);
			orderAlert.setBackgroundResource(R.drawable.bg_red_circle);
			orderAlert.setGravity(Gravity.CENTER);
			orderAlert.setText("!");
			orderAlert.setTextColor(getResources().getColor(R.color.white));
			orderAlert.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			orderAlert.setCustomFont(this,
					getString(R.string.font_helvetica_light));
			root.addView(orderAlert);
		}
	}

	/**
	 * Resets orderAlert to null so the next addOrderAlert builds a fresh badge.
	 */
	public void removeOrderAlert() {
		RelativeLayout root = (RelativeLayout) findViewById(R.id.root_containner);
		root.removeView(orderAlert);
		orderAlert = null;
	}

	/**
	 * Uses the same position and size as the order alert badge, so the two overlap when both are
	 * shown.
	 */
	public void addNumberOfOrder(String value) {
		RelativeLayout root = (RelativeLayout) findViewById(R.id.root_containner);
		cartNum = new MyTextView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				dpToPx(20), dpToPx(20));
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.setMargins(0, dpToPx(8), dpToPx(3), 0);
		cartNum.setLayoutParams(lp);
		cartNum.setBackgroundResource(R.drawable.bg_red_circle);
		cartNum.setGravity(Gravity.CENTER);
		cartNum.setText(value);
		cartNum.setTextColor(getResources().getColor(R.color.white));
		cartNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		cartNum.setCustomFont(this, getString(R.string.font_helvetica_light));
		root.addView(cartNum);
	}

	/**
	 * Requires addNumberOfOrder to have run first. Shows the badge only when its text is a
	 * positive integer: "2" is visible, "" or "0" is hidden, and non-numeric text throws
	 * NumberFormatException from parseInt.
	 */
	public void setVisibilityOfNumOrder(boolean isVisible) {
		if (isVisible) {
			String numberOfOrder = cartNum.getText().toString();
			if (!StringUtilities.isStringIsNullOrEmpty(numberOfOrder)
					&& Integer.parseInt(numberOfOrder) > 0)
				cartNum.setVisibility(View.VISIBLE);
			else
				cartNum.setVisibility(View.GONE);
		} else
			cartNum.setVisibility(View.GONE);
	}

	/**
	 * Show menu popup
	 * @param v
	 */
	@SuppressLint("InflateParams")
	public void btnMenuPopupClick(View v) {
		// Open menu popup
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new popup view is inflated on every click, so its check marks start from the layout's
		// defaults and are set below.
		final View menuPopup = inflater.inflate(R.layout.menu_popup, null);
		final ImageView btnCheckCollection = (ImageView) menuPopup
				.findViewById(R.id.check_mark_collection);
		final ImageView btnCheckDelivery = (ImageView) menuPopup
				.findViewById(R.id.check_mark_delivery);
		final RelativeLayout btnDelivery = (RelativeLayout) menuPopup
				.findViewById(R.id.btn_delivery);
		final RelativeLayout btnCollection = (RelativeLayout) menuPopup
				.findViewById(R.id.btn_collection);
		final ImageView popupDivider = (ImageView) menuPopup
				.findViewById(R.id.popup_divider);
		TextView txtDeliveryDescription = (TextView) menuPopup
				.findViewById(R.id.txt_delivery_description);

		int delivaType = AppInstance.getInstance().getRestaurantFeatures()
				.getDelivaType();
		int selectedDeliveryType = AppInstance.getInstance()
				.getDeliveryType();
		// For 0 and 1 the single available option is centred and AppInstance's delivery type is
		// forced to match, replacing any earlier choice; other values leave the layout as
		// inflated.
		switch (delivaType) {
		// Collection only
		case 0:
			btnCollection.setVisibility(View.VISIBLE);
			btnDelivery.setVisibility(View.GONE);
			btnCheckCollection.setVisibility(View.VISIBLE);
			popupDivider.setVisibility(View.GONE);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnCollection
					.getLayoutParams();
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			btnCollection.setLayoutParams(lp);
			AppInstance.getInstance().setDeliveryType(0);
			break;
		// Delivery only
		case 1:
			btnCollection.setVisibility(View.GONE);
			btnDelivery.setVisibility(View.VISIBLE);
			btnCheckDelivery.setVisibility(View.VISIBLE);
			popupDivider.setVisibility(View.GONE);

			lp = (RelativeLayout.LayoutParams) btnDelivery.getLayoutParams();
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			btnDelivery.setLayoutParams(lp);
			AppInstance.getInstance().setDeliveryType(1);
			float deliveryFee = AppInstance.getInstance()
					.getRestaurantFeatures().getDeliveryFee();
			float minOrder = AppInstance.getInstance()
					.getRestaurantFeatures().getMinOrder();
			// Builds the "minimum order, fee" line with both amounts formatted by CurrencyUtility.
			String description = getString(R.string.MinimumOrder)
					+ " "
					+ CurrencyUtility.formatCurrency(this, minOrder) + ", "
					+ CurrencyUtility.formatCurrency(this, deliveryFee)
					+ " " + getString(R.string.DeliveryFee);
			txtDeliveryDescription.setText(description);
			break;
		// Collection & Delivery
		case 2:
			btnCollection.setVisibility(View.VISIBLE);
			btnDelivery.setVisibility(View.VISIBLE);
			popupDivider.setVisibility(View.VISIBLE);
			deliveryFee = AppInstance.getInstance().getRestaurantFeatures()
					.getDeliveryFee();
			minOrder = AppInstance.getInstance().getRestaurantFeatures()
					.getMinOrder();
			description = getString(R.string.MinimumOrder)
					+ " "
					+ CurrencyUtility.formatCurrency(this, minOrder) + ", "
					+ CurrencyUtility.formatCurrency(this, deliveryFee)
					+ " " + getString(R.string.DeliveryFee);
			txtDeliveryDescription.setText(description);
			// Check marks mirror the current selection; a selected type other than 0 or 1 leaves
			// both marks as inflated.
			if (selectedDeliveryType == 1) {
				btnCheckDelivery.setVisibility(View.VISIBLE);
				btnCheckCollection.setVisibility(View.GONE);
			} else if (selectedDeliveryType == 0) {
				btnCheckCollection.setVisibility(View.VISIBLE);
				btnCheckDelivery.setVisibility(View.GONE);
			}

			// Each listener acts only when the type actually changes, so tapping the already
			// selected option sends no "changeDeliveryType" broadcast.
			btnDelivery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppInstance.getInstance().getDeliveryType() == 0) {
						btnCheckDelivery.setVisibility(View.VISIBLE);
						btnCheckCollection.setVisibility(View.GONE);
						AppInstance.getInstance().setDeliveryType(1);
						MyActivity.sendLocalBroadcast(
								MyFragmentActivity.this,
								"MESSAGE_RECEIVED_ACTION",
								"changeDeliveryType",
								"Delivery");
					}
				}
			});
			btnCollection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppInstance.getInstance().getDeliveryType() == 1) {
						btnCheckCollection.setVisibility(View.VISIBLE);
						btnCheckDelivery.setVisibility(View.GONE);
						AppInstance.getInstance().setDeliveryType(0);
						MyActivity.sendLocalBroadcast(
								MyFragmentActivity.this,
								"MESSAGE_RECEIVED_ACTION",
								"changeDeliveryType",
								"Collection");
					}
				}
			});
			break;
		}

		// The dim layer is shown before the menu so it lies beneath it, and the dismiss listener
		// below removes it when the menu closes.
		final PopupWindow fadePopup = dimBackground();

		final PopupWindow pw = new PopupWindow(menuPopup, dpToPx(280),
				dpToPx(120));
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.popup));
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Centres the popup under v: with v at x 400, width 100 and a popup 560 px wide, x is 400
		// + 50 - 280 = 170; y is the bottom edge of v.
		pw.showAtLocation(v, Gravity.NO_GRAVITY,
				(location[0] + v.getWidth() / 2) - pw.getWidth() / 2,
				location[1] + v.getHeight());

		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				fadePopup.dismiss();
			}
		});
	}

	/* Dim PopupWindow Background */
	private PopupWindow dimBackground() {
		// Shows a full-screen, non-focusable popup at the top-left corner; the caller owns it and
		// must dismiss it.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.fade_popup,
				(ViewGroup) findViewById(R.id.fadePopup));
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int windowWidth = size.x;
		int windowHeight = size.y;
		PopupWindow popup = new PopupWindow(layout, windowWidth,
				windowHeight, false);
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
		return popup;
	}

	/**
	 * Sends every synced restaurant's menu id and lastUpdate time to the server, then lists the
	 * restaurants flagged as stale and offers to resync them in SyncDataActivity.
	 */
	public void btnUpdateCommunityClicked(View v) {
		if (NetworkUtility.hasConnection(this)) {
			new AsyncTask<Void, Void, Boolean>() {
				JSONObject resultObj;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showProgressDialog(getString(R.string.Loading));
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					DbAdapter.getInstance(MyFragmentActivity.this).open();
					ArrayList<CommunityRestaurants> communityRestaurants = DbAdapter
							.getInstance(MyFragmentActivity.this)
							.getListCommunityRestaurants();
					DbAdapter.getInstance(MyFragmentActivity.this).close();
					try {
						JSONObject object = new JSONObject();
						object.put("communityId", 3);
						JSONArray restaurants = new JSONArray();
						// The stored features JSON is keyed by restaurant id as a string, and each
						// value is itself a JSON string holding lastUpdate.
						JSONObject cResObject = new JSONObject(
								prefs.getString(
										"CommunityRestaurantGeneralFeatures",
										""));
						for (CommunityRestaurants cr : communityRestaurants) {
							// Only restaurants whose menus were synced have a lastUpdate to send.
							if (!cResObject.has(String.valueOf(cr.getRestaurantId())))
								continue;
							JSONObject restaurant = new JSONObject();
							restaurant.put("restaurantId",
									cr.getRestaurantId());
							restaurant.put("menuId", cr.getMenuId());
							String time = new JSONObject(
									cResObject.getString(String.valueOf(cr
											.getRestaurantId()))).getString("lastUpdate");
							restaurant.put("time", time);
							restaurants.put(restaurant);
						}
						object.put("restaurants", restaurants);
						// A null response means the request failed and leads to a false result.
						resultObj = JSONParser
								.executePOSTGetJSONObject(
										"https://api.vendor.example/api/restaurant/CommunityIsUpdate",
										object);
						// Write log
						String logEvent = "UpdateCommunityRestaurant";
						String logMessage = "Params send: " + object.toString() + "; Result: "
						+ String.valueOf(resultObj);
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						param.add(new BasicNameValuePair("logChannel",
								"Android_Deliva_Community"));
						param.add(new BasicNameValuePair("logEvent", logEvent));
						param.add(new BasicNameValuePair("logType", "Debugs"));
						param.add(new BasicNameValuePair("logMessage", logMessage));
						JSONParser
								.executePOSTGetJSONObject(
										"http://log.vendor.example:3023/api/log/add",
										param);
						// false, from a null response or a JSON error, makes onPostExecute only
						// dismiss the progress dialog with no message.
						if (resultObj != null)
							return true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					dismissProgressDialog();
					if (result) {
						try {
							String updatedRes = "";
							DbAdapter.getInstance(MyFragmentActivity.this).open();
							JSONArray restaurants = resultObj.getJSONArray("restaurants");
							for (int i = 0; i < restaurants.length(); i++) {
								JSONObject restaurant = restaurants.getJSONObject(i);
								if (restaurant.getBoolean("isNeedUpdate")) {
									int restaurantId = restaurant
											.getInt("restaurantId");
									// Ids are joined with "###": restaurants 5 and 9 needing
									// updates give "5###9", which is passed as communityResIds.
									if (updatedRes.equals("")) {
										updatedRes += restaurantId;
									} else {
										updatedRes += ("###" + restaurant
												.getInt("restaurantId"));
									}
								}
							}
							DbAdapter.getInstance(MyFragmentActivity.this).close();

							if (!updatedRes.equals("")) {
								final String restaurantIds = updatedRes;
								// The negative button, labelled OK, starts SyncDataActivity and
								// finishes this activity; the positive button, labelled Cancel,
								// only closes the dialog.
								new AlertDialog.Builder(
										MyFragmentActivity.this)
										.setTitle(
												getString(R.string.Alert))
										.setMessage(
												getString(R.string.MenuUpdateMessage))
										.setNegativeButton(
												getString(R.string.OK),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														Intent intent = new Intent(
																MyFragmentActivity.this,
																SyncDataActivity.class);
														intent.putExtra(
																"isNeedUpdateCommunity",
																true);
														intent.putExtra(
																"communityResIds",
																restaurantIds);
														startActivity(intent);
														finish();
													}
												})
										.setPositiveButton(
												getString(R.string.Cancel),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).create().show();
							} else
								showAlertDialog(
										getString(R.string.Alert),
										getString(R.string.MenuUpToDate));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			}.execute();
		} else {
			showAlertDialog(getString(R.string.Error),
					getString(R.string.NoInternetConnection));
		}

	}
	
	/**
	 * Maps the current tab tag to that tab's container id; an unknown tag returns 0.
	 */
	public int getContainerLayoutId() {
		int layoutId = 0;
		String currentTabTag = getmTabHost().getCurrentTabTag();
		if (currentTabTag.equals(MyFragmentActivity.TAB_ABOUT_US))
			layoutId = R.id.about_us_container_layout;
		else if (currentTabTag.equals(MyFragmentActivity.TAB_MENU))
			layoutId = R.id.services_container_layout;
		else if (currentTabTag.equals(MyFragmentActivity.TAB_OFFERS))
			layoutId = R.id.offer_container_layout;
		else if (currentTabTag.equals(MyFragmentActivity.TAB_FAVOURITES))
			layoutId = R.id.favourites_container_layout;
		else if (currentTabTag.equals(MyFragmentActivity.TAB_MY_ACCOUNT))
			layoutId = R.id.my_account_container_layout;
		return layoutId;
	}

	public FragmentTabHost getmTabHost() {
		return mTabHost;
	}

	public void setmTabHost(FragmentTabHost mTabHost) {
		this.mTabHost = mTabHost;
	}

	public ProgressDialog getPd() {
		return pd;
	}

	public void setPd(ProgressDialog pd) {
		this.pd = pd;
	}

	/**
	 * A call while a dialog is already showing keeps the old dialog and its message; the dialog
	 * cannot be cancelled by the user.
	 */
	public void showProgressDialog(String msg) {
		if (pd == null)
			pd = ProgressDialog.show(this, "", msg, true, false);
	}

	/**
	 * Clearing pd lets the next showProgressDialog create a new dialog.
	 */
	public void dismissProgressDialog() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	public void showAlertDialog(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * zh_TW and zh_CN map to the region-specific Chinese locales because new Locale treats its
	 * argument as a bare language code; any other code, such as "fr", becomes a language-only
	 * locale. The base context's configuration object is changed in place.
	 */
	public void setAppLanguageId(String locale) {
		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
		Configuration conf = getBaseContext().getResources().getConfiguration();
		if (locale.equals("zh_TW")) {
			conf.locale = Locale.TRADITIONAL_CHINESE;
		} else if (locale.equals("zh_CN")) {
			conf.locale = Locale.SIMPLIFIED_CHINESE;
		} else {
			conf.locale = new Locale(locale);
		}
		getBaseContext().getResources().updateConfiguration(conf, dm);
	}

	/**
	 * Scales by the physical horizontal dpi over 160 and rounds; for example, 20 dp at an xdpi of
	 * 320 gives 40 px.
	 */
	protected int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = Math.round(dp
				* (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	@Override
	public void onLocationChanged(Location location) {
		// A null fix leaves the stored location unchanged, but publishMessage still runs with the
		// earlier one.
		if (location != null) {
			AppInstance.getInstance().setmLocation(location);
		}
		publishMessage();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Toast.makeText(this, "Connection failed!!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs after every successful connect, so updates resume after each onStart.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Tries to reconnect at once; onConnected subscribes again when that succeeds.
		mGoogleApiClient.connect();
	}
	
	/**
	 * Publishes the customer's lowercased email (or "" when signed out), push token, current time
	 * in ms, raw battery level and last location to the MQTT service; it reads AppInstance's
	 * location, so one must be stored before this runs.
	 */
	private void publishMessage() {
		UserInfo userInfo = null;
		try {
			if (!StringUtilities.isStringIsNullOrEmpty(
					prefs.getString("customerInfo", ""))) {
				userInfo = JSONParser
						.parseJSONObjectToUserInfo(new JSONObject(
								prefs.getString("customerInfo", "")));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String userName = "";
		JSONArray communityIds = new JSONArray();
		communityIds.put(3);
		if (userInfo != null)
			userName = userInfo.getEmail();
		long time = Calendar.getInstance().getTimeInMillis();
		JSONObject location = new JSONObject();
		try {
			location.put("lat", AppInstance.getInstance().getmLocation()
					.getLatitude());
			location.put("lng", AppInstance.getInstance().getmLocation()
					.getLongitude());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject post = new JSONObject();
		try {
			post.put("username", userName.toLowerCase());
			post.put("deviceToken", prefs.getString(
					"CommunityRegId", ""));
			post.put("time", time);
			post.put("battery", level);
			post.put("appType", "Life@Q7");
			post.put("os", "Android");
			post.put("location", location);
			post.put("communityIds", communityIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Bundle data = new Bundle();
		data.putCharSequence("topic",
				"geodata/customer/command/updateLocation");
		data.putCharSequence("message", post.toString());
		// The PUBLISH command carries the topic and JSON body in its data bundle; with replyTo
		// null no answer is expected, and if the service is not yet bound the message is dropped.
		Message msg = Message.obtain(null, MQTTservice.PUBLISH);
		msg.setData(data);
		msg.replyTo = null;
		try {
			if (service != null)
				service.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
