/*
 * Runs in its constructor to move favourites from old preference keys into the database. Keys
 * favoStation_1 through favoStation_n hold iid values; these keys and totalFavo are removed and
 * committed before any matching happens, so a second run reads a count of 0 and does nothing.
 */
package tw.com.garvalia.youbike.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import tw.com.garvalia.youbike.model.StationM;

public class FavoStationMoveTemp {
	
	public FavoStationMoveTemp(Context context, ArrayList<StationM> stationList) {
		String PREF_NAME = "YoubikePrefs";
		String TOTALF ="totalFavo";
		String FAVOSTATION = "favoStation";

		SharedPreferences pref = new ObscuredSharedPreferences(context,
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
		SharedPreferences.Editor editor = pref.edit();
		if(pref.getInt(TOTALF, 0)>0)
		{
			FavoStationHelper fh = new FavoStationHelper(context);
			
			List<String> favoStationList = new ArrayList<String>();
			int totalFavo = pref.getInt(TOTALF, 0);
			for (int i = 1; i <= totalFavo; i++) {
				// A missing key yields "", which matches no real station iid.
				favoStationList.add(pref.getString(FAVOSTATION + "_" + i, ""));
				editor.remove(FAVOSTATION + "_" + i);
			}
			editor.remove(TOTALF);
			editor.commit();
			// Adds only the stations whose iid is in the saved list, using their sno; for example,
			// saved iids "5" and "9" with only "5" present add a single favourite.
			for (int i = 0; i < stationList.size(); i++) {
				if (favoStationList.contains(stationList.get(i).getIid()))
					fh.addFavoStation(stationList.get(i).getSno(), stationList.get(i).getIid());
			}
		}
	}
}
