/*
 * Runs the login screen. The login button checks that both fields are non-blank, then passes the
 * trimmed phone number and password to ConnectService through startService. The result comes back
 * later as a broadcast carrying a result flag and a name, handled by the inner receiver registered
 * in onCreate. On "true" it opens HomeActivity, finishes this screen and unregisters itself. It
 * then sets the receiver field to null so onDestroy does not unregister it a second time.
 */
package com.talririo.DoubiAgent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talririo.DoubiPlus.http.ConnectService;

public class MainActivity extends Activity {

	private Button bt_denglu, bt_wangjimima;
	private EditText login_username, login_password;

	// 登录结果广播
	private static final String ACTION_RECV_MSG = "com.talririo.DoubiPlus.http.action.RECEIVE_MESSAGE";
	private MessageReceiver receiver; // 接收器
	/**
	 * userName and passWord are refreshed by every validation; msg keeps the name from the latest
	 * result broadcast.
	 */
	private String userName, passWord,msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();

		// 注册广播接收器
		IntentFilter filter = new IntentFilter(ACTION_RECV_MSG);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MessageReceiver();
		// Registered in onCreate, before any click can start the service, so a result never
		// arrives with no receiver listening.
		registerReceiver(receiver, filter);
	}

	private void initView() {

		bt_denglu = (Button) findViewById(R.id.bt_denglu);
		login_username = (EditText) findViewById(R.id.login_username);
		login_password = (EditText) findViewById(R.id.login_password);
		
		bt_denglu.setOnClickListener(new View.OnClickListener() {// 登陆事件监听器
			@Override
			public void onClick(View v) {
				
					// Validation trims the text, so whitespace-only input counts as empty; e.g. "
					// " is rejected with the phone-number toast.
					if (matchLoginMsg()) {
						// 开启ConnectService
						Intent msgIntent = new Intent(MainActivity.this,
							ConnectService.class);
						msgIntent.putExtra("username", login_username.getText()
							.toString().trim());
						msgIntent.putExtra("password", login_password.getText()
							.toString().trim());
						startService(msgIntent);
					}

			}
			
		});
		
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String message = intent.getStringExtra("result");
			msg = intent.getStringExtra("msg");
			Log.i("MessageReceiver", message);

			if (message.equals("true")) {
				// 进行页面跳转
				Intent intent1 = new Intent(MainActivity.this, HomeActivity.class);
				intent1.putExtra("msg", msg); // 页面跳转，把登陆姓名传递给HomeActivity页面
				// The phone number is read again from the field when the result arrives, not taken
				// from userName.
				intent1.putExtra("login_username", login_username.getText().toString().trim());// 页面跳转，把登陆手机号传递给HomeActivity页面
				
				startActivity(intent1);
				MainActivity.this.finish();
				// Nulling the field pairs with the null check in onDestroy; unregistering the same
				// receiver twice throws IllegalArgumentException.
				context.unregisterReceiver(this);
				receiver = null;
			} else {
				// Any result other than "true" leaves the screen and receiver active for another
				// attempt.
				Toast.makeText(MainActivity.this, "用户名或密码错误，请重新输入!", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) { // 登录未成功就离开时注销广播接收器
			unregisterReceiver(receiver);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	

	
	private boolean matchLoginMsg() { // 登陆信息的判断

		userName = login_username.getText().toString().trim();
		passWord = login_password.getText().toString().trim();

		// The phone number is checked first, so with both fields empty only its toast appears.
		if (userName.equals("")) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return false;
		}

		else if (passWord.equals("")) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;

	}

}
