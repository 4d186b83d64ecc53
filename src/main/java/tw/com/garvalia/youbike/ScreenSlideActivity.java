package tw.com.garvalia.youbike;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

/**
 * First-run guide: the SlideImageArray pictures in a ViewPager. Tapping a picture goes to the next
 * one; tapping the last one, or dragging past it, marks the guide done for this version and opens
 * the main screen.
 */
public class ScreenSlideActivity extends Activity implements YouBikeConstantM {
	SessionManager sm;
	int versionCode = 0;
	ViewPager mPager;
	boolean dragging = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_slide);
		sm = new SessionManager(this);
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pinfo.versionCode;
		} catch (Exception e) {
			versionCode = 0;
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ScreenSlidePagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// A drag that ends without settling on the last page is a swipe past the end.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					dragging = true;
				} else if (state == ViewPager.SCROLL_STATE_IDLE && dragging
						&& mPager.getCurrentItem() == SlideImageArray.length - 1) {
					finishGuide();
				} else {
					dragging = false;
				}
			}
		});
	}

	void finishGuide() {
		if (isFinishing()) {
			return;
		}
		sm.setGuideFinish(versionCode);
		Intent intent = new Intent(this, YouBikeMainActivity.class);
		startActivity(intent);
		finish();
	}

	private class ScreenSlidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return SlideImageArray.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView iv = new ImageView(ScreenSlideActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(SlideImageArray[position]);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position < SlideImageArray.length - 1) {
						mPager.setCurrentItem(position + 1);
					} else {
						finishGuide();
					}
				}
			});
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
