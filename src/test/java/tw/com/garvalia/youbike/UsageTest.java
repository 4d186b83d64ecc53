/*
 * Checks the usage screens reached from the left menu: rates chosen by city in a popup, the rental
 * rules page and its offline toast, the ride list kept in the ride table with downloaded or
 * bundled pictures, and the about page. page() reads back the last data given to the screen's
 * WebView, decoding base64 or a data URL. Before each test java.io.tmpdir is pointed at the app's
 * cache, and it is restored afterwards.
 */
package tw.com.garvalia.youbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.google.gson.JsonParser;

import tw.com.garvalia.youbike.lib.DBHelper;

public class UsageTest extends AppTest {
	/**
	 * The JVM's own value, put back in restoreTmpDir so that other tests see it unchanged.
	 */
	private String tmp;

	@Before
	public void appTmpDir() {
		// Android points java.io.tmpdir at the app's cache (ImageHelper keeps its files there)
		tmp = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", RuntimeEnvironment.getApplication().getCacheDir().getPath());
	}

	@After
	public void restoreTmpDir() {
		System.setProperty("java.io.tmpdir", tmp);
	}

	/** Opens the left menu's row; the row of the usage documents then starts its screen. */
	private static YouBikeMainActivity left(int row) {
		YouBikeMainActivity main = startMain();
		waitUntil(() -> YouBikeMainActivity.city_list != null);
		ListView menu = main.lFrag.getListView();
		// The city list must be in before the menu rows are clicked by position.
		menu.performItemClick(menu.getChildAt(row), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static <T extends android.app.Activity> T usage(int id) throws Exception {
		// Row 4 of the left menu holds the usage entries; id picks which of them to open.
		YouBikeMainActivity main = left(4);
		main.findViewById(id).performClick();
		return startNext(main);
	}

	/** The document the screen's WebView shows: base64 data decoded, other data read as a data URL's (percent-encoded, up to a "#"). */
	private static String page(android.app.Activity a) {
		ShadowWebView.LoadData d = shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadData();
		// With nothing loaded the page is empty, so contains() checks inside waitUntil simply fail
		// until data arrives.
		if (d == null) return "";
		if ("base64".equals(d.encoding)) return new String(Base64.decode(d.data, Base64.DEFAULT), StandardCharsets.UTF_8);
		// In a data URL a raw '#' starts the fragment, so everything from the first one is dropped
		// before percent-decoding; a '#' meant for the page must arrive as %23.
		return Uri.decode(d.data.split("#", 2)[0]);
	}

	@Test
	public void ratesOfTheCityChosenInTheBottomMenu() throws Exception {
		UsageRateActivity rates = usage(R.id.usage_1);
		// The city menu is a PopupWindow shown after the cities load, and the application's shadow
		// keeps the latest one.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView cities = (ListView) menu.getContentView().findViewById(R.id.lv);
		waitUntil(() -> cities.getChildCount() == 2);
		assertEquals(Arrays.asList("台北市", "台中市"), texts(cities));
		// Row 1 is 台中市; picking it loads that city's page and closes the popup.
		cities.getChildAt(1).performClick();
		waitUntil(() -> page(rates).contains("台中市租賃費率"));
		// Both the link and its target must be in the page, so the '#' in href="#note" reached the
		// WebView intact.
		assertTrue(page(rates).contains("補助100%，詳見<a href=\"#note\">附註</a></p><p id=\"note\">補助以市府公告為準</p>"));
		assertFalse(page(rates).contains("Taichung"));
		assertFalse(menu.isShowing());

		// the other city's page comes as an object
		cities.getChildAt(0).performClick();
		waitUntil(() -> page(rates).contains("台北市租賃費率"));
		assertFalse(page(rates).contains("Taipei"));
	}

	@Test
	public void rentalRules() throws Exception {
		UsageRentActivity rent = usage(R.id.usage_2);
		waitUntil(() -> page(rent).contains("<h3>租車方式</h3>"));
		assertTrue(page(rent).contains("<a href=\"#faq\">常見問題</a></p><p id=\"faq\">車柱亮紅燈時請換車柱還車</p>"));
		assertFalse(page(rent).contains("How to rent"));

		// offline the guide says so and stops loading
		offline();
		// The screen is not needed; the checks are the toast and loading coming to an end.
		usage(R.id.usage_2);
		assertEquals(rent.getString(R.string.bad_network_fail), ShadowToast.getTextOfLatestToast());
		waitForLoading();
	}

	@Test
	public void rideRoutesFromTheRideTableWithTheirPictures() throws Exception {
		RideListActivity rides = usage(R.id.usage_3);
		ListView list = (ListView) rides.findViewById(android.R.id.list);
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals(Arrays.asList("河濱自行車道：大稻埕至關渡", "城市綠廊：大安森林公園周邊"), texts(list));
		// The rides are also written to the ride table, which the offline part at the end reads.
		assertEquals(2, new DBHelper(rides).getAllRide().size());

		list.performItemClick(list.getChildAt(0), 0, 0);
		RideDetailActivity downloaded = startNext(rides);
		assertEquals("河濱自行車道：大稻埕至關渡", downloaded.getTitle());
		ImageView picture = (ImageView) downloaded.findViewById(R.id.ride_image);
		// The first ride's picture comes over the network and is decoded into a bitmap 240 pixels
		// wide.
		waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertEquals(240, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		list.performItemClick(list.getChildAt(1), 1, 1);
		RideDetailActivity bundled = startNext(rides);
		ImageView bundledPicture = (ImageView) bundled.findViewById(R.id.ride_image);
		// The second ride's picture is a resource bundled with the app, so it is set at once.
		assertEquals(R.drawable.json_new_taipei_ride_r2, shadowOf(bundledPicture.getDrawable()).getCreatedFromResId());

		// offline the table alone
		offline();
		RideListActivity stored = usage(R.id.usage_3);
		// Offline, the list shows the same two rides read from the table.
		assertEquals(2, ((ListView) stored.findViewById(android.R.id.list)).getChildCount());
	}

	@Test
	public void aRidePictureWhoseAddressHasNoFileTypeIsDownloaded() throws Exception {
		// Read relative to the working directory and served below at an address that ends in map,
		// with no file extension.
		byte[] png = Files.readAllBytes(Paths.get("stubs/data/json_new/taipei/ride/r1.png"));
		server.route("/json_new/taipei/ride.json", r -> JsonParser.parseString("{\"data\":[{\"id\":4,\"title\":\"%E5%9C%B0%E5%9C%96\","
				+ "\"content\":\"\",\"type\":\"1\",\"url\":\"https://app.bikeshare.example/json_new/taipei/ride/map\",\"eng\":\"0\"}]}"));
		server.route("/json_new/taipei/ride/map", r -> png);
		RideListActivity rides = usage(R.id.usage_3);
		ListView list = (ListView) rides.findViewById(android.R.id.list);
		waitUntil(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		RideDetailActivity map = startNext(rides);
		// The title is sent percent-encoded and must show decoded.
		assertEquals("地圖", map.getTitle());
		ImageView picture = (ImageView) map.findViewById(R.id.ride_image);
		waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertEquals(240, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aboutPage() {
		// Row 5 shows the about page in the content frame rather than in a new activity.
		YouBikeMainActivity main = left(5);
		assertTrue(texts(main.findViewById(R.id.content_frame)).contains("關於YouBike"));
		assertEquals("關於YouBike", main.getCustomTitle());
	}
}
