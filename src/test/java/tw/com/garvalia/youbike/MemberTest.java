/*
 * Drives member flows against the stub server through the main screen's right menu: login with its
 * lockout, logout, the multi-screen registration, a password reset by SMS code, and member data
 * updates. Static helpers open a menu row, type into fields, and read and dismiss the latest
 * message dialog. Many steps swap a server route for one answering null, check the failure dialog
 * and that nothing moved on, then put the saved route back.
 */
package tw.com.garvalia.youbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.stub.StubServer;

/** The right menu's rows all show on this screen size (switchIcon takes a row by its shown position). */
@Config(qualifiers = "w360dp-h640dp")
public class MemberTest extends AppTest {
	/**
	 * The demo member's phone and password, which the stub server accepts and stores for this
	 * member.
	 */
	static final String PHONE = "0912345678", PW = "bike2026ok";

	@Before
	public void reset() {
		// The static field outlives each test in the shared JVM, so it is cleared before every
		// test.
		BaseActivity.backFragment = "";
	}

	/** The main screen once the app login has set the sid. */
	static YouBikeMainActivity main() {
		YouBikeMainActivity main = startMain();
		// The app login runs in the background, so the helper waits until the sid is stored before
		// returning.
		waitUntil(() -> new SessionManager(main).getSID() != null);
		return main;
	}

