/*
 * Stand-in for xUtils 2.x's HTTP part: the error that HttpUtils hands to onFailure.
 */
package com.lidroid.xutils.exception;

import java.io.IOException;

public class HttpException extends IOException {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
