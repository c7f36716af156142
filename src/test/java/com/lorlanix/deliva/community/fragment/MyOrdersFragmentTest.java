/*
 * Robolectric tests that drive the Services tab of the tab screen through the restaurant menu, the
 * up-sell screen, the cart, order confirmation and the order history, then check totals, cart
 * contents and stored preferences. Each test starts signed in with the Services tab shown. The
 * helpers find each screen as a child fragment of that tab, tagged with its simple class name, so
 * the taps before a helper call must already have shown that screen. Cart figures are read from
 * static views on MyOrdersFragment, which belong to the cart screen created most recently.
 */
package com.lorlanix.deliva.community.fragment;

import static com.lorlanix.deliva.community.TestSupport.alertShown;
import static com.lorlanix.deliva.community.TestSupport.app;
import static com.lorlanix.deliva.community.TestSupport.cart;
import static com.lorlanix.deliva.community.TestSupport.communitySynced;
import static com.lorlanix.deliva.community.TestSupport.customerSignedIn;
import static com.lorlanix.deliva.community.TestSupport.prefs;
import static com.lorlanix.deliva.community.TestSupport.settled;
import static com.lorlanix.deliva.community.TestSupport.signIn;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.tap;
import static com.lorlanix.deliva.community.TestSupport.text;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.activity.UserLoginActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.MenuCategory;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.Order;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.model.OrderDetailsIL;
import com.lorlanix.deliva.community.model.PaymentMethod;
import com.lorlanix.deliva.community.model.PromosBenefit;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.viewadapter.OrderDetailHistoryAdapter;
import com.lorlanix.deliva.community.viewadapter.OrderDetailsAdapter;
import com.lorlanix.deliva.community.viewadapter.OrderHistoryAdapter;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cart, promo codes, order confirmation and combos, through the Services tab against the API server. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersFragmentTest {
    /**
     * Set in setup and read by every helper that looks up the Services tab.
     */
    private TabFragmentActivity tabs;

    @Before
    public void signedInOnTheServicesTab() {
        // Community data and a signed-in customer must both exist before the tab screen starts, so
        // the cart can price lines and the promo and credit checks have a customer.
        communitySynced();
        customerSignedIn();
        tabs = start(TabFragmentActivity.class);
        // Switching tabs attaches the Services fragment later, so setup waits until the fragment
        // and its view both exist before any helper reaches into them.
        tabs.getmTabHost().setCurrentTabByTag("Services");
        waitFor(() -> tab() != null && tab().getView() != null);
    }

    private MyBaseFragment tab() {
        // The fragment is looked up by its tag on every call, so helpers always reach whichever
        // instance is attached now.
        return (MyBaseFragment) tabs.getSupportFragmentManager().findFragmentByTag("Services");
    }

    private View view(Class<? extends Fragment> screen, int id) {
        // Returns null, and the next line throws, if the named screen is not currently among the
        // tab's children.
        Fragment shown = tab().getChildFragmentManager().findFragmentByTag(screen.getSimpleName());
        return shown.getView().findViewById(id);
    }

    /**
     * Rows hold either menu items or categories; any other row type would fail the cast to
     * MenuCategory. A missing name fails the test with that name as the message.
     */
    private static int row(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (name.equals(item instanceof MenuItem ? ((MenuItem) item).getName() : ((MenuCategory) item).getName())) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /** Services, Food delivery, Pho Corner, then the category: its item list. */
    private ListView items(String category) {
        // The first service entry and the first restaurant are taken by position, so the order of
        // the synced fixtures decides where this path leads.
        tap((ListView) tab().getView().findViewById(R.id.list_services), 0);
        tap((ListView) view(MenuFragment.class, R.id.list_restaurant), 0);
        ListView categories = (ListView) view(MenuCategoryFragment.class, R.id.list_category);
        tap(categories, row(categories.getAdapter(), category));
        return (ListView) view(MenuItemFragment.class, R.id.list_menu_item);
    }

    /** A tap on each item's add button of the category. */
    private void add(String category, String... items) {
        ListView list = items(category);
        for (String item : items) {
            // A fresh row is built from the adapter for the item's position and its add button is
            // clicked, so it does not depend on which rows the ListView has laid out.
            list.getAdapter().getView(row(list.getAdapter(), item), null, list).findViewById(R.id.im_add).performClick();
            settled(); // the item's task, with the how-cooked check after it, is done
        }
    }

    /** The cart as the header button opens it, past the up-sell screen. */
    private ListView openCart() {
        // The header button opens the up-sell screen first; its next button moves on to the cart
        // list.
        view(MenuItemFragment.class, R.id.btn_my_orders).performClick();
        view(UpSellFragment.class, R.id.btn_next).performClick();
        return (ListView) view(MyOrdersFragment.class, R.id.list_orders);
    }

    @Test
    public void theCartAddsItemsChangesAQuantityAndTakesAValidatedPromoCodesPercentOff() {
        // The promo screen is opened from the tab's own view, before any menu screen is pushed.
        tab().getView().findViewById(R.id.ib_promos).performClick();
        EditText code = (EditText) view(ApplyPromosFragment.class, R.id.et_code);
        code.setText("NO-SUCH-CODE");
        view(ApplyPromosFragment.class, R.id.btn_apply).performClick();
        // An unknown code is rejected with the errorCode6 alert text.
        waitFor(() -> tabs.getString(R.string.errorCode6).equals(alertShown()));

        code.setText("WELCOME10");
        view(ApplyPromosFragment.class, R.id.btn_apply).performClick();
        // A valid code is confirmed once the promo benefit preference is no longer empty; only
        // then is the valid-code panel checked.
        waitFor(() -> !prefs().getString("CommunityPromotionBenefit", "").equals(""));
        assertEquals(View.VISIBLE, view(ApplyPromosFragment.class, R.id.valid_code_panel).getVisibility());
        // Going back returns to the services list, which the items helper starts from.
        tabs.onBackPressed();

        add("Noodle soups", "Beef pho", "Spicy pork noodles");
        ListView orders = openCart();
        assertEquals(4, orders.getAdapter().getCount()); // header, two lines, footer
        // The comment list has one row per cart line, with no header or footer, so two lines give
        // a count of 2.
        assertEquals(2, MyOrdersFragment.listComments.getAdapter().getCount());
        // 8.50 for beef pho plus 7.00 for spicy pork noodles is 15.50, and the 10% promo takes
        // that down to 13.95.
        assertEquals("$15.50", text(MyOrdersFragment.txtTotalOrders));
        assertEquals("$13.95", text(MyOrdersFragment.txtGrandTotal));

        // Row 1 is the first item line, which is beef pho. Its right block is clicked first, and
        // then the plus button on the same row.
        View line = orders.getAdapter().getView(1, null, orders);
        line.findViewById(R.id.righ_block).performClick();
        line.findViewById(R.id.btn_plus).performClick();
        // A second beef pho adds 8.50, so 15.50 becomes 24.00, and 10% off gives 21.60.
        assertEquals("$24.00", text(MyOrdersFragment.txtTotalOrders));
        assertEquals("$21.60", text(MyOrdersFragment.txtGrandTotal));
        // The adapter's rows wrap their OrderDetails; the edited line now holds 2, and the two
        // cart lines together hold 3.
        assertEquals(2, ((OrderDetails) ((OrderDetailsIL) orders.getAdapter().getItem(1)).getObject()).getQuantity());
        assertEquals(3, cart().get(0).getQuantity() + cart().get(1).getQuantity());

        // A note saved on the first line is not shown on the second line drawn into its row.
        ListView comments = MyOrdersFragment.listComments;
        // Row 0's view is reused as the convert view for row 1, so a note left in the recycled
        // field would show up here.
        View comment = comments.getAdapter().getView(0, null, comments);
        EditText note = (EditText) comment.findViewById(R.id.et_comments);
        note.setText("No onions");
        note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("", text(comments.getAdapter().getView(1, comment, comments).findViewById(R.id.et_comments)));

        // A promo for restaurant 1010 alone takes nothing off Pho Corner's (101) lines.
        AppInstance.getInstance().setPromosBenefit(
                new PromosBenefit("CITY10", "fooddelivery/1010", "discountpercent", 1, 0, 10, "2099-12-31", true));
        ((OrderDetailsAdapter) orders.getAdapter()).updateTotal();
        // The benefit is scoped to restaurant 1010, so on restaurant 101's lines the grand total
        // stays at the full 24.00. The footer in row 3 shows no discount.
        assertEquals("$24.00", text(MyOrdersFragment.txtGrandTotal));
        assertEquals("$0.00", text(orders.getAdapter().getView(3, null, orders).findViewById(R.id.txt_discount)));
    }

    @Test
    public void showsCartAndPastOrderLinesWhoseOfferCategoryOrItemIsGone() {
        // A cart kept from before a menu update took its collection offer, category and item away.
        DbAdapter db = new DbAdapter(app()).open();
        // The four lines point at an offer, a category and an item that the synced menu does not
        // hold, and the last one is typed as an item promotion.
        db.insertOrderDetail(line(9001, 0, 0, "collection"));
        db.insertOrderDetail(line(0, 9002, 0, ""));
        db.insertOrderDetail(line(0, 0, 9003, ""));
        db.insertOrderDetail(line(0, 0, 9003, "item"));
        db.close();
        // The cart is opened through the activity's own click handler, with no view passed.
        tabs.btnMyOrderClick(null);
        view(UpSellFragment.class, R.id.btn_next).performClick();
        ListView comments = MyOrdersFragment.listComments;
        for (int i = 0; i < 4; i++) {
            // Each of the four comment rows renders with an empty name instead of failing.
            assertEquals("", text(comments.getAdapter().getView(i, null, comments).findViewById(R.id.txt_name)));
        }
        // The total still counts every line: four lines at 5.00 make 20.00.
        assertEquals("$20.00", text(MyOrdersFragment.txtTotalOrders));

        // An order's lines whose item (an offer's or a plain one) was deleted since.
        OrderDetailHistoryAdapter lines = new OrderDetailHistoryAdapter(tabs, R.layout.order_detail_history_item,
                Arrays.asList(line(0, 0, 9003, "item"), line(0, 0, 9003, "")));
        for (int i = 0; i < 2; i++) {
            // The history adapter draws an empty name for both the offer-typed line and the plain
            // line whose item is gone.
            assertEquals("", text(lines.getView(i, null, comments).findViewById(R.id.txt_name)));
        }
    }

    /** One of Pho Corner's lines at 5.00. */
    private static OrderDetails line(int offerId, int categoryId, int itemId, String promotionType) {
        // Every argument except the offer, category and item ids and the promotion type is fixed,
        // so these lines differ only in what they reference.
        return new OrderDetails(101, 0, "", 0, 0, 1, offerId, 0, "", categoryId, 0, 0, itemId, 5, 1, promotionType, 0, 0, 0, "");
    }

    @Test
    public void submitsTheCartAndFindsThePricedOrderInTheHistory() throws JSONException {
        // Beef pho at 8.50 and iced coffee at 2.00 make the 10.50 checked after the submit.
        add("Noodle soups", "Beef pho");
        add("Drinks", "Iced coffee");
        openCart();
        view(MyOrdersFragment.class, R.id.btn_confirm).performClick();
        view(OrderConfirmationFragment.class, R.id.rb_delivery).performClick();
        view(OrderConfirmationFragment.class, R.id.txt_payment).performClick();
        ListView methods = (ListView) view(SelectPaymentFragment.class, R.id.list_payments);
        // The cash method is chosen by its id, so a change in the list order does not change which
        // method is picked.
        for (int i = 0; i < methods.getAdapter().getCount(); i++) {
            if (((PaymentMethod) methods.getAdapter().getItem(i)).getId().equals("cash")) {
                tap(methods, i);
            }
        }
        view(SelectPaymentFragment.class, R.id.btn_done).performClick();
        waitFor(() -> true);
        assertEquals("Payment type: Cash", text(view(OrderConfirmationFragment.class, R.id.txt_payment)));
        // Delivery at 19:30: the minute spinner moves in 15-minute steps, the third being 30.
        view(OrderConfirmationFragment.class, R.id.txt_delivery_time).performClick();
        TimePicker picker = (TimePicker) view(SelectTimeFragment.class, R.id.time_picker);
        // The minute spinner inside the TimePicker is found by the platform's own "minute" id.
        NumberPicker minutes = (NumberPicker) picker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        assertEquals(Arrays.asList("00", "15", "30", "45"), Arrays.asList(minutes.getDisplayedValues()));
        // With the 15-minute spinner, setMinute takes an index into the displayed values, so index
        // 2 shows "30" and the label reads 07:30 PM.
        picker.setHour(19);
        picker.setMinute(1);
        picker.setMinute(2);
        assertEquals("07:30 PM", text(view(SelectTimeFragment.class, R.id.txt_at_time)));
        tabs.onBackPressed();
        waitFor(() -> true);
        // The submit's hours checks: an empty day field, in the middle or at the end, is a closed day.
        String hours = "00:00 - 23:59###00:00 - 23:59######00:00 - 23:59###00:00 - 23:59######";
        assertFalse(AppInstance.getInstance().isInBusinessCommunityHour(2, "19:30", hours));
        assertFalse(AppInstance.getInstance().isInBusinessCommunityHour(6, "19:30", hours));
        assertFalse(AppInstance.getInstance().isInLastOrderTime(2, "19:30", 15, hours));
        assertFalse(AppInstance.getInstance().isInLastOrderTime(6, "19:30", 15, hours));

        // A successful submit shows the success screen with the priced total and empties the cart.
        view(OrderConfirmationFragment.class, R.id.btn_submit).performClick();
        waitFor(() -> tabs.orderSuccessfulFragment != null && tabs.orderSuccessfulFragment.isVisible());
        assertEquals("$10.50", text(view(OrderSuccessfulFragment.class, R.id.txt_grand_total)));
        assertEquals(0, cart().size());

        // The history lists the stored order: 10.50 priced by the server plus the 2.00 delivery fee.
        tabs.btnMyOrderClick(null);
        view(MyOrdersFragment.class, R.id.btn_order_history).performClick();
        ListView history = (ListView) view(MyOrdersFragment.class, R.id.list_order_history);
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        // The history row shows 10.50 plus the 2.00 delivery fee, which is 12.50.
        assertEquals("$12.50", text(history.getAdapter().getView(0, null, history).findViewById(R.id.txt_total)));
        tap(history, 0);
        assertEquals(2, ((ListView) view(MyOrdersFragment.class, R.id.list_order_detail_history)).getAdapter().getCount());
        // Opening an order's details writes a non-empty viewed-order preference.
        assertTrue(prefs().getString("CommunityOrderViewed", "").length() > 0);
        // This order drawn into the row of a viewed canceled one is not greyed.
        prefs().edit().putString("CommunityOrderViewed", "C-1").commit();
        Order canceled = new Order("C-1", 7, 101, "Canceled", "", "2024-05-01 10:00:00", "", "", "cash", "", "", "", "", "",
                "[]", 10, "", true, false, 0, 0, 0);
        OrderHistoryAdapter orders = new OrderHistoryAdapter(tabs, R.layout.order_history_item,
                Arrays.asList(canceled, (Order) history.getAdapter().getItem(0)));
        View row = orders.getView(0, null, history);
        assertEquals(Color.BLACK, ((TextView) orders.getView(1, row, history).findViewById(R.id.txt_total)).getCurrentTextColor());
        // Asks the server directly for this customer's stored orders, so the requested time can be
        // checked as the server saved it.
        JSONObject stored = JSONParser.executePOSTGetJSONObject("https://app.example/api/restaurant/DelivaGetCustomerOrders",
                new JSONObject().put("customerId", MyFragmentActivity.signedInCustomer().getCustomerId()));
        // The stored requested time ends in the 19:30 that was chosen on the picker.
        assertTrue(stored.getJSONArray("orders").getJSONObject(0).getString("RequestedTimeLocal").endsWith(" 19:30"));
        // A collection row sums its offer's lines even after a plain line whose OfferId is null.
        JSONObject plain = stored.getJSONArray("orders").getJSONObject(0).getJSONArray("newItems").getJSONObject(0)
                .put("OfferId", JSONObject.NULL);
        JSONObject offer = new JSONObject(plain.toString()).put("promotionType", "collection").put("OfferId", 5)
                .put("Price", 3);
        String lines = new JSONArray().put(plain).put(offer).put(offer).toString();
        assertEquals(6, JSONParser.parseJSONStringToOrderHistory2(lines, 1).get(1).getPrice(), 0.001);

        // The Favourites tab shows the orders the history loaded: this one is the last order.
        tabs.getmTabHost().setCurrentTabByTag("Favourites");
        waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag("Favourites") != null
                && tabs.getSupportFragmentManager().findFragmentByTag("Favourites").getView() != null);
        View favourites = tabs.getSupportFragmentManager().findFragmentByTag("Favourites").getView();
        assertEquals(2, ((ListView) favourites.findViewById(R.id.list_previous_order)).getAdapter().getCount());
    }

    @Test
    public void theCartTakesOffTheCreditsOfACustomerWhoNeverOpenedPurchaseCredits() {
        // Lan holds 45 credits; the community lets 20% of a total be paid with them, in steps of 5.
        UserLoginActivity login = start(UserLoginActivity.class);
        signIn(login, "lan@community.example", "lan-pass");
        waitFor(login::isFinishing);
        add("Noodle soups", "Beef pho", "Spicy pork noodles", "Tofu pho");
        add("Drinks", "Iced coffee", "Saigon beer");
        openCart();
        waitFor(() -> "$5.00".equals(text(MyOrdersFragment.txtCreditsDiscount)));
        // The lines add up to 25.70. 20% of that is 5.14, and rounding down to steps of 5 takes
        // 5.00 in credits off, which leaves 20.70.
        assertEquals("$20.70", text(MyOrdersFragment.txtGrandTotal)); // 8.50 + 7.00 + 5.20 + 2.00 + 3.00, less 5.00
    }

    @Test
    public void aRecycledUpSellRowShowsOnlyItsOwnItemsBadges() {
        // The up-sell screen is opened without pressing next, so its list can be drawn row by row.
        add("Noodle soups", "Beef pho");
        view(MenuItemFragment.class, R.id.btn_my_orders).performClick();
        ListView upSells = (ListView) view(UpSellFragment.class, R.id.list_up_sell);
        View row = upSells.getAdapter().getView(1, null, upSells); // the iced coffee's, with its dairy badge
        // Row 1's view is reused for row 2; the beer row must hide the dairy badge that the iced
        // coffee row had shown.
        upSells.getAdapter().getView(2, row, upSells);
        assertEquals("Saigon beer", text(row.findViewById(R.id.txt_name)));
        assertEquals(View.GONE, row.findViewById(R.id.dairy_badge).getVisibility());
    }

    @Test
    public void buildsAComboAndEditsItFromTheCart() {
        ListView list = items("Noodle soups");
        // Adding the combo item opens the combo choice screen instead of adding a line straight to
        // the cart.
        list.getAdapter().getView(row(list.getAdapter(), "Pho combo"), null, list).findViewById(R.id.im_add).performClick();

        ViewGroup choices = (ViewGroup) view(ComboCategoryFragment.class, R.id.categories_panel);
        waitFor(() -> choices.getChildCount() == 6); // two categories of two choices
        // Confirming before any choice is made shows the select-an-option alert and adds nothing.
        view(ComboCategoryFragment.class, R.id.btn_add_to_order).performClick();
        assertEquals(tabs.getString(R.string.PleaseSelectOption), alertShown());
        choose("Beef pho");
        choose("Iced coffee  +$1.00");
        // The combo total includes the 1.00 extra shown on the iced coffee label.
        assertEquals("Total $10.00", text(view(ComboCategoryFragment.class, R.id.txt_total)));
        view(ComboCategoryFragment.class, R.id.btn_add_to_order).performClick();
        waitFor(() -> true);
        assertEquals(1, cart().size());
        // A combo line is marked by "#combo#" in its added time.
        assertTrue(cart().get(0).getAddedTime().contains("#combo#"));

        ListView orders = openCart();
        // The how-cooked edit button on a combo line reopens the combo screen to change its
        // choices.
        orders.getAdapter().getView(1, null, orders).findViewById(R.id.btn_edit_how_cooked).performClick();
        settled(); // the choices show from the database at once; the combo is fetched anew behind them
        choose("Saigon beer  +$1.50");
        view(ComboCategoryFragment.class, R.id.btn_add_to_order).performClick();
        waitFor(() -> true);
        // The updated combo price is stored on the same cart line, not added as a new one, and
        // with no promo the grand total equals it.
        assertEquals(11.5, cart().get(0).getPrice(), 0.001);
        assertEquals("$11.50", text(MyOrdersFragment.txtGrandTotal));
    }

    /**
     * Only compound buttons are matched, on their exact text, which includes any price suffix, for
     * example "Iced coffee  +$1.00" with two spaces. The first match is clicked, and a missing
     * label fails with that text.
     */
    private void choose(String text) {
        ViewGroup choices = (ViewGroup) view(ComboCategoryFragment.class, R.id.categories_panel);
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (choices.getChildAt(i) instanceof CompoundButton && text(choices.getChildAt(i)).equals(text)) {
                choices.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text);
    }
}
