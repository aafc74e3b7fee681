package com.valdaria.weme;

import android.app.Activity;

import com.valdaria.weme.auth.device.WemeDeviceAuthService;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;

/**
 * WmDeviceAuth 클래스는 기기 인증 및 기기 변경 요청 기능을 제공한다.<br>
 * <br>
 * 1. 기기 인증 이력 등록<br>
 * - 게임에서 해당 기능을 호출하면 그 시점의 디바이스 정보가 서버에 등록된다.<br>
 * <br>
 * 2. 기기 변경 요청<br>
 * - device로 로그인 된 상태에서만 요청할 수 있다.
 */
public class WmDeviceAuth {
    private static final String DOMAIN = "DeviceAuth";
    private static final String TAG = "WmDeviceAuth";

    /**
     * Static methods only; no instances.
     */
    private WmDeviceAuth() {
    }

    /**
     * 디바이스 변경 요청을 위하여, 디바이스 변경 정보를 서버에 저장.<br> 
     * @param callback 디바이스 등록 결과 콜백 리스너
     */
    public static void loginDevice(final WmDeviceLoginCallback callback) {
        // Registers the device on the thread pool and delivers the result on the UI thread. With a
        // null callback, the registration still runs and the result is dropped.
        WmLog.d(TAG, "loginDevice");
        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                final ResponseData responseData = WemeDeviceAuthService.insertDevice();
                if (callback != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WmError error = responseData.getResult();
                            WmAuthData authData = (WmAuthData) responseData.getResponse();
                            callback.onLogin(error, authData);
                        }
                    });
                }
            }
        });
    }

    /**
     * device 로그인 여부 체크.<br>
     * @return true device로 로그인 된 상태, false device로 로그인 되지 않음
     */
    public static boolean isDeviceLogin() {
        // Requires a started core, because getInstance() is dereferenced without a null check.
        if (WmCore.getInstance().isAuthorized()) {
            String authProvider = WmCore.getInstance().getAuthData().getAuthProvider();
            WmLog.d(TAG, "isDeviceLogin> AuthProvider: " + authProvider);
            // The provider name is compared case-insensitively. Any other provider returns false.
            if ("device".equalsIgnoreCase(authProvider)) {
                return true;
            }
        } else {
            WmLog.d(TAG, "isDeviceLogin> NOT LOGIN");
        }
        return false;
    }

    /**
     * 디바이스 변경 요청<br>
     * @param activity WemeDeviceAuth를 호출하는 activity<br>
     * @param callback 디바이스 등록 후 결과 전달받는 콜백 리스너<br>
     */
    public static void requestDeviceChange(Activity activity, final WmDeviceChangeRequestCallback callback) {
        WmLog.d(TAG, "requestDeviceChange");
        // A null activity is reported as WM_ERR_INVALID_PARAMETER with null auth data, without
        // calling the service.
        if (activity == null) {
            WmLog.e(TAG, "requestDeviceChange> activity is null");
            if (callback != null) {
                UiThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequestDeviceChange(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "activity is null"), null);
                    }
                });
            }
            return;
        }
        // Only device logins may request a change. Other logins get WM_ERR_NOT_SUPPORTED with null
        // auth data.
        if (isDeviceLogin()) {
            WemeDeviceAuthService.requestDeviceChange(activity, callback);
        } else {
            if (callback != null) {
                UiThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequestDeviceChange(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED), null);
                    }
                });
            }
        }
    }

    /**
     * 디바이스 등록 요청 결과를 전달받기 위한 콜백 함수
     */
    public interface WmDeviceLoginCallback {
        /**
         * 디바이스 등록 결과를 전달받기 위한 콜백 함수
         * @param error {@link WmError} 결과 값
         * @param authData {@link WmAuthData} 디바이스 등록 결과 데이터
         */
        void onLogin(WmError error, WmAuthData authData);
    }

    /**
     *  디바이스 변경 요청 결과를 전달받기 위한 콜백 함수
     */
    public interface WmDeviceChangeRequestCallback {
        /**
         * (WmDeviceChangeRequestCallback) 디바이스 변경 요청 결과를 전달받기 위한 콜백 함수
         * @param error {@link WmError} 디바이스 변경 요청 결과 값
         * @param authData {@link WmAuthData} 디바이스 변경 요청 결과 데이터
         */
        void onRequestDeviceChange(WmError error, WmAuthData authData);
    }
}
