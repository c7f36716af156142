/*
 * Builds the order-confirmation screen shown after checkout. A bundle packed by newInstance from
 * one or more orders is unpacked in onCreateView into the date, delivery type, address, payment
 * type, a per-restaurant item list and the running totals. onCreateView also shows any order error
 * codes as alert dialogs and starts payment: a payment activity for online methods, or a
 * background GET request for cash methods. Two instance flags keep these one-shot steps from
 * repeating when the view is rebuilt. onResume and onPause toggle the cart button through a local
 * broadcast, and the return button clears the current tab's child back stack before switching to
 * the Services tab.
 */
package com.lorlanix.deliva.community.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.PaymentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.District;
import com.lorlanix.deliva.community.model.Order;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.model.OrderDetailsIL;
import com.lorlanix.deliva.community.model.PaymentMethod;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.CreditsUtilities;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.DateTimeUtilities;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.ListViewUtility;
import com.lorlanix.deliva.community.utilities.PListUtility;
import com.lorlanix.deliva.community.utilities.StringUtilities;
import com.lorlanix.deliva.community.viewadapter.OrderSuccessfulAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lays out the confirmed order; create it through newInstance, because onCreateView
 * reads every value from the arguments bundle.
 */
public class OrderSuccessfulFragment extends Fragment {

    private TextView txtTitle;
    private Button btnMyOrder;
    private TextView txtOrderDate;
    private TextView txtOrderTime;
    private TextView txtOrderType;
    private TextView txtAddress;
    private TextView txtPaymentType;

    private ListView listOrder;
    private TextView txtSubTotal;
    private TextView txtCCDiscount;
    private TextView txtDeliveryFee;
    private TextView txtCreditsUsed;
    private TextView txtGrandTotal;

    private TextView txtSummaryPreviousBalance;
    private TextView txtSummaryCreditsUsed;
    private TextView txtSummaryNewCredits;

    private ArrayList<CommunityRestaurants> communityRestaurants;
    /**
     * Request code passed to the host activity's startActivityForResult, so the payment result
     * arrives in that activity's onActivityResult rather than in this fragment.
     */
    public static final int RESULT_CANCEL_ORDER = 1;
    /**
     * Public so the host can set it; when true, onResume updates the stored promotion benefits and
     * simulates a tap on the return button.
     */
    public boolean isBack = false;
    /**
     * Cleared as soon as payment starts, so a second onCreateView on the same instance does not
     * open the payment screen or send the request again.
     */
    private boolean isShowPaymentActivity = true;
    /**
     * Cleared after the error dialogs are shown once, so rebuilding the view does not show them
     * again.
     */
    private boolean isNeedShowError = true;
    private Button btnReturnMenu;

    public OrderSuccessfulFragment()
    {

    }

