/*
 * Shows the logged-in user's income history as a list. It follows the same flow as the expense
 * page: the login name comes from the activity intent, a GET for page 1 of 16 records with finType
 * income is sent when the view exists and is visible, and Gson fills the shared orderList that the
 * inner adapter reads. Here the row rule is reversed: income entries are drawn with a "+" sign and
 * entries not flagged as income are collapsed.
 */
package com.talririo.DoubiPlus.fragment;

import android.content.Context;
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

public class IncomeFragment extends Fragment{
	private ListView lv_order;
	private MyAdapter listAdapter;
	/**
	 * Null until a reply parses; the adapter reports zero rows while it is null.
	 */
	private List<BalanceInfo.ListUse> orderList;
	private BalanceInfo bean;
	private String login_username;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored so that requests started later from setUserVisibleHint reuse the same login name.
		login_username = getActivity().getIntent().getStringExtra("login_username");
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The getView() check stops a load before onCreateView has run; onCreateView then does the
		// first load itself.
		super.setUserVisibleHint(isVisibleToUser);
		//是否对用户可见
		if(isVisibleToUser && getView() != null) {//视图已创建且可见时获取数据
			getData(login_username);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.balance_listview, container, false);
		lv_order = (ListView) view.findViewById(R.id.lv_order1);
		// Loads here when the page is already visible as its view is created, because
		// setUserVisibleHint skipped it earlier.
		if(getUserVisibleHint()) {
			getData(login_username);
		}
		// The adapter ignores its info argument and renders the fragment's orderList.
		listAdapter = new MyAdapter(getActivity(), null );
		lv_order.setAdapter(listAdapter);
		return view;
	}
	private void getData(String login_username) {
		RequestParams params = new RequestParams();
		// Fixed to the first 16 income records; no paging beyond page 1 is done.
		params.addQueryStringParameter("pageNo", "1");
		params.addQueryStringParameter("pageSize","16");
		params.addQueryStringParameter("loginName", login_username);
		params.addQueryStringParameter("finType", "income");
		HttpUtils httpUtils = new HttpUtils();

		System.out.println("params:"+params);
		
		// The reply may arrive after detachment, so each callback checks getActivity() before
		// showing a Toast.
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://app-server.example:8080/DbjCMS/finance_findRevenueHistory", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("后台数据访问失败："+msg);
				if(getActivity() != null) {//页面未关闭时提示
					Toast.makeText(getActivity(), "后台数据请求失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("后台数据访问成功："+responseInfo.result);
				if(getActivity() == null) {//页面已关闭
					return;
				}
				
				// These exact strings are error replies that are not JSON, so they are filtered
				// out before parsing.
				if("parameter error!".equals(responseInfo.result)||"Server error!".equals(responseInfo.result)) {
					Toast.makeText(getActivity(), "后台数据请求失败", Toast.LENGTH_SHORT).show();
				}else {
					//解析后台数据
					processData(responseInfo.result);
				}
				// Called even after an error reply, in which case the list simply redraws the
				// previous orderList.
				listAdapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Does no error-string check of its own and relies on onSuccess having filtered those replies;
	 * any other non-JSON text falls into the catch.
	 */
	private void processData(String result) {
			Gson gson = new Gson();
			try {
				// Malformed input throws JsonSyntaxException, and an empty reply gives a null bean
				// whose list access throws NullPointerException; both are caught below.
				bean = gson.fromJson(result, BalanceInfo.class);
				// orderList changes only when parsing succeeds, so a failed reply leaves the old
				// rows in place.
				orderList = bean.list;
			} catch (RuntimeException e) {//返回为空或不是json
				Toast.makeText(getActivity(), "后台数据请求失败", Toast.LENGTH_SHORT).show();
			}
	}
	public class MyAdapter extends BaseAdapter {
		LinearLayout linearLayout = null;
		Context mContext;
		LayoutInflater inflater;
		BalanceInfo info;

		public MyAdapter(FragmentActivity fragmentActivity, BalanceInfo info) {
			mContext = fragmentActivity;
			inflater = LayoutInflater.from(fragmentActivity);
			this.info = info;
		}

		@Override
		public int getCount() {
			// Bounds getView positions by the current orderList size.
			return orderList!=null?orderList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return orderList!=null?orderList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			// 如果当前convertView为null的话，需要new一个新的View
			if (convertView == null) {
				// New rows are inflated and their views cached once; recycled rows reuse the
				// cached holder.
				convertView = inflater.inflate(R.layout.list_item_balance, parent, false);
				holder = new viewHolder();
				holder.tv_deposit = (TextView) convertView.findViewById(R.id.tv_deposit);
				holder.tv_deposit_time = (TextView) convertView.findViewById(R.id.tv_deposit_time);
				holder.tv_money1 = (TextView) convertView.findViewById(R.id.tv_money1);
				holder.tv_janhao = (TextView) convertView.findViewById(R.id.tv_janhao);
				holder.tv_money2 = (TextView) convertView.findViewById(R.id.tv_money2);
				holder.tv_balance = (TextView) convertView.findViewById(R.id.tv_balance);
				holder.v_xian1 = convertView.findViewById(R.id.v_xian1);
				holder.v_xian2 = convertView.findViewById(R.id.v_xian2);
				// 将ViewHolder存储在View中（即将控件的引用添加到View中）
				convertView.setTag(holder);
			} else {
				holder =(viewHolder) convertView.getTag();
				}
			System.out.println("getIsIncome:"+orderList.get(position).getIsIncome());
			// Entries flagged as income are shown in full; all other entries stay in the list but
			// are blanked.
			if(orderList.get(position).getIsIncome()) {
				// 复用的条目可能已被隐藏，需重新显示
				holder.tv_deposit.setVisibility(View.VISIBLE);
				holder.tv_deposit_time.setVisibility(View.VISIBLE);
				holder.tv_money1.setVisibility(View.VISIBLE);
				holder.tv_money2.setVisibility(View.VISIBLE);
				holder.tv_janhao.setVisibility(View.VISIBLE);
				holder.tv_balance.setVisibility(View.VISIBLE);
				holder.v_xian1.setVisibility(View.VISIBLE);
				holder.v_xian2.setVisibility(View.VISIBLE);
				holder.tv_deposit.setText(orderList.get(position).getAccount());
				holder.tv_deposit_time.setText(orderList.get(position).getTranctionTime());
				holder.tv_money1.setText(orderList.get(position).getBalance());
				holder.tv_money2.setText(orderList.get(position).getTranctionAmout());
				// Example: an income entry of 50 shows "+" and 50, both colored with mycolor.
				holder.tv_money2.setTextColor(getActivity().getResources().getColor(R.color.mycolor));
				holder.tv_janhao.setText("+");
				holder.tv_janhao.setTextColor(getActivity().getResources().getColor(R.color.mycolor));
			}else if(!orderList.get(position).getIsIncome()) {
				// Setting every child to GONE hides non-income entries while they still count as
				// rows in getCount.
				holder.tv_deposit.setVisibility(View.GONE);
				holder.tv_deposit_time.setVisibility(View.GONE);
				holder.tv_money1.setVisibility(View.GONE);
				holder.tv_money2.setVisibility(View.GONE);
				holder.tv_janhao.setVisibility(View.GONE);
				holder.tv_balance.setVisibility(View.GONE);
				holder.v_xian1.setVisibility(View.GONE);
				holder.v_xian2.setVisibility(View.GONE);
			}
			return convertView;
		}

	}
	/**
	 * Caches one row's child views so a recycled row needs no new lookups.
	 */
	public class viewHolder {
		TextView tv_deposit;
		TextView tv_deposit_time;
		TextView tv_money1;
		TextView tv_janhao;
		TextView tv_money2;
		TextView tv_balance;
		View v_xian1;
		View v_xian2;
		}
	

}
