/*
 * Sends app events to Facebook through one shared static logger. initFacebook activates app events
 * and creates the logger, so it must run after LxDRestaurant sets ms_LxDRestaurant and before any
 * log method is called. Every log method uses the logger, and none checks it for null.
 */
package com.lx.restoria;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class LxFacebookManager {
    private static final boolean ENABLE_EVENT_LOGGING = true;
    private static AppEventsLogger logger = null;

    public static void initFacebook() {
        //facebook init
        AppEventsLogger.activateApp(LxDRestaurant.ms_LxDRestaurant.getApplication());
        if(ENABLE_EVENT_LOGGING){
            logger = AppEventsLogger.newLogger(LxDRestaurant.ms_LxDRestaurant.getApplicationContext());
        }
    }

    /**
     * Logs a completed registration with the given currency as its only parameter.
     */
    public static void logEventRegistrationForApp(String currency) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
    }

    public static void logEvent(String strEventName){
        logger.logEvent(strEventName);
        android.util.Log.d(LxDRestaurant.TAG, "logger.logEvent("+strEventName+")");
    }

    public static void logEventPurchase(String MoneyType, double Price){
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, MoneyType);
        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217.
        // BigDecimal.valueOf turns 1.99 into 1.99, not a long binary fraction.
        logger.logPurchase(BigDecimal.valueOf(Price), Currency.getInstance(MoneyType), parameters);
        android.util.Log.d(LxDRestaurant.TAG, "appEventsLogger.logEventPurchase => MoneyType :" + MoneyType + ", Price : " + Price);
    }
}
