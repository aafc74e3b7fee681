/*
 * Exposes device details as cookies to the auth server's pages, on the domain given by
 * WemeAuthService. The cookies carry the phone number, the distinct account names shaped like
 * email addresses and, when the configured domain is "weme" and the RECEIVE_SMS check passes, the
 * digits from matching incoming SMS. start clears old cookies, writes new ones and registers the
 * SMS receiver; stop clears the cookies again and unregisters. State shared across calls is
 * static: the receiver and the count of numbered email cookies last written.
 */
package com.valdaria.weme.oauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.auth.weme.WemeAuthService;
import com.valdaria.weme.util.AndroidManifestUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

class WemeSignupInfoManager {
    private static final String TAG = "WemeSignupInfoManager";

    private static final String PHONE_NUMBER_KEY = "phoneNumber";
    private static final String EMAIL_LIST_SIZE_KEY = "emailListSize";
    private static final String EMAIL_PREFIX_KEY = "emailList";
    private static final String VERIFICATION_CODE_KEY = "verificationCode";
    /**
     * Assigned by start only when the SMS branch runs. stop unregisters it when it is non-null.
     */
    private static BroadcastReceiver smsReceiver;
    /**
     * Records how many numbered email cookies the last write produced, so initCookie can blank
     * emailList1 through emailListN. The value is kept after blanking.
     */
    private static int emailCookieCount;

