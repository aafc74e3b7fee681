/*
 * A typed view over the common section of a gate reply that exposes only the push sender id stored
 * under "pushSenderId".
 */
package com.valdaria.weme.gate.info;

import java.util.Map;

@SuppressWarnings("serial")
public final class WmGateCommon extends WmGateObject {

	public static final String WM_GATE_COMMON_PUSH_SENDER_ID	= "pushSenderId";


	WmGateCommon(Map<String, Object> gateCommonJsonMap){
		super(gateCommonJsonMap);
	}

	// Getter
	public String getPushSenderId(){
		return (String)getObject(WM_GATE_COMMON_PUSH_SENDER_ID);
	}
}
