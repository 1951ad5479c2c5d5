/*
 * Plans a driving route from the device's current location to a destination passed in the
 * launching intent, and draws it on a Baidu map. A location listener stores each new fix in
 * mLocation and calls getRoute, which turns it into a start node and starts an asynchronous
 * MKSearch driving search. The search listener set up in onCreate receives the result and replaces
 * the map's overlays with the route. Each later fix or provider change triggers a fresh search, so
 * the drawn route follows the device. The lifecycle methods pause and resume the map view and the
 * shared BaiduMapManager together.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.tool.BaiduMapManager;

public class BaiduRouteActivity extends Activity {

	MapView mMapView = null;

	MKSearch mSearch = null;
	
	BaiduMapManager baidu;

	LocationManager locationManager;

	Location mLocation;

	double logdeviation = 1.0000568461567492;

	double latdeviation = 1.0002012762190962;

	LocationListener mListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Every fix starts a new search, and every successful result replaces the route that
			// was drawn before.
			mLocation = location;
			getRoute();
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {
			// The last known network fix can be null, for example right after a provider is
			// enabled; getRoute then returns without searching.
			mLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			getRoute();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			mLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			getRoute();
		}
	};

	@Override
	protected void onDestroy() {

		// Updates are removed before the map view is destroyed, so no later fix can run a search
		// whose result would draw on a destroyed view.
		locationManager.removeUpdates(mListener);
		mMapView.destroy();

		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared manager is created before the layout, and the MapView in it, is inflated;
		// mSearch.init below takes its mBMapManager.
		BaiduMapManager.getInstance(BaiduRouteActivity.this);
		setContentView(R.layout.activity_route_baidu);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.getController().enableClick(true);
		mMapView.getController().setZoom(16);
		mMapView.displayZoomControls(true);
		mMapView.setDoubleClickZooming(true);
		
		mSearch = new MKSearch();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Either provider being on is enough. Updates come from the network provider when it is
		// on, otherwise from GPS. A 1000 ms interval and 0 m minimum distance mean even small
		// moves trigger a search.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager
			.requestLocationUpdates(locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
					? LocationManager.NETWORK_PROVIDER
					: LocationManager.GPS_PROVIDER,
					1000, 0f, mListener);
		} else {
			Toast.makeText(BaiduRouteActivity.this, "請開啟定位服務",
					Toast.LENGTH_LONG).show();
		}

		
		mSearch.init(BaiduMapManager.getInstance(BaiduRouteActivity.this).mBMapManager, new MKSearchListener() {
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
				// Only the first plan is drawn, and for driving and walking only its first route.
				// Clearing the overlays first leaves a single route on the map.
				if (error == 0 && res != null) {
					RouteOverlay routeOverlay = new RouteOverlay(
							BaiduRouteActivity.this, mMapView);
					routeOverlay.setData(res.getPlan(0).getRoute(0));
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					mMapView.refresh();
					// Centres the map on the route's start point, which is the device position
					// sent by getRoute.
					mMapView.getController().animateTo(res.getStart().pt);
				} else {
					Toast.makeText(BaiduRouteActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
				if (error == 0 && res != null) {
					TransitOverlay routeOverlay = new TransitOverlay(
							BaiduRouteActivity.this, mMapView);
					routeOverlay.setData(res.getPlan(0));
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					mMapView.refresh();
					mMapView.getController().animateTo(res.getStart().pt);
				} else {
					Toast.makeText(BaiduRouteActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				if (error == 0 && res != null) {
					RouteOverlay routeOverlay = new RouteOverlay(
							BaiduRouteActivity.this, mMapView);
					routeOverlay.setData(res.getPlan(0).getRoute(0));
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					mMapView.refresh();
					mMapView.getController().animateTo(res.getStart().pt);
				} else {
					Toast.makeText(BaiduRouteActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				
			}
		});
	}

	void getRoute() {
		// A null location means no fix has arrived yet, so no search is sent.
		if (mLocation == null) {
			return;
		}
		MKPlanNode stNode = new MKPlanNode();
		MKPlanNode enNode = new MKPlanNode();
		
		try {
			// Degrees become integer micro-degrees for GeoPoint, e.g. 25.0330123 × 1E6 =
			// 25033012.3, which the int cast truncates to 25033012.
			double geoStLatitude = mLocation.getLatitude() * 1E6;
			double geoStLongitude = mLocation.getLongitude() * 1E6;

			// The destination extras go to GeoPoint with no scaling, so the sender must already
			// supply micro-degrees. A missing extra defaults to 0.
			double geoEnLatitude = getIntent().getDoubleExtra("enlat", 0);
			double geoEnLongitude = getIntent().getDoubleExtra("enlon", 0);
			stNode.pt = new GeoPoint((int) geoStLatitude,
					(int) geoStLongitude);
			enNode.pt = new GeoPoint((int) geoEnLatitude,
					(int) geoEnLongitude);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		// Only driving searches are sent from here, so onGetDrivingRouteResult is the handler that
		// receives these results.
		mSearch.drivingSearch("", stNode, "", enNode);
	}

	@Override
	protected void onResume() {
		// Sets this activity as the place where ConnectionService shows its error messages while
		// it is in the foreground.
		ConnectionService.getInstance().setErrorMsg(BaiduRouteActivity.this);
		mMapView.onResume();
		BaiduMapManager.getInstance(BaiduRouteActivity.this).startMap();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The map view and the shared manager are stopped here and restarted in onResume, so they
		// work only while the screen is visible.
		mMapView.onPause();
		BaiduMapManager.getInstance(BaiduRouteActivity.this).stopMap();
		super.onPause();
	}

}
