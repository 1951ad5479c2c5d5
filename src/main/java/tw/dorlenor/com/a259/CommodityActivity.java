/*
 * Shows one product's detail page and lets the user order it. onCreate reads the product and
 * catalogue ids from the intent and queues a product request and a cart-info request on
 * ConnectionService. mHttpHandler parses each XML reply by the class of its event, either filling
 * the picture, prices, description web view and quantity spinner, or storing the cart message. The
 * buy button builds an AddOrderEvent, or an AddCardOrderEvent when Utility.isCashFlow() holds,
 * with the user id taken from Facebook when Utility.isTaiwan(), from Weibo otherwise, or null when
 * the login switch is off. If no login exists yet, isBuyClick records the pending purchase so
 * updateView, syncWeibo or the drawer's refresh callback can send the order once the user is
 * known.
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
import tw.dorlenor.com.a259.connection.event.AddCardOrderEvent;
import tw.dorlenor.com.a259.connection.event.AddOrderEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetCashShoppingCartInfoEvent;
import tw.dorlenor.com.a259.connection.event.GetCommodtityEvent;
import tw.dorlenor.com.a259.connection.event.GetShoppingCartInfoEvent;
import tw.dorlenor.com.a259.object.CommodityObject;
import tw.dorlenor.com.a259.pic.ImageLoader;
import tw.dorlenor.com.a259.pic.LoadCallback;
import tw.dorlenor.com.a259.pic.PicImageView;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;
import tw.dorlenor.com.a259.view.FacebookLoginView;
import tw.dorlenor.com.a259.view.ShoppingCertSlidingDrawer;

/**
 * Product page activity; clicks from the back, share, buy and Weibo logout buttons all arrive in
 * onClick below.
 */
