/*
 * Sends requests to the backend over HTTP and turns its JSON replies into the app's model objects.
 * Three request helpers send a form POST, a JSON POST or a query-string GET, and return the parsed
 * reply as a JSONObject or null. Callers pass that object, or an array taken from it, to one of
 * the static parse methods. Each parser reads fixed keys, turns JSON booleans into 1/0 ints or
 * defaults where the model needs them, and catches JSONException itself. As a result, a list
 * parser returns whatever it built before the bad entry, and a single-object parser returns null.
 * The order parsers also read cached community restaurant features from the SharedPreferences held
 * by MyActivity or MyFragmentActivity, so those preferences must be set up before they run.
 */
package com.lorlanix.deliva.community.utilities;

import android.content.SharedPreferences;
import android.util.Log;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.model.City;
import com.lorlanix.deliva.community.model.CollectionOffer;
import com.lorlanix.deliva.community.model.ComboBuilder;
import com.lorlanix.deliva.community.model.ComboCategory;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.CreditOption;
import com.lorlanix.deliva.community.model.District;
import com.lorlanix.deliva.community.model.EmailItem;
import com.lorlanix.deliva.community.model.Hotel;
import com.lorlanix.deliva.community.model.HowCookedQuestions;
import com.lorlanix.deliva.community.model.IndividualOffer;
import com.lorlanix.deliva.community.model.Information;
import com.lorlanix.deliva.community.model.LanguageItem;
import com.lorlanix.deliva.community.model.MenuCategory;
import com.lorlanix.deliva.community.model.MenuCategoryLanguage;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.MenuItemLanguage;
import com.lorlanix.deliva.community.model.News;
import com.lorlanix.deliva.community.model.Order;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.model.PaymentMethod;
import com.lorlanix.deliva.community.model.PointsRestrictionSetting;
import com.lorlanix.deliva.community.model.PromosBenefit;
import com.lorlanix.deliva.community.model.RestaurantGeneralFeatures;
import com.lorlanix.deliva.community.model.TransactionHistory;
import com.lorlanix.deliva.community.model.UpSell;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.model.ZoneFee;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and every method is static; the only outside state it touches is those preferences
 * and the AppInstance countries map.
 */
public class JSONParser {

