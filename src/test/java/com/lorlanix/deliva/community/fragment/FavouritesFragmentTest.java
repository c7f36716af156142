/*
 * Exercises the Favourites tab of TabFragmentActivity with a signed-in customer and synced
 * community data. Setup builds one tab screen and opens the tab, and openTab later switches to
 * Services and back so the tab is shown again, as when a user returns. Screens the tab pushes are
 * found through its child fragment manager by class simple name. The tests add popular items,
 * place and save an order through the confirmation screens and re-order it, then check that reused
 * list rows reset their fields and that items that cannot be ordered stay out of the cart.
 */
package com.lorlanix.deliva.community.fragment;

import static com.lorlanix.deliva.community.TestSupport.app;
import static com.lorlanix.deliva.community.TestSupport.cart;
import static com.lorlanix.deliva.community.TestSupport.cartBadge;
import static com.lorlanix.deliva.community.TestSupport.communitySynced;
import static com.lorlanix.deliva.community.TestSupport.customerSignedIn;
import static com.lorlanix.deliva.community.TestSupport.settled;
import static com.lorlanix.deliva.community.TestSupport.text;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyFragmentActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.database.DbHelper;
import com.lorlanix.deliva.community.model.IndividualOffer;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.model.PaymentMethod;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.viewadapter.PreviousOrderAdapter;
import com.lorlanix.deliva.community.viewadapter.SavedOrderDetailAdapter;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Favourites tab against the API server: favourites, popular items, the last order and saved orders. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesFragmentTest {
    /**
     * Kept so the second test can pause, stop and destroy the screen while a re-order is still
     * running.
     */
    private ActivityController<TabFragmentActivity> shown;
    private TabFragmentActivity tabs;

    @Before
    public void signedInOnTheFavouritesTab() {
        communitySynced();
        customerSignedIn();
        shown = Robolectric.buildActivity(TabFragmentActivity.class).setup();
        tabs = shown.get();
        openTab();
    }

    /** The tab as a user comes back to it: its screen is made again. */
    private void openTab() {
        tabs.getmTabHost().setCurrentTabByTag("Services");
        // Selecting the tab that is already current does nothing in TabHost, so the detour through
        // Services makes the Favourites tab show again.
        tabs.getmTabHost().setCurrentTabByTag("Favourites");
        waitFor(() -> tab() != null && tab().getView() != null);
    }

    private MyBaseFragment tab() {
        return (MyBaseFragment) tabs.getSupportFragmentManager().findFragmentByTag("Favourites");
    }

    private View view(int id) {
        return tab().getView().findViewById(id);
    }

    private View view(Class<? extends Fragment> screen, int id) {
        // The lookup throws a NullPointerException if no screen with that simple-name tag is on
        // the tab's child fragment manager.
        return tab().getChildFragmentManager().findFragmentByTag(screen.getSimpleName()).getView().findViewById(id);
    }

    /**
     * Builds each row's view fresh from the adapter and joins the names, each followed by a
     * semicolon; two rows give "Beef pho;Iced coffee;".
     */
    private static String names(ListView list) {
        String names = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names += text(list.getAdapter().getView(i, null, list).findViewById(R.id.txt_name)) + ";";
        }
        return names;
    }

    /** The cart's lines as item x quantity. */
    private static String lines() {
        String lines = "";
        for (OrderDetails od : cart()) {
            // One of item 1101 and two of item 1201 give "1101x1;1201x2;".
            lines += od.getItemId() + "x" + od.getQuantity() + ";";
        }
        return lines;
    }

    /** Taps an add button and waits until the badge shows the new count and the app's background tasks are done. */
    private void add(View button, String badge) {
        button.performClick();
        // The add finishes in the background, so the test waits for the badge count instead of a
        // fixed delay; settled() then lets the remaining tasks finish before the next click.
        waitFor(() -> badge.equals(text(cartBadge(tabs))));
        settled();
    }

    @Test
    public void listsPopularItemsAndAnItemFavouritedFromItsDetail() {
        ListView popular = (ListView) view(R.id.list_popular_items);
        assertEquals("Beef pho;Iced coffee;", names(popular)); // Spicy pork noodles is synced as not available
        assertEquals(View.GONE, view(R.id.favourites_panel).getVisibility());

        // Position 1 opens the detail of the second popular item, the iced coffee, which its
        // favourite icon then marks.
        popular.performItemClick(null, 1, 1);
        view(MenuItemDetailFragment.class, R.id.favourite_icon).performClick();
        waitFor(() -> true);
        assertEquals(tabs.getString(R.string.RemoveFromFavourites), text(view(MenuItemDetailFragment.class, R.id.txt_favourite)));
        assertEquals("Iced coffee;", names((ListView) view(R.id.list_favourite_items)));
        tabs.onBackPressed();
        openTab();
        assertEquals(View.VISIBLE, view(R.id.favourites_panel).getVisibility());
        assertEquals("Iced coffee;", names((ListView) view(R.id.list_favourite_items)));

        // A tab screen closed while the tab loads the orders drops the reply; the next one loads them again.
        ActivityController<TabFragmentActivity> closed = Robolectric.buildActivity(TabFragmentActivity.class).setup();
        closed.get().getmTabHost().setCurrentTabByTag("Favourites");
        // executePendingTransactions attaches and resumes the tab fragment at once, so its order
        // load is already started when the screen is destroyed.
        closed.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(closed.get().getSupportFragmentManager().findFragmentByTag("Favourites").isResumed());
        closed.pause().stop().destroy();
        settled();
        // The flag is still set after the destroyed screen's reply arrives.
        assertTrue(AppInstance.getInstance().isNeedToLoadSubmittedOrders());
    }

    @Test
    public void listsTheLastOrderAndTheOneSavedOnConfirmationAndReordersIt() {
        // A beef pho and two iced coffees through the cart, collected and paid cash, saved as "Lunch".
        ListView popular = (ListView) view(R.id.list_popular_items);
        // Each add passes the badge count expected after it: one pho, then the coffee twice, for a
        // count of 3.
        add(popular.getAdapter().getView(0, null, popular).findViewById(R.id.im_add), "1");
        add(popular.getAdapter().getView(1, null, popular).findViewById(R.id.im_add), "2");
        add(popular.getAdapter().getView(1, null, popular).findViewById(R.id.im_add), "3");
        view(R.id.btn_my_orders).performClick();
        view(UpSellFragment.class, R.id.btn_next).performClick();
        view(MyOrdersFragment.class, R.id.btn_confirm).performClick();
        // Collection is chosen here; the saved order later keeps only its lines, name and total.
        view(OrderConfirmationFragment.class, R.id.rb_collection).performClick();
        view(OrderConfirmationFragment.class, R.id.txt_order_name).performClick();
        ((EditText) view(ChangeConfirmationInfoFragment.class, R.id.txt_edit_text)).setText("Lunch");
        // Going back from the name screen hands the typed name to the order, and the saved order
        // row later shows it as "Lunch".
        tabs.onBackPressed();
        waitFor(() -> true);
        view(OrderConfirmationFragment.class, R.id.cb_save_order).performClick();
        view(OrderConfirmationFragment.class, R.id.txt_payment).performClick();
        ListView methods = (ListView) view(SelectPaymentFragment.class, R.id.list_payments);
        for (int i = 0; i < methods.getAdapter().getCount(); i++) {
            // The payment row is picked by its id, not its position, so the order of methods in
            // the list does not matter.
            if (((PaymentMethod) methods.getAdapter().getItem(i)).getId().equals("cash")) {
                methods.performItemClick(null, i, i);
            }
        }
        view(SelectPaymentFragment.class, R.id.btn_done).performClick();
        waitFor(() -> true);
        view(OrderConfirmationFragment.class, R.id.btn_submit).performClick();
        // The order is submitted once the order-successful screen is visible; Back then leaves
        // that screen.
        waitFor(() -> tabs.orderSuccessfulFragment != null && tabs.orderSuccessfulFragment.isVisible());
        tabs.onBackPressed();

        // Back on the tab, the server's orders fill the last-order and saved-order lists.
        openTab();
        settled(); // the tab's task has loaded the orders and set the lists' adapters
        assertEquals("Beef pho;Iced coffee;", names((ListView) view(R.id.list_previous_order)));
        ListView saved = (ListView) view(R.id.list_saved_order);
        View row = saved.getAdapter().getView(0, null, saved);
        assertEquals("Lunch", text(row.findViewById(R.id.txt_order_name)));
        assertEquals("Beef pho\nIced coffee\n", text(row.findViewById(R.id.txt_items_name)));
        // The total covers one pho and two iced coffees.
        assertEquals("$12.50", text(row.findViewById(R.id.txt_total)));

        // The row's add button puts its lines back in the cart; the detail's button adds them again.
        add(row.findViewById(R.id.btn_add), "3");
        assertEquals("1101x1;1201x2;", lines());
        saved.performItemClick(row, 0, 0);
        waitFor(() -> true);
        ListView details = (ListView) view(SavedOrderDetailFragment.class, R.id.list_order_details);
        assertEquals("Beef pho;Iced coffee;", names(details));
        // Saved lines whose collection offer or category is gone, each drawn into the row of the beef pho.
        OrderDetails offer = new OrderDetails(101, 0, "", 0, 0, 1, 9001, 0, "", 0, 0, 0, 0, 5, 1, "collection", 0, 0, 0, "");
        OrderDetails category = new OrderDetails(101, 0, "", 0, 0, 1, 0, 0, "", 9002, 0, 0, 9002, 5, 1, "", 0, 0, 0, "");
        offer.setItemName("Pho for two");
        category.setItemName("Family set");
        SavedOrderDetailAdapter gone = new SavedOrderDetailAdapter(tabs, R.layout.saved_order_detail_item,
                Arrays.asList((OrderDetails) details.getAdapter().getItem(0), offer, category));
        // One view is built for row 0 and then reused for rows 1 and 2, so any field the adapter
        // fails to reset would still show the beef pho's values.
        View reused = gone.getView(0, null, details);
        gone.getView(1, reused, details);
        // The empty text after the name shows that the price is blanked when the line's collection
        // offer cannot be found.
        assertEquals("Pho for two;", text(reused.findViewById(R.id.txt_name)) + ";" + text(reused.findViewById(R.id.txt_price)));
        // Row 0 is drawn again so the view holds the pho's fields before the category line reuses
        // it.
        gone.getView(0, reused, details);
        gone.getView(2, reused, details);
        assertEquals("Family set;", text(reused.findViewById(R.id.txt_name)) + ";" + text(reused.findViewById(R.id.txt_price)));
        // A badge of 6 means the detail's button added the saved order's lines a second time on
        // top of the three already in the cart.
        add(view(SavedOrderDetailFragment.class, R.id.btn_order_set), "6");
        assertEquals("1101x1;1201x4;1101x1;", lines()); // a line with how-cooked answers of its own

        // Closed before it is done, the re-order still adds the lines.
        tabs.onBackPressed(); // from the screen the re-order opened
        waitFor(() -> true);
        // The re-order is clicked and its screen destroyed before settled() lets it finish.
        view(SavedOrderDetailFragment.class, R.id.btn_order_set).performClick();
        shown.pause().stop().destroy();
        settled();
        // Another 1201x2 and another separate 1101x1 line show that the re-order completed without
        // its screen.
        assertEquals("1101x1;1201x6;1101x1;1101x1;", lines());
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnLineAndAnOfferLineNeedsNoImage() throws JSONException {
        settled(); // the first screen's order fetch, which would otherwise race the order below
        // The last order: a tofu pho on its offer (whose image is gone, like the item's metadata) and an iced coffee.
        JSONArray items = new JSONArray().put(new JSONObject().put("promotionType", "item").put("offerId", 601).put("quantity", 1))
                .put(new JSONObject().put("itemId", 1201).put("quantity", 1));
        // Places the order straight through the API, with one offer line and one plain item line,
        // instead of going through the screens.
        JSONParser.executePOSTGetJSONObject("https://app.example/api/restaurant/DelivaSubmitOrder", new JSONObject()
                .put("communityId", 3).put("restaurantId", 101).put("paymentMethod", "cash").put("items", items)
                .put("customerId", MyFragmentActivity.signedInCustomer().getCustomerId()));
        // After the order, offer 601 loses its image and item 1103 loses its metadata, so the rows
        // must cope with both being missing.
        DbAdapter db = new DbAdapter(app()).open();
        IndividualOffer offer = db.getIndividualOfferById(601);
        offer.setImage("");
        db.updateIndividualOffer(offer);
        db.deleteMenuItemMetaData(db.getMenuItemMetaDataById(1103));
        db.close();
        // A new tab screen is built because the orders load when the tab is made; openTab and
        // settled() then wait for that load.
        tabs = Robolectric.buildActivity(TabFragmentActivity.class).setup().get();
        openTab();
        settled();

        ListView last = (ListView) view(R.id.list_previous_order);
        View row = last.getAdapter().getView(0, null, last);
        // The offer row hides its image view when the offer has no image.
        assertEquals(View.GONE, row.findViewById(R.id.iv_image).getVisibility());
        // Row 1 reuses the offer row's view, so a strike-through or badge left over from the offer
        // would show on the iced coffee.
        last.getAdapter().getView(1, row, last);
        assertEquals("Iced coffee", text(row.findViewById(R.id.txt_name)));
        // Masking with STRIKE_THRU_TEXT_FLAG gives 0 when the price is not struck through.
        assertEquals(0, ((TextView) row.findViewById(R.id.txt_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(View.GONE, row.findViewById(R.id.vegetarian_badge).getVisibility()); // the tofu pho's
        OrderDetails gone = new OrderDetails(101, 0, "", 0, 0, 1, 9001, 0, "", 0, 0, 0, 0, 5, 1, "collection", 0, 0, 0, "");
        gone.setItemName("Pho for two"); // a collection offer no longer stored
        new PreviousOrderAdapter(tabs, R.layout.menu_item_item, Arrays.asList(gone)).getView(0, row, last);
        assertEquals("Pho for two;", text(row.findViewById(R.id.txt_name)) + ";" + text(row.findViewById(R.id.txt_price)));
        ListView popular = (ListView) view(R.id.list_popular_items);
        // Row 1 of the popular items is drawn into the view made for row 0, the beef pho.
        row = popular.getAdapter().getView(1, popular.getAdapter().getView(0, null, popular), popular);
        assertEquals(View.GONE, row.findViewById(R.id.beef_badge).getVisibility()); // the beef pho's
        assertEquals(View.VISIBLE, row.findViewById(R.id.dairy_badge).getVisibility());
    }

    @Test
    public void aPopularItemsRightBlockAddsItOnlyWhileItsAddButtonShows() {
        // Pho Corner stops taking orders for the beef pho and sells the iced coffee only by the set.
        SQLiteDatabase db = new DbHelper(app()).getWritableDatabase();
        // Item 1101 is marked as not taking orders and item 1201's pricingFormat is changed
        // straight in the database the app reads.
        db.execSQL("UPDATE MenuItem SET isDisableEOrdering = 1 WHERE menuItemId = 1101");
        db.execSQL("UPDATE MenuItem SET pricingFormat = 2 WHERE menuItemId = 1201");
        db.close();
        // openTab shows the tab again so the popular list reads the changed rows.
        openTab();

        ListView popular = (ListView) view(R.id.list_popular_items);
        View row = popular.getAdapter().getView(0, null, popular);
        // The right block of both rows is clicked; neither row shows its add button, so nothing
        // should reach the cart, which the empty lines() result checks.
        row.findViewById(R.id.righ_block).performClick();
        popular.getAdapter().getView(1, row, popular).findViewById(R.id.righ_block).performClick(); // the iced coffee's
        settled();
        assertEquals("", lines());
    }
}
