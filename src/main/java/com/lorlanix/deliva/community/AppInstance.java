/*
 * AppInstance keeps one shared, lazily created object that holds the app's session state: the
 * signed-in user, delivery choices, saved and submitted orders, balance and payment settings, a
 * language table, and restaurant features read from preferences. Callers reach it through
 * getInstance and use it as a plain get/set store. Two pairs of overloads check whether a delivery
 * time, optionally shifted by a last-order margin, falls inside a day's opening ranges. Each pair
 * reads ranges from either a per-day HashMap or one packed seven-day string, and compares "HH:mm"
 * text lexicographically.
 */
package com.lorlanix.deliva.community;

import android.annotation.SuppressLint;
import android.location.Location;

import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.model.Order;
import com.lorlanix.deliva.community.model.PointsRestrictionSetting;
import com.lorlanix.deliva.community.model.PromosBenefit;
import com.lorlanix.deliva.community.model.RestaurantGeneralFeatures;
import com.lorlanix.deliva.community.model.TransactionHistory;
import com.lorlanix.deliva.community.model.UserInfo;
import com.lorlanix.deliva.community.utilities.DateTimeUtilities;
import com.lorlanix.deliva.community.utilities.JSONParser;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInstance {
    private Order previousOrder;
    private UserInfo userInfo;
    private String deliveryPhone, deliveryTime, deliveryMessage, orderName;
    private double currentBalance;
    private String purchasingCreditPM;
    private int deliveryType, userZoneId;
    private boolean isSaveOrder, isNeedToLoadSubmittedOrders, isSpecialOffer;
    /**
     * Neither list is set by the constructor, so both stay null until a setter stores one; getters
     * can return null.
     */
    private ArrayList<Order> savedOrders, submittedOrders;
    private RestaurantGeneralFeatures rgf;
    /**
     * Filled on the first getInstance call. Objects made through the public constructor are
     * separate and are not seen here.
     */
    private static AppInstance _instance;
    private PromosBenefit promosBenefit;
    private PointsRestrictionSetting prs;
    /**
     * Keyed by the language id from the table in the constructor; each value is a "###"-joined
     * entry.
     */
    private HashMap<Integer, String> countries;
	private Location mLocation;
	private boolean isResumeCurrentTab, isShowOrderAlert, isShowLoginReminder;
	private String selectedPaymentMethod;
	private ArrayList<TransactionHistory> transactionHistorys;

	/**
	 * The first call creates the object and later calls return that same object, so all state set
	 * through it is shared app-wide.
	 */
	public static AppInstance getInstance() {
        if (_instance == null) {
            _instance = new AppInstance();
        }
        return _instance;
    }

	@SuppressLint("UseSparseArrays")
	public AppInstance() {
        /*
		-------------------------------------------------------------------
		 id   lang  text
		-------------------------------------------------------------------
	       0     EN    English
	       1     TW    简体字
	       2     -
	       3     Dutch
	       4     Spanish
		   5     Hindi
		   6     Russian
		   7     Arabic
		   8     Portuguese
		   9     French
		   10    German
		   11    Italian
		   12    Greek
		   13    Norwegian
		   14    Polish
		   15    Swedish
		   16    Finnish
		   17    Danish
		   18    Hungarian
		   19    Romanian
		   20    Bulgarian
		   21    Turkish
		   22    Croatian
		   23    Serbian
		   24    Chinese
		   25    Japanese
		   26    Korean
		   27    Tagalog
		   28    Malay
		   29    Bahasa Indonesia
		   30    Thai
		   31    Vietnamese
		   32    Khmer
		   33    Mongolian
		   34    Czech
		   35    Hebrew
		   36    Indonesian
		-------------------------------------------------------------------
		 */
		countries = new HashMap<>();
        // Entry format is "code###display name###prompt". The prompt part is optional, so
        // splitting on "###" gives one, two or three parts depending on the entry.
        countries.put(0, "en###English###Please select your preferred language");
        countries.put(1, "zh_TW###简体字###请选择语言");
		// Id 2 has an empty entry, so splitting it on "###" yields one empty part, not a code and
		// name.
		countries.put(2, "");
		countries.put(3, "nl###Dutch");
        countries.put(4, "es###español###Seleccione el idioma que prefiera");
		countries.put(5, "hi###Hindi");
		countries.put(6, "ru###Русский###Выберите предпочитаемый язык");
		countries.put(7, "ar###Arabic###Arabic");
		countries.put(8, "pt###Português###Selecione o seu idioma preferido");
		countries.put(9, "fr###French###Veuillez sélectionner votre langue");
		countries.put(10, "de###German###Bitte wählen Sie Ihre bevorzugte Sprache aus");
		countries.put(11, "it###Italian###Selezionare la lingua preferita");
		countries.put(12, "el###Greek");
		countries.put(13, "nb###Norwegian");
		countries.put(14, "pl###Polish");
		countries.put(15, "sv###Swedish");
		countries.put(16, "fi###Finnish");
		countries.put(17, "da###Danish");
		countries.put(18, "hu###Hungarian");
		countries.put(19, "ro###Romanian");
		countries.put(20, "bg###Bulgarian");
		countries.put(21, "tr###Turkish");
		countries.put(22, "hr###Croatian");
		countries.put(23, "sr###Serbian");
		countries.put(24, "zh_CN###Traditional Chinese###請您選擇語言種類");
		countries.put(25, "ja###Japanese###ご使用の言語をお選びください");
		countries.put(26, "ko###Korean###기본 언어를 선택하십시오");
		countries.put(27, "en-ph###Tagalog");
		countries.put(28, "ms###Malay###Pilih bahasa pilihan Anda");
		countries.put(29, "id###Bahasa Indonesia");
		countries.put(30, "th###Thai");
		countries.put(31, "vi###Tiếng Việt###Vui lòng chọn ngôn ngữ");
		countries.put(32, "km###Khmer");
		countries.put(33, "mn###Mongolian");
		countries.put(34, "cs###Czech");
		countries.put(35, "he###Hebrew");
		countries.put(36, "id###Indonesian");


		userInfo = new UserInfo();
		deliveryPhone = "";
		// "asap" is a word, not an "HH:mm" time, so it must not reach isInLastOrderTime: both
		// overloads parse the hour and minute digits.
		deliveryTime = "asap";
		deliveryType = 0;
		deliveryMessage = "";
		orderName = "";
		isSaveOrder = false;
		// Starts true so the submitted-order list is loaded on first use; callers flip it through
		// setNeedToLoadSubmittedOrders.
		isNeedToLoadSubmittedOrders = true;
		isSpecialOffer = false;
		purchasingCreditPM = "cc";
		userZoneId = 0;
		currentBalance = 0.0;
		isResumeCurrentTab = false;
		isShowOrderAlert = false;
		isShowLoginReminder = true;
		// This is the four-letter text "null", not a null reference, so comparisons must treat it
		// as a string value.
		selectedPaymentMethod = "null";
		prs = new PointsRestrictionSetting(0, 0.0, 0.0);
	}


    @SuppressLint("SimpleDateFormat")
    public float getRestaurantDiscount(String date) {
        return 0;
    }

    /**
     * day of week: 0 ~ 6 == Sunday ~ Saturday.
     * delivery time format is : 08:00 - 23:00
     *
     * @param day_of_week
     * @param deliveryTime      10:00
     * @param businessHourTimes time1###timme2###time3###time4    08:00 - 11:00###11:10 - 12:00
     */
    public boolean isInBusinessCommunityHour(int day_of_week, String deliveryTime,
                                              HashMap<String, String> businessHourTimes) {
        // The map key is the day number as text, e.g. "3". A missing or empty value means closed,
        // so the method returns false without parsing.
        if (!StringUtilities.isStringIsNullOrEmpty(businessHourTimes.get(String.valueOf(day_of_week)))) {
            String[] array = businessHourTimes.get(String.valueOf(day_of_week)).split("###");
            for (int i = 0; i < array.length; i++) {
                // Each range must be "HH:mm - HH:mm". The first five characters give the opening
                // time, and everything from index 8 (after " - ") gives the closing time; a
                // shorter range throws StringIndexOutOfBoundsException.
                String opening = array[i].substring(0, 5);
                String closing = array[i].substring(8);
                // Both ends are inclusive and the comparison is on text, which orders correctly
                // for zero-padded 24-hour times. Example: "10:00" against "08:00 - 11:00" gives
                // "08:00" <= "10:00" and "11:00" >= "10:00", so true. A range whose closing sorts
                // before its opening matches no time.
                if (opening.compareTo(deliveryTime) <= 0 && closing.compareTo(deliveryTime) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Same check as the HashMap overload, but all seven days are packed into one string: day
     * fields are joined by "###", and the ranges inside a day are joined by ";".
     */
    public boolean isInBusinessCommunityHour(int day_of_week, String deliveryTime,
                                                      String businessHourTimes) {
        // A packed string made only of "###" separators has no day text at all, so it is treated
        // as closed every day.
        if (!businessHourTimes.equals("##################")) {
            // The limit of -1 keeps trailing empty fields, so a closed Saturday still leaves an
            // entry at index 6.
            String[] days = businessHourTimes.split("###", -1);
            // day_of_week indexes the split fields directly, so it must be within the number of
            // day fields or an ArrayIndexOutOfBoundsException is thrown.
            String[] array = days[day_of_week].split(";");
            for (int i = 0; i < array.length; i++) {
                // An empty day field or range counts as closed, like "closed".
                if (!array[i].equals("closed") && !array[i].trim().isEmpty()) {
                    // Trimming first lets ranges be written with spaces around ";", e.g. "08:00 -
                    // 11:00; 12:00 - 14:00".
                    String opening = array[i].trim().substring(0, 5);
                    String closing = array[i].trim().substring(8);
                    if (opening.compareTo(deliveryTime) <= 0 && closing.compareTo(deliveryTime) >= 0) {
                        return true;
                    } 
                } 
            }
        }
        return false;
    }

    public boolean isInLastOrderTime(int day_of_week, String deliveryTime, int lastOrderTime, HashMap<String, String> businessHourTimes) {
        if (!StringUtilities.isStringIsNullOrEmpty(businessHourTimes.get(String.valueOf(day_of_week)))) {
            // deliveryTime must start with "HH:mm" digits; text such as "asap" makes parseInt
            // throw NumberFormatException.
            int hour = Integer.parseInt(deliveryTime.substring(0, 2));
            int minute = Integer.parseInt(deliveryTime.substring(3, 5)) + lastOrderTime;
            // Only one hour is carried, so the minute is valid only when minute plus lastOrderTime
            // is below 120. Example: "23:45" with 30 gives minute 75, which becomes 15 and hour
            // 24, then hour 0, so "00:15".
            if (minute > 59) {
                minute = minute - 60;
                hour++;
                if (hour > 23) {
                    hour = hour - 24;
                }
            }
            // The shifted time is rebuilt from its parts with DateTimeUtilities.addPrefix and
            // compared in place of deliveryTime. This means an order is accepted only if the time
            // lastOrderTime minutes later still falls inside an opening range.
            String requestDeliveryTime = (DateTimeUtilities.addPrefix(hour) + ":" + DateTimeUtilities.addPrefix(minute));
            // The ranges are scanned as in the HashMap overload of isInBusinessCommunityHour, with
            // the same inclusive text comparison.
            String[] array = businessHourTimes.get(String.valueOf(day_of_week)).split("###");
            for (int i = 0; i < array.length; i++) {
                String opening = array[i].substring(0, 5);
                String closing = array[i].substring(8);
                if (opening.compareTo(requestDeliveryTime) <= 0 && closing.compareTo(requestDeliveryTime) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * The same shift by lastOrderTime as the HashMap overload, checked against the packed seven-day
     * format of the String overload of isInBusinessCommunityHour.
     */
    public boolean isInLastOrderTime(int day_of_week, String deliveryTime, int lastOrderTime, String businessHourTimes) {
        if (!businessHourTimes.equals("##################")) {
            // Same shift and single-hour carry as the HashMap overload. Example: "10:50" with 30
            // gives minute 80, which becomes 20 and hour 11, so "11:20".
            int hour = Integer.parseInt(deliveryTime.substring(0, 2));
            int minute = Integer.parseInt(deliveryTime.substring(3, 5)) + lastOrderTime;
            if (minute > 59) {
                minute = minute - 60;
                hour++;
                if (hour > 23) {
                    hour = hour - 24;
                }
            }
            String requestDeliveryTime = (DateTimeUtilities.addPrefix(hour) + ":" + DateTimeUtilities.addPrefix(minute));
            // Split with -1 so empty trailing days keep their index, as in the String overload of
            // isInBusinessCommunityHour.
            String[] days = businessHourTimes.split("###", -1);
            String[] array = days[day_of_week].split(";");
            for (int i = 0; i < array.length; i++) {
                if (!array[i].equals("closed") && !array[i].trim().isEmpty()) {
                    String opening = array[i].trim().substring(0, 5);
                    String closing = array[i].trim().substring(8);
                    if (opening.compareTo(requestDeliveryTime) <= 0 && closing.compareTo(requestDeliveryTime) >= 0) {
                        return true;
                    }
				}
            }
        }
        return false;
    }

	public RestaurantGeneralFeatures getRestaurantFeatures() {
		try {
			// The features are parsed only while rgf is null. When the stored text is empty, rgf
			// stays null and the preferences are read again on the next call.
			if (rgf == null) {
                // MyActivity.prefs is used when set, otherwise TabFragmentActivity.prefs. If both
                // are null, calling getString throws NullPointerException, which the JSONException
                // handler does not catch.
                String json = (MyActivity.prefs != null ? MyActivity.prefs : TabFragmentActivity.prefs).getString("restaurantGeneralFeatures", "");

				if (!json.equals("")) {
                    JSONObject jsonObj = new JSONObject(json);
					rgf = JSONParser.parseJSONObjectToRestaurantGeneralFeatures(jsonObj);
				}

				// The result is stored on the shared getInstance object. For an object made
				// through the constructor this also updates the shared one, and rgf is already
				// assigned on this object.
				getInstance().setRestaurantFeatures(rgf);
            }

        } catch (JSONException e) {
            // On malformed JSON the error is only printed, and rgf keeps its previous value, null
            // on a first load.
            e.printStackTrace();
        }

        // The result can be null when nothing is stored or parsing failed, so callers must check
        // it.
        return rgf;
    }

    public void setRestaurantFeatures(RestaurantGeneralFeatures rgf) {
        this.rgf = rgf;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getDeliveryPhone() {
        return deliveryPhone;
    }

    public void setDeliveryPhone(String deliveryPhone) {
        this.deliveryPhone = deliveryPhone;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getDeliveryMessage() {
        return deliveryMessage;
    }

    public void setDeliveryMessage(String deliveryMessage) {
        this.deliveryMessage = deliveryMessage;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public boolean isSaveOrder() {
        return isSaveOrder;
    }

    public void setSaveOrder(boolean saveOrder) {
        isSaveOrder = saveOrder;
    }

    public boolean isNeedToLoadSubmittedOrders() {
        return isNeedToLoadSubmittedOrders;
    }

    public void setNeedToLoadSubmittedOrders(boolean needToLoadSubmittedOrders) {
        isNeedToLoadSubmittedOrders = needToLoadSubmittedOrders;
    }

    public boolean isSpecialOffer() {
        return isSpecialOffer;
    }

    public void setSpecialOffer(boolean specialOffer) {
        isSpecialOffer = specialOffer;
    }

    /**
     * Returns the stored list itself, not a copy, so changes by callers alter the shared state.
     */
    public ArrayList<Order> getSavedOrders() {
        return savedOrders;
    }

    public void setSavedOrders(ArrayList<Order> savedOrders) {
        this.savedOrders = savedOrders;
    }

    public Order getPreviousOrder() {
        return previousOrder;
    }

    public void setPreviousOrder(Order previousOrder) {
        this.previousOrder = previousOrder;
    }

    public ArrayList<Order> getSubmittedOrders() {
        return submittedOrders;
    }

    public void setSubmittedOrders(ArrayList<Order> submittedOrders) {
        this.submittedOrders = submittedOrders;
    }

    /**
     * The live map is returned, so any put or remove by a caller changes the table every other
     * caller sees.
     */
    public HashMap<Integer, String> getCountries() {
        return countries;
    }

	public boolean isResumeCurrentTab() {
		return isResumeCurrentTab;
	}

	public void setResumeCurrentTab(boolean resumeCurrentTab) {
		isResumeCurrentTab = resumeCurrentTab;
	}

	public boolean isShowOrderAlert() {
		return isShowOrderAlert;
	}

	public void setShowOrderAlert(boolean showOrderAlert) {
		isShowOrderAlert = showOrderAlert;
	}

	public boolean isShowLoginReminder() {
		return isShowLoginReminder;
	}

	public void setShowLoginReminder(boolean showLoginReminder) {
		isShowLoginReminder = showLoginReminder;
	}

	public String getSelectedPaymentMethod() {
		return selectedPaymentMethod;
	}

	public void setSelectedPaymentMethod(String selectedPaymentMethod) {
		this.selectedPaymentMethod = selectedPaymentMethod;
	}

	public String getPurchasingCreditPM() {
		return purchasingCreditPM;
	}

	public void setPurchasingCreditPM(String purchasingCreditPM) {
		this.purchasingCreditPM = purchasingCreditPM;
	}

	public double getCurrentBalance() {
		return currentBalance;
	}

	public void setCurrentBalance(double currentBalance) {
		this.currentBalance = currentBalance;
	}

	/**
	 * Null until setTransactionHistorys is called, because the constructor does not create a list.
	 */
	public ArrayList<TransactionHistory> getTransactionHistorys() {
		return transactionHistorys;
	}

	public void setTransactionHistorys(ArrayList<TransactionHistory> transactionHistorys) {
		this.transactionHistorys = transactionHistorys;
	}

	public int getUserZoneId() {
		return userZoneId;
	}

	public void setUserZoneId(int userZoneId) {
		this.userZoneId = userZoneId;
	}

	/**
	 * Null until setmLocation stores a fix, because the constructor leaves it unset.
	 */
	public Location getmLocation() {
		return mLocation;
	}

	public void setmLocation(Location mLocation) {
		this.mLocation = mLocation;
	}

	public PromosBenefit getPromosBenefit() {
		return promosBenefit;
	}

	public void setPromosBenefit(PromosBenefit promosBenefit) {
		this.promosBenefit = promosBenefit;
	}

	/**
	 * Never null unless a caller sets null, since the constructor always creates a default
	 * PointsRestrictionSetting.
	 */
	public PointsRestrictionSetting getPrs() {
		return prs;
	}

	public void setPrs(PointsRestrictionSetting prs) {
		this.prs = prs;
	}

}
