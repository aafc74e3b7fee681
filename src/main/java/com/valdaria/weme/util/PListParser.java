/*
 * Builds a tree of Java maps, lists and values from a property-list XML resource, filling the
 * public root field while the object is constructed. The constructor calls parse, which walks
 * pull-parser events. An opening dict or array tag creates a HashMap or ArrayList, attaches it to
 * the current container through pushObjectToTopContainer and pushes it on the stack; scalar tags
 * are attached directly, and closing dict or array tags pop the stack. The text of the last key
 * element is shared state that tells the helper where to store the next value inside a dict. For
 * example, <plist><dict><key>a</key><array><integer>1</integer></array></dict></plist> yields root
 * {a=[1]}.
 */
package com.valdaria.weme.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class PListParser {
	
	/** PList 관련 상수 */
	public class PListConstants {
		/** plist 태그 */
		public static final String TAG_PLIST = "plist";
		
		/** dict 태그 */
		public static final String TAG_DICT = "dict";
		/** array 태그 */
		public static final String TAG_PLIST_ARRAY = "array";
		
		/** key 태그 */
		public static final String TAG_KEY = "key";
		/** integer 태그 */
		public static final String TAG_INTEGER = "integer";
		/** string 태그 */
		public static final String TAG_STRING = "string";
		/** false 태그 */
		public static final String TAG_BOOL_FALSE = "false";
		/** true 태그 */
		public static final String TAG_BOOL_TRUE = "true";
		/** data 태그 */
		public static final String TAG_DATA = "data";
		/** date 태그  */
		public static final String TAG_DATE = "date";
		/** real 태그  */
		public static final String TAG_REAL = "real";
	}
	
	/** PList 유효성 체크 Exception */
	public class PListInvalidException extends Exception {
		private static final long serialVersionUID = 1L;

		public PListInvalidException(String message) {
            super(message);
        }
	}
	
	/** PList가 pList 포맷인지 여부 */
	public Boolean isValidPList = false;
	
	/** DICT, ARRAY 처리를 위한 stack */
	Stack<Object> stack = null;
	
	/** plist 파싱을 위한 최상위 컨테이너 */
	public Object root = null;
	
	/**
	 * PList parse constructor
	 * 
	 * @param context context
	 * @param fileName filaName (확장자 제외)
	 */
	public PListParser(Context context, String fileName) {
		parse(context, fileName);
	}
	
	/**
	 * Resolves the name to an xml resource id and reads it event by event until the document ends
	 * or </plist> closes. Any exception, including the format check, is caught and printed, so on
	 * failure root keeps whatever was built up to that point. The parser is closed in every case.
	 */
	public void parse(Context context, String fileName) {
		int resId = ResourceUtil.getResourceId(context, fileName, "xml");
		XmlResourceParser parser = context.getResources().getXml(resId);
		try {
			int eventtype = parser.getEventType();
			String key = null;
            boolean done = false;
            // The stack is recreated on each call, and its top is the container that receives the
            // next value.
            stack = new Stack<Object>();
            while(eventtype != XmlPullParser.END_DOCUMENT && !done) {
            	switch(eventtype) {
            		default:
            			break;
            		case XmlPullParser.START_TAG: {
            			String localName = parser.getName();
            			// A plist start tag only sets the flag. All tag names are compared
            			// ignoring case.
            			if(localName.equalsIgnoreCase(PListConstants.TAG_PLIST)) {
            				isValidPList = true;
            			} else {
            				// Any element seen before a plist tag aborts the parse through this
            				// exception.
            				if(!isValidPList) {
            					throw new PListInvalidException("File not valid PList.");
            				}
            				if(localName.equalsIgnoreCase(PListConstants.TAG_DICT)) {
            					Map<String, Object> dict = new HashMap<String, Object>();
            					// The new container is attached to its parent before it is pushed,
            					// so it lands in the enclosing container rather than inside
            					// itself. At top level the stack is empty and nothing is attached.
            					pushObjectToTopContainer(key, dict);
            					stack.push(dict);
            				} else if(localName.equalsIgnoreCase(PListConstants.TAG_PLIST_ARRAY)) {
            					List<Object> array = new ArrayList<Object>();
            					pushObjectToTopContainer(key, array);
            					stack.push(array);
            				} else if(localName.equalsIgnoreCase(PListConstants.TAG_KEY)) {
            					// The key is kept until the next key element, so it is reused for
            					// each value that follows in a dict and is ignored by arrays.
            					key = parser.nextText();
            				} else if(localName.equalsIgnoreCase(PListConstants.TAG_INTEGER)) {
            					// nextText reads the element text and moves to its end tag, so the
            					// END_TAG branch never sees the closing tags of scalars.
            					pushObjectToTopContainer(key, new Integer(parser.nextText()));
            				} else if(localName.equalsIgnoreCase(PListConstants.TAG_STRING)) {
            					pushObjectToTopContainer(key, parser.nextText());
            				} else if(localName.equalsIgnoreCase(PListConstants.TAG_BOOL_FALSE)) {
            					pushObjectToTopContainer(key, false);
            				} else if(localName.equalsIgnoreCase(PListConstants.TAG_BOOL_TRUE)) {
            					pushObjectToTopContainer(key, true);
            				} else if(localName.equalsIgnoreCase(PListConstants.TAG_DATA)) {
            					// Stores the bytes of the element text as written.
            					pushObjectToTopContainer(key, parser.nextText().getBytes());
            				} else if(localName.equalsIgnoreCase(PListConstants.TAG_DATE)) {
            					pushObjectToTopContainer(key, new Date(Date.parse(parser.nextText())));
            				} else if(localName.equalsIgnoreCase(PListConstants.TAG_REAL)) {
            					// The text is trimmed before parsing, so " 1.5 " becomes 1.5f.
            					pushObjectToTopContainer(key, new Float(Float.parseFloat(parser.nextText().trim())));
            				}
            				// root takes the first container pushed, which is the outermost dict
            				// or array. Later containers never replace it.
            				if(root==null) {
            					root = stack.peek();
            				}
            			}
            			break;
            		}
            		case XmlPullParser.END_TAG: {
            			String localName = parser.getName();
            			// ARRAY, DICT closing. pop allocated object from stack
            			if(localName.equalsIgnoreCase(PListConstants.TAG_DICT) || localName.equalsIgnoreCase(PListConstants.TAG_PLIST_ARRAY)) {
            				if(!stack.empty()) {
            					stack.pop();
            				}
            			} else if(localName.equalsIgnoreCase(PListConstants.TAG_PLIST)) {
            				// Stops the loop at </plist> even if more events follow.
            				done = true;
            			}
            			break;
            		}
            	}
            	eventtype = parser.next();
            }
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
	}

	/**
	 * Adds the value to the list on top of the stack, or stores it under key in the map on top.
	 * The class check is exact, matching the ArrayList and HashMap types that parse creates. With
	 * an empty stack the value is dropped.
	 */
	private void pushObjectToTopContainer(String key, Object value) {
		if(!stack.empty()) {
			Object top = stack.peek();
			if(top!=null) {
				if(top.getClass() == ArrayList.class) {
					((ArrayList<Object>)top).add(value);
				} else if(top.getClass() == HashMap.class) {
					((Map<String, Object>)top).put(key, value);
				}
			}
		}
	}
}
