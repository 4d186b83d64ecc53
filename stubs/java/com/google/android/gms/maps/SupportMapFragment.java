// Stand-in for Google Maps' SupportMapFragment: a support Fragment whose view is its GoogleMap
// shown as plain views (no tiles).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap mMap = new GoogleMap();

	public GoogleMap getMap() {
		// Never null here, unlike Play services' getMap.
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mMap.createView(inflater.getContext());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mMap.dropView();
	}
}
