package tw.com.garvalia.youbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashThenGuideThenMain() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("tw.com.garvalia.youbike");
		Activity splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ScreenSlideActivity.class.getName(), next.getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(ScreenSlideActivity.class, next).setup().get();
		((ScreenSlideActivity) guide).finishGuide();
		Intent main = shadowOf(guide).getNextStartedActivity();
		YouBikeMainActivity m = Robolectric.buildActivity(YouBikeMainActivity.class, main).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("TITLE " + m.getTitle());
	}
}
