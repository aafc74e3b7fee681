/*
 * Static entry points that forward to the LxLocalPushMessage singleton, which must already have
 * been given an Activity through init.
 */
package com.lx.restoria.util;

public class LxLocalPushPlugin {

    public static void localPush(String strMessage, int nTime, int nKey)
    {
        LxLocalPushMessage.getInstance().localPush(strMessage, nTime, nKey);
    }

    public static void localPushClear(int nKey)
    {
        LxLocalPushMessage.getInstance().localPushClear(nKey);
    }

    public static void localPushAllClear(String strKeys)
    {
        LxLocalPushMessage.getInstance().localPushAllClear(strKeys);
    }
}
