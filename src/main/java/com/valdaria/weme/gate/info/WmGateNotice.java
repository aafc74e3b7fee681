/*
 * Wraps one entry of the gate notice map and reads each field from the shared map on demand. Begin
 * and end dates are parsed from strings on each call. The showType and noticeType strings map
 * case-insensitively to the type and range enums, and unrecognised or absent values give UNKNOWN.
 */
package com.valdaria.weme.gate.info;

import com.valdaria.weme.util.DateUtil;

import java.util.Date;
import java.util.Map;

public final class WmGateNotice extends WmGateObject {

	/**
	 * Derived from the showType key by getType, matching once or repeat.
	 */
	public static enum WmGateNoticeType {
		WM_GATE_NOTICE_TYPE_UNKNOWN,
		WM_GATE_NOTICE_TYPE_ONCE,
		WM_GATE_NOTICE_TYPE_REPEAT,
	}
	/**
	 * Derived from the noticeType key by getRange, matching domain or game.
	 */
	public static enum WmGateNoticeRange {
		WM_GATE_NOTICE_RANGE_UNKNOWN,
		WM_GATE_NOTICE_RANGE_DOMAIN,
		WM_GATE_NOTICE_RANGE_GAME,
	}
	
	public static final String WM_GATE_NOTICE_NOTICEID = "id";
	public static final String WM_GATE_NOTICE_BEGINDATE = "begin";
	public static final String WM_GATE_NOTICE_ENDDATE = "end";
	public static final String WM_GATE_NOTICE_CONTENTS = "contents";
	public static final String WM_GATE_NOTICE_TYPE = "showType";
	public static final String WM_GATE_NOTICE_DETAILLINK = "detailLink";
	public static final String WM_GATE_NOTICE_RANGE = "noticeType";
	public static final String WM_GATE_NOTICE_DOMAIN = "domain";
	public static final String WM_GATE_NOTICE_GAMECODE = "game";
	private static final String WM_GATE_NOTICE_REGDATE = "regDate";
	private static final String WM_GATE_NOTICE_REGUSER= "regUser";
	
	/**
	 * The map is one value of the notice section, and WmGateInfo drops the key it was stored
	 * under, so the id here comes only from the map's own id field.
	 */
	WmGateNotice(Map<String, Object> map) {
		super(map);
	}
	
	public String getNoticeId() {
		return (String)getObject(WM_GATE_NOTICE_NOTICEID);
	}
	public String getContents() {
		return (String)getObject(WM_GATE_NOTICE_CONTENTS);
	}
	public String getDetailLink() {
		return (String)getObject(WM_GATE_NOTICE_DETAILLINK);
	}
	public String getDomain() {
		return (String)getObject(WM_GATE_NOTICE_DOMAIN);
	}
	public String getGameCode() {
		return (String)getObject(WM_GATE_NOTICE_GAMECODE);
	}
	public Date getBeginDate() {
		return DateUtil.convertString14ToDate((String)getObject(WM_GATE_NOTICE_BEGINDATE));
	}
	public Date getEndDate () {
		return DateUtil.convertString14ToDate((String)getObject(WM_GATE_NOTICE_ENDDATE));
	}
	public WmGateNoticeType getType() {
		return convertStringToNoticeType((String)getObject(WM_GATE_NOTICE_TYPE));
	}
	public WmGateNoticeRange getRange() {
		return convertStringToNoticeRange((String)getObject(WM_GATE_NOTICE_RANGE));
	}
	private Date getRegDate() {
		return DateUtil.convertString14ToDate((String)getObject(WM_GATE_NOTICE_REGDATE));
	}
	private String getRegUser() {
		return (String)getObject(WM_GATE_NOTICE_REGUSER);
	}	
	
	/**
	 * Calling equalsIgnoreCase on the literal lets a null string fall through to UNKNOWN.
	 */
	private static WmGateNoticeRange convertStringToNoticeRange(String serverString) {
		if ("domain".equalsIgnoreCase(serverString))
			return WmGateNoticeRange.WM_GATE_NOTICE_RANGE_DOMAIN;
		else if ("game".equalsIgnoreCase(serverString))
			return WmGateNoticeRange.WM_GATE_NOTICE_RANGE_GAME;
		else
			return WmGateNoticeRange.WM_GATE_NOTICE_RANGE_UNKNOWN;
	}	
	
	private static WmGateNoticeType convertStringToNoticeType(String serverString) {
		if ("once".equalsIgnoreCase(serverString))
			return WmGateNoticeType.WM_GATE_NOTICE_TYPE_ONCE;
		else if ("repeat".equalsIgnoreCase(serverString))
			return WmGateNoticeType.WM_GATE_NOTICE_TYPE_REPEAT;
		else
			return WmGateNoticeType.WM_GATE_NOTICE_TYPE_UNKNOWN;
	}
}
