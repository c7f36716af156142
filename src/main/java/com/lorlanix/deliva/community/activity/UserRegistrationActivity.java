/*
 * Collects the first registration step. The Next button requires all five fields to be non-blank
 * after trimming, copies the trimmed values into the user info object from AppInstance and opens
 * step 2. Nothing is sent to a server here, and pressing Next again overwrites the earlier values.
 */
package com.lorlanix.deliva.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.model.UserInfo;

/**
 * First registration step: name, e-mail, mobile and password, kept in AppInstance's user info
 * until step 3 posts the registration.
 */
public class UserRegistrationActivity extends MyActivity {

    private EditText etFirstName, etLastName, etEmail, etMobile, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_registration);

        ((TextView) findViewById(R.id.txt_title)).setText(getString(R.string.RegisterStep1));
        Button btnNext = (Button) findViewById(R.id.btn_my_orders2);
        etFirstName = (EditText) findViewById(R.id.txt_first_name);
        etLastName = (EditText) findViewById(R.id.txt_last_name);
        etEmail = (EditText) findViewById(R.id.txt_email);
        etMobile = (EditText) findViewById(R.id.txt_mobile);
        etPassword = (EditText) findViewById(R.id.txt_password);

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first blank field in this order stops the click with a single alert, and
                // nothing is stored.
                EditText[] fields = {etFirstName, etLastName, etEmail, etMobile, etPassword};
                for (EditText field : fields) {
                    if (field.getText().toString().trim().equals("")) {
                        showAlertDialog(getString(R.string.Alert), getString(R.string.PleaseFillInformation));
                        return;
                    }
                }
                // The values go only into this shared object; the Intent below carries no extras,
                // so later steps have to read them from AppInstance.
                UserInfo user = AppInstance.getInstance().getUserInfo();
                user.setGivenName(etFirstName.getText().toString().trim());
                user.setSurname(etLastName.getText().toString().trim());
                user.setEmail(etEmail.getText().toString().trim());
                user.setMobile(etMobile.getText().toString().trim());
                user.setPassword(etPassword.getText().toString().trim());

                startActivity(new Intent(UserRegistrationActivity.this, UserRegistrationActivity2.class));
            }
        });
    }
}
