/*
 * Shows the logged-in user's balance records as a list, loaded from the finance history service.
 * onCreate reads the user name from the host activity's intent. Both setUserVisibleHint and
 * onCreateView can call getData, and the one that runs depends on whether the view exists when the
 * fragment becomes visible. getData sends an asynchronous GET, and processData turns a good reply
 * into bean and orderList. The callback then notifies MyAdapter, which reads orderList straight
 * from the fragment, so swapping that field and notifying is how the rows refresh.
 */
package com.talririo.DoubiPlus.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.talririo.DoubiAgent.R;
import com.talririo.DoubiPlus.bean.BalanceInfo;

import java.util.List;

public class OrderOneFragment extends Fragment {

	 /**
	  * Rows that MyAdapter shows. It stays null until the first reply parses, and while it is null
	  * getCount returns 0.
	  */
	 private List<BalanceInfo.ListUse> orderList;
	 private MyAdapter listAdapter;
	 private  BalanceInfo bean;
	 private ListView lv_order;
	 private String login_username;
	 private Boolean isIncome;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();
		login_username = intent.getStringExtra("login_username");
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		// Without the getView() check, a hint that arrives before onCreateView would fetch into a
		// fragment with no list. In that case the fetch waits for onCreateView, where
		// getUserVisibleHint() is then true.
		if(isVisibleToUser && getView() != null){	//视图已创建且可见时获取数据
			getData(login_username);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {// fragment创建视图调用的方法
		View view = inflater.inflate(R.layout.balance_listview, container,false);
		 lv_order = (ListView) view.findViewById(R.id.lv_order1);
		
		// The request starts before listAdapter is assigned. Its reply comes through a callback
		// after this method returns, by which time the adapter is set.
		if(getUserVisibleHint()){	//在可见的状态下获取数据
			getData(login_username);
		}
		// The info argument is null. The adapter ignores it and counts rows from orderList, so the
		// list starts empty.
		listAdapter = new MyAdapter(getActivity(),null);
		lv_order.setAdapter(listAdapter);
		
		return view;

	}

	/**
	 * Always asks for page 1 with 16 records of every finance type. A later call replaces the list
	 * instead of adding to it.
	 */
	private void getData(String login_username) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNo", "1");
		params.addQueryStringParameter("pageSize", "16");
		params.addQueryStringParameter("loginName", login_username);
		params.addQueryStringParameter("finType", "all");

		HttpUtils httpUtils = new HttpUtils();
		System.out.println("params:"+params);
		
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://api.example:8080/DbjCMS/finance_findRevenueHistory",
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
						// Once the fragment is detached, getActivity() returns null and no Toast
						// or adapter work can use it, so the reply is dropped.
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
						// Runs after both branches, so an error reply still redraws the list with
						// whatever orderList already holds.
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
				// For an empty reply Gson returns null, so bean.list throws NullPointerException,
				// which the catch below also handles. On any failure, bean and orderList keep
				// their earlier values.
				bean = gson.fromJson(result, BalanceInfo.class);// 反序列化
				orderList = bean.list;
			} catch (RuntimeException e) {// 返回为空或不是json
				Toast.makeText(getActivity(), "后台数据请求失败", Toast.LENGTH_SHORT).show();
			}
			
		
	}

	}
		
	

	/**
	 * Inner class, so it reads the enclosing fragment's orderList rather than its own info field.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater inflater;
		BalanceInfo info;
		LinearLayout linearLayout = null;
		public MyAdapter(FragmentActivity fragmentActivity, BalanceInfo info) {
			mContext = fragmentActivity;
			inflater = LayoutInflater.from(fragmentActivity);
			this.info = info;
		}

		

		@Override
		public int getCount() {
			// 行数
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

		@SuppressLint({ "ViewHolder", "CutPasteId" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// View-holder pattern: a row's five TextViews are looked up once when it is inflated
			// and kept in its tag. A recycled row gets them back through getTag().
			viewHolder holder = null;

			if (convertView == null) {// 空视图

				convertView = inflater.inflate(R.layout.list_item_balance, parent, false);

				holder = new viewHolder();
				holder.tv_deposit = (TextView) convertView.findViewById(R.id.tv_deposit);
				holder.tv_deposit_time = (TextView)convertView.findViewById(R.id.tv_deposit_time);
				holder.tv_money1 = (TextView) convertView.findViewById(R.id.tv_money1);
				holder.tv_janhao = (TextView) convertView.findViewById(R.id.tv_janhao);
				holder.tv_money2 = (TextView) convertView.findViewById(R.id.tv_money2);

				convertView.setTag(holder);

			} else {// 复用已有视图
				holder = (viewHolder) convertView.getTag();
			}

			// 收入显示为 "+"，支出显示为 "-"
			if(orderList.get(position).getIsIncome()){
				holder.tv_deposit.setText(orderList.get(position).getAccount());
				holder.tv_deposit_time.setText(orderList.get(position).getTranctionTime());
				holder.tv_money1.setText(orderList.get(position).getBalance());
				holder.tv_money2.setText(orderList.get(position).getTranctionAmout());
				holder.tv_money2.setTextColor(getActivity().getResources().getColor(R.color.mycolor));
				holder.tv_janhao.setText("+");
				holder.tv_janhao.setTextColor(getActivity().getResources().getColor(R.color.mycolor));
			}else if(!orderList.get(position).getIsIncome()){
				holder.tv_deposit.setText(orderList.get(position).getAccount());
				holder.tv_deposit_time.setText(orderList.get(position).getTranctionTime());
				holder.tv_money1.setText(orderList.get(position).getBalance());
				holder.tv_money2.setText(orderList.get(position).getTranctionAmout());
				holder.tv_money2.setTextColor(getActivity().getResources().getColor(R.color.mycolor1));
				holder.tv_janhao.setText("-");
				holder.tv_janhao.setTextColor(getActivity().getResources().getColor(R.color.mycolor1));
			}

			return convertView;
		}

	}

	/**
	 * Holds the views of one list_item_balance row and is stored as that row's tag.
	 */
	public class viewHolder {
		TextView tv_deposit_time;
		TextView tv_deposit;
		TextView tv_money1;
		TextView tv_janhao; 
		TextView tv_money2;
	}

}