public class CommodityActivity extends AppMakerFacebookActivity implements
		View.OnClickListener {
	/**
	 * Filled from intent extras in onCreate and passed unchanged into the product request and
	 * every order event, so they must be set before any request or click.
	 */
	private String aid, moid, apid, cid, cst_id, sg_id;
	private String title;
	String start_count = "0";
	/**
	 * Quantity sent with an order: the spinner position plus one, and 1 when nothing is selected.
	 */
	int buy_count = 1;
	Spinner view_spinner;
	Button view_buy;
	FacebookLoginView view_login;
	PicImageView view_pic;
	TextView view_title, view_sals_price, view_price;
	WebView view_web;
	private Button mBack, mMessage;
	Context mContext;
	Button mLogout;
	RelativeLayout mSinaLayout;
	PicImageView mUserIcon;
	TextView mUserName;
	/**
	 * Set when buy is pressed before a login exists. Each login completion path (updateView,
	 * syncWeibo and the drawer refresh callback) checks it and places the order. Those that reach
	 * the order clear it first, so a later refresh does not order twice.
	 */
	boolean isBuyClick;
	/**
	 * Text of the first message element from the cart-info reply. It starts empty, so the share
	 * dialog shows no text until that reply has arrived.
	 */
	private String mCart_Message = "";
	private TextView mTitle;
	ShoppingCertSlidingDrawer mShoppingCert;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		setContentView(R.layout.activity_commodity);
		aid = this.getIntent().getStringExtra("aid");
		moid = this.getIntent().getStringExtra("moid");
		apid = this.getIntent().getStringExtra("apid");
		cid = this.getIntent().getStringExtra("cid");
		cst_id = this.getIntent().getStringExtra("cst_id");
		sg_id = this.getIntent().getStringExtra("sg_id");
		title = this.getIntent().getStringExtra("title");
		mTitle = (TextView) findViewById(R.id.album_title_name);
		mShoppingCert = (ShoppingCertSlidingDrawer) findViewById(R.id.slidingDrawer1);
		// The drawer gets the same moid, apid and cid used for this page's requests.
		mShoppingCert.setCID(moid, apid, cid);
		// When the drawer calls back, the Weibo panel is shown and the profile is fetched again.
		// Unlike syncWeibo, this path does not call mShoppingCert.syncWeibo() afterwards.
		mShoppingCert.setRefeshCallback(new IRefreshWeiboCallback() {
			
			@Override
			public void onRefreshView() {
				mSinaLayout.setVisibility(View.VISIBLE);
				// GetMyself runs on a new thread, so the view changes below are posted back with
				// runOnUiThread.
				new Thread() {
					public void run() {
						Weibo.getInstance().GetMyself(CommodityActivity.this,
								new AsyncWeiboRunner.RequestListenerWeibo() {
									@Override
									public void onComplete(final String response) {
										try {
											JSONObject json = new JSONObject(response);
											if (json.getString("gender").equals("f")) {
												
											}else if(json.getString("gender").equals("m")){
												
											}
											// A missing name, id or profile_image_url key throws
											// JSONException, which skips both the view update and
											// any pending order.
											final String userName = json.getString("name");
											String userID = json.getString("id");
											final String userIcon = json.getString("profile_image_url");
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													mUserIcon.setPic(userIcon);
													mUserName.setText(userName);
												}
											});
											// The pending purchase is placed now that the Weibo
											// user id is known, and the flag is cleared first so
											// another profile load cannot order again.
											if (isBuyClick) {
												isBuyClick = false;
												// isCashFlow chooses a card order or a plain order;
												// both events take the same arguments in the same
												// order.
												if (Utility.isCashFlow()) {
													AddCardOrderEvent mAddCardOrderEvent = new AddCardOrderEvent(
															mContext, aid, Utility
																	.getWMID(), userID,
															apid, moid, cid, cst_id,
															sg_id,
															String.valueOf(buy_count));
													mAddCardOrderEvent.setHandler(mHttpHandler);
													ConnectionService
															.getInstance()
															.addAction(
																	mAddCardOrderEvent);
												}else {
													AddOrderEvent mAddOrderEvent = new AddOrderEvent(
															mContext, aid, Utility
																	.getWMID(), userID,
															apid, moid, cid, cst_id,
															sg_id,
															String.valueOf(buy_count));
													mAddOrderEvent.setHandler(mHttpHandler);
													ConnectionService
															.getInstance()
															.addAction(
																	mAddOrderEvent);
												}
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
		
		// When the layout data names an inside background, it is loaded and set as the window
		// background; otherwise the theme's background stays.
		if (Utility.getAPPLayoutData().inside!=null) {
			String bg =Utility.getAPPLayoutData().inside;
			// The key passed to the loader starts just after the last "/files" slash. For example
			// "a/b/files/bg.png" gives "files/bg.png"; when "/files" is absent, -1 + 1 gives index
			// 0 and the whole string is used.
			int index = bg.lastIndexOf("/files");
			ImageLoader.getPicBitmap(this,
					bg.substring(index + 1),
					new LoadCallback() {

						public void result(int state, String id,
								Object object) {
							if (state == LOAD_SUCCESS) {
								Drawable drawable = new BitmapDrawable(
										getResources(), (Bitmap) object);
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
		mMessage = (Button) findViewById(R.id.btn_share);
		mSinaLayout = (RelativeLayout) findViewById(R.id.sina_layout);
		mLogout = (Button) findViewById(R.id.sina_logout);
		mUserIcon = (PicImageView) findViewById(R.id.sina_pic);
		mUserName = (TextView) findViewById(R.id.sina_name);
		// The Weibo user panel stays hidden until a Weibo profile has been loaded.
		mSinaLayout.setVisibility(View.GONE);
		mLogout.setOnClickListener(this);
		mMessage.setOnClickListener(this);
		mBack.setOnClickListener(this);
		view_buy.setOnClickListener(this);
		view_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Spinner entries are "1" to "count" (built in mHttpHandler), so position
						// 2 means a quantity of 3.
						buy_count = arg2 + 1;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						buy_count = 1;
					}
				});
		super.onCreate(savedInstanceState);
		// The cash-flow setting picks which cart-info request is sent. Both replies store
		// mCart_Message, and only the cash reply also pushes it into the drawer.
		if (Utility.isCashFlow()) {
			GetCashShoppingCartInfoEvent mCartMessageEvent = new GetCashShoppingCartInfoEvent(mContext, Utility.getAID(), cid, moid, apid);
			mCartMessageEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(mCartMessageEvent);
		}else {
			GetShoppingCartInfoEvent mCartMessageEvent = new GetShoppingCartInfoEvent(mContext, Utility.getAID(), cid, moid, apid);
			mCartMessageEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(mCartMessageEvent);
		}
		// Its reply is handled by the first branch of mHttpHandler, which fills every product
		// view.
		GetCommodtityEvent mGetCommodtityEvent = new GetCommodtityEvent(this,
				aid, moid, apid, cid, cst_id, sg_id);
		mGetCommodtityEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetCommodtityEvent);
		// With the login switch on, Taiwan shows the Facebook login view and other regions use
		// Weibo. syncWeibo runs only when a Weibo session is already valid; with the switch off,
		// both login views stay hidden.
		if (Utility.getLoginSwitch()) {
			if (Utility.isTaiwan()) {
				view_login.setVisibility(View.VISIBLE);
				mSinaLayout.setVisibility(View.GONE);
			} else {
				view_login.setVisibility(View.GONE);
				if (Weibo.getInstance().isSessionValid()) {
					syncWeibo();
				}

			}
		} else {
			view_login.setVisibility(View.GONE);
			mSinaLayout.setVisibility(View.GONE);
		}
		

	}
	/**
	 * 授權微博並顯示使用者資料，若有待購買則送出訂單
	 */
	private void syncWeibo() {
		Weibo.getInstance().authorize(CommodityActivity.this,
				new WeiboDialogListener() {

					@Override
					public void onWeiboException(WeiboException arg0) {

					}

					@Override
					public void onError(DialogError arg0) {

					}

					@Override
					public void onComplete(Bundle arg0) {

					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onComplete() {
						mSinaLayout.setVisibility(View.VISIBLE);										
						new Thread() {
							public void run() {
						       Weibo.getInstance().GetMyself(
									CommodityActivity.this,
									new AsyncWeiboRunner.RequestListenerWeibo() {
										@Override
										public void onComplete(
												final String response) {
											try {
												JSONObject json = new JSONObject(response);
												if (json.getString("gender").equals("f")) {
													
												}else if(json.getString("gender").equals("m")){
													
												}
												final String userName = json
														.getString("name");
												final String userID = json.getString("id");
												final String userIcon = json.getString("profile_image_url");
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														 mUserIcon.setPic(userIcon);
														 mUserName.setText(userName);
													}
												});
												// The drawer is resynced with the new Weibo state
												// before any pending order is queued.
												mShoppingCert.syncWeibo();
												if (isBuyClick) {
													isBuyClick = false;
													if (Utility.isCashFlow()) {
														AddCardOrderEvent mAddCardOrderEvent = new AddCardOrderEvent(
																mContext, aid, Utility
																		.getWMID(), userID,
																apid, moid, cid, cst_id,
																sg_id,
																String.valueOf(buy_count));
														mAddCardOrderEvent.setHandler(mHttpHandler);
														ConnectionService
																.getInstance()
																.addAction(
																		mAddCardOrderEvent);
													}else {
														AddOrderEvent mAddOrderEvent = new AddOrderEvent(
																mContext, aid, Utility
																		.getWMID(), userID,
																apid, moid, cid, cst_id,
																sg_id,
																String.valueOf(buy_count));
														mAddOrderEvent.setHandler(mHttpHandler);
														ConnectionService
																.getInstance()
																.addAction(
																		mAddOrderEvent);
													}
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
							}}.start();

					}
				});

	}

	/**
	 * Each reply is routed by getClassName(msg), the name of the event class that produced it.
	 * msg.obj holds the response as a String and is parsed as UTF-8 XML; names that match no
	 * branch are ignored. Parse failures are only printed, so the views keep their previous
	 * content.
	 */
	EventHandler mHttpHandler = new EventHandler() {
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetCommodtityEvent.class.getName())) {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder docBuilder = docBuilderFactory
							.newDocumentBuilder();
					// The string is encoded to UTF-8 bytes, and the parser reads them back as XML.
					Document doc = docBuilder.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element rootElement = doc.getDocumentElement();
					NodeList messages = rootElement
							.getElementsByTagName("get_module_content");
					Element message = (Element) messages.item(0);
					// Without a get_module_content element the reply is dropped and no product
					// view is filled.
					if (message == null) {
						return;
					}
					CommodityObject contentObject = new CommodityObject();
					contentObject.setModuleContentData(message.getChildNodes());
					// Builds the quantity choices from count. For example, count "3" gives
					// {"1","2","3"}, and count "0" gives an empty spinner.
					int count = Integer.valueOf(contentObject.count);
					String[] data_count = new String[count];
					for (int i = 0; i < count; i += 1) {
						data_count[i] = String.valueOf(i + 1);
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							CommodityActivity.this,
							android.R.layout.simple_spinner_item, data_count);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					view_spinner.setAdapter(adapter);
					view_price.setText(contentObject.old_price);
					view_pic.setPic(contentObject.icon);
					view_title.setText(contentObject.title);
					view_sals_price.setText(contentObject.price);
					// The intro HTML is wrapped in a minimal page and loaded with the API URL as
					// its base, so relative links and images in it resolve against that URL.
					view_web.loadDataWithBaseURL(
							Utility.getAPIURL(),
							"<html><head><meta http-quiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"
									+ contentObject.intro + "</body></html>",
							"text/html", "utf-8", null);
					mTitle.setText(contentObject.title);
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			} else if (getClassName(msg).equals(AddOrderEvent.class.getName())) {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder docBuilder = docBuilderFactory
							.newDocumentBuilder();
					Document doc = docBuilder.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element rootElement = doc.getDocumentElement();
					NodeList messages = rootElement
							.getElementsByTagName("message");
					if (messages.getLength() > 0) {
						Element message = (Element) messages.item(0);
						Toast.makeText(CommodityActivity.this,
								message.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT)
								.show();
						YoliBLog.e("messages: "+message.getFirstChild().getNodeValue());
					}
					// The refresh follows the login mode. Facebook uses updateView(), which does
					// not reorder because isBuyClick is already false here. Weibo resyncs the
					// drawer, and with no login the drawer just updates its cart.
					if (Utility.getLoginSwitch()) {
						if (Utility.isTaiwan()) {
							updateView();
						} else {
							mShoppingCert.syncWeibo();

						}
					} else {
						mShoppingCert.updateCert();
					}

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			}else if (getClassName(msg).equals(AddCardOrderEvent.class.getName())) {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder docBuilder = docBuilderFactory
							.newDocumentBuilder();
					Document doc = docBuilder.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element rootElement = doc.getDocumentElement();
					NodeList messages = rootElement
							.getElementsByTagName("message");
					if (messages.getLength() > 0) {
						Element message = (Element) messages.item(0);
						Toast.makeText(CommodityActivity.this,
								message.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT)
								.show();
						YoliBLog.e("messages: "+message.getFirstChild().getNodeValue());
					}
					if (Utility.getLoginSwitch()) {
						if (Utility.isTaiwan()) {
							updateView();
						} else {
							mShoppingCert.syncWeibo();
						}
					} else {
						mShoppingCert.updateCert();
					}
					
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				
			} else if (getClassName(msg).equals(GetShoppingCartInfoEvent.class.getName())) {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder docBuilder = docBuilderFactory
							.newDocumentBuilder();
					Document doc = docBuilder.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element rootElement = doc.getDocumentElement();
					NodeList message = rootElement
							.getElementsByTagName("message");
					YoliBLog.e("in: ");
					if (message.getLength() > 0) {
						Element messgae = (Element) message.item(0);
						YoliBLog.e("message: "+messgae.getTextContent());
						mCart_Message = messgae.getTextContent();
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			} else if (getClassName(msg).equals(GetCashShoppingCartInfoEvent.class.getName())) {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder docBuilder = docBuilderFactory
							.newDocumentBuilder();
					Document doc = docBuilder.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element rootElement = doc.getDocumentElement();
					NodeList message = rootElement
							.getElementsByTagName("message");
					YoliBLog.e("in: ");
					if (message.getLength() > 0) {
						Element messgae = (Element) message.item(0);
						YoliBLog.e("message: "+messgae.getTextContent());
						mCart_Message = messgae.getTextContent();
						mShoppingCert.setCertMessage(mCart_Message);
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			// Share opens the explanation dialog through mShowHandler, which shows the current
			// mCart_Message.
			mShowHandler.sendEmptyMessage(0);
			break;
		case R.id.btn_back:
			// Back uses the same slide-right animation as onBackPressed.
			this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.sina_logout:
			// Logout runs on a new thread. On completion it clears the Weibo cookies and access
			// token, then on the UI thread hides the user panel and resyncs the drawer.
			new Thread() {
				public void run() {
					Weibo.getInstance().Logout(
							(Activity) mContext,
							new AsyncWeiboRunner.RequestListenerWeibo() {
								@Override
								public void onComplete(final String response) {
									com.weibo.net.Utility.clearCookies(mContext);
									Weibo.getInstance().setAccessToken(null);
									((Activity) mContext).runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											mSinaLayout.setVisibility(View.GONE);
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
		case R.id.commodity_module_buy:
			// Buying takes one of three paths: Facebook user id, Weibo user id, or no user id when
			// the login switch is off.
			if (Utility.getLoginSwitch()) {
				if (Utility.isTaiwan()) {
					Session session = Session.getActiveSession();
					// With an open Facebook session, the user is fetched first and the order is
					// sent from the callback.
					if (session != null && session.isOpened()) {
						Request request = Request.newMeRequest(session,
								new Request.GraphUserCallback() {
									@Override
									public void onCompleted(GraphUser user,
											Response response) {
										// The order is sent only if this session is still the
										// active one when the reply comes, and only for a non-null
										// user; otherwise nothing happens and no message is shown.
										if (session == Session
												.getActiveSession()) {
											if (user != null) {
												if (Utility.isCashFlow()) {
													AddCardOrderEvent mAddCardOrderEvent = new AddCardOrderEvent(
															mContext, aid, Utility
																	.getWMID(), user
																	.getId(),
															apid, moid, cid, cst_id,
															sg_id,
															String
																	.valueOf(buy_count));
													mAddCardOrderEvent.setHandler(mHttpHandler);
													ConnectionService
															.getInstance().addAction(
																	mAddCardOrderEvent);
												}else {
													AddOrderEvent mAddOrderEvent = new AddOrderEvent(
															mContext, aid, Utility
																	.getWMID(), user
																	.getId(),
															apid, moid, cid, cst_id,
															sg_id,
															String
																	.valueOf(buy_count));
													mAddOrderEvent.setHandler(mHttpHandler);
													ConnectionService
															.getInstance().addAction(
																	mAddOrderEvent);
												}
											}
										}
									}
								});
						Request.executeBatchAsync(request);
					} else {
						// With no open session, the purchase is marked pending and login starts;
						// updateView sends the order after login.
						isBuyClick = true;
						onClickLogin();
					}

				} else {
					// With a valid Weibo session, the profile is fetched on a new thread and its
					// id is used for the order.
					if (Weibo.getInstance().isSessionValid()) {
						new Thread() {
							public void run() {
								Weibo.getInstance().GetMyself(
										CommodityActivity.this,
										new AsyncWeiboRunner.RequestListenerWeibo() {
											@Override
											public void onComplete(
													final String response) {
												try {
													JSONObject json = new JSONObject(
															response);
													String userID = json
															.getString("id");
													if (Utility.isCashFlow()) {
														AddCardOrderEvent mAddCardOrderEvent = new AddCardOrderEvent(
																mContext, aid, Utility
																		.getWMID(), userID,
																apid, moid, cid, cst_id,
																sg_id,
																String.valueOf(buy_count));
														mAddCardOrderEvent.setHandler(mHttpHandler);
														ConnectionService
																.getInstance()
																.addAction(
																		mAddCardOrderEvent);
													}else {
														AddOrderEvent mAddOrderEvent = new AddOrderEvent(
																mContext, aid, Utility
																		.getWMID(), userID,
																apid, moid, cid, cst_id,
																sg_id,
																String.valueOf(buy_count));
														mAddOrderEvent.setHandler(mHttpHandler);
														ConnectionService
																.getInstance()
																.addAction(
																		mAddOrderEvent);
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onIOException(
													IOException e) {

											}

											@Override
											public void onError(
													WeiboException e) {
											}
										});
							}
						}.start();

					} else {
						// With no Weibo session, the purchase is marked pending and syncWeibo
						// authorizes; its completion sends the order.
						isBuyClick = true;
						syncWeibo();
					}

				}
			} else {
				// With the login switch off, the user id is null. Here a card order needs both
				// isCashFlow and isTaiwan, while the other paths check isCashFlow alone.
				if (Utility.isCashFlow()&&Utility.isTaiwan()) {
					AddCardOrderEvent mAddCardOrderEvent = new AddCardOrderEvent(mContext, aid, Utility
							.getWMID(), null,
							apid, moid, cid, cst_id,
							sg_id,
							String.valueOf(buy_count));
					mAddCardOrderEvent.setHandler(mHttpHandler);
					ConnectionService
							.getInstance()
							.addAction(
									mAddCardOrderEvent);
				}else {
					AddOrderEvent mAddOrderEvent = new AddOrderEvent(mContext, aid, Utility
							.getWMID(), null,
							apid, moid, cid, cst_id,
							sg_id,
							String.valueOf(buy_count));
					mAddOrderEvent.setHandler(mHttpHandler);
					ConnectionService
							.getInstance()
							.addAction(
									mAddOrderEvent);
				}
				
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Acts only in Facebook mode (Taiwan with the login switch on). It refreshes the login view
	 * and the drawer, then completes a pending purchase.
	 */
	@Override
	protected void updateView() {
		if (Utility.isTaiwan()&&Utility.getLoginSwitch()) {
			view_login.updateView();
			mShoppingCert.updateView(this);
			Session session = Session.getActiveSession();
			if (isBuyClick) {
				// The order goes out only if a Facebook session is open by now; otherwise the
				// login_fb text is shown instead.
				if (session != null && session.isOpened()) {
					Request request = Request.newMeRequest(session,
							new Request.GraphUserCallback() {
								@Override
								public void onCompleted(GraphUser user,
										Response response) {
									if (session == Session.getActiveSession()) {
										if (user != null) {
											if (Utility.isCashFlow()) {
												AddCardOrderEvent mAddCardOrderEvent = new AddCardOrderEvent(
														mContext, aid, Utility
																.getWMID(), user
																.getId(),
														apid, moid, cid, cst_id,
														sg_id, String
																.valueOf(buy_count));
												mAddCardOrderEvent.setHandler(mHttpHandler);
												ConnectionService.getInstance()
														.addAction(
																mAddCardOrderEvent);
											}else {
												AddOrderEvent mAddOrderEvent = new AddOrderEvent(
														mContext, aid, Utility
																.getWMID(), user
																.getId(),
														apid, moid, cid, cst_id,
														sg_id, String
																.valueOf(buy_count));
												mAddOrderEvent.setHandler(mHttpHandler);
												ConnectionService.getInstance()
														.addAction(
																mAddOrderEvent);
											}
										}
									}
								}
							});
					Request.executeBatchAsync(request);
				} else {
					Toast.makeText(this,
							getResources().getString(R.string.login_fb),
							Toast.LENGTH_SHORT).show();
				}
				// The flag is cleared whether or not the order was sent, so a failed login does
				// not order on a later refresh.
				isBuyClick = false;
			}
			// The parent's updateView runs only inside the Facebook-mode branch.
			super.updateView();
		}
		
	}

	@Override
	protected void onResume() {
		// This activity is handed to ConnectionService on every resume, before the parent's
		// onResume.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	
	/**
	 * Implemented in onCreate and given to the drawer, which uses it to make this activity reload
	 * and show the Weibo user.
	 */
	public interface IRefreshWeiboCallback{
		public void onRefreshView();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same slide-right transition as the back button.
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
	
	/**
	 * Any message shows the booking-explain dialog; the message content is not read.
	 */
	Handler mShowHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RelativeLayout rl = new RelativeLayout(CommodityActivity.this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is inflated into a fresh RelativeLayout, which then becomes the dialog's
			// full-size content.
			inflater.inflate(R.layout.view_booking_explain, rl, true);
			final TextView explain = (TextView) rl.findViewById(R.id.booking_explain);
			ImageView close = (ImageView) rl.findViewById(R.id.close);
			final Dialog dialog = new Dialog(CommodityActivity.this, R.style.CustomDialogTheme);
			dialog.setContentView(rl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			dialog.show();
			// The text is set after show() from mCart_Message, which is empty if the cart-info
			// reply has not arrived.
			explain.setText(mCart_Message);
			close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			
			
		}
		
	};
	
}
