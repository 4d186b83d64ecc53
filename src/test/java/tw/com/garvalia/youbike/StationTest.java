/*
 * Drives the station screens against the test server's twelve stations, with the device placed by
 * here() at 25.0330, 121.5654. It covers the list sorted by distance and stored in the database,
 * pull and timed refreshes, failing and offline fetches, search, favourites, the map, the detail
 * and direction screens, the splash's refresh and the prompt when location is off. Helpers read
 * the visible rows with their texts and icons, count stored stations, and walk a view tree for
 * views tagged with a Marker. Most tests start from stations(); one builds its activity itself so
 * it can pause and resume it.
 */
package tw.com.garvalia.youbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonParser;

import tw.com.garvalia.youbike.lib.DBHelper;
import tw.com.garvalia.youbike.lib.LocationHelper;
import tw.com.garvalia.youbike.lib.SessionManager;

/** Stations: list, refresh, search, favourites, map, detail, directions, the splash refresh, the location prompt. */
@Config(qualifiers = "w360dp-h2400dp")
public class StationTest extends AppTest {
	/**
	 * Kept so that a test can replace the last known fix or switch providers off after here() has
	 * set them up.
	 */
	private LocationManager lm;

	@Before
	public void here() {
		// The field is static and outlives a single test, so it is cleared here.
		LocationHelper.location = null;
		lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.0330);
		here.setLongitude(121.5654);
		here.setTime(System.currentTimeMillis());
		// Only GPS gets a fix, so LocationClient.getLastLocation returns this one, as the network
		// provider has none.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** The main screen once its station list has come in. */
	private static YouBikeMainActivity stations() {
		YouBikeMainActivity main = startMain();
		// The fetch runs in the background, so the screen is used only once at least one station
		// row has been laid out.
		waitUntil(() -> rows(main).size() > 0);
		return main;
	}

