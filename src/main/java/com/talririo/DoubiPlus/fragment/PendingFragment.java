/*
 * Lists the logged-in user's orders that are in service, fetched from the arrangement service with
 * apptype "servicing". Fetching follows the fragment's visibility: setUserVisibleHint or
 * onCreateView calls getData, and processData parses the reply into bean and pendingList before
 * MyAdapter is notified. Every row is drawn with the same fixed status texts and a finish button.
 * The button opens OrderFinishActivity. Tapping the row opens EvaluateActivity, passing the order,
 * the user and the status text that getView stores in the shared text field.
 */
package com.talririo.DoubiPlus.fragment;

import android.annotation.SuppressLint;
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
import com.talririo.DoubiAgent.OrderFinishActivity;
import com.talririo.DoubiAgent.R;
import com.talririo.DoubiPlus.bean.Info;

import java.util.List;

public class PendingFragment extends Fragment {

	/**
	 * Orders shown by MyAdapter. It is null until a reply parses, and while it is null getCount
	 * returns 0.
	 */
	private List<Info.ListUse> pendingList;
	private MyAdapter listAdapter;
	private Info bean;
	private ListView lv_order;
	private String login_username;
	/**
	 * Written on every getView call with the status label's text, which is always "服务中". A row
	 * click reads it, so it holds the same value whichever row was drawn last.
	 */
	private CharSequence text;
	protected int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();
		login_username = intent.getStringExtra("login_username");
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		// If the view is not yet created, the fetch waits for onCreateView, which sees
		// getUserVisibleHint() as true.
		if(isVisibleToUser && getView() != null){	//视图已创建且可见时获取数据
			getData(login_username);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {// fragment创建视图调用的方法
		View view = inflater.inflate(R.layout.listview, container,false);
		 lv_order = (ListView) view.findViewById(R.id.lv_order);
		
		if(getUserVisibleHint()){	//在可见的状态下获取数据
			// The reply arrives through a callback after this method returns, so listAdapter below
			// is assigned before the callback uses it.
			getData(login_username);
		}
		listAdapter = new MyAdapter(getActivity());
		lv_order.setAdapter(listAdapter);
		
		return view;

	}

	/**
	 * Always requests page 1 with 16 servicing orders. Each call replaces pendingList rather than
	 * extending it.
	 */
	private void getData(String login_username) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNo", "1");
		params.addQueryStringParameter("pageSize", "16");
		params.addQueryStringParameter("loginName", login_username);
		params.addQueryStringParameter("apptype", "servicing");

		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://api.example:8080/DbjCMS/arrange_findArrangesJsonV2",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// 请求失败的回调;
						// error:异常结果出现的原因;
						// msg:异常结果的字符信息;
						System.out.println("后台数据访问失败：" + msg);
						if (getActivity() != null) {// 页面未关闭时提示
							Toast.makeText(getActivity(), "后台数据请求失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// 请求成功的回调;
						// responseInfo:服务器返回的结果;
						System.out.println("后台数据访问成功：" + responseInfo.result);
						// Once the fragment is detached, getActivity() is null, so the reply is
						// ignored.
						if (getActivity() == null) {// 页面已关闭
							return;
						}
						if ("parameter error!".equals(responseInfo.result)
								|| "Server error!".equals(responseInfo.result)) {
							Toast.makeText(getActivity(), "后台数据请求失败",
									Toast.LENGTH_SHORT).show();
						} else {// 处理返回的数据;
							processData(responseInfo.result);

						}
						// Called after both branches, so the list redraws even when the reply was
						// an error message.
						listAdapter.notifyDataSetChanged();

					}

				});

	}
	private void processData(String result) {

		if ("parameter error!".equals(result) || "serve error!".equals(result)) {

			Toast.makeText(getActivity(), "后台数据请求失败", Toast.LENGTH_SHORT).show();

		} else {
			Gson gson = new Gson();
			try {
				// An empty reply makes Gson return null, so bean.list throws NullPointerException,
				// which this catch also covers. On failure the previous list is kept.
				bean = gson.fromJson(result, Info.class);// 反序列化
				pendingList = bean.list;
			} catch (RuntimeException e) {// 返回为空或不是json
				Toast.makeText(getActivity(), "后台数据请求失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	public class MyAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater inflater;
		LinearLayout linearLayout = null;

		@SuppressLint("InflateParams")
		public MyAdapter(FragmentActivity fragmentActivity) {
			mContext = fragmentActivity;
			inflater = LayoutInflater.from(fragmentActivity);
		}

		public void invalidate() {

		}

		@Override
		public int getCount() {
			return pendingList != null ? pendingList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return pendingList != null ? pendingList.get(position) : null;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "CutPasteId" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. The eleven child views are looked up only when a row is inflated
			// and are stored in the row's tag.
			viewHolder holder = null;

			if (convertView == null) {// 空视图
				Log.e("convertView = ", " NULL");

				convertView = inflater.inflate(R.layout.list_item_pending, parent, false);

				holder = new viewHolder();
				holder.tv_daifuwu = (TextView) convertView.findViewById(R.id.tv_daifuwu);
				holder.tv_dingdanhao = (TextView) convertView.findViewById(R.id.tv_dingdanhao);
				holder.tv_daikan = (TextView) convertView.findViewById(R.id.tv_daikan);
				holder.tv_yonghudong = (TextView) convertView.findViewById(R.id.tv_yonghudong);
				holder.tv_item1 = (TextView) convertView.findViewById(R.id.tv_item1);
				holder.tv_item2 = (TextView) convertView.findViewById(R.id.tv_item2);
				holder.v_xian1 = convertView.findViewById(R.id.v_xian1);
				holder.v_xian3 = convertView.findViewById(R.id.v_xian3);
				holder.im_photo = (ImageView) convertView.findViewById(R.id.im_photo);
				holder.bt_fuwuwancheng = (Button) convertView.findViewById(R.id.bt_fuwuwancheng);
				holder.tv_item3 = (TextView) convertView.findViewById(R.id.tv_item3);
				convertView.setTag(holder);

			} else {// 已有视图
				holder = (viewHolder) convertView.getTag();
			}

			// 设置可见
			holder.tv_item1.setVisibility(View.VISIBLE);
			holder.bt_fuwuwancheng.setVisibility(View.VISIBLE);
			holder.tv_dingdanhao.setText("" + pendingList.get(position).id);
			// getCustomer() must be non-null for every order. The row, the button and the row
			// click all dereference it.
			holder.tv_yonghudong.setText((pendingList.get(position).getCustomer().name));

			holder.bt_fuwuwancheng.setText("服务完成");
			holder.tv_item1.setText("用户已付款，服务进行中");
			holder.tv_daifuwu.setText("服务中");
			text = holder.tv_daifuwu.getText();

			holder.tv_item2.setVisibility(View.GONE);
			holder.v_xian3.setVisibility(View.GONE);
			holder.tv_item3.setVisibility(View.GONE);

			// Listeners are set again on every bind so a recycled row acts on its current
			// position. pendingList is read when the click happens, not when the row is bound.
			holder.bt_fuwuwancheng.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(), OrderFinishActivity.class);
					// The "" + prefix turns the id into a String extra, whatever type id has.
					intent.putExtra("id", "" + pendingList.get(position).id);
					intent.putExtra("name", pendingList.get(position).getCustomer().name);
					startActivity(intent);

				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Besides the order id and customer name, this passes the user name, the
					// customer's mobile as a String, and the status text from the shared text
					// field.
					Intent intent = new Intent(getActivity(), EvaluateActivity.class);
					intent.putExtra("id", "" + pendingList.get(position).id);
					intent.putExtra("login_username", "" + login_username);
					intent.putExtra("name", pendingList.get(position).getCustomer().name);
					intent.putExtra("iphone", "" + pendingList.get(position).getCustomer().getMobile());
					intent.putExtra("tv_daifuwu", "" + text);
					startActivity(intent);
				}
			});

			return convertView;
		}

		/**
		 * Cache of one list_item_pending row's views, kept in the row's tag.
		 */
		public class viewHolder {
			TextView tv_daifuwu;
			TextView tv_dingdanhao; // 订单号
			TextView tv_daikan;
			TextView tv_yonghudong;
			TextView tv_item1;
			TextView tv_item2;
			TextView tv_item3;
			View v_xian1; // 上分隔线
			View v_xian3; // 下分隔线
			ImageView im_photo; // 用户头像的图片
			Button bt_fuwuwancheng;// 服务完成

		}

	}

}
