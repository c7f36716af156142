/*
 * Stores and reads a local SQLite copy of restaurant, menu, offer, how-cooked, up-sell, payment,
 * district, zone-fee, hotel and combo data, plus order-detail and combo-order rows, converting
 * each row to or from a model object. Callers take the shared instance from getInstance and must
 * call open() before any other method, because every query goes through the db field that only
 * open() assigns. Each table has a name constant and a set of column-name constants. Reads list
 * columns in a fixed order and then pull values out of the Cursor by position, so a projection and
 * its index reads must change together. List reads return an empty list when nothing matches, and
 * most single-row reads return null in that case; the how-cooked and combo-category reads retry
 * with appLanguageId 0 when the requested language has no rows.
 */
package com.lorlanix.deliva.community.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lorlanix.deliva.community.model.CollectionOffer;
import com.lorlanix.deliva.community.model.ComboBuilder;
import com.lorlanix.deliva.community.model.ComboCategory;
import com.lorlanix.deliva.community.model.ComboOrder;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.District;
import com.lorlanix.deliva.community.model.Hotel;
import com.lorlanix.deliva.community.model.HowCookedItems;
import com.lorlanix.deliva.community.model.HowCookedQuestions;
import com.lorlanix.deliva.community.model.IndividualOffer;
import com.lorlanix.deliva.community.model.MenuCategory;
import com.lorlanix.deliva.community.model.MenuCategoryLanguage;
import com.lorlanix.deliva.community.model.MenuCategoryMetaData;
import com.lorlanix.deliva.community.model.MenuItem;
import com.lorlanix.deliva.community.model.MenuItemLanguage;
import com.lorlanix.deliva.community.model.MenuItemMetaData;
import com.lorlanix.deliva.community.model.OrderDetails;
import com.lorlanix.deliva.community.model.PaymentMethod;
import com.lorlanix.deliva.community.model.UpSell;
import com.lorlanix.deliva.community.model.ZoneFee;

import java.util.ArrayList;

/**
 * Holds one Context, a helper and an open database handle, and exposes one group of methods per
 * table: list reads, single reads, exists checks, insert, update and delete. Nothing here opens or
 * checks the database on its own; each method assumes open() has already run on this instance.
 */
public class DbAdapter {

	/**
	 * Kept only so that open() can build a DbHelper from it; the instance keeps this reference for
	 * as long as it lives.
	 */
	private Context context;
	/**
	 * Assigned in open() and used by close(); it stays null until open() has run at least once, so
	 * close() depends on an earlier open().
	 */
	private DbHelper dbHelper;
	/**
	 * Writable database that every read and write in this class goes through. After close() the
	 * field still refers to the closed database, which is why open() tests isOpen() rather than
	 * only null.
	 */
	private SQLiteDatabase db;

	/**
	 * Table names used as the table argument of every query, insert, update and delete below.
	 * MenuItemMetadata is spelled with a lower-case d, and those string values, not the constant
	 * names, are what reach SQLite.
	 */
	public static final String TABLE_COLLECTION_OFFER = "CollectionOffer";
	public static final String TABLE_COMMUNITY_RESTAURANTS = "CommunityRestaurants";
	public static final String TABLE_HOW_COOKED_ITEMS = "HowCookedItems";
	public static final String TABLE_HOW_COOKED_QUESTIONS = "HowCookedQuestions";
	public static final String TABLE_INDIVIDUAL_OFFER = "IndividualOffer";
	public static final String TABLE_MENU_CATEGORY = "MenuCategory";
	public static final String TABLE_MENU_CATEGORY_LANGUAGE = "MenuCategoryLanguage";
	public static final String TABLE_MENU_CATEGORY_META_DATA = "MenuCategoryMetaData";
	public static final String TABLE_MENU_ITEM = "MenuItem";
	public static final String TABLE_MENU_ITEM_LANGUAGE = "MenuItemLanguage";
	public static final String TABLE_MENU_ITEM_META_DATA = "MenuItemMetadata";
	public static final String TABLE_ORDER_DETAILS = "OrderDetails";
	public static final String TABLE_UP_SELL = "UpSell";
	public static final String TABLE_PAYMENT_METHOD = "PaymentMethod";
	public static final String TABLE_DISTRICTS = "Districts";
	public static final String TABLE_ZONE_FEE = "ZoneFee";
	public static final String TABLE_HOTEL = "Hotel";
	public static final String TABLE_COMBO_CATEGORY = "ComboCategory";
	public static final String TABLE_COMBO_BUILDER = "ComboBuilder";
	public static final String TABLE_COMBO_ORDER = "ComboOrder";

	/**
	 * Column names for the collection-offer table. The order in which they are listed inside each
	 * query's projection decides the getInt/getBlob/getString index used to read them back.
	 */
	public static final String CO_LIMIT_AMOUNT = "limitAmount";
	public static final String CO_RESTAURANT_ID = "restaurantId";
	public static final String CO_IMAGE_DATA = "imageData";
	public static final String CO_IMAGE = "image";
	public static final String CO_COLLECTION_OFFER_ID = "collectionOfferId";
	public static final String CO_OFFER_ID = "offerId";
	public static final String CO_NAME = "name";
	public static final String CO_ID = "id";
	public static final String CO_IS_ACTIVE = "isActive";
	public static final String CO_ITEM_ID = "itemId";
	public static final String CO_DISCOUNT = "discount";

	/**
	 * Community-restaurant columns; the crColumns array further down fixes their read order for
	 * parseCursorIntoCommunityRestaurant. CR_ID is the only upper-case column name in this group.
	 */
	public static final String CR_PHOTO = "photo";
	public static final String CR_CATEGORY_DESCRIPTION = "categoryDescription";
	public static final String CR_BUSINESS_HOURS_COMMUNITY = "businessHoursCommunity";
	public static final String CR_ID = "ID";
	public static final String CR_COMMUNITY_ID = "communityId";
	public static final String CR_RESTAURANT_ID = "restaurantId";
	public static final String CR_MENU_ID = "menuId";
	public static final String CR_CUSTOM_MENU_NAME = "customMenuName";
	public static final String CR_IS_SUPERMARKET = "isSupermarket";
	public static final String CR_ZONE_ID = "zoneId";
	public static final String CR_IS_BUSY = "isBusy";
	public static final String CR_IS_OTHER_SUPERMARKET = "isOtherSupermarket";

	/**
	 * How-cooked item columns. The user id is stored and read back as a string.
	 */
	public static final String HCI_MENU_ITEM_ID = "menuItemId";
	public static final String HCI_TITLE = "title";
	public static final String HCI_COMMENT = "comment";
	public static final String HCI_EDIT_TIME = "editTime";
	public static final String HCI_USER_ID = "userID";

	/**
	 * How-cooked question columns. editTime is matched against an empty string by several reads
	 * and against a caller value by others, so it divides the rows into separate sets that share a
	 * question id.
	 */
	public static final String HCQ_QUESTION_ID = "questionId";
	public static final String HCQ_APP_LANGUAGE_ID = "appLanguageId";
	public static final String HCQ_IS_LEAVE_OUT = "isLeaveOut";
	public static final String HCQ_MENU_ITEM_ID = "menuItemId";
	public static final String HCQ_USER_ID = "userID";
	public static final String HCQ_QUESTION = "question";
	public static final String HCQ_ANSWERS = "answers";
	public static final String HCQ_CHOICE = "choice";
	public static final String HCQ_LEAVE_OUT = "leaveOut";
	public static final String HCQ_EDIT_TIME = "editTime";
	public static final String HCQ_RESTAURANT_ID = "restaurantId";

	/**
	 * Individual-offer columns. An offer refers to menu items through itemBuyId and
	 * itemDiscountId, and the offer-lookup queries below compare both against a menu item id.
	 */
	public static final String IO_LIMIT_AMOUNT = "limitAmount";
	public static final String IO_IMAGE_DATA = "imageData";
	public static final String IO_IMAGE = "image";
	public static final String IO_IS_ACTIVE = "isActive";
	public static final String IO_OFFER_ID = "offerId";
	public static final String IO_ITEM_DISCOUNT_ID = "itemDiscountId";
	public static final String IO_ITEM_BUY_ID = "itemBuyId";
	public static final String IO_DISCOUNT_NUMBER = "discountNumber";
	public static final String IO_DISCOUNT_TYPE = "discountType";
	public static final String IO_RESTAURANT_ID = "restaurantId";
	public static final String IO_COLLECTION_OFFER_ID = "collectionOfferId";

	/**
	 * Menu-category columns. menuCategoryID is the key used by updates, deletes and single
	 * lookups, while parentCategoryId links a category to its parent's menuCategoryID.
	 */
	public static final String MC_ID = "id";
	public static final String MC_MENU_ID = "menuId";
	public static final String MC_MENU_CATEGORY_ID = "menuCategoryID";
	public static final String MC_RESTAURANT_ID = "restaurantID";
	public static final String MC_PARENT_CATEGORY_ID = "parentCategoryId";
	public static final String MC_MENU_CATEGORY_TYPE = "menuCategoryType";
	public static final String MC_NAME = "name";
	public static final String MC_IS_ROOT_CATEGORY = "isRootCategory";
	public static final String MC_IS_ACTIVE = "isActive";
	public static final String MC_LAST_UPDATED_DATE_TIME = "lastUpdatedDateTime";
	public static final String MC_PRICE_FORMAT = "priceFormat";
	public static final String MC_PRICE = "price";
	public static final String MC_IS_VISIBLE = "isVisible";
	public static final String MC_IS_DISABLE_EORDERING = "isDisableEOrdering";

	/**
	 * Columns of the per-language category names; reads and updates key rows on the pair of
	 * menuCategoryId and appLanguageId.
	 */
	public static final String MCL_MENU_CATEGORY_LANGUAGE_ID = "menuCategoryLanguageId";
	public static final String MCL_MENU_CATEGORY_ID = "menuCategoryId";
	public static final String MCL_APP_LANGUAGE_ID = "appLanguageId";
	public static final String MCL_MENU_CATEGORY_NAME = "menuCategoryName";
	public static final String MCL_IS_LANG_COMPLETED = "isLangCompleted";
	public static final String MCL_LAST_UPDATED_DATE_TIME = "lastUpdatedDateTime";

	/**
	 * Category image metadata columns, keyed on menuCategoryId.
	 */
	public static final String MCMD_MENU_CATEGORY_ID = "menuCategoryId";
	public static final String MCMD_NORMAL_IMAGE = "normalImage";
	public static final String MCMD_HIGHLIGHT_IMAGE = "highlightImage";
	public static final String MCMD_LAST_SYNC_DATE = "lastSyncDate";
	public static final String MCMD_RESTAURANT_ID = "restaurantId";

	/**
	 * Menu-item columns. miColumns below fixes their read order, and parseMenuItemFromCursor reads
	 * them by that position.
	 */
	public static final String MI_LAST_UPDATED_DATE_TIME = "lastUpdatedDateTime";
	public static final String MI_LIMIT_AMOUNT = "limitAmount";
	public static final String MI_MENU_ITEM_ID = "menuItemId";
	public static final String MI_MENU_CATEGORY_ID = "menuCategoryId";
	public static final String MI_RESTAURANT_ID = "restaurantId";
	public static final String MI_IS_ACTIVE = "isActive";
	public static final String MI_PRICE = "price";
	public static final String MI_IS_ALCOHOLIC = "isAlcoholic";
	public static final String MI_IS_MEAT = "isMeat";
	public static final String MI_IS_PORK = "isPork";
	public static final String MI_IS_BEEF = "isBeef";
	public static final String MI_IS_SPICY = "isSpicy";
	public static final String MI_PRICING_FORMAT = "pricingFormat";
	public static final String MI_IS_VEGETARIAN = "isVegetarian";
	public static final String MI_IS_ORGANIC = "isOrganic";
	public static final String MI_IS_GLUTEN_FREE = "isGlutenFree";
	public static final String MI_NAME = "name";
	public static final String MI_DESCRIPTION = "description";
	public static final String MI_IS_DISABLE_EORDERING = "isDisableEOrdering";
	public static final String MI_IS_POPULAR = "isPopular";
	public static final String MI_IS_RECOMMENDED = "isRecommended";
	public static final String MI_IS_FAVOURITE = "isFavorite";
	public static final String MI_IS_ON_OFFER_SCREEN = "isOnOfferScreen";
	public static final String MI_ID = "id";
	public static final String MI_COMMENT = "comment";
	public static final String MI_IS_NUTS = "isNuts";
	public static final String MI_IS_DAIRY = "isDairy";
	public static final String MI_IS_HEALTHY = "isHealthy";
	public static final String MI_IS_SOY = "isSoy";
	public static final String MI_IS_DIET = "isDiet";
	public static final String MI_IS_SPECIAL = "isSpecial";
	public static final String MI_IS_SHELLFISH = "isShellfish";
	public static final String MI_IS_EGGS = "isEggs";
	public static final String MI_IS_COMBO = "isCombo";
	public static final String MI_IS_ADD_ON = "isAddOn";

	/**
	 * Per-language menu item text columns; rows are keyed on the pair of menuItemId and
	 * appLanguageId.
	 */
	public static final String MIL_MENU_ITEM_LANGUAGE_ID = "menuItemLanguageId";
	public static final String MIL_ADMIN_USER_ID = "adminUserId";
	public static final String MIL_APP_LANGUAGE_ID = "appLanguageId";
	public static final String MIL_MENU_ITEM_ID = "menuItemId";
	public static final String MIL_NAME = "name";
	public static final String MIL_DESCRIPTION = "description";
	public static final String MIL_IS_LANG_COMPLETED = "isLangCompleted";
	public static final String MIL_LAST_UPDATED_DATE_TIME = "lastUpdatedDateTime";


	/**
	 * Menu-item image metadata columns, keyed on menuItemId.
	 */
	public static final String MIMD_MENU_ITEM_ID = "menuItemId";
	public static final String MIMD_NORMAL_IMAGE = "normalImage";
	public static final String MIMD_RESTAURANT_ID = "restaurantId";
	public static final String MIMD_HIGHLIGHT_IMAGE = "highLightImage";
	public static final String MIMD_LAST_UPDATED_DATE_TIME = "lastUpdatedDateTime";


	/**
	 * Order-detail columns. The order-detail reads below select all twenty of them and read them
	 * by position, and the constructor they feed takes restaurantId first.
	 */
	public static final String OD_IS_UP_SELL = "isUpSell";
	public static final String OD_ADDED_TIME = "addedTime";
	public static final String OD_IS_SAVED_ORDER = "isSavedOrder";
	public static final String OD_IS_PREVIOUS_ORDER = "isPreviousOrder";
	public static final String OD_PRICING_FORMAT = "pricingFormat";
	public static final String OD_OFFER_ID = "offerId";
	public static final String OD_SUB_MENU_ITEM_ID = "subMenuItemId";
	public static final String OD_SUB_ITEMS = "subItems";
	public static final String OD_CATEGORY_ID = "categoryId";
	public static final String OD_ORDER_ID = "orderId";
	public static final String OD_ORDER_DETAIL_ID = "orderDetailId";
	public static final String OD_ITEM_ID = "itemId";
	public static final String OD_PRICE = "price";
	public static final String OD_QUANTITY = "quantity";
	public static final String OD_PROMOTION_TYPE = "promotionType";
	public static final String OD_DISCOUNT = "discount";
	public static final String OD_FREE_ITEM_ID = "freeItemId";
	public static final String OD_FREE_FROM_ITEM_ID = "freeFromItemId";
	public static final String OD_NOTE = "note";
	public static final String OD_RESTAURANT_ID = "restaurantId";

	/**
	 * Up-sell column names are capitalised, unlike most other groups.
	 */
	public static final String US_UP_SELL_ID = "UpSellId";
	public static final String US_UP_SELL_OPTION = "UpSellOption";
	public static final String US_UP_SELL_ITEM_ID = "UpSellItemId";
	public static final String US_RESTAURANT_ID = "RestaurantId";
	public static final String US_UP_SELL_PRICE = "UpsellPrice";

	/**
	 * Payment methods use a string id, read with getString rather than getInt.
	 */
	public static final String PM_ID = "id";
	public static final String PM_NAME = "name";

	public static final String DT_ID = "id";
	public static final String DT_NAME = "name";

	/**
	 * Zone fees are keyed on the ordered pair fromZoneId and toZoneId.
	 */
	public static final String ZF_ID = "id";
	public static final String ZF_FROM_ZONE_ID = "fromZoneId";
	public static final String ZF_TO_ZONE_ID = "toZoneId";
	public static final String ZF_FEE = "fee";
	public static final String ZF_COMMUNITY_ID = "communityId";

	public static final String HT_ID = "id";
	public static final String HT_NAME = "name";

	/**
	 * Combo builder columns; the id and comboCategoryId are handled as strings in the methods
	 * below.
	 */
	public static final String CB_ID = "id";
	public static final String CB_COMBO_MENU_ITEM_ID = "comboMenuItemId";
	public static final String CB_COMBO_CATEGORY_ID = "comboCategoryId";
	public static final String CB_MENU_ITEM_ID = "menuItemId";
	public static final String CB_PRICE = "price";
	public static final String CB_RESTAURANT_ID = "restaurantId";

	/**
	 * Combo category columns; the id is read as a string and rows are filtered by menu item,
	 * restaurant and language.
	 */
	public static final String CC_ID = "id";
	public static final String CC_APP_LANGUAGE_ID = "appLanguageId";
	public static final String CC_DESCRIPTION = "description";
	public static final String CC_IS_MULTI_CHOICE = "isMultiChoice";
	public static final String CC_MENU_ITEM_ID = "menuItemId";
	public static final String CC_RESTAURANT_ID = "restaurantId";

	/**
	 * Combo order columns; a row is identified by comboCategoryId, comboItemId and addedTime in
	 * the update methods, and inOrder is a separate 0/1-style flag.
	 */
	public static final String CBO_COMBO_ITEM_ID = "comboItemId";
	public static final String CBO_COMBO_CATEGORY_ID = "comboCategoryId";
	public static final String CBO_COMBO_BUILDER_ID = "comboBuilderId";
	public static final String CBO_MENU_ITEM_ID = "menuItemId";
	public static final String CBO_ADDED_TIME = "addedTime";
	public static final String CBO_IN_ORDER = "inOrder";

	/**
	 * Process-wide instance handed out by getInstance; it is only ever assigned there.
	 */
	private static DbAdapter _instance;

	/**
	 * Creates the instance on the first call using that call's Context and returns the same object
	 * afterwards, so the Context passed in later calls is ignored. The check and assignment are
	 * not synchronized. The returned adapter still needs open() before use.
	 */
	public static DbAdapter getInstance(Context context) {
		if (_instance == null) {
			_instance = new DbAdapter(context);
		}
		return _instance;
	}

	/**
	 * Only stores the Context; no database work happens until open(). Because the constructor is
	 * public, code can also build separate adapters that each open their own helper.
	 */
	public DbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Lazily opens the writable database and returns this, so a call can be chained, for example
	 * getInstance(ctx).open().getListDistricts().
	 */
	public DbAdapter open() throws SQLException {
		// Re-creates the helper both on first use and after close(), because close() leaves db
		// pointing at a closed database whose isOpen() is false. Repeated calls while the database
		// is open do nothing.
		if (db == null || !db.isOpen()) {
			dbHelper = new DbHelper(context);
			db = dbHelper.getWritableDatabase();
		}
		return this;
	}

	/**
	 * Closes through the helper, which also closes the database held in db. A later open() builds
	 * a new helper and database handle.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * =================================================================
	 * Collection Offer Table
	 * =================================================================
	 */

