/*
 * Stand-in for xUtils 2.x's HTTP part: query-string parameters, encoded in the given charset.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final String charset;
	private final List<String[]> queryStringParams = new ArrayList<String[]>();

	public RequestParams() {
		this("UTF-8");
	}

	public RequestParams(String charset) {
		this.charset = charset;
	}

	/**
	 * A null value is left out of the query string.
	 */
	public void addQueryStringParameter(String name, String value) {
		if (value != null) {
			queryStringParams.add(new String[] { name, value });
		}
	}

	public String getQueryString() throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (String[] param : queryStringParams) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(param[0], charset)).append('=')
					.append(URLEncoder.encode(param[1], charset));
		}
		return query.toString();
	}
}
