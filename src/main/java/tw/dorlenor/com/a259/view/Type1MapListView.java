/*
 * Shows a list of map entries fetched from the server, with an optional sort by distance from the
 * user's current position. init inflates the layout, takes the GoogleMap from fragment map2, and
 * queues a GetMapEvent; mHandler parses the XML reply into moduleList and refreshes MapAdapter.
 * The sort button starts mapHandler polling the map's location into the static lat1/lng1, which
 * getDistance reads. Once a position exists, mGPSHandler sorts moduleList in place. Tapping a row
 * opens MapViewActivity or BaiduMapViewActivity, chosen by Utility.isTaiwan().
 */
package tw.dorlenor.com.a259.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a259.BaiduMapViewActivity;
import tw.dorlenor.com.a259.MapViewActivity;
import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetMapEvent;
import tw.dorlenor.com.a259.object.MapObject;
import tw.dorlenor.com.a259.pic.ImageLoader;
import tw.dorlenor.com.a259.pic.LoadCallback;
import tw.dorlenor.com.a259.pic.PicImageView;
import tw.dorlenor.com.a259.tool.DistanceComparator;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;

public class Type1MapListView extends RelativeLayout  implements View.OnClickListener, LocationListener{

	Location location;
	private TextView text;
	private Context _context;
	private List<MapObject> moduleList = new ArrayList<MapObject>();

