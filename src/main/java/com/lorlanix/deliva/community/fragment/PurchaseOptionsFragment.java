/*
 * Builds the purchase-credits screen and fills it from the server. onCreateView binds the views,
 * sends both clickable views to onClick and, when a connection exists, starts GetCreditsAsyncTask.
 * Its background step calls requestCredits, and onPostExecute passes the replies to keepCredits,
 * which stores them in the AppInstance singleton, before filling the balance text and both lists.
 * The creditOptions field links loading to purchasing: the adapter's rows are built from it in
 * order, so onClick can turn the checked row position straight into an option. requestCredits and
 * keepCredits are static and read no fragment state.
 */
package com.lorlanix.deliva.community.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.model.CreditOption;
import com.lorlanix.deliva.community.model.PointsRestrictionSetting;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.ListViewUtility;
import com.lorlanix.deliva.community.utilities.NetworkUtility;
import com.lorlanix.deliva.community.viewadapter.TransactionHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase-credits screen of the Services tab: the customer's balance and transactions, the credit
 * options on offer and the payment method for them. Purchase opens ResultPurchasingCredits, which
 * takes the customer to the payment page.
 */
public class PurchaseOptionsFragment extends Fragment implements View.OnClickListener {
	private TextView txtTitle, txtCurrentBalance, txtPaymentMethod;
	private ListView listCreditOptions, listTransactionHistory;
	/**
	 * Starts empty and is replaced when the options load; until then, or after a failed load, it
	 * has no entries and the list shows no rows to check.
	 */
	private ArrayList<CreditOption> creditOptions = new ArrayList<CreditOption>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.purchase_options_tab, container, false);
		txtTitle = (TextView) v.findViewById(R.id.txt_title);
		txtCurrentBalance = (TextView) v.findViewById(R.id.txt_current_balance);
		txtPaymentMethod = (TextView) v.findViewById(R.id.txt_payment_method);
		listCreditOptions = (ListView) v.findViewById(R.id.list_credit_options);
		listTransactionHistory = (ListView) v.findViewById(R.id.list_transaction_history);
		txtTitle.setText(getString(R.string.PurchaseCredits));
		v.findViewById(R.id.row_payment_method).setOnClickListener(this);
		v.findViewById(R.id.btn_purchase).setOnClickListener(this);

		// The method is shown by its string resource when there is one, as in the payment list.
		String pm = AppInstance.getInstance().getPurchasingCreditPM();
		// Yields 0 when no string resource bears the method's name, and the next line switches on
		// that 0.
		int pmName = getResources().getIdentifier(pm, "string", getActivity().getPackageName());
		txtPaymentMethod.setText(pmName != 0 ? getString(pmName) : pm);

		// Without a connection no request is made, so the balance stays as laid out and
		// creditOptions stays empty for this view.
		if (NetworkUtility.hasConnection(getActivity())) {
			new GetCreditsAsyncTask().execute();
		} else {
			((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		// Both casts assume the host is a TabFragmentActivity and the parent is a MyBaseFragment;
		// any other host throws ClassCastException on the first tap.
		TabFragmentActivity activity = (TabFragmentActivity) getActivity();
		MyBaseFragment tab = (MyBaseFragment) getParentFragment();
		switch (v.getId()) {
		case R.id.row_payment_method:
			activity.selectPaymentFragment = SelectPaymentFragment.newInstance(true);
			tab.replaceFragment(activity.getContainerLayoutId(), activity.selectPaymentFragment, true);
			break;
		case R.id.btn_purchase:
			// Returns the checked row of the single-choice list, or INVALID_POSITION when none is
			// checked, which also covers an empty list.
			int position = listCreditOptions.getCheckedItemPosition();
			if (position == ListView.INVALID_POSITION) {
				activity.showAlertDialog(getString(R.string.Alert), getString(R.string.PleaseSelectOption));
			} else {
				// Row positions equal list indices because the adapter was built from
				// creditOptions in order; checking the second row, for example, buys
				// creditOptions.get(1).
				CreditOption option = creditOptions.get(position);
				// The points and amount travel in the new fragment's arguments; the activity keeps
				// it in resultPurchasing until handleBackEvent sets that field back to null.
				activity.resultPurchasing = ResultPurchasingCredits.newInstance(option.getPoint(), option.getAmount());
				tab.replaceFragment(activity.getContainerLayoutId(), activity.resultPurchasing, true);
			}
			break;
		}
	}

	/**
	 * Loads the credit options and the points restriction setting of the community, then the
	 * customer's balance and transaction history, which the order screens read from AppInstance too.
	 */
	class GetCreditsAsyncTask extends AsyncTask<Void, Void, JSONObject[]> {

		/**
		 * Runs on the UI thread before the background step; the dialog it opens is closed at the
		 * top of onPostExecute on both the error and the success path.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((TabFragmentActivity) getActivity()).showProgressDialog(getString(R.string.Loading));
		}

		@Override
		protected JSONObject[] doInBackground(Void... params) {
			// Runs off the UI thread so the three blocking requests don't freeze the screen; it
			// must not touch views.
			return requestCredits();
		}

		@Override
		protected void onPostExecute(JSONObject[] replies) {
			super.onPostExecute(replies);
			((TabFragmentActivity) getActivity()).dismissProgressDialog();
			// Null means a reply was missing or reported an error; nothing is stored then, so
			// AppInstance keeps its earlier balance, history and setting.
			if (replies == null) {
				((TabFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Error),
						getString(R.string.ErrorGettingDataFromServer));
				return;
			}
			// Must come before the balance text, which reads the balance back from AppInstance
			// rather than from the replies.
			keepCredits(replies);

			txtCurrentBalance.setText(getString(R.string.CurrentBalance,
					CurrencyUtility.formatCurrencyWithNoSymbol(AppInstance.getInstance().getCurrentBalance())));
			// Index 0 is the credit-options reply, by the order requestCredits builds its array.
			creditOptions = JSONParser.parseJSONObjectToCreditOptions(replies[0]);
			List<String> names = new ArrayList<String>();
			for (CreditOption option : creditOptions) {
				// Each row shows the points without a currency symbol and the amount with one.
				names.add(getString(R.string.CreditOption, CurrencyUtility.formatCurrencyWithNoSymbol(option.getPoint()),
						CurrencyUtility.formatCurrency(getActivity(), option.getAmount())));
			}
			listCreditOptions.setAdapter(new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_single_choice, names));
			listTransactionHistory.setAdapter(new TransactionHistoryAdapter(getActivity(),
					R.layout.transaction_history_item, AppInstance.getInstance().getTransactionHistorys()));
			// Runs after both adapters are attached, since the height is measured from the
			// adapter's rows.
			ListViewUtility.setListViewHeightBasedOnChildren(listCreditOptions);
			ListViewUtility.setListViewHeightBasedOnChildren(listTransactionHistory);
		}
	}

	/**
	 * The signed-in customer's credit options, points restriction setting and transaction history,
	 * in that order, or null when a reply is missing or reports an error.
	 */
	static JSONObject[] requestCredits() {
		// The same two parameters go to all three endpoints.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("communityId", String.valueOf(3)));
		// Needs a signed-in customer, since its id is read here.
		param.add(new BasicNameValuePair("customerId", MyFragmentActivity.signedInCustomer().getCustomerId()));
		String url = "https://app.service.example/api/restaurant/";
		// The three POSTs run one after another on the calling thread, and all three run even when
		// an earlier one fails, as the check comes afterwards. The array order, options then
		// restriction setting then history, is the order keepCredits and onPostExecute index by.
		JSONObject[] replies = { JSONParser.executePOSTGetJSONObject(url + "DelivaGetCreditOptions", param),
				JSONParser.executePOSTGetJSONObject(url + "DelivaGetPointsRestrictionSetting", param),
				JSONParser.executePOSTGetJSONObject(url + "DelivaGetTransactionHistory", param) };
		try {
			for (JSONObject reply : replies) {
				// A reply passes only with an errorStatus object holding errorCode 0;
				// {"errorStatus":{"errorCode":2}} fails, and a missing key makes getJSONObject or
				// getInt throw, which the catch also turns into null.
				if (reply == null || reply.getJSONObject("errorStatus").getInt("errorCode") != 0) {
					return null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return replies;
	}

	/** Keeps the points restriction setting, the balance and the transactions of requestCredits' replies. */
	static void keepCredits(JSONObject[] replies) {
		// Replaces the stored setting only when parsing yields one, so an unparsable setting
		// leaves the earlier one in place.
		PointsRestrictionSetting prs = JSONParser.parseJSONObjectToRestrictionSettings(replies[1]);
		if (prs != null) {
			AppInstance.getInstance().setPrs(prs);
		}
		// optDouble falls back to 0 when currentBalance is absent or not a number, so such a reply
		// shows a zero balance.
		AppInstance.getInstance().setCurrentBalance(replies[2].optDouble("currentBalance", 0));
		// Balance and history both come from replies[2], the transaction-history reply.
		AppInstance.getInstance().setTransactionHistorys(JSONParser.parseJSONObjectToTransactionHistory(replies[2]));
	}
}
