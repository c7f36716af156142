/*
 * Downloads menu, feature, offer and upsell data for a chosen set of community restaurants and
 * upserts it into the local database, while a progress bar tracks the work. onCreate picks the
 * restaurant list from intent flags and the database, restores a saved step counter for
 * supermarket syncs, and starts the background task when a connection exists. The task walks one
 * counter through ten steps per restaurant. It posts one JSON request per step, except steps 2 and
 * 5, and publishes progress after each step. The counter and the per-restaurant general-features
 * map are shared with the UI callbacks and saved to preferences, so an interrupted supermarket
 * sync resumes at the step where it stopped.
 */
package com.lorlanix.deliva.community.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CollectionOffer;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.HowCookedQuestions;
import com.lorlanix.deliva.community.model.IndividualOffer;
import com.lorlanix.deliva.community.model.MenuCategory;
import com.lorlanix.deliva.community.model.MenuCategoryLanguage;
import com.lorlanix.deliva.community.model.MenuCategoryMetaData;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.MenuItemLanguage;
import com.lorlanix.deliva.community.model.MenuItemMetaData;
import com.lorlanix.deliva.community.model.UpSell;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.NetworkUtility;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sync screen that Back cannot leave; on success it records completion flags and then either opens
 * the tab screen or just finishes.
 */
public class SyncDataActivity extends MyActivity 
{
	/**
	 * Its maximum is 100 units per restaurant, and it is advanced by progressIncrement for each
	 * finished step.
	 */
	private ProgressBar pb;
	private TextView txtPercent;
	
	/**
	 * Combined position: the restaurant index times ten plus the step number 0 to 9, so 23 means
	 * restaurant 2, step 3. The task writes it, and onDestroy reads it to save a resume point.
	 */
	private int currentApiIndex = 0;
	/**
	 * Replaced in onCreate by the restaurant count times 100.
	 */
	private int maxProgress = 100;
	/**
	 * Ten steps of 10 units fill one restaurant's 100 units.
	 */
	private int progressIncrement = 10;
	
	/**
	 * Restaurants to sync, in order; the position of a restaurant in this list is currentApiIndex
	 * / 10.
	 */
	private ArrayList<CommunityRestaurants> communityRestaurants;
	
	/**
	 * Kept so onDestroy can cancel the running task.
	 */
	private executeAPI api;
	
