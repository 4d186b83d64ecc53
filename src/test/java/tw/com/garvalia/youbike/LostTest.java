/*
 * Covers two list screens opened from the right menu. One lists lost items filtered by a region
 * spinner and a class spinner; the other lists found bikes filtered by typed text, and tapping a
 * bike offers a phone call. In each, an offline pull must end with the failure toast, and a later
 * pull must show data the stub server now routes differently.
 */
package tw.com.garvalia.youbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The tall screen lays out every row, and getChildAt returns only rows that are laid out.
 */
@Config(qualifiers = "w360dp-h2000dp") // all rows in view
public class LostTest extends AppTest {
	/**
	 * Clicks a right-menu row by its position, which also serves as the id.
	 * executePendingTransactions commits the fragment swap at once without running the looper, so
	 * the new fragment's posted work waits for the test's own waits. In these tests row 5 opens
	 * the lost items and row 6 the found bikes.
	 */
	private static ListFragment openRight(YouBikeMainActivity main, int row) {
		ListView menu = main.rFrag.getListView();
		menu.performItemClick(menu.getChildAt(row), row, row);
		main.getSupportFragmentManager().executePendingTransactions(); // the looper stays as it is
		return (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}


	/** Offline, a pull ends with the toast; then back online. */
	private static void pullOffline(ListFragment list) {
		// offline() and online() come from the base class. The wait needs both the toast text and
		// the refresh to be over, so the next pull cannot overlap this one.
		PullToRefreshListView ptr = (PullToRefreshListView) list.getView().findViewById(R.id.pull_to_refresh_listview);
		offline();
		pull(ptr);
		waitUntil(() -> "網路連線失敗，請檢查網路設定".equals(ShadowToast.getTextOfLatestToast()) && !ptr.isRefreshing());
		online();
	}

	private static void select(Spinner s, int position) {
		// idle() then runs the selection listener, so the list can reload before the caller starts
		// waiting.
		s.setSelection(position, false); // as the drop-down does; Robolectric calls the listener once more for setSelection(int)
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lostItemsByRegionAndClass() {
		YouBikeMainActivity main = startMain();
		ListFragment lost = openRight(main, 5);
		Spinner region = (Spinner) lost.getView().findViewById(R.id.button1);
		Spinner cls = (Spinner) lost.getView().findViewById(R.id.button2);
		long t = SystemClock.uptimeMillis();
		// A touch on the region spinner before the data arrives gives the still-downloading toast.
		region.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("資料下載中，請稍候", ShadowToast.getTextOfLatestToast());

		// Each item shows three lines, so 15 texts means five items; the class spinner ends up
		// with six entries.
		waitUntil(() -> texts(lost.getListView()).size() == 15 && cls.getCount() == 6);
		assertEquals(2, region.getCount());
		assertTrue(texts(lost.getListView()).containsAll(Arrays.asList("物品：學生證", "拾獲地點：捷運市政府站(3號出口)", "拾獲日期：2026/12/11")));

		select(cls, 2); // 錢包
		// Class 2 leaves exactly one item, which is three texts.
		waitUntil(() -> texts(lost.getListView()).equals(Arrays.asList("物品：黑色短夾", "拾獲地點：大安森林公園", "拾獲日期：2026/12/10")));
		select(region, 1); // 台中市, still 錢包
		// The second region, with the class unchanged, also leaves a single item, so three texts.
		waitUntil(() -> texts(lost.getListView()).contains("物品：零錢包"));
		assertEquals(3, texts(lost.getListView()).size());

		pullOffline(lost);
		// The new Taichung data holds one item with classid 2. It matches the class still
		// selected, so the next pull must show it.
		server.route("/json_new/taichung/lostdata.json", r -> JsonParser.parseString(
				"{\"data\":[{\"classid\":\"2\",\"lostitem\":\"皮夾\",\"pickplace\":\"台中公園\",\"pickdate\":\"2026/12/20\"}]}"));
		pull(lost.getView().findViewById(R.id.pull_to_refresh_listview));
		waitUntil(() -> texts(lost.getListView()).contains("物品：皮夾"));
	}

	@Test
	public void foundBikesFilteredByNumberAndDialled() {
		YouBikeMainActivity main = startMain();
		ListFragment find = openRight(main, 6);
		// Two lines per bike, so 8 texts means four bikes.
		waitUntil(() -> texts(find.getListView()).size() == 8);
		assertTrue(texts(find.getListView()).containsAll(Arrays.asList("車號:B10422", "回報電話:02-0000-1003")));

		((EditText) find.getView().findViewById(R.id.lost_search)).setText("a0");
		shadowOf(Looper.getMainLooper()).idle();
		List<String> t = texts(find.getListView());
		// "a0" keeps A01234 and A05678, so the filter here matches whatever the letter case.
		assertEquals(Arrays.asList("車號:A01234", "回報電話:02-0000-1001", "車號:A05678", "回報電話:02-0000-1002"), t);

		// Child 1 is the first matching bike, so child 2 is A05678.
		find.getListView().getChildAt(2).performClick(); // 0 is the pull header
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否撥打電話通報找到Youbike A05678", shadowOf(ask).getMessage().toString());
		// The positive button starts ACTION_CALL with the bike's report number as a tel: URI.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02-0000-1002", call.getDataString());

		((EditText) find.getView().findViewById(R.id.lost_search)).setText("");
		pullOffline(find);
		// This data maps one bike number to its phone, so the refreshed list holds exactly two
		// texts.
		server.route("/json_new/lostbike.json", r -> JsonParser.parseString("{\"data\":{\"D77777\":\"07-0000-3001\"}}"));
		pull(find.getView().findViewById(R.id.pull_to_refresh_listview));
		waitUntil(() -> texts(find.getListView()).equals(Arrays.asList("車號:D77777", "回報電話:07-0000-3001")));

		// a first download that fails shows an empty list
		server.route("/json_new/lostbike.json", r -> null);
		ListFragment failed = openRight(main, 6);
		waitUntil(() -> failed.getListAdapter() != null);
		assertEquals(0, failed.getListAdapter().getCount());
	}
}
