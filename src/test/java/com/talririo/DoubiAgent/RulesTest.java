/*
 * Checks the rules and failure paths that the jobs rest on. These include sign-in refusals, the
 * withdrawal amount, phone, card and code checks, and the row and screen each order status maps
 * to. They also cover how screens report a refused, empty, failing or stopped backend. Several
 * tests swap the backend with serve for a fixed body, or stop it, and count toasts to prove each
 * tab or screen reports exactly once. The last tests cover tabs rebuilt by a recreate and answers
 * that arrive after the tabs are gone.
 */
package com.talririo.DoubiAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.talririo.DoubiPlus.http.HttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
public class RulesTest extends BackendTestCase {

	@Test
	public void signInIsRefusedWithoutPhoneOrPasswordOrWithAWrongOne() throws Exception {
		// An empty phone is refused before any service starts, so no request is made.
		MainActivity main = signIn("", "123456").get();
		assertEquals("请输入手机号", toast());
		assertNull(shadowOf(main).getNextStartedService());

		// An empty password is refused in the same way, with its own toast.
		signIn(AGENT, "");
		assertEquals("请输入密码", toast());

		// A wrong password is refused by the backend: a toast appears and Home never opens.
		ActivityController<MainActivity> refused = signIn(AGENT, "654321");
		assertEquals("用户名或密码错误，请重新输入!", toast());
		assertNull(shadowOf(refused.get()).getNextStartedActivity());
		// Destroying the login screen must unregister the receiver it registered for the answer.
		// Having one fewer receiver afterwards proves it.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		refused.pause().stop().destroy();
		assertEquals(receivers - 1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());

		// With the backend stopped, the failed request shows the same toast as a wrong password.
		// The reset clears the earlier toast so the assertion sees the new one.
		server.stop(0);
		ShadowToast.reset();
		signIn(AGENT, "123456");
		assertEquals("用户名或密码错误，请重新输入!", toast());
	}

