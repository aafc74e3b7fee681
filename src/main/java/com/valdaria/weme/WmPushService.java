/*
 * Wraps the PushService consent settings: all push, night-time push and advertising push. The
 * three request methods call PushService on a pool thread and post the resulting WmError to the
 * callback on the UI thread. The three getters query PushService synchronously on the caller's
 * thread.
 */
package com.valdaria.weme;

import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.service.PushService;

public class WmPushService {
    private WmPushService() {
    }

    public interface WmRequestAllowPushMessageCallback {
        void onResponseAllowPushMessage(WmError result);
    }

    // 전체 푸시 동의
    public static void requestAllowPushMessage(final boolean allow, final WmRequestAllowPushMessageCallback callback) {
        // The PushService call runs off the calling thread. A null callback still performs the
        // update, but the response is discarded.
        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {

                final ResponseData response = PushService.setAllowPush(allow);

                if (callback != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getResult() is called on the UI thread, inside the posted runnable.
                            callback.onResponseAllowPushMessage(response.getResult());
                        }
                    });
                }
            }
        });
    }

    // 야간 수신 동의
    public static void requestAllowPushAtNight(final boolean allow, final WmRequestAllowPushMessageCallback callback) {
        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {

                // Same flow as above, applied to the night-time setting.
                final ResponseData response = PushService.setAllowPushAtNight(allow);

                if (callback != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponseAllowPushMessage(response.getResult());
                        }
                    });
                }
            }
        });
    }

    // 광고성 푸시 동의 여부 변경
    public static void requestAllowPushAdvertisement(final boolean allow, final WmRequestAllowPushMessageCallback callback) {
        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {

                // Same flow, applied to the advertising-push setting.
                final ResponseData response = PushService.setAllowPushAdvertisement(allow);

                if (callback != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponseAllowPushMessage(response.getResult());
                        }
                    });
                }
            }
        });
    }

    // 전체 푸시 동의 여부 조회
    public static boolean isAllowPushMessage() {
        // Returns synchronously, without the thread hop the request methods use.
        return PushService.isAllowPush();
    }

    // 야간 수신 동의 여부 조회
    public static boolean isAllowPushAtNight() {
        return PushService.isAllowPushAtNight();
    }

    // 광고성 동의 여부 조회
    public static boolean isAllowPushAdvertisement() {
        return PushService.isAllowPushAdvertisement();
    }
}
