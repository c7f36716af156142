/*
 * Decides where the app starts and lets the user pick an app language. If a language id is already
 * stored and the screen was not opened to change language, it forwards to TabFragmentActivity,
 * SyncDataActivity or GuideActivity based on the stored customer info and sync flag, then
 * finishes. Otherwise it shows a language list, taken from JSON cached in prefs or fetched from
 * the server. A fetch starts a chain of tasks: languages, then community settings, restaurants,
 * hotels, payment methods and districts (saved to prefs and DbAdapter), then the logo download. A
 * GCM registration id is requested on its own if none is stored.
 */
package com.lorlanix.deliva.community.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.District;
import com.lorlanix.deliva.community.model.Hotel;
import com.lorlanix.deliva.community.model.LanguageItem;
import com.lorlanix.deliva.community.model.PaymentMethod;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.NetworkUtility;
import com.lorlanix.deliva.community.utilities.StringUtilities;
import com.lorlanix.deliva.community.viewadapter.LanguageAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectLanguageActivity extends MyActivity {
	private Button btnMyOrder;

	private ListView listLanguage;
	private TextView txtTitle;

	/**
	 * Filled from the cached JSON or by GetAppLanguageAsyncTask; SaveCommunityLogoAsyncTask reads
	 * its size to decide on automatic selection.
	 */
	private ArrayList<LanguageItem> languages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The isChangeLanguage extra forces the list to show even when a language id is already
		// stored.
		if (prefs.contains("CommunityAppLanguageId") && !getIntent().getBooleanExtra("isChangeLanguage", false)) {
			// A non-empty customerInfo string selects the tab or sync screen; without it the user
			// goes to GuideActivity.
			if (prefs.contains("customerInfo") && !prefs.getString("customerInfo", "").equals("")) {
				if (prefs.contains("isSyncCompleted") && prefs.getBoolean("isSyncCompleted", false)) {
					Intent intent = new Intent(this, TabFragmentActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, SyncDataActivity.class);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(this, GuideActivity.class);
				startActivity(intent);
			}

			// Finishing removes this screen from the back stack, so Back does not return to it
			// after the redirect.
			finish();
		} else {
			setContentView(R.layout.change_language_tab2);

			txtTitle = (TextView) findViewById(R.id.txt_title);

			btnMyOrder = (Button) findViewById(R.id.btn_my_orders);
			btnMyOrder.setVisibility(View.GONE);

			txtTitle.setText(getString(R.string.selectLanguage));

			listLanguage = (ListView) findViewById(R.id.list_language);

			// Only the fetch path runs the restaurant and logo chain; with cached languages the
			// list is shown straight away and nothing is selected automatically.
			if (prefs.getString("CommnunityAppLanguages", "").equals("")) {
				if (NetworkUtility.hasConnection(this)) {
					new GetAppLanguageAsyncTask().execute();
				} else {
					showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
				}
			} else {
				JSONObject object = null;

				// A parse failure is only printed, which leaves object null before it is parsed
				// into languages.
				try {
					object = new JSONObject(prefs.getString("CommnunityAppLanguages", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				languages = JSONParser.parseJSONObjectToLanguage(object);
				LanguageAdapter adapter = new LanguageAdapter(this, R.layout.menu_language_item, languages);
				listLanguage.setAdapter(adapter);
			}

			// Registration runs alongside the language loading and only writes its result to
			// prefs.
			if ( !prefs.contains("CommunityRegId") || prefs.getString("CommunityRegId", "").equals("") ) {
				if (NetworkUtility.hasConnection(this)) {
					new GetRegIdAsyncTask().execute();
				} else {
					showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
				}
			} 

			listLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The item comes from the adapter rather than from the languages field, so it
					// matches the row that was tapped.
					LanguageItem item = (LanguageItem) parent.getAdapter().getItem(position);
					setAppLanguageId(item.getLanguageCode());
					// The broadcast carries the new language id as a string; the id is saved right
					// after it.
					sendLocalBroadcast(SelectLanguageActivity.this, "MESSAGE_RECEIVED_ACTION", "CHANGE_LANGUAGE", String.valueOf(item.getLanguageId()));
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("CommunityAppLanguageId", item.getLanguageId());
					editor.commit();

					// When the screen was opened to change language, Back returns to the caller;
					// on first run the flow moves on to GuideActivity.
					if (getIntent().getBooleanExtra("isChangeLanguage", false)) {
						onBackPressed();
					} else {
						Intent intent = new Intent(SelectLanguageActivity.this, GuideActivity.class);
						startActivity(intent);
						finish();
					}
				}
			});
		}
	}

	/**
	 * Fetches the language list; on success it caches the JSON, fills the list and starts
	 * GetListCommunityRestaurants, leaving the progress dialog open for that task.
	 */
	class GetAppLanguageAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private String msg = "";
		private JSONObject object;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgressDialog(getString(R.string.Loading));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isSuccess = false;

			JSONObject param = new JSONObject();

			try {
				param.put("communityId", 3);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			object = JSONParser.executePOSTGetJSONObject("https://app.service.example/api/restaurant/DelivaGetCommunityAppLanguages", param);

			if (object != null) {
				try {
					// Error code 0 means success. Any other code is looked up as a string resource
					// named "errorCode" plus the number, so code 12 reads R.string.errorCode12 if
					// it exists; otherwise msg stays empty. A missing errorStatus throws
					// JSONException, which leaves isSuccess false.
					int errorCode = object.getJSONObject("errorStatus").getInt("errorCode");
					if (errorCode == 0) {
						isSuccess = true;
					} else {
						if (getResources().getIdentifier("errorCode" + errorCode, "string", getPackageName()) != 0) {
							msg = getString(getResources().getIdentifier("errorCode" + errorCode, "string", getPackageName()));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null response means the request itself failed, as opposed to a server error
				// code.
				msg = getString(R.string.ErrorGettingDataFromServer);
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The dialog is dismissed only on failure here; on success the next task in the chain
			// dismisses it.
			if ( !result ) {
				dismissProgressDialog();
				showAlertDialog(getString(R.string.Error), msg);
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				// Caching the raw response lets later launches skip this request.
				editor.putString("CommnunityAppLanguages", object.toString());
				editor.commit();

				txtTitle.setText(getString(R.string.selectLanguage));

				languages = JSONParser.parseJSONObjectToLanguage(object);
				LanguageAdapter adapter = new LanguageAdapter(SelectLanguageActivity.this, R.layout.menu_language_item, languages);
				listLanguage.setAdapter(adapter);

				if (NetworkUtility.hasConnection(SelectLanguageActivity.this)) {
					new GetListCommunityRestaurants().execute();
				} else {
					dismissProgressDialog();
					showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
				}
			}
		}
	}

	/**
	 * Loads the community settings, restaurants, hotels, payment methods and districts. It writes
	 * scalar settings to prefs and lists to DbAdapter, then starts the logo download.
	 */
	class GetListCommunityRestaurants extends AsyncTask<Void, Void, Boolean> {
		private String msg = "";

		private JSONObject object;
		private JSONObject districtsObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Results from any earlier run are cleared before the new request.
			object = null;
			districtsObject = null;

			showProgressDialog(getString(R.string.Loading));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isSuccess = false;

			// Converts the raw offset in milliseconds to whole hours with integer division, so
			// UTC+5:30 (19800000 ms) becomes 5. Daylight saving is not included in a raw offset.
			int zoneOffset = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);

			JSONObject param = new JSONObject();

			try {
				param.put("communityId", 3);
				param.put("zoneOffset", zoneOffset);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			object = JSONParser.executePOSTGetJSONObject("https://app.service.example/api/restaurant/DelivaGetCommunityRestaurants", param);

			if (object != null) {
				try {
					int errorCode = object.getJSONObject("errorStatus").getInt("errorCode");
					if (errorCode == 0) {
						// On first run no language has been picked yet, so the default 0 is sent.
						int appLangId = prefs.getInt("CommunityAppLanguageId", 0);
						List<NameValuePair> par = new ArrayList<NameValuePair>();
						par.add(new BasicNameValuePair("cityId", String.valueOf(object.getInt("cityId"))));
						par.add(new BasicNameValuePair("langId", String.valueOf(appLangId)));
						// The districts request runs here on the background thread because it
						// depends on the cityId from the restaurants response.
						districtsObject = JSONParser.executeGETGetJSONObject("https://app.service.example/api/restaurant/getDistricts", par);
						isSuccess = true;
					} else {
						if (getResources().getIdentifier("errorCode" + errorCode, "string", getPackageName()) != 0) {
							msg = getString(getResources().getIdentifier("errorCode" + errorCode, "string", getPackageName()));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				msg = getString(R.string.ErrorGettingDataFromServer);
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if ( !result ) {
				dismissProgressDialog();
				showAlertDialog(getString(R.string.Error), msg);
			} else {
				try {
					// These getters throw JSONException when a field is missing or mistyped; the
					// catch at the end dismisses the dialog and shows a generic server error.
					int ccDiscount 		= object.getInt("CCDiscount");
					int countryId 		= object.getInt("countryId");
					int cityId 			= object.getInt("cityId");
					int districtId 		= object.getInt("districtId");
					double minOrder 	= object.getDouble("minOrder");
					int numOfDecimal 	= 0;
					boolean isForTourist= object.getBoolean("isForTourist");

					// The decimal count and currency symbol are optional and fall back to 0 and
					// "".
					if (object.has("numOfDecimal") && !object.isNull("numOfDecimal")) {
						numOfDecimal = object.getInt("numOfDecimal");
					}

					String currencySymbol = "";
					if (object.has("currencySymbol") && !object.isNull("currencySymbol")) {
						currencySymbol = object.getString("currencySymbol");
					}

					// Restricted hotel or district ids, joined with "###"
					String restrictedAddress = "";

					// Tourist communities restrict by hotel and also store the full hotel list;
					// other communities restrict by district. In both cases, ids 4, 7 and 9 become
					// "4###7###9".
					if (isForTourist) {
						ArrayList<Hotel> hotels = JSONParser.parseJSONArrayToHotels(object.getJSONArray("restrictedHotels"));

						for (Hotel hotel : hotels) {
							if (restrictedAddress.equals("")) {
								restrictedAddress += hotel.getId();
							} else {
								restrictedAddress += "###" + hotel.getId();
							}
						}

						hotels = JSONParser.parseJSONArrayToHotels(object.getJSONArray("hotels"));

						// Hotels are upserted between open and close: updated if present, inserted
						// otherwise.
						DbAdapter.getInstance(SelectLanguageActivity.this).open();

						for (Hotel hotel : hotels) {
							if (DbAdapter.getInstance(SelectLanguageActivity.this).isHotelExist(hotel)) {
								DbAdapter.getInstance(SelectLanguageActivity.this).updateHotel(hotel);
							} else {
								DbAdapter.getInstance(SelectLanguageActivity.this).insertHotel(hotel);
							}
						}

						DbAdapter.getInstance(SelectLanguageActivity.this).close();
					} else {
						ArrayList<District> districts = JSONParser.parseJSONArrayToRestrictedDistrict(object.getJSONArray("restrictedDistricts"));

						for (District district : districts) {
							if (restrictedAddress.equals("")) {
								restrictedAddress += district.getId();
							} else {
								restrictedAddress += "###" + district.getId();
							}
						}
					}

					String coverPhoto 		= object.getString("coverPhoto");
					String newsCoverPhoto 	= object.getString("newsCoverPhoto");
					String communityLogo 	= object.getString("communityLogo");
					SharedPreferences.Editor editor = prefs.edit();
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

					// A second database session covers restaurants, payment methods and districts
					// together.
					DbAdapter.getInstance(SelectLanguageActivity.this).open();

					ArrayList<CommunityRestaurants> communityRestaurants = JSONParser.parseJSONObjectToCommunityRestaurants(object);
					for (int i=0; i<communityRestaurants.size(); i++) {
						CommunityRestaurants cr = communityRestaurants.get(i);

						// Restaurants are upserted by existence check, so repeated syncs update
						// rows already stored.
						if ( !DbAdapter.getInstance(SelectLanguageActivity.this).isCommunityRestaurantExist(cr) ) {
							DbAdapter.getInstance(SelectLanguageActivity.this).insertCommunityRestaurant(cr);
						} else {
							DbAdapter.getInstance(SelectLanguageActivity.this).updateCommunityRestaurant(cr);
						}
					}

					ArrayList<PaymentMethod> pms = JSONParser.parseJSONObjectToPaymentMethod(object);
					for (int i=0; i<pms.size(); i++) {
						PaymentMethod pm = pms.get(i);
						// Payment methods and districts are inserted without an existence check.
						DbAdapter.getInstance(SelectLanguageActivity.this).insertPaymentMethod(pm);
					}

					ArrayList<District> districts = JSONParser.parseJSONObjectToDistrict(districtsObject);
					if (districts.size() > 0) {
						for (int i=0; i<districts.size(); i++) {
							District district = districts.get(i);
							DbAdapter.getInstance(SelectLanguageActivity.this).insertDistrict(district);
						}
					}

					DbAdapter.getInstance(SelectLanguageActivity.this).close();

					if (NetworkUtility.hasConnection(SelectLanguageActivity.this)) {
						// The logo URL is the only argument, so it is saved as logo0.png.
						new SaveCommunityLogoAsyncTask().execute(object.getString("communityLogo"));
					} else {
						dismissProgressDialog();
						showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismissProgressDialog();
					showAlertDialog(getString(R.string.Error), getString(R.string.ErrorGettingDataFromServer));
				}
			}
		}
	}

	/**
	 * Writes each URL argument i to <external storage>/<app_image_dir>/logo<i>.png, overwriting
	 * any earlier file. Null or empty entries are skipped but still use up their index; nothing is
	 * saved while external storage is not mounted. One IOException ends the whole loop.
	 */
	class SaveCommunityLogoAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.Loading));
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				for (int i=0; i<params.length; i++) {
					if ( !StringUtilities.isStringIsNullOrEmpty(params[i]) ) {
						URL url = new URL(params[i]);
						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						// 30-second connect and read timeouts stop a stalled download from holding
						// the progress dialog indefinitely.
						urlConnection.setConnectTimeout(30000);
						urlConnection.setReadTimeout(30000);
						urlConnection.setInstanceFollowRedirects(true);

						File path = null;  

						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							path = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_image_dir));
						} else {
							// No external storage to save the logo in
							continue;
						}

						if (!path.exists()) path.mkdirs();

						File file = new File(path, "logo" + i + ".png");

						// The output file is created before the input stream is opened and is
						// overwritten on each run.
						FileOutputStream fileOutput = new FileOutputStream(file);
						InputStream inputStream = urlConnection.getInputStream();
						int bufferLength = 0;

						byte[] buffer = new byte[1024];

						// read returns -1 at end of stream, which ends the copy; each chunk writes
						// only the bytes actually read.
						while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
							fileOutput.write(buffer, 0, bufferLength);
						}

						fileOutput.close();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// This is the end of the fetch chain, so the dialog opened by the earlier tasks is
			// closed here.
			dismissProgressDialog();

			// With only one language available, select it automatically
			if (languages.size() == 1) {
				// languages was set by GetAppLanguageAsyncTask before this chain started. Unlike a
				// list click, no change broadcast is sent here.
				setAppLanguageId(languages.get(0).getLanguageCode());
				// The id is saved just as a list click would save it, so the next launch takes the
				// redirect branch in onCreate.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("CommunityAppLanguageId", languages.get(0).getLanguageId());
				editor.commit();

				Intent intent = new Intent(SelectLanguageActivity.this, GuideActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Obtains a GCM registration id on a background thread and stores it in prefs on success.
	 */
	class GetRegIdAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private GoogleCloudMessaging gcm;
		private String regId = "";
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isSuccess = false;
			try {
				// The instance is created once for each task object; each new execution creates a
				// new task.
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(SelectLanguageActivity.this);
				}

				regId = gcm.register("YOUR_GCM_SENDER_ID");
				msg = "Device registered";

				isSuccess = true;
			} catch (IOException ex) {
				msg = "Error: " + ex.getMessage();
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Only a successful registration is stored; on failure CommunityRegId stays missing or
			// empty, so the next onCreate of this screen tries again.
			if (result) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("CommunityRegId", regId);
				editor.commit();
			}

			// Both the success text and the error text go only to the debug log.
			Log.d("Deliva", msg);
		}
	}
}
