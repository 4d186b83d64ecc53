package tw.com.garvalia.youbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.garvalia.youbike.MemberTest.*;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tw.com.garvalia.youbike.lib.DBBuilder;

@Config(qualifiers = "w360dp-h640dp")
public class RepairTest extends AppTest {
	@Before
	public void reset() {
		BaseActivity.backFragment = "";
		new DBBuilder(RuntimeEnvironment.getApplication()).getWritableDatabase().close();
		Context app = RuntimeEnvironment.getApplication();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.0408);
		here.setLongitude(121.5677);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** A tap as the finger makes it: down, then up. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void stepOneAsksForTheLoginThenTakesPhoneAndStation() throws Exception {
		YouBikeMainActivity main = main();
		waitUntil(() -> !main.getSharedPreferences("MyPrefsFile", 0).getString("nearestStationNo", "").isEmpty());
		rightRow(main, 4);
		View v = content(main).getView();
		type(v, R.id.account_text, PHONE);
		type(v, R.id.passwd_text, PW);
		v.findViewById(R.id.accept_btn).performClick();
		assertEquals(main.getString(R.string.login_success), dialog());
		assertTrue(content(main) instanceof RepairTelStationActivity);
		View f = content(main).getView();
		shadowOf(Looper.getMainLooper()).idle();
		TextView station = (TextView) f.findViewById(R.id.repair_station);
		assertEquals(PHONE, ((TextView) f.findViewById(R.id.repair_tel)).getText().toString());
		String nearest = main.getSharedPreferences("MyPrefsFile", 0).getString("nearestStationName", "");
		assertEquals(nearest, station.getText().toString());

		ShadowToast.reset();
		tap(station);
		assertNull(ShadowToast.getTextOfLatestToast());
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals("1", pick.getStringExtra("location"));
		SelectStationActivity select = org.robolectric.Robolectric.buildActivity(SelectStationActivity.class, pick).setup().get();
		ListView lv = (ListView) select.findViewById(android.R.id.list);
		assertEquals(nearest, texts(lv.getChildAt(0)).get(0));
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		shadowOf(main).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		String picked = texts(lv.getChildAt(2)).get(0);
		assertEquals(picked, station.getText().toString());

		type(f, R.id.repair_tel, "09123");
		f.findViewById(R.id.next_step).performClick();
		assertEquals(main.getString(R.string.fill_all), dialog());
		type(f, R.id.repair_tel, "0911222333");
		f.findViewById(R.id.next_step).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(RepairTypeSelectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0911222333", next.getStringExtra("phone"));
		assertEquals(shadowOf(select).getResultIntent().getStringExtra("checkStationNo"), next.getStringExtra("sno"));
	}
}
