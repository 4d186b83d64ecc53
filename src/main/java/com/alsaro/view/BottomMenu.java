/*
 * A popup menu shown at the bottom of the screen, built from a JSONArray whose objects each hold a
 * "name" string and a "func" click listener. Both constructors run createGUI, which inflates the
 * layout, binds an adapter over the array, wires the cancel label and builds an inner full-screen
 * PopupWindow. showMenu and hideMenu show and dismiss that inner window and keep isOpen in step.
 * Row and cancel heights scale with screen width. On press the text turns orange, and it turns
 * back to the blue button color on release or cancel.
 */
package com.alsaro.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.R;

public class BottomMenu extends PopupWindow {
	private static final String TAG = "BottomMenu";
	private Context context;
	private boolean isOpen = false;
	/**
	 * showMenu and hideMenu act on this inner window, not on the BottomMenu instance itself.
	 */
	private PopupWindow mpopup;
	private RelativeLayout popUpView;
	/**
	 * Typed as Object, but createGUI casts it to View.OnClickListener, so any other type throws
	 * ClassCastException during construction.
	 */
	private Object cancelListener;
	private ListView lv;
	private JSONArray arr = new JSONArray();
	private ItemAdapter adapter;
	private int width;

	/**
	 * cancelListener is still null when createGUI runs, so cancel falls back to hideMenu.
	 */
	public BottomMenu(Context context, JSONArray arr) {
		super(context);
		this.context = context;
		this.arr = arr;
		createGUI();
	}
	
	public BottomMenu(Context context, JSONArray arr,Object cancelListener) {
		super(context);
		this.context = context;
		this.arr = arr;
		this.cancelListener = cancelListener;
		createGUI();
	}

	private void createGUI() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		width = dm.widthPixels;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popUpView = (RelativeLayout) layoutInflater.inflate(
				R.layout.bottom_menu, null);
		lv = (ListView) popUpView.findViewById(R.id.lv);
		adapter = new ItemAdapter();
		lv.setAdapter(adapter);
		final TextView cancel = (TextView) popUpView.findViewById(R.id.cancel);
		cancel.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the click listener still receive the tap.
				if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
					cancel.setTextColor(context.getResources().getColor( R.color.blue_button));
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					cancel.setTextColor(context.getResources().getColor( R.color.orange));
				}
				return false;
			}
			
		});
		// Without a listener, cancel just hides the menu. A supplied listener replaces that, and
		// hiding is then up to the caller.
		if(null == cancelListener)
		cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				hideMenu();
			}
		});
		else
			cancel.setOnClickListener((View.OnClickListener)cancelListener);
	
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cancel.getLayoutParams();
		// The height is 100/640 of the screen width. For example, 1080 px gives 1080*100/640.0 =
		// 168.75, which is truncated to 168.
		lp.height = (int) (width * 100 / 640.0);
		mpopup = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
	}

	private class ItemAdapter extends BaseAdapter {
		public int getCount() {
			// A null array yields an empty list rather than an exception.
			return arr != null ? arr.length() : 0;
		}

		public Object getItem(int position) {
			// Out-of-range positions give null, because the exception is swallowed.
			Object o = null;

			try {
				o = arr.get(position);
			} catch (Exception e) {
			}

			return (o);
		}

		public long getItemId(int position) {
			return (position);
		}

		@Override
		public boolean isEnabled(int position) {
			// Disables ListView item clicks and selection for every row. Taps are handled by the
			// click listener attached to each row view in getView.
			return false;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows keep their inflated layout and height, so this setup runs once per
			// view.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.item_function,
						null);

				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (width * 100 / 640.0));
				convertView.setLayoutParams(lp);
			}

			// The first row gets the top-rounded background and the last row the bottom-rounded
			// one. Others are cleared to 0 so a recycled view drops an old shape. With one item,
			// position 0 matches first and gets only the top shape.
			if (position == 0) {
				convertView
						.setBackgroundResource(R.drawable.rounded_rect_up);
			} else if (position == arr.length() - 1) {
				convertView
						.setBackgroundResource(R.drawable.rounded_rect_down);
			} else {
				convertView.setBackgroundResource(0);
			}

			try {
				JSONObject item = arr.getJSONObject(position);
				final TextView title = (TextView) convertView
						.findViewById(R.id.title);
				
				

				title.setText(item.getString("name"));

				// "func" must hold a View.OnClickListener object. If it or "name" is missing, the
				// JSONException is printed and the row is returned without this listener.
				convertView.setOnClickListener((View.OnClickListener) item.get("func"));

				
				convertView.setOnTouchListener(new   View.OnTouchListener(){

					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
							title.setTextColor(context.getResources().getColor( R.color.blue_button));
						}else if(event.getAction() == MotionEvent.ACTION_DOWN){
							title.setTextColor(context.getResources().getColor( R.color.orange));
						}
						return false;
					}
					
				});
				
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return convertView;
		}
	}

	public boolean getOpenStatus() {
		return isOpen;
	}

	public void showMenu() {
		isOpen = true;
		mpopup.showAtLocation(popUpView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Clears isOpen even if the menu was not showing.
	 */
	public void hideMenu() {
		isOpen = false;
		mpopup.dismiss();
	}
}
