/*
 * A typed view over the game-domain section of a gate reply, which WmGateObject keeps as a map.
 * The String getters return identifiers, store URLs, the URL scheme and the game page URL. The
 * boolean getters turn string flags into store usage and the idp switches. Private getters expose
 * registration data and the service status, which is converted through GateService in the same way
 * as WmGateClient's status.
 */
package com.valdaria.weme.gate.info;

import com.valdaria.weme.gate.WmGateTypes;
import com.valdaria.weme.util.DateUtil;

import java.util.Date;
import java.util.Map;

@SuppressWarnings("serial")
public final class WmGateGameDomain extends WmGateObject {

	public static final String WM_GATE_GAMEDOMAIN_GAMECODE				= "game";
	public static final String WM_GATE_GAMEDOMAIN_GAMENAME				= "gameName";
	public static final String WM_GATE_GAMEDOMAIN_GAMEDOMAIN			= "domain";
	public static final String WM_GATE_GAMEDOMAIN_GAMEID				= "gameId";
	public static final String WM_GATE_GAMEDOMAIN_URLSCHEME				= "customURLScheme";

	public static final String WM_GATE_GAMEDOMAIN_WEBGAMECODE			= "webGameCode";
	public static final String WM_GATE_GAMEDOMAIN_GAMEPAGEURL			= "urlOfGamePage";

	public static final String WM_GATE_GAMEDOMAIN_APPSTOREURL			= "urlOfAppStore";
	public static final String WM_GATE_GAMEDOMAIN_NSTOREURL				= "urlOfNstore";
	public static final String WM_GATE_GAMEDOMAIN_TSTOREURL				= "urlOfTStore";
	public static final String WM_GATE_GAMEDOMAIN_GOOGLESTOREURL		= "urlOfGoogleStore";
	public static final String WM_GATE_GAMEDOMAIN_KAKAOSTOREURL			= "urlOfKakao";

	public static final String WM_GATE_GAMEDOMAIN_APPSTORE_REVIEW_URL	= "reviewUrlOfAppStore";
	public static final String WM_GATE_GAMEDOMAIN_NSTORE_REVIEW_URL		= "reviewUrlOfNstore";
	public static final String WM_GATE_GAMEDOMAIN_TSTORE_REVIEW_URL		= "reviewUrlOfTStore";
	public static final String WM_GATE_GAMEDOMAIN_GOOGLESTORE_REVIEW_URL = "reviewUrlOfGoogleStore";
	public static final String WM_GATE_GAMEDOMAIN_KAKAO_REVIEW_URL		= "reviewUrlOfKakao";

	public static final String WM_GATE_GAMEDOMAIN_ISUSEAPPSTORE			= "useAppStore";
	public static final String WM_GATE_GAMEDOMAIN_ISUSENSTORE			= "useNstore";
	public static final String WM_GATE_GAMEDOMAIN_ISUSETSTORE			= "useTStore";
	public static final String WM_GATE_GAMEDOMAIN_ISUSEGOOGLESTORE		= "useGoogleStore";
	public static final String WM_GATE_GAMEDOMAIN_ISUSEKAKAOSTORE		= "useKakao";

	public static final String WM_GATE_GAMEDOMAIN_AUTHBYWEME			= "idpWeme";
	public static final String WM_GATE_GAMEDOMAIN_AUTHBYKAKAO			= "idpKakao";
	public static final String WM_GATE_GAMEDOMAIN_AUTHBYTWITTER			= "idpTwitter";
	public static final String WM_GATE_GAMEDOMAIN_AUTHBYFACEBOOK		= "idpFaceBook";

	private static final String WM_GATE_GAMEDOMAIN_REGUSER				= "regUser";
	private static final String WM_GATE_GAMEDOMAIN_REGDATE				= "regDate";
	private static final String WM_GATE_GAMEDOMAIN_SERVICESTATUS		= "serviceStatus";


	/**
	 * Package-private, so only classes in the info package can build it.
	 */
	WmGateGameDomain(Map<String, Object> gateGameDomainJsonMap){
		super(gateGameDomainJsonMap);
	}

	//Getter
	public String getGameCode(){
		// The String getters cast the raw value, so a non-String value under the key throws
		// ClassCastException.
		return (String)getObject(WM_GATE_GAMEDOMAIN_GAMECODE);
	}

