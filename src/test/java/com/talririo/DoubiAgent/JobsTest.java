/*
 * End-to-end checks of each task an agent does. They cover signing in, the home figures, the rules
 * page, the order tabs and details, finishing a service and viewing an evaluation. They also cover
 * income and expense, a full withdrawal, the pending list and the cache folders. Every test starts
 * from a fresh backend and walks the screens by following the intents each one starts. A change
 * made in one step, such as a payout, is therefore checked on a later screen.
 */
package com.talririo.DoubiAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talririo.DoubiPlus.http.HttpUtil;
import com.talririo.DoubiPlus.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * One test for each of the app's jobs, through the screens as the app joins them.
 */
public class JobsTest extends BackendTestCase {

	@Test
	public void signInOpensHomeWithTheAgentsNameAndPhone() throws Exception {
		// This password is the one the backend accepts for AGENT; RulesTest shows that any other
		// is refused.
		ActivityController<MainActivity> signIn = signIn(AGENT, "123456");
		MainActivity main = signIn.get();
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("张三", home.getStringExtra("msg"));
		assertEquals(AGENT, home.getStringExtra("login_username"));
		// Signing in finishes the login screen, so Back from Home does not return to it.
		assertTrue(main.isFinishing());
		// Taking the controller through destroy lets the login screen unregister the receiver it
		// registered.
		signIn.pause().stop().destroy();
	}

	@Test
	public void homeShowsTheAccountFromTheBackend() throws Exception {
		HomeActivity home = home();
		assertEquals("张三", text(home, R.id.tv_zhangsan));
		// The balance and the two other figures come straight from the backend's account for
		// AGENT.
		assertEquals("5000", text(home, R.id.tv_yue));
		assertEquals("5500", text(home, R.id.tv_1));
		assertEquals("2500", text(home, R.id.tv_2));
		click(home, R.id.bt_xinyong);
		// This button opens nothing and only shows a toast.
		assertEquals("敬请期待", toast());
	}

