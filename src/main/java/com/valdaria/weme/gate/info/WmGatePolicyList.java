/*
 * Exposes one policy entry, the first of the gate policy array, through URL and version getters,
 * each reading its key from the shared map on demand.
 */
package com.valdaria.weme.gate.info;

import java.util.Map;

public class WmGatePolicyList extends WmGateObject {
	public static final String WM_GATE_SERVER_AGREE_URL = "agreeUrl";
	public static final String WM_GATE_SERVER_AGREE_URL_TYPE = "agreeUrlType";
	public static final String WM_GATE_SERVER_VIEW_URL = "viewUrl";
	public static final String WM_GATE_SERVER_VIEW_URL_TYPE = "viewUrlType";
	public static final String WM_GATE_SERVER_POLICY_VERSION = "version";

	WmGatePolicyList(Map<String, Object> objectMap) {
		super(objectMap);
	}
	
	public String getAgreeUrl() {
		return (String) getObject(WM_GATE_SERVER_AGREE_URL);
	}
	
	public String getAgreeUrlType() {
		return (String) getObject(WM_GATE_SERVER_AGREE_URL_TYPE);
	}

	public String getViewUrl() {
		return (String) getObject(WM_GATE_SERVER_VIEW_URL);
	}
	
	public String getViewUrlType() {
		return (String) getObject(WM_GATE_SERVER_VIEW_URL_TYPE);
	}

	/**
	 * The cast succeeds only if the parser stored the version as a Long: an Integer or String
	 * value throws ClassCastException, while a missing key returns null.
	 */
	public Long getPolicyVersion() {
		return (Long) getObject(WM_GATE_SERVER_POLICY_VERSION);
	}
}
