/*
 * Decodes an InputStream into a Bitmap; a null stream, or data BitmapFactory cannot decode, gives
 * null.
 */
package com.valdaria.weme.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Bitmap Utility
 * 
 */
public final class BitmapUtil {

	private BitmapUtil() { }
	
	public static Bitmap convertStreamToBitmap(InputStream stream) {
		if (null == stream) {
			return null;
		}
		
		return BitmapFactory.decodeStream(stream);
	}
}
