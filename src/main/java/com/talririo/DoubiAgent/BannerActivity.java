/*
 * Shows an activity page in a WebView with JavaScript turned on. Links keep opening inside the
 * WebView, and the back key walks back through its history. The title-bar button closes the screen
 * at once. The back key first steps back through visited pages.
 */
package com.talririo.DoubiAgent;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 活动详情页面
 *
 */
public class BannerActivity extends Activity {

	private TextView tv_order_title;
	private ImageButton ib_order_title_menu;
	private WebView webView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bannery);

		tv_order_title = (TextView) findViewById(R.id.tv_order_title);
		ib_order_title_menu = (ImageButton) findViewById(R.id.ib_order_title_menu);
		webView = (WebView) findViewById(R.id.webView);

		tv_order_title.setText("夏季百万大返利");

		/**
		 * 返回首页
		 */
		ib_order_title_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/**
		 * webView
		 */
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl("http://m.shop.example/app/rules");
		webView.setWebViewClient(new WebViewClient() {// 设置点击网页里面的链接还是在当前的webview里跳转
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Loading the URL in this same view and returning true stops links from opening in
				// an outside browser.
				return true;
			}
		});
	}

	/**
	 * 系统默认的按键监听 不写的话 默认的处理方式
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回上一页
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			// Going back one page uses up the key event, so the activity stays open.
			webView.goBack();
			return true;
		}
		// When there is no earlier page, the default back handling runs and closes the activity.
		return super.onKeyDown(keyCode, event);
	}
}
