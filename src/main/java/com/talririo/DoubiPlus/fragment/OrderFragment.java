/*
 * Shows the logged-in user's orders as a list, one row per order. The username comes from the host
 * activity's intent, and getData fetches the first page of orders over HTTP. On success
 * processData parses the JSON into orderList, and MyAdapter reads that shared list to draw rows
 * whose text, visible views and button depend on each order's status code 1–6. Tapping a row or
 * its button opens a screen chosen by the same status. Requests fire only when the fragment is
 * visible, either when its view is built or when it later becomes visible.
 */
package com.talririo.DoubiPlus.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talririo.DoubiAgent.EvaluateActivity;
import com.talririo.DoubiAgent.EvaluateActivity1;
import com.talririo.DoubiAgent.EvaluateActivity2;
import com.talririo.DoubiAgent.EvaluateActivity3;
import com.talririo.DoubiAgent.EvaluateActivity4;
import com.talririo.DoubiAgent.EvaluateActivity5;
import com.talririo.DoubiAgent.EvaluationActivity;
import com.talririo.DoubiAgent.OrderFinishActivity;
import com.talririo.DoubiAgent.R;
import com.talririo.DoubiPlus.bean.Info;

import java.util.List;

/**
 * Fragment whose list contents live in the fields below, not in the adapter, so the adapter and
 * the network callback both work on orderList.
 */
public class OrderFragment extends Fragment {

	private ListView lv_order;
	private String login_username;
	/**
	 * Replaced wholesale on each successful parse and null until then; the adapter treats null as
	 * an empty list.
	 */
	private List<Info.ListUse> orderList;
	private Info bean;
	private MyAdapter listAdapter;
	private int status;
	/**
	 * Each holds the status label last bound for a row of that status (statusText1 for status 1,
	 * and so on), and the row click handler copies it into an extra. Since each case sets a fixed
	 * literal, the value is that literal once a row of that status has been drawn.
	 */
	private CharSequence statusText1;
	private CharSequence statusText2;
	private CharSequence statusText3;
	private CharSequence statusText4;
	private CharSequence statusText5;
	private CharSequence statusText6;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The username is read once here, and every request and every extra sent to the next
		// screen uses it. If the extra is missing it stays null and is sent as the query value as
		// it stands.
		super.onCreate(savedInstanceState);

		// 从activity中获得传递过来的intent值
		login_username = getActivity().getIntent().getStringExtra(
				"login_username");

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 页面已创建后变为可见时请求数据
		if (isVisibleToUser && getView() != null) {
			// getView() is non-null only after onCreateView, so this covers a fragment that
			// becomes visible after its view exists; the earlier case is handled in onCreateView.
			getData(login_username);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview, container, false);
		lv_order = (ListView) view.findViewById(R.id.lv_order);

		// 页面可见时请求数据
		if (getUserVisibleHint()) {
			// The request goes out before listAdapter is assigned below. This works because the
			// response arrives asynchronously, so by the time the callback calls
			// notifyDataSetChanged the adapter has been set.
			getData(login_username);
		}

