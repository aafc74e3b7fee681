/*
 * Base for promotion values parsed from server responses, wrapping the raw key-value map given at
 * construction. Readers get copies of the map or key list in the map's iteration order, and a null
 * map reads as empty.
 */
package com.valdaria.weme.promotion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PromotionObject {
	
	private final Map<String, Object> objectMap;
	
	/**
	 * The map is kept by reference, so later changes by the caller show through getObject.
	 */
	protected PromotionObject(Map<String, Object> objectMap) {
		this.objectMap = objectMap;
	}
	
	public Map<String, Object> getMap() {
		if (objectMap == null) {
			return new LinkedHashMap<String, Object>();
		}
		return new LinkedHashMap<String, Object>(objectMap);
	}
	
	public Object getObject(String name) {
		if (objectMap == null) {
			return null;
		}
		return objectMap.get(name);
	}
	
	public List<String> keys() {
		if (objectMap == null) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(objectMap.keySet());
	}

}
