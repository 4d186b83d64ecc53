package tw.com.garvalia.youbike;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

/**
 * Left menu: rows 1..6 of the menu numbering that BaseActivity.switchIcon uses (the right menu
 * goes on from 7).
 */
public class ListFragmentLeft extends ListFragment implements YouBikeConstantM {

	Context context = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		HLLog.v();
		context = inflater.getContext();
		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		renderData();
	}

	/**
	 * Row order must match the switch in onListItemClick and the icon tables; the current menu
	 * row shows its highlighted icon.
	 */
	public void renderData() {
		int[] titles = { R.string.news, R.string.station_list, R.string.station_map,
				R.string.store_list, R.string.document, R.string.about_youbike };
		MenuAdapter adapter = new MenuAdapter(context);
		for (int i = 0; i < titles.length; i++) {
			adapter.add(new MenuItem(titles[i],
					(i + 1 == BaseActivity.CURMENU) ? iconArray[i] : iconDownArray[i]));
		}
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		((BaseActivity) getActivity()).switchIcon(position + 1, lv);
		((BaseActivity) getActivity()).toggle();

		Fragment f = null;
		switch (position) {
			case 0:// news
				f = new NewsListActivity();
				break;
			case 1:// station list
				f = new StationListActivity();
				break;
			case 2:// station map; sliding is off while the map takes the touches, as from the list
				((BaseActivity) getActivity()).getSlidingMenu().setSlidingEnabled(false);
				f = new StationMapActivity();
				break;
			case 3:// stores
				f = new StoreListActivity();
				break;
			case 4:// usage documents
				f = new UsageListActivity();
				break;
			case 5:// about
				f = new AboutYoubikeActivity();
				break;
			default:
				return;
		}
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, f)
				.commit();
	}

	/** Rows from the row layout: title string id and icon. */
	class MenuAdapter extends ArrayAdapter<MenuItem> {
		public MenuAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.row, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			title.setText(getItem(position).tag);
			return convertView;
		}
	}

	static class MenuItem {
		int tag;
		int iconRes;

		MenuItem(int tag, int iconRes) {
			this.tag = tag;
			this.iconRes = iconRes;
		}
	}
}
