/*
 * Confirmation screen shown after a withdrawal succeeds. It keeps msg and login_username only to
 * hand them back to HomeActivity. Its one visible button starts HomeActivity with both extras and
 * then closes this screen.
 */
package com.talririo.DoubiAgent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 取现成功页面
 * 
 */
public class AdvanceThreeActivity extends Activity {

	private TextView tv_order_title;
	private ImageButton ib_order_title_menu;
	private Button bt_next;
	private String login_username;
	private String msg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advancethree);
		Intent intent = getIntent();
		msg = intent.getStringExtra("msg");
		login_username = intent.getStringExtra("login_username");
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_order_title = (TextView) findViewById(R.id.tv_order_title);
		ib_order_title_menu = (ImageButton) findViewById(R.id.ib_order_title_menu);
		bt_next = (Button) findViewById(R.id.bt_next);

		tv_order_title.setText("提现成功");
		// With the title-bar button gone, bt_next is the only on-screen way out.
		ib_order_title_menu.setVisibility(View.GONE);

		/**
		 * 返回首页
		 */
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(AdvanceThreeActivity.this, HomeActivity.class);
				intent.putExtra("login_username", login_username);
				intent.putExtra("msg", msg);
				startActivity(intent);
				// Finishing after the launch removes this confirmation from the back stack, so
				// Back from home does not return to it.
				AdvanceThreeActivity.this.finish();
			}
		});
	}
}
