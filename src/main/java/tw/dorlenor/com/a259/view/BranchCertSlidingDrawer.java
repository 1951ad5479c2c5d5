/*
 * Shopping-cart drawer that lists cart items, collects the buyer's contact details and starts
 * payment, moving through three step layouts. Server calls are queued as events on
 * ConnectionService, and each reply comes back to mHandler. mHandler picks a branch by event
 * class, parses the XML reply, and updates fields, lists and totals. When Utility.getLoginSwitch()
 * is on, a Facebook session (if Utility.isTaiwan()) or a Weibo session (otherwise) supplies the
 * user id in fb_id, and the drawer stays locked until it does. setCID must run first, because
 * isReady_CID gates every cart and freight fetch.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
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
import java.util.List;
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
import tw.dorlenor.com.a259.connection.event.BranchDelCartEvent;
import tw.dorlenor.com.a259.connection.event.BranchGetPayMathodEvent;
import tw.dorlenor.com.a259.connection.event.BranchGetUserInfoEvent;
import tw.dorlenor.com.a259.connection.event.DoExpressCheckoutPaymentEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetBranchFreightEvent;
import tw.dorlenor.com.a259.connection.event.GetBranchOrderEvent;
import tw.dorlenor.com.a259.connection.event.GetExpressCheckoutDetailEvent;
import tw.dorlenor.com.a259.connection.event.GetPaypalMsgEvent;
import tw.dorlenor.com.a259.connection.event.SendOrderEvent;
import tw.dorlenor.com.a259.connection.event.SetExpressCheckoutEvent;
import tw.dorlenor.com.a259.object.BrachOrderSpecObject;
import tw.dorlenor.com.a259.object.BranchOrderObject;
import tw.dorlenor.com.a259.object.BranchPayMathodObject;
import tw.dorlenor.com.a259.object.OrderDataObject;
import tw.dorlenor.com.a259.object.PaypalDetailObject;
import tw.dorlenor.com.a259.object.WMIDObject;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;

/**
 * Listens to its own drawer's open, close and scroll events, to touches on itself, and to clicks
 * on the step buttons wired in the constructor.
 */
