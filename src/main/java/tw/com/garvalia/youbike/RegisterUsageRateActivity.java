/*
 * Registration screen built as a support Fragment: it sets the host's title, shows the rate image
 * and opens RegisterLicenseActivity when the next-step area is tapped.
 */
package tw.com.garvalia.youbike;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tw.com.garvalia.youbike.lib.AlertDialogManager;
import tw.com.garvalia.youbike.lib.HLLog;

public class RegisterUsageRateActivity extends Fragment {

	AlertDialogManager alert = new AlertDialogManager();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		// Before inflating, the title is set through the host activity, which must be a
		// BaseActivity or the cast that follows throws ClassCastException.
		HLLog.v();
		((BaseActivity)getActivity()).customTitle(R.string.register);
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View v = inflater.inflate(R.layout.register_usage_rate, container, false);
		ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.rate));
		LinearLayout next = (LinearLayout) v.findViewById(R.id.next_step);
		next.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RegisterLicenseActivity.class);
				startActivity(intent);
			}
		});		
		return v;
	}}