    public static void start(Context context) {
        try {
            Log.d(TAG, "[start] IN");
            // Old cookies are cleared first, so a device that now has fewer emails does not keep
            // higher-numbered entries from an earlier run.
            initCookie(context);

            Log.d(TAG, "[start] Get phone number");
            setPhoneNumberCookie(DeviceInfoUtil.getPhoneNumber(context));
            Log.d(TAG, "[start] Get email list");
            setEmailListCookie(DeviceInfoUtil.getEmails(context));

            // SMS capture happens only for the configured domain "weme", compared ignoring case.
            if(WmCore.getInstance().getConfiguration().getDomain().equalsIgnoreCase("weme")) {
                if (AndroidManifestUtil.checkPermission(context, "android.permission.RECEIVE_SMS")) {
                    Log.d(TAG, "[start] Register SMS Receiver");
                    smsReceiver = new SMSReceiver();
                    IntentFilter mPIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                    context.registerReceiver(smsReceiver, mPIntentFilter);
                }
                else {
                    WmLog.e(TAG, "Not Granted Permission: android.permission.RECEIVE_SMS");
                }
            }
            Log.d(TAG, "[start] OUT");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public static void stop(Context context) {
        try {
            Log.d(TAG, "[stop] IN");

            // Clearing uses the email count recorded by the last start.
            initCookie(context);

            Log.d(TAG, "[stop] Unregister SMS receiver");
            // Skipped when start never registered a receiver. smsReceiver is not reset to null, so
            // a later stop unregisters the same receiver again; unregisterReceiver then throws for
            // a receiver that is not registered, and the catch below logs it.
            if(smsReceiver != null) {
                context.unregisterReceiver(smsReceiver);
            }

            Log.d(TAG, "[stop] OUT");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private static void setPhoneNumberCookie(String phoneNumber) {
        if(!TextUtils.isEmpty(phoneNumber)) {
            setCookie(PHONE_NUMBER_KEY + "=" + phoneNumber);
        }
    }

    private static void setEmailListCookie(String[] emails) {
        // A null or empty array writes nothing and leaves emailCookieCount at its previous value.
        if(emails != null && emails.length > 0) {
            setCookie(EMAIL_LIST_SIZE_KEY + "=" + emails.length);
            emailCookieCount = emails.length;
            for(int i=1; i<=emails.length; i++) {
                setCookie(EMAIL_PREFIX_KEY + i + "=" + emails[i-1]);
            }
        }
    }

    private static void setVerificationCodeCookie(String verificationCode) {
        Log.d(TAG, "setVerificationCode");
        if(!TextUtils.isEmpty(verificationCode)) {
            setCookie(VERIFICATION_CODE_KEY + "=" + verificationCode);
        }
    }

    private static void initCookie(Context context) {
        Log.d(TAG, "initCookie");

        // The sync manager is created here because setCookie calls CookieSyncManager.getInstance,
        // and initCookie runs first in both start and stop.
        CookieSyncManager.createInstance(context);
        removeCookie(PHONE_NUMBER_KEY);
        removeCookie(EMAIL_LIST_SIZE_KEY);
        removeCookie(VERIFICATION_CODE_KEY);
        for(int i=1; i<=emailCookieCount; i++) {
            removeCookie(EMAIL_PREFIX_KEY + i);
        }
    }

    private static void setCookie(String cookieValue) {
        Log.d(TAG, "setCookie");

        String cookieDomain = WemeAuthService.getWemeCookieDomain();
        // With an empty cookie domain, nothing is written or blanked.
        if(!TextUtils.isEmpty(cookieDomain)) {
            CookieManager.getInstance().setCookie(cookieDomain, cookieValue);
            // sync flushes the change to persistent cookie storage immediately.
            CookieSyncManager.getInstance().sync();
        }
    }

    private static void removeCookie(String key) {
        Log.d(TAG, "removeCookie: " + key);
        // Removal writes the same name with an empty value rather than deleting the cookie.
        setCookie(key + "=");
    }

    private static class DeviceInfoUtil {
        private static final String TAG = "DeviceInfoUtil";

        public static String getPhoneNumber(Context context) {
            if(AndroidManifestUtil.checkPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

                String phoneNumber = telephonyManager.getLine1Number();
                // getLine1Number can return null. It is mapped to "", which setPhoneNumberCookie
                // skips.
                if(phoneNumber == null) {
                    phoneNumber = "";
                }

                // For example, "+821012345678" becomes "01012345678". Every occurrence of "+82" is
                // replaced, not only a leading one.
                phoneNumber = phoneNumber.replace("+82","0");

                Log.d(TAG, "getPhoneNumber");
                return phoneNumber;
            }
            else {
                WmLog.e(TAG, "Not Granted Permission: android.permission.READ_PHONE_STATE");
                return "";
            }
        }

        public static String[] getEmails(Context context) {
            if(AndroidManifestUtil.checkPermission(context, "android.permission.GET_ACCOUNTS")) {
                List<String> email_strings = new ArrayList<String>();
                // Only account names matching the platform email pattern are kept. Duplicates
                // across account types are dropped, in first-seen order.
                Pattern EMAIL_ADDRESS_PATTERN = Patterns.EMAIL_ADDRESS;
                Account[] accounts = AccountManager.get(context).getAccounts();
                for (Account account : accounts) {
                    if (EMAIL_ADDRESS_PATTERN.matcher(account.name).matches()) {
                        Log.d(TAG, "email account type: " + account.type);
                        if (!email_strings.contains(account.name)) {
                            email_strings.add(account.name);
                        }
                    }
                }
                String[] emails = new String[email_strings.size()];
                email_strings.toArray(emails);

                return emails;
            }
            else {
                WmLog.e(TAG, "Not Granted Permission: android.permission.GET_ACCOUNTS");
                // Without the permission an empty array is returned, and setEmailListCookie
                // ignores it.
                return new String[0];
            }
        }
    }

    public static class SMSReceiver extends BroadcastReceiver {
        private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                if (SMS_RECEIVED_ACTION.equals(action)) {
                    // 전달 받은 데이터에서 문자메시지 내용을 획득한다.
                    Bundle bundle = intent.getExtras();

                    if( bundle != null ) {
                        // "pdus" holds the raw PDUs of the broadcast. Each PDU is decoded and
                        // checked on its own.
                        Object[] pdus = (Object[])bundle.get("pdus");
                        if(pdus != null) {

                            SmsMessage[] messages = new SmsMessage[pdus.length];
                            for (int i = 0; i < pdus.length; i++) {
                                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

                                String curMessage = messages[i].getMessageBody();
                                // When both marker strings appear, every non-digit is stripped and
                                // the remaining digits become the verificationCode cookie. For
                                // example, a body whose only digits are 123456 gives "123456"; any
                                // other digits in the body are joined in as well.
                                if (curMessage.contains("[위미]") && curMessage.contains("인증번호")) {
                                    curMessage = curMessage.replaceAll("\\D", "");
                                    setVerificationCodeCookie(curMessage);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while decoding is logged and dropped.
                Log.e(TAG, e.toString());
            }
        }
    }
}
