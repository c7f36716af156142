/*
 * Shows the third registration step, a form for a second address whose rows are built at run time
 * from the Address.plist field list for the stored community country, and then submits the whole
 * registration. onCreate builds the rows, pre-fills them from the address at index 1 of the shared
 * UserInfo, and wires the Done button. On Done the form is checked and written back into index 1
 * of the user's address list. RegisterAsyncTask then serialises the UserInfo through
 * buildUserInfoToJSONObject and posts it. A zero status code replaces the shared UserInfo with an
 * empty one and opens the success screen; any other outcome shows an error alert.
 */
package com.lorlanix.deliva.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.customview.MyEditText;
import com.lorlanix.deliva.community.customview.MyTextView;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.NetworkUtility;
import com.lorlanix.deliva.community.utilities.PListUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistrationActivity3 extends MyActivity {

    private LinearLayout dynamicContent;
    private TextView txtTitle, txtNameAddress;
    private Button btnMyOrders, btnDone;
    /**
     * Field descriptors from the plist, each cast to a HashMap and read for its "key" and
     * "isRequired" entries; a descriptor's index is also the view id of its EditText.
     */
    private Object[] propertyArray ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_registration_2);

        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtNameAddress = (TextView) findViewById(R.id.txt_name_address);
        btnDone = (Button) findViewById(R.id.btn_my_orders2);
        btnMyOrders = (Button) findViewById(R.id.btn_my_orders);
        dynamicContent = (LinearLayout) findViewById(R.id.dynamic_content);
        txtTitle.setText(getResources().getString(R.string.RegisterStep3));
        txtNameAddress.setText(getResources().getString(R.string.Address2));
        btnDone.setText(getResources().getString(R.string.Done));
        btnDone.setVisibility(View.VISIBLE);
        btnMyOrders.setVisibility(View.GONE);

        // Falls back to 0 when no community country has been stored.
        int countryId = prefs.getInt("CommunityCountryId", 0);

        // dynamic generate user form fields
        propertyArray = PListUtility.parsePropertiesOfAddress(this, "Address.plist", countryId);

        // Must run before the pre-fill loop and the Done handler, since both find each EditText by
        // the id equal to its index, which addFieldsToView assigns.
        addFieldsToView(propertyArray, dynamicContent);

        UserInfo user = AppInstance.getInstance().getUserInfo();
        // Pre-fills only when a second address exists; index 0 holds the other address, which this
        // screen does not touch.
        if (user.getAddresses() != null && user.getAddresses().size() > 1
                && user.getAddresses().get(1) != null) {
            for (int i = 0; i < propertyArray.length; i++) {
                String fieldName = (String) ((HashMap<?, ?>) propertyArray[i]).get("key");

                EditText et = (EditText) findViewById(i);

                // Keys missing from the saved address leave their box empty; other values are
                // shown through String.valueOf, so non-string entries appear as their text form.
                if (user.getAddresses().get(1).get(fieldName) != null) {
                    et.setText(String.valueOf(user.getAddresses().get(1).get(fieldName)));
                }
            }
        }

        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // hide soft keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // isContinue stays true only if every field is blank, which skips the optional
                // second address: validation is bypassed and address2 stays an empty map.
                boolean isValidated = true, isContinue = true;

                HashMap<String, Object> address2 = new HashMap<String, Object>();

                int i = 0;
                for (i = 0; i < propertyArray.length; i++) {
                    EditText et = (EditText) findViewById(i);

                    if (!et.getText().toString().trim().equals("")) {
                        isContinue = false;
                        break;
                    }
                }

                if (!isContinue) {
                    // Stops at the first required field left blank, and the alert is shown instead
                    // of saving. For example, with fields A (required) and B, filling only B fails
                    // because A is blank.
                    for (i = 0; i < propertyArray.length; i++) {
                        HashMap<?, ?> item = (HashMap<?, ?>) propertyArray[i];
                        Boolean isRequired = (Boolean) item.get("isRequired");
                        String fieldName = (String) item.get("key");

                        EditText et = (EditText) findViewById(i);

                        String value = et.getText().toString().trim();

                        if (isRequired && value.equals("")) {
                            isValidated = false;
                            break;
                        } else {
                            address2.put(fieldName, value);
                        }
                    }
                    // Added only when some field was filled, so a skipped address remains an empty
                    // map.
                    address2.put("isPrimary", false);
                }

                if (isValidated) {
                    ArrayList<HashMap<String, Object>> addresses = AppInstance
                            .getInstance().getUserInfo().getAddresses();
                    if (addresses != null && addresses.size() > 1) {
                        // Replaces rather than appends: any existing second address is removed
                        // before the new one goes in at index 1, so tapping Done again still
                        // leaves one entry there.
                        addresses.remove(1);
                    }
                    // An empty address2 is still inserted; buildUserInfoToJSONObject skips empty
                    // maps, so a skipped second address is not sent to the server.
                    addresses.add(1, address2);

                    AppInstance.getInstance().getUserInfo()
                            .setAddresses(addresses);

                    // register
                    if (NetworkUtility
                            .hasConnection(UserRegistrationActivity3.this)) {
                        // The request runs on a background thread; the progress dialog and the
                        // result handling happen in RegisterAsyncTask's callbacks on the UI
                        // thread.
                        new RegisterAsyncTask()
                                .execute(AppInstance.getInstance()
                                        .getUserInfo());
                    } else {
                        showAlertDialog(getString(R.string.Alert),
                                getString(R.string.NoInternetConnection));
                    }
                } else {
                    showAlertDialog(getString(R.string.Alert),
                            getString(R.string.PleaseEnterAllRequiredFieldsForAddress));
                }
            }
        });
    }

    /**
     * Builds one horizontal row per descriptor, with the label at weight 1 and the edit box at
     * weight 1.5. The label therefore gets 40% and the box 60% of the width inside the 10 dp side
     * margins. A divider image is added below the last row.
     */
    private void addFieldsToView(Object[] propertyArray, LinearLayout dynamicContent) {
        // generate dynamic layout fields for address
        for (int i = 0; i < propertyArray.length; i++) {
            HashMap<?, ?> item = (HashMap<?, ?>) propertyArray[i];
            Boolean isRequired = (Boolean) item.get("isRequired");
            String fieldName = (String) item.get("key");

            LinearLayout row = new LinearLayout(this);
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
            layoutParams.setMargins(dpToPx(10), 0, dpToPx(10), 0);
            row.setLayoutParams(layoutParams);
            row.setOrientation(LinearLayout.HORIZONTAL);

            MyTextView labelView = new MyTextView(this);
            if (isRequired) {
                // Required fields get a red asterisk before the label. The label text is the
                // string resource whose name equals the field key, looked up at run time.
                String symbol = "<font color="
                        + getResources().getColor(R.color.red_order) + ">*</font>";
                labelView.setText(Html.fromHtml(symbol
                        + getString(getResources().getIdentifier(fieldName, "string",
                        getPackageName()))));
            } else {
                labelView.setText(getResources().getIdentifier(fieldName, "string",
                        getPackageName()));
            }
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            labelView.setCustomFont(this,
                    getResources().getString(R.string.font_helvetica_light));

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            layoutParams1.gravity = Gravity.CENTER_VERTICAL;
            labelView.setLayoutParams(layoutParams1);
            row.addView(labelView);

            MyEditText editText = new MyEditText(this);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
            layoutParams2.gravity = Gravity.CENTER_VERTICAL;
            editText.setLayoutParams(layoutParams2);
            // The id is the descriptor's index, which is how onCreate and the Done handler find
            // this box again.
            editText.setId(i);
            editText.setCustomFont(this, getResources().getString(R.string.font_helvetica_light));
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setSingleLine(true);
            // Only the first field requests focus.
            if (i == 0) editText.requestFocus();
            if (fieldName.equals("NickName")) {
                editText.setHint(getString(R.string.egHomeOffice));
            }
            row.addView(editText);

            dynamicContent.addView(row);
        }

        ImageView divider = new ImageView(this);
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, dpToPx(10));
        divider.setLayoutParams(layoutParams);
        divider.setImageResource(R.drawable.divider);

        dynamicContent.addView(divider);
    }

    /**
     * Maps the UserInfo to the registration request body. Each non-empty address map becomes a
     * JSON object with the same keys. The array is stored under "addresses" as a string, not as a
     * nested JSON array. A JSONException on one address entry drops only that entry; one at the
     * top level returns root with whatever was set before it.
     */
    private JSONObject buildUserInfoToJSONObject(UserInfo user) {
        JSONObject root = new JSONObject();

        try {
            root.put("lastName", user.getSurname());
            // Sends an empty restaurant id when none is saved.
            root.put("restaurantID", prefs.getString("restaurantId", ""));
            root.put("lastName", user.getSurname());
            root.put("phone", user.getMobile());
            root.put("appName", getString(R.string.app_name));
            root.put("firstName", user.getGivenName());
            root.put("languageId", "0");
            root.put("email", user.getEmail());
            root.put("password", user.getPassword());

            JSONArray addresses = new JSONArray();
            for (int i = 0; i < user.getAddresses().size(); i++) {
                JSONObject address = new JSONObject();

                HashMap<String, Object> properties = user.getAddresses().get(i);
                if (!properties.isEmpty()) {
                    Iterator<Map.Entry<String, Object>> it = properties.entrySet().iterator();
                    Map.Entry<String, Object> en;
                    while (it.hasNext()) {
                        en = it.next();
                        try {
                            address.put(en.getKey(), en.getValue());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    addresses.put(address);
                }
            }
            root.put("addresses", addresses.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root;
    }

    /**
     * Sends the registration data to the server.
     */
    class RegisterAsyncTask extends AsyncTask<UserInfo, Void, Boolean> {
        /**
         * Error text set in doInBackground and shown by onPostExecute; it stays empty when the
         * status code has no matching errorCode string resource.
         */
        String msg = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Please wait...");
        }

        @Override
        protected Boolean doInBackground(UserInfo... params) {
            JSONObject root = buildUserInfoToJSONObject(params[0]);

            Log.d("Deliva", "JSON post: registration request");

            boolean success;

            // A null response is treated as a connection failure in the else branch below.
            JSONObject response = JSONParser.executePOSTGetJSONObject(
                    "https://api.example/api/restaurant/DelivaRegister2", root);

            if (response != null) {
                try {
                    if (response.getInt("statusCode") == 0) {
                        success = true;
                    } else {
                        // show error msg
                        if (getResources().getIdentifier("errorCode" + response.getInt("statusCode"), "string",
                                getPackageName()) != 0) {
                            msg = getString(getResources().getIdentifier("errorCode" + response.getInt(
                                    "statusCode"), "string", getPackageName()));
                        }
                        success = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without an integer statusCode counts as a failure with no
                    // specific message.
                    success = false;
                }
            } else {
                msg = getString(R.string.NoInternetConnection);
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            dismissProgressDialog();

            if (result) {
                // empty userInfo
                AppInstance.getInstance().setUserInfo(new UserInfo());

                Intent intent = new Intent(UserRegistrationActivity3.this, UserRegistrationSuccessfulActivity.class);
                startActivity(intent);
            } else {
                showAlertDialog(getString(R.string.Error), msg);
            }
        }
    }
}
