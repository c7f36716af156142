/*
 * Robolectric tests of the Services tab. The first test opens the taxi entry, then the supermarket
 * entry: its download prompt is refused and then accepted, the sync it starts is run, and the
 * supermarket menu's update check is made. It then checks that a restaurant opened before its
 * features are stored starts a sync for it. The second test checks opening-hour rules, pages
 * through an item's detail screens, sets the delivery type, and adds the item through the
 * how-cooked screen, whose answers are stored under the line's edit time. Helpers find child
 * screens of the tab by simple class name.
 */
package com.lorlanix.deliva.community.fragment;

import static com.lorlanix.deliva.community.TestSupport.alertShown;
import static com.lorlanix.deliva.community.TestSupport.app;
import static com.lorlanix.deliva.community.TestSupport.cart;
import static com.lorlanix.deliva.community.TestSupport.communitySynced;
import static com.lorlanix.deliva.community.TestSupport.nextStarted;
import static com.lorlanix.deliva.community.TestSupport.prefs;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.tap;
import static com.lorlanix.deliva.community.TestSupport.text;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static com.lorlanix.deliva.community.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.HowCookedActivity;
import com.lorlanix.deliva.community.activity.SyncDataActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.HowCookedQuestions;
import com.lorlanix.deliva.community.model.MenuCategory;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.model.Services;
import com.lorlanix.deliva.community.model.Services.ServicesType;
import com.lorlanix.deliva.community.viewadapter.RestaurantAdapter;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Services tab's entries and an item's detail pages, against the API server. */
@RunWith(RobolectricTestRunner.class)
public class ServicesFragmentTest {
    private TabFragmentActivity tabs;

    @Before
    public void onTheServicesTab() {
        // Only community data is synced here, with no customer signed in.
        communitySynced();
        tabs = start(TabFragmentActivity.class);
        tabs.getmTabHost().setCurrentTabByTag("Services");
        // The Services fragment is attached after the tab switch, so setup waits for its view.
        waitFor(() -> tab() != null && tab().getView() != null);
    }

    private MyBaseFragment tab() {
        return (MyBaseFragment) tabs.getSupportFragmentManager().findFragmentByTag("Services");
    }

    private View shown(Class<? extends Fragment> screen) {
        return tab().getChildFragmentManager().findFragmentByTag(screen.getSimpleName()).getView();
    }

