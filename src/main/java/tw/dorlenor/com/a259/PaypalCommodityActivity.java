/*
 * Displays one item from the intent's identifiers. It queues a message request and a detail
 * request on ConnectionService, and mHttpHandler fills the views and quantity spinner when the XML
 * replies arrive. A buy queues an AddPaypalOrderEvent, and its user id depends on
 * Utility.getLoginSwitch() and Utility.isTaiwan(): a Facebook Graph user id, a Weibo profile id,
 * or null. When no login session exists yet, isBuyClick records the pending buy. The next login
 * completion then places the order: updateView for Facebook, or the Weibo GetMyself callbacks.
 * Each reply handled in mHttpHandler updates the views or the shopping drawer.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import tw.dorlenor.com.a259.connection.event.AddPaypalOrderEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetCommodtityEvent;
import tw.dorlenor.com.a259.connection.event.GetPaypalMsgEvent;
import tw.dorlenor.com.a259.object.CommodityObject;
import tw.dorlenor.com.a259.pic.ImageLoader;
import tw.dorlenor.com.a259.pic.LoadCallback;
import tw.dorlenor.com.a259.pic.PicImageView;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;
import tw.dorlenor.com.a259.view.FacebookLoginView;
import tw.dorlenor.com.a259.view.ShoppingPaypalCertSlidingDrawer;

/**
 * One onClick switch on the view id serves the share, back, Weibo logout and buy buttons, which
 * onCreate registers with this activity as their listener.
 */
