/*
 * Performs a blocking HTTP GET and returns the response body as a single string. Because it
 * blocks, callers on Android must run it off the main thread.
 */
package com.talririo.DoubiPlus.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步的HTTP请求
 */
public class HttpUtil {

	/**
	 * GET请求，返回服务器的响应内容，请求失败时抛出异常
	 */
	public static String getRequest(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200, redirects included, ends the call with an exception
			// instead of a body.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("请求失败：" + code);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder result = new StringBuilder();
			// readLine drops the line breaks, so a multi-line body comes back joined into one
			// line.
			for (String line; (line = reader.readLine()) != null;) {
				result.append(line);
			}
			reader.close();
			return result.toString();
		} finally {
			conn.disconnect();
		}
	}
}