	/** The main screen, for a test that turns the phone or leaves and comes back, once the app login has set the sid. */
	static ActivityController<YouBikeMainActivity> mainController() {
		// The controller is returned so tests can turn the phone or pause and resume. idle() runs
		// posted start-up work before the wait.
		ActivityController<YouBikeMainActivity> c = Robolectric.buildActivity(YouBikeMainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil(() -> new SessionManager(c.get()).getSID() != null);
		return c;
	}

	static void rightRow(YouBikeMainActivity main, int position) {
		// The right menu is opened first. The row is then clicked by its shown position, passed
		// both as position and as id.
		main.findViewById(R.id.uprightl).performClick();
		ListView lv = right(main);
		lv.performItemClick(lv.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView right(YouBikeMainActivity main) {
		return ((ListFragmentRight) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two)).getListView();
	}


	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Waits for a shown message dialog, returns its message and presses its OK button. */
	static String dialog() {
		// ProgressDialog is itself an AlertDialog, so without that check a loading dialog could be
		// taken as the message.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(d).getMessage().toString();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the recorded dialogs means the next call waits for a new dialog instead of
		// returning this one again.
		ShadowDialog.reset();
		return msg;
	}

	/** Logs the demo member in on the login screen that the content shows. */
	static void logIn(YouBikeMainActivity main) {
		// The content fragment must already be the login screen.
		View v = content(main).getView();
		type(v, R.id.account_text, PHONE);
		type(v, R.id.passwd_text, PW);
		v.findViewById(R.id.accept_btn).performClick();
		assertEquals(main.getString(R.string.login_success), dialog());
	}

	static String rowText(YouBikeMainActivity main, int position) {
		// A row's first text is its label, for example login or logout for row 0.
		return texts(right(main).getChildAt(position)).get(0);
	}

	@Test
	public void loginRefusesMistakesThenLogsIn() {
		YouBikeMainActivity main = main();
		// Row 0 opens login while logged out and logs out while logged in.
		rightRow(main, 0);
		View v = content(main).getView();
		assertTrue(content(main) instanceof LoginActivity);
		v.findViewById(R.id.accept_btn).performClick();
		assertEquals(main.getString(R.string.fill_all), dialog());
		type(v, R.id.account_text, PHONE);
		type(v, R.id.passwd_text, "short");
		v.findViewById(R.id.accept_btn).performClick();
		// A five-character password is refused before anything is sent.
		assertEquals(main.getString(R.string.password_length), dialog());
		type(v, R.id.passwd_text, "wrong2026pw");
		v.findViewById(R.id.accept_btn).performClick();
		// Each wrong password ends the message with the tries left: 9 after the first, then 8 down
		// to 0, ten failures in all. After that even the right password is refused.
		assertEquals(main.getString(R.string.login_fail_bad_info) + 9, dialog());
		for (int left = 8; left >= 0; left--) {
			v.findViewById(R.id.accept_btn).performClick();
			assertEquals(main.getString(R.string.login_fail_bad_info) + left, dialog());
		}
		type(v, R.id.passwd_text, PW);
		v.findViewById(R.id.accept_btn).performClick();
		assertEquals(main.getString(R.string.login_try_too_many_times), dialog());
		v.findViewById(R.id.accept_btn).performClick();
		assertEquals(main.getString(R.string.login_try_too_many_times), dialog());
		assertFalse(new SessionManager(main).isLoggedIn());
		// thirty minutes later
		main.getSharedPreferences("too_many_times", Context.MODE_PRIVATE).edit().putLong("time", System.currentTimeMillis() - 1800000L).commit();

		v.findViewById(R.id.accept_btn).performClick();
		assertEquals(main.getString(R.string.login_success), dialog());
		assertTrue(content(main) instanceof StationListActivity);
		assertEquals(main.getString(R.string.logout), rowText(main, 0));
		SessionManager sm = new SessionManager(main);
		assertEquals(PHONE, sm.getAccount());
		assertEquals(PW, sm.getPasswd());
		// The account and password come back from SessionManager, yet neither appears as plain
		// text in the stored preferences.
		String file = main.getSharedPreferences("YoubikePrefs", Context.MODE_PRIVATE).getAll().toString();
		assertFalse(file.contains(PW));
		assertFalse(file.contains(PHONE));
	}

	@Test
	public void logoutAsksAndLeavesTheCardScreen() {
		// The session is created before the main screen starts, so row 0 reads logout and row 2
		// opens the card list.
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(PHONE, PW);
		YouBikeMainActivity main = main();
		rightRow(main, 2);
		assertTrue(content(main) instanceof CardListActivity);
		// the card list loads: the logout waits for it, as a screen left loading keeps its dialog up
		waitForLoading();
		rightRow(main, 0);
		// Logging out shows two dialogs in turn: the confirmation, then the success message.
		assertEquals(main.getString(R.string.logout_confirm), dialog());
		assertEquals(main.getString(R.string.logout_success), dialog());
		assertFalse(new SessionManager(main).isLoggedIn());
		assertEquals(main.getString(R.string.login), rowText(main, 0));
		assertTrue(content(main) instanceof StationListActivity);
	}

	@Test
	public void registrationRefusesMistakesAndCreatesTheMemberWithItsCard() throws Exception {
		String phone = "0987654321";
		YouBikeMainActivity main = main();
		rightRow(main, 1);
		RegisterLicenseActivity license = startNext(main);
		license.findViewById(R.id.license_accept).performClick();
		RegisterTelActivity tel = startNext(license);
		type(tel.getWindow().getDecorView(), R.id.tel_number, "091234");
		// NextStep is called directly with a null view, as the button would call it.
		tel.NextStep(null);
		assertEquals(tel.getString(R.string.bad_phone), dialog());
		type(tel.getWindow().getDecorView(), R.id.tel_number, phone);
		// the server does not answer: the step says so and goes no further
		StubServer.Route send = server.route("/regist0.php", r -> null);
		tel.NextStep(null);
		assertEquals(tel.getString(R.string.bad_network_fail), dialog());
		assertNull(shadowOf(tel).getNextStartedActivity());
		server.route("/regist0.php", send);
		tel.NextStep(null);
		waitUntil(() -> shadowOf(tel).peekNextStartedActivity() != null);
		RegisterTelComfirmActivity cfm = startNext(tel);
		View cv = cfm.getWindow().getDecorView();
		// lastSms gives the code the stub server sent to that phone.
		type(cv, R.id.code_number, server.lastSms(phone));
		StubServer.Route check = server.route("/regist1.php", r -> null);
		cfm.NextStep(null);
		assertEquals(cfm.getString(R.string.bad_network_fail), dialog());
		assertNull(shadowOf(cfm).getNextStartedActivity());
		server.route("/regist1.php", check);
		// Picks a code that surely differs from the sent one: 111111 if the sent code is 000000,
		// otherwise 000000.
		type(cv, R.id.code_number, "000000".equals(server.lastSms(phone)) ? "111111" : "000000");
		cfm.NextStep(null);
		assertEquals("驗證碼錯誤", dialog());
		type(cv, R.id.code_number, server.lastSms(phone));
		cfm.NextStep(null);
		waitUntil(() -> shadowOf(cfm).peekNextStartedActivity() != null);

		RegisterMemberActivity member = startNext(cfm);
		View f = member.getWindow().getDecorView();
		type(f, R.id.user_name, "陳大文");
		type(f, R.id.email, "rider@bad");
		type(f, R.id.passwd, "newpass2026");
		type(f, R.id.passwd_cfm, "newpass2027");
		// Email and passwords are both wrong here, yet only the email message shows; the password
		// mismatch shows only once the email is fixed.
		member.NextStep(null);
		assertEquals(member.getString(R.string.bad_email), dialog());
		type(f, R.id.email, "rider@example.com");
		member.NextStep(null);
		assertEquals(member.getString(R.string.passwords_dismatch), dialog());
		type(f, R.id.passwd, "short");
		type(f, R.id.passwd_cfm, "short");
		member.NextStep(null);
		assertEquals(member.getString(R.string.password_length), dialog());
		type(f, R.id.passwd, "newpass2026");
		type(f, R.id.passwd_cfm, "newpass2026");
		// With this box ticked, the member saved below has moption "2".
		f.findViewById(R.id.checkBox2).performClick();
		member.NextStep(null);

		RegisterCardSelectActivity select = startNext(member);
		// Card type 4 is the ctyp stored for the new card.
		select.findViewById(R.id.card_type_4).performClick();
		RegisterCardNumberActivity number = startNext(select);
		type(number.getWindow().getDecorView(), R.id.new_card_number, "123456789");
		// Nine digits are refused as too short; the ten-digit number below is accepted.
		number.NextStep(null);
		assertEquals(number.getString(R.string.min_length_ten), dialog());
		type(number.getWindow().getDecorView(), R.id.new_card_number, "4000999888");
		number.NextStep(null);
		assertEquals("會員註冊成功", dialog());
		StubServer.Member m = server.member(phone);
		assertEquals("陳大文", m.cn);
		assertEquals("rider@example.com", m.mail);
		assertEquals("newpass2026", m.passwd);
		assertEquals("2", m.moption);
		assertEquals("4000999888", m.cards.get(0).get("cno").getAsString());
		assertEquals("4", m.cards.get(0).get("ctyp").getAsString());

		CardNewSuccessActivity done = startNext(number);
		// another card needs the member's login, which registration does not make
		done.AddAnotherCard(null);
		assertEquals(done.getString(R.string.auth2_error), dialog());
		waitUntil(() -> shadowOf(done).peekNextStartedActivity() != null);
		assertEquals(CardSelectActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
		// Finishing returns to the main screen with the settings content shown.
		done.FinishCard(null);
		assertEquals(done.getString(R.string.reg_card_success), dialog());
		YouBikeMainActivity next = startNext(done);
		assertTrue(content(next) instanceof ConfigActivity);
	}

	@Test
	public void forgottenPasswordIsChangedWithTheSmsCode() throws Exception {
		YouBikeMainActivity main = main();
		rightRow(main, 0);
		content(main).getView().findViewById(R.id.forget_btn).performClick();
		ForgetPasswdActivity forget = startNext(main);
		// On this screen the code_number field takes the phone number.
		type(forget.getWindow().getDecorView(), R.id.code_number, PHONE);
		// the server does not answer: each step says so and changes nothing
		StubServer.Route send = server.route("/forgot0.php", r -> null);
		forget.findViewById(R.id.next_btn).performClick();
		assertEquals(forget.getString(R.string.bad_network_fail), dialog());
		assertNull(shadowOf(forget).getNextStartedActivity());
		server.route("/forgot0.php", send);
		forget.findViewById(R.id.next_btn).performClick();
		waitUntil(() -> shadowOf(forget).peekNextStartedActivity() != null);
		ForgetPasswdCmfActivity cmf = startNext(forget);
		View f = cmf.getWindow().getDecorView();
		type(f, R.id.code_number, server.lastSms(PHONE));
		type(f, R.id.passwd, "fresh2026pw");
		type(f, R.id.passwd_cfm, "fresh2026pw");
		StubServer.Route update = server.route("/forgot1.php", r -> null);
		cmf.FinishUpdate(null);
		// A failed update leaves the stored password as it was.
		assertEquals(cmf.getString(R.string.update_fail), dialog());
		assertNull(shadowOf(cmf).getNextStartedActivity());
		assertEquals(PW, server.member(PHONE).passwd);
		server.route("/forgot1.php", update);
		// The passwords are checked again once the server answers, and a mismatch stops the
		// update.
		type(f, R.id.passwd_cfm, "fresh2026px");
		cmf.FinishUpdate(null);
		assertEquals(cmf.getString(R.string.passwords_dismatch), dialog());
		type(f, R.id.passwd_cfm, "fresh2026pw");
		cmf.FinishUpdate(null);
		assertEquals(cmf.getString(R.string.password_update), dialog());
		assertEquals(YouBikeMainActivity.class.getName(), shadowOf(cmf).getNextStartedActivity().getComponent().getClassName());

		SessionManager sm = new SessionManager(main);
		sm.createLoginSession(PHONE, PW);
		// Only the new password now gets a member token.
		assertNull(sm.auth2());
		sm.createLoginSession(PHONE, "fresh2026pw");
		assertNotNull(sm.auth2());
	}

	@Test
	public void memberDataThatIsNotSavedSaysSoAndKeepsTheLogin() {
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(PHONE, PW);
		YouBikeMainActivity main = main();
		// Row 7 opens the member data.
		rightRow(main, 7);
		View f = content(main).getView();
		waitUntil(() -> texts(f).contains("demo.rider@example.com"));
		// The email shows first; the loading dialog must also be gone before typing.
		waitForLoading();
		type(f, R.id.user_name, "王大明");
		// the member's login is refused (its password changed on another phone)
		StubServer.Route auth = server.route("/auth2.php", r -> "[{\"retCode\":0,\"retVal\":\"帳號或密碼錯誤\"}]");
		f.findViewById(R.id.update_member).performClick();
		assertEquals("網路或認證錯誤", dialog());
		server.route("/auth2.php", auth);
		server.route("/updmem2.php", r -> null);
		f.findViewById(R.id.update_member).performClick();
		assertEquals(main.getString(R.string.update_fail), dialog());
		assertTrue(new SessionManager(main).isLoggedIn());
		assertTrue(content(main) instanceof UpdateMemberActivity);
		assertEquals("王小明", server.member(PHONE).cn);
	}

	@Test
	public void memberDataIsSavedWhileThePhoneIsTurned() {
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(PHONE, PW);
		ActivityController<YouBikeMainActivity> c = mainController();
		rightRow(c.get(), 7);
		View f = content(c.get()).getView();
		waitUntil(() -> texts(f).contains("demo.rider@example.com"));
		waitForLoading();
		type(f, R.id.user_name, "王大明");
		// The save request is held while the activity is recreated. Releasing it then must still
		// store the new name.
		server.hold("/updmem2.php");
		f.findViewById(R.id.update_member).performClick();
		turn(c);
		server.open();
		waitForQueuedTasks();
		assertEquals("王大明", server.member(PHONE).cn);
	}

	@Test
	public void memberDataAsksForTheLoginThenShowsAndSavesTheData() {
		YouBikeMainActivity main = main();
		rightRow(main, 7);
		// Not logged in, row 7 shows the login screen first; after login the member data screen
		// follows directly.
		logIn(main);
		assertTrue(content(main) instanceof UpdateMemberActivity);
		View f = content(main).getView();
		waitUntil(() -> texts(f).contains("demo.rider@example.com"));
		assertTrue(texts(f).contains("王小明"));
		// The three boxes start from the member's stored options.
		assertTrue(((CheckBox) f.findViewById(R.id.checkBox1)).isChecked());
		assertFalse(((CheckBox) f.findViewById(R.id.checkBox2)).isChecked());
		assertTrue(((CheckBox) f.findViewById(R.id.checkBox3)).isChecked());

		// A bad email is refused first; a blank name then gives the name-and-email message.
		type(f, R.id.email, "not-a-mail");
		f.findViewById(R.id.update_member).performClick();
		assertEquals(main.getString(R.string.bad_email), dialog());
		type(f, R.id.user_name, "");
		f.findViewById(R.id.update_member).performClick();
		assertEquals(main.getString(R.string.need_name_email), dialog());
		type(f, R.id.user_name, "王大明");
		type(f, R.id.email, "new.rider@example.com");
		// Unticking box 3 leaves moption "1". A successful save also logs the member out and
		// returns to the login screen.
		f.findViewById(R.id.checkBox3).performClick();
		f.findViewById(R.id.update_member).performClick();
		assertEquals("會員資料已更新" + main.getString(R.string.and_logout), dialog());
		StubServer.Member m = server.member(PHONE);
		assertEquals("王大明", m.cn);
		assertEquals("new.rider@example.com", m.mail);
		assertEquals("1", m.moption);
		assertFalse(new SessionManager(main).isLoggedIn());
		assertTrue(content(main) instanceof LoginActivity);
		assertEquals(main.getString(R.string.login), rowText(main, 0));
	}
}
