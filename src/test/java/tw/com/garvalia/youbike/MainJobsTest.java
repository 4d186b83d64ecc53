package tw.com.garvalia.youbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import java.io.File;
import java.io.FileWriter;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tw.com.garvalia.youbike.lib.SessionManager;

/** The main screen's own server jobs: app login, city list, version check, crash report. */
public class MainJobsTest extends AppTest {
	/**
	 * These fields are static and outlive each test's activity. Clearing them stops one test's
	 * city list or version notice from hiding the next test's.
	 */
	@Before
	public void reset() {
		YouBikeMainActivity.city_list = null;
		YouBikeMainActivity.notified = false;
	}

	/** Waits until the main screen's own threads (push registration, version check, log send) have ended. */
	private static void waitForMainThreads() {
		// Only threads whose class is declared inside YouBikeMainActivity count. Plain Thread
		// objects started elsewhere do not.
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getEnclosingClass() == YouBikeMainActivity.class));
	}

	/**
	 * ShadowDialog keeps every shown dialog, so an offer shown twice is counted twice.
	 */
	private static AlertDialog[] dialogsSaying(String message) {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).toArray(AlertDialog[]::new);
	}

	@Test
	public void appLoginStoresTheSidOnlyForTheRightAccount() {
		SessionManager sm = new SessionManager(RuntimeEnvironment.getApplication());
		ActivityController<YouBikeMainActivity> c = Robolectric.buildActivity(YouBikeMainActivity.class).create();
		// Set after create and before start, so the app login runs for an account that does not
		// match. No sid may be stored.
		YouBikeMainActivity.account2 = "nobody";
		c.start().resume().visible();
		waitForQueuedTasks();
		assertNull(sm.getSID());

		startMain();
		waitUntil(() -> sm.getSID() != null);
		// the server knows the sid: a member login with it gets a token
		sm.createLoginSession("0912345678", "bike2026ok");
		assertNotNull(sm.auth2());
	}

	@Test
	public void cityListComesFromTheServer() throws Exception {
		startMain();
		waitUntil(() -> YouBikeMainActivity.city_list != null);
		assertEquals(2, YouBikeMainActivity.city_list.length());
		assertEquals("taipei", YouBikeMainActivity.city_list.getJSONObject(0).getString("loc"));
		assertEquals("台中市", YouBikeMainActivity.city_list.getJSONObject(1).getString("city"));
	}

	@Test
	public void versionCheckOffersTheStoreOnlyForANewerVersion() {
		String offer = "有新版本，請至Play Store 更新";
		startMain();
		waitForMainThreads();
		// With the stub's own version, no offer shows.
		assertEquals(0, dialogsSaying(offer).length);

		// Cleared again so that the second start checks the version anew.
		YouBikeMainActivity.notified = false;
		server.setAppVersion("2.2.0");
		YouBikeMainActivity main = startMain();
		waitUntil(() -> dialogsSaying(offer).length == 1);
		dialogsSaying(offer)[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=tw.com.garvalia.youbike", store.getDataString());
	}

	/** Refuses System.exit while the app's crash handler runs, so the test JVM lives on. */
	private static class NoExit extends SecurityManager {
		/**
		 * Written on the crashing thread and read by the test thread.
		 */
		volatile Integer status;

		/**
		 * Both permission checks allow everything, so installing the manager and ordinary work go
		 * on. Only exit is refused.
		 */
		@Override
		public void checkPermission(Permission p) {
		}

		@Override
		public void checkPermission(Permission p, Object context) {
		}

		@Override
		public void checkExit(int s) {
			status = s;
			// Throwing stops the exit, and the status it asked for stays for the assertion.
			throw new SecurityException("exit refused in the test");
		}
	}

	private static File[] crashLogs() {
		// The app's crash files: err_log_, fourteen digits, .rlog.
		return RuntimeEnvironment.getApplication().getFilesDir().listFiles((d, n) -> n.matches("err_log_\\d{14}\\.rlog"));
	}

	@Test
	public void crashIsLoggedSentAndTheAppExits() throws Exception {
		startMain();
		NoExit noExit = new NoExit();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(noExit);
		try {
			// The uncaught exception reaches the app's default handler, which logs it and exits
			// with status 1.
			Thread crash = new Thread(() -> {
				throw new IllegalStateException("測試閃退");
			});
			crash.start();
			crash.join();
		} finally {
			// Restored in finally, so a failed assertion does not leave later tests under the
			// refusing manager.
			System.setSecurityManager(before);
		}
		assertEquals(Integer.valueOf(1), noExit.status);
		// the app waits a second for the upload; on a busy machine it may come later
		waitUntil(() -> server.logs().size() == 1 && crashLogs().length == 0);
		String log = server.logs().get(0);
		assertTrue(log, log.contains("IllegalStateException: 測試閃退") && log.contains("logcat stand-in"));
	}

	@Test
	public void crashLogIsOfferedAtTheNextStartAndKeptUntilSent() throws Exception {
		File left = new File(RuntimeEnvironment.getApplication().getFilesDir(), "err_log_20261201083000.rlog");
		try (FileWriter w = new FileWriter(left)) {
			w.write("java.lang.IllegalStateException: 上次閃退\n");
		}
		// Kept so the second start can use the stub server again.
		String serverUrl = System.getProperty("youbike.server");
		System.setProperty("youbike.server", "http://127.0.0.1:1"); // nothing listens: the send fails
		startMain();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForMainThreads(); // the failed send has ended
		assertTrue(left.exists());

		// With the server back, the file kept from the failed send is offered again.
		System.setProperty("youbike.server", serverUrl);
		startMain();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("上次閃退回報", shadowOf(offer).getTitle().toString());
		((EditText) shadowOf(offer).getView()).setText("查詢站點時閃退");
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The file goes only after the send succeeds.
		waitUntil(() -> server.logs().size() == 1 && !left.exists());
		// the user's words go with the log
		assertTrue(server.logs().get(0).startsWith("查詢站點時閃退\n") && server.logs().get(0).contains("上次閃退\n"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi") // the push log's row of the right menu in view
	public void pushLogTapOpensThePushLogOnceAndACancelledCrashLogIsNotSent() throws Exception {
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("0912345678", "bike2026ok");
		File left = new File(RuntimeEnvironment.getApplication().getFilesDir(), "err_log_20261201083000.rlog");
		try (FileWriter w = new FileWriter(left)) {
			w.write("java.lang.IllegalStateException: 上次閃退\n");
		}
		// the notification of a push that is no news item opens the main screen so
		Intent tap = new Intent(RuntimeEnvironment.getApplication(), YouBikeMainActivity.class).putExtra("nid", "-1").putExtra("link", "");
		ActivityController<YouBikeMainActivity> c = Robolectric.buildActivity(YouBikeMainActivity.class, tap).setup();
		waitUntil(() -> content(c.get()) instanceof PushLogActivity);
		waitForMainThreads();
		waitForLoading();
		Fragment log = content(c.get());

		// back to the app later: the push log stays as it is, and the crash log is offered
		c.pause().resume();
		waitForMainThreads();
		assertSame(log, content(c.get()));
		AlertDialog offer = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& "上次閃退回報".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).findFirst().get();
		// Cancelling removes the file without sending it.
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForMainThreads();
		assertTrue(server.logs().isEmpty());
		assertFalse(left.exists());
	}
}
