/*
 * A typed view over a domain section of a gate reply. It reads the domain, code and description
 * strings from the map that WmGateObject keeps.
 */
package com.valdaria.weme.gate.info;

import com.valdaria.weme.util.DateUtil;

import java.util.Date;
import java.util.Map;

@SuppressWarnings("serial")
public final class WmGateDomain extends WmGateObject{

	public static final String WM_GATE_DOMAIN_DOMAIN			= "domain";
	public static final String WM_GATE_DOMAIN_CODE				= "code";
	public static final String WM_GATE_DOMAIN_DOMAINDESCRIPTION	= "description";

	/**
	 * These registration keys are private and are used only by the private getters below. regDate
	 * is converted to a Date by DateUtil.
	 */
	private static final String WM_GATE_DOMAIN_REGUSER			= "regUser";
	private static final String WM_GATE_DOMAIN_REGDATE			= "regDate";


	WmGateDomain(Map<String, Object> gateDomainJsonMap){
		super(gateDomainJsonMap);
	}

	public String getDomain(){
		return (String)getObject(WM_GATE_DOMAIN_DOMAIN);
	}

	public String getCode(){
		return (String)getObject(WM_GATE_DOMAIN_CODE);
	}

	public String getDomainDescription(){
		return (String)getObject(WM_GATE_DOMAIN_DOMAINDESCRIPTION);
	}

	private Date getRegDate(){
		return DateUtil.convertString14ToDate((String)getObject(WM_GATE_DOMAIN_REGDATE));
	}

	private String getRegUser(){
		return (String)getObject(WM_GATE_DOMAIN_REGUSER);
	}
}
