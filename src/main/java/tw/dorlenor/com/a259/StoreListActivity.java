/*
 * Shows a store's goods in a two-column list and loads them from the server one page at a time.
 * onCreate queues two requests on ConnectionService: one cart-info request, either the cash or the
 * regular variant depending on Utility.isCashFlow, and the first store-list request. Replies come
 * back on mHttpHandler, which parses the XML, appends items to mContentList and advances
 * start_count, the offset sent with each later refresh request. StoreListAdapter reads
 * mContentList directly, packs two items into each row, and opens CommodityActivity when an item
 * is tapped. The cart reply's message is kept in mCart_Message and shown in a dialog by
 * mShowHandler.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetCashShoppingCartInfoEvent;
import tw.dorlenor.com.a259.connection.event.GetShoppingCartInfoEvent;
import tw.dorlenor.com.a259.connection.event.GetStoreListEvent;
import tw.dorlenor.com.a259.object.StoreListObject;
import tw.dorlenor.com.a259.pic.ImageLoader;
import tw.dorlenor.com.a259.pic.LoadCallback;
import tw.dorlenor.com.a259.pic.PicImageView;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;
import tw.dorlenor.com.a259.view.RefreshListView;
import tw.dorlenor.com.a259.view.ShoppingCertSlidingDrawer;

public class StoreListActivity extends AppMakerFacebookActivity implements View.OnClickListener{
	private String aid;
	private String moid;
	private String apid;
	private String cid;
	private String cst_id;
	private String title;
	private Button mBack;
	private Button mMessage;
	private TextView mTitle;
	RefreshListView mylistview;
	StoreListAdapter mStoreListAdapter;
	ShoppingCertSlidingDrawer mShoppingCert;
	/**
	 * Text of the first <message> element from the latest cart reply. It stays empty until a reply
	 * arrives, so the dialog opened from btn_share shows empty text before then.
	 */
	private String mCart_Message = "";
	/**
	 * Offset of the next page, kept as a string because it is passed straight into
	 * GetStoreListEvent. It grows by each reply's count, e.g. "0" becomes "10" after a reply with
	 * count 10.
	 */
	String start_count = "0";
	/**
	 * All items received so far, in arrival order. Replies only append to it, and the adapter
	 * indexes it two items per row.
	 */
	ArrayList<StoreListObject> mContentList = new ArrayList<StoreListObject>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cert);
		aid = this.getIntent().getStringExtra("aid");
		moid = this.getIntent().getStringExtra("moid");
		apid = this.getIntent().getStringExtra("apid");
		cid = this.getIntent().getStringExtra("cid");
		cst_id = this.getIntent().getStringExtra("cst_id");
		title = this.getIntent().getStringExtra("title");
		mTitle = (TextView) this.findViewById(R.id.album_title_name);
		mTitle.setText(title);
		// The window background image is fetched only when the layout data names one. On any
		// result other than LOAD_SUCCESS the default background stays.
		if(Utility.getAPPLayoutData().inside!=null){
			ImageLoader.getPicBitmap(this, Utility.getAPPLayoutData().inside, new LoadCallback(){
				@Override
				public void result(int data_status, String id, Object object) {
					if(data_status == LOAD_SUCCESS){
						Drawable drawable = new BitmapDrawable(getResources(), (Bitmap) object);
						StoreListActivity.this.getWindow().setBackgroundDrawable(drawable);
					}
				}
			});
		}
		mylistview = (RefreshListView) this.findViewById(R.id.test_list);
		mylistview.setDivider(null);
		mBack = (Button)this.findViewById(R.id.btn_back);
		mMessage = (Button)this.findViewById(R.id.btn_share);
		mMessage.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mShoppingCert = (ShoppingCertSlidingDrawer)this.findViewById(R.id.slidingDrawer1);
		// The drawer gets the same moid, apid and cid that this screen sends with its list
		// requests.
		mShoppingCert.setCID(moid, apid, cid);
		// Only one of the two cart-info events is queued, and the reply's class name picks the
		// branch of mHttpHandler that parses it. Only the cash branch also pushes the message into
		// the drawer.
		if(Utility.isCashFlow()){
			GetCashShoppingCartInfoEvent mCartMessageEvent = new GetCashShoppingCartInfoEvent(this, Utility.getAID(), cid, moid, apid);
			mCartMessageEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(mCartMessageEvent);
		}else{
			GetShoppingCartInfoEvent mCartMessageEvent = new GetShoppingCartInfoEvent(this, Utility.getAID(), cid, moid, apid);
			mCartMessageEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(mCartMessageEvent);
		}
		// The first page is requested with start_count still "0".
		GetStoreListEvent mGetStoreListEvent = new GetStoreListEvent(this, aid, moid, apid, cid, cst_id, start_count);
		mGetStoreListEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetStoreListEvent);
		mStoreListAdapter = new StoreListAdapter(this);
		mylistview.setAdapter(mStoreListAdapter);
		// Each refresh asks for the next page from the current start_count. mContentList is not
		// cleared here, so new results are appended after the items already shown.
		mylistview.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetStoreListEvent mGetStoreListEvent = new GetStoreListEvent(StoreListActivity.this, StoreListActivity.this.aid, StoreListActivity.this.moid, StoreListActivity.this.apid, StoreListActivity.this.cid, StoreListActivity.this.cst_id, StoreListActivity.this.start_count);
				mGetStoreListEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mGetStoreListEvent);
			} 
		});
	}
	@Override
	protected void onRestart() {
		// With the login switch on, the drawer resyncs through syncWeibo only when
		// Utility.isTaiwan() is false. With the switch off, the drawer reloads its cart instead.
		if(Utility.getLoginSwitch()){
			if(!Utility.isTaiwan())mShoppingCert.syncWeibo();
		}else{
			mShoppingCert.updateCert();
		}
		super.onRestart();
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Uses the same slide-right animation pair as the back button.
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	/**
	 * Receives replies for all three request types and tells them apart by the event class name
	 * carried in the message. msg.obj is the reply body as a string and is parsed as UTF-8 XML.
	 */
	EventHandler mHttpHandler = new EventHandler(){
		@Override
		public void dispatchMessage(Message msg) {
			if(this.getClassName(msg).equals(GetStoreListEvent.class.getName())){
				DocumentBuilderFactory mDBF = DocumentBuilderFactory.newInstance();
				try{
					DocumentBuilder builder = mDBF.newDocumentBuilder();
					Element rootDocument = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")))).getDocumentElement();
					// Each <list> element becomes one StoreListObject, filled from that element's
					// child nodes.
					NodeList mList = rootDocument.getElementsByTagName("list");
					for(int i = 0 ; mList.getLength() > i ; i ++ ){
						Element mElement = (Element) mList.item(i);
						StoreListObject mObject = new StoreListObject();
						mObject.setModuleContentData(mElement.getChildNodes());
						mContentList.add(mObject);
						YoliBLog.e("count: " + mList.getLength());
					}
					// The list is redrawn and the refresh ends before <count> and <page> are read.
					mStoreListAdapter.notifyDataSetChanged();
					mylistview.onRefreshComplete();
					int mCount = Integer.valueOf(((Element)rootDocument.getElementsByTagName("count").item(0)).getFirstChild().getNodeValue());
					int mPage = Integer.valueOf(((Element)rootDocument.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
					// Refreshing stays enabled only while a reply fills a whole page. With page
					// 10, a count of 10 keeps refreshing on, and a count of 4 turns it off.
					if(mCount < mPage){
						mylistview.setRefreshable(false);
					}else{
						mylistview.setRefreshable(true);
					}
					// Advances the offset by the number of items this reply reported, e.g.
					// start_count "10" with count 10 gives "20".
					int count = Integer.valueOf(start_count);
					start_count = Integer.toString(count + mCount);
				}catch (SAXException e) {
					e.printStackTrace();
					// A reply that fails to parse still calls onRefreshComplete, ending the
					// pending refresh.
					mylistview.onRefreshComplete();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}else if(this.getClassName(msg).equals(GetShoppingCartInfoEvent.class.getName())){
				DocumentBuilderFactory mDBF = DocumentBuilderFactory.newInstance();
				try{
					DocumentBuilder builder = mDBF.newDocumentBuilder();
					Element rootDocument = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")))).getDocumentElement();
					NodeList mList = rootDocument.getElementsByTagName("message");
					YoliBLog.e("in: ");
					if(mList.getLength() > 0){
						Element mElement = (Element) mList.item(0);
						YoliBLog.e("message: " + mElement.getTextContent());
						mCart_Message = mElement.getTextContent();
					}
				}catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}else if(this.getClassName(msg).equals(GetCashShoppingCartInfoEvent.class.getName())){
				DocumentBuilderFactory mDBF = DocumentBuilderFactory.newInstance();
				try{
					DocumentBuilder builder = mDBF.newDocumentBuilder();
					Element rootDocument = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")))).getDocumentElement();
					NodeList mList = rootDocument.getElementsByTagName("message");
					YoliBLog.e("in: ");
					if(mList.getLength() > 0){
						Element mElement = (Element) mList.item(0);
						YoliBLog.e("message: " + mElement.getTextContent());
						mCart_Message = mElement.getTextContent();
						mShoppingCert.setCertMessage(mCart_Message);
					}
				}catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}
		}
	};
	@Override
	protected void updateView(){
		// With the login switch on, the drawer updates its view only when Utility.isTaiwan() is
		// true. With the switch off, nothing happens here.
		if(Utility.getLoginSwitch()){
			if(Utility.isTaiwan())mShoppingCert.updateView(this);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The btn_share button opens the cart-message dialog by posting message 0 to mShowHandler.
		case R.id.btn_share:
			mShowHandler.sendEmptyMessage(0);
			break;
		case R.id.btn_back:
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
	/**
	 * Builds a new dialog for every message. It inflates view_booking_explain into a fresh
	 * RelativeLayout, fills it with mCart_Message as it stands at that moment, and dismisses it
	 * when the close image is tapped.
	 */
	Handler mShowHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RelativeLayout rl = new RelativeLayout(StoreListActivity.this);  
			LayoutInflater mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInflater1.inflate(R.layout.view_booking_explain, rl,true);
			TextView explain = (TextView) rl.findViewById(R.id.booking_explain);
			ImageView close = (ImageView) rl.findViewById(R.id.close);
			final Dialog dialog = new Dialog(StoreListActivity.this, R.style.CustomDialogTheme);
			// -1 is MATCH_PARENT, used here for both width and height.
			dialog.setContentView(rl, new RelativeLayout.LayoutParams(-1, -1));
			dialog.show();
			explain.setText(mCart_Message);
			close.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v1) {
					dialog.dismiss();
				}
			});
		}
	};

	@Override
	protected void onResume() {
		// Redraws the rows when the screen returns, then passes this activity to
		// ConnectionService.setErrorMsg.
		mStoreListAdapter.notifyDataSetChanged();
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
/**
 * Cached child views of one row. Fields ending in 1 belong to the left item, and those ending in 2
 * to the right item.
 */
class ViewHolder{
		
		RelativeLayout item1;
		PicImageView img1;
		RelativeLayout title1;
		TextView content1;
		TextView price1;
		RelativeLayout item2;
		PicImageView img2;
		RelativeLayout title2;
		TextView content2;
		TextView price2;
		TextView saleprice1;
		TextView saleprice2;
	}
	
	/**
	 * Row adapter over mContentList in which row n shows items 2n and 2n+1. getItem and getItemId
	 * return placeholders, so the row position is the only link between a row and its data.
	 */
	class StoreListAdapter extends BaseAdapter{
		LayoutInflater mInflater;
		Context mContext;
		public StoreListAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Two items per row
			int count = mContentList.size()/2 + mContentList.size()%2;
			// Rounds up: 5 items give 5/2 + 5%2 = 2 + 1 = 3 rows.
			return count;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A TextView passed in is treated like no view at all and is replaced by a newly
			// inflated row.
			if(convertView == null || convertView instanceof TextView){								
				convertView = mInflater.inflate(R.layout.view_storelist_list_item, null);
				holder = new ViewHolder();
				holder.item1 = (RelativeLayout) convertView.findViewById(R.id.item_module1);
				holder.img1 = (PicImageView) convertView.findViewById(R.id.item_module_icon1);
				holder.title1 = (RelativeLayout) convertView.findViewById(R.id.item_module_title_1);
				holder.content1 = (TextView) convertView.findViewById(R.id.item_module_name1);
				holder.price1 = (TextView) convertView.findViewById(R.id.item_module_price1);
				holder.item2 = (RelativeLayout) convertView.findViewById(R.id.item_module2);
				holder.img2 = (PicImageView) convertView.findViewById(R.id.item_module_icon2);
				holder.title2 = (RelativeLayout) convertView.findViewById(R.id.item_module_title_2);
				holder.content2 = (TextView) convertView.findViewById(R.id.item_module_name2);
				holder.price2 = (TextView) convertView.findViewById(R.id.item_module_price2);
				
				holder.saleprice1 = (TextView) convertView.findViewById(R.id.commodity_module_sale_price1);
				holder.saleprice2 = (TextView) convertView.findViewById(R.id.commodity_module_sale_price2);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Bind the data efficiently with the holder.			
			final int pos = position*2;
			// The left item is at index position*2. With 5 items, row 2 shows index 4 on the left.
			holder.content1.setText(mContentList.get(pos).title);
			// setPic runs only for a non-empty icon. Otherwise the image view is left as it was.
			if(mContentList.get(pos).icon != null && !mContentList.get(pos).icon.equals(""))holder.img1.setPic(mContentList.get(pos).icon);
			holder.price1.setText(mContentList.get(pos).old_price);
			holder.saleprice1.setText(mContentList.get(pos).price);
			// Resets the title background on every bind, because a tap changes it to the clicked
			// colour and the row view may be reused.
			holder.title1.setBackgroundResource(R.color.order_item_bg);
			// Final copy of the holder so the click listeners can change either title background.
			final ViewHolder holder1 = holder;
			holder.item1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					holder1.title1.setBackgroundResource(R.color.order_item_click_bg);
					// Opens the item's detail screen with its ids, title and old price. aid comes
					// from Utility, not from the item.
					Intent mIntent1 = new Intent(mContext, CommodityActivity.class);
					mIntent1.putExtra("aid", Utility.getAID());
					mIntent1.putExtra("moid", mContentList.get(pos).moid);
					mIntent1.putExtra("apid", mContentList.get(pos).apid);
					mIntent1.putExtra("cid", mContentList.get(pos).cid);
					mIntent1.putExtra("cst_id", mContentList.get(pos).cst_id);
					mIntent1.putExtra("sg_id", mContentList.get(pos).sg_id);
					mIntent1.putExtra("title", mContentList.get(pos).title);
					mIntent1.putExtra("old_price", mContentList.get(pos).old_price);
					mContext.startActivity(mIntent1);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			// Index of the right item, which exists only when the list has an element there. With
			// 5 items, row 2 gives index 5, which is out of range.
			final int pos_2 = position*2+1;
			if(pos_2 < mContentList.size()){
				holder.item2.setVisibility(View.VISIBLE);
				holder.content2.setText(mContentList.get(pos_2).title);
				if(mContentList.get(pos_2).icon != null && !mContentList.get(pos_2).icon.equals(""))holder.img2.setPic(mContentList.get(pos_2).icon);
				holder.price2.setText(mContentList.get(pos_2).old_price);
				holder.saleprice2.setText(mContentList.get(pos_2).price);
				holder.title2.setBackgroundResource(R.color.order_item_bg);
				holder.item2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						holder1.title2.setBackgroundResource(R.color.order_item_click_bg);
						Intent mIntent1 = new Intent(mContext, CommodityActivity.class);
						mIntent1.putExtra("aid", Utility.getAID());
						mIntent1.putExtra("moid", mContentList.get(pos_2).moid);
						mIntent1.putExtra("apid", mContentList.get(pos_2).apid);
						mIntent1.putExtra("cid", mContentList.get(pos_2).cid);
						mIntent1.putExtra("cst_id", mContentList.get(pos_2).cst_id);
						mIntent1.putExtra("sg_id", mContentList.get(pos_2).sg_id);
						mIntent1.putExtra("title", mContentList.get(pos_2).title);
						mIntent1.putExtra("old_price", mContentList.get(pos_2).old_price);
						mContext.startActivity(mIntent1);
						((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}else{
				// INVISIBLE rather than GONE keeps the empty right cell's space in the layout.
				holder.item2.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		
		
	}


}
