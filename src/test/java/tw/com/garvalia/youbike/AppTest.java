package tw.com.garvalia.youbike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.policy.DecorView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import tw.com.garvalia.youbike.stub.StubServer;

/** Base of the app's tests: the server stand-in, the server setting, and waiting on the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		System.setProperty("youbike.server", server.start());
	}

	@After
	public void stopServer() {
		// the test's own tasks end here, so none of them answers into the next test
		waitForQueuedTasks();
		// nor does a screen's loading: its timer thread would dismiss the dialog after these windows are gone
		boolean leftLoading = false;
		try {
			waitForLoading();
		} catch (AssertionError e) {
			leftLoading = true;
		}
		// the test's windows close: its screens' ad views, whose refresh timers live on, then ask no more in later tests
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames())
			windows.removeView(windows.getRootView(name), true);
		// the main screen installs its crash handler JVM-wide; it would end the test run with System.exit
		Thread.setDefaultUncaughtExceptionHandler(null);
		System.clearProperty("youbike.server");
		server.stop();
		if (leftLoading) throw new AssertionError("the test ended while a screen was still loading");
	}

	/**
	 * Whether a screen is loading: a loading dialog's window is up, or the alert that the loading's timer shows
	 * when a screen was left loading for 20 s (the windows themselves: MemberTest's dialog helper resets ShadowDialog's list).
	 */
	private static boolean loadingShown() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		String timedOut = RuntimeEnvironment.getApplication().getString(R.string.bad_network_wait);
		for (String name : windows.getViewRootNames()) {
			View root = windows.getRootView(name);
			if (root instanceof DecorView && ReflectionHelpers.<Window>getField(root, "mWindow").getCallback() instanceof ProgressDialog
					|| texts(root).contains(timedOut))
				return true;
		}
		return false;
	}

	/** Runs the main looper until the condition holds (the app's threads post their results to it). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (true) {
			if (!main.isIdle()) {
				ranOnMain = true;
				main.idle();
			}
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Set when waitUntil has run something on the main looper. */
	private static boolean ranOnMain;

	/**
	 * Waits until the AsyncTasks queued so far have run (AsyncTask.execute runs them one at a time, in order),
	 * and again while their results on the main looper queue more, until a round leaves the looper nothing to do.
	 */
	public static void waitForQueuedTasks() {
		do {
			ranOnMain = false;
			AtomicBoolean done = new AtomicBoolean();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
			waitUntil(() -> done.get() && shadowOf(Looper.getMainLooper()).isIdle());
		} while (ranOnMain);
	}

	/** The phone offline as a phone reports it: no active network, its mobile and wifi networks there but not connected. */
	public static void offline() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setActiveNetworkInfo(null);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					NetworkInfo.State.DISCONNECTED));
	}

	/** Back online: the mobile network connected again. */
	public static void online() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Waits until the screen's loading dialog is gone, as a user does before tapping on. */
	public static void waitForLoading() {
		waitUntil(() -> !loadingShown());
	}

	/** Starts the activity that the given activity started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	public static YouBikeMainActivity startMain() {
		YouBikeMainActivity main = Robolectric.buildActivity(YouBikeMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Turns the phone on its side and back upright: Android makes the activity anew each time, and the old one's screens leave it. */
	public static void turn(ActivityController<? extends Activity> c) {
		Configuration upright = new Configuration(c.get().getResources().getConfiguration());
		Configuration side = new Configuration(upright);
		side.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(side);
		c.configurationChange(upright);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Fragment content(YouBikeMainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Taps a list row as the user does. */
	public static void click(ListView lv, int position) {
		lv.performItemClick(lv.getChildAt(position), position, lv.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls a pull-to-refresh view down with small moves, as a finger does. */
	public static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 110; y <= 1500; y += 10)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1500, 0));
	}

	/** The texts of the shown views under a view, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
