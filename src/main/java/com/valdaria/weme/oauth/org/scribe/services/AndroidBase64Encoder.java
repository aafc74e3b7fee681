package com.valdaria.weme.oauth.org.scribe.services;

import android.util.Base64;

public class AndroidBase64Encoder {

	public static String encode(byte[] enc) {
		// Base64.DEFAULT pads the output and breaks it into lines every 76 characters.
		return new String(Base64.encode(enc, Base64.DEFAULT));
	}

}