	public ArrayList<CollectionOffer> getAllCollectionOffer() {
		// DISTINCT query (first argument true) over all eleven columns, keeping only rows with
		// isActive equal to 1. Rows that are identical in every selected column collapse into a
		// single CollectionOffer.
		Cursor c = db.query(true, TABLE_COLLECTION_OFFER, new String[] {
				CO_LIMIT_AMOUNT, CO_RESTAURANT_ID, CO_IMAGE_DATA, CO_IMAGE,
				CO_COLLECTION_OFFER_ID, CO_OFFER_ID, CO_NAME, CO_ID,
				CO_IS_ACTIVE, CO_ITEM_ID, CO_DISCOUNT }, CO_IS_ACTIVE
				+ " = 1", null, null, null, null, null);
		// Shared read loop used throughout: moveToFirst positions on row 0, and isAfterLast is
		// true at once for an empty cursor, so an empty result gives an empty list rather than an
		// exception.
		c.moveToFirst();
		ArrayList<CollectionOffer> list = new ArrayList<CollectionOffer>();
		// Columns are read by their position in the projection above: 0 is limitAmount, 2 the
		// image blob and 10 the discount. Reordering the projection without changing these indexes
		// would put values in the wrong constructor arguments.
		while (!c.isAfterLast()) {
			int limitAmount = c.getInt(0);
			int restaurantId = c.getInt(1);
			byte[] imageData = c.getBlob(2);
			String image = c.getString(3);
			int collectionOfferId = c.getInt(4);
			int offerId = c.getInt(5);
			String name = c.getString(6);
			int id = c.getInt(7);
			int isActive = c.getInt(8);
			int itemId = c.getInt(9);
			int discount = c.getInt(10);
			CollectionOffer co = new CollectionOffer(limitAmount, restaurantId,
					imageData, image, collectionOfferId, offerId, name, id,
					isActive, itemId, discount);
			list.add(co);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Same as the unfiltered read but adds a restaurantId condition. The id is written straight
	 * into the SQL text as an int, and the returned objects take restaurantId from the parameter,
	 * which equals column 1 for every row the filter keeps.
	 */
	public ArrayList<CollectionOffer> getListCollectionOffer(int restaurantId) {
		Cursor c = db.query(true, TABLE_COLLECTION_OFFER, new String[] {
				CO_LIMIT_AMOUNT, CO_RESTAURANT_ID, CO_IMAGE_DATA, CO_IMAGE,
				CO_COLLECTION_OFFER_ID, CO_OFFER_ID, CO_NAME, CO_ID,
				CO_IS_ACTIVE, CO_ITEM_ID, CO_DISCOUNT }, CO_IS_ACTIVE
				+ " = 1 AND " + CO_RESTAURANT_ID + " = " + restaurantId, null,
				null, null, null, null);
		c.moveToFirst();
		ArrayList<CollectionOffer> list = new ArrayList<CollectionOffer>();
		while (!c.isAfterLast()) {
			int limitAmount = c.getInt(0);
			byte[] imageData = c.getBlob(2);
			String image = c.getString(3);
			int collectionOfferId = c.getInt(4);
			int offerId = c.getInt(5);
			String name = c.getString(6);
			int id = c.getInt(7);
			int isActive = c.getInt(8);
			int itemId = c.getInt(9);
			int discount = c.getInt(10);
			CollectionOffer co = new CollectionOffer(limitAmount, restaurantId,
					imageData, image, collectionOfferId, offerId, name, id,
					isActive, itemId, discount);
			list.add(co);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Returns every active collection offer sharing one offerId, and can return several rows
	 * because they differ in other columns such as itemId. getLimitAmountById uses only the first
	 * element of this list.
	 */
	public ArrayList<CollectionOffer> getCollectionOfferByOfferId(int offerId) {
		Cursor c = db.query(true, TABLE_COLLECTION_OFFER, new String[] {
				CO_LIMIT_AMOUNT, CO_RESTAURANT_ID, CO_IMAGE_DATA, CO_IMAGE,
				CO_COLLECTION_OFFER_ID, CO_OFFER_ID, CO_NAME, CO_ID,
				CO_IS_ACTIVE, CO_ITEM_ID, CO_DISCOUNT }, CO_IS_ACTIVE
				+ " = 1 AND " + CO_OFFER_ID + " = " + offerId, null, null,
				null, null, null);
		c.moveToFirst();
		ArrayList<CollectionOffer> list = new ArrayList<CollectionOffer>();
		while (!c.isAfterLast()) {
			int limitAmount = c.getInt(0);
			int restaurantId = c.getInt(1);
			byte[] imageData = c.getBlob(2);
			String image = c.getString(3);
			int collectionOfferId = c.getInt(4);
			String name = c.getString(6);
			int id = c.getInt(7);
			int isActive = c.getInt(8);
			int itemId = c.getInt(9);
			int discount = c.getInt(10);
			CollectionOffer co = new CollectionOffer(limitAmount, restaurantId,
					imageData, image, collectionOfferId, offerId, name, id,
					isActive, itemId, discount);
			list.add(co);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Leaves CO_ID out of the values, so that column gets whatever the table definition supplies;
	 * updateCollectionOffer later relies on that id to find the row.
	 */
	public void insertCollectionOffer(CollectionOffer co) {
		ContentValues cv = new ContentValues();
		cv.put(CO_LIMIT_AMOUNT, co.getLimitAmount());
		cv.put(CO_RESTAURANT_ID, co.getRestaurantId());
		cv.put(CO_IMAGE_DATA, co.getImageData());
		cv.put(CO_IMAGE, co.getImage());
		cv.put(CO_COLLECTION_OFFER_ID, co.getCollectionOfferId());
		cv.put(CO_OFFER_ID, co.getOfferId());
		cv.put(CO_NAME, co.getName());
		cv.put(CO_IS_ACTIVE, co.getIsActive());
		cv.put(CO_ITEM_ID, co.getItemId());
		cv.put(CO_DISCOUNT, co.getDiscount());
		db.insert(TABLE_COLLECTION_OFFER, null, cv);
	}

	/**
	 * Writes every column, including id, into the row whose id equals co.getId(), and returns the
	 * number of rows changed, which is 0 when no row has that id.
	 */
	public int updateCollectionOffer(CollectionOffer co) {
		ContentValues cv = new ContentValues();
		cv.put(CO_LIMIT_AMOUNT, co.getLimitAmount());
		cv.put(CO_RESTAURANT_ID, co.getRestaurantId());
		cv.put(CO_IMAGE_DATA, co.getImageData());
		cv.put(CO_IMAGE, co.getImage());
		cv.put(CO_COLLECTION_OFFER_ID, co.getCollectionOfferId());
		cv.put(CO_OFFER_ID, co.getOfferId());
		cv.put(CO_NAME, co.getName());
		cv.put(CO_ID, co.getId());
		cv.put(CO_IS_ACTIVE, co.getIsActive());
		cv.put(CO_ITEM_ID, co.getItemId());
		cv.put(CO_DISCOUNT, co.getDiscount());
		return db.update(TABLE_COLLECTION_OFFER, cv, CO_ID + " = ?",
				new String[] { String.valueOf(co.getId()) });
	}

	/**
	 * Deletes by collectionOfferId, not by the id column used in updateCollectionOffer, so every
	 * row sharing the object's collectionOfferId is removed.
	 */
	public void deleteCollectionOffer(CollectionOffer co) {
		db.delete(TABLE_COLLECTION_OFFER, CO_COLLECTION_OFFER_ID + " = ?",
				new String[] { String.valueOf(co.getCollectionOfferId()) });
	}

	/**
	 * Removes every collection offer of one restaurant, active or not.
	 */
	public void deleteCollectionOfferByRestaurantId(int restaurantId) {
		db.delete(TABLE_COLLECTION_OFFER, CO_RESTAURANT_ID + " = ?",
				new String[] { String.valueOf(restaurantId) });
	}

	/**
	 * =================================================================
	 * Community Restaurant Table
	 * =================================================================
	 */

	private String[] crColumns = { CR_PHOTO, CR_CATEGORY_DESCRIPTION,
			CR_BUSINESS_HOURS_COMMUNITY, CR_ID, CR_COMMUNITY_ID,
			CR_RESTAURANT_ID, CR_MENU_ID, CR_CUSTOM_MENU_NAME,
			CR_IS_SUPERMARKET, CR_ZONE_ID, CR_IS_BUSY, CR_IS_OTHER_SUPERMARKET };

	/**
	 * Reads one row in crColumns order: index 3 is the ID column and 5 is restaurantId. Any query
	 * passed in must use crColumns as its projection and already be positioned on a row; the
	 * cursor is neither moved nor closed here.
	 */
	private CommunityRestaurants parseCursorIntoCommunityRestaurant(Cursor c) {
		String photo = c.getString(0);
		String categoryDescription = c.getString(1);
		String businessHoursCommunity = c.getString(2);
		int id = c.getInt(3);
		int communityId = c.getInt(4);
		int restaurantId = c.getInt(5);
		int menuId = c.getInt(6);
		String customMenuName = c.getString(7);
		int isSupermarket = c.getInt(8);
		int zoneId = c.getInt(9);
		int isBusy = c.getInt(10);
		int isOtherSupermarket = c.getInt(11);
		return new CommunityRestaurants(photo,
				categoryDescription, businessHoursCommunity, id, communityId,
				restaurantId, menuId, customMenuName, isSupermarket, zoneId,
				isBusy, isOtherSupermarket);
	}

	/**
	 * Returns all community restaurants with no filter or ORDER BY, so the list follows whatever
	 * order SQLite returns.
	 */
	public ArrayList<CommunityRestaurants> getListCommunityRestaurants() {
		Cursor c = db.query(true, TABLE_COMMUNITY_RESTAURANTS, crColumns, null,
				null, null, null, null, null);
		c.moveToFirst();
		ArrayList<CommunityRestaurants> list = new ArrayList<CommunityRestaurants>();
		while (!c.isAfterLast()) {
			CommunityRestaurants cr = parseCursorIntoCommunityRestaurant(c);
			list.add(cr);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Filters on isSupermarket equal to the given value, written into the SQL text; for example
	 * getListCommunityRestaurants(1) yields rows whose isSupermarket column is 1.
	 */
	public ArrayList<CommunityRestaurants> getListCommunityRestaurants(
			int isSupermarket) {
		Cursor c = db.query(true, TABLE_COMMUNITY_RESTAURANTS, crColumns,
				CR_IS_SUPERMARKET + " = " + isSupermarket, null, null, null,
				null, null);
		c.moveToFirst();
		ArrayList<CommunityRestaurants> list = new ArrayList<CommunityRestaurants>();
		while (!c.isAfterLast()) {
			CommunityRestaurants cr = parseCursorIntoCommunityRestaurant(c);
			list.add(cr);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Returns rows whose isOtherSupermarket column is 1, regardless of isSupermarket.
	 */
	public ArrayList<CommunityRestaurants> getListOtherSupermarket() {
		Cursor c = db.query(true, TABLE_COMMUNITY_RESTAURANTS, crColumns,
				CR_IS_OTHER_SUPERMARKET + " = 1", null, null, null, null, null);
		c.moveToFirst();
		ArrayList<CommunityRestaurants> list = new ArrayList<CommunityRestaurants>();
		while (!c.isAfterLast()) {
			CommunityRestaurants cr = parseCursorIntoCommunityRestaurant(c);
			list.add(cr);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Returns the first row for the restaurant id, or null when none exists; with no ORDER BY,
	 * which of several matching rows comes first is left to SQLite.
	 */
	public CommunityRestaurants getCommunityRestaurantByRestaurantId(
			int restaurantId) {
		Cursor c = db.query(true, TABLE_COMMUNITY_RESTAURANTS, crColumns,
				CR_RESTAURANT_ID + " = " + restaurantId, null, null, null, null,
				null);
		c.moveToFirst();
		CommunityRestaurants cr = null;
		// After moveToFirst, isFirst is true only when the cursor has at least one row, so this
		// branch is the found case; the cursor is closed on both paths.
		if (c.isFirst()) {
			cr = parseCursorIntoCommunityRestaurant(c);
			c.close();
		} else {
			c.close();
		}
		return cr;
	}

	/**
	 * Existence check keyed on restaurantId alone, the same key updateCommunityRestaurant uses, so
	 * a true result means an update with the same object would touch at least one row.
	 */
	public boolean isCommunityRestaurantExist(CommunityRestaurants cr) {
		boolean exists = true;
		Cursor c = db.query(true, TABLE_COMMUNITY_RESTAURANTS, crColumns,
				CR_RESTAURANT_ID + " = " + cr.getRestaurantId(), null, null,
				null, null, null);
		c.moveToFirst();
		if (c.isFirst()) {
			c.close();
		} else {
			exists = false;
			c.close();
		}
		return exists;
	}

	/**
	 * Writes every field except CR_ID, leaving that column to the table definition. Nothing here
	 * checks for an existing row, so inserting the same restaurant twice gives two rows;
	 * isCommunityRestaurantExist can be asked first.
	 */
	public void insertCommunityRestaurant(CommunityRestaurants cr) {
		ContentValues cv = new ContentValues();
		cv.put(CR_PHOTO, cr.getPhoto());
		cv.put(CR_CATEGORY_DESCRIPTION, cr.getCategoryDescription());
		cv.put(CR_BUSINESS_HOURS_COMMUNITY, cr.getBusinessHoursCommunity());
		cv.put(CR_COMMUNITY_ID, cr.getCommunityId());
		cv.put(CR_RESTAURANT_ID, cr.getRestaurantId());
		cv.put(CR_MENU_ID, cr.getMenuId());
		cv.put(CR_CUSTOM_MENU_NAME, cr.getCustomMenuName());
		cv.put(CR_IS_SUPERMARKET, cr.getIsSupermarket());
		cv.put(CR_ZONE_ID, cr.getZoneId());
		cv.put(CR_IS_BUSY, cr.getIsBusy());
		cv.put(CR_IS_OTHER_SUPERMARKET, cr.getIsOtherSupermarket());
		db.insert(TABLE_COMMUNITY_RESTAURANTS, null, cv);
	}

	/**
	 * Rewrites every stored field of all rows with the object's restaurantId; a restaurant listed
	 * under several communities or menus has all of those rows overwritten with the same values.
	 * Returns the number of rows changed.
	 */
	public int updateCommunityRestaurant(CommunityRestaurants cr) {
		ContentValues cv = new ContentValues();
		cv.put(CR_PHOTO, cr.getPhoto());
		cv.put(CR_CATEGORY_DESCRIPTION, cr.getCategoryDescription());
		cv.put(CR_BUSINESS_HOURS_COMMUNITY, cr.getBusinessHoursCommunity());
		cv.put(CR_COMMUNITY_ID, cr.getCommunityId());
		cv.put(CR_RESTAURANT_ID, cr.getRestaurantId());
		cv.put(CR_MENU_ID, cr.getMenuId());
		cv.put(CR_CUSTOM_MENU_NAME, cr.getCustomMenuName());
		cv.put(CR_IS_SUPERMARKET, cr.getIsSupermarket());
		cv.put(CR_ZONE_ID, cr.getZoneId());
		cv.put(CR_IS_BUSY, cr.getIsBusy());
		cv.put(CR_IS_OTHER_SUPERMARKET, cr.getIsOtherSupermarket());
		return db.update(TABLE_COMMUNITY_RESTAURANTS, cv, CR_RESTAURANT_ID
				+ " = ?", new String[] { String.valueOf(cr.getRestaurantId()) });
	}

	/**
	 * Deletes only rows that match all three of communityId, restaurantId and menuId, so a
	 * restaurant's rows under other communities or menus are kept.
	 */
	public void deleteCommunityRestaurant(CommunityRestaurants cr) {
		db.delete(TABLE_COMMUNITY_RESTAURANTS, CR_COMMUNITY_ID + " = ? AND "
				+ CR_RESTAURANT_ID + " = ? AND " + CR_MENU_ID + " = ?",
				new String[] { String.valueOf(cr.getCommunityId()),
						String.valueOf(cr.getRestaurantId()),
						String.valueOf(cr.getMenuId()) });
	}

	/**
	 * Passing null as the where clause to SQLiteDatabase.delete removes every row in the table.
	 */
	public void deleteAllCommunityRestaurant() {
		db.delete(TABLE_COMMUNITY_RESTAURANTS, null, null);
	}

	/**
	 * =================================================================
	 * How Cooked Items Table
	 * =================================================================
	 */

	public ArrayList<HowCookedItems> getListHowCookedItems() {
		// Reads every how-cooked item; the user id is read as a string from position 4.
		Cursor c = db.query(true, TABLE_HOW_COOKED_ITEMS, new String[] {
				HCI_MENU_ITEM_ID, HCI_TITLE, HCI_COMMENT, HCI_EDIT_TIME,
				HCI_USER_ID }, null, null, null, null, null, null);
		c.moveToFirst();
		ArrayList<HowCookedItems> list = new ArrayList<HowCookedItems>();
		while (!c.isAfterLast()) {
			int menuItemId = c.getInt(0);
			String title = c.getString(1);
			String comment = c.getString(2);
			String editTime = c.getString(3);
			String userId = c.getString(4);
			HowCookedItems hci = new HowCookedItems(menuItemId, title, comment,
					editTime, userId);
			list.add(hci);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Plain insert with no existence check, so repeated calls add repeated rows; the DISTINCT read
	 * above then merges only rows identical in all five columns.
	 */
	public void insertHowCookedItem(HowCookedItems hci) {
		ContentValues cv = new ContentValues();
		cv.put(HCI_MENU_ITEM_ID, hci.getMenuItemId());
		cv.put(HCI_TITLE, hci.getTitle());
		cv.put(HCI_COMMENT, hci.getComment());
		cv.put(HCI_EDIT_TIME, hci.getEditTime());
		cv.put(HCI_USER_ID, hci.getUserId());
		db.insert(TABLE_HOW_COOKED_ITEMS, null, cv);
	}

	/**
	 * =================================================================
	 * How Cooked Questions Table
	 * =================================================================
	 */

	public ArrayList<HowCookedQuestions> getHowCookedQuestionsByMenuItemId(
			int menuItemId, int appLanguageId) {
		// Reads the questions of one menu item in one language, limited to rows whose editTime is
		// the empty string, as opposed to rows written with a specific editTime. The int ids are
		// written into the SQL text; only rows with exactly that empty value match, not NULL.
		Cursor c = db
				.query(true, TABLE_HOW_COOKED_QUESTIONS, new String[] {
						HCQ_QUESTION_ID, HCQ_APP_LANGUAGE_ID, HCQ_IS_LEAVE_OUT,
						HCQ_MENU_ITEM_ID, HCQ_USER_ID, HCQ_QUESTION,
						HCQ_ANSWERS, HCQ_CHOICE, HCQ_LEAVE_OUT, HCQ_EDIT_TIME,
						HCQ_RESTAURANT_ID }, HCQ_MENU_ITEM_ID + " = "
						+ menuItemId + " AND " + HCQ_EDIT_TIME + " = ''" + " AND " + HCQ_APP_LANGUAGE_ID + " = " + appLanguageId, null,
						null, null, null, null);
		c.moveToFirst();
		ArrayList<HowCookedQuestions> list = new ArrayList<HowCookedQuestions>();
		while (!c.isAfterLast()) {
			int questionId = c.getInt(0);
			int isLeaveOut = c.getInt(2);
			String userId = c.getString(4);
			String question = c.getString(5);
			String answers = c.getString(6);
			int choice = c.getInt(7);
			String leaveOut = c.getString(8);
			String editTime = c.getString(9);
			int restaurantId = c.getInt(10);
			// The object takes appLanguageId and menuItemId from the parameters instead of columns
			// 1 and 3, which hold the same values because of the where clause.
			HowCookedQuestions hcq = new HowCookedQuestions(questionId,
					appLanguageId, isLeaveOut, menuItemId, userId, question,
					answers, choice, leaveOut, editTime, restaurantId);
			list.add(hcq);
			c.moveToNext();
		}
		c.close();
		// When the requested language has no rows, the same query is run again with appLanguageId
		// 0. For example menuItemId 12 with appLanguageId 3 and no rows in language 3 returns the
		// language-0 rows, and each returned object still reports appLanguageId 3.
		if (list.size() == 0) {
			// Second query differs from the first only in its language condition, fixed at 0.
			c = db.query(true, TABLE_HOW_COOKED_QUESTIONS, new String[] {
							HCQ_QUESTION_ID, HCQ_APP_LANGUAGE_ID, HCQ_IS_LEAVE_OUT,
							HCQ_MENU_ITEM_ID, HCQ_USER_ID, HCQ_QUESTION,
							HCQ_ANSWERS, HCQ_CHOICE, HCQ_LEAVE_OUT, HCQ_EDIT_TIME,
							HCQ_RESTAURANT_ID }, HCQ_MENU_ITEM_ID + " = "
							+ menuItemId + " AND " + HCQ_EDIT_TIME + " = ''" + " AND " + HCQ_APP_LANGUAGE_ID + " = 0", null,
					null, null, null, null);
			c.moveToFirst();
			list = new ArrayList<HowCookedQuestions>();
			while (!c.isAfterLast()) {
				int questionId = c.getInt(0);
				int isLeaveOut = c.getInt(2);
				String userId = c.getString(4);
				String question = c.getString(5);
				String answers = c.getString(6);
				int choice = c.getInt(7);
				String leaveOut = c.getString(8);
				String editTime = c.getString(9);
				int restaurantId = c.getInt(10);
				// Like the first pass, this stores the caller's appLanguageId, not the 0 from the
				// row, so code that later updates these objects by language id targets the
				// requested language.
				HowCookedQuestions hcq = new HowCookedQuestions(questionId,
						appLanguageId, isLeaveOut, menuItemId, userId, question,
						answers, choice, leaveOut, editTime, restaurantId);
				list.add(hcq);
				c.moveToNext();
			}
			c.close();
			return list;
		} else {
			return list;
		}
	}

	/**
	 * Returns all empty-editTime rows with one question id across every language and menu item;
	 * there is no language fallback here, and an unknown id gives an empty list.
	 */
	public ArrayList<HowCookedQuestions> getHowCookedQuestionsByQuestionId(
			int questionId) {
		Cursor c = db.query(true, TABLE_HOW_COOKED_QUESTIONS, new String[] {
				HCQ_QUESTION_ID, HCQ_APP_LANGUAGE_ID, HCQ_IS_LEAVE_OUT,
				HCQ_MENU_ITEM_ID, HCQ_USER_ID, HCQ_QUESTION, HCQ_ANSWERS,
				HCQ_CHOICE, HCQ_LEAVE_OUT, HCQ_EDIT_TIME, HCQ_RESTAURANT_ID },
				HCQ_QUESTION_ID + " = " + questionId + " AND " + HCQ_EDIT_TIME + " = ''", null, null, null, null, null);
		c.moveToFirst();
		ArrayList<HowCookedQuestions> list = new ArrayList<HowCookedQuestions>();
		while (!c.isAfterLast()) {
			int appLanguageId = c.getInt(1);
			int isLeaveOut = c.getInt(2);
			int menuItemId = c.getInt(3);
			String userId = c.getString(4);
			String question = c.getString(5);
			String answers = c.getString(6);
			int choice = c.getInt(7);
			String leaveOut = c.getString(8);
			String editTime = c.getString(9);
			int restaurantId = c.getInt(10);
			HowCookedQuestions hcq = new HowCookedQuestions(questionId,
					appLanguageId, isLeaveOut, menuItemId, userId, question,
					answers, choice, leaveOut, editTime, restaurantId);
			list.add(hcq);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Like the two-argument overload but matches a caller-supplied editTime, bound as a parameter,
	 * instead of the empty string; the appLanguageId 0 fallback works the same way.
	 */
	public ArrayList<HowCookedQuestions> getHowCookedQuestionsByMenuItemId(
			int menuItemId, String editTime, int appLanguageId) {
		// editTime travels as a bound argument while the two ids are concatenated into the SQL
		// text.
		Cursor c = db.query(true, TABLE_HOW_COOKED_QUESTIONS, new String[] {
				HCQ_QUESTION_ID, HCQ_APP_LANGUAGE_ID, HCQ_IS_LEAVE_OUT,
				HCQ_MENU_ITEM_ID, HCQ_USER_ID, HCQ_QUESTION, HCQ_ANSWERS,
				HCQ_CHOICE, HCQ_LEAVE_OUT, HCQ_EDIT_TIME, HCQ_RESTAURANT_ID },
				HCQ_MENU_ITEM_ID + " = " + menuItemId + " AND " + HCQ_EDIT_TIME
						+ " = ? AND " + HCQ_APP_LANGUAGE_ID
						+ " = " + appLanguageId, new String[] { editTime }, null, null, null, null);
		c.moveToFirst();
		ArrayList<HowCookedQuestions> list = new ArrayList<HowCookedQuestions>();
		while (!c.isAfterLast()) {
			int questionId = c.getInt(0);
			int isLeaveOut = c.getInt(2);
			String userId = c.getString(4);
			String question = c.getString(5);
			String answers = c.getString(6);
			int choice = c.getInt(7);
			String leaveOut = c.getString(8);
			// editTime is not read from column 9 because the where clause forces it to equal the
			// parameter, which the object receives directly.
			int restaurantId = c.getInt(10);
			HowCookedQuestions hcq = new HowCookedQuestions(questionId,
					appLanguageId, isLeaveOut, menuItemId, userId, question,
					answers, choice, leaveOut, editTime, restaurantId);
			list.add(hcq);
			c.moveToNext();
		}
		c.close();

		// Falls back to language 0 under the same editTime, so a set saved under one editTime only
		// in language 0 is still returned for any requested language.
		if (list.size() == 0) {

			// Fallback query for appLanguageId 0 with the same menu item and editTime binding.
			c = db.query(true, TABLE_HOW_COOKED_QUESTIONS, new String[]{
							HCQ_QUESTION_ID, HCQ_APP_LANGUAGE_ID, HCQ_IS_LEAVE_OUT,
							HCQ_MENU_ITEM_ID, HCQ_USER_ID, HCQ_QUESTION, HCQ_ANSWERS,
							HCQ_CHOICE, HCQ_LEAVE_OUT, HCQ_EDIT_TIME, HCQ_RESTAURANT_ID },
					HCQ_MENU_ITEM_ID + " = " + menuItemId + " AND " + HCQ_EDIT_TIME
							+ " = ? AND " + HCQ_APP_LANGUAGE_ID
							+ " = 0", new String[] { editTime }, null, null, null, null);
			c.moveToFirst();
			list = new ArrayList<HowCookedQuestions>();
			while (!c.isAfterLast()) {
				int questionId = c.getInt(0);
				int isLeaveOut = c.getInt(2);
				String userId = c.getString(4);
				String question = c.getString(5);
				String answers = c.getString(6);
				int choice = c.getInt(7);
				String leaveOut = c.getString(8);
				int restaurantId = c.getInt(10);
				// The caller's language id and editTime go into each object, not the row's stored
				// values.
				HowCookedQuestions hcq = new HowCookedQuestions(questionId,
						appLanguageId, isLeaveOut, menuItemId, userId, question,
						answers, choice, leaveOut, editTime, restaurantId);
				list.add(hcq);
				c.moveToNext();
			}
			c.close();
			return list;
		} else {
			return list;
		}
	}

	/**
	 * Returns the rows of one question saved under a given editTime, in every language; each
	 * object takes questionId and editTime from the parameters.
	 */
	public ArrayList<HowCookedQuestions> getHowCookedQuestionsByQuestionId(
			int questionId, String editTime) {
		Cursor c = db.query(true, TABLE_HOW_COOKED_QUESTIONS, new String[] {
				HCQ_QUESTION_ID, HCQ_APP_LANGUAGE_ID, HCQ_IS_LEAVE_OUT,
				HCQ_MENU_ITEM_ID, HCQ_USER_ID, HCQ_QUESTION, HCQ_ANSWERS,
				HCQ_CHOICE, HCQ_LEAVE_OUT, HCQ_EDIT_TIME, HCQ_RESTAURANT_ID },
				HCQ_QUESTION_ID + " = " + questionId + " AND " + HCQ_EDIT_TIME
						+ " = ?", new String[] { editTime }, null, null, null, null);
		c.moveToFirst();
		ArrayList<HowCookedQuestions> list = new ArrayList<HowCookedQuestions>();
		while (!c.isAfterLast()) {
			int appLanguageId = c.getInt(1);
			int isLeaveOut = c.getInt(2);
			int menuItemId = c.getInt(3);
			String userId = c.getString(4);
			String question = c.getString(5);
			String answers = c.getString(6);
			int choice = c.getInt(7);
			String leaveOut = c.getString(8);
			int restaurantId = c.getInt(10);
			HowCookedQuestions hcq = new HowCookedQuestions(questionId,
					appLanguageId, isLeaveOut, menuItemId, userId, question,
					answers, choice, leaveOut, editTime, restaurantId);
			list.add(hcq);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * True when empty-editTime questions exist for the item in the requested language or, failing
	 * that, in language 0. It applies the same two-step rule as getHowCookedQuestionsByMenuItemId,
	 * so a true result means that read returns a non-empty list.
	 */
	public boolean isItemExistInHowCookedQuestions(int menuItemId, int appLanguageId) {
		boolean exists = true;
		Cursor c = db.query(true, TABLE_HOW_COOKED_QUESTIONS,
				new String[] { HCQ_QUESTION_ID, HCQ_APP_LANGUAGE_ID,
						HCQ_IS_LEAVE_OUT, HCQ_MENU_ITEM_ID, HCQ_USER_ID,
						HCQ_QUESTION, HCQ_ANSWERS, HCQ_CHOICE, HCQ_LEAVE_OUT,
						HCQ_EDIT_TIME, HCQ_RESTAURANT_ID }, HCQ_MENU_ITEM_ID
						+ " = " + menuItemId + " AND " + HCQ_EDIT_TIME + " = ''" + " AND " + HCQ_APP_LANGUAGE_ID + " = " + appLanguageId, null, null, null,
				null, null);
		c.moveToFirst();
		// Found in the requested language: the language-0 query is skipped and exists stays true.
		if (c.isFirst()) {
			c.close();
		} else {
			// Second lookup under appLanguageId 0; only if this one is also empty does the method
			// return false.
			c = db.query(true, TABLE_HOW_COOKED_QUESTIONS,
					new String[] { HCQ_QUESTION_ID, HCQ_APP_LANGUAGE_ID,
							HCQ_IS_LEAVE_OUT, HCQ_MENU_ITEM_ID, HCQ_USER_ID,
							HCQ_QUESTION, HCQ_ANSWERS, HCQ_CHOICE, HCQ_LEAVE_OUT,
							HCQ_EDIT_TIME, HCQ_RESTAURANT_ID }, HCQ_MENU_ITEM_ID
							+ " = " + menuItemId + " AND " + HCQ_EDIT_TIME + " = ''" + " AND " + HCQ_APP_LANGUAGE_ID + " = 0", null, null, null,
					null, null);
			c.moveToFirst();
			if (c.isFirst()) {
				c.close();
			} else {
				exists = false;
				c.close();
			}
		}
		return exists;
	}

	/**
	 * Inserts one question row as given; several rows can share a question id when they differ in
	 * language or editTime.
	 */
	public void insertHowCookedQuestion(HowCookedQuestions hcq) {
		ContentValues cv = new ContentValues();
		cv.put(HCQ_QUESTION_ID, hcq.getQuestionId());
		cv.put(HCQ_APP_LANGUAGE_ID, hcq.getAppLanguageId());
		cv.put(HCQ_IS_LEAVE_OUT, hcq.getIsLeaveOut());
		cv.put(HCQ_MENU_ITEM_ID, hcq.getMenuItemId());
		cv.put(HCQ_USER_ID, hcq.getUserId());
		cv.put(HCQ_QUESTION, hcq.getQuestion());
		cv.put(HCQ_ANSWERS, hcq.getAnswers());
		cv.put(HCQ_CHOICE, hcq.getChoice());
		cv.put(HCQ_LEAVE_OUT, hcq.getLeaveOut());
		cv.put(HCQ_EDIT_TIME, hcq.getEditTime());
		cv.put(HCQ_RESTAURANT_ID, hcq.getRestaurantId());
		db.insert(TABLE_HOW_COOKED_QUESTIONS, null, cv);
	}

	/**
	 * Rewrites every column of rows matching menuItemId, questionId and appLanguageId; editTime is
	 * not part of the key, so copies of that question under every editTime are overwritten,
	 * including their editTime values. Returns the count of changed rows.
	 */
	public int updateHowCookedQuestion(HowCookedQuestions hcq) {
		ContentValues cv = new ContentValues();
		cv.put(HCQ_QUESTION_ID, hcq.getQuestionId());
		cv.put(HCQ_APP_LANGUAGE_ID, hcq.getAppLanguageId());
		cv.put(HCQ_IS_LEAVE_OUT, hcq.getIsLeaveOut());
		cv.put(HCQ_MENU_ITEM_ID, hcq.getMenuItemId());
		cv.put(HCQ_USER_ID, hcq.getUserId());
		cv.put(HCQ_QUESTION, hcq.getQuestion());
		cv.put(HCQ_ANSWERS, hcq.getAnswers());
		cv.put(HCQ_CHOICE, hcq.getChoice());
		cv.put(HCQ_LEAVE_OUT, hcq.getLeaveOut());
		cv.put(HCQ_EDIT_TIME, hcq.getEditTime());
		cv.put(HCQ_RESTAURANT_ID, hcq.getRestaurantId());
		return db.update(TABLE_HOW_COOKED_QUESTIONS, cv, HCQ_MENU_ITEM_ID
				+ " = ? AND " + HCQ_QUESTION_ID + " = ? AND "
				+ HCQ_APP_LANGUAGE_ID + " = ?", new String[] {
				String.valueOf(hcq.getMenuItemId()),
				String.valueOf(hcq.getQuestionId()),
				String.valueOf(hcq.getAppLanguageId()) });
	}

	/**
	 * Updates only choice and leaveOut, and also keys on editTime, so only the copy under hcq's
	 * editTime changes. For menuItemId 12, question 4, language 3 and editTime "t1" only that one
	 * combination is touched.
	 */
	public int updateChoiceForHowCookedQuestion(HowCookedQuestions hcq) {
		ContentValues cv = new ContentValues();
		cv.put(HCQ_CHOICE, hcq.getChoice());
		cv.put(HCQ_LEAVE_OUT, hcq.getLeaveOut());
		return db.update(TABLE_HOW_COOKED_QUESTIONS, cv, HCQ_MENU_ITEM_ID
				+ " = ? AND " + HCQ_QUESTION_ID + " = ? AND "
				+ HCQ_APP_LANGUAGE_ID + " = ? AND " + HCQ_EDIT_TIME + " = ?",
				new String[] { String.valueOf(hcq.getMenuItemId()),
						String.valueOf(hcq.getQuestionId()),
						String.valueOf(hcq.getAppLanguageId()),
						String.valueOf(hcq.getEditTime()) });
	}

	/**
	 * Removes every question row with the given editTime in all menu items and languages; passing
	 * an empty string removes the empty-editTime rows.
	 */
	public void deleteHowCookedQuestionByEditTime(String editTime) {
		db.delete(TABLE_HOW_COOKED_QUESTIONS, HCQ_EDIT_TIME + " = ?",
				new String[] { editTime });
	}

	/**
	 * Removes all how-cooked questions of one restaurant, whatever their editTime.
	 */
	public void deleteHowCookedQuestionsByRestaurantId(int restaurantId) {
		db.delete(TABLE_HOW_COOKED_QUESTIONS, HCQ_RESTAURANT_ID + " = ?",
				new String[] { String.valueOf(restaurantId) });
	}

	/**
	 * Clears the whole how-cooked question table.
	 */
	public void deleteAllHowCookedQuestions() {
		db.delete(TABLE_HOW_COOKED_QUESTIONS, null, null);
	}

	/**
	 * =================================================================
	 * Individual Offer Table
	 * =================================================================
	 */

	public ArrayList<IndividualOffer> getAllIndividualOffer() {
		// Returns active individual offers sorted by discountType descending; discountType is read
		// as a string, so the sort follows SQLite's text ordering of that column.
		Cursor c = db.query(true, TABLE_INDIVIDUAL_OFFER, new String[] {
				IO_LIMIT_AMOUNT, IO_IMAGE_DATA, IO_IMAGE, IO_IS_ACTIVE,
				IO_OFFER_ID, IO_ITEM_DISCOUNT_ID, IO_ITEM_BUY_ID,
				IO_DISCOUNT_NUMBER, IO_DISCOUNT_TYPE, IO_RESTAURANT_ID,
				IO_COLLECTION_OFFER_ID }, IO_IS_ACTIVE + " = 1", null, null,
				null, IO_DISCOUNT_TYPE + " DESC", null);
		c.moveToFirst();
		ArrayList<IndividualOffer> list = new ArrayList<IndividualOffer>();
		while (!c.isAfterLast()) {
			int limitAmount = c.getInt(0);
			byte[] imageData = c.getBlob(1);
			String image = c.getString(2);
			int isActive = c.getInt(3);
			int offerId = c.getInt(4);
			int itemDiscountId = c.getInt(5);
			int itemBuyId = c.getInt(6);
			int discountNumber = c.getInt(7);
			String discountType = c.getString(8);
			int restaurantId = c.getInt(9);
			int collectionOfferId = c.getInt(10);
			IndividualOffer io = new IndividualOffer(limitAmount, imageData,
					image, isActive, offerId, itemDiscountId, itemBuyId,
					discountNumber, discountType, restaurantId,
					collectionOfferId);
			list.add(io);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Same projection and ordering as the unfiltered read, restricted to one restaurant; each
	 * object takes restaurantId from the parameter instead of column 9.
	 */
	public ArrayList<IndividualOffer> getListIndividualOffer(int restaurantId) {
		Cursor c = db.query(true, TABLE_INDIVIDUAL_OFFER, new String[] {
				IO_LIMIT_AMOUNT, IO_IMAGE_DATA, IO_IMAGE, IO_IS_ACTIVE,
				IO_OFFER_ID, IO_ITEM_DISCOUNT_ID, IO_ITEM_BUY_ID,
				IO_DISCOUNT_NUMBER, IO_DISCOUNT_TYPE, IO_RESTAURANT_ID,
				IO_COLLECTION_OFFER_ID }, IO_IS_ACTIVE + " = 1 AND "
				+ IO_RESTAURANT_ID + " = " + restaurantId, null, null, null,
				IO_DISCOUNT_TYPE + " DESC", null);
		c.moveToFirst();
		ArrayList<IndividualOffer> list = new ArrayList<IndividualOffer>();
		while (!c.isAfterLast()) {
			int limitAmount = c.getInt(0);
			byte[] imageData = c.getBlob(1);
			String image = c.getString(2);
			int isActive = c.getInt(3);
			int offerId = c.getInt(4);
			int itemDiscountId = c.getInt(5);
			int itemBuyId = c.getInt(6);
			int discountNumber = c.getInt(7);
			String discountType = c.getString(8);
			int collectionOfferId = c.getInt(10);
			IndividualOffer io = new IndividualOffer(limitAmount, imageData,
					image, isActive, offerId, itemDiscountId, itemBuyId,
					discountNumber, discountType, restaurantId,
					collectionOfferId);
			list.add(io);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Returns the first active offer with that offerId, or null; an inactive offer with the same
	 * id is treated as absent.
	 */
	public IndividualOffer getIndividualOfferById(int offerId) {
		Cursor c = db.query(true, TABLE_INDIVIDUAL_OFFER, new String[] {
				IO_LIMIT_AMOUNT, IO_IMAGE_DATA, IO_IMAGE, IO_IS_ACTIVE,
				IO_OFFER_ID, IO_ITEM_DISCOUNT_ID, IO_ITEM_BUY_ID,
				IO_DISCOUNT_NUMBER, IO_DISCOUNT_TYPE, IO_RESTAURANT_ID,
				IO_COLLECTION_OFFER_ID }, IO_IS_ACTIVE + " = 1 AND "
				+ IO_OFFER_ID + " = " + offerId, null, null, null, null, null);
		c.moveToFirst();
		IndividualOffer offer = null;
		if (c.isFirst()) {
			int limitAmount = c.getInt(0);
			byte[] imageData = c.getBlob(1);
			String image = c.getString(2);
			int isActive = c.getInt(3);
			int itemDiscountId = c.getInt(5);
			int itemBuyId = c.getInt(6);
			int discountNumber = c.getInt(7);
			String discountType = c.getString(8);
			int restaurantId = c.getInt(9);
			int collectionOfferId = c.getInt(10);
			offer = new IndividualOffer(limitAmount, imageData, image,
					isActive, offerId, itemDiscountId, itemBuyId,
					discountNumber, discountType, restaurantId,
					collectionOfferId);
			c.close();
		} else {
			c.close();
		}
		return offer;
	}

	/**
	 * SQLite evaluates AND before OR, so the condition inside the parentheses is (itemBuyId = 0
	 * AND itemDiscountId = m) OR (itemBuyId = m AND itemDiscountId != m). With m = 7, an offer
	 * with buy 0 and discount 7 matches, buy 7 and discount 9 matches, but buy 5 and discount 7
	 * does not.
	 */
	public boolean isMenuItemIsOffer(int menuItemId) {
		boolean rs = false;
		Cursor c = db.query(true, TABLE_INDIVIDUAL_OFFER, new String[] {
				IO_LIMIT_AMOUNT, IO_IMAGE_DATA, IO_IMAGE, IO_IS_ACTIVE,
				IO_OFFER_ID, IO_ITEM_DISCOUNT_ID, IO_ITEM_BUY_ID,
				IO_DISCOUNT_NUMBER, IO_DISCOUNT_TYPE, IO_RESTAURANT_ID,
				IO_COLLECTION_OFFER_ID }, IO_IS_ACTIVE + " = 1 AND ("
				+ IO_ITEM_BUY_ID + " = 0 AND " + IO_ITEM_DISCOUNT_ID + " = "
				+ menuItemId + " OR " + IO_ITEM_BUY_ID + " = " + menuItemId
				+ " AND " + IO_ITEM_DISCOUNT_ID + " != " + menuItemId + ")",
				null, null, null, null, null);
		c.moveToFirst();
		if (c.isFirst()) {
			rs = true;
		}
		c.close();
		return rs;
	}

	/**
	 * Adds a third branch, itemBuyId != m AND itemDiscountId = m, to the two used by
	 * isMenuItemIsOffer, so with m = 7 an offer with buy 5 and discount 7 is found here although
	 * isMenuItemIsOffer returns false for it. Only the first matching active offer is returned, or
	 * null.
	 */
	public IndividualOffer getIndividualOfferByMenuItemId(int menuItemId) {
		Cursor c = db.query(true, TABLE_INDIVIDUAL_OFFER, new String[] {
				IO_LIMIT_AMOUNT, IO_IMAGE_DATA, IO_IMAGE, IO_IS_ACTIVE,
				IO_OFFER_ID, IO_ITEM_DISCOUNT_ID, IO_ITEM_BUY_ID,
				IO_DISCOUNT_NUMBER, IO_DISCOUNT_TYPE, IO_RESTAURANT_ID,
				IO_COLLECTION_OFFER_ID }, IO_IS_ACTIVE + " = 1 AND ("
				+ IO_ITEM_BUY_ID + " = 0 AND " + IO_ITEM_DISCOUNT_ID + " = "
				+ menuItemId + " OR " + IO_ITEM_BUY_ID + " = " + menuItemId
				+ " AND " + IO_ITEM_DISCOUNT_ID + " != " + menuItemId + " OR "
				+ IO_ITEM_BUY_ID + " != " + menuItemId + " AND "
				+ IO_ITEM_DISCOUNT_ID + " = " + menuItemId + ")", null, null,
				null, null, null);
		c.moveToFirst();
		IndividualOffer offer = null;
		if (c.isFirst()) {
			int limitAmount = c.getInt(0);
			byte[] imageData = c.getBlob(1);
			String image = c.getString(2);
			int isActive = c.getInt(3);
			int offerId = c.getInt(4);
			int itemDiscountId = c.getInt(5);
			int itemBuyId = c.getInt(6);
			int discountNumber = c.getInt(7);
			String discountType = c.getString(8);
			int restaurantId = c.getInt(9);
			int collectionOfferId = c.getInt(10);
			offer = new IndividualOffer(limitAmount, imageData, image,
					isActive, offerId, itemDiscountId, itemBuyId,
					discountNumber, discountType, restaurantId,
					collectionOfferId);
			c.close();
		} else {
			c.close();
		}
		return offer;
	}

	/**
	 * Checks for a row with both the offerId and restaurantId of the given offer, while
	 * updateIndividualOffer matches on offerId alone and touches rows of any restaurant with that
	 * id.
	 */
	public boolean isIndividualOfferExist(IndividualOffer io) {
		boolean exists = true;
		Cursor c = db.query(true, TABLE_INDIVIDUAL_OFFER, new String[] {
				IO_LIMIT_AMOUNT, IO_IMAGE_DATA, IO_IMAGE, IO_IS_ACTIVE,
				IO_OFFER_ID, IO_ITEM_DISCOUNT_ID, IO_ITEM_BUY_ID,
				IO_DISCOUNT_NUMBER, IO_DISCOUNT_TYPE, IO_RESTAURANT_ID,
				IO_COLLECTION_OFFER_ID }, IO_OFFER_ID + " = "
				+ io.getOfferId() + " AND " + IO_RESTAURANT_ID + " = "
				+ io.getRestaurantId(), null, null, null, null, null);
		c.moveToFirst();
		if (c.isFirst()) {
			c.close();
		} else {
			exists = false;
			c.close();
		}
		return exists;
	}

	/**
	 * Inserts every field as given, with no duplicate check.
	 */
	public void insertIndividualOffer(IndividualOffer io) {
		ContentValues cv = new ContentValues();
		cv.put(IO_LIMIT_AMOUNT, io.getLimitAmount());
		cv.put(IO_IMAGE_DATA, io.getImageData());
		cv.put(IO_IMAGE, io.getImage());
		cv.put(IO_IS_ACTIVE, io.getIsActive());
		cv.put(IO_OFFER_ID, io.getOfferId());
		cv.put(IO_ITEM_DISCOUNT_ID, io.getItemDiscountId());
		cv.put(IO_ITEM_BUY_ID, io.getItemBuyId());
		cv.put(IO_DISCOUNT_NUMBER, io.getDiscountNumber());
		cv.put(IO_DISCOUNT_TYPE, io.getDiscountType());
		cv.put(IO_RESTAURANT_ID, io.getRestaurantId());
		cv.put(IO_COLLECTION_OFFER_ID, io.getCollectionOfferId());
		db.insert(TABLE_INDIVIDUAL_OFFER, null, cv);
	}

	/**
	 * Rewrites all rows with the object's offerId and returns how many changed.
	 */
	public int updateIndividualOffer(IndividualOffer io) {
		ContentValues cv = new ContentValues();
		cv.put(IO_LIMIT_AMOUNT, io.getLimitAmount());
		cv.put(IO_IMAGE_DATA, io.getImageData());
		cv.put(IO_IMAGE, io.getImage());
		cv.put(IO_IS_ACTIVE, io.getIsActive());
		cv.put(IO_OFFER_ID, io.getOfferId());
		cv.put(IO_ITEM_DISCOUNT_ID, io.getItemDiscountId());
		cv.put(IO_ITEM_BUY_ID, io.getItemBuyId());
		cv.put(IO_DISCOUNT_NUMBER, io.getDiscountNumber());
		cv.put(IO_DISCOUNT_TYPE, io.getDiscountType());
		cv.put(IO_RESTAURANT_ID, io.getRestaurantId());
		cv.put(IO_COLLECTION_OFFER_ID, io.getCollectionOfferId());
		return db.update(TABLE_INDIVIDUAL_OFFER, cv, IO_OFFER_ID + " = ?",
				new String[] { String.valueOf(io.getOfferId()) });
	}

	/**
	 * Deletes by offerId across all restaurants.
	 */
	public void deleteIndividualOffer(IndividualOffer io) {
		db.delete(TABLE_INDIVIDUAL_OFFER, IO_OFFER_ID + " = ?",
				new String[] { String.valueOf(io.getOfferId()) });
	}

	/**
	 * Overload keyed on a restaurant id: removes every individual offer of that restaurant, active
	 * or not.
	 */
	public void deleteIndividualOffer(int restaurantId) {
		db.delete(TABLE_INDIVIDUAL_OFFER, IO_RESTAURANT_ID + " = ?",
				new String[] { String.valueOf(restaurantId) });
	}

	/**
	 * =================================================================
	 * Menu Category Table
	 * =================================================================
	 */

	public ArrayList<MenuCategory> getListMenuCategory(int restaurantId,
			int parentCategoryId) {
		// Lists the active, visible subcategories under parentCategoryId within one restaurant;
		// the top level is read by passing whatever parent id the stored root categories carry.
		// Both ids are written into the SQL text.
		Cursor c = db.query(true, TABLE_MENU_CATEGORY,
				new String[] { MC_MENU_ID, MC_ID, MC_MENU_CATEGORY_ID,
						MC_RESTAURANT_ID, MC_PARENT_CATEGORY_ID,
						MC_MENU_CATEGORY_TYPE, MC_NAME, MC_IS_ROOT_CATEGORY,
						MC_IS_ACTIVE, MC_LAST_UPDATED_DATE_TIME,
						MC_PRICE_FORMAT, MC_PRICE, MC_IS_VISIBLE,
						MC_IS_DISABLE_EORDERING }, MC_IS_ACTIVE + " = 1 AND "
						+ MC_IS_VISIBLE + " = 1 AND " + MC_RESTAURANT_ID
						+ " = " + restaurantId + " AND "
						+ MC_PARENT_CATEGORY_ID + " = " + parentCategoryId,
				null, null, null, null, null);
		c.moveToFirst();
		ArrayList<MenuCategory> list = new ArrayList<MenuCategory>();
		while (!c.isAfterLast()) {
			int menuId = c.getInt(0);
			int id = c.getInt(1);
			int menuCategoryId = c.getInt(2);
			int menuCategoryType = c.getInt(5);
			String name = c.getString(6);
			int isRootCategory = c.getInt(7);
			int isActive = c.getInt(8);
			String lastUpdatedDateTime = c.getString(9);
			int priceFormat = c.getInt(10);
			float price = c.getFloat(11);
			int isVisible = c.getInt(12);
			int isDisableEOrdering = c.getInt(13);
			// The constructor takes id before menuId, the reverse of the projection, and
			// restaurantId and parentCategoryId come from the parameters rather than columns 3 and
			// 4.
			MenuCategory mc = new MenuCategory(id, menuId, menuCategoryId,
					restaurantId, parentCategoryId, menuCategoryType, name,
					isRootCategory, isActive, lastUpdatedDateTime, priceFormat,
					price, isVisible, isDisableEOrdering);
			list.add(mc);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Returns the active, visible category with that menuCategoryID, or null; a stored but hidden
	 * or inactive category also gives null here, whereas isMenuCategoryExist finds it.
	 */
	public MenuCategory getMenuCategoryById(int menuCategoryId) {
		Cursor c = db.query(true, TABLE_MENU_CATEGORY,
				new String[] { MC_MENU_ID, MC_ID, MC_MENU_CATEGORY_ID,
						MC_RESTAURANT_ID, MC_PARENT_CATEGORY_ID,
						MC_MENU_CATEGORY_TYPE, MC_NAME, MC_IS_ROOT_CATEGORY,
						MC_IS_ACTIVE, MC_LAST_UPDATED_DATE_TIME,
						MC_PRICE_FORMAT, MC_PRICE, MC_IS_VISIBLE,
						MC_IS_DISABLE_EORDERING }, MC_MENU_CATEGORY_ID + "="
						+ menuCategoryId + " AND " + MC_IS_ACTIVE
						+ " = 1 AND " + MC_IS_VISIBLE + " = 1", null, null,
				null, null, null);
		c.moveToFirst();
		MenuCategory mc = null;
		if (c.isFirst()) {
			int menuId = c.getInt(0);
			int id = c.getInt(1);
			int restaurantId = c.getInt(3);
			int parentCategoryId = c.getInt(4);
			int menuCategoryType = c.getInt(5);
			String name = c.getString(6);
			int isRootCategory = c.getInt(7);
			int isActive = c.getInt(8);
			String lastUpdatedDateTime = c.getString(9);
			int priceFormat = c.getInt(10);
			float price = c.getFloat(11);
			int isVisible = c.getInt(12);
			int isDisableEOrdering = c.getInt(13);
			mc = new MenuCategory(id, menuId, menuCategoryId, restaurantId,
					parentCategoryId, menuCategoryType, name, isRootCategory,
					isActive, lastUpdatedDateTime, priceFormat, price,
					isVisible, isDisableEOrdering);
			c.close();
		} else {
			c.close();
		}
		return mc;
	}

	/**
	 * True when at least one active, visible category names mc's menuCategoryId as its parent; the
	 * query does not filter by restaurant. It counts rows with getCount instead of moving the
	 * cursor.
	 */
	public boolean isParent(MenuCategory mc) {
		boolean rs = false;
		Cursor c = db.query(true, TABLE_MENU_CATEGORY,
				new String[] { MC_MENU_ID, MC_ID, MC_MENU_CATEGORY_ID,
						MC_RESTAURANT_ID, MC_PARENT_CATEGORY_ID,
						MC_MENU_CATEGORY_TYPE, MC_NAME, MC_IS_ROOT_CATEGORY,
						MC_IS_ACTIVE, MC_LAST_UPDATED_DATE_TIME,
						MC_PRICE_FORMAT, MC_PRICE, MC_IS_VISIBLE,
						MC_IS_DISABLE_EORDERING }, MC_PARENT_CATEGORY_ID + " = "
						+ mc.getMenuCategoryId() + " AND " + MC_IS_ACTIVE
						+ " = 1 AND " + MC_IS_VISIBLE + " = 1", null, null,
				null, null, null);
		if (c.getCount() != 0) {
			rs = true;
		}
		c.close();
		return rs;
	}

	/**
	 * Matches on menuCategoryID with no active or visible filter, the same key updateMenuCategory
	 * uses.
	 */
	public boolean isMenuCategoryExist(MenuCategory mc) {
		boolean rs = false;
		Cursor c = db.query(true, TABLE_MENU_CATEGORY,
				new String[] { MC_MENU_ID, MC_ID, MC_MENU_CATEGORY_ID,
						MC_RESTAURANT_ID, MC_PARENT_CATEGORY_ID,
						MC_MENU_CATEGORY_TYPE, MC_NAME, MC_IS_ROOT_CATEGORY,
						MC_IS_ACTIVE, MC_LAST_UPDATED_DATE_TIME,
						MC_PRICE_FORMAT, MC_PRICE, MC_IS_VISIBLE,
						MC_IS_DISABLE_EORDERING }, MC_MENU_CATEGORY_ID + " = "
						+ mc.getMenuCategoryId(), null, null, null, null, null);
		// From the initial before-first position, moveToNext lands on row 0 exactly as moveToFirst
		// would, so isFirst is true only when a row exists.
		c.moveToNext();
		if (c.isFirst()) {
			rs = true;
		}
		c.close();
		return rs;
	}

	/**
	 * Inserts every category field except MC_ID, leaving that column to the table definition.
	 */
	public void insertMenuCategory(MenuCategory mc) {
		ContentValues cv = new ContentValues();
		cv.put(MC_MENU_ID, mc.getMenuId());
		cv.put(MC_MENU_CATEGORY_ID, mc.getMenuCategoryId());
		cv.put(MC_RESTAURANT_ID, mc.getRestaurantId());
		cv.put(MC_PARENT_CATEGORY_ID, mc.getParentCategoryId());
		cv.put(MC_MENU_CATEGORY_TYPE, mc.getMenuCategoryType());
		cv.put(MC_NAME, mc.getName());
		cv.put(MC_IS_ROOT_CATEGORY, mc.getIsRootCategory());
		cv.put(MC_IS_ACTIVE, mc.getIsActive());
		cv.put(MC_LAST_UPDATED_DATE_TIME, mc.getLastUpdatedDateTime());
		cv.put(MC_PRICE_FORMAT, mc.getPriceFormat());
		cv.put(MC_PRICE, mc.getPrice());
		cv.put(MC_IS_VISIBLE, mc.getIsVisible());
		cv.put(MC_IS_DISABLE_EORDERING, mc.getIsDisableEOrdering());
		db.insert(TABLE_MENU_CATEGORY, null, cv);
	}

	/**
	 * Keyed on menuCategoryID; writes the same id back along with every other field and returns
	 * the number of changed rows.
	 */
	public int updateMenuCategory(MenuCategory mc) {
		ContentValues cv = new ContentValues();
		cv.put(MC_MENU_ID, mc.getMenuId());
		cv.put(MC_MENU_CATEGORY_ID, mc.getMenuCategoryId());
		cv.put(MC_RESTAURANT_ID, mc.getRestaurantId());
		cv.put(MC_PARENT_CATEGORY_ID, mc.getParentCategoryId());
		cv.put(MC_MENU_CATEGORY_TYPE, mc.getMenuCategoryType());
		cv.put(MC_NAME, mc.getName());
		cv.put(MC_IS_ROOT_CATEGORY, mc.getIsRootCategory());
		cv.put(MC_IS_ACTIVE, mc.getIsActive());
		cv.put(MC_LAST_UPDATED_DATE_TIME, mc.getLastUpdatedDateTime());
		cv.put(MC_PRICE_FORMAT, mc.getPriceFormat());
		cv.put(MC_PRICE, mc.getPrice());
		cv.put(MC_IS_VISIBLE, mc.getIsVisible());
		cv.put(MC_IS_DISABLE_EORDERING, mc.getIsDisableEOrdering());
		return db.update(TABLE_MENU_CATEGORY, cv, MC_MENU_CATEGORY_ID + " = ?",
				new String[] { String.valueOf(mc.getMenuCategoryId()) });
	}

	/**
	 * Removes rows with mc's menuCategoryId; language and metadata rows for the category are in
	 * other tables and are not touched here.
	 */
	public void deleteMenuCategory(MenuCategory mc) {
		db.delete(TABLE_MENU_CATEGORY, MC_MENU_CATEGORY_ID + " = ?",
				new String[] { String.valueOf(mc.getMenuCategoryId()) });
	}

	/**
	 * =================================================================
	 * Menu Category Language Table
	 * =================================================================
	 */

	public ArrayList<MenuCategoryLanguage> getListMenuCategoryLanguage() {
		// Returns every stored category translation across all categories and languages.
		Cursor c = db.query(true, TABLE_MENU_CATEGORY_LANGUAGE, new String[] {
				MCL_MENU_CATEGORY_LANGUAGE_ID, MCL_MENU_CATEGORY_ID,
				MCL_APP_LANGUAGE_ID, MCL_MENU_CATEGORY_NAME,
				MCL_IS_LANG_COMPLETED, MCL_LAST_UPDATED_DATE_TIME }, null,
				null, null, null, null, null);
		c.moveToFirst();
		ArrayList<MenuCategoryLanguage> list = new ArrayList<MenuCategoryLanguage>();
		while (!c.isAfterLast()) {
			int menuCategoryLanguageId = c.getInt(0);
			int menuCategoryId = c.getInt(1);
			int appLanguageId = c.getInt(2);
			String menuCategoryName = c.getString(3);
			int isLangCompleted = c.getInt(4);
			String lastUpdatedDateTime = c.getString(5);
			MenuCategoryLanguage mcl = new MenuCategoryLanguage(
					menuCategoryLanguageId, menuCategoryId, appLanguageId,
					menuCategoryName, isLangCompleted, lastUpdatedDateTime);
			list.add(mcl);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Returns the translation for one category and language, or null; unlike the how-cooked and
	 * combo-category reads there is no language-0 fallback.
	 */
	public MenuCategoryLanguage getMenuCategoryLanguage(int menuCategoryId,
			int appLanguageId) {
		Cursor c = db.query(true, TABLE_MENU_CATEGORY_LANGUAGE, new String[] {
				MCL_MENU_CATEGORY_LANGUAGE_ID, MCL_MENU_CATEGORY_ID,
				MCL_APP_LANGUAGE_ID, MCL_MENU_CATEGORY_NAME,
				MCL_IS_LANG_COMPLETED, MCL_LAST_UPDATED_DATE_TIME },
				MCL_MENU_CATEGORY_ID + " = " + menuCategoryId + " AND "
						+ MCL_APP_LANGUAGE_ID + " = " + appLanguageId, null,
				null, null, null, null);
		c.moveToFirst();
		MenuCategoryLanguage language = null;
		if (c.isFirst()) {
			int menuCategoryLanguageId = c.getInt(0);
			String menuCategoryName = c.getString(3);
			int isLangCompleted = c.getInt(4);
			String lastUpdatedDateTime = c.getString(5);
			language = new MenuCategoryLanguage(menuCategoryLanguageId,
					menuCategoryId, appLanguageId, menuCategoryName,
					isLangCompleted, lastUpdatedDateTime);
			c.close();
		} else {
			c.close();
		}
		return language;
	}

	/**
	 * Uses the same key pair as updateMenuCategoryLanguage, menuCategoryId plus appLanguageId.
	 */
	public boolean isMenuCategoryLanguageExist(MenuCategoryLanguage mcl) {
		boolean exists = true;
		Cursor c = db.query(true, TABLE_MENU_CATEGORY_LANGUAGE, new String[] {
				MCL_MENU_CATEGORY_LANGUAGE_ID, MCL_MENU_CATEGORY_ID,
				MCL_APP_LANGUAGE_ID, MCL_MENU_CATEGORY_NAME,
				MCL_IS_LANG_COMPLETED, MCL_LAST_UPDATED_DATE_TIME },
				MCL_MENU_CATEGORY_ID + " = " + mcl.getMenuCategoryId()
						+ " AND " + MCL_APP_LANGUAGE_ID + " = "
						+ mcl.getAppLanguageId(), null, null,
				null, null, null);
		c.moveToFirst();
		if (c.isFirst()) {
			c.close();
		} else {
			exists = false;
			c.close();
		}
		return exists;
	}

	/**
	 * MCL_MENU_CATEGORY_LANGUAGE_ID is not written, so that column gets what the table definition
	 * provides.
	 */
	public void insertMenuCategoryLanguage(MenuCategoryLanguage mcl) {
		ContentValues cv = new ContentValues();
		cv.put(MCL_MENU_CATEGORY_ID, mcl.getMenuCategoryId());
		cv.put(MCL_APP_LANGUAGE_ID, mcl.getAppLanguageId());
		cv.put(MCL_MENU_CATEGORY_NAME, mcl.getMenuCategoryName());
		cv.put(MCL_IS_LANG_COMPLETED, mcl.getIsLangCompleted());
		cv.put(MCL_LAST_UPDATED_DATE_TIME, mcl.getLastUpdatedDateTime());
		db.insert(TABLE_MENU_CATEGORY_LANGUAGE, null, cv);
	}

	/**
	 * Updates the row for the pair of menuCategoryId and appLanguageId and returns the changed-row
	 * count.
	 */
	public int updateMenuCategoryLanguage(MenuCategoryLanguage mcl) {
		ContentValues cv = new ContentValues();
		cv.put(MCL_MENU_CATEGORY_ID, mcl.getMenuCategoryId());
		cv.put(MCL_APP_LANGUAGE_ID, mcl.getAppLanguageId());
		cv.put(MCL_MENU_CATEGORY_NAME, mcl.getMenuCategoryName());
		cv.put(MCL_IS_LANG_COMPLETED, mcl.getIsLangCompleted());
		cv.put(MCL_LAST_UPDATED_DATE_TIME, mcl.getLastUpdatedDateTime());
		return db.update(TABLE_MENU_CATEGORY_LANGUAGE, cv, MCL_MENU_CATEGORY_ID
				+ " = ? AND " + MCL_APP_LANGUAGE_ID + " = ?", new String[] {
				String.valueOf(mcl.getMenuCategoryId()),
				String.valueOf(mcl.getAppLanguageId()) });
	}

	/**
	 * =================================================================
	 * Menu Category Meta Data Table
	 * =================================================================
	 */

	public MenuCategoryMetaData getMenuCategoryMetaDataById(int menuCategoryId) {
		// Returns image metadata for one category, or null; the constructor receives the id from
		// the parameter.
		Cursor c = db.query(true, TABLE_MENU_CATEGORY_META_DATA, new String[] {
				MCMD_MENU_CATEGORY_ID, MCMD_NORMAL_IMAGE, MCMD_HIGHLIGHT_IMAGE,
				MCMD_LAST_SYNC_DATE, MCMD_RESTAURANT_ID }, MCMD_MENU_CATEGORY_ID + "="
				+ menuCategoryId, null, null, null, null, null);
		c.moveToFirst();
		MenuCategoryMetaData data = null;
		if (c.isFirst()) {
			String normalImage = c.getString(1);
			String highlightImage = c.getString(2);
			// lastSyncDate is stored and read as an int, not as a date string.
			int lastSyncDate = c.getInt(3);
			int restaurantId = c.getInt(4);
			data = new MenuCategoryMetaData(menuCategoryId, normalImage,
					highlightImage, lastSyncDate, restaurantId);
			c.close();
		} else {
			c.close();
		}
		return data;
	}
	
	/**
	 * Keyed on menuCategoryId, matching the update and delete below.
	 */
	public boolean isMenuCategoryMetaDataExist(MenuCategoryMetaData mcmd) {
		boolean exists = true;
		Cursor c = db
				.query(true, TABLE_MENU_CATEGORY_META_DATA, new String[] {
						MCMD_MENU_CATEGORY_ID, MCMD_NORMAL_IMAGE, MCMD_HIGHLIGHT_IMAGE,
						MCMD_LAST_SYNC_DATE, MCMD_RESTAURANT_ID },
						MCMD_MENU_CATEGORY_ID + " = "
								+ mcmd.getMenuCategoryId(), null, null,
						null, null, null);
		c.moveToFirst();
		if (c.isFirst()) {
			c.close();
		} else {
			exists = false;
			c.close();
		}
		return exists;
	}

	/**
	 * Inserts all five metadata columns with no existence check.
	 */
	public void insertMenuCategoryMetaData(MenuCategoryMetaData mcmd) {
		ContentValues cv = new ContentValues();
		cv.put(MCMD_MENU_CATEGORY_ID, mcmd.getMenuCategoryId());
		cv.put(MCMD_NORMAL_IMAGE, mcmd.getNormalImage());
		cv.put(MCMD_HIGHLIGHT_IMAGE, mcmd.getHighlightImage());
		cv.put(MCMD_LAST_SYNC_DATE, mcmd.getLastSyncDate());
		cv.put(MCMD_RESTAURANT_ID, mcmd.getRestaurantId());
		db.insert(TABLE_MENU_CATEGORY_META_DATA, null, cv);
	}

	/**
	 * Rewrites the metadata row for the category id and returns the changed-row count.
	 */
	public int updateMenuCategoryMetaData(MenuCategoryMetaData mcmd) {
		ContentValues cv = new ContentValues();
		cv.put(MCMD_MENU_CATEGORY_ID, mcmd.getMenuCategoryId());
		cv.put(MCMD_NORMAL_IMAGE, mcmd.getNormalImage());
		cv.put(MCMD_HIGHLIGHT_IMAGE, mcmd.getHighlightImage());
		cv.put(MCMD_LAST_SYNC_DATE, mcmd.getLastSyncDate());
		cv.put(MCMD_RESTAURANT_ID, mcmd.getRestaurantId());
		return db.update(TABLE_MENU_CATEGORY_META_DATA, cv,
				MCMD_MENU_CATEGORY_ID + " = ?", new String[] { String.valueOf(mcmd
						.getMenuCategoryId()) });
	}

	/**
	 * Deletes the metadata row or rows for the category id.
	 */
	public void deleteMenuCategoryMetaData(MenuCategoryMetaData mcmd) {
		db.delete(TABLE_MENU_CATEGORY_META_DATA, MCMD_MENU_CATEGORY_ID + " = ?",
				new String[] { String.valueOf(mcmd.getMenuCategoryId()) });
	}

	/**
	 * =================================================================
	 * Menu Item Table
	 * =================================================================
	 */

	private String[] miColumns = { MI_LIMIT_AMOUNT, MI_IS_ON_OFFER_SCREEN,
			MI_ID, MI_COMMENT, MI_IS_RECOMMENDED, MI_IS_POPULAR,
			MI_IS_FAVOURITE, MI_MENU_ITEM_ID, MI_MENU_CATEGORY_ID,
			MI_RESTAURANT_ID, MI_IS_ACTIVE, MI_PRICE, MI_LAST_UPDATED_DATE_TIME,
			MI_IS_ALCOHOLIC, MI_IS_MEAT, MI_IS_PORK, MI_IS_BEEF, MI_IS_SPICY,
			MI_PRICING_FORMAT, MI_IS_VEGETARIAN, MI_IS_ORGANIC,
			MI_IS_GLUTEN_FREE, MI_NAME, MI_DESCRIPTION,
			MI_IS_DISABLE_EORDERING, MI_IS_NUTS, MI_IS_DAIRY, MI_IS_HEALTHY,
			MI_IS_SOY, MI_IS_DIET, MI_IS_SPECIAL, MI_IS_SHELLFISH, MI_IS_EGGS,
			MI_IS_COMBO, MI_IS_ADD_ON };

	/**
	 * Reads one row in miColumns order, so position 2 is id, 7 menuItemId and 11 price read as
	 * float. Every query passed in must use miColumns as its projection and be positioned on a
	 * row; adding a column means extending miColumns, this method and both the insert and update
	 * value lists together.
	 */
	private MenuItem parseMenuItemFromCursor(Cursor c) {
		int limitAmount = c.getInt(0);
		int isOnOfferScreen = c.getInt(1);
		int id = c.getInt(2);
		String comment = c.getString(3);
		int isRecommended = c.getInt(4);
		int isPopular = c.getInt(5);
		int isFavorite = c.getInt(6);
		int menuItemId = c.getInt(7);
		int menuCategoryId = c.getInt(8);
		int restaurantId = c.getInt(9);
		int isActive = c.getInt(10);
		float price = c.getFloat(11);
		String lastUpdatedDateTime = c.getString(12);
		int isAlcoholic = c.getInt(13);
		int isMeat = c.getInt(14);
		int isPork = c.getInt(15);
		int isBeef = c.getInt(16);
		int isSpicy = c.getInt(17);
		int pricingFormat = c.getInt(18);
		int isVegetarian = c.getInt(19);
		int isOrganic = c.getInt(20);
		int isGlutenFree = c.getInt(21);
		String name = c.getString(22);
		String description = c.getString(23);
		int isDisableEOrdering = c.getInt(24);
		int isNuts = c.getInt(25);
		int isDairy = c.getInt(26);
		int isHealthy = c.getInt(27);
		int isSoy = c.getInt(28);
		int isDiet = c.getInt(29);
		int isSpecial = c.getInt(30);
		int isShellfish = c.getInt(31);
		int isEggs = c.getInt(32);
		int isCombo = c.getInt(33);
		int isAddOn = c.getInt(34);
		return new MenuItem(limitAmount, isOnOfferScreen, id, comment,
				isRecommended, isPopular, isFavorite, menuItemId,
				menuCategoryId, restaurantId, isActive, price,
				lastUpdatedDateTime, isAlcoholic, isMeat, isPork, isBeef,
				isSpicy, pricingFormat, isVegetarian, isOrganic, isGlutenFree,
				name, description, isDisableEOrdering, isNuts, isDairy,
				isHealthy, isSoy, isDiet, isSpecial, isShellfish, isEggs,
				isCombo, isAddOn);
	}

	/**
	 * Lists active items of one category in one restaurant, leaving out rows whose isAddOn is 1,
	 * so add-on items never appear in this list.
	 */
	public ArrayList<MenuItem> getListMenuItem(int restaurantId,
			int menuCategoryId) {
		// Four conditions joined by AND: isActive 1, restaurant, category and isAddOn 0, with the
		// ids written into the SQL text.
		Cursor c = db.query(true, TABLE_MENU_ITEM, miColumns,
				MI_IS_ACTIVE + " = 1 AND " + MI_RESTAURANT_ID + " = "
						+ restaurantId + " AND " + MI_MENU_CATEGORY_ID + " = "
						+ menuCategoryId + " AND " + MI_IS_ADD_ON + " = 0",
				null, null, null, null, null);
		c.moveToFirst();
		ArrayList<MenuItem> list = new ArrayList<MenuItem>();
		while (!c.isAfterLast()) {
			MenuItem mi = parseMenuItemFromCursor(c);
			list.add(mi);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Same filter as getListMenuItem but without the restaurant condition, so a category id shared
	 * by several restaurants returns items from all of them.
	 */
	public ArrayList<MenuItem> getMenuItemByMenuCategoryId(int menuCategoryId) {
		Cursor c = db.query(true, TABLE_MENU_ITEM, miColumns,
				MI_IS_ACTIVE + " = 1 AND " + MI_MENU_CATEGORY_ID + " = "
						+ menuCategoryId + " AND " + MI_IS_ADD_ON + " = 0",
				null, null, null, null, null);
		c.moveToFirst();
		ArrayList<MenuItem> list = new ArrayList<MenuItem>();
		while (!c.isAfterLast()) {
			MenuItem mi = parseMenuItemFromCursor(c);
			list.add(mi);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Returns every active, non-add-on item flagged for the offer screen, across all restaurants.
	 */
	public ArrayList<MenuItem> getAllMenuItemOffer() {
		Cursor c = db.query(true, TABLE_MENU_ITEM, miColumns,
				MI_IS_ACTIVE + " = 1 AND " + MI_IS_ON_OFFER_SCREEN + " = 1" +
				" AND " + MI_IS_ADD_ON + " = 0", null, null, null, null,
				null);
		c.moveToFirst();
		ArrayList<MenuItem> list = new ArrayList<MenuItem>();
		while (!c.isAfterLast()) {
			MenuItem mi = parseMenuItemFromCursor(c);
			list.add(mi);
			c.moveToNext();
		}
		c.close();
		return list;
	}
	
	/**
	 * Same offer-screen filter restricted to one restaurant.
	 */
	public ArrayList<MenuItem> getMenuItemOffer(int restaurantId) {
		Cursor c = db.query(true, TABLE_MENU_ITEM, miColumns,
				MI_IS_ACTIVE + " = 1 AND " + MI_IS_ON_OFFER_SCREEN + " = 1 AND "
				+ MI_RESTAURANT_ID + " = " + restaurantId + " AND "
				+ MI_IS_ADD_ON + " = 0", null, null, null, null,
				null);
		c.moveToFirst();
		ArrayList<MenuItem> list = new ArrayList<MenuItem>();
		while (!c.isAfterLast()) {
			MenuItem mi = parseMenuItemFromCursor(c);
			list.add(mi);
			c.moveToNext();
		}
		c.close();
		return list;
	}
	
	/**
	 * Returns the first item with that menuItemId, or null; there is no active or add-on filter,
	 * so inactive items and add-ons are returned too. getLimitAmountById starts from this lookup.
	 */
	public MenuItem getMenuItemByMenuItemId(int menuItemId) {
		Cursor c = db.query(true, TABLE_MENU_ITEM, miColumns,
				MI_MENU_ITEM_ID + " = " + menuItemId, null, null, null, null,
				null);
		c.moveToFirst();
		MenuItem mi = null;
		if (c.isFirst()) {
			mi = parseMenuItemFromCursor(c);
			c.close();
		} else {
			c.close();
		}
		return mi;
	}

	/**
	 * Items with isPopular 1, active and not add-ons, across all restaurants.
	 */
	public ArrayList<MenuItem> getMostPopularItems() {
		Cursor c = db.query(true, TABLE_MENU_ITEM, miColumns,
				MI_IS_ACTIVE + " = 1 AND " + MI_IS_POPULAR + " = 1 AND " + MI_IS_ADD_ON + " = 0", null,
				null, null, null, null);
		c.moveToFirst();
		ArrayList<MenuItem> list = new ArrayList<MenuItem>();
		while (!c.isAfterLast()) {
			MenuItem mi = parseMenuItemFromCursor(c);
			list.add(mi);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Items with the locally stored favourite flag set; the isFavorite column is written by
	 * insertMenuItem and updateMenuItem but left alone by updateMenuItemWithoutFavourite.
	 */
	public ArrayList<MenuItem> getFavouriteItems() {
		Cursor c = db.query(true, TABLE_MENU_ITEM, miColumns, MI_IS_ACTIVE
				+ " = 1 AND " + MI_IS_FAVOURITE + " = 1" + " AND " + MI_IS_ADD_ON + " = 0",
				null, null, null, null, null);
		c.moveToFirst();
		ArrayList<MenuItem> list = new ArrayList<MenuItem>();
		while (!c.isAfterLast()) {
			MenuItem mi = parseMenuItemFromCursor(c);
			list.add(mi);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Keyed on menuItemId only, the same key used by the update and delete methods.
	 */
	public boolean isMenuItemExist(MenuItem mi) {
		boolean exists = true;
		Cursor c = db.query(true, TABLE_MENU_ITEM, miColumns, MI_MENU_ITEM_ID + " = " + mi.getMenuItemId(), null, null,
				null, null, null);
		c.moveToFirst();
		if (c.isFirst()) {
			c.close();
		} else {
			exists = false;
			c.close();
		}
		return exists;
	}

	/**
	 * Writes every column except MI_ID; there is no duplicate check, so isMenuItemExist can be
	 * asked first.
	 */
	public void insertMenuItem(MenuItem mi) {
		ContentValues cv = new ContentValues();
		cv.put(MI_LIMIT_AMOUNT, mi.getLimitAmount());
		cv.put(MI_IS_ON_OFFER_SCREEN, mi.getIsOnOfferScreen());
		cv.put(MI_COMMENT, mi.getComment());
		cv.put(MI_IS_RECOMMENDED, mi.getIsRecommended());
		cv.put(MI_IS_POPULAR, mi.getIsPopular());
		cv.put(MI_IS_FAVOURITE, mi.getIsFavorite());
		cv.put(MI_MENU_ITEM_ID, mi.getMenuItemId());
		cv.put(MI_MENU_CATEGORY_ID, mi.getMenuCategoryId());
		cv.put(MI_RESTAURANT_ID, mi.getRestaurantId());
		cv.put(MI_IS_ACTIVE, mi.getIsActive());
		cv.put(MI_PRICE, mi.getPrice());
		cv.put(MI_LAST_UPDATED_DATE_TIME, mi.getLastUpdatedDateTime());
		cv.put(MI_IS_ALCOHOLIC, mi.getIsAlcoholic());
		cv.put(MI_IS_MEAT, mi.getIsMeat());
		cv.put(MI_IS_PORK, mi.getIsPork());
		cv.put(MI_IS_BEEF, mi.getIsBeef());
		cv.put(MI_IS_SPICY, mi.getIsSpicy());
		cv.put(MI_PRICING_FORMAT, mi.getPricingFormat());
		cv.put(MI_IS_VEGETARIAN, mi.getIsVegetarian());
		cv.put(MI_IS_ORGANIC, mi.getIsOrganic());
		cv.put(MI_IS_GLUTEN_FREE, mi.getIsGlutenFree());
		cv.put(MI_NAME, mi.getName());
		cv.put(MI_DESCRIPTION, mi.getDescription());
		cv.put(MI_IS_DISABLE_EORDERING, mi.getIsDisableEOrdering());
		cv.put(MI_IS_NUTS, mi.getIsNuts());
		cv.put(MI_IS_DAIRY, mi.getIsDairy());
		cv.put(MI_IS_HEALTHY, mi.getIsHealthy());
		cv.put(MI_IS_SOY, mi.getIsSoy());
		cv.put(MI_IS_DIET, mi.getIsDiet());
		cv.put(MI_IS_SPECIAL, mi.getIsSpecial());
		cv.put(MI_IS_SHELLFISH, mi.getIsShellfish());
		cv.put(MI_IS_EGGS, mi.getIsEggs());
		cv.put(MI_IS_COMBO, mi.getIsCombo());
		cv.put(MI_IS_ADD_ON, mi.getIsAddOn());
		db.insert(TABLE_MENU_ITEM, null, cv);
	}

	/**
	 * Full rewrite of the rows with the object's menuItemId, including the favourite flag; returns
	 * the changed-row count.
	 */
	public int updateMenuItem(MenuItem mi) {
		ContentValues cv = new ContentValues();
		cv.put(MI_LIMIT_AMOUNT, mi.getLimitAmount());
		cv.put(MI_IS_ON_OFFER_SCREEN, mi.getIsOnOfferScreen());
		cv.put(MI_COMMENT, mi.getComment());
		cv.put(MI_IS_RECOMMENDED, mi.getIsRecommended());
		cv.put(MI_IS_POPULAR, mi.getIsPopular());
		cv.put(MI_IS_FAVOURITE, mi.getIsFavorite());
		cv.put(MI_MENU_ITEM_ID, mi.getMenuItemId());
		cv.put(MI_MENU_CATEGORY_ID, mi.getMenuCategoryId());
		cv.put(MI_RESTAURANT_ID, mi.getRestaurantId());
		cv.put(MI_IS_ACTIVE, mi.getIsActive());
		cv.put(MI_PRICE, mi.getPrice());
		cv.put(MI_LAST_UPDATED_DATE_TIME, mi.getLastUpdatedDateTime());
		cv.put(MI_IS_ALCOHOLIC, mi.getIsAlcoholic());
		cv.put(MI_IS_MEAT, mi.getIsMeat());
		cv.put(MI_IS_PORK, mi.getIsPork());
		cv.put(MI_IS_BEEF, mi.getIsBeef());
		cv.put(MI_IS_SPICY, mi.getIsSpicy());
		cv.put(MI_PRICING_FORMAT, mi.getPricingFormat());
		cv.put(MI_IS_VEGETARIAN, mi.getIsVegetarian());
		cv.put(MI_IS_ORGANIC, mi.getIsOrganic());
		cv.put(MI_IS_GLUTEN_FREE, mi.getIsGlutenFree());
		cv.put(MI_NAME, mi.getName());
		cv.put(MI_DESCRIPTION, mi.getDescription());
		cv.put(MI_IS_DISABLE_EORDERING, mi.getIsDisableEOrdering());
		cv.put(MI_IS_NUTS, mi.getIsNuts());
		cv.put(MI_IS_DAIRY, mi.getIsDairy());
		cv.put(MI_IS_HEALTHY, mi.getIsHealthy());
		cv.put(MI_IS_SOY, mi.getIsSoy());
		cv.put(MI_IS_DIET, mi.getIsDiet());
		cv.put(MI_IS_SPECIAL, mi.getIsSpecial());
		cv.put(MI_IS_SHELLFISH, mi.getIsShellfish());
		cv.put(MI_IS_EGGS, mi.getIsEggs());
		cv.put(MI_IS_COMBO, mi.getIsCombo());
		cv.put(MI_IS_ADD_ON, mi.getIsAddOn());
		return db.update(TABLE_MENU_ITEM, cv, MI_MENU_ITEM_ID + " = ?",
				new String[] { String.valueOf(mi.getMenuItemId()) });
	}

	/**
	 * Same as updateMenuItem except MI_IS_FAVOURITE is not put into the values, so the stored
	 * favourite flag keeps its current value while every other column is replaced.
	 */
	public int updateMenuItemWithoutFavourite(MenuItem mi) {
		ContentValues cv = new ContentValues();
		cv.put(MI_LIMIT_AMOUNT, mi.getLimitAmount());
		cv.put(MI_IS_ON_OFFER_SCREEN, mi.getIsOnOfferScreen());
		cv.put(MI_COMMENT, mi.getComment());
		cv.put(MI_IS_RECOMMENDED, mi.getIsRecommended());
		cv.put(MI_IS_POPULAR, mi.getIsPopular());
		cv.put(MI_MENU_ITEM_ID, mi.getMenuItemId());
		cv.put(MI_MENU_CATEGORY_ID, mi.getMenuCategoryId());
		cv.put(MI_RESTAURANT_ID, mi.getRestaurantId());
		cv.put(MI_IS_ACTIVE, mi.getIsActive());
		cv.put(MI_PRICE, mi.getPrice());
		cv.put(MI_LAST_UPDATED_DATE_TIME, mi.getLastUpdatedDateTime());
		cv.put(MI_IS_ALCOHOLIC, mi.getIsAlcoholic());
		cv.put(MI_IS_MEAT, mi.getIsMeat());
		cv.put(MI_IS_PORK, mi.getIsPork());
		cv.put(MI_IS_BEEF, mi.getIsBeef());
		cv.put(MI_IS_SPICY, mi.getIsSpicy());
		cv.put(MI_PRICING_FORMAT, mi.getPricingFormat());
		cv.put(MI_IS_VEGETARIAN, mi.getIsVegetarian());
		cv.put(MI_IS_ORGANIC, mi.getIsOrganic());
		cv.put(MI_IS_GLUTEN_FREE, mi.getIsGlutenFree());
		cv.put(MI_NAME, mi.getName());
		cv.put(MI_DESCRIPTION, mi.getDescription());
		cv.put(MI_IS_DISABLE_EORDERING, mi.getIsDisableEOrdering());
		cv.put(MI_IS_NUTS, mi.getIsNuts());
		cv.put(MI_IS_DAIRY, mi.getIsDairy());
		cv.put(MI_IS_HEALTHY, mi.getIsHealthy());
		cv.put(MI_IS_SOY, mi.getIsSoy());
		cv.put(MI_IS_DIET, mi.getIsDiet());
		cv.put(MI_IS_SPECIAL, mi.getIsSpecial());
		cv.put(MI_IS_SHELLFISH, mi.getIsShellfish());
		cv.put(MI_IS_EGGS, mi.getIsEggs());
		cv.put(MI_IS_COMBO, mi.getIsCombo());
		cv.put(MI_IS_ADD_ON, mi.getIsAddOn());
		return db.update(TABLE_MENU_ITEM, cv, MI_MENU_ITEM_ID + " = ?",
				new String[] { String.valueOf(mi.getMenuItemId()) });
	}

	/**
	 * Deletes by menuItemId; language and metadata rows for the item live in other tables and need
	 * their own deletes.
	 */
	public void deleteMenuItem(MenuItem mi) {
		db.delete(TABLE_MENU_ITEM, MI_MENU_ITEM_ID + " = ?",
				new String[] { String.valueOf(mi.getMenuItemId()) });
	}

	/**
	 * =================================================================
	 * Menu Item Language Table
	 * =================================================================
	 */

	public int getLimitAmountById(int id) {
		// Resolves an id through three tables in order: the menu item's limitAmount if a menu item
		// has that id, otherwise the active individual offer's, otherwise the first active
		// collection offer's, and 0 when none match. The same number is treated as a menu item id,
		// then an offer id, so a menu item with id 5 hides an offer with id 5.
		int limitAmount = 0;

		// getMenuItemByMenuItemId has no active filter, so even an inactive item with this id ends
		// the search here.
		MenuItem menuItem = getMenuItemByMenuItemId(id);

		if (menuItem == null) {
			// Reached only when no menu item has this id; getIndividualOfferById considers active
			// offers only.
			IndividualOffer individualOffer = getIndividualOfferById(id);

			if (individualOffer == null) {
				// Last step: active collection offers sharing this offerId; only the first row in
				// the list is used.
				ArrayList<CollectionOffer> collectionOffers = getCollectionOfferByOfferId(id);

				if (collectionOffers.size() != 0) {
					// The list holds objects created in getCollectionOfferByOfferId, so this null
					// test always passes; the size check above is what guards the get(0).
					if (collectionOffers.get(0) != null) {
						limitAmount = collectionOffers.get(0).getLimitAmount();
					}
				}
			} else {
				limitAmount = individualOffer.getLimitAmount();
			}
		} else {
			limitAmount = menuItem.getLimitAmount();
		}

		return limitAmount;
	}

	/**
	 * Returns the item's text in one language, or null; there is no fallback to another language.
	 */
	public MenuItemLanguage getMenuItemLanguage(int menuItemId,
			int appLanguageId) {
		Cursor c = db.query(true, TABLE_MENU_ITEM_LANGUAGE, new String[] {
				MIL_MENU_ITEM_LANGUAGE_ID, MIL_ADMIN_USER_ID,
				MIL_APP_LANGUAGE_ID, MIL_MENU_ITEM_ID, MIL_NAME,
				MIL_DESCRIPTION, MIL_IS_LANG_COMPLETED,
				MIL_LAST_UPDATED_DATE_TIME }, MIL_MENU_ITEM_ID + " = "
				+ menuItemId + " AND " + MIL_APP_LANGUAGE_ID + " = "
				+ appLanguageId, null, null, null, null, null);
		c.moveToFirst();
		MenuItemLanguage language = null;
		if (c.isFirst()) {
			int menuItemLanguageId = c.getInt(0);
			int adminUserId = c.getInt(1);
			String name = c.getString(4);
			String description = c.getString(5);
			int isLangCompleted = c.getInt(6);
			String lastUpdatedDateTime = c.getString(7);
			language = new MenuItemLanguage(menuItemLanguageId, adminUserId,
					appLanguageId, menuItemId, name, description,
					isLangCompleted, lastUpdatedDateTime);
			c.close();
		} else {
			c.close();
		}
		return language;
	}

	/**
	 * Keyed on the pair of menuItemId and appLanguageId, like updateMenuItemLanguage.
	 */
	public boolean isMenuItemLanguageExist(MenuItemLanguage mil) {
		boolean exists = true;
		Cursor c = db.query(true, TABLE_MENU_ITEM_LANGUAGE, new String[] {
				MIL_MENU_ITEM_LANGUAGE_ID, MIL_ADMIN_USER_ID,
				MIL_APP_LANGUAGE_ID, MIL_MENU_ITEM_ID, MIL_NAME,
				MIL_DESCRIPTION, MIL_IS_LANG_COMPLETED,
				MIL_LAST_UPDATED_DATE_TIME }, MIL_MENU_ITEM_ID + "="
				+ mil.getMenuItemId() + " AND " + MIL_APP_LANGUAGE_ID + " = "
				+ mil.getAppLanguageId(), null, null, null, null, null);
		c.moveToFirst();
		if (c.isFirst()) {
			c.close();
		} else {
			exists = false;
			c.close();
		}
		return exists;
	}

	/**
	 * MIL_MENU_ITEM_LANGUAGE_ID is not written, so the table definition supplies that column.
	 */
	public void insertMenuItemLanguage(MenuItemLanguage mil) {
		ContentValues cv = new ContentValues();
		cv.put(MIL_ADMIN_USER_ID, mil.getAdminUserId());
		cv.put(MIL_APP_LANGUAGE_ID, mil.getAppLanguageId());
		cv.put(MIL_MENU_ITEM_ID, mil.getMenuItemId());
		cv.put(MIL_NAME, mil.getName());
		cv.put(MIL_DESCRIPTION, mil.getDescription());
		cv.put(MIL_IS_LANG_COMPLETED, mil.getIsLangCompleted());
		cv.put(MIL_LAST_UPDATED_DATE_TIME, mil.getLastUpdatedDateTime());
		db.insert(TABLE_MENU_ITEM_LANGUAGE, null, cv);
	}

	/**
	 * Rewrites the row for the item and language pair and returns the changed-row count.
	 */
	public int updateMenuItemLanguage(MenuItemLanguage mil) {
		ContentValues cv = new ContentValues();
		cv.put(MIL_ADMIN_USER_ID, mil.getAdminUserId());
		cv.put(MIL_APP_LANGUAGE_ID, mil.getAppLanguageId());
		cv.put(MIL_MENU_ITEM_ID, mil.getMenuItemId());
		cv.put(MIL_NAME, mil.getName());
		cv.put(MIL_DESCRIPTION, mil.getDescription());
		cv.put(MIL_IS_LANG_COMPLETED, mil.getIsLangCompleted());
		cv.put(MIL_LAST_UPDATED_DATE_TIME, mil.getLastUpdatedDateTime());
		return db.update(TABLE_MENU_ITEM_LANGUAGE, cv,
				MIL_MENU_ITEM_ID + " = ? AND " + MIL_APP_LANGUAGE_ID + " = ?",
				new String[] { String.valueOf(mil.getMenuItemId()),
						String.valueOf(mil.getAppLanguageId()) });
	}

	/**
	 * Removes the item's text in every language at once.
	 */
	public void deleteMenuItemLanguage(int menuItemId) {
		db.delete(TABLE_MENU_ITEM_LANGUAGE, MIL_MENU_ITEM_ID + " = ?",
				new String[] { String.valueOf(menuItemId) });
	}

	/**
	 * =================================================================
	 * Menu Item Meta Data Table
	 * =================================================================
	 */

	public MenuItemMetaData getMenuItemMetaDataById(int menuItemId) {
		// Returns image metadata for one menu item, or null; position 2 is restaurantId and 3 the
		// highlight image, following the projection order rather than the constant declaration
		// order.
		Cursor c = db.query(true, TABLE_MENU_ITEM_META_DATA, new String[] {
				MIMD_MENU_ITEM_ID, MIMD_NORMAL_IMAGE, MIMD_RESTAURANT_ID,
				MIMD_HIGHLIGHT_IMAGE, MIMD_LAST_UPDATED_DATE_TIME },
				MIMD_MENU_ITEM_ID + " = " + menuItemId, null, null, null,
				null, null);
		c.moveToFirst();
		MenuItemMetaData data = null;
		if (c.isFirst()) {
			String normalImage = c.getString(1);
			int restaurantId = c.getInt(2);
			String highLightImage = c.getString(3);
			String lastUpdatedDateTime = c.getString(4);
			data = new MenuItemMetaData(menuItemId, normalImage, restaurantId,
					highLightImage, lastUpdatedDateTime);
			c.close();
		} else {
			c.close();
		}
		return data;
	}
	
	/**
	 * Keyed on menuItemId, matching the update and delete below.
	 */
	public boolean isMenuItemMetaDataExist(MenuItemMetaData mimd) {
		boolean exists = true;
		Cursor c = db.query(true, TABLE_MENU_ITEM_META_DATA, new String[] {
				MIMD_MENU_ITEM_ID, MIMD_NORMAL_IMAGE, MIMD_RESTAURANT_ID,
				MIMD_HIGHLIGHT_IMAGE, MIMD_LAST_UPDATED_DATE_TIME },
				MIMD_MENU_ITEM_ID + " = " + mimd.getMenuItemId(), null, null, null,
				null, null);
		c.moveToFirst();
		if (c.isFirst()) {
			c.close();
		} else {
			exists = false;
			c.close();
		}
		return exists;
	}

	/**
	 * Inserts all five metadata columns with no existence check.
	 */
	public void insertMenuItemMetaData(MenuItemMetaData mimd) {
		ContentValues cv = new ContentValues();
		cv.put(MIMD_MENU_ITEM_ID, mimd.getMenuItemId());
		cv.put(MIMD_NORMAL_IMAGE, mimd.getNormalImage());
		cv.put(MIMD_RESTAURANT_ID, mimd.getRestaurantId());
		cv.put(MIMD_HIGHLIGHT_IMAGE, mimd.getHighlightImage());
		cv.put(MIMD_LAST_UPDATED_DATE_TIME, mimd.getLastUpdatedDateTime());
		db.insert(TABLE_MENU_ITEM_META_DATA, null, cv);
	}

	/**
	 * Rewrites the metadata row for the item and returns the changed-row count.
	 */
	public int updateMenuItemMetaData(MenuItemMetaData mimd) {
		ContentValues cv = new ContentValues();
		cv.put(MIMD_MENU_ITEM_ID, mimd.getMenuItemId());
		cv.put(MIMD_NORMAL_IMAGE, mimd.getNormalImage());
		cv.put(MIMD_RESTAURANT_ID, mimd.getRestaurantId());
		cv.put(MIMD_HIGHLIGHT_IMAGE, mimd.getHighlightImage());
		cv.put(MIMD_LAST_UPDATED_DATE_TIME, mimd.getLastUpdatedDateTime());
		return db.update(TABLE_MENU_ITEM_META_DATA, cv, MIMD_MENU_ITEM_ID + " = ?",
				new String[] { String.valueOf(mimd.getMenuItemId()) });
	}

	/**
	 * Deletes the metadata row or rows for the item.
	 */
	public void deleteMenuItemMetaData(MenuItemMetaData mimd) {
		db.delete(TABLE_MENU_ITEM_META_DATA, MIMD_MENU_ITEM_ID + " = ?",
				new String[] { String.valueOf(mimd.getMenuItemId()) });
	}

	/**
	 * =================================================================
	 * Order Detail Table
	 * =================================================================
	 */

	public ArrayList<OrderDetails> getListOrderDetails() {
		// Reads every order-detail row; the twenty columns are read by position 0 to 19, and
		// restaurantId, last in the projection, is passed first to the OrderDetails constructor.
		Cursor c = db.query(true, TABLE_ORDER_DETAILS, new String[] {
				OD_IS_UP_SELL, OD_ADDED_TIME, OD_IS_SAVED_ORDER,
				OD_IS_PREVIOUS_ORDER, OD_PRICING_FORMAT, OD_OFFER_ID,
				OD_SUB_MENU_ITEM_ID, OD_SUB_ITEMS, OD_CATEGORY_ID, OD_ORDER_ID,
				OD_ORDER_DETAIL_ID, OD_ITEM_ID, OD_PRICE, OD_QUANTITY,
				OD_PROMOTION_TYPE, OD_DISCOUNT, OD_FREE_ITEM_ID,
				OD_FREE_FROM_ITEM_ID, OD_NOTE, OD_RESTAURANT_ID }, null, null,
				null, null, null, null);
		c.moveToFirst();
		ArrayList<OrderDetails> list = new ArrayList<OrderDetails>();
		while (!c.isAfterLast()) {
			int isUpSell = c.getInt(0);
			String addedTime = c.getString(1);
			int isSavedOrder = c.getInt(2);
			int isPreviousOrder = c.getInt(3);
			int pricingFormat = c.getInt(4);
			int offerId = c.getInt(5);
			int subMenuItemId = c.getInt(6);
			String subItems = c.getString(7);
			int categoryId = c.getInt(8);
			int orderId = c.getInt(9);
			int orderDetailId = c.getInt(10);
			int itemId = c.getInt(11);
			float price = c.getFloat(12);
			int quantity = c.getInt(13);
			String promotionType = c.getString(14);
			int discount = c.getInt(15);
			int freeItemId = c.getInt(16);
			int freeFromItemId = c.getInt(17);
			String note = c.getString(18);
			int restaurantId = c.getInt(19);
			OrderDetails od = new OrderDetails(restaurantId, isUpSell,
					addedTime, isSavedOrder, isPreviousOrder, pricingFormat,
					offerId, subMenuItemId, subItems, categoryId, orderId,
					orderDetailId, itemId, price, quantity, promotionType,
					discount, freeItemId, freeFromItemId, note);
			list.add(od);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Same read limited to one restaurant; restaurantId comes from the parameter, so column 19 is
	 * not read.
	 */
	public ArrayList<OrderDetails> getOrderDetailsByRestaurantId(int restaurantId) {
		Cursor c = db.query(true, TABLE_ORDER_DETAILS, new String[] {
				OD_IS_UP_SELL, OD_ADDED_TIME, OD_IS_SAVED_ORDER,
				OD_IS_PREVIOUS_ORDER, OD_PRICING_FORMAT, OD_OFFER_ID,
				OD_SUB_MENU_ITEM_ID, OD_SUB_ITEMS, OD_CATEGORY_ID, OD_ORDER_ID,
				OD_ORDER_DETAIL_ID, OD_ITEM_ID, OD_PRICE, OD_QUANTITY,
				OD_PROMOTION_TYPE, OD_DISCOUNT, OD_FREE_ITEM_ID,
				OD_FREE_FROM_ITEM_ID, OD_NOTE, OD_RESTAURANT_ID }, OD_RESTAURANT_ID + " = " + restaurantId,
				null, null, null, null, null);
		c.moveToFirst();
		ArrayList<OrderDetails> list = new ArrayList<OrderDetails>();
		while (!c.isAfterLast()) {
			int isUpSell = c.getInt(0);
			String addedTime = c.getString(1);
			int isSavedOrder = c.getInt(2);
			int isPreviousOrder = c.getInt(3);
			int pricingFormat = c.getInt(4);
			int offerId = c.getInt(5);
			int subMenuItemId = c.getInt(6);
			String subItems = c.getString(7);
			int categoryId = c.getInt(8);
			int orderId = c.getInt(9);
			int orderDetailId = c.getInt(10);
			int itemId = c.getInt(11);
			float price = c.getFloat(12);
			int quantity = c.getInt(13);
			String promotionType = c.getString(14);
			int discount = c.getInt(15);
			int freeItemId = c.getInt(16);
			int freeFromItemId = c.getInt(17);
			String note = c.getString(18);
			OrderDetails od = new OrderDetails(restaurantId, isUpSell,
					addedTime, isSavedOrder, isPreviousOrder, pricingFormat,
					offerId, subMenuItemId, subItems, categoryId, orderId,
					orderDetailId, itemId, price, quantity, promotionType,
					discount, freeItemId, freeFromItemId, note);
			list.add(od);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Returns the row with that orderDetailId, or null; the id passed in is reused instead of
	 * reading column 10.
	 */
	public OrderDetails getOrderDetailsById(int orderDetailId) {
		Cursor c = db.query(true, TABLE_ORDER_DETAILS, new String[] {
				OD_IS_UP_SELL, OD_ADDED_TIME, OD_IS_SAVED_ORDER,
				OD_IS_PREVIOUS_ORDER, OD_PRICING_FORMAT, OD_OFFER_ID,
				OD_SUB_MENU_ITEM_ID, OD_SUB_ITEMS, OD_CATEGORY_ID, OD_ORDER_ID,
				OD_ORDER_DETAIL_ID, OD_ITEM_ID, OD_PRICE, OD_QUANTITY,
				OD_PROMOTION_TYPE, OD_DISCOUNT, OD_FREE_ITEM_ID,
				OD_FREE_FROM_ITEM_ID, OD_NOTE, OD_RESTAURANT_ID },
				OD_ORDER_DETAIL_ID + " = " + orderDetailId, null, null, null,
				null, null);
		c.moveToFirst();
		OrderDetails details = null;
		if (c.isFirst()) {
			int isUpSell = c.getInt(0);
			String addedTime = c.getString(1);
			int isSavedOrder = c.getInt(2);
			int isPreviousOrder = c.getInt(3);
			int pricingFormat = c.getInt(4);
			int offerId = c.getInt(5);
			int subMenuItemId = c.getInt(6);
			String subItems = c.getString(7);
			int categoryId = c.getInt(8);
			int orderId = c.getInt(9);
			int itemId = c.getInt(11);
			float price = c.getFloat(12);
			int quantity = c.getInt(13);
			String promotionType = c.getString(14);
			int discount = c.getInt(15);
			int freeItemId = c.getInt(16);
			int freeFromItemId = c.getInt(17);
			String note = c.getString(18);
			int restaurantId = c.getInt(19);
			details = new OrderDetails(restaurantId, isUpSell, addedTime,
					isSavedOrder, isPreviousOrder, pricingFormat, offerId,
					subMenuItemId, subItems, categoryId, orderId, orderDetailId,
					itemId, price, quantity, promotionType, discount,
					freeItemId, freeFromItemId, note);
			c.close();
		} else {
			c.close();
		}
		return details;
	}

	/**
	 * Finds the first row for an item whose promotionType is not 'collection' and whose categoryId
	 * is 0. With no ORDER BY, which of several such rows is returned is left to SQLite.
	 */
	public OrderDetails getOrderDetailsByItemId(int itemId) {
		// NOT LIKE on a NULL promotionType yields NULL, so rows with no promotion type are
		// excluded along with 'collection' ones, and LIKE also matches 'Collection' because it is
		// case-insensitive for ASCII.
		Cursor c = db.query(true, TABLE_ORDER_DETAILS, new String[] {
				OD_IS_UP_SELL, OD_ADDED_TIME, OD_IS_SAVED_ORDER,
				OD_IS_PREVIOUS_ORDER, OD_PRICING_FORMAT, OD_OFFER_ID,
				OD_SUB_MENU_ITEM_ID, OD_SUB_ITEMS, OD_CATEGORY_ID, OD_ORDER_ID,
				OD_ORDER_DETAIL_ID, OD_ITEM_ID, OD_PRICE, OD_QUANTITY,
				OD_PROMOTION_TYPE, OD_DISCOUNT, OD_FREE_ITEM_ID,
				OD_FREE_FROM_ITEM_ID, OD_NOTE, OD_RESTAURANT_ID },
				OD_ITEM_ID + " = " + itemId
						+ " AND " + OD_PROMOTION_TYPE + " NOT LIKE 'collection'"
						+ " AND " + OD_CATEGORY_ID + " = 0", null, null, null,
				null, null);
		c.moveToFirst();
		OrderDetails details = null;
		if (c.isFirst()) {
			int isUpSell = c.getInt(0);
			String addedTime = c.getString(1);
			int isSavedOrder = c.getInt(2);
			int isPreviousOrder = c.getInt(3);
			int pricingFormat = c.getInt(4);
			int offerId = c.getInt(5);
			int subMenuItemId = c.getInt(6);
			String subItems = c.getString(7);
			int categoryId = c.getInt(8);
			int orderId = c.getInt(9);
			int orderDetailId = c.getInt(10);
			float price = c.getFloat(12);
			int quantity = c.getInt(13);
			String promotionType = c.getString(14);
			int discount = c.getInt(15);
			int freeItemId = c.getInt(16);
			int freeFromItemId = c.getInt(17);
			String note = c.getString(18);
			int restaurantId = c.getInt(19);
			details = new OrderDetails(restaurantId, isUpSell, addedTime,
					isSavedOrder, isPreviousOrder, pricingFormat,
					offerId, subMenuItemId, subItems, categoryId, orderId,
					orderDetailId, itemId, price, quantity, promotionType,
					discount, freeItemId, freeFromItemId, note);
			c.close();
		} else {
			c.close();
		}
		return details;
	}

	/**
	 * Same filter as the one-argument overload plus an exact addedTime match bound as a parameter,
	 * which picks out one line when the same item was added at different times.
	 */
	public OrderDetails getOrderDetailsByItemId(int itemId, String addedTime) {
		Cursor c = db.query(true, TABLE_ORDER_DETAILS, new String[] {
				OD_IS_UP_SELL, OD_ADDED_TIME, OD_IS_SAVED_ORDER,
				OD_IS_PREVIOUS_ORDER, OD_PRICING_FORMAT, OD_OFFER_ID,
				OD_SUB_MENU_ITEM_ID, OD_SUB_ITEMS, OD_CATEGORY_ID, OD_ORDER_ID,
				OD_ORDER_DETAIL_ID, OD_ITEM_ID, OD_PRICE, OD_QUANTITY,
				OD_PROMOTION_TYPE, OD_DISCOUNT, OD_FREE_ITEM_ID,
				OD_FREE_FROM_ITEM_ID, OD_NOTE, OD_RESTAURANT_ID }, OD_ITEM_ID
				+ " = " + itemId + " AND " + OD_PROMOTION_TYPE
				+ " NOT LIKE 'collection'"
				+ " AND " + OD_CATEGORY_ID + " = 0 AND " + OD_ADDED_TIME + " = ?",
				new String[] { String.valueOf(addedTime) }, null, null,
				null, null);
		c.moveToFirst();
		OrderDetails details = null;
		if (c.isFirst()) {
			int isUpSell = c.getInt(0);
			int isSavedOrder = c.getInt(2);
			int isPreviousOrder = c.getInt(3);
			int pricingFormat = c.getInt(4);
			int offerId = c.getInt(5);
			int subMenuItemId = c.getInt(6);
			String subItems = c.getString(7);
			int categoryId = c.getInt(8);
			int orderId = c.getInt(9);
			int orderDetailId = c.getInt(10);
			float price = c.getFloat(12);
			int quantity = c.getInt(13);
			String promotionType = c.getString(14);
			int discount = c.getInt(15);
			int freeItemId = c.getInt(16);
			int freeFromItemId = c.getInt(17);
			String note = c.getString(18);
			int restaurantId = c.getInt(19);
			details = new OrderDetails(restaurantId, isUpSell, addedTime,
					isSavedOrder, isPreviousOrder, pricingFormat,
					offerId, subMenuItemId, subItems, categoryId, orderId,
					orderDetailId, itemId, price, quantity, promotionType,
					discount, freeItemId, freeFromItemId, note);
			c.close();
		} else {
			c.close();
		}
		return details;
	}

	/**
	 * Looks for an existing line equal to od on ten fields, so it can be merged rather than
	 * inserted again. Quantity, price, note, orderId, orderDetailId, saved and previous flags,
	 * subMenuItemId and freeFromItemId are not compared; two lines differing only in quantity,
	 * such as 1 and 3, match.
	 */
	public OrderDetails getExistOrderDetail(OrderDetails od) {
		// addedTime, subItems and promotionType are bound and compared with LIKE, so they match
		// case-insensitively for ASCII and any % or _ inside a value acts as a wildcard; the
		// numeric fields are written into the SQL text and compared with =.
		Cursor c = db.query(true, TABLE_ORDER_DETAILS, new String[] {
				OD_IS_UP_SELL, OD_ADDED_TIME, OD_IS_SAVED_ORDER,
				OD_IS_PREVIOUS_ORDER, OD_PRICING_FORMAT, OD_OFFER_ID,
				OD_SUB_MENU_ITEM_ID, OD_SUB_ITEMS, OD_CATEGORY_ID, OD_ORDER_ID,
				OD_ORDER_DETAIL_ID, OD_ITEM_ID, OD_PRICE, OD_QUANTITY,
				OD_PROMOTION_TYPE, OD_DISCOUNT, OD_FREE_ITEM_ID,
				OD_FREE_FROM_ITEM_ID, OD_NOTE, OD_RESTAURANT_ID }, OD_IS_UP_SELL
				+ " = " + od.getIsUpSell() + " AND " + OD_ADDED_TIME + " LIKE ? AND "
				+ OD_PRICING_FORMAT + " = " + od.getPricingFormat() + " AND "
				+ OD_OFFER_ID + " = " + od.getOfferId() + " AND "
				+ OD_SUB_ITEMS + " LIKE ? AND "
				+ OD_CATEGORY_ID + " = " + od.getCategoryId() + " AND "
				+ OD_ITEM_ID + " = " + od.getItemId() + " AND "
				+ OD_PROMOTION_TYPE + " LIKE ? AND "
				+ OD_DISCOUNT + " = " + od.getDiscount() + " AND "
				+ OD_FREE_ITEM_ID + " = " + od.getFreeItemId() + " AND "
				+ OD_RESTAURANT_ID + " = " + od.getRestaurantId(),
				new String[] { String.valueOf(od.getAddedTime()),
						String.valueOf(od.getSubItems()),
						String.valueOf(od.getPromotionType()) },
				null, null, null, null);
		c.moveToFirst();
		OrderDetails details = null;
		if (c.isFirst()) {
			int isUpSell = c.getInt(0);
			String addedTime = c.getString(1);
			int isSavedOrder = c.getInt(2);
			int isPreviousOrder = c.getInt(3);
			int pricingFormat = c.getInt(4);
			int offerId = c.getInt(5);
			int subMenuItemId = c.getInt(6);
			String subItems = c.getString(7);
			int categoryId = c.getInt(8);
			int orderId = c.getInt(9);
			int orderDetailId = c.getInt(10);
			int itemId = c.getInt(11);
			float price = c.getFloat(12);
			int quantity = c.getInt(13);
			String promotionType = c.getString(14);
			int discount = c.getInt(15);
			int freeItemId = c.getInt(16);
			int freeFromItemId = c.getInt(17);
			String note = c.getString(18);
			int restaurantId = c.getInt(19);
			details = new OrderDetails(restaurantId, isUpSell, addedTime,
					isSavedOrder, isPreviousOrder, pricingFormat,
					offerId, subMenuItemId, subItems, categoryId, orderId,
					orderDetailId, itemId, price, quantity, promotionType,
					discount, freeItemId, freeFromItemId, note);
			c.close();
		} else {
			c.close();
		}
		return details;
	}
	
	/**
	 * OD_ORDER_DETAIL_ID is not written, so the table definition supplies it; updateOrderDetail
	 * and deleteOrderDetail later need that value on the object to find the row.
	 */
	public void insertOrderDetail(OrderDetails od) {
		ContentValues cv = new ContentValues();
		cv.put(OD_RESTAURANT_ID, od.getRestaurantId());
		cv.put(OD_IS_UP_SELL, od.getIsUpSell());
		cv.put(OD_ADDED_TIME, od.getAddedTime());
		cv.put(OD_IS_SAVED_ORDER, od.getIsSavedOrder());
		cv.put(OD_IS_PREVIOUS_ORDER, od.getIsPreviousOrder());
		cv.put(OD_PRICING_FORMAT, od.getPricingFormat());
		cv.put(OD_OFFER_ID, od.getOfferId());
		cv.put(OD_SUB_MENU_ITEM_ID, od.getSubMenuItemId());
		cv.put(OD_SUB_ITEMS, od.getSubItems());
		cv.put(OD_CATEGORY_ID, od.getCategoryId());
		cv.put(OD_ORDER_ID, od.getOrderId());
		cv.put(OD_ITEM_ID, od.getItemId());
		cv.put(OD_PRICE, od.getPrice());
		cv.put(OD_QUANTITY, od.getQuantity());
		cv.put(OD_PROMOTION_TYPE, od.getPromotionType());
		cv.put(OD_DISCOUNT, od.getDiscount());
		cv.put(OD_FREE_ITEM_ID, od.getFreeItemId());
		cv.put(OD_FREE_FROM_ITEM_ID, od.getFreeFromItemId());
		cv.put(OD_NOTE, od.getNote());
		db.insert(TABLE_ORDER_DETAILS, null, cv);
	}

	/**
	 * Keyed on orderDetailId, writing every column including that id; returns the number of rows
	 * changed, 0 when the object's id has no row.
	 */
	public int updateOrderDetail(OrderDetails od) {
		ContentValues cv = new ContentValues();
		cv.put(OD_RESTAURANT_ID, od.getRestaurantId());
		cv.put(OD_IS_UP_SELL, od.getIsUpSell());
		cv.put(OD_ADDED_TIME, od.getAddedTime());
		cv.put(OD_IS_SAVED_ORDER, od.getIsSavedOrder());
		cv.put(OD_IS_PREVIOUS_ORDER, od.getIsPreviousOrder());
		cv.put(OD_PRICING_FORMAT, od.getPricingFormat());
		cv.put(OD_OFFER_ID, od.getOfferId());
		cv.put(OD_SUB_MENU_ITEM_ID, od.getSubMenuItemId());
		cv.put(OD_SUB_ITEMS, od.getSubItems());
		cv.put(OD_CATEGORY_ID, od.getCategoryId());
		cv.put(OD_ORDER_ID, od.getOrderId());
		cv.put(OD_ORDER_DETAIL_ID, od.getOrderDetailId());
		cv.put(OD_ITEM_ID, od.getItemId());
		cv.put(OD_PRICE, od.getPrice());
		cv.put(OD_QUANTITY, od.getQuantity());
		cv.put(OD_PROMOTION_TYPE, od.getPromotionType());
		cv.put(OD_DISCOUNT, od.getDiscount());
		cv.put(OD_FREE_ITEM_ID, od.getFreeItemId());
		cv.put(OD_FREE_FROM_ITEM_ID, od.getFreeFromItemId());
		cv.put(OD_NOTE, od.getNote());
		return db.update(TABLE_ORDER_DETAILS, cv, OD_ORDER_DETAIL_ID + " = ?",
				new String[] { String.valueOf(od.getOrderDetailId()) });
	}

	/**
	 * Removes the single line identified by orderDetailId.
	 */
	public void deleteOrderDetail(OrderDetails od) {
		db.delete(TABLE_ORDER_DETAILS, OD_ORDER_DETAIL_ID + " = ?",
				new String[] { String.valueOf(od.getOrderDetailId()) });
	}

	/**
	 * Returns how many lines were removed for the restaurant, so callers can tell whether any
	 * existed.
	 */
	public int deleteOrderDetailsByRestaurantId(int restaurantId) {
		return db.delete(TABLE_ORDER_DETAILS, OD_RESTAURANT_ID + " = ?",
				new String[] { String.valueOf(restaurantId) });
	}

	/**
	 * Clears every order line for every restaurant.
	 */
	public void deleteAllOrderDetails() {
		db.delete(TABLE_ORDER_DETAILS, null, null);
	}

	/**
	 * =================================================================
	 * Upsell Table
	 * =================================================================
	 */

	public ArrayList<UpSell> getListUpSell() {
		// Returns every up-sell row in all restaurants, with no filtering against the order lines.
		Cursor c = db.query(true, TABLE_UP_SELL, new String[] { US_UP_SELL_ID,
				US_UP_SELL_OPTION, US_UP_SELL_ITEM_ID, US_RESTAURANT_ID,
				US_UP_SELL_PRICE }, null, null, null, null, null, null);
		c.moveToFirst();
		ArrayList<UpSell> list = new ArrayList<UpSell>();
		while (!c.isAfterLast()) {
			int upSellId = c.getInt(0);
			String upSellOption = c.getString(1);
			int upSellItemId = c.getInt(2);
			int restaurantId = c.getInt(3);
			float upSellPrice = c.getFloat(4);
			UpSell us = new UpSell(upSellId, upSellOption, upSellItemId,
					restaurantId, upSellPrice);
			list.add(us);
			c.moveToNext();
		}
		c.close();
		return list;
	}
	
	/**
	 * Checks order-detail rows, not the up-sell table: true when any line has isUpSell 1 and the
	 * given item id, in any restaurant.
	 */
	public boolean isUpSellExistInMyOrder(int upSellItemId) {
		boolean rs = false;
		// The projection leaves out OD_RESTAURANT_ID; only whether a row exists is used, so the
		// columns selected make no difference to the result.
		Cursor c = db.query(true, TABLE_ORDER_DETAILS, new String[] {
				OD_IS_UP_SELL, OD_ADDED_TIME, OD_IS_SAVED_ORDER,
				OD_IS_PREVIOUS_ORDER, OD_PRICING_FORMAT, OD_OFFER_ID,
				OD_SUB_MENU_ITEM_ID, OD_SUB_ITEMS, OD_CATEGORY_ID, OD_ORDER_ID,
				OD_ORDER_DETAIL_ID, OD_ITEM_ID, OD_PRICE, OD_QUANTITY,
				OD_PROMOTION_TYPE, OD_DISCOUNT, OD_FREE_ITEM_ID,
				OD_FREE_FROM_ITEM_ID, OD_NOTE }, OD_IS_UP_SELL
				+ " = 1 AND " + OD_ITEM_ID + " = " + upSellItemId, null, null, null,
				null, null);
		c.moveToFirst();
		if (c.isFirst()) {
			rs = true;
		}
		c.close();
		return rs;
	}

	/**
	 * Returns one restaurant's up-sells but drops those whose item already sits in the
	 * order-detail table as an up-sell line. With up-sell items 40 and 41 and an order line for 40
	 * with isUpSell 1, only the up-sell for 41 is returned.
	 */
	public ArrayList<UpSell> getListUpSellByRestaurantId(int restaurantId) {
		Cursor c = db.query(true, TABLE_UP_SELL, new String[] { US_UP_SELL_ID,
				US_UP_SELL_OPTION, US_UP_SELL_ITEM_ID, US_RESTAURANT_ID,
				US_UP_SELL_PRICE }, US_RESTAURANT_ID + " = " + restaurantId,
				null, null, null, null, null);
		c.moveToFirst();
		ArrayList<UpSell> list = new ArrayList<UpSell>();
		while (!c.isAfterLast()) {
			int upSellId = c.getInt(0);
			String upSellOption = c.getString(1);
			int upSellItemId = c.getInt(2);
			float upSellPrice = c.getFloat(4);
			UpSell us = new UpSell(upSellId, upSellOption, upSellItemId,
					restaurantId, upSellPrice);
			// Runs one extra query per up-sell row while the outer cursor is still open; that
			// lookup is not limited to this restaurant.
			if (!isUpSellExistInMyOrder(us.getUpSellItemId())) {
				list.add(us);
			}
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Returns the up-sell with that id, or null.
	 */
	public UpSell getUpSellById(int upSellId) {
		Cursor c = db.query(true, TABLE_UP_SELL, new String[] { US_UP_SELL_ID,
				US_UP_SELL_OPTION, US_UP_SELL_ITEM_ID, US_RESTAURANT_ID,
				US_UP_SELL_PRICE }, US_UP_SELL_ID + " = " + upSellId, null,
				null, null, null, null);
		c.moveToFirst();
		UpSell us = null;
		if (c.isFirst()) {
			String upSellOption = c.getString(1);
			int upSellItemId = c.getInt(2);
			int restaurantId = c.getInt(3);
			float upSellPrice = c.getFloat(4);
			us = new UpSell(upSellId, upSellOption, upSellItemId, restaurantId,
					upSellPrice);
			c.close();
		} else {
			c.close();
		}
		return us;
	}

	/**
	 * Returns the first up-sell for the item id, or null; with several up-sells sharing an item,
	 * which one is returned is left to SQLite.
	 */
	public UpSell getUpSellByItemId(int upSellItemId) {
		Cursor c = db.query(true, TABLE_UP_SELL, new String[] { US_UP_SELL_ID,
				US_UP_SELL_OPTION, US_UP_SELL_ITEM_ID, US_RESTAURANT_ID,
				US_UP_SELL_PRICE }, US_UP_SELL_ITEM_ID + " = " + upSellItemId,
				null, null, null, null, null);
		c.moveToFirst();
		UpSell us = null;
		if (c.isFirst()) {
			int upSellId = c.getInt(0);
			String upSellOption = c.getString(1);
			int restaurantId = c.getInt(3);
			float upSellPrice = c.getFloat(4);
			us = new UpSell(upSellId, upSellOption, upSellItemId, restaurantId,
					upSellPrice);
			c.close();
		} else {
			c.close();
		}
		return us;
	}

	/**
	 * US_UP_SELL_ID is not written, so the table definition supplies it.
	 */
	public void insertUpSell(UpSell us) {
		ContentValues cv = new ContentValues();
		cv.put(US_UP_SELL_OPTION, us.getUpSellOption());
		cv.put(US_UP_SELL_ITEM_ID, us.getUpSellItemId());
		cv.put(US_RESTAURANT_ID, us.getRestaurantId());
		cv.put(US_UP_SELL_PRICE, us.getUpSellPrice());
		db.insert(TABLE_UP_SELL, null, cv);
	}

	/**
	 * Keyed on UpSellId and returns the changed-row count.
	 */
	public int updateUpSell(UpSell us) {
		ContentValues cv = new ContentValues();
		cv.put(US_UP_SELL_ID, us.getUpSellId());
		cv.put(US_UP_SELL_OPTION, us.getUpSellOption());
		cv.put(US_UP_SELL_ITEM_ID, us.getUpSellItemId());
		cv.put(US_RESTAURANT_ID, us.getRestaurantId());
		cv.put(US_UP_SELL_PRICE, us.getUpSellPrice());
		return db.update(TABLE_UP_SELL, cv, US_UP_SELL_ID + " = ?",
				new String[] { String.valueOf(us.getUpSellId()) });
	}

	/**
	 * Deletes the up-sell with the object's id.
	 */
	public void deleteUpSell(UpSell us) {
		db.delete(TABLE_UP_SELL, US_UP_SELL_ID + " = ?",
				new String[] { String.valueOf(us.getUpSellId()) });
	}

	/**
	 * Removes every up-sell of the restaurant.
	 */
	public void deleteUpSellByRestaurantId(int restaurantId) {
		db.delete(TABLE_UP_SELL, US_RESTAURANT_ID + " = ?",
				new String[] { String.valueOf(restaurantId) });
	}

	/**
	 * =================================================================
	 * Payment Method Table
	 * =================================================================
	 */

	public ArrayList<PaymentMethod> getListPaymentMethods() {

		// Returns all stored payment methods; ids are strings.
		Cursor c = db.query(true, TABLE_PAYMENT_METHOD, new String[] { PM_ID,
				PM_NAME }, null, null, null, null, null, null);
		c.moveToFirst();
		ArrayList<PaymentMethod> list = new ArrayList<PaymentMethod>();
		while (!c.isAfterLast()) {
			String id = c.getString(0);
			String name = c.getString(1);
			PaymentMethod pm = new PaymentMethod(id, name);
			list.add(pm);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	// PM_ID = "nganluong"
	public ArrayList<PaymentMethod> getListPMForPurchusingCredit() {

		// Uses a fixed id literal in the SQL text, so the list holds at most the rows stored under
		// that one id, or is empty when it is not stored.
		Cursor c = db.query(true, TABLE_PAYMENT_METHOD, new String[] { PM_ID,
				PM_NAME }, PM_ID + " = 'nganluong'", null, null, null, null,
				null);
		c.moveToFirst();
		ArrayList<PaymentMethod> list = new ArrayList<PaymentMethod>();
		while (!c.isAfterLast()) {
			String id = c.getString(0);
			String name = c.getString(1);
			PaymentMethod pm = new PaymentMethod(id, name);
			list.add(pm);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Returns the first method matching id, or null. Because of LIKE the match is case-insensitive
	 * for ASCII and % or _ in the id act as wildcards; the object keeps the caller's id rather
	 * than the stored spelling.
	 */
	public PaymentMethod getPaymentMethodById(String id) {

		Cursor c = db.query(true, TABLE_PAYMENT_METHOD, new String[] { PM_ID,
				PM_NAME }, PM_ID + " LIKE ?",
				new String[] { String.valueOf(id) }, null, null,
				null, null);
		c.moveToFirst();
		PaymentMethod method = null;
		if (c.isFirst()) {
			String name = c.getString(1);
			method = new PaymentMethod(id, name);
			c.close();
		} else {
			c.close();
		}
		return method;
	}

	/**
	 * Inserts the id and name as given; deleteAllPaymentMethod is the only removal, so reloading
	 * the list without clearing it first adds repeated rows.
	 */
	public void insertPaymentMethod(PaymentMethod pm) {
		ContentValues cv = new ContentValues();
		cv.put(PM_ID, pm.getId());
		cv.put(PM_NAME, pm.getName());
		db.insert(TABLE_PAYMENT_METHOD, null, cv);
	}

	/**
	 * Empties the payment method table.
	 */
	public void deleteAllPaymentMethod() {
		db.delete(TABLE_PAYMENT_METHOD, null, null);
	}

	/**
	 * =================================================================
	 * Districts Table
	 * =================================================================
	 */

	public ArrayList<District> getListDistricts() {

		// Returns every district with no ordering.
		Cursor c = db.query(true, TABLE_DISTRICTS, new String[] { DT_ID,
				DT_NAME }, null, null, null, null, null, null);
		c.moveToFirst();
		ArrayList<District> list = new ArrayList<District>();
		while (!c.isAfterLast()) {
			int id = c.getInt(0);
			String name = c.getString(1);
			District district = new District(id, name);
			list.add(district);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Returns the district with that id, or null; the object takes the id from the parameter.
	 */
	public District getDistrictById(int id) {

		Cursor c = db.query(true, TABLE_DISTRICTS, new String[] { DT_ID,
				DT_NAME }, DT_ID + " = " + id, null, null, null, null,
				null);
		c.moveToFirst();
		District district = null;
		if (c.isFirst()) {
			String name = c.getString(1);
			district = new District(id, name);
			c.close();
		} else {
			c.close();
		}
		return district;
	}

	/**
	 * Inserts with the district's own id, unlike the tables whose id column is left to the table
	 * definition.
	 */
	public void insertDistrict(District district) {
		ContentValues cv = new ContentValues();
		cv.put(DT_ID, district.getId());
		cv.put(DT_NAME, district.getName());
		db.insert(TABLE_DISTRICTS, null, cv);
	}

	/**
	 * Keyed on the district id and returns the changed-row count.
	 */
	public int updateDistrict(District district) {
		ContentValues cv = new ContentValues();
		cv.put(DT_ID, district.getId());
		cv.put(DT_NAME, district.getName());
		return db.update(TABLE_DISTRICTS, cv, DT_ID + " = ?",
				new String[] { String.valueOf(district.getId()) });
	}

	/**
	 * Empties the district table.
	 */
	public void deleteAllDistricts() {
		db.delete(TABLE_DISTRICTS, null, null);
	}

	/**
	 * =================================================================
	 * Zone Fee Table
	 * =================================================================
	 */

	public ZoneFee getZoneFee(int fromZoneId, int toZoneId) {

		// Fee lookup for a directed pair: (3, 5) and (5, 3) are separate rows, and asking for a
		// pair that has no row returns null rather than a zero fee. The fee is read as a double.
		Cursor c = db.query(true, TABLE_ZONE_FEE, new String[] { ZF_ID,
				ZF_FROM_ZONE_ID, ZF_TO_ZONE_ID, ZF_FEE, ZF_COMMUNITY_ID },
				ZF_FROM_ZONE_ID + " = " + fromZoneId + " AND " + ZF_TO_ZONE_ID
						+ " = " + toZoneId, null, null, null, null, null);
		c.moveToFirst();
		ZoneFee fee = null;
		if (c.isFirst()) {
			int id = c.getInt(0);
			double feeAmount = c.getDouble(3);
			int communityId = c.getInt(4);
			fee = new ZoneFee(id, fromZoneId, toZoneId, feeAmount, communityId);
			c.close();
		} else {
			c.close();
		}
		return fee;
	}

	/**
	 * Uses the same from/to pair as updateZoneFee, so a true result means that update will change
	 * at least one row.
	 */
	public boolean isZoneFeeExist(ZoneFee zf) {
		boolean exists = true;
		Cursor c = db.query(true, TABLE_ZONE_FEE, new String[] { ZF_ID,
				ZF_FROM_ZONE_ID, ZF_TO_ZONE_ID, ZF_FEE, ZF_COMMUNITY_ID },
				ZF_FROM_ZONE_ID + " = " + zf.getFromZoneId() + " AND "
						+ ZF_TO_ZONE_ID + " = " + zf.getToZoneId(), null, null, null, null, null);
		c.moveToFirst();
		if (c.isFirst()) {
			c.close();
		} else {
			exists = false;
			c.close();
		}
		return exists;
	}

	/**
	 * Inserts with the object's own id and both zone ids; no duplicate check on the pair.
	 */
	public void insertZoneFee(ZoneFee zf) {
		ContentValues cv = new ContentValues();
		cv.put(ZF_ID, zf.getId());
		cv.put(ZF_FROM_ZONE_ID, zf.getFromZoneId());
		cv.put(ZF_TO_ZONE_ID, zf.getToZoneId());
		cv.put(ZF_FEE, zf.getFee());
		cv.put(ZF_COMMUNITY_ID, zf.getCommunityId());
		db.insert(TABLE_ZONE_FEE, null, cv);
	}

	/**
	 * Rewrites the row for the from/to pair, including its id, and returns the changed-row count.
	 */
	public int updateZoneFee(ZoneFee zf) {
		ContentValues cv = new ContentValues();
		cv.put(ZF_ID, zf.getId());
		cv.put(ZF_FROM_ZONE_ID, zf.getFromZoneId());
		cv.put(ZF_TO_ZONE_ID, zf.getToZoneId());
		cv.put(ZF_FEE, zf.getFee());
		cv.put(ZF_COMMUNITY_ID, zf.getCommunityId());
		return db.update(TABLE_ZONE_FEE, cv, ZF_FROM_ZONE_ID + " = ? AND "
				+ ZF_TO_ZONE_ID + " = ?", new String[] {
				String.valueOf(zf.getFromZoneId()),
				String.valueOf(zf.getToZoneId()) });
	}

	/**
	 * =================================================================
	 * HOTEL TABLE
	 * =================================================================
	 */

	public Hotel getHotelById(int id) {
		// Returns the hotel with that id, or null.
		Cursor c = db.query(true, TABLE_HOTEL, new String[] { HT_ID, HT_NAME },
				HT_ID + " = " + id, null, null, null, null, null);
		c.moveToFirst();
		Hotel hotel = null;
		if (c.isFirst()) {
			String name = c.getString(1);
			hotel = new Hotel(id, name);
			c.close();
		} else {
			c.close();
		}
		return hotel;
	}
	
	/**
	 * Keyed on the hotel id, like updateHotel.
	 */
	public boolean isHotelExist(Hotel ht) {
		boolean exists = true;
		Cursor c = db.query(true, TABLE_HOTEL, new String[] { HT_ID, HT_NAME },
				HT_ID + " = " + ht.getId(), null, null, null, null, null);
		c.moveToFirst();
		if (c.isFirst()) {
			c.close();
		} else {
			exists = false;
			c.close();
		}
		return exists;
	}

	/**
	 * Inserts the hotel with its own id.
	 */
	public void insertHotel(Hotel ht) {
		ContentValues cv = new ContentValues();
		cv.put(HT_ID, ht.getId());
		cv.put(HT_NAME, ht.getName());
		db.insert(TABLE_HOTEL, null, cv);
	}

	/**
	 * Keyed on the id and returns the changed-row count.
	 */
	public int updateHotel(Hotel ht) {
		ContentValues cv = new ContentValues();
		cv.put(HT_ID, ht.getId());
		cv.put(HT_NAME, ht.getName());
		return db.update(TABLE_HOTEL, cv, HT_ID + " = ?",
				new String[] { String.valueOf(ht.getId()) });
	}

	/**
	 * =================================================================
	 * Combo Category Table
	 * =================================================================
	 */

	private String[] ccCols = { CC_ID, CC_APP_LANGUAGE_ID, CC_DESCRIPTION,
			CC_IS_MULTI_CHOICE, CC_MENU_ITEM_ID, CC_RESTAURANT_ID };

	/**
	 * Returns the combo categories of one combo item and restaurant in the requested language; the
	 * category id is read as a string.
	 */
	public ArrayList<ComboCategory> getComboCategoryByMenuItemId(
			int menuItemId, int restaurantId, int appLanguageId) {
		ArrayList<ComboCategory> comboCats = new ArrayList<ComboCategory>();
		// Ids are written into the SQL text, and the language must match exactly on this first
		// pass.
		Cursor c = db.query(true, TABLE_COMBO_CATEGORY, ccCols, CC_MENU_ITEM_ID
				+ " = " + menuItemId + " AND " + CC_RESTAURANT_ID + " = "
				+ restaurantId + " AND " + CC_APP_LANGUAGE_ID + " = "
				+ appLanguageId, null, null, null, null, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String id = c.getString(0);
			String description = c.getString(2);
			int isMultiChoice = c.getInt(3);
			// The object takes appLanguageId, menuItemId and restaurantId from the parameters;
			// only id, description and the multi-choice flag come from the row.
			ComboCategory comboCategory = new ComboCategory(id, appLanguageId,
					description, isMultiChoice, menuItemId, restaurantId);
			comboCats.add(comboCategory);
			c.moveToNext();
		}
		c.close();
		// Empty result for the requested language triggers a second read under appLanguageId 0, so
		// a combo saved only in language 0 still appears for language 3, and those objects also
		// carry 3.
		if (comboCats.size() == 0) {
			c = db.query(true, TABLE_COMBO_CATEGORY, ccCols, CC_MENU_ITEM_ID
					+ " = " + menuItemId + " AND " + CC_RESTAURANT_ID + " = "
					+ restaurantId + " AND " + CC_APP_LANGUAGE_ID + " = 0",
					null, null, null, null, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String id = c.getString(0);
				String description = c.getString(2);
				int isMultiChoice = c.getInt(3);
				ComboCategory comboCategory = new ComboCategory(id, appLanguageId,
						description, isMultiChoice, menuItemId, restaurantId);
				comboCats.add(comboCategory);
				c.moveToNext();
			}
			c.close();
			return comboCats;
		} else {
			return comboCats;
		}
	}

	/**
	 * Inserts one category row as given, with the id supplied by the caller.
	 */
	public void insertComboCategory(ComboCategory cc) {
		ContentValues cv = new ContentValues();
		cv.put(CC_ID, cc.getId());
		cv.put(CC_APP_LANGUAGE_ID, cc.getAppLanguageId());
		cv.put(CC_DESCRIPTION, cc.getDescription());
		cv.put(CC_IS_MULTI_CHOICE, cc.getIsMultiChoice());
		cv.put(CC_MENU_ITEM_ID, cc.getMenuItemId());
		cv.put(CC_RESTAURANT_ID, cc.getRestaurantId());
		db.insert(TABLE_COMBO_CATEGORY, null, cv);
	}

	/**
	 * Removes one combo item's categories in every language for the restaurant.
	 */
	public void deleteComboCategoryByMenuItemId(int menuItemId, int restaurantId) {
		db.delete(TABLE_COMBO_CATEGORY, CC_MENU_ITEM_ID + " = ? AND "
				+ CC_RESTAURANT_ID + " = ?", new String[] {
				String.valueOf(menuItemId), String.valueOf(restaurantId) });
	}

	/**
	 * =================================================================
	 * Combo Builder Table
	 * =================================================================
	 */

	private String[] cbCols = { CB_ID, CB_COMBO_MENU_ITEM_ID,
			CB_COMBO_CATEGORY_ID, CB_MENU_ITEM_ID, CB_PRICE, CB_RESTAURANT_ID };

	/**
	 * Returns the options of one combo category within a combo item and restaurant; the string
	 * category id is bound as a parameter and the ints are concatenated. An empty list means the
	 * category has no options stored.
	 */
	public ArrayList<ComboBuilder> getComboBuilderByComboCategoryId(
			String comboCategoryId, int comboMenuItemId, int restaurantId) {
		ArrayList<ComboBuilder> comboBuilders = new ArrayList<ComboBuilder>();
		Cursor c = db.query(true, TABLE_COMBO_BUILDER, cbCols,
				CB_COMBO_MENU_ITEM_ID + " = " + comboMenuItemId + " AND "
						+ CB_RESTAURANT_ID + " = " + restaurantId + " AND "
						+ CB_COMBO_CATEGORY_ID + " = ?",
				new String[] { String.valueOf(comboCategoryId) }, null, null, null, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String id = c.getString(0);
			int menuItemId = c.getInt(3);
			double price = c.getDouble(4);
			ComboBuilder cb = new ComboBuilder(id, comboMenuItemId,
					comboCategoryId, menuItemId, price, restaurantId);
			comboBuilders.add(cb);
			c.moveToNext();
		}
		c.close();
		return comboBuilders;
	}

	/**
	 * Returns the builder row with that string id, or null; the object keeps the caller's id.
	 */
	public ComboBuilder getComboBuilderById(String id) {
		ComboBuilder cb = null;
		Cursor c = db.query(true, TABLE_COMBO_BUILDER, cbCols, CB_ID + " = ?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		c.moveToFirst();
		if (c.isFirst()) {
			int comboMenuItemId = c.getInt(1);
			String comboCategoryId = c.getString(2);
			int menuItemId = c.getInt(3);
			double price = c.getDouble(4);
			int restaurantId = c.getInt(5);
			cb = new ComboBuilder(id, comboMenuItemId, comboCategoryId,
					menuItemId, price, restaurantId);
		}
		c.close();
		return cb;
	}

	/**
	 * Inserts one builder option with its caller-supplied id; there is no duplicate check.
	 */
	public void insertComboBuilder(ComboBuilder cb) {
		ContentValues cv = new ContentValues();
		cv.put(CB_ID, cb.getId());
		cv.put(CB_COMBO_MENU_ITEM_ID, cb.getComboMenuItemId());
		cv.put(CB_COMBO_CATEGORY_ID, cb.getComboCategoryId());
		cv.put(CB_MENU_ITEM_ID, cb.getMenuItemId());
		cv.put(CB_PRICE, cb.getPrice());
		cv.put(CB_RESTAURANT_ID, cb.getRestaurantId());
		db.insert(TABLE_COMBO_BUILDER, null, cv);
	}

	/**
	 * Removes every combo builder option of the restaurant.
	 */
	public void deleteComboBuilderByRestaurantId(int restaurantId) {
		db.delete(TABLE_COMBO_BUILDER, CB_RESTAURANT_ID + " = ?",
				new String[] { String.valueOf(restaurantId) });
	}

	/**
	 * =================================================================
	 * Combo Order Table
	 * =================================================================
	 */

	private String[] cboCols = { CBO_COMBO_ITEM_ID, CBO_COMBO_CATEGORY_ID,
			CBO_COMBO_BUILDER_ID, CBO_MENU_ITEM_ID, CBO_ADDED_TIME,
			CBO_IN_ORDER };

	/**
	 * Returns the first combo order for the combo item, category and addedTime, or null; all three
	 * values are part of the key used by updateComboOrder.
	 */
	public ComboOrder getComboOrderByComboItemCategoryId(int comboItemId,
			String comboCategoryId, String addedTime) {
		ComboOrder comboOrder = null;
		Cursor c = db.query(true, TABLE_COMBO_ORDER, cboCols,
				CBO_COMBO_CATEGORY_ID + " = ? AND "
						+ CBO_COMBO_ITEM_ID + " = " + comboItemId + " AND "
						+ CBO_ADDED_TIME + " = ?",
				new String[] { String.valueOf(comboCategoryId),
						String.valueOf(addedTime) }, null,
				null, null, null);
		c.moveToFirst();
		if (c.isFirst()) {
			String comboBuilderId = c.getString(2);
			int menuItemId = c.getInt(3);
			int inOrder = c.getInt(5);
			comboOrder = new ComboOrder(comboItemId, comboCategoryId,
					comboBuilderId, menuItemId, addedTime, inOrder);
		}
		c.close();
		return comboOrder;
	}
	
	/**
	 * Returns every category's selection for one combo item saved under one addedTime.
	 */
	public ArrayList<ComboOrder> getComboOrdersByComboItemId(int comboItemId, String addedTime) {
		ArrayList<ComboOrder> comboOrders = new ArrayList<ComboOrder>();
		Cursor c = db.query(true, TABLE_COMBO_ORDER, cboCols,
				CBO_COMBO_ITEM_ID + " = " + comboItemId + " AND "
						+ CBO_ADDED_TIME + " = ?",
				new String[] { String.valueOf(addedTime) }, null,
				null, null, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String comboCategoryId = c.getString(1);
			String comboBuilderId = c.getString(2);
			int menuItemId = c.getInt(3);
			int inOrder = c.getInt(5);
			ComboOrder comboOrder = new ComboOrder(comboItemId, comboCategoryId,
					comboBuilderId, menuItemId, addedTime, inOrder);
			comboOrders.add(comboOrder);
			c.moveToNext();
		}
		c.close();
		return comboOrders;
	}

	/**
	 * Inserts one selection as given, with no duplicate check on the category, item and addedTime
	 * key.
	 */
	public void insertComboOrder(ComboOrder cbo) {
		ContentValues cv = new ContentValues();
		cv.put(CBO_COMBO_ITEM_ID, cbo.getComboItemId());
		cv.put(CBO_COMBO_CATEGORY_ID, cbo.getComboCategoryId());
		cv.put(CBO_COMBO_BUILDER_ID, cbo.getComboBuilderId());
		cv.put(CBO_MENU_ITEM_ID, cbo.getMenuItemId());
		cv.put(CBO_ADDED_TIME, cbo.getAddedTime());
		cv.put(CBO_IN_ORDER, cbo.getInOrder());
		db.insert(TABLE_COMBO_ORDER, null, cv);
	}

	/**
	 * Matches rows on the object's own category, combo item and addedTime, so those three columns
	 * are written back unchanged and only builder id, menu item id and inOrder actually change.
	 */
	public void updateComboOrder(ComboOrder cbo) {
		ContentValues cv = new ContentValues();
		cv.put(CBO_COMBO_ITEM_ID, cbo.getComboItemId());
		cv.put(CBO_COMBO_CATEGORY_ID, cbo.getComboCategoryId());
		cv.put(CBO_COMBO_BUILDER_ID, cbo.getComboBuilderId());
		cv.put(CBO_MENU_ITEM_ID, cbo.getMenuItemId());
		cv.put(CBO_ADDED_TIME, cbo.getAddedTime());
		cv.put(CBO_IN_ORDER, cbo.getInOrder());
		db.update(TABLE_COMBO_ORDER, cv, CBO_COMBO_CATEGORY_ID + " = ? AND "
				+ CBO_COMBO_ITEM_ID + " = ? AND "
				+ CBO_ADDED_TIME + " = ?", new String[] {
				cbo.getComboCategoryId(),
				String.valueOf(cbo.getComboItemId()), cbo.getAddedTime() });
	}

	// Matches combo orders that have not been added to an order yet (empty added time)
	public void updateComboOrderToOrder(ComboOrder cbo) {
		// Rewrites every column of the matching rows, including addedTime, so rows matched under
		// an empty addedTime end up under cbo's addedTime and then answer reads by that value.
		ContentValues cv = new ContentValues();
		cv.put(CBO_COMBO_ITEM_ID, cbo.getComboItemId());
		cv.put(CBO_COMBO_CATEGORY_ID, cbo.getComboCategoryId());
		cv.put(CBO_COMBO_BUILDER_ID, cbo.getComboBuilderId());
		cv.put(CBO_MENU_ITEM_ID, cbo.getMenuItemId());
		cv.put(CBO_ADDED_TIME, cbo.getAddedTime());
		cv.put(CBO_IN_ORDER, cbo.getInOrder());
		// The third bound value is a literal empty string rather than cbo.getAddedTime(), which is
		// how the rows are selected before their addedTime is replaced.
		db.update(TABLE_COMBO_ORDER, cv, CBO_COMBO_CATEGORY_ID + " = ? AND "
				+ CBO_COMBO_ITEM_ID + " = ? AND "
				+ CBO_ADDED_TIME + " = ?", new String[] {
				cbo.getComboCategoryId(),
				String.valueOf(cbo.getComboItemId()), "" });
	}

	/**
	 * Removes the selection that matches category, builder and addedTime; the combo item id is not
	 * part of this key.
	 */
	public void deleteComboOrder(String comboCategoryId, String comboBuilderId, String addedTime) {
		db.delete(TABLE_COMBO_ORDER, CBO_COMBO_CATEGORY_ID + " = ? AND "
				+ CBO_COMBO_BUILDER_ID + " = ? AND " + CBO_ADDED_TIME + " = ?",
				new String[] { comboCategoryId, comboBuilderId, addedTime });
	}

	/**
	 * Removes every combo selection saved under one addedTime across all combo items.
	 */
	public void deleteComboOrderByAddedTime(String addedTime) {
		db.delete(TABLE_COMBO_ORDER, CBO_ADDED_TIME + " = ?",
				new String[] { addedTime });
	}
	
	/**
	 * Deletes rows whose addedTime is not the empty string; rows whose addedTime is NULL are kept,
	 * because NULL != '' is not true in SQLite.
	 */
	public void deleteComboOrdersAfterConfirm() {
		db.delete(TABLE_COMBO_ORDER, CBO_ADDED_TIME + " != ''",
				null);
	}

	/**
	 * Deletes rows whose inOrder equals the bound value "0" and returns how many were removed.
	 */
	public int deleteComboOrderNotInOrder() {
		return db.delete(TABLE_COMBO_ORDER, CBO_IN_ORDER + " = ?",
				new String[] { "0" });
	}

}
