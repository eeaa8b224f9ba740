/*
 * Lists the logged-in user's completed orders that are still waiting for a customer evaluation.
 * The login name is read from the host activity's intent in onCreate. Whenever the fragment's view
 * exists and it becomes visible, getData sends a GET for page 1, size 16, apptype tbe. On success,
 * processData parses the JSON with Gson into Info and keeps its list in completedList; MyAdapter
 * reads that list for the row count and row content, and notifyDataSetChanged redraws the list.
 * Tapping a row opens EvaluateActivity2 with the order id, login name, customer name, phone and
 * status label.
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
import com.talririo.DoubiAgent.EvaluateActivity2;
import com.talririo.DoubiAgent.R;
import com.talririo.DoubiPlus.bean.Info;

import java.util.List;

public class CompletedFragment extends Fragment{
	private ListView lv_order;
	private MyAdapter listAdapter;
	
	private String login_username;
	private int status;
	/**
	 * Last parsed reply; only its list is used after parsing.
	 */
	private Info bean;
	/**
	 * Null until the first successful parse, so the adapter reports zero rows until then; a failed
	 * parse leaves the previous list in place.
	 */
	private List<Info.ListUse> completedList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once at creation and reused for every request and every row click.
		login_username = getActivity().getIntent().getStringExtra("login_username");
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// getView() is null before onCreateView, so a visibility change that arrives earlier is
		// handled by the hint check inside onCreateView instead.
		if(isVisibleToUser && getView() != null){//视图已创建且可见时获取数据
			getData(login_username);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview, container, false);
		lv_order = (ListView) view.findViewById(R.id.lv_order);
		// Covers a fragment that is already visible when its view is built, because
		// setUserVisibleHint skipped the fetch while the view was missing.
		if(getUserVisibleHint()){
			getData(login_username);
		}
		listAdapter = new MyAdapter(getActivity());
		lv_order.setAdapter(listAdapter);
		return view;
	}
	/**
	 * 获取数据
	 * @param login_username
	 */
	private void getData(String login_username) {
		// Always requests the first page of 16 orders; apptype tbe selects this list, while the
		// evaluation tab sends tbd to the same endpoint.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNo", "1");
		params.addQueryStringParameter("pageSize", "16");
		params.addQueryStringParameter("loginName", login_username);
		params.addQueryStringParameter("apptype", "tbe");
		
		HttpUtils httpUtils = new HttpUtils();
		//通过传递参数获取列表数据
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example:8080/DbjCMS/arrange_findArrangesJsonV2", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("后台数据访问失败："+msg);
				if(getActivity() != null){//页面未关闭时提示
					Toast.makeText(getActivity(), "后台数据请求失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("后台数据访问成功："+responseInfo.result);
				if(getActivity() == null){//页面已关闭
					return;
				}
				// These two plain-text replies count as failures; any other reply goes to
				// processData for JSON parsing.
				if("parameter error!".equals(responseInfo.result)
						||"Server error!".equals(responseInfo.result)){
					Toast.makeText(getActivity(), "后台数据请求失败", Toast.LENGTH_SHORT).show();
				}else{ 
					processData(responseInfo.result);
				}
				// Runs after error replies as well, so the list redraws from whatever
				// completedList already holds, possibly data from an earlier load.
				listAdapter.notifyDataSetChanged();
			}
		});			
	}
	/**
	 * 解析数据，拿到订单列表
	 * @param result
	 */
	private void processData(String result) {
		if("parameter error!".equals(result)
				||"serve error!".equals(result)){
			Toast.makeText(getActivity(), "后台数据请求失败", Toast.LENGTH_SHORT).show();
		}else{
			Gson gson = new Gson();
			try{
				// If the JSON has no list field, bean.list is null and the adapter shows zero
				// rows.
				bean = gson.fromJson(result, Info.class);
				completedList = bean.list;
			}catch(RuntimeException e){//返回为空或不是json
				Toast.makeText(getActivity(), "后台数据请求失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 已完成订单列表适配器
	 *
	 */
	public class MyAdapter extends BaseAdapter{	
		private CharSequence text2;
		Context mContext;
		LayoutInflater inflater;
		LinearLayout linearLayout = null;
		public MyAdapter(FragmentActivity fragmentActivity) {
			mContext = fragmentActivity;
			inflater = LayoutInflater.from(fragmentActivity);
		}

		@Override
		public int getCount() {
			// Zero rows until a successful parse assigns completedList.
			return completedList!=null?completedList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return completedList!=null?completedList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			viewHolder holder;
			// A new row is inflated only when there is no view to recycle; its child views are
			// cached in a viewHolder stored as the tag.
			if(convertView==null){
				Log.e("convertView = ", " NULL");
					convertView = inflater.inflate(R.layout.list_item_pending,parent,false);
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
			}else{
				holder = (viewHolder) convertView.getTag();
			}
					// Every visibility is reset on each bind because recycled rows are reused.
					// list_item_pending is shared with other order states, so the parts unused for
					// completed orders are hidden below.
					holder.tv_item2.setVisibility(View.VISIBLE);
					holder.v_xian3.setVisibility(View.VISIBLE);
					// Appending an empty string turns the id into text, so setText receives a
					// string rather than a number.
					holder.tv_dingdanhao.setText(completedList.get(position).id+"");//订单号
					holder.tv_yonghudong.setText(completedList.get(position).getCustomer().name);//客户端
					holder.tv_daifuwu.setText("待评价");//按钮上面的文字
					holder.tv_item2.setText("客户尚未评价，请联系客户尽快评价");
					// Keeps the label just set (always 待评价 here) so the click handler can pass it
					// to EvaluateActivity2 as tv_daifuwu2.
					text2 = holder.tv_daifuwu.getText();
					holder.bt_fuwuwancheng.setVisibility(View.GONE);
					//隐藏与完成这个状态无关的数据
					holder.tv_item3.setVisibility(View.GONE);
					holder.tv_item1.setVisibility(View.GONE);
					//跳转页面，评价服务
					convertView.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),EvaluateActivity2.class);
							intent.putExtra("id", completedList.get(position).id+"");// 订单号
							intent.putExtra("login_username", login_username+"");
							intent.putExtra("name", completedList.get(position).getCustomer().name);// 客户名字
							intent.putExtra("iphone", completedList.get(position).getCustomer().getMobile());// 客户手机号
							intent.putExtra("tv_daifuwu2", String.valueOf(text2));// 对应的状态
							startActivity(intent);
						}
					});
			return convertView;
			
		}
		/**
		 * Holds the row's child views so recycled rows skip repeated findViewById calls.
		 */
		public class viewHolder{
			//分别为待服务，待看，婚期，订单号，甲方签字等
			TextView tv_daifuwu;
			TextView tv_daikan;
			//第一条横线上
			TextView tv_yonghudong;
			//第二条横线之上的数据，待确认，待服务，待执行，待评价
			TextView tv_item1;
			//第二条横线之下的数据，婚期，待执行，待评价
			TextView tv_item2;
			//婚礼时间，待评价
			TextView tv_item3;
			TextView tv_dingdanhao;
			//用户头像
			ImageView im_photo;
			//横线
			View v_xian1;
			View v_xian3;
			//待服务完成按钮
			Button bt_fuwuwancheng;
		};
	}
}
