/*
 * Runs a cart and checkout panel inside a sliding drawer. It loads the cart's order lines and
 * freight rules from the server, lets the user change quantities or delete lines, collects contact
 * data, and then runs a PayPal express checkout that ends by recording the order. Each request is
 * an event queued on ConnectionService with mHandler attached, and each reply comes back to
 * mHandler.dispatchMessage, which picks a branch by the event's class name, parses the reply and
 * either updates views or queues the next event. The user id sent with requests depends on
 * Utility.getLoginSwitch and Utility.isTaiwan: a Facebook Graph "me" request, a Weibo GetMyself
 * call, or null. Order-list fetches wait until setCID has set isReady_CID, and the checkout goes
 * SetExpressCheckout, then the PayPal dialog, GetExpressCheckoutDetail, DoExpressCheckoutPayment
 * and AddPaypalOrderOver. CID, fb_id, SG_TOTAL, SG_SHIP and mContentList are shared by the handler
 * branches, the login callbacks and the click handlers.
 */
package tw.dorlenor.com.a259.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.model.GraphUser;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a259.CommodityActivity;
import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.AddPaypalOrderEvent;
import tw.dorlenor.com.a259.connection.event.AddPaypalOrderOverEvent;
import tw.dorlenor.com.a259.connection.event.DelPaypalOrderEvent;
import tw.dorlenor.com.a259.connection.event.DoExpressCheckoutPaymentEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetExpressCheckoutDetailEvent;
import tw.dorlenor.com.a259.connection.event.GetPaypalFreightEvent;
import tw.dorlenor.com.a259.connection.event.GetPaypalMsgEvent;
import tw.dorlenor.com.a259.connection.event.GetPaypalOderEvent;
import tw.dorlenor.com.a259.connection.event.GetPaypalUserInfoEvent;
import tw.dorlenor.com.a259.connection.event.SetExpressCheckoutEvent;
import tw.dorlenor.com.a259.object.OrderDataObject;
import tw.dorlenor.com.a259.object.OrderObject;
import tw.dorlenor.com.a259.object.PaypalDetailObject;
import tw.dorlenor.com.a259.object.WMIDObject;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;

/**
 * The view itself implements the drawer, touch and click listener interfaces, so the constructor
 * registers this one object for drawer events, its own touches and the step buttons.
 */
