package com.lorlanix.deliva.community.utilities;

import static org.junit.Assert.assertEquals;

import com.lorlanix.deliva.community.model.LanguageItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reaches the stand-in API server (stubs/start) through JSONParser, as the app's screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    @Test
    public void adminLoginFormPostIsCheckedAgainstTheStoredPassword() throws Exception {
        assertEquals(0, adminLogin("admin-pass"));
        assertEquals(2, adminLogin("wrong-pass"));
    }

    @Test
    public void communityLanguagesJsonPostIsReadBackThroughTheParser() throws Exception {
        JSONObject reply = JSONParser.executePOSTGetJSONObject(
                "https://app.service.example/api/restaurant/DelivaGetCommunityAppLanguages", new JSONObject().put("communityId", 3));

        assertEquals(0, reply.getJSONObject("errorStatus").getInt("errorCode"));
        ArrayList<LanguageItem> languages = JSONParser.parseJSONObjectToLanguage(reply);
        assertEquals(2, languages.size());
        assertEquals(0, languages.get(0).getLanguageId());
        assertEquals("en", languages.get(0).getLanguageCode());
        assertEquals("vi", languages.get(1).getLanguageCode());
        assertEquals("Tiếng Việt", languages.get(1).getName());
    }

    private static int adminLogin(String password) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("restaurantId", "101"));
        params.add(new BasicNameValuePair("email", "admin@community.example"));
        params.add(new BasicNameValuePair("password", password));
        JSONObject reply = JSONParser.executePOSTGetJSONObject("https://app.example/api/restaurant/RestaurantAuthorise", params);
        return reply.getJSONObject("errorStatus").getInt("errorCode");
    }
}
