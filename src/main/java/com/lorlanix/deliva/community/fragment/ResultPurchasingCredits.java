/*
 * Carries one trip to the payment page and back, driven from onResume. newInstance puts the chosen
 * points and amount into the arguments. The first resume builds the page request from them, the
 * signed-in customer, the stored language id and AppInstance's payment method, and launches it
 * through the activity. isPaymentShown makes that launch happen once per instance, while
 * isReturnClicked is public so the activity can set it before the next resume. GetBalanceAsyncTask
 * compares the server's balance with the one AppInstance held before payment, so that stored value
 * has to be the pre-payment balance when this screen returns.
 */
package com.lorlanix.deliva.community.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.PaymentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Result of a credits purchase. On its first resume it opens the payment page (PaymentActivity,
 * request 2000). When the customer comes back, a return from the page (isReturnClicked, set by
 * the activity on RESULT_OK) goes back to the options; otherwise the balance is loaded again and
 * the screen shows whether the credits were paid.
 */
public class ResultPurchasingCredits extends Fragment {
	/**
	 * The activity starts the page with this code, so its onActivityResult must check for the same
	 * value.
	 */
	public static final int REQUEST_PAYMENT = 2000;

	public boolean isReturnClicked = false;
	/**
	 * Set just before the launch so that every later resume, after the payment activity closes,
	 * takes one of the other branches.
	 */
	private boolean isPaymentShown = false;
	private TextView txtTitle, txtResult, txtCurrentBalance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.result_purchasing_credits_tab, container, false);
		txtTitle = (TextView) v.findViewById(R.id.txt_title);
		txtResult = (TextView) v.findViewById(R.id.txt_result);
		txtCurrentBalance = (TextView) v.findViewById(R.id.txt_current_balance);
		txtTitle.setText(getString(R.string.PurchaseCredits));
		return v;
	}

	/**
	 * The values go into the arguments under "points" and "amount", where onResume reads them back
	 * when building the page request.
	 */
	public static ResultPurchasingCredits newInstance(double points, double amount) {
		ResultPurchasingCredits f = new ResultPurchasingCredits();
		Bundle args = new Bundle();
		args.putDouble("points", points);
		args.putDouble("amount", amount);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isPaymentShown) {
			isPaymentShown = true;
			UserInfo userInfo = MyFragmentActivity.signedInCustomer();
			// Defaults to 0 when no language id was ever stored.
			int appLangId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
			// The doubles are appended in Java's default text form, so 500 points becomes
			// "points=500.0"; the payment method is the same AppInstance value
			// PurchaseOptionsFragment shows.
			String paymentUrl = "https://app.orderhost.example/admin/Payment" + "?customerId=" + userInfo.getCustomerId()
					+ "&appLangId=" + appLangId + "&currency=VND&paymentMethod=" + AppInstance.getInstance().getPurchasingCreditPM()
					+ "&points=" + getArguments().getDouble("points") + "&amount=" + getArguments().getDouble("amount");
			Intent intent = new Intent(getActivity(), PaymentActivity.class);
			intent.putExtra("paymentUrl", paymentUrl);
			// Started through the activity, not the fragment, so the result reaches the activity's
			// onActivityResult rather than this fragment.
			getActivity().startActivityForResult(intent, REQUEST_PAYMENT);
		} else if (isReturnClicked) {
			handleBackEvent();
		} else {
			// Any other return reloads the balance to judge whether the payment went through.
			new GetBalanceAsyncTask().execute(MyFragmentActivity.signedInCustomer().getCustomerId());
		}
	}

	public void handleBackEvent() {
		((TabFragmentActivity) getActivity()).resultPurchasing = null;
		getActivity().onBackPressed();
	}

	/** Loads the customer's balance and transactions again; the parameter is the customer id. */
	class GetBalanceAsyncTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((TabFragmentActivity) getActivity()).showProgressDialog(getString(R.string.Loading));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("communityId", String.valueOf(3)));
			param.add(new BasicNameValuePair("customerId", params[0]));
			// Only the transaction-history endpoint is called; its reply carries currentBalance as
			// well, which keepCredits also relies on.
			return JSONParser.executePOSTGetJSONObject(
					"https://app.service.example/api/restaurant/DelivaGetTransactionHistory", param);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			((TabFragmentActivity) getActivity()).dismissProgressDialog();
			// Unlike requestCredits, reads errorStatus with opt calls, so a missing object or code
			// (default 1) counts as failure instead of throwing; the stored balance is left
			// unchanged then.
			if (result == null || result.optJSONObject("errorStatus") == null
					|| result.optJSONObject("errorStatus").optInt("errorCode", 1) != 0) {
				txtResult.setText(getString(R.string.ErrorGettingDataFromServer));
				return;
			}
			// The purchase is paid once the server's balance has grown past the one shown before.
			double balance = result.optDouble("currentBalance", 0);
			// Strictly greater: with 100 stored, a server balance of 150 shows success and a
			// balance of 100 shows not completed.
			boolean isPaid = balance > AppInstance.getInstance().getCurrentBalance();
			// Stored only after the comparison, which needs the earlier value.
			AppInstance.getInstance().setCurrentBalance(balance);
			AppInstance.getInstance().setTransactionHistorys(JSONParser.parseJSONObjectToTransactionHistory(result));
			txtResult.setText(getString(isPaid ? R.string.PurchaseSuccessful : R.string.PaymentNotCompleted));
			txtCurrentBalance.setText(getString(R.string.CurrentBalance, CurrencyUtility.formatCurrencyWithNoSymbol(balance)));
		}
	}
}