public class ShoppingPaypalCertSlidingDrawer extends LinearLayout implements
		SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener,
		SlidingDrawer.OnDrawerScrollListener, View.OnTouchListener,
		View.OnClickListener {
	/**
	 * Context from the constructor; it is cast to Activity for the Weibo calls, the login dialogs
	 * and runOnUiThread, so the view has to be inflated by an Activity.
	 */
	Context mContext;

	/**
	 * Only updateView sets this. setCID uses it only when non-null, and the login prompt and
	 * SessionStatusCallback pass it on.
	 */
	Activity mActivity;

	/**
	 * Cleared by clearWmid and not read anywhere else in this class.
	 */
	WMIDObject mWmidObject = new WMIDObject();

	/**
	 * Stored by setRefeshCallback; onRefreshView is called after a Weibo authorization completes,
	 * and only if a callback was set.
	 */
	private CommodityActivity.IRefreshWeiboCallback mCallback;

	CustomSlidingDrawer mSlidingDrawer;
	RelativeLayout mSlidingHandle;
	/**
	 * Shows the number of order lines in parentheses, for example "(2)". It is emptied while Weibo
	 * is logged out and reset to "(0)" when step 3 is confirmed.
	 */
	TextView mCert_Count;

	/**
	 * The first three layouts are the steps: the order list, the contact form and the finish page.
	 * Only one of them, or the order message view, is shown at a time.
	 */
	RelativeLayout mOrderlayout1;
	RelativeLayout mOrderlayout2;
	RelativeLayout mOrderlayout3;
	RelativeLayout mOrderlayout4;

	RelativeLayout mTradeInfoLayout;

	Button mOrderClick1;
	ListView mOrderList;

	EditText mCert_Name, mCert_Phone;
	EditText mCert_Email, mCert_Address;

	EditText mCert_Memo;
	Button mPre, mSend, mClear;

	ImageView mArrow;

	// Message
	TextView mCert_message;
	/**
	 * Created in the constructor, so the dismiss check in the AddPaypalOrderEvent branch never
	 * sees null. Each quantity change replaces it with a new ProgressDialog.show result.
	 */
	private ProgressDialog payDialog;

	/**
	 * Registered on the active Facebook session while the view is attached; every state change it
	 * sees calls updateView again.
	 */
	Session.StatusCallback statusCallback = new SessionStatusCallback();

	// Cart Message
	private String mCart_Message = "";

	/**
	 * Backing data of OrderAdapter. It is cleared and refilled on each GetPaypalOderEvent reply,
	 * and notifyDataSetChanged follows the refill.
	 */
	ArrayList<OrderObject> mContentList = new ArrayList<OrderObject>();

	/**
	 * Set by setCID and sent with the order, freight, user-info and final-order requests.
	 */
	String CID = "";

	String MOID = ""; // mall id

	String APID = ""; // mall pid

	/**
	 * Social user id taken from the Graph user or from the Weibo "id" field. It stays null while
	 * the login switch is off, and the login callbacks may write it from threads other than the UI
	 * thread.
	 */
	String fb_id = null;

	Button mOK;

	/**
	 * Holds a whole number as text. After an order reply it is the item total plus SG_SHIP; for
	 * example, sg_total "900" and SG_SHIP "60" give "960". If the freight reply is handled before
	 * any order reply, it is still "0" when the free-shipping threshold is compared.
	 */
	String SG_TOTAL = "0"; // 總金額

	/**
	 * Shipping taken from the last order reply that carried sg_shipping. A reply without that tag
	 * keeps the previous value, and that value is added to SG_TOTAL.
	 */
	String SG_SHIP = "0";

	/**
	 * False until setCID runs. Every path that fetches the order list checks it, so a login that
	 * finishes earlier only stores fb_id.
	 */
	boolean isReady_CID = false;

	String OID = "";

	String WEBNO = "";

	String ORDERNO = "";

	String ORDERINFO = "";

	String ECPLATFORM = "";

	String PASSCODE = "";

	String CARD_YEAR = "";

	String CARD_MONTH = "";

	String TRADE_PASSCODE = "";

	/**
	 * Footer row of the order list. It is inflated on its own, holds the shipping hint, shipping,
	 * order total and grand total views, and is filled by the freight and order replies.
	 */
	LinearLayout bottomView;

	TextView mShipping_Hint;

	TextView mShipping;

	TextView mOrder_Total;

	TextView mTotal;

	/**
	 * Single adapter instance over mContentList; the order reply calls notifyDataSetChanged on it
	 * after refilling the list.
	 */
	OrderAdapter adapter;

	/**
	 * Receives the replies of every event queued in this class. getClassName(msg) names the event
	 * class that produced the reply, and msg.obj carries the reply text, which is XML except in
	 * the SetExpressCheckoutEvent branch.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			// Reply to a quantity change. The progress dialog is closed first and the order list
			// is fetched again with the same user-id choice used elsewhere. The Facebook path
			// queues only the order request, while the Weibo and no-login paths also queue a
			// freight request.
			if (getClassName(msg).equals(AddPaypalOrderEvent.class.getName())) {
				if (payDialog.isShowing()) {
					payDialog.dismiss();
				}

				if (Utility.getLoginSwitch()) {
					if (Utility.isTaiwan()) {
						final Session session = Session.getActiveSession();
						// Without an opened session nothing is fetched again, and the list keeps
						// its old quantities.
						if (session != null && session.isOpened()) {
							Request request = Request.newMeRequest(session,
									new Request.GraphUserCallback() {

										@Override
										public void onCompleted(GraphUser user,
												Response response) {
											// A reply that belongs to a session that has since
											// been replaced as the active session is ignored.
											if (session == Session
													.getActiveSession()) {
												if (user != null) {
													fb_id = user.getId();
													if (isReady_CID) {
														GetPaypalOderEvent mGetOrderEvent = new GetPaypalOderEvent(
																mContext,
																Utility.getAID(),
																Utility.getWMID(),
																user.getId(),
																CID);
														mGetOrderEvent
																.setHandler(mHandler);
														ConnectionService
																.getInstance()
																.addAction(
																		mGetOrderEvent);
													}
												}
											}
										}
									});
							Request.executeBatchAsync(request);
						}
					} else {
						if (Weibo.getInstance().isSessionValid()) {
							// The Weibo profile request is started on a new background thread
							// instead of running in the handler.
							new Thread() {
								public void run() {
									Weibo.getInstance().GetMyself(
											(Activity) mContext,
											new AsyncWeiboRunner.RequestListenerWeibo() {

												@Override
												public void onComplete(
														String response) {
													try {
														JSONObject json = new JSONObject(
																response);

														// getString throws JSONException when "id" is
														// missing; the exception is only printed and no
														// fetch is queued.
														fb_id = json
																.getString("id");
														if (isReady_CID) {
															GetPaypalOderEvent mGetOrderEvent = new GetPaypalOderEvent(
																	mContext,
																	Utility.getAID(),
																	Utility.getWMID(),
																	fb_id, CID);
															mGetOrderEvent
																	.setHandler(mHandler);
															ConnectionService
																	.getInstance()
																	.addAction(
																			mGetOrderEvent);

															GetPaypalFreightEvent mIsFreeEvent = new GetPaypalFreightEvent(
																	mContext,
																	Utility.getAID(),
																	CID);
															mIsFreeEvent
																	.setHandler(mHandler);
															ConnectionService
																	.getInstance()
																	.addAction(
																			mIsFreeEvent);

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
								};
							}.start();
						}
					}
				} else {
					// With the login switch off no user id is needed, so null is sent together
					// with CID.
					if (isReady_CID) {
						GetPaypalOderEvent mGetOrderEvent = new GetPaypalOderEvent(
								mContext, Utility.getAID(), Utility.getWMID(),
								null, CID);
						mGetOrderEvent.setHandler(mHandler);
						ConnectionService.getInstance()
								.addAction(mGetOrderEvent);

						GetPaypalFreightEvent mIsFreeEvent = new GetPaypalFreightEvent(
								mContext, Utility.getAID(), CID);
						mIsFreeEvent.setHandler(mHandler);
						ConnectionService.getInstance()
								.addAction(mIsFreeEvent);
					}
				}
			} else if (getClassName(msg).equals(
					DelPaypalOrderEvent.class.getName())) {
				// Reply to a line deletion. Only the order list is fetched again, with the same
				// three user-id paths; no dialog is involved and no freight request is queued.
				if (Utility.getLoginSwitch()) {
					if (Utility.isTaiwan()) {
						final Session session = Session.getActiveSession();
						if (session != null && session.isOpened()) {
							Request request = Request.newMeRequest(session,
									new Request.GraphUserCallback() {

										@Override
										public void onCompleted(GraphUser user,
												Response response) {
											if (session == Session
													.getActiveSession()) {
												if (user != null) {
													fb_id = user.getId();
													if (isReady_CID) {
														GetPaypalOderEvent mGetOrderEvent = new GetPaypalOderEvent(
																mContext,
																Utility.getAID(),
																Utility.getWMID(),
																user.getId(),
																CID);
														mGetOrderEvent
																.setHandler(mHandler);
														ConnectionService
																.getInstance()
																.addAction(
																		mGetOrderEvent);
													}
												}
											}
										}
									});
							Request.executeBatchAsync(request);
						}
					} else {
						if (Weibo.getInstance().isSessionValid()) {
							new Thread() {
								public void run() {
									Weibo.getInstance().GetMyself(
											(Activity) mContext,
											new AsyncWeiboRunner.RequestListenerWeibo() {

												@Override
												public void onComplete(
														String response) {
													try {
														JSONObject json = new JSONObject(
																response);

														fb_id = json
																.getString("id");
														if (isReady_CID) {
															GetPaypalOderEvent mGetOrderEvent = new GetPaypalOderEvent(
																	mContext,
																	Utility.getAID(),
																	Utility.getWMID(),
																	fb_id, CID);
															mGetOrderEvent
																	.setHandler(mHandler);
															ConnectionService
																	.getInstance()
																	.addAction(
																			mGetOrderEvent);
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
								};
							}.start();
						}
					}
				} else {
					if (isReady_CID) {
						GetPaypalOderEvent mGetOrderEvent = new GetPaypalOderEvent(
								mContext, Utility.getAID(), Utility.getWMID(),
								null, CID);
						mGetOrderEvent.setHandler(mHandler);
						ConnectionService.getInstance()
								.addAction(mGetOrderEvent);
					}
				}

			} else if (getClassName(msg).equals(
					GetPaypalFreightEvent.class.getName())) {
				// Freight reply. is_free equal to "0" means no free shipping and any other value
				// means free shipping. For example, is_free "1", fixed_freight "60", total_amount
				// "1000" and SG_TOTAL "1200" show the free-shipping hint with 1000 and shipping
				// "0". With SG_TOTAL "800", shipping shows "60".
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element n = builder.parse(
							new InputSource(new ByteArrayInputStream(
									((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement();
					NodeList nodes = n.getElementsByTagName("is_free");

					boolean isFree = false;
					if (nodes.getLength() > 0) {
						Element contentElement = (Element) nodes.item(0);
						// The value read here is discarded; the condition below reads the same
						// node again.
						contentElement.getFirstChild().getNodeValue();
						if (contentElement.getFirstChild().getNodeValue()
								.equals("0")) {
							isFree = false;
						} else {
							isFree = true;
						}
					}

					nodes = n.getElementsByTagName("fixed_freight");

					// Both values default to 0 and to an empty hint, so a reply without
					// fixed_freight clears the hint and shows shipping 0.
					int FIXED_FREIGHT = 0;
					String mShippingHint = "";
					if (nodes.getLength() > 0) {
						Element contentElement = (Element) nodes.item(0);
						FIXED_FREIGHT = Integer.parseInt(contentElement
								.getFirstChild().getNodeValue());
						mShippingHint = String.format(getResources().getString(
								R.string.trade_shipping), String
								.valueOf(FIXED_FREIGHT));
					}

					nodes = n.getElementsByTagName("total_amount");
					int TOTAL_AMOUNT = 0;
					if (nodes.getLength() > 0) {
						// total_amount is read only when shipping can be free. Otherwise
						// TOTAL_AMOUNT stays 0, and isFree being false still selects the fixed
						// freight below.
						if (isFree) {
							Element contentElement = (Element) nodes.item(0);
							TOTAL_AMOUNT = Integer.parseInt(contentElement
									.getFirstChild().getNodeValue());
							mShippingHint = String.format(getResources()
									.getString(R.string.trade_shipping_free),
									String.valueOf(TOTAL_AMOUNT));
						}
					}

					mShipping_Hint.setText(mShippingHint);

					// The comparison is strict, so a total equal to the threshold still pays the
					// fixed freight. Only the shipping text changes here; SG_SHIP and mTotal keep
					// the values from the last order reply.
					if (Integer.parseInt(SG_TOTAL) > TOTAL_AMOUNT && isFree) {
						mShipping.setText("0");
					} else {
						mShipping.setText(String.valueOf(FIXED_FREIGHT));
					}

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			} else if (getClassName(msg).equals(
					GetPaypalOderEvent.class.getName())) {
				// Order-list reply. The list is cleared and step 1 is shown before parsing, so
				// each reply rebuilds the whole list.
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();

				mContentList.clear();

				mOrderMsgTextView.setVisibility(View.GONE);

				mOrderlayout1.setVisibility(View.VISIBLE);

				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element n = builder.parse(
							new InputSource(new ByteArrayInputStream(
									((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement();
					// A message element hides all three steps and shows its text instead. A later
					// sg_total element in the same reply switches back to step 1.
					NodeList nodes = n.getElementsByTagName("message");
					if (nodes.getLength() > 0) {
						Element contentElement = (Element) nodes.item(0);

						mOrderMsgTextView.setText(contentElement
								.getFirstChild().getNodeValue());

						YoliBLog.e("messages: "
								+ contentElement.getFirstChild().getNodeValue());

						mOrderMsgTextView.setVisibility(View.VISIBLE);

						mOrderlayout1.setVisibility(View.GONE);
						mOrderlayout2.setVisibility(View.GONE);
						mOrderlayout3.setVisibility(View.GONE);
					}

					nodes = n.getElementsByTagName("list");

					// Each list element becomes one OrderObject, which fills itself from the
					// element's child nodes.
					for (int i = 0; i < nodes.getLength(); i++) {
						Element contentElement = (Element) nodes.item(i);
						OrderObject contentObject = new OrderObject();
						contentObject.setData(contentElement.getChildNodes());
						mContentList.add(contentObject);
					}

					// The count is the number of list elements in this reply, for example "(3)"
					// for three lines.
					mCert_Count.setText("(" + nodes.getLength() + ")");

					nodes = n.getElementsByTagName("sg_shipping");

					if (nodes.getLength() > 0) {
						Element contentElement = (Element) nodes.item(0);
						mShipping.setText(contentElement.getFirstChild()
								.getNodeValue());
						// SG_SHIP is updated before sg_total is handled, so the sum below uses
						// this reply's shipping when the reply includes it.
						SG_SHIP = contentElement.getFirstChild().getNodeValue();
					}

					nodes = n.getElementsByTagName("sg_total");

					if (nodes.getLength() > 0) {
						Element contentElement = (Element) nodes.item(0);
						SG_TOTAL = contentElement.getFirstChild().getNodeValue();
						
						mOrderMsgTextView.setVisibility(View.GONE);

						mOrderlayout1.setVisibility(View.VISIBLE);
						mOrderlayout2.setVisibility(View.GONE);
						mOrderlayout3.setVisibility(View.GONE);
						
						// Set Total Cost
						SG_TOTAL = String.valueOf(Integer.parseInt(SG_TOTAL)
								+ Integer.parseInt(SG_SHIP));

						mOrder_Total.setText(contentElement.getFirstChild()
								.getNodeValue());
						mTotal.setText(SG_TOTAL);
					}

					adapter.notifyDataSetChanged();

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			} else if (getClassName(msg).equals(
					GetPaypalUserInfoEvent.class.getName())) {
				// Saved contact data for the form. The reply must contain a
				// get_paypal_order_user_info element, because the first match is used without a
				// length check.
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element n = builder.parse(
							new InputSource(new ByteArrayInputStream(
									((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement();
					NodeList nodes = n
							.getElementsByTagName("get_paypal_order_user_info");
					Element contentElement = (Element) nodes.item(0);
					OrderDataObject orderDataObject = new OrderDataObject();
					orderDataObject.setData(contentElement.getChildNodes());

					// Name and phone are always overwritten, while the other fields skip values
					// equal to the text "null" and keep whatever the user has typed.
					mCert_Name.setText(orderDataObject.name);
					mCert_Phone.setText(orderDataObject.tel);

					if (!orderDataObject.email.equals("null")) {
						mCert_Email.setText(orderDataObject.email);
					}

					if (!orderDataObject.address.equals("null")) {
						mCert_Address.setText(orderDataObject.address);
					}

					if (!orderDataObject.memo.equals("null")) {
						mCert_Memo.setText(orderDataObject.memo);
					}

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			} else if (getClassName(msg).equals(
					AddPaypalOrderOverEvent.class.getName())) {

				// Final order recorded: switch to the finish page (step 3).
				mOrderMsgTextView.setVisibility(View.GONE);

				mOrderlayout1.setVisibility(View.GONE);
				mOrderlayout2.setVisibility(View.GONE);
				mOrderlayout3.setVisibility(View.VISIBLE);

			} else if (getClassName(msg).equals(
					GetPaypalMsgEvent.class.getName())) {

				// Shows the order message on the finish page. getTextContent joins all descendant
				// text, whereas the other branches read only the first child's value.
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element n = builder.parse(
							new InputSource(new ByteArrayInputStream(
									((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement();
					NodeList nodes = n.getElementsByTagName("message");
					YoliBLog.e("in: ");
					if (nodes.getLength() > 0) {
						Element contentElement = (Element) nodes.item(0);

						YoliBLog.e("message: "
								+ contentElement.getTextContent());

						mCert_message.setText(contentElement.getTextContent());

					}

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			} else if (getClassName(msg).equals(
					SetExpressCheckoutEvent.class.getName())) {

				// This reply is the bare token, not XML. It is stored in Utility so the detail
				// request and later steps can read it from there.
				Utility.setPaypalToken((String) msg.obj);

				// Appends the stored token to the fixed express-checkout page address, which the
				// PaypalDialog then opens.
				String url = "https://www.sandbox.paypal.com/cgi-bin/webscr?cmd=_express-checkout&token="
						+ Utility.getPaypalToken();

				// Only onComplete moves the checkout on; cancel and error callbacks do nothing,
				// which leaves the user on the contact form.
				PaypalDialog get = new PaypalDialog(mContext, url,
						new Facebook.DialogListener() {

							@Override
							public void onComplete(Bundle values) {

								GetExpressCheckoutDetailEvent get = new GetExpressCheckoutDetailEvent(
										mContext, Utility.getPaypalToken());
								get.setHandler(mHandler);
								ConnectionService.getInstance().addAction(get);

							}

							@Override
							public void onFacebookError(FacebookError e) {

							}

							@Override
							public void onError(DialogError e) {

							}

							@Override
							public void onCancel() {

							}
						});
				get.show();

			} else if (getClassName(msg).equals(
					GetExpressCheckoutDetailEvent.class.getName())) {
				// PAYERID is read from the shared PaypalDetailObject instance rather than from
				// msg, and the amount charged is the text currently shown in mTotal.
				PaypalDetailObject obj = PaypalDetailObject.getInstance();
				DoExpressCheckoutPaymentEvent pay = new DoExpressCheckoutPaymentEvent(
						mContext, obj.PAYERID, mTotal.getText().toString());
				pay.setHandler(mHandler);
				ConnectionService.getInstance().addAction(pay);

			} else if (getClassName(msg).equals(
					DoExpressCheckoutPaymentEvent.class.getName())) {
				// After payment the form is read again, and the order is recorded with CID, fb_id,
				// the contact fields and SG_TOTAL. A GetPaypalMsgEvent carrying CID, MOID and APID
				// is attached as a sub-event of that request.
				String NAME = mCert_Name.getText().toString();
				String TEL = mCert_Phone.getText().toString();
				String EMAIL = mCert_Email.getText().toString();
				String ADDRESS = mCert_Address.getText().toString();
				String MEMO = mCert_Memo.getText().toString();

				
				AddPaypalOrderOverEvent mSendOrderEvent = new AddPaypalOrderOverEvent(
						mContext,

						Utility.getAID(),

						Utility.getWMID(),

						CID,

						fb_id,

						NAME,

						TEL,

						EMAIL,

						ADDRESS,

						MEMO,

						SG_TOTAL);

				GetPaypalMsgEvent mCartMessageEvent = new GetPaypalMsgEvent(
						mContext, Utility.getAID(), CID, MOID, APID);

				mSendOrderEvent.addSubEvent(mCartMessageEvent);
				mSendOrderEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mSendOrderEvent);
			}
		};
	};

	/**
	 * Inflates the drawer layout into this view, looks up the views for the three steps, wires the
	 * listeners, builds the list footer and the arrow animations, and may start a Weibo session
	 * check.
	 */
	public ShoppingPaypalCertSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_paypal_shopping_cert, this, true);
		mSlidingDrawer = (CustomSlidingDrawer) findViewById(R.id.SlidingDrawer);
		mSlidingDrawer.setOnDrawerOpenListener(this);
		mSlidingDrawer.setOnDrawerCloseListener(this);
		mSlidingDrawer.setOnDrawerScrollListener(this);

		// Init Layout
		mSlidingHandle = (RelativeLayout) findViewById(R.id.handle);
		mCert_Count = (TextView) findViewById(R.id.cert_count);
		mOrderlayout1 = (RelativeLayout) findViewById(R.id.order_layout1);
		mOrderlayout2 = (RelativeLayout) findViewById(R.id.order_layout2);
		mOrderlayout3 = (RelativeLayout) findViewById(R.id.order_layout3);

		mOrderClick1 = (Button) findViewById(R.id.order_step_one_click);

		// Step 1
		mOrderList = (ListView) findViewById(R.id.orderlistView);

		// Step 2- TextField
		mCert_Name = (EditText) findViewById(R.id.mall_cert_editText1);
		mCert_Phone = (EditText) findViewById(R.id.mall_cert_editText2);
		mCert_Email = (EditText) findViewById(R.id.mall_cert_editText3);
		mCert_Address = (EditText) findViewById(R.id.mall_cert_editText4);
		mCert_Memo = (EditText) findViewById(R.id.mall_cert_editText5);

		// Step 2 - Button
		mPre = (Button) findViewById(R.id.mall_step2_pre);
		mSend = (Button) findViewById(R.id.mall_step2_ok);
		mClear = (Button) findViewById(R.id.mall_clear_data_button);

		mArrow = (ImageView) findViewById(R.id.cert_arrow);

		// Step 3 - Message
		mCert_message = (TextView) findViewById(R.id.mall_order_info);

		// Created here so the handler's isShowing check works before any quantity change.
		payDialog = new ProgressDialog(mContext);

		// Step 3 - Button
		mOK = (Button) findViewById(R.id.mall_step3_ok);
		mOK.setOnClickListener(ShoppingPaypalCertSlidingDrawer.this);

		// Init Button
		mClear.setOnClickListener(this);

		// Step 2
		mPre.setOnClickListener(this);
		mSend.setOnClickListener(this);
		
		mOrderList.setDivider(null);
		
		mOrderClick1.setOnClickListener(this);

		// Set Sliding
		setOnTouchListener(this);

		// Add bottom
		bottomView = (LinearLayout) inflater.inflate(
                R.layout.view_cert_bottom, null);
		
		mShipping_Hint = (TextView)bottomView.findViewById(R.id.view_cert_bottom_shipping_hinet);
		mShipping = (TextView)bottomView.findViewById(R.id.view_cert_bottom_shipping);
		mOrder_Total = (TextView)bottomView.findViewById(R.id.view_cert_bottom_order);
		mTotal = (TextView)bottomView.findViewById(R.id.view_cert_bottom_total);
		
		// The footer is measured before it is added so that it has a size, and its padding is then
		// cleared.
		measureView(bottomView);
		bottomView.setPadding(0, 0, 0, 0);
		bottomView.invalidate();
		// The footer must be added before setAdapter; on older Android versions adding it
		// afterwards throws. Passing false makes the footer row not selectable.
		mOrderList.addFooterView(bottomView, null, false);

		adapter = new OrderAdapter(context);

		mOrderList.setAdapter(adapter);

		mOrderMsgTextView = (TextView) findViewById(R.id.order_msg);

		// On open the arrow turns 180 degrees in the negative direction over 250 ms, and on close
		// it turns back over 200 ms. setFillAfter keeps the final angle after each animation.
		animation = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		// Outside Taiwan with login on, the Weibo session is checked immediately. In Taiwan the
		// check waits until updateView is called with an Activity.
		if (!Utility.isTaiwan()) {
			if (Utility.getLoginSwitch() && true) {
				syncWeibo();
			}
		}
	}

	public void setRefeshCallback(CommodityActivity.IRefreshWeiboCallback callback) {
		mCallback = callback;
	}

	@Override
	protected void onAttachedToWindow() {
		// The status callback is added only if an active session exists at attach time; detaching
		// removes it under the same conditions.
		if (Session.getActiveSession() != null && Utility.isTaiwan()) {
			if (Utility.getLoginSwitch() && true) {
				Session.getActiveSession().addCallback(statusCallback);
			}
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (Session.getActiveSession() != null && Utility.isTaiwan()) {
			if (Utility.getLoginSwitch() && true) {
				Session.getActiveSession().removeCallback(statusCallback);
			}
		}
		super.onDetachedFromWindow();
	}

	public void clearWmid() {
		mWmidObject.clear();
	}

	/**
	 * Stores the ids and marks CID as ready. With login off, the order list and freight are
	 * fetched at once with a null user. With login on, only Taiwan with a known activity refreshes
	 * here, through updateView; outside Taiwan nothing is fetched by this call.
	 */
	public void setCID(String moid, String apid, String cid) {
		this.CID = cid;
		this.APID = apid;
		this.MOID = moid;
		isReady_CID = true;
		if (Utility.getLoginSwitch()) {
			if (mActivity != null && Utility.isTaiwan()) {
				updateView(mActivity);
			}
		} else {
			GetPaypalOderEvent mGetOrderEvent = new GetPaypalOderEvent(
					mContext, Utility.getAID(), Utility.getWMID(), null, CID);
			mGetOrderEvent.setHandler(mHandler);
			ConnectionService.getInstance().addAction(mGetOrderEvent);

			GetPaypalFreightEvent mIsFreeEvent = new GetPaypalFreightEvent(
					mContext, Utility.getAID(), CID);
			mIsFreeEvent.setHandler(mHandler);
			ConnectionService.getInstance().addAction(mIsFreeEvent);
		}
	}

	public void setCertMessage(String message) {
		mCart_Message = message;
	}

	/**
	 * Returned by onTouch, so while the drawer is open this view consumes the touch events given
	 * to its own listener.
	 */
	boolean isOpen = false;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	TextView mOrderMsgTextView;

	@Override
	public void onScrollEnded() {

	}

	@Override
	public void onScrollStarted() {

	}

	@Override
	public void onDrawerClosed() {
		isOpen = false;
		// clearAnimation stops an unfinished rotation before the reverse one starts.
		mArrow.clearAnimation();
		mArrow.startAnimation(reverseAnimation);
	}

	@Override
	public void onDrawerOpened() {
		isOpen = true;
		mArrow.clearAnimation();
		mArrow.startAnimation(animation);
	}

	/**
	 * Taiwan only. With an opened session the drawer is unlocked, the Graph user is fetched, and
	 * the order list and freight are then loaded, while the handle's click listener does nothing.
	 * Otherwise the drawer is locked, and tapping the handle asks the user to log in.
	 */
	public void updateView(final Activity fb_activity) {
		if (Utility.isTaiwan()) {
			mActivity = fb_activity;
			final Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {

				mSlidingDrawer.setLocked(false);

				Request request = Request.newMeRequest(session,
						new Request.GraphUserCallback() {

							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								if (session == Session.getActiveSession()) {
									if (user != null) {
										fb_id = user.getId();
										if (isReady_CID) {
											GetPaypalOderEvent mGetOrderEvent = new GetPaypalOderEvent(
													mContext, Utility.getAID(),
													Utility.getWMID(),
													user.getId(), CID);
											mGetOrderEvent.setHandler(mHandler);
											ConnectionService.getInstance()
													.addAction(mGetOrderEvent);

											GetPaypalFreightEvent mIsFreeEvent = new GetPaypalFreightEvent(
													mContext, Utility.getAID(),
													CID);
											mIsFreeEvent.setHandler(mHandler);
											ConnectionService.getInstance()
													.addAction(mIsFreeEvent);
										}
									}
								}
							}
						});
				Request.executeBatchAsync(request);

				mSlidingHandle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
					}
				});
			} else {
				mSlidingDrawer.setLocked(true);
				mSlidingHandle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(
								mActivity,
								mActivity.getResources().getString(
										R.string.login_fb), Toast.LENGTH_SHORT)
								.show();
						Session session = Session.getActiveSession();
						// A session that is neither opened nor closed can still be opened for
						// read. A closed one cannot be reopened, so a new active session is opened
						// with the login UI allowed. Either way statusCallback runs updateView
						// again.
						if (session != null && !session.isOpened() && !session.isClosed()) {
							session.openForRead(new Session.OpenRequest(
									mActivity).setCallback(statusCallback));
						} else {
							Session.openActiveSession(mActivity, true,
									statusCallback);
						}
					}
				});
			}
		}
	}

	/**
	 * Unlocks the drawer and fetches the order list with a null user id whatever the login state;
	 * freight is not fetched.
	 */
	public void updateCert() {
		mSlidingDrawer.setLocked(false);

		if (isReady_CID) {
			GetPaypalOderEvent mGetOrderEvent = new GetPaypalOderEvent(mContext,
					Utility.getAID(), Utility.getWMID(), null, CID);
			mGetOrderEvent.setHandler(mHandler);
			ConnectionService.getInstance().addAction(mGetOrderEvent);
		}
	}

	/**
	 * Weibo counterpart of updateView. A valid session unlocks the drawer, gets the profile id on
	 * a new thread, and then loads the order list and freight. Otherwise the drawer is locked, the
	 * count is emptied and the handle starts authorization.
	 */
	public void syncWeibo() {
		if (Weibo.getInstance().isSessionValid()) {
			mSlidingDrawer.setLocked(false);

			new Thread() {
				public void run() {
					Weibo.getInstance().GetMyself((Activity) mContext,
							new AsyncWeiboRunner.RequestListenerWeibo() {

								@Override
								public void onComplete(String response) {
									try {
										JSONObject json = new JSONObject(
												response);

										fb_id = json.getString("id");
										if (isReady_CID) {
											GetPaypalOderEvent mGetOrderEvent = new GetPaypalOderEvent(
													mContext, Utility.getAID(),
													Utility.getWMID(), fb_id,
													CID);
											mGetOrderEvent.setHandler(mHandler);
											ConnectionService.getInstance()
													.addAction(mGetOrderEvent);

											GetPaypalFreightEvent mIsFreeEvent = new GetPaypalFreightEvent(
													mContext, Utility.getAID(),
													CID);
											mIsFreeEvent.setHandler(mHandler);
											ConnectionService.getInstance()
													.addAction(mIsFreeEvent);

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
				};
			}.start();
		} else {
			mSlidingDrawer.setLocked(true);

			mCert_Count.setText("");

			mSlidingHandle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.login_sina), Toast.LENGTH_SHORT)
							.show();
					// Only the no-argument onComplete reacts. The other callbacks, including
					// onComplete with a Bundle, leave the drawer locked.
					Weibo.getInstance().authorize((Activity) mContext,
							new WeiboDialogListener() {

								@Override
								public void onWeiboException(WeiboException e) {
								}

								@Override
								public void onError(
										com.weibo.net.DialogError e) {
								}

								@Override
								public void onComplete(Bundle values) {
								}

								@Override
								public void onCancel() {
								}

								@Override
								public void onComplete() {
									// The registered refresh callback runs first, and the profile
									// is then fetched on a new thread.
									if (mCallback != null) {
										mCallback.onRefreshView();
									}

									new Thread() {
										public void run() {
											Weibo.getInstance().GetMyself(
													(Activity) mContext,
													new AsyncWeiboRunner.RequestListenerWeibo() {

														@Override
														public void onComplete(
																String response) {
															((Activity) mContext)
																	.runOnUiThread(new Runnable() {

																		@Override
																		public void run() {
																			// The drawer is unlocked through runOnUiThread
																			// because this callback is not guaranteed to run on
																			// the UI thread.
																			mSlidingDrawer
																					.setLocked(false);
																		}
																	});

															try {
																JSONObject json = new JSONObject(
																		response);

																fb_id = json
																		.getString("id");
																if (isReady_CID) {
																	GetPaypalOderEvent mGetOrderEvent = new GetPaypalOderEvent(
																			mContext,
																			Utility.getAID(),
																			Utility.getWMID(),
																			fb_id,
																			CID);
																	mGetOrderEvent
																			.setHandler(mHandler);
																	ConnectionService
																			.getInstance()
																			.addAction(
																					mGetOrderEvent);

																	GetPaypalFreightEvent mIsFreeEvent = new GetPaypalFreightEvent(
																			mContext,
																			Utility.getAID(),
																			CID);
																	mIsFreeEvent
																			.setHandler(mHandler);
																	ConnectionService
																			.getInstance()
																			.addAction(
																					mIsFreeEvent);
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
										};
									}.start();
								}
							});
				}
			});
		}
	}

	/** Class - OrderList
	 * 
	 * 
	 */

	class OrderAdapter extends BaseAdapter {

		/**
		 * Inflater and context for the rows; this mContext hides the outer field of the same name
		 * inside the adapter.
		 */
		LayoutInflater mInflater;
		Context mContext;

		public OrderAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows mContentList. getItem and getItemId below return fixed
			// placeholders, so callers cannot use them to look up order lines.
			return mContentList.size();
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
			ViewHolder holder;

			// A recycled view that is a TextView is not reused, and a new row is inflated and
			// given a ViewHolder tag.
			if (convertView == null || convertView instanceof TextView) {

				convertView = mInflater.inflate(R.layout.view_order_list_item,
						null);

				holder = new ViewHolder();

				holder.title = (TextView) convertView
						.findViewById(R.id.order_item_title);
				holder.price = (TextView) convertView
						.findViewById(R.id.order_item_price);
				holder.count = (Spinner) convertView
						.findViewById(R.id.order_item_count);
				holder.del = (Button) convertView
						.findViewById(R.id.order_item_delete);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final OrderObject mOrderObject = mContentList.get(position);

			// set id and value
			holder.title.setText(mOrderObject.title);
			holder.price.setText(mOrderObject.price);
			// The listener is replaced on every bind, so the delete button always acts on the line
			// currently shown in this row.
			holder.del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(mContext)
							.setTitle(mOrderObject.title)
							.setMessage(
									mContext.getResources().getString(
											R.string.dialog_del_msg))
							.setNegativeButton(
									mContext.getResources().getString(
											R.string.dialog_cancel), null)
							.setPositiveButton(
									mContext.getResources().getString(
											R.string.dialog_ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Deletes by the line's oc_id; the reply goes to the
											// handler's delete branch, which loads the list again.
											DelPaypalOrderEvent mDelOrderEvent = new DelPaypalOrderEvent(
													mContext, Utility.getAID(),
													mOrderObject.oc_id);
											mDelOrderEvent.setHandler(mHandler);
											ConnectionService.getInstance()
													.addAction(mDelOrderEvent);
										}
									}).show();

				}
			});

			// The spinner offers 1 to sg_count. For example, sg_count "5" gives the choices "1" to
			// "5", and user_count "3" selects index 2. sg_count "0" leaves the spinner empty.
			int count = Integer.parseInt(mOrderObject.sg_count);
			String[] data_count = new String[count];
			for (int i = 0; i < count; i++) {
				data_count[i] = String.valueOf(i + 1);
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					android.R.layout.simple_spinner_item, data_count);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			holder.count.setAdapter(adapter);

			holder.count.setSelection(Integer.parseInt(mOrderObject.user_count) - 1);

			// Count
			holder.count
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, final int arg2, long arg3) {

							YoliBLog.e("item selceted:" + arg2);

							// The spinner also reports its initial selection. That selection
							// equals user_count, so only a real change queues an
							// AddPaypalOrderEvent with the new quantity arg2 + 1.
							if (!mOrderObject.user_count.equals(String
									.valueOf(arg2 + 1))) {
								if (Utility.getLoginSwitch()) {
									if (Utility.isTaiwan()) {
										final Session session = Session
												.getActiveSession();
										if (session == Session
												.getActiveSession()) {
											Request request = Request
													.newMeRequest(
															session,
															new Request.GraphUserCallback() {

																@Override
																public void onCompleted(
																		GraphUser user,
																		Response response) {
																	if (session == Session
																			.getActiveSession()) {
																		if (user != null) {
																			fb_id = user
																					.getId();

																			// The progress dialog is shown before the request is
																			// queued; the handler dismisses it when the reply
																			// arrives. The final true makes it cancelable.
																			payDialog = ProgressDialog
																					.show(mContext,
																							"",
																							mContext.getResources()
																									.getString(
																											R.string.cart_uadating),
																							true,
																							true);

																			AddPaypalOrderEvent mAddOrderEvent = new AddPaypalOrderEvent(
																					mContext,
																					Utility.getAID(),
																					Utility.getWMID(),
																					user.getId(),
																					APID,
																					MOID,
																					mOrderObject.cid,
																					mOrderObject.cst_id,
																					mOrderObject.sg_id,
																					String.valueOf(arg2 + 1));
																			mAddOrderEvent
																					.setHandler(mHandler);
																			ConnectionService
																					.getInstance()
																					.addAction(
																							mAddOrderEvent);

																		}
																	}
																}
															});
											Request.executeBatchAsync(request);
										}
									} else {
										if (Weibo.getInstance()
												.isSessionValid()) {
											new Thread() {
												public void run() {
													Weibo.getInstance()
															.GetMyself(
																	(Activity) mContext,
																	new AsyncWeiboRunner.RequestListenerWeibo() {

																		@Override
																		public void onComplete(
																				String response) {
																			try {
																				JSONObject json = new JSONObject(
																						response);

																				// The id is copied to a final local so it can be
																				// used inside the UI-thread Runnable, where the
																				// dialog is shown and the event is queued.
																				final String userID = json
																						.getString("id");

																				((Activity) mContext)
																						.runOnUiThread(new Runnable() {

																					@Override
																					public void run() {
																				payDialog = ProgressDialog
																						.show(mContext,
																								"",
																								mContext.getResources()
																										.getString(
																												R.string.cart_uadating),
																								true,
																								true);

																				AddPaypalOrderEvent mAddOrderEvent = new AddPaypalOrderEvent(
																						mContext,
																						Utility.getAID(),
																						Utility.getWMID(),
																						userID,
																						APID,
																						MOID,
																						mOrderObject.cid,
																						mOrderObject.cst_id,
																						mOrderObject.sg_id,
																						String.valueOf(arg2 + 1));
																				mAddOrderEvent
																						.setHandler(mHandler);
																				ConnectionService
																						.getInstance()
																						.addAction(
																								mAddOrderEvent);
																					}
																				});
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
												};
											}.start();
										}
									}
								} else {
									// With login off, the update is sent at once with a null user
									// id.
									payDialog = ProgressDialog.show(mContext,
											"", mContext.getResources()
													.getString(
															R.string.cart_uadating),
											true, true);

									AddPaypalOrderEvent mAddOrderEvent = new AddPaypalOrderEvent(
											mContext, Utility.getAID(),
											Utility.getWMID(), null, APID, MOID,
											mOrderObject.cid,
											mOrderObject.cst_id,
											mOrderObject.sg_id,
											String.valueOf(arg2 + 1));
									mAddOrderEvent.setHandler(mHandler);
									ConnectionService.getInstance().addAction(
											mAddOrderEvent);
								}

							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

			return convertView;
		}

	}

	/**
	 * Holds one row's four child views, stored as the row's tag so a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {
		TextView title, price;
		Spinner count;
		Button del;
	}

	/**
	 * Measures a view that has no parent yet. Missing layout params default to full width and
	 * wrap-content height. Width comes from getChildMeasureSpec with spec 0 and padding 0. A
	 * positive height is measured exactly, and any other height is measured UNSPECIFIED so the
	 * content decides.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// true consumes the touch while the drawer is open; false lets it pass on.
		return isOpen;
	}

	public boolean isOpened() {
		return mSlidingDrawer.isOpened();
	}

	public void close() {
		mSlidingDrawer.animateClose();
	}

	@Override
	public void onClick(View v) {
		// The step buttons move between layouts, and the step 1 button also requests the saved
		// contact data for CID and fb_id, which is null when no login has stored one.
		switch (v.getId()) {
		case R.id.order_step_one_click:
			mOrderMsgTextView.setVisibility(View.GONE);

			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.VISIBLE);
			mOrderlayout3.setVisibility(View.GONE);
			
			GetPaypalUserInfoEvent mGetOrderDataEvent = new GetPaypalUserInfoEvent(
					mContext, Utility.getAID(), CID,
					Utility.getWMID(), fb_id);
			mGetOrderDataEvent.setHandler(mHandler);
			ConnectionService.getInstance().addAction(mGetOrderDataEvent);
			break;
		// Empties all five contact fields without touching the saved data on the server.
		case R.id.mall_clear_data_button:
			mCert_Name.setText("");
			mCert_Phone.setText("");
			mCert_Email.setText("");
			mCert_Address.setText("");
			mCert_Memo.setText("");
			break;
		case R.id.mall_step2_pre:
			mOrderMsgTextView.setVisibility(View.GONE);

			mOrderlayout1.setVisibility(View.VISIBLE);
			mOrderlayout2.setVisibility(View.GONE);
			mOrderlayout3.setVisibility(View.GONE);
			break;
		// Step 2 confirm. Linkify.addLinks returns whether it found at least one email address in
		// the field, and a missing address opens an error dialog. Name, phone and email must all
		// pass before the confirm dialog starts the checkout with the total shown in mTotal. For
		// example, a name, no phone and a valid email produce the empty-data toast and focus the
		// phone field.
		case R.id.mall_step2_ok: {
			String name = mCert_Name.getText().toString();
			String phone = mCert_Phone.getText().toString();
			String email = mCert_Email.getText().toString();
			String address = mCert_Address.getText().toString();
			String memo = mCert_Memo.getText().toString();

			Pattern p = Pattern.compile("[\\u4E00-\\u9FA5]+");
			Matcher m = p.matcher(name);

			if (!Linkify.addLinks(mCert_Email.getText(), Linkify.EMAIL_ADDRESSES)) {
				String msg = "";

				if (!Linkify.addLinks(mCert_Email.getText(),
						Linkify.EMAIL_ADDRESSES)) {
					msg += this.mContext.getResources().getString(
							R.string.dialog_mail_err)
							+ "\n";
				}

				new AlertDialog.Builder(mContext)
						.setMessage(msg)
						.setPositiveButton(
								mContext.getResources().getString(
										R.string.dialog_ok), null).show();
			}

			// Check
			if (name.length() > 0 && phone.length() > 0
					&& Linkify.addLinks(mCert_Email.getText(),Linkify.EMAIL_ADDRESSES) 
					) {

				new AlertDialog.Builder(mContext)
						.setMessage(
								mContext.getResources().getString(
										R.string.dialog_send_msg))
						.setNegativeButton(
								mContext.getResources().getString(
										R.string.dialog_cancel), null)
						.setPositiveButton(
								mContext.getResources().getString(
										R.string.dialog_ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										
										// Starts the checkout with the displayed grand total and
										// two fixed return strings; the token reply is handled in
										// the SetExpressCheckoutEvent branch.
										SetExpressCheckoutEvent setEvent = new SetExpressCheckoutEvent(mContext, mTotal.getText().toString(), "https://success", "https://cancle");
										setEvent.setHandler(mHandler);
										ConnectionService.getInstance().addAction(setEvent);

									}
								}).show();

			}  
			
			else {
				// A failed email check alone gets no toast here; the error dialog above has
				// already told the user.
				if (name.length() == 0) {
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.empty_data), Toast.LENGTH_SHORT)
							.show();
					mCert_Name.requestFocus();
				} else if (phone.length() == 0) {
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.empty_data), Toast.LENGTH_SHORT)
							.show();
					mCert_Phone.requestFocus();
				} 

			}	

		}
			break;
		case R.id.mall_step3_pre:
			mOrderMsgTextView.setVisibility(View.GONE);

			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.VISIBLE);
			mOrderlayout3.setVisibility(View.GONE);
			break;
		// Shows the order message view, closes the drawer and resets the count to "(0)";
		// mContentList itself is left unchanged until the next order reply.
		case R.id.mall_step3_ok:
			mOrderMsgTextView.setVisibility(View.VISIBLE);

			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.GONE);
			mOrderlayout3.setVisibility(View.GONE);

			mSlidingDrawer.animateClose();

			mCert_Count.setText("(0)");

			break;
		default:
			break;
		}
	}

	/**
	 * Runs updateView with the stored activity on every session state change, so a finished
	 * Facebook login unlocks the drawer and loads the order list.
	 */
	class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			updateView(mActivity);
		}
	}

}
