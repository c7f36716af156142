/*
 * Lets a signed-in customer enter a promo code, checks it against the restaurant API and, if it is
 * valid, shows its expiry, remaining uses, benefit and covered services. The Apply button reads
 * the customer from the "customerInfo" preference and posts the code through MyAsyncTask. The
 * callback onMyTaskCompleteForApplyingPromoCode then switches between the skip, invalid and valid
 * panels. A valid code starts a second request for promo info, and
 * onMyTaskCompleteForGettingPromosBenefit saves that raw response in preferences. The customerId
 * field carries the id from the first request to the second, and when no customer is stored the
 * user is offered the login screen instead.
 */
package com.lorlanix.deliva.community.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.activity.UserLoginActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.PromosBenefit;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.DateTimeUtilities;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.MyAsyncTask;
import com.lorlanix.deliva.community.utilities.NetworkUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyPromosFragment extends Fragment implements
		View.OnClickListener {

	private EditText etCode;
	private Button btnApply;
	private Button btnSkip;
	private LinearLayout skipPanel;
	private LinearLayout invalidPanel;
	private LinearLayout validPanel;
	private ImageView imgResult;
	private TextView txtTitle;
	private TextView txtExpires;
	private TextView txtNumberUses;
	private TextView txtBenefit;
	private TextView txtServicesCovered;	
	/**
	 * Filled from the stored customer record when Apply is pressed and reused by the follow-up
	 * promo-info request; it stays "" until then, or keeps its last value if the stored record
	 * fails to parse.
	 */
	private String customerId = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.apply_promos_tab, container, false);
		
		txtTitle = (TextView) v.findViewById(R.id.txt_title);
		etCode = (EditText) v.findViewById(R.id.et_code);
		btnApply = (Button) v.findViewById(R.id.btn_apply);
		skipPanel = (LinearLayout) v.findViewById(R.id.skip_panel);
		invalidPanel = (LinearLayout) v.findViewById(R.id.invalid_code_panel);
		validPanel = (LinearLayout) v.findViewById(R.id.valid_code_panel);
		btnSkip = (Button) v.findViewById(R.id.btn_skip);		
		imgResult = (ImageView) v.findViewById(R.id.img_code_result);
		txtExpires = (TextView) v.findViewById(R.id.txt_expires);
		txtNumberUses = (TextView) v.findViewById(R.id.txt_number_uses);
		txtBenefit = (TextView) v.findViewById(R.id.txt_benefit);
		txtServicesCovered = (TextView) v.findViewById(R.id.txt_services_covered);
		
		txtTitle.setText(getString(R.string.Promos));
		// Only the skip panel shows at first; the validation result later replaces it with the
		// valid or invalid panel.
		skipPanel.setVisibility(View.VISIBLE);
		invalidPanel.setVisibility(View.GONE);
		validPanel.setVisibility(View.GONE);
		
		btnApply.setOnClickListener(this);
		btnSkip.setOnClickListener(this);
		
		return v;
	}	

	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.btn_apply:
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			// An empty or missing "customerInfo" preference means no one is signed in, so the else
			// branch offers the login screen instead of sending the code.
			if (!MyFragmentActivity.prefs.getString("customerInfo", "").equals("")) {
				JSONObject customerObj = null;
				try {
					customerObj = new JSONObject(MyFragmentActivity.prefs.getString("customerInfo", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// If the stored JSON could not be parsed, customerId is left as it was and the
				// request is still sent.
				if (customerObj != null) {
					UserInfo customerInfo = JSONParser
							.parseJSONObjectToUserInfo(customerObj);
					customerId = customerInfo.getCustomerId();
				}
								
				// The code is sent exactly as typed, without trimming.
				String promoCode = etCode.getText().toString();
				
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("customerId", customerId));
				param.add(new BasicNameValuePair("communityId", String
						.valueOf(3)));
				param.add(new BasicNameValuePair("promoCode", promoCode));
				
				MyAsyncTask applyingPromoCode = new MyAsyncTask(
						getActivity(),
						"https://service.example/api/restaurant/DelivaPromoCodeValidation",
						"POST", ((MyFragmentActivity) getActivity()).getPd(),
						true, true, getString(R.string.Loading));
				applyingPromoCode.setParam(param);
				// The request only starts when a connection is present; otherwise an alert is
				// shown and the callback registered below never runs.
				if (NetworkUtility.hasConnection(getActivity())) {
					applyingPromoCode.execute();
				} else {
					((TabFragmentActivity) getActivity()).showAlertDialog(
							getString(R.string.Alert),
							getString(R.string.NoInternetConnection));
				}
				applyingPromoCode
					.setOnMyTaskComplete(new MyAsyncTask.OnMyTaskComplete() {
		
						@Override
						public void setMyTaskComplete(JSONObject object) {	
							onMyTaskCompleteForApplyingPromoCode(object);
						}
					});
			} else {
				// Sign In opens UserLoginActivity and finishes the hosting activity; Cancel only
				// closes the dialog.
				new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.SignInToLife))
				.setMessage(
						getString(R.string.InOrderToTakeAdvantageOfLife))
				.setPositiveButton(getString(R.string.SignIn),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(
										getActivity(),
										UserLoginActivity.class);
								startActivity(i);
								getActivity().finish();
							}
						})
				.setNegativeButton(getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
			}
			break;

		case R.id.btn_skip:
			// Skip leaves the screen through the activity's normal back handling.
			getActivity().onBackPressed();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Handles the validation response in four cases. A null response is ignored. errCode 0 with
	 * isValid true fills the valid panel and requests promo info, while isValid false shows the
	 * invalid panel. Any other errCode shows a localized error. A JSONException from a missing
	 * field is only logged and leaves the panels as they were.
	 */
	private void onMyTaskCompleteForApplyingPromoCode(JSONObject object) {
		try {
			if (object != null) {
				int errorCode = object.getJSONObject("errorStatus").getInt("errCode");			
				
				if (errorCode == 0) { // No error												
					boolean isValid = object.getBoolean("isValid");
					if (isValid) {
						skipPanel.setVisibility(View.GONE);
						invalidPanel.setVisibility(View.GONE);
						validPanel.setVisibility(View.VISIBLE);
						
						imgResult.setVisibility(View.VISIBLE);
						imgResult.setImageResource(R.drawable.code_correct_checkmark);
						
						PromosBenefit promosBenefit = JSONParser.parseJSONObjectToPromosBenefit(object);
						String expiresDay = promosBenefit.getExpires();
						// Expects a year-month-day string, with the year in characters 0-3, the
						// month in 5-6 and the day from 8 onward. The month is made zero-based for
						// convertMonthToString, so month "03" passes index 2, and the text reads
						// "<month name> <day>, <year>".
						String expires = DateTimeUtilities.convertMonthToString(Integer.parseInt(expiresDay.substring(5, 7)) - 1) + " " + expiresDay.substring(8) + ", " + expiresDay.substring(0, 4);
						
						// Types other than discountpercent and creditbonus leave the benefit text
						// empty.
						String benefit = "";
						if (promosBenefit.getType().equals("discountpercent")) {
							benefit = promosBenefit.getAmount() + "% " + getString(R.string.Discount).toLowerCase();
						} else if (promosBenefit.getType().equals("creditbonus")) {
							benefit = "+" + CurrencyUtility.formatCurrencyWithNoSymbol(promosBenefit.getAmount()) + " credits";
						}
						
						// A scope without "/" is shown as received; with "/", the part before it
						// lists service keys and the part after it lists restaurant ids.
						String servicesCovered = promosBenefit.getScope();
						if (servicesCovered.contains("/")) {							
							//case new scope: services available/restaurants available
							int indexOfSlash = servicesCovered.indexOf("/");
							String services = servicesCovered.substring(0, indexOfSlash);
							// "*" stands for every service and is replaced by all four service
							// names on separate lines. Otherwise each known key is swapped for its
							// label and commas become line breaks, so "fooddelivery,motorbiketaxi"
							// becomes the two labels on two lines.
							if (services.contains("*")) {
								services = services.replace("*", getString(R.string.FoodDelivery) + "\n" + getString(R.string.LaundryService) + "\n" + getString(R.string.SupermarketDelivery) + "\n" + getString(R.string.MotorbikeTaxis));
							} else {
								if (services.contains("fooddelivery")) {
									services = services.replace("fooddelivery", getString(R.string.FoodDelivery));
								}
								
								if (services.contains("supermaket")) {
									services = services.replace("supermaket", getString(R.string.SupermarketDelivery));
								}
								
								if (services.contains("laundryservice")) {
									services = services.replace("laundryservice", getString(R.string.LaundryService));
								}
								
								if (services.contains("motorbiketaxi")) {
									services = services.replace("motorbiketaxi", getString(R.string.MotorbikeTaxis));
								}	
								
								if (services.contains(",")) {
									services = services.replaceAll(",", "\n");
								}
							}
							
							String scope = servicesCovered.substring(indexOfSlash + 1);
							if (!scope.contains("*")) {
								// Map each restaurant id to its menu name in place
								String[] restaurantIds = scope.split(",");
								for (int i = 0; i < restaurantIds.length; i++) {
									// Each id must parse as an integer.
									int restaurantId = Integer.parseInt(restaurantIds[i]);
									// The adapter is opened and closed around each lookup, so ids
									// "12,40" give two open, query and close rounds.
									DbAdapter.getInstance(getActivity()).open();
									CommunityRestaurants cr = DbAdapter.getInstance(getActivity()).getCommunityRestaurantByRestaurantId(restaurantId);
									DbAdapter.getInstance(getActivity()).close();
									
									if (cr != null) {
										restaurantIds[i] = cr.getCustomMenuName();
									} else {
										// An unknown id becomes an empty entry, so it still takes
										// up a line after joining.
										restaurantIds[i] = "";
									}
								}
								scope = TextUtils.join(",", restaurantIds);
								
								if (scope.contains(",")) {
									// Restaurant names after the first get the same indent, so
									// they line up under the first.
									scope = scope.replaceAll(",", "\n\t\t");
								}
							} else {
								// A restaurant part containing "*" is shown with the stars
								// removed, so "*" alone yields the services followed by an empty
								// indented line.
								scope = scope.replace("*", "");
							}
							
							// The first restaurant line gets the same indent as the replaced
							// commas, which keeps all names aligned below the services.
							servicesCovered = services + "\n\t\t" + scope;
						} 
						
						txtExpires.setText(expires);
						txtNumberUses.setText(String.valueOf(promosBenefit.getNumberUses()));
						txtBenefit.setText(benefit);
						txtServicesCovered.setText(servicesCovered);
						
						//Get promo benefit
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						// Uses the customerId captured when Apply was pressed, so this request is
						// for the same customer as the validation.
						param.add(new BasicNameValuePair("customerId", customerId));
						param.add(new BasicNameValuePair("communityId", String
								.valueOf(3)));
						
						MyAsyncTask gettingPromosBenefit = new MyAsyncTask(
								getActivity(),
								"https://service.example/api/restaurant/DelivaGetPromoInfo",
								"POST", ((MyFragmentActivity) getActivity()).getPd(),
								true, true, getString(R.string.Loading));
						gettingPromosBenefit.setParam(param);
						if (NetworkUtility.hasConnection(getActivity())) {
							gettingPromosBenefit.execute();
						} else {
							((TabFragmentActivity) getActivity()).showAlertDialog(
									getString(R.string.Alert),
									getString(R.string.NoInternetConnection));
						}
						gettingPromosBenefit
							.setOnMyTaskComplete(new MyAsyncTask.OnMyTaskComplete() {
				
								@Override
								public void setMyTaskComplete(JSONObject object) {	
									onMyTaskCompleteForGettingPromosBenefit(object);
								}
							});
					} else {
						skipPanel.setVisibility(View.GONE);
						invalidPanel.setVisibility(View.VISIBLE);
						validPanel.setVisibility(View.GONE);
						
						imgResult.setVisibility(View.VISIBLE);
						imgResult.setImageResource(R.drawable.code_incorrect_checkmark);
					}					
				} else { // Error				
					// Maps the numeric code to a string resource named "errorCode" plus the
					// number; for example, errCode 4 looks up R.string errorCode4.
					String errorMessage = getString(getResources().getIdentifier("errorCode" + errorCode, "string", getActivity().getPackageName()));
					((MyFragmentActivity) getActivity()).showAlertDialog(
							getString(R.string.Error), errorMessage);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves the full promo-info response JSON under "CommunityPromotionBenefit" and writes it
	 * synchronously with commit; a null response leaves any earlier value in place.
	 */
	private void onMyTaskCompleteForGettingPromosBenefit(JSONObject object) {
		if (object != null) {
			SharedPreferences.Editor editor = MyFragmentActivity.prefs.edit();
			editor.putString("CommunityPromotionBenefit", object.toString());
			editor.commit();
		}
	}
}
