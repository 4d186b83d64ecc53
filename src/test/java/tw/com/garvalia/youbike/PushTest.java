/*
 * Covers push messages with the stub server as the far end: the phone's registration, what a
 * received message shows and opens, and the push log screen. Registration happens when the main
 * screen starts and again whenever push regions or the push switch change, and logout blanks the
 * phone in that same registration. Incoming messages are fed to the app as broadcasts; each test
 * then taps the resulting notification and checks the screen or the started activity. Static
 * fields of the main activity and the receiver are reset before every test so that no state leaks
 * from one test to the next.
 */
package tw.com.garvalia.youbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import tw.com.garvalia.youbike.lib.SessionManager;

/** Push messages: registration, receiving, the push log (a screen tall enough for the right menu's nine rows). */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest extends AppTest {
	/**
	 * The demo member's phone, used for the login session, for the registration checks and for the
	 * push log records added on the stub server.
	 */
	private static final String PHONE = "0912345678";

	@Before
	public void reset() {
		// Static fields survive between tests in one run; clearing them makes each test load the
		// city list again and gives the receiver no push screen left over from before.
		YouBikeMainActivity.city_list = null;
		YouBikeMainActivity.notified = true; // no version check here
		GcmBroadcastReceiver.pushActivity = null;
	}

	/** The demo member's session, as LoginActivity stores it after a successful /auth2.php. */
	private static void login() {
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(PHONE, "bike2026ok");
	}



	/**
	 * Returns the first registration the stub server holds; the tests expect exactly one, so this
	 * always reads that entry.
	 */
	private JsonObject registration() {
		return server.registrations().values().iterator().next();
	}

	@Test
	public void registersAtStartAfterSavingRegionsAndUnregistersOnLogout() {
		login();
		YouBikeMainActivity main = startMain();
		waitUntil(() -> server.registrations().size() == 1 && YouBikeMainActivity.city_list != null);
		assertEquals(PHONE, registration().get("phone").getAsString());
		assertEquals("1", registration().get("isPush").getAsString());
		assertEquals("all", registration().get("region").getAsString()); // no regions saved yet

		// news list -> regions: push only for the first city
		main.findViewById(R.id.upleftl).performClick();
		click(main.lFrag.getListView(), 0);
		waitForLoading();
		main.findViewById(R.id.chRegion).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The settings screen's check boxes are gathered in focus order, two for news and two for
		// push.
		List<CheckBox> boxes = new ArrayList<CheckBox>();
		for (View v : content(main).getView().getFocusables(View.FOCUS_FORWARD))
			if (v instanceof CheckBox)
				boxes.add((CheckBox) v);
		assertEquals(4, boxes.size());
		// Toggling the fourth box, the second push city, leaves only Taipei for push, which the
		// server then receives as the new region.
		boxes.get(3).performClick();
		main.findViewById(R.id.update_member).performClick();
		waitUntil(() -> "taipei".equals(registration().get("region").getAsString()));

		// logout unregisters the phone
		main.findViewById(R.id.uprightl).performClick();
		click(main.rFrag.getListView(), 0);
		// When a member is logged in, right row 0 asks for confirmation before logging out; the
		// positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "".equals(registration().get("phone").getAsString()));
		// Logout updates the existing registration and does not add a second one.
		assertEquals(1, server.registrations().size());
	}

	private static Intent gcm(String... extras) {
		// Builds the broadcast that a push message arrives as, aimed at this app's package.
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE");
		i.setPackage("tw.com.garvalia.youbike");
		// Arguments come in key/value pairs; an odd count makes the last key index past the end
		// and throws.
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		return i;
	}

	/** Delivers the message, checks its notification and taps it; returns the main screen it opens. */
	private static YouBikeMainActivity receiveAndTap(Intent message, String title) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(message);
		// Idling the main looper lets the receiver finish posting its notification before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
		assertEquals(title, shadowOf(n).getContentTitle().toString());
		// Firing the notification's pending intent starts the main screen; the test builds that
		// activity itself from the recorded intent.
		n.contentIntent.send();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		YouBikeMainActivity main = Robolectric.buildActivity(YouBikeMainActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void gcmMessageNotifiesAndItsTapOpensTheNewsTheLinkOrThePushLog() throws Exception {
		login();
		// The first form of message packs all its fields as JSON inside a single "data" extra.
		JSONObject news = new JSONObject().put("title", "新消息").put("body", "場站維護").put("nid", "N1").put("link", "")
				.put("ntype", "1");
		YouBikeMainActivity main = receiveAndTap(gcm("data", news.toString()), "新消息");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("N1", next.getStringExtra("nid"));

		// The second form sends each field as its own extra, URL-encoded; the notification title
		// and the opened link come out decoded.
		main = receiveAndTap(gcm("title", "%E6%B4%BB%E5%8B%95", "body", "x", "nid", "", "ntype", "1",
				"link", "https%3A%2F%2Fwww.example.com%2Fevent"), "活動");
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("https://www.example.com/event", next.getDataString());
		// a second link push of the same run opens its link too
		main = receiveAndTap(gcm("title", "%E6%B4%BB%E5%8B%95", "body", "x", "nid", "", "ntype", "1",
				"link", "https%3A%2F%2Fwww.example.com%2Fsecond"), "活動");
		assertEquals("https://www.example.com/second", shadowOf(main).getNextStartedActivity().getDataString());

		final YouBikeMainActivity log = receiveAndTap(gcm("data",
				news.put("title", "緊急通知").put("ntype", "2").put("nid", "").toString()), "緊急通知");
		waitUntil(() -> content(log) instanceof PushLogActivity);
		// Right-menu row 8 is the push log; it is the row that shows the notification icon here.
		ImageView icon = (ImageView) log.rFrag.getListView().getChildAt(8).findViewById(R.id.row_icon);
		assertEquals(R.drawable.notify, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	private static List<String> rows(ListView lv) {
		// Only rows tagged with a JSONObject are message rows, so any other rows in the list are
		// not counted.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).getTag() instanceof JSONObject)
				out.add(((TextView) lv.getChildAt(i).findViewById(R.id.news_title)).getText().toString());
		return out;
	}

	/**
	 * Finds the message row whose tag has this "msg" value; failing to find one fails the test.
	 */
	private static View row(ListView lv, String msg) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).getTag() instanceof JSONObject
					&& msg.equals(((JSONObject) lv.getChildAt(i).getTag()).optString("msg")))
				return lv.getChildAt(i);
		throw new AssertionError("no row " + msg);
	}

	private static void touch(View tab) {
		// A single ACTION_DOWN is enough for the tabs to switch, which these tests rely on.
		tab.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushLogNeedsALoginAndShowsTheMessagesByTab() throws Exception {
		YouBikeMainActivity main = startMain();
		main.findViewById(R.id.uprightl).performClick();
		// Row 8 without a session leads to the login screen instead of the log.
		click(main.rFrag.getListView(), 8);
		assertEquals(LoginActivity.class, content(main).getClass());

		login();
		// The added message of type 3 comes first, ahead of the stub's stored messages, giving
		// four rows in all.
		server.addPush(PHONE, 3, "", "", "還車成功");
		main.findViewById(R.id.uprightl).performClick();
		click(main.rFrag.getListView(), 8);
		View v = content(main).getView();
		ListView lv = ((PullToRefreshListView) v.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		waitUntil(() -> rows(lv).size() == 4);
		assertEquals("還車成功", rows(lv).get(0));
		assertEquals("強風特報：河濱場站暫停營運", rows(lv).get(1));

		// tab "news": only n_type 1, highlighted
		touch(v.findViewById(R.id.relativeLayout2));
		assertEquals(2, rows(lv).size());
		// The selected tab gets the light tint and the other turns white.
		assertEquals(Color.WHITE, ((ColorDrawable) v.findViewById(R.id.relativeLayout1).getBackground()).getColor());
		assertEquals(Color.rgb(244, 235, 237), ((ColorDrawable) v.findViewById(R.id.relativeLayout2).getBackground()).getColor());

		// a row opens its link or its news item
		lv.performItemClick(row(lv, "週末騎乘體驗活動開放報名"), 0, 0);
		assertEquals("https://www.example.com/ride-event", shadowOf(main).getNextStartedActivity().getDataString());
		lv.performItemClick(row(lv, "12月份場站維護公告"), 0, 0);
		assertEquals("N20261211001", shadowOf(main).getNextStartedActivity().getStringExtra("nid"));

		// pull to refresh fetches again
		touch(v.findViewById(R.id.relativeLayout1));
		server.addPush(PHONE, 4, "", "", "補扣款完成");
		pull(v.findViewById(R.id.pull_to_refresh_listview));
		waitUntil(() -> rows(lv).size() == 5);
		assertEquals("補扣款完成", rows(lv).get(0));

		// the push switch is stored and re-registers
		waitUntil(() -> server.registrations().size() == 1);
		((CheckBox) v.findViewById(R.id.isPush)).performClick();
		assertEquals(0, main.getSharedPreferences("push", Context.MODE_PRIVATE).getInt("isPush", 1));
		waitUntil(() -> "0".equals(registration().get("isPush").getAsString()));
	}
}
