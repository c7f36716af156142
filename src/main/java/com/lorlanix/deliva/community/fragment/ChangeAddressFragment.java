/*
 * Shows an editable form for one of the customer's saved addresses and sends saves, deletes and
 * make-primary changes to the server. The form's fields come from a property list, chosen by
 * tourist mode or by the stored country. addFieldsToView builds one label/edit row per entry and
 * gives each edit its entry index as its view id, which later code uses with findViewById.
 * District, city and hotel edits can't be typed into; two NumberPickers fill them, with lists
 * loaded city-then-district, or from a hotel request in tourist mode. Save, delete and
 * make-primary each post the full address list from buildJSONObjectToUpdateAddress, then on
 * success reload cached customer info and leave the screen.
 */
package com.lorlanix.deliva.community.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TableLayout;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.customview.MyEditText;
import com.lorlanix.deliva.community.customview.MyTextView;
import com.lorlanix.deliva.community.model.City;
import com.lorlanix.deliva.community.model.District;
import com.lorlanix.deliva.community.model.Hotel;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.MyAsyncTask;
import com.lorlanix.deliva.community.utilities.NetworkUtility;
import com.lorlanix.deliva.community.utilities.PListUtility;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the make-primary, delete, save and select-city buttons, so
 * onClick tells them apart by view id.
 */
