package tw.com.garvalia.youbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvozo.ad.GifImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Ad banners of the station list (zone 807) and the station detail (zone 810), and their links. */
public class AdTest extends AppTest {
	/** The banner view that the ad view shows once the ad server has answered. */
	private static View banner(View ad) {
		waitUntil(() -> ((ViewGroup) ad).getChildCount() > 0);
		return ((ViewGroup) ad).getChildAt(0);
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Opens the detail of the list's first shown station. */
	private static StationDetailActivity detail(YouBikeMainActivity main) throws Exception {
		ListView lv = ((PullToRefreshListView) main.findViewById(R.id.station_listview)).getRefreshableView();
		waitUntil(() -> lv.findViewById(R.id.station_name) != null);
		for (int i = 0; shadowOf(main).peekNextStartedActivity() == null; i++)
			if (lv.getChildAt(i).findViewById(R.id.station_name) != null)
				lv.getChildAt(i).performClick();
		return startNext(main);
	}

	@Test
	public void listAndDetailShowTheBannersOfTheirZones() throws Exception {
		YouBikeMainActivity main = startMain();
		ImageView image = (ImageView) banner(main.findViewById(R.id.ad));
		assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		WebView html = (WebView) banner(detail(main).findViewById(R.id.ad));
		assertTrue(shadowOf(html).getLastLoadData().data.contains("騎乘活動報名中"));

		server.setAd(810, "gif");
		GifImageView gif = (GifImageView) banner(detail(main).findViewById(R.id.ad));
		waitUntil(() -> gif.getDrawable() != null);
	}

	@Test
	public void tappingABannerOpensItsLinkInAppOrInTheBrowser() throws Exception {
		YouBikeMainActivity main = startMain();
		banner(main.findViewById(R.id.ad)).performClick();
		Dialog web = ShadowDialog.getLatestDialog();
		assertTrue(web.isShowing());
		assertEquals("https://www.example.com/ad/rent", shadowOf(find(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

		server.setAd(810, "gif");
		StationDetailActivity d = detail(main);
		banner(d.findViewById(R.id.ad)).performClick();
		Intent browser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/ad/app", browser.getDataString());
	}

	@Test
	public void aWifiOnlyTabletShowsAndOpensBannersAndAnAdCodeWithoutColonStillShows() throws Exception {
		// a tablet on Wi-Fi: it has no mobile network at all
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		cm.setActiveNetworkInfo(wifi);
		YouBikeMainActivity main = startMain();
		banner(main.findViewById(R.id.ad)).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// the ad's code P is "102" alone, with no ":zone" after it
		server.route("/adserver/app.json", r -> JsonParser.parseString("{\"result\":\"0\",\"error_msg\":\"\",\"item\":{\"bannerType\":3,"
				+ "\"bannerContent\":\"<html><body>騎乘活動報名中</body></html>\",\"bannerUrlType\":\"2\",\"P\":\"102\"}}"));
		WebView html = (WebView) banner(detail(main).findViewById(R.id.ad));
		assertTrue(shadowOf(html).getLastLoadData().data.contains("騎乘活動報名中"));
	}
}
