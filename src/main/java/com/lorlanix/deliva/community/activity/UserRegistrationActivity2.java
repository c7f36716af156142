/*
 * Builds the address form at run time. onCreate reads the field list for the saved country from
 * Address.plist and adds a label and a text box for each field. The Next listener reads the boxes
 * back by index into a map and marks it primary. That map replaces the first entry of the shared
 * user's address list, or starts a new list, and then step 3 opens. The view ids are the field
 * indexes, so propertyArray must not change between building the rows and reading them.
 */
package com.lorlanix.deliva.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.customview.MyEditText;
import com.lorlanix.deliva.community.customview.MyTextView;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.PListUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Second registration step: the primary address, stored at index 0 of the user's address list. Its
 * fields come from Address.plist for the community's country, as in step 3.
 */
public class UserRegistrationActivity2 extends MyActivity {

    /**
     * Each element is a map holding at least "key", which is both the field name and a string
     * resource name, and "isRequired", a Boolean.
     */
    private Object[] propertyArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_registration_2);

        ((TextView) findViewById(R.id.txt_title)).setText(getString(R.string.RegisterStep2));
        ((TextView) findViewById(R.id.txt_name_address)).setText(getString(R.string.Address));
        findViewById(R.id.btn_my_orders).setVisibility(View.GONE);
        Button btnNext = (Button) findViewById(R.id.btn_my_orders2);
        btnNext.setText(getString(R.string.Next));
        btnNext.setVisibility(View.VISIBLE);

        propertyArray = PListUtility.parsePropertiesOfAddress(this, "Address.plist",
                prefs.getInt("CommunityCountryId", 0));
        LinearLayout dynamicContent = (LinearLayout) findViewById(R.id.dynamic_content);
        // The field of propertyArray[i] gets the id i.
        for (int i = 0; i < propertyArray.length; i++) {
            HashMap<?, ?> item = (HashMap<?, ?>) propertyArray[i];
            String fieldName = (String) item.get("key");
            // Each key must name a string resource; getIdentifier returns 0 for a missing name and
            // getString(0) then throws.
            String label = getString(getResources().getIdentifier(fieldName, "string", getPackageName()));

            LinearLayout row = new LinearLayout(this);
            row.setPadding(dpToPx(10), 0, dpToPx(10), 0);
            MyTextView labelView = new MyTextView(this);
            // Required fields get a red asterisk in front of the label.
            labelView.setText((Boolean) item.get("isRequired") ? Html.fromHtml("<font color="
                    + getResources().getColor(R.color.red_order) + ">*</font>" + label) : label);
            // Label and box share the row in a 1 to 1.5 weight ratio, so with zero widths the
            // label takes 40% and the box 60%.
            row.addView(labelView, new LinearLayout.LayoutParams(0, dpToPx(50), 1));
            MyEditText editText = new MyEditText(this);
            editText.setId(i);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setSingleLine(true);
            if (fieldName.equals("NickName")) {
                editText.setHint(getString(R.string.egHomeOffice));
            }
            row.addView(editText, new LinearLayout.LayoutParams(0, dpToPx(50), 1.5f));
            dynamicContent.addView(row);
        }

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, Object> address = new HashMap<String, Object>();
                // Walks the fields in order and stops at the first required field that is blank,
                // so nothing is stored until every required field has a value; optional blank
                // fields are stored as empty strings.
                for (int i = 0; i < propertyArray.length; i++) {
                    HashMap<?, ?> item = (HashMap<?, ?>) propertyArray[i];
                    String value = ((EditText) findViewById(i)).getText().toString().trim();
                    if ((Boolean) item.get("isRequired") && value.equals("")) {
                        showAlertDialog(getString(R.string.Alert),
                                getString(R.string.PleaseEnterAllRequiredFieldsForAddress));
                        return;
                    }
                    address.put((String) item.get("key"), value);
                }
                // Every address built here is marked primary, because it always becomes entry 0.
                address.put("isPrimary", true);

                UserInfo user = AppInstance.getInstance().getUserInfo();
                ArrayList<HashMap<String, Object>> addresses = user.getAddresses();
                // A null or empty list gets a new list holding just this address; otherwise entry
                // 0 is overwritten, so coming back to this step replaces the earlier address and
                // any later entries stay.
                if (addresses == null || addresses.isEmpty()) {
                    addresses = new ArrayList<HashMap<String, Object>>();
                    addresses.add(address);
                } else {
                    addresses.set(0, address);
                }
                // The list is set again even when the existing one was changed in place.
                user.setAddresses(addresses);

                startActivity(new Intent(UserRegistrationActivity2.this, UserRegistrationActivity3.class));
            }
        });
    }
}
