/*
 * Stand-in for the Facebook SDK's app event names (an analytics service, not rebuilt).
 */
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "completed_registration";
    public static final String EVENT_PARAM_CURRENCY = "currency";
}
