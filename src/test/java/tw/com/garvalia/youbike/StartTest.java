/*
 * Checks the app's launch path. The splash screen picks its picture for the screen size, waits on
 * the main looper, then finishes and starts either the slide guide on a first run or the main
 * screen once the guide is done. splashThenNext drives one splash through this and returns the
 * intent it started. The test calls it twice to see the guide skipped the second time.
 */
package tw.com.garvalia.youbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class StartTest extends AppTest {
	private Intent splashThenNext() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("tw.com.garvalia.youbike");
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		// a 720x1280 screen is nearest the 640x1136 picture
		assertEquals(R.drawable.splash640x1136, shadowOf(((ImageView) splash.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The next screen is started by delayed work on the main looper, so nothing has started
		// until idleFor moves the clock on by two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void guideOnFirstRunThenMainScreen() throws Exception {
		Intent next = splashThenNext();
		assertEquals(ScreenSlideActivity.class.getName(), next.getComponent().getClassName());
		ScreenSlideActivity guide = Robolectric.buildActivity(ScreenSlideActivity.class, next).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		// The last of the five pages is index 4; it is shown without animation before the guide is
		// finished.
		pager.setCurrentItem(4, false);
		shadowOf(Looper.getMainLooper()).idle();
		guide.finishGuide();
		YouBikeMainActivity main = startNext(guide);
		assertEquals(main.getString(R.string.station_list), main.getCustomTitle());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof StationListActivity);

		// the next start skips the guide
		next = splashThenNext();
		assertEquals(YouBikeMainActivity.class.getName(), next.getComponent().getClassName());
	}
}
