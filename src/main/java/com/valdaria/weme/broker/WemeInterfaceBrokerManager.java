package com.valdaria.weme.broker;

import android.app.Activity;
import android.util.Log;

import com.valdaria.weme.WmAuthData;
import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmConfiguration;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmDeviceAuth;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmOAuth;
import com.valdaria.weme.WmOAuth.WmOAuthDisplayOrientation;
import com.valdaria.weme.WmPlatformView;
import com.valdaria.weme.WmPlatformView.WmPlatformViewType;
import com.valdaria.weme.WmPushService;
import com.valdaria.weme.broker.WmInterfaceBroker.WmInterfaceBrokerCallback;
import com.valdaria.weme.broker.WmInterfaceBrokerRegistry.WmInterfaceBrokerAsyncHandler;
import com.valdaria.weme.broker.WmInterfaceBrokerRegistry.WmInterfaceBrokerSyncHandler;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.promotion.PromotionService;
import com.valdaria.weme.promotion.WmPromotion;
import com.valdaria.weme.promotion.WmPromotionEndingPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import static com.valdaria.weme.WmOAuth.WmOAuthDisplayOrientation.WM_OAUTH_DISPLAY_ORIENTATION_LANDSCAPE;
import static com.valdaria.weme.WmOAuth.WmOAuthDisplayOrientation.WM_OAUTH_DISPLAY_ORIENTATION_PORTRAIT;
import static com.valdaria.weme.WmPlatformView.WmPlatformViewType.WM_PLATFORM_VIEW_EVENT;
import static com.valdaria.weme.WmPlatformView.WmPlatformViewType.WM_PLATFORM_VIEW_MAIN;

/**
 * A static-only holder: nothing here reads or writes instance fields, and every registration runs
 * through static methods, so the registry ends up owning the anonymous handler objects.
 */
class WemeInterfaceBrokerManager {
    /**
     * Private so no instance is ever created; intialize is the only entry point that the rest of
     * the package sees.
     */
    private WemeInterfaceBrokerManager() {
    }

    /**
     * Runs the five registration groups one after another: core, push, OAuth, device auth, then
     * platform view. Each group only adds entries to WmInterfaceBrokerRegistry. No flag here
     * records that registration has already run, so calling this again registers the same URIs a
     * second time, and the outcome then depends on how the registry treats a repeated key.
     */
    static void intialize() {
        registerWmCoreInterface();
        registerWmPushServiceInterface();
        registerWmOAuthInterface();
        registerWmDeviceAuthInterface();
        registerWmPlatformView();
    }

    @SuppressWarnings("unchecked")
    private static void registerWmCoreInterface() {
        // Starts the SDK. This handler does not check WmCore.getInstance(), because it is the call
        // that builds the configuration and starts the core, so it must work before any instance
        // exists.
        WmInterfaceBrokerRegistry.registerAsyncInterface("weme://start", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(final Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                // Each value is cast straight to String. A missing key gives null, which casts
                // without error and is passed on. A value of another JSON type, such as a number,
                // throws ClassCastException here before WmCore.start is reached.
                String serverZoneName = (String) params.get("serverZone");
                String gameCode = (String) params.get("gameCode");
                String gameVersion = (String) params.get("gameVersion");
                String domain = (String) params.get("domain");
                String marketCode = (String) params.get("marketCode");

                // The server zone arrives as a name string and is turned into the zone type by
                // WmServerZone.getServerZone. The other four strings go into WmConfiguration
                // unchanged.
                WmConfiguration config = new WmConfiguration(WmCommonTypes.WmServerZone.getServerZone(serverZoneName), gameCode, gameVersion, domain, marketCode);
                WmCore.start(activity, config, new WmCore.WmStartCallback() {
                    @Override
                    public void onStart(WmError error) {
                        callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                    }
                });
            }
        });

