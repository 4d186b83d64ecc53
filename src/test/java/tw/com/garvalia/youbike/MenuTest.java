/*
 * Walks the main screen's two title buttons: each slides its menu open, and a tapped row replaces
 * the content fragment and closes the menu again. Every left row is checked, plus two right rows.
 */
package tw.com.garvalia.youbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;

public class MenuTest extends AppTest {


	@Test
	public void titleButtonsOpenMenusAndRowsReplaceTheContent() {
		YouBikeMainActivity main = startMain();
		waitUntil(() -> YouBikeMainActivity.city_list != null); // the stores screen reads it at once
		Class<?>[] left = { NewsListActivity.class, StationListActivity.class, StationMapActivity.class,
				StoreListActivity.class, UsageListActivity.class, AboutYoubikeActivity.class };
		// Row indexes of the left menu in this order, so row 3 comes last; the menu is reopened on
		// each pass because every row tap closes it.
		for (int i : new int[] { 0, 1, 2, 4, 5, 3 }) {
			main.findViewById(R.id.upleftl).performClick();
			assertTrue(main.getSlidingMenu().isMenuShowing());
			click(main.lFrag.getListView(), i);
			waitForLoading();
			assertEquals(left[i], content(main).getClass());
			assertFalse(main.getSlidingMenu().isMenuShowing());
		}

		main.findViewById(R.id.uprightl).performClick();
		assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
		// In this test row 0 leads to the login screen and row 5 to LostActivity, each reached
		// from a freshly opened right menu.
		click(main.rFrag.getListView(), 0);
		assertEquals(LoginActivity.class, content(main).getClass());
		assertFalse(main.getSlidingMenu().isMenuShowing());
		main.findViewById(R.id.uprightl).performClick();
		click(main.rFrag.getListView(), 5);
		assertEquals(LostActivity.class, content(main).getClass());
	}
}
