/*
 * Shows the balance handed over by the previous screen and checks a withdrawal amount before
 * moving on to the second withdrawal step. onCreate reads the balance, msg and login_username
 * extras, and initView then binds the views and wires the back and next buttons. The next button
 * compares the typed amount with the balance. Only when every check passes does it forward the
 * amount, msg and login_username to AdvanceTwoActivity.
 */
package com.talririo.DoubiAgent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提现页面
 *
 */
public class AdvanceActivity extends Activity {

	private TextView tv_order_title;
	private ImageView ib_order_title_menu;
	private TextView tv_account_balance;
	private String balance;
	private String cq;
	private EditText et_deposit_money;
	private Button bt_next;
	private String msg;
	private String login_username;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advance);

		Intent intent = getIntent();
		// The balance stays a string here: it is shown as given and parsed to an int only when
		// next is pressed.
		balance = intent.getStringExtra("balance");
		msg = intent.getStringExtra("msg");
		login_username = intent.getStringExtra("login_username");
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_order_title = (TextView) findViewById(R.id.tv_order_title);
		ib_order_title_menu = (ImageView) findViewById(R.id.ib_order_title_menu);
		tv_account_balance = (TextView) findViewById(R.id.tv_account_balance);
		et_deposit_money = (EditText) findViewById(R.id.et_deposit_money);
		bt_next = (Button) findViewById(R.id.bt_next);

		tv_account_balance.setText(balance);
		tv_order_title.setText("余额提现");

		/**
		 * 返回
		 */
		ib_order_title_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		/**
		 * 下一步
		 */
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// cq keeps the trimmed text itself, so the exact typed string is forwarded rather
				// than the parsed number.
				cq = et_deposit_money.getText().toString().trim();
				int bl = Integer.parseInt(balance);

				// An empty field makes the click do nothing: no toast and no navigation.
				if (!et_deposit_money.getText().toString().trim().equals("")) {
					int newcq = Integer.parseInt(et_deposit_money.getText()
							.toString().trim());
					// The checks run in order: above balance, then zero, then below 100. With a
					// balance of 500, entering 600 fails the first check, 50 fails the third, and
					// 300 moves on to the next screen.
					if (newcq > bl) {
						Toast.makeText(getApplicationContext(), "提现金额不能为大于账户余额", Toast.LENGTH_SHORT)
								.show();
					} else if (newcq == 0) {
						Toast.makeText(getApplicationContext(), "提现金额不能为0", Toast.LENGTH_SHORT)
								.show();
					} else if (newcq < 100) {
						Toast.makeText(getApplicationContext(), "取现金额必须为100元以上",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.setClass(AdvanceActivity.this,
								AdvanceTwoActivity.class);
						intent.putExtra("cq", cq);
						intent.putExtra("msg", msg);
						intent.putExtra("login_username", login_username);
						// This screen is not finished here, so backing out of the next step
						// returns to it.
						startActivity(intent);
					}
				}
			}
		});
	}

}
