package com.daltalin.yuxiang.utils;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Every client handed out shares one thread-safe connection pool and one cookie store, so the
 * server's session cookie set at login goes along with every later request. Each call gets its own
 * params, so callers asking for different timeouts at the same time do not disturb each other.
 */
public class CustomerHttpClient {

	private static PoolingClientConnectionManager connManager;
	private static CookieStore cookieStore = new BasicCookieStore();

	/**
	 * @param timeout 连接超时和读取超时(毫秒)
	 */
	public static synchronized HttpClient getHttpClient(int timeout) {
		if (connManager == null) {
			connManager = new PoolingClientConnectionManager();
			connManager.setMaxTotal(20);
			connManager.setDefaultMaxPerRoute(20);
		}
		HttpParams params = new BasicHttpParams();
		DefaultHttpClient.setDefaultHttpParams(params);
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		DefaultHttpClient client = new DefaultHttpClient(connManager, params);
		client.setCookieStore(cookieStore);
		return client;
	}
}
