/*
 * Stand-in for the Kakao game sign-in SDK's KGSystem (a sign-in service, not rebuilt): the
 * device's country code as the SDK reports it, upper case (setting kg.country overrides it).
 */
package com.teltarix;

import java.util.Locale;

public class KGSystem {
    public static String getCountryCode() {
        return System.getProperty("kg.country", Locale.getDefault().getCountry()).toUpperCase(Locale.US);
    }
}
