/*
 * Shows the restaurants of one community, read from a local database and filtered to supermarkets,
 * other supermarkets or ordinary menus according to the fragment arguments. When the database has
 * rows, the list is shown and a background fetch runs. That fetch writes community settings to
 * shared preferences, replaces the restaurant and payment-method tables, upserts hotels and
 * rebinds the list. A downward drag while the scroll view is at the top starts a second task. It
 * asks the server which locally known restaurants changed and offers a sync. Tapping a row loads
 * that restaurant's stored features or starts a sync, then opens its categories. A local broadcast
 * receiver rebinds the list from the database.
 */
package com.lorlanix.deliva.community.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.SyncDataActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.District;
import com.lorlanix.deliva.community.model.Hotel;
import com.lorlanix.deliva.community.model.PaymentMethod;
import com.lorlanix.deliva.community.model.RestaurantGeneralFeatures;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.ListViewUtility;
import com.lorlanix.deliva.community.utilities.NetworkUtility;
import com.lorlanix.deliva.community.utilities.StringUtilities;
import com.lorlanix.deliva.community.viewadapter.RestaurantAdapter;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen contain all restaurants contained given community.
 */
public class MenuFragment extends Fragment 
{
	/**
	 * Startup fetch task, kept so that a pull-to-refresh and onPause can cancel it while it is
	 * running.
	 */
	private GetListCommunityRestaurants updatingListRestaurantAT;
	/**
	 * Latest pull-to-refresh task, kept so that onPause can cancel it.
	 */
	private PullToRefresh pullToRefresh;
	
	private TextView txtTitle;
	
	// views
	private ListView listRestaurants;
	/**
	 * Touch events on this scroll view drive the pull-to-refresh gesture.
	 */
	private ScrollView svRestaurants;

	/**
	 * Set from the arguments only in onResume, and read by PullToRefresh. In onCreateView a local
	 * int of the same name shadows it.
	 */
	private boolean isSupermarket;
	private boolean isOtherSupermarket;
	/**
	 * Armed once a downward drag passes the threshold, and consumed on the next ACTION_UP.
	 */
	boolean isRefresh = false;
	/**
	 * Positions within the current gesture. A startY of 100000f makes every later drag distance
	 * negative, so the gesture cannot re-arm until the next ACTION_DOWN.
	 */
	float startY = 0f, lastY = 0f;
	
	/**
	 * Cleared after the first successful fetch, so a view recreated on the same fragment instance
	 * skips the startup fetch.
	 */
	boolean isLoadRestaurant = true;
	/**
	 * Holds the id of the tapped restaurant when it has no stored features, and is passed to the
	 * sync screen.
	 */
	String restaurantsNeedToUpdate = "";
	