public class ChangeAddressFragment extends Fragment implements View.OnClickListener {
	private MyTextView txtTitle;
	private Button btnMakePrimary, btnDelete, btnSave, btnSelectCity;
	private LinearLayout dynamicContent;
	/**
	 * Entries parsed from the property list; each is a HashMap with at least "key" and
	 * "isRequired". An entry's position in this array is also the id of its edit view, and the
	 * notes edit takes id propertyArray.length.
	 */
	private Object[] propertyArray;
	private EditText etDistrictName, etCityName, etAddressLine2, etHotelName;
	/**
	 * Toggle flags that track whether each picker is open; the touch handlers in addFieldsToView
	 * flip them and keep them in step with the pickers' visibility.
	 */
	private boolean isShowDistrictPicker = false, isShowCityPicker = false, isShowHotelPicker = false;
	/**
	 * Positions of the special fields within propertyArray, set by addFieldsToView; -1 means the
	 * current field list has no such field.
	 */
	private int districtViewId = -1, cityViewId = -1, addressLine2Id = -1, hotelViewId = -1;
	private ArrayList<District> districts;
	private ArrayList<City> cities;
	/**
	 * npDistricts lists hotels in tourist mode and districts otherwise. Hotel and district code
	 * both read its value, so only one of those lists is loaded at a time.
	 */
	private NumberPicker npDistricts, npCities;
	private ArrayList<Hotel> hotels;
	/**
	 * Ids from the fragment arguments, used to preselect picker rows once lists arrive; 0 when the
	 * argument is empty.
	 */
	private int mCityId = 0, mDistrictId = 0, mHotelId = 0;
	private boolean isForTourist;
	/**
	 * Index into cities of the committed city choice. It changes only when cities load or the
	 * select-city button is pressed, not while the picker scrolls, and stays -1 until the city
	 * list loads.
	 */
	private int selectedCityIndex = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.change_address_tab, container, false);
		
		txtTitle = (MyTextView) v.findViewById(R.id.txt_title);
		txtTitle.setCustomFont(getActivity(), getActivity().getString(R.string.font_helvetica_medium));
		
		btnMakePrimary = (Button) v.findViewById(R.id.btn_make_primary);
		btnDelete = (Button) v.findViewById(R.id.btn_delete);
		btnSave = (Button) v.findViewById(R.id.btn_save);
		dynamicContent = (LinearLayout) v.findViewById(R.id.dynamic_content);
		npDistricts = (NumberPicker) v.findViewById(R.id.np_districts);
		npCities = (NumberPicker) v.findViewById(R.id.np_cities);
		btnSelectCity = (Button) v.findViewById(R.id.btn_select_city);
		
		txtTitle.setText(getResources().getString(R.string.Address));
		btnMakePrimary.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnSelectCity.setOnClickListener(this);
		// Tourist mode switches the form to hotel selection and skips the city/district requests.
		isForTourist = TabFragmentActivity.prefs.getBoolean("isForTourist", false);
		
		if (isForTourist) { //Nếu là app cho khách du lịch
			// In tourist mode a fixed value is passed in place of the stored country id to pick
			// the field set.
			propertyArray = PListUtility.parsePropertiesOfAddress(getActivity(), "Address.plist", 99);
		} else {
			// A missing country id falls back to 0.
			int countryId = TabFragmentActivity.prefs.getInt("CommunityCountryId", 0);
			propertyArray = PListUtility.parsePropertiesOfAddress(getActivity(), "Address.plist", countryId);
		}
		
		// Must run before the loop below: it creates the edits with ids 0..n and sets
		// districtViewId, cityViewId, hotelViewId and addressLine2Id, which the loop compares
		// against.
		addFieldsToView(propertyArray, dynamicContent);
		
		// Arguments hold only strings, so the flag is parsed; Boolean.valueOf gives true only for
		// "true" (any case) and false for null or anything else.
		boolean isPrimary = Boolean.valueOf(getArguments().getString("isPrimary"));
		if (isPrimary) {
			btnMakePrimary.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			btnSave.setVisibility(View.VISIBLE);
		} else {
			btnMakePrimary.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
			btnSave.setVisibility(View.VISIBLE);
		}
		
		// Fills each edit from the argument whose name matches the field's plist key.
		for (int i = 0; i < propertyArray.length; i++) {
			HashMap<String, ?> item = (HashMap<String, ?>) propertyArray[i];
			String fieldName = (String) item.get("key");
			EditText et = (EditText) v.findViewById(i);
			// Picker-backed fields keep the argument as a numeric id instead of showing it, and
			// their text is set once the matching list loads. Integer.parseInt throws
			// NumberFormatException if the stored value isn't a number.
			if (i == districtViewId) {
				etDistrictName = (EditText) v.findViewById(districtViewId);
				String value = getArguments().getString(fieldName);
				if (!StringUtilities.isStringIsNullOrEmpty(value)) {
					mDistrictId = Integer.parseInt(value);
				}
			} else if (i == cityViewId) {
				etCityName = (EditText) v.findViewById(cityViewId);
				String value = getArguments().getString(fieldName);
				if (!StringUtilities.isStringIsNullOrEmpty(value)) {
					mCityId = Integer.parseInt(value);
				}
			} else if (i == hotelViewId) {
				etHotelName = (EditText) v.findViewById(hotelViewId);
				String value = getArguments().getString(fieldName);
				if (!StringUtilities.isStringIsNullOrEmpty(value)) {
					mHotelId = Integer.parseInt(value);
				}
			} else {
				String value = getArguments().getString(fieldName);
				if (!StringUtilities.isStringIsNullOrEmpty(value)) {
					et.setText(value);
				}
			}
		}
		// The notes edit is the extra row added after the plist fields, so its id is
		// propertyArray.length; its argument key is "Note".
		EditText et = (EditText) v.findViewById(propertyArray.length);
		etAddressLine2 = (EditText) v.findViewById(addressLine2Id);
		String value = getArguments().getString("Note");
		if (!StringUtilities.isStringIsNullOrEmpty(value)) {
			et.setText(value);
		}
		
		// Blocking descendant focus stops the picker's inner text box from taking focus, so the
		// value can only be scrolled, not typed.
		npDistricts.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npCities.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		if (isForTourist) { //Lấy danh sách các hotel để hiển thị trong phần chọn tên khách sạn
			MyAsyncTask getHotelsAsyncTask = new MyAsyncTask(getActivity(), "https://app.example/api/restaurant/DelivaGetCommunityRestaurants", "POST", ((TabFragmentActivity)getActivity()).getPd(), true, true, getString(R.string.Loading));
			// getRawOffset is in milliseconds and integer division keeps whole hours: UTC+5:30
			// gives 19800000 / 3600000 = 5, and UTC-3 gives -3.
			int zoneOffset = TimeZone.getDefault().getRawOffset() / 3600000;
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("communityId", String.valueOf(3)));
			param.add(new BasicNameValuePair("zoneOffset", String.valueOf(zoneOffset)));
			getHotelsAsyncTask.setParam(param);
			getHotelsAsyncTask.execute();
			// The hotel list is handed to setMyTaskCompleteForGetHotels, which fills npDistricts
			// and the hotel edit.
			getHotelsAsyncTask.setOnMyTaskComplete(new MyAsyncTask.OnMyTaskComplete() {	
				@Override
				public void setMyTaskComplete(JSONObject result) {
					setMyTaskCompleteForGetHotels(result);
				}
			});
		} else {
			if (NetworkUtility.hasConnection(getActivity())){
				// Starts the city-then-district chain: GetCityAsyncTask starts
				// GetDistrictsAsyncTask itself when it succeeds.
				new GetCityAsyncTask().execute();
			} else {
				((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
			}
		}
		
		// One listener serves both modes because the picker holds hotels in tourist mode and
		// districts otherwise.
		npDistricts.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (isForTourist) {
					String hotelName = hotels.get(newVal).getName();
					etHotelName.setText(hotelName);
				} else {
					String districtName = districts.get(newVal).getName();
					etDistrictName.setText(districtName);
					
					String cityName = cities.get(npCities.getValue()).getName();
					etAddressLine2.setText(cityName + ", " + districtName);
				}
			}
		});
		
		// Scrolling the city picker only changes the displayed name. selectedCityIndex and the
		// district list change only when the select-city button is pressed, and closing the picker
		// without it puts back the committed city's name.
		npCities.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				String cityName = cities.get(newVal).getName();
				etCityName.setText(cityName);
			}
		});
		return v;
	}
	
	/**
	 * Builds the fragment from a saved address map: "index" locates the address in the customer's
	 * stored list, and every other entry becomes a string argument named by its key.
	 */
	public static ChangeAddressFragment newInstance(int index, HashMap<String, Object> addressItem) {
		ChangeAddressFragment f = new ChangeAddressFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		Iterator<Map.Entry<String, Object>> iterator = addressItem.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, Object> entry = iterator.next();
			// Each value is cast to String, so a non-String value in the map throws
			// ClassCastException here.
			args.putString(entry.getKey(), (String) entry.getValue());
		}
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onClick(View v) {
		// Gathers every non-empty trimmed field as "value, ", so fields "Home", "" and "12 Main
		// St" give "Home, 12 Main St, ". It is sent with the reloadAddress broadcast.
		String address = "";
		boolean isValidated = true;
		// The map is built for every button, before the switch. Delete sends it whatever
		// isValidated says.
		HashMap<String, Object> add =  new HashMap<String, Object>();
		
		//Kiểm tra tính hợp lệ của các dữ liệu được nhập vào
		for (int i = 0; i < propertyArray.length; i++) {
			HashMap<?, ?> item = (HashMap<?, ?>) propertyArray[i];
			Boolean isRequired = (Boolean) item.get("isRequired");
			String fieldName = (String) item.get("key");
			// Finds each field's edit by its position id, which addFieldsToView assigned.
			EditText et = (EditText) getView().findViewById(i);
			String value = et.getText().toString().trim();
			
			if (!StringUtilities.isStringIsNullOrEmpty(value)) {
				address += value + ", ";
			}
			// The first empty required field ends the loop, so later fields are missing from the
			// map. Save and make-primary check isValidated.
			if (isRequired && StringUtilities.isStringIsNullOrEmpty(value)) {
				isValidated = false;
				break;
			} else {
				// For picker-backed fields the map gets the id of the selected list item, not the
				// edit text.
				if (fieldName.equals("District")) {
					int districtId = districts.get(npDistricts.getValue()).getId();
					add.put(fieldName, String.valueOf(districtId));
				} else if (fieldName.equals("City")) {
					// City uses the committed selectedCityIndex, so a city scrolled to but not
					// confirmed with the select-city button is not sent.
					int cityId = cities.get(selectedCityIndex).getId();
					add.put(fieldName, String.valueOf(cityId));
				} else if (fieldName.equals("Hotel")) {
					int hotelId = hotels.get(npDistricts.getValue()).getId();
					add.put(fieldName, String.valueOf(hotelId));
				} else {
					add.put(fieldName, value);
				}
			}
		}
		
		// The notes row sits outside propertyArray, so it is read separately and is never
		// required.
		EditText et = (EditText) getView().findViewById(propertyArray.length);
		String note = et.getText().toString().trim();
		add.put("Note", note);
		// Stored as a Boolean, unlike the string fields, and later copied into the JSON address as
		// that value.
		add.put("isPrimary", Boolean.valueOf(getArguments().getString("isPrimary")));
		// Hides the keyboard for every button, before the switch.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
		switch(v.getId()) {
		// Commits the scrolled city, closes the city picker and reloads districts for the new
		// city. With no connection, nothing is fetched and no alert is shown.
		case R.id.btn_select_city:
			selectedCityIndex = npCities.getValue();
			isShowCityPicker = false;
			npCities.setVisibility(View.GONE);
			btnSelectCity.setVisibility(View.GONE);
			if (NetworkUtility.hasConnection(getActivity())) {
				new GetDistrictsAsyncTask().execute(cities.get(selectedCityIndex).getId());
			}
			break;
		case R.id.btn_make_primary:
			if (!isValidated) {
				((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Error), getString(R.string.PleaseEnterAllRequiredFieldsForAddress));
				break;
			}
			// The reloadAddress broadcast goes out before the request, so listeners get the new
			// address text even if the request then fails.
			MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION", 
					"reloadAddress", address);
			if (NetworkUtility.hasConnection(getActivity())) {
				new MakePrimaryAddressAsyncTask().execute(add);
			} else {
				((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
			}			
			break;
		case R.id.btn_delete:
			// The anonymous dialog listener can only capture a final variable, so the map is held
			// in one.
			final HashMap<String, Object> tempAdd = add;
			// The "Yes" label is on the negative button and runs the delete; the "No" label on the
			// positive button only dismisses.
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Alert)).setMessage(getString(R.string.Alert_DeleteAddress))
			.setNegativeButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (NetworkUtility.hasConnection(getActivity())) {
						new DeleteAddressAsyncTask().execute(tempAdd);
					} else {
						((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
					}
				}
			}).setPositiveButton(getString(R.string.No), new DialogInterface.OnClickListener() {						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			alertDialog.show();
			break;
		case R.id.btn_save:
			if (isValidated) {
				if (NetworkUtility.hasConnection(getActivity())) {
					// Only the primary address sends the reloadAddress broadcast on save.
					boolean isPrimary = Boolean.valueOf(getArguments().getString("isPrimary"));
					if (isPrimary) {
						MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION", 
							"reloadAddress", address);
					}	
					new SaveAddressAsyncTask().execute(add);
				} else {
					((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
				}
			} else {
				((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Error), getString(R.string.PleaseEnterAllRequiredFieldsForAddress));
			}			
			break;
		}
	}
	
	/**
	 * Builds one horizontal row per plist entry (label plus edit), dividers between rows, then a
	 * notes section whose edit takes id propertyArray.length. Picker-backed fields get touch
	 * handlers that open or close the pickers in place of the keyboard.
	 */
	private void addFieldsToView(Object[] propertyArray, LinearLayout dynamicContent) {
		for (int i = 0; i < propertyArray.length; i++) {
			HashMap<?, ?> item = (HashMap<?, ?>) propertyArray[i];
			Boolean isRequired = (Boolean) item.get("isRequired");
			String fieldName = (String) item.get("key");
			LinearLayout row = new LinearLayout(getActivity());
			// Each field row is 50dp tall; TableLayout.LayoutParams extends
			// LinearLayout.LayoutParams, so it fits the declared type.
			LinearLayout.LayoutParams rowParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
			rowParams.setMargins(dpToPx(10), 0, dpToPx(10), 0);
			row.setLayoutParams(rowParams);
			row.setOrientation(LinearLayout.HORIZONTAL);
			
			MyTextView label = new MyTextView(getActivity());
			if (isRequired) {
				// Required fields get a red asterisk before the label, written as HTML so one
				// TextView can hold both colours.
				String symbol = "<font color=" + getResources().getColor(R.color.red_order) + ">*</font>";
				// The label text is looked up as a string resource named exactly like the plist
				// key, so every key needs a string of the same name.
				label.setText(Html.fromHtml(symbol + getString(getResources().getIdentifier(fieldName, "string", getActivity().getPackageName()))));
			} else {
				label.setText(getResources().getIdentifier(fieldName, "string", getActivity().getPackageName()));
			}				
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			label.setCustomFont(getActivity(), getResources().getString(R.string.font_helvetica_light));
			// With zero widths the weights split the row: label 1 / (1 + 1.5) = 40% and edit 60%.
			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			labelParams.gravity = Gravity.CENTER_VERTICAL;
			label.setLayoutParams(labelParams);
			row.addView(label);
			
			MyEditText editText = new MyEditText(getActivity());
			LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
			editParams.gravity = Gravity.CENTER_VERTICAL;
			editText.setLayoutParams(editParams);
			// The field's index becomes its view id; onCreateView and onClick find edits by these
			// ids.
			editText.setId(i);
			editText.setCustomFont(getActivity(), getResources().getString(R.string.font_helvetica_light));
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			editText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			editText.setSingleLine(true);
			if (fieldName.equals("District")) {
				districtViewId = i;
				editText.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Acts only on ACTION_UP, so one tap toggles once instead of once per
						// motion event.
						if (MotionEvent.ACTION_UP == event.getAction()) {
							isShowDistrictPicker = !isShowDistrictPicker;
							if (isShowDistrictPicker) {
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
								// Opening the district picker closes the city picker and puts back
								// the committed city name, so only one picker shows at a time.
								if (isShowCityPicker) {
									isShowCityPicker = false;
									npCities.setVisibility(View.GONE);
									btnSelectCity.setVisibility(View.GONE);
									etCityName.setText(cities.get(selectedCityIndex).getName());
								}
								npDistricts.setVisibility(View.VISIBLE);								
							} else {
								npDistricts.setVisibility(View.GONE);
							}
						}
						// Returning false lets the EditText handle the touch as usual.
						return false;
					}
				});
				// Removing the key listener stops typing, so the text changes only through the
				// picker.
				editText.setKeyListener(null);
			} else if (fieldName.equals("City")) {
				cityViewId = i;
				editText.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (MotionEvent.ACTION_UP == event.getAction()) {
							isShowCityPicker = !isShowCityPicker;
							if (isShowCityPicker) {
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
								// Opening the city picker closes the district picker, the reverse
								// of the district handler.
								if (isShowDistrictPicker) {
									isShowDistrictPicker = false;
									npDistricts.setVisibility(View.GONE);
								}
								npCities.setVisibility(View.VISIBLE);
								btnSelectCity.setVisibility(View.VISIBLE);
							} else {
								npCities.setVisibility(View.GONE);
								btnSelectCity.setVisibility(View.GONE);
								// Closing the city picker without the select-city button drops the
								// scrolled choice and shows the committed city again.
								etCityName.setText(cities.get(selectedCityIndex).getName());
							}
						}
						return false;
					}
				});
				editText.setKeyListener(null);
			} else if (fieldName.equals("Hotel")) {
				hotelViewId = i;
				editText.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (MotionEvent.ACTION_UP == event.getAction()) {
							isShowHotelPicker = !isShowHotelPicker;
							if (isShowHotelPicker) {
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
								// The hotel field opens npDistricts, which holds the hotel list in
								// tourist mode.
								npDistricts.setVisibility(View.VISIBLE);
							} else {
								npDistricts.setVisibility(View.GONE);
							}
						}
						return false;
					}
				});
				editText.setKeyListener(null);
			} else {
				// addressLine2Id is later used to fill this field with "city, district" whenever
				// the district list loads or the district picker changes.
				if (fieldName.equals("ADDRESS_LINE2")) {
					addressLine2Id = i;
					editText.setHint(R.string.optional);
				} else if (fieldName.equals("ADDRESS_LINE1")) {
					editText.setHint(R.string.enter_address);
				} else if (fieldName.equals("NickName")) {
					editText.setHint(R.string.home_office);
				}
				// Touching any ordinary field closes both pickers and their flags, so the keyboard
				// and a picker never show together.
				editText.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (MotionEvent.ACTION_UP == event.getAction()) {
							isShowDistrictPicker = false;
							if (npDistricts.getVisibility() == View.VISIBLE) {
								npDistricts.setVisibility(View.GONE);
							}
							isShowCityPicker = false;
							if (npCities.getVisibility() == View.VISIBLE) {
								npCities.setVisibility(View.GONE);
								btnSelectCity.setVisibility(View.GONE);
							}
							// Guards against tourist layouts with no city field and against a tap
							// before the city list has loaded.
							if ((etCityName != null) && (selectedCityIndex > -1)) {
								etCityName.setText(cities.get(selectedCityIndex).getName());
							}
						}
						return false;
					}
				});
			}
			
			row.addView(editText);
			dynamicContent.addView(row);
			
			// Dividers go only between field rows; the last row is followed by the closing divider
			// below.
			if (i < propertyArray.length - 1) {
				ImageView divider = new ImageView(getActivity());
				LinearLayout.LayoutParams dividerParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				dividerParams.setMargins(dpToPx(10), 0, 0, 0);
				divider.setLayoutParams(dividerParams);
				divider.setImageResource(R.drawable.divider);
				dynamicContent.addView(divider);
			}				
		}
		// The closing divider's bottom margin separates the fields from the notes header.
		ImageView divider = new ImageView(getActivity());
		LinearLayout.LayoutParams dividerParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dividerParams.setMargins(0, 0, 0, dpToPx(10));
		divider.setLayoutParams(dividerParams);
		divider.setImageResource(R.drawable.divider);
		dynamicContent.addView(divider);
		
		MyTextView headerLabel = new MyTextView(getActivity());
		LinearLayout.LayoutParams headerLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerLabelParams.setMargins(dpToPx(15), dpToPx(30), 0, dpToPx(10));
		headerLabel.setLayoutParams(headerLabelParams);
		headerLabel.setText(getResources().getString(R.string.SpecialNotes));
		headerLabel.setAllCaps(true);
		headerLabel.setTextColor(getResources().getColor(R.color.red_dash));
		headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		headerLabel.setCustomFont(getActivity(), getResources().getString(R.string.font_helvetica_light));
		dynamicContent.addView(headerLabel);

		ImageView headerDivider = new ImageView(getActivity());
		LinearLayout.LayoutParams headerDividerParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerDivider.setLayoutParams(headerDividerParams);
		headerDivider.setImageResource(R.drawable.divider);
		dynamicContent.addView(headerDivider);
		
		LinearLayout row = new LinearLayout(getActivity());
		LinearLayout.LayoutParams rowParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
		rowParams.setMargins(dpToPx(10), 0, dpToPx(10), 0);
		row.setLayoutParams(rowParams);
		row.setOrientation(LinearLayout.HORIZONTAL);
		
		MyTextView label = new MyTextView(getActivity());			
		label.setText(getResources().getString(R.string.Notes));
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		label.setCustomFont(getActivity(), getResources().getString(R.string.font_helvetica_light));
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		labelParams.gravity = Gravity.CENTER_VERTICAL;
		label.setLayoutParams(labelParams);
		row.addView(label);
		
		MyEditText editText = new MyEditText(getActivity());
		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
		editParams.gravity = Gravity.CENTER_VERTICAL;
		editText.setLayoutParams(editParams);
		// The notes edit takes the first id after the plist fields, which is how onCreateView and
		// onClick find it.
		editText.setId(propertyArray.length);
		editText.setCustomFont(getActivity(), getResources().getString(R.string.font_helvetica_light));
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		editText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		editText.setSingleLine(true);
		row.addView(editText);
		dynamicContent.addView(row);
		
		ImageView footerDivider = new ImageView(getActivity());
		LinearLayout.LayoutParams footerDividerParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		footerDividerParams.setMargins(0, 0, 0, dpToPx(10));
		footerDivider.setLayoutParams(footerDividerParams);
		footerDivider.setImageResource(R.drawable.divider);
		dynamicContent.addView(footerDivider);
	}
	
	/**
	 * Converts dp to pixels with the screen's horizontal dpi over DisplayMetrics.DENSITY_DEFAULT
	 * (160); on a 320 xdpi screen, 10dp gives round(10 * 2.0) = 20px.
	 */
	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}		
	
	/**
	 * Builds the full customer profile request from the cached "customerInfo" JSON and the form
	 * map. The server receives every stored address: with isSave the entry at index is replaced by
	 * the form values, and with isDelete it is left out. isMakePrimary sets isPrimary true at
	 * index and false elsewhere. With three stored addresses and index 1, make-primary sends
	 * [addr0 false, form true, addr2 false] and delete sends [addr0, addr2].
	 */
	private JSONObject buildJSONObjectToUpdateAddress(boolean isSave, boolean isDelete, boolean isMakePrimary, int index, HashMap<String, Object> add) {
		JSONObject root = new JSONObject();
		JSONObject object = null;
		try {
			// A missing entry defaults to "", which is not valid JSON; the exception is caught,
			// object stays null and an empty root is returned.
			object = new JSONObject(MyFragmentActivity.prefs.getString("customerInfo", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With no cached profile the root stays empty, and the callers' getString("customerId")
		// then throws and reports failure.
		if (object != null) {			
			UserInfo userInfo = JSONParser.parseJSONObjectToUserInfo(object);
			try {
				root.put("deviceToken", MyFragmentActivity.prefs.getString("CommunityRegId", ""));
				root.put("lastName", userInfo.getSurname());
				root.put("phone", userInfo.getMobile());
				root.put("email", userInfo.getEmail());
				root.put("firstName", userInfo.getGivenName());					
				root.put("appName", getString(R.string.app_name));
				root.put("customerId", userInfo.getCustomerId());
				root.put("country", userInfo.getCountry());
				root.put("restaurantId", MyFragmentActivity.prefs.getString("restaurantId", ""));
				root.put("communityId", 3);	
				root.put("requirePassForOrder", userInfo.isRequirePwdOrder());
				root.put("deviceType", "Android");
				
				JSONArray addresses = new JSONArray();							
				for (int i = 0; i < userInfo.getAddresses().size(); i++) {
					JSONObject address = new JSONObject();				
					// An index outside the stored list matches no entry, so nothing is replaced or
					// removed.
					if (isSave && i == index) {
						Iterator<Map.Entry<String, Object>> it = add.entrySet().iterator();
						while(it.hasNext()){
							Map.Entry<String, Object> en = it.next();						
							try {
								// District, City and Hotel ids are re-read from the pickers, and
								// the display name is added under DistrictName, CityName or
								// HotelName.
								if (en.getKey().equals("District")) {
									int districtId = districts.get(npDistricts.getValue()).getId();
									address.put(en.getKey(), String.valueOf(districtId));
									String districtName = districts.get(npDistricts.getValue()).getName();
									address.put("DistrictName", districtName);
								} else if (en.getKey().equals("City")) {
									address.put(en.getKey(), String.valueOf(cities.get(selectedCityIndex).getId()));
									String cityName = cities.get(selectedCityIndex).getName();																		
									address.put("CityName", cityName);
								} else if (en.getKey().equals("Hotel")) {
									int hotelId = hotels.get(npDistricts.getValue()).getId();
									address.put(en.getKey(), String.valueOf(hotelId));
									String hotelName = hotels.get(npDistricts.getValue()).getName();										
									address.put("HotelName", hotelName);
								} else {
									address.put(en.getKey(), en.getValue());
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}								
						}
						// In this branch i always equals index, so only the true case applies
						// here.
						if (isMakePrimary) {
							if (i == index) {
								address.remove("isPrimary");
								address.put("isPrimary", true);
							} else {
								address.remove("isPrimary");
								address.put("isPrimary", false);
							}
						}					
					} else {
						// The deleted address is left out of the list
						if (isDelete && i == index) {
							continue;
						}
						// Untouched addresses are copied key by key from the cached profile as
						// they were stored.
						HashMap<String, Object> properties = (HashMap<String, Object>) userInfo.getAddresses().get(i);							
						Iterator<Map.Entry<String, Object>> it = properties.entrySet().iterator();
						while(it.hasNext()){
							Map.Entry<String, Object> en = it.next();						
							try {
								address.put(en.getKey(), en.getValue());
							} catch (JSONException e) {
								e.printStackTrace();
							}								
						}
						if (isMakePrimary) {
							if (i == index) {
								address.remove("isPrimary");
								address.put("isPrimary", true);
							} else {
								address.remove("isPrimary");
								address.put("isPrimary", false);
							}
						}
					}
					addresses.put(address);	
				}	
				// Addresses are sent as one string holding a JSON array, not as a nested array.
				root.put("addresses", addresses.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return root;
	}
	
	
	/**
	 * Saves the edited address in place; the map from onClick is passed as the single parameter.
	 */
	class SaveAddressAsyncTask extends AsyncTask<HashMap<String, Object>, Void, Boolean> {
		private String msg = "";
		private String customerId = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((TabFragmentActivity)getActivity()).showProgressDialog(getString(R.string.Loading));
		}
		
		@Override
		protected Boolean doInBackground(HashMap<String, Object>... params) {	
			// Uses the save flag only, so the address at "index" is replaced and isPrimary is
			// copied from the form map.
			JSONObject object = buildJSONObjectToUpdateAddress(true, false, false, getArguments().getInt("index"), params[0]);
			JSONObject rs = JSONParser.executePOSTGetJSONObject("https://app.example/api/restaurant/DelivaSetCustomerInfo2", object);
			if (rs != null) {
				try {
					// customerId comes from the request just built and feeds the follow-up profile
					// reload.
					customerId = object.getString("customerId");
					if (rs.getInt("errorCode") == 0) {
						return true;
					} else {
						// A nonzero errorCode maps to a string resource named "errorCode" plus the
						// number, e.g. 5 gives "errorCode5"; with no such resource the message
						// stays empty.
						if (getResources().getIdentifier("errorCode" + rs.getInt("errorCode"), "string", getActivity().getPackageName()) != 0) {
							msg = getString(getResources().getIdentifier("errorCode" + rs.getInt("errorCode"), "string", getActivity().getPackageName()));
						}								
						return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				msg = getString(R.string.ErrorGettingDataFromServer);
				return false;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips the UI work if the fragment was detached while the request ran.
			if (!isAdded()) {
				return;
			}
			((TabFragmentActivity)getActivity()).dismissProgressDialog();
			if (result) {
				// A successful update reloads the cached profile, and that task leaves the screen
				// when it succeeds.
				new SaveCustomerInfoAsyncTask().execute(customerId, MyFragmentActivity.prefs.getString("restaurantId", ""));				
				boolean isPrimary = Boolean.valueOf(getArguments().getString("isPrimary"));
				// A change to the primary address asks listeners to recalculate the delivery fee.
				if (isPrimary) {
					MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION",
							"recalculatingDeliveryFee", "");
				}				
			} else {
				((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Error), msg);
			}
		}
	};
	
	/**
	 * Removes the address at "index" by posting the list without it, then follows the same
	 * response and reload handling as SaveAddressAsyncTask.
	 */
	class DeleteAddressAsyncTask extends AsyncTask<HashMap<String, Object>, Void, Boolean> {
		private String msg = "";
		private String customerId = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((TabFragmentActivity)getActivity()).showProgressDialog(getString(R.string.Loading));
		}

		@Override
		protected Boolean doInBackground(HashMap<String, Object>... params) {
			JSONObject object = buildJSONObjectToUpdateAddress(false, true, false, getArguments().getInt("index"), params[0]);
			JSONObject rs = JSONParser.executePOSTGetJSONObject("https://app.example/api/restaurant/DelivaSetCustomerInfo2", object);
			if (rs != null) {
				try {
					customerId = object.getString("customerId");
					if (rs.getInt("errorCode") == 0) {
						return true;
					} else {
						if (getResources().getIdentifier("errorCode" + rs.getInt("errorCode"), "string", getActivity().getPackageName()) != 0) {
							msg = getString(getResources().getIdentifier("errorCode" + rs.getInt("errorCode"), "string", getActivity().getPackageName()));
						}									
						return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				msg = getString(R.string.ErrorGettingDataFromServer);
				return false;
			}
			return false;	
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isAdded()) {
				return;
			}
			((TabFragmentActivity)getActivity()).dismissProgressDialog();
			if (result) {
				new SaveCustomerInfoAsyncTask().execute(customerId, MyFragmentActivity.prefs.getString("restaurantId", ""));				
			} else {
				((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Error), msg);
			}
		}
	};
	
	
	/**
	 * Saves the form values and marks this address primary and the rest not primary in one
	 * request.
	 */
	class MakePrimaryAddressAsyncTask extends AsyncTask<HashMap<String, Object>, Void, Boolean> {
		private String msg = "";
		private String customerId = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((TabFragmentActivity)getActivity()).showProgressDialog(getString(R.string.Loading));
		}

		@Override
		protected Boolean doInBackground(HashMap<String, Object>... params) {
			JSONObject object = buildJSONObjectToUpdateAddress(true, false, true, getArguments().getInt("index"), params[0]);
			JSONObject rs = JSONParser.executePOSTGetJSONObject("https://app.example/api/restaurant/DelivaSetCustomerInfo2", object);				
			if (rs != null) {
				try {
					customerId = object.getString("customerId");
					if (rs.getInt("errorCode") == 0) {
						return true;
					} else {
						if (getResources().getIdentifier("errorCode" + rs.getInt("errorCode"), "string", getActivity().getPackageName()) != 0) {
							msg = getString(getResources().getIdentifier("errorCode" + rs.getInt("errorCode"), "string", getActivity().getPackageName()));
						}									
						return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				msg = getString(R.string.ErrorGettingDataFromServer);
				return false;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isAdded()) {
				return;
			}
			((TabFragmentActivity)getActivity()).dismissProgressDialog();
			if (result) {
				// Unlike a plain save, the delivery fee recalculation is always requested, since
				// the primary address has changed.
				new SaveCustomerInfoAsyncTask().execute(customerId, MyFragmentActivity.prefs.getString("restaurantId", ""));
				MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION",
						"recalculatingDeliveryFee", "");
			} else {
				((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Error), msg);
			}
		}
	};
	
	/**
	 * Fetches the customer profile for params[0] (customer id) and params[1] (restaurant id) and
	 * replaces the cached "customerInfo" with it, so the next buildJSONObjectToUpdateAddress sees
	 * the updated list.
	 */
	class SaveCustomerInfoAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((TabFragmentActivity)getActivity()).showProgressDialog(getString(R.string.Loading));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			JSONObject object = null;
			List<NameValuePair> param = new ArrayList<NameValuePair>(); 		
			param.add(new BasicNameValuePair("customerId", params[0]));
			param.add(new BasicNameValuePair("restaurantID", params[1]));
			param.add(new BasicNameValuePair("communityId", String.valueOf(3)));
			object = JSONParser.executePOSTGetJSONObject("https://app.example/api/restaurant/DelivaGetCustomerInfo2", param);

			if (object != null) {
				try {
					// This response nests its code under "errorStatus", unlike the update
					// response, which has errorCode at its top level.
					int errorCode = object.getJSONObject("errorStatus").getInt("errorCode");
					if (errorCode == 0) {
						SharedPreferences.Editor editor = MyFragmentActivity.prefs.edit();
						// commit writes synchronously, which is acceptable because this runs on
						// the background thread.
						editor.putString("customerInfo", object.toString());
						editor.commit();
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isAdded()) {
				return;
			}
			((TabFragmentActivity)getActivity()).dismissProgressDialog();
			// On failure the progress dialog closes and no alert is shown; the form stays open.
			if (result) {
				MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION", 
						"reloadListView", "");
				// Leaves the form once the list is told to reload.
				getActivity().onBackPressed();
			}
		}

	}
	
	/**
	 * Fills npDistricts with hotel names and preselects the row whose id equals mHotelId, the
	 * first row if none match, or the last of several matches.
	 */
	private void setMyTaskCompleteForGetHotels(JSONObject result) {
		if (result != null && isAdded()) {
			try {
				int errorCode = result.getJSONObject("errorStatus").getInt("errorCode");
				if (errorCode == 0) {
					hotels = JSONParser.parseJSONArrayToHotels(result.getJSONArray("hotels"));
					int currentIndex = 0;
					String[] displayedValues = new String[hotels.size()];
					for (int i = 0; i < hotels.size(); i ++) {
						displayedValues[i] = hotels.get(i).getName();
						if (mHotelId == hotels.get(i).getId()) {
							currentIndex = i;
						}
					}
					// Clearing the displayed labels before changing the range keeps the old labels
					// array from being checked against the new range.
					npDistricts.setDisplayedValues(null);
					npDistricts.setMinValue(0);
					// An empty list still gives a valid range of 0..0, with no labels and an empty
					// hotel name.
					npDistricts.setMaxValue(Math.max(hotels.size() - 1, 0));
					npDistricts.setDisplayedValues(hotels.size() > 0 ? displayedValues : null);
					npDistricts.setValue(currentIndex);
					
					String hotelName = hotels.size() > 0 ? hotels.get(currentIndex).getName() : "";
					etHotelName.setText(hotelName);
				} else {
					String msg = "";
					if (getResources().getIdentifier("errorCode" + errorCode, "string", getActivity().getPackageName()) != 0) {
						msg = getString(getResources().getIdentifier("errorCode" + errorCode, "string", getActivity().getPackageName()));
					}
					((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Error), msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads cities for the stored country and language and preselects mCityId; on success it
	 * starts GetDistrictsAsyncTask and leaves the progress dialog open for that task to dismiss.
	 */
	class GetCityAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private String errorMsg = "";
		private JSONObject object = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((TabFragmentActivity)getActivity()).showProgressDialog(getString(R.string.Loading));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			int countryId = MyFragmentActivity.prefs.getInt("CommunityCountryId", 0);
			int appLangId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("countryId", String.valueOf(countryId)));
			param.add(new BasicNameValuePair("langId", String.valueOf(appLangId)));
			object = JSONParser.executePOSTGetJSONObject("https://app.example/api/restaurant/getCities", param);
			try {
				if (object != null) {
					// The city and district responses carry "errCode" under "errorStatus", not
					// "errorCode".
					int errCode = object.getJSONObject("errorStatus").getInt("errCode");
					if (errCode == 0) {
						return true;
					} else {
						if (getResources().getIdentifier("errorCode" + errCode, "string", getActivity().getPackageName()) != 0) {
							errorMsg = getString(getResources().getIdentifier("errorCode" + errCode, "string", getActivity().getPackageName()));
						}									
						return false;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isAdded()) {
				return;
			}
			if (result) {
				cities = JSONParser.parseJSONObjectToCity(object);
				int currentIndex = 0;
				String[] displayedValues = new String[cities.size()];
				for (int i = 0; i < cities.size(); i++) {
					displayedValues[i] = cities.get(i).getName();
					// With duplicate ids the last match wins, since the loop does not stop at the
					// first.
					if (mCityId == cities.get(i).getId()) {
						selectedCityIndex = i;
						currentIndex = i;
					}
				}
				// If the stored city id is not in the list, the first city becomes both the
				// committed choice and mCityId.
				if (selectedCityIndex == -1) {
					selectedCityIndex = 0;
					mCityId = cities.get(0).getId();
				}
				npCities.setMinValue(0);
				npCities.setMaxValue(cities.size() - 1);
				npCities.setDisplayedValues(displayedValues);
				npCities.setValue(currentIndex);
				
				String cityName = cities.get(currentIndex).getName();
				etCityName.setText(cityName);
				// District loading needs the committed city id, so it can only start after the
				// city list is in place.
				new GetDistrictsAsyncTask().execute(cities.get(selectedCityIndex).getId());
			} else {
				((TabFragmentActivity)getActivity()).dismissProgressDialog();
				((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Error), errorMsg);
			}
		}
	};
	
	/**
	 * Loads the districts of the city id in params[0] and refills npDistricts, preselecting the
	 * row whose id equals mDistrictId. Unlike the other requests this one uses GET.
	 */
	class GetDistrictsAsyncTask extends AsyncTask<Integer, Void, Boolean> {
		private JSONObject object = null;
		private String errMsg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((TabFragmentActivity)getActivity()).showProgressDialog(getString(R.string.Loading));
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			int appLangId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
			List<NameValuePair> par = new ArrayList<NameValuePair>();
			par.add(new BasicNameValuePair("cityId", String.valueOf(params[0])));
			par.add(new BasicNameValuePair("langId", String.valueOf(appLangId)));
			object = JSONParser.executeGETGetJSONObject("https://app.example/api/restaurant/getDistricts", par);
			if (object != null) {
				try {
					int errCode = object.getJSONObject("errorStatus").getInt("errCode");
					if (errCode == 0) {
						return true;
					} else {
						if (getResources().getIdentifier("errorCode" + errCode, "string", getActivity().getPackageName()) != 0) {
							errMsg = getString(getResources().getIdentifier("errorCode" + errCode, "string", getActivity().getPackageName()));
						}									
						return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isAdded()) {
				return;
			}
			((TabFragmentActivity)getActivity()).dismissProgressDialog();
			if (result) {
				districts = JSONParser.parseJSONObjectToDistrict(object);
				int currentIndex = 0;
				String[] displayedValues = new String[districts.size()];
				for (int i = 0; i < districts.size(); i ++) {
					displayedValues[i] = districts.get(i).getName();
					if (mDistrictId == districts.get(i).getId()) {
						currentIndex = i;
					}
				}
				// Same reset order as the hotel list, so a longer or shorter district list than
				// before can be set.
				npDistricts.setDisplayedValues(null);
				npDistricts.setMinValue(0);
				npDistricts.setMaxValue(Math.max(districts.size() - 1, 0));
				npDistricts.setDisplayedValues(districts.size() > 0 ? displayedValues : null);
				npDistricts.setValue(currentIndex);
				
				String districtName = districts.size() > 0 ? districts.get(currentIndex).getName() : "";
				etDistrictName.setText(districtName);
				
				String cityName = cities.get(npCities.getValue()).getName();
				etAddressLine2.setText(cityName + ", " + districtName);
			} else {
				((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Error), errMsg);
			}
		}
	};
}
