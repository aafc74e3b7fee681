package com.valdaria.weme.service;

import android.content.Context;
import android.text.TextUtils;

import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.auth.AuthService;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.gate.info.WmGateInfo;
import com.valdaria.weme.server.TonicResponseData;
import com.valdaria.weme.server.websocket.WebSocketManager;
import com.valdaria.weme.util.NetworkUtil;
import com.valdaria.weme.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.simple.JSONArray;

/**
 * Valdaria Tonic Server와 웹소켓 통신 매니저 클래스
 * 요청에 대한 응답 대기 처리
 *
 */
public class TonicService {
    private static final String TAG = "TonicService";

    /**
     * Error domain stamped on every WmError that this service and WemeServerResponseData build.
     */
    public static final String DOMAIN = "TonicConnector";

    /**
     * Timeout in milliseconds (10 seconds). The requestWeme overloads and requestLogin use it for
     * sends, and requestLogin also uses it as the connect limit.
     */
    public static final long DEFAULT_TIMEOUT = 10000l;

    /**
     * Used only for the network check; it is set together with manager, so it is never read while
     * still null.
     */
    private static Context context;

    /**
     * Tonic Server와의 WebSocket 통신을 담당하는 매니저
     */
    private static WebSocketManager manager;

    /**
     * Seeded with the current time in initialize; getRequestUri draws a fresh long from it for
     * every URI as the qid value.
     */
    private static Random requestIdGenerator;


    /**
     * Only reads the address and creates the manager; it does not open the socket, which
     * requestLogin connects on demand. The cast requires the "tonic" entry of the game domain to
     * be a String.
     */
    public static void initialize(Context context, WmGateInfo gateInfo) {
        String gameDomainUrl = (String) gateInfo.getGameDomain().getObject("tonic");

        WmLog.i(TAG, "init: " + gameDomainUrl);
        TonicService.context = context;
        TonicService.manager = new WebSocketManager(gameDomainUrl);
        TonicService.requestIdGenerator = new Random(System.currentTimeMillis());

    }

    /**
     * Returns false rather than throwing when initialize has not run yet.
     */
    public static boolean isConnected() {
        boolean result;
        if (manager == null) {
            WmLog.e(TAG, "[isConnected] manager is not init");
            result = false;
        } else {
            result = manager.isConnected();
        }
        WmLog.d(TAG, "isConnected: " + result);
        return result;
    }

    /**
     * Does nothing before initialize; the manager object is kept, so a later requestLogin can
     * reconnect through it.
     */
    public static void disconnect() {
        WmLog.d(TAG, "disconnect");
        if (manager != null) {
            manager.disconnect();
        }
    }

