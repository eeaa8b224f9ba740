/*
 * Holds static handles set once in onCreate (the Application instance, a Handler and the creating
 * thread's id) for access without a Context; before onCreate the getters return null or 0.
 */
package com.talririo.DoubiAgent;

import android.app.Application;
import android.os.Handler;

public class MyApplication extends Application{
	
	private static MyApplication application;
	private static Handler handler;
	private static  int mainThreadTid;//主线程Id
	
	
	@Override
	public void onCreate() {
		super.onCreate();			
		application = this;
		handler = new Handler();
		mainThreadTid = android.os.Process.myTid();//获取当前线程Id
		
	}

	/*获取当前程序的上下文*/
	public static MyApplication getApplication(){
		return application;
	}
	
	/*获取主线程Id*/
	public static int getMainThreadId(){
	return mainThreadTid;
	}
	
	public static Handler getHandler(){
	return handler;
	}
	
}
