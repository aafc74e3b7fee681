package com.valdaria.weme.util;

import android.util.Xml;

import com.valdaria.weme.WmLog;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * XML Utility
 */
public final class XMLUtil {
	private static final String TAG = "XMLUtil";

	private XMLUtil() {
	}

	/**
	 * Flattens a document into a map from each leaf element's name to its text, at any depth:
	 * "&lt;data&gt;&lt;result&gt;&lt;resultcode&gt;00&lt;/resultcode&gt;&lt;/result&gt;&lt;/data&gt;"
	 * gives {resultcode=00}. Unparsable input gives the leaves read so far.
	 */
	public static Map<String, Object> xmlStringToMap(String xml) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (xml == null) {
			return map;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			String name = null;
			String text = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					name = parser.getName();
					text = null;
				} else if (event == XmlPullParser.TEXT) {
					text = parser.getText();
				} else if (event == XmlPullParser.END_TAG) {
					// Only an element closed right after its own start tag (and text) is a leaf.
					if (parser.getName().equals(name)) {
						map.put(name, text == null ? "" : text.trim());
					}
					name = null;
				}
			}
		} catch (Exception e) {
			WmLog.e(TAG, "xmlStringToMap", e);
		}
		return map;
	}
}
