/*
 * Gives typed read access to the client section of a gate reply, which WmGateObject keeps as a
 * map. Each getter casts the value under its key. getStatus converts the status string through
 * GateService, and the market URL getters ask the owning WmGateInfo instead of this map.
 */
package com.valdaria.weme.gate.info;

import com.valdaria.weme.gate.WmGateTypes;
import com.valdaria.weme.util.DateUtil;

import java.util.Date;
import java.util.Map;

@SuppressWarnings("serial")
public final class WmGateClient extends WmGateObject {

	private static final String WM_GATE_CLIENT_REGUSER				= "regUser";
	private static final String WM_GATE_CLIENT_REGDATE				= "regDate";

	public static final String WM_GATE_CLIENT_GAMECODE				= "game";
	public static final String WM_GATE_CLIENT_GAMEDOMAIN			= "domain";
	public static final String WM_GATE_CLIENT_MARKET				= "market";
	public static final String WM_GATE_CLIENT_VERSION				= "version";
	public static final String WM_GATE_CLIENT_SERVICESTATUS         = "clientStatus";
	public static final String WM_GATE_CLIENT_OSTYPE				= "osType";
	public static final String WM_GATE_CLIENT_GAME_SERVER_INFO		= "gameServerInfo";
	public static final String WM_GATE_CLIENT_PATCH_SERVER_INFO		= "patchServerInfo";
	public static final String WM_GATE_CLIENT_IMAGE_SERVER_INFO		= "imageServerInfo";


	/**
	 * The owning WmGateInfo, kept so that getMarketUrl and getMarketReviewUrl can read values held
	 * outside this section.
	 */
	private final WmGateInfo gateInfo;


	/**
	 * Package-private, so only classes in com.valdaria.weme.gate.info can create it.
	 */
	WmGateClient(WmGateInfo gateInfo, Map<String, Object> gateClientJsonMap){
		super(gateClientJsonMap);

		this.gateInfo = gateInfo;
	}

	//Getter
	public String getGameCode(){
		// For this and the other String getters, a value of another type under the key makes the
		// cast throw ClassCastException.
		return (String)getObject(WM_GATE_CLIENT_GAMECODE);
	}

	public String getGameDomain(){
		return (String)getObject(WM_GATE_CLIENT_GAMEDOMAIN);
	}

	public String getMarket(){
		return (String)getObject(WM_GATE_CLIENT_MARKET);
	}

	public String getVersion(){
		return (String)getObject(WM_GATE_CLIENT_VERSION);
	}

	/**
	 * A missing or unrecognised clientStatus gives WM_GATE_SERVICE_UNKNOWN. checkPlayable reads
	 * this value to detect essential upgrades and finished service.
	 */
	public WmGateTypes.WmGateServiceStatus getStatus(){
		return GateService.convertStringToServiceStatus((String)getObject(WM_GATE_CLIENT_SERVICESTATUS));
	}

	public String getOsType(){
		return (String)getObject(WM_GATE_CLIENT_OSTYPE);
	}

	public String getMarketUrl()
	{
		return gateInfo.getMarketUrl();
	}

	public String getMarketReviewUrl()
	{
		return gateInfo.getMarketReviewUrl();
	}

	public String getGameServerInfo(){
		return (String)getObject(WM_GATE_CLIENT_GAME_SERVER_INFO);
	}

	public String getPatchServerInfo(){
		return (String)getObject(WM_GATE_CLIENT_PATCH_SERVER_INFO);
	}

	public String getImageServerInfo(){
		return (String)getObject(WM_GATE_CLIENT_IMAGE_SERVER_INFO);
	}

	private String getRegUser(){
		return (String)getObject(WM_GATE_CLIENT_REGUSER);
	}

	private Date getRegDate(){
		return DateUtil.convertString14ToDate((String)getObject(WM_GATE_CLIENT_REGDATE));
	}
}