    /**
     * Differs from the four-argument overload in two ways. oldRequestData is sent as the URI-data
     * element, and requestedParams are appended to the query. It also returns the
     * TonicResponseData from request directly, with no pass through WemeServerResponseData.
     */
    public static ResponseData requestWeme(String protocol, String domain, String serverName, Map<String, Object> oldRequestData, Map<String, Object> requestedData, Map<String, String> requestedParams) {
        WmLog.d(TAG, "requestWeme: " + protocol + " : " + domain + " : " + serverName + " : " + oldRequestData + " : " + requestedData + " : " + requestedParams);

        if (manager == null) {
            WmLog.e(TAG, "[requestWeme] manager is not init");
            return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_INITIALIZED));
        }
        if (NetworkUtil.isNetworkConnected(context) == false) {
            WmLog.e(TAG, "[requestWeme] network is not connected");
            return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NETWORK_FAILURE));
        }
        String requestUri = getRequestUri(protocol, domain, serverName);

        String params = StringUtil.makeRequestParamString(requestedParams);
        if (!TextUtils.isEmpty(params)) {
            requestUri += "&" + params;
        }
        return request(requestUri, oldRequestData, requestedData, DEFAULT_TIMEOUT);
    }

    /**
     * Sends requestedData as the POST element with an empty URI-data element. It then reduces the
     * Tonic reply to a plain ResponseData: the content value on success, a mapped error code on
     * failure.
     */
    public static ResponseData requestWeme(String protocol, String domain, String serverName, Map<String, Object> requestedData) {
        WmLog.d(TAG, "requestWeme: " + protocol + " : " + domain + " : " + serverName + " : " + requestedData);
        if (manager == null) {
            WmLog.e(TAG, "[requestWeme] manager is not init");
            return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_INITIALIZED));
        }
        if (NetworkUtil.isNetworkConnected(context) == false) {
            WmLog.e(TAG, "[requestWeme] network is not connected");
            return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NETWORK_FAILURE));
        }
        String requestUri = getRequestUri(protocol, domain, serverName);
        TonicResponseData responseData = request(requestUri, null, requestedData, DEFAULT_TIMEOUT);
        return WemeServerResponseData.getResponseData(responseData);
    }

    /**
     * Skips the isAuthorized gate that request applies and calls requestInternal directly, so it
     * can run before any session exists.
     */
    public static ResponseData requestLogin(String protocol, String domain, String serverName, Map<String, Object> postData) {
        WmLog.d(TAG, "requestLogin: " + protocol + " : " + domain + " : " + serverName + " : " + postData);
        if (manager == null) {
            WmLog.e(TAG, "[requestLogin] manager is not init");
            return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_INITIALIZED));
        }
        if (NetworkUtil.isNetworkConnected(context) == false) {
            WmLog.e(TAG, "[requestLogin] network is not connected");
            return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NETWORK_FAILURE));
        }
        // The short-circuit skips connect on a live socket; otherwise connect may wait up to
        // DEFAULT_TIMEOUT, and a false result becomes a connection-failure error.
        if (manager.isConnected() == false && manager.connect(DEFAULT_TIMEOUT) == false) {
            return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_CONNECTION_FAILURE));
        }

        String requestUri = getRequestUri(protocol, domain, serverName);
        TonicResponseData responseData = requestInternal(requestUri, null, postData, DEFAULT_TIMEOUT);
        return WemeServerResponseData.getResponseData(responseData);
    }

    /**
     * General entry point returning the raw TonicResponseData. The gates run in order:
     * initialization, network, then authorization. An authorized caller whose socket is down gets
     * one AuthService.autoCheckAuth attempt, and the send goes ahead only if that check reports
     * success.
     */
    public static TonicResponseData request(String requestUri, Map<String, Object> uriData, Map<String, Object> postData, long timeoutInMillis) {

        WmLog.d(TAG, "request: " + requestUri + " : " + uriData + " : " + postData);

        if (manager == null) {
            WmLog.e(TAG, "[request] manager is not init");
            return new TonicResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_INITIALIZED));
        }
        if (NetworkUtil.isNetworkConnected(context) == false) {
            WmLog.e(TAG, "[request] network is not connected");
            return new TonicResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NETWORK_FAILURE));
        }

        if (WmCore.getInstance().isAuthorized()) {
            if (manager.isConnected() == false) {
                ResponseData autoCheckAuthResult = AuthService.autoCheckAuth();
                if (autoCheckAuthResult.getResult().isSuccess() == false) {
                    WmLog.e(TAG, "[request] failed to auto login");
                    return new TonicResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE));
                }
            }

            return requestInternal(requestUri, uriData, postData, timeoutInMillis);
        } else {
            WmLog.e(TAG, "[request] not login");
            return new TonicResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE));
        }
    }

    /**
     * One-way variant behind the same init, network and authorization gates as request. It returns
     * nothing, so failures show only in the log, and sendWithoutResponse means no reply is
     * awaited.
     */
    public static void requestWithoutResponse(String protocol, String domain, String serverName, Map<String, Object> postData) {
        if (manager == null) {
            WmLog.e(TAG, "[requestWithoutResponse] manager is not init");
            return;
        }
        if (NetworkUtil.isNetworkConnected(context) == false) {
            WmLog.e(TAG, "[requestWithoutResponse] network is not connected");
            return;
        }

        if (WmCore.getInstance().isAuthorized()) {
            if (manager.isConnected() == false) {
                ResponseData autoCheckAuthResult = AuthService.autoCheckAuth();
                if (autoCheckAuthResult.getResult().isSuccess() == false) {
                    WmLog.e(TAG, "[requestWithoutResponse] failed to auto login: " + autoCheckAuthResult);
                    return;
                }
            }

            String requestUri = getRequestUri(protocol, domain, serverName);
            String requestMessage = getRequestMessage(requestUri, null, postData);
            if (requestMessage == null) {
                WmLog.e(TAG, "[requestWithoutResponse] Invalid Request: " + requestUri);
            }
            manager.sendWithoutResponse(requestMessage);

        } else {
            WmLog.e(TAG, "[requestWithoutResponse] not authorized");
            return;
        }

    }

    /**
     * Shared send step for request and requestLogin; both have already checked that manager is
     * non-null. A null URI, or a message that fails to serialize, becomes an invalid-parameter
     * result. A null from send becomes a timeout result, so callers never receive null.
     */
    private static TonicResponseData requestInternal(String requestUri, Map<String, Object> uriData, Map<String, Object> postData, long timeoutInMillis) {
        WmLog.i(TAG, "requestInternal: " + requestUri + " : " + uriData + " : " + postData);

        if (requestUri == null) {
            WmLog.e(TAG, "[requestInternal] Invalid RequestUri: " + requestUri);
            return new TonicResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER));
        }


        String requestMessage = getRequestMessage(requestUri, uriData, postData);
        if (requestMessage == null) {
            WmLog.e(TAG, "[requestInternal] Invalid Request: " + requestUri);
            return new TonicResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER));
        }

        // Waits for the matching reply for at most timeoutInMillis.
        TonicResponseData response = manager.send(requestUri, requestMessage, timeoutInMillis);
        WmLog.i(TAG, "request: " + requestMessage + ", response: " + response);

        if (response == null) {
            response = new TonicResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_TIMEOUT));
        }
        return response;
    }

    private static String getRequestUri(String protocol, String domain, String serverName) {
        String requestUri = protocol + "://" + domain + "/" + serverName +
                "?qid=" + requestIdGenerator.nextLong();

        String _src = AuthService.getPlayerKey();
        if (_src != null) {
            requestUri += ("&src=" + _src);
        }
        return requestUri;
    }

    /**
     * 서버에 전송할 요청 메시지를 생성
     * [요청 URI, URI 데이터, POST 데이터] 형태의 JSON 배열 문자열로 만든다.
     */
    private static String getRequestMessage(String requestUri, Map<String, Object> requestedData, Map<String, Object> postParams) {

        try {
            JSONArray request = new JSONArray();
            request.add(requestUri);

            Map requestedDataMap = new LinkedHashMap<>();
            if (requestedData != null) {
                requestedDataMap.putAll(requestedData);
            }

            Map postParamsMap = new LinkedHashMap<>();
            if (postParams != null) {
                postParamsMap.putAll(postParams);
            }

            request.add(requestedDataMap);
            request.add(postParamsMap);

            String resultMessage = request.toJSONString();
            WmLog.i(TAG, "request message: " + resultMessage);
            return resultMessage;

        } catch (Exception e) {
            // Serialization errors are logged and reported as null; requestInternal turns that
            // into an invalid-parameter result.
            WmLog.e(TAG, e.toString(), e);
            return null;
        }
    }

}
