/*
 * Checks what the menu sync leaves in shared preferences and the local database, both after the
 * first run and after later syncs started with update extras. The first run is set up by
 * communitySynced in the @Before method. The sync helper starts the screen with the given intent,
 * waits for it to finish and requires its progress label to read 100%, so every sync is known to
 * be complete before its results are read. One database adapter is made per test and opened and
 * closed around each group of reads.
 */
package com.lorlanix.deliva.community.activity;

import static com.lorlanix.deliva.community.TestSupport.app;
import static com.lorlanix.deliva.community.TestSupport.communitySynced;
import static com.lorlanix.deliva.community.TestSupport.nextStarted;
import static com.lorlanix.deliva.community.TestSupport.prefs;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CollectionOffer;
import com.lorlanix.deliva.community.model.IndividualOffer;
import com.lorlanix.deliva.community.model.MenuCategory;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.UpSell;

import java.util.List;
import java.util.function.ToIntFunction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The menu sync against the API server: the first run's and the updates'. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataActivityTest {
    /**
     * Created unopened before each test; each test opens it before reading and closes it
     * afterwards.
     */
    private DbAdapter db;

    @Before
    public void firstRunSynced() {
        communitySynced();
        db = new DbAdapter(app());
    }

    /**
     * Maps rows to ints in list order, so the array comparisons check the order the adapter
     * returns as well as the ids.
     */
    private static <T> int[] ids(List<T> rows, ToIntFunction<T> id) {
        return rows.stream().mapToInt(id).toArray();
    }

    private SyncDataActivity sync(Intent extras) {
        // setClass keeps the caller's extras while pointing the intent at SyncDataActivity.
        SyncDataActivity sync = start(SyncDataActivity.class, extras.setClass(app(), SyncDataActivity.class));
        waitFor(sync::isFinishing);
        // A finishing screen alone does not prove success; the percent label reaching 100% does.
        assertEquals("100%", ((TextView) sync.findViewById(R.id.progress_bar_percent)).getText().toString());
        return sync;
    }

    @Test
    public void theFirstSyncStoresTheFirstRestaurantsWholeMenu() throws Exception {
        assertTrue(prefs().getBoolean("isSyncCompleted", false));
        // The single-restaurant features hold the first restaurant, 101. The community-wide map is
        // keyed by the restaurant id written as a string.
        assertEquals(101, new JSONObject(prefs().getString("restaurantGeneralFeatures", "")).getInt("restaurantId"));
        assertTrue(new JSONObject(prefs().getString("CommunityRestaurantGeneralFeatures", "")).has("101"));
        // Stored per restaurant id as the server's timestamp text, with no parsing.
        assertEquals("2024/05/01 10:00:00", new JSONObject(prefs().getString("CommunityLastUpdateOffers", "")).getString("101"));
        db.open();
        try {
            // Categories come back in ascending id order, and the same holds for the items below.
            assertArrayEquals(new int[] { 11, 12, 13 }, ids(db.getListMenuCategory(101, 1), MenuCategory::getMenuCategoryId));
            // Translations are stored per language id, so asking for 31 returns the Vietnamese
            // name.
            assertEquals("Đồ uống", db.getMenuCategoryLanguage(12, 31).getMenuCategoryName());
            assertArrayEquals(new int[] { 1101, 1102, 1103, 1104 }, ids(db.getListMenuItem(101, 11), MenuItem::getMenuItemId));
            assertEquals("Phở bò", db.getMenuItemLanguage(1101, 31).getName());
            // The popular list reaches past category 11: 1201 is not among that category's items
            // checked above.
            assertArrayEquals(new int[] { 1101, 1201 }, ids(db.getMostPopularItems(), MenuItem::getMenuItemId));
            assertEquals("How would you like the beef?", db.getHowCookedQuestionsByMenuItemId(1101, 0).get(0).getQuestion());
            assertArrayEquals(new int[] { 1101, 1201 }, ids(db.getListCollectionOffer(101), CollectionOffer::getItemId));
            assertArrayEquals(new int[] { 1103 }, ids(db.getListIndividualOffer(101), IndividualOffer::getItemDiscountId));
            assertArrayEquals(new int[] { 1201, 1202 }, ids(db.getListUpSellByRestaurantId(101), UpSell::getUpSellItemId));
            // The supermarket's menu waits for its own sync.
            assertEquals(0, db.getListMenuItem(102, 21).size());
        } finally {
            // Closed in finally so that a failed assertion doesn't leave the adapter open.
            db.close();
        }
    }

    @Test
    public void theUpdatesSyncTheNamedRestaurantsAndOpenTheTabs() throws Exception {
        // A menu-update push for the supermarket.
        sync(new Intent().putExtra("isUpdateMenuRestaurant", true).putExtra("restaurantId", 102).putExtra("menuId", 12));
        // Each update sync ends by launching the tabs.
        assertEquals(TabFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
        db.open();
        // The push's menuId 12 replaces the supermarket's stored menu id, and that menu now holds
        // item 2201 under category 22.
        assertEquals(12, db.getCommunityRestaurantByRestaurantId(102).getMenuId());
        assertArrayEquals(new int[] { 2201 }, ids(db.getListMenuItem(102, 22), MenuItem::getMenuItemId));
        db.close();
        // The single-restaurant features follow whichever restaurant was synced last.
        assertEquals(102, new JSONObject(prefs().getString("restaurantGeneralFeatures", "")).getInt("restaurantId"));

        // The community check found both restaurants changed; they are synced in the order named.
        sync(new Intent().putExtra("isNeedUpdateCommunity", true).putExtra("communityResIds", "102###101"));
        assertEquals(TabFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The ids are joined by "###". Ending on 101's features shows the second id named was
        // synced last, so the order in the string is kept.
        assertEquals(101, new JSONObject(prefs().getString("restaurantGeneralFeatures", "")).getInt("restaurantId"));
    }

    @Test
    public void theSupermarketSyncsEndWithNothingLeftToResume() {
        // Built with a controller instead of start so the test can take the finished screen
        // through pause, stop and destroy.
        ActivityController<SyncDataActivity> supermarket = Robolectric.buildActivity(SyncDataActivity.class,
                new Intent(app(), SyncDataActivity.class).putExtra("isSupermarket", true).putExtra("isBackToMenu", true)).setup();
        waitFor(supermarket.get()::isFinishing);
        supermarket.pause().stop().destroy();
        assertTrue(prefs().getBoolean("CommunityIsSyncSupermarket", false));
        // The default of -1 tells an absent key from 0: the key is written and reads 0 after the
        // sync ends and the screen is torn down.
        assertEquals(0, prefs().getInt("CommunityLastAPIProcessing", -1));

        // The community has no other supermarkets, so their sync has nothing to fetch.
        SyncDataActivity other = start(SyncDataActivity.class,
                new Intent(app(), SyncDataActivity.class).putExtra("isOtherSupermarket", true).putExtra("isBackToMenu", true));
        waitFor(other::isFinishing);
        // The flag is set even though there was nothing to fetch.
        assertTrue(prefs().getBoolean("CommunityIsSyncOtherSupermarket", false));
    }
}
