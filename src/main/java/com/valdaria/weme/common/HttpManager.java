/*
 * Sends one GET or POST per call and wraps the outcome in an HttpResponseData. requestGET and
 * requestPOST build the request with a Connection: close header plus the caller's headers, then
 * pass it to request. request checks connectivity, builds a fresh client (a plain one for http, an
 * https-only one otherwise), runs the request and turns a 200 body into a string or bitmap as
 * asked. No client is reused, since each one's connection manager is shut down before request
 * returns. Failures come back as status codes in the result, never as exceptions.
 */
package com.valdaria.weme.common;

import android.content.Context;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.util.BitmapUtil;
import com.valdaria.weme.util.NetworkUtil;
import com.valdaria.weme.util.StringUtil;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpManager {
	private static final String TAG = "HTTPManager";

	/**
	 * Chooses how request reads a 200 body: NONE leaves content null, STRING reads it as text and
	 * BITMAP decodes it as an image.
	 */
	public static enum HttpResponseType {
		NONE, STRING, BITMAP,
	}

	private static final String SCHEME_HTTPS = "https";
	/**
	 * Milliseconds used for both the connect timeout and the socket read timeout; https requests
	 * get twice this.
	 */
	private static final int HTTP_CONNECTION_TIMEOUT = 10000;

	/**
	 * @param context
	 *            NetworkUtil.isNetworkConnected()로 비연결 상태를 리턴하기 위해 사용된다.
	 * @param url
	 *            HTTP request URL
	 * @param headers
	 *            HTTP header map
	 * @return HTTP request 결과값 data
	 */
	public static HttpResponseData requestGET(Context context, String url, Map<String, String> headers,
			HttpResponseType responseType) {
		WmLog.d(TAG, "requestGET: " + url + " : " + headers + " : " + responseType);

		try {
			// The HttpGet constructor throws on a malformed URL; the catch below turns that, or
			// any other failure before request runs, into NETWORK_FAILURE_CODE.
			HttpGet httpGet = new HttpGet(url);

			// setHeader runs first, so a Connection entry in headers is added next to it by
			// addHeader rather than replacing it.
			httpGet.setHeader("Connection", "close");
			if (headers != null) {
				for (Entry<String, String> entry : headers.entrySet()) {
					WmLog.d(TAG, "addHeader: " + entry.getKey() + " : " + entry.getValue());
					httpGet.addHeader(entry.getKey(), entry.getValue());
				}
			}
			return request(context, httpGet, responseType);
		} catch (Exception e) {
			return new HttpResponseData(HttpResponseData.NETWORK_FAILURE_CODE, null);
		}
	}

	/**
	 * @param context
	 *            NetworkUtil.isNetworkConnected()로 비연결 상태를 리턴하기 위해 사용된다.
	 * @param url
	 *            HTTP request URL
	 * @param headers
	 *            HTTP header map
	 * @return HTTP request 결과값 data
	 */
	public static HttpResponseData requestPOST(Context context, String url, Map<String, String> headers,
			HttpEntity entity, HttpResponseType responseType) {
		WmLog.d(TAG, "requestPOST: " + url + " : " + headers + " : " + entity + " : " + responseType);

		try {
			HttpPost httpPost = new HttpPost(url);

			httpPost.setHeader("Connection", "close");
			if (headers != null) {
				for (Entry<String, String> entry : headers.entrySet()) {
					httpPost.addHeader(entry.getKey(), entry.getValue());
				}
			}
			// A null entity sends the POST with no body.
			if (entity != null) {
				httpPost.setEntity(entity);
			}
			return request(context, httpPost, responseType);
		} catch (Exception e) {
			return new HttpResponseData(HttpResponseData.NETWORK_FAILURE_CODE, null);
		}
	}

	/**
	 * Returns NETWORK_FAILURE_CODE when offline, 200 with converted content on success, the status
	 * code with its StatusLine for any other HTTP status, and 599 when the exchange throws.
	 */
	private static HttpResponseData request(Context context, HttpRequestBase httpRequest,
			HttpResponseType responseType) {
		WmLog.d(TAG, "request: " + httpRequest + " : " + responseType);

		// A null context skips the connectivity check and goes straight to the network.
		if (context != null && !NetworkUtil.isNetworkConnected(context)) {
			WmLog.e(TAG, "Network is not connected in HttpManager.request");
			return new HttpResponseData(HttpResponseData.NETWORK_FAILURE_CODE, null);
		}

		HttpClient client = null;

		try {
			boolean isSSL = SCHEME_HTTPS.equalsIgnoreCase(httpRequest.getURI().getScheme());
			WmLog.v(TAG, "request: ssl = " + isSSL);
			if (!isSSL) {
				client = new DefaultHttpClient();
			} else {
				client = getSslHttpClient(httpRequest.getURI());
			}

			HttpParams httpParameters = client.getParams();
			// For example, an https URL gets 10000 * 2 = 20000 ms for connecting and again for
			// each read.
			int timeOut = isSSL ? HTTP_CONNECTION_TIMEOUT * 2 : HTTP_CONNECTION_TIMEOUT;
			WmLog.d(TAG, "request: set timeout = " + timeOut);
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
			HttpConnectionParams.setSoTimeout(httpParameters, timeOut);

			HttpResponse response = client.execute(httpRequest);

			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			Object content = null;

			// Only exactly 200 counts as success; any other 2xx code takes the else branch.
			if (statusCode == HttpStatus.SC_OK) {
				if (entity != null) {
					if (responseType == HttpResponseType.STRING) {
						content = getStringContent(entity);
					} else if (responseType == HttpResponseType.BITMAP) {
						// BufferedHttpEntity reads the whole body into memory first, so the bitmap
						// is decoded from an in-memory stream instead of the live connection.
						entity = new BufferedHttpEntity(entity);
						content = BitmapUtil.convertStreamToBitmap(entity.getContent());
					} else {
						// nothing to do
					}
				}
			} else {
				// For non-200 responses the content is the StatusLine object, not the body, and
				// the body is never read.
				content = response.getStatusLine();
			}

			return new HttpResponseData(statusCode, content);
		} catch (Exception e) {
			WmLog.e(TAG, e.toString(), e);
			// the request failed without an HTTP response
			return new HttpResponseData(599, null);
		} finally {
			if (client != null) {
				// The return value is built inside try before this runs, so the content has been
				// read before the connection closes.
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Builds a client whose only registered scheme is https, with a single-connection manager;
	 * isRealHost on the URI picks the socket factory.
	 */
	private static HttpClient getSslHttpClient(URI httpURI) throws Exception {
		HttpParams params = new BasicHttpParams();

		// An empty key store of the platform's default type, handed only to EasySSLSocketFactory.
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		trustStore.load(null, null);

		SSLSocketFactory sf;
		if (isRealHost(httpURI)) {
			WmLog.d(TAG, "Real Server : Set STRICT_HOSTNAME_VERIFIER");
			// real servers are checked against the system's trusted certificates
			sf = new SSLSocketFactory((KeyStore) null);
			// STRICT_HOSTNAME_VERIFIER requires the certificate name to match the host, with a
			// wildcard covering a single label only.
			sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		} else {
			WmLog.d(TAG, "Test Server : Set STRICT_HOSTNAME_VERIFIER");
			sf = new EasySSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		}

		// 443 is only the default port; an explicit port in the URL still applies.
		Scheme scheme = new Scheme(SCHEME_HTTPS, sf, 443);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(scheme);

		SingleClientConnManager connmgr = new SingleClientConnManager(params, registry);

		return new DefaultHttpClient(connmgr, params);
	}

	/**
	 * Gunzips the body only when Content-Encoding is gzip in any case; any other encoding is read
	 * as it arrives.
	 */
	private static String getStringContent(HttpEntity entity) throws IOException {
		Header contentEncoding = entity.getContentEncoding();
		if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
			return StringUtil.convertStreamToString(new GZIPInputStream(entity.getContent()));
		} else {
			return StringUtil.convertStreamToString(entity.getContent());
		}
	}

	/**
	 * A host counts as real unless its lowercased authority, port included, contains "alpha-" or
	 * "beta-"; for example alpha-api.example.com:8443 is a test host.
	 */
	private static boolean isRealHost(URI httpURI) {
		String serverUrlString = httpURI.getAuthority().toLowerCase();

		return !serverUrlString.contains("alpha-") && !serverUrlString.contains("beta-");
	}

	// Used for test servers; like real servers, they are checked against the system's trusted
	// certificates.
	private static class EasySSLSocketFactory extends SSLSocketFactory {
		/**
		 * Each instance has its own TLS context, initialised in the constructor before any socket
		 * is created.
		 */
		private final SSLContext sslContext = SSLContext.getInstance("TLS");

		private EasySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// null trust managers give the platform's default ones
			sslContext.init(null, null, null);
		}

		/**
		 * Layers TLS over an already connected socket; like the no-argument overload, it draws
		 * sockets from sslContext instead of the parent factory's context.
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
				UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	/**
	 * HTTP request에 대한 결과 데이터를 담는다.
	 */
	public static final class HttpResponseData {
		public static final int NETWORK_FAILURE_CODE = -1; // 인터넷이 연결되지 않았음
		private final int statusCode;
		private final Object content;

		private HttpResponseData(int statusCode, Object content) {
			this.statusCode = statusCode;
			this.content = content;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public Object getContent() {
			return content;
		}

		/**
		 * Only 200 is success, the same status request treats as a readable body.
		 */
		public boolean isSuccess() {
			return this.statusCode == HttpStatus.SC_OK;
		}

		/**
		 * Maps the status to a WmError: 200 to success, NETWORK_FAILURE_CODE to a network failure,
		 * and any other code, 599 included, to a connection failure that carries the code.
		 */
		public ResponseData toResponseData(String requestUrl) {
			WmError error;
			if (isSuccess()) {
				error = WmError.getSuccessResult(requestUrl);
			} else if (statusCode == NETWORK_FAILURE_CODE) { // 인터넷이 연결되지 않았음
				error = WmError.getResult(requestUrl, WmError.WmErrorCode.WM_ERR_NETWORK_FAILURE);
			} else {
				error = WmError.getResult(requestUrl, WmError.WmErrorCode.WM_ERR_CONNECTION_FAILURE, statusCode);
			}
			return new ResponseData(error, content);
		}

		@Override
		public String toString() {
			return "[statusCode=" + statusCode + ",content=" + content + "]";
		}
	}

	/**
	 * No instances; every member is static.
	 */
	private HttpManager() {
	}
}