	/** The shown station rows (the ad row left out). */
	private static List<View> rows(YouBikeMainActivity main) {
		// Only laid-out children are read, so rows outside the screen would be missed; the class's
		// h2400dp qualifier keeps all twelve on screen.
		ListView lv = ((PullToRefreshListView) main.findViewById(R.id.station_listview)).getRefreshableView();
		List<View> out = new ArrayList<View>();
		// Skipping rows without a station_name view keeps index 0 on the nearest station.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).findViewById(R.id.station_name) != null)
				out.add(lv.getChildAt(i));
		return out;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static List<String> names(YouBikeMainActivity main) {
		List<String> out = new ArrayList<String>();
		for (View r : rows(main))
			out.add(text(r, R.id.station_name));
		return out;
	}

	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.station_status)).getDrawable()).getCreatedFromResId();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int stored(Context c) {
		// The tests wait for this count to reach 12, so an empty filter is taken as every stored
		// station.
		return new DBHelper(c).getAllStation("").size();
	}

	/** The map stand-in's marker rows under a view. */
	private static List<Marker> markers(View v) {
		List<Marker> out = new ArrayList<Marker>();
		// Depth-first, so a marker is found however deeply the map's views nest it, in child
		// order.
		if (v.getTag() instanceof Marker)
			out.add((Marker) v.getTag());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(markers(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	private static View markerRow(View v, String title) {
		// Returns the first match in depth-first order, or null when no tagged view has that
		// title.
		if (v.getTag() instanceof Marker && ((Marker) v.getTag()).getTitle().equals(title))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = markerRow(((ViewGroup) v).getChildAt(i), title);
				if (r != null)
					return r;
			}
		return null;
	}


	@Test
	public void listShowsServerStationsNearestFirstAndStoresThem() {
		YouBikeMainActivity main = stations();
		List<View> rows = rows(main);
		assertEquals(12, rows.size());
		View first = rows.get(0);
		assertEquals("信義廣場(台北101)", text(first, R.id.station_name));
		assertEquals("市府路/信義路五段(東北側)", text(first, R.id.station_address));
		assertEquals("37", text(first, R.id.rentable));
		assertEquals("41", text(first, R.id.parkable));
		// 33 m follows from the points on the direction screen: 25.0330, 121.5654 to 25.03325,
		// 121.56522 is 0.00025° of latitude (about 28 m) and 0.00018° of longitude (about 18 m at
		// 25°N), and √(28²+18²) ≈ 33.
		assertEquals("33公尺", text(first, R.id.distance));
		assertEquals("步行1分", text(first, R.id.walk_time));
		// The update time depends on the clock, so only its HH:MM form is checked.
		assertTrue(text(first, R.id.update_time).matches("\\d\\d:\\d\\d 更新"));
		assertEquals(R.drawable.bike_regular, icon(first));
		assertEquals("世貿二館", text(rows.get(1), R.id.station_name));
		assertEquals("臺灣科技大學", text(rows.get(11), R.id.station_name));
		// full, a few bikes (red), empty, service off
		View full = rows.get(2), few = rows.get(4);
		assertEquals(R.drawable.bike_full, icon(full));
		assertEquals(Color.RED, ((TextView) full.findViewById(R.id.parkable)).getCurrentTextColor());
		assertEquals("興雅國中", text(few, R.id.station_name));
		assertEquals(Color.RED, ((TextView) few.findViewById(R.id.rentable)).getCurrentTextColor());
		assertNotEquals(Color.RED, ((TextView) few.findViewById(R.id.parkable)).getCurrentTextColor());
		assertEquals(R.drawable.bike_empty, icon(rows.get(6)));
		assertEquals(R.drawable.bike_fail, icon(rows.get(9)));
		// The table may fill after the rows appear, so its count is waited for.
		waitUntil(() -> stored(main) == 12);
	}

	@Test
	public void pullAndTimedRefreshFetchAgainOfflineTheTableWithItsSyncTime() {
		YouBikeMainActivity main = stations();
		// The offline part at the end reads these twelve stored stations, so they must be saved
		// first.
		waitUntil(() -> stored(main) == 12);
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.station_listview);
		ShadowToast.reset();
		pull(ptr);
		waitUntil(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()) && !ptr.isRefreshing());
		// the timed refresh comes without a pull as time passes (the marquee's frames move the clock too)
		ShadowToast.reset();
		// Each pass moves the main looper ten seconds and looks for a new success toast, so the
		// loop needs no knowledge of the refresh period.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			return "更新成功".equals(ShadowToast.getTextOfLatestToast());
		});
		// the server refuses, then answers a station without its name: the list stays
		server.route("/get_gwjs2.php", r -> null);
		pull(ptr);
		waitUntil(() -> "更新失敗，請稍後再試".equals(ShadowToast.getTextOfLatestToast()) && !ptr.isRefreshing());
		ShadowToast.reset();
		// The second station has no sna or ar. The reply is rejected as a whole, so the list keeps
		// its twelve rows and is not cut to the one complete station.
		server.route("/get_gwjs2.php", r -> JsonParser.parseString(
				"{\"retVal\":[{\"iid\":\"1\",\"sno\":\"0001\",\"sna\":\"捷運市政府站(3號出口)\",\"ar\":\"忠孝東路/松仁路(東南側)\"},{\"iid\":\"99\",\"sno\":\"0099\"}]}"));
		pull(ptr);
		waitUntil(() -> "更新失敗，請稍後再試".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows(main).size());
		// search and the favourites filter still work on the stations last fetched
		EditText box = (EditText) main.findViewById(R.id.search_box);
		box.setText("基隆路");
		waitUntil(() -> rows(main).size() == 2);
		box.setText("");
		// No favourite is set in this test, so turning the filter on empties the list and turning
		// it off again brings back all twelve.
		main.findViewById(R.id.favo_btn).performClick();
		waitUntil(() -> rows(main).isEmpty());
		main.findViewById(R.id.favo_btn).performClick();
		waitUntil(() -> rows(main).size() == 12);

		// A new main screen started offline has only the table to show, and its time label must
		// equal the sync time SessionManager holds.
		offline();
		YouBikeMainActivity off = stations();
		assertEquals(12, rows(off).size());
		assertEquals(new SessionManager(off).getStationTime() + " 更新", ((TextView) off.findViewById(R.id.refresh_time)).getText().toString());
		assertTrue(ShadowToast.showedToast("網路連線失敗，請檢查網路設定"));
	}

	@Test
	public void backInTheAppTheListSortsFromWhereTheUserIsNow() {
		// Built here rather than through stations() so that this same activity can be paused and
		// resumed.
		ActivityController<YouBikeMainActivity> app = Robolectric.buildActivity(YouBikeMainActivity.class).setup();
		YouBikeMainActivity main = app.get();
		waitUntil(() -> rows(main).size() > 0);
		assertEquals("信義廣場(台北101)", names(main).get(0));
		app.pause();
		// meanwhile the user has walked to 臺灣科技大學
		Location there = new Location(LocationManager.GPS_PROVIDER);
		there.setLatitude(25.0140);
		there.setLongitude(121.5420);
		there.setTime(System.currentTimeMillis() + 1000);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, there);
		app.resume();
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.station_listview);
		ShadowToast.reset();
		// The pull sorts from the location read after resume. 臺灣科技大學, last from the first spot,
		// must now come first from 25.0140, 121.5420.
		pull(ptr);
		waitUntil(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()) && !ptr.isRefreshing());
		assertEquals("臺灣科技大學", names(main).get(0));
	}

	@Test
	public void searchFiltersByNameOrAddress() {
		YouBikeMainActivity main = stations();
		EditText box = (EditText) main.findViewById(R.id.search_box);
		// The filter runs as the text changes, so each query waits for its row count.
		box.setText("捷運");
		waitUntil(() -> rows(main).size() == 5);
		for (String n : names(main))
			assertTrue(n, n.contains("捷運"));
		box.setText("基隆路");
		waitUntil(() -> rows(main).size() == 2);
		// Neither name contains 基隆路, so these matches come from the addresses, and they stay in
		// distance order.
		assertEquals(List.of("世貿二館", "臺灣科技大學"), names(main));
		box.setText("淡水");
		waitUntil(() -> rows(main).isEmpty());
		assertEquals("查無符合的資料", ShadowToast.getTextOfLatestToast());
		box.setText("");
		waitUntil(() -> rows(main).size() == 12);
	}

	@Test
	public void favouritesStarFilterAndSurviveARestart() {
		YouBikeMainActivity main = stations();
		// Row 1 is the second nearest station, 世貿二館.
		ImageView star = (ImageView) rows(main).get(1).findViewById(R.id.favourite);
		star.performClick();
		assertEquals("已加入我的最愛", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.favourite_on, shadowOf(star.getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.favo_btn).performClick();
		waitUntil(() -> rows(main).size() == 1);
		assertEquals(List.of("世貿二館"), names(main));

		// The new screen shows only 世貿二館, so both the favourite and the filter being on outlast
		// the first activity.
		YouBikeMainActivity again = stations();
		assertEquals(List.of("世貿二館"), names(again));
		rows(again).get(0).findViewById(R.id.favourite).performClick();
		assertEquals("已從我的最愛移除", ShadowToast.getTextOfLatestToast());
		// Unstarring while the filter is on drops the row.
		waitUntil(() -> rows(again).isEmpty());
		again.findViewById(R.id.favo_btn).performClick();
		waitUntil(() -> rows(again).size() == 12);
		// With no favourites left, turning the filter on shows a toast.
		again.findViewById(R.id.favo_btn).performClick();
		assertEquals("您尚未加入任何最愛站點", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapShowsMarkersSearchInfoWindowAndBackToTheList() throws Exception {
		YouBikeMainActivity main = stations();
		main.findViewById(R.id.listmap_btn).performClick();
		idle();
		assertTrue(content(main) instanceof StationMapActivity);
		View map = main.getSupportFragmentManager().findFragmentById(R.id.map2).getView();
		// Markers come after the map view exists, so their count is waited for; every station gets
		// one.
		waitUntil(() -> markers(map).size() == 12);
		// The out-of-service and full stations get small icons that match their list drawables.
		for (Marker m : markers(map))
			if (m.getTitle().equals("捷運科技大樓站"))
				assertEquals(R.drawable.bike_fail_s, m.getIcon().getResourceId());
			else if (m.getTitle().equals("市民廣場"))
				assertEquals(R.drawable.bike_full_s, m.getIcon().getResourceId());
		((EditText) content(main).getView().findViewById(R.id.search_box)).setText("大安");
		idle();
		assertEquals(2, markers(map).size());
		markerRow(map, "大安森林公園").performClick();
		assertEquals("大安森林公園", ((TextView) map.findViewById(R.id.name)).getText().toString());
		assertEquals("新生南路二段/信義路三段(東南側)", ((TextView) map.findViewById(R.id.address)).getText().toString());
		assertEquals("可借車輛：31", ((TextView) map.findViewById(R.id.canrent)).getText().toString());
		((View) map.findViewById(R.id.name).getParent()).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(StationDetailActivity.class.getName(), detail.getComponent().getClassName());

		main.findViewById(R.id.listmap_btn).performClick();
		idle();
		assertTrue(content(main) instanceof StationListActivity);
	}

	@Test
	public void detailShowsTheStationTogglesFavouriteAndOpensDirections() throws Exception {
		YouBikeMainActivity main = stations();
		rows(main).get(0).performClick();
		StationDetailActivity d = startNext(main);
		assertEquals("信義廣場(台北101)", d.mTitleTextView.getText().toString());
		// The first nine texts are compared in order; the tenth holds the clock and so is matched
		// by pattern.
		List<String> shown = texts(d.findViewById(android.R.id.content));
		assertEquals(List.of("信義廣場(台北101)", "市府路/信義路五段(東北側)", "可借車輛：", "37", "可停空位：", "41", "33公尺",
				"步行1分", "更新時間："), shown.subList(0, 9));
		assertTrue(shown.get(9).matches("今天 \\d\\d:\\d\\d"));
		TextView favourite = (TextView) d.findViewById(R.id.add_favourite);
		// The label flips to the opposite action after each click.
		favourite.performClick();
		assertEquals("移除最愛", favourite.getText().toString());
		assertEquals("已加入我的最愛", ShadowToast.getTextOfLatestToast());
		favourite.performClick();
		assertEquals("加入最愛", favourite.getText().toString());

		d.findViewById(R.id.direct_map).performClick();
		StationMapDirectionActivity dir = startNext(d);
		assertEquals("信義廣場(台北101)", dir.mTitleTextView.getText().toString());
		View map = dir.getSupportFragmentManager().findFragmentById(R.id.map2).getView();
		// The route runs from the device's fix to the station, the same pair of points behind the
		// list's 33公尺.
		assertTrue(texts(map).contains("路線　25.03300, 121.56540 → 25.03325, 121.56522"));
		assertEquals("信義廣場(台北101)", markers(map).get(0).getTitle());
	}

	@Test
	public void splashRefreshFillsTheStationTable() {
		// Only the splash runs here; the table fills from its refresh without the main screen.
		Robolectric.buildActivity(SplashScreen.class).setup();
		waitUntil(() -> stored(RuntimeEnvironment.getApplication()) == 12);
	}

	@Test
	public void locationPromptWhenLocationServicesAreOff() {
		// With GPS and network both off the app asks about settings, and here the negative button
		// is the one that opens them.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		YouBikeMainActivity main = startMain();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("尚未開啟定位服務，是否前往設定開啟？", dialog.getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets any work posted by the click run before the started intent is read.
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}
}
