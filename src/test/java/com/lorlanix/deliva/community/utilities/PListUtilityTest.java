/*
 * Parses Address.plist through the Robolectric application for country id 1 and expects NickName
 * and ADDRESS_LINE1, both required, then the optional ADDRESS_LINE2, in that order.
 */
package com.lorlanix.deliva.community.utilities;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PListUtilityTest {

    @Test
    public void unknownCountryFallsBackToTheDefaultForm() {
        Object[] properties = PListUtility.parsePropertiesOfAddress(RuntimeEnvironment.getApplication(), "Address.plist", 1);

        assertEquals(Arrays.asList("NickName*", "ADDRESS_LINE1*", "ADDRESS_LINE2"), fields(properties));
    }

    /** Each field as its key, with "*" when it is required, as the address forms read them. */
    private static List<String> fields(Object[] properties) {
        List<String> fields = new ArrayList<String>();
        for (Object property : properties) {
            HashMap<?, ?> item = (HashMap<?, ?>) property;
            // Each element must be a HashMap whose isRequired is a Boolean; a missing isRequired
            // unboxes null and throws NullPointerException, which fails the test.
            fields.add((String) item.get("key") + ((Boolean) item.get("isRequired") ? "*" : ""));
        }
        return fields;
    }
}
