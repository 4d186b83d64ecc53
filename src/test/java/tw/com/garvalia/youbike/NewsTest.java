/*
 * Checks the news feature end to end against the stub server: the scrolling marquee on the main
 * screen, the news list and its search and pull-to-refresh, the article screen, the region
 * settings and the offline fallback. News is fetched per city, so the list is the merged result of
 * one feed per city, newest first. Rows are read straight from the ListView's attached children,
 * which is why the screen is configured tall. Each test starts the main activity itself and
 * reaches the news list through the left menu's row 0.
 */
package tw.com.garvalia.youbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonParser;

import tw.com.garvalia.youbike.lib.DBHelper;
import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.stub.StubCrypto;

@Config(qualifiers = "w360dp-h2000dp") // all news rows in view
public class NewsTest extends AppTest {
	@Before
	public void menu() {
		// The value is static, so it would otherwise carry over from an earlier test in the same
		// run; -1 makes every test start with no menu row marked as current.
		BaseActivity.CURMENU = -1;
	}


	/**
	 * Taps left-menu row 0 without opening the menu first and returns the content fragment; the
	 * cast fails if anything but a list fragment is showing.
	 */
	private static ListFragment openNews(YouBikeMainActivity main) {
		ListView menu = main.lFrag.getListView();
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		return (ListFragment) content(main);
	}