	/**
	 * Sends params as a UTF-8 form-encoded body and parses the reply. Only a 200 status gives a
	 * result. Any other status, a network or protocol error, or a body that is not a JSON object
	 * gives null, so callers must check for null. A null params list throws a NullPointerException
	 * at the log call, and that exception is not caught here.
	 */
	public static JSONObject executePOSTGetJSONObject(String url, List<NameValuePair> params) {
		try {
			Log.d("Deliva", "REQ: " + url + " " + params.toString());
			// No timeout is set on these parameters, so the client keeps the library's defaults.
			HttpParams httpParameters = new BasicHttpParams();
			// A new client is built for each call; nothing is shared between requests.
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost(url);
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(ent);
			HttpResponse responsePOST = client.execute(post);
			// For any other status the entity is not read, and control falls through to the null
			// return.
			if (responsePOST.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = responsePOST.getEntity();
				// UTF-8 is used only when the response itself names no charset, as in the JSON POST
				// below.
				String rs = EntityUtils.toString(entity, "UTF-8");
				Log.d("Deliva", "RES: " + rs);
				// A body that is valid JSON but is an array rather than an object throws here and
				// ends in the JSONException catch.
				return new JSONObject(rs);
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached both for a non-200 status and for every caught failure, so null does not tell
		// the caller which one happened.
		return null;
	}

	/**
	 * Posts the given JSON object as the request body and parses the response.
	 * @param url
	 * @param jsonObject
	 * @return the response as a JSON object, or null on failure
	 */
	public static JSONObject executePOSTGetJSONObject(String url, JSONObject jsonObject) {
		try {
			Log.d("Deliva", "REQ: " + url + " " + jsonObject.toString());
			HttpParams httpParameters = new BasicHttpParams();
			HttpPost post = new HttpPost(url);
			// These headers tell the server to read the body as JSON and to answer in JSON, unlike
			// the form-encoded helper above.
			post.setHeader("Accept", "application/json");
			post.setHeader("Content-type", "application/json");
			// The body is the compact text from JSONObject.toString(), encoded as UTF-8 bytes.
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			post.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(post);
			// Same rule as the form POST: only 200 is parsed, and everything else returns null.
			if (response.getStatusLine().getStatusCode() == 200) {
				String rs = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.d("Deliva", "RES: " + rs);
				return new JSONObject(rs);
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Appends the URL-encoded params to the URL as a query string and parses the body that comes
	 * back. The status code is not examined, so any body that parses as a JSON object is returned
	 * whatever the status. A body that is not a JSON object, or any I/O failure, gives null.
	 */
	public static JSONObject executeGETGetJSONObject(String url, List<NameValuePair> params) {
		try {
			Log.d("Deliva", "REQ: " + url + " " + params.toString());
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeOutConnection = 3000;
			// The 3000 ms limit applies only to opening the connection; reading the reply is not
			// bounded by it.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConnection);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			String paramString = URLEncodedUtils.format(params, "UTF-8");
			// With an empty list the URL ends in a bare '?'. With params a=1 and b=x y it becomes
			// base?a=1&b=x+y, because form encoding writes a space as '+'.
			url += "?" + paramString;
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream is = httpEntity.getContent();
			// The body is decoded as UTF-8 whatever charset the response declares. The 8-character
			// buffer affects only read speed, not the result.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each line gets a trailing newline, so line breaks in the body become \n. The
				// JSON parser treats them as whitespace.
				sb.append(line + "\n");
			}
			is.close();
			Log.d("Deliva", "RES: " + sb.toString());
			return new JSONObject(sb.toString());
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds one MenuCategory per entry of menuCategories, all stamped with the top-level
	 * restaurantID. If any entry lacks a required key, the loop stops and the categories built so
	 * far are returned.
	 */
	public static ArrayList<MenuCategory> parseJSONObjectToMenuCategory(JSONObject jsonObject) {
		ArrayList<MenuCategory> listCategory = new ArrayList<MenuCategory>();
		try {
			// The key here is restaurantID, while the item parser reads restaurantId. JSON keys
			// are case-sensitive, so each parser depends on its own spelling.
			int restaurantId = jsonObject.getInt("restaurantID");
			JSONArray menuCategories = jsonObject.getJSONArray("menuCategories");
			if (menuCategories != null) {
				for (int i = 0; i < menuCategories.length(); i++) {
					JSONObject menuCategory = menuCategories.getJSONObject(i);
					// isVisible, isRootCategory and isActive are required and become 1 or 0. A
					// missing one throws and ends the parse.
					int isVisible = 0;
					if (menuCategory.getBoolean("isVisible")) {
						isVisible = 1;
					}
					int id = 0;
					int menuCategoryId = menuCategory.getInt("menuCategoryID");
					int parentCategoryId = menuCategory.getInt("parentCategoryId");
					int menuCategoryType = menuCategory.getInt("menuCategoryType");
					String name = menuCategory.getString("name");
					int isRootCategory = 0;
					if (menuCategory.getBoolean("isRootCategory")) {
						isRootCategory = 1;
					}
					int isActive = 0;
					if (menuCategory.getBoolean("isActive")) {
						isActive = 1;
					}
					String lastUpdatedDateTime = menuCategory.getString("lastUpdatedDateTime");
					int priceFormat = menuCategory.getInt("priceFormat");
					float price = 0;
					// isNull is true both for an absent key and for JSON null, so either case
					// leaves price at 0. The same holds for isDisableEOrdering below.
					if (!menuCategory.isNull("price")) {
						price = (float) menuCategory.getDouble("price");
					}
					int isDisableEOrdering = 0;
					if (!menuCategory.isNull("isDisableEOrdering")) {
						if (menuCategory.getBoolean("isDisableEOrdering")) {
							isDisableEOrdering = 1;
						}
					}

					String normalImage = menuCategory.getString("normalImage");
					// The first two arguments are passed as 0; neither is taken from the reply.
					MenuCategory mc = new MenuCategory(id, 0, menuCategoryId, restaurantId, parentCategoryId, menuCategoryType, name, isRootCategory,
							isActive, lastUpdatedDateTime, priceFormat, price, isVisible, isDisableEOrdering);
					// The image is set after construction because the constructor call here takes
					// no image argument.
					mc.setNormalImage(normalImage);
					listCategory.add(mc);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returned even after a failure, so an empty list can mean either no categories or a bad
		// first entry.
		return listCategory;
	}

	/**
	 * Maps each entry of menuCategoryLanguages to a MenuCategoryLanguage. The local id and
	 * isLangCompleted are always passed as 0. A bad entry stops the loop and keeps the earlier
	 * translations.
	 */
	public static ArrayList<MenuCategoryLanguage> parseJSONObjectToMenuCategoryLanguage(JSONObject jsonObject) {
		ArrayList<MenuCategoryLanguage> mcls = new ArrayList<MenuCategoryLanguage>();
		try {
			JSONArray menuCategoryLanguages = jsonObject.getJSONArray("menuCategoryLanguages");
			if (menuCategoryLanguages != null) {
				for (int i = 0; i < menuCategoryLanguages.length(); i++) {
					JSONObject menuCategoryLanguage = menuCategoryLanguages.getJSONObject(i);
					int menuCategoryLanguageId = 0;
					// Unlike the category parser, the category id key here is menuCategoryId, with
					// a lower-case d.
					int menuCategoryId = menuCategoryLanguage.getInt("menuCategoryId");
					int appLanguageId = menuCategoryLanguage.getInt("appLanguageId");
					String menuCategoryName = menuCategoryLanguage.getString("menuCategoryName");
					int isLangCompleted = 0;
					String lastUpdatedDateTime = menuCategoryLanguage.getString("lastUpdatedDateTime");
					MenuCategoryLanguage mcl = new MenuCategoryLanguage(menuCategoryLanguageId, menuCategoryId, appLanguageId, menuCategoryName,
							isLangCompleted, lastUpdatedDateTime);
					mcls.add(mcl);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mcls;
	}

	/**
	 * Builds one MenuItem per entry of menuItems using the top-level restaurantId. Fields the
	 * reply does not carry (local id, comment, isRecommended, isPopular, isFavorite) start as 0 or
	 * empty. isActive must be present. Every other flag becomes 0 when it is missing, null or
	 * false, and 1 only when it is true.
	 */
	public static ArrayList<MenuItem> parseJSONObjectToMenuItem(JSONObject jsonObject) {
		ArrayList<MenuItem> mis = new ArrayList<MenuItem>();
		try {
			int restaurantId = jsonObject.getInt("restaurantId");
			JSONArray menuItems = jsonObject.getJSONArray("menuItems");
			if (menuItems != null) {
				for (int i = 0; i < menuItems.length(); i++) {
					JSONObject menuItem = menuItems.getJSONObject(i);
					// limitAmount, menuItemId, menuCategoryId, pricingFormat, name, description,
					// image and languages are required. Any of them missing stops the parse and
					// returns only the items already added.
					int limitAmount = menuItem.getInt("limitAmount");
					int isOnOfferScreen = 0;
					if (!menuItem.isNull("isOnOfferScreen")) {
						if (menuItem.getBoolean("isOnOfferScreen")) {
							isOnOfferScreen = 1;
						}
					}
					int id = 0;
					String comment = "";
					int isRecommended = 0;
					int isPopular = 0;
					int isFavorite = 0;
					int menuItemId = menuItem.getInt("menuItemId");
					int menuCategoryId = menuItem.getInt("menuCategoryId");
					int isActive = 0;
					if (menuItem.getBoolean("isActive")) {
						isActive = 1;
					}
					float price = 0;
					if (!menuItem.isNull("price")) {
						price = (float) menuItem.getDouble("price");
					}
					String lastUpdatedDateTime = menuItem.getString("lastUpdatedDateTime");
					int isAlcoholic = 0;
					// The keys isDeilvaAlcoholic, isDeilvaPork and isDeilvaBeef are read with
					// exactly that spelling. A reply that uses any other spelling leaves the flag
					// at 0 without an error.
					if (!menuItem.isNull("isDeilvaAlcoholic")) {
						if (menuItem.getBoolean("isDeilvaAlcoholic")) {
							isAlcoholic = 1;
						}
					}
					int isMeat = 0;
					if (!menuItem.isNull("isMeat")) {
						if (menuItem.getBoolean("isMeat")) {
							isMeat = 1;
						}
					}

					int isPork = 0;
					if (!menuItem.isNull("isDeilvaPork")) {
						if (menuItem.getBoolean("isDeilvaPork")) {
							isPork = 1;
						}
					}

					int isBeef = 0;
					if (!menuItem.isNull("isDeilvaBeef")) {
						if (menuItem.getBoolean("isDeilvaBeef")) {
							isBeef = 1;
						}
					}

					int isSpicy = 0;
					if (!menuItem.isNull("isSpicy")) {
						if (menuItem.getBoolean("isSpicy")) {
							isSpicy = 1;
						}
					}
					int pricingFormat = menuItem.getInt("pricingFormat");

					int isVegetarian = 0;
					if (!menuItem.isNull("isVegetarian")) {
						if (menuItem.getBoolean("isVegetarian")) {
							isVegetarian = 1;
						}
					}

					int isOrganic = 0;
					if (!menuItem.isNull("isOrganic")) {
						if (menuItem.getBoolean("isOrganic")) {
							isOrganic = 1;
						}
					}

					int isGlutenFree = 0;
					if (!menuItem.isNull("isGlutenFree")) {
						if (menuItem.getBoolean("isGlutenFree")) {
							isGlutenFree = 1;
						}
					}

					String name = menuItem.getString("name");
					String description = menuItem.getString("description");
					int isDisableEOrdering = 0;
					if (!menuItem.isNull("isDisableEOrdering")) {
						if (menuItem.getBoolean("isDisableEOrdering")) {
							isDisableEOrdering = 1;
						}
					}

					// Items take their image from the key image, whereas categories use
					// normalImage.
					String normalImage = menuItem.getString("image");

					// The languages array is stored on the item as its JSON text instead of being
					// parsed here. A missing languages key throws.
					String menuItemLanguages = menuItem.getJSONArray("languages").toString();

					int isNuts = 0;
					// For this group of optional flags, absent, null and false all leave 0; only
					// true sets 1.
					if (menuItem.has("isNuts") && !menuItem.isNull("isNuts")) {
						if (menuItem.getBoolean("isNuts")) {
							isNuts = 1;
						}
					}

					int isDairy = 0;
					if (menuItem.has("isDairy") && !menuItem.isNull("isDairy")) {
						if (menuItem.getBoolean("isDairy")) {
							isDairy = 1;
						}
					}

					int isHealthy = 0;
					if (menuItem.has("isHealthy") && !menuItem.isNull("isHealthy")) {
						if (menuItem.getBoolean("isHealthy")) {
							isHealthy = 1;
						}
					}

					int isSoy = 0;
					if (menuItem.has("isSoy") && !menuItem.isNull("isSoy")) {
						if (menuItem.getBoolean("isSoy")) {
							isSoy = 1;
						}
					}

					int isDiet = 0;
					if (menuItem.has("isDiet") && !menuItem.isNull("isDiet")) {
						if (menuItem.getBoolean("isDiet")) {
							isDiet = 1;
						}
					}

					int isSpecial = 0;
					if (menuItem.has("isSpecial") && !menuItem.isNull("isSpecial")) {
						if (menuItem.getBoolean("isSpecial")) {
							isSpecial = 1;
						}
					}

					int isShellfish = 0;
					if (menuItem.has("isShellfish") && !menuItem.isNull("isShellfish")) {
						if (menuItem.getBoolean("isShellfish")) {
							isShellfish = 1;
						}
					}

					int isEggs = 0;
					if (menuItem.has("isEggs") && !menuItem.isNull("isEggs")) {
						if (menuItem.getBoolean("isEggs")) {
							isEggs = 1;
						}
					}

					int isCombo = 0;
					if (menuItem.has("isCombo") && !menuItem.isNull("isCombo")) {
						if (menuItem.getBoolean("isCombo")) {
							isCombo = 1;
						}
					}

					int isAddOn = 0;
					if (menuItem.has("isAddOn") && !menuItem.isNull("isAddOn")) {
						if (menuItem.getBoolean("isAddOn")) {
							isAddOn = 1;
						}
					}

					// The argument order must match the MenuItem constructor exactly. Most
					// neighbouring arguments are ints, so swapping two of them still compiles but
					// assigns the wrong flags.
					MenuItem mi = new MenuItem(limitAmount, isOnOfferScreen, id, comment, isRecommended, isPopular, isFavorite, menuItemId,
							menuCategoryId, restaurantId, isActive, price, lastUpdatedDateTime, isAlcoholic, isMeat, isPork, isBeef, isSpicy,
							pricingFormat, isVegetarian, isOrganic, isGlutenFree, name, description, isDisableEOrdering, isNuts, isDairy, isHealthy,
							isSoy, isDiet, isSpecial, isShellfish, isEggs, isCombo, isAddOn);
					mi.setNormalImage(normalImage);
					mi.setMenuItemLanguages(menuItemLanguages);
					mis.add(mi);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Like the category parser, this returns a partial list after a failure.
		return mis;
	}

	/**
	 * Converts an array of translation objects. Each must carry appLanguageId, menuItemId, name,
	 * description and lastUpdatedDateTime. The local id, adminUserId and isLangCompleted are
	 * passed as 0. On a bad entry, the translations before it are returned.
	 */
	public static ArrayList<MenuItemLanguage> parseJSONObjectToMenuItemLanguage(JSONArray jsonArray) {
		ArrayList<MenuItemLanguage> mils = new ArrayList<MenuItemLanguage>();

		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject menuItemLanguage = jsonArray.getJSONObject(i);
				int menuItemLanguageId = 0;
				int adminUserId = 0;
				int appLanguageId = menuItemLanguage.getInt("appLanguageId");
				int menuItemId = menuItemLanguage.getInt("menuItemId");
				String name = menuItemLanguage.getString("name");
				String description = menuItemLanguage.getString("description");
				int isLangCompleted = 0;
				String lastUpdatedDateTime = menuItemLanguage.getString("lastUpdatedDateTime");
				MenuItemLanguage mil = new MenuItemLanguage(menuItemLanguageId, adminUserId, appLanguageId, menuItemId, name, description,
						isLangCompleted, lastUpdatedDateTime);
				mils.add(mil);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mils;
	}

	/**
	 * Single-object form of the method above, with the same key rules. It returns null instead of
	 * a partial result when a key is missing.
	 */
	public static MenuItemLanguage parseJSONObjectToMenuItemLanguage(JSONObject menuItemLanguage) {
		MenuItemLanguage mil = null;
		try {
			int menuItemLanguageId = 0;
			int adminUserId = 0;
			int appLanguageId = menuItemLanguage.getInt("appLanguageId");
			int menuItemId = menuItemLanguage.getInt("menuItemId");
			String name = menuItemLanguage.getString("name");
			String description = menuItemLanguage.getString("description");
			int isLangCompleted = 0;
			String lastUpdatedDateTime = menuItemLanguage.getString("lastUpdatedDateTime");
			mil = new MenuItemLanguage(menuItemLanguageId, adminUserId, appLanguageId, menuItemId, name, description, isLangCompleted,
					lastUpdatedDateTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mil;
	}

	/**
	 * Flattens howCookedLanguages into one HowCookedQuestions per question per language, all tied
	 * to the top-level menuItemId and the given restaurantId. userId, leaveOut and editTime start
	 * empty and choice starts at -1 for every question. A language with 3 questions and another
	 * with 2 give 5 entries.
	 */
	public static ArrayList<HowCookedQuestions> parseJSONObjectToHowCookedQuestion(JSONObject jsonObject, int restaurantId) {
		ArrayList<HowCookedQuestions> list = new ArrayList<HowCookedQuestions>();
		try {
			int menuItemId = jsonObject.getInt("menuItemId");
			String userId = "";
			int choice = -1;
			String leaveOut = "";
			String editTime = "";
			JSONArray howCookedLanguages = jsonObject.getJSONArray("howCookedLanguages");
			if (howCookedLanguages != null) {
				for (int i = 0; i < howCookedLanguages.length(); i++) {
					JSONObject howCookedLanguage = howCookedLanguages.getJSONObject(i);
					int appLanguageId = howCookedLanguage.getInt("appLanguageId");
					JSONArray questions = howCookedLanguage.getJSONArray("questions");
					if (questions != null) {
						for (int j = 0; j < questions.length(); j++) {
							int questionId = questions.getJSONObject(j).getInt("questionId");
							String question = questions.getJSONObject(j).getString("question");
							int isLeaveOut = 0;
							// isLeaveOut is required on every question and is stored as 1 or 0.
							if (questions.getJSONObject(j).getBoolean("isLeaveOut")) {
								isLeaveOut = 1;
							}
							String answers = "";
							JSONArray ansArr = questions.getJSONObject(j).getJSONArray("answers");
							// Answers are joined with '#', so ["Rare","Medium","Well done"]
							// becomes Rare#Medium#Well done. An empty answers array gives an empty
							// string. After joining, an answer that itself contains '#' cannot be
							// told apart from two answers.
							for (int k = 0; k < ansArr.length(); k++) {
								// get(k).toString() also accepts numbers or nested values and
								// renders them as text.
								answers += ansArr.get(k).toString();
								if (k < ansArr.length() - 1) {
									answers += "#";
								}
							}
							HowCookedQuestions hc = new HowCookedQuestions(questionId, appLanguageId, isLeaveOut, menuItemId, userId, question,
									answers, choice, leaveOut, editTime, restaurantId);
							list.add(hc);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing key partway through keeps the questions of earlier languages and earlier
		// questions of the current one.
		return list;
	}

	/**
	 * Expands one collection offer into one CollectionOffer row per entry of items. Each row
	 * repeats the offer's limitAmount, image, offerId, name and active flag, and adds that entry's
	 * itemId. Local ids are passed as 0.
	 */
	public static ArrayList<CollectionOffer> parseJSONObjectToCollectionOffer(JSONObject jsonObject, int restaurantId) {
		ArrayList<CollectionOffer> list = new ArrayList<CollectionOffer>();
		try {
			int limitAmount = jsonObject.getInt("limitAmount");
			byte[] imageData = new byte[10];
			String image = jsonObject.getString("image");
			int collectionOfferId = 0;
			int offerId = jsonObject.getInt("offerId");
			String name = jsonObject.getString("name");
			int id = 0;
			int isActive = 0;
			// isActive is optional and defaults to 0 when missing or null.
			if (!jsonObject.isNull("isActive")) {
				if (jsonObject.getBoolean("isActive")) {
					isActive = 1;
				}
			}
			jsonObject.getInt("discount");
			JSONArray items = jsonObject.getJSONArray("items");
			if (items != null) {
				// Every row gets the discount of the first item entry. With an empty items array
				// this read throws, and the result stays empty.
				int discount = items.getJSONObject(0).getInt("discount");
				for (int i = 0; i < items.length(); i++) {
					int itemId = items.getJSONObject(i).getInt("itemId");
					CollectionOffer co = new CollectionOffer(limitAmount, restaurantId, imageData, image, collectionOfferId, offerId, name, id,
							isActive, itemId, discount);
					list.add(co);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Array form of parseJSONObjectToCollectionOffer. It applies the same expansion to each offer
	 * and concatenates the rows, so an offer with 3 items followed by one with 2 gives 5 rows. A
	 * failure keeps every row added before the failing read.
	 */
	public static ArrayList<CollectionOffer> parseJSONArrayToCollectionOffer(JSONArray jsonArray, int restaurantId) {
		ArrayList<CollectionOffer> list = new ArrayList<CollectionOffer>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int limitAmount = jsonObject.getInt("limitAmount");
				byte[] imageData = new byte[10];
				String image = jsonObject.getString("image");
				int collectionOfferId = 0;
				int offerId = jsonObject.getInt("offerId");
				String name = jsonObject.getString("name");
				int id = 0;
				int isActive = 0;
				if (!jsonObject.isNull("isActive")) {
					if (jsonObject.getBoolean("isActive")) {
						isActive = 1;
					}
				}
				jsonObject.getInt("discount");
				JSONArray items = jsonObject.getJSONArray("items");
				if (items != null) {
					// As in the single-offer form, all rows of this offer share the first item's
					// discount.
					int discount = items.getJSONObject(0).getInt("discount");
					for (int j = 0; j < items.length(); j++) {
						int itemId = items.getJSONObject(j).getInt("itemId");
						CollectionOffer co = new CollectionOffer(limitAmount, restaurantId, imageData, image, collectionOfferId, offerId, name,
								id, isActive, itemId, discount);
						list.add(co);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds one IndividualOffer per element. offerId, itemDiscountId, discountNumber,
	 * discountType, image and limitAmount are required. itemBuyId, collectionOfferId and isActive
	 * default to 0 when missing or null.
	 */
	public static ArrayList<IndividualOffer> parseJSONArrayToIndividualOffer(JSONArray jsonArray, int restaurantId) {
		ArrayList<IndividualOffer> list = new ArrayList<IndividualOffer>();
		try {
			// Created once before the loop, so the same array object is passed to every offer
			// built here.
			byte[] imageData = new byte[10];

			for (int i = 0; i < jsonArray.length(); i++) {
				// These defaults are reset at the start of each iteration, so a value from one
				// offer cannot carry over into the next.
				int isActive = 0;
				int itemBuyId = 0;
				int collectionOfferId = 0;
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int offerId = jsonObject.getInt("offerId");
				int itemDiscountId = jsonObject.getInt("itemDiscountId");
				if (!jsonObject.isNull("itemBuyId")) {
					itemBuyId = jsonObject.getInt("itemBuyId");
				}
				if (!jsonObject.isNull("isActive")) {
					if (jsonObject.getBoolean("isActive")) {
						isActive = 1;
					}
				}
				int discountNumber = jsonObject.getInt("discountNumber");
				String discountType = jsonObject.getString("discountType");
				if (!jsonObject.isNull("collectionOfferId")) {
					collectionOfferId = jsonObject.getInt("collectionOfferId");
				}
				String image = jsonObject.getString("image");
				int limitAmount = jsonObject.getInt("limitAmount");
				IndividualOffer io = new IndividualOffer(limitAmount, imageData, image, isActive, offerId, itemDiscountId, itemBuyId,
						discountNumber, discountType, restaurantId, collectionOfferId);
				list.add(io);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Produces one UpSell per entry of items, each carrying the shared upsellOption text and the
	 * given restaurantId. A missing or null upsellOption gives an empty string, and missing or
	 * null items gives an empty list. Each item needs id and upsellPrice, and the price is
	 * narrowed from double to float.
	 */
	public static ArrayList<UpSell> parseJSONObjectToUpSell(JSONObject jsonObject, int restaurantId) {
		ArrayList<UpSell> list = new ArrayList<UpSell>();
		try {
			int upSellId = 0;
			String upSellOption = "";
			if (!jsonObject.isNull("upsellOption")) {
				upSellOption = jsonObject.getString("upsellOption");
			}
			if (!jsonObject.isNull("items")) {
				JSONArray items = jsonObject.getJSONArray("items");
				if (items.length() > 0) {
					for (int i = 0; i < items.length(); i++) {
						int upSellItemId = items.getJSONObject(i).getInt("id");
						float upSellPrice = (float) items.getJSONObject(i).getDouble("upsellPrice");
						UpSell us = new UpSell(upSellId, upSellOption, upSellItemId, restaurantId, upSellPrice);
						list.add(us);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A bad item keeps the upsells added before it.
		return list;
	}

	/**
	 * Builds the restaurant settings object from a flat reply in which most keys start with a
	 * capital letter. Every key read here is required. Any missing or mistyped value makes the
	 * method return null rather than a partial object. businessHoursEmployer is not read from the
	 * reply and is always passed as empty.
	 */
	public static RestaurantGeneralFeatures parseJSONObjectToRestaurantGeneralFeatures(JSONObject jsonObject) {
		try {
			int restaurantId = jsonObject.getInt("restaurantId");
			boolean useImageForMenuItem = jsonObject.getBoolean("useImageForMenuItem");
			String pageLogo = jsonObject.getString("pageLogo");
			int discount = jsonObject.getInt("Discount");
			boolean inHouseDining = jsonObject.getBoolean("InHouseDining");
			boolean ownDeliveries = jsonObject.getBoolean("OwnDeliveries");
			int timeZone = jsonObject.getInt("TimeZone");
			int delivaType = jsonObject.getInt("DelivaType");
			String currentVersion = jsonObject.getString("CurrentVersion");
			String businessHoursOpening = jsonObject.getString("BusinessHoursOpening");
			String businessHoursClosing = jsonObject.getString("BusinessHoursClosing");
			int lastOrderTime = jsonObject.getInt("LastOrderTime");
			String currencySymbol = jsonObject.getString("CurrencySymbol");
			String discountFrom = jsonObject.getString("DiscountFrom");
			String discountTo = jsonObject.getString("DiscountTo");
			int numberOfDecimal = jsonObject.getInt("NumberOfDecimal");
			int avgDeliveryTime = jsonObject.getInt("avgDeliveryTime");
			int avgCookedTime = jsonObject.getInt("avgCookedTime");
			String lastUpdate = jsonObject.getString("lastUpdate");
			int countryId = jsonObject.getInt("CountryID");
			// minOrder and deliveryFee are narrowed to float, so they keep only float precision.
			float minOrder = (float) jsonObject.getDouble("minOrder");
			float deliveryFee = (float) jsonObject.getDouble("deliveryFee");
			String businessHoursEmployer = "";
			String restaurantAddress = jsonObject.getString("restaurantAddress");
			String categoryDescription = jsonObject.getString("CategoryDescription");
			String phone1 = jsonObject.getString("Phone1");
			// BusinessHours is an object keyed by day index as text. The loop asks for keys "0" up
			// to length-1, so the keys must run consecutively from 0. A gap such as
			// {"0":..,"2":..} throws when it asks for "1", and the method returns null.
			HashMap<String, String> businessHours = new HashMap<String, String>();
			JSONObject mBusinessHours = jsonObject.getJSONObject("BusinessHours");
			if (mBusinessHours != null) {
				for (int i = 0; i < mBusinessHours.length(); i++) {
					String key = String.valueOf(i);
					String value = "";
					JSONArray days = mBusinessHours.getJSONArray(key);
					if (days != null) {
						for (int j = 0; j < days.length(); j++) {
							// The entries of one day are joined with ###. For example,
							// {"0":["08:00","22:00"]} stores 0 -> 08:00###22:00, and an empty
							// array stores an empty string.
							value += days.getString(j);
							if (j < days.length() - 1) {
								value += "###";
							}
						}
						businessHours.put(key, value);
					}
				}
			}

			HashMap<String, String> businessHoursCommunity = new HashMap<String, String>();
			// Uses the same encoding and the same consecutive-key rule as BusinessHours, read from
			// the lower-case key businessHoursCommunity.
			JSONObject mBusinessHoursCommunity = jsonObject.getJSONObject("businessHoursCommunity");
			if (mBusinessHoursCommunity != null) {
				for (int i = 0; i < mBusinessHoursCommunity.length(); i++) {
					String key = String.valueOf(i);
					String value = "";
					JSONArray days = mBusinessHoursCommunity.getJSONArray(key);
					if (days != null) {
						for (int j = 0; j < days.length(); j++) {
							value += days.getString(j);
							if (j < days.length() - 1) {
								value += "###";
							}
						}
						businessHoursCommunity.put(key, value);
					}
				}
			}

			return new RestaurantGeneralFeatures(restaurantId, useImageForMenuItem, pageLogo, discount, inHouseDining,
					ownDeliveries, timeZone, delivaType, currentVersion, businessHoursOpening, businessHoursClosing, lastOrderTime, currencySymbol,
					discountFrom, discountTo, numberOfDecimal, avgDeliveryTime, avgCookedTime, lastUpdate, countryId, minOrder, deliveryFee,
					businessHours, businessHoursCommunity, businessHoursEmployer, restaurantAddress, categoryDescription, phone1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only through the catch, so null means some required key was missing or had the
		// wrong type.
		return null;
	}

	/**
	 * Collects the general-feature text for each language into a map keyed by appLanguageId as a
	 * string; for example, id 2 is stored under "2". If two entries share a language id, the later
	 * text replaces the earlier. A failure keeps the pairs gathered so far.
	 */
	public static HashMap<String, String> parseJSONObjectToGeneralFeatureLanguages(JSONObject jsonObject) {
		HashMap<String, String> gfl = new HashMap<String, String>();
		try {
			JSONArray generalFeatureLanguages = jsonObject.getJSONArray("generalFeatureLanguages");
			if (generalFeatureLanguages != null) {
				for (int i = 0; i < generalFeatureLanguages.length(); i++) {
					JSONObject gf = generalFeatureLanguages.getJSONObject(i);
					String key = String.valueOf(gf.getInt("appLanguageId"));
					String value = gf.getString("text");
					gfl.put(key, value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gfl;
	}

	/**
	 * Builds the customer's UserInfo. It returns null if any of customerId, firstName, lastName,
	 * email, phone, country, isPurchasedByCC or addresses is missing or has the wrong type. The
	 * password is never taken from the reply and is passed as empty.
	 */
	public static UserInfo parseJSONObjectToUserInfo(JSONObject jsonObject) {
		try {
			String customerId = jsonObject.getString("customerId");
			String givenName = jsonObject.getString("firstName");
			String surname = jsonObject.getString("lastName");
			String email = jsonObject.getString("email");
			String mobile = jsonObject.getString("phone");
			String password = "";
			ArrayList<HashMap<String, Object>> addresses = new ArrayList<HashMap<String, Object>>();
			String country = jsonObject.getString("country");
			boolean isPurchasedByCC = jsonObject.getBoolean("isPurchasedByCC");
			String userAccessToken = "";
			// userAccessToken is optional; missing or null leaves it empty.
			if (!jsonObject.isNull("userAccessToken")) {
				userAccessToken = jsonObject.getString("userAccessToken");
			}
			// addresses is read as text and then parsed as a JSON array. Android's getString
			// renders a nested array as its JSON text, so this handles both a real array and an
			// array sent as a string. A value that StringUtilities rejects as empty gives no
			// addresses.
			if (!StringUtilities.isStringIsNullOrEmpty(jsonObject.getString("addresses"))) {
				JSONArray addressesArray = new JSONArray(jsonObject.getString("addresses"));
				for (int i = 0; i < addressesArray.length(); i++) {
					JSONObject item = addressesArray.getJSONObject(i);
					HashMap<String, Object> address = new HashMap<String, Object>();
					Iterator<String> iter = item.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						// Every field of an address is stored as a string under its server key, so
						// a number such as 12 becomes "12".
						String value = item.getString(key);
						address.put(key, value);
					}
					addresses.add(address);
				}
			}
			// Password confirmation for orders defaults to required (true) when
			// requirePassForOrder is absent or null.
			boolean isRequirePwdOrder = true;
			if (jsonObject.has("requirePassForOrder") && !jsonObject.isNull("requirePassForOrder")) {
				isRequirePwdOrder = jsonObject.getBoolean("requirePassForOrder");
			}
			String customerCode = "";
			// customerCode is optional and defaults to empty when absent or null.
			if (jsonObject.has("customerCode") && !jsonObject.isNull("customerCode")) {
				customerCode = jsonObject.getString("customerCode");
			}
			UserInfo userInfo = new UserInfo(customerId, givenName, surname, email, mobile, password, addresses, country, isPurchasedByCC,
					userAccessToken);
			userInfo.setRequirePwdOrder(isRequirePwdOrder);
			userInfo.setCustomerCode(customerCode);
			return userInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a caught JSONException.
		return null;
	}

	/**
	 * Returns the saved orders from the orders array. It keeps only orders whose OrderName passes
	 * StringUtilities.isStringIsNullOrEmpty as non-empty and whose RestaurantID is a key in the
	 * cached community restaurant features. Orders that fail either test are skipped. A missing
	 * key in a kept order stops the loop and returns the orders added so far.
	 */
	public static ArrayList<Order> parseJSONObjectToSavedOrders(JSONObject jsonObject) {
		ArrayList<Order> savedOrder = new ArrayList<Order>();
		try {
			JSONArray orders = jsonObject.getJSONArray("orders");
			if (orders != null) {
				for (int i = 0; i < orders.length(); i++) {
					JSONObject order = orders.getJSONObject(i);
					String orderName = order.getString("OrderName");
					if (!StringUtilities.isStringIsNullOrEmpty(orderName)) {
						int restaurantId = order.getInt("RestaurantID");
						// MyActivity's preferences are used first, with MyFragmentActivity's as
						// the fallback. If both are null the next read throws a
						// NullPointerException, which is not caught here.
						SharedPreferences preferences = null;
						if (MyActivity.prefs != null) {
							preferences = MyActivity.prefs;
						} else {
							preferences = MyFragmentActivity.prefs;
						}
						// The cached features are a JSON object keyed by restaurant id as text,
						// read and parsed again for each order. If the stored text is not valid
						// JSON, the JSONException ends the whole parse.
						JSONObject communityResGf = new JSONObject(preferences.getString("CommunityRestaurantGeneralFeatures", ""));
						if (communityResGf.has(String.valueOf(restaurantId))) {
							String orderId = order.getString("orderId");
							int currentStep = order.getInt("currentStep");
							String stepName = order.getString("StepName");
							String delivery = order.getString("Delivery");
							String receivedTime = order.getString("ReceivedTimeLocal");
							String requestedTime = order.getString("RequestedTimeLocal");
							String estimateDeliveryTime = order.getString("EstimateDeliveryTime");

							// The payment method is read from the key paymentType.
							String paymentMethod = order.getString("paymentType");

							String firstNameShipping = order.getString("FirstNameShipping");
							String lastNameShipping = order.getString("LastNameShipping");
							String addressShipping = order.getString("AddressShipping");
							String phoneShipping = order.getString("PhoneShipping");
							String noteShipping = "";
							if (!order.isNull("NotesShipping")) {
								noteShipping = order.getString("NotesShipping");
							}
							float orderTotal = (float) order.getDouble("orderTotal");
							// The newItems array is kept as JSON text on the Order rather than
							// parsed into details here.
							String orderDetails = order.getJSONArray("newItems").toString();
							boolean isLastStep = order.getBoolean("isLastStep");
							boolean isDeclined = order.getBoolean("IsDeclined");
							// ccDiscount and promoDiscount are read as ints and fee as a double;
							// all three are required.
							int ccDiscount = order.getInt("ccDiscount");
							double deliveryFee = order.getDouble("fee");
							int promoDiscount = order.getInt("promoDiscount");
							Order o = new Order(orderId, currentStep, restaurantId, stepName, delivery, receivedTime, requestedTime,
									estimateDeliveryTime, paymentMethod, firstNameShipping, lastNameShipping, addressShipping, phoneShipping,
									noteShipping, orderDetails, orderTotal, orderName, isLastStep, isDeclined, ccDiscount, deliveryFee,
									promoDiscount);
							savedOrder.add(o);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return savedOrder;
	}

	/**
	 * Uses the same key layout and community filter as the saved-orders parser, but has no
	 * OrderName check and returns only the first matching order. It returns null when the array is
	 * empty, when no order belongs to a cached community restaurant, or when a read fails.
	 */
	public static Order parseJSONObjectToPreviousOrder(JSONObject jsonObject) {
		try {
			JSONArray orders = jsonObject.getJSONArray("orders");
			if (orders != null) {
				for (int i = 0; i < orders.length(); i++) {
					JSONObject order = orders.getJSONObject(i);
					int restaurantId = order.getInt("RestaurantID");
					
					SharedPreferences pref = null;
					if(MyActivity.prefs != null){
						pref = MyActivity.prefs;
					}else{
						pref = MyFragmentActivity.prefs;
					}
					// Parsed again for each order until one matches.
					JSONObject communityResGf = new JSONObject(pref.getString("CommunityRestaurantGeneralFeatures", ""));
					if (communityResGf.has(String.valueOf(restaurantId))) {
						String orderName = order.getString("OrderName");
						String orderId = order.getString("orderId");
						int currentStep = order.getInt("currentStep");
						String stepName = order.getString("StepName");
						String delivery = order.getString("Delivery");
						String receivedTime = order.getString("ReceivedTimeLocal");
						String requestedTime = order.getString("RequestedTimeLocal");
						String estimateDeliveryTime = order.getString("EstimateDeliveryTime");

						String paymentMethod = order.getString("paymentType");

						String firstNameShipping = order.getString("FirstNameShipping");
						String lastNameShipping = order.getString("LastNameShipping");
						String addressShipping = order.getString("AddressShipping");
						String phoneShipping = order.getString("PhoneShipping");
						String noteShipping = "";
						if (!order.isNull("NotesShipping")) {
							noteShipping = order.getString("NotesShipping");
						}
						float orderTotal = (float) order.getDouble("orderTotal");
						String orderDetails = order.getJSONArray("newItems").toString();
						boolean isLastStep = order.getBoolean("isLastStep");
						boolean isDeclined = order.getBoolean("IsDeclined");
						int ccDiscount = order.getInt("ccDiscount");
						double deliveryFee = order.getDouble("fee");
						int promoDiscount = order.getInt("promoDiscount");
						return new Order(orderId, currentStep, restaurantId, stepName, delivery, receivedTime, requestedTime, estimateDeliveryTime,
								paymentMethod, firstNameShipping, lastNameShipping, addressShipping, phoneShipping, noteShipping, orderDetails,
								orderTotal, orderName, isLastStep, isDeclined, ccDiscount, deliveryFee, promoDiscount);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Turns the reply to a just-placed order into an Order for the given restaurantId. Progress
	 * fields start fresh: currentStep 0, an empty stepName, not the last step and not declined. It
	 * returns null if a required key is missing.
	 */
	public static Order parseJSONObjectToOrderConfirm(int restaurantId, JSONObject jsonObject) {
		Order order = null;
		try {
			String orderId = jsonObject.getString("orderId");
			float orderTotal = (float) jsonObject.getDouble("orderTotal");
			// The key here is estimatedDeliveryTime, not the EstimateDeliveryTime used by the
			// order lists.
			String estimateDeliveryTime = jsonObject.getString("estimatedDeliveryTime");

			JSONObject orderInfo = jsonObject.getJSONObject("orderInfo");
			String receivedTime = orderInfo.getString("receivedTimeString");
			String requestedTime = "";
			// requestedTimeString is optional; missing or null leaves it empty.
			if (!orderInfo.isNull("requestedTimeString")) {
				requestedTime = orderInfo.getString("requestedTimeString");
			}
			int currentStep = 0;
			String stepName = "";
			String delivery = "Collection";
			// delivaType 1 is recorded as "Delivery"; any other value, such as 2, is recorded as
			// "Collection".
			if (orderInfo.getInt("delivaType") == 1) {
				delivery = "Delivery";
			}
			String orderName = orderInfo.getString("OrderName");
			String paymentMethod = orderInfo.getString("paymentMethod");

			// Name, address and phone come from the nested shippingInfo object, but the note is
			// read from orderInfo.orderNote.
			JSONObject shippingInfo = orderInfo.getJSONObject("shippingInfo");
			String firstNameShipping = shippingInfo.getString("firstName");
			String lastNameShipping = shippingInfo.getString("lastName");
			String addressShipping = shippingInfo.getString("address");
			String phoneShipping = shippingInfo.getString("phone");
			String noteShipping = "";
			if (!orderInfo.isNull("orderNote")) {
				noteShipping = orderInfo.getString("orderNote");
			}
			// In this reply the item list is under items rather than newItems.
			String orderDetails = orderInfo.getJSONArray("items").toString();
			boolean isDeclined = false;
			int ccDiscount = 0;
			// ccDiscount is optional here and defaults to 0; fee and promoDiscount are required.
			if (!orderInfo.isNull("ccDiscount")) {
				ccDiscount = orderInfo.getInt("ccDiscount");
			}
			double deliveryFee = orderInfo.getDouble("fee");
			int promoDiscount = orderInfo.getInt("promoDiscount");
			order = new Order(orderId, currentStep, restaurantId, stepName, delivery, receivedTime, requestedTime, estimateDeliveryTime,
					paymentMethod, firstNameShipping, lastNameShipping, addressShipping, phoneShipping, noteShipping, orderDetails, orderTotal,
					orderName, false, isDeclined, ccDiscount, deliveryFee, promoDiscount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return order;
	}

	/**
	 * Lists submitted orders, keeping those whose RestaurantID is a cached community restaurant or
	 * is 0. The estimate is read from EstTimeForKitchenLocal. Three optional fields are set after
	 * construction, defaulting to 0 points, not a credit purchase and not feedbacked.
	 */
	public static ArrayList<Order> parseJSONObjectToSubmittedOrder(JSONObject jsonObject) {
		ArrayList<Order> submittedOrders = new ArrayList<Order>();
		try {
			JSONArray orders = jsonObject.getJSONArray("orders");
			if (orders != null) {
				for (int i = 0; i < orders.length(); i++) {
					JSONObject order = orders.getJSONObject(i);
					int restaurantId = order.getInt("RestaurantID");
					SharedPreferences preferences = null;
					if(MyActivity.prefs != null){
						preferences = MyActivity.prefs;
					}else{
						preferences = MyFragmentActivity.prefs;
					}
					JSONObject communityResGf = new JSONObject(
							preferences.getString("CommunityRestaurantGeneralFeatures", ""));
					boolean isCommunityRestaurant = communityResGf.has(String.valueOf(restaurantId));
					// An order with RestaurantID 0 is kept whatever the cache holds.
					if (isCommunityRestaurant || restaurantId == 0) {
						String orderName = order.getString("OrderName");
						String orderId = order.getString("orderId");
						int currentStep = order.getInt("currentStep");
						String stepName = order.getString("StepName");
						String delivery = order.getString("Delivery");
						String receivedTime = order.getString("ReceivedTimeLocal");
						String requestedTime = order.getString("RequestedTimeLocal");
						String estimateDeliveryTime = order.getString("EstTimeForKitchenLocal");

						String paymentMethod = order.getString("paymentType");

						String firstNameShipping = order.getString("FirstNameShipping");
						String lastNameShipping = order.getString("LastNameShipping");
						String addressShipping = order.getString("AddressShipping");
						String phoneShipping = order.getString("PhoneShipping");
						String noteShipping = "";
						if (!order.isNull("NotesShipping")) {
							noteShipping = order.getString("NotesShipping");
						}
						float orderTotal = (float) order.getDouble("orderTotal");
						String orderDetails = order.getJSONArray("newItems").toString();
						boolean isLastStep = order.getBoolean("isLastStep");
						boolean isDeclined = order.getBoolean("IsDeclined");
						int ccDiscount = order.getInt("ccDiscount");
						double deliveryFee = order.getDouble("fee");
						int promoDiscount = order.getInt("promoDiscount");
						double purchasedPoints = 0;
						if (order.has("purchasedPoints") && !order.isNull("purchasedPoints")) {
							purchasedPoints = order.getDouble("purchasedPoints");
						}
						boolean isCreditPurchase = false;
						if (order.has("isCreditPurchase")&& !order.isNull("isCreditPurchase")) {
							isCreditPurchase = order.getBoolean("isCreditPurchase");
						}
						boolean isFeedbacked = false;
						if (order.has("isFeedbacked")&& !order.isNull("isFeedbacked")) {
							isFeedbacked = order.getBoolean("isFeedbacked");
						}
						Order o = new Order(orderId, currentStep, restaurantId, stepName, delivery, receivedTime, requestedTime,
								estimateDeliveryTime, paymentMethod, firstNameShipping, lastNameShipping, addressShipping, phoneShipping,
								noteShipping, orderDetails, orderTotal, orderName, isLastStep, isDeclined, ccDiscount, deliveryFee,
								promoDiscount);
						o.setPurchasedPoints(purchasedPoints);
						o.setCreditPurchase(isCreditPurchase);
						o.setFeedbacked(isFeedbacked);
						submittedOrders.add(o);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Like the other order lists, this returns the orders added before any failure.
		return submittedOrders;
	}

	/**
	 * Expands an order's item JSON text into OrderDetails lines. All items of a collection offer
	 * are folded into one line priced at the collection's total. A combo item is followed by one
	 * extra line per combo builder. addedTime, isSavedOrder, isPreviousOrder and orderDetailId are
	 * fixed at empty or 0.
	 */
	public static ArrayList<OrderDetails> parseJSONStringToOrderDetailsSuccessful(int restaurantId, String orderDetailsString) {
		ArrayList<OrderDetails> orderDetails = new ArrayList<OrderDetails>();
		try {
			JSONArray items = new JSONArray(orderDetailsString);
			// Holds the offerId of the last collection folded in; 0 means none so far.
			int collectionOfferId = 0;
			if (items != null) {
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					String promotionType = item.getString("promotionType");
					int offerId = item.getInt("offerId");
					double price = item.getDouble("price");
					// Example with A(collection, offer 5, price 2), B(collection, offer 5, price
					// 3) and C(no promotion, offer 0, price 4). A is the first line of offer 5, so
					// collectionOfferId becomes 5 and its price becomes 2+3=5. B is a collection
					// line with offerId 5, so it is skipped. C is kept at 4. A collection line
					// with offerId 0 is always skipped, because 0 equals the start value.
					if (!promotionType.equals("collection") || offerId != collectionOfferId) {
						if (promotionType.equals("collection") && offerId != collectionOfferId) {
							collectionOfferId = offerId;
							// The sum covers every item in the array with this offerId, not only
							// the ones that follow.
							price = getCollectionPriceOrderSuccessful(items, collectionOfferId);
						}

						int isUpSell = 0;
						if (item.getBoolean("isUpSell")) {
							isUpSell = 1;
						}
						String addedTime = "";
						int isSavedOrder = 0;
						int isPreviousOrder = 0;
						int pricingFormat = item.getInt("pricingFormat");
						int subMenuItemId = item.getInt("subMenuItemId");
						String subItems = "";
						int categoryId = 0;
						// When subItems is present, categoryId is set to the item's own itemId;
						// otherwise it stays 0.
						if (!item.isNull("subItems")) {
							subItems = item.getString("subItems");
							categoryId = item.getInt("itemId");
						}
						int orderDetailId = 0;
						int itemId = item.getInt("itemId");
						int quantity = item.getInt("quantity");
						int discount = item.getInt("discount");
						int freeItemId = item.getInt("freeItemId");
						int freeFromItemId = item.getInt("freeFromItemId");
						String note = "";
						if (!item.isNull("note")) {
							note = item.getString("note");
						}
						OrderDetails od = new OrderDetails(restaurantId, isUpSell, addedTime, isSavedOrder, isPreviousOrder, pricingFormat,
								offerId, subMenuItemId, subItems, categoryId, 0, orderDetailId, itemId, price, quantity, promotionType,
								discount, freeItemId, freeFromItemId, note);
						orderDetails.add(od);

						// isCombo is required on every kept item. Each combo builder becomes an
						// extra line with its own menuItemId and price. It copies quantity, offer,
						// pricing format, sub-items and note from the parent, but isUpSell and
						// discount are set to 0.
						if (item.getBoolean("isCombo")) {
							JSONArray cbArr = item.getJSONArray("comboBuilders");
							for (int j = 0; j < cbArr.length(); j++) {
								JSONObject cbObj = cbArr.getJSONObject(j);
								itemId = cbObj.getInt("menuItemId");
								price = cbObj.getDouble("price");
								OrderDetails od2 = new OrderDetails(restaurantId, 0, "", isSavedOrder, isPreviousOrder, pricingFormat, offerId,
										subMenuItemId, subItems, categoryId, 0, orderDetailId, itemId, price, quantity, promotionType,
										0, freeItemId, freeFromItemId, note);
								orderDetails.add(od2);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderDetails;
	}

	/**
	 * Sums price in float over all items whose offerId equals collectionId. offerId is read with
	 * getInt, so an item without it throws; the exception is caught and the partial sum is
	 * returned.
	 */
	private static float getCollectionPriceOrderSuccessful(JSONArray items, int collectionId) {
		float price = 0;
		try {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				if (item.getInt("offerId") == collectionId) {
					price += (float) item.getDouble("price");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return price;
	}

	/**
	 * Builds the display lines for a past order from its detail JSON text. Collection offers are
	 * folded as in parseJSONStringToOrderDetailsSuccessful, and the folded line is named after
	 * CollectionOfferName. Free items are merged: the line that grants one gets the free item's
	 * name appended. Keys follow this reply's layout: OfferId, Price, priceFormatId, SubItems and
	 * ExtraNote.
	 */
	public static ArrayList<OrderDetails> parseJSONStringToOrderHistory(String orderDetailsString, int restaurantId) {
		ArrayList<OrderDetails> orderDetails = new ArrayList<OrderDetails>();
		try {
			JSONArray items = new JSONArray(orderDetailsString);
			int collectionOfferId = 0;
			for (int j = 0; j < items.length(); j++) {
				JSONObject item = items.getJSONObject(j);
				String promotionType = "";
				// promotionType and OfferId are optional here, defaulting to empty and 0. An item
				// with neither goes straight to the kept branch.
				if (!item.isNull("promotionType")) {
					promotionType = item.getString("promotionType");
				}
				int offerId = 0;
				if (!item.isNull("OfferId")) {
					offerId = item.getInt("OfferId");
				}
				float price = (float) item.getDouble("Price");
				String itemName = item.getString("itemName");

				if (!promotionType.equals("collection") || offerId != collectionOfferId) {
					if (promotionType.equals("collection") && offerId != collectionOfferId) {
						collectionOfferId = offerId;
						price = getCollectionPrice(items, collectionOfferId);
						itemName = item.getString("CollectionOfferName");
					}

					int freeItemId = item.getInt("freeItemId");
					int freeFromItemId = item.getInt("freeFromItemId");
					// The free item itself is shown on the line of the item that grants it
					if (promotionType.equals("free") && freeItemId == 0 && freeFromItemId != 0) {
						continue;
					}

					if (promotionType.equals("free") && freeItemId != 0 && freeFromItemId == 0) {
						// For example, itemName Burger with FreeItemName Fries becomes "Burger,
						// Fries".
						itemName += ", " + item.getString("FreeItemName");
					}
					int isUpSell = 0;
					if (item.getBoolean("isUpSell")) {
						isUpSell = 1;
					}
					String addedTime = "";
					int isSavedOrder = 0;
					int isPreviousOrder = 0;
					int pricingFormat = item.getInt("priceFormatId");
					int subMenuItemId = item.getInt("subMenuItemId");
					String subItems = "";
					int categoryId = 0;
					if (!item.isNull("SubItems")) {
						subItems = item.getString("SubItems");
						categoryId = item.getInt("itemId");
					}
					// Unlike the order-confirmation details, orderDetailId is taken from the
					// reply.
					int orderDetailId = item.getInt("orderDetailId");
					int itemId = item.getInt("itemId");
					int quantity = item.getInt("quantity");
					int discount = item.getInt("discount");
					String note = "";
					if (!item.isNull("ExtraNote")) {
						note = item.getString("ExtraNote");
					}

					// IsDeclined, normalImage and description are required on every kept line and
					// are set after construction.
					boolean isDeclinedItem = item.getBoolean("IsDeclined");
					String normalImage = item.getString("normalImage");
					String description = item.getString("description");
					OrderDetails orderDetail = new OrderDetails(restaurantId, isUpSell, addedTime, isSavedOrder, isPreviousOrder, pricingFormat,
							offerId, subMenuItemId, subItems, categoryId, 0, orderDetailId, itemId, price, quantity, promotionType,
							discount, freeItemId, freeFromItemId, note);
					orderDetail.setItemName(itemName);
					orderDetail.setDeclined(isDeclinedItem);
					orderDetail.setNormalImage(normalImage);
					orderDetail.setDescription(description);
					orderDetails.add(orderDetail);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderDetails;
	}

	/**
	 * Works like parseJSONStringToOrderHistory except that free items are not merged. The free
	 * item keeps its own line, and the granting line keeps its plain name.
	 */
	public static ArrayList<OrderDetails> parseJSONStringToOrderHistory2(String orderDetailsString, int restaurantId) {
		ArrayList<OrderDetails> orderDetails = new ArrayList<OrderDetails>();
		try {
			JSONArray items = new JSONArray(orderDetailsString);
			int collectionOfferId = 0;
			for (int j = 0; j < items.length(); j++) {
				JSONObject item = items.getJSONObject(j);
				String promotionType = "";
				if (!item.isNull("promotionType")) {
					promotionType = item.getString("promotionType");
				}
				int offerId = 0;
				if (!item.isNull("OfferId")) {
					offerId = item.getInt("OfferId");
				}
				float price = (float) item.getDouble("Price");
				String itemName = item.getString("itemName");

				if (!promotionType.equals("collection") || offerId != collectionOfferId) {
					if (promotionType.equals("collection") && offerId != collectionOfferId) {
						collectionOfferId = offerId;
						price = getCollectionPrice(items, collectionOfferId);
						itemName = item.getString("CollectionOfferName");
					}

					int freeItemId = item.getInt("freeItemId");
					int freeFromItemId = item.getInt("freeFromItemId");
					int isUpSell = 0;
					if (item.getBoolean("isUpSell")) {
						isUpSell = 1;
					}
					String addedTime = "";
					int isSavedOrder = 0;
					int isPreviousOrder = 0;
					int pricingFormat = item.getInt("priceFormatId");
					int subMenuItemId = item.getInt("subMenuItemId");
					String subItems = "";
					int categoryId = 0;
					if (!item.isNull("SubItems")) {
						subItems = item.getString("SubItems");
						categoryId = item.getInt("itemId");
					}
					int orderDetailId = item.getInt("orderDetailId");
					int itemId = item.getInt("itemId");
					int quantity = item.getInt("quantity");
					int discount = item.getInt("discount");
					String note = "";
					if (!item.isNull("ExtraNote")) {
						note = item.getString("ExtraNote");
					}

					boolean isDeclinedItem = item.getBoolean("IsDeclined");
					String normalImage = item.getString("normalImage");
					String description = item.getString("description");
					OrderDetails orderDetail = new OrderDetails(restaurantId, isUpSell, addedTime, isSavedOrder, isPreviousOrder, pricingFormat,
							offerId, subMenuItemId, subItems, categoryId, 0, orderDetailId, itemId, price, quantity, promotionType,
							discount, freeItemId, freeFromItemId, note);
					orderDetail.setItemName(itemName);
					orderDetail.setDeclined(isDeclinedItem);
					orderDetail.setNormalImage(normalImage);
					orderDetail.setDescription(description);
					orderDetails.add(orderDetail);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderDetails;
	}

	/**
	 * Sums "Price" over every item whose "OfferId" matches. An item whose OfferId is null or missing
	 * counts as offer 0, as in the order history parsers.
	 */
	private static float getCollectionPrice(JSONArray items, int collectionId) {
		float price = 0;
		try {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				if (item.optInt("OfferId") == collectionId) {
					price += (float) item.getDouble("Price");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return price;
	}

	/**
	 * Returns the ids of active app languages in array order. Inactive ones are left out, and
	 * isActive is required on every entry.
	 */
	public static ArrayList<Integer> parseJSONObjectToAppLanguageId(JSONObject jsonObject) {
		ArrayList<Integer> appLangIds = new ArrayList<Integer>();
		try {
			JSONArray appLangs = jsonObject.getJSONArray("appLanguages");
			for (int i = 0; i < appLangs.length(); i++) {
				JSONObject appLang = appLangs.getJSONObject(i);
				if (appLang.getBoolean("isActive")) {
					appLangIds.add(appLang.getInt("appLanguageId"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appLangIds;
	}

	/**
	 * Returns every AppLanguageID under Languages with no active filter; duplicates are kept.
	 */
	public static ArrayList<Integer> parseJSONObjectToCommunityAppLanguageId(JSONObject jsonObject) {
		ArrayList<Integer> communityAppLangIds = new ArrayList<Integer>();
		try {
			JSONArray communityAppLangs = jsonObject.getJSONArray("Languages");
			for (int i = 0; i < communityAppLangs.length(); i++) {
				JSONObject communityAppLang = communityAppLangs.getJSONObject(i);
				communityAppLangIds.add(communityAppLang.getInt("AppLanguageID"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return communityAppLangIds;
	}

	/**
	 * Builds one CommunityRestaurants per restaurant, all tied to the top-level communityId, with
	 * the local id passed as 0. Each restaurant's opening hours are flattened into one string.
	 * isSupermarket is required, while isBusy and isOtherSupermarket default to 0 when absent or
	 * null.
	 */
	public static ArrayList<CommunityRestaurants> parseJSONObjectToCommunityRestaurants(JSONObject jsonObject) {
		ArrayList<CommunityRestaurants> communityRestaurants = new ArrayList<CommunityRestaurants>();
		try {
			int id = 0;
			int communityId = jsonObject.getInt("communityId");
			JSONObject restaurant;
			JSONArray restaurants = jsonObject.getJSONArray("restaurants");
			for (int i = 0; i < restaurants.length(); i++) {
				restaurant = restaurants.getJSONObject(i);
				String photo = restaurant.getString("photo");
				String categoryDescription = restaurant.getString("categoryDescription");
				String businessHoursCommunity = "";
				// Days are read by the keys "0" to length-1, which must be consecutive. Days are
				// joined with ###, the slots of one day with ';', and an empty day is written as
				// closed. For {"0":["09:00-12:00","14:00-22:00"],"1":[]} the result is
				// 09:00-12:00;14:00-22:00###closed.
				JSONObject businessHours = restaurant.getJSONObject("businessHoursCommunity");
				for (int j = 0; j < businessHours.length(); j++) {
					String value = "";
					JSONArray days = businessHours.getJSONArray(String.valueOf(j));
					if (days != null) {
						if (days.length() > 0) {
							for (int k = 0; k < days.length(); k++) {
								// A slot that StringUtilities treats as null or empty is written
								// as closed in its place.
								if (StringUtilities.isStringIsNullOrEmpty(days.getString(k))) {
									value += "closed";
								} else {
									value += days.getString(k);
								}
								if (k < days.length() - 1) {
									value += ";";
								}
							}
							businessHoursCommunity += value;
						} else {
							businessHoursCommunity += "closed";
						}
					} else {
						businessHoursCommunity += "closed";
					}
					if (j < businessHours.length() - 1) {
						businessHoursCommunity += "###";
					}
				}
				int restaurantId = restaurant.getInt("restaurantId");
				int menuId = restaurant.getInt("menuId");
				String customMenuName = restaurant.getString("customMenuName");
				int isSupermarket = 0;
				if (restaurant.getBoolean("isSupermarket")) {
					isSupermarket = 1;
				}
				int zoneId = restaurant.getInt("zoneId");

				int isBusy = 0;
				if (restaurant.has("isBusy") && !restaurant.isNull("isBusy")) {
					if (restaurant.getBoolean("isBusy")) {
						isBusy = 1;
					}
				}

				int isOtherSupermarket = 0;
				if (restaurant.has("isOtherSupermarket") && !restaurant.isNull("isOtherSupermarket")) {
					if (restaurant.getBoolean("isOtherSupermarket")) {
						isOtherSupermarket = 1;
					}
				}

				CommunityRestaurants cr = new CommunityRestaurants(photo, categoryDescription, businessHoursCommunity, id, communityId,
						restaurantId, menuId, customMenuName, isSupermarket, zoneId, isBusy, isOtherSupermarket);

				communityRestaurants.add(cr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return communityRestaurants;
	}

	/**
	 * Reads title and content from each entry under the upper-case key NEWS.
	 */
	public static ArrayList<News> parseJSONObjectToNews(JSONObject jsonObject) {
		ArrayList<News> news = new ArrayList<News>();
		try {
			JSONArray newsArr = jsonObject.getJSONArray("NEWS");
			for (int i = 0; i < newsArr.length(); i++) {
				JSONObject newsO = newsArr.getJSONObject(i);
				String title = newsO.getString("title");
				String content = newsO.getString("content");
				news.add(new News(title, content));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return news;
	}

	/**
	 * Reads the entries under OTHER. All six fields, including hexInfoBgColor and linkable, are
	 * required strings.
	 */
	public static ArrayList<Information> parseJSONObjectToInformations(JSONObject jsonObject) {
		ArrayList<Information> informations = new ArrayList<Information>();
		try {
			JSONArray infoArr = jsonObject.getJSONArray("OTHER");
			for (int i = 0; i < infoArr.length(); i++) {
				JSONObject infoO = infoArr.getJSONObject(i);
				String title = infoO.getString("title");
				String iconFile = infoO.getString("iconFile");
				String displayType = infoO.getString("displayType");
				String infoBgColor = infoO.getString("hexInfoBgColor");
				String linkable = infoO.getString("linkable");
				String content = infoO.getString("content");
				informations.add(new Information(title, iconFile, displayType, infoBgColor, linkable, content));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return informations;
	}

	/**
	 * Reads name and email from each entry of emailList; a bad entry keeps the earlier ones.
	 */
	public static ArrayList<EmailItem> parseJSONObjectToEmail(JSONObject jsonObject) {
		ArrayList<EmailItem> emails = new ArrayList<EmailItem>();
		try {
			JSONArray emailArr = jsonObject.getJSONArray("emailList");
			for (int i = 0; i < emailArr.length(); i++) {
				JSONObject emailO = emailArr.getJSONObject(i);
				String name = emailO.getString("name");
				String email = emailO.getString("email");
				emails.add(new EmailItem(name, email));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return emails;
	}

	/**
	 * Keeps only languages whose AppLanguageID has an entry in AppInstance's countries map. The
	 * language code is the part of that entry before the first ###, so "ab###cd" gives ab, and an
	 * entry without ### is used whole.
	 */
	public static ArrayList<LanguageItem> parseJSONObjectToLanguage(JSONObject jsonObject) {
		ArrayList<LanguageItem> languages = new ArrayList<LanguageItem>();
		try {
			JSONArray langs = jsonObject.getJSONArray("Languages");
			for (int i = 0; i < langs.length(); i++) {
				JSONObject lang = langs.getJSONObject(i);
				int languageId = lang.getInt("AppLanguageID");
				HashMap<Integer, String> countries = AppInstance.getInstance().getCountries();
				if (countries.get(languageId) != null) {
					String languageCode = countries.get(languageId).split("###")[0];
					String name = lang.getString("AppLanguageName");
					languages.add(new LanguageItem(languageId, languageCode, name));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return languages;
	}

	/**
	 * Both id and name are read as strings, so a numeric id is kept as its text.
	 */
	public static ArrayList<PaymentMethod> parseJSONObjectToPaymentMethod(JSONObject jsonObject) {
		ArrayList<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
		try {
			JSONArray pms = jsonObject.getJSONArray("paymentMethods");
			for (int i = 0; i < pms.length(); i++) {
				JSONObject pm = pms.getJSONObject(i);
				String id = pm.getString("id");
				String name = pm.getString("name");
				paymentMethods.add(new PaymentMethod(id, name));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paymentMethods;
	}

	/**
	 * Each district needs districtId and name.
	 */
	public static ArrayList<District> parseJSONObjectToDistrict(JSONObject jsonObject) {
		ArrayList<District> districts = new ArrayList<District>();
		try {
			JSONArray districtArr = jsonObject.getJSONArray("districts");
			for (int i = 0; i < districtArr.length(); i++) {
				JSONObject district = districtArr.getJSONObject(i);
				int id = district.getInt("districtId");
				String name = district.getString("name");
				districts.add(new District(id, name));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return districts;
	}

	/**
	 * The array key is spelled citys and the id key is upper-case ID.
	 */
	public static ArrayList<City> parseJSONObjectToCity(JSONObject jsonObject) {
		ArrayList<City> cities = new ArrayList<City>();
		try {
			JSONArray citys = jsonObject.getJSONArray("citys");
			for (int i = 0; i < citys.length(); i++) {
				JSONObject city = citys.getJSONObject(i);
				int id = city.getInt("ID");
				String name = city.getString("name");
				int countryId = city.getInt("countryID");
				cities.add(new City(id, name, countryId));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cities;
	}

	/**
	 * credit and debit are both required doubles, and date is kept as the server's text.
	 */
	public static ArrayList<TransactionHistory> parseJSONObjectToTransactionHistory(JSONObject jsonObject) {
		ArrayList<TransactionHistory> transactions = new ArrayList<TransactionHistory>();
		try {
			JSONArray ths = jsonObject.getJSONArray("transactionHistory");
			for (int i = 0; i < ths.length(); i++) {
				JSONObject th = ths.getJSONObject(i);
				String date = th.getString("date");
				String source = th.getString("source");
				double credit = th.getDouble("credit");
				double debit = th.getDouble("debit");
				transactions.add(new TransactionHistory(date, source, credit, debit));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return transactions;
	}

	/**
	 * Each row links fromZoneID to toZoneID with a fee and a communityId.
	 */
	public static ArrayList<ZoneFee> parseJSONObjectToZoneFee(JSONObject jsonObject) {
		ArrayList<ZoneFee> zonefees = new ArrayList<ZoneFee>();
		try {
			JSONArray zfs = jsonObject.getJSONArray("zoneFees");
			for (int i = 0; i < zfs.length(); i++) {
				JSONObject zf = zfs.getJSONObject(i);
				int id = zf.getInt("ID");
				int fromZoneId = zf.getInt("fromZoneID");
				int toZoneId = zf.getInt("toZoneID");
				double fee = zf.getDouble("fee");
				int communityId = zf.getInt("communityId");
				zonefees.add(new ZoneFee(id, fromZoneId, toZoneId, fee, communityId));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return zonefees;
	}

	/**
	 * benefitCode becomes the promo code. Every field listed is required, and a failure keeps the
	 * benefits gathered so far.
	 */
	public static ArrayList<PromosBenefit> parseJSONObjectToPromosBenefits(JSONObject jsonObject) {
		ArrayList<PromosBenefit> benefits = new ArrayList<PromosBenefit>();
		try {
			JSONArray pbs = jsonObject.getJSONArray("benefits");
			for (int i = 0; i < pbs.length(); i++) {
				JSONObject pd = pbs.getJSONObject(i);
				String promoCode = pd.getString("benefitCode");
				String scope = pd.getString("benefitScope");
				String type = pd.getString("benefitType");
				int numberUses = pd.getInt("numbersOfUse");
				int usedTimes = pd.getInt("usedTimes");
				double amount = pd.getDouble("benefitAmount");
				String expires = pd.getString("benefitExpirationDate");
				boolean isActive = pd.getBoolean("isActive");
				benefits.add(new PromosBenefit(promoCode, scope, type, numberUses, usedTimes, amount, expires, isActive));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return benefits;
	}

	/**
	 * Single-benefit form that does not read benefitCode, so the promo code is always empty. It
	 * returns null if any other key is missing.
	 */
	public static PromosBenefit parseJSONObjectToPromosBenefit(JSONObject pd) {
		PromosBenefit pb = null;
		try {
			String promoCode = "";
			String scope = pd.getString("benefitScope");
			String type = pd.getString("benefitType");
			int numberUses = pd.getInt("numbersOfUse");
			int usedTimes = pd.getInt("usedTimes");
			double amount = pd.getDouble("benefitAmount");
			String expires = pd.getString("benefitExpirationDate");
			boolean isActive = pd.getBoolean("isActive");
			pb = new PromosBenefit(promoCode, scope, type, numberUses, usedTimes, amount, expires, isActive);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pb;
	}
	
	public static ArrayList<Hotel> parseJSONArrayToHotels(JSONArray jsonArray) {
		ArrayList<Hotel> hotels = new ArrayList<Hotel>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject hotel = jsonArray.getJSONObject(i);
				int id = hotel.getInt("hotelId");
				String name = hotel.getString("hotelName");
				hotels.add(new Hotel(id, name));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hotels;
	}
	
	/**
	 * Only districtId is read; every name is left empty.
	 */
	public static ArrayList<District> parseJSONArrayToRestrictedDistrict(JSONArray jsonArray) {
		ArrayList<District> districts = new ArrayList<District>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				int id = jsonArray.getJSONObject(i).getInt("districtId");
				String name = "";
				districts.add(new District(id, name));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return districts;
	}
	
	/**
	 * Reads data.pointsRestrictionSetting. Both nested objects and all three values are required,
	 * and otherwise null is returned.
	 */
	public static PointsRestrictionSetting parseJSONObjectToRestrictionSettings(JSONObject jsonObject) {
		PointsRestrictionSetting prs = null;
		try {
			JSONObject pointsRestrictionSetting = jsonObject.getJSONObject("data").getJSONObject("pointsRestrictionSetting");
			int pctOnRemaining = pointsRestrictionSetting.getInt("pctOnRemaining");
			double amount = pointsRestrictionSetting.getDouble("amount");
			double roundingUnit = pointsRestrictionSetting.getDouble("roundingUnit");
			prs = new PointsRestrictionSetting(pctOnRemaining, amount, roundingUnit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return prs;
	}
	
	/**
	 * Each element of data becomes a CreditOption of points and amount, both read as doubles.
	 */
	public static ArrayList<CreditOption> parseJSONObjectToCreditOptions(JSONObject jsonObject) {
		ArrayList<CreditOption> options = new ArrayList<CreditOption>();
		try {
			JSONArray listOptions = jsonObject.getJSONArray("data");
			for (int i = 0; i < listOptions.length(); i++) {
				JSONObject option = listOptions.getJSONObject(i);
				double point = option.getDouble("points");
				double amount = option.getDouble("amount");
				options.add(new CreditOption(point, amount));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return options;
	}
	
	/**
	 * Every category is tied to the given menuItemId and the top-level restaurantId. isMultiChoice
	 * is read as text and passed to Boolean.parseBoolean, so "true" in any letter case gives 1.
	 * Any other text, such as yes or 1, gives 0 without throwing.
	 */
	public static ArrayList<ComboCategory> parseJSONObjectToComboCategory(int menuItemId, JSONObject jsonObject) {
		ArrayList<ComboCategory> comboCats = new ArrayList<ComboCategory>();
		try {
			int restaurantId = jsonObject.getInt("restaurantId");
			JSONArray catsArr = jsonObject.getJSONArray("categories");
			for (int i = 0; i < catsArr.length(); i++) {
				JSONObject catObj = catsArr.getJSONObject(i);
				String id = catObj.getString("comboCategoryId");
				int appLanguageId = catObj.getInt("appLanguageId");
				String description = catObj.getString("description");
				int isMultiChoice = 0;
				if(Boolean.parseBoolean(catObj.getString("isMultiChoice"))){
					isMultiChoice = 1;
				}
				ComboCategory comboCategory = new ComboCategory(id, appLanguageId, description, isMultiChoice, menuItemId, restaurantId);
				comboCats.add(comboCategory);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return comboCats;
	}
	
	/**
	 * The builder id and category id are kept as strings. The item id is read from the key
	 * menutItemId as spelled, so a reply using another spelling throws and stops the loop.
	 */
	public static ArrayList<ComboBuilder> parseJSONObjectToComboBuilder(JSONObject jsonObject) {
		ArrayList<ComboBuilder> comboBuilders = new ArrayList<ComboBuilder>();
		try {
			int restaurantId = jsonObject.getInt("restaurantId");
			JSONArray cbArr = jsonObject.getJSONArray("comboBuilders");
			for (int i = 0; i < cbArr.length(); i++) {
				JSONObject cbObj = cbArr.getJSONObject(i);
				String id = cbObj.getString("comboBuilderId");
				int comboMenuItemId = cbObj.getInt("comboMenuItemId");
				String comboCategoryId = cbObj.getString("comboCategoryId");
				int menuItemId = cbObj.getInt("menutItemId");
				double price = cbObj.getDouble("price");
				ComboBuilder cb = new ComboBuilder(id, comboMenuItemId, comboCategoryId, menuItemId, price, restaurantId);
				comboBuilders.add(cb);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return comboBuilders;
	}
}
