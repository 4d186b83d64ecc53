/*
 * Opens the stores screen from row 3 of the left menu and checks it against the server's stores
 * for both cities. It covers the listed texts, a phone tap that starts one call, a store that
 * opens the map centred on it, and the stored copy with its sync time when offline. openStores
 * waits for the static city list first, because the menu is clicked by row index.
 */
package tw.com.garvalia.youbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonParser;

import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.stub.StubCrypto;

@Config(qualifiers = "w360dp-h2000dp") // all stores in view
public class StoreTest extends AppTest {
	private static ListFragment openStores(YouBikeMainActivity main) {
		// city_list is static and is set once the cities arrive; the menu is touched only after
		// that.
		waitUntil(() -> YouBikeMainActivity.city_list != null);
		ListView menu = main.lFrag.getListView();
		// performItemClick takes the row view, its position and its id; here row 3 opens the
		// stores.
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		return (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void storesOfEveryCityAndTheirPhoneDials() {
		YouBikeMainActivity main = startMain();
		ListFragment stores = openStores(main);
		waitUntil(() -> stores.getListView().getChildCount() == 5);
		List<String> t = texts(stores.getView());
		assertTrue(t.containsAll(List.of("捷運市政府站服務中心", "台北市大安區新生南路二段1號", "週一至週五 10:00-17:00",
				"02-0000-1003(服務台)", "逢甲大學服務站", "04-0000-2002")));
		// The stores' English names are not shown.
		assertFalse(t.contains("City Hall Station Service Center"));

		long now = SystemClock.uptimeMillis();
		// Row 2 shows 02-0000-1003(服務台), and the number dialled drops the bracketed part:
		// tel:02-0000-1003.
		View tel = stores.getListView().getChildAt(2).findViewById(R.id.store_tel);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) // one tap
			tel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02-0000-1003", call.getDataString());
		assertNull(shadowOf(main).getNextStartedActivity()); // one call
	}

	@Test
	public void aStoreOpensTheMapCentredOnIt() throws Exception {
		YouBikeMainActivity main = startMain();
		ListFragment stores = openStores(main);
		waitUntil(() -> stores.getListView().getChildCount() == 5);
		// the map's stores include one without a phone number
		server.route("/json_new/taichung/center.json", r -> JsonParser.parseString(new String(Files.readAllBytes(
				new File(StubCrypto.DATA, "json_new/taichung/center.json").toPath()), StandardCharsets.UTF_8).replace("\n]}",
				",{\"id\": 9, \"title\": \"台中公園服務站\", \"tel\": \"\", \"address\": \"台中市北區公園路37號\", \"remark\": \"%E6%AF%8F%E6%97%A5+08%3A00-20%3A00\", \"lat\": \"24.1450000\", \"lng\": \"120.6840000\", \"eng\": 0}\n]}")));
		// Row 4 is 逢甲大學服務站, which becomes the map's title.
		stores.getListView().getChildAt(4).performClick();
		StoreMapActivity map = startNext(main);
		View root = map.findViewById(android.R.id.content);
		// The map's texts appear after loading, so they are waited for; the first line gives the
		// centre, zoom 13.0 and the current-location control.
		waitUntil(() -> texts(root).containsAll(List.of("地圖中心 24.17900, 120.64600　縮放 13.0　顯示目前位置",
				"捷運市政府站服務中心", "台中車站服務中心", "台中市西屯區文華路100號",
				"營業時間：週一至週六 10:00-19:00", "聯絡電話：04-0000-2002")));
		assertEquals("逢甲大學服務站", map.getTitle());
		ArrayList<View> row = new ArrayList<View>();
		root.findViewsWithText(row, "台中公園服務站", View.FIND_VIEWS_WITH_TEXT);
		row.get(0).performClick();
		// An empty tel still shows its label, with nothing after it.
		assertTrue(texts(root).containsAll(List.of("台中市北區公園路37號", "聯絡電話：")));
	}

	@Test
	public void offlineTheStoredStoresShowWithTheirSyncTime() throws Exception {
		server.route("/get_gwjs2.php", r -> null); // stations never synced: only the store time is set
		YouBikeMainActivity main = startMain();
		ListFragment stores = openStores(main);
		waitUntil(() -> stores.getListView().getChildCount() == 5 && !new SessionManager(main).getStoreTime().isEmpty()); // stored after the rows show
		String synced = new SessionManager(main).getStoreTime() + " 更新";

		// Offline, the reopened screen shows the failure toast yet lists the five stored stores
		// under the time they were saved.
		offline();
		ListFragment saved = openStores(main);
		assertEquals("網路連線失敗，請檢查網路設定", ShadowToast.getTextOfLatestToast());
		assertEquals(synced, ((TextView) saved.getView().findViewById(R.id.refresh_time)).getText().toString());
		assertEquals(5, saved.getListView().getAdapter().getCount());

		// The map opened from the stored list also shows the saved sync time.
		saved.getListView().getChildAt(0).performClick();
		StoreMapActivity map = startNext(main);
		View root = map.findViewById(android.R.id.content);
		waitUntil(() -> texts(root).contains("逢甲大學服務站")); // the map shows after a second
		assertTrue(texts(root).contains(synced));
	}
}
