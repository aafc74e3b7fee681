package com.valdaria.weme.server;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;

import java.util.Map;

/**
 * The reply of the Tonic server to one request: the request URI it answers, the reply header and
 * the body. On failure the result code is the server's status (400, 401, 403, ...) and the body
 * is the server's error object {code, desc, content}.
 */
public class TonicResponseData extends ResponseData {
	private final String requestUri;
	private final Map<String, Object> header;

	public TonicResponseData(WmError result) {
		this(result, null, null, null);
	}

	public TonicResponseData(WmError result, Object response, String requestUri, Map<String, Object> header) {
		super(result, response);
		this.requestUri = requestUri;
		this.header = header;
	}

	public String getRequestUri() {
		return requestUri;
	}

	public Map<String, Object> getHeader() {
		return header;
	}

	@Override
	public String toString() {
		return requestUri + " " + header + " " + super.toString();
	}
}
