/*
 * Carries the settings fixed at construction (server zone, game code and version, domain and
 * market code) plus a string-keyed map for further options that can be added later.
 */
package com.valdaria.weme;

import java.util.LinkedHashMap;
import java.util.Map;

public class WmConfiguration {

	private final WmCommonTypes.WmServerZone serverZone;
	private final String gameCode;
	private final String gameVersion;
	private final String domain;
	private final String marketCode;

	/**
	 * Stays mutable after construction and has no synchronization; insertion order shows in
	 * toString, and putting a repeated key replaces the earlier value.
	 */
	private final Map<String, Object> extraConfigurations = new LinkedHashMap<String, Object>();

	public WmConfiguration(WmCommonTypes.WmServerZone serverZone, String gameCode, String gameVersion, String domain,
			String marketCode) {
		this.serverZone = serverZone;
		this.gameCode = gameCode;
		this.gameVersion = gameVersion;
		this.domain = domain;
		this.marketCode = marketCode;
	}

	public WmCommonTypes.WmServerZone getServerZone() {
		return serverZone;
	}

	public String getGameCode() {
		return gameCode;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	public String getDomain() {
		return domain;
	}

	public String getMarketCode() {
		return marketCode;
	}

	public void putConfiguration(String key, Object value) {
		extraConfigurations.put(key, value);
	}

	/**
	 * Returns null both for an absent key and for a stored null; callers cast the Object back to
	 * the type they put in.
	 */
	public Object getConfiguration(String key) {
		return extraConfigurations.get(key);

	}

	@Override
	public String toString() {
		return "WmConfiguration [serverZone=" + serverZone + ", gameCode=" + gameCode + ", gameVersion=" + gameVersion
				+ ", domain=" + domain + ", marketCode=" + marketCode + ", extraConfigurations=" + extraConfigurations
				+ "]";
	}

}
