/*
 * Checks that upgrading the community database from schema 5 to 6 keeps existing restaurant rows
 * and adds an isOtherSupermarket column. It builds a version-5 CommunityRestaurants table in an
 * in-memory database, inserts one row, calls DbHelper.onUpgrade directly and reads the row back.
 */
package com.lorlanix.deliva.community.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void upgradeFromVersion5KeepsRestaurantsAndAddsTheNewColumn() {
        // SQLiteDatabase.create(null) gives an in-memory database, so onUpgrade runs only against
        // the schema built by hand here and never touches the helper's own database file.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE CommunityRestaurants (isBusy NUMERIC, zoneId NUMERIC, isSupermarket NUMERIC, photo TEXT, "
                + "categoryDescription TEXT, businessHoursCommunity TEXT, ID INTEGER PRIMARY KEY, communityId NUMERIC, restaurantId NUMERIC, menuId NUMERIC, customMenuName TEXT)");
        // Only three columns get values and the rest stay null, which is enough to show that the
        // row survives the upgrade.
        db.execSQL("INSERT INTO CommunityRestaurants (restaurantId, menuId, customMenuName) VALUES (7, 70, 'Pho')");

        new DbHelper(RuntimeEnvironment.getApplication()).onUpgrade(db, 5, 6);

        // Naming isOtherSupermarket in the SELECT makes the query fail with an SQL error if the
        // upgrade did not add the column.
        Cursor c = db.rawQuery("SELECT restaurantId, menuId, customMenuName, isOtherSupermarket FROM CommunityRestaurants", null);
        assertTrue(Arrays.asList(c.getColumnNames()).contains("isOtherSupermarket"));
        assertTrue(c.moveToFirst());
        assertEquals(7, c.getInt(0));
        assertEquals("Pho", c.getString(2));
        // The upgrade leaves the new column null on rows that existed before it.
        assertTrue(c.isNull(3));
        c.close();
        db.close();
    }
}
