/*
 * Stand-in for the AppsFlyer SDK's in-app event parameter names (an attribution service, not
 * rebuilt).
 */
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String CONTENT_ID = "content_id";
    public static final String CURRENCY = "currency";
    public static final String REVENUE = "revenue";
}
