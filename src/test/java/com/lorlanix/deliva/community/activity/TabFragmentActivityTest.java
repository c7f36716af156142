/*
 * Exercises the tab screen on a community that the @Before has already synced. It covers the tab
 * the screen opens on, the cart badge across screen instances, Back through nested fragment
 * stacks, relabelling after a language change, and the update check that leads to a new sync. The
 * tabs helper starts a screen and waits until everything has settled, so the check fired at start
 * is answered before a test reads dialogs or tabs. Tabs are reached through getmTabHost and their
 * fragments by tag, and the label helper reads the text view inside a tab's indicator by position.
 */
package com.lorlanix.deliva.community.activity;

import static com.lorlanix.deliva.community.TestSupport.app;
import static com.lorlanix.deliva.community.TestSupport.cartBadge;
import static com.lorlanix.deliva.community.TestSupport.communitySynced;
import static com.lorlanix.deliva.community.TestSupport.customerSignedIn;
import static com.lorlanix.deliva.community.TestSupport.nextStarted;
import static com.lorlanix.deliva.community.TestSupport.prefs;
import static com.lorlanix.deliva.community.TestSupport.settled;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static com.lorlanix.deliva.community.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.fragment.MyBaseFragment;
import com.lorlanix.deliva.community.model.LanguageItem;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The five tabs after the first sync: opening tab, cart badge, Back, language change, update check. */
@RunWith(RobolectricTestRunner.class)
public class TabFragmentActivityTest {

    @Before
    public void synced() {
        communitySynced();
    }

    /**
     * Each call starts a new screen. Tests that call it twice are checking state carried from one
     * instance to the next through the database or preferences.
     */
    private static TabFragmentActivity tabs() {
        TabFragmentActivity tabs = start(TabFragmentActivity.class);
        settled(); // the update check asked at the start has been answered
        return tabs;
    }

    /**
     * Positions follow the order checked in the relabel test: 0 is News & Info, through to 4, My
     * Details.
     */
    private static TextView label(TabFragmentActivity tabs, int tab) {
        return (TextView) tabs.getmTabHost().getTabWidget().getChildTabViewAt(tab).findViewById(R.id.tab_text);
    }

    @Test
    public void opensOnOffersWhileThereAreOffersElseOnServices() {
        // With the first sync's offers in place the screen opens on Offers.
        assertEquals("Offers", tabs().getmTabHost().getCurrentTabTag());

        // The restaurant's offers end: its collection and item offers and its offer-screen dish go.
        DbAdapter db = new DbAdapter(app()).open();
        db.deleteCollectionOfferByRestaurantId(101);
        db.deleteIndividualOffer(101);
        db.deleteMenuItem(db.getMenuItemByMenuItemId(1101));
        db.close();
        // The database is changed and closed before this screen starts, so it reads the reduced
        // offers when choosing its first tab.
        TabFragmentActivity tabs = tabs();
        assertEquals("Services", tabs.getmTabHost().getCurrentTabTag());
        // The colour check shows that tab 1's label is drawn as selected, not only that the
        // current tag changed.
        assertEquals(tabs.getResources().getColor(R.color.tab_selected_color), label(tabs, 1).getCurrentTextColor());
    }

    @Test
    public void theCartBadgeCountsTheQuantities() {
        // A first screen, destroyed once its start-up check settles, used later to show that a
        // destroyed screen stops updating its badge.
        ActivityController<TabFragmentActivity> closed = Robolectric.buildActivity(TabFragmentActivity.class).setup();
        settled();
        closed.pause().stop().destroy();
        TabFragmentActivity tabs = tabs();
        // An empty cart hides the badge instead of showing 0.
        assertEquals(View.GONE, cartBadge(tabs).getVisibility());

        // addOrderDetail is static and takes the screen as its context. Adding 1201 twice and 1202
        // once gives a badge of 3, the sum of quantities, not the 2 distinct items.
        TabFragmentActivity.addOrderDetail(tabs, 1201, 0, false, 0, false, "");
        TabFragmentActivity.addOrderDetail(tabs, 1201, 0, false, 0, false, "");
        TabFragmentActivity.addOrderDetail(tabs, 1202, 0, false, 0, false, "");
        waitFor(() -> "3".equals(cartBadge(tabs).getText().toString()));
        assertEquals(View.VISIBLE, cartBadge(tabs).getVisibility());
        // The destroyed screen's badge keeps its old "0", so updates reach only live screens.
        assertEquals("0", cartBadge(closed.get()).getText().toString()); // a closed screen counts no more

        // A new screen reads the cart as it stands and shows 3 straight away.
        assertEquals("3", cartBadge(tabs()).getText().toString());
    }

