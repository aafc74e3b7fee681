/*
 * Converts a raw TonicResponseData reply into the plain ResponseData that TonicService's
 * four-argument requestWeme and requestLogin return. On success the "content" field of the JSON
 * reply becomes the payload, typed as a String, JSONObject, Boolean or Number. On failure the
 * reply's code, desc and content become a WmError under TonicService.DOMAIN. The numeric code is
 * mapped by convertResponseCodeToResultCode according to the request URI.
 */
package com.valdaria.weme.service;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.server.TonicResponseData;

import org.json.simple.JSONObject;

class WemeServerResponseData extends ResponseData{
	private static final String TAG = "WemeServerResponseData";

	public WemeServerResponseData(WmError result) {
		super(result);
	}


	/**
	 * The argument must be non-null; TonicService never passes null because requestInternal
	 * replaces a missing reply with a timeout result. Example: a success reply {"content":"ok"}
	 * yields a success ResponseData holding "ok". Content that is a JSONArray or absent yields a
	 * success with no payload.
	 */
	static ResponseData getResponseData(TonicResponseData tonicResponseData) {
		if (tonicResponseData.getResult().isSuccess()) {
			JSONObject response = null;
			try{
				// A success body that is not a JSONObject is returned unchanged rather than
				// converted.
				response = (JSONObject) tonicResponseData.getResponse();
			}catch(ClassCastException e){
				WmLog.e(TAG, "response object may not be json object: " + e);
				return tonicResponseData;
			}

			if (response != null) {
				Object content = response.get("content");
				if (content instanceof String) {
					return new ResponseData(WmError.getSuccessResult(TonicService.DOMAIN), (String) content);
				} else if (content instanceof JSONObject) {
					return new ResponseData(WmError.getSuccessResult(TonicService.DOMAIN), (JSONObject) content);
				} else if (content instanceof Boolean) {
					return new ResponseData(WmError.getSuccessResult(TonicService.DOMAIN), (Boolean) content);
				} else if (content instanceof Number) {
					return new ResponseData(WmError.getSuccessResult(TonicService.DOMAIN), (Number) content);
				} else {
					return new ResponseData(WmError.getSuccessResult(TonicService.DOMAIN));
				}
			} else {
				WmLog.e(TAG, "Invalid Tonic Response Body: " + tonicResponseData.getResponse());
				return new ResponseData(WmError.getResult(TonicService.DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_SERVER_RESPONSE, tonicResponseData.getResponse()), null);
			}
		} else {
			// Expects the error object to carry a numeric "code" and a string "desc"; the nested
			// "content" is optional.
			if(tonicResponseData.getResponse() instanceof JSONObject){
				JSONObject error = (JSONObject)tonicResponseData.getResponse();
				if (error != null) {
					int responseCode = ((Number)error.get("code")).intValue();
					String responseDesc = (String)error.get("desc");
					JSONObject content=null;
					try{
						// If content is present but not a JSONObject, the cast fails and is
						// logged, and the error is built with null content.
						content = (JSONObject)error.get("content");
					}catch(Exception e){
						WmLog.e(TAG, "error content", e);
					}


					int resultCode = convertResponseCodeToResultCode(tonicResponseData.getRequestUri(), responseCode);
					return new ResponseData(WmError.getResult(TonicService.DOMAIN, resultCode, responseDesc, content), content);
				} else {
					return new ResponseData(WmError.getResult(TonicService.DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_SERVER_RESPONSE, tonicResponseData.getResult().getCode()));
				}
			}else{
				// A non-JSON error body keeps the transport's own result code, mapped the same
				// way. With no body at all, the original result (for example a timeout) is
				// returned as is.
				if(tonicResponseData.getResponse()!=null){
					int resultCode = convertResponseCodeToResultCode(tonicResponseData.getRequestUri(), tonicResponseData.getResult().getCode()) ;
					return new ResponseData(WmError.getResult(TonicService.DOMAIN, resultCode, tonicResponseData.getResponse()));
				}else{
					return tonicResponseData;
				}

			}
		}
	}

	private static int convertResponseCodeToResultCode(String requestUri, int responseCode) {
		if(requestUri.contains("checkauth")){
			switch (responseCode) {
			case 400: // bad request
				return WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER;
			case 401: // Unauthorized
				return WmError.WmErrorCode.WM_ERR_AUTH_FAILURE;
			case 403: // Forbidden
				return WmError.WmErrorCode.WM_ERR_RESTRICTED_PLAYER;
			}
		}

		if(requestUri.startsWith("push://")){
			switch (responseCode) {
			case 400: // bad request
				return WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER;
			}
		}

		return WmError.WmErrorCode.WM_ERR_INVALID_SERVER_RESPONSE;
	}
}