	/** The titles of the list's rows. */
	private static List<String> titles(ListFragment list) {
		// Only rows attached to the ListView are visited, and rows without a news_title view are
		// skipped, so an empty list or off-screen rows give fewer titles.
		List<String> out = new ArrayList<String>();
		ListView lv = list.getListView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.news_title);
			if (t != null)
				out.add(t.getText().toString());
		}
		return out;
	}


	/**
	 * The six titles of both cities' feeds in the order the list shows them; the marquee shows
	 * five of them.
	 */
	private static final List<String> ALL = Arrays.asList("強風特報：河濱場站暫停營運", "12月份場站維護公告", "台中市新增10處租賃站",
			"週末騎乘體驗活動", "騎乘前30分鐘免費延長實施", "公共自行車年度騎乘量創新高");

	@Test
	public void marqueeShowsTheNewestTitlesAndOpensTheNews() {
		YouBikeMainActivity main = startMain();
		TextView marquee = (TextView) main.findViewById(R.id.news_title_marq);
		// The marquee tags each title with its city in brackets, so a Taichung tag appearing means
		// both feeds have been merged.
		waitUntil(() -> marquee.getText().toString().contains("[台中]"));
		// the media report (媒體報導) is left out
		assertEquals(Arrays.asList("[台北]強風特報：河濱場站暫停營運", "[台北]12月份場站維護公告", "[台中]台中市新增10處租賃站",
				"[台北]週末騎乘體驗活動", "[台中]騎乘前30分鐘免費延長實施"), Arrays.asList(marquee.getText().toString().trim().split("\\s+")));

		marquee.performClick();
		assertTrue(content(main) instanceof NewsListActivity);
		ImageView icon = (ImageView) main.lFrag.getListView().getChildAt(0).findViewById(R.id.row_icon);
		assertEquals(R.drawable.news, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void newsOfTheCitiesNewestFirstSearchableAndRefreshed() {
		YouBikeMainActivity main = startMain();
		ListFragment news = openNews(main);
		waitUntil(() -> titles(news).size() == 6);
		assertEquals(ALL, titles(news));
		// The second row is a Taipei item whose category text is "台北 緊急", and its urgent category
		// gives the red background.
		TextView cate = (TextView) news.getListView().getChildAt(1).findViewById(R.id.news_cate);
		assertEquals("台北 緊急", cate.getText().toString());
		assertEquals(R.drawable.news_catlog_red_textview_bg, shadowOf(cate.getBackground()).getCreatedFromResId());
		waitUntil(() -> new DBHelper(main).getAllNews().size() == 6);

		EditText search = (EditText) news.getView().findViewById(R.id.search_box);
		search.setText("場站");
		// Running the main looper lets the list's filter publish its result before the rows are
		// read; "場站" matches only the first two titles.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ALL.subList(0, 2), titles(news));
		search.setText("沒有這則");
		assertEquals("查無符合的資料", ShadowToast.getTextOfLatestToast());
		search.setText("");

		// From here the Taichung feed holds one URL-encoded item, so after the refresh the list
		// drops from six rows to five, with that item on top.
		server.route("/json_new/taichung/getnewslist.json", r -> JsonParser.parseString("{\"data\":[{\"id\":203,\"nid\":\"N3\","
				+ "\"title\":\"%E5%8F%B0%E4%B8%AD%E6%96%B0%E8%A8%8A\",\"catlog\":\"x\",\"cdate\":\"2026-12-20 09:00\",\"content\":\"\",\"thumb\":\"\",\"eng\":0}]}"));
		// while the refresh waits for the first city, the user leaves its loading and searches the news shown
		CountDownLatch answer = new CountDownLatch(1);
		AtomicBoolean asked = new AtomicBoolean();
		// The handler records that it was asked and then blocks until the latch is released,
		// giving up after 10 seconds, and answers with the stored Taipei feed either way.
		server.route("/json_new/taipei/getnewslist.json", r -> {
			asked.set(true);
			answer.await(10, TimeUnit.SECONDS);
			return Files.readAllBytes(new File(StubCrypto.DATA, "json_new/taipei/getnewslist.json").toPath());
		});
		pull(news.getView().findViewById(R.id.pull_to_refresh_listview));
		waitUntil(asked::get);
		// Cancelling the loading dialog leaves the refresh running; the search that follows must
		// still work on the rows already shown.
		ShadowDialog.getLatestDialog().cancel();
		search.setText("場站");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ALL.subList(0, 2), titles(news));
		search.setText("");
		// Releasing the latch lets the Taipei response through so the refresh can finish and the
		// list can be rebuilt.
		answer.countDown();
		waitUntil(() -> titles(news).size() == 5);
		assertEquals("台中新訊", titles(news).get(0));
	}

	@Test
	public void aPushOrARowOpensTheArticle() throws Exception {
		// A push carries the string nid; the detail screen loads the article by that id on its
		// own, with no list involved.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("nid", "N20261209001");
		NewsDetailActivity pushed = Robolectric.buildActivity(NewsDetailActivity.class, push).setup().get();
		TextView title = (TextView) pushed.findViewById(R.id.news_title);
		waitUntil(() -> title.getText().length() > 0);
		assertEquals("台中市新增10處租賃站", title.getText().toString());

		YouBikeMainActivity main = startMain();
		ListFragment news = openNews(main);
		waitUntil(() -> titles(news).size() == 6);
		news.getListView().getChildAt(1).performClick();
		Intent row = shadowOf(main).getNextStartedActivity();
		// A row tap hands the detail screen a numeric newsId rather than the string nid a push
		// uses.
		assertEquals(100102, row.getIntExtra("newsId", 0));
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, row).setup().get();
		ImageView image = (ImageView) detail.findViewById(R.id.imageView1);
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable); // the layout's view is visible before the article loads
		assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals("強風特報：河濱場站暫停營運", ((TextView) detail.findViewById(R.id.news_title)).getText().toString());
		assertEquals("緊急  2026-12-12 08:30", ((TextView) detail.findViewById(R.id.news_catedate)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.news_content)).getText().toString().startsWith("因強風特報，河濱地區場站"));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView1)).getLastLoadData().data.contains("<p>因強風特報"));
	}

	@Test
	public void regionsChosenForNewsAndPushAreSavedAndFilterTheNews() {
		// Regions are listed from the city list, so the test waits for it before opening the
		// settings.
		YouBikeMainActivity main = startMain();
		waitUntil(() -> YouBikeMainActivity.city_list != null);
		ListFragment news = openNews(main);
		waitForLoading();
		news.getView().findViewById(R.id.chRegion).performClick();
		Fragment config = content(main);
		assertTrue(config instanceof ConfigActivity);
		ViewGroup boxes = (ViewGroup) config.getView().findViewById(R.id.cblist);
		// The box group holds labels as well as check boxes, which is why the news and push boxes
		// are picked by child index below.
		assertTrue(texts(boxes).containsAll(Arrays.asList("台北市", "台中市", "推播通知地區")));
		((CheckBox) boxes.getChildAt(2)).setChecked(false); // news: 台中市
		((CheckBox) boxes.getChildAt(4)).setChecked(false); // push: 台北市
		config.getView().findViewById(R.id.update_member).performClick();
		assertEquals("設定完成", ShadowToast.getTextOfLatestToast());
		// Each preference keeps only the cities still ticked: Taipei for news, Taichung for push.
		assertEquals("taipei", main.getSharedPreferences("news_city", Context.MODE_PRIVATE).getString("list", null));
		assertEquals("taichung", main.getSharedPreferences("push_city", Context.MODE_PRIVATE).getString("list", null));

		ListFragment only = (ListFragment) content(main);
		// Saving returns to the news list, now filtered to the Taipei feed's four items.
		waitUntil(() -> titles(only).size() == 4);
		assertFalse(titles(only).contains("台中市新增10處租賃站"));
	}

	@Test
	public void offlineTheStoredNewsAndMarqueeTitle() {
		YouBikeMainActivity main = startMain();
		// The station list is awaited first, then the news database, so both are stored before the
		// network goes away.
		waitUntil(() -> new SessionManager(main).getStationTime().length() > 0); // the station list has stored its stations
		ListFragment news = openNews(main);
		waitUntil(() -> new DBHelper(main).getAllNews().size() == 6);
		String synced = new SessionManager(main).getNewsTime();

		offline();
		ListFragment stored = openNews(main);
		// With no network the list falls back to the database: all six stored rows, and the pull
		// header shows the time of the last sync.
		assertEquals("網路連線失敗，請檢查網路設定", ShadowToast.getTextOfLatestToast());
		assertEquals(6, titles(stored).size());
		assertEquals(synced, ((TextView) stored.getView().findViewById(
				com.handmark.pulltorefresh.library.R.id.pull_to_refresh_sub_text)).getText().toString());

		YouBikeMainActivity again = startMain();
		TextView marquee = (TextView) again.findViewById(R.id.news_title_marq);
		waitUntil(() -> marquee.getText().length() > 0);
		// A new main screen reads its marquee from storage, which gives this one title.
		assertEquals("騎乘前30分鐘免費延長實施", marquee.getText().toString());
	}
}
