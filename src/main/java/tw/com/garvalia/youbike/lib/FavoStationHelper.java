/*
 * A thin favourites front end that forwards every call to its own DBHelper, so it reads and writes
 * the same youbike_favostation rows directly.
 */
package tw.com.garvalia.youbike.lib;

import android.content.Context;

import java.util.List;

import tw.com.garvalia.youbike.model.YouBikeConstantM;

public class FavoStationHelper implements YouBikeConstantM {

	Context _context;
	DBHelper dh;

	public FavoStationHelper(Context context) {
		_context = context;
		dh = new DBHelper(_context);
	}

	public List<String> getFavoStation() {
		return dh.getAllFavoStation();
	}

	public int getFavoStationCount(String sno) {
		return dh.getFavoStationCount(sno);
	}

	public void addFavoStation(String sno, String iid) {
		dh.addFavoStation(sno, iid);
	}

	public void removeFavoStation(String sno) {
		dh.removeFavoStation(sno);
	}
}
