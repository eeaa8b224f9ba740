/*
 * Shows one order's header and history on the activity_yituikuan layout. onCreate fills the header
 * from Intent extras, wires the back and call buttons, and starts getData. Its success callback
 * passes every body except two error markers to processData, which parses it into OrderInfo and
 * calls initView. initView writes the business and require text and maps history statuses onto
 * tv_clock1, tv_clock2, tv_clock4 and the date views. It blanks tv_clock3 on every load and
 * collapses the status-2 row when no status 2 entry exists. Every failure ends in one short toast.
 */
package com.talririo.DoubiAgent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class EvaluateActivity5 extends Activity {

	private ImageButton ib_order_title_menu;
	private ImageButton iv_iphone;
	private TextView tv_clock1;
	private TextView tv_clock2;
	private TextView tv_clock3;
	private TextView tv_clock4;
	private TextView tv_dingdan_hao;// 订单号的id
	private TextView tv_jingjirentijiaoshijian;
	private TextView tv_yonghuyifukuanshijian;
	private TextView tv_fuwujinxingzhongshijian;
	private TextView tv_weipingjia;
	private TextView tv_yonghudong;
	private ImageView im_dian3;
	private TextView tv_jingjirentijiao;
	private TextView tv_order_title;
	private String id;
	private String name;
	private String iphone;
	private String login_username;
	private TextView tv_region;
	private TextView tv_pingjiataidu;
	private TextView tv_shenqingtuikuanshijian;
	private TextView tv_dingdanyituikuanshijian;
	private String tv_daifuwu5;
	/**
	 * Queried with id and loginName as query-string parameters; the body is expected as JSON
	 * matching OrderInfo.
	 */
	public static final String URL = "http://www.orderservice.example:8080/DbjCMS/arrange_findArrangeHistoryV2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_yituikuan);

		Intent intent = getIntent();
		// 之前订单界面里带过来的参数
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		iphone = intent.getStringExtra("iphone");
		login_username = intent.getStringExtra("login_username");
		tv_daifuwu5 = intent.getStringExtra("tv_daifuwu5");
		iv_iphone = (ImageButton) findViewById(R.id.iv_iphone);
		ib_order_title_menu = (ImageButton) findViewById(R.id.ib_order_title_menu);
		tv_dingdan_hao = (TextView) findViewById(R.id.tv_dingdan_hao);
		tv_yonghudong = (TextView) findViewById(R.id.tv_yonghudong);
		tv_weipingjia = (TextView) findViewById(R.id.tv_weipingjia);
		tv_order_title = (TextView) findViewById(R.id.tv_order_title);

		tv_dingdan_hao.setText(id);
		tv_yonghudong.setText(name);
		tv_weipingjia.setText(tv_daifuwu5);
		tv_order_title.setText(tv_daifuwu5);
		ib_order_title_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_iphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials immediately and needs the CALL_PHONE permission; a missing
				// iphone extra gives "tel:null".
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ iphone));
				startActivity(intent);
			}
		});

		// Asynchronous, so the timeline views are still unfilled when onCreate returns.
		getData(id, login_username);
	}

	/** 获取订单详细信息的参数 */
	private void getData(String id, String login_username) {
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
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						System.out.println("后台数据访问成功：" + result.result);
						// Exact, case-sensitive comparison with the two error markers; anything
						// else, an empty body included, is parsed.
						if ("parameter error!".equals(result.result)
								|| "Server error!".equals(result.result)) {
							Toast.makeText(getApplicationContext(),
									"后台数据请求失败", Toast.LENGTH_SHORT).show();
						} else {
							processData(result.result);
						}
					}
				});
	}

	/** 处理获取到的json数据 */
	private void processData(String result) {
		try {
			String newResult = "{list:[" + result.substring(1) + "}";
			System.out.println("newResult：" + newResult);
			Gson gson = new Gson();
			// Any RuntimeException from here through initView is caught below, so malformed JSON
			// or a null result or history list shows the toast.
			OrderInfo json = gson.fromJson(result, OrderInfo.class);
			initView(json);
		} catch (RuntimeException e) { // 返回为空或不是json
			Toast.makeText(getApplicationContext(),
					"后台数据请求失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** 设置数据参数 */
	private void initView(OrderInfo json) {
		int size = json.history.size();
		System.err.println("size:" + size);
		tv_clock1 = (TextView) findViewById(R.id.tv_clock1);
		tv_clock2 = (TextView) findViewById(R.id.tv_clock2);
		tv_clock3 = (TextView) findViewById(R.id.tv_clock3);
		tv_clock4 = (TextView) findViewById(R.id.tv_clock4);
		tv_yonghuyifukuanshijian = (TextView) findViewById(R.id.tv_yonghuyifukuanshijian);
		tv_fuwujinxingzhongshijian = (TextView) findViewById(R.id.tv_fuwujinxingzhongshijian);
		tv_jingjirentijiaoshijian = (TextView) findViewById(R.id.tv_jingjirentijiaoshijian);
		tv_shenqingtuikuanshijian = (TextView) findViewById(R.id.tv_shenqingtuikuanshijian);
		tv_dingdanyituikuanshijian = (TextView) findViewById(R.id.tv_dingdanyituikuanshijian);

		tv_region = (TextView) findViewById(R.id.tv_region);
		tv_pingjiataidu = (TextView) findViewById(R.id.tv_pingjiataidu);

		tv_region.setText(json.getBusiness());
		tv_pingjiataidu.setText(json.getRequire());

		im_dian3 = (ImageView) findViewById(R.id.im_dian3);
		tv_jingjirentijiao = (TextView) findViewById(R.id.tv_jingjirentijiao);
		// tv_clock3 is made INVISIBLE on every load, and the loop never fills it. INVISIBLE hides
		// the text but keeps the space the view takes in the layout.
		tv_clock3.setVisibility(View.INVISIBLE);

		// Becomes true on the first status 2 entry; after the loop it decides whether that row
		// stays shown.
		boolean submitted = false; // 记录中有经纪人提交（状态2）
		for (int i = 0; i < json.history.size(); i++) {
			String newValue = json.history.get(i).getNewValue();
			String t = json.history.get(i).getFormatTime();
			String d = json.history.get(i).getFormatDate();
			// Statuses 1, 3 and 4 all write the same two date views, so the last of them in the
			// list wins. For history [3 on date A, 1 on date B], both views show B.
			if ("1".equals(newValue)) {
				tv_clock1.setText(t);
				tv_fuwujinxingzhongshijian.setText(d);
				tv_yonghuyifukuanshijian.setText(d);
			}
			if ("2".equals(newValue)) {
				tv_clock2.setText(t);
				tv_jingjirentijiaoshijian.setText(d);
				submitted = true;
			}
			if ("3".equals(newValue)) {
				tv_fuwujinxingzhongshijian.setText(d);
				tv_yonghuyifukuanshijian.setText(d);
			}
			// Both status 4 and status 6 write tv_clock4, so the later entry in the list decides
			// it. With [4 at time X, 6 at time Y], tv_clock4 shows Y.
			if ("4".equals(newValue)) {
				tv_clock4.setText(t);
				tv_fuwujinxingzhongshijian.setText(d);
				tv_yonghuyifukuanshijian.setText(d);
			}
			// Only status 5 fills tv_shenqingtuikuanshijian, and only status 6 fills
			// tv_dingdanyituikuanshijian.
			if ("5".equals(newValue)) {
				tv_shenqingtuikuanshijian.setText(d);
			}
			if ("6".equals(newValue)) {

				tv_clock4.setText(t);
				tv_dingdanyituikuanshijian.setText(d);
			}
		}
		// tv_clock2 becomes INVISIBLE and keeps its space, while the dot, tv_jingjirentijiao and
		// tv_jingjirentijiaoshijian become GONE and give theirs up.
		if (!submitted) {
			tv_clock2.setVisibility(View.INVISIBLE);
			im_dian3.setVisibility(View.GONE);
			tv_jingjirentijiao.setVisibility(View.GONE);
			tv_jingjirentijiaoshijian.setVisibility(View.GONE);
		}
	}
}