public class BranchCertSlidingDrawer extends LinearLayout implements SlidingDrawer.OnDrawerOpenListener,
		SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerScrollListener, View.OnTouchListener,
		View.OnClickListener {
	/**
	 * Locked while no login session exists, so the cart cannot be pulled open; updateView,
	 * updateCert and syncWeibo unlock it.
	 */
	CustomSlidingDrawer mSlidingDrawer;
	RelativeLayout mSlidingHandle;
	RelativeLayout mOrderlayout4;
	TextView mCert_Count;
	/**
	 * The three order steps are the cart list, the contact form and the pay-method list. Code here
	 * shows one of them at a time, or hides them all when mOrderMsgTextView shows a server
	 * message.
	 */
	RelativeLayout mOrderlayout1;
	RelativeLayout mOrderlayout2;
	RelativeLayout mOrderlayout3;
	RelativeLayout mTradeInfoLayout;
	Button mOrderClick1;
	Button mPaypal;
	Button mPayCard;
	Button mPayBaw;
	Button mPayCustom_1;
	Button mPayCustom_2;
	Button mPayCustom_3;
	Button mOK;
	WMIDObject mWmidObject;
	/**
	 * Mirrors the drawer state through onDrawerOpened and onDrawerClosed; onTouch returns it so
	 * touches are consumed only while open.
	 */
	boolean isOpen = false;
	Context mContext;
	ListView mOrderList;
	Activity mActivity;
	EditText mCert_Name;
	EditText mCert_Phone;
	EditText mCert_Email;
	EditText mCert_Address;
	EditText mCert_Memo;
	Button mPre;
	Button mSend;
	Button mClear;
	ImageView mArrow;
	TextView mCert_message;
	/**
	 * Reruns updateView on Facebook session changes; it is registered and removed with attach and
	 * detach on the Utility.isTaiwan() login path.
	 */
	Session.StatusCallback statusCallback;
	String mCPMC_ID = "";

	ListView mPayMathods;
	/**
	 * Filled from BranchGetPayMathodEvent replies and read directly by PayMathodAdapter, so it
	 * must be cleared and refilled before notifyDataSetChanged.
	 */
	List<BranchPayMathodObject> mPayMathodList;
	/**
	 * Created once and reused; the AddPaypalOrderEvent branch dismisses it if it is showing.
	 */
	private ProgressDialog payDialog;
	PayMathodAdapter mPayAdapter;
	private String mCart_Message = "";
	/**
	 * Told to refresh after a Weibo authorization completes; it may be null, which the caller
	 * checks.
	 */
	private CommodityActivity.IRefreshWeiboCallback mCallback;

	/**
	 * Inflates the layout, wires the views, builds the totals footer and the arrow animations,
	 * then starts a Weibo sync outside the Utility.isTaiwan() case. The Facebook path instead
	 * waits for updateView to supply an Activity.
	 */
	public BranchCertSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWmidObject = new WMIDObject();
		mPayMathodList = new ArrayList<BranchPayMathodObject>();
		statusCallback = new SessionStatusCallback();
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated tree to this layout, which is why the findViewById
		// calls below resolve against this view.
		inflater.inflate(R.layout.view_branch_shopping_cert, this, true);
		mSlidingDrawer = (CustomSlidingDrawer) findViewById(R.id.SlidingDrawer);
		mSlidingDrawer.setOnDrawerOpenListener(this);
		mSlidingDrawer.setOnDrawerCloseListener(this);
		mSlidingDrawer.setOnDrawerScrollListener(this);
		mSlidingHandle = (RelativeLayout) findViewById(R.id.handle);
		mCert_Count = (TextView) findViewById(R.id.cert_count);
		mOrderlayout1 = (RelativeLayout) findViewById(R.id.order_layout1);
		mOrderlayout2 = (RelativeLayout) findViewById(R.id.order_layout2);
		mOrderlayout3 = (RelativeLayout) findViewById(R.id.order_layout3);
		mOrderClick1 = (Button) findViewById(R.id.order_step_one_click);
		mOrderList = (ListView) findViewById(R.id.orderlistView);
		mCert_Name = (EditText) findViewById(R.id.mall_cert_editText1);
		mCert_Phone = (EditText) findViewById(R.id.mall_cert_editText2);
		mCert_Email = (EditText) findViewById(R.id.mall_cert_editText3);
		mCert_Address = (EditText) findViewById(R.id.mall_cert_editText4);
		mCert_Memo = (EditText) findViewById(R.id.mall_cert_editText5);
		mPre = (Button) findViewById(R.id.mall_step2_pre);
		mSend = (Button) findViewById(R.id.mall_step2_ok);
		mClear = (Button) findViewById(R.id.mall_clear_data_button);
		mArrow = (ImageView) findViewById(R.id.cert_arrow);
		mCert_message = (TextView) findViewById(R.id.mall_order_info);
		mPayMathods = (ListView) findViewById(R.id.pay_mathod_list);
		// A single progress dialog and pay-method adapter are built here and reused for the view's
		// whole life.
		payDialog = new ProgressDialog(mContext);
		mPayAdapter = new PayMathodAdapter(mContext);
		mPayMathods.setAdapter(mPayAdapter);

		mClear.setOnClickListener(this);
		mPre.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mOrderClick1.setOnClickListener(this);
		setOnTouchListener(this);

		// The footer is inflated with no parent, so it has no layout params yet; measureView then
		// fills in MATCH_PARENT by WRAP_CONTENT before it is measured.
		bottomView = (LinearLayout) inflater.inflate(R.layout.view_cert_bottom, null);
		mShipping_Hint = (TextView) bottomView.findViewById(R.id.view_cert_bottom_shipping_hinet);
		mShipping = (TextView) bottomView.findViewById(R.id.view_cert_bottom_shipping);
		mOrder_Total = (TextView) bottomView.findViewById(R.id.view_cert_bottom_order);
		mTotal = (TextView) bottomView.findViewById(R.id.view_cert_bottom_total);
		measureView(bottomView);
		bottomView.setPadding(0, 0, 0, 0);
		bottomView.invalidate();
		// The footer is added before setAdapter below, and it is marked not selectable so taps on
		// the totals are not list item clicks.
		mOrderList.addFooterView(bottomView, null, false);

		adapter = new OrderAdapter(context);
		mOrderList.setAdapter(adapter);
		mOrderMsgTextView = (TextView) findViewById(R.id.order_msg);

		// Turns the arrow from 0 to -180 degrees about its centre in 250 ms; fillAfter keeps it
		// turned after the drawer opens.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		// Turns the arrow back to 0 in 200 ms when the drawer closes, again keeping the final
		// angle.
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		// The Weibo path runs at once only when the login switch is on and Utility.isTaiwan() is
		// false.
		if (!Utility.isTaiwan() && Utility.getLoginSwitch())
			syncWeibo();
	}

	public void setRefeshCallback(CommodityActivity.IRefreshWeiboCallback callback) {
		mCallback = callback;
	}

	@Override
	protected void onAttachedToWindow() {
		// The callback is only added on the Facebook path, matching the removal in
		// onDetachedFromWindow, so it lives only while the view is attached.
		if (Session.getActiveSession() != null && Utility.isTaiwan() && Utility.getLoginSwitch())
			Session.getActiveSession().addCallback(statusCallback);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (Session.getActiveSession() != null && Utility.isTaiwan() && Utility.getLoginSwitch())
			Session.getActiveSession().removeCallback(statusCallback);
		super.onDetachedFromWindow();
	}

	public void clearWmid() {
		mWmidObject.clear();
	}

	private RotateAnimation animation;

	private RotateAnimation reverseAnimation;

	/**
	 * Stores the ids and marks them ready, which unblocks every later cart and freight fetch. With
	 * the login switch on, it fetches through updateView only on the Facebook path and once an
	 * Activity is known. With the switch off, it queues the cart and freight requests at once with
	 * a null user id. MOID and APID are read later by GetPaypalMsgEvent.
	 */
	public void setCID(String moid, String apid, String cid) {
		CID = cid;
		APID = apid;
		MOID = moid;
		isReady_CID = true;
		if (Utility.getLoginSwitch()) {
			if (mActivity != null && Utility.isTaiwan())
				updateView(mActivity);
		} else {
			GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(mContext, Utility.getAID(), cid,
					Utility.getWMID(), null);
			mGetOrderEvent.setHandler(mHandler);
			ConnectionService.getInstance().addAction(mGetOrderEvent);
			GetBranchFreightEvent mIsFreeEvent = new GetBranchFreightEvent(mContext, Utility.getAID(), cid);
			mIsFreeEvent.setHandler(mHandler);
			ConnectionService.getInstance().addAction(mIsFreeEvent);
		}
	}

	public void setCertMessage(String message) {
		mCart_Message = message;
	}

	@Override
	public void onScrollEnded() {
	}

	@Override
	public void onScrollStarted() {
	}

	@Override
	public void onDrawerClosed() {
		isOpen = false;
		// clearAnimation stops any half-run open animation so the reverse starts cleanly.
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
	 * Runs only when Utility.isTaiwan() holds, and keeps the Activity for later toasts and logins.
	 * With an open session it unlocks the drawer and asks for the user's profile; the reply sets
	 * fb_id and fetches cart and freight if setCID has run. Without one, it locks the drawer and
	 * makes a handle tap start a login.
	 */
	public void updateView(Activity fb_activity) {
		if (Utility.isTaiwan()) {
			mActivity = fb_activity;
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				mSlidingDrawer.setLocked(false);
				Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						// Drops a reply whose session has since been replaced, so fb_id never
						// comes from a stale login.
						if (session == Session.getActiveSession()) {
							if (user != null) {
								fb_id = user.getId();
								if (isReady_CID) {
									GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(mContext,
											Utility.getAID(), CID, Utility.getWMID(), user.getId());
									mGetOrderEvent.setHandler(mHandler);
									ConnectionService.getInstance().addAction(mGetOrderEvent);
									GetBranchFreightEvent mIsFreeEvent = new GetBranchFreightEvent(mContext,
											Utility.getAID(), CID);
									mIsFreeEvent.setHandler(mHandler);
									ConnectionService.getInstance().addAction(mIsFreeEvent);
								}
							}
						}
					}
				});
				Request.executeBatchAsync(request);
				// Replaces any earlier login-prompt listener with a no-op, so taps on the handle
				// no longer start a login.
				mSlidingHandle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
			} else {
				mSlidingDrawer.setLocked(true);
				mSlidingHandle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_fb),
								Toast.LENGTH_SHORT).show();
						Session session = Session.getActiveSession();
						// Reuses a session that exists but is neither opened nor closed. Otherwise
						// openActiveSession builds a new one, with login UI allowed.
						if (session != null && !session.isOpened() && !session.isClosed()) {
							session.openForRead(new Session.OpenRequest(mActivity).setCallback(statusCallback));
						} else {
							Session.openActiveSession(mActivity, true, statusCallback);
						}
					}
				});
			}
		}
	}

	/**
	 * Unlocks the drawer and refetches the cart with a null user id. Unlike setCID it does not
	 * refetch freight, and it does nothing before setCID has run.
	 */
	public void updateCert() {
		mSlidingDrawer.setLocked(false);
		if (isReady_CID) {
			GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(mContext, Utility.getAID(), CID,
					Utility.getWMID(), null);
			mGetOrderEvent.setHandler(mHandler);
			ConnectionService.getInstance().addAction(mGetOrderEvent);
		}
	}

	/**
	 * Weibo counterpart of updateView. With a valid session it unlocks the drawer, then on a new
	 * thread fetches the user's own profile and takes its "id" into fb_id before fetching cart and
	 * freight. Otherwise it locks the drawer, clears the count, and makes a handle tap start
	 * authorization.
	 */
	public void syncWeibo() {
		if (Weibo.getInstance().isSessionValid()) {
			mSlidingDrawer.setLocked(false);
			new Thread() {
				@Override
				public void run() {
					Weibo.getInstance().GetMyself((Activity) mContext, new AsyncWeiboRunner.RequestListenerWeibo() {
						public void onComplete(final String response) {
							try {
								JSONObject json = new JSONObject(response);
								// If the reply is not JSON or lacks "id", the exception is printed
								// and fb_id keeps its previous value, and no fetch is queued.
								fb_id = json.getString("id");
								if (isReady_CID) {
									GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(mContext,
											Utility.getAID(), CID, Utility.getWMID(), fb_id);
									mGetOrderEvent.setHandler(mHandler);
									ConnectionService.getInstance().addAction(mGetOrderEvent);
									GetBranchFreightEvent mIsFreeEvent = new GetBranchFreightEvent(mContext,
											Utility.getAID(), CID);
									mIsFreeEvent.setHandler(mHandler);
									ConnectionService.getInstance().addAction(mIsFreeEvent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						public void onIOException(IOException e) {

						}

						public void onError(WeiboException e) {

						}
					});
				}
			}.start();

		} else {
			mSlidingDrawer.setLocked(true);
			// Clears the item count so a count from an earlier session is not shown on a locked
			// drawer.
			mCert_Count.setText("");
			mSlidingHandle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.login_sina), Toast.LENGTH_SHORT)
							.show();
					Weibo.getInstance().authorize((Activity) mContext, new WeiboDialogListener() {

						@Override
						public void onWeiboException(WeiboException arg0) {

						}

						@Override
						public void onError(com.weibo.net.DialogError arg0) {

						}

						@Override
						public void onComplete(Bundle arg0) {

						}

						@Override
						public void onCancel() {

						}

						// Of the listener's callbacks only this no-argument onComplete acts. It
						// refreshes the host, then repeats the profile fetch done for a valid
						// session.
						@Override
						public void onComplete() {
							if (mCallback != null)
								mCallback.onRefreshView();
							new Thread() {
								@Override
								public void run() {
									Weibo.getInstance().GetMyself((Activity) mContext,
											new AsyncWeiboRunner.RequestListenerWeibo() {
										public void onComplete(final String response) {
											((Activity) mContext).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													mSlidingDrawer.setLocked(false);
												}
											});
											try {
												JSONObject json = new JSONObject(response);
												fb_id = json.getString("id");
												if (isReady_CID) {
													GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(
															mContext, Utility.getAID(), CID, Utility.getWMID(), fb_id);
													mGetOrderEvent.setHandler(mHandler);
													ConnectionService.getInstance().addAction(mGetOrderEvent);
													GetBranchFreightEvent mIsFreeEvent = new GetBranchFreightEvent(
															mContext, Utility.getAID(), CID);
													mIsFreeEvent.setHandler(mHandler);
													ConnectionService.getInstance().addAction(mIsFreeEvent);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										public void onIOException(IOException e) {

										}

										public void onError(WeiboException e) {

										}
									});
								}
							}.start();
						}
					});
				}
			});
		}
	}

	// Measures the footer view up front so the list can size it before layout
	private void measureView(View child) {
		// The view may already carry params; new ones are made only when none are set.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// With a parent spec of 0 (UNSPECIFIED, size 0), a MATCH_PARENT width yields an
		// UNSPECIFIED width spec, and a fixed width yields EXACTLY that width.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured EXACTLY. WRAP_CONTENT or MATCH_PARENT (both
		// negative) is measured UNSPECIFIED, so the footer reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true while open consumes the touch so it does not reach views behind the
		// drawer; when closed, touches fall through.
		return isOpen;
	}

	public boolean isOpened() {
		// Asks the drawer itself rather than isOpen, so it is correct even between a drag and the
		// open or close callback.
		return mSlidingDrawer.isOpened();
	}

	public void close() {
		mSlidingDrawer.animateClose();
	}

	/**
	 * User id from Facebook or Weibo, passed to the order, user-info and send events. It stays
	 * null when the login switch is off or before a profile reply arrives.
	 */
	String fb_id = null;
	/**
	 * Integer kept as text. After a cart reply it holds the goods total plus shipping; for
	 * example, sg_total 900 and sg_shipping 60 give "960". It is compared with the free-shipping
	 * threshold and sent with orders.
	 */
	String SG_TOTAL = "0";
	String SG_SHIP = "0";
	/**
	 * Set only by setCID; every cart and freight fetch below checks it first.
	 */
	boolean isReady_CID = false;
	String CID = "";
	String MOID = "";
	String APID = "";
	LinearLayout bottomView;
	TextView mShipping_Hint;
	TextView mShipping;
	TextView mOrder_Total;
	TextView mTotal;
	ArrayList<BranchOrderObject> mContentList = new ArrayList<BranchOrderObject>();
	OrderAdapter adapter;
	TextView mOrderMsgTextView;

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
	 * Receives every event reply. The branch is chosen by the event's class name, and msg.obj
	 * carries the reply as a String: XML for most events, a token for SetExpressCheckoutEvent.
	 * Parse failures are printed and leave the views as they were.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// After the order is added, dismisses the progress dialog and refetches the cart
			// through the same identity path as setup. The Facebook path refetches the cart alone,
			// while the Weibo and no-login paths also refetch freight.
			if (getClassName(msg).equals(AddPaypalOrderEvent.class.getName())) {
				if (payDialog.isShowing()) {
					payDialog.dismiss();
				}
				if (Utility.getLoginSwitch()) {
					if (Utility.isTaiwan()) {
						Session session = Session.getActiveSession();
						if (session != null && session.isOpened()) {
							Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

								@Override
								public void onCompleted(GraphUser user, Response response) {
									if (session == Session.getActiveSession()) {
										if (user != null) {
											fb_id = user.getId();
											if (isReady_CID) {
												GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(mContext,
														Utility.getAID(), CID, Utility.getWMID(), user.getId());
												mGetOrderEvent.setHandler(mHandler);
												ConnectionService.getInstance().addAction(mGetOrderEvent);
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
								@Override
								public void run() {
									Weibo.getInstance().GetMyself((Activity) mContext,
											new AsyncWeiboRunner.RequestListenerWeibo() {
										public void onComplete(final String response) {
											try {
												JSONObject json = new JSONObject(response);
												fb_id = json.getString("id");
												if (isReady_CID) {
													GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(
															mContext, Utility.getAID(), CID, Utility.getWMID(), fb_id);
													mGetOrderEvent.setHandler(mHandler);
													ConnectionService.getInstance().addAction(mGetOrderEvent);
													GetBranchFreightEvent mIsFreeEvent = new GetBranchFreightEvent(
															mContext, Utility.getAID(), CID);
													mIsFreeEvent.setHandler(mHandler);
													ConnectionService.getInstance().addAction(mIsFreeEvent);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}

										public void onIOException(IOException e) {

										}

										public void onError(WeiboException e) {

										}
									});
								}
							}.start();

						}
					}
				} else {
					if (isReady_CID) {
						GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(mContext, Utility.getAID(), CID,
								Utility.getWMID(), null);
						mGetOrderEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mGetOrderEvent);
						GetBranchFreightEvent mIsFreeEvent = new GetBranchFreightEvent(mContext, Utility.getAID(), CID);
						mIsFreeEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mIsFreeEvent);
					}
				}

			} else if (getClassName(msg).equals(BranchDelCartEvent.class.getName())) {
				if (Utility.getLoginSwitch()) {
					if (Utility.isTaiwan()) {
						Session session = Session.getActiveSession();
						if (session != null && session.isOpened()) {
							Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

								@Override
								public void onCompleted(GraphUser user, Response response) {
									if (session == Session.getActiveSession()) {
										if (user != null) {
											fb_id = user.getId();
											if (isReady_CID) {
												GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(mContext,
														Utility.getAID(), CID, Utility.getWMID(), user.getId());
												mGetOrderEvent.setHandler(mHandler);
												ConnectionService.getInstance().addAction(mGetOrderEvent);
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
								@Override
								public void run() {
									Weibo.getInstance().GetMyself((Activity) mContext,
											new AsyncWeiboRunner.RequestListenerWeibo() {
										public void onComplete(final String response) {
											try {
												JSONObject json = new JSONObject(response);
												fb_id = json.getString("id");
												if (isReady_CID) {
													GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(
															mContext, Utility.getAID(), CID, Utility.getWMID(), fb_id);
													mGetOrderEvent.setHandler(mHandler);
													ConnectionService.getInstance().addAction(mGetOrderEvent);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}

										public void onIOException(IOException e) {

										}

										public void onError(WeiboException e) {

										}
									});
								}
							}.start();

						}
					}
				} else {
					if (isReady_CID) {
						GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(mContext, Utility.getAID(), CID,
								Utility.getWMID(), null);
						mGetOrderEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mGetOrderEvent);
					}
				}

			} else if (getClassName(msg).equals(GetBranchFreightEvent.class.getName())) {
				// Reads is_free, fixed_freight and total_amount. Any is_free text other than "0"
				// counts as free, and a missing tag counts as not free.
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element root = builder.parse(
							new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement();
					NodeList is_free = root.getElementsByTagName("is_free");
					boolean free = false;
					if (is_free.getLength() > 0) {
						Element contentElement = (Element) is_free.item(0);
						contentElement.getFirstChild().getNodeValue();
						// For example "0" leaves free false, while "1" or "Y" sets it true.
						if (contentElement.getFirstChild().getNodeValue().equals("0")) {
							free = false;
						} else {
							free = true;
						}
					}
					NodeList fixed_freight = root.getElementsByTagName("fixed_freight");
					int freight = 0;
					String mShippingHint = "";
					if (fixed_freight.getLength() > 0) {
						Element contentElement = (Element) fixed_freight.item(0);
						freight = Integer.parseInt(contentElement.getFirstChild().getNodeValue());
						// The hint first names the fixed freight; when shipping is free and a
						// threshold is given, the free-threshold hint replaces it.
						mShippingHint = String.format(getResources().getString(R.string.trade_shipping),
								String.valueOf(freight));
					}
					NodeList total_amount = root.getElementsByTagName("total_amount");
					int condition = 0;
					if (total_amount.getLength() > 0 && free) {
						Element contentElement = (Element) total_amount.item(0);
						condition = Integer.parseInt(contentElement.getFirstChild().getNodeValue());
						mShippingHint = String.format(getResources().getString(R.string.trade_shipping_free),
								String.valueOf(condition));
					}
					mShipping_Hint.setText(mShippingHint);
					// Shows 0 shipping only when shipping is free and SG_TOTAL is strictly above
					// the threshold. For example, with a threshold of 1000 and freight of 80,
					// SG_TOTAL "1200" shows 0 while "1000" shows 80. SG_TOTAL is whatever the last
					// cart reply left, or "0" before any.
					if (Integer.parseInt(SG_TOTAL) > condition && free)
						mShipping.setText("0");
					else
						mShipping.setText(String.valueOf(freight));
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			} else if (getClassName(msg).equals(GetBranchOrderEvent.class.getName())) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// The list is emptied and step 1 shown before parsing, so a failed parse leaves an
				// empty cart on step 1.
				mContentList.clear();
				mOrderMsgTextView.setVisibility(View.GONE);
				mOrderlayout1.setVisibility(View.VISIBLE);
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element root = builder.parse(
							new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement();
					NodeList messages = root.getElementsByTagName("message");
					// A message element swaps the steps for the message text. If sg_total is also
					// present, the block below switches back to step 1, so the totals win.
					if (messages.getLength() > 0) {
						Element contentElement = (Element) messages.item(0);
						mOrderMsgTextView.setText(contentElement.getFirstChild().getNodeValue());
						YoliBLog.e("messages: " + contentElement.getFirstChild().getNodeValue());
						mOrderMsgTextView.setVisibility(View.VISIBLE);
						mOrderlayout1.setVisibility(View.GONE);
						mOrderlayout2.setVisibility(View.GONE);
						mOrderlayout3.setVisibility(View.GONE);
					}
					// Each list element becomes one cart item. Each cpgs child becomes a spec, and
					// it reads all four of its tags.
					NodeList nodes = root.getElementsByTagName("list");
					for (int i = 0; i < nodes.getLength(); i++) {
						Element contentElement = (Element) nodes.item(i);
						BranchOrderObject contentObject = new BranchOrderObject();
						contentObject.setData(contentElement.getChildNodes());
						NodeList cpgs = contentElement.getElementsByTagName("cpgs");
						if (cpgs.getLength() > 0) {
							for (int j = 0; j < cpgs.getLength(); j++) {
								BrachOrderSpecObject spec = new BrachOrderSpecObject();
								spec.cpgs_id = ((Element) cpgs.item(j)).getElementsByTagName("cpgs_id").item(0)
										.getFirstChild().getNodeValue();
								spec.cpgs_name = ((Element) cpgs.item(j)).getElementsByTagName("cpgs_name").item(0)
										.getFirstChild().getNodeValue();
								spec.ccst_id = ((Element) cpgs.item(j)).getElementsByTagName("ccst_id").item(0)
										.getFirstChild().getNodeValue();
								spec.ccst_name = ((Element) cpgs.item(j)).getElementsByTagName("ccst_name").item(0)
										.getFirstChild().getNodeValue();
								contentObject.specList.add(spec);
							}
						}
						mContentList.add(contentObject);
					}
					// Shows the number of list elements, for example "(3)" for three items.
					mCert_Count.setText("(" + nodes.getLength() + ")");
					NodeList sg_ship = root.getElementsByTagName("sg_shipping");
					if (sg_ship.getLength() > 0) {
						Element contentElement = (Element) sg_ship.item(0);
						// SG_SHIP is updated before the total is summed, so the sum uses this
						// reply's shipping; if the tag is missing, the previous SG_SHIP is added.
						SG_SHIP = contentElement.getFirstChild().getNodeValue();
						mShipping.setText(contentElement.getFirstChild().getNodeValue());
					}
					NodeList sg_total = root.getElementsByTagName("sg_total");
					if (sg_total.getLength() > 0) {
						Element contentElement = (Element) sg_total.item(0);
						SG_TOTAL = contentElement.getFirstChild().getNodeValue();
						mOrderMsgTextView.setVisibility(View.GONE);
						mOrderlayout1.setVisibility(View.VISIBLE);
						mOrderlayout2.setVisibility(View.GONE);
						mOrderlayout3.setVisibility(View.GONE);
						// For example, SG_TOTAL "900" plus SG_SHIP "60" gives "960".
						SG_TOTAL = String.valueOf(Integer.parseInt(SG_TOTAL) + Integer.parseInt(SG_SHIP));
						// The order total shows sg_total alone, while mTotal shows the sum
						// including shipping.
						mOrder_Total.setText(contentElement.getFirstChild().getNodeValue());
						mTotal.setText(SG_TOTAL);
					}
					adapter.notifyDataSetChanged();
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			} else if (getClassName(msg).equals(BranchGetUserInfoEvent.class.getName())) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element root = builder.parse(
							new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement();
					// The first get_content_shopcar3_order_user_info element prefills the contact
					// form.
					NodeList nodes = root.getElementsByTagName("get_content_shopcar3_order_user_info");
					Element contentElement = (Element) nodes.item(0);
					OrderDataObject orderDataObject = new OrderDataObject();
					orderDataObject.setData(contentElement.getChildNodes());
					// Name and phone are always copied. Email, address and memo are skipped when
					// the server sends the literal text "null", so those fields keep their current
					// text.
					mCert_Name.setText(orderDataObject.name);
					mCert_Phone.setText(orderDataObject.tel);
					if (!orderDataObject.email.equals("null"))
						mCert_Email.setText(orderDataObject.email);
					if (!orderDataObject.address.equals("null"))
						mCert_Address.setText(orderDataObject.address);
					if (!orderDataObject.memo.equals("null"))
						mCert_Memo.setText(orderDataObject.memo);
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			} else if (getClassName(msg).equals(BranchGetPayMathodEvent.class.getName())) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element root = builder.parse(
							new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement();
					// Replaces the pay-method list with this reply's list elements and then moves
					// to step 3.
					NodeList nodes = root.getElementsByTagName("list");
					mPayMathodList.clear();
					for (int i = 0; i < nodes.getLength(); i++) {
						Element contentElement = (Element) nodes.item(i);
						BranchPayMathodObject contentObject = new BranchPayMathodObject();
						contentObject.setData(contentElement.getChildNodes());
						mPayMathodList.add(contentObject);

					}
					mPayAdapter.notifyDataSetChanged();
					mOrderMsgTextView.setVisibility(View.GONE);
					mOrderlayout1.setVisibility(View.GONE);
					mOrderlayout2.setVisibility(View.GONE);
					mOrderlayout3.setVisibility(View.VISIBLE);
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			} else if (getClassName(msg).equals(GetPaypalMsgEvent.class.getName())) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element root = builder.parse(
							new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement();
					NodeList message = root.getElementsByTagName("message");
					YoliBLog.e("in: ");
					if (message.getLength() > 0) {
						Element contentElement = (Element) message.item(0);
						// getTextContent joins the text of all descendants, so nested markup
						// inside message shows as plain text.
						YoliBLog.e("message: " + contentElement.getTextContent());
						mCert_message.setText(contentElement.getTextContent());

					}
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			} else if (getClassName(msg).equals(SetExpressCheckoutEvent.class.getName())) {
				// The reply is the checkout token. It is stored in Utility so the dialog URL and
				// the detail request below both read the same value.
				Utility.setPaypalToken((String) msg.obj);
				String url = "https://www.sandbox.paypal.com/cgi-bin/webscr?cmd=_express-checkout&token="
						+ Utility.getPaypalToken();
				// Once the checkout page in PaypalDialog completes, the checkout details are
				// requested with the stored token. The error and cancel callbacks do nothing, so
				// the flow simply stops there.
				new PaypalDialog(mContext, url, new Facebook.DialogListener() {

					@Override
					public void onComplete(Bundle values) {
						GetExpressCheckoutDetailEvent get = new GetExpressCheckoutDetailEvent(mContext,
								Utility.getPaypalToken());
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
				}).show();

			} else if (getClassName(msg).equals(GetExpressCheckoutDetailEvent.class.getName())) {
				// Takes the payer id from the PaypalDetailObject singleton and charges the amount
				// currently shown in mTotal.
				PaypalDetailObject obj = PaypalDetailObject.getInstance();
				DoExpressCheckoutPaymentEvent pay = new DoExpressCheckoutPaymentEvent(mContext, obj.PAYERID,
						mTotal.getText().toString());
				pay.setHandler(mHandler);
				ConnectionService.getInstance().addAction(pay);
			} else if (getClassName(msg).equals(DoExpressCheckoutPaymentEvent.class.getName())) {
				// Records the order with the form's current text and SG_TOTAL. The message event
				// is attached to the order event as a sub-event, and its reply lands in the
				// GetPaypalMsgEvent branch above.
				String name = mCert_Name.getText().toString();
				String phone = mCert_Phone.getText().toString();
				String email = mCert_Email.getText().toString();
				String address = mCert_Address.getText().toString();
				String memo = mCert_Memo.getText().toString();
				AddPaypalOrderOverEvent mSendOrderEvent = new AddPaypalOrderOverEvent(mContext, Utility.getAID(),
						Utility.getWMID(), CID, fb_id, name, phone, email, address, memo, SG_TOTAL);
				GetPaypalMsgEvent mCartMessageEvent = new GetPaypalMsgEvent(mContext, Utility.getAID(), CID, MOID, APID);
				mSendOrderEvent.addSubEvent(mCartMessageEvent);
				mSendOrderEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mSendOrderEvent);
			}
		}
	};

	/**
	 * Binds mContentList to cart rows. getItem returns null and getItemId returns 0, so list
	 * listeners get no per-item data.
	 */
	class OrderAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public OrderAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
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
			final BranchOrderObject mOrderObject = mContentList.get(position);
			ViewHolder holder;
			// A recycled view that is a TextView has no ViewHolder tag, so it is treated like a
			// missing view and re-inflated.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_branch_order_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.order_item_title);
				holder.price = (TextView) convertView.findViewById(R.id.order_item_price);
				holder.count = (TextView) convertView.findViewById(R.id.order_item_count);
				holder.specLayout = (LinearLayout) convertView.findViewById(R.id.spec_layout);
				holder.del = (Button) convertView.findViewById(R.id.order_item_delete);
				// Each new row gets a fixed pool of ten hidden spec rows, which getView later
				// fills by index.
				for (int i = 0; i < 10; i++) {
					View spec = mInflater.inflate(R.layout.view_order_list_spec_item, null);
					spec.setVisibility(View.GONE);
					holder.specLayout.addView(spec);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// All ten spec rows are hidden first, so a recycled row never shows the previous
			// item's specs.
			for (int i = 0; i < 10; i++) {
				View spec = holder.specLayout.getChildAt(i);
				spec.setVisibility(View.GONE);
			}

			if (mOrderObject.specList.size() > 0) {
				for (int i = 0; i < mOrderObject.specList.size(); i++) {
					View spec = holder.specLayout.getChildAt(i);
					TextView title = (TextView) spec.findViewById(R.id.order_item_spec_title);
					TextView name = (TextView) spec.findViewById(R.id.order_spec_name);
					// A full-width colon follows the spec group name, for example a group name
					// then "：" then the chosen option.
					title.setText(mOrderObject.specList.get(i).cpgs_name + "：");
					name.setText(mOrderObject.specList.get(i).ccst_name);
					spec.setVisibility(View.VISIBLE);
				}
			}
			holder.title.setText(mOrderObject.title);
			holder.price.setText(mOrderObject.price);
			holder.count.setText(mOrderObject.user_count);

			// The listener is set on every bind so it captures this row's item. A confirmed delete
			// queues BranchDelCartEvent, whose reply refetches the cart.
			holder.del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(mContext)
							.setTitle(mOrderObject.title)
							.setMessage(mContext.getResources().getString(R.string.dialog_del_msg))
							.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
							.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											BranchDelCartEvent mDelOrderEvent = new BranchDelCartEvent(mContext,
													Utility.getAID(), mOrderObject.oc_id);
											mDelOrderEvent.setHandler(mHandler);
											ConnectionService.getInstance().addAction(mDelOrderEvent);
										}
									}).show();
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		TextView title;
		TextView price;
		TextView count;
		LinearLayout specLayout;
		Button del;
	}

	/**
	 * Binds mPayMathodList to one button per pay method; a tap either submits the order or starts
	 * express checkout.
	 */
	class PayMathodAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public PayMathodAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mPayMathodList.size();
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
			final int pos = position;
			PayViewHolder holder;
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_pay_mathod_list_itrm, null);
				holder = new PayViewHolder();
				holder.btn = (Button) convertView.findViewById(R.id.btn_pay_mathod);
				convertView.setTag(holder);
			} else {
				holder = (PayViewHolder) convertView.getTag();
			}
			// Methods with is_cash "1" use the pay2 background and no text set here; all others
			// use pay1 and show their title.
			if (mPayMathodList.get(position).is_cash.equals("1"))
				holder.btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.pay2));
			else {
				holder.btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.pay1));
				holder.btn.setText(mPayMathodList.get(position).title);
			}
			holder.btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With is_cash "0", the form is validated and, after a confirm dialog,
					// SendOrderEvent submits the order with SG_TOTAL. Any other value starts
					// express checkout for the amount in mTotal.
					if (mPayMathodList.get(pos).is_cash.equals("0")) {
						String name = mCert_Name.getText().toString();
						String phone = mCert_Phone.getText().toString();
						String email = mCert_Email.getText().toString();
						String address = mCert_Address.getText().toString();
						String memo = mCert_Memo.getText().toString();
						Pattern p = Pattern.compile("[\\u4E00-\\u9FA5]+");
						p.matcher(name);
						// Linkify.addLinks returns true when it finds at least one email address
						// in the text, so it serves as the email check here; it also adds link
						// spans to the field's text.
						if (!Linkify.addLinks(mCert_Email.getText(), Linkify.EMAIL_ADDRESSES)) {
							String msg = "";
							if (!Linkify.addLinks(mCert_Email.getText(), Linkify.EMAIL_ADDRESSES)) {
								msg += mContext.getResources().getString(R.string.dialog_mail_err) + "\n";
							}
							new AlertDialog.Builder(mContext).setMessage(msg)
									.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), null)
									.show();
						}
						// The confirm dialog needs a non-empty name, a non-empty phone and a found
						// email. Otherwise only an empty name, then an empty phone, gets a toast
						// and focus; a bad email gets only the dialog above.
						if (name.length() > 0 && phone.length() > 0
								&& Linkify.addLinks(mCert_Email.getText(), Linkify.EMAIL_ADDRESSES)) {

							new AlertDialog.Builder(mContext)
									.setMessage(mContext.getResources().getString(R.string.dialog_send_msg))
									.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
									.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													SendOrderEvent mSendOrderEvent = new SendOrderEvent(mContext,
															Utility.getAID(), Utility.getWMID(), fb_id, CID, name,
															phone, email, address, memo, SG_TOTAL);
													mSendOrderEvent.setHandler(mHandler);
													ConnectionService.getInstance().addAction(mSendOrderEvent);
												}
											}).show();
						} else if (name.length() == 0) {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.empty_data),
									Toast.LENGTH_SHORT).show();
							mCert_Name.requestFocus();
						} else if (phone.length() == 0) {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.empty_data),
									Toast.LENGTH_SHORT).show();
							mCert_Phone.requestFocus();
						}

					} else {
						// Passes the displayed total as text, together with fixed return and
						// cancel addresses; the reply token is handled in the
						// SetExpressCheckoutEvent branch.
						SetExpressCheckoutEvent setEvent = new SetExpressCheckoutEvent(mContext, mTotal.getText().toString(), "https://success", "https://cancle");
						setEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(setEvent);
					}
				}
			});
			return convertView;
		}
	}

	class PayViewHolder {
		Button btn;
	}

	/**
	 * On every Facebook session state change it reruns updateView with the stored Activity, which
	 * locks or unlocks the drawer and refetches when logged in.
	 */
	class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			updateView(mActivity);
		}
	}

	@Override
	public void onClick(View v) {
		// Moves between the order steps and validates the contact form. The step 3 back case runs
		// only if a click listener is registered on that id.
		switch (v.getId()) {
		case R.id.order_step_one_click:
			// Going from the cart to the contact form also requests the saved user info, whose
			// reply prefills the form.
			mOrderMsgTextView.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.VISIBLE);
			mOrderlayout3.setVisibility(View.GONE);
			BranchGetUserInfoEvent mGetOrderDataEvent = new BranchGetUserInfoEvent(mContext, Utility.getAID(), CID,
					Utility.getWMID(), fb_id);
			mGetOrderDataEvent.setHandler(mHandler);
			ConnectionService.getInstance().addAction(mGetOrderDataEvent);
			break;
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
		case R.id.mall_step2_ok:
			String name = mCert_Name.getText().toString();
			String phone = mCert_Phone.getText().toString();
			mCert_Email.getText().toString();
			mCert_Address.getText().toString();
			mCert_Memo.getText().toString();
			Pattern p = Pattern.compile("[\\u4E00-\\u9FA5]+");
			p.matcher(name);
			// Same email, name and phone checks as the pay-method tap. Passing them fetches the
			// pay methods, and that reply shows step 3.
			if (!Linkify.addLinks(mCert_Email.getText(), Linkify.EMAIL_ADDRESSES)) {
				String msg = "";
				if (!Linkify.addLinks(mCert_Email.getText(), Linkify.EMAIL_ADDRESSES)) {
					msg += mContext.getResources().getString(R.string.dialog_mail_err) + "\n";
				}
				new AlertDialog.Builder(mContext)
						.setMessage(msg)
						.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok),
								null).show();
			}
			if (name.length() > 0 && phone.length() > 0
					&& Linkify.addLinks(mCert_Email.getText(), Linkify.EMAIL_ADDRESSES)) {
				BranchGetPayMathodEvent getMathod = new BranchGetPayMathodEvent(mContext, Utility.getAID(), CID);
				getMathod.setHandler(mHandler);
				ConnectionService.getInstance().addAction(getMathod);
			} else if (name.length() == 0) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.empty_data), Toast.LENGTH_SHORT)
						.show();
				mCert_Name.requestFocus();
			} else if (phone.length() == 0) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.empty_data), Toast.LENGTH_SHORT)
						.show();
				mCert_Phone.requestFocus();
			}
			break;
		case R.id.mall_step3_pre:
			mOrderMsgTextView.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.VISIBLE);
			mOrderlayout3.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