	public String getGameName(){
		return (String)getObject(WM_GATE_GAMEDOMAIN_GAMENAME);
	}

	public String getGameDomain(){
		return (String)getObject(WM_GATE_GAMEDOMAIN_GAMEDOMAIN);
	}

	public String getGameId(){
		return (String)getObject(WM_GATE_GAMEDOMAIN_GAMEID);
	}


	/**
	 * Each store has its own URL key. These getters do not consult the matching isUse flag, so a
	 * URL can be returned for a store whose flag reads false.
	 */
	public String getAppStoreURL(){
		return (String)getObject(WM_GATE_GAMEDOMAIN_APPSTOREURL);
	}

	public String getNStoreURL(){
		return (String)getObject(WM_GATE_GAMEDOMAIN_NSTOREURL);
	}

	public String getTStoreURL(){
		return (String)getObject(WM_GATE_GAMEDOMAIN_TSTOREURL);
	}

	public String getGoogleStoreURL(){
		return (String)getObject(WM_GATE_GAMEDOMAIN_GOOGLESTOREURL);
	}

	public String getKakaoStoreURL(){
		return (String)getObject(WM_GATE_GAMEDOMAIN_KAKAOSTOREURL);
	}


	/**
	 * Returns the customURLScheme value as stored, without checking its form.
	 */
	public String getUrlScheme(){
		return (String)getObject(WM_GATE_GAMEDOMAIN_URLSCHEME);
	}

	public String getWebGameCode(){
		return (String)getObject(WM_GATE_GAMEDOMAIN_WEBGAMECODE);
	}

	public String getGamePageURL(){
		return (String)getObject(WM_GATE_GAMEDOMAIN_GAMEPAGEURL);
	}


	/**
	 * Boolean.parseBoolean returns true only for "true" in any letter case. "TRUE" gives true,
	 * while "yes", "1", "" or a missing value give false. The value must be a String, because a
	 * Boolean stored under the key would make the cast throw ClassCastException.
	 */
	public boolean isUseAppStore(){
		return Boolean.parseBoolean((String)getObject(WM_GATE_GAMEDOMAIN_ISUSEAPPSTORE));
	}
	
	public boolean isUseNStore(){
		return Boolean.parseBoolean((String)getObject(WM_GATE_GAMEDOMAIN_ISUSENSTORE));
	}

	public boolean isUseTStore(){
		return Boolean.parseBoolean((String)getObject(WM_GATE_GAMEDOMAIN_ISUSETSTORE));
	}

	public boolean isUseGoogleStore(){
		return Boolean.parseBoolean((String)getObject(WM_GATE_GAMEDOMAIN_ISUSEGOOGLESTORE));
	}

	public boolean isUseKakaoStore(){
		return Boolean.parseBoolean((String)getObject(WM_GATE_GAMEDOMAIN_ISUSEKAKAOSTORE));
	}


	/**
	 * The isAuthBy getters follow the same rule on the idp keys, so an absent key reads as false
	 * rather than raising an error.
	 */
	public boolean isAuthByWeme(){
		return Boolean.parseBoolean((String)getObject(WM_GATE_GAMEDOMAIN_AUTHBYWEME));
	}

	public boolean isAuthByKakao(){
		return Boolean.parseBoolean((String)getObject(WM_GATE_GAMEDOMAIN_AUTHBYKAKAO));
	}

	public boolean isAuthByTwitter(){
		return Boolean.parseBoolean((String)getObject(WM_GATE_GAMEDOMAIN_AUTHBYTWITTER));
	}


	public boolean isAuthByFacebook(){
		return Boolean.parseBoolean((String)getObject(WM_GATE_GAMEDOMAIN_AUTHBYFACEBOOK));
	}

	private Date getRegDate(){
		return DateUtil.convertString14ToDate((String)getObject(WM_GATE_GAMEDOMAIN_REGDATE));
	}

	private String getRegUser(){
		return (String)getObject(WM_GATE_GAMEDOMAIN_REGUSER);
	}

	/**
	 * serviceStatus goes through the same case-insensitive table as WmGateClient's clientStatus,
	 * so an unknown value becomes WM_GATE_SERVICE_UNKNOWN.
	 */
	private WmGateTypes.WmGateServiceStatus getServiceStatus(){
		return GateService.convertStringToServiceStatus((String)getObject(WM_GATE_GAMEDOMAIN_SERVICESTATUS));
	}
}
