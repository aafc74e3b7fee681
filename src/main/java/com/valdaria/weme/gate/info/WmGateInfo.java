/*
 * Turns the gate response map into typed sections. The constructor pulls each named sub-map out
 * once and wraps it, leaving the field null when its key is absent; the timestamp stays in the raw
 * map held by WmGateObject and is parsed on each call. Notices become a list built from the values
 * of the notice map, and the policy section keeps only the first element of its array. The two
 * package-private market methods read the client's market code and pick the matching store or
 * review URL from the game domain section, and neither checks that those sections exist.
 */
package com.valdaria.weme.gate.info;

import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WmGateInfo extends WmGateObject {
	
	/** 기본 시간 정보 */
	public static final String WM_GATE_INFO_TIMESTAMP = "timestamp";
	

	/**  클라이언트 플랫폼 정보 */
	public static final String WM_GATE_CLIENT = "client";
	/** WEME 위치 정보 */
	public static final String WM_GATE_COMMON = "common";
	/** 서버 위치 정보 */
	public static final String WM_GATE_DOMAIN = "domain";
	/** 스토어 위치 정보 */
	public static final String WM_GATE_GAMEDOMAIN = "game_domain";
	/** 게임 상태 정보 */
	public static final String WM_GATE_GAME = "game";
	/** 게임 정검 정보 */
	public static final String WM_GATE_MAINTENANCE = "maintenance";
	/** 정책 리스트 */
	public static final String WM_GATE_POLICY_LIST = "policy";
	/** 게임 공지 정보 */
	public static final String WM_GATE_NOTICE = "notice";
	
	private final WmGateClient gateClient;
	private final WmGateCommon gateCommon;
	private final WmGateDomain gateDomain;
	private final WmGatePolicyList gatePolicyList;
	private final WmGateGame gateGame;
	private final WmGateGameDomain gateGameDomain;
	private final WmGateMaintenance gateMaintenance;
	private final List<WmGateNotice> gateNotices;
	
	WmGateInfo(Map<String, Object> map) {
		super(map);

		// Each cast assumes the value under its key is a map, so a value of another type throws
		// ClassCastException here instead of being skipped.
		Map<String, Object> clientMap= (Map<String, Object>)map.get(WM_GATE_CLIENT);
		if (clientMap != null) {
			// Only the client section is handed a reference back to this object.
			gateClient = new WmGateClient(this, clientMap); 
		} else {
			gateClient = null;
		}
		
		Map<String, Object> commonMap= (Map<String, Object>)map.get(WM_GATE_COMMON);
		if (commonMap != null) {
			gateCommon = new WmGateCommon(commonMap); 
		} else {
			gateCommon = null;
		}
		Map<String, Object> domainMap= (Map<String, Object>)map.get(WM_GATE_DOMAIN);
		if (domainMap != null) {
			gateDomain = new WmGateDomain(domainMap) ;
		} else {
			gateDomain = null;
		}

		ArrayList<Map<String, Object>> policyListArray= (ArrayList<Map<String, Object>>)map.get(WM_GATE_POLICY_LIST);
		// A missing or empty policy array leaves the field null, and when the array holds several
		// entries only the one at index 0 is kept.
		if (policyListArray != null && !policyListArray.isEmpty()) {
			Map<String, Object> policyListKV = policyListArray.get(0);
			gatePolicyList = new WmGatePolicyList(policyListKV);
		} else {
			gatePolicyList = null;
		}
		
		Map<String, Object> gameMap= (Map<String, Object>)map.get(WM_GATE_GAME);
		if (gameMap != null) {
			gateGame = new WmGateGame(gameMap); 
		} else {
			gateGame = null;
		}		
		
		Map<String, Object> gameDomainMap= (Map<String, Object>)map.get(WM_GATE_GAMEDOMAIN);
		if (gameDomainMap != null) {
			gateGameDomain = new WmGateGameDomain(gameDomainMap); 
		} else {
			gateGameDomain = null;
		}
		
		Map<String, Object> maintenanceMap= (Map<String, Object>)map.get(WM_GATE_MAINTENANCE);
		if (maintenanceMap != null) {
			gateMaintenance = new WmGateMaintenance(maintenanceMap) ;
		} else {
			gateMaintenance = null;
		}
		
		// Unlike the other sections, notices are never null: a missing notice key yields an empty
		// list.
		gateNotices = new ArrayList<WmGateNotice>();
		Map<String, Object> noticeMap= (Map<String, Object>)map.get("notice");
		if (noticeMap != null) {
			// Each value of the notice map becomes one notice, the keys are dropped, and the list
			// follows the map's iteration order.
			for (Map.Entry<String, Object> e : noticeMap.entrySet())
				gateNotices.add(new WmGateNotice((Map<String, Object>)e.getValue()));
		}		
	}
	
	public Date getTimestamp() {
		return DateUtil.convertString14ToDate((String)getObject(WM_GATE_INFO_TIMESTAMP));
	}
	
	public WmGateClient getClient() {
		return gateClient;
	}

	public WmGateCommon getCommon() {
		return gateCommon;
	}

	public WmGateDomain getDomain() {
		return gateDomain;
	}

	public WmGatePolicyList getPolicyList() {
		return gatePolicyList;
	}

	public WmGateGame getGame() {
		return gateGame;
	}
	
	public WmGateGameDomain getGameDomain() {
		return gateGameDomain;
	}

	public WmGateMaintenance getMaintenance() {
		return gateMaintenance;
	}
	
	public List<WmGateNotice> getNotices() {
		// Returns the stored list itself, so a change made by one caller is seen by every later
		// caller.
		return gateNotices;
	}

	String getMarketUrl() {
		// Codes compare case-insensitively, and a null or unrecognised market code matches none of
		// the constants and ends in the Google store branch.
		String marketCode = getClient().getMarket();
		if (WmCommonTypes.WmMarketCode.TSTORE.equalsIgnoreCase(marketCode)) {
			return getGameDomain().getTStoreURL();
		} else if (WmCommonTypes.WmMarketCode.NSTORE.equalsIgnoreCase(marketCode)) {
			return getGameDomain().getNStoreURL();
		} else if (WmCommonTypes.WmMarketCode.KAKAOSTORE.equalsIgnoreCase(marketCode)) {
			return getGameDomain().getKakaoStoreURL();
		} else {
			return getGameDomain().getGoogleStoreURL();
		}
	}
	
	String getMarketReviewUrl() {
		String marketCode = getClient().getMarket();
		if (WmCommonTypes.WmMarketCode.TSTORE.equalsIgnoreCase(marketCode)) {
			// Review URLs are read by raw key from the game domain map rather than through
			// getters, so each key string must match the server's spelling exactly, case included.
			return  (String)getGameDomain().getObject("reviewUrlOfTStore");
		} else if (WmCommonTypes.WmMarketCode.NSTORE.equalsIgnoreCase(marketCode)) {
			return  (String)getGameDomain().getObject("reviewUrlOfNstore");
		} else if (WmCommonTypes.WmMarketCode.KAKAOSTORE.equalsIgnoreCase(marketCode)) {
			return  (String)getGameDomain().getObject("reviewUrlOfKakao");
		} else {
			return (String)getGameDomain().getObject("reviewUrlOfGoogleStore");
		}
	}
	
}
