/*
 * Builds a home screen with a banner pager above a list of modules, both filled from server
 * replies. On construction it inflates the layout, puts the pager and its dot row into a list
 * header, and queues a ClientModuleEvent and a GetBackgroundEvent on ConnectionService with
 * mHandler as the reply handler. mHandler routes each reply by its event class, parses the XML
 * string in msg.obj, and then either fills moduleList and the banner views or opens another
 * screen. Tapping a row either starts an activity at once or queues another event. mHandler turns
 * that event's reply into a screen, dialog or share chooser, using fields stored at tap time such
 * as webIndex and the cart values.
 */
package tw.dorlenor.com.a259.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a259.AlbumActivity;
import tw.dorlenor.com.a259.Article3TypeListActivity;
import tw.dorlenor.com.a259.ArticleActivity;
import tw.dorlenor.com.a259.ArticleListActivity;
import tw.dorlenor.com.a259.BaiduMapViewActivity;
import tw.dorlenor.com.a259.BookingMainActivity;
import tw.dorlenor.com.a259.FormActivity;
import tw.dorlenor.com.a259.HospitalActivity;
import tw.dorlenor.com.a259.MapListActivity;
import tw.dorlenor.com.a259.MapViewActivity;
import tw.dorlenor.com.a259.MessageListActivity;
import tw.dorlenor.com.a259.NewShoppingCartActivity;
import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.RecoLinkActivity;
import tw.dorlenor.com.a259.ShoppingBranchCertActivity;
import tw.dorlenor.com.a259.ShoppingCardCartActivity;
import tw.dorlenor.com.a259.ShoppingCartActivity;
import tw.dorlenor.com.a259.WebViewActivity;
import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.ClientModuleEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetBackgroundEvent;
import tw.dorlenor.com.a259.connection.event.GetFaceBookEvent;
import tw.dorlenor.com.a259.connection.event.GetMapEvent;
import tw.dorlenor.com.a259.connection.event.GetShareEvent;
import tw.dorlenor.com.a259.connection.event.GetSwitchEvent;
import tw.dorlenor.com.a259.connection.event.GetTelEvent;
import tw.dorlenor.com.a259.connection.event.GetUrlEvent;
import tw.dorlenor.com.a259.connection.event.GetYoutubeEvent;
import tw.dorlenor.com.a259.object.BackgroundObject;
import tw.dorlenor.com.a259.object.MapObject;
import tw.dorlenor.com.a259.object.ModuleObject;
import tw.dorlenor.com.a259.pic.PicImageView;
import tw.dorlenor.com.a259.qrcode.CameraTestActivity;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;

/**
 * The view casts its Context to Activity for screen metrics, startActivity and transitions, so it
 * must be created with an Activity context or those casts throw ClassCastException.
 */
public class Type6MainView extends RelativeLayout {

	Context _context;
	/**
	 * aid is sent with the module, background and cart switch requests; pid is sent only with the
	 * background request.
	 */
	String aid, pid;
	/**
	 * Filled in reply order from each <list> element of the module reply; row positions and
	 * webIndex index straight into it.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	LockListView mModuleList;
	ModuleAdapter mAdapter;
	TextView text;
	private PicImageView mPic;
	private ImageView imageView;
	private ImageView[] imageViews;
	private LinearLayout viewPoints;
	private RelativeLayout group;
	private ViewPager mPager;// 页卡内容
	/**
	 * Holds each banner twice in the same order, so its size is even and half its size is the
	 * number of banners and dots.
	 */
	private List<PicImageView> mListViews = new ArrayList<PicImageView>();
	private MyPagerAdapter mPagerAdapter;
	boolean isPageTouch = false;
	/**
	 * Set when a cart row is tapped and read later by the GetSwitchEvent branch of mHandler, so
	 * they carry the tapped row's values across the request; a later tap overwrites them.
	 */
	String cart_apid = "", cart_moid = "", cart_title = "";
	String card_cart_apid = "", card_cart_moid = "", card_cart_title = "";
	String paypal_cart_apid = "", paypal_cart_moid = "", paypal_cart_title = "";

