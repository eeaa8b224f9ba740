/*
 * Base class for the Robolectric tests. Each test gets a fresh BackendStub server, started before
 * the test and stopped after it, and the app's requests reach that server. The helpers drive
 * screens the way a user does: typing, clicking, and following the activity that an activity
 * started. Network answers come back on the main looper from other threads, so the helpers keep
 * looping that looper until a condition holds or time runs out. signIn, home and orders build on
 * one another to reach deeper screens.
 */
package com.talririo.DoubiAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talririo.DoubiPlus.http.ConnectService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * Runs each test against a fresh backend stand-in, reached through the hosts file given to the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {

	/**
	 * Login name the backend answers with account and order data. RulesTest shows that an unknown
	 * name gets a failure instead.
	 */
	static final String AGENT = "13800000000";

	BackendStub backend;
	/**
	 * serve replaces this field, so stopBackend always stops whichever server is current.
	 */
	HttpServer server;

	@Before
	public void startBackend() throws Exception {
		backend = new BackendStub();
		server = backend.start();
	}

	@After
	public void stopBackend() {
		server.stop(0);
	}

	/** Puts the given handler on the backend's port in place of the stand-in. */
	void serve(HttpHandler handler) throws Exception {
		// The old server must release the port first, because the replacement binds the same fixed
		// port the app calls.
		server.stop(0);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), BackendStub.PORT), 0);
		server.createContext("/", handler);
		server.start();
	}

	/** Loops the main looper for a while, so that answers on their way arrive and run. */
	static void settle() throws InterruptedException {
		// Thirty rounds of about 10 ms give roughly 300 ms. Unlike idleUntil it checks nothing and
		// always waits the full time, for tests where the point is that nothing should happen.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Loops the main looper, where the answers from the network threads arrive, until the condition holds. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds, stopping early once the condition holds.
		// The assert checks the condition once more, so a success on the last round still passes.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("the condition did not come true", condition.getAsBoolean());
	}

	/** Signs in as MainActivity does it: the service it starts, then the broadcast it waits for. */
	static ActivityController<MainActivity> signIn(String phone, String password) throws InterruptedException {
		// setup runs create, start and resume, so the login fields exist before any text is typed.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		type(main, R.id.login_username, phone);
		type(main, R.id.login_password, password);
		click(main, R.id.bt_denglu);
		// Robolectric only records the service start, so the test runs ConnectService by hand.
		// When no service was started, as with an empty field, nothing more happens.
		Intent service = shadowOf(main).getNextStartedService();
		if (service != null) {
			// handleIntent runs the request on this thread, and idling the main looper then lets
			// the activity react to the answer.
			Robolectric.buildIntentService(ConnectService.class, service).create().handleIntent();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return controller;
	}

	/** Home as MainActivity opens it after signing in. */
	static HomeActivity home() throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
		// These are the same extras the sign-in puts on its Home intent, as JobsTest asserts.
		intent.putExtra("msg", "张三");
		intent.putExtra("login_username", AGENT);
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		// The balance text fills in only after the backend answers. Waiting on it makes sure Home
		// has its data before a test clicks anything.
		idleUntil(() -> text(home, R.id.tv_yue).length() > 0);
		return home;
	}

	/** Starts the activity that the given one started last, with the intent it was given. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Each call consumes one entry from the started-activity queue. If nothing was started,
		// the intent is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The new activity is built from the very intent that was started, so its extras are
		// exactly what the launch carried.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** My orders as Home opens them. */
	static OrderpagerActivity orders() throws InterruptedException {
		HomeActivity home = home();
		click(home, R.id.bt_dingdan);
		return follow(home, OrderpagerActivity.class);
	}

	/** Swipes the pager to the page at the given position and gives its list, once the page has made its rows. */
	static ListView page(FragmentActivity pager, int position, int listId) throws InterruptedException {
		((ViewPager) pager.findViewById(R.id.vp_pager)).setCurrentItem(position);
		// FragmentPagerAdapter tags each fragment with the pager id and its position, which is how
		// this finds the page. setCurrentItem runs first so that the page and its view exist.
		final ListView list = (ListView) pager.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_pager + ":" + position).getView()
				.findViewById(listId);
		// Waits until the fragment's fetch has filled its adapter. A tab that never gets rows
		// fails this wait.
		idleUntil(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	static View row(ListView list, int position) {
		// Builds a fresh row with no view to recycle, so it reflects the adapter's data rather
		// than whatever is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Casts to TextView, so an id that belongs to another kind of view throws ClassCastException.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Setting the text still runs any TextWatcher on the field, which is how the card number's
	 * grouping gets tested.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * performClick runs the click listener synchronously on this thread.
	 */
	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Returns the latest toast since the last ShadowToast reset, or null when none has been shown.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
