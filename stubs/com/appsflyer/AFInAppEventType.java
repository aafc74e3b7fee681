/*
 * Stand-in for the AppsFlyer SDK's in-app event names (an attribution service, not rebuilt).
 */
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "purchase";
    public static final String COMPLETE_REGISTRATION = "complete_registration";
    public static final String LOGIN = "login";
}