	private Button mBack;
	private Button mSort;
	private ListView mMapList;
	private MapAdapter mAdapter;
	private LocationManager locationManager;
	private String provider;
	private String aid, moid, apid;
	private TextView mTitle;
	private GoogleMap mMap;
	private String cid;
	private boolean isSort = false;
	/**
	 * Counts failed location reads since sorting was last switched on; getView also reads it to
	 * choose between the waiting text and the no-distance text.
	 */
	int detectTimes = 0;
	/**
	 * Only message 0 is handled. Both the sort button and this handler's own retries send it, so
	 * one sort request can chain several delayed reads.
	 */
	Handler mapHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if(msg.what == 0)
			{
				location = mMap.getMyLocation();
				if (null != location) {
					lat1 = location.getLatitude();
					lng1 = location.getLongitude();
					if (isSort)
					{
						mGPSHandler.sendEmptyMessage(0);
					}
				} else {
					// 位置尚未取得時每 3 秒重試，最多 6 次
					detectTimes ++;
					// Trace: the first read fails and detectTimes becomes 1, which schedules a
					// retry; the sixth failure makes it 6 and gives up, so about 15 seconds pass
					// over six reads.
					if (detectTimes < 6)
					{
						mapHandler.sendEmptyMessageDelayed(0, 3000);
					}
					else
					{
						// On giving up, the -1 sentinels make getDistance return -2, and with
						// detectTimes at 6 every row shows the no-distance text.
						lat1 = -1;
						lng1 = -1;
						mSort.setText("排序");
						isSort = false;
						YoliBLog.e("ERROR", "1");
						mAdapter.notifyDataSetChanged();
						Toast.makeText(_context, R.string.gps_error, Toast.LENGTH_SHORT).show();
					}
				}	
			}
		}
	};
	/**
	 * aid, moid and apid must be stored before init runs, because init builds the GetMapEvent from
	 * them.
	 */
	public Type1MapListView(Context context, AttributeSet attrs, String aid, String moid,String apid) {
		super(context, attrs);

		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}

	public Type1MapListView(Context context, String aid, String moid, String apid) {
		super(context);

		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}

	public void setTitle(String mTitleStr) {
		mTitle.setText(mTitleStr);
	}

	/**
	 * The context must be a FragmentActivity whose fragment manager holds a SupportMapFragment
	 * with id map2, or the casts and getMap call fail.
	 */
	private void init(final Context context) {
		_context = context;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_map_list, this, true);

		SupportMapFragment myViewMap2 = (SupportMapFragment)((FragmentActivity)_context).getSupportFragmentManager()
				.findFragmentById(R.id.map2);  

		mMap = myViewMap2.getMap();  
		mMap.setMyLocationEnabled(true);  

		// The background is loaded asynchronously and applied only on LOAD_SUCCESS; otherwise the
		// default background stays.
		if(Utility.getAPPLayoutData().inside != null)
		{
			ImageLoader.getPicBitmap(context, Utility.getAPPLayoutData().inside, 
					new LoadCallback()
			{
				@Override
				public void result(int status, String key, Object object)
				{
					if(status == LOAD_SUCCESS)
					{
						Drawable drawable = new BitmapDrawable(getResources(), (Bitmap)object);
						setBackgroundDrawable(drawable);
					}	
				}
			});	
		}

		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mSort = (Button) findViewById(R.id.btn_share);
		mMapList= (ListView) findViewById(R.id.map_list);
		mAdapter = new MapAdapter(_context);

		// The request goes out before the adapter is attached; the reply arrives later through
		// mHandler, and until then getCount is 0.
		GetMapEvent mMapEvent = new GetMapEvent(_context, aid, moid, apid);
		mMapEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mMapEvent);

		mMapList.setAdapter(mAdapter);

		mBack.setOnClickListener(this);
		mSort.setOnClickListener(this);

		// 取得系統定位服務
		locationManager = (LocationManager)_context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		// 建立定位資訊物件
		Criteria criteria = new Criteria();
		// 取得最適合的定位提供者
		provider = locationManager.getBestProvider(criteria, false);
	}	

	/**
	 * Ignores messages from other event types. Code 10001 is the only case handled, and it expects
	 * msg.obj to hold the XML reply as a String.
	 */
	@SuppressWarnings("deprecation")
	EventHandler mHandler = new EventHandler()
	{
		public void dispatchMessage(android.os.Message msg) 
		{		
			if(!getClassName(msg).equals(GetMapEvent.class.getName())){
				return;
			}
			if(msg.what == 10001)
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// 停用外部實體解析；不支援時沿用預設設定
				try
				{
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (ParserConfigurationException e)
				{
					e.printStackTrace();
				}
				DocumentBuilder builder;
				try 
				{
					builder = factory.newDocumentBuilder();
					// A parse failure throws before the loop, so a bad reply leaves moduleList
					// unchanged.
					Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
					Element element = doc.getDocumentElement();
					// getElementsByTagName matches <list> elements at any depth below the root.
					// Each reply is appended, so a second reply adds its entries after the first.
					NodeList list = element.getElementsByTagName("list");

					for(int i =0; i < list.getLength(); i ++)
					{
						Element element2 = (Element)list.item(i);
						MapObject mMapObject = new MapObject();
						mMapObject.setMapContentData(element2.getChildNodes());
						moduleList.add(mMapObject);
					}
					YoliBLog.e("ERROR", "2");
					mAdapter.notifyDataSetChanged();
				} 
				catch (SAXException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				} 
				catch (ParserConfigurationException e) 
				{
					e.printStackTrace();
				}
			}
		};
	};
	
	/**
	 * Sorts moduleList in place, so later taps and rows use the new order. Any exception from the
	 * comparator is swallowed, and the list keeps whatever order it had.
	 */
	Handler mGPSHandler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			if(msg.what == 0){
				try{
					Collections.sort(moduleList, new DistanceComparator(DistanceComparator.ORDER_DISTANCE_DESC));
				}
				catch(Exception e )
				{
					e.printStackTrace();
				}
				YoliBLog.e("ERROR", "3");
				mAdapter.notifyDataSetChanged();
			}
		};
	};	

	/**
	 * These are static, so every instance shares one position; -1 in either one means no position
	 * is known yet.
	 */
	static double lat1 = -1;
	static double lng1 = -1;

	// 回傳距離（公尺）；-1 表示無座標，-2 表示尚未取得目前位置
	public static double getDistance(MapObject mStoreObject)
	{		 
		// Float.parseFloat throws on a null or non-numeric coordinate. The value is parsed at
		// float precision before widening to double.
		double lon=Float.parseFloat(mStoreObject.lng);
		double lat=Float.parseFloat(mStoreObject.lat);

		// A zero in either coordinate counts as a store without a location.
		if (lat != 0 && lon != 0)
		{
			if (lat1 != -1 && lng1 != -1)
			{
				float distance[] = {0,0,0};
				// distanceBetween writes the distance in meters to distance[0]. Index 0 is the
				// only result read here.
				Location.distanceBetween(lat , lon, lat1 , lng1, distance);
				YoliBLog.d("distance = " + Integer.toString((int)distance[0]));
				return distance[0];
			}
			else
			{
				return -2;
			}
		}
		else
		{
			return -1;
		}
	}

	class ViewHolder
	{
		PicImageView img;
		TextView name;
		TextView address;
		TextView distance;
		RelativeLayout layout;
	}
	/**
	 * Rows come straight from moduleList by position. getItem and getItemId return fixed
	 * placeholders, so callers must index moduleList themselves.
	 */
	class MapAdapter extends BaseAdapter 
	{
		Context mContext;
		LayoutInflater mInflater;
		public MapAdapter(Context context)
		{
			mContext = context;	 
			mInflater = LayoutInflater.from(context);	   
		}

		@Override
		public int getCount() {
			return moduleList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder = null;
			final int pos = position;

			// A recycled view is reused only if it is not a TextView, since only inflated item
			// layouts carry a ViewHolder tag.
			if (convertView == null || convertView instanceof TextView)
			{				
				convertView = mInflater.inflate(R.layout.view_type1_map_list_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView) convertView.findViewById(R.id.item_map_icon);
				holder.name = (TextView) convertView.findViewById(R.id.item_map_name);
				holder.address = (TextView) convertView.findViewById(R.id.item_map_address);				
				holder.distance = (TextView) convertView.findViewById(R.id.item_map_distance);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.map_layout);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}	
			holder.name.setText(moduleList.get(pos).title);
			holder.address.setText(moduleList.get(pos).address);
			// The icon is set only for a non-empty URL; setImageFitXY is applied either way.
			if (moduleList.get(pos).icon != null && !moduleList.get(pos).icon.equals(""))
			{
				holder.img.setPic(moduleList.get(pos).icon);
			}
			holder.img.setImageFitXY();	
			
			
			double distance = getDistance(moduleList.get(pos));
			int show_distance = (int) distance;
			// -2 reads as still waiting while location retries remain, and as no distance once all
			// 6 have run; -1, a store without coordinates, reads as no distance.
			if (distance == -2 && detectTimes < 6)
			{
				holder.distance.setText("處理中…");
			}
			else if (distance == -1 || (distance == -2 && detectTimes >= 6))
			{
				holder.distance.setText("- 公里");
			}
			else if (distance < 1000)
			{
				String abc = Integer.toString(show_distance);
				holder.distance.setText(abc + "公尺");
			}
			else
			{
				// Integer division truncates to one decimal. For example, 2399 m gives 2399 / 100
				// = 23, then 23 / 10.0 = 2.3 km. Meters below 1000 are truncated the same way, so
				// 999.7 shows as 999 m.
				float show_distance_float = (show_distance / 100) / 10.0f;
				String abc = Float.toString(show_distance_float);				
				holder.distance.setText(abc + "公里");
			}
			// Distances are computed for every row but shown only while sorting is on.
			if (!isSort)
			{
				holder.distance.setVisibility(View.GONE);
			}
			else
			{
				holder.distance.setVisibility(View.VISIBLE);
			}
			// The listener captures pos, so after a sort it opens the entry now at that position.
			// The lat, lng, title, icon and memo strings are passed as extras.
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Utility.isTaiwan())
					{
						Intent mIntent = new Intent(_context, MapViewActivity.class);
						mIntent.putExtra("lat", moduleList.get(pos).lat);
						mIntent.putExtra("lng", moduleList.get(pos).lng);
						mIntent.putExtra("title", moduleList.get(pos).title);
						mIntent.putExtra("img", moduleList.get(pos).icon);
						mIntent.putExtra("content", moduleList.get(pos).memo);
						_context.startActivity(mIntent);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					else
					{
						Intent mIntent = new Intent(_context, BaiduMapViewActivity.class);
						mIntent.putExtra("lat", moduleList.get(pos).lat);
						mIntent.putExtra("lng", moduleList.get(pos).lng);
						mIntent.putExtra("title", moduleList.get(pos).title);
						mIntent.putExtra("img", moduleList.get(pos).icon);
						mIntent.putExtra("content", moduleList.get(pos).memo);
						_context.startActivity(mIntent);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});

			return convertView;
		}	    
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back)
		{
			((Activity)_context).finish();
			((Activity)_context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		else if (v.getId() == R.id.btn_share)
		{
			// Turning sorting on resets the retry count and reads the location at once, with no
			// delay.
			if (!isSort)
			{
				mSort.setText("取消");
				isSort = true;
				detectTimes = 0;
				mapHandler.sendEmptyMessage(0);
			}
			else
			{
				mSort.setText("排序");
				isSort = false;
				YoliBLog.e("ERROR", "0");
				mAdapter.notifyDataSetChanged();
				// Only pending sorts are removed. mapHandler retries that are already queued still
				// run, and with isSort now false a found position only updates lat1/lng1 and no
				// sort follows.
				mGPSHandler.removeMessages(0);
			}
			
		}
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

	/**
	 * Positions for the distances come from mapHandler polling the map, not from these
	 * LocationListener callbacks, which do nothing.
	 */
	@Override
	public void onLocationChanged(Location location) 
	{
	}

}