	@Test
	public void bannerShowsTheRulesPageAndGoesBackInsideIt() throws Exception {
		HomeActivity home = home();
		click(home, R.id.ib_bannery);
		BannerActivity banner = follow(home, BannerActivity.class);
		WebView webView = (WebView) banner.findViewById(R.id.webView);
		assertEquals("夏季百万大返利", text(banner, R.id.tv_order_title));
		assertEquals("http://m.shop.example/app/rules", shadowOf(webView).getLastLoadedUrl());

		// A link tapped inside the page loads in the same WebView, as the last loaded URL shows.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://m.shop.example/app/rules/2");
		assertEquals("http://m.shop.example/app/rules/2", shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).setCanGoBack(true);
		// While the WebView has history, Back steps back one page and the key is consumed.
		assertTrue(banner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		shadowOf(webView).setCanGoBack(false);
		// With no history left, Back reaches the activity. The activity finishes on key up, not
		// key down, which is what the two dispatches check.
		banner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(banner.isFinishing());
		banner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(banner.isFinishing());

		click(home, R.id.ib_bannery);
		banner = follow(home, BannerActivity.class);
		// The title-bar button closes the screen as well.
		click(banner, R.id.ib_order_title_menu);
		assertTrue(banner.isFinishing());
	}

	@Test
	public void myOrdersShowsAllOrdersThenEachTab() throws Exception {
		OrderpagerActivity pager = orders();
		ListView all = page(pager, 0, R.id.lv_order);
		// The first tab lists every order, one for each of the six statuses.
		assertEquals(6, all.getAdapter().getCount());

		String[] tabs = { "服务中", "待确认", "待评价" };
		// Each status tab holds one order, and its id is 1000 plus the tab's position. For
		// example, position 2 shows order 1002.
		for (int position = 1; position <= 3; position++) {
			ListView list = page(pager, position, R.id.lv_order);
			assertEquals(1, list.getAdapter().getCount());
			assertEquals(tabs[position - 1], text(row(list, 0), R.id.tv_daifuwu));
			assertEquals("" + (1000 + position), text(row(list, 0), R.id.tv_dingdanhao));
		}
	}

	@Test
	public void orderDetailsShowTheOrderAndItsTimeline() throws Exception {
		OrderpagerActivity pager = orders();
		ListView all = page(pager, 0, R.id.lv_order);
		// Row 3 is order 1004, the completed one, so it opens EvaluateActivity3.
		row(all, 3).performClick();
		EvaluateActivity3 details = follow(pager, EvaluateActivity3.class);
		// The business field fills only after the detail fetch answers. The order number shows
		// earlier, since it comes from the intent.
		idleUntil(() -> text(details, R.id.tv_region).length() > 0);
		assertEquals("1004", text(details, R.id.tv_dingdan_hao));
		assertEquals("钱七", text(details, R.id.tv_yonghudong));
		assertEquals("已完成", text(details, R.id.tv_order_title));
		assertEquals("保姆", text(details, R.id.tv_region));
		assertEquals("照顾老人一个月", text(details, R.id.tv_pingjiataidu));
		assertEquals("09:00", text(details, R.id.tv_clock1));
		assertEquals("12:00", text(details, R.id.tv_clock4));
		assertEquals("2026-11-14", text(details, R.id.tv_dingdanwanchengshijian));

		// The phone button places the call at once with ACTION_CALL, to the customer's mobile.
		click(details, R.id.iv_iphone);
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000004", call.getDataString());
	}

	@Test
	public void finishingAServiceLeavesTheOrderWaitingForTheCustomer() throws Exception {
		OrderpagerActivity pager = orders();
		ListView servicing = page(pager, 1, R.id.lv_order);
		row(servicing, 0).findViewById(R.id.bt_fuwuwancheng).performClick();
		OrderFinishActivity finish = follow(pager, OrderFinishActivity.class);
		assertEquals("1001", text(finish, R.id.tv_dingdan_hao));
		// Orders are read straight from the backend by status, so the test checks what the backend
		// holds rather than what the screen shows.
		String orders = "http://api.example:8080/DbjCMS/arrange_findArrangesJsonV2?pageNo=1&pageSize=16&loginName="
				+ AGENT + "&apptype=";
		// Gives any request the screen might send on opening time to arrive before the backend is
		// checked.
		settle();
		assertTrue("opening the screen alone finishes nothing", HttpUtil.getRequest(orders + "servicing").contains("\"id\":1001"));

		// The test waits for the screen to close after confirming, then checks that order 1001 has
		// moved to the waiting list.
		click(finish, R.id.bt_querenwancheng);
		idleUntil(finish::isFinishing);
		assertEquals("服务完成，等待客户确认完成", toast());
		String waiting = HttpUtil.getRequest(orders + "tbd");
		// Passing the body as the message shows it if the check fails.
		assertTrue(waiting, waiting.contains("\"id\":1001"));
	}

	@Test
	public void evaluationShowsTheRatingAdviceAndMarkedAnswers() throws Exception {
		OrderpagerActivity pager = orders();
		ListView all = page(pager, 0, R.id.lv_order);
		View completed = row(all, 3);
		// A completed order's row button carries the view-evaluation label and opens
		// EvaluationActivity.
		assertEquals("查看评价", text(completed, R.id.bt_fuwuwancheng));
		completed.findViewById(R.id.bt_fuwuwancheng).performClick();
		EvaluationActivity evaluation = follow(pager, EvaluationActivity.class);
		// The advice text arrives with the fetch, so the test waits for it before checking the
		// rest.
		idleUntil(() -> text(evaluation, R.id.tv_pingjiataidu).length() > 0);

		// The rating keeps its half star; the 0.01 tolerance only absorbs float rounding.
		assertEquals(4.5f, ((RatingBar) evaluation.findViewById(R.id.rb_start)).getRating(), 0.01f);
		assertEquals("服务很周到", text(evaluation, R.id.tv_pingjiataidu));
		// The marked answers tv_shi1 and tv_fou2 take mycolor, while tv_fou1 does not.
		int chosen = evaluation.getResources().getColor(R.color.mycolor);
		assertEquals(chosen, ((TextView) evaluation.findViewById(R.id.tv_shi1)).getCurrentTextColor());
		assertEquals(chosen, ((TextView) evaluation.findViewById(R.id.tv_fou2)).getCurrentTextColor());
		assertTrue(chosen != ((TextView) evaluation.findViewById(R.id.tv_fou1)).getCurrentTextColor());
		// The two icons are only checked to differ, whatever drawables they use.
		assertTrue(evaluation.findViewById(R.id.iv_i1).getBackground() != evaluation.findViewById(R.id.iv_i2).getBackground());
	}

	@Test
	public void incomeAndExpenseShowAllThenEachKind() throws Exception {
		HomeActivity home = home();
		click(home, R.id.bt_shouzhi);
		BalancePageActivity pager = follow(home, BalancePageActivity.class);
		ListView all = page(pager, 0, R.id.lv_order1);
		// There are three records in all: row 0 is income and row 1 is expense. This gives the
		// rule of a plus sign with mycolor for income and a minus sign with mycolor1 for expense.
		assertEquals(3, all.getAdapter().getCount());
		View income = row(all, 0);
		View expense = row(all, 1);
		assertEquals("+", text(income, R.id.tv_janhao));
		assertEquals("-", text(expense, R.id.tv_janhao));
		int incomeColor = pager.getResources().getColor(R.color.mycolor);
		int expenseColor = pager.getResources().getColor(R.color.mycolor1);
		assertEquals(incomeColor, ((TextView) income.findViewById(R.id.tv_money2)).getCurrentTextColor());
		assertEquals(expenseColor, ((TextView) expense.findViewById(R.id.tv_money2)).getCurrentTextColor());

		// The income tab keeps only the two income records, and its second row holds 3000.
		ListView incomeOnly = page(pager, 1, R.id.lv_order1);
		assertEquals(2, incomeOnly.getAdapter().getCount());
		assertEquals("3000", text(row(incomeOnly, 1), R.id.tv_money2));
		// The expense tab keeps the single expense record, 500.
		ListView expenseOnly = page(pager, 2, R.id.lv_order1);
		assertEquals(1, expenseOnly.getAdapter().getCount());
		assertEquals("500", text(row(expenseOnly, 0), R.id.tv_money2));
	}

	@Test
	public void withdrawalPaysOutAndHomeShowsTheLowerBalance() throws Exception {
		HomeActivity home = home();
		click(home, R.id.bt_yuetixian);
		AdvanceActivity advance = follow(home, AdvanceActivity.class);
		// Home passes its balance on, and the withdrawal screen shows it unchanged.
		assertEquals("5000", text(advance, R.id.tv_account_balance));
		// 1000 passes the amount rules that RulesTest checks: it is not above the balance, not
		// zero and not under 100.
		type(advance, R.id.et_deposit_money, "1000");
		click(advance, R.id.bt_next);
		AdvanceTwoActivity two = follow(advance, AdvanceTwoActivity.class);

		type(two, R.id.et_select_bank, "示例银行");
		type(two, R.id.et_bank_card, "6222000011112222");
		// The card field groups the digits in fours as they are typed.
		assertEquals("6222 0000 1111 2222", text(two, R.id.et_bank_card));
		type(two, R.id.et_phone, "13512345678");
		click(two, R.id.bt_verification_code);
		assertEquals("验证码已发送", toast());
		// The app never shows the code, so the test reads it from the backend's record of codes
		// sent to each phone.
		idleUntil(() -> backend.codes.containsKey("13512345678"));
		type(two, R.id.et_verification_code, backend.codes.get("13512345678"));
		click(two, R.id.bt_submit);
		// The form closes only once the backend has accepted the code and the payout.
		idleUntil(two::isFinishing);

		AdvanceThreeActivity three = follow(two, AdvanceThreeActivity.class);
		click(three, R.id.bt_next);
		// The last step opens a new Home, which fetches again and shows 5000 minus 1000, that is
		// 4000.
		HomeActivity after = follow(three, HomeActivity.class);
		idleUntil(() -> text(after, R.id.tv_yue).length() > 0);
		assertEquals("4000", text(after, R.id.tv_yue));
	}

	@Test
	public void pendingListShowsTwentyNumberedRows() {
		// This screen waits on no answer: it lists 20 rows where row i reads i, so row 7 reads 7.
		PendingActivity pending = Robolectric.setupActivity(PendingActivity.class);
		ListView list = (ListView) pending.findViewById(R.id.lv_order);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("7", text(row(list, 7), R.id.tv_item1));
	}

	@Test
	public void cacheFoldersAreOnExternalStorageWhenMountedElseInTheAppCache() {
		// With storage mounted, the folders sit under the external storage root, and
		// getDOWNLOADPath creates its folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		assertEquals(sd + "/GooglePlay/cache/", FileUtils.getCachePath());
		assertEquals(sd + "/GooglePlay/icon/", FileUtils.getIconPath());
		assertTrue(new File(FileUtils.getDOWNLOADPath()).isDirectory());

		// When storage is unmounted, the paths fall back to the app's cache directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		String cache = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
		assertEquals(cache + "/download/", FileUtils.getDOWNLOADPath());
	}
}
