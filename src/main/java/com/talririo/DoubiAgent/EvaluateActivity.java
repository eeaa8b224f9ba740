/*
 * Shows one order's detail: onCreate reads the order id, customer name, phone number, login name
 * and a label from the launching intent, then getData asks URL for that order with a GET.
 * processData parses the reply into an OrderInfo, and initView binds its business and require text
 * and its history timestamps to the layout. Every failure path still calls initView with an empty
 * OrderInfo, so the header text and both buttons are set up whatever the server returns. Nothing
 * is shown until the request has finished.
 */
package com.talririo.DoubiAgent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.talririo.DoubiPlus.bean.OrderInfo;

/**
 * 代服务订单
 * 
 *
 */
public class EvaluateActivity extends Activity {
	/**
	 * Endpoint queried by getData; the order id and login name are appended as query parameters id
	 * and loginName.
	 */
	public static final String URL = "http://www.agency-service.example:8080/DbjCMS/arrange_findArrangeHistoryV2";
	/**
	 * Intent extras are kept in fields because initView reads them later, from the request
	 * callback, not in onCreate.
	 */
	private String id;
	private String name;
	private String iphone;
	private String login_username;
	private String tv_daifuwu;
	private ImageButton iv_iphone;
	private TextView tv_order_title;
	private ImageButton ib_order_title_menu;
	private TextView tv_dingdan_hao;
	private TextView tv_weipingjia;
	private TextView tv_yonghudong;
	private TextView tv_region;
	private TextView tv_pingjiataidu;
	private TextView tv_clock1;
	private TextView tv_yonghuyifukuanshijian;
	private TextView tv_fuwujinxingzhongshijian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		iphone = intent.getStringExtra("iphone");
		login_username = intent.getStringExtra("login_username");
		tv_daifuwu = intent.getStringExtra("tv_daifuwu");
		// No view is touched here; all lookups and listeners wait for initView, which every
		// outcome of getData reaches.
		getData(id, login_username);
	}
	private void getData(String id,String login_username) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("loginName", login_username);
		HttpUtils httpUtils = new HttpUtils();
		System.out.println("id:" + id);
		httpUtils.send(HttpRequest.HttpMethod.GET, URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("后台数据访问失败：" + msg);
						Toast.makeText(getApplicationContext(),
								"后台数据请求失败", Toast.LENGTH_SHORT).show();
						initView(new OrderInfo());
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("后台数据访问成功：" + responseInfo.result);
						// The server reports errors as these exact body strings, so they are
						// filtered before parsing; any other body, even an empty one, goes to
						// processData.
						if ("parameter error!".equals(responseInfo.result) || "Server error!".equals(responseInfo.result)) {
							Toast.makeText(getApplicationContext(),
									"后台数据请求失败", Toast.LENGTH_SHORT).show();
							initView(new OrderInfo());
						}else{
							processData(responseInfo.result);
						}
					}

				});
	}
	private void processData(String result) {
		try {
			// An empty body makes substring(1) throw StringIndexOutOfBoundsException, and a null
			// body throws NullPointerException; both land in the catch below.
			String newResult = "{list:[" + result.substring(1) + "}";
			System.out.println("newResult：" + newResult);
			Gson gson=new Gson();
			// Gson maps the raw body straight onto OrderInfo; malformed JSON throws
			// JsonSyntaxException, a RuntimeException, so it also reaches the catch.
			OrderInfo json = gson.fromJson(result, OrderInfo.class);
			// initView runs inside the try, so an exception while binding, such as a null history
			// list, also falls to the catch and its second initView call.
			initView(json);
		} catch (RuntimeException e) { // 返回为空或不是json
			Toast.makeText(getApplicationContext(),
					"后台数据请求失败", Toast.LENGTH_SHORT).show();
			initView(new OrderInfo()); // 仍显示订单号、客户并响应按钮
		}
	}
	private void initView(OrderInfo json) {
		ib_order_title_menu=(ImageButton) findViewById(R.id.ib_order_title_menu);
		iv_iphone=(ImageButton) findViewById(R.id.iv_iphone);
		tv_dingdan_hao=(TextView) findViewById(R.id.tv_dingdan_hao);//订单号
		tv_yonghudong=(TextView) findViewById(R.id.tv_yonghudong);//用户洞
		tv_weipingjia=(TextView) findViewById(R.id.tv_weipingjia);//右边tv_daifuwu
		tv_order_title=(TextView) findViewById(R.id.tv_order_title);//订单标题 title―text
		tv_region=(TextView) findViewById(R.id.tv_region);
		tv_pingjiataidu=(TextView) findViewById(R.id.tv_pingjiataidu);
		tv_region.setText(json.getBusiness());
		tv_pingjiataidu.setText(json.getRequire());
		
		// These values come from the intent, not the response, so they still appear when json is
		// an empty OrderInfo.
		tv_dingdan_hao.setText(id);
		tv_yonghudong.setText(name);
		tv_weipingjia.setText(tv_daifuwu);
		tv_order_title.setText(tv_daifuwu);
		
		ib_order_title_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_iphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call to the stored number directly instead of opening the
				// dialer.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + iphone));
				startActivity(intent);
		}
		});
		tv_clock1=(TextView) findViewById(R.id.tv_clock1);
		tv_fuwujinxingzhongshijian=(TextView) findViewById(R.id.tv_fuwujinxingzhongshijian);
		tv_yonghuyifukuanshijian=(TextView) findViewById(R.id.tv_yonghuyifukuanshijian);

		// Entries are applied in list order, so if history holds two "1" entries at 09:00 and
		// 10:00, tv_clock1 ends showing the 10:00 entry's time.
		for (int i = 0; i < json.history.size(); i++) {
			String newValue = json.history.get(i).getNewValue();
			String formaTime=json.history.get(i).getFormatTime();
			String formatDate=json.history.get(i).getFormatDate();
			if("1".equals(newValue)){
				tv_clock1.setText(formaTime);
				tv_fuwujinxingzhongshijian.setText(formatDate);
				tv_yonghuyifukuanshijian.setText(formatDate);
			}
			if("2".equals(newValue)){
			}
			if("3".equals(newValue)){
			}
			if("4".equals(newValue)){
			}
			if("5".equals(newValue)){
			}
			if("6".equals(newValue)){
			}
		}
	}
}
