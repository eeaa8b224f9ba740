/*
 * Gives code that has no Context of its own the application-wide one from MyApplication.
 */
package com.talririo.DoubiPlus.utils;

import android.content.Context;

import com.talririo.DoubiAgent.MyApplication;

public class UIUtils {

	/* 获取当前程序的上下文 */
	public static Context getContext() {
		return MyApplication.getApplication();
	}
}
