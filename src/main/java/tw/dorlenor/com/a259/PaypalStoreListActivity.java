/*
 * Shows a paged, two-column list of shop items with a cart drawer and a pop-up message. onCreate
 * reads ids from the intent and queues two requests on ConnectionService: one for a cart message
 * and one for the first page of items at offset "0". Both replies come back through mHttpHandler,
 * which parses the XML. A store-list reply appends items to mContentList, redraws the adapter and
 * advances start_count, so each pull-to-refresh asks for the next offset. The message reply fills
 * mCart_Message, which the share button shows in a dialog built by mShowHandler, and
 * StoreListAdapter turns each list row into two consecutive items.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetPaypalMsgEvent;
import tw.dorlenor.com.a259.connection.event.GetStoreListEvent;
import tw.dorlenor.com.a259.object.StoreListObject;
import tw.dorlenor.com.a259.pic.ImageLoader;
import tw.dorlenor.com.a259.pic.LoadCallback;
import tw.dorlenor.com.a259.pic.PicImageView;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;
import tw.dorlenor.com.a259.view.RefreshListView;
import tw.dorlenor.com.a259.view.RefreshListView.OnRefreshListener;
import tw.dorlenor.com.a259.view.ShoppingPaypalCertSlidingDrawer;

public class PaypalStoreListActivity extends AppMakerFacebookActivity implements OnClickListener{
	private String aid;
	private String moid;
	private String apid;
	private String cid;
	private String cst_id;
	private String title;
	/**
	 * Stays empty until the message reply arrives; the dialog shows whatever this holds when it is
	 * opened, so tapping before the reply shows an empty dialog.
	 */
	private String mCart_Message = "";
	
	ShoppingPaypalCertSlidingDrawer mShoppingCert;
	private Button mBack;
	private Button mMessage;
	private TextView mTitle;
	StoreListAdapter mStoreListAdapter ;
	RefreshListView mylistview;
	
	/**
	 * Offset sent with every store-list request, held as a string because the event takes it that
	 * way; e.g. "0" becomes "10" after a reply whose count is 10.
	 */
	String start_count = "0";
	
	/**
	 * Flat item list shared by the handler, which appends to it, and the adapter, which reads it
	 * two items per row; nothing clears it, so each refresh adds to the end.
	 */
	ArrayList<StoreListObject> mContentList = new ArrayList<StoreListObject>();
	
	
	/**
	 * Receives both request replies and tells them apart by the event class name from
	 * getClassName(msg); msg.obj carries the response body as a String.
	 */
	EventHandler mHttpHandler = new EventHandler(){
		@Override
		public void dispatchMessage(Message msg) {
			if(getClassName(msg).equals(GetStoreListEvent.class.getName())) {
				Document infoXML;
				DocumentBuilderFactory objDocumentBuilderFactory = null;
				DocumentBuilder objDocumentBuilder = null;
				objDocumentBuilderFactory = DocumentBuilderFactory.newInstance();

				try {
					objDocumentBuilder = objDocumentBuilderFactory.newDocumentBuilder();
					// The body is turned into UTF-8 bytes so the parser can read it as a byte
					// stream.
					infoXML = objDocumentBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
					Element root = infoXML.getDocumentElement(); 
					// Every "list" element under the root becomes one StoreListObject, filled from
					// that element's child nodes.
					NodeList items = root.getElementsByTagName("list");
					
					for (int i=0;i<items.getLength();i++){
						Element item = (Element)items.item(i);
						StoreListObject contentObject = new StoreListObject();
						contentObject.setModuleContentData(item.getChildNodes());
						mContentList.add(contentObject);
						YoliBLog.e("count: "+items.getLength());
					}
					// The list is redrawn and the refresh indicator closed before count and page
					// are read, so new items appear whatever happens below.
					mStoreListAdapter.notifyDataSetChanged();
					mylistview.onRefreshComplete();
					int mCount =  Integer.valueOf(((Element) root.getElementsByTagName("count").item(0)).getFirstChild().getNodeValue());
					int mPage =  Integer.valueOf(((Element) root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
					
					// A reply whose count is below page turns pull-to-refresh off: count 7 with
					// page 10 stops further requests, while count 10 with page 10 keeps it on.
					if (mCount < mPage){
					  mylistview.setRefreshable(false);
					}else {
					  mylistview.setRefreshable(true);
					};					
					
					// Advances the offset by this reply's count: "10" plus a count of 7 gives
					// "17", which the next onRefresh sends.
					int count = Integer.valueOf(start_count);
					start_count = Integer.toString(count+mCount);
					
				} catch (SAXException e) {
					e.printStackTrace();
					// On malformed XML, only the refresh indicator is closed; the list and the
					// offset stay as they were.
					mylistview.onRefreshComplete();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}				
			}
			else if(getClassName(msg).equals(GetPaypalMsgEvent.class.getName())) {
				Document infoXML;
				DocumentBuilderFactory objDocumentBuilderFactory = null;
				DocumentBuilder objDocumentBuilder = null;
				objDocumentBuilderFactory = DocumentBuilderFactory.newInstance();

				try {
					objDocumentBuilder = objDocumentBuilderFactory.newDocumentBuilder();
					infoXML = objDocumentBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
					Element root = infoXML.getDocumentElement(); 
					// Only the first "message" element is used; if there is none, mCart_Message
					// keeps its previous text.
					NodeList item = root.getElementsByTagName("message");
					YoliBLog.e("in: ");
					if (item.getLength()>0){
						Element itemElement = (Element)item.item(0);
						YoliBLog.e("message: "+itemElement.getTextContent());
						mCart_Message = itemElement.getTextContent();
					}
					
				} catch (SAXException e) {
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypal_shopping_cert);
		
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cst_id = getIntent().getStringExtra("cst_id");
		title = getIntent().getStringExtra("title");

		mTitle = (TextView)findViewById(R.id.album_title_name);
		mTitle.setText(title);
		
		// When layout data names an inside image, it is loaded asynchronously and becomes the
		// window background only on LOAD_SUCCESS; any other status leaves the background alone.
		if (Utility.getAPPLayoutData().inside != null){
			ImageLoader.getPicBitmap(this , Utility.getAPPLayoutData().inside , new LoadCallback() {
				@Override
				public void result(int status, String path, Object picture) {	
					if (status == LOAD_SUCCESS) {
						Drawable mDrawable = new BitmapDrawable(getResources(),(Bitmap) picture);
						getWindow().setBackgroundDrawable(mDrawable);
					}
				}
			});
		}	
		
		mylistview = (RefreshListView)findViewById(R.id.test_list);
		mylistview.setDivider(null);
		mBack = (Button)findViewById(R.id.btn_back);
		mMessage = (Button)findViewById(R.id.btn_share);
		mMessage.setOnClickListener(this);
		mBack.setOnClickListener(this);
		
		mShoppingCert = (ShoppingPaypalCertSlidingDrawer)findViewById(R.id.slidingDrawer1);
		mShoppingCert.setCID(moid, apid, cid);
		
		// The cart-message request takes the app-wide AID from Utility, not the aid passed in the
		// intent.
		GetPaypalMsgEvent mCartMessageEvent = new GetPaypalMsgEvent(PaypalStoreListActivity.this , Utility.getAID() ,cid , moid , apid);
		mCartMessageEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mCartMessageEvent);
		
		// The first page is requested with start_count still "0".
		GetStoreListEvent mGetStoreListEvent = new GetStoreListEvent(PaypalStoreListActivity.this , aid , moid , apid , cid , cst_id , start_count);
		mGetStoreListEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetStoreListEvent);
		
		mStoreListAdapter = new StoreListAdapter(this);
		mylistview.setAdapter(mStoreListAdapter);		
		
		// Each pull queues a request with the current start_count, so the offset advanced by the
		// last reply decides which items come next.
		mylistview.setonRefreshListener(new OnRefreshListener() {
			  public void onRefresh() {
					GetStoreListEvent mGetStoreListEvent = new GetStoreListEvent(PaypalStoreListActivity.this , aid , moid , apid , cid , cst_id , start_count);
					mGetStoreListEvent.setHandler(mHttpHandler);
					ConnectionService.getInstance().addAction(mGetStoreListEvent);
			  }
			});
	}
	
	@Override
	protected void onRestart() {
		// On return to this screen, the drawer syncs when the login switch is on and the region is
		// not Taiwan, updates its cart when the switch is off, and does nothing when the switch is
		// on in Taiwan.
		if(Utility.getLoginSwitch() == true){
			if (Utility.isTaiwan() == false){
				mShoppingCert.syncWeibo() ;
			}
		} else  mShoppingCert.updateCert();
		super.onRestart();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void updateView() {
		// The drawer is refreshed only when the login switch is on and the region is Taiwan.
		if(Utility.getLoginSwitch() == true){
			if (Utility.isTaiwan() == true){
				mShoppingCert.updateView(this);
			}
		} 
	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share :
			// The dialog is built in mShowHandler, which reads mCart_Message at that moment.
			mShowHandler.sendEmptyMessage(0);
			break;
		case R.id.btn_back :
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default :
			break;
		}	

	}

		
	@Override
	protected void onResume() {
		// Redraws the rows on every resume and directs ConnectionService error messages to this
		// activity.
		mStoreListAdapter.notifyDataSetChanged();
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}	
	
	/**
	 * Each row holds two cells; cell one shows item 2n and cell two shows item 2n+1, and tapping a
	 * cell opens that item.
	 */
	class StoreListAdapter  extends BaseAdapter {
		LayoutInflater mInflater;
		Context mContext;
		public StoreListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Two items per row, rounded up: 5 items give 2 + 1 = 3 rows, and an empty list gives
			// 0.
			int count = mContentList.size() / 2 +  mContentList.size() % 2;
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
			final ViewHolder holder;
			// A TextView passed in as convertView is inflated over like null, so only row layouts
			// tagged with a ViewHolder are reused.
			if (convertView == null || convertView instanceof TextView) {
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
			}				
			else holder = (ViewHolder) convertView.getTag();
			// Row n starts at item 2n, e.g. row 2 shows items 4 and 5.
			final int pos = position * 2;
			holder.content1.setText(mContentList.get(pos).title);
			
			// The icon is set only when the item has a non-empty icon path.
			if (mContentList.get(pos).icon != null && !mContentList.get(pos).icon.equals("")){
				holder.img1.setPic(mContentList.get(pos).icon);
			}
			holder.price1.setText(mContentList.get(pos).old_price);
			holder.saleprice1.setText(mContentList.get(pos).price);
			// Resets the title background, because a reused row may still carry the pressed colour
			// set by the click listener.
			holder.title1.setBackgroundResource(R.color.order_item_bg);
			final ViewHolder holder1 = holder;
			holder.item1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					holder1.title1.setBackgroundResource(R.color.order_item_click_bg);
		    		// Opens PaypalCommodityActivity with the tapped item's ids, title and old
		    		// price, and with aid taken from Utility.
		    		Intent mIntent = new Intent(mContext, PaypalCommodityActivity.class);
		    		mIntent.putExtra("aid", Utility.getAID());
					mIntent.putExtra("moid",mContentList.get(pos).moid);
					mIntent.putExtra("apid",mContentList.get(pos).apid);
					mIntent.putExtra("cid",mContentList.get(pos).cid);
					mIntent.putExtra("cst_id",mContentList.get(pos).cst_id);
					mIntent.putExtra("sg_id",mContentList.get(pos).sg_id);
					mIntent.putExtra("title",mContentList.get(pos).title);
					mIntent.putExtra("old_price",mContentList.get(pos).old_price);
					mContext.startActivity(mIntent);
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);						
				}
				});	
			
			final int pos_2 = position * 2 + 1;
			// The second cell is filled only when an item 2n+1 exists; for the last row of an
			// odd-sized list it is made INVISIBLE rather than GONE, so it still takes up its
			// space.
			if (pos_2 < mContentList.size()){
				holder.item2.setVisibility(View.VISIBLE);
				holder.content2.setText(mContentList.get(pos_2).title);
				if (mContentList.get(pos_2).icon != null && !mContentList.get(pos_2).icon.equals("")){
					holder.img2.setPic(mContentList.get(pos_2).icon);
				}
				holder.price2.setText(mContentList.get(pos_2).old_price);
				holder.saleprice2.setText(mContentList.get(pos_2).price);
				holder.title2.setBackgroundResource(R.color.order_item_bg);
				holder.item2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						holder1.title2.setBackgroundResource(R.color.order_item_click_bg);
						Intent mIntent = new Intent(mContext, PaypalCommodityActivity.class);
						mIntent.putExtra("aid", Utility.getAID());
						mIntent.putExtra("moid",mContentList.get(pos_2).moid);
						mIntent.putExtra("apid",mContentList.get(pos_2).apid);
						mIntent.putExtra("cid",mContentList.get(pos_2).cid);
						mIntent.putExtra("cst_id",mContentList.get(pos_2).cst_id);
						mIntent.putExtra("sg_id",mContentList.get(pos_2).sg_id);
						mIntent.putExtra("title",mContentList.get(pos_2).title);
						mIntent.putExtra("old_price",mContentList.get(pos_2).old_price);
						mContext.startActivity(mIntent);
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);						
					}
					});
			}
			else holder.item2.setVisibility(View.INVISIBLE);
			return convertView;
		}
	}				
	
	/**
	 * Caches the views of both cells of one row in that row's tag, so getView skips the
	 * findViewById lookups on reuse.
	 */
	class ViewHolder {
		RelativeLayout item1;
		PicImageView img1;
		RelativeLayout title1;
		TextView content1;
		TextView price1;
		TextView saleprice1;
		RelativeLayout item2;
		PicImageView img2;
		RelativeLayout title2;
		TextView content2;
		TextView price2;
		TextView saleprice2;		
	}

	/**
	 * Each message inflates a fresh layout into a new full-size dialog and shows mCart_Message;
	 * the close icon dismisses it.
	 */
	Handler mShowHandler = new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RelativeLayout rl = new RelativeLayout(PaypalStoreListActivity.this);
        	LayoutInflater lInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 	        lInflater.inflate(R.layout.view_booking_explain, rl, true);
 	        TextView explain = (TextView) rl.findViewById(R.id.booking_explain);
 	        ImageView close = (ImageView) rl.findViewById(R.id.close);
 	        
			final Dialog dialog = new Dialog(PaypalStoreListActivity.this,R.style.CustomDialogTheme);
			dialog.setContentView(rl,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			dialog.show();
			explain.setText(mCart_Message);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			

		}};

}
