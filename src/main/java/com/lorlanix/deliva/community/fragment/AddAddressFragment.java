/*
 * Builds an add-address form from field definitions read out of Address.plist, loads the choice
 * lists its picker fields need, and submits the new address to the server. Residents get a city
 * picker whose committed choice triggers a district download; tourists get a hotel list, shown in
 * the same picker view that holds districts for residents. Selections live in index fields that
 * start at -1, and save validation depends on them. Saving appends the new address to the customer
 * record cached in preferences and posts the whole address list. It then downloads and caches the
 * customer record again before broadcasting a reload and leaving the screen; each task's
 * completion handler checks isAdded before touching the UI.
 */
package com.lorlanix.deliva.community.fragment;

import android.content.Context;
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
import android.widget.TableRow;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is also the click listener for the Save and Select City buttons, and onClick tells
 * them apart by view id.
 */
public class AddAddressFragment extends Fragment implements View.OnClickListener {
    private MyTextView txtTitle;
    private Button btnMakePrimary;
    private Button btnDelete;
    private Button btnSave;
    /**
     * Container that addFieldsToView fills at runtime with one row per plist entry, followed by
     * the notes section.
     */
    private LinearLayout dynamicContent;
    /**
     * These edit texts are resolved in onCreateView from the ids recorded while the form is built,
     * so they can only be looked up after addFieldsToView has run.
     */
    private EditText etDistrictName;
    private EditText etCityName;
    private EditText etAddressLine2;
    private EditText etHotelName;
    /**
     * In tourist mode this picker lists hotels instead of districts; both modes share its
     * value-change listener, which branches on isForTourist.
     */
    private NumberPicker npDistricts;
    private NumberPicker npCities;
    /**
     * Toggle state for each picker, flipped on each touch-up on the matching field and reset when
     * another picker opens or a free-text field is touched; Save hides the pickers without
     * resetting these flags.
     */
    private boolean isShowDistrictPicker = false;
    private boolean isShowCityPicker = false;
    private boolean isShowHotelPicker = false;

    private Button btnSelectCity;

    /**
     * Generated view ids of the District, City, ADDRESS_LINE2 and Hotel edit texts; each equals
     * that field's position in propertyArray.
     */
    private int districtViewId;
    private int cityViewId;
    private int addressLine2Id;
    private int hotelViewId;

    private ArrayList<City> cities;
    /**
     * Committed selections into cities, districts and hotels; -1 means nothing chosen, and
     * addNewAddress rejects the form while the selection its mode needs is still -1.
     */
    private int selectedCityIndex = -1;
    private ArrayList<District> districts;
    private int selectedDistrictIndex = -1;
    private ArrayList<Hotel> hotels;
    private int selectedHotelIndex = -1;

