package tw.com.garvalia.youbike.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import tw.com.garvalia.youbike.R;

public class NetworkHelper {

	public static boolean isNetworkEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/** Tells the user with a toast when there is no network. */
	public static void checkNetwork(Context context) {
		if (!isNetworkEnable(context)) {
			Toast.makeText(context, context.getResources().getString(R.string.bad_network_fail),
					Toast.LENGTH_LONG).show();
		}
	}
}