    /**
     * The annotation covers the locale-less SimpleDateFormat lint warning.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.order_successful_tab, container, false);
        txtTitle = (TextView) v.findViewById(R.id.txt_title);
        btnMyOrder = (Button) v.findViewById(R.id.btn_my_orders);
        btnMyOrder.setVisibility(View.GONE);

        txtOrderDate = (TextView) v.findViewById(R.id.txt_order_date);
        txtOrderTime = (TextView) v.findViewById(R.id.txt_order_time);
        txtOrderType = (TextView) v.findViewById(R.id.txt_order_type);
        txtAddress = (TextView) v.findViewById(R.id.txt_address);
        txtPaymentType = (TextView) v.findViewById(R.id.txt_payment_type);
        listOrder = (ListView) v.findViewById(R.id.list_order);
        txtSubTotal = (TextView) v.findViewById(R.id.txt_sub_total);
        txtCCDiscount = (TextView) v.findViewById(R.id.txt_cc_discount);
        txtDeliveryFee = (TextView) v.findViewById(R.id.txt_delivery_fee);
        txtGrandTotal = (TextView) v.findViewById(R.id.txt_grand_total);

        btnReturnMenu = (Button) v.findViewById(R.id.btn_return_menu);
        txtCreditsUsed = (TextView) v.findViewById(R.id.txt_credits_used);
        txtSummaryPreviousBalance = (TextView) v.findViewById(R.id.txt_summary_previous_balance);
        txtSummaryCreditsUsed = (TextView) v.findViewById(R.id.txt_summary_credits_used);
        txtSummaryNewCredits = (TextView) v.findViewById(R.id.txt_summary_new_credits_total);

        txtTitle.setText(getString(R.string.ThankYou));

        // The order time is read by fixed positions: year at 0-4, month at 5-7, day at 8-10, hour
        // at 11-13 and minutes at 14-16, so the string must keep that exact layout.
        String orderDateTime = getArguments().getString("orderTime");
        int month = Integer.parseInt(orderDateTime.substring(5, 7));
        String date = orderDateTime.substring(8, 10);
        String year = orderDateTime.substring(0, 4);

        String amPm = "AM";
        // Converts the 24-hour value to 12-hour form: 14 becomes 2 PM, 12 stays 12 PM, and 0
        // becomes 12 AM.
        int hour = Integer.parseInt(orderDateTime.substring(11, 13));
        if(hour >= 12)
        {
            if(hour > 12)
            {
                hour = hour - 12;
            }
            amPm = "PM";
        }
        else if(hour == 0)
        {
            hour = 12;
        }
        String min = orderDateTime.substring(14, 16);

        // get order date + order time
        String orderDate = DateTimeUtilities.convertMonthToString(month - 1) + " " + date + ", " + year;
        // The month is passed to the helper minus one, so month text "01" becomes index 0.
        String orderTime = DateTimeUtilities.addPrefix(hour) + ":" + min + " " + amPm;

        // get delivery type
        String deliveryType = getString(getResources().getIdentifier(getArguments().getString("deliveryType"), "string", getActivity().getPackageName()));

        // get address
        String address = getArguments().getString("firstName") + " " + getArguments().getString("lastName") + "\n";
        // The address text starts with the recipient's full name on its own line, and the phone is
        // appended on a separate line after the address fields.
        String phone = getArguments().getString("phone");

        try {
            // The stored address is a JSON object; its keys are copied into a map so each field
            // can be looked up by the names listed in the plist.
            JSONObject addressObject = new JSONObject(getArguments().getString("address"));
            HashMap<String, Object> add = new HashMap<String, Object>();
            Iterator<String> iter = addressObject.keys();
            while (iter.hasNext())
            {
                String key = iter.next();
                String value = addressObject.getString(key);
                add.put(key,value);
            }

            Object[] propertyArray;
            // The plist supplies the ordered list of address fields to print; tourist mode passes
            // a fixed id to the parser instead of the saved country id.
            if(TabFragmentActivity.prefs.getBoolean("isForTourist", false))
            {
                propertyArray = PListUtility.parsePropertiesOfAddress(getActivity(),"Address.plist",99);
            }
            else
            {
                int countryId = TabFragmentActivity.prefs.getInt("CommunityCountryId", 0);
                propertyArray = PListUtility.parsePropertiesOfAddress(getActivity(),"Address.plist",countryId);
            }

            // Walks the fields in plist order and appends each non-empty one followed by ", ", so
            // the text keeps a trailing separator.
            for (int j = 0; j < propertyArray.length; j++)
            {
                HashMap<?, ?> item = (HashMap<?, ?>) propertyArray[j];
                String fieldName = (String) item.get("key");
                String value = (String) add.get(fieldName);
                if(!StringUtilities.isStringIsNullOrEmpty(value))
                {
                    // District is stored as a numeric id; the name saved with the address is
                    // preferred, otherwise it is looked up in the database, and an unknown id adds
                    // an empty name.
                    if(fieldName.equals("District"))
                    {
                        if(add.containsKey("DistrictName"))
                        {
                            String districtName = (String)add.get("DistrictName");
                            address += districtName + ", ";
                        }
                        else
                        {
                            DbAdapter.getInstance(getActivity()).open();
                            District district  = DbAdapter.getInstance(getActivity()).getDistrictById(Integer.parseInt(value));
                            String districtName = district != null ? district.getName() : "";
                            DbAdapter.getInstance(getActivity()).close();
                            address += districtName + ", ";
                        }
                    }
                    else if(fieldName.equals("City"))
                    {
                        if(add.containsKey("CityName"))
                        {
                            String cityName = (String)add.get("CityName");
                            address += cityName + ", ";
                        }
                    }
                    else if(fieldName.equals("Hotel"))
                    {
                        if(add.containsKey("HotelName"))
                        {
                            String hotelName = (String)add.get("HotelName");
                            address += hotelName + ", ";
                        }
                    }
                    else
                    {
                        address += value + ", ";
                    }
                }
            }

            if(!StringUtilities.isStringIsNullOrEmpty(phone))
            {
                address += "\n" + phone;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // get payment method
        String paymentMethod = getArguments().getString("paymentMethod");
        String paymentType;
        // A payment method that matches a string resource name uses the localized label; otherwise
        // the database is searched by id, and if that also fails the raw key is shown.
        if(getResources().getIdentifier(paymentMethod, "string", getActivity().getPackageName()) != 0)
        {
            paymentType = getString(getResources().getIdentifier(paymentMethod, "string", getActivity().getPackageName()));
        }
        else
        {
            DbAdapter.getInstance(getActivity()).open();
            PaymentMethod pm = DbAdapter.getInstance(getActivity()).getPaymentMethodById(paymentMethod);
            DbAdapter.getInstance(getActivity()).close();
            if(pm != null)
            {
                paymentType = pm.getName();
            }
            else
            {
                paymentType = paymentMethod;
            }
        }

        // set the information
        this.txtOrderDate.setText(orderDate);
        this.txtOrderTime.setText(orderTime);
        this.txtOrderType.setText(deliveryType);
        this.txtAddress.setText(address);
        this.txtPaymentType.setText(paymentType);

        // get orders
        JSONObject object = null;
        try {
            // The orders JSON maps each restaurant id to that restaurant's order details.
            object = new JSONObject(getArguments().getString("orders"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DbAdapter.getInstance(getActivity()).open();
        this.communityRestaurants = DbAdapter.getInstance(getActivity()).getListCommunityRestaurants();
        DbAdapter.getInstance(getActivity()).close();

        //convert orders to object which has OrderIL
        //load list order
        ArrayList<OrderDetailsIL> objects = new ArrayList<OrderDetailsIL>();
        double subtotal = 0, grandTotal = 0, deliveryFee = 0;
        // The card discount is stored in the bundle as an int percentage and used here as a float.
        float ccDiscount = getArguments().getInt("ccDiscount");
        int promoDiscount = getArguments().getInt("promoDiscount");
        String promoScope = getArguments().getString("promoScope");

        // Iterates over every community restaurant in the database, so the list groups follow
        // database order and restaurants without an entry in the orders JSON are skipped.
        for(CommunityRestaurants cr : communityRestaurants)
        {
            if(object.has(String.valueOf(cr.getRestaurantId())))
            {
                // Each restaurant group has three row types: a type 0 header with the menu name, a
                // type 1 row for each item, and a type 2 footer with the restaurant's discount and
                // total.
                OrderDetailsIL item = new OrderDetailsIL();
                item.setType(0);
                item.setObject(cr.getCustomMenuName());
                objects.add(item);

                float discount = 0, total = 0;
                try {
                    for(OrderDetails od : JSONParser.parseJSONStringToOrderDetailsSuccessful(cr.getRestaurantId(), object.getString(String.valueOf(cr.getRestaurantId()))))
                    {
                        OrderDetailsIL item1 = new OrderDetailsIL();
                        item1.setType(1);
                        item1.setObject(od);
                        objects.add(item1);

                        // update discount, grand total
                        discount += od.getPrice() * od.getDiscount() / 100.0 * od.getQuantity();
                        total += od.getPrice() * (100 - od.getDiscount()) / 100.0 * od.getQuantity();

                        subtotal += od.getPrice() * od.getQuantity();
                        grandTotal += od.getPrice() * (100 - od.getDiscount()) / 100.0 * od.getQuantity();

                        // promoScope is a "###"-joined list of restaurant ids; only restaurants in
                        // it get the promo percentage, applied on top of the already-discounted
                        // line price.
                        if(Arrays.asList(promoScope.split("###")).contains(String.valueOf(cr.getRestaurantId())))
                        {
                            // Continuing the example with a promo of 5, another 9 is added to
                            // discount and subtracted, so total and the grand total become 171.
                            discount += od.getPrice() * (100 - od.getDiscount()) / 100.0 * od.getQuantity() * promoDiscount / 100.0;
                            total -= od.getPrice() * (100 - od.getDiscount()) / 100.0 * od.getQuantity() * promoDiscount / 100.0;

                            grandTotal -= od.getPrice() * (100 - od.getDiscount()) / 100.0 * od.getQuantity() * promoDiscount / 100.0;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                OrderDetailsIL item1 = new OrderDetailsIL();
                item1.setType(2);
                // The footer row holds menu name, discount and total as already formatted currency
                // strings.
                item1.setObject(new String[]{cr.getCustomMenuName(), CurrencyUtility.formatCurrency(getActivity(), discount), CurrencyUtility.formatCurrency(getActivity(), total)});
                objects.add(item1);
            }
        }

        OrderSuccessfulAdapter adapter = new OrderSuccessfulAdapter(getActivity(), R.layout.order_successful_item, objects);
        this.listOrder.setAdapter(adapter);
        // Sizes the list to all its rows, presumably so it lays out in full inside the screen's
        // scrolling layout.
        ListViewUtility.setListViewHeightBasedOnChildren(this.listOrder);

        double ccDiscountTotal = 0;
        // minus percent credit card or delivery fee
        if(ccDiscount > 0 && paymentMethod.equals("cc"))
        {
            ccDiscountTotal = (ccDiscount * grandTotal) / 100;
            grandTotal -= ccDiscountTotal;
        }

        grandTotal += deliveryFee;
        double previousBalance = AppInstance.getInstance().getCurrentBalance();
        // Credits are computed from the total after discounts, the current balance and the app's
        // rate setting; the result is subtracted and a negative total is shown as zero.
        double creditsUsed = CreditsUtilities.calculatingAllowedPoint(grandTotal, previousBalance, AppInstance.getInstance().getPrs());
        grandTotal = grandTotal - creditsUsed;
        grandTotal = grandTotal > 0 ? grandTotal : 0.0;
        this.txtSubTotal.setText(CurrencyUtility.formatCurrency(getActivity(), subtotal));
        this.txtCCDiscount.setText(CurrencyUtility.formatCurrency(getActivity(), ccDiscountTotal));
        this.txtDeliveryFee.setText(CurrencyUtility.formatCurrency(getActivity(), deliveryFee));
        this.txtGrandTotal.setText(CurrencyUtility.formatCurrency(getActivity(), grandTotal));

        this.txtCreditsUsed.setText(CurrencyUtility.formatCurrency(getActivity(), creditsUsed));
        this.txtSummaryCreditsUsed.setText(CurrencyUtility.formatCurrency(getActivity(), creditsUsed));
        this.txtSummaryPreviousBalance.setText(CurrencyUtility.formatCurrency(getActivity(), previousBalance));
        // The new balance shown is the previous balance minus the credits used in this order.
        this.txtSummaryNewCredits.setText(CurrencyUtility.formatCurrency(getActivity(), previousBalance - creditsUsed));

        // show the error codes if there are any
        JSONObject errorCodes = null;
        try {
            errorCodes = new JSONObject(getArguments().getString("errorCodes"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each error code key selects a string resource named "errorCode" plus the key; if no such
        // resource exists, the dialog is shown with an empty message.
        if(errorCodes != null && errorCodes.length() > 0 && isNeedShowError)
        {
            Iterator<String> iter = errorCodes.keys();
            while (iter.hasNext())
            {
                String key = iter.next();
                String errorMsg = "";
                if(getResources().getIdentifier("errorCode" + key, "string", getActivity().getPackageName()) != 0)
                {
                    errorMsg = getString(getResources().getIdentifier("errorCode" + key, "string", getActivity().getPackageName()));
                    // Messages containing the [res_name] placeholder get the "###"-separated
                    // value, with each name on its own line, so "A###B" becomes a newline, A, a
                    // newline, B.
                    if(errorMsg.contains("[res_name]"))
                    {
                        String resName = "";

                        try {
                            String value = (String) errorCodes.get(key);
                            for(int i = 0; i < value.split("###").length; i++)
                            {
                                resName = resName + "\n" + value.split("###")[i];
                            }
                        } catch (JSONException e) {
                        }
                        errorMsg = errorMsg.replace("[res_name]", resName);
                    }
                }

                ((TabFragmentActivity)getActivity()).showAlertDialog(getString(R.string.Information), errorMsg);

            }

            isNeedShowError = false;
        }

        // Online methods open the payment screen with a GET-style URL; several orders become
        // repeated parameters, so order numbers 11###12 add "&orderId=11&orderId=12".
        if(this.isShowPaymentActivity && (paymentMethod.equals("cc") || paymentMethod.equals("paypal") || paymentMethod.equals("nganluong")))
        {
            this.isShowPaymentActivity = false;
            String[] orderNos = getArguments().getString("orderNos").split("###");
            String orderIds = "";
            for(int i = 0; i < orderNos.length; i++)
            {
                orderIds += "&orderId=" + orderNos[i];
            }

            try {
                // Customer id comes from the saved customerInfo JSON; the currency is fixed to VND
                // for both payment paths.
                object = new JSONObject(MyFragmentActivity.prefs.getString("customerInfo", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserInfo userInfo = JSONParser.parseJSONObjectToUserInfo(object);
            int appLangId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
            String currency = "VND";
            String paymentUrl = "https://app.orderhost.example/admin/Payment" + "?customerId=" + userInfo.getCustomerId() + "&appLangId=" + appLangId
                    + "&currency=" + currency + "&paymentMethod=" + paymentMethod + orderIds;

            Log.d("Deliva", paymentUrl);
            Intent intent = new Intent(getActivity(), PaymentActivity.class);
            intent.putExtra("paymentUrl", paymentUrl);
            // The payment activity is started from the host activity, so its result goes to that
            // activity rather than to this fragment.
            getActivity().startActivityForResult(intent, RESULT_CANCEL_ORDER);
        }
        else if(this.isShowPaymentActivity && (paymentMethod.equals("cash") || paymentMethod.equals("csod")))
        {
            // Cash methods open no payment screen; the same parameters, with repeated orderId
            // pairs, are sent off the main thread and the response is ignored.
            this.isShowPaymentActivity = false;
            try {
                object = new JSONObject(MyFragmentActivity.prefs.getString("customerInfo", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserInfo userInfo = JSONParser.parseJSONObjectToUserInfo(object);
            int appLangId = MyFragmentActivity.prefs.getInt("CommunityAppLanguageId", 0);
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("customerId", userInfo.getCustomerId()));
            param.add(new BasicNameValuePair("appLangId", String.valueOf(appLangId)));
            param.add(new BasicNameValuePair("currency", "VND"));		
            param.add(new BasicNameValuePair("paymentMethod", paymentMethod));
			String[] orderNos = getArguments().getString("orderNos").split("###");
			for(int i = 0; i < orderNos.length; i++)
            {
                param.add(new BasicNameValuePair("orderId", orderNos[i]));
            }
			// The request runs in an AsyncTask because network calls on the main thread fail on
			// Android.
			new AsyncTask<List<NameValuePair>, Void, Void>() {
				@Override
				protected Void doInBackground(List<NameValuePair> ... params) {
					String paymentUrl = "https://app.orderhost.example/admin/Payment";
					JSONParser.executeGETGetJSONObject(paymentUrl, params[0]);
					return null;
				}

			}.execute(param);
        }

        // The return button pops the whole child back stack of the current tab's host fragment; a
        // null name with the inclusive flag removes every entry.
        btnReturnMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the five listed tab tags are handled; any other tag pops nothing before the
                // tab switch below.
                String currentTag = ((TabFragmentActivity)getActivity()).getmTabHost().getCurrentTabTag();
                if(currentTag.equals("NewsInfo"))
                {
                    ((MyBaseFragment) getParentFragment().getFragmentManager().findFragmentByTag("NewsInfo")).getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                else if(currentTag.equals("Services"))
                {
                    ((MyBaseFragment) getParentFragment().getFragmentManager().findFragmentByTag("Services")).getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                else if(currentTag.equals("Offers"))
                {
                    ((MyBaseFragment) getParentFragment().getFragmentManager().findFragmentByTag("Offers")).getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                else if(currentTag.equals("Favourites"))
                {
                    ((MyBaseFragment) getParentFragment().getFragmentManager().findFragmentByTag("Favourites")).getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                else if(currentTag.equals("MyDetails"))
                {
                    ((MyBaseFragment) getParentFragment().getFragmentManager().findFragmentByTag("MyDetails")).getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                // The tab is switched to Services only if it is not already current.
                if(!((TabFragmentActivity)getActivity()).getmTabHost().getCurrentTabTag().equals("Services"))
                {
                    ((TabFragmentActivity)getActivity()).getmTabHost().setCurrentTabByTag("Services");
                }

            }
        });

        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Hides the cart button while this screen is visible; onPause shows it again.
        MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "false");

        // The benefits and back-navigation below run only when the host has set isBack.
        if(isBack)
        {
            // check the promotion benefit
            if(!MyFragmentActivity.prefs.getString("CommunityPromotionBenefit", "").equals(""))
            {
                try {
                    JSONObject object = new JSONObject(MyFragmentActivity.prefs.getString("CommunityPromotionBenefit", ""));
                    JSONArray pbs = object.getJSONArray("benefits");
                    if(pbs.length() > 0)
                    {
                        // Dates in yyyy-MM-dd form compare correctly as strings, so a benefit
                        // counts while today's date is on or before its expiry, it is active, and
                        // it still has uses left.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        for(int i = 0; i < pbs.length(); i++)
                        {
                            JSONObject pd = pbs.getJSONObject(i);
                            int numberUses = pd.getInt("numbersOfUse");
                            int usedTimes = pd.getInt("usedTimes");
                            String expires = pd.getString("benefitExpirationDate");
                            boolean isActive = pd.getBoolean("isActive");
                            if(isActive && ((sdf.format(new Date()).compareTo(expires)) <= 0) && (usedTimes < numberUses))
                            {
                                pd.put("usedTimes", usedTimes - 1);
                            }
                        }

                        // The edited JSON is written back synchronously with commit before the
                        // simulated tap leaves the screen.
                        SharedPreferences.Editor editor = MyFragmentActivity.prefs.edit();
                        editor.putString("CommunityPromotionBenefit", object.toString());
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reuses the return button's handler so leaving by back follows the same
            // stack-clearing and tab switch as a tap.
            this.btnReturnMenu.performClick();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "true");
    }

    /**
     * Handles the back key: it removes a visible order-confirmation fragment and pops one entry,
     * then clears the activity's reference to this fragment before delegating to the activity.
     */
    public void handleBackEvent()
    {
        Fragment fragment = getFragmentManager().findFragmentByTag("OrderConfirmationFragment");
        // Removal happens only if the tagged fragment exists, is an OrderConfirmationFragment, and
        // this fragment is currently visible.
        if(fragment instanceof OrderConfirmationFragment && isVisible())
        {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
            manager.popBackStack();
        }

        ((TabFragmentActivity)getActivity()).orderSuccessfulFragment = null;
        getActivity().onBackPressed();
    }

