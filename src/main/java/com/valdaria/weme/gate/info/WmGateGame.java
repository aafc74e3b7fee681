/*
 * A typed view over the game section of a gate reply. It reads the code, name and description
 * strings from the map that WmGateObject keeps.
 */
package com.valdaria.weme.gate.info;

import com.valdaria.weme.util.DateUtil;

import java.util.Date;
import java.util.Map;

@SuppressWarnings("serial")
public final class WmGateGame extends WmGateObject {

	public static final String WM_GATE_GAME_CODE				= "game";
	public static final String WM_GATE_GAME_NAME				= "name";
	public static final String WM_GATE_GAME_GAMEDESCRIPTION		= "description";

	/**
	 * The registration fields are read only through private getters. regDate is turned into a Date
	 * by DateUtil.
	 */
	private static final String WM_GATE_GAME_REGUSER			= "regUser";
	private static final String WM_GATE_GAME_REGDATE			= "regDate";


	WmGateGame(Map<String, Object> gateGameJsonMap){
		super(gateGameJsonMap);
	}

	//Getter
	public String getCode(){
		return (String)getObject(WM_GATE_GAME_CODE);
	}

	public String getName(){
		return (String)getObject(WM_GATE_GAME_NAME);
	}

	public String getGameDescription(){
		return (String)getObject(WM_GATE_GAME_GAMEDESCRIPTION);
	}

	private String getRegUser(){
		return (String)getObject(WM_GATE_GAME_REGUSER);
	}

	private Date getRegDate(){
		return DateUtil.convertString14ToDate((String)getObject(WM_GATE_GAME_REGDATE));
	}
}
