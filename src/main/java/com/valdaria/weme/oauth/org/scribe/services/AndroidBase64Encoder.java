package com.valdaria.weme.oauth.org.scribe.services;

import android.util.Base64;

public class AndroidBase64Encoder {

	public static String encode(byte[] enc) {
		// Flag 0 is Base64.DEFAULT, so output is padded and broken into lines every 76 characters.
		return new String(Base64.encode(enc, 0));
	}

}
