/*
 * Loads a plist file from the app's assets and returns the field list stored for a country id. The
 * plist text is read whole into a string, parsed with xmlwise into a map keyed by country id, and
 * the matching list is returned as an array.
 */
package com.lorlanix.deliva.community.utilities;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import xmlwise.Plist;
import xmlwise.XmlParseException;

public class PListUtility {
	public static String readPlistFromAssets(Context context, String plistName) {
		BufferedReader reader = null;
	    // Lines are joined without separators; on an IOException whatever was read so far is
	    // returned, possibly an empty string.
	    StringBuffer sb = new StringBuffer();
	    try {
	        reader = new BufferedReader(
	          new InputStreamReader(context.getAssets().open(plistName)));
	        String line;
	        while ((line = reader.readLine()) != null) {
	            sb.append(line);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        // The reader is closed in finally so it is released even when reading fails.
	        try {
	            if (reader != null) {
	                reader.close();
	            }
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	public static Object[] parsePropertiesOfAddress(Context context, String plistName, int countryID){
		Object[] properties = null;
		try {
			String xmlString = readPlistFromAssets(context, plistName);
			// Assumes the plist root is a dictionary whose keys are country ids as strings.
			HashMap<String, Object> addressInfo = (HashMap<String, Object>) Plist.objectFromXml(xmlString);
			@SuppressWarnings("unchecked")
			ArrayList<Object> address = (ArrayList<Object>) addressInfo.get(String.valueOf(countryID));
			if(address == null) {
				// Unknown country ids fall back to the list under key "300".
				address = (ArrayList<Object>) addressInfo.get("300");
			}
			properties = address.toArray();
		} catch (XmlParseException e) {
			e.printStackTrace();
		}
		// Stays null when the XML cannot be parsed.
		return properties;
	}
}
