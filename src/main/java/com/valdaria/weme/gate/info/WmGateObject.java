/*
 * Holds the raw key-value map behind each gate section and treats a null map as empty. getMap and
 * keys return fresh top-level copies, while getObject returns the stored value itself.
 */
package com.valdaria.weme.gate.info;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WmGateObject {
	private final Map<String,Object> objectMap;
	
	protected WmGateObject(Map<String, Object> objectMap) {
		this.objectMap = objectMap;
	}
	public Map<String,Object> getMap(){
		if(objectMap == null)
			return new LinkedHashMap<String, Object>();
		return new LinkedHashMap<String, Object>(objectMap);
	}
	public Object getObject(String key) {
		if (objectMap == null)
			return null;
		return objectMap.get(key);
	}
	public List<String> keys() {
		if(objectMap == null)
			return new ArrayList<String>();
		return new ArrayList<String>(objectMap.keySet());
	}
}
