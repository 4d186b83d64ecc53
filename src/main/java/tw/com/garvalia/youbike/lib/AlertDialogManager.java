package tw.com.garvalia.youbike.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import tw.com.garvalia.youbike.R;

/**
 * An OK dialog; status true shows the success icon, false the failure icon, null none.
 */
public class AlertDialogManager {

	public void showAlertDialog(Context context, int title, int message, Boolean status) {
		showAlertDialog(context, context.getString(title), context.getString(message), status);
	}

	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		if (status != null) {
			builder.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
		}
		builder.setPositiveButton(R.string.ok, null);
		builder.show();
	}

	public void showAlertDialogActivity(Activity activity, int title, int message, Boolean status) {
		showAlertDialogActivity(activity, activity.getString(title), activity.getString(message), status);
	}

	/**
	 * For form screens: may be called from a background task, so the dialog is shown on the UI
	 * thread, and only while the activity is still open. OK leaves the user on the form.
	 */
	public void showAlertDialogActivity(final Activity activity, final String title,
			final String message, final Boolean status) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (!activity.isFinishing()) {
					showAlertDialog(activity, title, message, status);
				}
			}
		});
	}
}
