package com.lorlanix.deliva.community.fragment;

import static com.lorlanix.deliva.community.TestSupport.cart;
import static com.lorlanix.deliva.community.TestSupport.cartBadge;
import static com.lorlanix.deliva.community.TestSupport.communitySynced;
import static com.lorlanix.deliva.community.TestSupport.customerSignedIn;
import static com.lorlanix.deliva.community.TestSupport.settled;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.text;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.model.PaymentMethod;
import com.lorlanix.deliva.community.viewadapter.SavedOrderDetailAdapter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Favourites tab against the API server: favourites, popular items, the last order and saved orders. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesFragmentTest {
    private TabFragmentActivity tabs;

    @Before
    public void signedInOnTheFavouritesTab() {
        communitySynced();
        customerSignedIn();
        tabs = start(TabFragmentActivity.class);
        openTab();
    }

    /** The tab as a user comes back to it: its screen is made again. */
    private void openTab() {
        tabs.getmTabHost().setCurrentTabByTag("Services");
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
        return tab().getChildFragmentManager().findFragmentByTag(screen.getSimpleName()).getView().findViewById(id);
    }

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
            lines += od.getItemId() + "x" + od.getQuantity() + ";";
        }
        return lines;
    }

    /** Taps an add button and waits until the badge shows the new count and the app's background tasks are done. */
    private void add(View button, String badge) {
        button.performClick();
        waitFor(() -> badge.equals(text(cartBadge(tabs))));
        settled();
    }

    @Test
    public void listsPopularItemsAndAnItemFavouritedFromItsDetail() {
        ListView popular = (ListView) view(R.id.list_popular_items);
        assertEquals("Beef pho;Iced coffee;", names(popular)); // Spicy pork noodles is synced as not available
        assertEquals(View.GONE, view(R.id.favourites_panel).getVisibility());

        popular.performItemClick(null, 1, 1);
        view(MenuItemDetailFragment.class, R.id.favourite_icon).performClick();
        waitFor(() -> true);
        assertEquals(tabs.getString(R.string.RemoveFromFavourites), text(view(MenuItemDetailFragment.class, R.id.txt_favourite)));
        assertEquals("Iced coffee;", names((ListView) view(R.id.list_favourite_items)));
        tabs.onBackPressed();
        openTab();
        assertEquals(View.VISIBLE, view(R.id.favourites_panel).getVisibility());
        assertEquals("Iced coffee;", names((ListView) view(R.id.list_favourite_items)));
    }

    @Test
    public void listsTheLastOrderAndTheOneSavedOnConfirmationAndReordersIt() {
        // A beef pho and two iced coffees through the cart, collected and paid cash, saved as "Lunch".
        ListView popular = (ListView) view(R.id.list_popular_items);
        add(popular.getAdapter().getView(0, null, popular).findViewById(R.id.im_add), "1");
        add(popular.getAdapter().getView(1, null, popular).findViewById(R.id.im_add), "2");
        add(popular.getAdapter().getView(1, null, popular).findViewById(R.id.im_add), "3");
        view(R.id.btn_my_orders).performClick();
        view(UpSellFragment.class, R.id.btn_next).performClick();
        view(MyOrdersFragment.class, R.id.btn_confirm).performClick();
        view(OrderConfirmationFragment.class, R.id.rb_collection).performClick();
        view(OrderConfirmationFragment.class, R.id.txt_order_name).performClick();
        ((EditText) view(ChangeConfirmationInfoFragment.class, R.id.txt_edit_text)).setText("Lunch");
        tabs.onBackPressed();
        waitFor(() -> true);
        view(OrderConfirmationFragment.class, R.id.cb_save_order).performClick();
        view(OrderConfirmationFragment.class, R.id.txt_payment).performClick();
        ListView methods = (ListView) view(SelectPaymentFragment.class, R.id.list_payments);
        for (int i = 0; i < methods.getAdapter().getCount(); i++) {
            if (((PaymentMethod) methods.getAdapter().getItem(i)).getId().equals("cash")) {
                methods.performItemClick(null, i, i);
            }
        }
        view(SelectPaymentFragment.class, R.id.btn_done).performClick();
        waitFor(() -> true);
        view(OrderConfirmationFragment.class, R.id.btn_submit).performClick();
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
        View reused = gone.getView(0, null, details);
        gone.getView(1, reused, details);
        assertEquals("Pho for two;", text(reused.findViewById(R.id.txt_name)) + ";" + text(reused.findViewById(R.id.txt_price)));
        gone.getView(0, reused, details);
        gone.getView(2, reused, details);
        assertEquals("Family set;", text(reused.findViewById(R.id.txt_name)) + ";" + text(reused.findViewById(R.id.txt_price)));
        add(view(SavedOrderDetailFragment.class, R.id.btn_order_set), "6");
        assertEquals("1101x1;1201x4;1101x1;", lines()); // a line with how-cooked answers of its own
    }
}
