/*
 * Runs a login request off the main thread and broadcasts the outcome. onHandleIntent reads the
 * username and password extras and calls doLogin, which builds a REST URL, fetches it through
 * HttpUtil and hands the body to processData. processData parses the body with Gson into a
 * UserInfo and stores its code and msg in fields. doLogin then judges success by code alone, and
 * onHandleIntent broadcasts the result and msg.
 */
package com.talririo.DoubiPlus.http;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.talririo.DoubiPlus.bean.UserInfo;

/**
 * Service that logs in to the server
 */
public class ConnectService extends IntentService {

    /**
     * Written by processData and read back by doLogin and onHandleIntent within the same intent.
     */
    private UserInfo bean;
    private int code;
    private String msg;
    private static final String ACTION_RECV_MSG = "com.talririo.DoubiPlus.http.action.RECEIVE_MESSAGE";


    public ConnectService() {
        super("TestIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Boolean flag = false;
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        flag = doLogin(username, password);

        Log.d("登录结果", flag.toString());

        // Broadcast the login result
        Intent backIntent = new Intent();
        backIntent.setAction(ACTION_RECV_MSG);
        backIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sent as the string "true" or "false", not a boolean, so receivers must read it with
        // getStringExtra.
        backIntent.putExtra("result", flag.toString());
        backIntent.putExtra("msg",msg);
        sendBroadcast(backIntent);
    }

    /*
    * 登录
    * code=1  登录成功
    * */
    private boolean doLogin(String username, String password) {
        boolean flag = true;
        String resultFromServer = "init";
        String url = "http://api.example:8080/DLMgr/rest/login/" + "/" + Uri.encode(username) + "/" + Uri.encode(password);
        Log.d("username", username);
        // Resetting code means a failed request or parse leaves it at 0, so a 1 left from an
        // earlier intent cannot count as success.
        code = 0; // 上次登录的结果不算数

        try {
            resultFromServer = HttpUtil.getRequest(url);
            processData(resultFromServer);
            Log.d("服务器返回值", resultFromServer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (code != 1)
            flag = false;
        return flag;
    }

    private void processData(String resultFromServer) {
        Gson gson = new Gson();
        bean = gson.fromJson(resultFromServer, UserInfo.class);
        // If fromJson returns null, as Gson does for an empty body, this call throws
        // NullPointerException, which doLogin catches.
        code = bean.getCode();
        msg = bean.getMsg();
        System.out.println("bean:" + bean);
    }
}
