/*
 * Shows a list of pending items backed by twenty placeholder strings, "0" to "19", built in
 * onCreate. The inner adapter reads that list through the outer field, so it must be filled before
 * setAdapter. getView inflates a row only when no recycled view is offered, keeps the view
 * references in a holder stored as the row's tag, and takes them back from the tag on reuse. Each
 * row's text view is then set to its position.
 */
package com.talririo.DoubiAgent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

import java.util.ArrayList;

/**
 * 待服务
 */
public class PendingActivity extends Activity {

	private ListView lv_order;
	private MyAdapter listAdapter;
	/**
	 * Raw ArrayList of Strings shared with MyAdapter, which has no list of its own.
	 */
	private ArrayList listString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending);

		lv_order = (ListView) findViewById(R.id.lv_order);
		listString = new ArrayList();

		for (int i = 0; i < 20; i++) {
			listString.add(Integer.toString(i));
		}

		listAdapter = new MyAdapter(this);
		lv_order.setAdapter(listAdapter);

	}

	public class MyAdapter extends BaseAdapter {
		LinearLayout linearLayout = null;
		Context mContext;
		LayoutInflater inflater;

		public MyAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {
			return listString.size();
		}

		@Override
		public Object getItem(int position) {
			return listString.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position itself, so it follows the row's place in the list rather than
			// its content.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			viewHolder holder;
			if (convertView == null) {
				Log.e("convertView = ", " NULL");
				// Inflated with parent for layout params but not attached, since ListView attaches
				// returned rows itself.
				convertView = inflater.inflate(R.layout.list_item_pending,
						parent, false);
				holder = new viewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.tv_daifuwu);
				holder.textView = (TextView) convertView
						.findViewById(R.id.tv_dingdanhao);
				holder.textView = (TextView) convertView
						.findViewById(R.id.tv_daikan);
				holder.textView = (TextView) convertView
						.findViewById(R.id.tv_yonghudong);
				holder.textView = (TextView) convertView
						.findViewById(R.id.tv_item1);
				holder.view = convertView.findViewById(R.id.v_xian1);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.im_photo);
				holder.button = (Button) convertView
						.findViewById(R.id.bt_fuwuwancheng);

				Log.e("convertView = ", "NULL TYPE_1");
				convertView.setTag(holder);

			} else {
				// Recycled rows always carry the holder set when they were inflated, so the cast
				// holds.
				holder = (viewHolder) convertView.getTag();
				Log.e("convertView !!!!!!= ", "NULL TYPE_1");
			}

			// Runs for new and recycled rows alike, so a reused row never keeps its old number;
			// e.g. position 7 shows "7".
			holder.textView.setText(Integer.toString(position));
			return convertView;
		}
	}

	/**
	 * Holder for one row's views, kept in the row's tag so findViewById runs only when a row is
	 * inflated.
	 */
	public class viewHolder {
		TextView textView;
		ImageView imageView;
		View view;
		Button button;

	}
}
