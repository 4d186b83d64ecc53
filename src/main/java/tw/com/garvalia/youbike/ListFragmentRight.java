/*
 * Builds the right-hand menu list and routes taps on it. onCreateView saves the inflater's context
 * and reads the login state once, and onActivityCreated fills the list through renderData.
 * onListItemClick highlights the row through the host BaseActivity, closes the menu with toggle,
 * then either confirms a logout or replaces the content_frame fragment. Row order in renderData
 * and the case numbers in onListItemClick must match: row 0 is login or logout, and rows 1 to 8
 * are the fixed entries.
 */
package tw.com.garvalia.youbike;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import tw.com.garvalia.youbike.lib.AlertDialogManager;
import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.SessionManager;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class ListFragmentRight extends ListFragment implements YouBikeConstantM {
    		
	/**
	 * Read from SessionManager only in onCreateView and set to false after a confirmed logout
	 * here. A login elsewhere shows up only when the view is created again.
	 */
	private boolean isLogin = false;
	
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Taken from the inflater in onCreateView and also used by renderData, the adapter's getView
	 * and the logout path, so it is null until the view exists.
	 */
	Context context = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		HLLog.v();	        
        context = inflater.getContext();
        
        SessionManager sm = new SessionManager(container.getContext());
        isLogin = sm.isLoggedIn();
        
        return inflater.inflate(R.layout.list, null);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        renderData();
	}
	

	
	public void renderData(){    	
		
    	// Builds a fresh adapter on each call, so calling it again after logout swaps row 0 from
    	// logout to login while the other rows stay the same.
    	SampleAdapterab adapter = new SampleAdapterab(context);
        if(isLogin)
        	adapter.add(new SampleItemab(R.string.logout, R.drawable.logout_down));
        else 
    		adapter.add(new SampleItemab(R.string.login, R.drawable.login_down));
		
        // Icons come from iconDownArray entries 7 through 14, one per row in menu order.
        adapter.add(new SampleItemab(R.string.register, this.iconDownArray[7]));
        adapter.add(new SampleItemab(R.string.card_manage, this.iconDownArray[8]));
        adapter.add(new SampleItemab(R.string.record, this.iconDownArray[9]));
        adapter.add(new SampleItemab(R.string.repair, this.iconDownArray[10]));
        adapter.add(new SampleItemab(R.string.lost, this.iconDownArray[11]));
        adapter.add(new SampleItemab(R.string.find, this.iconDownArray[12]));
        adapter.add(new SampleItemab(R.string.member_manage, this.iconDownArray[13]));
        adapter.add(new SampleItemab(R.string.push_log, this.iconDownArray[14]));
    			
        setListAdapter(adapter);
                
      
	}
	
	/**
	 * The highlight runs before the logout check, so even a cancelled logout leaves row 0
	 * highlighted. switchIcon gets position offset by BaseActivity.LEFTMAX + 1; for row 2 that is
	 * LEFTMAX + 3.
	 */
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		((BaseActivity) getActivity()).switchIcon(position + BaseActivity.LEFTMAX + 1, lv);
		
		// Row 0 uses its own drawables rather than the array, so its tapped icon is set here to
		// logout or login.
		if(position == 0){
			if(isLogin){
    			((ImageView)v.findViewById(R.id.row_icon)).setImageResource(R.drawable.logout);
    		}else {
				((ImageView)v.findViewById(R.id.row_icon)).setImageResource(R.drawable.login);
			}
		}
		
		((BaseActivity) getActivity()).toggle();
		
		// logout check.
		if(position == 0){
			// A logged-in tap on row 0 only opens a confirmation, and the return after show()
			// keeps the switch below from also opening LoginActivity.
			final SessionManager sm = new SessionManager(context);
			if(isLogin){
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity()); 
	            MyAlertDialog.setTitle(R.string.msg_title);
	            MyAlertDialog.setMessage(R.string.logout_confirm); 	                      
	            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() { 	    	           
				// On OK, the host must be a YouBikeMainActivity for regLogout. Then the session is
				// logged out, the menu list under menu_frame is re-highlighted, and this list is
				// rebuilt to show login.
				public void onClick(DialogInterface dialog, int which) {		                
					 			
	            			((YouBikeMainActivity) getActivity()).regLogout();
	            			sm.logoutUser();
						isLogin = false;
							
						// Reaches the menu's ListView as the first child of the first child of
						// menu_frame; this cast chain depends on that exact layout nesting.
						final ListView lc = (ListView) ((FrameLayout) ((FrameLayout) getActivity().findViewById(R.id.menu_frame)).getChildAt(0)).getChildAt(0);
						((BaseActivity) getActivity()).switchIcon(2,lc);
						renderData();
						
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						// Card management and member management screens are replaced with
						// StationListActivity on logout; on any other screen the transaction is
						// committed empty.
						if(getActivity().getTitle().equals(getResources().getString(R.string.card_manage))){
							ft.replace(R.id.content_frame, new StationListActivity());
			            }else if(getActivity().getTitle().equals(getResources().getString(R.string.member_manage))){
			            		ft.replace(R.id.content_frame, new StationListActivity());
			            }
						ft.commit();
	            			alert.showAlertDialog(context, R.string.msg_title, R.string.logout_success, true);
					} 
				}; 
				
	            MyAlertDialog.setNegativeButton(R.string.cancel,null);                		               
	            MyAlertDialog.setPositiveButton(R.string.ok, OkClick); 
	            MyAlertDialog.setCancelable(false);
	            MyAlertDialog.show();
	            return;
			}
		}
		
		
		switch (position) {
			case 0://login
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, new LoginActivity());
                ft.commit();			
				break;
			case 1://register
				// Registration is the only entry opened as a separate activity; every other case
				// replaces the fragment in content_frame.
				Intent reg = new Intent(getActivity(), RegisterLicenseActivity.class);
	            startActivity(reg);		
				break;
			case 2: // card manage
				getActivity().getSupportFragmentManager().beginTransaction()
	                .replace(R.id.content_frame, new CardListActivity())
	                .commit();
				break;
			case 3:// card record
				getActivity().getSupportFragmentManager().beginTransaction()
	                .replace(R.id.content_frame, new CardRecordActivity())
	                .commit();
				break;
			case 4: // repair
				    getActivity().getSupportFragmentManager().beginTransaction()
	                .replace(R.id.content_frame, new RepairTelStationActivity())
	                .commit();
				break;
			case 5:// lost
				getActivity().getSupportFragmentManager().beginTransaction()
	                .replace(R.id.content_frame, new LostActivity())
	                .commit();
				break;
			case 6:// find bike 
				getActivity().getSupportFragmentManager().beginTransaction()
	                .replace(R.id.content_frame, new FindBikeActivity())
	                .commit();
				break;
			case 7:// member manage
				getActivity().getSupportFragmentManager().beginTransaction()
	                .replace(R.id.content_frame, new UpdateMemberActivity())
	                .commit();
				break;
			case 8:// push log
				// Case 8 has no break and falls into default, which only breaks.
				getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new PushLogActivity())
				.commit();
				
			default:
				break;
		}
	}
	
	
    /**
     * Passes 0 as the layout resource because getView inflates R.layout.row itself, reusing
     * convertView when the list supplies one.
     */
    public class SampleAdapterab extends ArrayAdapter<SampleItemab> {
        public SampleAdapterab(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
	    		HLLog.v();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.row, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
            // tag and iconRes are resource ids, taken from the SampleItemab values added in
            // renderData.
            icon.setImageResource(getItem(position).iconRes);
            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            title.setText(getItem(position).tag);
            
            return convertView;
        }
    }

    /** Item物件*/
    private class SampleItemab {
    		/** 標題id */
        public int tag;
        /** 圖片資源ID */
        public int iconRes;

        /** Item物件的初始化
         * @param _tag 標題id 
         * @param _iconRes 圖片資源ID
         */
        public SampleItemab(int _tag, int _iconRes) {
            tag = _tag;
            iconRes = _iconRes;
        }
    }

}
