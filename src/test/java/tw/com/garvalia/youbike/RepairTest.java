/*
 * Tests the repair report flow: step one takes the phone and the station, the type screen picks
 * bike, dock or kiosk, and the detail form checks its input and posts the report. The photo is
 * sent in a later request, separate from the report. Every test fixes a recent GPS fix so that the
 * nearest station and the picker sorted by distance can be worked out. Helpers from MemberTest
 * handle the main screen, logging in, typing and reading dialogs, while the local helpers build
 * the detail form, tick fault boxes and write real JPEG files for the camera and gallery results.
 */
package tw.com.garvalia.youbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.garvalia.youbike.MemberTest.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.garvalia.youbike.stub.StubServer;

@Config(qualifiers = "w360dp-h640dp")
public class RepairTest extends AppTest {
	@Before
	public void reset() {
		// Both values outlive a single test: the static back target is cleared, and a last-known
		// GPS fix timestamped now is set so it counts as current.
		BaseActivity.backFragment = "";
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
		// The nearest station is stored from that position; step one fills in its name, so the
		// test waits for it.
		waitUntil(() -> !main.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("nearestStationNo", "").isEmpty());
		rightRow(main, 4);
		logIn(main);
		assertTrue(content(main) instanceof RepairTelStationActivity);
		View f = content(main).getView();
		shadowOf(Looper.getMainLooper()).idle();
		TextView station = (TextView) f.findViewById(R.id.repair_station);
		assertEquals(PHONE, ((TextView) f.findViewById(R.id.repair_tel)).getText().toString());
		String nearest = main.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("nearestStationName", "");
		assertEquals(nearest, station.getText().toString());

		ShadowToast.reset();
		tap(station);
		// A tap on the station field must open the picker and not show any toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		Intent pick = shadowOf(main).getNextStartedActivity();
		// Location "1" asks the picker to sort by distance, so its first row is the nearest
		// station.
		assertEquals("1", pick.getStringExtra("location"));
		SelectStationActivity select = Robolectric.buildActivity(SelectStationActivity.class, pick).setup().get();
		ListView lv = (ListView) select.findViewById(android.R.id.list);
		assertEquals(nearest, texts(lv.getChildAt(0)).get(0));
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		// The picker's result is handed back by hand, just as the framework would deliver it, and
		// the field then shows the picked row's name.
		shadowOf(main).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		String picked = texts(lv.getChildAt(2)).get(0);
		assertEquals(picked, station.getText().toString());
		// without a position the picker lists all stations by area
		SelectStationActivity all = Robolectric.buildActivity(SelectStationActivity.class, new Intent(pick).putExtra("location", "0")).setup().get();
		ListView byArea = (ListView) all.findViewById(android.R.id.list);
		// With location "0" the list has 12 rows grouped by area, and the second text of each row
		// is the area name.
		assertEquals(12, byArea.getAdapter().getCount());
		assertEquals("大安區", texts(byArea.getAdapter().getView(11, null, byArea)).get(1));
		assertEquals("信義區", texts(byArea.getAdapter().getView(0, null, byArea)).get(1));

		// A five-digit phone number is rejected with the fill_all message; a full ten-digit one
		// passes.
		type(f, R.id.repair_tel, "09123");
		f.findViewById(R.id.next_step).performClick();
		assertEquals(main.getString(R.string.fill_all), dialog());
		type(f, R.id.repair_tel, "0911222333");
		f.findViewById(R.id.next_step).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(RepairTypeSelectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0911222333", next.getStringExtra("phone"));
		// The station number passed on is the one the picker returned for the picked row.
		assertEquals(shadowOf(select).getResultIntent().getStringExtra("checkStationNo"), next.getStringExtra("sno"));
	}

	/** The detail form of the type row, opened as step 1 hands on phone and station. */
	private static RepairDetailActivity detail(int typeRow) throws Exception {
		// Starts the main screen first, then builds the type screen with the same extras that step
		// one supplies, with station 0005.
		main();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RepairTypeSelectActivity.class).putExtra("phone", PHONE).putExtra("sno", "0005");
		RepairTypeSelectActivity type = Robolectric.buildActivity(RepairTypeSelectActivity.class, i).setup().get();
		type.findViewById(typeRow).performClick();
		return startNext(type);
	}

	/** Ticks the n-th fault box of the layout. */
	private static void tick(RepairDetailActivity d, int layout, int n) {
		ViewGroup g = (ViewGroup) d.findViewById(layout);
		int seen = 0;
		// Only CheckBox children are counted, and seen++ compares before it increments, so n is
		// zero-based: n = 5 clicks the sixth box.
		for (int k = 0; k < g.getChildCount(); k++)
			if (g.getChildAt(k) instanceof CheckBox && seen++ == n)
				((CheckBox) g.getChildAt(k)).performClick();
	}

	private static String sent(RepairDetailActivity d) {
		// Submitting with a null view is the same as pressing send; the form answers with a
		// dialog, whose text is returned.
		d.FinishUpdate(null);
		return dialog();
	}

