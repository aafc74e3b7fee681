package com.valdaria.weme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.valdaria.weme.auth.AuthService;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.SdkManager;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.gate.GateInfoManager;
import com.valdaria.weme.gate.info.WmGateInfo;
import com.valdaria.weme.promotion.PromotionService;
import com.valdaria.weme.promotion.WmPromotion;
import com.valdaria.weme.promotion.WmPromotionEndingPopup;
import com.valdaria.weme.server.TonicResponseData;
import com.valdaria.weme.service.InstallReferrerService;
import com.valdaria.weme.service.PresenceService;
import com.valdaria.weme.service.PushService;
import com.valdaria.weme.service.TonicService;

import java.util.Date;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * WEME Core를 관리하기 위한 클래스
 */
public class WmCore {
    private static final String DOMAIN = "WmCore";
    private static final String TAG = "WmCore";
    private final static Object lock = new Object();

    /**
     * Published only by the background task in start(), after all modules have initialized.
     * start() clears it first, so it reads null before the first successful start, during a
     * restart, and after a failed one.
     */
    private static volatile WmCore instance = null;
    // The core of the newest start; guarded by lock.
    private static WmCore latestCore = null;
    /**
     * Static, so it outlives a restarted core. Set by setBundle() and cleared only after its BI
     * URL has been posted successfully.
     */
    private static Bundle wmBundle = null;

    private final Context context;
    private final WmConfiguration configuration;

    private final GateInfoManager gateInfoManager;

    /**
     * WEME Core의 인스턴스를 반환한다.<br>
     * @return WmCore 인스턴스
     */
    public static WmCore getInstance() {
        // Returns null until a start() completes module initialization, and again while a later
        // start() is running. Callers such as WmDeviceAuth dereference it directly.
        return instance;
    }

