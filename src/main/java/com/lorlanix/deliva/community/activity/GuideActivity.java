/*
 * Shows the landing screen for a signed-out user: onCreate sets the title, loads the cover photo
 * and logo named in the shared preferences, and routes both buttons to onClick, which opens the
 * sign-in or registration screen.
 */
package com.lorlanix.deliva.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.utilities.ImageLoader;

/**
 * The screen for a user who is not signed in: the community's cover photo and logo, and the way to
 * sign in or to register.
 */
public class GuideActivity extends MyActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);

        ((TextView) findViewById(R.id.txt_title)).setText(getString(R.string.SignInToLife));
        ImageLoader imageLoader = new ImageLoader(this);
        // prefs is a static field assigned in MyActivity.onCreate, which is why super.onCreate has
        // to run before these reads.
        imageLoader.DisplayImage(prefs.getString("CommunityCoverPhoto", ""), (ImageView) findViewById(R.id.iv_cover));
        imageLoader.DisplayImage(prefs.getString("CommunityLogo", ""), (ImageView) findViewById(R.id.iv_logo));
        findViewById(R.id.btn_sign_in).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sign_in) {
            startActivity(new Intent(this, UserLoginActivity.class));
        } else {
            startActivity(new Intent(this, UserRegistrationActivity.class));
        }
    }
}
