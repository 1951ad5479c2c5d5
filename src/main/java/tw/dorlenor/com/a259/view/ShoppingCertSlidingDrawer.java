/*
 * A custom Android view that wraps a sliding drawer holding a shopping cart and a multi-step
 * checkout. The steps are the cart list with its shipping and totals, a buyer-details form, and,
 * when Utility.isCashFlow() is true, a credit-card payment step and its result. Every server call
 * is an event object queued on ConnectionService with mHandler as its handler; mHandler picks a
 * branch by the event's class name, parses the XML reply and updates shared string fields and
 * widgets. Cart fetches only start after setCID, and the user id comes from a Facebook /me request
 * in Taiwan or a Weibo profile request elsewhere. The card path runs in order:
 * AddCardOrderOverEvent yields ORDERNO, GetShopcarCashInfoEvent fills the payment fields, and
 * CreditCardTradeEvent consumes them.
 */
package tw.dorlenor.com.a259.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.facebook.model.GraphUser;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a259.CommodityActivity;
import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.AddCardOrderEvent;
import tw.dorlenor.com.a259.connection.event.AddCardOrderOverEvent;
import tw.dorlenor.com.a259.connection.event.AddOrderEvent;
import tw.dorlenor.com.a259.connection.event.ConnectionPostEvent;
import tw.dorlenor.com.a259.connection.event.CreditCardTradeEvent;
import tw.dorlenor.com.a259.connection.event.DelCardOrderEvent;
import tw.dorlenor.com.a259.connection.event.DelOrderEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetCardOderEvent;
import tw.dorlenor.com.a259.connection.event.GetCardOrderUserInfoEvent;
import tw.dorlenor.com.a259.connection.event.GetOrderEvent;
import tw.dorlenor.com.a259.connection.event.GetOrderUserInfoEvent;
import tw.dorlenor.com.a259.connection.event.GetShopcarCashInfoEvent;
import tw.dorlenor.com.a259.connection.event.GetShoppingCartCardFreightEvent;
import tw.dorlenor.com.a259.connection.event.GetShoppingCartFreightEvent;
import tw.dorlenor.com.a259.connection.event.GetShoppingCartInfoEvent;
import tw.dorlenor.com.a259.connection.event.SendOrderEvent;
import tw.dorlenor.com.a259.object.OrderDataObject;
import tw.dorlenor.com.a259.object.OrderObject;
import tw.dorlenor.com.a259.object.TradeObject;
import tw.dorlenor.com.a259.object.WMIDObject;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;

/**
 * Registers itself as the drawer's open, close and scroll listener, as the touch listener of this
 * layout and as the one click listener for every step button, so onClick dispatches on the clicked
 * view's id instead of each button having its own listener.
 */
