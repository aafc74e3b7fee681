/*
 * Pairs a WmError result with an optional response object, both final and set once in the
 * constructor.
 */
package com.valdaria.weme.common;

import com.valdaria.weme.WmError;

/**
 * HTTP response data 및 에러 정보를 가지고 있다.
 */
public class ResponseData {
	protected final WmError result;

	protected final Object response;

	/**
	 * Leaves the response null, for results that carry only an error.
	 */
	public ResponseData(WmError result) {
		this(result, null);
	}

	public ResponseData(WmError result, Object response) {
		this.result = result;
		this.response = response;
	}

	public WmError getResult() {
		return result;
	}

	public Object getResponse() {
		return response;
	}

	@Override
	public String toString() {
		// A null result makes this throw NullPointerException, since toString is called on it.
		return result.toString() + " : " + response;
	}
}
