/*
 * Starts the app from its launcher intent under Robolectric with a preset last known GPS location,
 * then follows the screens it opens in turn: splash, the guide if it appears, then the main
 * screen. Once the station list holds more than three rows, it prints the content frame's texts
 * and saves a PNG of the whole window. Moving between screens and waiting rely on the base class's
 * startNext and waitUntil.
 */
package tw.com.garvalia.youbike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's start under Robolectric (README: mvn -q test -Dtest=Launch): splash, guide, main screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends AppTest {
	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.0330);
		here.setLongitude(121.5654);
		here.setTime(System.currentTimeMillis());
		// Registers the location as the GPS provider's last known one on the shadow
		// LocationManager, so the app reads these coordinates without any real provider.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs create, start, resume and visible, so the splash is fully shown before the
		// clock moves.
		Activity activity = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		// Runs main-looper tasks posted with delays of up to two seconds, which lets the splash go
		// on to the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		activity = startNext(activity);
		// The guide appears only on some starts, so both paths are handled; finishing it leads to
		// the main screen.
		if (activity instanceof ScreenSlideActivity) {
			((ScreenSlideActivity) activity).finishGuide();
			activity = startNext(activity);
		}
		YouBikeMainActivity main = (YouBikeMainActivity) activity;
		// Both views must exist and the list must hold at least four rows before the screen counts
		// as loaded.
		waitUntil(() -> main.findViewById(R.id.station_listview) != null
				&& ((android.widget.ListView) main.findViewById(android.R.id.list)).getCount() > 3);

		View root = main.getWindow().getDecorView();
		System.out.println("Activity: " + main.getClass().getName() + "  title: " + main.getCustomTitle());
		for (String t : texts(main.findViewById(R.id.content_frame)))
			System.out.println("  " + t);
		// The bitmap takes the decor view's laid-out size, so the window must have been measured
		// before this line runs.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and try-with-resources closes the stream
		// even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}
}