	/**
	 * Copied from the tapped PayPal cart row; cart_show_branch picks the screen opened when
	 * msg.arg1 is 3, where "1" and "0" each open one screen and any other value opens none.
	 */
	String cart_show_branch = "0", cart_branch_id = "", cart_show_cid = "";
	/**
	 * mName and mSwitch hold the last name and switch values read from a GetSwitchEvent reply; a
	 * reply without those elements keeps the previous value, and mSwitch starts empty so it counts
	 * as off.
	 */
	String mName = "";
	String mSwitch = "";
	/**
	 * Position of the last tapped URL, Facebook or YouTube row; the URL and Facebook replies read
	 * moduleList.get(webIndex).title for the web view title.
	 */
	int webIndex = 0;

	/**
	 * aid and pid are assigned before init because init sends them in its first two requests.
	 */
	public Type6MainView(Context context, String aid, String pid) {
		super(context);
		this._context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}

	public Type6MainView(Context context, AttributeSet attrs, String aid,
			String pid) {
		super(context, attrs);
		this._context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}

	/**
	 * The layout must be inflated before findViewById, and the header must be added before the
	 * adapter is set. The pager gets no adapter here; it gets one when the background reply
	 * arrives.
	 */
	private void init(Context context) {
		_context = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type6_main, this, true);

		mModuleList = (LockListView) findViewById(R.id.module_list);

		mAdapter = new ModuleAdapter(_context);

		viewPoints = new LinearLayout(_context);

