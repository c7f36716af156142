/*
 * A Robolectric test of the Offers tab. It syncs the supermarket data, makes the device's saved
 * offers for restaurant 101 look out of date, and then checks that opening the tab fetches the
 * newer offers. It then checks the header, collection, discounted-item and free-item rows, how
 * recycled rows reset their badges, and the cart lines that each kind of offer adds. It finishes
 * by destroying a second tab screen while its offer check may still be pending, which must not
 * fail.
 */
package com.lorlanix.deliva.community.fragment;

import static com.lorlanix.deliva.community.TestSupport.app;
import static com.lorlanix.deliva.community.TestSupport.cart;
import static com.lorlanix.deliva.community.TestSupport.cartBadge;
import static com.lorlanix.deliva.community.TestSupport.communitySynced;
import static com.lorlanix.deliva.community.TestSupport.nextStarted;
import static com.lorlanix.deliva.community.TestSupport.prefs;
import static com.lorlanix.deliva.community.TestSupport.settled;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.text;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.SyncDataActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.OrderDetails;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Offers tab against the API server: the update check, the offer rows and adding offers to the cart. */
@RunWith(RobolectricTestRunner.class)
public class OffersFragmentTest {

    @Test
    public void fetchesNewerOffersListsEachKindAndAddsThemToTheCart() throws Exception {
        // The supermarket sync needs the community data already in place, and it is started with
        // the same extras the Services tab's download prompt uses.
        communitySynced();
        // The supermarket's menu and offers, as the Services tab's download prompt fetches them.
        SyncDataActivity sync = start(SyncDataActivity.class, new Intent(app(), SyncDataActivity.class)
                .putExtra("isSupermarket", true).putExtra("isBackToMenu", true));
        waitFor(sync::isFinishing);
        // A device that last took Pho Corner's offers before the ones the server has now.
        prefs().edit().putString("CommunityLastUpdateOffers", new JSONObject(prefs().getString("CommunityLastUpdateOffers", ""))
                .put("101", "2024/01/01 00:00:00").toString()).commit();
        DbAdapter db = new DbAdapter(app()).open();
        db.deleteCollectionOfferByRestaurantId(101);
        db.deleteIndividualOffer(101);
        db.close();

        TabFragmentActivity tabs = start(TabFragmentActivity.class);
        tabs.getmTabHost().setCurrentTabByTag("Offers");
        waitFor(() -> tabs.findViewById(R.id.list_offers) != null);
        ListView offers = (ListView) tabs.findViewById(R.id.list_offers);
        // Once the fetch is done the list holds six rows, and the stored stamp for 101 has moved
        // to the server's newer time.
        waitFor(() -> offers.getAdapter().getCount() == 6);
        assertEquals("2024/05/01 10:00:00", new JSONObject(prefs().getString("CommunityLastUpdateOffers", "")).getString("101"));

        View[] rows = new View[6];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = offers.getAdapter().getView(i, null, offers);
        }
        // Row 0 is the restaurant header, row 1 a collection offer, rows 2 and 3 individual
        // offers, row 4 the next restaurant's header and row 5 a free-item offer.
        assertEquals("- Pho Corner", text(rows[0].findViewById(R.id.txt_menu_name)));
        assertEquals("Pho and coffee", text(rows[1].findViewById(R.id.txt_name)));
        assertEquals("10% Discount", text(rows[1].findViewById(R.id.txt_description)));
        assertEquals("Tofu pho", text(rows[2].findViewById(R.id.txt_name)));
        // Tofu pho at 6.50 with 20 off shows 5.20, which matches the "item 601 20 6.5" cart line
        // checked below.
        assertEquals("$6.50", text(rows[2].findViewById(R.id.txt_old_price)));
        assertEquals("$5.20", text(rows[2].findViewById(R.id.txt_new_price)));
        assertEquals("Beef pho", text(rows[3].findViewById(R.id.txt_name))); // shown on the offer screen at its price
        assertEquals("$8.50", text(rows[3].findViewById(R.id.txt_new_price)));
        assertEquals("- River Mart", text(rows[4].findViewById(R.id.txt_menu_name)));
        assertEquals("Buy a Mangoes (1 kg) and get a Bananas (1 kg) free", text(rows[5].findViewById(R.id.txt_name)));
        // A recycled row shows only its own offer's badges, and a collection its discount.
        View row = offers.getAdapter().getView(2, null, offers); // the tofu pho's, with its vegetarian badge
        assertEquals(View.GONE, offers.getAdapter().getView(3, row, offers).findViewById(R.id.vegetarian_badge).getVisibility());
        offers.getAdapter().getView(2, row, offers);
        assertEquals(View.GONE, offers.getAdapter().getView(1, row, offers).findViewById(R.id.vegetarian_badge).getVisibility());
        offers.getAdapter().getView(2, row, offers);
        assertEquals(View.GONE, offers.getAdapter().getView(5, row, offers).findViewById(R.id.vegetarian_badge).getVisibility());
        assertEquals(View.VISIBLE, offers.getAdapter().getView(1, row, offers).findViewById(R.id.txt_description).getVisibility());

        // The add buttons on the first views built for rows 2 and 5 are used, so each offer is
        // added from a row drawn for that offer.
        rows[2].findViewById(R.id.ib_add).performClick();
        settled();
        rows[5].findViewById(R.id.ib_add).performClick();
        settled();
        // Clicking the collection row opens its detail screen inside the Offers tab.
        offers.performItemClick(rows[1], 1, 1);
        waitFor(() -> true);
        View detail = tabs.getSupportFragmentManager().findFragmentByTag("Offers").getChildFragmentManager()
                .findFragmentByTag(MenuItemDetailFragment.class.getSimpleName()).getView();
        assertEquals("$9.45", text(detail.findViewById(R.id.txt_price))); // (8.50 + 2.00) less 10%
        detail.findViewById(R.id.ib_add).performClick();
        settled();
        // Adding the collection starts the how-cooked screen for the beef pho in it.
        assertEquals("1101", nextStarted().getStringExtra("howCookedItems")); // the beef pho of the collection

        // Each cart line reads as promotion type, offer id, discount and price. The free line
        // carries the id of the free item, and the collection line keeps its full 10.50 with a
        // discount of 10.
        ArrayList<OrderDetails> cart = cart();
        assertEquals(3, cart.size());
        assertEquals("item 601 20 6.5", line(cart.get(0)));
        assertEquals("free 602 0 3.5", line(cart.get(1)));
        assertEquals(2101, cart.get(1).getFreeItemId());
        assertEquals("collection 501 10 10.5", line(cart.get(2)));
        // The cart badge shows and counts the three lines.
        assertEquals("3", text(cartBadge(tabs)));
        assertEquals(View.VISIBLE, cartBadge(tabs).getVisibility());

        // A tab screen closed while the tab, opened again, checks for newer offers drops the reply.
        ActivityController<TabFragmentActivity> closed = Robolectric.buildActivity(TabFragmentActivity.class).setup();
        closed.get().getmTabHost().setCurrentTabByTag("Services");
        closed.get().getmTabHost().setCurrentTabByTag("Offers");
        closed.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(closed.get().getSupportFragmentManager().findFragmentByTag("Offers").isResumed());
        closed.pause().stop().destroy();
        settled();
    }

    /**
     * Builds the space-separated summary that the cart assertions compare against.
     */
    private static String line(OrderDetails od) {
        return od.getPromotionType() + " " + od.getOfferId() + " " + od.getDiscount() + " " + od.getPrice();
    }
}