    /**
     * Each start() builds a new core, so every start installs a process-wide default uncaught
     * exception handler. It logs the thread and throwable, then hands them to the handler that was
     * there before, so the app still ends as it would have.
     */
    private WmCore(Context context, WmConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
        this.gateInfoManager = new GateInfoManager(context, configuration);

        // 처리되지 않은 예외를 로그로 남기는 기본 핸들러
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                WmLog.e(TAG, "uncaughtException in " + thread, ex);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    /**
     * Initializes SdkManager on demand, so the version can be read before start() has run.
     */
    public static String getSdkVersion(Context context) {
        if (!SdkManager.isInitialized()) {
            SdkManager.initialize(context);
        }

        return SdkManager.getSdkVersion();
    }

    /**
     * WEME Core를 시작한다.
     * @param context WemeService를 호출하는 {@link Context} 객체
     * @param configuration {@link WmConfiguration} 설정
     * @param callback start() 호출 이후 콜백을 전달받는 WmStartCallback
     */
    public static void start(final Context context, final WmConfiguration configuration, final WmStartCallback callback) {
        WmLog.i(TAG, "start: " + configuration);

        // The lock covers only validation and construction. Gate loading and module initialization
        // run later on the thread pool, outside the lock.
        synchronized (lock) {

            // Parameter errors go to the callback on the UI thread and return before instance is
            // cleared, so a previously started core stays in use.
            if (context == null) {
                WmLog.e(TAG, "start: context is null");
                UiThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER));
                    }
                });
                return;
            }

            if (configuration == null) {
                WmLog.e(TAG, "start: config is null");
                UiThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER));
                    }
                });
                return;
            }

            // The toast appears only when a server zone is set and its name lacks "real". A null
            // zone shows nothing.
            if (null != configuration.getServerZone() && !configuration.getServerZone().getName().contains("real")) {
                UiThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String debugMessage = "ServerZone: " + configuration.getServerZone()+ "\n";
                        debugMessage += "GameCode: " + configuration.getGameCode()+ "\n";
                        debugMessage += "GameVersion: " + configuration.getGameVersion()+ "\n";
                        debugMessage += "Domain: " + configuration.getDomain()+ "\n";
                        debugMessage += "MarketCode: " + configuration.getMarketCode()+ "\n";
                        debugMessage += "Version: " + SdkManager.getSdkVersion();

                        Toast.makeText(context, debugMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // The old core is dropped before the new one starts loading. If loading or
            // initialization fails, getInstance() keeps returning null.
            instance = null;

            latestCore = new WmCore(context, configuration);
            latestCore.start(callback);
        }
    }

    /**
     * WEME core를 초기화한다.
     * @return 성공 여부
     */
    private WmError initModules() {
        try {
            SdkManager.initialize(context);
            // getGameId() reads the loaded gate info, so this must run only after loadGateInfo()
            // has succeeded.
            AuthService.initialize(context, getGameId());
            PresenceService.initialize(context);
            PushService.initialize(context);
            TonicService.initialize(context, gateInfoManager.getGateInfo());
            PromotionService.intialize(context);

        } catch (Exception e) {
            // The exception message becomes the error's description. The code reported is
            // WM_ERR_NOT_INITIALIZED.
            WmLog.e(TAG, "initModules", e);
            return WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_INITIALIZED, e.getMessage());
        }
        return WmError.getSuccessResult(DOMAIN);
    }

    /**
     * Runs on the thread pool: loads the gate info, initializes the modules, publishes the
     * instance, then reports on the UI thread. A null callback is allowed; the work still runs.
     */
    private void start(final WmStartCallback callback) {
        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                // Game Gating Check
                // 게임 상태 조회
                ResponseData gateInfoResponse = gateInfoManager.loadGateInfo();
                // If the gate info fails to load, modules are not initialized, instance stays
                // null, and the callback receives the load error.
                if (gateInfoResponse.getResult().isSuccess()) {
                    WmError result = initModules();
                    if (result.isSuccess()) {
                        // Published before the playability check, so getInstance() is usable even
                        // when the game is not currently playable. An earlier start that finishes
                        // late does not replace the core of a newer one.
                        synchronized (lock) {
                            if (instance == null || latestCore == WmCore.this) {
                                instance = WmCore.this;
                            }
                        }
                        WmError gateCheckResult = GateInfoManager.checkPlayable((WmGateInfo) gateInfoResponse.getResponse());
                        WmLog.d(TAG, "gateCheckResult: " + gateCheckResult);

                        // An unplayable gate state skips the automatic auth check, and onStart
                        // reports it (maintenance, essential upgrade, service closed).
                        if (gateCheckResult.isSuccess()) {
                            WmLog.d(TAG, "autoCheckAuth: " + AuthService.autoCheckAuth().getResult());
                        }
                        result = gateCheckResult;
                    }

                    if (callback != null) {
                        final WmError startResult = result;
                        UiThreadManager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onStart(startResult);
                            }
                        });
                    }
                } else {
                    if (callback != null) {
                        UiThreadManager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onStart(gateInfoResponse.getResult());
                            }
                        });
                    }
                }

                // Runs whatever the start outcome and after the callback has been queued. The
                // bundle is cleared only on a successful POST, so a failed post is retried on the
                // next start.
                if (wmBundle != null) {
                    String biUrl = wmBundle.getString("biUrl");

                    if (HttpManager.requestPOST(context, biUrl, null, null, HttpManager.HttpResponseType.NONE).isSuccess()) {
                        wmBundle = null;
                        WmLog.d(TAG, "HttpResponseData BIresponse : " + "success");
                    }
                }
            }
        });

    }

    /**
     * Reloads the gate info on every call. Authentication is attempted only when the gate info
     * loads and the game is playable; otherwise the callback gets that error instead.
     */
    public void login(final WmAuthData authData, final WmLoginCallback callback) {
        WmLog.i(TAG, "login: " + authData);

        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                // Game Gating Check
                // 게임 상태 조회
                ResponseData gateInfoResponse = gateInfoManager.loadGateInfo();
                if (gateInfoResponse.getResult().isSuccess()) {
                    final WmError gateCheckResult = GateInfoManager.checkPlayable((WmGateInfo) gateInfoResponse.getResponse());
                    if (gateCheckResult.isSuccess()) {
                        WmError result;

                        ResponseData response = AuthService.checkAuth(authData);
                        // For a restricted player, the response body is a JSON object; it is
                        // wrapped in WmRestrictionInfo and passed as the error's detail.
                        if (response.getResult().getCode() == WmError.WmErrorCode.WM_ERR_RESTRICTED_PLAYER) {
                            result = WmError.getResult(response.getResult().getDomain(), response.getResult().getCode(), new WmRestrictionInfo((JSONObject) response.getResponse()));
                        } else {

                            // The first-login hook runs only on the non-restricted path, before
                            // the callback is queued.
                            if (AuthService.isFirstLogin()) {
                                onFirstLogin();
                            }

                            result = response.getResult();
                        }
                        if (callback != null) {
                            final WmError loginResult = result;
                            UiThreadManager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLogin(loginResult);
                                }
                            });
                        }
                    } else {
                        if (callback != null) {
                            UiThreadManager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLogin(gateCheckResult);
                                }
                            });
                        }
                    }
                } else {
                    if (callback != null) {
                        UiThreadManager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLogin(gateInfoResponse.getResult());
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Same gate sequence as login(), but it re-checks the stored authentication with
     * autoCheckAuth() and never runs the first-login hook.
     */
    public void resume(final WmResumeCallback callback) {
        WmLog.i(TAG, "resume");

        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                // Game Gating Check
                // 게임 상태 조회
                ResponseData gateInfoResponse = gateInfoManager.loadGateInfo();
                if (gateInfoResponse.getResult().isSuccess()) {
                    final WmError gateCheckResult = GateInfoManager.checkPlayable((WmGateInfo) gateInfoResponse.getResponse());
                    if (gateCheckResult.isSuccess()) {
                        WmError result;

                        ResponseData response = AuthService.autoCheckAuth();
                        if (response.getResult().getCode() == WmError.WmErrorCode.WM_ERR_RESTRICTED_PLAYER) {
                            result = WmError.getResult(response.getResult().getDomain(), response.getResult().getCode(), new WmRestrictionInfo((JSONObject) response.getResponse()));
                        } else {
                            result = response.getResult();
                        }
                        if (callback != null) {
                            final WmError loginResult = result;
                            UiThreadManager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResume(loginResult);
                                }
                            });
                        }
                    } else {
                        if (callback != null) {
                            UiThreadManager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResume(gateCheckResult);
                                }
                            });
                        }
                    }
                } else {
                    if (callback != null) {
                        UiThreadManager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResume(gateInfoResponse.getResult());
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Stops auto refresh, presence and the Tonic connection, and expires promotions. Always
     * reports success.
     */
    public void suspend(final WmSuspendCallback callback) {
        WmLog.i(TAG, "suspend");

        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                gateInfoManager.stopAutoRefresh();
                PresenceService.stop();
                TonicService.disconnect();

                // 프로모션 만료 처리 (엔딩 팝업 프로모션은 별도 함수로 처리)
                WmPromotion.expirePromotion();
                WmPromotionEndingPopup.expireEndingPopupPromotion();

                if (callback != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuspend(WmError.getSuccessResult(DOMAIN));
                        }
                    });
                }
            }
        });
    }

    /**
     * 로그아웃한다.<br>
     * {@link #isAuthorized}로 사용자가 인증된 상태인지 확인해야 한다.<br>
     * {@link #login} 이후에 호출한다.<br>
     * @param callback logout() 호출 이후 콜백을 전달받는 WmLogoutCallback
     */
    public void logout(final WmLogoutCallback callback) {
        WmLog.i(TAG, "logout");

        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                final ResponseData response = AuthService.logout();
                // The agreement flag is reset only on success, with or without a callback.
                if (response.getResult().isSuccess()) {
                    WmPlatformView.setAgreement(false);
                }
                if (callback != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLogout(response.getResult());
                        }
                    });
                }
            }
        });
    }

    /**
     * 탈퇴 처리한다.<br>
     * {@link #isAuthorized}로 사용자가 인증된 상태인지 확인해야 한다.<br>
     * {@link #login} 이후에 호출한다.<br>
     * @param callback withdraw() 호출 이후 콜백을 전달받는 WmWithdrawCallback
     */
    public void withdraw(final WmWithdrawCallback callback) {
        WmLog.i(TAG, "withdraw");

        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                final ResponseData response = AuthService.deletePlayer();
                // Same rule as logout: the agreement flag is reset only on success.
                if (response.getResult().isSuccess()) {
                    WmPlatformView.setAgreement(false);
                }
                if (callback != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onWithdraw(response.getResult());
                        }
                    });
                }
            }
        });
    }

    /**
     * 사용자가 로그인 인증 된 상태인지 확인한다.
     * @return 로그인 여부
     */
    public boolean isAuthorized() {
        boolean result = AuthService.isAuthorized();
        WmLog.d(TAG, "isAuthorized: " + result);
        return result;
    }

    /**
     * {@link #login} 인증 된 상태에서 사용자의 플레이어 키를 반환한다.
     * @return 사용자의 플레이어 키, 로그인하지 않은 경우 null
     */
    public String getPlayerKey() {
        String result = null;
        // Returns null when the user is not authorized.
        if (isAuthorized()) {
            result = AuthService.getPlayerKey();
            WmLog.d(TAG, "playerKey: " + result);
        } else {
            WmLog.d(TAG, "getPlayerKey: not login");
        }
        return result;
    }

    /**
     * 게임의 고유 ID를 반환한다.
     * @return 게임의 고유 ID
     */
    public String getGameId() {

        // Valid only once start() has loaded the gate info.
        return getGateInfo().getGameDomain().getGameId();
    }

    /**
     * {@link #login} 인증 된 상태에서 유저의 WmAuthData를 반환한다. 
     * @return 유저의 WmAuthData
     */
    public WmAuthData getAuthData() {
        WmAuthData authData = AuthService.getAuthData();
        if (authData == null) {
            WmLog.d(TAG, "getAuthData: authData is null");

        }
        return authData;
    }

    /**
     * WEME 설정값을 반환한다.
     * @return WEME 설정값
     */
    public WmConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * 최근에 서버를 통해 업데이트 된 게임 상태정보를 반환한다. 
     * @return 최근 게임 상태정보
     */
    public WmGateInfo getGateInfo() {
        return gateInfoManager.getGateInfo();
    }

    public Context getContext() {
        return context;
    }
    /**
     * 윔 플랫폼에 커스텀 REQUEST를 수행한다.
     * @param uri
     *            요청 URI
     * @param header
     *            서버에 전송할 header의 정보
     * @param body
     *            서버에 전송할 body의 정보
     * @param callback
     *            서버 응답 callback 
     */
    public void request(final String uri, final Map<String, Object> header, final Map<String, Object> body,
            final WmRequestCallback callback) {

        // Default timeout is 10 seconds.
        long timeout = 10;
        request(uri, header, body, timeout, callback);
    }
    /**
     * 윔 플랫폼에 커스텀 REQUEST를 수행한다.
     * @param uri
     *            요청 URI
     * @param header
     *            서버에 전송할 header의 정보
     * @param body
     *            서버에 전송할 body의 정보
     * @param timeout
     *            서버 응답 타임아웃 시간 (초) 
     * @param callback
     *            서버 응답 callback 
     */
    public void request(final String uri, final Map<String, Object> header, final Map<String, Object> body,
            final long timeout, final WmRequestCallback callback) {
        WmLog.i(TAG, "request: " + uri + " : " + header + " : " + body + " : " + timeout );

        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                // Converts seconds to milliseconds: for example 10 becomes 10000.
                final TonicResponseData responseData = TonicService.request(uri, header, body, timeout * 1000);
                if (callback != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRequest(responseData.getResult(), responseData.getRequestUri(), responseData.getHeader(), responseData.getResponse());
                        }
                    });
                }
            }
        });
    }

    /**
     * 서버에서 게임 상태 업데이트 시 전달받을 리스너를 추가한다. 
     * @param listener
     *            {@link WmGateInfoUpdateListener}
     */
    public void addGateInfoUpdateListener(final WmGateInfoUpdateListener listener) {
        // A null listener is logged and ignored rather than passed to the manager.
        if (listener == null) {
            WmLog.e(TAG, "addGateInfoUpdateListener: parameter is null");
            return;
        }

        this.gateInfoManager.addGateInfoUpdateListener(listener);
    }

    /**
     * 게임 상태 업데이트를 위해 추가했던 리스너를 제거한다.
     * @param listener
     *            {@link WmGateInfoUpdateListener}
     */
    public void removeGateInfoUpdateListener(final WmGateInfoUpdateListener listener) {
        if (listener == null) {
            WmLog.e(TAG, "removeGateInfoUpdateListener: parameter is null");
            return;
        }

        this.gateInfoManager.removeGateInfoUpdateListener(listener);
    }

    /**
     * 번들 데이터를 설정한다.
     * @param bundle 설정할 번들 데이터 (null이면 무시)
     */
    public static void setBundle(Bundle bundle) {
        // Null is ignored, so an earlier bundle is kept until start() posts it.
        if (bundle != null) {
            wmBundle = bundle;
        }
    }

    /**
     * 윔 플랫폼을 호출한 액티비티가 종료될 때 결과를 전달받는다.<br>
     *
     * @param requestCode
     *            사용자가 요청한 request code
     * @param resultCode
     *            결과 코드
     * @param data
     *            정보를 전달하는 인텐트
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        WmLog.d(TAG, "onActivityResult()");

        // Only these two request codes are routed. Every other code is ignored.
        if (requestCode == WmOAuth.REQUEST_CODE) {
            WmOAuth.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == WmPlatformView.REQUEST_CODE) {
            WmPlatformView.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * 설정된 번들 데이터를 반환한다.
     */
    public static Bundle getBundle() {
        return wmBundle;
    }

    /**
     * 처음로그인시 할 것을 수행한다.
     */
    private static void onFirstLogin() {
        WmLog.d(TAG, "onFirstLogin");

        InstallReferrerService.handleInstallReferrer();
    }

    @SuppressWarnings("unused")
    private interface WmServerMessageListener {
        public void onServerMessageReceive();
    }
    @SuppressWarnings("unused")
    private void registerServerMessageListener(String type, WmServerMessageListener listener) {
    }
    @SuppressWarnings("unused")
    private void unregisterServerMessageListener(String type, WmServerMessageListener listener) {
    }

    /**
     * 서버에서 게임 상태 업데이트 시 전달받을 리스너로서 지녀야 할 콜백 함수 
     */
    public interface WmGateInfoUpdateListener {
        /**
         * 게임 상태를 서버를 통해 업데이트 되었을 때 호출 되는 콜백 함수
         * @param gateInfo 업데이트 된 게임 상태 정보
         */
        void onGateInfoUpdated(WmGateInfo gateInfo);
    }

    /**
     * 게임의 구동 상태 체크를 마친 후 후속 작업 (로그인)을 처리하기 위한 콜백을 전달받을 리스너로서 지녀야 할 콜백 함수
     * {@link #WmCore.start()}
     */
    public interface WmStartCallback {
        /**
         * 게임의 구동 상태 체크를 확인한 후 연산이 끝난 시점 호출되는 콜백 함수
         * @param result WMError 
         */
        void onStart(WmError result);
    }

    /**
     * 게임의 구동 상태 체크를 마친 후 복귀 작업을 처리하기 위한 콜백을 전달받을 리스너로서 지녀야 할 콜백 함수<br>
     * {@link #WmCore.resume()}
     */
    public interface WmResumeCallback {
        /**
         * 게임의 구동 상태 체크를 확인한 후 연산이 끝난 시점 호출되는 콜백 함수
         * @param result WMError 
         */
        void onResume(WmError result);
    }

    /**
     * 게임의 구동 상태 체크를 마친 후 휴식 작업을 처리하기 위한 콜백을 전달받을 리스너로서 지녀야 할 콜백 함수<br>
     * {@link #WmCore.suspend()}
     */
    public interface WmSuspendCallback {
        /**
         * 게임의 구동 상태 체크를 확인한 후 연산이 끝난 시점 호출되는 콜백 함수
         * @param result WMError 
         */
        void onSuspend(WmError result);
    }

    /**
     * 게임의 구동 상태 체크를 마친 후 로그인 작업을 처리하기 위한 콜백을 전달받을 리스너로서 지녀야 할 콜백 함수<br>
     * {@link #WmCore.login()}
     */
    public interface WmLoginCallback {
        /**
         * 사용자의 WEME 로그인 인증을 확인한 후 연산이 끝난 시점 호출되는 콜백 함수
         * @param result WMError
         */
        void onLogin(WmError result);
    }

    /**
     * 게임의 구동 상태 체크를 마친 후 로그아웃 작업을 처리하기 위한 콜백을 전달받을 리스너로서 지녀야 할 콜백 함수<br>
     * {@link #WmCore.logout()}
     */
    public interface WmLogoutCallback {
        /**
         * 사용자의 WEME 로그아웃 수행을 확인한 후 연산이 끝난 시점 호출되는 콜백 함수
         * @param result WMError
         */
        void onLogout(WmError result);
    }

    /**
     * 게임의 구동 상태 체크를 마친 후 탈퇴 작업을 처리하기 위한 콜백을 전달받을 리스너로서 지녀야 할 콜백 함수<br>
     * {@link #WmCore.withdraw()}
     */
    public interface WmWithdrawCallback {
        /**
         * 사용자의 WEME 회원탈퇴를 확인한 후 연산이 끝난 시점 호출되는 콜백 함수
         * @param result WMError
         */
        void onWithdraw(WmError result);
    }

    /**
     * 게임의 구동 상태 체크 및 연산을 마친 후 Custom Query를 수행한 것을 전달받을 리스너로서 지녀야 할 콜백 함수<br>
     * {@link #WmCore.request()}
     */
    // callback param [[error], [RequestUri], [header], [response]]
    public interface WmRequestCallback {
        /**
         * 사용자의 Custom Query Request를 확인한 후 호출되는 콜백 함수
         * @param error
         *            {@link WmError}
         * @param requestUri
         *            서버에 전송 한 requestUri 정보
         * @param header
         *            서버에 전송 한 header 정보
         * @param response
         *            서버의 응답 값
         */
        void onRequest(WmError error, String requestUri, Map<String, Object> header, Object response);
    }

    /**
     * 사용자가 차단 되었을 때 필요한 정보를 처리하기 위한 정보
     */
    public class WmRestrictionInfo {
        private final String reason;
        private final String code;
        private final Date permitDate;

        /**
         * Built from the JSON body of a restricted-player response. A missing restrReason or
         * restrCode leaves that field null.
         */
        private WmRestrictionInfo(JSONObject json) {
            WmLog.d(TAG, "WmRestrictionInfo: " + json);

            this.reason = (String) json.get("restrReason");
            this.code = (String) json.get("restrCode");

            if (json.containsKey("permitTime")) {
                // permitTime is read as seconds and converted to milliseconds: for example 1500
                // becomes 1500000.
                long permitTimeMillis = ((Number) json.get("permitTime")).longValue() * 1000L;
                this.permitDate = new Date(permitTimeMillis);
            } else {
                // With no permitTime in the response, getPermitDate() returns null.
                this.permitDate = null;
            }
        }

        public String getReason() {
            return reason;
        }

        public String getCode() {
            return code;
        }

        public Date getPermitDate() {
            return permitDate;
        }

        @Override
        public String toString() {
            return "WmRestrictionInfo [reason=" + reason + ", code=" + code + ", permitDate=" + permitDate + "]";
        }
    }
}
