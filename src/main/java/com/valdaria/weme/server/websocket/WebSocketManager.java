package com.valdaria.weme.server.websocket;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.server.TonicResponseData;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.simple.JSONArray;
import org.json.simple.JSONValue;

/**
 * One WebSocket connection to the Tonic server (Java-WebSocket client).
 * A request is the text TonicService builds, [requestUri, uriData, postData]. A reply is the
 * text [requestUri, header, body]: it answers the earliest pending request with the same URI
 * (replies to one URI come in the order sent), header "code" 200 means success and any other code
 * is the error status.
 */
public class WebSocketManager {
	private static final String TAG = "WebSocketManager";
	private static final String DOMAIN = "TonicConnector";

	private final String url;
	/** The waiters of each request URI, first sent first. Guarded by itself. */
	private final Map<String, Queue<LinkedBlockingQueue<TonicResponseData>>> pending = new HashMap<String, Queue<LinkedBlockingQueue<TonicResponseData>>>();
	private WebSocketClient client;

	public WebSocketManager(String url) {
		this.url = url;
	}

	public boolean isConnected() {
		WebSocketClient current = client;
		return current != null && current.isOpen();
	}

	/** Opens a new connection and waits for it at most timeoutMillis. */
	public synchronized boolean connect(long timeoutMillis) {
		disconnect();
		try {
			client = new TonicClient(new URI(url));
			boolean connected = client.connectBlocking(timeoutMillis, TimeUnit.MILLISECONDS);
			WmLog.i(TAG, "connect: " + url + " : " + connected);
			return connected;
		} catch (Exception e) {
			WmLog.e(TAG, "connect: " + url, e);
			return false;
		}
	}

	/** Closes the connection; the requests still waiting on it get no reply from a later one. */
	public synchronized void disconnect() {
		synchronized (pending) {
			pending.clear();
		}
		if (client != null) {
			client.close();
			client = null;
		}
	}

	/**
	 * Sends and waits for the reply to requestUri. Null when no reply came within timeoutMillis.
	 */
	public TonicResponseData send(String requestUri, String message, long timeoutMillis) {
		if (!isConnected()) {
			return new TonicResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_CONNECTION_FAILURE));
		}
		LinkedBlockingQueue<TonicResponseData> reply = new LinkedBlockingQueue<TonicResponseData>(1);
		try {
			synchronized (pending) {
				Queue<LinkedBlockingQueue<TonicResponseData>> waiters = pending.get(requestUri);
				if (waiters == null) {
					waiters = new ArrayDeque<LinkedBlockingQueue<TonicResponseData>>();
					pending.put(requestUri, waiters);
				}
				waiters.add(reply);
				client.send(message);
			}
			return reply.poll(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			WmLog.e(TAG, "send: " + requestUri, e);
			return new TonicResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_CONNECTION_FAILURE));
		} finally {
			synchronized (pending) {
				Queue<LinkedBlockingQueue<TonicResponseData>> waiters = pending.get(requestUri);
				if (waiters != null) {
					waiters.remove(reply);
					if (waiters.isEmpty()) {
						pending.remove(requestUri);
					}
				}
			}
		}
	}

	public void sendWithoutResponse(String message) {
		if (isConnected()) {
			client.send(message);
		} else {
			WmLog.e(TAG, "sendWithoutResponse: not connected");
		}
	}

	@SuppressWarnings("unchecked")
	private void onReply(String text) {
		try {
			JSONArray reply = (JSONArray) JSONValue.parse(text);
			String requestUri = (String) reply.get(0);
			Map<String, Object> header = (Map<String, Object>) reply.get(1);
			Object body = reply.get(2);
			Number code = header == null ? null : (Number) header.get("code");

			WmError result = (code == null || code.intValue() == 200)
					? WmError.getSuccessResult(DOMAIN)
					: WmError.getResult(DOMAIN, code.intValue(), (String) header.get("desc"));
			LinkedBlockingQueue<TonicResponseData> waiting;
			synchronized (pending) {
				Queue<LinkedBlockingQueue<TonicResponseData>> waiters = pending.get(requestUri);
				waiting = waiters == null ? null : waiters.poll();
			}
			if (waiting != null) {
				waiting.offer(new TonicResponseData(result, body, requestUri, header));
			} else {
				WmLog.w(TAG, "reply to no pending request: " + text);
			}
		} catch (Exception e) {
			WmLog.e(TAG, "invalid reply: " + text, e);
		}
	}

	private class TonicClient extends WebSocketClient {
		TonicClient(URI uri) {
			super(uri);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			WmLog.d(TAG, "onOpen");
		}

		@Override
		public void onMessage(String message) {
			onReply(message);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			WmLog.d(TAG, "onClose: " + code + " " + reason);
		}

		@Override
		public void onError(Exception e) {
			WmLog.e(TAG, "onError", e);
		}
	}
}
