// Stand-in for Google Maps' GoogleMap: keeps its markers, camera, listeners and info-window adapter,
// and shows them as plain views (no tiles): a camera line with zoom buttons, the open info window,
// a line of text per polyline (its points, in its colour, over a bar of its width), then one row
// per marker (its title and icon, tagged with the Marker). Tapping a row opens that
// marker's info window, tapping the info window calls the info-window listener, tapping the empty
// list closes the info window and calls the map-click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Locale;

public final class GoogleMap {
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
	private final ArrayList<PolylineOptions> mPolylines = new ArrayList<PolylineOptions>();
	private final UiSettings mUiSettings = new UiSettings(this);
	private LatLng mTarget = new LatLng(0, 0);
	private float mZoom = 2;
	private boolean mMyLocationEnabled;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnMapClickListener mOnMapClickListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private Marker mInfoMarker;

	// the views, while the fragment has them
	private TextView mCameraText;
	private View mZoomIn, mZoomOut;
	private FrameLayout mInfoWindowFrame;
	private LinearLayout mLines;
	private LinearLayout mRows;

	/**
	 * Tapping a row only opens its info window; on a real map, a marker tap by default also moves
	 * the camera to the marker.
	 */
	private final View.OnClickListener mRowClick = new View.OnClickListener() {
		public void onClick(View v) {
			((Marker) v.getTag()).showInfoWindow();
		}
	};

	GoogleMap() {
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/**
	 * Only the camera line changes here; no location is read and no permission is checked, while
	 * the real map needs location permission and throws SecurityException without it.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		showCamera();
	}

	public void moveCamera(CameraUpdate update) {
		mTarget = update.target(mTarget);
		// The zoom is kept as given, even above 21 or below 0, while the real map clamps it
		// between its minimum and maximum zoom levels.
		mZoom = update.zoom(mZoom);
		showCamera();
	}

	/** Moves at once; there is nothing to animate. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		addRow(marker);
		return marker;
	}

	/** Stand-in: the caller does not keep the line, so nothing is returned. */
	public void addPolyline(PolylineOptions options) {
		mPolylines.add(options);
		addLine(options);
	}

	public void clear() {
		mMarkers.clear();
		mPolylines.clear();
		mInfoMarker = null;
		if (mRows != null) {
			mLines.removeAllViews();
			mRows.removeAllViews();
		}
		renderInfoWindow();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	/** Stand-in only: Marker.showInfoWindow comes here; one info window is open at a time. */
	public void showInfoWindow(Marker marker) {
		mInfoMarker = marker;
		renderInfoWindow();
	}

	View createView(Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		mCameraText = new TextView(context);
		bar.addView(mCameraText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mZoomIn = zoomButton(context, "＋", 1);
		mZoomOut = zoomButton(context, "－", -1);
		bar.addView(mZoomIn);
		bar.addView(mZoomOut);
		root.addView(bar);

		mInfoWindowFrame = new FrameLayout(context);
		root.addView(mInfoWindowFrame);

		mLines = new LinearLayout(context);
		mLines.setOrientation(LinearLayout.VERTICAL);
		root.addView(mLines);

		ScrollView scroll = new ScrollView(context);
		scroll.setFillViewport(true);
		mRows = new LinearLayout(context);
		mRows.setOrientation(LinearLayout.VERTICAL);
		mRows.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mInfoMarker = null;
				renderInfoWindow();
				if (mOnMapClickListener != null) {
					// The camera centre is passed on, while the real map gives the point that was
					// tapped.
					mOnMapClickListener.onMapClick(mTarget);
				}
			}
		});
		scroll.addView(mRows);
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		for (PolylineOptions p : mPolylines) {
			addLine(p);
		}
		for (Marker m : mMarkers) {
			addRow(m);
		}
		showCamera();
		renderInfoWindow();
		return root;
	}

	void dropView() {
		mCameraText = null;
		mZoomIn = null;
		mZoomOut = null;
		mInfoWindowFrame = null;
		mLines = null;
		mRows = null;
	}

	void showCamera() {
		if (mCameraText == null) {
			return;
		}
		mCameraText.setText(String.format(Locale.US, "地圖中心 %.5f, %.5f　縮放 %.1f", mTarget.latitude, mTarget.longitude, mZoom)
				+ (mMyLocationEnabled ? "　顯示目前位置" : ""));
		int zoom = mUiSettings.zoomControlsEnabled ? View.VISIBLE : View.GONE;
		mZoomIn.setVisibility(zoom);
		mZoomOut.setVisibility(zoom);
	}

	private View zoomButton(Context context, String text, final int step) {
		Button b = new Button(context);
		b.setText(text);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveCamera(CameraUpdateFactory.zoomTo(mZoom + step));
			}
		});
		return b;
	}

	private void addLine(PolylineOptions line) {
		if (mLines == null) {
			return;
		}
		View bar = new View(mLines.getContext());
		bar.setBackgroundColor(line.getColor());
		mLines.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(line.getWidth())));
		StringBuilder sb = new StringBuilder("路線");
		for (LatLng p : line.getPoints()) {
			sb.append(sb.length() == 2 ? "　" : " → ").append(String.format(Locale.US, "%.5f, %.5f", p.latitude, p.longitude));
		}
		TextView text = new TextView(mLines.getContext());
		text.setText(sb);
		text.setTextColor(line.getColor());
		mLines.addView(text);
	}

	private void addRow(Marker marker) {
		if (mRows == null) {
			return;
		}
		TextView row = new TextView(mRows.getContext());
		row.setText(marker.getTitle());
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(16, 12, 16, 12);
		if (marker.getIcon() != null) {
			row.setCompoundDrawablesWithIntrinsicBounds(marker.getIcon().getResourceId(), 0, 0, 0);
		}
		row.setTag(marker);
		row.setOnClickListener(mRowClick);
		mRows.addView(row);
	}

	/** Shows the open marker's window from the adapter (or its title and snippet), or none. */
	private void renderInfoWindow() {
		if (mInfoWindowFrame == null) {
			return;
		}
		mInfoWindowFrame.removeAllViews();
		final Marker marker = mInfoMarker;
		if (marker == null) {
			return;
		}
		View window = null;
		if (mInfoWindowAdapter != null) {
			window = mInfoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				// The contents view is shown as the whole window here, while the real map places
				// it inside its default info window frame.
				window = mInfoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null) {
			TextView text = new TextView(mInfoWindowFrame.getContext());
			text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			window = text;
		}
		if (window.getParent() != null) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		window.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mOnInfoWindowClickListener != null) {
					mOnInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		// The adapter's live view is added, so it stays interactive, while the real map draws an
		// info window as a static image of that view.
		mInfoWindowFrame.addView(window);
	}
}