	/**
	 * Every lifecycle method and both tasks read the two flags back from the arguments, which the
	 * framework keeps when it recreates the fragment.
	 */
	public static MenuFragment newInstance(boolean isSupermarket, boolean isOtherSupermarket)
	{
	    MenuFragment f = new MenuFragment();

	    // Supply flags as arguments.
	    Bundle args = new Bundle();
	    args.putBoolean("isSupermarket", isSupermarket);
		args.putBoolean("isOtherSupermarket", isOtherSupermarket);
	    f.setArguments(args);

	    return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Reads are bracketed by open and close on the shared adapter instance.
		DbAdapter.getInstance(getActivity()).open();
		// The database query takes the supermarket flag as 1 or 0.
		int isSupermarket = getArguments().getBoolean("isSupermarket") ? 1 : 0;
		isOtherSupermarket = getArguments().getBoolean("isOtherSupermarket");
		ArrayList<CommunityRestaurants> restaurants;
		// The other-supermarket flag takes precedence, so the supermarket flag is ignored when
		// both are set.
		if(isOtherSupermarket)
		{
			restaurants = DbAdapter.getInstance(getActivity()).getListOtherSupermarket();
		}
		else
		{
			restaurants = DbAdapter.getInstance(getActivity()).getListCommunityRestaurants(isSupermarket);
		}
		DbAdapter.getInstance(getActivity()).close();
		
		View v;

		// With no local rows, the fallback layout is shown, and no fetch, list, touch listener or
		// receiver is set up.
		if(restaurants.size() > 0)
		{
			v = inflater.inflate(R.layout.menu_tab, container, false);
			
			// get view
			txtTitle = (TextView) v.findViewById(R.id.txt_title);
			listRestaurants = (ListView) v.findViewById(R.id.list_restaurant);
			svRestaurants = (ScrollView) v.findViewById(R.id.sv_restaurants);
			
			// The fetch runs only while the flag is still set and a connection exists.
			if(isLoadRestaurant && NetworkUtility.hasConnection(getActivity()))
			{
				updatingListRestaurantAT = new GetListCommunityRestaurants();
				updatingListRestaurantAT.execute();
			}
			
			if(isSupermarket == 1)
			{
				txtTitle.setText(getString(R.string.Supermarket));
			}
			else
			{
				txtTitle.setText(getString(R.string.Menus));
			}
			
			RestaurantAdapter adapter = new RestaurantAdapter(getActivity(), R.layout.restaurant_item, restaurants);
			listRestaurants.setAdapter(adapter);
			// Sizes the list to the total height of its rows, so the whole list sits inside the
			// scroll view and the scroll view does the scrolling.
			ListViewUtility.setListViewHeightBasedOnChildren(listRestaurants);
			
			listRestaurants.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// Assumes the host activity is a TabFragmentActivity. The container id it
					// returns is where the category screen is placed.
					int layoutId = ((TabFragmentActivity) getActivity()).getContainerLayoutId();
					CommunityRestaurants cr = (CommunityRestaurants) parent.getAdapter().getItem(position);
					try 
					{
						// A missing preference defaults to "{}", an empty object, so every tap
						// then takes the sync branch below.
						JSONObject restaurantGfs = new JSONObject(MyFragmentActivity.prefs.getString("CommunityRestaurantGeneralFeatures", "{}"));
						
						// Features are stored per restaurant, keyed by the restaurant id as a
						// string. Each value is itself a JSON string carrying a "lastUpdate"
						// field, which PullToRefresh reads.
						if(restaurantGfs.has(String.valueOf(cr.getRestaurantId())))
						{
							JSONObject object = new JSONObject(restaurantGfs.getString(String.valueOf(cr.getRestaurantId())));
							RestaurantGeneralFeatures rgf = JSONParser.parseJSONObjectToRestaurantGeneralFeatures(object);
							AppInstance.getInstance().setRestaurantFeatures(rgf);
						}
						else
						{
							// With no stored features, submitted orders are flagged for reload and
							// the sync screen is started for this one restaurant. The category
							// fragment is still pushed afterwards.
							AppInstance.getInstance().setNeedToLoadSubmittedOrders(true);
							restaurantsNeedToUpdate = String.valueOf(cr.getRestaurantId());
							if(!StringUtilities.isStringIsNullOrEmpty(restaurantsNeedToUpdate))
							{
								Intent i = new Intent(getActivity(), SyncDataActivity.class);
								i.putExtra("isNeedUpdateCommunity", true);
								i.putExtra("communityResIds", restaurantsNeedToUpdate);
								i.putExtra("isBackToMenu", true);
								i.putExtra("reloadMenuAfterSync", true);
								startActivity(i);
							}
						}
						
						// Requires the parent fragment to be a MyBaseFragment. Any JSON failure
						// above skips this navigation entirely.
						MenuCategoryFragment menuCategory = MenuCategoryFragment.newInstance(cr.getRestaurantId(), 1, getArguments().getBoolean("isSupermarket"), isOtherSupermarket);
						((MyBaseFragment)getParentFragment()).replaceFragment(layoutId, menuCategory, true);
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
			});
			
			// The gesture is only tracked while the scroll view is at its top.
			svRestaurants.setOnTouchListener(new View.OnTouchListener()
			{
				 @SuppressLint("ClickableViewAccessibility")
				@Override
				 public boolean onTouch(View v, MotionEvent event) 
				 {
					 ScrollView scroll = (ScrollView) v;
					if(scroll.getScrollY() == 0)
					{
						switch(event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							// Both positions start at the touch point.
							startY = event.getY();
							lastY = startY;
							break;
						// On release, an armed gesture first cancels a running startup fetch, so
						// that the two tasks do not write the list at the same time. It then
						// either starts PullToRefresh or shows a no-connection alert.
						case MotionEvent.ACTION_UP:
							startY = 100000f;
							if(isRefresh)
							{
								if(updatingListRestaurantAT != null && updatingListRestaurantAT.getStatus() == AsyncTask.Status.RUNNING)
								{
									updatingListRestaurantAT.cancel(true);
								}
								
								if(NetworkUtility.hasConnection(getActivity()))
								{
									pullToRefresh = new PullToRefresh();
									pullToRefresh.execute();
								}
								else
								{
									((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
								}
								isRefresh = false;
							}
							break;
						// Only moves below the furthest point so far count. Example: down at y=40,
						// a move to 90 gives 50 and does not arm; a move to 145 gives 105, which
						// is over 100 and arms the refresh.
						case MotionEvent.ACTION_MOVE:
							if(!isRefresh && event.getY() > lastY)
							{
								lastY = event.getY();
								if(event.getY() - startY > 100)
								{
									isRefresh = true;
									startY = 100000f;
								}
							}
							break;
						}
					}
					 
					// Returning false leaves the event to the scroll view, so normal scrolling
					// still works.
					return false;							 
				 }
			});
			
			// Unregistered in onDestroyView.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver, new IntentFilter("MESSAGE_RECEIVED_ACTION"));	
		}
		else
		{
			v = inflater.inflate(R.layout.supermarket_comming_soon_tab, container, false);
			txtTitle = (TextView) v.findViewById(R.id.txt_title);
			if(isSupermarket == 1)
			{
				txtTitle.setText(getString(R.string.Supermarket));
			}
			else
			{
				txtTitle.setText(getString(R.string.Menus));
			}
		}
		
		return v;
	}
	
	/**
	 * On a reload message, re-queries the database with the same flag precedence as onCreateView
	 * and sets a new adapter. isAdded() keeps it from running while the fragment is detached.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() 
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	// Get extra data included in the Intent
	        String message = intent.getExtras().getString("MESSAGE_EXTRA");
	        if(message.equals(RELOAD_MENU_RESTAURANT) && isAdded())
	        {
	        	DbAdapter.getInstance(getActivity()).open();
	        	ArrayList<CommunityRestaurants> restaurants;
				if(isOtherSupermarket)
				{
					restaurants = DbAdapter.getInstance(getActivity()).getListOtherSupermarket();
				}
				else
				{
					int isSupermarket = getArguments().getBoolean("isSupermarket") ? 1 : 0;
					restaurants = DbAdapter.getInstance(getActivity()).getListCommunityRestaurants(isSupermarket);
				}	
	        	DbAdapter.getInstance(getActivity()).close();
	    		RestaurantAdapter adapter = new RestaurantAdapter(getActivity(), R.layout.restaurant_item, restaurants);
	    		listRestaurants.setAdapter(adapter);
	        }	
	    }
	};
	/**
	 * Senders put this value in the MESSAGE_EXTRA extra to request a list reload.
	 */
	public static final String RELOAD_MENU_RESTAURANT = "reloadMenuRestaurant";
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Restores the field flags before any pull-to-refresh can run, and drops a gesture that
		// was armed before the pause.
		isSupermarket = getArguments().getBoolean("isSupermarket");
		isOtherSupermarket = getArguments().getBoolean("isOtherSupermarket");
		isRefresh = false;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Under the AsyncTask contract, a cancelled task gets onCancelled instead of
		// onPostExecute, so its UI and database writes are skipped.
		if(updatingListRestaurantAT != null && updatingListRestaurantAT.getStatus() == AsyncTask.Status.RUNNING)
		{
			updatingListRestaurantAT.cancel(true);
		}
		
		if(pullToRefresh != null && pullToRefresh.getStatus() == AsyncTask.Status.RUNNING)
		{
			pullToRefresh.cancel(true);
		}
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
	}
	
