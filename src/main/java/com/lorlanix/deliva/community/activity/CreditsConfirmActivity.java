/*
 * Shows how many credits an order will use and the total left to pay, then reports confirmation
 * back to the screen that started it.
 */
package com.lorlanix.deliva.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;

public class CreditsConfirmActivity extends MyActivity implements View.OnClickListener {

	private TextView txtCreditsUsed, txtFinalTotal;
	private Button btnConfirmOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_credits_confirmation);

		txtCreditsUsed = (TextView) findViewById(R.id.txt_credits_used);
		txtFinalTotal = (TextView) findViewById(R.id.txt_final_total);
		btnConfirmOrder = (Button) findViewById(R.id.btn_confirm_order);

		// A missing extra reads as 0, so with neither set both lines show zero.
		double creditsUsed = getIntent().getDoubleExtra("creditsUsed", 0);
		double totalPrice = getIntent().getDoubleExtra("totalPrice", 0);
		
		txtCreditsUsed.setText(getString(R.string.CreditsUsed2) + " " + CurrencyUtility.formatCurrency(this, creditsUsed));
		// The remaining total is the total price minus the credits used, for example 25.0 − 10.0 =
		// 15.0; nothing stops a negative result when credits exceed the price.
		txtFinalTotal.setText(getString(R.string.FinalTotal) + " " + CurrencyUtility.formatCurrency(this, totalPrice - creditsUsed));
		
		btnConfirmOrder.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm_order:
			// Leaving with Back instead keeps Android's default RESULT_CANCELED, so the caller can
			// tell a confirmation apart from a dismissal.
			setResult(RESULT_OK);
			finish();

			break;
		}
	}

}