    /**
     * Every entry of the given type is tapped, so the tests depend on each type appearing once.
     */
    private void tapService(ServicesType type) {
        ListView list = (ListView) tab().getView().findViewById(R.id.list_services);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Services) list.getAdapter().getItem(i)).getType() == type) {
                tap(list, i);
            }
        }
    }

    /** The menu list's header button that checks the community's restaurants for menu updates. */
    private void update() {
        ((ViewGroup) ((ViewGroup) shown(MenuFragment.class)).getChildAt(0)).getChildAt(0).performClick();
    }

    /** The detail page the pager shows now. */
    private View page() {
        // The page is read through the pager adapter at the current index, which returns the page
        // fragment for that position.
        ViewPager pager = (ViewPager) shown(MenuItemDetailPagerFragment.class).findViewById(R.id.pager);
        waitFor(() -> true);
        return ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    @Test
    public void opensTaxisDownloadsTheSupermarketOnlyAfterAYesAndChecksItsMenu() {
        // The taxi entry opens its own screen, and going back returns to the services list.
        tapService(ServicesType.MOTORBIKE_TAXIS);
        assertEquals("Motorbike taxis", text(shown(MotorbikeTaxisFragment.class).findViewById(R.id.txt_title)));
        tabs.onBackPressed();

        tapService(ServicesType.SUPERMAKET_DELIVERY);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Before the supermarket has been downloaded, tapping it asks first, and refusing starts
        // no activity.
        assertEquals(tabs.getString(R.string.DownloadingFantasticRangeItems), alertShown());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "No"
        waitFor(() -> true);
        assertNull(nextStarted());

        tapService(ServicesType.SUPERMAKET_DELIVERY);
        // Accepting shows the supermarket menu and starts the sync activity with the supermarket
        // flag set.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Yes"
        waitFor(() -> true);
        assertEquals("Supermarket", text(shown(MenuFragment.class).findViewById(R.id.txt_title)));
        Intent sync = nextStarted();
        assertEquals(SyncDataActivity.class.getName(), sync.getComponent().getClassName());
        assertTrue(sync.getBooleanExtra("isSupermarket", false));
        // The sync is run by hand from the captured intent. Afterwards the supermarket counts as
        // synced, and no further activity is started.
        SyncDataActivity syncing = start(SyncDataActivity.class, sync);
        waitFor(syncing::isFinishing);
        assertTrue(prefs().getBoolean("CommunityIsSyncSupermarket", false));
        assertNull(nextStarted()); // back to the supermarket menu

        tabs.onBackPressed();
        // With the supermarket already synced, tapping it again opens its menu without any new
        // dialog.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        tapService(ServicesType.SUPERMAKET_DELIVERY);
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
        assertEquals("Supermarket", text(shown(MenuFragment.class).findViewById(R.id.txt_title)));
        update();
        // The update check finds the supermarket menu unchanged and says so in an alert.
        waitFor(() -> tabs.getString(R.string.MenuUpToDate).equals(alertShown()));

        // A restaurant tapped before any restaurant's features are stored opens its sync screen and its menu.
        prefs().edit().remove("CommunityRestaurantGeneralFeatures").commit();
        tabs.onBackPressed();
        tapService(ServicesType.FOOD_DELIVERY);
        tap((ListView) shown(MenuFragment.class).findViewById(R.id.list_restaurant), 0);
        sync = nextStarted();
        assertEquals(SyncDataActivity.class.getName(), sync.getComponent().getClassName());
        assertEquals("101", sync.getStringExtra("communityResIds"));
        assertTrue(shown(MenuCategoryFragment.class).isShown());
    }

    @Test
    public void swipesToAnItemChoosesDeliveryAndAddsItWithHowCookedAnswers() {
        tapService(ServicesType.FOOD_DELIVERY);
        // Hours with Friday and Saturday left empty, and hours running past midnight.
        RestaurantAdapter restaurants = new RestaurantAdapter(tabs, R.layout.restaurant_item, new ArrayList<CommunityRestaurants>());
        String weekdays = "09:00 - 17:00###09:00 - 17:00###09:00 - 17:00###09:00 - 17:00###09:00 - 17:00######";
        String nights = "18:00 - 02:00###18:00 - 02:00###18:00 - 02:00###18:00 - 02:00###18:00 - 02:00###18:00 - 02:00###18:00 - 02:00";
        assertFalse(restaurants.checkBusinessHour(weekdays, 5, "10:00"));
        assertTrue(restaurants.checkBusinessHour(nights, 2, "23:30") && restaurants.checkBusinessHour(nights, 2, "01:00"));
        assertFalse(restaurants.checkBusinessHour(nights, 2, "12:00"));
        tap((ListView) shown(MenuFragment.class).findViewById(R.id.list_restaurant), 0);
        ListView categories = (ListView) shown(MenuCategoryFragment.class).findViewById(R.id.list_category);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (((MenuCategory) categories.getAdapter().getItem(i)).getName().equals("Noodle soups")) {
                tap(categories, i);
            }
        }
        // The item at index 1 opens the pager on that item. The left arrow moves to index 0, the
        // first page, where the arrow is hidden.
        tap((ListView) shown(MenuItemFragment.class).findViewById(R.id.list_menu_item), 1);
        assertEquals("Spicy pork noodles", text(page().findViewById(R.id.txt_name)));
        page().findViewById(R.id.btn_left_arrow).performClick();
        View page = page();
        assertEquals("Beef pho", text(page.findViewById(R.id.txt_name)));
        assertEquals(View.GONE, page.findViewById(R.id.btn_left_arrow).getVisibility());

        page.findViewById(R.id.btn_menu_popup).performClick(); // Pho Corner delivers and takes orders for collection
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        // Choosing delivery in the popup shows its check mark and sets the app's delivery type to
        // 1.
        popup.findViewById(R.id.btn_delivery).performClick();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.check_mark_delivery).getVisibility());
        assertEquals(1, AppInstance.getInstance().getDeliveryType());

        // Adding the item starts the how-cooked screen for item 1101. The intent carries the edit
        // time that the answers and the cart line will share.
        page.findViewById(R.id.ib_add).performClick();
        Intent started = waitForStarted();
        assertEquals("1101", started.getStringExtra("howCookedItems"));
        String editTime = started.getStringExtra("editTime");
        HowCookedActivity howCooked = start(HowCookedActivity.class, started);
        howCooked.findViewById(10000 + 100).performClick(); // "Rare"
        ViewGroup questions = (ViewGroup) howCooked.findViewById(R.id.questions_panel);
        questions.getChildAt(questions.getChildCount() - 1).performClick(); // Confirm, the second question still open
        // The screen stays open while a question is unanswered and finishes once both are
        // answered.
        assertFalse(howCooked.isFinishing());
        howCooked.findViewById(10000 + 2 * 100).performClick(); // "Medium" after all
        howCooked.findViewById(20000 + 100).performClick(); // leave out "Onion"
        ((TextView) howCooked.findViewById(20000 + 2)).setText("no chilli");
        questions.getChildAt(questions.getChildCount() - 1).performClick(); // Confirm
        assertTrue(howCooked.isFinishing());

        DbAdapter db = new DbAdapter(app()).open();
        // Answers are read back by the item and the edit time from the intent, while the synced
        // questions are kept under an empty edit time.
        ArrayList<HowCookedQuestions> answers = db.getHowCookedQuestionsByMenuItemId(1101, editTime, 0);
        // The synced questions themselves carry an empty edit time, in both languages.
        assertEquals(2, db.getHowCookedQuestionsByMenuItemId(1101, "", 0).size());
        assertEquals(2, db.getHowCookedQuestionsByQuestionId(1, "").size());
        db.close();
        ArrayList<OrderDetails> cart = cart();
        // The answers hold the chosen option for the first question and the leave-out text for the
        // second. The cart has one line, whose added time is the same edit time, and that is what
        // ties the answers to that line.
        assertEquals(2, answers.size());
        assertEquals(1, answers.get(0).getChoice());
        assertEquals("no chilli", answers.get(1).getLeaveOut());
        assertEquals(1, cart.size());
        assertEquals(editTime, cart.get(0).getAddedTime());
    }
}
