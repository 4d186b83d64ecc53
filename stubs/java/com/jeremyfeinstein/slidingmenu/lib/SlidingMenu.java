// Stand-in for the SlidingMenu library's SlidingMenu (not served here): holds the content, the left
// menu and the right (secondary) menu, each in its own full-size frame, and shows one of them at a
// time (the others INVISIBLE, so they keep their layout); no dragging or animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int LEFT = 0;
	public static final int LEFT_RIGHT = 2;

	private final FrameLayout mContent;
	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mSlidingEnabled = true;
	private int mShadowWidth;
	private int mShadowDrawable;
	private int mSecondaryShadowDrawable;
	private float mFadeDegree;

	public SlidingMenu(Context context) {
		super(context);
		mMenu = addFrame(context);
		mSecondaryMenu = addFrame(context);
		mContent = addFrame(context);
		show(mContent);
	}

	private FrameLayout addFrame(Context context) {
		FrameLayout frame = new FrameLayout(context);
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return frame;
	}

	private void show(View frame) {
		mContent.setVisibility(frame == mContent ? VISIBLE : INVISIBLE);
		mMenu.setVisibility(frame == mMenu ? VISIBLE : INVISIBLE);
		mSecondaryMenu.setVisibility(frame == mSecondaryMenu ? VISIBLE : INVISIBLE);
	}

	private static void setOnly(FrameLayout frame, View view) {
		frame.removeAllViews();
		frame.addView(view);
	}

	private View inflate(int res, FrameLayout frame) {
		return LayoutInflater.from(getContext()).inflate(res, frame, false);
	}

	public void setContent(int res) {
		setOnly(mContent, inflate(res, mContent));
	}

	/** The left menu; a new one replaces the old. */
	public void setMenu(View view) {
		setOnly(mMenu, view);
	}

	public void setMenu(int res) {
		setMenu(inflate(res, mMenu));
	}

	/** The right menu, used in LEFT_RIGHT mode. */
	public void setSecondaryMenu(int res) {
		setOnly(mSecondaryMenu, inflate(res, mSecondaryMenu));
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/**
	 * Stored only; there is no dragging here for it to turn off.
	 */
	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	/** The strip of the screen a shown menu leaves free on the content's side. */
	public void setBehindOffsetRes(int res) {
		int offset = getResources().getDimensionPixelSize(res);
		((MarginLayoutParams) mMenu.getLayoutParams()).rightMargin = offset;
		((MarginLayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = offset;
		requestLayout();
	}

	public void setShadowWidthRes(int res) {
		mShadowWidth = getResources().getDimensionPixelSize(res);
	}

	/**
	 * Kept only; no shadow or fade is drawn.
	 */
	public void setShadowDrawable(int res) {
		mShadowDrawable = res;
	}

	public void setSecondaryShadowDrawable(int res) {
		mSecondaryShadowDrawable = res;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/**
	 * animate is ignored; the switch is always immediate.
	 */
	public void showContent(boolean animate) {
		show(mContent);
	}

	public void showMenu() {
		show(mMenu);
	}

	public void showSecondaryMenu() {
		if (mMode == LEFT_RIGHT) {
			show(mSecondaryMenu);
		}
	}

	/** Left menu when the content shows, else back to the content. */
	public void toggle() {
		if (isMenuShowing()) {
			showContent(true);
		} else {
			showMenu();
		}
	}

	/** True while either menu shows. */
	public boolean isMenuShowing() {
		return mContent.getVisibility() != VISIBLE;
	}

	public boolean isSecondaryMenuShowing() {
		return mSecondaryMenu.getVisibility() == VISIBLE;
	}
}
