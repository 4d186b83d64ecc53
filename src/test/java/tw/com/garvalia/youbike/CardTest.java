package tw.com.garvalia.youbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.garvalia.youbike.MemberTest.*;

import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.stub.StubServer;

@Config(qualifiers = "w360dp-h640dp")
public class CardTest extends AppTest {
	@Before
	public void reset() {
		BaseActivity.backFragment = "";
	}

	private static YouBikeMainActivity loggedIn(String phone, String pw) {
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(phone, pw);
		return main();
	}

	/** The list of the content fragment once it shows the given number of rows. */
	private static ListView list(YouBikeMainActivity main, int rows) {
		waitUntil(() -> content(main) instanceof ListFragment && ((ListFragment) content(main)).getListView().getChildCount() == rows);
		return ((ListFragment) content(main)).getListView();
	}


	@Test
	public void cardListAsksForTheLoginThenShowsTheCards() {
		YouBikeMainActivity main = main();
		rightRow(main, 2);
		assertTrue(content(main) instanceof LoginActivity);
		logIn(main);
		ListView lv = list(main, 3);
		assertTrue(content(main) instanceof CardListActivity);
		assertEquals(main.getString(R.string.add_new_card), texts(lv.getChildAt(0)).get(0));
		assertEquals("0123456789", texts(lv.getChildAt(1)).get(0));
		assertEquals("4000123456", texts(lv.getChildAt(2)).get(0));
		assertEquals(R.drawable.card_d, shadowOf(((ImageView) lv.getChildAt(2).findViewById(R.id.card_image)).getDrawable()).getCreatedFromResId());
		assertTrue(texts(content(main).getView()).get(0).startsWith(main.getString(R.string.update_time)));
	}

