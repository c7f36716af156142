/*
 * Drives the language screen that follows the admin sign-in and checks what it leaves behind. It
 * covers the shared preferences filled from the community reply, the restaurant, payment-method
 * and district rows in the local database, the logo file under the app image directory, and the
 * screen started once a language is picked. Each test begins from a fresh admin sign-in made in
 * the @Before method, which also builds the logo path, so all three tests check the same file.
 */
package com.lorlanix.deliva.community.activity;

import static com.lorlanix.deliva.community.TestSupport.adminSignedIn;
import static com.lorlanix.deliva.community.TestSupport.alertShown;
import static com.lorlanix.deliva.community.TestSupport.app;
import static com.lorlanix.deliva.community.TestSupport.nextStarted;
import static com.lorlanix.deliva.community.TestSupport.prefs;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.CommunityRestaurants;
import com.lorlanix.deliva.community.model.District;
import com.lorlanix.deliva.community.model.PaymentMethod;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** First run after the admin login: languages, the community and its logo from the server, then a language. */
@RunWith(RobolectricTestRunner.class)
public class SelectLanguageActivityTest {
    /**
     * Path of the community logo that the screen downloads. It is set before each test and only
     * ever read by the tests, never written.
     */
    private File logo;

    @Before
    public void afterTheAdminLogin() {
        adminSignedIn();
        // Built from the external storage root and the directory named by app_image_dir, so the
        // path is the same whether or not storage is mounted. The unmounted test depends on the
        // file simply not being there.
        logo = new File(new File(Environment.getExternalStorageDirectory(), app().getString(R.string.app_image_dir)), "logo0.png");
    }

    @Test
    public void theCommunityIsDownloadedAndThePickedLanguageOpensTheGuide() throws IOException {
        SelectLanguageActivity screen = start(SelectLanguageActivity.class);
        // Both conditions are needed: the logo shows the download has ended, and any alert still
        // on screen would mean the load stopped short.
        waitFor(() -> logo.exists() && alertShown() == null);

        ListView languages = screen.findViewById(R.id.list_language);
        assertEquals(2, languages.getAdapter().getCount());
        // Each getter's default differs from the expected value, so a key that was never written
        // fails the assertion instead of passing by chance.
        assertEquals(84, prefs().getInt("CommunityCountryId", 0));
        assertEquals("$", prefs().getString("CommunityCurrencySymbol", ""));
        assertEquals("7###8", prefs().getString("restrictedAddress", ""));
        assertEquals(5, prefs().getInt("CommunityCCDiscount", 0));
        DbAdapter db = new DbAdapter(app()).open();
        // Rows are mapped in the order the adapter returns them, so assertArrayEquals below checks
        // order as well as content.
        int[] restaurants = db.getListCommunityRestaurants().stream().mapToInt(CommunityRestaurants::getRestaurantId).toArray();
        String[] methods = db.getListPaymentMethods().stream().map(PaymentMethod::getId).toArray(String[]::new);
        String[] districts = db.getListDistricts().stream().map(District::getName).toArray(String[]::new);
        db.close();
        assertArrayEquals(new int[] { 101, 102 }, restaurants);
        assertArrayEquals(new String[] { "cc", "paypal", "nganluong", "cash", "csod" }, methods);
        assertArrayEquals(new String[] { "District 7", "District 8", "District 1" }, districts);
        // Decoding as ISO-8859-1 turns each byte into one char, so the first four chars are the
        // PNG file signature. That proves an image was saved, not an empty or text file.
        assertEquals("\u0089PNG", new String(Files.readAllBytes(logo.toPath()), StandardCharsets.ISO_8859_1).substring(0, 4));

        // Position 1 is the second of the two listed languages, which the next line expects to be
        // stored as id 31.
        languages.performItemClick(null, 1, 1);
        assertEquals(31, prefs().getInt("CommunityAppLanguageId", 0));
        // One pick both closes this screen and launches the guide, whose intent nextStarted hands
        // back.
        assertTrue(screen.isFinishing());
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theOnlyLanguageIsPickedByItself() {
        // The server offers English and Vietnamese; an app whose language table knows only English
        // drops the other (JSONParser.parseJSONObjectToLanguage), which leaves one language.
        String vietnamese = AppInstance.getInstance().getCountries().remove(31);
        try {
            SelectLanguageActivity screen = start(SelectLanguageActivity.class);
            // With a single language the screen picks it and finishes with no click, so finishing
            // is the only thing to wait for.
            waitFor(screen::isFinishing);
        } finally {
            AppInstance.getInstance().getCountries().put(31, vietnamese);
        }
        assertTrue(logo.exists());
        // The default of -1 tells a stored 0 apart from a key never written; the lone remaining
        // language is stored as 0.
        assertEquals(0, prefs().getInt("CommunityAppLanguageId", -1));
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutExternalStorageTheCommunityStillLoads() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        SelectLanguageActivity screen = start(SelectLanguageActivity.class);
        // The logo can't be waited on here, so the stored country id is the sign that the
        // community reply was handled.
        waitFor(() -> prefs().contains("CommunityCountryId") && alertShown() == null);
        // While storage is unmounted no logo is written, yet the language list still fills with
        // both entries.
        assertFalse(logo.exists());
        assertEquals(2, ((ListView) screen.findViewById(R.id.list_language)).getAdapter().getCount());
    }
}