    /**
     * Field definitions from Address.plist, each a HashMap with at least a String "key" and a
     * Boolean "isRequired"; array order sets row order, view ids and the order of the
     * first-address summary string.
     */
    private Object[] propertyArray;
    private boolean isForTourist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.change_address_tab, container, false);
        this.txtTitle = (MyTextView) v.findViewById(R.id.txt_title);
        this.txtTitle.setCustomFont(getActivity(),getActivity().getString(R.string.font_helvetica_medium));
        this.btnMakePrimary = (Button) v.findViewById(R.id.btn_make_primary);
        this.btnDelete = (Button) v.findViewById(R.id.btn_delete);
        this.btnSave = (Button) v.findViewById(R.id.btn_save);
        this.dynamicContent = (LinearLayout) v.findViewById(R.id.dynamic_content);
        this.npDistricts = (NumberPicker) v.findViewById(R.id.np_districts);
        this.npCities = (NumberPicker) v.findViewById(R.id.np_cities);
        this.btnSelectCity = (Button) v.findViewById(R.id.btn_select_city);

        this.txtTitle.setText(getResources().getString(R.string.Address));
        // The shared layout's primary and delete buttons are hidden; this screen only offers Save.
        this.btnMakePrimary.setVisibility(View.GONE);
        this.btnDelete.setVisibility(View.GONE);

        // The mode flag decides both which plist field set is loaded and which list is fetched
        // below; tourist mode passes the fixed id 99 in place of the stored country id, which
        // defaults to 0 when absent.
        this.isForTourist = TabFragmentActivity.prefs.getBoolean("isForTourist", false);
        if (this.isForTourist) {
            this.propertyArray = PListUtility.parsePropertiesOfAddress(getActivity(), "Address.plist", 99);
        } else {
            int countryId = TabFragmentActivity.prefs.getInt("CommunityCountryId", 0);
            this.propertyArray = PListUtility.parsePropertiesOfAddress(getActivity(), "Address.plist", countryId);
        }
        // Must run before the findViewById calls below, because it assigns the view ids and
        // records districtViewId, cityViewId, addressLine2Id and hotelViewId.
        this.addFieldsToView(this.propertyArray, this.dynamicContent);

        this.etDistrictName = (EditText) v.findViewById(districtViewId);
        this.etCityName = (EditText) v.findViewById(cityViewId);
        this.etAddressLine2 = (EditText) v.findViewById(addressLine2Id);
        this.etHotelName = (EditText) v.findViewById(hotelViewId);

        // Blocking descendant focus keeps the pickers' inner text fields from taking focus, so
        // scrolling does not bring up the soft keyboard or allow typed values.
        this.npDistricts.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        this.npCities.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


        if (this.isForTourist) {
            // for tourist only
            if (NetworkUtility.hasConnection(getActivity())) {
                MyAsyncTask getHotelsAsyncTask = new MyAsyncTask(getActivity(), "https://app.service.example/api/restaurant/DelivaGetCommunityRestaurants", "POST", ((TabFragmentActivity) getActivity()).getPd(), true, true, getString(R.string.Loading));
                // getRawOffset is in milliseconds and excludes daylight saving; integer division
                // gives whole hours truncated toward zero, e.g. 19800000 ms (UTC+5:30) becomes 5
                // and -12600000 ms (UTC-3:30) becomes -3.
                int zoneOffset = TimeZone.getDefault().getRawOffset() / 3600000;
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // The community id is sent as the fixed value 3, the same value the save and
                // reload requests further down use.
                param.add(new BasicNameValuePair("communityId", String.valueOf(3)));
                param.add(new BasicNameValuePair("zoneOffset", String.valueOf(zoneOffset)));
                getHotelsAsyncTask.setParam(param);
                getHotelsAsyncTask.execute();
                // On completion the response goes to setMyTaskCompleteForGetHotels, which fills
                // the shared picker with hotel names.
                getHotelsAsyncTask.setOnMyTaskComplete(new MyAsyncTask.OnMyTaskComplete() {
                    @Override
                    public void setMyTaskComplete(JSONObject object) {
                        setMyTaskCompleteForGetHotels(object);
                    }
                });
            } else {
                ((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
            }

        } else {
            // for resident of community
            if (NetworkUtility.hasConnection(getActivity())) {
                // Starts the resident chain: cities load first, and on success that task commits
                // the first city and requests its districts.
                new GetCityAsyncTask().execute();
            } else {
                ((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
            }
        }

        // One listener serves both modes because the same picker shows districts or hotels; newVal
        // works as a list index since the picker range is set to 0..size-1.
        this.npDistricts.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (!isForTourist) {
                    selectedDistrictIndex = newVal;
                    if (selectedDistrictIndex > -1) {
                        String districtName = districts.get(newVal).getName();
                        etDistrictName.setText(districtName);
                        String cityName = cities.get(npCities.getValue()).getName();
                        etAddressLine2.setText(cityName + ", " + districtName);
                    }
                } else {
                    selectedHotelIndex = newVal;
                    if (selectedHotelIndex > -1) {
                        String hotelName = hotels.get(newVal).getName();
                        etHotelName.setText(hotelName);
                    }
                }
            }
        });

        // Scrolling only previews the city name in the field; the choice is committed by
        // btn_select_city, and closing the picker without it restores the committed name.
        this.npCities.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                etCityName.setText(cities.get(newVal).getName());
            }
        });
        this.btnSave.setOnClickListener(this);
        this.btnSelectCity.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_city: {
                this.selectedCityIndex = this.npCities.getValue();
                this.selectedDistrictIndex = -1;
                this.etDistrictName.setText(getString(R.string.PleaseSelect));
                this.etAddressLine2.setText("");

                this.isShowCityPicker = false;
                this.npCities.setVisibility(View.GONE);
                this.btnSelectCity.setVisibility(View.GONE);
                // Without a connection the district request is skipped and no alert is shown, so
                // the picker keeps whatever district list it held before.
                if (NetworkUtility.hasConnection(getActivity())) {
                    new GetDistrictsAsyncTask().execute(this.cities.get(this.selectedCityIndex).getId());
                }
                break;
            }
            case R.id.btn_save: {
                // Hides the keyboard and any open picker before validating; the toggle flags
                // themselves are left unchanged.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                if (this.isShowCityPicker) {
                    this.npCities.setVisibility(View.GONE);
                    this.btnSelectCity.setVisibility(View.GONE);
                }
                if (this.isShowDistrictPicker) {
                    this.npDistricts.setVisibility(View.GONE);
                }

                this.addNewAddress();
                break;
            }

        }
    }

    /**
     * Collects the form into a map keyed by plist key and submits it through
     * AddNewAddressAsyncTask. Picker fields store the chosen item's id under their key plus its
     * name under CityName, DistrictName or HotelName; other fields store trimmed text. Note and
     * isPrimary false are always added, and buildJSONObjectToUpdateAddress may later change
     * isPrimary.
     */
    private void addNewAddress() {
        HashMap<String, Object> add = new HashMap<String, Object>();
        boolean isValidated = true;
        for (int i=0;i<this.propertyArray.length;i++) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> item = (HashMap<String, Object>) this.propertyArray[i];
            boolean isRequired = (boolean) item.get("isRequired");
            String fieldName = (String) item.get("key");
            // Row edit texts were given ids equal to their index in propertyArray, so index i
            // finds the i-th field.
            EditText et = ((EditText) getView().findViewById(i));
            String value = et.getText().toString().trim();
            // The selection checks do not depend on i, so a missing city, district or hotel fails
            // on the first pass; e.g. a tourist with selectedHotelIndex -1 is rejected at i = 0
            // whatever was typed. An empty required field stops the loop at that field, and the
            // partly filled map is then discarded.
            if ((isRequired && value.equals("")) || (!this.isForTourist && (this.selectedCityIndex < 0 || this.selectedDistrictIndex < 0)) || (this.isForTourist && this.selectedHotelIndex < 0)) {
                isValidated = false;
                break;
            } else {
                if (fieldName.equals("District")) {
                    // The district id and name are read from the picker's current value rather
                    // than from selectedDistrictIndex.
                    int districtId = districts.get(npDistricts.getValue()).getId();
                    add.put(fieldName, String.valueOf(districtId));
                    String districtName = districts.get(npDistricts.getValue()).getName();
                    add.put("DistrictName", districtName);
                } else if (fieldName.equals("City")) {
                    add.put(fieldName, String.valueOf(this.cities.get(this.selectedCityIndex).getId()));
                    String cityName = this.cities.get(this.selectedCityIndex).getName();
                    add.put("CityName", cityName);
                } else if (fieldName.equals("Hotel")) {
                    add.put(fieldName, String.valueOf(this.hotels.get(this.selectedHotelIndex).getId()));
                    String hotelName = this.hotels.get(this.selectedHotelIndex).getName();
                    add.put("HotelName", hotelName);
                } else {
                    add.put(fieldName, value);
                }
            }

        }
        // The notes field comes after all plist rows and was given id propertyArray.length, one
        // past the last field index.
        String note = ((EditText) getView().findViewById(this.propertyArray.length)).getText().toString().trim();
        add.put("Note", note);
        // Starts as false; buildJSONObjectToUpdateAddress sets it to true when the cached customer
        // has no addresses yet.
        add.put("isPrimary", false);

        if (!isValidated) {
            ((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Error), getString(R.string.PleaseEnterAllRequiredFieldsForAddress));
        } else {
            if (NetworkUtility.hasConnection(getActivity())) {
                new AddNewAddressAsyncTask().execute(add);
            } else {
                ((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
            }
        }
    }

    /**
     * Builds the form: for each plist entry a 50dp row with a label and an edit text whose id is
     * the entry index, dividers between rows, then a notes header and a notes row with id
     * propertyArray.length. District, City and Hotel become read-only triggers whose touch
     * handlers toggle a picker; any other field closes open pickers when touched.
     */
    private void addFieldsToView(Object[] propertyArray, LinearLayout dynamicContent) {
        for (int i=0;i<propertyArray.length;i++) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> item = (HashMap<String, Object>) propertyArray[i];
            final boolean isRequired = (boolean) item.get("isRequired");
            final String fieldName = (String) item.get("key");

            LinearLayout row = new LinearLayout(getActivity());
            // Fixed 50dp row height with 10dp side margins, converted by dpToPx.
            TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, this.dpToPx(50));//layout_height is set here
            rowParams.setMargins(this.dpToPx(10), 0, this.dpToPx(10), 0);
            row.setLayoutParams(rowParams);
            row.setOrientation(LinearLayout.HORIZONTAL);

            MyTextView label = new MyTextView(getActivity());
            if (isRequired) {
                // Required fields get a red asterisk in front of the label. The label text is the
                // string resource whose name equals the plist key, looked up with getIdentifier,
                // so each key needs a string resource of the same name.
                String symbol = "<font color=" + getResources().getColor(R.color.red_order) + ">*</font>";
                label.setText(Html.fromHtml(symbol+getString(getResources().getIdentifier(fieldName, "string", getActivity().getPackageName()))));
            } else {
                label.setText(getResources().getIdentifier(fieldName, "string", getActivity().getPackageName()));
            }

            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            label.setCustomFont(getActivity(), getResources().getString(R.string.font_helvetica_light));

            // Zero widths with weights 1 and 1.5 split the row 40/60 between label and input,
            // since 1 / 2.5 = 0.4.
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            labelParams.gravity = Gravity.CENTER_VERTICAL;
            label.setLayoutParams(labelParams);
            row.addView(label);

            MyEditText editText = new MyEditText(getActivity());
            LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);
            editParams.gravity = Gravity.CENTER_VERTICAL;
            editText.setLayoutParams(editParams);
            // An id equal to the index is how addNewAddress later finds each input; the notes
            // field takes the next id.
            editText.setId(i);
            editText.setCustomFont(getActivity(), getResources().getString(R.string.font_helvetica_light));
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            editText.setSingleLine(true);

            if (fieldName.equals("District")) {
                this.districtViewId = i;
                // Touch opens or closes the district picker, but only once a city has been
                // committed; before that the touch gets only the edit text's default handling.
                editText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            if (selectedCityIndex > -1) {
                                isShowDistrictPicker = !isShowDistrictPicker;
                                if (isShowDistrictPicker) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                    // Only one picker is shown at a time: opening districts closes
                                    // the city picker and puts the committed city name back over
                                    // any previewed one.
                                    if (isShowCityPicker) {
                                        isShowCityPicker = false;
                                        npCities.setVisibility(View.GONE);
                                        btnSelectCity.setVisibility(View.GONE);
                                        etCityName.setText(cities.get(selectedCityIndex).getName());
                                    }
                                    npDistricts.setVisibility(View.VISIBLE);
                                    // Opening with no district chosen adopts the picker's current
                                    // value as the selection, so the field shows a real name
                                    // instead of the prompt; a null or empty list is skipped.
                                    if (selectedDistrictIndex < 0 && districts != null && districts.size() > 0) {
                                        selectedDistrictIndex = npDistricts.getValue();
                                        etDistrictName.setText(districts.get(npDistricts.getValue()).getName());
                                    }
                                } else {
                                    npDistricts.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Returning false leaves the event to the edit text's own handling.
                        return false;
                    }
                });
                // With no key listener the field can't be typed into, so it acts only as a picker
                // trigger showing the prompt text.
                editText.setKeyListener(null);
                editText.setText(getString(R.string.PleaseSelect));
            } else if (fieldName.equals("City")) {
                this.cityViewId = i;
                editText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (MotionEvent.ACTION_UP == event.getAction()) {

                            // Opening the city picker closes the district picker. Closing it hides
                            // the Select button and restores the committed city name, or the
                            // prompt if none is committed, discarding any scroll preview.
                            isShowCityPicker = !isShowCityPicker;
                            if (isShowCityPicker) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                if (isShowDistrictPicker) {
                                    isShowDistrictPicker = false;
                                    npDistricts.setVisibility(View.GONE);
                                }
                                npCities.setVisibility(View.VISIBLE);
                                btnSelectCity.setVisibility(View.VISIBLE);
                            } else {
                                npCities.setVisibility(View.GONE);
                                btnSelectCity.setVisibility(View.GONE);
                                if (selectedCityIndex > -1) {
                                    etCityName.setText(cities.get(selectedCityIndex).getName());
                                } else {
                                    etCityName.setText(getString(R.string.PleaseSelect));
                                }
                            }
                        }
                        return false;
                    }
                });
                editText.setKeyListener(null);
                editText.setText(getString(R.string.PleaseSelect));
            } else if (fieldName.equals("Hotel")) {
                this.hotelViewId = i;
                // Hotels reuse the district picker view, so this toggles npDistricts; the first
                // opening with no hotel chosen takes the picker's current value, as the District
                // field does.
                editText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            isShowHotelPicker = !isShowHotelPicker;
                            if (isShowHotelPicker) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                npDistricts.setVisibility(View.VISIBLE);
                                if (selectedHotelIndex < 0 && hotels != null && hotels.size() > 0) {
                                    selectedHotelIndex = npDistricts.getValue();
                                    etHotelName.setText(hotels.get(npDistricts.getValue()).getName());
                                }
                            } else {
                                npDistricts.setVisibility(View.GONE);
                            }
                        }
                        return false;
                    }
                });
                editText.setKeyListener(null);
                editText.setText(getString(R.string.PleaseSelect));
            } else {
                // Only ADDRESS_LINE2 has its id recorded, because the district listener writes
                // "city, district" into it; the other known keys just get hints.
                if (fieldName.equals("ADDRESS_LINE2")) {
                    this.addressLine2Id = i;
                    editText.setHint(R.string.optional);
                } else if (fieldName.equals("ADDRESS_LINE1")) {
                    editText.setHint(R.string.enter_address);
                } else if (fieldName.equals("NickName")) {
                    editText.setHint(R.string.home_office);
                }

                // Touching any free-text field closes both pickers, resets their flags and
                // restores the committed city name in case the city picker was showing a preview.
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

                            if (selectedCityIndex > -1) {
                                etCityName.setText(cities.get(selectedCityIndex).getName());
                            }
                        }
                        return false;
                    }
                });
            }
            row.addView(editText);

            dynamicContent.addView(row);

            // Dividers go between rows only, so n fields get n - 1 dividers; the divider added
            // after the loop supplies the bottom spacing.
            if (i < propertyArray.length-1) {
                ImageView divider = new ImageView(getActivity());
                TableLayout.LayoutParams dividerParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                dividerParams.setMargins(this.dpToPx(10),0,0,0);
                divider.setLayoutParams(dividerParams);
                divider.setImageResource(R.drawable.divider);

                dynamicContent.addView(divider);
            }
        }

        // add space at the bottom of list
        ImageView divider = new ImageView(getActivity());
        TableLayout.LayoutParams dividerParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        dividerParams.setMargins(0,0,0,this.dpToPx(10));
        divider.setLayoutParams(dividerParams);
        divider.setImageResource(R.drawable.divider);
        dynamicContent.addView(divider);

        // Special Notes section: a header, a divider, then one notes row built like the plist rows
        // but with no touch handler and no required marker.
        MyTextView headerLabel = new MyTextView(getActivity());
        LinearLayout.LayoutParams headerLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerLabelParams.setMargins(this.dpToPx(15), this.dpToPx(30), 0, this.dpToPx(10));
        headerLabel.setLayoutParams(headerLabelParams);

        headerLabel.setText(getResources().getString(R.string.SpecialNotes));
        headerLabel.setAllCaps(true);
        headerLabel.setTextColor(getResources().getColor(R.color.red_dash));
        headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        headerLabel.setCustomFont(getActivity(), getResources().getString(R.string.font_helvetica_light));
        dynamicContent.addView(headerLabel);

        ImageView headerDivider = new ImageView(getActivity());
        TableLayout.LayoutParams headerDividerParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        headerDivider.setLayoutParams(headerDividerParams);
        headerDivider.setImageResource(R.drawable.divider);
        dynamicContent.addView(headerDivider);

        LinearLayout row = new LinearLayout(getActivity());
        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, this.dpToPx(50));
        rowParams.setMargins(this.dpToPx(10), 0, this.dpToPx(10), 0);
        row.setLayoutParams(rowParams);
        row.setOrientation(LinearLayout.HORIZONTAL);

        MyTextView label = new MyTextView(getActivity());
        label.setText(getResources().getString(R.string.Notes));

        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setCustomFont(getActivity(), getResources().getString(R.string.font_helvetica_light));

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        labelParams.gravity = Gravity.CENTER_VERTICAL;
        label.setLayoutParams(labelParams);
        row.addView(label);

        MyEditText editText = new MyEditText(getActivity());
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);
        editParams.gravity = Gravity.CENTER_VERTICAL;
        editText.setLayoutParams(editParams);
        // id = propertyArray.length, one past the last plist row, which addNewAddress relies on to
        // read the notes.
        editText.setId(propertyArray.length);
        editText.setCustomFont(getActivity(), getResources().getString(R.string.font_helvetica_light));
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        editText.setSingleLine(true);

        row.addView(editText);
        dynamicContent.addView(row);

        ImageView footerDivider = new ImageView(getActivity());
        LinearLayout.LayoutParams footerDividerParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        footerDividerParams.setMargins(0,0,0,this.dpToPx(10));
        footerDivider.setLayoutParams(footerDividerParams);
        footerDivider.setImageResource(R.drawable.divider);

        dynamicContent.addView(footerDivider);
    }

    /**
     * Converts dp to pixels with the horizontal physical dpi over the 160 baseline, rounded: with
     * xdpi 320, 10dp gives Math.round(10 * 2.0) = 20px. Using xdpi instead of the density bucket
     * makes results follow the device's reported physical dpi.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    // add new address to customerInfo
    private JSONObject buildJSONObjectToUpdateAddress(HashMap<String, Object> add) {
        // Builds the full customer-info payload: profile fields from the customerInfo JSON cached
        // in preferences, every existing address copied key by key, and the new address appended
        // last.
        JSONObject root = new JSONObject();
        JSONObject object = null;
        try {
            // If the cached JSON cannot be parsed, object stays null and the empty root built
            // above is returned.
            object = new JSONObject(MyFragmentActivity.prefs.getString("customerInfo", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
                // When the customer has no saved addresses the new one is marked primary; this
                // writes into the caller's map, which AddNewAddressAsyncTask reads again after the
                // post.
                if (userInfo.getAddresses().size() > 0) {
                    JSONObject address;
                    // Each existing address map is copied entry by entry, so the server receives
                    // the whole list together with the new address.
                    for (int i=0;i<userInfo.getAddresses().size();i++) {
                        address = new JSONObject();
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> properties = (HashMap<String, Object>) userInfo.getAddresses().get(i);
                        Set set = properties.entrySet();
                        Iterator iterator = set.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            try {
                                address.put(entry.getKey().toString(), entry.getValue());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        addresses.put(address);
                    }
                } else {
                    add.put("isPrimary", true);
                }
                JSONObject address = new JSONObject();
                Set set = add.entrySet();
                Iterator iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    try {
                        address.put(entry.getKey().toString(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                addresses.put(address);
                // The address list goes into the payload as a JSON string, not as a nested array.
                root.put("addresses", addresses.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return root;
    }

    /**
     * Posts the rebuilt customer record and, on success, refreshes the cached record through
     * SaveCustomerInfoAsyncTask. msg holds the text for the error dialog; customerId is taken from
     * the request payload for that follow-up call.
     */
    class AddNewAddressAsyncTask extends AsyncTask<HashMap<String, Object>, Void, Boolean> {
        private String msg = "";
        private String customerId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((TabFragmentActivity)getActivity()).showProgressDialog(getString(R.string.Loading));
        }

        @Override
        protected Boolean doInBackground(HashMap<String, Object>... params) {
            Boolean success;
            JSONObject object = buildJSONObjectToUpdateAddress(params[0]);
            JSONObject rs = JSONParser.executePOSTGetJSONObject("https://app.service.example/api/restaurant/DelivaSetCustomerInfo2", object);
            if (rs != null) {
                try {
                    // customerId comes from the payload just sent; if it is absent the
                    // JSONException path reports failure with an empty message.
                    this.customerId = object.getString("customerId");
                    // This endpoint reports its status as a top-level errorCode, unlike the
                    // errorStatus objects the other requests read.
                    if (rs.getInt("errorCode") == 0) {
                        success = true;
                        try {
                            // The cached record is still the one from before this save, so zero
                            // addresses means the address just added is the first; only then is a
                            // summary broadcast.
                            JSONObject savedInfo = new JSONObject(MyFragmentActivity.prefs.getString("customerInfo", ""));
                            if (savedInfo != null) {
                                UserInfo userInfo = JSONParser.parseJSONObjectToUserInfo(savedInfo);
                                if (userInfo.getAddresses().size() == 0) {
                                    String address = "";
                                    // The summary joins field values in plist order with ", ",
                                    // using names rather than ids for picker fields; e.g. NickName
                                    // "Home", ADDRESS_LINE1 "Main St" and a city named "Alpha"
                                    // give "Home, Main St, Alpha". While the summary is still
                                    // empty a value is appended with no separator, so leading
                                    // empty values leave no stray comma.
                                    for (int i=0;i<propertyArray.length;i++) {
                                        String fieldName = (String) ((HashMap<String, Object>)propertyArray[i]).get("key");
                                        String value = "";
                                        if (fieldName.equals("City")) {
                                            if (params[0].containsKey("CityName")) {
                                                value = (String) params[0].get("CityName");
                                            }
                                        } else if (fieldName.equals("District")) {
                                            if (params[0].containsKey("DistrictName")) {
                                                value = (String) params[0].get("DistrictName");
                                            }
                                        } else if (fieldName.equals("Hotel")) {
                                            if (params[0].containsKey("HotelName")) {
                                                value = (String) params[0].get("HotelName");
                                            }
                                        } else {
                                            value = (String) params[0].get(fieldName);
                                        }
                                        if (address.equals("")) {
                                            address += value;
                                        } else {
                                            address += ", "+value;
                                        }
                                    }
                                    MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION", "reloadAddress", address);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        success = false;
                        // Error codes map to string resources named errorCode followed by the
                        // number; a code with no resource leaves msg empty.
                        if (getResources().getIdentifier("errorCode"+rs.getInt("errorCode"), "string", getActivity().getPackageName()) != 0) {
                            this.msg = getString(getResources().getIdentifier("errorCode"+rs.getInt("errorCode"), "string", getActivity().getPackageName()));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    success = false;
                }
            } else {
                success = false;
                // A null response is reported as a lost connection.
                this.msg = getString(R.string.NoInternetConnection);
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The fragment may have been detached while the request ran; returning early keeps
            // getActivity out of use, and the progress dialog is not dismissed on that path.
            if (!isAdded()) {
                return;
            }
            ((TabFragmentActivity)getActivity()).dismissProgressDialog();
            if (result) {
                if (NetworkUtility.hasConnection(getActivity())) {
                    // Second stage: reload the customer record so the cached copy includes the new
                    // address.
                    new SaveCustomerInfoAsyncTask().execute(this.customerId, MyFragmentActivity.prefs.getString("restaurantId", ""));
                } else {
                    ((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
                }
            } else {
                ((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Error), this.msg);
            }
        }
    }

    /**
     * Downloads the city list for the stored country and language id and, on success, fills the
     * city picker, commits the first city and chains GetDistrictsAsyncTask.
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
            String url = "https://app.service.example/api/restaurant/getCities";
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("countryId", String.valueOf(countryId)));
            param.add(new BasicNameValuePair("langId", String.valueOf(appLangId)));
            this.object = JSONParser.executePOSTGetJSONObject(url, param);
            try {
                if (this.object != null) {
                    // Status is nested under errorStatus.errCode in this response.
                    int errCode = this.object.getJSONObject("errorStatus").getInt("errCode");
                    if (errCode == 0) {
                        return true;
                    } else {
                        if (getResources().getIdentifier("errorCode" + errCode, "string", getActivity().getPackageName()) != 0) {
                            this.errorMsg = getString(getResources().getIdentifier("errorCode" + errCode, "string", getActivity().getPackageName()));
                        }
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached when the response is null or malformed; errorMsg stays empty in that case.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!isAdded()) {
                return;
            }
            // On success the progress dialog stays up; the districts task started below dismisses
            // it in its own onPostExecute.
            if (result) {
                cities = JSONParser.parseJSONObjectToCity(this.object);
                String[] displayedValues = new String[cities.size()];
                for (int i=0;i<cities.size();i++) {
                    displayedValues[i] = cities.get(i).getName();
                }
                // The range 0..size-1 lets picker values double as list indexes.
                npCities.setMinValue(0);
                npCities.setMaxValue(cities.size()-1);
                npCities.setDisplayedValues(displayedValues);

                // The first city is committed right away, so the District field is usable without
                // pressing Select City.
                selectedCityIndex = 0;
                npCities.setValue(0);
                String cityName = cities.get(0).getName();
                etCityName.setText(cityName);

                if (NetworkUtility.hasConnection(getActivity())) {
                    new GetDistrictsAsyncTask().execute(cities.get(selectedCityIndex).getId());
                } else {
                    ((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
                }
            } else {
                ((TabFragmentActivity)getActivity()).dismissProgressDialog();
                ((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Error), this.errorMsg);
            }
        }
    }

    /**
     * Downloads the districts of one city id by GET and loads their names into npDistricts; it
     * runs after the first city is committed and after each Select City press.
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
            String url = "https://app.service.example/api/restaurant/getDistricts";
            List<NameValuePair> par = new ArrayList<NameValuePair>();
            par.add(new BasicNameValuePair("cityId", String.valueOf(params[0])));
            par.add(new BasicNameValuePair("langId", String.valueOf(appLangId)));
            this.object = JSONParser.executeGETGetJSONObject(url, par);
            if (this.object != null) {
                try {
                    int errCode = this.object.getJSONObject("errorStatus").getInt("errCode");
                    if (errCode == 0) {
                        return true;
                    } else {
                        if (getResources().getIdentifier("errorCode" + errCode, "string", getActivity().getPackageName()) != 0) {
                            this.errMsg = getString(getResources().getIdentifier("errorCode" + errCode, "string", getActivity().getPackageName()));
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
                districts = JSONParser.parseJSONObjectToDistrict(this.object);
                String[] displayedValues = new String[districts.size()];
                for (int i=0;i<districts.size();i++) {
                    displayedValues[i] = districts.get(i).getName();
                }
                // Displayed values are cleared before the range changes, so the picker never holds
                // a label array shorter than its range; with an empty list the range collapses to
                // 0..0 and no labels are set.
                npDistricts.setDisplayedValues(null);
                npDistricts.setMinValue(0);
                npDistricts.setMaxValue(Math.max(districts.size()-1, 0));
                npDistricts.setDisplayedValues(districts.size() > 0 ? displayedValues : null);
            } else {
                ((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Error), this.errMsg);
            }
        }
    }

    /**
     * Fetches the current customer record and caches the whole response under customerInfo, which
     * buildJSONObjectToUpdateAddress and the first-address check read. params[0] is the customer
     * id, params[1] the restaurant id.
     */
    class SaveCustomerInfoAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((TabFragmentActivity)getActivity()).showProgressDialog("Please wait...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("customerId", params[0]));
            param.add(new BasicNameValuePair("restaurantID", params[1]));
            param.add(new BasicNameValuePair("communityId", String.valueOf(3)));
            JSONObject object = JSONParser.executePOSTGetJSONObject("https://app.service.example/api/restaurant/DelivaGetCustomerInfo2", param);
            if (object != null) {
                try {
                    // Here the status is read from errorStatus.errorCode.
                    int errCode = object.getJSONObject("errorStatus").getInt("errorCode");
                    if (errCode == 0) {
                        SharedPreferences.Editor editor = MyFragmentActivity.prefs.edit();
                        editor.putString("customerInfo", object.toString());
                        // commit writes synchronously on this background thread, so the cache is
                        // updated before onPostExecute runs.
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
            // Success broadcasts reloadListView and leaves the screen; on failure the dialog is
            // dismissed and the form stays open with no message.
            if (result) {
                MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION", "reloadListView", "");
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Handles the hotel list response in tourist mode, ignoring it when the response is null or
     * the fragment is detached. Hotel names fill npDistricts, the picker the Hotel field opens.
     */
    private void setMyTaskCompleteForGetHotels(JSONObject object) {
        if (object != null && isAdded()) {
            try {
                // Status is read from errorStatus.errorCode, while the hotels array sits at the
                // top level of the response.
                int errorCode = object.getJSONObject("errorStatus").getInt("errorCode");
                if (errorCode == 0) {
                    this.hotels = JSONParser.parseJSONArrayToHotels(object.getJSONArray("hotels"));
                    String[] displayedValues = new String[this.hotels.size()];
                    for (int i=0;i<this.hotels.size();i++) {
                        displayedValues[i] = this.hotels.get(i).getName();
                    }
                    // Same reset order as for districts: labels cleared, range set to 0..size-1
                    // (or 0..0 when empty), then new labels applied.
                    npDistricts.setDisplayedValues(null);
                    npDistricts.setMinValue(0);
                    npDistricts.setMaxValue(Math.max(this.hotels.size()-1, 0));
                    npDistricts.setDisplayedValues(this.hotels.size() > 0 ? displayedValues : null);
                } else {
                    String msg = "";
                    if (getResources().getIdentifier("errorCode"+errorCode, "string", getActivity().getPackageName()) != 0) {
                        msg = getString(getResources().getIdentifier("errorCode"+errorCode, "string", getActivity().getPackageName()));
                    }
                    ((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Error), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
