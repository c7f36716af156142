/*
 * Shows the registration success screen. On Continue it opens the main tab screen when the
 * isSyncCompleted preference is true, or the sync screen otherwise. Both paths clear the task and
 * finish this activity, so the earlier registration screens cannot be returned to.
 */
package com.lorlanix.deliva.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;

public class UserRegistrationSuccessfulActivity extends MyActivity {

    private TextView title;
    private Button btnMyOrders, btnContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_registration_successful);

        title = (TextView) findViewById(R.id.txt_title);
        btnMyOrders = (Button) findViewById(R.id.btn_my_orders);
        btnContinue = (Button) findViewById(R.id.btn_continue);
        title.setText(getResources().getString(R.string.Register));
        btnMyOrders.setVisibility(View.GONE);

        btnContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Defaults to false, so the sync screen opens when the flag has never been stored.
                if (prefs.getBoolean("isSyncCompleted", false)) {
                    Intent intent = new Intent(UserRegistrationSuccessfulActivity.this,
                            TabFragmentActivity.class);
                    // Closing all the Activities
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(UserRegistrationSuccessfulActivity.this,
                            SyncDataActivity.class);
                    // Closing all the Activities
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * The override does not call super, so Continue is the only way on from this screen.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