	private static File jpeg(String path) throws Exception {
		File f = new File(path);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// An 80 by 60 JPEG at quality 90, so the photo upload has real bytes to send.
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	@Test
	public void bikeReportChecksTheNumberAndSendsItWithACameraPhoto() throws Exception {
		RepairDetailActivity d = detail(R.id.card_type_1);
		View f = d.getWindow().getDecorView();
		type(f, R.id.bike_no1, "1");
		assertEquals(d.getString(R.string.input_bike_no), sent(d));
		int[] boxes = { R.id.bike_no1, R.id.bike_no2, R.id.bike_no3, R.id.bike_no4, R.id.bike_no5, R.id.bike_no6 };
		// The first five boxes get "a", "0", "1", "2" and "3"; six boxes are needed, so the length
		// error comes next.
		for (int k = 0; k < 5; k++)
			type(f, boxes[k], "a0123".substring(k, k + 1));
		assertEquals(d.getString(R.string.input_bike_no_length_error), sent(d));
		type(f, R.id.bike_no6, "4");
		tick(d, R.id.bike_layout, 0);
		tick(d, R.id.bike_layout, 5);

		// The source dialog opens, and the camera intent is started as the default choice.
		d.takePhoto(null);
		assertEquals("請選擇照片來源", dialog());
		Intent camera = shadowOf(d).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to the EXTRA_OUTPUT file, so the JPEG is placed there and the result
		// comes back with no data.
		jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(d).receiveResult(camera, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) d.findViewById(R.id.repair_photo)).getDrawable());

		String done = sent(d);
		StubServer.Report r = server.reports().get(0);
		assertEquals(d.getString(R.string.repair_success_msg, r.itemid), done);
		// The lower-case first letter is sent upper-cased, and the six boxes join to A01234.
		assertEquals("A01234", r.form.get("bno"));
		assertEquals("33", r.form.get("bst"));
		assertEquals(PHONE, r.form.get("phone"));
		assertEquals("0005", r.form.get("sno"));
		// The photo arrives in a later upload, so the test waits for it; its info string repeats
		// the bike number.
		waitUntil(() -> server.reports().get(0).photo != null);
		assertTrue(server.reports().get(0).photo.length > 0);
		assertTrue(server.reports().get(0).info.contains("&bno=A01234"));
		// Once the report is sent, the form goes back to the main screen.
		assertEquals(YouBikeMainActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dockReportChecksTheNumberAndSendsItWithAGalleryPhoto() throws Exception {
		RepairDetailActivity d = detail(R.id.card_type_2);
		View f = d.getWindow().getDecorView();
		// With no dock number the form asks for one; two digits give the length error.
		assertEquals(d.getString(R.string.input_trunk_no), sent(d));
		type(f, R.id.trunk_no_1, "1");
		type(f, R.id.trunk_no_2, "2");
		assertEquals(d.getString(R.string.input_trunk_no_length_error), sent(d));
		type(f, R.id.trunk_no_3, "3");
		// The trunka button adds the letter after the three digits, giving 123A.
		f.findViewById(R.id.trunka).performClick();
		tick(d, R.id.trunk_layout, 1);

		d.takePhoto(null);
		// The negative button of the source dialog chooses the gallery over the camera.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent gallery = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The picked image is a real MediaStore entry; its DATA path is looked up and a JPEG is
		// written there so the form can load it.
		Uri picked = d.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		Cursor c = d.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File path = new File(c.getString(0));
		c.close();
		path.getParentFile().mkdirs();
		jpeg(path.getPath());
		shadowOf(d).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

		String done = sent(d);
		StubServer.Report r = server.reports().get(0);
		assertEquals(d.getString(R.string.repair_success_msg, r.itemid), done);
		assertEquals("123A", r.form.get("pno"));
		assertEquals("2", r.form.get("pst"));
		// A dock report sends bno as "0".
		assertEquals("0", r.form.get("bno"));
		waitUntil(() -> server.reports().get(0).photo != null);
		assertTrue(server.reports().get(0).info.contains("&pno=123A"));
	}

	@Test
	public void aReportTheServerFailsSaysSoAndSendsNoPhoto() throws Exception {
		// A null answer from /repair.php makes the report fail; each upload to /app/gmail.php is
		// counted.
		server.route("/repair.php", r -> null);
		AtomicInteger photos = new AtomicInteger();
		server.route("/app/gmail.php", r -> photos.incrementAndGet());
		RepairDetailActivity d = detail(R.id.card_type_3);
		type(d.getWindow().getDecorView(), R.id.other_comment, "螢幕沒有畫面");
		d.takePhoto(null);
		dialog(); // camera
		Intent camera = shadowOf(d).getNextStartedActivity();
		jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(d).receiveResult(camera, Activity.RESULT_OK, null);

		assertEquals(d.getString(R.string.repair_fail), sent(d));
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Once the AsyncTask pool has no active or queued work, any photo upload would already
		// have happened, so a count of zero holds.
		waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		assertEquals(0, photos.get());
	}

	@Test
	public void kioskReportNeedsABoxOrACommentAndCancelAsks() throws Exception {
		RepairDetailActivity d = detail(R.id.card_type_3);
		// A kiosk report with no box ticked and no comment is refused.
		assertEquals(d.getString(R.string.input_repair_info), sent(d));
		type(d.getWindow().getDecorView(), R.id.other_comment, "螢幕沒有畫面");
		String done = sent(d);
		StubServer.Report r = server.reports().get(0);
		assertEquals(d.getString(R.string.repair_success_msg, r.itemid), done);
		assertEquals("螢幕沒有畫面", r.form.get("desc"));
		assertEquals("0", r.form.get("kst"));
		// Clearing the recorded starts after sending means the next check sees only the start made
		// by Cancel.
		shadowOf(d).clearNextStartedActivities();

		// Cancel shows the unrepair message and then returns to the main screen.
		d.Cancel(null);
		assertEquals(d.getString(R.string.unrepair), dialog());
		assertEquals(YouBikeMainActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}
}