	@Test
	public void withdrawalAmountMayNotPassTheBalanceNorBeZeroNorUnder100() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvanceActivity.class);
		// The balance arrives as a string extra, and the typed amounts are compared against it.
		intent.putExtra("balance", "5000");
		AdvanceActivity advance = Robolectric.buildActivity(AdvanceActivity.class, intent).setup().get();
		// Each amount trips one rule. 5001 is above the 5000 balance, 0 is zero, and 99 is under
		// the minimum of 100.
		String[][] cases = { { "5001", "提现金额不能为大于账户余额" }, { "0", "提现金额不能为0" }, { "99", "取现金额必须为100元以上" } };
		for (String[] amountAndToast : cases) {
			type(advance, R.id.et_deposit_money, amountAndToast[0]);
			click(advance, R.id.bt_next);
			assertEquals(amountAndToast[1], toast());
		}
		// None of the refused amounts moves on to the next step.
		assertNull(shadowOf(advance).getNextStartedActivity());
	}

	/**
	 * Builds the bank-details form directly, with 1000 under cq, skipping the amount step.
	 */
	static AdvanceTwoActivity withdrawForm() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvanceTwoActivity.class);
		intent.putExtra("cq", "1000");
		intent.putExtra("msg", "张三");
		intent.putExtra("login_username", AGENT);
		return Robolectric.buildActivity(AdvanceTwoActivity.class, intent).setup().get();
	}

	@Test
	public void codeButtonChecksThePhoneThenCountsDownSixtySeconds() {
		AdvanceTwoActivity two = withdrawForm();
		click(two, R.id.bt_verification_code);
		assertEquals("手机号码不能为空", toast());
		// An 11-digit number can still fail the format check, so length alone is not the rule.
		type(two, R.id.et_phone, "12345678901");
		click(two, R.id.bt_verification_code);
		assertEquals("手机号码格式不对", toast());

		type(two, R.id.et_phone, "13512345678");
		click(two, R.id.bt_verification_code);
		// The countdown runs on the main looper, and one idle shows its first tick.
		shadowOf(Looper.getMainLooper()).idle();
		View button = two.findViewById(R.id.bt_verification_code);
		assertEquals("60秒后重新发送", text(two, R.id.bt_verification_code));
		assertFalse(button.isClickable());
		assertEquals(two.getResources().getColor(R.color.mycolor2), ((ColorDrawable) button.getBackground()).getColor());
		// Advancing the looper's clock by 61 seconds runs the whole 60-second countdown without
		// real waiting, after which the button's text and colour are restored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取验证码", text(two, R.id.bt_verification_code));
		assertEquals(two.getResources().getColor(R.color.mycolor), ((ColorDrawable) button.getBackground()).getColor());

		// This button dials a fixed service number.
		click(two, R.id.bt_010);
		assertEquals("tel:010-55500100", shadowOf(two).getNextStartedActivity().getDataString());
	}

	@Test
	public void submitNeedsCardLengthAndSixDigitCodeAndTheBackendRefusesAWrongCode() throws Exception {
		AdvanceTwoActivity two = withdrawForm();
		type(two, R.id.et_select_bank, "示例银行");
		type(two, R.id.et_phone, "13512345678");
		click(two, R.id.bt_verification_code);
		// The backend generates the code, so the test waits until it has recorded one for this
		// phone.
		idleUntil(() -> backend.codes.containsKey("13512345678"));
		String code = backend.codes.get("13512345678");
		// Picks a six-digit code that is sure to differ from the real one.
		String wrong = code.equals("000000") ? "111111" : "000000";

		// A 12-digit card and a five-digit code each fail a length check. The third case is well
		// formed but wrong, and the backend refuses it.
		String[][] cases = { { "622200001111", code, "银行卡号书写有误" }, { "6222000011112222", "12345", "验证码输入错误" },
				{ "6222000011112222", wrong, "验证码不正确" } };
		for (String[] c : cases) {
			type(two, R.id.et_bank_card, c[0]);
			type(two, R.id.et_verification_code, c[1]);
			click(two, R.id.bt_submit);
			// Waiting for the exact toast gives the backend's answer time to arrive in the third
			// case.
			idleUntil(() -> c[2].equals(toast()));
		}
		assertFalse(two.isFinishing());
		// Reads the account straight from the backend to prove that no case paid anything out; the
		// balance is still 5000.
		String revenue = HttpUtil.getRequest("http://www.server.example:8080/DbjCMS/finance_findRevenueV2?loginName=" + AGENT);
		assertTrue("nothing is paid out: " + revenue, revenue.contains("\"balance\":\"5000\""));
	}

	@Test
	public void eachOrderStatusHasItsRowAndOpensItsScreen() throws Exception {
		OrderpagerActivity pager = orders();
		ListView all = page(pager, 0, R.id.lv_order);
		// Index i is a status in the order the first tab lists them. labels, businesses, screens
		// and button are parallel arrays.
		String[] labels = { "服务中", "待确认", "待评价", "已完成", "服务中(退款中)", "已完成(已退款)" };
		String[] businesses = { "保洁", "搬家", "维修", "保姆", "月嫂", "家电清洗" };
		Class<?>[] screens = { EvaluateActivity.class, EvaluateActivity1.class, EvaluateActivity2.class,
				EvaluateActivity3.class, EvaluateActivity4.class, EvaluateActivity5.class };
		// Only the servicing and completed orders show the row button.
		boolean[] button = { true, false, false, true, false, false };
		for (int i = 0; i < 6; i++) {
			View row = row(all, i);
			assertEquals(labels[i], text(row, R.id.tv_daifuwu));
			assertEquals(button[i], row.findViewById(R.id.bt_fuwuwancheng).getVisibility() == View.VISIBLE);
			row.performClick();
			Intent opened = shadowOf(pager).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// The label's extra name depends on the status. The first status uses tv_daifuwu and
			// the others append the index, so the completed order, at index 3, uses tv_daifuwu3.
			assertEquals(labels[i], opened.getStringExtra("tv_daifuwu" + (i == 0 ? "" : i)));
			// Customer mobiles follow row order, ending in i + 1.
			assertEquals("1390000000" + (i + 1), opened.getStringExtra("iphone"));
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), opened).setup().get();
			idleUntil(() -> text(screen, R.id.tv_region).length() > 0);
			assertEquals(businesses[i], text(screen, R.id.tv_region));
			assertEquals(labels[i], text(screen, R.id.tv_order_title));
			if (i >= 4) { // refunded after the agent submitted: that step stays shown
				assertEquals("2026-11-12", text(screen, R.id.tv_jingjirentijiaoshijian));
				assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_jingjirentijiaoshijian).getVisibility());
			}
		}
	}

	@Test
	public void aTabsRowOpensDetailsWhosePhoneButtonCallsTheCustomer() throws Exception {
		OrderpagerActivity pager = orders();
		row(page(pager, 1, R.id.lv_order), 0).performClick();
		EvaluateActivity details = follow(pager, EvaluateActivity.class);
		// A click before the listener is set would start nothing, so the test waits for the
		// listener itself.
		idleUntil(() -> details.findViewById(R.id.iv_iphone).hasOnClickListeners());
		assertEquals("服务中", text(details, R.id.tv_order_title));
		click(details, R.id.iv_iphone);
		assertEquals("tel:13900000001", shadowOf(details).getNextStartedActivity().getDataString());
	}

	@Test
	public void aRefusedStoppedOrFailingBackendShowsTheFailure() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
		// The backend does not know this login name. Home reports the failure but keeps the name
		// from the intent.
		intent.putExtra("login_username", "13900009999");
		intent.putExtra("msg", "张三");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		idleUntil(() -> "后台数据请求失败".equals(toast()));
		assertEquals("张三", text(home, R.id.tv_zhangsan));
		click(home, R.id.bt_dingdan);
		assertEquals(OrderpagerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Without a balance the withdrawal button stays disabled, while the orders button still
		// opens the orders screen.
		assertFalse("no balance, no withdrawal", home.findViewById(R.id.bt_yuetixian).isEnabled());

		// With the backend stopped, the code request fails with the general failure toast.
		server.stop(0);
		ShadowToast.reset();
		AdvanceTwoActivity two = withdrawForm();
		type(two, R.id.et_phone, "13512345678");
		click(two, R.id.bt_verification_code);
		idleUntil(() -> "后台数据请求失败".equals(toast()));

		// The replacement server answers every request with the same error text, and submitting
		// then shows the server-error toast.
		serve(exchange -> answer(exchange, "Server error!"));
		type(two, R.id.et_bank_card, "6222000011112222");
		type(two, R.id.et_verification_code, "123456");
		click(two, R.id.bt_submit);
		idleUntil(() -> "服务器错误".equals(toast()));
		ShadowToast.reset();
		// A Home built against that same body also reports a failed request.
		Robolectric.buildActivity(HomeActivity.class, intent).setup();
		idleUntil(() -> "后台数据请求失败".equals(toast()));
	}

	static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		// sendResponseHeaders takes -1 to mean no body, while 0 would announce a chunked body, so
		// an empty answer needs -1.
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		// Closing the exchange ends the response, so the client sees the end of the body.
		exchange.close();
	}

	/**
	 * One intent serves every screen: AGENT as the login name and order id 1001, and each screen
	 * reads the extras it needs.
	 */
	static Intent intent(Class<?> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("login_username", AGENT);
		intent.putExtra("id", "1001");
		return intent;
	}

	@Test
	public void aDetailsScreenWhoseFetchFailsStillShowsTheOrderAndAnswersItsButtons() throws Exception {
		Intent intent = intent(EvaluateActivity.class);
		// Overrides the id with one the backend does not have, so the detail fetch fails.
		intent.putExtra("id", "9999");
		intent.putExtra("iphone", "13900000001");
		EvaluateActivity details = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
		idleUntil(() -> "后台数据请求失败".equals(toast()));
		// The order number comes from the intent, so it shows even though the fetch failed.
		assertEquals("9999", text(details, R.id.tv_dingdan_hao));
		click(details, R.id.iv_iphone);
		assertEquals("tel:13900000001", shadowOf(details).getNextStartedActivity().getDataString());
		click(details, R.id.ib_order_title_menu);
		assertTrue(details.isFinishing());
	}

	@Test
	public void anEmptyAnswerShowsTheFailureOnEveryTabAndScreen() throws Exception {
		// Every request now gets a 200 answer with no body.
		serve(exchange -> answer(exchange, ""));
		// shown counts the toasts expected so far, and each tab or screen must add exactly one. A
		// silent tab stalls the count, and a duplicate toast breaks the next one.
		int shown = 0;
		for (Class<? extends FragmentActivity> pagerClass : Arrays.asList(OrderpagerActivity.class, BalancePageActivity.class)) {
			FragmentActivity pager = Robolectric.buildActivity(pagerClass, intent(pagerClass)).setup().get();
			ViewPager tabs = (ViewPager) pager.findViewById(R.id.vp_pager);
			for (int position = 0; position < tabs.getAdapter().getCount(); position++) {
				tabs.setCurrentItem(position);
				final int expected = ++shown;
				idleUntil(() -> ShadowToast.shownToastCount() == expected);
			}
		}
		for (Class<? extends Activity> screen : Arrays.asList(HomeActivity.class, EvaluateActivity.class, EvaluateActivity1.class,
				EvaluateActivity2.class, EvaluateActivity3.class, EvaluateActivity4.class, EvaluateActivity5.class,
				EvaluationActivity.class)) {
			Robolectric.buildActivity(screen, intent(screen)).setup();
			final int expected = ++shown;
			idleUntil(() -> ShadowToast.shownToastCount() == expected);
		}
		// The last toast shown is the failed-request message.
		assertEquals("后台数据请求失败", toast());
	}

	@Test
	public void aFirstTabMadeWhileHiddenFetchesWhenSwipedTo() throws Exception {
		Class<?>[] pagers = { OrderpagerActivity.class, BalancePageActivity.class };
		int[] lists = { R.id.lv_order, R.id.lv_order1 };
		for (int i = 0; i < pagers.length; i++) {
			// Going to tab 2 and then recreating rebuilds the pager on that tab, so its neighbours
			// are made while hidden. Going back to tabs 1 and 0 must still fill their lists.
			ActivityController<? extends FragmentActivity> controller = Robolectric
					.buildActivity(pagers[i].asSubclass(FragmentActivity.class), intent(pagers[i])).setup();
			page(controller.get(), 2, lists[i]);
			controller.recreate(); // say, the phone is turned on the third tab
			page(controller.get(), 1, lists[i]);
			page(controller.get(), 0, lists[i]);
		}
	}

	@Test
	public void anAnswerAfterTheTabsClosedIsDropped() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		AtomicInteger answered = new AtomicInteger();
		serve(exchange -> {
			try {
				// Holds every answer until both pagers have been destroyed.
				release.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			answer(exchange, "Server error!");
			answered.incrementAndGet();
		});
		for (Class<? extends FragmentActivity> pagerClass : Arrays.asList(OrderpagerActivity.class, BalancePageActivity.class)) {
			// Each pager sends one request during setup, two in all as the count below expects,
			// and is torn down before any answer arrives.
			Robolectric.buildActivity(pagerClass, intent(pagerClass)).setup().pause().stop().destroy();
		}
		release.countDown();
		// Both answers must really be delivered first, or the test would pass without testing
		// anything.
		idleUntil(() -> answered.get() == 2);
		// settle gives the delivered answers time to reach the main looper. The closed tabs must
		// drop them, so no toast appears.
		settle();
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