        // Logs in with authentication data supplied by the caller. The reply adds restriction
        // detail only when the error code is WM_ERR_RESTRICTED_PLAYER.
        WmInterfaceBrokerRegistry.registerAsyncInterface("weme://login", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(final Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                // This null check is the pattern that nearly every handler below follows: a null
                // instance means the SDK has not been started, and the handler answers with the
                // not-initialized error instead of calling into the core.
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    // The "authData" value must be a map of string keys to string values. The cast
                    // is unchecked, so a map holding other value types passes here and only fails
                    // later, where a value is read as a String.
                    WmAuthData authData = WmAuthData.createAuthData((Map<String, String>) params.get("authData"));
                    core.login(authData, new WmCore.WmLoginCallback() {
                        @Override
                        public void onLogin(WmError error) {
                            JSONObject detail = null;
                            // restricted account: the error detail carries the restriction info
                            if (error.getCode() == WmError.WmErrorCode.WM_ERR_RESTRICTED_PLAYER) {
                                detail = new JSONObject();
                                JSONObject detailValue = new JSONObject();
                                // The cast depends on the rule that a restricted-player error
                                // carries a WmRestrictionInfo as its detail. Another detail type
                                // under this code would throw ClassCastException inside the
                                // callback, and no response would be sent.
                                WmCore.WmRestrictionInfo restrictionInfo = (WmCore.WmRestrictionInfo) error.getDetail();
                                detailValue.put("restrCode", restrictionInfo.getCode());
                                detailValue.put("restrReason", restrictionInfo.getReason());
                                // permitTime holds the number returned by
                                // getPermitDate().getTime(), not a formatted date, so the caller
                                // receives a plain numeric value.
                                detailValue.put("permitTime", restrictionInfo.getPermitDate().getTime());
                                // The nested shape is
                                // {"detail":{"restrCode":…,"restrReason":…,"permitTime":…}}, so
                                // callers find the restriction fields one level under the "detail"
                                // key.
                                detail.put("detail", detailValue);
                            }

                            // For every code other than restricted player, detail stays null, and
                            // the helper receives null as the error detail.
                            callback.onResponse(InterfaceBrokerUtil.makeResponseJSONStringWithErrorDetail(uri, requestId, error, detail));
                        }
                    });
                } else {
                    // The not-initialized reply is posted with UiThreadManager.runOnUiThread
                    // instead of being sent inside handle, so the callback is reached from the UI
                    // thread runner rather than from inside the handle call itself.
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        // Logs the current session out. No parameters are read; the reply is built only from the
        // WmError given to the logout callback.
        WmInterfaceBrokerRegistry.registerAsyncInterface("weme://logout", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    core.logout(new WmCore.WmLogoutCallback() {
                        @Override
                        public void onLogout(WmError error) {
                            callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        // Passes withdraw straight to the core. The request id, here spelled reqeustId, is
        // captured so the reply matches the call that started it.
        WmInterfaceBrokerRegistry.registerAsyncInterface("weme://withdraw", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String reqeustId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    core.withdraw(new WmCore.WmWithdrawCallback() {
                        @Override
                        public void onWithdraw(WmError error) {
                            callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, reqeustId, error));
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, reqeustId));
                        }
                    });
                }
            }
        });

        // Asks the core to suspend. Like resume below, it reads no parameters, and its reply holds
        // only the result of the WmError.
        WmInterfaceBrokerRegistry.registerAsyncInterface("weme://suspend", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    core.suspend(new WmCore.WmSuspendCallback() {
                        @Override
                        public void onSuspend(WmError error) {
                            callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        // Asks the core to resume; the same shape as suspend. Both rely on an already started
        // core.
        WmInterfaceBrokerRegistry.registerAsyncInterface("weme://resume", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    core.resume(new WmCore.WmResumeCallback() {
                        @Override
                        public void onResume(WmError error) {
                            callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        // Forwards a raw request through the core and wraps the reply. The outgoing target,
        // headers and body come from the parameter map, and "timeout" is optional.
        WmInterfaceBrokerRegistry.registerAsyncInterface("weme://request", new WmInterfaceBrokerAsyncHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    // "uri" inside params is the request target. It is separate from the broker
                    // uri, which names this handler and is echoed back in the reply.
                    final String requestUri = (String) params.get("uri");
                    // header and body are unchecked casts. A missing key gives null, which is
                    // passed to core.request as is.
                    final Map<String, Object> header = (Map<String, Object>) params.get("header");
                    final Map<String, Object> body = (Map<String, Object>) params.get("body");

                    WmCore.WmRequestCallback requestCallback = new WmCore.WmRequestCallback() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void onRequest(WmError error, String responseUri, Map<String, Object> responseHeader, Object responseBody) {
                            // Success shape:
                            // {"response":{"uri":responseUri,"header":responseHeader,"body":responseBody}}.
                            // On failure the response fields are dropped and only the error result
                            // is sent.
                            if (error.isSuccess()) {
                                JSONObject response = new JSONObject();
                                JSONObject detailData = new JSONObject();
                                detailData.put("uri", responseUri);
                                detailData.put("header", responseHeader);
                                detailData.put("body", responseBody);
                                response.put("response", detailData);
                                callback.onResponse(InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, requestId, response));
                            } else {
                                callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                            }
                        }
                    };

                    // The timeout overload is used only when the key exists. Without it, the
                    // four-argument request is called and the core decides the timeout.
                    if (params.containsKey("timeout")) {
                        // Casting to Number accepts any numeric type that a JSON parser may
                        // produce. For example, an Integer 5000 becomes 5000L, and a Double 1500.7
                        // is cut to 1500L. A key that is present with a null value throws
                        // NullPointerException here.
                        long timeout = ((Number) params.get("timeout")).longValue();
                        core.request(requestUri, header, body, timeout, requestCallback);
                    } else {
                        core.request(requestUri, header, body, requestCallback);
                    }
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        // Sync query. Sync handlers have no request id, so null goes to the response helpers in
        // its place. The result is the boolean from core.isAuthorized() under "authorized".
        WmInterfaceBrokerRegistry.registerSyncInterface("weme://isAuthorized", new WmInterfaceBrokerSyncHandler() {
            @Override
            public String handle(Activity activity, String uri, Map<String, Object> params) {
                String detail = null;
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    JSONObject response = new JSONObject();
                    response.put("authorized", core.isAuthorized());
                    detail = InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, null, response);
                } else {
                    detail = InterfaceBrokerUtil.getNotInitializedSDKError(uri, null);
                }

                return detail;
            }
        });

        // Returns the core's gate information as a map under "gateInfo". getMap converts it into a
        // form the JSON response can hold.
        WmInterfaceBrokerRegistry.registerSyncInterface("weme://gateInfo", new WmInterfaceBrokerSyncHandler() {
            @Override
            public String handle(Activity activity, String uri, Map<String, Object> params) {
                String detail = null;
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    JSONObject response = new JSONObject();
                    response.put("gateInfo", core.getGateInfo().getMap());
                    detail = InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, null, response);
                } else {
                    detail = InterfaceBrokerUtil.getNotInitializedSDKError(uri, null);
                }

                return detail;
            }
        });

        // Reads back the configuration the core was started with. The fields are nested under
        // "configuration", while other queries put their value at the top level.
        WmInterfaceBrokerRegistry.registerSyncInterface("weme://configuration", new WmInterfaceBrokerSyncHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public String handle(Activity activity, String uri, Map<String, Object> params) {
                String detail = null;
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    WmConfiguration config = core.getConfiguration();
                    JSONObject response = new JSONObject();
                    // The server zone is written as its name string, taken through getName, and
                    // not as the zone object itself.
                    response.put("serverZone", config.getServerZone().getName());
                    response.put("gameCode", config.getGameCode());
                    response.put("domain", config.getDomain());
                    response.put("gameVersion", config.getGameVersion());
                    response.put("marketCode", config.getMarketCode());

                    JSONObject detailData = new JSONObject();
                    detailData.put("configuration", response);
                    detail = InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, null, detailData);
                } else {
                    detail = InterfaceBrokerUtil.getNotInitializedSDKError(uri, null);
                }

                return detail;
            }
        });

        // Needs both a started core and an authorized session. An unauthorized session gives
        // WM_ERR_AUTH_FAILURE, built with "WmInterfaceBroker" as the result source, instead of an
        // empty authData.
        WmInterfaceBrokerRegistry.registerSyncInterface("weme://authData", new WmInterfaceBrokerSyncHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public String handle(Activity activity, String uri, Map<String, Object> params) {
                String detail = null;
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    if (core.isAuthorized()) {
                        WmAuthData authData = core.getAuthData();
                        JSONObject response = new JSONObject();
                        // getAuthDataMap turns the auth data into a map; the same conversion
                        // produces the "authData" value in the OAuth and device login replies.
                        response.put("authData", authData.getAuthDataMap());
                        detail = InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, null, response);
                    } else {
                        // not authorized error
                        detail = InterfaceBrokerUtil.makeResponseJSONString(uri, null, WmError.getResult("WmInterfaceBroker", WmError.WmErrorCode.WM_ERR_AUTH_FAILURE));
                    }
                } else {
                    detail = InterfaceBrokerUtil.getNotInitializedSDKError(uri, null);
                }

                return detail;
            }
        });

        // Returns core.getGameId() under "gameId". Unlike playerKey and authData, no authorization
        // check is made, so only a started core is needed.
        WmInterfaceBrokerRegistry.registerSyncInterface("weme://gameId", new WmInterfaceBrokerSyncHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public String handle(Activity activity, String uri, Map<String, Object> params) {
                String detail = null;
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    JSONObject response = new JSONObject();
                    response.put("gameId", core.getGameId());
                    detail = InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, null, response);
                } else {
                    detail = InterfaceBrokerUtil.getNotInitializedSDKError(uri, null);
                }

                return detail;
            }
        });


        WmInterfaceBrokerRegistry.registerSyncInterface("weme://playerKey", new WmInterfaceBrokerSyncHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public String handle(Activity activity, String uri, Map<String, Object> params) {
                String detail = null;
                WmCore core = WmCore.getInstance();
                if (core != null) {

                    if (core.isAuthorized()) {
                        JSONObject response = new JSONObject();
                        response.put("playerKey", core.getPlayerKey());
                        detail = InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, null, response);
                    } else {
                        // not authorized error
                        detail = InterfaceBrokerUtil.makeResponseJSONString(uri, null, WmError.getResult("WmInterfaceBroker", WmError.WmErrorCode.WM_ERR_AUTH_FAILURE));
                    }
                } else {
                    detail = InterfaceBrokerUtil.getNotInitializedSDKError(uri, null);
                }

                return detail;
            }
        });

        // The SDK version is read from the activity through the static WmCore.getSdkVersion, so
        // this handler answers even before start, with no instance check.
        WmInterfaceBrokerRegistry.registerSyncInterface("weme://sdkVersion", new WmInterfaceBrokerSyncHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public String handle(Activity activity, String uri, Map<String, Object> params) {
                String detail = null;

                JSONObject response = new JSONObject();
                response.put("sdkVersion", WmCore.getSdkVersion(activity));
                detail = InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, null, response);

                return detail;
            }
        });


        // Switches WmLog to Log.VERBOSE. It ignores params and needs no started core. No handler
        // in this class sets a lower level again.
        WmInterfaceBrokerRegistry.registerSyncInterface("weme://debugMode", new WmInterfaceBrokerSyncHandler() {
            @Override
            public String handle(Activity activity, String uri, Map<String, Object> params) {
                String detail = null;
                WmLog.setLoggingLevel(Log.VERBOSE);
                // The two-argument success helper is used because there is no payload to report,
                // only that the call went through.
                detail = InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, null);

                return detail;
            }
        });

        // Fetches the current promotion through WmPromotion. The core instance is checked but not
        // passed on; WmPromotion.getPromotion is called statically.
        WmInterfaceBrokerRegistry.registerAsyncInterface("weme://promotion", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    WmPromotion.getPromotion(new WmPromotion.WmPromotionCallback() {
                        @Override
                        public void onResult(WmError error, WmPromotion promotion) {
                            if (error.isSuccess()) {
                                JSONObject detailData = new JSONObject();
                                detailData.put("promotion", promotion.getMap());
                                callback.onResponse(InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, requestId, detailData));
                            } else {
                                callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                            }
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        WmInterfaceBrokerRegistry.registerAsyncInterface("weme://endingPopupPromotion", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    WmPromotionEndingPopup.getEndingPopupPromotion(new WmPromotionEndingPopup.WmEndingPopupPromotionCallback() {
                        @Override
                        public void onResult(WmError error, WmPromotionEndingPopup endingPopupPromotion) {
                            if (error.isSuccess()) {
                                JSONObject detailData = new JSONObject();
                                detailData.put("endingPopupPromotion", endingPopupPromotion.getMap());
                                callback.onResponse(InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, requestId, detailData));
                            } else {
                                callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                            }
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        // Sync and fire-and-forget: expireEndingPopupPromotion returns nothing here, so the reply
        // is always the bare success response once the core exists.
        WmInterfaceBrokerRegistry.registerSyncInterface("weme://expireEndingPopupPromotion", new WmInterfaceBrokerSyncHandler() {
            @Override
            public String handle(Activity activity, String uri, Map<String, Object> params) {
                String detail = null;
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    WmPromotionEndingPopup.expireEndingPopupPromotion();
                    detail = InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, null);
                } else {
                    detail = InterfaceBrokerUtil.getNotInitializedSDKError(uri, null);
                }

                return detail;
            }
        });

        WmInterfaceBrokerRegistry.registerAsyncInterface("weme://refreshPromotion", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    WmPromotion.refreshPromotion(new WmPromotion.WmPromotionCallback() {
                        @Override
                        public void onResult(WmError error, WmPromotion promotion) {
                            if (error.isSuccess()) {
                                JSONObject detailData = new JSONObject();
                                detailData.put("promotion", promotion.getMap());
                                callback.onResponse(InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, requestId, detailData));
                            } else {
                                callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                            }
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        // PromotionService.close returns its ResponseData directly instead of taking a callback,
        // so it is run on ThreadPoolManager to keep that work out of the handle call.
        WmInterfaceBrokerRegistry.registerAsyncInterface("weme://closePromotion", new WmInterfaceBrokerAsyncHandler() {

            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {

                WmCore core = WmCore.getInstance();
                if (core != null) {
                    ThreadPoolManager.run(new Runnable() {
                        @Override
                        public void run() {
                            // "promotionId" must be a numeric value; it is cast to Number and
                            // narrowed with longValue, so an Integer 42 becomes 42L. A missing key
                            // throws NullPointerException on the worker thread, and no reply is
                            // sent.
                            ResponseData data = PromotionService.close(((Number) params.get("promotionId")).longValue());
                            // The JSON string is built on the worker thread and captured as final,
                            // so the UI thread runnable only has to deliver it.
                            final String jsonResponse = InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, data.getResult());
                            // The finished reply is posted back through UiThreadManager, so the
                            // callback runs on the UI thread runner and not on the pool thread
                            // that did the work.
                            UiThreadManager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(jsonResponse);
                                }
                            });
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        // Sends exposure logs for a list of promotion ids on a background thread, then posts the
        // reply to the UI thread, the same two-step flow as closePromotion.
        WmInterfaceBrokerRegistry.registerAsyncInterface("weme://sendPromotionExposeLogs", new WmInterfaceBrokerAsyncHandler() {

            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {

                WmCore core = WmCore.getInstance();
                if (core != null) {
                    ThreadPoolManager.run(new Runnable() {
                        @Override
                        public void run() {
                            // "promoIds" is cast to a raw ArrayList. Its element types are not
                            // checked here; any list produced by the JSON parser passes the cast
                            // and goes to PromotionService.expose as is.
                            ResponseData data = PromotionService.expose((ArrayList) params.get("promoIds"));
                            final String jsonResponse = InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, data.getResult());
                            UiThreadManager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(jsonResponse);
                                }
                            });
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        // Reports a promotion click. It reads "promotionId" the same way as closePromotion and
        // uses the same worker thread then UI thread reply path.
        WmInterfaceBrokerRegistry.registerAsyncInterface("weme://sendPromotionClickedBI", new WmInterfaceBrokerAsyncHandler() {

            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    ThreadPoolManager.run(new Runnable() {
                        @Override
                        public void run() {
                            ResponseData data = PromotionService.click(((Number) params.get("promotionId")).longValue());
                            final String jsonResponse = InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, data.getResult());
                            UiThreadManager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(jsonResponse);
                                }
                            });
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });
    }

    /**
     * Push settings handlers. There are three async setters and three sync getters, and each one
     * needs a started core.
     */
    private static void registerWmPushServiceInterface() {
        WmInterfaceBrokerRegistry.registerAsyncInterface("wemePush://requestAllowPushMessage", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    // "allow" is cast to Boolean and passed as it comes, so a missing key passes
                    // null on to requestAllowPushMessage.
                    WmPushService.requestAllowPushMessage((Boolean) params.get("allow"), new WmPushService.WmRequestAllowPushMessageCallback() {
                        @Override
                        public void onResponseAllowPushMessage(WmError error) {
                            callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        WmInterfaceBrokerRegistry.registerAsyncInterface("wemePush://requestAllowPushAtNight", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    // The night setting uses the same WmRequestAllowPushMessageCallback type as
                    // the plain push message setting, so all three setters reply in the same way.
                    WmPushService.requestAllowPushAtNight((Boolean) params.get("allow"), new WmPushService.WmRequestAllowPushMessageCallback() {
                        @Override
                        public void onResponseAllowPushMessage(WmError error) {
                            callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        WmInterfaceBrokerRegistry.registerAsyncInterface("wemePush://requestAllowPushAdvertisement", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                final WmCore core = WmCore.getInstance();
                if (core != null) {
                    // The advertisement setting follows the same pattern; only the reply from the
                    // WmError is sent back.
                    WmPushService.requestAllowPushAdvertisement((Boolean) params.get("allow"), new WmPushService.WmRequestAllowPushMessageCallback() {
                        @Override
                        public void onResponseAllowPushMessage(WmError error) {
                            callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        // Returns WmPushService.isAllowPushMessage() under "allow". The three getters share that
        // key, so the URI alone tells which setting was read.
        WmInterfaceBrokerRegistry.registerSyncInterface("wemePush://isAllowPushMessage", new WmInterfaceBrokerSyncHandler() {
            @Override
            public String handle(Activity activity, String uri, Map<String, Object> params) {
                String detail = null;
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    JSONObject response = new JSONObject();
                    response.put("allow", WmPushService.isAllowPushMessage());
                    detail = InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, null, response);
                } else {
                    detail = InterfaceBrokerUtil.getNotInitializedSDKError(uri, null);
                }

                return detail;
            }
        });

        // Reads the advertisement push setting under the same "allow" key.
        WmInterfaceBrokerRegistry.registerSyncInterface("wemePush://isAllowPushAdvertisement", new WmInterfaceBrokerSyncHandler() {
            @Override
            public String handle(Activity activity, String uri, Map<String, Object> params) {
                String detail = null;
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    JSONObject response = new JSONObject();
                    response.put("allow", WmPushService.isAllowPushAdvertisement());
                    detail = InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, null, response);
                } else {
                    detail = InterfaceBrokerUtil.getNotInitializedSDKError(uri, null);
                }

                return detail;
            }
        });

        // Reads the night push setting under the same "allow" key.
        WmInterfaceBrokerRegistry.registerSyncInterface("wemePush://isAllowPushAtNight", new WmInterfaceBrokerSyncHandler() {
            @Override
            public String handle(Activity activity, String uri, Map<String, Object> params) {
                String detail = null;

                WmCore core = WmCore.getInstance();
                if (core != null) {
                    JSONObject response = new JSONObject();
                    response.put("allow", WmPushService.isAllowPushAtNight());
                    detail = InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, null, response);
                } else {
                    detail = InterfaceBrokerUtil.getNotInitializedSDKError(uri, null);
                }

                return detail;
            }
        });
    }

    /**
     * Maps the optional "type" parameter to a view type, ignoring case. For example, "Event" gives
     * WM_PLATFORM_VIEW_EVENT and "MAIN" gives WM_PLATFORM_VIEW_MAIN, while an absent key, a null
     * value or any other text such as "banner" gives null, which is passed on as is. A value that
     * is not a String throws ClassCastException.
     */
    private static WmPlatformViewType getPlatformViewType(Map<String, Object> params) {
        WmPlatformViewType type = null;
        if (params.containsKey("type")) {
            // The literal is the receiver of equalsIgnoreCase, so a key that is present with a
            // null value compares as false instead of throwing.
            if ("main".equalsIgnoreCase((String) params.get("type"))) {
                type = WM_PLATFORM_VIEW_MAIN;
            } else if ("event".equalsIgnoreCase((String) params.get("type"))) {
                type = WM_PLATFORM_VIEW_EVENT;
            }
        }
        return type;
    }

    /**
     * Same scheme as getPlatformViewType, for "orientation": "portrait" or "landscape" in any
     * case. Anything else gives null, and the OAuth login calls receive that null as their
     * orientation.
     */
    private static WmOAuthDisplayOrientation getDisplayOrientation(Map<String, Object> params) {
        WmOAuthDisplayOrientation o = null;
        if (params.containsKey("orientation")) {
            if ("portrait".equalsIgnoreCase((String) params.get("orientation"))) {
                o = WM_OAUTH_DISPLAY_ORIENTATION_PORTRAIT;
            } else if ("landscape".equalsIgnoreCase((String) params.get("orientation"))) {
                o = WM_OAUTH_DISPLAY_ORIENTATION_LANDSCAPE;
            }
        }

        return o;
    }

    /**
     * Registers the six OAuth logins. Each reads its own credential keys, adds the shared
     * orientation parameter, and on success replies with the provider's auth data under
     * "authData".
     */
    @SuppressWarnings("unchecked")
    private static void registerWmOAuthInterface() {
        WmInterfaceBrokerRegistry.registerAsyncInterface("wemeOAuth://loginWeme", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    // The parameter keys are "clientId" and "clientSecret", and they are passed
                    // unchanged to WmOAuth.loginWeme.
                    String id = (String) params.get("clientId");
                    String secret = (String) params.get("clientSecret");
                    WmOAuth.loginWeme(activity, getDisplayOrientation(params), id, secret, new WmOAuth.WmOAuthLoginCallback() {
                        @Override
                        public void onLogin(WmError error, WmAuthData authData) {
                            if (error.isSuccess()) {
                                JSONObject detail = new JSONObject();
                                // Success shape: {"authData":{…}}, built from getAuthDataMap. On
                                // failure only the error result is sent, with no authData.
                                detail.put("authData", authData.getAuthDataMap());
                                callback.onResponse(InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, requestId, detail));
                            } else {
                                callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                            }
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        // The permissions list is read before redirectUri, but loginFacebook takes redirectUri
        // first, so the argument order here matters more than the order in which the keys are
        // read.
        WmInterfaceBrokerRegistry.registerAsyncInterface("wemeOAuth://loginFacebook", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    String appId = (String) params.get("appId");
                    List<String> permissions = (List<String>) params.get("permissions");
                    String redirectUri = (String) params.get("redirectUri");
                    WmOAuth.loginFacebook(activity, getDisplayOrientation(params), appId, redirectUri, permissions, new WmOAuth.WmOAuthLoginCallback() {
                        @Override
                        public void onLogin(WmError error, WmAuthData authData) {
                            if (error.isSuccess()) {
                                JSONObject detail = new JSONObject();
                                detail.put("authData", authData.getAuthDataMap());
                                callback.onResponse(InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, requestId, detail));
                            } else {
                                callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                            }
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        // Twitter login takes a consumer key, a consumer secret and a callback URL, all cast to
        // String, plus the orientation from getDisplayOrientation.
        WmInterfaceBrokerRegistry.registerAsyncInterface("wemeOAuth://loginTwitter", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    String consumerKey = (String) params.get("consumerKey");
                    String consumerSecret = (String) params.get("consumerSecret");
                    String callbackUrl = (String) params.get("callbackUrl");
                    WmOAuth.loginTwitter(activity, getDisplayOrientation(params), consumerKey, consumerSecret, callbackUrl, new WmOAuth.WmOAuthLoginCallback() {
                        @Override
                        public void onLogin(WmError error, WmAuthData authData) {
                            if (error.isSuccess()) {
                                JSONObject detail = new JSONObject();
                                detail.put("authData", authData.getAuthDataMap());
                                callback.onResponse(InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, requestId, detail));
                            } else {
                                callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                            }
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        // Google login reads "clientId", "clientSecret" and a "scopes" list, which is an unchecked
        // cast to List of String.
        WmInterfaceBrokerRegistry.registerAsyncInterface("wemeOAuth://loginGoogle", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    String id = (String) params.get("clientId");
                    String secret = (String) params.get("clientSecret");
                    List<String> scopes = (List<String>) params.get("scopes");
                    WmOAuth.loginGoogle(activity, getDisplayOrientation(params), id, secret, scopes, new WmOAuth.WmOAuthLoginCallback() {
                        @Override
                        public void onLogin(WmError error, WmAuthData authData) {
                            if (error.isSuccess()) {
                                JSONObject detail = new JSONObject();
                                detail.put("authData", authData.getAuthDataMap());
                                callback.onResponse(InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, requestId, detail));
                            } else {
                                callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                            }
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        // Naver login reads "clientId", "clientSecret" and "redirectUri", in the same order as the
        // loginNaver arguments.
        WmInterfaceBrokerRegistry.registerAsyncInterface("wemeOAuth://loginNaver", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    String id = (String) params.get("clientId");
                    String secret = (String) params.get("clientSecret");
                    String redirectUri = (String) params.get("redirectUri");
                    WmOAuth.loginNaver(activity, getDisplayOrientation(params), id, secret, redirectUri, new WmOAuth.WmOAuthLoginCallback() {
                        @Override
                        public void onLogin(WmError error, WmAuthData authData) {
                            if (error.isSuccess()) {
                                JSONObject detail = new JSONObject();
                                detail.put("authData", authData.getAuthDataMap());
                                callback.onResponse(InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, requestId, detail));
                            } else {
                                callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                            }
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        // Yahoo Japan login needs only "clientId" and a "scopes" list; no secret is read for this
        // provider.
        WmInterfaceBrokerRegistry.registerAsyncInterface("wemeOAuth://loginYahooJp", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    String clientId = (String) params.get("clientId");
                    List<String> scopes = (List<String>) params.get("scopes");


                    WmOAuth.loginYahooJp(activity, getDisplayOrientation(params), clientId, scopes, new WmOAuth.WmOAuthLoginCallback() {
                        @Override
                        public void onLogin(WmError error, WmAuthData authData) {
                            if (error.isSuccess()) {
                                JSONObject detail = new JSONObject();
                                detail.put("authData", authData.getAuthDataMap());
                                callback.onResponse(InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, requestId, detail));
                            } else {
                                callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                            }
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });
    }

    /**
     * Device based authentication: a login, a sync check of whether the session came from a device
     * login, and a device change request that opens UI on the activity.
     */
    private static void registerWmDeviceAuthInterface() {
        WmInterfaceBrokerRegistry.registerAsyncInterface("wemeDeviceAuth://loginDevice", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                final WmCore core = WmCore.getInstance();
                if (core != null) {
                    // loginDevice takes no parameters; the SDK decides which device identity is
                    // used.
                    WmDeviceAuth.loginDevice(new WmDeviceAuth.WmDeviceLoginCallback() {
                        @Override
                        public void onLogin(WmError error, WmAuthData authData) {
                            if (error.isSuccess()) {
                                JSONObject detail = new JSONObject();
                                detail.put("authData", authData.getAuthDataMap());
                                callback.onResponse(InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, requestId, detail));
                            } else {
                                callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                            }
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });

        // Returns WmDeviceAuth.isDeviceLogin() under "deviceLogin".
        WmInterfaceBrokerRegistry.registerSyncInterface("wemeDeviceAuth://isDeviceLogin", new WmInterfaceBrokerSyncHandler() {
            @Override
            public String handle(Activity activity, String uri, Map<String, Object> params) {
                String detail = null;
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    JSONObject response = new JSONObject();
                    response.put("deviceLogin", WmDeviceAuth.isDeviceLogin());
                    detail = InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, null, response);
                } else {
                    detail = InterfaceBrokerUtil.getNotInitializedSDKError(uri, null);
                }

                return detail;
            }
        });

        // activity is final because requestDeviceChange receives it, so it can show UI on that
        // activity.
        WmInterfaceBrokerRegistry.registerAsyncInterface("wemeDeviceAuth://requestDeviceChange", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(final Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    WmDeviceAuth.requestDeviceChange(activity, new WmDeviceAuth.WmDeviceChangeRequestCallback() {
                        @Override
                        public void onRequestDeviceChange(WmError error, WmAuthData authData) {
                            // authData is sent only when the call succeeded and authData is not
                            // null. A successful result without authData falls through to the
                            // plain reply holding the error result alone.
                            if (error.isSuccess() && authData != null) {
                                JSONObject detail = new JSONObject();
                                detail.put("authData", authData.getAuthDataMap());
                                // This uses the four-argument makeResponseJSONString with the
                                // WmError and the detail, unlike the other logins, which call
                                // makeSuccessResponseJSONString.
                                callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error, detail));
                            } else {
                                callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                            }
                        }
                    });
                } else {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(InterfaceBrokerUtil.getNotInitializedSDKError(uri, requestId));
                        }
                    });
                }
            }
        });
    }

    /**
     * Platform view handlers. The six show handlers call WmPlatformView without reading
     * WmCore.getInstance(), while the three agreement queries and setters do check it.
     */
    @SuppressWarnings("unchecked")
    private static void registerWmPlatformView() {
        WmInterfaceBrokerRegistry.registerAsyncInterface("wemePlatformView://showAgreementView", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                // The agreement screen result comes back as a boolean together with a WmError. The
                // boolean is reported only when the WmError is a success.
                WmPlatformView.showAgreementView(activity, new WmPlatformView.WmAgreementCallback() {
                    @Override
                    public void onResponse(boolean agreementResult, WmError error) {
                        if (error.isSuccess()) {
                            JSONObject detail = new JSONObject();
                            // "agreement" is the same key that needAgreement and checkAgreement
                            // use, so callers can read all three the same way.
                            detail.put("agreement", agreementResult);
                            callback.onResponse(InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, requestId, detail));
                        } else {
                            callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                        }
                    }
                });
            }
        });

        WmInterfaceBrokerRegistry.registerAsyncInterface("wemePlatformView://showTermsView", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                // The terms view reports only a WmError, so the reply is the plain result with no
                // detail.
                WmPlatformView.showTermsView(activity, new WmPlatformView.WmWebViewCallback() {
                    @Override
                    public void onResponse(WmError error) {
                        callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                    }
                });
            }
        });

        WmInterfaceBrokerRegistry.registerAsyncInterface("wemePlatformView://showPlatformView", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                // The key read is "additionalParams", with a capital P, even though the local
                // variable name is all lower case. The map is an unchecked cast and may be null.
                Map<String, String> additionalparams = (Map<String, String>) params.get("additionalParams");
                // viewType can be null when "type" is missing or not recognised; showPlatformView
                // receives it as is.
                WmPlatformViewType viewType = getPlatformViewType(params);
                WmPlatformView.showPlatformView(activity, viewType, additionalparams, new WmPlatformView.WmWebViewCallback() {
                    @Override
                    public void onResponse(WmError error) {
                        callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                    }
                });
            }
        });

        WmInterfaceBrokerRegistry.registerAsyncInterface("wemePlatformView://showWebView", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                // The URL is cast to String and passed through; a missing "url" key gives null.
                WmPlatformView.showWebView(activity, (String) params.get("url"), new WmPlatformView.WmWebViewCallback() {
                    @Override
                    public void onResponse(WmError error) {
                        callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                    }
                });
            }
        });

        // The registered key spells "Paymentstatement" with a lower-case s, so callers must use
        // that exact string, even though the method called is showPaymentStatementView.
        WmInterfaceBrokerRegistry.registerAsyncInterface("wemePlatformView://showPaymentstatementView", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                WmPlatformView.showPaymentStatementView(activity, new WmPlatformView.WmWebViewCallback() {
                    @Override
                    public void onResponse(WmError error) {
                        callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                    }
                });
            }
        });
        WmInterfaceBrokerRegistry.registerAsyncInterface("wemePlatformView://showInviteFriendView", new WmInterfaceBrokerAsyncHandler() {
            @Override
            public void handle(Activity activity, final String uri, final String requestId, final Map<String, Object> params, final WmInterfaceBrokerCallback callback) {
                // The invite friend view has the same callback and reply shape as the terms and
                // payment statement views.
                WmPlatformView.showInviteFriendView(activity, new WmPlatformView.WmWebViewCallback() {
                    @Override
                    public void onResponse(WmError error) {
                        callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, error));
                    }
                });
            }
        });


        // Returns WmPlatformView.needAgreement() under "agreement"; a started core is required.
        WmInterfaceBrokerRegistry.registerSyncInterface("wemePlatformView://needAgreement", new WmInterfaceBrokerSyncHandler() {
            @Override
            public String handle(Activity activity, String uri, Map<String, Object> params) {
                String detail = null;
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    JSONObject response = new JSONObject();
                    response.put("agreement", WmPlatformView.needAgreement());
                    detail = InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, null, response);
                } else {
                    detail = InterfaceBrokerUtil.getNotInitializedSDKError(uri, null);
                }

                return detail;
            }
        });

        // Returns WmPlatformView.checkAgreement() under the same "agreement" key.
        WmInterfaceBrokerRegistry.registerSyncInterface("wemePlatformView://checkAgreement", new WmInterfaceBrokerSyncHandler() {
            @Override
            public String handle(Activity activity, String uri, Map<String, Object> params) {
                String detail = null;
                WmCore core = WmCore.getInstance();
                if (core != null) {
                    JSONObject response = new JSONObject();
                    response.put("agreement", WmPlatformView.checkAgreement());
                    detail = InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, null, response);
                } else {
                    detail = InterfaceBrokerUtil.getNotInitializedSDKError(uri, null);
                }

                return detail;
            }
        });

        // Stores the caller's agreement choice and replies with a bare success.
        WmInterfaceBrokerRegistry.registerSyncInterface("wemePlatformView://setAgreement", new WmInterfaceBrokerSyncHandler() {
            @Override
            public String handle(Activity activity, String uri, Map<String, Object> params) {
                String detail = null;
                // Unboxing happens before the core check, so "agreement" must be present as a
                // Boolean even when the SDK is not started. A missing key throws
                // NullPointerException instead of returning the not-initialized error.
                boolean agreement = (Boolean) params.get("agreement");

                WmCore core = WmCore.getInstance();
                if (core != null) {
                    WmPlatformView.setAgreement(agreement);
                    detail = InterfaceBrokerUtil.makeSuccessResponseJSONString(uri, null);
                } else {
                    detail = InterfaceBrokerUtil.getNotInitializedSDKError(uri, null);
                }

                return detail;
            }
        });
    }
}
