/*
 * Base activity with left and right sliding menus and a custom action-bar title. onCreate builds
 * the session manager, the title bar and both menu list fragments, styles the sliding menu, and
 * prompts if location service is off. switchIcon moves the highlighted menu icon between rows,
 * tracking the current row in the static CURMENU shared by all instances. startLoading and
 * stopLoading pair a progress dialog with a 20-second watchdog thread that swaps the dialog for a
 * bad-network alert. A touch outside a focused EditText hides the keyboard, and Back asks for
 * confirmation before leaving.
 */
package tw.com.garvalia.youbike;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import tw.com.garvalia.youbike.lib.AlertDialogManager;
import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.LocationHelper;
import tw.com.garvalia.youbike.lib.NetworkHelper;
import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class BaseActivity extends SlidingFragmentActivity implements YouBikeConstantM{
	private TextView mTitleTextView;
	/**
	 * Menu positions 1 to LEFTMAX live in the left list. Higher positions are in the right list at
	 * position minus LEFTMAX.
	 */
	public static final int LEFTMAX = 6;
	/**
	 * Static, so shared across every BaseActivity. -1 means no row is highlighted, and onCreate
	 * sets it to 2.
	 */
	public static int CURMENU = -1;
	public static String backFragment = "";
	protected ListFragment rFrag;
	protected ListFragment lFrag;
	SessionManager sm;
	private ProgressDialog PDialog = null;
	Thread  thread = null;
	AlertDialogManager alert = new AlertDialogManager();
	
	@Override
	public void onBackPressed() {
		backFragment = "";
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle(R.string.msg_title);
		MyAlertDialog.setMessage(R.string.close_app);
		DialogInterface.OnClickListener OkClick = new
				DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the OK button reaches the default back handling. Cancel just closes the
				// dialog.
				BaseActivity.super.onBackPressed();
			}
		};
		MyAlertDialog.setNegativeButton(R.string.cancel, null);
		MyAlertDialog.setPositiveButton(R.string.ok,OkClick);
		MyAlertDialog.show();
	}
	
	/**
	 * Positions are 1-based, and rows are found by visible child index pointer-1. For example,
	 * position 8 maps to menu_frame_two and pointer 2, so child 1 gets iconArray[7].
	 */
	public void switchIcon(int position,ListView lv){		
		HLLog.d("CURMENU : "+CURMENU+", position : "+position);
		// Selecting the already highlighted position changes nothing.
		if(position!=CURMENU){
			int curFrame = R.id.menu_frame;
			int lastFrame = R.id.menu_frame;
			int curPosition = position;
			int curPointer = position;
			int lastPosition = CURMENU;
			int lastPointer = CURMENU;
			// CURMENU is updated before any view is touched, so an exception below still leaves
			// the new position recorded.
			CURMENU = position;
			
			
			if(curPosition > LEFTMAX){
				curFrame = R.id.menu_frame_two;
				curPointer = curPosition - LEFTMAX;
			}
			if(lastPosition > LEFTMAX){
				lastFrame = R.id.menu_frame_two;
				lastPointer = lastPosition - LEFTMAX;
			}
			
			LinearLayout ly = (LinearLayout) lv.getChildAt(curPointer -1);
			ImageView iv = (ImageView) ly.findViewById(R.id.row_icon);
			iv.setImageResource(iconArray[curPosition-1]);
			
			// With no earlier selection (-1), there is no old icon to restore.
			if(lastPosition >= 0){
				// When the old row sits in the other menu, its ListView is reached through the
				// frame's first child and that child's first child, which depends on the
				// ListFragment's view hierarchy.
				if(curFrame == lastFrame){
					ly = (LinearLayout) lv.getChildAt(lastPointer -1);
					iv = (ImageView) ly.findViewById(R.id.row_icon);
					iv.setImageResource(iconDownArray[lastPosition-1]);
				}else{
					FrameLayout frame= (FrameLayout) findViewById(lastFrame);
					FrameLayout container = (FrameLayout) frame.getChildAt(0);
					ListView lv1 = (ListView) container.getChildAt(0);
					ly = (LinearLayout) lv1.getChildAt(lastPointer -1);
					iv = (ImageView) ly.findViewById(R.id.row_icon);
					if(iv == null)
						HLLog.v("image is null");
					iv.setImageResource(iconDownArray[lastPosition-1]);
				}	
			}
		}	
	}
	
	/**
	 * With the network disabled, neither the dialog nor the watchdog starts.
	 */
	public void startLoading(){
		if(NetworkHelper.isNetworkEnable(this)){
			if(this == null){
			}else{
				CharSequence strDialogTitle = getString(R.string.msg_title);
				CharSequence strDialogBody = getString(R.string.loading);
				PDialog = ProgressDialog.show(this, strDialogTitle, strDialogBody, true, true);
				
				// Interrupting the earlier watchdog means only the latest one can fire.
				if(thread != null)
					thread.interrupt();
				thread = new Thread(new SlowThread());
				thread.start();
			}
			
		}
	}
	
	/**
	 * The null checks let this run when nothing is loading. The interrupt ends SlowThread's sleep,
	 * so its alert never shows.
	 */
	public void stopLoading() {
		HLLog.v();
		try {
			if (PDialog != null) {
				PDialog.dismiss();
			}
			PDialog = null;
			if (thread != null) {
				thread.interrupt();
				thread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class SlowThread implements Runnable
	{
		public void run()
		{
			try
			{
				// Sleeps 20 seconds. An interrupt lands in the empty catch and ends the thread
				// quietly.
				Thread.sleep(20*1000);
				// PDialog is null once stopLoading has run, so no alert appears.
				if(PDialog != null){
					PDialog.dismiss();
					PDialog = null;
					// The alert must be built on the UI thread, hence runOnUiThread.
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(BaseActivity.this);
							MyAlertDialog.setTitle(R.string.msg_title);
							MyAlertDialog.setMessage(R.string.bad_network_wait);
							MyAlertDialog.setPositiveButton(R.string.ok,	null);
							MyAlertDialog.show();
						}
					});

				}
				
			}
			catch (InterruptedException x)
			{
			}
		}
	}

	/**
	 * Both customTitle overloads need mTitleTextView, which is set only by customTitle(), called
	 * from onCreate.
	 */
	public void customTitle(String title){
		setTitle(title);
		mTitleTextView.setText(title);
	}
	public void customTitle(int title){
		setTitle(title);
		mTitleTextView.setText(title);
	}
	public String getCustomTitle(){
		return mTitleTextView.getText().toString();
	}
	/**
	 * The left area of the custom bar toggles the primary menu. The right area closes the
	 * secondary menu if it is open and opens it otherwise.
	 */
	public void customTitle(){
		HLLog.v();
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.custom_title, null);
		mTitleTextView = (TextView) mCustomView.findViewById(R.id.title_text);
		LinearLayout il = (LinearLayout) mCustomView.findViewById(R.id.upleftl);
		il.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				toggle();
			}
		});
		LinearLayout ir = (LinearLayout) mCustomView.findViewById(R.id.uprightl);
		ir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				HLLog.v();
				if(getSlidingMenu().isSecondaryMenuShowing()){
					getSlidingMenu().showContent(true);
				}else{
					showSecondaryMenu();
				}
			}
			
		});
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int sdkInt = Build.VERSION.SDK_INT;

		sm = new SessionManager(this);
		customTitle();
		// Reset on every creation, so the highlight restarts at row 2.
		CURMENU = 2;
		setBehindContentView(R.layout.menu_frame_left);
		// Fragments are made only on a first start. After a restore the FragmentManager has
		// already re-added them, so they are looked up instead of being duplicated.
		if (savedInstanceState == null) {
			HLLog.v("saveInstanceStat is null");
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			lFrag = new ListFragmentLeft();
			rFrag = new ListFragmentRight();
			transaction.replace(R.id.menu_frame, lFrag);
			transaction.replace(R.id.menu_frame_two, rFrag);
			transaction.commit();
			
		} else {
			HLLog.v("saveInstanceStat is not null");
			lFrag = (ListFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
			rFrag = (ListFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame_two);
		}

		// This local sm shadows the SessionManager field for the rest of the method.
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setMenu(R.layout.menu_frame_left);

		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		sm.setSecondaryMenu(R.layout.menu_frame_right);
		sm.setSecondaryShadowDrawable(R.drawable.shadowright);
		if(!LocationHelper.checkLocationService(this)){
			LocationHelper.alertLocationService(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked only on ACTION_DOWN. The event is always passed on to normal dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies strictly outside
	 * its window bounds. For example, left 100 and width 200 give right 300, so x = 300 counts as
	 * outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0], top = location[1], bottom = top
					+ v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// A null token, from a view not attached to a window, leaves the keyboard alone.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	public void hideKeyboard(EditText et) {
		// Any failure, including a null EditText, is logged instead of thrown.
		try {
			InputMethodManager imm = (InputMethodManager) 
					this.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		} catch (Exception e) {
			HLLog.e("hideKeyboard Exception");
		}
	}
}