public class ShoppingCertSlidingDrawer extends LinearLayout implements
		SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener,
		SlidingDrawer.OnDrawerScrollListener,
		android.view.View.OnTouchListener, android.view.View.OnClickListener {

	/**
	 * Choices for the card-expiry month spinner. The month listener copies the string at the
	 * chosen position into CARD_MONTH, so position 4 gives "05" and position 11 gives "12".
	 */
	private static final String[] month = { "01", "02", "03", "04", "05", "06",
			"07", "08", "09", "10", "11", "12" };

	/**
	 * Two-digit expiry years for the year spinner. CARD_YEAR receives the entry at the chosen
	 * position, so position 0 gives "13" and position 7 gives "20"; only these eight years can be
	 * entered.
	 */
	private static final String[] year = { "13", "14", "15", "16", "17", "18",
			"19", "20" };

	/**
	 * Builds the whole view tree at construction: it inflates one of two layouts, binds every
	 * widget, wires listeners, attaches the totals footer to the cart list and prepares the arrow
	 * animations. Widgets looked up inside the Utility.isCashFlow() branches stay null otherwise,
	 * so any code that touches mOrderlayout4, the spinners or the mCredit_ fields must only run on
	 * the card path.
	 */
	public ShoppingCertSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The card widgets exist only when the card layout is inflated here, so every later card
		// branch relies on Utility.isCashFlow() giving the same answer it gives now.
		if (Utility.isCashFlow()) {
			inflater.inflate(R.layout.view_shopping_cert_with_credit_card,
					this, true);
		} else {
			inflater.inflate(R.layout.view_shopping_cert, this, true);
		}

		// The cast to CustomSlidingDrawer matters because setLocked, which blocks opening until a
		// login exists, is called on this type throughout the login paths.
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

		// A placeholder ProgressDialog that this code never shows, so the isShowing() checks in
		// mHandler are false until the card-send click replaces it with a visible one.
		payDialog = new ProgressDialog(mContext);

		// Everything in this block is looked up only in the card layout; without it these fields
		// stay null and the card-only onClick cases are never reached.
		if (Utility.isCashFlow()) {
			mPre_CreditCard = (Button) findViewById(R.id.mall_step3_pre);
			mCreditCard_Send = (Button) findViewById(R.id.mall_step3_credit_card_send);
			mCredit_Card_Name = (EditText) findViewById(R.id.view_shopping_cert_credit_card_name);
			mCredit_Card_Number = (EditText) findViewById(R.id.view_shopping_cert_credit_card_number);
			mCredit_Card_CVS = (EditText) findViewById(R.id.view_shopping_cert_credit_card_cvs);
			mCredit_Total_Price = (TextView) findViewById(R.id.view_shopping_cert_credit_card_sg_total);
			mOrderlayout4 = (RelativeLayout) findViewById(R.id.order_layout4);

			mMonth = (Spinner) findViewById(R.id.spinner1);
			mYear = (Spinner) findViewById(R.id.spinner2);
			mCvsImg = (ImageView) findViewById(R.id.view_shopping_cert_credit_card_cvs_img);

			mCredit_Card_Trade_Status = (TextView) findViewById(R.id.credit_status);
			mCredit_Card_Success_Order = (TextView) findViewById(R.id.credit_order_no);
			mCredit_Card_Success_Price = (TextView) findViewById(R.id.credit_order_price);
			mTradeInfoLayout = (RelativeLayout) findViewById(R.id.trade_info_layout);
			mCredit_Err_Msg = (TextView) findViewById(R.id.credit_err_msg);

			mCredit_Cert_Msg = (TextView) findViewById(R.id.cert_info_msg);

			// Both expiry spinners use the platform's stock item layouts. Each listener stores the
			// chosen string rather than the index, so CARD_YEAR and CARD_MONTH stay empty strings
			// until a selection is reported, and onNothingSelected leaves the stored value as it
			// was.
			yearAdapter = new ArrayAdapter<String>(mContext,
					android.R.layout.simple_spinner_item, year);
			yearAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mYear.setAdapter(yearAdapter);
			mYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					CARD_YEAR = year[arg2];
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
			monthAdapter = new ArrayAdapter<String>(mContext,
					android.R.layout.simple_spinner_item, month);
			monthAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mMonth.setAdapter(monthAdapter);
			mMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					CARD_MONTH = month[arg2];
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			// These three listeners exist only for the card layout; onClick's cases for
			// mall_step3_pre, the card-send button and the CVS image are reachable only through
			// them.
			mPre_CreditCard.setOnClickListener(this);
			mCreditCard_Send.setOnClickListener(this);
			mCvsImg.setOnClickListener(this);
		}

		// mall_step3_ok is looked up and wired outside the card branch, so both layouts must
		// provide a view with that id or the setOnClickListener call fails.
		mOK = (Button) findViewById(R.id.mall_step3_ok);
		mOK.setOnClickListener(this);

		mClear.setOnClickListener(this);

		mPre.setOnClickListener(this);
		mSend.setOnClickListener(this);

		mOrderList.setDivider(null);
		mOrderClick1.setOnClickListener(this);

		// Touches on this layout go to onTouch, which consumes them only while the drawer is open.
		setOnTouchListener(this);

		// The totals footer is inflated without a parent. Both variants expose the same ids, so
		// mShipping_Hint, mShipping, mOrder_Total and mTotal are bound whichever layout was
		// chosen, and the freight and cart handlers can write to them without checking the mode.
		if (Utility.isCashFlow()) {
			bottomView = (LinearLayout) inflater.inflate(
					R.layout.view_cert_bottom_credit_card, null);
			mShipping_Hint = (TextView) bottomView
					.findViewById(R.id.view_cert_bottom_shipping_hinet);
			mShipping = (TextView) bottomView
					.findViewById(R.id.view_cert_bottom_shipping);
			mOrder_Total = (TextView) bottomView
					.findViewById(R.id.view_cert_bottom_order);
		} else {
			bottomView = (LinearLayout) inflater.inflate(
					R.layout.view_cert_bottom, null);
			mShipping_Hint = (TextView) bottomView
					.findViewById(R.id.view_cert_bottom_shipping_hinet);
			mShipping = (TextView) bottomView
					.findViewById(R.id.view_cert_bottom_shipping);
			mOrder_Total = (TextView) bottomView
					.findViewById(R.id.view_cert_bottom_order);
		}
		mTotal = (TextView) bottomView.findViewById(R.id.view_cert_bottom_total);
		// The footer is measured by hand because it has no parent yet; this gives it a size before
		// the list first lays it out.
		measureView(bottomView);
		bottomView.setPadding(0, 0, 0, 0);
		bottomView.invalidate();
		// Added as a non-selectable footer with no data object, and before setAdapter, which older
		// ListView versions require for footers.
		mOrderList.addFooterView(bottomView, null, false);
		// The adapter reads mContentList directly, so every change to that list in mHandler is
		// followed by notifyDataSetChanged.
		adapter = new OrderAdapter(context);
		mOrderList.setAdapter(adapter);

		mOrderMsgTextView = (TextView) findViewById(R.id.order_msg);

		// Opening rotates the arrow from 0 to -180 degrees about its centre in 250 ms;
		// setFillAfter keeps the end angle after the animation ends, so the arrow stays flipped
		// while the drawer is open.
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		// Closing turns the arrow from -180 back to 0 in 200 ms, also held at its end angle, so
		// the two animations always start from where the other left off.
		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);

		reverseAnimation.setFillAfter(true);

		// Outside Taiwan, with login enabled, the Weibo path starts at once. Its profile reply
		// only queues cart requests if setCID has already run by the time it arrives, because
		// isReady_CID gates them. In Taiwan the Facebook path starts later, through updateView.
		if (!Utility.isTaiwan()) {
			if (Utility.getLoginSwitch()) {
				syncWeibo();
			}
		}
	}

	/**
	 * Set by the host activity and called only after a Weibo authorization completes, so the
	 * activity can refresh; skipped when null.
	 */
	private CommodityActivity.IRefreshWeiboCallback mCallback;

	public void setRefeshCallback(CommodityActivity.IRefreshWeiboCallback iCallback) {
		mCallback = iCallback;
	}

	/**
	 * While attached, and only in Taiwan with login enabled, statusCallback is registered on the
	 * active Facebook session so session state changes rerun updateView; onDetachedFromWindow
	 * removes it under the same conditions, keeping registrations paired with the view's time on
	 * screen.
	 */
	@Override
	protected void onAttachedToWindow() {
		if (Session.getActiveSession() != null) {
			if (Utility.isTaiwan()) {
				if (Utility.getLoginSwitch()) {
					Session.getActiveSession().addCallback(statusCallback);
				}
			}
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (Session.getActiveSession() != null) {
			if (Utility.isTaiwan()) {
				if (Utility.getLoginSwitch()) {
					Session.getActiveSession().removeCallback(statusCallback);
				}
			}
		}
		super.onDetachedFromWindow();
	}

	WMIDObject mWmidObject = new WMIDObject();

	public void clearWmid() {
		mWmidObject.clear();
	}

	/**
	 * The same instance is added, removed and passed to both login-start calls, which is what lets
	 * removeCallback find the one that was added.
	 */
	Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * Text shown on the card success screen; set from outside through setCertMessage and empty
	 * until then.
	 */
	private String mCart_Message = "";

	/**
	 * Records the three ids used by every cart request and marks the cart as ready; until this
	 * runs, all cart fetches are skipped by the isReady_CID checks. With login enabled it
	 * refreshes only through updateView; without login it queues a cart fetch and a freight fetch
	 * at once with a null user id, choosing card or plain events by Utility.isCashFlow().
	 */
	public void setCID(String moid, String apid, String cid) {
		CID = cid;
		APID = apid;
		MOID = moid;
		isReady_CID = true;

		if (Utility.getLoginSwitch()) {

			// mActivity is set by updateView, so when setCID comes first nothing is fetched here;
			// the later updateView call then sees isReady_CID and fetches. Outside Taiwan no fetch
			// starts from here, only from the Weibo profile replies.
			if (mActivity != null) {
                if (Utility.isTaiwan()) {
                    updateView(mActivity);
                }
			}
		} else {
			if (Utility.isCashFlow()) {
				// The cart and freight requests are queued together but their replies reach
				// mHandler separately; the freight branch compares against SG_TOTAL as it stands
				// when its reply is handled.
				GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
						mContext, Utility.getAID(), Utility.getWMID(), null,
						CID);
				mGetOrderEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mGetOrderEvent);

				GetShoppingCartCardFreightEvent mIsFreeEvent = new GetShoppingCartCardFreightEvent(
						mContext, Utility.getAID(), CID);
				mIsFreeEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mIsFreeEvent);
			} else {
				GetOrderEvent mGetOrderEvent = new GetOrderEvent(mContext,
						Utility.getAID(), Utility.getWMID(), null, CID);
				mGetOrderEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mGetOrderEvent);

				GetShoppingCartFreightEvent mIsFreeEvent = new GetShoppingCartFreightEvent(
						mContext, Utility.getAID(), CID);
				mIsFreeEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mIsFreeEvent);
			}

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

	/**
	 * isOpen, read by onTouch, tracks the drawer. clearAnimation runs first so a rotation still
	 * running from the opposite move is dropped before the new one starts from its own start
	 * angle.
	 */
	@Override
	public void onDrawerClosed() {
		isOpen = false;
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
	 * Acts only in Taiwan, where login goes through Facebook. It stores the activity for login
	 * prompts and for the status callback, then either unlocks the drawer and resolves the user id
	 * with a /me request, or locks the drawer and turns the handle into a login button. Because
	 * statusCallback calls this again on every session state change, a completed login comes back
	 * here and takes the unlocked branch.
	 */
	public void updateView(final Activity fb_activity) {
		if (Utility.isTaiwan()) {
			mActivity = fb_activity;

			Session session = Session.getActiveSession();

			if (session != null && session.isOpened()) {
				mSlidingDrawer.setLocked(false);

				// The /me reply sets fb_id and then, if setCID has run, queues the cart and
				// freight fetches carrying that id, using the card events when
				// Utility.isCashFlow() is true.
				Request request = Request.newMeRequest(session,
						new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								// A reply is dropped when the active session has been replaced
								// since the request was made, so an old user id is not stored; a
								// null user, as after a failed request, also queues nothing.
								if (session == Session.getActiveSession()) {
									if (user != null) {
										fb_id = user.getId();

										if (isReady_CID) {

											if (Utility.isCashFlow()) {
												GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
														mContext, Utility
																.getAID(),
														Utility.getWMID(),
														user.getId(), CID);
												mGetOrderEvent
														.setHandler(mHandler);
												ConnectionService.getInstance()
														.addAction(
																mGetOrderEvent);

												GetShoppingCartCardFreightEvent mIsFreeEvent = new GetShoppingCartCardFreightEvent(
														mContext,
														Utility.getAID(), CID);
												mIsFreeEvent
														.setHandler(mHandler);
												ConnectionService.getInstance()
														.addAction(mIsFreeEvent);
											} else {
												GetOrderEvent mGetOrderEvent = new GetOrderEvent(
														mContext, Utility
																.getAID(),
														Utility.getWMID(),
														user.getId(), CID);
												mGetOrderEvent
														.setHandler(mHandler);
												ConnectionService.getInstance()
														.addAction(
																mGetOrderEvent);

												GetShoppingCartFreightEvent mIsFreeEvent = new GetShoppingCartFreightEvent(
														mContext,
														Utility.getAID(), CID);
												mIsFreeEvent
														.setHandler(mHandler);
												ConnectionService.getInstance()
														.addAction(mIsFreeEvent);
											}

										}
									}
								}
							}
						});
				Request.executeBatchAsync(request);
				// While logged in, the handle gets an empty click listener, replacing the login
				// prompt the locked branch may have set, so tapping it no longer starts a login.
				mSlidingHandle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			} else {
				// Locked, the drawer cannot be opened; the handle instead shows the login_fb toast
				// and starts a Facebook login with statusCallback attached, whose state change
				// calls updateView again.
				mSlidingDrawer.setLocked(true);
				mSlidingHandle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(mActivity,
								mActivity.getResources().getString(R.string.login_fb), Toast.LENGTH_SHORT).show();
						Session session = Session.getActiveSession();
						// A session that exists but is neither opened nor closed can still be
						// opened for reading; any other state, including no session or a closed
						// one, gets a new active session with the login UI allowed.
						if (session != null && !session.isOpened() && !session.isClosed()) {
							session.openForRead(new Session.OpenRequest(mActivity)
									.setCallback(statusCallback));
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
	 * Unlocks the drawer and queues only the cart fetch, with a null user id and no freight
	 * request, so the freight hint keeps its last text; nothing is queued before setCID.
	 */
	public void updateCert() {
		mSlidingDrawer.setLocked(false);

		if (isReady_CID) {

			if (Utility.isCashFlow()) {
				GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(mContext,
						Utility.getAID(), Utility.getWMID(), null, CID);
				mGetOrderEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mGetOrderEvent);
			} else {
				GetOrderEvent mGetOrderEvent = new GetOrderEvent(mContext,
						Utility.getAID(), Utility.getWMID(), null, CID);
				mGetOrderEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mGetOrderEvent);
			}

		}
	}

	/**
	 * Weibo counterpart of updateView. With a valid session it unlocks the drawer and fetches the
	 * profile on a new thread; the reply sets fb_id and, if setCID has run, queues cart and
	 * freight fetches. Without one it locks the drawer, blanks the item count and makes the handle
	 * start a Weibo authorization, after which the same profile fetch runs and unlocks the drawer.
	 */
	public void syncWeibo() {

		if (Weibo.getInstance().isSessionValid()) {
			mSlidingDrawer.setLocked(false);

			// GetMyself is started on a new thread rather than the caller's. I/O and Weibo errors
			// are ignored, which leaves the drawer unlocked but the cart unfetched.
			new Thread() {

				public void run() {
					Weibo.getInstance().GetMyself((Activity) mContext,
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
										// fb_id holds the user id from whichever login is in use,
										// here the "id" field of the Weibo profile JSON. A reply
										// without that field throws JSONException, which is only
										// printed, so nothing is queued.
										fb_id = json.getString("id");

										if (isReady_CID) {
											if (Utility.isCashFlow()) {
												GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
														mContext,
														Utility.getAID(),
														Utility.getWMID(),
														fb_id, CID);
												mGetOrderEvent
														.setHandler(mHandler);
												ConnectionService.getInstance()
														.addAction(
																mGetOrderEvent);

												GetShoppingCartCardFreightEvent mIsFreeEvent = new GetShoppingCartCardFreightEvent(
														mContext,
														Utility.getAID(), CID);
												mIsFreeEvent
														.setHandler(mHandler);
												ConnectionService.getInstance()
														.addAction(mIsFreeEvent);

											} else {
												GetOrderEvent mGetOrderEvent = new GetOrderEvent(
														mContext,
														Utility.getAID(),
														Utility.getWMID(),
														fb_id, CID);
												mGetOrderEvent
														.setHandler(mHandler);
												ConnectionService.getInstance()
														.addAction(
																mGetOrderEvent);

												GetShoppingCartFreightEvent mIsFreeEvent = new GetShoppingCartFreightEvent(
														mContext,
														Utility.getAID(), CID);
												mIsFreeEvent
														.setHandler(mHandler);
												ConnectionService.getInstance()
														.addAction(mIsFreeEvent);
											}

										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}
			}.start();

		} else {
			mSlidingDrawer.setLocked(true);

			// The count label is blanked because no cart can be shown until a login succeeds.
			mCert_Count.setText("");
			mSlidingHandle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.login_sina), Toast.LENGTH_SHORT).show();

					// authorize and GetMyself both need an Activity, so mContext must be one. Only
					// the no-argument onComplete reacts; cancel, errors and the Bundle variant do
					// nothing, leaving the drawer locked.
					Weibo.getInstance().authorize((Activity) mContext,
							new WeiboDialogListener() {
								@Override
								public void onWeiboException(WeiboException e) {
								}

								@Override
								public void onError(DialogError e) {
								}

								@Override
								public void onComplete(Bundle values) {
								}

								@Override
								public void onCancel() {
								}

								// After authorization the host is told to refresh through
								// mCallback, then the profile is fetched again on a new thread, as
								// in the valid-session branch.
								@Override
								public void onComplete() {
									if (mCallback != null) {
										mCallback.onRefreshView();
									}
									new Thread() {

										public void run() {
											Weibo.getInstance()
													.GetMyself(
															(Activity) mContext,
															new AsyncWeiboRunner.RequestListenerWeibo() {

																@Override
																public void onIOException(
																		IOException e) {

																}

																@Override
																public void onError(
																		WeiboException e) {
																}

																@Override
																public void onComplete(
																		String response) {

																	((Activity) mContext)
																			.runOnUiThread(new Runnable() {

																				@Override
																				public void run() {
																					// setLocked touches the view, so it is posted to the
																					// UI thread, while the JSON parse and event queueing
																					// stay on the calling thread. The drawer unlocks for
																					// any completed reply, even one whose JSON then
																					// fails to parse.
																					mSlidingDrawer
																							.setLocked(false);
																				}
																			});

																	try {
																		JSONObject json = new JSONObject(
																				response);
																		fb_id = json.getString("id");

																		if (isReady_CID) {
																			if (Utility
																					.isCashFlow()) {
																				GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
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

																				GetShoppingCartCardFreightEvent mIsFreeEvent = new GetShoppingCartCardFreightEvent(
																						mContext,
																						Utility.getAID(),
																						CID);
																				mIsFreeEvent
																						.setHandler(mHandler);
																				ConnectionService
																						.getInstance()
																						.addAction(
																								mIsFreeEvent);

																			} else {
																				GetOrderEvent mGetOrderEvent = new GetOrderEvent(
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

																				GetShoppingCartFreightEvent mIsFreeEvent = new GetShoppingCartFreightEvent(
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
																		}
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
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

	Context mContext;
	CustomSlidingDrawer mSlidingDrawer;
	RelativeLayout mSlidingHandle;
	TextView mCert_Count;
	/**
	 * The step layouts are switched by making one visible and the rest gone: step 1 with the cart
	 * totals, step 2 after the step-one button with the buyer fields, step 3 after an order is
	 * sent or payment details arrive, step 4 with the card trade result.
	 */
	RelativeLayout mOrderlayout1;
	RelativeLayout mOrderlayout2;
	RelativeLayout mOrderlayout3;
	Button mOrderClick1;
	ListView mOrderList;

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
	private ProgressDialog payDialog;

	/**
	 * Bound only when the card layout was inflated; null otherwise.
	 */
	Button mPre_CreditCard;
	Button mCreditCard_Send;
	EditText mCredit_Card_Name;
	EditText mCredit_Card_Number;
	EditText mCredit_Card_CVS;
	TextView mCredit_Total_Price;
	RelativeLayout mOrderlayout4;

	private Spinner mMonth;
	private Spinner mYear;

	ImageView mCvsImg;

	TextView mCredit_Card_Trade_Status;
	TextView mCredit_Card_Success_Order;
	TextView mCredit_Card_Success_Price;
	RelativeLayout mTradeInfoLayout;
	TextView mCredit_Err_Msg;
	TextView mCredit_Cert_Msg;
	private ArrayAdapter<String> yearAdapter;
	private ArrayAdapter<String> monthAdapter;

	Button mOK;
	LinearLayout bottomView;
	TextView mShipping_Hint;
	TextView mShipping;
	TextView mOrder_Total;
	TextView mTotal;
	OrderAdapter adapter;
	TextView mOrderMsgTextView;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Set by the drawer callbacks and returned by onTouch.
	 */
	boolean isOpen = false;

	Activity mActivity;
	/**
	 * Backing list for OrderAdapter; cleared and refilled from each cart reply in mHandler.
	 */
	ArrayList<OrderObject> mContentList = new ArrayList<OrderObject>();

	/**
	 * Set by setCID and sent with cart, freight, user-info and order requests; empty strings until
	 * then.
	 */
	String CID = "";
	String MOID = "";
	String APID = "";
	/**
	 * User id from the Facebook /me reply or the Weibo profile. It stays null without a login, and
	 * null is then what the user-info and order-send requests carry.
	 */
	String fb_id = null;
	/**
	 * Kept as decimal strings and converted with Integer.parseInt whenever they are summed or
	 * compared, so each must hold an integer. After a cart reply SG_TOTAL includes SG_SHIP; after
	 * a payment-details reply it is the server's TotalPrice. Whatever it holds is what the
	 * order-send and card-trade requests send.
	 */
	String SG_TOTAL = "0";
	String SG_SHIP = "0";

	/**
	 * Gate for every cart fetch; set only by setCID and never reset in this class.
	 */
	boolean isReady_CID = false;
	/**
	 * Payment fields filled from the AddCardOrderOverEvent and GetShopcarCashInfoEvent replies and
	 * passed into CreditCardTradeEvent; each keeps its previous value when a reply lacks its tag.
	 */
	String OID = "";
	String WEBNO = "";
	String ORDERNO = "";
	String ORDERINFO = "";
	String ECPLATFORM = "";
	String PASSCODE = "";
	/**
	 * Expiry parts written by the spinner listeners and joined as month "/" year at the end of the
	 * card string.
	 */
	String CARD_YEAR = "";
	String CARD_MONTH = "";
	String TRADE_PASSCODE = "";

	/**
	 * Central reply handler for every queued event. Each branch compares getClassName(msg) with
	 * one event class, parses msg.obj as a UTF-8 XML string where it needs data, and updates
	 * shared fields and widgets. Add and delete replies fetch the cart again after resolving the
	 * user id from the current login; fetch replies rebuild the list and totals; order and payment
	 * replies move between step layouts. Parse failures are printed and leave the views as they
	 * were at that point.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			/** 購物車新增商品時 **/
			if (getClassName(msg).equals(AddOrderEvent.class.getName())) {

                if (payDialog.isShowing()) {
                    payDialog.dismiss();
                }

                // After a quantity change the cart is fetched again with a fresh user id. In
                // Taiwan a Facebook /me request queues only the cart fetch; elsewhere the Weibo
                // profile reply queues the plain cart fetch and its freight fetch, whatever
                // Utility.isCashFlow() returns. With no open session or valid Weibo session
                // nothing is queued.
                if (Utility.getLoginSwitch()) {
                    if (Utility.isTaiwan()) {
                    Session session = Session.getActiveSession();
                    if (session != null && session.isOpened()) {
                        Request request = Request.newMeRequest(session,
                            new Request.GraphUserCallback() {
                                @Override
                                public void onCompleted(GraphUser user,
                                                        Response response) {
                                    if (session == Session.getActiveSession()) {
                                        if (user != null) {
                                            fb_id = user.getId();

                                            if (isReady_CID) {
                                            if (Utility.isCashFlow()) {
                                                GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
                                                    mContext, Utility
                                                    .getAID(),
                                                    Utility.getWMID(),
                                                    user.getId(), CID);
                                                mGetOrderEvent
                                                    .setHandler(mHandler);
                                                ConnectionService
                                                    .getInstance()
                                                    .addAction(
                                                        mGetOrderEvent);
                                            } else {
                                                GetOrderEvent mGetOrderEvent = new GetOrderEvent(
                                                    mContext, Utility
                                                    .getAID(),
                                                    Utility.getWMID(),
                                                    user.getId(), CID);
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
                                }
                            });
                        Request.executeBatchAsync(request);
                    }
                      } else {
                        if (Weibo.getInstance().isSessionValid()) {
                            new Thread() {

                                public void run() {
                                    Weibo.getInstance().GetMyself((Activity) mContext,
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
                                                    fb_id = json.getString("id");

                                                    if (isReady_CID) {
                                                      GetOrderEvent mGetOrderEvent = new GetOrderEvent(
                                                          mContext, Utility
                                                          .getAID(),
                                                          Utility.getWMID(),
                                                          fb_id, CID);
                                                      mGetOrderEvent
                                                          .setHandler(mHandler);
                                                      ConnectionService
                                                          .getInstance()
                                                          .addAction(
                                                              mGetOrderEvent);

                                                      GetShoppingCartFreightEvent mIsFreeEvent = new GetShoppingCartFreightEvent(
                                                          mContext,
                                                          Utility.getAID(),
                                                          CID);
                                                      mIsFreeEvent
                                                          .setHandler(mHandler);
                                                      ConnectionService.getInstance()
                                                          .addAction(mIsFreeEvent);
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                }
                            }.start();
                        }
                      }

                } else {
                    // Without login the cart and freight are fetched again with a null user id,
                    // using the plain events.
                    if (isReady_CID) {
                        GetOrderEvent mGetOrderEvent = new GetOrderEvent(
                                mContext, Utility.getAID(), Utility.getWMID(),
                                null, CID);
                        mGetOrderEvent.setHandler(mHandler);
                        ConnectionService.getInstance().addAction(
                                mGetOrderEvent);

                        GetShoppingCartFreightEvent mIsFreeEvent = new GetShoppingCartFreightEvent(
                                mContext, Utility.getAID(), CID);
                        mIsFreeEvent.setHandler(mHandler);
                        ConnectionService.getInstance()
                                .addAction(mIsFreeEvent);
                    }
                }
			} else if (getClassName(msg).equals(AddCardOrderEvent.class.getName())) {

                // Card counterpart of the branch above: the Facebook path queues only
                // GetCardOderEvent, while the Weibo and no-login paths also queue the card freight
                // fetch.
                if (payDialog.isShowing()) {
                    payDialog.dismiss();
                }

                if (Utility.getLoginSwitch()) {
                    if (Utility.isTaiwan()) {
                        Session session = Session.getActiveSession();
                        if (session != null && session.isOpened()) {
                            Request request = Request.newMeRequest(session,
                                    new Request.GraphUserCallback() {
                                        @Override
                                        public void onCompleted(GraphUser user,
                                                                Response response) {
                                            if (session == Session.getActiveSession()) {
                                                if (user != null) {
                                                    fb_id = user.getId();

                                                    if (isReady_CID) {
                                                        GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
                                                                mContext, Utility.getAID(),
                                                                Utility.getWMID(),
                                                                user.getId(),
                                                                CID);
                                                        mGetOrderEvent.setHandler(mHandler);
                                                        ConnectionService.getInstance()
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
                                    Weibo.getInstance().GetMyself((Activity) mContext,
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
                                                        fb_id = json.getString("id");

                                                        if (isReady_CID) {
                                                            GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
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

                                                            GetShoppingCartCardFreightEvent mIsFreeEvent = new GetShoppingCartCardFreightEvent(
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
                                            });
                                }
                            }.start();
                        }
                    }

                } else {
                    if (isReady_CID) {
                        GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
                                mContext, Utility.getAID(), Utility.getWMID(),
                                null, CID);
                        mGetOrderEvent.setHandler(mHandler);
                        ConnectionService.getInstance().addAction(
                                mGetOrderEvent);

                        GetShoppingCartCardFreightEvent mIsFreeEvent = new GetShoppingCartCardFreightEvent(
                                mContext, Utility.getAID(), CID);
                        mIsFreeEvent.setHandler(mHandler);
                        ConnectionService.getInstance()
                                .addAction(mIsFreeEvent);
                    }
                }
			}
			/** 刪除購物車商品 **/
			else if (getClassName(msg).equals(DelOrderEvent.class.getName())) {

				// After a delete the cart is fetched again, choosing card or plain events by
				// Utility.isCashFlow(). None of these routes requests freight, so the freight hint
				// keeps its last text until another freight reply.
				if (Utility.getLoginSwitch()) {
					if (Utility.isTaiwan()) {
						Session session = Session.getActiveSession();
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
                                                        if (Utility.isCashFlow()) {
                                                            GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
                                                                    mContext,
                                                                    Utility.getAID(),
                                                                    Utility.getWMID(),
                                                                    user.getId(),
                                                                    CID);
                                                            mGetOrderEvent
                                                                    .setHandler(mHandler);
                                                            ConnectionService.getInstance()
                                                                    .addAction(
                                                                            mGetOrderEvent);
                                                        } else {
                                                            GetOrderEvent mGetOrderEvent = new GetOrderEvent(
                                                                    mContext, Utility.getAID(),
                                                                    Utility.getWMID(),
                                                                    user.getId(),
                                                                    CID);
                                                            mGetOrderEvent.setHandler(mHandler);
                                                            ConnectionService.getInstance()
                                                                    .addAction(mGetOrderEvent);
                                                        }

													}
												}
											}
										}
									});
							Request.executeBatchAsync(request);
						}
					} else {
                        // The Weibo route makes the same card-or-plain choice, with the Weibo id
                        // stored in fb_id first.
                        if (Weibo.getInstance().isSessionValid()) {
                            new Thread() {

                                public void run() {
                                    Weibo.getInstance().GetMyself((Activity) mContext,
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
                                                    fb_id = json.getString("id");

                                                    if (isReady_CID) {
                                                        if (Utility.isCashFlow()) {
                                                            GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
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
                                                        } else {
                                                            GetOrderEvent mGetOrderEvent = new GetOrderEvent(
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

                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                }
                            }.start();
                        }
					}
				} else {
					// Without login the fetch goes out with a null user id.
					if (isReady_CID) {
                        if (Utility.isCashFlow()) {
                            GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
                                    mContext, Utility.getAID(), Utility.getWMID(), null, CID);
                            mGetOrderEvent.setHandler(mHandler);
                            ConnectionService.getInstance()
                                    .addAction(mGetOrderEvent);
                        } else {
					        GetOrderEvent mGetOrderEvent = new GetOrderEvent(
						        mContext, Utility.getAID(), Utility.getWMID(), null, CID);
					        mGetOrderEvent.setHandler(mHandler);
                            ConnectionService.getInstance()
						        .addAction(mGetOrderEvent);
                        }

					}
				}
			}
			/** 信用卡購物車刪除商品 **/
			else if (getClassName(msg).equals(DelCardOrderEvent.class.getName())) {
				// A card delete reply always fetches with GetCardOderEvent, through the same
				// Facebook, Weibo or no-login routes, again without a freight request.
				if (Utility.getLoginSwitch()) {
					if (Utility.isTaiwan()) {
						Session session = Session.getActiveSession();
						if (session != null && session.isOpened()) {
							Request request = Request.newMeRequest(session,
									new Request.GraphUserCallback() {
										@Override
										public void onCompleted(GraphUser user,
												Response response) {
											if (session == Session.getActiveSession()) {
												if (user != null) {
													fb_id = user.getId();

													if (isReady_CID) {
														GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
																mContext,
																Utility.getAID(),
																Utility.getWMID(),
																user.getId(),
																CID);
														mGetOrderEvent
																.setHandler(mHandler);
														ConnectionService.getInstance()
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
                                    Weibo.getInstance().GetMyself((Activity) mContext,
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
                                                        fb_id = json.getString("id");

                                                        if (isReady_CID) {
                                                            GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
                                                                    mContext,
                                                                    Utility.getAID(),
                                                                    Utility.getWMID(),
                                                                    fb_id, CID);
                                                            mGetOrderEvent
                                                                    .setHandler(mHandler);
                                                            ConnectionService.getInstance()
                                                                    .addAction(mGetOrderEvent);

                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                            }.start();
                        }
					}
				} else {
					if (isReady_CID) {
						GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
								mContext, Utility.getAID(), Utility.getWMID(),
								null, CID);
						mGetOrderEvent.setHandler(mHandler);
						ConnectionService.getInstance()
								.addAction(mGetOrderEvent);
					}
				}
			}
			/** 取運費 **/
			else if (getClassName(msg).equals(
					GetShoppingCartFreightEvent.class.getName())) {
				// Freight reply for the plain cart: sets the hint text and the shipping amount
				// from three optional tags. Each tag is read from its first occurrence and must
				// hold text, and the numeric ones must be integer strings for Integer.parseInt.
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document dom = builder.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("is_free");
					boolean free = false;
					// is_free equal to "0" means not free; any other text means free; a missing
					// tag leaves it not free.
					if (items.getLength() > 0) {
						Element contentElement = (Element) items.item(0);
						contentElement.getFirstChild().getNodeValue();
						if (contentElement.getFirstChild().getNodeValue()
								.equals("0")) {
							free = false;
						} else {
							free = true;
						}
					}
					NodeList items1 = root
							.getElementsByTagName("fixed_freight");
					String mShippingHint = "";
					int freight = 0;
					// fixed_freight sets the charge and the trade_shipping hint; without it the
					// charge is 0 and the hint empty.
					if (items1.getLength() > 0) {
						Element contentElement = (Element) items1.item(0);
						freight = Integer.parseInt(contentElement
								.getFirstChild().getNodeValue());
						mShippingHint = String.format(getResources()
								.getString(R.string.trade_shipping), String
								.valueOf(freight));
					}
					NodeList items2 = root
							.getElementsByTagName("total_amount");
					int condition = 0;
					// total_amount is read only when shipping is free; it then replaces the hint
					// with trade_shipping_free and becomes the threshold compared below. When not
					// free, the threshold stays 0.
					if (items2.getLength() > 0 && free) {
						Element contentElement = (Element) items2.item(0);
						condition = Integer.parseInt(contentElement
								.getFirstChild().getNodeValue());
						mShippingHint = String
								.format(getResources().getString(
										R.string.trade_shipping_free), String
										.valueOf(condition));
					}

					mShipping_Hint.setText(mShippingHint);
					// Shipping shows 0 only when free and SG_TOTAL is strictly above the
					// threshold. Example: is_free "1", total_amount "1000", fixed_freight "80":
					// SG_TOTAL "1200" shows 0, while "1000" or "800" shows 80. With is_free "0"
					// the charge 80 is shown for any total.
					if (Integer.parseInt(SG_TOTAL) > condition && free) {
						mShipping.setText("0");
					} else {
						mShipping.setText(String.valueOf(freight));
					}

				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			}
			/** 信用卡購物車取運費 **/
			else if (getClassName(msg).equals(
                    GetShoppingCartCardFreightEvent.class.getName())) {
                // Same parsing and display rule as the plain freight branch, applied to the card
                // cart's freight reply.
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document dom = builder.parse(new InputSource(
                            new ByteArrayInputStream(((String) msg.obj)
                                    .getBytes("utf-8"))));
                    Element root = dom.getDocumentElement();
                    NodeList items = root.getElementsByTagName("is_free");
                    boolean free = false;
                    if (items.getLength() > 0) {
                        Element contentElement = (Element) items.item(0);
                        contentElement.getFirstChild().getNodeValue();
                        if (contentElement.getFirstChild().getNodeValue()
                                .equals("0")) {
                            free = false;
                        } else {
                            free = true;
                        }
                    }
                    NodeList items1 = root
                            .getElementsByTagName("fixed_freight");
                    String mShippingHint = "";
                    int freight = 0;
                    if (items1.getLength() > 0) {
                        Element contentElement = (Element) items1.item(0);
                        freight = Integer.parseInt(contentElement
                                .getFirstChild().getNodeValue());
                        mShippingHint = String.format(getResources()
                                .getString(R.string.trade_shipping), String
                                .valueOf(freight));
                    }
                    NodeList items2 = root
                            .getElementsByTagName("total_amount");
                    int condition = 0;
                    if (items2.getLength() > 0 && free) {
                        Element contentElement = (Element) items2.item(0);
                        condition = Integer.parseInt(contentElement
                                .getFirstChild().getNodeValue());
                        mShippingHint = String
                                .format(getResources().getString(
                                        R.string.trade_shipping_free), String
                                        .valueOf(condition));
                    }

                    mShipping_Hint.setText(mShippingHint);
                    if (Integer.parseInt(SG_TOTAL) > condition && free) {
                        mShipping.setText("0");
                    } else {
                        mShipping.setText(String.valueOf(freight));
                    }

                } catch (SAXException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (ParserConfigurationException e1) {
                    e1.printStackTrace();
                }
			}
			/** 抓取購物車內容刷新順便抓取購物車總金額 **/
			else if (getClassName(msg).equals(GetOrderEvent.class.getName())) {
				// Cart reply: rebuilds the item rows, the item count and the totals.
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				// The old items are dropped before parsing and the adapter is told at once, so on a
				// parse error the list shows empty.
				mContentList.clear();
				adapter.notifyDataSetChanged();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document dom = builder.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("message");
					// A message element puts its text in mOrderMsgTextView and hides steps 1 to 3.
					// If the same reply also carries sg_total, the branch below hides the message
					// again and shows step 1, so sg_total wins.
					if (items.getLength() > 0) {
						Element contentElement = (Element) items.item(0);
						mOrderMsgTextView.setText(contentElement
								.getFirstChild().getNodeValue());
						YoliBLog.e("messages: "
								+ contentElement.getFirstChild().getNodeValue());
						mOrderMsgTextView.setVisibility(View.VISIBLE);
						mOrderlayout1.setVisibility(View.GONE);
						mOrderlayout2.setVisibility(View.GONE);
						mOrderlayout3.setVisibility(View.GONE);
					}

					NodeList items1 = root.getElementsByTagName("list");
					// Each list element becomes one OrderObject built from its child nodes, in
					// document order, which is the order the rows appear in.
					for (int i = 0; i < items1.getLength(); i++) {
						Element contentElement = (Element) items1.item(i);
						OrderObject contentObject = new OrderObject();
						contentObject.setData(contentElement.getChildNodes());
						mContentList.add(contentObject);
					}

					// The label shows the number of list elements in parentheses, e.g. "(3)" for
					// three items and "(0)" for an empty cart.
					mCert_Count.setText("(" + items1.getLength() + ")");

					items1 = root.getElementsByTagName("sg_shipping");
					if (items1.getLength() > 0) {
						Element contentElement = (Element) items1.item(0);
						// SG_SHIP is overwritten only when the response carries sg_shipping.
						// Otherwise the sum below uses the value kept from an earlier response, or
						// "0" before any.
						SG_SHIP = contentElement.getFirstChild().getNodeValue();

						mShipping.setText(contentElement.getFirstChild()
								.getNodeValue());
							}
					items1 = root.getElementsByTagName("sg_total");
					// Only a reply with sg_total switches to step 1 and updates the totals; a
					// reply without it leaves SG_TOTAL and both total labels as they were.
					if (items1.getLength() > 0) {
						Element contentElement = (Element) items1.item(0);
						SG_TOTAL = contentElement.getFirstChild().getNodeValue();
						mOrderMsgTextView.setVisibility(View.GONE);
						mOrderlayout1.setVisibility(View.VISIBLE);
						mOrderlayout2.setVisibility(View.GONE);
						mOrderlayout3.setVisibility(View.GONE);
						// Example: sg_total "1500" with SG_SHIP "60" makes SG_TOTAL "1560";
						// mOrder_Total shows the raw "1500" and mTotal the sum "1560".
						SG_TOTAL = String
								.valueOf(Integer.parseInt(SG_TOTAL)
										+ Integer.parseInt(SG_SHIP));

						mOrder_Total.setText(contentElement.getFirstChild()
								.getNodeValue());
						mTotal.setText(SG_TOTAL);

					}
					// This second notify shows the rebuilt rows; the first, before parsing,
					// emptied the list on screen.
					adapter.notifyDataSetChanged();
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			}
			/** 抓取信用卡購物車內容刷新順便抓取購物車總金額 **/
			else if (getClassName(msg).equals(GetCardOderEvent.class.getName())) {
				// Card cart reply: same steps as the plain one, but step 4 is hidden as well,
				// since only the card layout has it.
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				mContentList.clear();
				adapter.notifyDataSetChanged();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document dom = builder.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("message");
					if (items.getLength() > 0) {
						Element contentElement = (Element) items.item(0);
						mOrderMsgTextView.setText(contentElement
								.getFirstChild().getNodeValue());
						YoliBLog.e("messages: "
								+ contentElement.getFirstChild().getNodeValue());
						mOrderMsgTextView.setVisibility(View.VISIBLE);
						mOrderlayout1.setVisibility(View.GONE);
						mOrderlayout2.setVisibility(View.GONE);
						mOrderlayout3.setVisibility(View.GONE);
						mOrderlayout4.setVisibility(View.GONE);
					}

					NodeList items1 = root.getElementsByTagName("list");
					for (int i = 0; i < items1.getLength(); i++) {
						Element contentElement = (Element) items1.item(i);
						OrderObject contentObject = new OrderObject();
						contentObject.setData(contentElement.getChildNodes());
						mContentList.add(contentObject);
					}

					mCert_Count.setText("(" + items1.getLength() + ")");

					items1 = root.getElementsByTagName("sg_shipping");
					if (items1.getLength() > 0) {
						Element contentElement = (Element) items1.item(0);
						SG_SHIP = contentElement.getFirstChild().getNodeValue();
						mShipping.setText(contentElement.getFirstChild()
								.getNodeValue());
						
					}
					items1 = root.getElementsByTagName("sg_total");
					if (items1.getLength() > 0) {
						Element contentElement = (Element) items1.item(0);
						SG_TOTAL = contentElement.getFirstChild().getNodeValue();
						mOrderMsgTextView.setVisibility(View.GONE);
						mOrderlayout1.setVisibility(View.VISIBLE);
						mOrderlayout2.setVisibility(View.GONE);
						mOrderlayout3.setVisibility(View.GONE);
						mOrderlayout4.setVisibility(View.GONE);
						SG_TOTAL = String
								.valueOf(Integer.parseInt(SG_TOTAL)
										+ Integer.parseInt(SG_SHIP));
						mOrder_Total.setText(contentElement.getFirstChild()
								.getNodeValue());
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
			}
			/** 抓取個人資訊 **/
			else if (getClassName(msg).equals(
					GetOrderUserInfoEvent.class.getName())) {
				// Buyer-info reply: fills the form from the first get_shopcar_order_user_info
				// element, read through OrderDataObject. The element must be present, because
				// item(0) returns null when it is not.
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();

				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document dom = builder.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element root = dom.getDocumentElement();
					NodeList items = root
							.getElementsByTagName("get_shopcar_order_user_info");

					Element contentElement = (Element) items.item(0);
					OrderDataObject orderDataObject = new OrderDataObject();
					orderDataObject.setData(contentElement.getChildNodes());

					mCert_Name.setText(orderDataObject.name);
					mCert_Phone.setText(orderDataObject.tel);

					// Name and phone are always copied; email, address and memo are skipped when
					// the server sent the literal text "null", so those fields keep what they
					// held.
					if (!orderDataObject.email.equals("null")) {
						mCert_Email.setText(orderDataObject.email);
					}
					if (!orderDataObject.address.equals("null")) {
						mCert_Address.setText(orderDataObject.address);
					}
					if (!orderDataObject.memo.equals("null")) {
					mCert_Memo.setText(orderDataObject.memo);
					}

				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			}
			else if (getClassName(msg).equals(SendOrderEvent.class.getName())) {
				// The plain order was accepted: step 3 is shown and the other steps hidden.
				mOrderMsgTextView.setVisibility(View.GONE);
				mOrderlayout1.setVisibility(View.GONE);
				mOrderlayout2.setVisibility(View.GONE);
				mOrderlayout3.setVisibility(View.VISIBLE);
			}

			else if (getClassName(msg).equals(
                    AddCardOrderOverEvent.class.getName())) {
                // Reply to the card order submission: stores oid and OrderNo, then asks for the
                // payment details of that order.
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document dom = builder.parse(new InputSource(
                            new ByteArrayInputStream(((String) msg.obj)
                                    .getBytes("utf-8"))));
                    Element root = dom.getDocumentElement();
                    NodeList items = root.getElementsByTagName("oid");
                    if (items.getLength() > 0) {
                        Element contentElement = (Element) items.item(0);

                        YoliBLog.e("oid: "
                                + contentElement.getFirstChild().getNodeValue());
                        OID = contentElement.getFirstChild().getNodeValue();
                    }

                    items = root.getElementsByTagName("OrderNo");
                    if (items.getLength() > 0) {
                        Element contentElement = (Element) items.item(0);

                        YoliBLog.e("orderno: "
                                + contentElement.getFirstChild().getNodeValue());
                        ORDERNO = contentElement.getFirstChild().getNodeValue();
                    }

                    // GetShopcarCashInfoEvent is queued only when ORDERNO is non-empty; a reply
                    // without OrderNo leaves ORDERNO at its earlier value.
                    if (ORDERNO != null && !ORDERNO.equals("")) {

                        GetShopcarCashInfoEvent mCashInfoEvent = new GetShopcarCashInfoEvent(
                                mContext, Utility.getAID(), MOID, APID, ORDERNO);
                        mCashInfoEvent.setHandler(mHandler);
                        ConnectionService.getInstance().addAction(
                                mCashInfoEvent);
                    }

                    // The card holder field is prefilled with the buyer name typed in the form.
                    mCredit_Card_Name
                            .setText(mCert_Name.getText().toString());

                } catch (SAXException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (ParserConfigurationException e1) {
                    e1.printStackTrace();
                }
			}
			else if (getClassName(msg).equals(
					GetShopcarCashInfoEvent.class.getName())) {

                // Payment-details reply: each tag is copied into its field, and the layouts then
                // switch to step 3 whether or not parsing succeeded.
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document dom = builder.parse(new InputSource(
                            new ByteArrayInputStream(((String) msg.obj)
                                    .getBytes("utf-8"))));
                    Element root = dom.getDocumentElement();
                    NodeList items = root.getElementsByTagName("WebNo");
                    if (items.getLength() > 0) {
                        Element contentElement = (Element) items.item(0);

						// Each tag needs a text child; this check keeps an empty element from
						// throwing and leaves the field's old value in place.
						if (contentElement.getFirstChild() != null) {
							YoliBLog.e("WebNo: "
									+ contentElement.getFirstChild()
											.getNodeValue());
							WEBNO = contentElement.getFirstChild().getNodeValue();
						}
                    }

                    items = root.getElementsByTagName("OrderNo");
                    if (items.getLength() > 0) {
                        Element contentElement = (Element) items.item(0);

						if (contentElement.getFirstChild() != null) {
							YoliBLog.e("OrderNo: "
									+ contentElement.getFirstChild()
											.getNodeValue());
							ORDERNO = contentElement.getFirstChild()
									.getNodeValue();
						}
                    }

                    items = root.getElementsByTagName("ECPlatform");
                    if (items.getLength() > 0) {
                        Element contentElement = (Element) items.item(0);
						if (contentElement.getFirstChild() != null) {
							YoliBLog.e("ECPlatform: "
									+ contentElement.getFirstChild()
											.getNodeValue());
							ECPLATFORM = contentElement.getFirstChild()
									.getNodeValue();
						}
                    }

                    items = root.getElementsByTagName("PassCode");
                    if (items.getLength() > 0) {
                        Element contentElement = (Element) items.item(0);

						if (contentElement.getFirstChild() != null) {
							PASSCODE = contentElement.getFirstChild().getNodeValue();
						}
                    }

                    items = root.getElementsByTagName("Tranword");
                    if (items.getLength() > 0) {
                        Element contentElement = (Element) items.item(0);

						if (contentElement.getFirstChild() != null) {
							TRADE_PASSCODE = contentElement.getFirstChild()
									.getNodeValue();
						}
                    }

                    items = root.getElementsByTagName("TotalPrice");
                    if (items.getLength() > 0) {
                        Element contentElement = (Element) items.item(0);
						if (contentElement.getFirstChild() != null) {
							YoliBLog.e("totalprice: "
									+ contentElement.getFirstChild()
											.getNodeValue());
							// TotalPrice replaces SG_TOTAL, so the card trade charges the server's
							// total rather than the sum computed from the cart reply.
							SG_TOTAL = contentElement.getFirstChild().getNodeValue();

							mCredit_Total_Price.setText(SG_TOTAL);
						}
                    }

                    items = root.getElementsByTagName("OrderInfo");
                    if (items.getLength() > 0) {
                        try {
                            Element contentElement = (Element) items.item(0);
                            YoliBLog.e("OrderInfo: "
                                    + contentElement.getFirstChild()
                                            .getNodeValue());
                            ORDERINFO = contentElement.getFirstChild()
                                    .getNodeValue();

                            // OrderInfo of one character or less is replaced by the trade_content
                            // text, and so is any failure reading it, such as an element with no
                            // text node; e.g. "X" becomes trade_content.
                            if (ORDERINFO.length() <= 1) {
                                ORDERINFO = mContext.getResources().getString(
                                        R.string.trade_content);
                            }
                        } catch (Exception e) {
                            ORDERINFO = mContext.getResources().getString(
                                    R.string.trade_content);
                        }
                    }

                } catch (SAXException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (ParserConfigurationException e1) {
                    e1.printStackTrace();
                }

                // These layout changes sit outside the try, so they happen after a successful
                // parse and after a failed one.
                mOrderMsgTextView.setVisibility(View.GONE);
                mOrderlayout1.setVisibility(View.GONE);
                mOrderlayout2.setVisibility(View.GONE);
                mOrderlayout3.setVisibility(View.VISIBLE);
                mOrderlayout4.setVisibility(View.GONE);
			} else if (getClassName(msg).equals(
					GetShoppingCartInfoEvent.class.getName())) {
				// Reply of the sub-event queued with SendOrderEvent; its message text, taken with
				// getTextContent so nested text is included, goes into mCert_message.
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document dom = builder.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("message");
					YoliBLog.e("in: ");
					if (items.getLength() > 0) {
						Element contentElement = (Element) items.item(0);
						YoliBLog.e("message: "
								+ contentElement.getTextContent());

						mCert_message.setText(contentElement.getTextContent());
					}

				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			} else if (getClassName(msg).equals(
					CreditCardTradeEvent.class.getName())) {

				// Card trade result: shows step 4 and wipes the buyer form and the card fields
				// whether or not the payment succeeded, then dismisses the progress dialog opened
				// by the card-send click.
				mOrderMsgTextView.setVisibility(View.GONE);
				mOrderlayout1.setVisibility(View.GONE);
				mOrderlayout2.setVisibility(View.GONE);
				mOrderlayout3.setVisibility(View.GONE);
				mOrderlayout4.setVisibility(View.VISIBLE);

				mCert_Name.setText("");
				mCert_Phone.setText("");
				mCert_Email.setText("");
				mCert_Address.setText("");
				mCert_Memo.setText("");

				mCredit_Card_Name.setText("");
				mCredit_Card_Number.setText("");
				mCredit_Card_CVS.setText("");

				if (payDialog.isShowing()) {
					payDialog.dismiss();
				}

				// A what value of 10001 takes the success path, showing BuySafeNo from TradeObject
				// and SG_TOTAL as order number and price, with mCart_Message below.
				if (msg.what == 10001) {
					mCredit_Card_Trade_Status.setText(mContext.getResources()
							.getString(R.string.dialog_trade_success));
					mCredit_Card_Trade_Status.setTextColor(Color.BLACK);
					mCredit_Card_Success_Order
							.setText(TradeObject.getInstance().BuySafeNo);
					mCredit_Card_Success_Price.setText(SG_TOTAL);
					mTradeInfoLayout.setVisibility(View.VISIBLE);
					mCredit_Err_Msg.setVisibility(View.GONE);
					mCredit_Cert_Msg.setText(mCart_Message);

				} else {
					mCredit_Card_Trade_Status.setTextSize(20);

					// Failure shows the error line and hides the order details.
					mCredit_Err_Msg.setVisibility(View.VISIBLE);
					mTradeInfoLayout.setVisibility(View.GONE);

					// A reply object equal to ConnectionPostEvent.E402 gets the network-error text
					// and no alert.
					if (msg.obj.equals(ConnectionPostEvent.E402)) {
						mCredit_Card_Trade_Status.setText(mContext
								.getResources().getString(
										R.string.dialog_trade_faild));

						mCredit_Err_Msg.setText(mContext.getResources()
								.getString(
										R.string.dialog_trade_network_err));
					} else {
						String errMsg;
						// ErrorMessage is preferred; when it is empty, ResponseMSG is used
						// instead, both in the error line after the dialog_trade_err_msg prefix
						// and in an alert.
						if (TradeObject.getInstance().ErrorMessage.length() != 0) {
							errMsg = TradeObject.getInstance().ErrorMessage;
						} else {
							errMsg = TradeObject.getInstance().ResponseMSG;
						}

						mCredit_Card_Trade_Status.setText(mContext
								.getResources().getString(
										R.string.dialog_trade_faild));

						mCredit_Err_Msg
								.setText(mContext.getResources().getString(
										R.string.dialog_trade_err_msg) + errMsg);

						new android.app.AlertDialog.Builder(mContext)
								.setTitle(
										mContext.getResources().getString(
												R.string.dialog_trade_faild))
								.setMessage(errMsg)
								.setPositiveButton(
										mContext.getResources().getString(
												R.string.dialog_ok), null)
								.show();
					}

				}
				TradeObject.getInstance();
				// TradeObject is cleared after every result, so the next trade starts without the
				// last error or order number.
				TradeObject.clear();
			} else if (getClassName(msg).equals(
					GetCardOrderUserInfoEvent.class.getName())) {
				// Card buyer-info reply, read from get_shopcar2_order_user_info with the same
				// "null" rule as the plain one.
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();

				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document dom = builder.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element root = dom.getDocumentElement();
					NodeList items = root
							.getElementsByTagName("get_shopcar2_order_user_info");

					Element contentElement = (Element) items.item(0);
					OrderDataObject orderDataObject = new OrderDataObject();
					orderDataObject.setData(contentElement.getChildNodes());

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

				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
            } else if (getClassName(msg).equals(
                    GetOrderUserInfoEvent.class.getName())) {
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();

                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document dom = builder.parse(new InputSource(
                            new ByteArrayInputStream(((String) msg.obj)
                                    .getBytes("utf-8"))));
                    Element root = dom.getDocumentElement();
                    NodeList items = root
                            .getElementsByTagName("get_shopcar_order_user_info");

                    Element contentElement = (Element) items.item(0);
                    OrderDataObject orderDataObject = new OrderDataObject();
                    orderDataObject.setData(contentElement.getChildNodes());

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

	/**
	 * Returns true only while the drawer is open, so touches on this view are consumed then and
	 * left to default handling when it is closed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return isOpen;
	}

	/**
	 * List adapter over mContentList. Each row shows title and price, a quantity spinner and a
	 * delete button; both controls queue server events whose replies reach mHandler, which fetches
	 * the cart again and so rebuilds the rows.
	 */
	class OrderAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;

		public OrderAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Follows mContentList directly, which is why mHandler calls notifyDataSetChanged after
		 * each change to it.
		 */
		@Override
		public int getCount() {
			return mContentList.size();
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;

			// A recycled view is reused only when it is not a TextView; otherwise a fresh row is
			// inflated and its child views are cached in a ViewHolder stored as its tag.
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

			holder.title.setText(mOrderObject.title);
			holder.price.setText(mOrderObject.price);

			// Deleting asks for confirmation, titled with the item; only the positive button
			// queues a delete event carrying the item's oc_id.
			holder.del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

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
                                            // The delete event type follows Utility.isCashFlow(),
                                            // so its reply lands in the card or plain delete
                                            // branch of mHandler.
                                            if (Utility.isCashFlow()) {
                                                DelCardOrderEvent mDelOrderEvent = new DelCardOrderEvent(
                                                        mContext, Utility.getAID(),
                                                        mOrderObject.oc_id);
                                                mDelOrderEvent.setHandler(mHandler);
                                                ConnectionService.getInstance().addAction(
                                                        mDelOrderEvent);
                                            } else {
                                                DelOrderEvent mDelOrderEvent = new DelOrderEvent(
                                                        mContext, Utility.getAID(),
                                                        mOrderObject.oc_id);
                                                mDelOrderEvent.setHandler(mHandler);
                                                ConnectionService.getInstance().addAction(
                                                        mDelOrderEvent);
                                            }
										}
									}).show();
				}
			});
			// The spinner offers 1 to sg_count. Example: sg_count "5" gives "1" to "5", and
			// user_count "2" selects position 1. Both fields must be integer strings, and
			// user_count should lie between 1 and sg_count.
			int count = Integer.parseInt(mOrderObject.sg_count);
			final String[] data_count = new String[count];

			for (int i = 0; i < count; i++) {
				data_count[i] = String.valueOf(i + 1);
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					android.R.layout.simple_spinner_item, data_count);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			holder.count.setAdapter(adapter);

			holder.count.setSelection(Integer.parseInt(mOrderObject.user_count) - 1);
			holder.count.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						final int arg2, long arg3) {
                    YoliBLog.e("item selceted:" + arg2);
					// Positions are zero-based, so the chosen quantity is arg2+1. The comparison
					// skips a request when the reported quantity equals user_count, as when the
					// spinner reports the position set by setSelection; picking the third entry
					// with user_count "2" sends "3".
					if (!mOrderObject.user_count.equals(String.valueOf(arg2+1))) {
						// A quantity change is sent as an add event carrying the new count; its
						// reply reaches the AddOrderEvent or AddCardOrderEvent branch, which
						// fetches the cart again.
						if (Utility.getLoginSwitch()) {
							if (Utility.isTaiwan()) {
								Session session = Session.getActiveSession();
								if (session == Session.getActiveSession()) {
									// The /me reply's user id goes straight into the add event;
									// unlike the fetch paths, it does not update fb_id.
									Request request = Request.newMeRequest(
											session,
											new Request.GraphUserCallback() {
												@Override
												public void onCompleted(
														GraphUser user,
														Response response) {
													if (session == Session
															.getActiveSession()) {
														if (user != null) {
                                                            if (Utility.isCashFlow()) {
                                                                AddCardOrderEvent mAddCardOrderEvent = new AddCardOrderEvent(
                                                                        mContext,
                                                                        Utility.getAID(),
                                                                        Utility.getWMID(),
                                                                        user.getId(), APID,
                                                                        MOID, mOrderObject.cid,
                                                                        mOrderObject.cst_id,
                                                                        mOrderObject.sg_id,
                                                                        String.valueOf(arg2+1));
                                                                mAddCardOrderEvent.setHandler(mHandler);
                                                                ConnectionService.getInstance().addAction(
                                                                        mAddCardOrderEvent);
                                                            } else {
                                                                AddOrderEvent mAddOrderEvent = new AddOrderEvent(
                                                                        mContext, Utility.getAID(),
                                                                        Utility.getWMID(),
                                                                        user.getId(), APID, MOID,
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
												}
											});
									Request.executeBatchAsync(request);
								}
							} else {
                                // With a valid Weibo session the profile is fetched on a new
                                // thread and its id used for the add event; without one nothing is
                                // sent.
                                if (Weibo.getInstance().isSessionValid()) {
                                    new Thread() {

                                        public void run() {
                                            Weibo.getInstance().GetMyself((Activity) mContext,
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
                                                            // The Weibo id is kept local here and not stored in
                                                            // fb_id.
                                                            String userID = json.getString("id");

																if (Utility.isCashFlow()) {
                                                                AddCardOrderEvent mAddCardOrderEvent = new AddCardOrderEvent(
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
                                                                mAddCardOrderEvent
                                                                    .setHandler(mHandler);
                                                                ConnectionService
                                                                    .getInstance()
                                                                    .addAction(
                                                                        mAddCardOrderEvent);
																} else {
																AddOrderEvent mAddOrderEvent = new AddOrderEvent(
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
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                });
                                        }
                                    }.start();
                                }
							}
						} else {
                            // Without login the card event is used only when both
                            // Utility.isCashFlow() and Utility.isTaiwan() are true; any other case
                            // sends the plain AddOrderEvent.
                            if (Utility.isCashFlow() && Utility.isTaiwan()) {
                                AddCardOrderEvent mAddCardOrderEvent = new AddCardOrderEvent(
                                        mContext, Utility.getAID(),
                                        Utility.getWMID(), null, APID, MOID,
                                        mOrderObject.cid, mOrderObject.cst_id,
                                        mOrderObject.sg_id, String.valueOf(arg2+1));
                                mAddCardOrderEvent.setHandler(mHandler);
                                ConnectionService.getInstance().addAction(
                                        mAddCardOrderEvent);
                            } else {
                                AddOrderEvent mAddOrderEvent = new AddOrderEvent(
                                        mContext, Utility.getAID(),
                                        Utility.getWMID(), null, APID, MOID,
                                        mOrderObject.cid, mOrderObject.cst_id,
                                        mOrderObject.sg_id, String.valueOf(arg2 + 1));
                                mAddOrderEvent.setHandler(mHandler);
                                ConnectionService.getInstance().addAction(
                                        mAddOrderEvent);
                            }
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
	 * Handles every step button and the CVS image by view id; the step cases make one layout
	 * visible and hide the others.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Step one moves to step 2 and requests saved buyer info, card or plain by
		// Utility.isCashFlow(), passing fb_id, which is null without a login.
		case R.id.order_step_one_click:
			mOrderMsgTextView.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.VISIBLE);
			mOrderlayout3.setVisibility(View.GONE);

                if (Utility.isCashFlow()) {

                    GetCardOrderUserInfoEvent mGetOrderDataEvent = new GetCardOrderUserInfoEvent(
                            mContext, Utility.getAID(), CID, Utility.getWMID(),
                            fb_id);
                    mGetOrderDataEvent.setHandler(mHandler);
                    ConnectionService.getInstance().addAction(mGetOrderDataEvent);

                } else {

                    GetOrderUserInfoEvent mGetOrderDataEvent = new GetOrderUserInfoEvent(
                            mContext, Utility.getAID(), CID, Utility.getWMID(),
                            fb_id);
                    mGetOrderDataEvent.setHandler(mHandler);
                    ConnectionService.getInstance().addAction(mGetOrderDataEvent);

                }


			break;
		// Clears only the five buyer fields; the card fields are untouched.
		case R.id.mall_clear_data_button:

			mCert_Name.setText("");
			mCert_Phone.setText("");
			mCert_Email.setText("");
			mCert_Address.setText("");
			mCert_Memo.setText("");

			break;
		// Back from step 2 to the cart in step 1.
		case R.id.mall_step2_pre:
			mOrderMsgTextView.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.VISIBLE);
			mOrderlayout2.setVisibility(View.GONE);
			mOrderlayout3.setVisibility(View.GONE);
			break;
		// Finishing shows the order message, closes the drawer and sets the count label to "(0)"
		// without fetching the cart again.
		case R.id.mall_step3_ok:
			mOrderMsgTextView.setVisibility(View.VISIBLE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.GONE);
			mOrderlayout3.setVisibility(View.GONE);
			mSlidingDrawer.animateClose();
			mCert_Count.setText("(0)");
			break;
		// Sending the buyer form: the email field must contain an address Linkify recognises, and
		// name and phone must be non-empty. A passing submit asks for confirmation first. The form
		// values are captured as finals before the dialog, so the send uses what was typed at
		// click time.
		case R.id.mall_step2_ok:

			final String name = mCert_Name.getText().toString();
			final String phone = mCert_Phone.getText().toString();
			final String email = mCert_Email.getText().toString();
			final String address = mCert_Address.getText().toString();
			final String memo = mCert_Memo.getText().toString();

			Pattern p = Pattern.compile("[\\u4E00-\\u9FA5]+");
			Matcher m = p.matcher(name);

			// Linkify.addLinks is the email test: it returns true when it marks at least one email
			// address in the field's text. An empty or address-free email shows the
			// dialog_mail_err alert, and the check below then fails too, so nothing is sent.
			if (!Linkify.addLinks(mCert_Email.getText(), Linkify.EMAIL_ADDRESSES)) {
				String msg = "";
				if (!Linkify.addLinks(mCert_Email.getText(), Linkify.EMAIL_ADDRESSES)) {
					msg += mContext.getResources().getString(
							R.string.dialog_mail_err) + "\n";
				}

				new android.app.AlertDialog.Builder(mContext)
						.setMessage(msg)
						.setPositiveButton(
								mContext.getResources().getString(
										R.string.dialog_ok), null).show();
			}

			// When this fails only because of the email, the alert above is the only feedback; the
			// toasts below cover an empty name, or else an empty phone.
			if (name.length() > 0 && phone.length() > 0 && Linkify.addLinks(mCert_Email.getText(), Linkify.EMAIL_ADDRESSES)) {

				// Card mode confirms with dialog_check_msg and submits through
				// AddCardOrderOverEvent; plain mode confirms with dialog_send_msg and submits
				// through SendOrderEvent.
				if (Utility.isCashFlow()) {

					new AlertDialog.Builder(mContext)
							.setMessage(
									mContext.getResources().getString(
											R.string.dialog_check_msg))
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

											// SG_TOTAL here is the cart total including shipping
											// from the last cart reply.
											AddCardOrderOverEvent mCardOrderOverEvent = new AddCardOrderOverEvent(
													mContext, Utility.getAID(),
													Utility.getWMID(), CID, fb_id,
													name, phone, email, address,
													memo, SG_TOTAL);
											mCardOrderOverEvent
													.setHandler(mHandler);
											ConnectionService.getInstance()
													.addAction(
															mCardOrderOverEvent);

										}
									}).show();

				} else {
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
												DialogInterface dialog,
												int which) {

											// The cart-info request rides as a sub-event of the
											// order send; its reply arrives as a
											// GetShoppingCartInfoEvent message and fills
											// mCert_message.
											SendOrderEvent mSendOrderEvent = new SendOrderEvent(
													mContext, Utility.getAID(),
													Utility.getWMID(), fb_id,
													CID, name, phone, email,
													address, memo, SG_TOTAL);

											GetShoppingCartInfoEvent mCartMessageEvent = new GetShoppingCartInfoEvent(
													mContext, Utility.getAID(),
													CID, MOID, APID);

											mSendOrderEvent
													.addSubEvent(mCartMessageEvent);

											mSendOrderEvent
													.setHandler(mHandler);
											ConnectionService.getInstance()
													.addAction(mSendOrderEvent);

										}
									}).show();

				}

			} else {
				// Only the first empty field gets a toast and focus; name is checked before phone.
				if (name.length() == 0) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.empty_data), Toast.LENGTH_SHORT)
							.show();
					mCert_Name.requestFocus();
				} else if (phone.length() == 0) {

					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.empty_data), Toast.LENGTH_SHORT)
							.show();
					mCert_Phone.requestFocus();
				}
			}

			break;
		// Card step back: returns to step 2, the buyer fields.
		case R.id.mall_step3_pre:
			mOrderMsgTextView.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.VISIBLE);
			mOrderlayout3.setVisibility(View.GONE);
			break;
		// Card send: validates the holder name, number and CVS, shows one alert listing every
		// failed rule, and only when all pass shows the progress dialog and queues
		// CreditCardTradeEvent.
		case R.id.mall_step3_credit_card_send:

			final String mCC_name = mCredit_Card_Name.getText().toString();
			final String mCC_number = mCredit_Card_Number.getText().toString();
			final String mCC_cvs = mCredit_Card_CVS.getText().toString();

			Pattern p1 = Pattern.compile("[\\u4E00-\\u9FA5]+");
			Matcher m1 = p1.matcher(mCC_name);
			boolean isDone = true;

			// The holder name must consist entirely of characters from U+4E00 to U+9FA5, since
			// matches() tests the whole string; a name with a Latin letter or a space fails, and
			// so does an empty one. The number must be exactly 16 characters and the CVS exactly
			// 3; their content is not checked further.
			if (!m1.matches() || mCC_number.length() == 0
					|| mCC_number.length() != 16
                    || mCC_cvs.length() != 3) {
				String msg = "";
				isDone = false;
				if (!m1.matches() || mCC_name.length() == 0) {
					msg += mContext.getResources().getString(
							R.string.dialog_card_name_err)
							+ "\n";
				}

				if (mCC_number.length() == 0 || mCC_number.length() != 16) {
					msg += mContext.getResources().getString(
							R.string.dialog_card_number_err)
							+ "\n";
				}

				if (mCC_cvs.length() != 3) {
					msg += mContext.getResources().getString(
							R.string.dialog_cvc_err)
							+ "\n";
				}

                new android.app.AlertDialog.Builder(mContext)
							.setMessage(msg)
							.setPositiveButton(
									mContext.getResources().getString(
											R.string.dialog_ok), null).show();

			}

			if (isDone) {
				// The progress dialog is indeterminate and cancelable; it replaces the
				// constructor's placeholder so the trade branch in mHandler can dismiss it.
				payDialog = ProgressDialog.show(mContext, "", mContext
						.getResources().getString(R.string.trade_paying), true,
						true);

				// The card data go as one string: number, CVS, month, "/", year. A 16-digit
				// number, a 3-digit CVS, month "05" and year "15" give 16+3+5 = 24 characters
				// ending in "05/15". The other arguments come from the payment-details reply and
				// the buyer form.
				CreditCardTradeEvent mCardTradeEvent = new CreditCardTradeEvent(
						OID, WEBNO, mCC_name, mCert_Phone.getText().toString(),
						mCert_Email.getText().toString(), ORDERNO, ORDERINFO,
						ECPLATFORM, PASSCODE, mCC_number + mCC_cvs + CARD_MONTH + "/"
								+ CARD_YEAR, SG_TOTAL, TRADE_PASSCODE, mContext);
				mCardTradeEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mCardTradeEvent);
			}
			break;
		// Shows the cvc_img drawable in a dialog with one OK button.
		case R.id.view_shopping_cert_credit_card_cvs_img:
			ImageView img = new ImageView(mContext);
			img.setImageResource(R.drawable.cvc_img);
			new AlertDialog.Builder(mContext)
					.setView(img)
					.setPositiveButton(
							mContext.getResources().getString(R.string.dialog_ok),
							null).show();
			break;
		}
	}

	/**
	 * Measures a view that has no parent yet, so it has a size before the ListView adds it.
	 * Without layout params it assumes full width and wrapped height; the width spec comes from
	 * getChildMeasureSpec with a zero parent spec.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// Only a positive fixed height is measured exactly. MATCH_PARENT, WRAP_CONTENT and zero
		// are all non-positive, so they are measured unbounded and the view takes its content
		// height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec
					.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Row views cached by getView and stored as the row's tag.
	 */
	class ViewHolder {
		TextView title, price;
		Spinner count;
		Button del;
	}

	/**
	 * Both delegate to the inner drawer, so a host can ask whether it is open or close it with the
	 * animation.
	 */
	public boolean isOpened() {
		return mSlidingDrawer.isOpened();
	}

	public void close() {
		mSlidingDrawer.animateClose();
	}

	/**
	 * Reruns updateView with the stored activity on every session state change, so a completed
	 * login unlocks the drawer and fetches the cart; mActivity must have been set by an earlier
	 * updateView call.
	 */
	class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			updateView(mActivity);
		}
	}
}