		// Both requests are handed to ConnectionService and report back to mHandler; the list and
		// the banners stay empty until their replies are handled.
		ClientModuleEvent mModule = new ClientModuleEvent(_context, aid);
		mModule.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mModule);

		GetBackgroundEvent bgEvent = new GetBackgroundEvent(_context, aid, pid);
		bgEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(bgEvent);

		// Inflated with mModuleList as parent but not attached, so the header gets list layout
		// params and is attached later by addHeaderView.
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.view_type6_index_list_header, mModuleList, false);

		mPager = (ViewPager) view.findViewById(R.id.list_header);

		// 设置Page视图大小 根据屏幕宽度*3/4
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) _context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Integer division happens before the multiply: a width of 1080 gives 1080/4*3 = 810, and
		// 1082 gives 270*3 = 810 as well.
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				dm.widthPixels, dm.widthPixels / 4 * 3);
		mPager.setLayoutParams(params);

		// Centres the dot row horizontally and aligns it to the bottom of the header.
		android.widget.RelativeLayout.LayoutParams paramsDot = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsDot.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		paramsDot.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		view.addView(viewPoints, paramsDot);
		// addHeaderView comes before setAdapter because older Android versions throw
		// IllegalStateException when a header is added to a ListView that already has an adapter.
		mModuleList.addHeaderView(view);
		mModuleList.setAdapter(mAdapter);

		// Keeps the dot row in step with the page the user lands on.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				for (int i = 0; i < imageViews.length; i++) {
					// The page index is reduced the same way as in instantiateItem. For example,
					// with 4 pictures page 6 lights dot 2. imageViews is half as long as
					// mListViews, which holds each picture twice.
					imageViews[arg0 % (mListViews.size()/2)]
							.setBackgroundResource(R.drawable.type5_dot_now);
					// The current dot is set on every pass and each other dot is reset, so after
					// the loop exactly one dot shows type5_dot_now.
					if (arg0 % (mListViews.size()/2) != i) {
						imageViews[i].setBackgroundResource(R.drawable.type5_dot);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

		// Locks the list while a finger is down or moving on the pager and unlocks it on lift or
		// cancel; each touch is also logged with the view's class.
		mPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				YoliBLog.e("view class :" + v.getClass().toString());
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					mModuleList.setLock(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mModuleList.setLock(false);
					break;
				}
				// Returning false leaves the event unconsumed, so the ViewPager still handles the
				// swipe itself.
				return false;
			}
		});
	}

	/**
	 * Caches the icon and title views of a row in its tag so a recycled row skips findViewById.
	 */
	class ViewHolder {
		PicImageView img;
		TextView content;
	}

	/**
	 * Shows one row per moduleList entry and turns a row tap into the action chosen by the entry's
	 * moid.
	 */
	class ModuleAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;

		public ModuleAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count follows moduleList, which grows only in the module reply branch of
			// mHandler.
			return moduleList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from moduleList by position, so getItem and getItemId return
			// no real data.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Only a non-null recycled view that is not a TextView is reused and expected to carry
			// a ViewHolder tag; anything else gets a freshly inflated row.
			if (convertView == null || convertView instanceof TextView) {

				convertView = mInflater.inflate(
						R.layout.view_type6_index_list_item, null);

				holder = new ViewHolder();

				holder.img = (PicImageView) convertView
						.findViewById(R.id.item_module_icon);

				holder.content = (TextView) convertView
						.findViewById(R.id.item_module_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Title and icon are set on every bind, because a recycled row still shows the values
			// of the position it last held.
			holder.content.setText(moduleList.get(pos).title);

			if (moduleList.get(pos).icon != null
					&& !moduleList.get(pos).icon.equals("")) {
				holder.img.setPic(moduleList.get(pos).icon);
			} else {
				// Rows with no icon clear the image a reused row may still show.
				holder.img.setImageByBitmap(null);
			}

			// A new listener is set on every bind and captures this call's pos, so a recycled row
			// acts for the position it now shows.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// moid is parsed on each tap; a value that is not a decimal integer throws
					// NumberFormatException, and numbers with no case below, such as 3 or 6, do
					// nothing.
					switch (Integer.parseInt(moduleList.get(pos).moid)) {
					case 1: // 文章頁

						Intent mIntent1 = new Intent(_context,
								ArticleActivity.class);
						// Intents carry Utility.getAID(), while the requests built in init and for
						// the cart rows use the aid field given to the constructor.
						mIntent1.putExtra("aid", Utility.getAID());
						mIntent1.putExtra("moid", moduleList.get(pos).moid);
						mIntent1.putExtra("apid", moduleList.get(pos).apid);
						mIntent1.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent1);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 2: // 文章列表頁

						Intent mIntent2 = new Intent(_context,
								ArticleListActivity.class);
						mIntent2.putExtra("aid", Utility.getAID());
						mIntent2.putExtra("moid", moduleList.get(pos).moid);
						mIntent2.putExtra("apid", moduleList.get(pos).apid);
						mIntent2.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent2);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 4: // 相簿

						Intent mIntent3 = new Intent(_context,
								AlbumActivity.class);
						mIntent3.putExtra("aid", Utility.getAID());
						mIntent3.putExtra("moid", moduleList.get(pos).moid);
						mIntent3.putExtra("apid", moduleList.get(pos).apid);
						mIntent3.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent3);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 5: // 網頁連結

						// URL, Facebook and YouTube rows open nothing yet; the reply to their
						// request carries the link, and mHandler opens it.
						GetUrlEvent urlEvent = new GetUrlEvent(_context, Utility
								.getAID(), moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						urlEvent.setHandler(mHandler);
						ConnectionService
								.getInstance().addAction(urlEvent);
						// Stored so the reply can look up this row's title; the reply reads
						// whichever row was tapped last.
						webIndex = pos;
						break;
					case 7: // 店面導覽

						Intent mIntent7 = new Intent(_context,
								MapListActivity.class);
						mIntent7.putExtra("aid", Utility.getAID());
						mIntent7.putExtra("moid", moduleList.get(pos).moid);
						mIntent7.putExtra("apid", moduleList.get(pos).apid);
						mIntent7.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent7);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 8: // 留言板

						Intent mIntent8 = new Intent(_context,
								MessageListActivity.class);
						mIntent8.putExtra("aid", Utility.getAID());
						mIntent8.putExtra("moid", moduleList.get(pos).moid);
						mIntent8.putExtra("apid", moduleList.get(pos).apid);
						mIntent8.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent8);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 9: // Facebook

						GetFaceBookEvent fbEvent = new GetFaceBookEvent(
								_context, Utility.getAID(),
								moduleList.get(pos).moid, moduleList.get(pos).apid);
						fbEvent.setHandler(mHandler);
						ConnectionService
								.getInstance().addAction(fbEvent);
						webIndex = pos;
						break;
					case 10: // Youtube

						GetYoutubeEvent youtubeEvent = new GetYoutubeEvent(
								_context, Utility.getAID(),
								moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						youtubeEvent.setHandler(mHandler);
						ConnectionService
								.getInstance().addAction(youtubeEvent);
						webIndex = pos;
						break;
					case 11: // 商家資訊

						Intent mIntent11 = new Intent(_context,
								RecoLinkActivity.class);
						mIntent11.putExtra("aid", Utility.getAID());
						mIntent11.putExtra("moid", moduleList.get(pos).moid);
						mIntent11.putExtra("apid", moduleList.get(pos).apid);
						mIntent11.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent11);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 12: // 訂單表單

						Intent mIntent12 = new Intent(_context,
								FormActivity.class);
						mIntent12.putExtra("aid", Utility.getAID());
						mIntent12.putExtra("moid", moduleList.get(pos).moid);
						mIntent12.putExtra("apid", moduleList.get(pos).apid);
						mIntent12.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent12);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 13: // 撥打電話

						// The handler for the tel reply asks before dialling, and its dialog shows
						// only the number, so webIndex is not set here.
						GetTelEvent telEvent = new GetTelEvent(
								_context, Utility.getAID(),
								moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						telEvent.setHandler(mHandler);
						ConnectionService
								.getInstance().addAction(telEvent);

						break;
					case 14: // 線上購物車

						// The cart values are stored before the request is queued because the
						// reply handler reads these fields, not the row.
						cart_apid = moduleList.get(pos).apid;
						cart_moid = moduleList.get(pos).moid;
						cart_title = moduleList.get(pos).title;

						// The last argument is 1 here, 2 for the card cart and 3 for the PayPal
						// cart; the GetSwitchEvent branch of mHandler opens a cart screen for
						// msg.arg1 values 1, 2 and 3.
						GetSwitchEvent mLoginEvent = new GetSwitchEvent(
								_context, aid, cart_moid, cart_apid, "3", 1);
						mLoginEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mLoginEvent);

						break;
					case 15: // 三種內容文章列表

						Intent mIntent15 = new Intent(_context,
								Article3TypeListActivity.class);
						mIntent15.putExtra("aid", Utility.getAID());
						mIntent15.putExtra("moid", moduleList.get(pos).moid);
						mIntent15.putExtra("apid", moduleList.get(pos).apid);
						mIntent15.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent15);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 16: // 預約訂位

						Intent mIntent16 = new Intent(_context,
								BookingMainActivity.class);
						mIntent16.putExtra("aid", Utility.getAID());
						mIntent16.putExtra("moid", moduleList.get(pos).moid);
						mIntent16.putExtra("apid", moduleList.get(pos).apid);
						mIntent16.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent16);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 17: // 地圖連結

						// The first <list> entry of the map reply gives the coordinates, and
						// mHandler picks the map screen.
						GetMapEvent mMapEvent = new GetMapEvent(
								_context, Utility.getAID(),
								moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						mMapEvent.setHandler(mHandler);
						ConnectionService
								.getInstance().addAction(mMapEvent);
						break;
					case 18: // 社交軟體分享

						// The share reply supplies the text for a system share chooser.
						GetShareEvent mShareEvent = new GetShareEvent(
								_context, Utility.getAID(),
								moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						mShareEvent.setHandler(mHandler);
						ConnectionService
								.getInstance().addAction(mShareEvent);
						break;

					case 19: // 醫院

						Intent mIntent19 = new Intent(_context,
								HospitalActivity.class);
						mIntent19.putExtra("aid", Utility.getAID());
						mIntent19.putExtra("moid", moduleList.get(pos).moid);
						mIntent19.putExtra("apid", moduleList.get(pos).apid);
						mIntent19.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent19);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 20: // 線上刷卡購物車

						card_cart_apid = moduleList.get(pos).apid;
						card_cart_moid = moduleList.get(pos).moid;
						card_cart_title = moduleList.get(pos).title;

						GetSwitchEvent mSwitchEvent = new GetSwitchEvent(
								_context, aid, card_cart_moid, card_cart_apid,
								"3", 2);
						mSwitchEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(
								mSwitchEvent);

						break;
					case 21: // QRCODE 掃描頁

						// The QR screen gets only the title, with no aid, moid or apid extras.
						Intent mIntent21 = new Intent(_context,
								CameraTestActivity.class);
						mIntent21.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent21);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 22: // 線上paypal購物車

						// Besides the cart ids, this case stores the row's branch flag, branch id
						// and cid, which decide which screen opens and what extras it gets.
						paypal_cart_apid = moduleList.get(pos).apid;
						paypal_cart_moid = moduleList.get(pos).moid;
						paypal_cart_title = moduleList.get(pos).title;
						cart_show_branch = moduleList.get(pos).shopcar3_show_store;
						cart_branch_id = moduleList.get(pos).shopcar3_cps_id;
						cart_show_cid = moduleList.get(pos).cid;
						GetSwitchEvent mLogin = new GetSwitchEvent(_context,
								aid, paypal_cart_moid, paypal_cart_apid, "3", 3);
						mLogin.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mLogin);

						break;
					}

				}
			});

			return convertView;
		}

	}

	// ViewPager
	private class MyPagerAdapter extends PagerAdapter {

		public int getCount() {
			// With more than one picture the count is Integer.MAX_VALUE so the pager seems to loop
			// without end, and every position is mapped back to a real view by modulo. With one
			// picture the count is 1, and with none it is 0.
			return mListViews.size() > 2 ? Integer.MAX_VALUE : mListViews.size()/2;// 设置成最大Integer值，滑动ViewPage不会出问题
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so a page matches only its
			// own view.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			if (position >= mListViews.size()) {
				int curIndex = position % mListViews.size();
				position = curIndex;
			}

			if (position < 0) {
				int curIndex = -position;
			}

		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Position is reduced modulo mListViews.size(): with 3 banners the list holds 6 views,
			// and page 10 maps to view 4, the copy of banner 1. addView throws
			// IllegalStateException for a view that already has a parent; the catch swallows it
			// and the view is still returned.
			try {
				((ViewPager) container).addView(
						mListViews.get(position % mListViews.size()), 0);
			} catch (Exception e) {

			}
			return mListViews.get(position % mListViews.size());
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	};

	/**
	 * Every branch acts only when msg.what is 10001 and reads msg.obj as the XML reply string;
	 * other values of msg.what are ignored.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {

			// Replies are routed by the class name of the event that produced them, as returned by
			// getClassName.
			if (getClassName(msg).equals(ClientModuleEvent.class.getName())) {

				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						// Each <list> element becomes one ModuleObject appended to moduleList; the
						// list is not cleared first, so a second reply adds its rows after the
						// existing ones.
						NodeList nodes = root.getElementsByTagName("list");
						for (int i = 0; i < nodes.getLength(); i++) {

							Element newsElement = (Element) nodes.item(i);
							ModuleObject mNewsObject = new ModuleObject();

							mNewsObject.setModuleData(newsElement
									.getChildNodes());
							moduleList.add(mNewsObject);

						}

						// Refreshes the rows only after the whole reply is added; a parse error is
						// thrown before the loop, so this step is skipped and the list stays as it
						// was.
						mAdapter.notifyDataSetChanged();

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						// UnsupportedEncodingException from getBytes is a kind of IOException, so
						// this catch covers it too.
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}

			} else if (getClassName(msg).equals(GetUrlEvent.class.getName())) {

				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						// The first child of the first <link> element gives the URL; a missing
						// element, an element with no child, or an empty value opens nothing.
						Element linkElement = (Element) root
								.getElementsByTagName("link").item(0);
						String url = (linkElement != null && linkElement.getFirstChild() != null)
								? linkElement.getFirstChild().getNodeValue() : null;

						if (url != null && !url.equals("")) {

							Intent it = new Intent(_context,
									WebViewActivity.class);
							it.putExtra("url", url);
							// The title comes from the row recorded in webIndex when it was
							// tapped.
							it.putExtra("title", moduleList.get(webIndex).title);
							((Activity) _context).startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);

						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			} else if (getClassName(msg)
					.equals(GetFaceBookEvent.class.getName())) {

				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						// Same lookup as the URL reply but on <fb_link>; the link opens in
						// WebViewActivity with the tapped row's title.
						Element linkElement = (Element) root
								.getElementsByTagName("fb_link").item(0);
						String url = (linkElement != null && linkElement.getFirstChild() != null)
								? linkElement.getFirstChild().getNodeValue() : null;

						if (url != null && !url.equals("")) {

							Intent it = new Intent(_context,
									WebViewActivity.class);
							it.putExtra("url", url);
							it.putExtra("title", moduleList.get(webIndex).title);
							((Activity) _context).startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);

						}

					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			} else if (getClassName(msg).equals(GetYoutubeEvent.class.getName())) {

				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						Element linkElement = (Element) root
								.getElementsByTagName("youtube_link").item(0);
						String url = (linkElement != null && linkElement.getFirstChild() != null)
								? linkElement.getFirstChild().getNodeValue() : null;

						if (url != null && !url.equals("")) {

							// The YouTube link is opened with an ACTION_VIEW intent, so any app
							// that handles the URL can take it, and no title is passed.
							Intent intent = new Intent("android.intent.action.VIEW",
									Uri.parse(url));
							_context.startActivity(intent);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else if (getClassName(msg).equals(GetTelEvent.class.getName())) {

				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						Element linkElement = (Element) root
								.getElementsByTagName("tel").item(0);
						// getTextContent returns the text of the element and all its descendants.
						String tel = linkElement.getTextContent();
						// An empty number returns early and shows no dialog.
						if (tel.equals(""))
							return;
						String sCall = String.format(
								getResources().getString(
										R.string.dialog_tel_call), tel);
						// The formatted message shows the number; only the positive button dials,
						// and cancel just closes the dialog.
						new AlertDialog.Builder(_context)
								.setMessage(sCall)
								.setNegativeButton(
										getResources().getString(
												R.string.dialog_cancel), null)
								.setPositiveButton(
										getResources().getString(
												R.string.dialog_ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// ACTION_CALL places the call at once instead of
												// opening the dialer, which Android allows only with
												// the CALL_PHONE permission.
												Intent dialIntent = new Intent();
												dialIntent
														.setAction(Intent.ACTION_CALL);
												dialIntent.setData(Uri
														.parse("tel:" + tel));
												_context.startActivity(dialIntent);
												((Activity) _context)
														.overridePendingTransition(
																R.anim.push_left_in,
																R.anim.push_left_out);
											}
										}).show();

					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else if (getClassName(msg).equals(
					GetBackgroundEvent.class.getName())) {

				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						NodeList nodes = root.getElementsByTagName("list");
						// banners are created twice so the endless pager can wrap around
						for (int i = 0; i < nodes.getLength()*2; i++) {

							// For 3 <list> elements i runs from 0 to 5 and reads items 0, 1, 2, 0,
							// 1, 2, so the second half repeats the first in the same order.
							Element newsElement = (Element) nodes.item(i % nodes.getLength());
							final BackgroundObject mBGObject = new BackgroundObject();

							mBGObject.setBackgroundData(newsElement
									.getChildNodes());

							// Each copy gets its own view because one view can sit in only one
							// parent; the mPic field ends up holding the last one.
							mPic = new PicImageView(_context);
							mPic.setPic(mBGObject.file);

							ImageView img = (ImageView) mPic
									.findViewById(R.id.pic_imageView);
							// FIT_XY stretches the picture to fill the image view, ignoring its
							// aspect ratio.
							img.setScaleType(ImageView.ScaleType.FIT_XY);

							mPic.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									// mBGObject is final per copy, so each banner opens its own
									// link; a null or empty link makes the tap do nothing.
									if (mBGObject.link != null
											&& !mBGObject.link.equals("")) {

										Intent intent = new Intent(
												"android.intent.action.VIEW",
												Uri.parse(mBGObject.link));
										_context.startActivity(intent);
										((Activity) _context)
												.overridePendingTransition(
														R.anim.push_left_in,
														R.anim.push_left_out);

									}
								}
							});

							// Views are appended, so a second background reply adds its banners
							// after the existing ones.
							mListViews.add(mPic);

						}

						// The adapter's count depends on mListViews.size(), so it is set only
						// after all views are added: one banner gives 1 page, and two or more give
						// Integer.MAX_VALUE.
						mPagerAdapter = new MyPagerAdapter();

						mPager.setAdapter(mPagerAdapter);

						// One dot per banner, which is half the view count, with dot 0 marked
						// current to match page 0.
						imageViews = new ImageView[mListViews.size()/2];
						for (int i = 0; i < mListViews.size()/2; i++) {
							imageView = new ImageView(_context);
							imageView.setLayoutParams(new LayoutParams(20, 20));
							imageViews[i] = imageView;
							if (i == 0) {
								imageViews[i]
										.setBackgroundResource(R.drawable.type5_dot_now);
							} else {
								imageViews[i]
										.setBackgroundResource(R.drawable.type5_dot);
							}

							// Each dot is added with wrap-content size and a 10-pixel margin on
							// each side; dots from an earlier reply stay in viewPoints.
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							layoutParams.setMargins(10, 0, 10, 0);
							viewPoints.addView(imageViews[i], layoutParams);
						}

						// Once the dots exist, the pager gets a fresh adapter; setAdapter replaces
						// the one set above.
						mPagerAdapter = new MyPagerAdapter();

						mPager.setAdapter(mPagerAdapter);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else if (getClassName(msg).equals(GetMapEvent.class.getName())) {

				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						NodeList nodes = root.getElementsByTagName("list");

						// Only the first <list> entry is used; the MapObject fields lat, lng,
						// title, icon and memo become the extras.
						Element newsElement = (Element) nodes.item(0);
						MapObject mMapObject = new MapObject();

						mMapObject.setMapContentData(newsElement
								.getChildNodes());

						// Utility.isTaiwan chooses MapViewActivity, otherwise
						// BaiduMapViewActivity; both get the same five extras.
						if (Utility.isTaiwan()) {
							Intent mIntent1 = new Intent(_context,
									MapViewActivity.class);
							mIntent1.putExtra("lat", mMapObject.lat);
							mIntent1.putExtra("lng", mMapObject.lng);
							mIntent1.putExtra("title", mMapObject.title);
							mIntent1.putExtra("img", mMapObject.icon);
							mIntent1.putExtra("content", mMapObject.memo);
							_context.startActivity(mIntent1);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						} else {
							Intent mIntent1 = new Intent(_context,
									BaiduMapViewActivity.class);
							mIntent1.putExtra("lat", mMapObject.lat);
							mIntent1.putExtra("lng", mMapObject.lng);
							mIntent1.putExtra("title", mMapObject.title);
							mIntent1.putExtra("img", mMapObject.icon);
							mIntent1.putExtra("content", mMapObject.memo);
							_context.startActivity(mIntent1);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}

			} else if (getClassName(msg).equals(GetShareEvent.class.getName())) {

				if (msg.what == 10001) {

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {

						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						Element cidElement = (Element) root
								.getElementsByTagName("cid").item(0);
						String cid = cidElement.getFirstChild().getNodeValue();

						// The shared text is the first child value of the first <share> element.
						Element shareElement = (Element) root
								.getElementsByTagName("share").item(0);
						String share = shareElement.getFirstChild()
								.getNodeValue();

						// Sends the text as text/plain through a chooser titled with the hosting
						// activity's title, with the fixed subject string as EXTRA_SUBJECT.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
						intent.putExtra(Intent.EXTRA_TEXT, share);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						((Activity) _context)
								.startActivity(Intent.createChooser(intent,
										((Activity) _context).getTitle()));

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}

			} else if (getClassName(msg)
					.equals(GetSwitchEvent.class.getName())) {

				if (msg.what == 10001) {

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						// name and switch are both optional; each is read only when present,
						// otherwise the field keeps its earlier value.
						if (root.getElementsByTagName("name").item(0) != null) {
							Element nameElement = (Element) root
									.getElementsByTagName("name").item(0);
							mName = nameElement.getFirstChild().getNodeValue();
						}

						if (root.getElementsByTagName("switch").item(0) != null) {
							Element switchElement = (Element) root
									.getElementsByTagName("switch").item(0);
							mSwitch = switchElement.getFirstChild()
									.getNodeValue();
						}

						// Only the exact value "1" turns the login switch on; anything else,
						// including an empty string, turns it off.
						if (mSwitch.equals("1")) {
							Utility.setLoginSwitch(true);
						} else {
							Utility.setLoginSwitch(false);
						}

						// msg.arg1 selects the cart: 1 opens ShoppingCartActivity from the cart_
						// fields, 2 opens ShoppingCardCartActivity from the card_cart_ fields, 3
						// uses the paypal_cart_ fields, and any other value opens nothing.
						switch (msg.arg1) {
						case 1:

							Intent mIntent14 = new Intent(_context,
									ShoppingCartActivity.class);
							mIntent14.putExtra("aid", Utility.getAID());
							mIntent14.putExtra("moid", cart_moid);
							mIntent14.putExtra("apid", cart_apid);
							mIntent14.putExtra("title", cart_title);
							// The plain cart and the PayPal cart set the cash-flow flag to false;
							// only case 2 sets it true.
							Utility.setIsCashFlow(false);
							_context.startActivity(mIntent14);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);

							break;
						case 2:
							Intent mIntent20 = new Intent(_context,
									ShoppingCardCartActivity.class);
							mIntent20.putExtra("aid", Utility.getAID());
							mIntent20.putExtra("moid", card_cart_moid);
							mIntent20.putExtra("apid", card_cart_apid);
							mIntent20.putExtra("title", card_cart_title);
							Utility.setIsCashFlow(true);
							_context.startActivity(mIntent20);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 3:

							Intent mIntent22 = null;
							// Branch flag "1" opens NewShoppingCartActivity with cid; "0" opens
							// ShoppingBranchCertActivity with cps_id as well as cid.
							if (cart_show_branch.equals("1")) {
								mIntent22 = new Intent(_context,
										NewShoppingCartActivity.class);
								mIntent22.putExtra("aid", Utility.getAID());
								mIntent22.putExtra("moid", paypal_cart_moid);
								mIntent22.putExtra("apid", paypal_cart_apid);
								mIntent22.putExtra("title", paypal_cart_title);
								mIntent22.putExtra("cid", cart_show_cid);

							} else if (cart_show_branch.equals("0")) {
								mIntent22 = new Intent(_context,
										ShoppingBranchCertActivity.class);
								mIntent22.putExtra("aid", Utility.getAID());
								mIntent22.putExtra("moid", paypal_cart_moid);
								mIntent22.putExtra("apid", paypal_cart_apid);
								mIntent22.putExtra("title", paypal_cart_title);
								mIntent22.putExtra("cps_id", cart_branch_id);
								mIntent22.putExtra("cid", cart_show_cid);
							}
							Utility.setIsCashFlow(false);
							// With any other flag mIntent22 stays null and no screen starts, but
							// the transition call below still runs.
							if (mIntent22 != null)
								_context.startActivity(mIntent22);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;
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
		}
	};

}
