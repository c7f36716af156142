/*
 * Treats null, the empty string and the literal text "null" all as empty.
 */
package com.lorlanix.deliva.community.utilities;

public class StringUtilities {

	public static boolean isStringIsNullOrEmpty(String stringValue){
		boolean value = false;
		if((stringValue == null) 
		|| (stringValue.equals("null")) 
		|| (stringValue.equals(""))) 
			value = true;
		return value;
	}

}
