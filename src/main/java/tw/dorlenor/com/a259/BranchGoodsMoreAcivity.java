/*
 * Shows one of three panels chosen by the intent's "type" extra: plain info text, the user's
 * orders fetched from the server, or the favourite goods held in the static list
 * ShoppingBranchCertActivity.mFavorGoods. Order inquiries and favourite deletions are queued on
 * ConnectionService as events, and each carries mHttpHandler. That handler parses the XML reply,
 * then either rebuilds the order rows or removes the deleted favourite. The user id for an order
 * inquiry comes from Facebook when in Taiwan, from Weibo elsewhere, or is null when the login
 * switch is off. The delete click and its reply share mDelId, and the favourites adapter reads the
 * shared static list directly.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.BranchGoodsDelFavorEvent;
import tw.dorlenor.com.a259.connection.event.BreanchInquireOrderEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.pic.PicImageView;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;
import tw.dorlenor.com.a259.view.RefreshListView;

public class BranchGoodsMoreAcivity extends AppMakerFacebookActivity implements View.OnClickListener{

	/**
	 * Values of the "type" extra. A missing extra defaults to 0, which shows the info panel.
	 */
	public static final int MORE_INFO = 0;
	public static final int MORE_ORDER = 1;
	public static final int MORE_FAVOR = 2;
	
	private RelativeLayout mBack;
	private TextView mTitle;
	private TextView mInfo;
	private ListView  mFavorList;
	private RefreshListView mOrderList;
	
	private RelativeLayout mInfoLayot;
	private RelativeLayout mFavorLayot;
	private RelativeLayout mOrderLayot;
	private MyFavorAdapter mMyFavorAdapter;
	
	private String cid;
	private String moid;
	private String apid;
	/**
	 * Decoded once; every favourite row shows this same bitmap.
	 */
	private Bitmap mIcon;
	/**
	 * Holds the sg_id of the last delete request, which the reply handler uses to find the row to
	 * remove. A second delete sent before the first reply arrives overwrites it.
	 */
	private String mDelId;
	/**
	 * Every inquiry sends this same value, so each reply is treated as the first page.
	 */
	private String start_count = "0";
	
	@Override
	protected void onRestart() {
		// The favourites list is static and shared, so it may have changed while this screen was
		// stopped.
		mMyFavorAdapter.notifyDataSetChanged();
		super.onRestart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiy_goods_more_detail);
		
		this.mTitle = (TextView)this.findViewById(R.id.shop_title);
		this.mInfo = (TextView)this.findViewById(R.id.branch_info);
		this.mFavorList = (ListView)this.findViewById(R.id.branch_forvar_list);
		this.mOrderList = (RefreshListView)this.findViewById(R.id.branch_order_list);
		this.mBack = (RelativeLayout)this.findViewById(R.id.btn_back);
		this.mInfoLayot = (RelativeLayout)this.findViewById(R.id.info_layout);
		this.mOrderLayot = (RelativeLayout)this.findViewById(R.id.order_layout);
		this.mFavorLayot = (RelativeLayout)this.findViewById(R.id.favor_layout);
		this.mIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.fav_photo);
		this.mBack.setOnClickListener(this);
		
		mTitle.setText(getIntent().getStringExtra("title"));

		mMyFavorAdapter = new MyFavorAdapter(BranchGoodsMoreAcivity.this);
		mFavorList.setAdapter(mMyFavorAdapter);
		
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		switch(getIntent().getIntExtra("type", 0)){
		case MORE_INFO:
			mInfo.setText(getIntent().getStringExtra("info"));
			mInfoLayot.setVisibility(View.VISIBLE);
			mOrderLayot.setVisibility(View.GONE);
			mFavorLayot.setVisibility(View.GONE);
			break;
		case MORE_ORDER:
			mInfoLayot.setVisibility(View.GONE);
			mOrderLayot.setVisibility(View.VISIBLE);
			mFavorLayot.setVisibility(View.GONE);
			mOrderList.setAdapter(mOrderAdapter);
			// With login on, only a valid Weibo session outside Taiwan starts a fetch here. With
			// login off, updateView sends an inquiry that carries no user id.
			if(Utility.getLoginSwitch()) {
				if(!Utility.isTaiwan() && Weibo.getInstance().isSessionValid()) {					
					syncWeibo();
				}
			} else {
				updateView();
			}
			break;
		case MORE_FAVOR:
			mInfoLayot.setVisibility(View.GONE);
			mOrderLayot.setVisibility(View.GONE);
			mFavorLayot.setVisibility(View.VISIBLE);
			break;
		}

	}
	
	private void syncWeibo() {
		// Authorizes first; only the no-argument onComplete goes on to fetch the user.
		Weibo.getInstance().authorize(BranchGoodsMoreAcivity.this,new WeiboDialogListener() {
			
			@Override
			public void onWeiboException(WeiboException e) {
				
			}
			
			@Override
			public void onComplete(Bundle values) {
			}
			
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onError(DialogError e) {
			}
			
			@Override
			public void onComplete() {
				// The Weibo user lookup runs on a new thread rather than on the UI thread.
				Thread thread = new Thread() {
					@Override
					public void run() {
						Weibo.getInstance().GetMyself(BranchGoodsMoreAcivity.this,
								new AsyncWeiboRunner.RequestListenerWeibo() {

									@Override
									public void onIOException(IOException e) {

									}

									@Override
									public void onError(WeiboException e) {

									}

									@Override
									public void onComplete(String response) {
										try {
											JSONObject json = new JSONObject(
													response);
											// The "id" field of the returned user JSON becomes the
											// user id of the order inquiry. A reply without it
											// throws JSONException, and no inquiry is sent.
											String userID = json
													.getString("id");
											BreanchInquireOrderEvent inquireEvent = 
													new BreanchInquireOrderEvent(BranchGoodsMoreAcivity.this, Utility.getAID(), cid, Utility.getWMID(), userID, start_count);
											inquireEvent.setHandler(mHttpHandler);
											ConnectionService.getInstance().addAction(inquireEvent);
										} catch (JSONException e) {

											e.printStackTrace();
										}
									}
								});
					}
				};
				thread.start();
			}
		});
	}
	
	@Override
	protected void updateView() {
		// Handles three cases. Taiwan with login on looks the user up on Facebook. Login off sends
		// an inquiry with a null user id. Login on outside Taiwan does nothing here, because
		// syncWeibo covers it.
		if (Utility.isTaiwan() && Utility.getLoginSwitch()) {
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				Request request = Request.newMeRequest(session,
						new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								// A reply that arrives after the active session has changed is
								// ignored, so an old login cannot send an inquiry.
								if (session == Session.getActiveSession()) {
									if (user != null) {
										BreanchInquireOrderEvent inquireEvent = 
												new BreanchInquireOrderEvent(BranchGoodsMoreAcivity.this, Utility.getAID(), cid, Utility.getWMID(),user.getId(), start_count);
										inquireEvent.setHandler(mHttpHandler);
										ConnectionService.getInstance().addAction(inquireEvent);
									}
								}
							}
						});
				Request.executeBatchAsync(request);
			}else {
				Toast.makeText(this,getResources().getString(R.string.login_fb) , Toast.LENGTH_SHORT).show();
			}
			// Only the Facebook branch calls the superclass's updateView.
			super.updateView();
		}else if(!Utility.getLoginSwitch()) {
			BreanchInquireOrderEvent inquireEvent = 
					new BreanchInquireOrderEvent(BranchGoodsMoreAcivity.this, Utility.getAID(), cid, Utility.getWMID(),null, start_count);
			inquireEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(inquireEvent);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			BranchGoodsMoreAcivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
	
	/** The fields of a listed order, as view_breanch_inquire_order_list_item shows them. */
	private static final String[] ORDER_FIELDS = { "order_number", "order_time", "order_status", "order_total" };
	/**
	 * Parallel to ORDER_FIELDS: the value for field f is shown in view ORDER_VIEWS[f], so both
	 * arrays must keep the same length and order.
	 */
	private static final int[] ORDER_VIEWS = { R.id.order_number, R.id.order_time, R.id.order_status, R.id.order_total };
	/**
	 * Each row holds its field values in ORDER_FIELDS order and is filled only by the inquiry
	 * reply in mHttpHandler.
	 */
	private final List<String[]> mOrders = new ArrayList<String[]>();
	private final BaseAdapter mOrderAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.view_breanch_inquire_order_list_item, null);
			for (int f = 0; f < ORDER_VIEWS.length; f++)
				((TextView) convertView.findViewById(ORDER_VIEWS[f])).setText(mOrders.get(position)[f]);
			return convertView;
		}
	};

	/**
	 * Caches one favourite row's views in the row's tag, so they are not looked up again when the
	 * row is recycled.
	 */
	class ViewHolder {
		PicImageView img1;
		TextView title; 
		TextView price;
		ImageView deletel;
	}	
	
	class MyFavorAdapter extends BaseAdapter {
		Context mContext; 
		LayoutInflater mInflater;
		int showType = 0;

		public MyFavorAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		public void setShowType(int type) {
			showType = type;
		}

		@Override
		public int getCount() {			
			// The count comes straight from the shared static list, so notifyDataSetChanged must
			// follow any change to it.
			return ShoppingBranchCertActivity.mFavorGoods.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;			
			// A recycled view is reused only if it is not a TextView; other views are inflated
			// fresh and given a new holder.
			if (convertView != null && !(convertView instanceof TextView)) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.view_myfavor_list_item, null);
				
				holder = new ViewHolder();
				
				holder.img1 = (PicImageView) convertView.findViewById(R.id.shop_item_img);			
				holder.title = (TextView) convertView.findViewById(R.id.item_module_name1);
				holder.price = (TextView) convertView.findViewById(R.id.item_price);			
				holder.deletel = (ImageView) convertView.findViewById(R.id.btn_del);
				convertView.setTag(holder);
			}
			holder.img1.setImageByBitmap(mIcon);
			holder.title.setText(ShoppingBranchCertActivity.mFavorGoods.get(position).sg_name);
			holder.price.setText("$ " + ShoppingBranchCertActivity.mFavorGoods.get(position).sg_price);
			// Listeners are set again on every bind, so they capture this row's current position.
			holder.deletel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);
					alt_bld.setTitle("刪除商品").setMessage("確定刪除此商品？")
					.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
					.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok)
							, new DialogInterface.OnClickListener() {
			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Recorded before the request goes out so the reply handler can find
							// the item. The list is read by the position captured at bind time.
							mDelId = ShoppingBranchCertActivity.mFavorGoods.get(position).sg_id;
							BranchGoodsDelFavorEvent delEvent = new BranchGoodsDelFavorEvent(mContext, Utility.getAID(), 
									ShoppingBranchCertActivity.mFavorGoods.get(position).cid, 
									ShoppingBranchCertActivity.mFavorGoods.get(position).cps_id, 
									ShoppingBranchCertActivity.mFavorGoods.get(position).sg_id);
							delEvent.setHandler(mHttpHandler);
							ConnectionService.getInstance().addAction(delEvent);
						}
					}).show();
				}				
			});
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Opens the detail screen with the ids that identify the product, using moid
					// and apid from this screen's intent.
					Intent mIntent1 = new Intent(mContext, BranchGoodsInfoActivity.class);
					mIntent1.putExtra("aid", Utility.getAID());
					mIntent1.putExtra("moid", moid);
					mIntent1.putExtra("apid", apid);
					mIntent1.putExtra("cid", ShoppingBranchCertActivity.mFavorGoods.get(position).cid);
					mIntent1.putExtra("cps_id", ShoppingBranchCertActivity.mFavorGoods.get(position).cps_id);
					mIntent1.putExtra("sg_id", ShoppingBranchCertActivity.mFavorGoods.get(position).sg_id);
					mContext.startActivity(mIntent1);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}				
			});
			return convertView;
		}
	}
	
	EventHandler mHttpHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Replies are routed by the class name of the event that produced them.
			if (getClassName(msg).equals(BranchGoodsDelFavorEvent.class.getName())) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					// The reply string is encoded as UTF-8 and parsed as an XML document.
					Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj)
							.getBytes("utf-8"))));
					Element root = doc.getDocumentElement();
					
					NodeList msgNodes = root.getElementsByTagName("message"); 
					YoliBLog.e("in: ");
					// Only a reply that contains a message element counts as a deletion: its text
					// is shown as a toast, and the local list is changed. A reply without one
					// leaves the list as it was.
					if(msgNodes.getLength() > 0) {
						Element element = (Element) msgNodes.item(0);
						String v = element.getFirstChild().getNodeValue();
						Toast.makeText(BranchGoodsMoreAcivity.this, v, Toast.LENGTH_SHORT).show();
						
						for(int i=0; i< ShoppingBranchCertActivity.mFavorGoods.size(); i++) {
							// Removes only the first match: with mDelId "42" and sg_ids "7", "42",
							// "42", index 1 is removed and the loop stops.
							if(mDelId.equals(ShoppingBranchCertActivity.mFavorGoods.get(i).sg_id)) {
								ShoppingBranchCertActivity.mFavorGoods.remove(i);
								mMyFavorAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			}else if (getClassName(msg).equals(BreanchInquireOrderEvent.class.getName())) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj)
							.getBytes("utf-8"))));
					Element root = doc.getDocumentElement();
					// Each list element becomes one row. For every field the first descendant with
					// that tag name is read.
					NodeList orders = root.getElementsByTagName("list");
					// every inquiry asks for the first page: its reply replaces the rows shown
					mOrders.clear();
					for (int i = 0; i < orders.getLength(); i++) {
						Element order = (Element) orders.item(i);
						String[] row = new String[ORDER_FIELDS.length];
						for (int f = 0; f < row.length; f++) {
							Element field = (Element) order.getElementsByTagName(ORDER_FIELDS[f]).item(0);
							// An empty element such as order_status with no text gives "" rather
							// than null, so setText always gets a string.
							row[f] = field.getFirstChild() != null ? field.getFirstChild().getNodeValue() : "";
						}
						mOrders.add(row);
					}
					// Redraws the order list once, after all the rows are rebuilt.
					mOrderAdapter.notifyDataSetChanged();
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			}
		}
	};

}
