/*
 * Stand-in for xUtils 2.x's HTTP part: the request methods that the app uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
