/*
 * Wraps one maintenance section of the gate response and reads every field from the shared map on
 * demand. Dates are kept as strings and parsed on each call. The style and range strings map
 * case-insensitively to enums, with any other or missing value becoming UNKNOWN. getRemainTime
 * turns the end date into whole seconds left from the current clock.
 */
package com.valdaria.weme.gate.info;

import com.valdaria.weme.util.DateUtil;

import java.util.Date;
import java.util.Map;

public class WmGateMaintenance extends WmGateObject {
	/**
	 * Built from the maintenanceStyle key by getType.
	 */
	public static enum WmGateMaintenanceType {
		WM_GATE_MAINTENANCE_TYPE_UNKNOWN,
		WM_GATE_MAINTENANCE_TYPE_REGULAR,
		WM_GATE_MAINTENANCE_TYPE_TEMPORARY,
	}
	/**
	 * Built from the maintenanceType key by getRange, not from maintenanceStyle.
	 */
	public static enum WmGateMaintenanceRange {
		WM_GATE_MAINTENANCE_RANGE_UNKNOWN,
		WM_GATE_MAINTENANCE_RANGE_DOMAIN,
		WM_GATE_MAINTENANCE_RANGE_GAME,
	}	
	public static final String WM_GATE_MAINTENANCE_MAINTENANCEID = "id";
	public static final String WM_GATE_MAINTENANCE_REASON = "reason";
	public static final String WM_GATE_MAINTENANCE_STATUS = "status";
	public static final String WM_GATE_MAINTENANCE_RANGE = "maintenanceType";
	public static final String WM_GATE_MAINTENANCE_DOMAIN = "domain";
	public static final String WM_GATE_MAINTENANCE_GAMECODE = "game";
	public static final String WM_GATE_MAINTENANCE_BEGINDATE = "begin";
	public static final String WM_GATE_MAINTENANCE_ENDDATE = "end";
	public static final String WM_GATE_MAINTENANCE_TYPE = "maintenanceStyle";
	private static final String WM_GATE_MAINTENANCE_REGDATE = "regDate";
	private static final String WM_GATE_MAINTENANCE_REGUSER = "regUser";
	
	WmGateMaintenance(Map<String, Object> map) {
		super(map);
	}

	public String getMaintenanceId() {
		return (String)getObject(WM_GATE_MAINTENANCE_MAINTENANCEID);
	}
	
	public String getReason() {
		return (String)getObject(WM_GATE_MAINTENANCE_REASON);
	}

	public String getDomain() {
		return (String)getObject(WM_GATE_MAINTENANCE_DOMAIN);
	}

	public String getGameCode() {
		return (String)getObject(WM_GATE_MAINTENANCE_GAMECODE);
	}
	
	public Date getBeginDate() {
		return DateUtil.convertString14ToDate((String)getObject(WM_GATE_MAINTENANCE_BEGINDATE));
	}
	
	public Date getEndDate() {
		return DateUtil.convertString14ToDate((String)getObject(WM_GATE_MAINTENANCE_ENDDATE));
	}
	
	/**
	 * The result of getEndDate is dereferenced directly, so an end date is required. A past end
	 * clamps to 0; otherwise milliseconds are truncated, so 90,500 ms left gives 90 seconds, and
	 * the int cast overflows only beyond about 24,855 days.
	 */
	public int getRemainTime() {
		long now = System.currentTimeMillis();
		long diffTime = getEndDate().getTime() - now;
		if (diffTime < 0) {
			diffTime = 0;
		}
		return (int)(diffTime/1000);
	}

	public WmGateMaintenanceType getType() {
		return convertStringToMaintenanceType((String)getObject(WM_GATE_MAINTENANCE_TYPE));
	}
	
	public WmGateMaintenanceRange getRange() {
		return convertStringToMaintenanceRange((String)getObject(WM_GATE_MAINTENANCE_RANGE));
	}
	
	public String getStatus() {
		return (String)getObject(WM_GATE_MAINTENANCE_STATUS);
	}	
	
	private Date getRegDate() {
		return DateUtil.convertString14ToDate((String)getObject(WM_GATE_MAINTENANCE_REGDATE));
	}
	
	private String getRegUser() {
		return (String)getObject(WM_GATE_MAINTENANCE_REGUSER);
	}	
	
	/**
	 * Calling equalsIgnoreCase on the literal lets a null string fall through to UNKNOWN instead
	 * of throwing.
	 */
	private static WmGateMaintenanceType convertStringToMaintenanceType(String serverString) {
		if ("regular".equalsIgnoreCase(serverString))
			return WmGateMaintenanceType.WM_GATE_MAINTENANCE_TYPE_REGULAR;
		else if ("temporary".equalsIgnoreCase(serverString))
			return WmGateMaintenanceType.WM_GATE_MAINTENANCE_TYPE_TEMPORARY;
		else
			return WmGateMaintenanceType.WM_GATE_MAINTENANCE_TYPE_UNKNOWN;
	}
	
	private static WmGateMaintenanceRange convertStringToMaintenanceRange(String serverString) {
		if ("domain".equalsIgnoreCase(serverString))
			return WmGateMaintenanceRange.WM_GATE_MAINTENANCE_RANGE_DOMAIN;
		else if ("game".equalsIgnoreCase(serverString))
			return WmGateMaintenanceRange.WM_GATE_MAINTENANCE_RANGE_GAME;
		else
			return WmGateMaintenanceRange.WM_GATE_MAINTENANCE_RANGE_UNKNOWN;
	}
}
