/*
 * Displays one location on a Baidu map. onCreate reads the lat, lng, title, img and content
 * extras, converts the coordinates to micro-degrees, centers the map there and adds one marker
 * through the inner MarkerOverlay, which reads its items from mGeoList. Tapping the marker shows a
 * popup with the title; clicking the popup opens MapDetailActivity, and tapping the map hides it.
 * The share button appears only when Utility.isTaiwan() holds and opens BaiduRouteActivity.
 * onResume and onPause start and stop the shared BaiduMapManager alongside the map view's own
 * lifecycle.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.tool.BaiduMapManager;
import tw.dorlenor.com.a259.tool.Utility;

public class BaiduMapViewActivity extends Activity implements View.OnClickListener{
	
	private MapView mMapView=null;
	private BaiduMapManager baidu;
	
	private TextView mTitle;
	private Button mBack, mShare;
	
	/**
	 * The marker position is kept so onResume can re-center the map on it.
	 */
	private GeoPoint mPoint;
	
	private String mLat, mLng;
	
	private String mapName = "", imgPath = "", content = "";
	/**
	 * Coordinates in micro-degrees (degrees times 1E6), which are also sent to the route screen.
	 */
	private double lat = 0, lng = 0;
	/**
	 * Backing list for MarkerOverlay. Its createItem and size read this list, so it must hold
	 * exactly the items the overlay shows.
	 */
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared map manager is obtained before setContentView inflates the MapView.
		baidu = BaiduMapManager.getInstance(this);
		setContentView(R.layout.activity_baidu_mapview);
		mMapView=(MapView)findViewById(R.id.bmapView);//获取地图控件引用
		mMapView.getController().enableClick(true);
	    mMapView.getController().setZoom(16);
	    mMapView.displayZoomControls(true);
	    mMapView.setDoubleClickZooming(true);
	    mMapView.setBuiltInZoomControls(true);//设置启用内置的缩放控件
	    
	    MapController mapController = mMapView.getController();  // 得到mMapView的控制权,可以用它控制和驱动平移和缩放

		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mShare = (Button) findViewById(R.id.btn_share);
	    
	    // Each extra replaces its default only when present. lat and lng have no default, so both
	    // extras are required by the parsing below.
	    if(getIntent().getStringExtra("lat")!=null)
	    	mLat = getIntent().getStringExtra("lat");
	    if(getIntent().getStringExtra("lng")!=null)
	    	mLng = getIntent().getStringExtra("lng");
	    if(getIntent().getStringExtra("title")!=null)
	    	mapName = getIntent().getStringExtra("title");
	    if(getIntent().getStringExtra("img")!=null)
	    	imgPath = getIntent().getStringExtra("img");
	    if(getIntent().getStringExtra("content")!=null)
	    	content = getIntent().getStringExtra("content");
	    
	    if(mapName != null)
	    	mTitle.setText(getIntent().getStringExtra("title"));
	    
		// For example, the string "121.5" becomes 121500000.0, and the int cast truncates it to
		// 121500000 for the GeoPoint.
		lat = Double.parseDouble(mLat)*1E6;
		lng = Double.parseDouble(mLng)*1E6;
		
		mPoint = new GeoPoint((int)lat, (int)lng);//用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
		mapController.setCenter(mPoint);//设置地图中心点
		OverlayItem item = new OverlayItem(mPoint, mapName, "");//创建OverlayItem对象
		Drawable marker = getResources().getDrawable(R.drawable.map_icon);  //得到需要标在地图上的资源

		// Removes any overlays already on the map so that only this marker's overlay remains.
		mMapView.getOverlays().clear();
		mGeoList.add(item);
		// Built with the activity as its context, so it can inflate the popup layout.
		MarkerOverlay ov = new MarkerOverlay(marker, BaiduMapViewActivity.this);
		// addItem appends to mGeoList, so re-add each item from a snapshot of it
		List<OverlayItem> snapshot = new ArrayList<OverlayItem>(mGeoList);
		// Without this clear, re-adding through addItem would leave every item in the list twice.
		mGeoList.clear();
		for(OverlayItem iteme : snapshot)
		{
			// Each addItem calls populate(), so the overlay picks up the new size after every
			// item.
			ov.addItem(iteme);
		}
		mMapView.getOverlays().add(ov);
		mMapView.refresh();
		mMapView.getController().setCenter(mPoint);
		
		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
		
		// Share leads to the route screen and is shown only in the Taiwan configuration.
		if(Utility.isTaiwan())
			mShare.setVisibility(View.VISIBLE);
		else
			mShare.setVisibility(View.GONE);
	}
	
	@Override 
	protected void onDestroy(){ 
		// Releases the map view before the activity is torn down.
		mMapView.destroy();
	    super.onDestroy(); 
	} 
	@Override 
	protected void onResume(){ 
		// Pairs with onPause: the map view resumes and the shared manager restarts, then the map
		// is refreshed and re-centered on the marker.
		ConnectionService.getInstance().setErrorMsg(this);
	    mMapView.onResume(); 
	    BaiduMapManager.getInstance(this).startMap();
	    mMapView.refresh();
		mMapView.getController().setCenter(mPoint);
	    super.onResume(); 
	}
	@Override 
	protected void onPause(){ 
	    mMapView.onPause(); 
	    BaiduMapManager.getInstance(this).stopMap();
	    super.onPause(); 
	} 
	
	/**
	 * Overlay whose items are the outer activity's mGeoList. It also owns the popup that is shown
	 * when the marker is tapped.
	 */
	class MarkerOverlay extends ItemizedOverlay<OverlayItem>
	{
	   	private Context mContext = null;
	   	View popview;
	   	PopupOverlay pop = null;
	   	public MarkerOverlay(Drawable defaultMarker){
         super(defaultMarker);
         // Building the overlay through this constructor also clears every overlay already on the
         // map.
         mMapView.getOverlays().clear();
	   	}
	
	    public MarkerOverlay(Drawable marker, Context context){
            super(marker);
            mContext = context;
            // A click on the popup opens the detail screen with the image path, title and content
            // captured in onCreate.
            PopupClickListener popListener = new PopupClickListener()
            {

    			@Override
    			public void onClickedPopup() {
    				Intent mIntent = new Intent(BaiduMapViewActivity.this, MapDetailActivity.class);
    		        mIntent.putExtra("path", imgPath);
    		        mIntent.putExtra("title", mapName);
    		        mIntent.putExtra("content", content);
    		        startActivity(mIntent);
    		        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    			}};
    			
    			pop = new PopupOverlay(mMapView,  popListener);
		    	// The popup layout is inflated once here and shows the map name. It is rendered to
		    	// a bitmap again on every tap.
		    	popview = ((Activity)mContext).getLayoutInflater().inflate(R.layout.view_baidu_frame, null);
		    	TextView TestText = (TextView) popview.findViewById(R.id.map_name);
		    	TestText.setText(mapName);
	    }
	    @Override
	    protected boolean onTap(int i) {
	    	Bitmap popbitmap = convertViewToBitmap(popview); 		    
		    pop.showPopup(popbitmap, mGeoList.get(0).getPoint(), 100);
	    	super.onTap(i);
	    	return false;
	    }
	    @Override
	    public boolean onTap(GeoPoint pt, MapView mapView){
		    if (pop != null) {
		         pop.hidePop();
		      }
		      super.onTap(pt, mapView);
		      return false;
	    }
		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}
		
		@Override
		public int size() {
			return mGeoList.size();
		}
	    
	    public void addItem(OverlayItem item){
	        mGeoList.add(item);
	        populate();
	    }
	    
	    /**
	     * Like addItem, this re-populates so the overlay reflects the shorter list, and index must
	     * be within the list bounds.
	     */
	    public void removeItem(int index){
            mGeoList.remove(index);
            populate();
	    }
	}
	
	@Override
	public void onClick(View view) {
		// Back closes the screen with a right-slide transition.
		if(view.getId() == R.id.btn_back)
		{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		else if(view.getId() == R.id.btn_share)
		{
			// Passes the micro-degree doubles to the route screen under enlat and enlon.
			Intent intent = new Intent(BaiduMapViewActivity.this, BaiduRouteActivity.class);
			intent.putExtra("enlat", lat);
			intent.putExtra("enlon", lng);
			startActivity(intent);
	        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	/**
	 * Measures the view with no size limits, lays it out at its natural size and returns the
	 * view's drawing cache. The bitmap belongs to that cache, not to a separate copy.
	 */
	public static Bitmap convertViewToBitmap(View view){  
		view.measure(View.MeasureSpec.makeMeasureSpec(0, 
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,   View.MeasureSpec.UNSPECIFIED));  
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());  
		view.buildDrawingCache();  
		Bitmap bitmap = view.getDrawingCache();   
		return bitmap;  
		} 
    
}
