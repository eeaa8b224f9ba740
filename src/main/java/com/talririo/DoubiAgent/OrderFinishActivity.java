/*
 * Lets the user confirm that an order's service is finished. The screen shows the order id and
 * name from the Intent, and only a tap on the confirm button sends a GET request with the id and
 * login name. When the reply is exactly "success", it sends a broadcast on a fixed public action,
 * shows a toast and closes. A network failure shows an error toast; any other reply is only logged
 * and the screen stays open.
 */
package com.talririo.DoubiAgent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 订单完成
 */
public class OrderFinishActivity extends Activity {
	private ImageButton ib_order_title_menu;
	private TextView tv_dingdan_hao, tv_yonghudong;
	/**
	 * str keeps the last raw reply text, which is also passed straight to initView.
	 */
	private String id,name,login_username,str;
	private Button bt_querenwancheng;
	/**
	 * Public constant, so receivers elsewhere can filter on the action sent when an order is
	 * confirmed finished.
	 */
	public static final String action = "jason.broadcast.action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_finish);
		
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		login_username = intent.getStringExtra("login_username");
		
		bt_querenwancheng = (Button) findViewById(R.id.bt_querenwancheng);
		bt_querenwancheng.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// 确认完成时才请求后台完成订单
				getData(id,login_username);
			}
			
		});
		
		ib_order_title_menu = (ImageButton) findViewById(R.id.ib_order_title_menu);
		tv_dingdan_hao = (TextView) findViewById(R.id.tv_dingdan_hao);
		tv_yonghudong = (TextView) findViewById(R.id.tv_yonghudong);

		tv_dingdan_hao.setText(id);
		tv_yonghudong.setText(name);
		
		ib_order_title_menu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				OrderFinishActivity.this.finish();
				
			}
			
		});
	}

	private void getData(String id, String login_username) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("loginName", login_username);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.server.example:8080/DbjCMS/arrange_finishArrangeV2",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("后台数据访问失败：" + msg);
						Toast.makeText(getApplicationContext(), "后台数据请求失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("后台数据访问成功：" + responseInfo.result);
						str = responseInfo.result;
						System.out.println("str:" + str);
						// Every reply that reaches onSuccess goes to initView, server error text
						// included, and initView acts only on "success".
						initView(str);
					}
				});

	}
	private void initView(final String str) {
		System.out.println("str:" + str);

		// The match is exact, e.g. "Success" or "success\n" does nothing beyond the log line.
		if (str.equals("success")) {
			Intent intent = new Intent();
			intent.setAction(action);
			intent.putExtra("author", "Robin");
			// The broadcast goes out before finish(), carrying one fixed string extra.
			OrderFinishActivity.this.sendBroadcast(intent);
			Toast.makeText(getApplicationContext(), "服务完成，等待客户确认完成", Toast.LENGTH_SHORT)
					.show();
			OrderFinishActivity.this.finish();
		}
	}
}
