package com.lorlanix.deliva.community.fragment;

import static com.lorlanix.deliva.community.TestSupport.app;
import static com.lorlanix.deliva.community.TestSupport.communitySynced;
import static com.lorlanix.deliva.community.TestSupport.customerSignedIn;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.customview.MyTextView;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.model.PaymentMethod;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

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

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String names(ListView list) {
        String names = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names += text(list.getAdapter().getView(i, null, list).findViewById(R.id.txt_name)) + ";";
        }
        return names;
    }

    /** The cart badge: the number the tab screen puts over its content. */
    private String badge() {
        ViewGroup root = (ViewGroup) tabs.findViewById(R.id.root_containner);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof MyTextView) {
                return text(root.getChildAt(i));
            }
        }
        return null;
    }

    private static String cart() {
        DbAdapter db = DbAdapter.getInstance(app()).open();
        ArrayList<OrderDetails> lines = db.getListOrderDetails();
        db.close();
        String cart = "";
        for (OrderDetails od : lines) {
            cart += od.getItemId() + "x" + od.getQuantity() + ";";
        }
        return cart;
    }

    /**
     * Taps an add button and runs the main looper until its background task (seen started once the
     * badge shows the new count) and its result on the main thread are done: the app opens and
     * closes its one database connection on both threads, so a test reads the cart only then.
     */
    private void add(View button, String badge) {
        button.performClick();
        waitFor(() -> badge.equals(badge()));
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        waitFor(() -> true);
    }

    @Test
    public void listsPopularItemsAndAnItemFavouritedFromItsDetail() {
        ListView popular = (ListView) view(R.id.list_popular_items);
        assertEquals("Beef pho;Iced coffee;", names(popular)); // Spicy pork noodles is synced as not available
        assertEquals(View.GONE, view(R.id.favourites_panel).getVisibility());

        popular.performItemClick(null, 1, 1);
        view(MenuItemDetailFragment.class, R.id.favourite_icon).performClick();
        waitFor(() -> true);
        assertEquals("Iced coffee;", names((ListView) view(R.id.list_favourite_items)));
        tabs.onBackPressed();
        openTab();
        assertEquals(View.VISIBLE, view(R.id.favourites_panel).getVisibility());
        assertEquals("Iced coffee;", names((ListView) view(R.id.list_favourite_items)));
    }

    @Test
    public void listsTheLastOrderAndTheOneSavedOnConfirmationAndReordersIt() {
        // Two popular items through the cart, collected and paid cash, saved under the name "Lunch".
        ListView popular = (ListView) view(R.id.list_popular_items);
        add(popular.getAdapter().getView(0, null, popular).findViewById(R.id.im_add), "1");
        add(popular.getAdapter().getView(1, null, popular).findViewById(R.id.im_add), "2");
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
        waitFor(() -> view(R.id.saved_order_panel).getVisibility() == View.VISIBLE);
        assertEquals("Beef pho;Iced coffee;", names((ListView) view(R.id.list_previous_order)));
        ListView saved = (ListView) view(R.id.list_saved_order);
        View row = saved.getAdapter().getView(0, null, saved);
        assertEquals("Lunch", text(row.findViewById(R.id.txt_order_name)));
        assertEquals("Beef pho\nIced coffee\n", text(row.findViewById(R.id.txt_items_name)));
        assertEquals("$10.50", text(row.findViewById(R.id.txt_total)));

        // The row's add button puts its lines back in the cart; the detail's button adds them again.
        add(row.findViewById(R.id.btn_add), "2");
        assertEquals("1101x1;1201x1;", cart());
        saved.performItemClick(row, 0, 0);
        waitFor(() -> true);
        assertEquals("Beef pho;Iced coffee;", names((ListView) view(SavedOrderDetailFragment.class, R.id.list_order_details)));
        add(view(SavedOrderDetailFragment.class, R.id.btn_order_set), "4");
        assertEquals("1101x1;1201x2;1101x1;", cart()); // a line with how-cooked answers of its own
    }
}
