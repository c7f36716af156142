/*
 * Provides the app's SQLite database by shipping a prebuilt file in the assets. On first use,
 * getWritableDatabase copies that file into the database directory before SQLiteOpenHelper opens
 * it, so onCreate has nothing to build. When the file's stored version is below VERSION, onUpgrade
 * runs every schema step above the old version, in order, inside one transaction. Each table
 * rebuild reads the current column names with getColumns and renames the table to temp_. It then
 * creates the new schema, copies the shared columns joined by join, and drops the temp table.
 */
package com.lorlanix.deliva.community.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

	/**
	 * This absolute path must match the application package. The existence check and the copy
	 * target use context.getDatabasePath(DB_NAME), which is this path on a device and the file
	 * SQLiteOpenHelper opens on any host.
	 */
	@SuppressLint("SdCardPath")
	public final static String DB_PATH = "/data/data/com.lorlanix.deliva.community/databases/";
	/**
	 * Serves as both the asset file name and the database file name, so copyDatabase reads and
	 * writes the same name.
	 */
	public final static String DB_NAME = "Delivery.sqlite";
	
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. Raising it to 7 calls
	 * onUpgrade with oldVersion 6, so a new step would go in an if(oldVersion < 7) block after the
	 * last one.
	 */
	private static int VERSION = 6;

	/**
	 * Used for asset access and for resolving the database path, both only reached through
	 * getWritableDatabase.
	 */
	Context context;

	public DbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The database is shipped in assets and copied in getWritableDatabase()
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// If any statement below throws, setTransactionSuccessful is skipped and endTransaction
		// rolls back every step, leaving the old schema and version in place.
		db.beginTransaction();

		try {
			// The blocks are cumulative rather than exclusive. A version 1 file runs all five,
			// while a version 4 file runs only the <5 and <6 blocks.
			if(oldVersion < 2) {
				// Read before the rename, while the name still refers to the old table with its
				// rows.
				List<String> columns = getColumns(db, "CommunityRestaurants");

				db.execSQL("ALTER table " + "CommunityRestaurants" + " RENAME TO 'temp_" + "CommunityRestaurants" + "'");

				final String UPGRADE_COMMUNITY_RESTAURANT_TABLE = "CREATE TABLE CommunityRestaurants(isBusy NUMERIC, zoneId NUMERIC, isSupermarket NUMERIC, photo TEXT, categoryDescription TEXT, businessHoursCommunity TEXT, ID INTEGER PRIMARY KEY, communityId NUMERIC, restaurantId NUMERIC, menuId NUMERIC, customMenuName TEXT)";
				db.execSQL(UPGRADE_COMMUNITY_RESTAURANT_TABLE);

				// Keeps only old columns that also exist in the new table. Dropped columns are
				// discarded and added columns stay NULL in the copied rows. If getColumns returned
				// null, this call throws and the transaction rolls back.
				columns.retainAll(getColumns(db, "CommunityRestaurants"));
				String cols = join(columns, ",");
				// With columns [ID, photo] this builds "INSERT INTO CommunityRestaurants
				// (ID,photo) SELECT ID,photo from temp_CommunityRestaurants", matching by name so
				// column order in the two schemas does not matter.
				db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", "CommunityRestaurants", cols, cols, "CommunityRestaurants"));

				db.execSQL("DROP TABLE 'temp_" + "CommunityRestaurants" + "'");

				final String CREATE_ZONE_FEE_TABLE = "CREATE TABLE ZoneFee (id NUMERIC, fromZoneId NUMERIC, toZoneId NUMERIC, fee NUMERIC, communityId NUMERIC)";
				db.execSQL(CREATE_ZONE_FEE_TABLE);

				// Reassigns the list for the next table; the CommunityRestaurants list is no
				// longer needed.
				columns = getColumns(db, "MenuCategory");
				db.execSQL("ALTER table " + "MenuCategory" + " RENAME TO 'temp_" + "MenuCategory" + "'");

				final String UPGRADE_MENU_CATEGORY_TABLE = "CREATE TABLE MenuCategory(isDisableEOrdering NUMERIC, menuId NUMERIC, isVisible NUMERIC, id INTEGER PRIMARY KEY, menuCategoryID NUMERIC, restaurantID NUMERIC, parentCategoryId NUMERIC, menuCategoryType NUMERIC, name TEXT, isRootCategory NUMERIC, isActive NUMERIC, lastUpdatedDateTime TEXT, priceFormat NUMERIC, price NUMERIC)";
				db.execSQL(UPGRADE_MENU_CATEGORY_TABLE);

				columns.retainAll(getColumns(db, "MenuCategory"));
				cols = join(columns, ",");
				db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", "MenuCategory", cols, cols, "MenuCategory"));

				db.execSQL("DROP TABLE 'temp_" + "MenuCategory" + "'");

				columns = getColumns(db, "MenuItem");
				db.execSQL("ALTER table " + "MenuItem" + " RENAME TO 'temp_" + "MenuItem" + "'");

				final String UPGRADE_MENU_ITEM_TABLE = "CREATE TABLE MenuItem(isDisableEOrdering NUMERIC, limitAmount NUMERIC, isOnOfferScreen NUMERIC, id INTEGER PRIMARY KEY, comment TEXT, isRecommended NUMERIC, isPopular NUMERIC, isFavorite NUMERIC, menuItemId NUMERIC, menuCategoryId NUMERIC, restaurantId NUMERIC, isActive NUMERIC, price NUMERIC, lastUpdatedDateTime TEXT, isAlcoholic NUMERIC, isMeat NUMERIC, isPork NUMERIC, isBeef NUMERIC, isSpicy NUMERIC, pricingFormat NUMERIC, isVegetarian NUMERIC, isOrganic NUMERIC, isGlutenFree NUMERIC, name TEXT, description TEXT)";
				db.execSQL(UPGRADE_MENU_ITEM_TABLE);

				columns.retainAll(getColumns(db, "MenuItem"));
				cols = join(columns, ",");
				db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", "MenuItem", cols, cols, "MenuItem"));
				db.execSQL("DROP TABLE 'temp_" + "MenuItem" + "'");
			}

			// Creates the table without touching existing data, so it starts empty.
			if(oldVersion < 3) {
				final String CREATE_HOTEL_TABLE = "CREATE TABLE Hotel (id NUMERIC, name TEXT)";
				db.execSQL(CREATE_HOTEL_TABLE);
			}

			// MenuItem may already have been rebuilt by the <2 block in this same call. Its
			// columns are re-read here, so the second copy carries the first one's result forward.
			if(oldVersion < 4) {
				List<String> columns = getColumns(db, "MenuItem");
				db.execSQL("ALTER table " + "MenuItem" + " RENAME TO 'temp_" + "MenuItem" + "'");

				final String CREATE_NEW_MENU_ITEM_TABLE = "CREATE TABLE MenuItem (isEggs NUMERIC, isShellfish NUMERIC, isSpecial NUMERIC, isDiet NUMERIC, isSoy NUMERIC, isHealthy NUMERIC, isDairy NUMERIC, isNuts NUMERIC, isDisableEOrdering NUMERIC, limitAmount NUMERIC, isOnOfferScreen NUMERIC, id INTEGER PRIMARY KEY, comment TEXT, isRecommended NUMERIC, isPopular NUMERIC, isFavorite NUMERIC, menuItemId NUMERIC, menuCategoryId NUMERIC, restaurantId NUMERIC, isActive NUMERIC, price NUMERIC, lastUpdatedDateTime TEXT, isAlcoholic NUMERIC, isMeat NUMERIC, isPork NUMERIC, isBeef NUMERIC, isSpicy NUMERIC, pricingFormat NUMERIC, isVegetarian NUMERIC, isOrganic NUMERIC, isGlutenFree NUMERIC, name TEXT, description TEXT)";
				db.execSQL(CREATE_NEW_MENU_ITEM_TABLE);

				columns.retainAll(getColumns(db, "MenuItem"));
				String cols = join(columns, ",");
				db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", "MenuItem", cols, cols, "MenuItem"));
				db.execSQL("DROP TABLE 'temp_" + "MenuItem" + "'");
			}

			// Adds isAddOn and isCombo to MenuItem, then creates three empty combo tables.
			if(oldVersion < 5) {
				List<String> columns = getColumns(db, "MenuItem");
				db.execSQL("ALTER table " + "MenuItem" + " RENAME TO 'temp_" + "MenuItem" + "'");

				final String CREATE_NEW_MENU_ITEM_TABLE = "CREATE TABLE MenuItem (isAddOn NUMERIC, isCombo NUMERIC, isEggs NUMERIC, isShellfish NUMERIC, isSpecial NUMERIC, isDiet NUMERIC, isSoy NUMERIC, isHealthy NUMERIC, isDairy NUMERIC, isNuts NUMERIC, isDisableEOrdering NUMERIC, limitAmount NUMERIC, isOnOfferScreen NUMERIC, id INTEGER PRIMARY KEY, comment TEXT, isRecommended NUMERIC, isPopular NUMERIC, isFavorite NUMERIC, menuItemId NUMERIC, menuCategoryId NUMERIC, restaurantId NUMERIC, isActive NUMERIC, price NUMERIC, lastUpdatedDateTime TEXT, isAlcoholic NUMERIC, isMeat NUMERIC, isPork NUMERIC, isBeef NUMERIC, isSpicy NUMERIC, pricingFormat NUMERIC, isVegetarian NUMERIC, isOrganic NUMERIC, isGlutenFree NUMERIC, name TEXT, description TEXT)";
				db.execSQL(CREATE_NEW_MENU_ITEM_TABLE);

				columns.retainAll(getColumns(db, "MenuItem"));
				String cols = join(columns, ",");
				db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", "MenuItem", cols, cols, "MenuItem"));
				db.execSQL("DROP TABLE 'temp_" + "MenuItem" + "'");

				final String CREATE_COMBO_CATEGORY_TABLE = "CREATE TABLE ComboCategory (id TEXT, appLanguageId NUMERIC, description TEXT, isMultiChoice NUMERIC, menuItemId NUMERIC, restaurantId NUMERIC)";
				db.execSQL(CREATE_COMBO_CATEGORY_TABLE);

				final String CREATE_COMBO_BUILDER_TABLE = "CREATE TABLE ComboBuilder (id TEXT, comboMenuItemId NUMERIC, comboCategoryId TEXT, menuItemId NUMERIC, price NUMERIC, restaurantId NUMERIC)";
				db.execSQL(CREATE_COMBO_BUILDER_TABLE);

				final String CREATE_COMBO_ORDER_TABLE = "CREATE TABLE ComboOrder (comboItemId NUMERIC, comboCategoryId TEXT, comboBuilderId TEXT, menuItemId NUMERIC, addedTime TEXT, inOrder NUMERIC)";
				db.execSQL(CREATE_COMBO_ORDER_TABLE);
			}

			// The same rebuild pattern, adding isOtherSupermarket in front of the existing
			// CommunityRestaurants columns.
			if(oldVersion < 6) {
				List<String> columns = getColumns(db, "CommunityRestaurants");

				db.execSQL("ALTER table " + "CommunityRestaurants" + " RENAME TO 'temp_" + "CommunityRestaurants" + "'");

				final String CREATE_NEW_COMMUNITY_RESTAURANTS_TABLE = "CREATE TABLE CommunityRestaurants (isOtherSupermarket NUMERIC, isBusy NUMERIC, zoneId NUMERIC, isSupermarket NUMERIC, photo TEXT, " +
						"categoryDescription TEXT, businessHoursCommunity TEXT, ID INTEGER PRIMARY KEY, communityId NUMERIC, restaurantId NUMERIC, menuId NUMERIC, customMenuName TEXT)";
				db.execSQL(CREATE_NEW_COMMUNITY_RESTAURANTS_TABLE);

				columns.retainAll(getColumns(db, "CommunityRestaurants"));
				String cols = join(columns, ",");
				db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", "CommunityRestaurants", cols, cols, "CommunityRestaurants"));

				db.execSQL("DROP TABLE 'temp_" + "CommunityRestaurants" + "'");
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the table's column names in schema order, or null if the query throws, for example
	 * when the table does not exist. LIMIT 1 suffices because the names come from the cursor's
	 * metadata, which is present even when the table has no rows.
	 */
	private List<String> getColumns(SQLiteDatabase db, String tableName) {
	    List<String> columns = null;
	    Cursor c = null;
	    try {
	        c = db.rawQuery("select * from " + tableName + " limit 1", null);
	        if (c != null) {
	            columns = new ArrayList<>(Arrays.asList(c.getColumnNames()));
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (c != null)
	            c.close();
	    }
	    return columns;
	}

	/**
	 * Inserts the delimiter only between elements: ["ID","photo","menuId"] with "," gives
	 * "ID,photo,menuId". An empty list gives an empty string.
	 */
	private  String join(List<String> list, String delim) {
	    StringBuilder buf = new StringBuilder();
	    int num = list.size();
	    for (int i = 0; i < num; i++) {
	        if (i != 0)
	            buf.append(delim);
	        buf.append(list.get(i));
	    }
	    return buf.toString();
	}
	
	/**
	 * Checks only that the file exists, not that it is complete or readable.
	 */
	private boolean isDbExist() {
		File dbFile = context.getDatabasePath(DB_NAME);
		return dbFile.exists();
	}

	/**
	 * Synchronized so that two threads cannot both see the file missing and copy it at once.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase(){
		SQLiteDatabase db = null;
		// On a first launch the copy runs before super opens the file. The opening step then
		// applies any onUpgrade steps needed to reach VERSION.
		if(!isDbExist()){
			try{
				this.copyDatabase();
				db = super.getWritableDatabase();
			}
			catch (Exception ex) {
				// The method then returns null, so callers receive no database on a failed copy or
				// a failed open.
				Log.e("Database Log", " failed to copy correctly. " + ex.getLocalizedMessage());
				// A part-copied file would make later launches skip the copy; remove it so the next
				// call copies again.
				context.getDatabasePath(DB_NAME).delete();
			} 
		}
		else{
			// Once the file exists, opening is left entirely to SQLiteOpenHelper, including
			// version checks.
			db = super.getWritableDatabase();
		}
		return db;
		
	}
	/**
	 * Overwrites any existing file at the target path. Throws IOException if the asset is absent
	 * or a stream fails, which getWritableDatabase catches.
	 */
	private void copyDatabase() throws IOException{
		InputStream myInput = context.getAssets().open(DB_NAME);
		String outFileName = context.getDatabasePath(DB_NAME).getPath();

		// On a fresh install the databases directory may not exist yet, and FileOutputStream
		// cannot create missing parent directories.
		File databaseDir = new File(outFileName).getParentFile();
		databaseDir.mkdirs();

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the asset, which ends the loop. Each pass writes only the
		// bytes actually read, so a short final chunk is not padded.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		// Closing the output before the database is opened ensures the full copy is on disk when
		// super.getWritableDatabase reads it.
		myOutput.close();
		myInput.close();

	}

}
