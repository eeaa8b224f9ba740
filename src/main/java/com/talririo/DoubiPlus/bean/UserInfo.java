/*
 * Holds the sign-in result: a numeric code and a message.
 */
package com.talririo.DoubiPlus.bean;

/**
 * 登录结果bean
 *
 */
public class UserInfo {
	public int getCode() {
		return code;
	}
	public String getMsg() {
		return msg;
	}

	public int code;//1 登录成功
	public String msg;//经纪人姓名
}
