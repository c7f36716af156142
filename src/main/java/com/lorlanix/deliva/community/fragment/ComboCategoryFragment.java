/*
 * Lets the user pick a combo's components. onCreateView loads the combo item from the local
 * database, clears choices left unsaved by an earlier new combo, draws the stored categories and
 * starts GetComboAsyncTask to refresh them from the server. Each choice click writes or removes a
 * ComboOrder row and then redraws. The add button checks that every single-choice category has a
 * pick, and for a new combo it moves the pending rows under a fresh added time and inserts the
 * cart line. addedTime selects which rows every query reads and writes.
 */
package com.lorlanix.deliva.community.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.ComboBuilder;
import com.lorlanix.deliva.community.model.ComboCategory;
import com.lorlanix.deliva.community.model.ComboOrder;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.JSONParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a combo item from its categories, each filled by one builder (or several where the
 * category is multi-choice). The choices are kept as ComboOrder rows under the cart line's added
 * time, which carries the "#combo#" marker the cart reads; while a new combo is built they wait
 * under an empty added time with inOrder 0.
 */
public class ComboCategoryFragment extends Fragment implements View.OnClickListener {
	private MenuItem comboItem;
	private String addedTime;
	/**
	 * Refilled by every showCategories call; the add check in onClick walks this list, so it
	 * follows the categories drawn last.
	 */
	private ArrayList<ComboCategory> categories = new ArrayList<ComboCategory>();
	private LinearLayout categoriesPanel;
	private TextView txtTotal;

	/** addedTime "" builds a new combo; otherwise it is the cart line being edited. */
	public static ComboCategoryFragment newInstance(MenuItem comboItem, String addedTime) {
		ComboCategoryFragment f = new ComboCategoryFragment();
		Bundle args = new Bundle();
		args.putInt("menuItemId", comboItem.getMenuItemId());
		args.putString("addedTime", addedTime);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.combo_category_tab, container, false);
		categoriesPanel = (LinearLayout) v.findViewById(R.id.categories_panel);
		txtTotal = (TextView) v.findViewById(R.id.txt_total);
		addedTime = getArguments().getString("addedTime");
		TextView btnAdd = (TextView) v.findViewById(R.id.btn_add_to_order);
		btnAdd.setText(addedTime.equals("") ? getString(R.string.AddToOrder) : getString(R.string.Done));
		btnAdd.setOnClickListener(this);

