/*
 * Shows a splash image and then opens either the guide slides or the main screen. onCreate reads
 * the installed version code, shows a data-updating toast, creates an InitDatabaseInformation for
 * "station", and posts a delayed task that runs after SPLASH_DURATION. onResume picks the splash
 * image whose aspect ratio is closest to the screen's. The back key only logs, so the user cannot
 * leave during the delay.
 */
package tw.com.garvalia.youbike;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.widget.ImageView;
import android.widget.Toast;

import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.InitDatabaseInformation;
import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class SplashScreen extends Activity implements YouBikeConstantM {
	SessionManager sm;
	int versionCode = 0;

	@Override
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		sm = new SessionManager(this);
		// If the package lookup fails, versionCode stays 0, so the guide check below still has
		// LASTVERSION to fall back on.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = pinfo.versionCode;
		} catch (Exception e) {
			versionCode = 0;
		}
		Toast.makeText(this, R.string.data_updating, Toast.LENGTH_SHORT).show();
		new InitDatabaseInformation(this, "station");
		Handler handler = new Handler();
		// The splash activity is finished before the next screen starts, so pressing back from
		// that screen does not return here.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// stop
				finish();
				// go to main task
				if (!sm.isGuideFinish(versionCode)&&!sm.isGuideFinish(LASTVERSION)) {
					Intent intent = new Intent(SplashScreen.this,
							ScreenSlideActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SplashScreen.this,
							YouBikeMainActivity.class);
					startActivity(intent);
				}

			}

		}, SPLASH_DURATION);

	}

	@Override
	protected void onResume() {
		ImageView iv = (ImageView) findViewById(R.id.imageView1);
		Display display = getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		int deviceWidth = outSize.x;
		int deviceHeight = outSize.y;
		float[] imrageSize = { 1080f / 1848f, 640f / 1136f, 640f / 960f };
		int whichRatio = 0;
		// Each candidate is scored by how far the screen ratio divided by the image ratio is from
		// 1. For a 720x1280 screen, current is 0.5625, giving scores of about 0.038, 0.0016 and
		// 0.156, so whichRatio is 2 and splash640x1136 is used. On a tie, the later image in the
		// array wins.
		float current = (float) deviceWidth / (float) deviceHeight;
		if (Math.abs(current / imrageSize[0] - 1) < Math.abs(current
				/ imrageSize[1] - 1)) {
			if (Math.abs((current / imrageSize[0] - 1)) < Math.abs((current
					/ imrageSize[2] - 1))) {
				whichRatio = 1;
			} else {
				whichRatio = 3;
			}
		} else {
			if (Math.abs((current / imrageSize[1] - 1)) < Math.abs((current
					/ imrageSize[2] - 1))) {
				whichRatio = 2;
			} else {
				whichRatio = 3;
			}
		}
		if (whichRatio == 1) {
			iv.setImageDrawable(getResources()
					.getDrawable(R.drawable.splash1080x1848));

		}
		if (whichRatio == 2) {
			iv.setImageDrawable(getResources().getDrawable(
					R.drawable.splash640x1136));
		}
		if (whichRatio == 3) {
			iv.setImageDrawable(getResources().getDrawable(
					R.drawable.splash640x960));
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// The super call is left out, so back does nothing but log.
		HLLog.v();
	}

}