	/**
	 * Maps each restaurant id, as a string, to its raw general-features response; it is loaded
	 * from and saved back to the CommunityRestaurantGeneralFeatures preference as one JSON string.
	 */
	JSONObject communityRestaurantGF = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_data);
		
		// Stored entries are kept and overwritten per restaurant, so restaurants that are not in
		// this run keep their features.
		if (prefs.contains("CommunityRestaurantGeneralFeatures"))
		{
			try {
				// If the stored text is not valid JSON, the exception is printed and the field
				// stays null.
				communityRestaurantGF = new JSONObject(prefs.getString("CommunityRestaurantGeneralFeatures", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			communityRestaurantGF = new JSONObject();
		}
		
		// Turned into 0 or 1 ints; the update flag stays a boolean and is reused below.
		int isSupermarket = getIntent().getBooleanExtra("isSupermarket", false) ? 1 : 0;
		int isOtherSupermarket = getIntent().getBooleanExtra("isOtherSupermarket", false) ? 1 : 0;
		boolean isUpdate = getIntent().getBooleanExtra("isUpdateMenuRestaurant", false);
		
		// Menu-update mode syncs one restaurant. It first stores the new menu id on that
		// restaurant's row so the requests below send it.
		if (isUpdate)
		{
			DbAdapter.getInstance(this).open();
			
			int restaurantId = getIntent().getIntExtra("restaurantId", 0);
			int menuId = getIntent().getIntExtra("menuId", 0);
			
			communityRestaurants = new ArrayList<CommunityRestaurants>();
			
			// The restaurant must exist, since setMenuId is called on the returned row.
			CommunityRestaurants cr = DbAdapter.getInstance(this).getCommunityRestaurantByRestaurantId(restaurantId);
			communityRestaurants.add(cr);
			
			cr.setMenuId(menuId);
			DbAdapter.getInstance(this).updateCommunityRestaurant(cr);
			DbAdapter.getInstance(this).close();
		}
		else
		{
			// isUpdate is reassigned here, so from this point on it is true in either update mode,
			// which keeps both modes out of the resume logic further down.
			isUpdate = getIntent().getBooleanExtra("isNeedUpdateCommunity", false);

			if (isUpdate)
			{
				DbAdapter.getInstance(this).open();
				
				communityRestaurants = new ArrayList<CommunityRestaurants>();
				
				// Ids are joined with "###", so "12###34" yields restaurants 12 and 34 in that
				// order. The extra must be present and each part must be a valid integer, or
				// parsing throws.
				String listCommunityRestaurant = getIntent().getStringExtra("communityResIds");
				
				for (int i = 0; i < listCommunityRestaurant.split("###").length; i++)
				{
					int restaurantId = Integer.parseInt(listCommunityRestaurant.split("###")[i]);
					CommunityRestaurants cr = DbAdapter.getInstance(this).getCommunityRestaurantByRestaurantId(restaurantId);
					
					communityRestaurants.add(cr);
				}
				
				DbAdapter.getInstance(this).close();
			}
			else
			{
				DbAdapter.getInstance(this).open();
				
				// In a full sync the other-supermarket flag wins over the supermarket flag. With
				// neither flag set, only the first row of list type 0 is synced, so that list must
				// not be empty.
				if (isOtherSupermarket == 1)
				{
					communityRestaurants = DbAdapter.getInstance(this).getListOtherSupermarket();
				}
				else if (isSupermarket == 0)
				{
					communityRestaurants = new ArrayList<CommunityRestaurants>();
					communityRestaurants.add(DbAdapter.getInstance(this).getListCommunityRestaurants(0).get(0));
				}
				else
				{
					communityRestaurants = DbAdapter.getInstance(this).getListCommunityRestaurants(1);
				}
				
				
				DbAdapter.getInstance(this).close();
			}
		}
		
		// Each restaurant takes ten steps of 10 units, so with 3 restaurants the maximum is 300.
		maxProgress = communityRestaurants.size() * 100; 
		
		pb = (ProgressBar) findViewById(R.id.sync_progress_bar);
		// The bar is turned a quarter turn counterclockwise before use.
		pb.setRotation(-90);
		pb.setMax(maxProgress);
		pb.setProgress(0);
		
		txtPercent = (TextView) findViewById(R.id.progress_bar_percent);
		txtPercent.setText("0%");
		
		// Resumes from the step that onDestroy saved, only for a full sync of the matching kind.
		// With 3 restaurants and a saved value of 23, progress becomes 230, the label shows 230 /
		// 3 = 76%, and the task restarts at restaurant 2, step 3.
		if (isOtherSupermarket == 1 && !isUpdate && prefs.getInt("CommunityLastAPIOtherSupermarket", 0) != 0)
		{
			int lastAPIProcessing = prefs.getInt("CommunityLastAPIOtherSupermarket", 0);
			
			pb.setProgress(progressIncrement * lastAPIProcessing);
			txtPercent.setText((pb.getProgress() / communityRestaurants.size()) + "%");

			this.currentApiIndex = lastAPIProcessing;
		}
		else if (isSupermarket == 1 && !isUpdate && prefs.getInt("CommunityLastAPIProcessing", 0) != 0 )
		{
			int lastAPIProcessing = prefs.getInt("CommunityLastAPIProcessing", 0);
			
			pb.setProgress(progressIncrement * lastAPIProcessing);
			txtPercent.setText((pb.getProgress() / communityRestaurants.size()) + "%");

			this.currentApiIndex = lastAPIProcessing;
		}
			
		// Without a connection no task starts and only an alert is shown.
		if (NetworkUtility.hasConnection(this))
		{
			api = new executeAPI();
			api.execute();
		}
		else
		{
			showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
		}
	}
	
	/**
	 * Runs the step loop off the main thread. It returns false as soon as one request yields no
	 * data, and true once every step for every restaurant is done.
	 */
	private class executeAPI extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			JSONObject data = null;
			// One client is reused for every request of this run.
			HttpClient httpClient = new DefaultHttpClient();
			
			// Whole hours from the raw offset, which leaves out daylight saving; UTC+05:30 gives
			// 19800000 / 3600000 = 5.
			int zoneOffset = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
			
			// The step number is currentApiIndex % 10 and the restaurant is currentApiIndex / 10,
			// so starting from a restored value skips the earlier steps.
			while (currentApiIndex < communityRestaurants.size() * 10)
			{
				String url = "";
				// Steps 2 and 5 have no endpoint and keep an empty url; the code below skips them.
				switch (currentApiIndex % 10) {
				case 0: // DelivaGetMenuCategories
					url = "https://app.restaurant-api.example/api/restaurant/DelivaGetMenuCategories";
					break;
				case 1: // DelivaGetMenuCategoryLanguages
					url = "https://app.restaurant-api.example/api/restaurant/DelivaGetMenuCategoryLanguages";
					break;
				case 3: // DelivaGetMenuItems
					url = "https://app.restaurant-api.example/api/restaurant/DelivaGetMenuItems";
					break;
				case 4: // DelivaGetGeneralFeatures
					url = "https://app.restaurant-api.example/api/restaurant/DelivaGetGeneralFeatures";
					break;
				case 6: // DelivaGetPopularItem
					url = "https://app.restaurant-api.example/api/restaurant/DelivaGetPopularItem";
					break;
				case 7: // DelivaGetHowCooked
					url = "https://app.restaurant-api.example/api/restaurant/DelivaGetHowCooked";
					break;
				case 8: // DelivaGetOffersPromotions_V2
					url = "https://app.restaurant-api.example/api/restaurant/DelivaGetOffersPromotions_V2";
					break;
				case 9: // DelivaGetUpsell
					url = "https://app.restaurant-api.example/api/restaurant/DelivaGetUpsell";
					break;
				default:
					break;
				}
				
				// Read again on each pass so the ids follow the counter from one restaurant to the
				// next.
				int restaurantId = communityRestaurants.get(currentApiIndex/10).getRestaurantId();
				int menuId = communityRestaurants.get(currentApiIndex/10).getMenuId();
				
				JSONObject object = new JSONObject();
				try 
				{
					object.put("restaurantId", restaurantId);
					
					// Step 4 sends time-zone fields instead of the menu and community ids; every
					// other step sends menuId and community id 3.
					if (currentApiIndex % 10 != 4)
					{
						object.put("menuId", menuId);
						object.put("communityId", 3);
					}
					else
					{
						object.put("zoneOffset", zoneOffset);
						object.put("zoneId", "A");
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				if (currentApiIndex % 10 != 2 && currentApiIndex % 10 != 5) // Indexes 2 and 5 send no request
				{
					// Cleared before each request so that this step's failure cannot be hidden by
					// the previous step's response.
					data = null;
					try 
					{
						Log.d("Deliva", "REQ: " + url + " " + object.toString());
						
						HttpPost post = new HttpPost(url);
						post.setHeader("Accept", "application/json");
						post.setHeader("Content-type", "application/json");
						
						StringEntity entity = new StringEntity(object.toString(), "UTF-8");
						post.setEntity(entity);
						
				    	// A blocking call, made on the background thread.
				    	HttpResponse response = httpClient.execute(post);

						int status = response.getStatusLine().getStatusCode();
						// Any status other than 200 leaves data null, which ends the task as a
						// failure.
						if (status == 200)
						{
							String rs = EntityUtils.toString(response.getEntity(), "UTF-8");
							Log.d("Deliva", "RES: " + rs);
							data = new JSONObject(rs);
						} 
					} 
				    catch (ConnectTimeoutException e) 
				    {
						e.printStackTrace();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					catch (ClientProtocolException e) 
					{
						e.printStackTrace();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					} 
				    
					// On failure the counter is not advanced, so the position saved for a resume
					// points at this same step and the step is tried again next time.
					if (data == null)
					{
						return false;
					}
					else
					{
						// Each step opens the database here and closes it after handling, whether
						// or not parsing threw.
						DbAdapter.getInstance(SyncDataActivity.this).open();
						
						// A JSONException in this block is only printed; the step still counts as
						// done and the counter moves on.
						try
						{
							switch (currentApiIndex % 10) {
							case 0: // DelivaGetMenuCategories

								// Categories are upserted after an existence check. Each one also
								// gets a metadata row built from its normal image, an empty string
								// and 0.
								ArrayList<MenuCategory> arrMenuCategory = JSONParser.parseJSONObjectToMenuCategory(data);
								for (MenuCategory mc : arrMenuCategory)
								{
									if (mc != null)
									{
										if (DbAdapter.getInstance(SyncDataActivity.this).isMenuCategoryExist(mc))
										{
											DbAdapter.getInstance(SyncDataActivity.this).updateMenuCategory(mc);
										}
										else
										{
											DbAdapter.getInstance(SyncDataActivity.this).insertMenuCategory(mc);
										}
										
										//Insert Menu Category Meta Data
										MenuCategoryMetaData mcmd = new MenuCategoryMetaData(mc.getMenuCategoryId(), 
											mc.getNormalImage(), "", 0, mc.getRestaurantId());
										
										if (DbAdapter.getInstance(SyncDataActivity.this).isMenuCategoryMetaDataExist(mcmd))
										{
											DbAdapter.getInstance(SyncDataActivity.this).updateMenuCategoryMetaData(mcmd);
										}
										else
										{
											DbAdapter.getInstance(SyncDataActivity.this).insertMenuCategoryMetaData(mcmd);
										}
									}
								}
								break;
							case 1: // DelivaGetMenuCategoryLanguages

								ArrayList<MenuCategoryLanguage> arrMenuCategoryLanguage = JSONParser.parseJSONObjectToMenuCategoryLanguage(data);
								for (MenuCategoryLanguage mcl : arrMenuCategoryLanguage)
								{
									if (mcl != null)
									{
										if (DbAdapter.getInstance(SyncDataActivity.this).isMenuCategoryLanguageExist(mcl))
										{
											DbAdapter.getInstance(SyncDataActivity.this).updateMenuCategoryLanguage(mcl);
										}
										else
										{
											DbAdapter.getInstance(SyncDataActivity.this).insertMenuCategoryLanguage(mcl);
										}
									}
								}
								break;
							case 3: // DelivaGetMenuItems

								// Existing items go through updateMenuItemWithoutFavourite and new
								// ones through insertMenuItem. Each item's embedded language list
								// and its metadata row are then upserted the same way.
								ArrayList<MenuItem> arrMenuItem = JSONParser.parseJSONObjectToMenuItem(data);

								for (MenuItem mi : arrMenuItem)
								{
									if (mi != null)
									{
										if (DbAdapter.getInstance(SyncDataActivity.this).isMenuItemExist(mi))
										{
											DbAdapter.getInstance(SyncDataActivity.this).updateMenuItemWithoutFavourite(mi);
										}
										else
										{
											DbAdapter.getInstance(SyncDataActivity.this).insertMenuItem(mi);
										}
										
										//Insert Menu Item Languages
										JSONArray menuItemLanguage = new JSONArray(mi.getMenuItemLanguages());
										if (menuItemLanguage != null)
										{
											ArrayList<MenuItemLanguage> arrMenuItemLanguage = JSONParser.parseJSONObjectToMenuItemLanguage(menuItemLanguage);
											
											for (MenuItemLanguage mil : arrMenuItemLanguage)
											{
												if (mil != null)
												{
													if (DbAdapter.getInstance(SyncDataActivity.this).isMenuItemLanguageExist(mil))
													{
														DbAdapter.getInstance(SyncDataActivity.this).updateMenuItemLanguage(mil);
													}
													else
													{
														DbAdapter.getInstance(SyncDataActivity.this).insertMenuItemLanguage(mil);
													}
												}
											}
										}
										
										//Insert Menu Item Meta Data
										MenuItemMetaData mimd = new MenuItemMetaData(mi.getMenuItemId(), 
												mi.getNormalImage(), mi.getRestaurantId(), "", mi.getLastUpdatedDateTime());
										
										if (mimd != null)
										{
											if (DbAdapter.getInstance(SyncDataActivity.this).isMenuItemMetaDataExist(mimd))
											{
												DbAdapter.getInstance(SyncDataActivity.this).updateMenuItemMetaData(mimd);	
											}
											else
											{
												DbAdapter.getInstance(SyncDataActivity.this).insertMenuItemMetaData(mimd);
											}
										}
									}
								}

								break;
							case 4: // DelivaGetGeneralFeatures
								
								// Only an error code of 0 stores the response. It is filed under
								// the restaurant id in the shared map and also written alone to
								// restaurantGeneralFeatures, where the last successful restaurant
								// wins.
								JSONObject error = data.getJSONObject("errorStatus");
								int errorCode = error.getInt("errorCode");
								
								if (errorCode == 0)
								{
									communityRestaurantGF.put(String.valueOf(restaurantId), data.toString());
									
									SharedPreferences.Editor editor = prefs.edit();
									editor.putString("restaurantGeneralFeatures", data.toString());
									editor.commit();
								}
								
								break;
							case 6: // DelivaGetPopularItem
								
								// Marks available popular items as popular in the local menu-item
								// rows. Ids that are not found locally are ignored, so this step
								// relies on the menu-items step 3 having run first.
								if (!data.isNull("items"))
								{
									JSONArray popularItems = data.getJSONArray("items");
									if (popularItems != null)
									{
										for (int i = 0; i < popularItems.length(); i++)
										{
											if (popularItems.getJSONObject(i).getBoolean("isAvailable"))
											{
												int popularItemId = popularItems.getJSONObject(i).getInt("itemId");
												
												MenuItem popularItem = DbAdapter.getInstance(SyncDataActivity.this).getMenuItemByMenuItemId(popularItemId);
												if (popularItem != null)
												{
													popularItem.setIsPopular(1);
													DbAdapter.getInstance(SyncDataActivity.this).updateMenuItem(popularItem);
												}
											}
										}
									}
								}
								
								break;
							case 7: // DelivaGetHowCooked
								
								// Existing questions for the restaurant are deleted before the
								// inserts, so the table matches the latest response. If
								// "menuItems" is missing, getJSONArray throws before the delete
								// runs.
								JSONArray howCooked = data.getJSONArray("menuItems");
								
								DbAdapter.getInstance(SyncDataActivity.this).deleteHowCookedQuestionsByRestaurantId(restaurantId);
								
								if (howCooked != null)
								{
									for (int i = 0; i < howCooked.length(); i++)
									{
										ArrayList<HowCookedQuestions> hcqs = JSONParser.parseJSONObjectToHowCookedQuestion(howCooked.getJSONObject(i), restaurantId); 
										
										if (hcqs.size() != 0)
										{
											for (int j = 0; j < hcqs.size(); j ++)
											{
												DbAdapter.getInstance(SyncDataActivity.this).insertHowCookedQuestion(hcqs.get(j));
											}
										}
									}
								}
								
								break;
							case 8: // DelivaGetOffersPromotions_V2
								
								// Collection offer
								DbAdapter.getInstance(SyncDataActivity.this).deleteCollectionOfferByRestaurantId(restaurantId);
								
								// Collection offers are replaced: they are deleted first, then
								// inserted from either a single object or an array, whichever form
								// the response uses.
								if (!data.isNull("collectionOffer"))
								{
									JSONObject collectionOfferObj = data.optJSONObject("collectionOffer");
									
									if (collectionOfferObj != null)
									{
										ArrayList<CollectionOffer> arrayCollectionOffer = JSONParser.parseJSONObjectToCollectionOffer(collectionOfferObj, restaurantId);
										
										for (CollectionOffer co : arrayCollectionOffer)
										{
											DbAdapter.getInstance(SyncDataActivity.this).insertCollectionOffer(co);
										}
									}
									else
									{
										JSONArray collectionOffer = data.optJSONArray("collectionOffer");
										
										if (collectionOffer != null)
										{
											ArrayList<CollectionOffer> arrayCollectionOffer = JSONParser.parseJSONArrayToCollectionOffer(collectionOffer, restaurantId);
											
											for (CollectionOffer co : arrayCollectionOffer)
											{
												DbAdapter.getInstance(SyncDataActivity.this).insertCollectionOffer(co);
											}
										}
									}
								}
								
								//Individual offer
								DbAdapter.getInstance(SyncDataActivity.this).deleteIndividualOffer(restaurantId);
								
								// The restaurant's individual offers are cleared before any parsed
								// offer is updated or inserted.
								if (!data.isNull("individualOffers"))
								{
									JSONArray individualOffers = data.getJSONArray("individualOffers");
									if (individualOffers != null)
									{
										if (individualOffers.length() > 0)
										{
											DbAdapter.getInstance(SyncDataActivity.this).deleteIndividualOffer(restaurantId);
											
											ArrayList<IndividualOffer> individuals = JSONParser.parseJSONArrayToIndividualOffer(individualOffers, restaurantId);
											if (individuals != null)
											{
												for (IndividualOffer io : individuals)
												{
													if (DbAdapter.getInstance(SyncDataActivity.this).isIndividualOfferExist(io))
													{
														DbAdapter.getInstance(SyncDataActivity.this).updateIndividualOffer(io);
													}
													else
													{
														DbAdapter.getInstance(SyncDataActivity.this).insertIndividualOffer(io);
													}
												}
											}
										}
									}
								}
								
								//Last sync date
								if (!data.isNull("lastSyncDate"))
								{
									// A non-empty lastSyncDate is merged into the
									// CommunityLastUpdateOffers JSON map under the restaurant id,
									// and the dates of other restaurants are kept.
									if (!StringUtilities.isStringIsNullOrEmpty(data.getString("lastSyncDate")))
									{
										JSONObject lastUpdateOffers;
										if (prefs.getString("CommunityLastUpdateOffers", "").equals(""))
										{
											lastUpdateOffers = new JSONObject();
										}
										else
										{
											lastUpdateOffers = new JSONObject(prefs.getString("CommunityLastUpdateOffers", ""));
										}
										
										lastUpdateOffers.put(String.valueOf(restaurantId), data.getString("lastSyncDate"));
										
										SharedPreferences.Editor editor = prefs.edit();
										editor.putString("CommunityLastUpdateOffers", lastUpdateOffers.toString());
										editor.commit();	
									}
								}
								
								break;
							case 9: // DelivaGetUpsell
								
								// Upsells are replaced for the restaurant. The special-offer flag
								// then goes to the app-wide instance, so after a run with several
								// restaurants it holds the last restaurant's value. If the flag is
								// missing, the read throws after the upsells are already stored.
								ArrayList<UpSell> upSells = JSONParser.parseJSONObjectToUpSell(data, restaurantId);
								
								DbAdapter.getInstance(SyncDataActivity.this).deleteUpSellByRestaurantId(restaurantId);
								for (UpSell us : upSells)
								{
									DbAdapter.getInstance(SyncDataActivity.this).insertUpSell(us);
								}
								
								boolean isSpecialOffer = data.getBoolean("textSpecialOffer");
								AppInstance.getInstance().setSpecialOffer(isSpecialOffer);
								
								break;
							default:
								break;
							}
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
						
						// Closed before the counter advances, so every step leaves the database
						// closed.
						DbAdapter.getInstance(SyncDataActivity.this).close();
				        
				        publishProgress();

				        // The counter advances only after a handled response, which keeps the
				        // saved position at the first unfinished step.
				        currentApiIndex++;
				        
				        if (currentApiIndex % 10 == 0) // Has new restaurant Id
				        {
				        	// After a restaurant's tenth step the features map is saved, so an
				        	// interrupted run keeps the features fetched for restaurants that
				        	// finished.
				        	SharedPreferences.Editor editor = prefs.edit();
							editor.putString("CommunityRestaurantGeneralFeatures", communityRestaurantGF.toString());
							editor.commit();	
				        }
					}
				}
				else
				{
					// Steps without a request still add 10 units to the progress.
					publishProgress();
            
					currentApiIndex++;
				}
				
				// Stops once step 9 of the last restaurant has run; the loop condition checks the
				// same bound.
				if (currentApiIndex >= communityRestaurants.size() * 10)
				{
					break;
				}
			}	

			return true;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			// With 2 restaurants, after 15 steps the progress is 150 and the label shows 150 / 2 =
			// 75%.
			pb.setProgress(pb.getProgress() + progressIncrement);
			txtPercent.setText((pb.getProgress() / communityRestaurants.size()) + "%");
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (result)
			{
				// Reset so that onDestroy, which runs after finish below, saves 0 and the next
				// supermarket sync starts from the beginning.
				currentApiIndex = 0;
				SharedPreferences.Editor editor = prefs.edit();
				
				// The completion flag depends on the kind of sync: other supermarket, supermarket,
				// or isSyncCompleted when neither supermarket flag is set.
				if (getIntent().getBooleanExtra("isOtherSupermarket", false))
				{
					editor.putBoolean("CommunityIsSyncOtherSupermarket", true);
					editor.putInt("CommunityLastAPIOtherSupermarket", 0);
				}
				else
				{
					if (getIntent().getBooleanExtra("isSupermarket", false))
					{
						editor.putBoolean("CommunityIsSyncSupermarket", true);
						editor.putInt("CommunityLastAPIProcessing", 0);
					}
					else
					{
						editor.putBoolean("isSyncCompleted", true);						
					}
				}
					
					editor.putString("CommunityRestaurantGeneralFeatures", communityRestaurantGF.toString());
					editor.commit();

					// Asks open menu screens to reload through a local broadcast.
					if (getIntent().getBooleanExtra("reloadMenuAfterSync", false))
					{
						MyActivity.sendLocalBroadcast(SyncDataActivity.this, "MESSAGE_RECEIVED_ACTION", "reloadMenuAfterSync", "");
					}
					
					// Callers that return to the menu just finish; the others open
					// TabFragmentActivity first.
					if (!getIntent().getBooleanExtra("isBackToMenu", false))
					{
						Intent intent = new Intent(SyncDataActivity.this, TabFragmentActivity.class);
						startActivity(intent);
					}
					
					finish();
			}
			else
			{
				// On failure the activity stays open, and the counter keeps the failed step for
				// onDestroy to save.
				showAlertDialog(getString(R.string.Error), getString(R.string.ErrorGettingDataFromServer));
			}
		}
	}
	
	@Override
	public void  onBackPressed() {
		return;
	}
	
	@Override
	protected void onDestroy() {
		if (api != null)
		{
			// cancel(true) asks for the running task to be interrupted.
			api.cancel(true);
		}
		
		// The counter is saved only for the two supermarket kinds, so the next full sync of that
		// kind resumes; other runs keep no position.
		if (getIntent().getBooleanExtra("isOtherSupermarket", false))
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("CommunityLastAPIOtherSupermarket", currentApiIndex);
			editor.commit();
		}
		else
		{
			if (getIntent().getBooleanExtra("isSupermarket", false))
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("CommunityLastAPIProcessing", currentApiIndex);
				editor.commit();
			}
		}

		super.onDestroy();
	}
}
