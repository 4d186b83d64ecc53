/*
 * Activity with a custom action-bar title, a back button and a progress dialog. The dialog has a
 * 20-second watchdog. The activity also hides the soft keyboard on taps outside an EditText, but
 * only on four titled screens. startLoading and stopLoading share PDialog and thread with
 * SlowThread, which turns a still-open dialog into a network warning. Every touch is also fed to a
 * SimpleGestureFilter, whose swipe and double-tap callbacks do nothing here.
 */
package tw.com.garvalia.youbike;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import tw.com.garvalia.youbike.lib.AlertDialogManager;
import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.SessionManager;

public class DetailActivity extends  SherlockFragmentActivity
	implements SimpleGestureFilter.SimpleGestureListener {

	TextView mTitleTextView;
	SessionManager sm = null;
	AlertDialogManager alert = new AlertDialogManager();
    /**
     * Non-null only while a loading dialog is open; SlowThread checks it to decide whether loading
     * ran too long.
     */
    public ProgressDialog PDialog = null;
    Thread thread = null;
		
    public void startLoading(){
        CharSequence strDialogTitle = getString(R.string.msg_title);
        CharSequence strDialogBody = getString(R.string.loading);
        if (this != null){
            PDialog = ProgressDialog.show(this, strDialogTitle, strDialogBody, true);

        	// Only one watchdog is kept: interrupting the old one ends its sleep, so it exits
        	// without showing a warning.
        	if ( thread != null ) thread.interrupt(); 
        	thread = new Thread (new SlowThread());
        	thread.start();
        }
    }
    
    /**
     * Interrupting the watchdog lands in its empty InterruptedException catch, so a load that
     * finishes within 20 seconds shows no warning.
     */
    public void stopLoading(){
	    	HLLog.v();
        if (PDialog != null) PDialog.dismiss();
        PDialog = null;

        if (thread != null){
        	thread.interrupt();
        	thread = null;
        }
    }
    
    /**
     * The empty-string call builds the title view first, because mTitleTextView exists only after
     * that; the resource text is then set on it.
     */
    public void customTitle(int title){
    	customTitle("");
    	mTitleTextView.setText(title);
    }
    
    public void customTitle(String title){
    	HLLog.v();
    	setTitle(title);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        // Inflated with no parent; the action bar adopts it through setCustomView below.
        View mCustomView = mInflater.inflate(R.layout.custom_title, null);
        mTitleTextView = (TextView) mCustomView.findViewById(R.id.title_text);
        mTitleTextView.setText(title);
        mTitleTextView.setFocusable(true);
        mTitleTextView.setFocusableInTouchMode(true);

        LinearLayout il = (LinearLayout)mCustomView.findViewById(R.id.upleftl);
        il.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		onBackPressed();
		    }
		});

        ((LinearLayout)mCustomView.findViewById(R.id.uprightl)).setVisibility(View.INVISIBLE);

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
    }
    
    /**
     * Requires customTitle to have run first; until then mTitleTextView is null and this throws
     * NullPointerException.
     */
    public void setCustomTitle(String title){
    	setTitle(title);
    	mTitleTextView.setText(title);
    }
    
    public void setCustomTitle(int title){
    	setTitle(title);
    	mTitleTextView.setText(title);
    }
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The detector must exist before the first touch, since dispatchTouchEvent calls it for
	    // every event.
	    detector = new SimpleGestureFilter(this,this);
	    sm = new SessionManager(this);
    }
	
	// Shows a network warning if loading is still running after 20 seconds
	class SlowThread implements Runnable {
		public void run() {
			try {
				Thread.sleep(20000);
				if (PDialog!= null) {
					PDialog.dismiss();
			        PDialog = null;
			        
		            // The warning dialog is built on the UI thread because this runnable's own
		            // thread may not create views.
		            DetailActivity.this.runOnUiThread(new Runnable() {
		                public void run() {
		            		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(DetailActivity.this);

		            		MyAlertDialog.setTitle(R.string.msg_title);
		            		MyAlertDialog.setMessage(R.string.bad_network_wait);
		            		MyAlertDialog.setPositiveButton(R.string.ok, null);
		                    MyAlertDialog.show();
		                }
		            });

				}
			} catch (InterruptedException e) {
			}
		}
	}	
	
    //////////////////////////////////////////////
    //Affter this line is for swipe detect//////

    private SimpleGestureFilter detector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        this.detector.onTouchEvent(ev);
        
        // Keyboard hiding depends on the activity title, so it works only while setTitle holds one
        // of these four strings.
        if (getTitle()!= null && ( getTitle().equals(getResources().getString(R.string.card_manage)) || getTitle().equals(getResources().getString(R.string.member_manage)) ||  getTitle().equals(getResources().getString(R.string.login))  ||  getTitle().equals(getResources().getString(R.string.repair)) ) ) {
            // Hide the soft keyboard when touching outside the focused EditText
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (isShouldHideInput(v, ev)) {
                    hideSoftInput(v.getWindowToken());
                }
            }
        }
        // The event is always passed on, so a tap outside the field still reaches its target view
        // after the keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A field at (10, 100) sized 200×40 spans x 10–210 and y 100–140. A touch at (50, 120) returns
     * false and one at (50, 200) returns true. The bounds are strict, so a touch exactly on an
     * edge counts as outside. A focused view that is not an EditText always returns false.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = new int[2];
            v.getLocationInWindow(l);
            int left = l[0],
                top = l[1],
                bottom = top + v.getHeight(),
                right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * A null token means there is no window to hide the keyboard from, so nothing happens.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(
                    token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    
    
    /**
     * Swipes and double taps are detected but ignored here.
     */
    @Override
    public void onSwipe(int direction) {
    }
    
    @Override
    public void onDoubleTap() {
    }

}
