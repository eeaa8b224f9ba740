/*
 * Shows the stored review of one order without letting the user change it. onCreate reads the id,
 * name and login name from the launching Intent and displays the first two at once. It then sends
 * a GET request with the id and login name. A successful reply passes two error-string checks and
 * is parsed by Gson into the bean, and its four values are copied into String fields for initView
 * to render. initView runs only at the end of a successful parse, so it never sees unfilled
 * fields. Every failure shows the same toast and leaves the rating and choice views as laid out.
 */
package com.talririo.DoubiAgent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talririo.DoubiPlus.bean.evaluationInfo;

/**
 * 评价
 */
public class EvaluationActivity extends Activity {

	private ImageButton ib_order_title_menu;
	private TextView tv_dingdan_hao,tv_yonghudong,tv_pingjiataidu,tv_shi1,tv_shi2,tv_fou1,tv_fou2;
	private RatingBar rb_start;
	private RadioButton radioButton1,radioButton2,radioButton3,radioButton4;
	/**
	 * These four are filled only by processData and read only by initView, so they stay null until
	 * a reply parses.
	 */
	private String serviceLevel,advice,hasContract,hasOtherCost,id,name,login_username;
	private evaluationInfo bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		login_username = intent.getStringExtra("login_username");
		System.out.println("login_username:"+login_username);
		
		tv_dingdan_hao = (TextView) findViewById(R.id.tv_dingdan_hao);
		tv_yonghudong = (TextView) findViewById(R.id.tv_yonghudong);

		tv_dingdan_hao.setText(id);
		tv_yonghudong.setText(name);
		
		ib_order_title_menu = (ImageButton) findViewById(R.id.ib_order_title_menu);
		ib_order_title_menu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				EvaluationActivity.this.finish();
			}
			
		});
		// The request is asynchronous, so onCreate returns before any result; the rating and
		// choice views are filled later from the callback.
		getData(id,login_username);
	}

	private void getData(String id,String login_username) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("loginName", login_username);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.server.example:8080/DbjCMS/arrange_findArrangeCommentV2",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("后台数据访问失败：" + msg);
						Toast.makeText(getApplicationContext(), "后台数据请求失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("后台数据访问成功：" + responseInfo.result);
						
						// The server sends some errors as plain text instead of JSON; this string
						// is caught here and the other error string in processData.
						if("Server error!".equals(responseInfo.result)){
							Toast.makeText(getApplicationContext(), "后台数据请求失败", Toast.LENGTH_SHORT).show();
						}else{
							processData(responseInfo.result);
						}
					}
				});

	}

	private void processData(String result) {
		
		if("parameter error!".equals(result)){
			Toast.makeText(getApplicationContext(), "后台数据请求失败", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			Gson gson = new Gson();
			// An empty reply makes fromJson return null, so the getter calls throw
			// NullPointerException, while malformed JSON throws JsonSyntaxException; both are
			// RuntimeExceptions and reach the catch below.
			bean = gson.fromJson(result, evaluationInfo.class);
			serviceLevel = bean.getServiceLevel();
			advice = bean.getAdvice();
			hasContract = bean.getHasContract();
			hasOtherCost = bean.getHasOtherCost();
		} catch (RuntimeException e) { // 返回为空或不是json
			Toast.makeText(getApplicationContext(), "后台数据请求失败", Toast.LENGTH_SHORT).show();
			return;
		}
		initView();
	}

	private void initView() {
		// serviceLevel is parsed as a numeric string, e.g. "4" gives a rating of 4.0 stars on the
		// bar.
		float rating = Float.parseFloat(serviceLevel);
		rb_start = (RatingBar) findViewById(R.id.rb_start);
		tv_pingjiataidu = (TextView) findViewById(R.id.tv_pingjiataidu);
		final ImageView iv_i1 = (ImageView) findViewById(R.id.iv_i1);
		final ImageView iv_i2 = (ImageView) findViewById(R.id.iv_i2);
		final ImageView iv_i3 = (ImageView) findViewById(R.id.iv_i3);
		final ImageView iv_i4 = (ImageView) findViewById(R.id.iv_i4);
		tv_shi1 = (TextView) findViewById(R.id.tv_shi1);
		tv_shi2 = (TextView) findViewById(R.id.tv_shi2);
		tv_fou1 = (TextView) findViewById(R.id.tv_fou1);
		tv_fou2 = (TextView) findViewById(R.id.tv_fou2);
		rb_start.setRating(rating);
		tv_pingjiataidu.setText(advice);
		
		// Each yes/no question highlights exactly one of two image-and-label pairs: "true" marks
		// the first, and any other value, including null, marks the second; e.g. hasContract
		// "false" highlights iv_i2 and tv_fou1.
		if("true".equals(hasContract)){
			iv_i1.setBackgroundResource(R.drawable.icon_reviews_choice_2yes);
			tv_shi1.setTextColor(getResources().getColor(R.color.mycolor));
		}else{
			iv_i2.setBackgroundResource(R.drawable.icon_reviews_choice_2yes);
			tv_fou1.setTextColor(getResources().getColor(R.color.mycolor));
		}
		
		// Same rule for the second question, choosing between iv_i3/tv_shi2 and iv_i4/tv_fou2.
		if("true".equals(hasOtherCost)){
			iv_i3.setBackgroundResource(R.drawable.icon_reviews_choice_2yes);
			tv_shi2.setTextColor(getResources().getColor(R.color.mycolor));
		}else{
			iv_i4.setBackgroundResource(R.drawable.icon_reviews_choice_2yes);
			tv_fou2.setTextColor(getResources().getColor(R.color.mycolor));
		}
	}
}
