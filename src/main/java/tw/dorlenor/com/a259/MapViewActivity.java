/*
 * Shows one place, read from the launching intent's lat and lng extras, as a marker on a Google
 * map. The marker has a custom info window, and tapping it opens MapDetailActivity with the img,
 * title and content extras. The activity also listens to the best enabled location provider: each
 * fix is stored in lat1/lng1 and drawn as a start marker. The share button builds a Google Maps
 * directions URL to the target, adding the last fix as the start once one exists, and hands it to
 * any app that can view it. Location updates are requested in onCreate and removed in onDestroy.
 */
package tw.dorlenor.com.a259;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.tool.Utility;

public class MapViewActivity extends FragmentActivity implements View.OnClickListener, LocationListener {
	private GoogleMap mMap;
	private String mLat;
	private String mLng;
	private Button mBack, mShare;
	private TextView mTitle;
	/**
	 * These three default to empty strings, so a missing extra leaves empty text in the info
	 * window and in the detail screen rather than null.
	 */
	private String mapName = "";
	private String imgPath = "";
	private String content = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_type1_mapview);
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mShare = (Button) findViewById(R.id.btn_share);
		if (getIntent().getStringExtra("lat") != null) {
			mLat = getIntent().getStringExtra("lat");
		}
		if (getIntent().getStringExtra("lng") != null) {
			mLng = getIntent().getStringExtra("lng");
		}
		if (getIntent().getStringExtra("title") != null) {
			mapName = getIntent().getStringExtra("title");
		}
		if (getIntent().getStringExtra("img") != null) {
			imgPath = getIntent().getStringExtra("img");
		}
		if (getIntent().getStringExtra("content") != null) {
			content = getIntent().getStringExtra("content");
		}
		if (mapName != null) {
			mTitle.setText(getIntent().getStringExtra("title"));
		}

		LocationManager status = (LocationManager) (this.getSystemService(Context.LOCATION_SERVICE));
		status.isProviderEnabled(LocationManager.GPS_PROVIDER);
		status.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		Criteria mCriteria01 = new Criteria();
		// With an empty Criteria and enabledOnly set to true, this returns the name of some
		// enabled provider, or null when none is on. With null, no updates are requested and
		// lat1/lng1 stay at -1.
		String provider = status.getBestProvider(mCriteria01, true);
		if (provider != null) {
			// A minimum time and distance of 0 ask for every update the provider delivers. The
			// matching removeUpdates call is in onDestroy.
			status.requestLocationUpdates(provider, 0, 0, this);
		}

		lng = Float.parseFloat(mLng);
		lat = Float.parseFloat(mLat);
		if (mMap == null) {
			System.out.println("map is null");
		}
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(""));
		mMap.setMyLocationEnabled(false);
		// The camera is centred on the target at zoom level 16.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16));
		// The adapter is installed before showInfoWindow, so the window opened at once is built by
		// getInfoContents and shows mapName.
		mMap.setInfoWindowAdapter(new EventInfoWindowAdapter());
		marker.showInfoWindow();
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				// The image path goes under the key "path", not "img", which is the key this
				// activity itself reads.
				Intent mIntent1 = new Intent(MapViewActivity.this, MapDetailActivity.class);
				mIntent1.putExtra("path", imgPath);
				mIntent1.putExtra("title", mapName);
				mIntent1.putExtra("content", content);
				startActivity(mIntent1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
		// Sharing is offered only when Utility.isTaiwan() is true.
		if(Utility.isTaiwan()) mShare.setVisibility(View.VISIBLE);
		else mShare.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	/**
	 * lat1 and lng1 start at -1, which onClick treats as "no fix yet". onLocationChanged
	 * overwrites them with the real position.
	 */
	double lat, lng, lat1 = -1, lng1 = -1;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

		} else if(v.getId() == R.id.btn_share){
		
			// Example: with no fix and a target of 25.0, 121.5, the URI carries only
			// daddr=25.0%20121.5 (%20 is an encoded space), so the maps app picks its own start
			// point.
			if(lat1 == -1 && lng1 == -1 ){
				//單一marker
				Uri uri = Uri.parse("http://maps.google.com/maps?f=d"+
			                        "&daddr="+String.valueOf(lat)+"%20"+String.valueOf(lng)+
			                        "&hl=en");
			 
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				
				startActivity(it);
			}else{
				//有marker+startpoint
				Uri uri = Uri.parse("http://maps.google.com/maps?f=d"+
			                        "&saddr="+String.valueOf(lat1)+"%20"+String.valueOf(lng1)+
			                        "&daddr="+String.valueOf(lat)+"%20"+String.valueOf(lng)+
			                        "&hl=en");
			 
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}


		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Every fix replaces the stored start point and adds another azure "Start" marker. Earlier
		// start markers stay on the map.
		lat1 = location.getLatitude();
		lng1 = location.getLongitude();
		LatLng ll = new LatLng(lat1, lng1);
		mMap.addMarker(new MarkerOptions().position(ll).title("Start").snippet("Inizio del percorso").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	private class EventInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		public EventInfoWindowAdapter() {
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Returning null makes the Maps library draw its default frame and ask getInfoContents
			// for the inside.
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// A fresh view is inflated on each call, and it shows only mapName.
			View mWindow = getLayoutInflater().inflate(R.layout.view_map_content, null);
			TextView name = (TextView) mWindow.findViewById(R.id.map_name);
			name.setText(mapName);
			return mWindow;
		}

	}

}
