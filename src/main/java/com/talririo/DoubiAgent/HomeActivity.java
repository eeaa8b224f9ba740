/*
 * Shows the logged-in user's account page. The name and login name come from the Intent, and a GET
 * request fetches the revenue figures. initView then fills the name, balance and revenue views and
 * wires the navigation buttons. initView runs on every path (network failure, error string, parse
 * failure or success), so the buttons work even without figures. The balance field also decides
 * whether the withdrawal button is enabled, since it is non-null only after a successful parse.
 * The login name, name and balance are passed on to the pages the buttons open.
 */
package com.talririo.DoubiAgent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talririo.DoubiPlus.bean.RevenueInfo;

/**
 * 我的界面
 */
public class HomeActivity extends Activity {

	private ImageButton ib_bannery;
	private TextView tv_zhangsan, tv_xingming,tv_yue;
	private View bt_dingdan, bt_xinyong, bt_shouzhi, bt_yuetixian;
	/**
	 * msg holds the login display name from the Intent, not an error text; balance stays null
	 * unless the revenue reply parses.
	 */
	private String msg, login_username, balance;
	private TextView tv_1, tv_2;
	private RevenueInfo bean;
	private String monthlyRevenue,totalRevenue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		msg = intent.getStringExtra("msg"); // 接收Intent传过来的登录姓名

		login_username = intent.getStringExtra("login_username"); // 接收Intent传过来的登录手机号
		System.out.println("login_username:" + login_username);

		// The layout must be set before the request, because initView looks up its views, possibly
		// from the failure callback.
		setContentView(R.layout.activity_home); // 加载Home界面布局文件

		getData(login_username); // 调用getData（）方法，去后台请求数据

	}

	private void getData(String loginName) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginName", loginName);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.server.example:8080/DbjCMS/finance_findRevenueV2",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("后台数据访问失败：" + msg);
						Toast.makeText(getApplicationContext(),"后台数据请求失败", Toast.LENGTH_SHORT).show();
						// The revenue fields are still null here, so the figure views show empty
						// text while the name and buttons still work.
						initView(); // 没有收益数据也显示姓名、响应按钮
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("后台数据访问成功：" + responseInfo.result);
						// Both plain-text error strings are handled alike: a toast, then initView
						// with the figure fields unset.
						if("parameter error!".equals(responseInfo.result)||"Server error!".equals(responseInfo.result)){
							Toast.makeText(getApplicationContext(), "后台数据请求失败", Toast.LENGTH_SHORT).show();
							initView();
						}else{
							processData(responseInfo.result);
						}

					}
				});

	}

	private void processData(String result) {
		Gson gson = new Gson();
		try {
			bean = gson.fromJson(result, RevenueInfo.class);

			balance = bean.getBalance(); // 账户余额
			monthlyRevenue = bean.getMonthlyRevenue(); // 本月收益
			totalRevenue = bean.getTotalRevenue(); // 累计收益
		} catch (RuntimeException e) { // 返回为空或不是json
			Toast.makeText(getApplicationContext(), "后台数据请求失败", Toast.LENGTH_SHORT).show();
		}
		System.out.println("balance:" + balance);
		initView(); // 调用initView()方法，进行控件事件处理

	}

	private void initView() {

		tv_zhangsan = (TextView) findViewById(R.id.tv_zhangsan);
		tv_xingming = (TextView) findViewById(R.id.tv_xingming);
		tv_zhangsan.setText(msg);
		tv_xingming.setText(msg);
		tv_yue = (TextView) findViewById(R.id.tv_yue);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);

		// TextView shows empty text for a null value, so missing figures appear blank.
		tv_yue.setText(balance); // 账户余额
		tv_1.setText(totalRevenue); // 累计收益
		tv_2.setText(monthlyRevenue); // 本月收益

		bt_dingdan = findViewById(R.id.bt_dingdan);
		bt_xinyong = findViewById(R.id.bt_xinyong);
		bt_yuetixian = findViewById(R.id.bt_yuetixian); // 月提现
		bt_shouzhi = findViewById(R.id.bt_shouzhi); // 收支详情
		// e.g. after a failed request balance is null, the button is disabled, and AdvanceActivity
		// is never opened without a balance to pass.
		bt_yuetixian.setEnabled(balance != null); // 余额未取到时不能提现

		ib_bannery = (ImageButton) findViewById(R.id.ib_bannery);
		ib_bannery.setBackgroundResource(R.drawable.banner); // 切换背景图片
		ib_bannery.setOnClickListener(new View.OnClickListener() { // ib_bannery的事件监听器,点击进行页面跳转
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(); // 页面跳转
				intent.setClass(HomeActivity.this, BannerActivity.class);
				
				startActivity(intent);

			}

		});

		bt_dingdan.setOnClickListener(new View.OnClickListener() { // 我的订单的事件监听器,点击进行页面跳转
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(); // 页面跳转
				intent.setClass(HomeActivity.this, OrderpagerActivity.class);
				intent.putExtra("login_username", login_username); // 页面跳转，把登录人手机号传递给OrderpagerActivity页面
				
				startActivity(intent);

			}
		});

		bt_xinyong.setOnClickListener(new View.OnClickListener() { // 我的信用的事件监听器
			@Override
			public void onClick(View v) {

				Toast.makeText(getApplicationContext(), "敬请期待", Toast.LENGTH_SHORT)
						.show();
			}
		});

		bt_shouzhi.setOnClickListener(new View.OnClickListener() { // 收支详情的事件监听器,点击进行页面跳转
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(); // 页面跳转
				intent.setClass(HomeActivity.this, BalancePageActivity.class);
				intent.putExtra("login_username", login_username); // 页面跳转，把登录人手机号传递给BalancePageActivity页面
				
				startActivity(intent);

			}
		});

		bt_yuetixian.setOnClickListener(new View.OnClickListener() { //月提现的事件监听器
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(); // 页面跳转
				intent.setClass(HomeActivity.this, AdvanceActivity.class);
				intent.putExtra("login_username", login_username); // 页面跳转，把登录人手机号传递给AdvanceActivity页面
				// balance is non-null here, because this button accepts clicks only when balance
				// was set.
				intent.putExtra("balance", balance); // 页面跳转，把账户余额传递给AdvanceActivity页面
				intent.putExtra("msg", msg); // 页面跳转，把登录姓名传递给AdvanceActivity页面
				
				startActivity(intent);

			}
		});
	}

}
