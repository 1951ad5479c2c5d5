/*
 * Stand-in for Google Maps v2's SupportMapFragment (the maps SDK is not served as a jar): a
 * support fragment whose view is the stand-in GoogleMap's plain view.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap mMap;

	/** The map, once the fragment has its activity; null before. */
	public GoogleMap getMap() {
		if (mMap == null && getActivity() != null)
			mMap = new GoogleMap(getActivity());
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getMap().getView();
	}
}
