package com.lorlanix.deliva.community.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorlanix.deliva.community.model.CommunityRestaurants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {

    @Test
    public void shippedDatabaseOpensAtVersion6AndStoresARestaurant() {
        Context context = RuntimeEnvironment.getApplication();
        DbAdapter adapter = new DbAdapter(context).open();
        adapter.insertCommunityRestaurant(new CommunityRestaurants("photo.png", "Noodles", "08:00-22:00", 0, 3, 7, 70, "Pho", 0, 1, 0, 1));

        CommunityRestaurants stored = adapter.getCommunityRestaurantByRestaurantId(7);
        adapter.close();

        assertEquals("Pho", stored.getCustomMenuName());
        assertEquals(70, stored.getMenuId());
        assertEquals(1, stored.getIsOtherSupermarket());
        assertTrue(stored.getId() > 0);
        SQLiteDatabase copied = SQLiteDatabase.openDatabase(context.getDatabasePath(DbHelper.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(6, copied.getVersion());
        copied.close();
    }
}
