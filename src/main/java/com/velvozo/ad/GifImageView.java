package com.velvozo.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * An ImageView that plays GIF bytes with android.graphics.Movie, one frame every FRAME_DELAY ms
 * on the UI thread, until it leaves the window. Each frame goes through OnFrameAvailable before
 * it is shown. When Movie cannot read the bytes, the first frame is shown as a still image.
 */
public class GifImageView extends ImageView implements Runnable {

	public interface OnFrameAvailable {
		Bitmap onFrameAvailable(Bitmap bitmap);
	}

	public interface OnAnimationStop {
		void onAnimationStop();
	}

	private static final int FRAME_DELAY = 50;

	private byte[] bytes;
	private Movie movie;
	private Bitmap frame;
	private long start;
	private boolean animating;
	private OnFrameAvailable onFrameAvailable;
	private OnAnimationStop onAnimationStop;

	public GifImageView(Context context) {
		super(context);
	}

	public void setOnFrameAvailable(OnFrameAvailable listener) {
		onFrameAvailable = listener;
	}

	public void setOnAnimationStop(OnAnimationStop listener) {
		onAnimationStop = listener;
	}

	public void setBytes(byte[] bytes) {
		stopAnimation();
		this.bytes = bytes;
		movie = bytes == null ? null : Movie.decodeByteArray(bytes, 0, bytes.length);
		frame = null;
	}

	public void startAnimation() {
		if (animating || bytes == null) {
			return;
		}
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			Bitmap still = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (still != null) {
				show(still);
			}
			return;
		}
		animating = true;
		start = SystemClock.uptimeMillis();
		run();
	}

	private void stopAnimation() {
		if (!animating) {
			return;
		}
		animating = false;
		removeCallbacks(this);
		if (onAnimationStop != null) {
			onAnimationStop.onAnimationStop();
		}
	}

	// draws the current frame and schedules the next one
	public void run() {
		if (!animating) {
			return;
		}
		if (frame == null) {
			frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
		}
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
		frame.eraseColor(Color.TRANSPARENT);
		movie.draw(new Canvas(frame), 0, 0);
		show(frame);
		if (duration > 0) {
			postDelayed(this, FRAME_DELAY);
		} else {
			stopAnimation();
		}
	}

	private void show(Bitmap bitmap) {
		if (onFrameAvailable != null) {
			bitmap = onFrameAvailable.onFrameAvailable(bitmap);
		}
		setImageBitmap(bitmap);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimation();
	}
}
