/*
 * Fragment that sets the documents title and connects three rows of the usage_list_main layout to
 * start UsageRateActivity, UsageRentActivity and RideListActivity with explicit intents.
 */
package tw.com.garvalia.youbike;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import tw.com.garvalia.youbike.lib.HLLog;

/**
 * 使用文件
 * 
 * 1. 每小時利用費率說明
 * 2. 借車與還車須知
 * 3. 常見問題
 * 
 */
public class UsageListActivity extends Fragment {
	
	Context _context;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
    	HLLog.v();
        View v = inflater.inflate(R.layout.usage_list_main, container, false);
        _context = v.getContext();
    	((YouBikeMainActivity)this.getActivity()).customTitle(R.string.document);
                
        // Each row builds an explicit intent from the host activity; the clicked view passed to
        // onClick is not used.
        RelativeLayout lv1 = (RelativeLayout) v.findViewById(R.id.usage_1);
		lv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UsageRateActivity.class);
				startActivity(intent);
			}
		});
		
		RelativeLayout lv2 = (RelativeLayout) v.findViewById(R.id.usage_2);
		lv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UsageRentActivity.class);
				startActivity(intent);
			}
		});
		
		RelativeLayout lv3 = (RelativeLayout) v.findViewById(R.id.usage_3);
		lv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RideListActivity.class);
				startActivity(intent);
			}
		});
		
        return v;
    }
}
