// Stand-in for the xmlwise library (served by no registry), written for this project. It hands
// the parsing on to dd-plist (com.googlecode.plist) and gives dicts as HashMap<String, Object>,
// arrays as ArrayList<Object> and other values as dd-plist's Java objects (String, Boolean, ...).
package xmlwise;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Plist {

	public static Object objectFromXml(String xml) throws XmlParseException {
		try {
			return toJava(PropertyListParser.parse(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new XmlParseException(e);
		}
	}

	private static Object toJava(NSObject object) {
		if (object instanceof NSDictionary) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
				map.put(entry.getKey(), toJava(entry.getValue()));
			}
			return map;
		}
		if (object instanceof NSArray) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (NSObject item : ((NSArray) object).getArray()) {
				list.add(toJava(item));
			}
			return list;
		}
		return object.toJavaObject();
	}
}
