/*
 * Gathers constants used to set up the SDK: the server zones a WmConfiguration is built with, plus
 * domain and market code strings. WmServerZone ties each zone to a lowercase name and looks zones
 * up from that name.
 */
package com.valdaria.weme;

public final class WmCommonTypes {
	public static final int OS_CODE = 20;

	public enum WmServerZone {
		WM_SERVER_ZONE_KR_BETA("kr_beta"), WM_SERVER_ZONE_KR_REAL("kr_real"), WM_SERVER_ZONE_JP_BETA("jp_beta"), WM_SERVER_ZONE_JP_REAL(
			"jp_real"), WM_SERVER_ZONE_US_BETA("us_beta"), WM_SERVER_ZONE_US_REAL(
			"us_real"), WM_SERVER_ZONE_CUS_BETA("cus_beta"), WM_SERVER_ZONE_CUS_REAL("cus_real"), WM_SERVER_ZONE_CJP_BETA(
			"cjp_beta"), WM_SERVER_ZONE_CJP_REAL("cjp_real");

		private final String name;

		private WmServerZone(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * Matches against the lowercase names, ignoring case: "KR_REAL" returns
		 * WM_SERVER_ZONE_KR_REAL, but the constant name "WM_SERVER_ZONE_KR_REAL" matches nothing;
		 * unknown or null input returns null, since equalsIgnoreCase(null) is false.
		 */
		public static WmServerZone getServerZone(String name) {
			for (WmServerZone zone : WmServerZone.values()) {
				if (zone.getName().equalsIgnoreCase(name)) {
					return zone;
				}
			}
			return null;
		}
	}

	public static class WmDomain {

		public static final String WEME = "weme";
		public static final String WEME_JP = "wemejp";
		public static final String WEME_US = "wemeus";
		private static final String LINE = "line";
		public static final String KAKAO = "kakao";
		public static final String BAND = "band";
		private static final String GOOGLE = "google";

	}

	public static class WmMarketCode {
		public static final String GOOGLE_PLAY = "google";
		public static String KAKAOSTORE = "kakao";
		public static String TSTORE = "tstore";
		public static String NSTORE = "nstore";
		private final static String APPSTORE = "appstore";
	}

}