	@Test
	public void addCardRefusesShortNumbersThenBindsIt() throws Exception {
		YouBikeMainActivity main = loggedIn(PHONE, PW);
		rightRow(main, 2);
		click(list(main, 3), 0);
		CardSelectActivity select = startNext(main);
		select.findViewById(R.id.card_type_4).performClick();
		CardNumberActivity number = startNext(select);
		number.NextStep(null);
		assertEquals(number.getString(R.string.fill_all), dialog());
		type(number.getWindow().getDecorView(), R.id.new_card_number, "400099");
		number.NextStep(null);
		assertEquals(number.getString(R.string.min_length_ten), dialog());
		type(number.getWindow().getDecorView(), R.id.new_card_number, "4000777666");
		number.NextStep(null);
		assertEquals("卡片綁定成功", dialog());
		CardNewSuccessActivity done = startNext(number);
		done.AddAnotherCard(null);
		waitUntil(() -> shadowOf(done).peekNextStartedActivity() != null);
		assertEquals(CardSelectActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

		rightRow(main, 2);
		ListView lv = list(main, 4);
		assertEquals("4000777666", texts(lv.getChildAt(3)).get(0));
	}

	@Test
	public void aSixthCardIsRefused() throws Exception {
		YouBikeMainActivity main = loggedIn("0922555555", "five2026cards");
		rightRow(main, 2);
		click(list(main, 6), 0);
		assertEquals(main.getString(R.string.max_card), dialog());
		assertNull(shadowOf(main).getNextStartedActivity());

		CardNewSuccessActivity done = org.robolectric.Robolectric.buildActivity(CardNewSuccessActivity.class).setup().get();
		done.AddAnotherCard(null);
		assertEquals(main.getString(R.string.max_card), dialog());
		assertNull(shadowOf(done).getNextStartedActivity());
	}

	@Test
	public void aCardRowAsksAndDeletesTheCard() {
		YouBikeMainActivity main = loggedIn(PHONE, PW);
		rightRow(main, 2);
		click(list(main, 3), 1);
		assertEquals(main.getString(R.string.delete_comfirm), dialog());
		assertEquals("卡片已刪除", dialog());
		ListView lv = list(main, 2);
		assertEquals("4000123456", texts(lv.getChildAt(1)).get(0));
		assertEquals(1, server.member(PHONE).cards.size());
	}

	@Test
	public void recordsAskForTheLoginThenShowTheLastRidesOfACardAndDeleteIt() throws Exception {
		YouBikeMainActivity main = main();
		rightRow(main, 3);
		logIn(main);
		list(main, 3);
		assertTrue(content(main) instanceof CardListActivity); // after the login: card manage
		rightRow(main, 3);
		ListView cards = list(main, 2);
		assertTrue(content(main) instanceof CardRecordActivity);
		click(cards, 0);
		CardLogActivity log = startNext(main);
		waitUntil(() -> ((ListView) log.findViewById(R.id.listView1)).getChildCount() > 0);
		assertTrue(texts(log.findViewById(R.id.card_cno)).contains("0123456789"));
		ListView rides = (ListView) log.findViewById(R.id.listView1);
		assertEquals(6, rides.getAdapter().getCount());
		// the ride still out shows its rent side only; the next is a returned one
		assertEquals(List.of("借車", "台北市政府  2026/12/12 17:30:10", "還車", "車號", "使用時間", "金額", "扣款"), texts(rides.getAdapter().getView(0, null, rides)));
		List<String> ride = texts(rides.getAdapter().getView(1, null, rides));
		assertTrue(ride.containsAll(List.of("捷運忠孝復興站(2號出口)  2026/12/10 18:20:11", "捷運市政府站(3號出口)  2026/12/10 18:44:30",
				"B10422", "24分19秒", "10元", log.getString(R.string.suc))));
		assertTrue(texts(rides.getAdapter().getView(3, null, rides)).containsAll(List.of("1小時35分25秒", "40元", log.getString(R.string.failed))));

		// a delete that goes unanswered, then one whose login is refused (its password changed on another phone): both say so and keep the card
		waitForLoading();
		StubServer.Route delete = server.route("/delcard2.php", r -> null);
		log.findViewById(R.id.delete_btn).performClick();
		assertEquals(log.getString(R.string.delete_comfirm), dialog());
		assertEquals(log.getString(R.string.bad_network_fail), dialog());
		server.route("/delcard2.php", delete);
		StubServer.Route auth = server.route("/auth2.php", r -> "[{\"retCode\":0,\"retVal\":\"帳號或密碼錯誤\"}]");
		log.findViewById(R.id.delete_btn).performClick();
		assertEquals(log.getString(R.string.delete_comfirm), dialog());
		assertEquals(log.getString(R.string.auth2_error), dialog());
		assertFalse(log.isFinishing());
		assertEquals(2, server.member(PHONE).cards.size());
		server.route("/auth2.php", auth);

		log.findViewById(R.id.delete_btn).performClick();
		assertEquals(log.getString(R.string.delete_comfirm), dialog());
		assertEquals("卡片已刪除", dialog());
		assertTrue(log.isFinishing());
		assertEquals(1, server.member(PHONE).cards.size());
	}

	@Test
	public void recordsShowNoCardOnceTheLastIsDeleted() throws Exception {
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(PHONE, PW);
		ActivityController<YouBikeMainActivity> c = mainController();
		YouBikeMainActivity main = c.get();
		rightRow(main, 3);
		for (int left = 1; left >= 0; left--) {
			click(list(main, left + 1), 0);
			c.pause(); // the ride log covers the main screen until it is deleted
			CardLogActivity log = startNext(main);
			waitForLoading();
			log.findViewById(R.id.delete_btn).performClick();
			assertEquals(log.getString(R.string.delete_comfirm), dialog());
			assertEquals("卡片已刪除", dialog());
			assertTrue(log.isFinishing());
			c.resume();
			waitForLoading();
		}
		assertEquals(0, ((ListFragment) content(main)).getListAdapter().getCount());
		assertEquals(0, list(main, 0).getChildCount());
		assertFalse(ShadowToast.showedToast(main.getString(R.string.update_fail)));
	}

	@Test
	public void cardScreensThatThePhoneTurnsAwayFromEndQuietly() throws Exception {
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(PHONE, PW);
		StubServer.Route refused = r -> "[{\"retCode\":0,\"retVal\":\"帳號或密碼錯誤\"}]";
		// records: the member's login is refused after the phone has turned
		ActivityController<YouBikeMainActivity> c = mainController();
		StubServer.Route auth = server.route("/auth2.php", refused);
		server.hold("/auth2.php");
		rightRow(c.get(), 3);
		turn(c);
		server.open();
		waitForQueuedTasks();
		assertTrue(ShadowToast.showedToast(c.get().getString(R.string.auth2_error)));

		// card manage: the same at a delete
		server.route("/auth2.php", auth);
		c = mainController();
		rightRow(c.get(), 2);
		ListView lv = list(c.get(), 3);
		waitForLoading();
		server.route("/auth2.php", refused);
		server.hold("/auth2.php");
		click(lv, 1);
		assertEquals(c.get().getString(R.string.delete_comfirm), dialog());
		turn(c);
		server.open();
		waitForQueuedTasks();
		assertEquals(2, server.member(PHONE).cards.size());

		// card manage: a delete done after the phone has turned
		server.route("/auth2.php", auth);
		c = mainController();
		rightRow(c.get(), 2);
		lv = list(c.get(), 3);
		waitForLoading();
		server.hold("/delcard2.php");
		click(lv, 1);
		assertEquals(c.get().getString(R.string.delete_comfirm), dialog());
		turn(c);
		server.open();
		waitForQueuedTasks();
		assertEquals(1, server.member(PHONE).cards.size());
	}
}
