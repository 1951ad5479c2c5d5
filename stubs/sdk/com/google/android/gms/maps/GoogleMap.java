/*
 * Stand-in for Google Maps v2's GoogleMap (the maps SDK is not served as a jar). No map is drawn:
 * the map is a plain view that holds the markers as small coloured views placed around the
 * camera's target, and one info window. A tap on a marker opens its info window; a tap on the
 * window reaches the OnInfoWindowClickListener. The my-location layer reads the device's last
 * known position.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements Marker.Host {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final MapLayout mView;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mMyLocationEnabled;
	private LatLng mTarget = new LatLng(0, 0);
	private float mZoom = 2;
	private InfoWindowAdapter mAdapter;
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private View mInfoWindow;

	GoogleMap(Context context) {
		mView = new MapLayout(context);
	}

	View getView() {
		return mView;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		View v = new View(mView.getContext());
		v.setBackgroundColor(Color.HSVToColor(new float[] { marker.getHue(), 1f, 0.9f }));
		v.setTag(marker);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				marker.showInfoWindow();
			}
		});
		mView.addView(v, new FrameLayout.LayoutParams(24, 24));
		return marker;
	}

	/** Removes the markers and the info window. */
	public void clear() {
		mMarkers.clear();
		mInfoWindow = null;
		mView.removeAllViews();
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	/** The device's last known position while the my-location layer is on, else null. */
	public Location getMyLocation() {
		if (!mMyLocationEnabled)
			return null;
		LocationManager lm = (LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public void animateCamera(CameraUpdate update) {
		mTarget = update.target;
		mZoom = update.zoom;
		mView.requestLayout();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	@Override
	public void showInfoWindow(final Marker marker) {
		View window = mAdapter == null ? null : mAdapter.getInfoWindow(marker);
		if (window == null) {
			View contents = mAdapter == null ? null : mAdapter.getInfoContents(marker);
			if (contents == null) {
				TextView text = new TextView(mView.getContext());
				text.setText(marker.getTitle());
				contents = text;
			}
			FrameLayout frame = new FrameLayout(mView.getContext());
			frame.setBackgroundColor(Color.WHITE);
			frame.setPadding(8, 8, 8, 8);
			frame.addView(contents);
			window = frame;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInfoWindowClickListener != null)
					mInfoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		if (mInfoWindow != null)
			mView.removeView(mInfoWindow);
		mInfoWindow = window;
		mView.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
	}

	/** Places each marker at its offset from the camera's target, a web-mercator-like scale. */
	private class MapLayout extends FrameLayout {
		MapLayout(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			double scale = 256 * Math.pow(2, mZoom) / 360.0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (!(child.getTag() instanceof Marker))
					continue;
				LatLng p = ((Marker) child.getTag()).getPosition();
				child.setTranslationX((float) ((p.longitude - mTarget.longitude) * scale) + (right - left - child.getWidth()) / 2f);
				child.setTranslationY((float) ((mTarget.latitude - p.latitude) * scale) + (bottom - top - child.getHeight()) / 2f);
			}
		}
	}
}