	/**
	 * Posts the community id and the device's hour offset. It reports success only when the
	 * response's errorStatus.errorCode is 0.
	 */
	class GetListCommunityRestaurants extends AsyncTask<Void, Void, Boolean>
	{
		private JSONObject object = null;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			// The raw offset in milliseconds divided by 3600000 gives whole hours, truncated
			// toward zero. For example, +5:30 (19800000 ms) becomes 5. Daylight saving is not
			// included in a raw offset.
			int zoneOffset = TimeZone.getDefault().getRawOffset() / 3600000;
			JSONObject param = new JSONObject();
			try 
			{
				// The same community id is sent by PullToRefresh.
				param.put("communityId", 3);
				param.put("zoneOffset", zoneOffset);
			} 
			catch (JSONException e1) 
			{
				e1.printStackTrace();
			}
			// A null response falls through and returns false.
			object = JSONParser.executePOSTGetJSONObject("https://app.backend.example/api/restaurant/DelivaGetCommunityRestaurants", param);
			if(object != null)
			{
				try 
				{
					JSONObject errorStatus = object.getJSONObject("errorStatus");
					int errorCode = errorStatus.getInt("errorCode");
					return errorCode == 0;
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			if(result)
			{
				// Cleared before parsing, so even a later parse error prevents another startup
				// fetch.
				isLoadRestaurant = false;
				try 
				{
					// These fields are required. A missing one throws, and that abandons the whole
					// update, including the preference writes.
					int ccDiscount = object.getInt("CCDiscount");
					int countryId = object.getInt("countryId");
					int cityId = object.getInt("cityId");
					int districtId = object.getInt("districtId");
					double minOrder = object.getDouble("minOrder");
					boolean isForTourist = object.getBoolean("isForTourist");
					
					// Optional fields default to 0 decimals and an empty symbol when they are
					// absent or null.
					int numOfDecimal = 0;
					if(object.has("numOfDecimal") && !object.isNull("numOfDecimal"))
					{
						numOfDecimal = object.getInt("numOfDecimal");
					}
					
					String currencySymbol = "";
					if(object.has("currencySymbol") && !object.isNull("currencySymbol"))
					{
						currencySymbol = object.getString("currencySymbol");
					}
					
					// Restricted ids are joined with "###": hotels for tourist communities,
					// districts otherwise. For example, ids 4, 9 and 12 give "4###9###12".
					String restrictedAddress = "";
					if(isForTourist)
					{
						ArrayList<Hotel> hotels = JSONParser.parseJSONArrayToHotels(object.getJSONArray("restrictedHotels"));
						for(Hotel hotel : hotels)
						{
							if(restrictedAddress.equals(""))
							{
								restrictedAddress += hotel.getId();
							}
							else
							{
								restrictedAddress += "###" + hotel.getId();
							}
						}
						
						// The full hotel list is upserted: existing hotels are updated and new
						// ones inserted. Stored hotels are never deleted here.
						hotels = JSONParser.parseJSONArrayToHotels(object.getJSONArray("hotels"));
						DbAdapter db = new DbAdapter(getActivity()).open();
						for(Hotel hotel : hotels)
						{
							if(db.isHotelExist(hotel))
							{
								db.updateHotel(hotel);
							}
							else
							{
								db.insertHotel(hotel);
							}
						}
						db.close();
					}
					else
					{
						ArrayList<District> districts = JSONParser.parseJSONArrayToRestrictedDistrict(object.getJSONArray("restrictedDistricts"));
						for(District district : districts)
						{
							if(restrictedAddress.equals(""))
							{
								restrictedAddress += district.getId();
							}
							else
							{
								restrictedAddress += "###" + district.getId();
							}
						}
					}
					
					String coverPhoto = object.getString("coverPhoto");
					String newsCoverPhoto = object.getString("newsCoverPhoto");
					String communityLogo = object.getString("communityLogo");
					
					// All settings are written together. commit() writes them synchronously on the
					// main thread before the tables are touched.
					SharedPreferences.Editor editor = MyFragmentActivity.prefs.edit();
					editor.putInt("CommunityCCDiscount", ccDiscount);
					editor.putInt("CommunityCountryId", countryId);
					editor.putInt("CommunityCityId", cityId); 
					editor.putInt("CommunityDistrictId", districtId);
					editor.putFloat("CommunityMinOrder", (float) minOrder);
					editor.putString("CommunityCoverPhoto", coverPhoto);
					editor.putString("CommunityNewsCoverPhoto", newsCoverPhoto);
					editor.putString("CommunityLogo", communityLogo);
					editor.putBoolean("isForTourist", isForTourist);
					editor.putString("restrictedAddress", restrictedAddress);
					editor.putInt("CommunityNumberDecimal", numOfDecimal);
					editor.putString("CommunityCurrencySymbol", currencySymbol);
					editor.commit();
					
					// The restaurant table is emptied and refilled from the response, so
					// restaurants missing from the response disappear. The list is then re-queried
					// with the same filter and rebound.
					DbAdapter db = new DbAdapter(getActivity()).open();
					db.deleteAllCommunityRestaurant();
					ArrayList<CommunityRestaurants> communityRestaurants = JSONParser.parseJSONObjectToCommunityRestaurants(object);
					for(int i = 0; i < communityRestaurants.size(); i++)
					{
						CommunityRestaurants cr = communityRestaurants.get(i);
						db.insertCommunityRestaurant(cr);
					}
					
					ArrayList<CommunityRestaurants> restaurants;
					if(getArguments().getBoolean("isOtherSupermarket"))
					{
						restaurants = db.getListOtherSupermarket();
					}
					else
					{
						restaurants = db.getListCommunityRestaurants(getArguments().getBoolean("isSupermarket") ? 1 : 0);
					}
					
					RestaurantAdapter adapter = new RestaurantAdapter(getActivity(), R.layout.restaurant_item, restaurants);
		    		listRestaurants.setAdapter(adapter);
		    		ListViewUtility.setListViewHeightBasedOnChildren(listRestaurants);
		    		
					// PaymentMethod
					db.deleteAllPaymentMethod();
					
					ArrayList<PaymentMethod> pms = JSONParser.parseJSONObjectToPaymentMethod(object);
					for(int j = 0; j < pms.size(); j++)
					{
						PaymentMethod pm = pms.get(j);
						db.insertPaymentMethod(pm);
					}

					db.close();
					
					// A local broadcast tells other listeners to reload their services after the
					// new data is stored.
					Intent intent = new Intent();
					intent.setAction("com.dhhospitality.community.actions.ACTION_RELOAD_SERVICES");
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}		
	}
	
	/**
	 * Shows a progress dialog, then sends, for each listed restaurant that has stored features,
	 * its id, menu id and stored lastUpdate. The response flags which ones need an update.
	 */
	class PullToRefresh extends AsyncTask<Void, Void, Boolean>
	{
		JSONObject resultObj;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			((TabFragmentActivity) getActivity()).showProgressDialog(getString(R.string.Loading));
		}
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			// Runs off the main thread and uses the field flags set in onResume.
			DbAdapter db = new DbAdapter(getActivity()).open();
			ArrayList<CommunityRestaurants> communityRestaurants;
			if(isOtherSupermarket)
			{
				communityRestaurants = db.getListOtherSupermarket();
			}
			else
			{
				communityRestaurants = db.getListCommunityRestaurants(isSupermarket ? 1 : 0);
			}
			db.close();
			try 
			{
				JSONObject object = new JSONObject();
				object.put("communityId", 3);
				JSONArray restaurants = new JSONArray();
				JSONObject cResObject = new JSONObject(MyFragmentActivity.prefs.getString("CommunityRestaurantGeneralFeatures", ""));
				for(CommunityRestaurants cr : communityRestaurants)
				{
					if(cResObject.has(String.valueOf(cr.getRestaurantId())))
					{
						JSONObject restaurant = new JSONObject();
						restaurant.put("restaurantId", cr.getRestaurantId());
						restaurant.put("menuId", cr.getMenuId());
						// Each stored feature entry is itself a JSON string, so it is parsed again
						// to read lastUpdate.
						String time = new JSONObject(cResObject.getString(String.valueOf(cr.getRestaurantId()))).getString("lastUpdate");
						restaurant.put("time", time);
						restaurants.put(restaurant);
					}
				}
				object.put("restaurants", restaurants);
				// When no listed restaurant has stored features, no request is sent and the task
				// returns false, which shows the up-to-date message.
				if(restaurants.length() > 0)
				{
					resultObj = JSONParser.executePOSTGetJSONObject("https://app.backend.example/api/restaurant/CommunityIsUpdate", object);
					return resultObj != null;
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			((TabFragmentActivity) getActivity()).dismissProgressDialog();
			// A false result shows the same up-to-date alert as a response with nothing to update.
			if(result)
			{
				try 
				{
					// Flagged ids are joined with "###". For example, flags on 7 and 12 give
					// "7###12", which is the format the sync screen receives.
					String updatedRes = "";
					JSONArray restaurants = resultObj.getJSONArray("restaurants");
					for(int i = 0; i < restaurants.length(); i++)
					{
						JSONObject restaurant = restaurants.getJSONObject(i);
						boolean isNeedUpdate = restaurant.getBoolean("isNeedUpdate");
						if(isNeedUpdate)
						{
							int restaurantId = restaurant.getInt("restaurantId");
							if(updatedRes.equals(""))
							{
								updatedRes += restaurantId;
							}
							else
							{
								updatedRes += "###" + restaurant.getInt("restaurantId");
							}
						}
					}
					
					if(!updatedRes.equals(""))
					{
						final String restaurantIds = updatedRes;
						// The negative button, labelled OK, opens the sync screen for these ids
						// and finishes the host activity. The positive button, labelled Cancel,
						// only closes the dialog.
						new AlertDialog.Builder(getActivity())
				        .setTitle(getString(R.string.Alert))
				        .setMessage(getString(R.string.MenuUpdateMessage))
				        .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() 
				        { 
				            public void onClick(DialogInterface dialog, int which) 
				            { 
				            	// request the update through the sync screen
				            	Intent i = new Intent(getActivity(), SyncDataActivity.class);
				            	i.putExtra("isNeedUpdateCommunity", true);
								i.putExtra("communityResIds", restaurantIds);
								startActivity(i);
								MenuFragment.this.getActivity().finish();
				            }
				         })
				        .setPositiveButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() 
				         {
				            public void onClick(DialogInterface dialog, int which) 
				            {
				            	dialog.dismiss();
				            }
				         })
				        .create()
				        .show();
					}
					else
					{
						// The wording depends on the flags: the menu message only when neither
						// supermarket flag is set.
						if(!isSupermarket && !isOtherSupermarket)
						{
							((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Alert), getString(R.string.MenuUpToDate));
						}
						else
						{
							((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Alert), getString(R.string.YourSupermarketListsAreUpToDate));
						}
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				if(!isSupermarket && !isOtherSupermarket)
				{
					((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Alert), getString(R.string.MenuUpToDate));
				}
				else
				{
					((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Alert), getString(R.string.YourSupermarketListsAreUpToDate));
				}
			}
		}	
	}
}