		// The adapter gets no data of its own; getCount and getView read orderList from the
		// fragment, so refreshing only needs a new orderList plus notifyDataSetChanged.
		listAdapter = new MyAdapter(getActivity(), null);
		lv_order.setAdapter(listAdapter);
		return view;

	}

	private void getData(String login_username) {
		// 准备参数
		RequestParams params = new RequestParams();
		// Always page 1 with 16 items, so a user with, say, 20 orders sees only the first 16.
		params.addQueryStringParameter("pageNo", "1");
		params.addQueryStringParameter("pageSize", "16");
		params.addQueryStringParameter("loginName", login_username);
		params.addQueryStringParameter("apptype", "all");
		// 获取
		HttpUtils httpUtils = new HttpUtils();
		System.out.println("params:" + params);
		// A GET with the parameters as a query string; the reply is handled as plain text so it
		// can be compared with the server's literal error messages before any JSON parsing.
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://www.shop.example:8080/DbjCMS/arrange_findArrangesJsonV2", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						System.out.println("后台数据访问失败：" + msg);
						// The fragment may be detached by the time the reply comes back, and a
						// null context would make Toast fail.
						if (getActivity() == null) {// 页面已关闭
							return;
						}
						Toast.makeText(getActivity(), "后台数据请求失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("后台数据访问成功：" + responseInfo.result);
						if (getActivity() == null) {// 页面已关闭
							return;
						}

						// The server signals failure with these two exact bodies rather than with
						// an HTTP error, so they are filtered before parsing.
						if (!"parameter error!".equals(responseInfo.result)
								&& !"Server error!"
										.equals(responseInfo.result)) {
							// 解析数据
							processData(responseInfo.result);
						} else {
							Toast.makeText(getActivity(), "后台数据请求失败",
									Toast.LENGTH_SHORT).show();
						}
						// Called on both paths; after a failure orderList still holds the previous
						// result, so the list redraws with the old rows.
						listAdapter.notifyDataSetChanged();

					}
				});
	}

	// 解析数据
	private void processData(String result) {

		if (!"parameter error!".equals(result) && !"Server error!".equals(result)) {
			Gson gson = new Gson();
			try {
				// If the body is empty, Gson returns null and reading bean.list throws
				// NullPointerException. That exception, like a JSON syntax error, is a
				// RuntimeException caught below, so orderList keeps its old value and only a toast
				// is shown.
				bean = gson.fromJson(result, Info.class);
				orderList = bean.list;
			} catch (RuntimeException e) {// 返回为空或不是json
				Toast.makeText(getActivity(), "后台数据请求失败", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			// 后台服务器出现错误
			Toast.makeText(getActivity(), "后台数据请求失败", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Caches one row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public class viewHolder {
		TextView tv_daifuwu, tv_dingdanhao, tv_daikan, tv_yonghudong,
				tv_item1, tv_item2, tv_item3;
		ImageView im_photo;
		Button bt_fuwuwancheng;
		View v_xian1, v_xian3;
	}

	/**
	 * Binds orderList rows to list_item_pending layouts. All per-status logic lives in getView,
	 * and it must keep matching the status codes the server sends.
	 */
	public class MyAdapter extends BaseAdapter {

		LinearLayout linearLayout = null;
		Context mContext;
		LayoutInflater inflater;
		private String iphone;
		Info info;

		public MyAdapter(FragmentActivity fragmentActivity, Info info) {
			mContext = fragmentActivity;
			inflater = LayoutInflater.from(fragmentActivity);
			this.info = info;
		}

		@Override
		public int getCount() {
			// Zero before the first successful response, so the list renders empty instead of
			// touching a null list.
			return orderList != null ? orderList.size() : 0;

		}

		@Override
		public Object getItem(int position) {
			return orderList != null ? orderList.get(position) : null;

		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			status = orderList.get(position).getStatus();
			System.out.println("iphone:" + iphone);
			final viewHolder holder;
			// A row is inflated only when no recycled view is offered. Otherwise the cached holder
			// is reused, which means every case below must reset the visibility of each view it
			// cares about, or a row can show leftovers from the order it drew before.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_pending,
						parent, false);

				holder = new viewHolder();
				holder.tv_daifuwu = (TextView) convertView
						.findViewById(R.id.tv_daifuwu);

				holder.tv_dingdanhao = (TextView) convertView
						.findViewById(R.id.tv_dingdanhao);
				holder.tv_daikan = (TextView) convertView
						.findViewById(R.id.tv_daikan);
				holder.tv_yonghudong = (TextView) convertView
						.findViewById(R.id.tv_yonghudong);
				holder.tv_item1 = (TextView) convertView
						.findViewById(R.id.tv_item1);
				holder.tv_item2 = (TextView) convertView
						.findViewById(R.id.tv_item2);
				holder.v_xian1 = convertView.findViewById(R.id.v_xian1);
				holder.v_xian3 = convertView.findViewById(R.id.v_xian3);
				holder.im_photo = (ImageView) convertView
						.findViewById(R.id.im_photo);
				holder.bt_fuwuwancheng = (Button) convertView
						.findViewById(R.id.bt_fuwuwancheng);
				holder.tv_item3 = (TextView) convertView
						.findViewById(R.id.tv_item3);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			// Chooses the row's label, hint text and button per status. A code outside 1–6 matches
			// no case, so the views keep whatever the previous binding left on them.
			switch (orderList.get(position).getStatus()) {
			case 1:

				holder.tv_item1.setVisibility(View.VISIBLE);
				holder.bt_fuwuwancheng.setVisibility(View.VISIBLE);
				// 单号
				holder.tv_dingdanhao.setText(orderList.get(position).id + "");
				holder.tv_yonghudong.setText(orderList.get(position)
						.getCustomer().name);

				holder.bt_fuwuwancheng.setText("服务完成");
				holder.tv_item1.setText("用户已付款，服务进行中");
				holder.tv_daifuwu.setText("服务中");
				statusText1 = holder.tv_daifuwu.getText();
				System.out.println(statusText1);
				holder.tv_item2.setVisibility(View.GONE);
				holder.v_xian3.setVisibility(View.GONE);
				holder.tv_item3.setVisibility(View.GONE);

				// Listeners are set only in cases 1, 4 and 6. Cases 2, 3 and 5 hide the button, so
				// an old listener left on a recycled button cannot be tapped.
				holder.bt_fuwuwancheng
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										OrderFinishActivity.class);
								// position is captured when the row is bound, but orderList is
								// read at click time, so the extras come from whatever list is
								// current when the user taps.
								intent.putExtra("id",""+orderList.get(position).id+"");
								intent.putExtra(
										"login_username", ""
												+ login_username + "");
								intent.putExtra("name", orderList.get(position)
										.getCustomer().name);
								startActivity(intent);
							}
						});
				break;

			case 2:
				holder.tv_item2.setVisibility(View.VISIBLE);
				holder.v_xian3.setVisibility(View.VISIBLE);
				// 单号
				holder.tv_dingdanhao.setText(orderList.get(position).id + "");
				holder.tv_yonghudong.setText(orderList.get(position)
						.getCustomer().name);
				holder.tv_daifuwu.setText("待确认");
				statusText2 = holder.tv_daifuwu.getText();

				holder.tv_item2.setText("等待客户确认服务完成");

				// With the button gone, only tv_item2 and the divider v_xian3 remain visible as
				// the hint for this status.
				holder.bt_fuwuwancheng.setVisibility(View.GONE);

				holder.tv_item3.setVisibility(View.GONE);
				holder.tv_item1.setVisibility(View.GONE);

				break;
			case 3:
				holder.tv_item2.setVisibility(View.VISIBLE);
				holder.v_xian3.setVisibility(View.VISIBLE);
				// 单号
				holder.tv_dingdanhao.setText(orderList.get(position).id + "");
				holder.tv_yonghudong.setText(orderList.get(position)
						.getCustomer().name);
				holder.tv_daifuwu.setText("待评价");
				statusText3 = holder.tv_daifuwu.getText();
				holder.tv_item2.setText("客户尚未评价，请联系客户尽快评价");

				holder.bt_fuwuwancheng.setVisibility(View.GONE);

				holder.tv_item3.setVisibility(View.GONE);
				holder.tv_item1.setVisibility(View.GONE);

				break;

			case 4:
				holder.tv_item1.setVisibility(View.VISIBLE);
				holder.tv_item3.setVisibility(View.VISIBLE);
				holder.bt_fuwuwancheng.setVisibility(View.VISIBLE);
				// 单号
				holder.tv_dingdanhao.setText(orderList.get(position).id + "");
				holder.tv_yonghudong.setText(orderList.get(position)
						.getCustomer().name);
				holder.tv_daifuwu.setText("已完成");
				statusText4 = holder.tv_daifuwu.getText();
				Log.e("OrderFragment", holder.tv_item1.getVisibility() + "");
				holder.tv_item1.setText("订单已完成");

				holder.tv_item3.setVisibility(View.GONE);
				holder.tv_item2.setVisibility(View.GONE);
				holder.v_xian3.setVisibility(View.GONE);

				holder.bt_fuwuwancheng.setText("查看评价");

				holder.bt_fuwuwancheng
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(getActivity(),
										EvaluationActivity.class);

								intent.putExtra("id", ""
										+ orderList.get(position).id);
								intent.putExtra(
										"login_username", ""
												+ login_username + "");
								intent.putExtra("name", orderList.get(position)
										.getCustomer().name);
								startActivity(intent);

							}
						});

				break;

			case 5:
				holder.tv_item1.setVisibility(View.VISIBLE);
				holder.bt_fuwuwancheng.setVisibility(View.GONE);

				// 单号
				holder.tv_dingdanhao.setText(orderList.get(position).id + "");
				holder.tv_yonghudong.setText(orderList.get(position)
						.getCustomer().name);

				holder.bt_fuwuwancheng.setText("服务完成");
				holder.tv_item1.setText("用户申请退款");
				holder.tv_daifuwu.setText("服务中(退款中)");
				statusText5 = holder.tv_daifuwu.getText();
				System.out.println(statusText1);
				holder.tv_item2.setVisibility(View.GONE);
				holder.v_xian3.setVisibility(View.GONE);
				holder.tv_item3.setVisibility(View.GONE);

				break;

			case 6:

				holder.tv_item1.setVisibility(View.VISIBLE);
				holder.tv_item3.setVisibility(View.GONE);
				holder.bt_fuwuwancheng.setVisibility(View.GONE);
				// 单号
				holder.tv_dingdanhao.setText(orderList.get(position).id + "");
				holder.tv_yonghudong.setText(orderList.get(position)
						.getCustomer().name);
				holder.tv_daifuwu.setText("已完成(已退款)");
				statusText6 = holder.tv_daifuwu.getText();
				Log.e("OrderFragment", holder.tv_item1.getVisibility() + "");
				holder.tv_item1.setText("订单完成已退款");
				holder.tv_item3.setText("4.7分");

				holder.tv_item2.setVisibility(View.GONE);
				holder.v_xian3.setVisibility(View.GONE);

				holder.bt_fuwuwancheng.setText("查看评价");

				// Status 6 labels the button like status 4 but sends the user to
				// OrderFinishActivity rather than EvaluationActivity.
				holder.bt_fuwuwancheng
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(getActivity(),
										OrderFinishActivity.class);

								intent.putExtra("id", ""
										+ orderList.get(position).id);
								intent.putExtra(
										"login_username", ""
												+ login_username + "");
								intent.putExtra("name", orderList.get(position)
										.getCustomer().name);
								startActivity(intent);

							}
						});

				break;

			}

			// 点击条目时按订单状态打开对应的详情页
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("OrderFragemnt", "position = " + position);
					Intent intent = null;
					// Each status maps to its own screen and its own extra key for the label. For
					// example, status 3 opens EvaluateActivity2 and puts "待评价" (statusText3) under
					// "tv_daifuwu2"; status 1 uses the key "tv_daifuwu" without a number.
					switch (orderList.get(position).getStatus()) {
					case 1:
						intent = new Intent(getActivity(),
								EvaluateActivity.class);

						intent.putExtra("id",""+orderList.get(position).id+"");
						intent.putExtra("login_username", ""
								+ login_username + "");
						intent.putExtra("name",orderList.get(position).getCustomer().name);
						intent.putExtra("iphone", ""+ orderList.get(position).getCustomer().getMobile()+ "");
						// statusText1 is set by case 1 of getView, which must have run for this
						// row to be on screen. The empty-string concatenation turns a null into
						// the text "null".
						intent.putExtra("tv_daifuwu", "" + statusText1);
						break;

					case 2:
						intent = new Intent(getActivity(),
								EvaluateActivity1.class);

						intent.putExtra("id", ""+ orderList.get(position).id+"");
						intent.putExtra("login_username", ""+ login_username+"");
						intent.putExtra("name",orderList.get(position).getCustomer().name);
						intent.putExtra("iphone", ""+ orderList.get(position).getCustomer().getMobile()+ "");
						intent.putExtra("tv_daifuwu1", "" + statusText2);
						break;

					case 3:
						intent = new Intent(getActivity(),
								EvaluateActivity2.class);

						intent.putExtra("id",""+orderList.get(position).id+"");
						intent.putExtra("login_username", ""+ login_username+"");
						intent.putExtra("name",orderList.get(position).getCustomer().name);
						intent.putExtra("iphone", ""+orderList.get(position).getCustomer().getMobile()+ "");
						intent.putExtra("tv_daifuwu2", "" + statusText3);
						break;

					case 4:
						intent = new Intent(getActivity(),
								EvaluateActivity3.class);

						intent.putExtra("id",""+orderList.get(position).id+"");
						intent.putExtra("login_username", ""+ login_username+"");
						intent.putExtra("name",orderList.get(position).getCustomer().name);
						intent.putExtra("iphone", ""+orderList.get(position).getCustomer().getMobile()+ "");
						intent.putExtra("tv_daifuwu3", "" + statusText4);
						break;

					case 5:
						intent = new Intent(getActivity(),
								EvaluateActivity4.class);

						intent.putExtra("id",""+orderList.get(position).id+"");
						intent.putExtra("login_username", ""+ login_username+"");
						intent.putExtra("name",orderList.get(position).getCustomer().name);
						intent.putExtra("iphone", ""+orderList.get(position).getCustomer().getMobile()+ "");
						intent.putExtra("tv_daifuwu4", "" + statusText5);
						break;

					case 6:
						intent = new Intent(getActivity(),
								EvaluateActivity5.class);

						intent.putExtra("id",""+orderList.get(position).id+"");
						intent.putExtra("login_username", ""+ login_username+"");
						intent.putExtra("name",orderList.get(position).getCustomer().name);
						intent.putExtra("iphone", ""+orderList.get(position).getCustomer().getMobile()+ "");
						intent.putExtra("tv_daifuwu5", "" + statusText6);
						break;

					}

					// intent stays null for a status outside 1–6, so tapping such a row does
					// nothing.
					if (intent != null) {
						startActivity(intent);
					}
				}
			});

			return convertView;
		}

	}

}
