package com.valdaria.weme.util;

import java.util.Random;

public class NumberUtil {
	
	public static long getTransactionId()
	{
		// Seeded from the clock on each call, so the result depends only on the millisecond. It
		// can be any long, including negative values.
		Random generator = new Random(System.currentTimeMillis());
		
		return generator.nextLong();
	}
}