		DbAdapter db = DbAdapter.getInstance(getActivity()).open();
		comboItem = db.getMenuItemByMenuItemId(getArguments().getInt("menuItemId"));
		if (addedTime.equals("")) {
			// choices of a combo that was left without being added
			db.deleteComboOrderNotInOrder();
		}
		db.close();
		((TextView) v.findViewById(R.id.txt_title)).setText(comboItem.getName());
		showCategories();
		// The screen is first drawn from stored data, and the task redraws it if the server
		// returns categories.
		new GetComboAsyncTask().execute();
		return v;
	}

	private void showCategories() {
		categoriesPanel.removeAllViews();
		DbAdapter db = DbAdapter.getInstance(getActivity()).open();
		// The rows for the current addedTime, used to tick the buttons that are already picked.
		ArrayList<ComboOrder> chosen = db.getComboOrdersByComboItemId(comboItem.getMenuItemId(), addedTime);
		categories = db.getComboCategoryByMenuItemId(comboItem.getMenuItemId(), comboItem.getRestaurantId(),
				MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0));
		for (ComboCategory category : categories) {
			TextView header = new TextView(getActivity());
			header.setText(category.getDescription());
			header.setTextSize(17);
			header.setPadding(0, 16, 0, 4);
			categoriesPanel.addView(header);
			for (ComboBuilder builder : db.getComboBuilderByComboCategoryId(category.getId(), comboItem.getMenuItemId(),
					comboItem.getRestaurantId())) {
				// Single-choice categories use radio buttons and multi-choice ones (isMultiChoice
				// 1) use check boxes; the radio buttons are not in a RadioGroup, so onClick keeps
				// one pick per category by updating its row and redrawing.
				CompoundButton choice = new RadioButton(getActivity());
				if (category.getIsMultiChoice() == 1) {
					choice = new CheckBox(getActivity());
				}
				MenuItem item = db.getMenuItemByMenuItemId(builder.getMenuItemId());
				String text = item != null ? item.getName() : "";
				// Only builders with a positive extra price show it, e.g. a surcharge of 1.5
				// appears after the name as "+" and the formatted amount.
				if (builder.getPrice() > 0) {
					text += "  +" + CurrencyUtility.formatCurrency(getActivity(), builder.getPrice());
				}
				choice.setText(text);
				for (ComboOrder co : chosen) {
					if (co.getComboBuilderId().equals(builder.getId())) {
						choice.setChecked(true);
					}
				}
				choice.setTag(new Object[] { category, builder });
				choice.setOnClickListener(this);
				categoriesPanel.addView(choice);
			}
		}
		txtTotal.setText(getString(R.string.Total) + " "
				+ CurrencyUtility.formatCurrency(getActivity(), comboPrice(db)));
		db.close();
	}

	/** The combo item's price plus the extra price of each chosen builder. */
	private double comboPrice(DbAdapter db) {
		// Example: a combo priced 8.00 with picks costing 0 and 1.50 totals 9.50; a pick whose
		// builder no longer exists adds 0.
		double price = comboItem.getPrice();
		for (ComboOrder co : db.getComboOrdersByComboItemId(comboItem.getMenuItemId(), addedTime)) {
			ComboBuilder builder = db.getComboBuilderById(co.getComboBuilderId());
			price += builder != null ? builder.getPrice() : 0;
		}
		return price;
	}

	@Override
	public void onClick(View v) {
		DbAdapter db = DbAdapter.getInstance(getActivity()).open();
		int itemId = comboItem.getMenuItemId();
		// Any click other than the add button comes from a choice button, and only those carry the
		// Object[] tag read below.
		if (v.getId() != R.id.btn_add_to_order) {
			ComboCategory category = (ComboCategory) ((Object[]) v.getTag())[0];
			ComboBuilder builder = (ComboBuilder) ((Object[]) v.getTag())[1];
			ComboOrder current = db.getComboOrderByComboItemCategoryId(itemId, category.getId(), addedTime);
			// Three cases: unchecking a multi-choice box deletes its row; checking one, or a first
			// pick in a single-choice category, inserts a row (inOrder 0 for a new combo, 1 for a
			// cart line); a later single-choice pick moves the existing row to the new builder.
			if (category.getIsMultiChoice() == 1 && !((CompoundButton) v).isChecked()) {
				db.deleteComboOrder(category.getId(), builder.getId(), addedTime);
			} else if (category.getIsMultiChoice() == 1 || current == null) {
				db.insertComboOrder(new ComboOrder(itemId, category.getId(), builder.getId(), builder.getMenuItemId(),
						addedTime, addedTime.equals("") ? 0 : 1));
			} else {
				current.setComboBuilderId(builder.getId());
				current.setMenuItemId(builder.getMenuItemId());
				db.updateComboOrder(current);
			}
			// An edited cart line follows its choices at once.
			OrderDetails line = addedTime.equals("") ? null : db.getOrderDetailsByItemId(itemId, addedTime);
			// A new combo has no cart line yet, so its price is only worked out when it is added.
			if (line != null) {
				line.setPrice(comboPrice(db));
				db.updateOrderDetail(line);
			}
			db.close();
			showCategories();
			return;
		}

		// Multi-choice categories may stay empty; a single-choice category with no row stops the
		// add with an alert.
		for (ComboCategory category : categories) {
			if (category.getIsMultiChoice() == 0
					&& db.getComboOrderByComboItemCategoryId(itemId, category.getId(), addedTime) == null) {
				db.close();
				((MyFragmentActivity) getActivity()).showAlertDialog(getString(R.string.Alert),
						getString(R.string.PleaseSelectOption));
				return;
			}
		}
		if (addedTime.equals("")) {
			// The added time is the current time in milliseconds followed by "#combo#"; the price
			// is taken before the rows move, while they still sit under the empty added time.
			String time = System.currentTimeMillis() + "#combo#";
			double price = comboPrice(db);
			// Each pending row is deleted and inserted again under the new time with inOrder 1,
			// which moves it from the empty added time onto this cart line.
			for (ComboOrder co : db.getComboOrdersByComboItemId(itemId, "")) {
				db.deleteComboOrder(co.getComboCategoryId(), co.getComboBuilderId(), "");
				co.setAddedTime(time);
				co.setInOrder(1);
				db.insertComboOrder(co);
			}
			db.insertOrderDetail(new OrderDetails(comboItem.getRestaurantId(), 0, time, 0, 0,
					comboItem.getPricingFormat(), 0, 0, "", 0, 0, 0, itemId, price, 1, "", 0, 0, 0, comboItem.getComment()));
			// Asks the receivers to reload the cart button now that a line has been added.
			MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION", "reloadCartBtn", "1");
		}
		// For an edited line, the choices and price were already saved on each click, so Done only
		// closes the screen.
		db.close();
		getActivity().onBackPressed();
	}

	/** The combo's categories and builders from the API server, stored in place of the old ones. */
	class GetComboAsyncTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				JSONObject param = new JSONObject();
				param.put("restaurantId", comboItem.getRestaurantId());
				param.put("menuItemId", comboItem.getMenuItemId());
				return JSONParser.executePOSTGetJSONObject(
						"https://app.restaurant-api.example/api/restaurant/DelivaGetComboItem", param);
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject object) {
			try {
				// Nothing changes when the fragment is detached, the reply is missing or
				// errorStatus.errorCode is not 0; the stored data and the screen stay as they
				// were.
				if (!isAdded() || object == null || object.getJSONObject("errorStatus").getInt("errorCode") != 0) {
					return;
				}
			} catch (JSONException e) {
				return;
			}
			int itemId = comboItem.getMenuItemId();
			DbAdapter db = DbAdapter.getInstance(getActivity()).open();
			// Categories are replaced for this item only, while builders are deleted for the whole
			// restaurant before this combo's builders are inserted.
			db.deleteComboCategoryByMenuItemId(itemId, comboItem.getRestaurantId());
			for (ComboCategory category : JSONParser.parseJSONObjectToComboCategory(itemId, object)) {
				db.insertComboCategory(category);
			}
			db.deleteComboBuilderByRestaurantId(comboItem.getRestaurantId());
			for (ComboBuilder builder : JSONParser.parseJSONObjectToComboBuilder(object)) {
				db.insertComboBuilder(builder);
			}
			db.close();
			showCategories();
		}
	}
}