    /**
     * Packs the orders into the bundle that onCreateView reads; the list must hold at least one
     * order, because shared fields such as the time and address are taken only from the first one.
     */
    public static OrderSuccessfulFragment newInstance(ArrayList<Order> orders, HashMap<String, String> errorCodes, double creditsUsed)
    {
        OrderSuccessfulFragment fragment = new OrderSuccessfulFragment();
        Bundle bundle = new Bundle();
        String orderNos = "";
        int promoDiscount = 0;
        String promoScope = "";
        JSONObject object = new JSONObject();

        for(int i = 0; i < orders.size(); i++)
        {
            Order order = orders.get(i);
            if(i == 0)
            {
                // take the common order information from the first order
                bundle.putString("orderTime", order.getReceivedTime());
                bundle.putString("deliveryType", order.getDelivery());
                bundle.putString("firstName", order.getFirstNameShipping());
                bundle.putString("lastName", order.getLastNameShipping());
                bundle.putString("address", order.getAddressShipping());
                bundle.putString("phone", order.getPhoneShipping());
                bundle.putString("paymentMethod", order.getPaymentMethod());
                bundle.putInt("ccDiscount", order.getCcDiscount());
                orderNos += order.getOrderId();
            }
            else
            {
                // Order ids are joined with "###", matching the split done when payment starts.
                orderNos += "###" + order.getOrderId();
            }

            // The promo percentage kept is the one from the last order that has a positive promo;
            // each such order adds its restaurant id to promoScope.
            if(order.getPromoDiscount() > 0)
            {
                promoDiscount = order.getPromoDiscount();
                promoScope += promoScope.equals("") ? order.getRestaurantId() : "###" + order.getRestaurantId();
            }

            try {
                // Order details are keyed by restaurant id, so a second order for the same
                // restaurant replaces the first one's details.
                object.put(String.valueOf(order.getRestaurantId()), order.getOrderDetails());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        bundle.putInt("promoDiscount", promoDiscount);
        bundle.putString("promoScope", promoScope);
        bundle.putString("orderNos", orderNos);
        bundle.putString("orders", object.toString());
        JSONObject errCodes = new JSONObject();

        // Error codes are copied into a JSON object so they can travel in the bundle as one
        // string.
        for(Map.Entry<String, String> entry : errorCodes.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                errCodes.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        bundle.putString("errorCodes", errCodes.toString());
        // The credits-used argument is stored under its own key, separate from the credits that
        // onCreateView computes itself.
        bundle.putDouble("creditsUsed", creditsUsed);
        fragment.setArguments(bundle);
        return fragment;
    }
}