public class PaypalCommodityActivity extends AppMakerFacebookActivity implements
		View.OnClickListener {
	PicImageView view_pic;
	TextView view_title;
	TextView view_price;
	TextView view_sals_price;
	WebView view_web;
	Button view_buy;
	Spinner view_spinner;
	FacebookLoginView view_login;

	RelativeLayout mSinaLayout;

	Button mLogout;
	PicImageView mUserIcon;
	TextView mUserName;
	
	private Button mBack;
	private Button mMessage;
	private TextView mTitle;
	ShoppingPaypalCertSlidingDrawer mShoppingCert;
	
	/**
	 * Filled from intent extras in onCreate and passed unchanged into every event this activity
	 * queues; an absent extra leaves the field null.
	 */
	private String aid;
	private String moid;
	private String apid;
	private String cid;
	private String cst_id;
	private String sg_id;
	private String title;
	
	String start_count = "0";
	/**
	 * Quantity sent with each order, kept 1-based: spinner position 0 maps to 1, and it is sent as
	 * its decimal string.
	 */
	int buy_count = 1;
	Context mContext;
	/**
	 * Marks a buy that is waiting for a login. The Weibo GetMyself callbacks and updateView reset
	 * it to false when they act on it.
	 */
	boolean isBuyClick;

	/**
	 * Text of the first message element from the GetPaypalMsgEvent reply; the share dialog shows
	 * an empty text until that reply has been handled.
	 */
	private String mCart_Message = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Kept so anonymous callbacks and events can use the activity as a Context, and the logout
		// path can cast it back to Activity.
		mContext = this;
		setContentView(R.layout.activity_paypal_commodity);
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cst_id = getIntent().getStringExtra("cst_id");
		sg_id = getIntent().getStringExtra("sg_id");
		title = getIntent().getStringExtra("title");
		
		mTitle = (TextView) findViewById(R.id.album_title_name);
		
		mShoppingCert = (ShoppingPaypalCertSlidingDrawer)findViewById(R.id.slidingDrawer1);
		// Gives the drawer the same three identifiers that the order and message events use.
		mShoppingCert.setCID(moid, apid, cid);
		// When the drawer asks for a refresh, the Weibo bar is shown and the profile is fetched.
		// This is the same profile path as syncWeibo's completion, except that it does not call
		// mShoppingCert.syncWeibo().
		mShoppingCert.setRefeshCallback(new CommodityActivity.IRefreshWeiboCallback() {
			
			@Override
			public void onRefreshView() {
				mSinaLayout.setVisibility(View.VISIBLE);
				// GetMyself is started on a new thread, so results come back through the listener
				// rather than as a return value.
				new Thread() {
					@Override
					public void run() {
						Weibo.getInstance()
								.GetMyself(
										PaypalCommodityActivity.this,
										new AsyncWeiboRunner.RequestListenerWeibo() {
											@Override
											public void onComplete(String response) {
												try {
													JSONObject json = new JSONObject(response);
													// Throws when the response has no gender field
													json.getString("gender");
													final String  userName = json.getString("name");
													final String  userID = json.getString("id");
													final String  userIcon = json.getString("profile_image_url");
													// The views are changed through runOnUiThread so
													// they are touched on the main thread, whichever
													// thread delivers the Weibo callback.
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															mUserIcon.setPic(userIcon);
															mUserName.setText(userName);
														}
													});
													// A buy that waited for the Weibo login is placed
													// here with the Weibo user id, and the flag is
													// cleared first so it is placed once.
													if(isBuyClick){
														isBuyClick = false;	
														AddPaypalOrderEvent mAddCardOrderEvent = new AddPaypalOrderEvent(mContext, aid, Utility.getWMID(), userID, apid, moid, cid, cst_id, sg_id, String.valueOf(buy_count));
														mAddCardOrderEvent.setHandler(mHttpHandler);
														ConnectionService.getInstance().addAction(mAddCardOrderEvent);			
													}													
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											
											@Override
											public void onIOException(IOException e) {
												
											}
											
											@Override
											public void onError(WeiboException e) {
												
											}
										});
					}
				}.start();
			}
		});
		
		// Takes everything after the last "/files" slash as the image key, e.g. "a/b/files/bg.png"
		// gives "files/bg.png". Without "/files", index is -1 and the whole string is used.
		if(Utility.getAPPLayoutData().inside != null){	
			String bg = Utility.getAPPLayoutData().inside;
			
			int index = bg.lastIndexOf("/files");
			ImageLoader.getPicBitmap(this, bg.substring(index + 1), new LoadCallback(){
				@Override
				public void result(int status, String id, Object object) {
					// Only a successful load changes the window background; any other status
					// leaves the layout's background as it is.
					if(status == LOAD_SUCCESS){
						Drawable drawable = new BitmapDrawable(PaypalCommodityActivity.this.getResources(), (Bitmap) object);
						getWindow().setBackgroundDrawable(drawable);
					}						
				}
			});
		}	


		view_pic = (PicImageView) findViewById(R.id.commodity_module_pic);
		view_title = (TextView) findViewById(R.id.commodity_module_name);
		view_price = (TextView) findViewById(R.id.commodity_module_price);
		view_sals_price = (TextView) findViewById(R.id.commodity_module_sale_price);
		view_web = (WebView) findViewById(R.id.commodity_module_webview);
		view_buy = (Button) findViewById(R.id.commodity_module_buy);
		view_spinner = (Spinner) findViewById(R.id.commodity_module_count_spinner);
		view_login = (FacebookLoginView) findViewById(R.id.facebook);

		mBack = (Button) findViewById(R.id.btn_back);
		mMessage= (Button) findViewById(R.id.btn_share);
		mSinaLayout = (RelativeLayout) findViewById(R.id.sina_layout);
		mLogout = (Button) findViewById(R.id.sina_logout);
		mUserIcon = (PicImageView) findViewById(R.id.sina_pic);
		mUserName = (TextView) findViewById(R.id.sina_name);

		
		mLogout.setOnClickListener(this);
	
		mMessage.setOnClickListener(this);
		mBack.setOnClickListener(this);
		view_buy.setOnClickListener(this);
		// Positions are zero-based, so picking the third entry (position 2) gives buy_count 3;
		// losing the selection falls back to 1.
		view_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						buy_count = arg2 + 1;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						buy_count = 1;
					}
				});

		// The base class's onCreate runs only after the layout, views and listeners above are in
		// place.
		super.onCreate(savedInstanceState);
		
		// The message request and the detail request are queued one after the other. Both replies
		// come back through mHttpHandler, which handles each on its own, so their order of arrival
		// does not matter.
		GetPaypalMsgEvent mCartMessageEvent = new GetPaypalMsgEvent(mContext, Utility.getAID(), cid, moid, apid);
		mCartMessageEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mCartMessageEvent);	
		
		GetCommodtityEvent mGetCommodtityEvent = new GetCommodtityEvent(
				this, aid, moid, apid, cid, cst_id, sg_id);
		mGetCommodtityEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetCommodtityEvent);
		
		// With the switch off, both login areas are hidden. In Taiwan, the Facebook login view is
		// shown. Otherwise the Facebook view is hidden, and the Weibo bar keeps its layout
		// visibility until syncWeibo, run only for a valid session, shows it.
		if( Utility.getLoginSwitch() ){	
			if(Utility.isTaiwan()){
				view_login.setVisibility(View.VISIBLE);	
				mSinaLayout.setVisibility(View.GONE);
			}
			else
			{
				view_login.setVisibility(View.GONE);
				
				if (Weibo.getInstance().isSessionValid()) {
					syncWeibo();
				}
			}
		}else{
			view_login.setVisibility(View.GONE);
			mSinaLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Authorizes with Weibo, and only the no-argument onComplete acts on the result. After an
	 * error or cancel, isBuyClick stays as it was, so a pending buy is kept for a later login.
	 */
	private void syncWeibo() {		
		Weibo.getInstance().authorize(this, new WeiboDialogListener() {			
			@Override
			public void onWeiboException(WeiboException arg0) {
			}
			
			@Override
			public void onError(DialogError arg0) {
				
			}
			
			@Override
			public void onComplete(Bundle values) {
				
			}
			
			@Override
			public void onCancel() {
				
			}
			
			@Override
			public void onComplete() {
				// On success the Weibo bar is shown and the profile loaded; after that the drawer
				// is resynced and any pending buy is placed.
				mSinaLayout.setVisibility(View.VISIBLE);
				new Thread() {
					@Override
					public void run() {
						Weibo.getInstance()
								.GetMyself(
										PaypalCommodityActivity.this,
										new AsyncWeiboRunner.RequestListenerWeibo() {
											@Override
											public void onComplete(String response) {
												try {
													JSONObject json = new JSONObject(response);
													// Throws when the response has no gender field
													json.getString("gender");
													final String  userName = json.getString("name");
													final String  userID = json.getString("id");
													final String  userIcon = json.getString("profile_image_url");
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															mUserIcon.setPic(userIcon);
															mUserName.setText(userName);
														}
													});
													mShoppingCert.syncWeibo();
													if(isBuyClick){
														isBuyClick = false;	
														AddPaypalOrderEvent mAddCardOrderEvent = new AddPaypalOrderEvent(mContext, aid, Utility.getWMID(), userID, apid, moid, cid, cst_id, sg_id, String.valueOf(buy_count));
														mAddCardOrderEvent.setHandler(mHttpHandler);
														ConnectionService.getInstance().addAction(mAddCardOrderEvent);			
													}													
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											
											@Override
											public void onIOException(IOException e) {
												
											}
											
											@Override
											public void onError(WeiboException e) {
												
											}
										});
					}
				}.start();
			}
		});
	}
	
	/**
	 * Routes each reply by comparing getClassName(msg) with an event class name; msg.obj holds the
	 * reply as an XML string, and messages from any other event class are ignored.
	 */
	EventHandler mHttpHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			String data;
			if (getClassName(msg).equals(GetCommodtityEvent.class.getName())) {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder;
				try {
					data = (String) msg.obj;

					builder = factory.newDocumentBuilder();
					// The reply string is encoded as UTF-8 bytes before parsing; parse and
					// configuration exceptions are only printed, leaving the views unchanged.
					Document document = builder.parse(new InputSource(
							new ByteArrayInputStream(data.getBytes("utf-8"))));
					Element root = document.getDocumentElement();
					NodeList nodes = root
							.getElementsByTagName("get_module_content");
					// Only the first get_module_content element is read; its child nodes are
					// handed to CommodityObject, which supplies the fields used below.
					Element NewAllProductInfo = (Element) nodes.item(0);
					CommodityObject mCommodityData = new CommodityObject();
					mCommodityData.setModuleContentData(NewAllProductInfo
							.getChildNodes());

					// Builds spinner entries "1" to count, e.g. count "3" gives {"1","2","3"}; a
					// count of 0 gives an empty spinner.
					int count = Integer.valueOf(mCommodityData.count).intValue();
					String[] data_count = new String[count];
					for( int i = 0 ; i < count ; i++)
						data_count[i] = String.valueOf(i + 1);
					ArrayAdapter<String>  adapter = new ArrayAdapter<String>(PaypalCommodityActivity.this, android.R.layout.simple_spinner_item, data_count);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					view_spinner.setAdapter(adapter);
					view_price.setText(mCommodityData.old_price);
					view_pic.setPic(mCommodityData.icon);
					view_title.setText(mCommodityData.title);
					view_sals_price.setText(mCommodityData.price);
					// The intro markup is wrapped in a minimal HTML page and loaded with the API
					// URL as its base, so relative links and images in it resolve against that
					// address.
					view_web.loadDataWithBaseURL(
							Utility.getAPIURL(),
							"<html><head><meta http-quiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"
									+ mCommodityData.intro + "</body></html>",
							"text/html", "utf-8", null);

					mTitle.setText(mCommodityData.title);
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			} else if (getClassName(msg).equals(
					AddPaypalOrderEvent.class.getName())) {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder;
				try {
					data = (String) msg.obj;

					builder = factory.newDocumentBuilder();
					Document document = builder.parse(new InputSource(
							new ByteArrayInputStream(data.getBytes("utf-8"))));
					Element root = document.getDocumentElement();
					NodeList messages = root
							.getElementsByTagName("message");
					if( messages.getLength() > 0){
						Element message = (Element) messages.item(0);
						Toast.makeText(PaypalCommodityActivity.this, message.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT).show();
						YoliBLog.e("messages: " + message.getFirstChild().getNodeValue());
					}
					if(Utility.getLoginSwitch()){
						if(Utility.isTaiwan()){
							// After an order queued from updateView, isBuyClick has already been
							// cleared there, so this call refreshes the views without queuing
							// another order.
							updateView();
						}else{
							mShoppingCert.syncWeibo();
						}						
					}else{
						mShoppingCert.updateCert();
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}else if (getClassName(msg).equals(
					GetPaypalMsgEvent.class.getName())) {

				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder;
				try {
					data = (String) msg.obj;
					
					builder = factory.newDocumentBuilder();
					Document document = builder.parse(new InputSource(
							new ByteArrayInputStream(data.getBytes("utf-8"))));
					Element root = document.getDocumentElement();
					NodeList message = root
							.getElementsByTagName("message");
					YoliBLog.e("in: ");
					if( message.getLength() > 0){
						Element TitleAll = (Element) message.item(0);
						YoliBLog.e("message: " + TitleAll.getTextContent());
						mCart_Message = TitleAll.getTextContent();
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			// The share button only posts an empty message; mShowHandler builds and shows the
			// dialog.
			mShowHandler.sendEmptyMessage(0);
			break;
		case R.id.btn_back:
			PaypalCommodityActivity.this.finish();
			// Uses the same slide transition as onBackPressed, so both ways out look alike.
			PaypalCommodityActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);		
			break;

		case R.id.sina_logout:
			// Logout runs on a new thread. Only a completed logout clears the Weibo cookies and
			// token and then resyncs the drawer on the UI thread; IO errors and Weibo errors
			// change nothing.
			new Thread() {
				@Override
				public void run() {
					Weibo.getInstance().Logout((Activity) mContext, new AsyncWeiboRunner.RequestListenerWeibo() {
						@Override
						public void onComplete(String response) {
							com.weibo.net.Utility.clearCookies(mContext);
							Weibo.getInstance().setAccessToken(null);
							((Activity)mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mShoppingCert.syncWeibo();
	
								}
							});
						}
						
						@Override
						public void onIOException(IOException e) {
						}
						
						@Override
						public void onError(WeiboException e) {					
						}
					});
				}
			}.start();
			break;
			
		// Login switch off: the order is sent at once with a null user id. Facebook: an open
		// session orders straight away, otherwise login starts. Weibo: a valid session orders
		// straight away, otherwise authorization starts.
		case R.id.commodity_module_buy:
			if(Utility.getLoginSwitch()){
				if( Utility.isTaiwan()){
					final Session session = Session.getActiveSession();
					// With an open session, the Graph user is fetched first; its id becomes the
					// order's user id, and a null user queues no order.
					if (session != null && session.isOpened()) {
		        		
						Request request = Request.newMeRequest(session,
								new Request.GraphUserCallback() {
	
									@Override
									public void onCompleted(GraphUser arg0,
											Response arg1) {
																			
				                		// Facebook Login
				                		if (session == Session.getActiveSession()) {
				                			if (arg0 != null) {
												
												AddPaypalOrderEvent mAddCardOrderEvent = new AddPaypalOrderEvent(mContext, aid, Utility.getWMID(), arg0.getId(), apid, moid, cid, cst_id, sg_id, String.valueOf(buy_count));
												mAddCardOrderEvent.setHandler(mHttpHandler);
												ConnectionService.getInstance().addAction(mAddCardOrderEvent);			
				                			}
				                		}
									}
	
								});
						Request.executeBatchAsync(request);
					}
					else{
						// Without an open session, the buy is marked pending and login starts;
						// updateView places it once the session is open.
						isBuyClick = true;
						onClickLogin();	
					}
				}
				else
				{
		        	// This Weibo path reads only the id field before ordering, with no gender
		        	// lookup, and does not touch isBuyClick.
		        	if (Weibo.getInstance().isSessionValid()) {
						new Thread() {
							@Override
							public void run() {
								Weibo.getInstance()
										.GetMyself(
												PaypalCommodityActivity.this,
												new AsyncWeiboRunner.RequestListenerWeibo() {
													@Override
													public void onComplete(String response) {
														try {
															JSONObject json = new JSONObject(response);
															final String  userID = json.getString("id");
															AddPaypalOrderEvent mAddCardOrderEvent = new AddPaypalOrderEvent(mContext, aid, Utility.getWMID(), userID, apid, moid, cid, cst_id, sg_id, String.valueOf(buy_count));
															mAddCardOrderEvent.setHandler(mHttpHandler);
															ConnectionService.getInstance().addAction(mAddCardOrderEvent);			
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
													
													@Override
													public void onIOException(IOException e) {
														
													}
													
													@Override
													public void onError(WeiboException e) {
														
													}
												});
							}
						}.start();
		        	}
		        	else
		        	{
		        		// With no valid Weibo session, the buy is marked pending and authorization
		        		// starts; syncWeibo's profile callback places it.
		        		isBuyClick = true;
		        		syncWeibo();
		        	}
				}
				
			}else{
				AddPaypalOrderEvent mAddCardOrderEvent = new AddPaypalOrderEvent(mContext, aid, Utility.getWMID(), null, apid, moid, cid, cst_id, sg_id, String.valueOf(buy_count));
				mAddCardOrderEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mAddCardOrderEvent);			
			}	
			
			break;
		}
	}
	
	/**
	 * Acts only in Taiwan with the login switch on. It refreshes the Facebook view and drawer,
	 * then handles a pending buy: an open session orders with the Graph user id, otherwise a
	 * login_fb toast is shown. The flag is cleared in both cases, so a failed login drops the buy.
	 */
	@Override
	protected void updateView() {
		
		if(Utility.isTaiwan() && Utility.getLoginSwitch()){
			view_login.updateView();
			mShoppingCert.updateView(this);

			final Session session = Session.getActiveSession();
			if (isBuyClick) {
				if (session != null && session.isOpened()) {
	            	
					Request request = Request.newMeRequest(session,
							new Request.GraphUserCallback() {
	
								@Override
								public void onCompleted(GraphUser arg0,
										Response arg1) {
				                		// Facebook Login
				                		if (session == Session.getActiveSession()) {
				                			if (arg0 != null) { 												
												AddPaypalOrderEvent mAddCardOrderEvent = new AddPaypalOrderEvent(mContext, aid, Utility.getWMID(), arg0.getId(), apid, moid, cid, cst_id, sg_id, String.valueOf(buy_count));
												mAddCardOrderEvent.setHandler(mHttpHandler);
												ConnectionService.getInstance().addAction(mAddCardOrderEvent);			
				                			}
				                		}
								}
	
							});
					Request.executeBatchAsync(request);
				}
				else{
					Toast.makeText(this,
							getResources().getString(R.string.login_fb),
							Toast.LENGTH_SHORT).show();		
				}
				isBuyClick = false;

			}			
			super.updateView();				
		}
	}
	
	@Override
	protected void onResume() {
		// Hands this activity to ConnectionService on each resume, before the base class's
		// onResume runs.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

	/**
	 * For each message, a fresh dialog is built: view_booking_explain is inflated into a new
	 * RelativeLayout and filled with the current mCart_Message. Its close image dismisses only
	 * that dialog.
	 */
	Handler mShowHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RelativeLayout rl = new RelativeLayout(PaypalCommodityActivity.this);
			LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.view_booking_explain, rl,  true);

			TextView explain = (TextView)rl.findViewById(R.id.booking_explain);
			ImageView close = (ImageView)rl.findViewById(R.id.close);
			
			final Dialog dialog = new Dialog(PaypalCommodityActivity.this, R.style.CustomDialogTheme); 
			// A width and height of -1 mean MATCH_PARENT, so the content fills the dialog window.
			dialog.setContentView(rl, new RelativeLayout.LayoutParams((int)(-1), (int)(-1)));
			dialog.show();
		
			explain.setText(mCart_Message);
			
			close.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide is set after super.onBackPressed, matching the back button's transition.
		PaypalCommodityActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);		
	}
}
