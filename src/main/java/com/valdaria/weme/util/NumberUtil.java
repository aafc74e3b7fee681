package com.valdaria.weme.util;

import java.util.Random;

public class NumberUtil {
	
	// One generator for all calls, so calls within the same millisecond give different ids.
	private static final Random generator = new Random();

	public static long getTransactionId()
	{
		// It can be any long, including negative values.
		return generator.nextLong();
	}
}
