/*
 * Sets up a custom action bar. customTitle hides the default home icon and title, inflates the
 * custom_title layout and shows the given text. It also wires the left area to back navigation and
 * hides the right area. setCustomTitle only changes the text afterwards, so customTitle must run
 * first or mTitleTextView is still null.
 */
package tw.com.garvalia.youbike;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import tw.com.garvalia.youbike.lib.HLLog;

public class MapDirectionActivity extends SherlockFragmentActivity {
	/**
	 * Holds the title view from the inflated custom layout; it stays null until customTitle has
	 * run.
	 */
	TextView mTitleTextView   ;
	 public  void setCustomTitle(String name)
		{
			
			mTitleTextView.setText(name);
			
		}
	public  void customTitle(String name) 
	{
		HLLog.v();
		ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false); 
        
        LayoutInflater mInflater = LayoutInflater.from(this);
        
        View mCustomView = mInflater.inflate(R.layout.custom_title, null);
        mTitleTextView = (TextView) mCustomView.findViewById(R.id.title_text);
        mTitleTextView.setText(name);
        
        mTitleTextView.setFocusable(true);
        mTitleTextView.setFocusableInTouchMode(true);
        LinearLayout upLeftLayout = (LinearLayout) mCustomView.findViewById(R.id.upleftl);
        upLeftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        LinearLayout upRightLayout = (LinearLayout) mCustomView.findViewById(R.id.uprightl);
        
        // INVISIBLE rather than GONE keeps the right area's space in the layout, so the title does
        // not shift.
        upRightLayout.setVisibility(View.INVISIBLE);
        
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        
	}
}
