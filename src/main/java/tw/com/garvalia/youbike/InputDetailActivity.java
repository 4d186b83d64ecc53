package tw.com.garvalia.youbike;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * Base of the form screens (register, forgot password, card number, repair detail): the keyboard
 * stays closed when a form opens, and the window pans so a focused field stays above it.
 */
public class InputDetailActivity extends DetailActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
}