    @Test
    public void backLeavesTheSubScreensAndTheCurrentTabReturnsToItsRoot() {
        TabFragmentActivity tabs = tabs();
        tabs.getmTabHost().setCurrentTabByTag("Services");
        // The condition is already true; the call serves only to let the work queued by the tab
        // switch run before the fragment is looked up.
        waitFor(() -> true);
        MyBaseFragment services = (MyBaseFragment) tabs.getSupportFragmentManager().findFragmentByTag("Services");
        ((ListView) services.getView().findViewById(R.id.list_services)).performItemClick(null, 0, 0); // Food delivery
        waitFor(() -> true);
        // The restaurant list lives in a child fragment of Services, tagged MenuFragment.
        ListView restaurants = services.getChildFragmentManager().findFragmentByTag("MenuFragment").getView().findViewById(R.id.list_restaurant);
        restaurants.performItemClick(null, 0, 0);
        // Opening a service and then a restaurant leaves two entries on the Services fragment's
        // own back stack.
        waitFor(() -> services.getChildFragmentManager().getBackStackEntryCount() == 2);

        // Back pops the child stack one entry at a time instead of leaving the screen.
        tabs.onBackPressed();
        waitFor(() -> services.getChildFragmentManager().getBackStackEntryCount() == 1);
        View servicesTab = tabs.getmTabHost().getTabWidget().getChildTabViewAt(1);
        // An ACTION_UP on the already-current tab's indicator stands for a tap on it, and that tap
        // pops the tab's child stack back to its root.
        servicesTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> services.getChildFragmentManager().getBackStackEntryCount() == 0);
        assertFalse(tabs.isFinishing());

        // With the child stack empty, Back finishes the screen.
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void aLanguagePickedInMyDetailsRelabelsEachTabFromTheStringNamedAfterIt() {
        customerSignedIn();
        TabFragmentActivity tabs = tabs();
        tabs.getmTabHost().setCurrentTabByTag("MyDetails");
        waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag("MyDetails") != null);
        MyBaseFragment account = (MyBaseFragment) tabs.getSupportFragmentManager().findFragmentByTag("MyDetails");
        account.getView().findViewById(R.id.row_language).performClick();
        ListView languages = account.getChildFragmentManager().findFragmentByTag("ChangeLanguageFragment").getView().findViewById(R.id.list_language);
        // The Vietnamese row, id 31, is found by scanning the adapter instead of assuming a
        // position. The loop expects that row to be present.
        int vietnamese = 0;
        while (((LanguageItem) languages.getAdapter().getItem(vietnamese)).getLanguageId() != 31) {
            vietnamese++;
        }
        // No translation ships, so the labels are blanked to see them written anew.
        for (int t = 0; t < 5; t++) {
            label(tabs, t).setText("");
        }
        languages.performItemClick(null, vietnamese, vietnamese);
        // The change-language fragment pops itself once the pick is applied.
        waitFor(() -> account.getChildFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(31, prefs().getInt("CommunityAppLanguageId", 0));
        // The new locale lands in the screen's own resources configuration.
        assertEquals("vi", tabs.getResources().getConfiguration().locale.getLanguage());
        // English names are expected because the labels are re-read from resources after the
        // switch, and with no Vietnamese strings those resolve to the default text.
        String[] names = { "News & Info", "Services", "Offers", "Favourites", "My Details" };
        for (int t = 0; t < 5; t++) {
            assertEquals(names[t], label(tabs, t).getText().toString());
        }
    }

    /**
     * From every dialog shown so far, picks out the alerts carrying Pho Corner's menu-changed
     * message. Other dialogs are ignored, so the count reflects update offers only.
     */
    private static List<AlertDialog> updatesOffered() {
        return ShadowAlertDialog.getShownDialogs().stream().filter(shown -> shown instanceof AlertDialog
                && "The menu of Pho Corner has changed.".equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage())))
                .map(AlertDialog.class::cast).collect(Collectors.toList());
    }

    @Test
    public void theUpdateCheckOffersTheServersNewerDataAndSyncsIt() throws Exception {
        // A device that synced before the restaurant's last change.
        JSONObject features = new JSONObject(prefs().getString("restaurantGeneralFeatures", ""));
        // Backdating lastUpdate makes the start-up check see the server's data as newer. commit
        // writes synchronously, so the screen started next reads the change.
        prefs().edit().putString("restaurantGeneralFeatures", features.put("lastUpdate", "2024/04/01 10:00:00").toString()).commit();
        TabFragmentActivity outdated = tabs();
        // Exactly one offer, for the one outdated restaurant.
        assertEquals(1, updatesOffered().size());
        updatesOffered().get(0).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        // The sync is launched after the button is handled, hence the wait for a started intent.
        Intent started = waitForStarted();
        assertEquals(SyncDataActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(outdated.isFinishing()); // the sync opens new tabs with the new menus
        // generalFeatureLanguages is written before the sync screen runs.
        assertTrue(prefs().contains("generalFeatureLanguages"));
        SyncDataActivity sync = start(SyncDataActivity.class, started);
        waitFor(sync::isFinishing);

        // The tabs the sync opens find the device up to date.
        assertEquals(TabFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
        tabs();
        // The count stays at 1 because the shown-dialog list still holds the first offer, so the
        // new tabs showed no second alert.
        assertEquals(1, updatesOffered().size());
    }
}
