/*
 * Second withdrawal step. It collects a bank name, card number, phone and SMS verification code,
 * then posts a withdrawal request for the amount cq chosen on the previous screen. The code button
 * checks the phone, starts a 60-second countdown and asks the server to send a code through
 * getData. The submit button checks the card and code lengths locally, then calls getSubmit. Both
 * the local check and the server reply end in initViewTwo. It opens AdvanceThreeActivity on a
 * success reply and otherwise shows a toast.
 */
package com.talririo.DoubiAgent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talririo.DoubiPlus.bean.BankInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 提现页面
 * 
 */
public class AdvanceTwoActivity extends Activity {

	private TextView tv_order_title;
	private TextView tv_name;
	private EditText et_bank_card;
	private TextView tv_account_balance;
	private EditText et_phone;
	private EditText et_verification_code;
	private Button bt_verification_code;
	private Button bt_010;
	private Button bt_back;
	private ImageButton ib_order_title_menu;
	private String cq;
	private Button bt_submit;
	private String msg;
	private String login_username;
	private String name;
	private String trim_name;
	private String u8;
	private String u9;
	private String itme2;
	private String bank;
	HttpUtils httpUtils = new HttpUtils();
	private String bank_card;
	private String etPhone;
	private String verification_code;
	private Button bt_select_bank;
	private EditText et_select_bank;
	private String et_bank;
	private String set_bank;
	private BankInfo bean;
	private String str;
	private String item0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advance_two);
		Intent intent = getIntent();
		cq = intent.getStringExtra("cq");
		msg = intent.getStringExtra("msg");
		login_username = intent.getStringExtra("login_username");
		// This lookup has to run before initView, which calls requestFocus on this field; the
		// submit handler reads it again later.
		et_select_bank = (EditText) this.findViewById(R.id.et_select_bank);
		initView();
		// 60000 ms with a tick every 1000 ms keeps the code button locked for about 60 seconds.
		// Creating it after initView works because clicks are only delivered once onCreate has
		// returned.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_order_title = (TextView) findViewById(R.id.tv_order_title);
		tv_name = (TextView) findViewById(R.id.tv_name);
		et_bank_card = (EditText) findViewById(R.id.et_bank_card);
		tv_account_balance = (TextView) findViewById(R.id.tv_account_balance);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		bt_verification_code = (Button) findViewById(R.id.bt_verification_code);
		bt_010 = (Button) findViewById(R.id.bt_010);
		bt_back = (Button) findViewById(R.id.bt_back);
		ib_order_title_menu = (ImageButton) findViewById(R.id.ib_order_title_menu);
		bt_submit = (Button) findViewById(R.id.bt_submit);

		// The watcher puts spaces into the field text itself, and submit reads that text with only
		// its ends trimmed. The length checks therefore count the spaces: a 16-digit card becomes
		// 19 characters.
		bankCardNumAddSpace(et_bank_card);

		tv_order_title.setText("余额提现");
		tv_name.setText(msg);
		tv_account_balance.setText(cq);

		et_select_bank.requestFocus();

		bank = "示例公司";

		try {
			u9 = new String(bank.getBytes("UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		trim_name = tv_name.getText().toString().trim();

		try {
			u8 = new String(trim_name.getBytes("UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		System.out.println("u8:" + u8 + " .........u9:" + u9);

		/**
		 * 验证码
		 */
		bt_verification_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// etPhone is a field that submit sends later as the contact. Submit therefore uses
				// the number most recently accepted here, not whatever the phone field holds at
				// submit time.
				etPhone = et_phone.getText().toString().trim();

				String telRegex = "[1][35678]\\d{9}";// "[1]"代表第1位为数字1，"[35678]"代表第二位可以为3、5、6、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。

				if (!TextUtils.isEmpty(etPhone)) {
							if (!etPhone.matches(telRegex)) {
								Toast.makeText(getApplicationContext(), "手机号码格式不对",
										Toast.LENGTH_SHORT).show();
							} else {
								//通过给CountDownTimer的start方法，让这个定时任务独立的执行
								time.start();
								// The countdown has already started and the "sent" toast appears
								// right away, before the request finishes; a failure only adds a
								// second toast.
								getData(login_username, etPhone);
								
								Toast.makeText(getApplicationContext(), "验证码已发送",
										Toast.LENGTH_SHORT).show();

							}
				} else {
					Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		/**
		 * 电话
		 */
		bt_010.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ "010-55500100"));
				startActivity(intent);
			}
		});

		/**
		 * 返回
		 */
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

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
		 * 提交
		 */
		bt_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 银行卡号
				bank_card = et_bank_card.getText().toString().trim();
				// 验证码
				verification_code = et_verification_code.getText().toString()
						.trim();
				// 开户银行
				et_bank = et_select_bank.getText().toString().trim();
				set_bank = "";
				try {
					// The bank name is URL-encoded as UTF-8 here, before it is added to the
					// request parameters.
					set_bank = URLEncoder.encode(et_bank, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				System.out.println("et_bank:" + et_bank);

				// 卡号或验证码位数不对时只提示，不提交
				if (bank_card.length() < 16 || bank_card.length() > 25
						|| verification_code.length() != 6) {
					// initViewTwo(null) is called here only for its toasts, and no request is
					// sent. A 15-character card shows the card-number toast; a 19-character card
					// with a 5-digit code shows the code toast.
					initViewTwo(null);
					return;
				}

				// Getting here means the card text has 16 to 25 characters and the code has
				// exactly 6.
				getSubmit(login_username, set_bank, bank_card, etPhone,
						verification_code, cq);

			}
		});
	}

	/**
	 * 银行卡空格
	 * 
	 * @param et_bank_card
	 */
	protected void bankCardNumAddSpace(EditText et_bank_card) {

		// For each edit, Android calls beforeTextChanged, then onTextChanged, then
		// afterTextChanged. The fields below carry state between those three calls.
		et_bank_card.addTextChangedListener(new TextWatcher() {

			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;

			int location = 0;// 记录光标的位置
			private StringBuffer buffer = new StringBuffer();
			// Counts the spaces in the text before the edit, so the cursor can be moved past any
			// spaces added afterwards.
			int konggeNumberB = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// Formatting is skipped when the length did not change or there are at most 3
				// characters. It is also skipped when this call comes from the setText in
				// afterTextChanged, where isChanged is still true. Resetting the flag in that last
				// case makes the nested afterTextChanged do nothing.
				if (onTextLength == beforeTextLength || onTextLength <= 3
						|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeTextLength = s.length();
				// The buffer is emptied before each edit, so it holds only the text after the
				// change.
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					location = et_bank_card.getSelectionEnd();
					int index = 0;
					// Removes every space. The index only moves forward when nothing was deleted,
					// so spaces next to each other are all removed.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length()) {
						// Inserts spaces at positions 4, 9, 14 and 19 of the growing string. For
						// example, 12345678 becomes "1234 5678", and the scan continues at index
						// 5. Digits after the sixteenth stay in one trailing group.
						if (index == 4 || index == 9 || index == 14
								|| index == 19) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					// Typing a fifth digit after "1234" adds one space, so the cursor moves from 5
					// to 6.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					String str = buffer.toString();
					// Keeps the cursor within 0 to the text length, so setSelection always gets a
					// valid position.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					// setText runs this watcher again from the start; the isChanged guard in
					// onTextChanged stops that nested pass from formatting again.
					et_bank_card.setText(str);
					Editable etable = et_bank_card.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}
		});

	}

	/**
	 * 定义一个倒计时的内部类
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * 重写父类的抽象方法
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			bt_verification_code.setText("重新获取验证码");
			// Unlocks the button once the countdown ends, so a new code can be requested.
			bt_verification_code.setClickable(true);
			bt_verification_code.setBackgroundColor(getResources().getColor(
					R.color.mycolor));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Every tick sets the countdown colour again, keeps the button unclickable and shows
			// whole seconds left: 59500 ms shows 59.
			bt_verification_code.setBackgroundColor(getResources().getColor(
					R.color.mycolor2));
			bt_verification_code.setClickable(false);
			bt_verification_code.setText(millisUntilFinished / 1000
					+ "秒后重新发送");
		}
	}

	private TimeCount time;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any remaining ticks, so the timer no longer updates this screen's button after it
		// is destroyed.
		time.cancel();// 离开页面时停止倒计时
	}

	/**
	 * Sends loginName and contact as a GET query to the SMS endpoint. A success is only logged;
	 * only a failure is shown to the user.
	 */
	private void getData(String login_username, String etPhone) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginName", login_username);
		params.addQueryStringParameter("contact", etPhone);
		// Sets a 30-second cache expiry on httpUtils, the instance both requests share.
		httpUtils.configCurrentHttpCacheExpiry(1000 * 30);
		System.out.println("params:" + params);

		httpUtils.send(
				HttpRequest.HttpMethod.GET,
				"http://www.shop.example:8080/DbjCMS/sms_sendVerifyCode",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("后台数据访问失败：" + msg);
						Toast.makeText(getApplicationContext(), "后台数据请求失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						System.out.println("后台数据访问成功：" + responseInfo.result);
					}

				});

	}

	/**
	 * 提交
	 * 
	 * @param login_username
	 * @param set_bank
	 * @param bank_card
	 * @param etPhone
	 * @param verification_code
	 * @param cq
	 */
	private void getSubmit(String login_username, String set_bank,
			String bank_card, String etPhone, String verification_code,
			String cq) {

		System.out.println("verification_code:" + verification_code);

		// Parameters use UTF-8 and go as a query string on a POST. bankName arrives already
		// URL-encoded from the submit handler.
		RequestParams params = new RequestParams("utf-8");
		params.addQueryStringParameter("loginName", login_username);
		params.addQueryStringParameter("bankName", set_bank);
		params.addQueryStringParameter("bankCardNum", bank_card);
		params.addQueryStringParameter("verifyCode", verification_code);
		params.addQueryStringParameter("contact", etPhone);
		params.addQueryStringParameter("money", cq);
		httpUtils.configCurrentHttpCacheExpiry(1000 * 30);
		System.out.println("params:" + params);

		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"http://www.shop.example:8080/DbjCMS/finance_withdraw",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("后台数据访问失败：" + msg);
						Toast.makeText(getApplicationContext(), "后台数据请求失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						System.out.println("后台数据访问成功：" + responseInfo.result);
						// The raw reply body is passed on as-is, including any quote characters,
						// and str keeps the latest reply.
						str = responseInfo.result;
						initViewTwo(str);
					}

				});
	}

	/**
	 * Shared result handler. It checks the card length (16 to 25 characters, spaces included) and
	 * then the code length (6). Only then does it look at the reply. A null result, as from the
	 * local check, falls through to the wrong-code toast.
	 */
	private void initViewTwo(String result) {

		/**
		 * 判断验证码位数
		 */
		String et_verifica = et_verification_code.getText().toString().trim();
		char[] ch = et_verifica.toCharArray();

		System.out.println("str:" + result);

		// bank_card is the field set by the last submit click.
		char[] ch_bank = bank_card.toCharArray();
		if (ch_bank.length >= 16 && ch_bank.length <= 25) {

			if (ch.length == 6) {
				// The comparison string includes the double quotes, so a reply matches only if its
				// body is literally "success" inside quotes.
				if ("\"success\"".equals(result)) {
					Intent intent = new Intent();
					intent.setClass(AdvanceTwoActivity.this,
							AdvanceThreeActivity.class);
					intent.putExtra("login_username", login_username);
					intent.putExtra("msg", msg);
					startActivity(intent);
					finish();
				} else if ("Server error!".equals(result)) {
					Toast.makeText(getApplicationContext(), "服务器错误", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "验证码不正确", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "验证码输入错误", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "银行卡号书写有误", Toast.LENGTH_SHORT).show();
		}

	}
}
