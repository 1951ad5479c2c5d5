/*
 * Builds a home screen that shows the app's modules in a two-column list and routes each tap to a
 * screen or to a server request. During construction it queues a background request and a
 * module-list request on the shared ConnectionService, and mHandler receives both replies. The
 * module reply fills moduleList and refreshes ModuleAdapter. A tap either starts an activity
 * directly or queues another event; mHandler parses that event's XML reply to open a web page,
 * video, dialler, map, share chooser or shopping cart. Taps and replies share state through
 * webIndex and the cart fields, which a tap sets before its reply arrives.
 */
package tw.dorlenor.com.a259.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import tw.dorlenor.com.a259.object.MapObject;
import tw.dorlenor.com.a259.object.ModuleObject;
import tw.dorlenor.com.a259.pic.ImageLoader;
import tw.dorlenor.com.a259.pic.LoadCallback;
import tw.dorlenor.com.a259.pic.PicImageView;
import tw.dorlenor.com.a259.qrcode.CameraTestActivity;
import tw.dorlenor.com.a259.tool.Utility;

/**
 * Acts as the root of the inflated layout, because init attaches view_type4_main to this
 * RelativeLayout; both image loads replace this view's own background.
 */
public class Type4MainView extends RelativeLayout {

	/**
	 * Used for every Intent, request event and dialog, and cast to Activity for each launch and
	 * transition, so the view must be built with an Activity context.
	 */
	Context _context;

	/**
	 * aid and pid go to the background request. aid also goes to the module list request and to
	 * the cart GetSwitchEvent requests; most other taps pass Utility.getAID() instead.
	 */
	String aid, pid;

	/**
	 * Holds the modules in server order; row r of the list shows entries 2r and 2r+1. Only the
	 * ClientModuleEvent reply appends to it, and nothing here clears it.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	ModuleAdapter mAdapter;

	ListView mModuleList;

	TextView text;

	/**
	 * Set by a moid 14 tap and read by case 1 of the msg.arg1 switch in the GetSwitchEvent reply.
	 * A later tap on another such module overwrites them before an earlier reply is handled.
	 */
	String cart_apid = "";
	String cart_moid = "";
	String cart_title = "";
	
	/**
	 * Same pattern for moid 20; case 2 of the msg.arg1 switch reads these.
	 */
	String card_cart_apid = "";
	String card_cart_moid = "";
	String card_cart_title = "";
	
	/**
	 * Same pattern for moid 22; case 3 of the msg.arg1 switch reads these together with the three
	 * fields below.
	 */
	String paypal_cart_apid = "";
	String paypal_cart_moid = "";
	String paypal_cart_title = "";

	/**
	 * Copied from shopcar3_show_store on a moid 22 tap. "1" picks NewShoppingCartActivity and "0",
	 * the default, picks ShoppingBranchCertActivity; any other value opens no cart.
	 */
	String cart_show_branch = "0";
	String cart_branch_id = "";
	String cart_show_cid = "";
	/**
	 * Last name value seen in a GetSwitchEvent reply; it keeps its old value when a reply has no
	 * name element.
	 */
	String mName = "";

	/**
	 * Last switch value from a GetSwitchEvent reply. Only "1" turns the login switch on, and, like
	 * mName, it survives replies that omit the element.
	 */
	String mSwitch = "";
	
	/**
	 * Index into moduleList of the last tapped module of moid 5, 9 or 10. The URL and Facebook
	 * replies take their page title from it, so if two such requests are in flight, both use the
	 * later tap's title.
	 */
	int webIndex = 0;

	/**
	 * Takes aid and pid on top of the framework's signature, so layout XML inflation, which calls
	 * the (Context, AttributeSet) form, cannot use it. Both constructors store the ids before init
	 * because init sends them in requests.
	 */
	public Type4MainView(Context context, AttributeSet attrs, String aid,String pid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}

	public Type4MainView(Context context, String aid, String pid) {
		super(context);

		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}

	/**
	 * Inflates the layout, queues both server requests and wires the adapter. The requests are
	 * only queued here; their replies arrive later through mHandler, by which time mAdapter and
	 * mModuleList are set.
	 */
	private void init(Context context) {
		_context = context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type4_main, this, true);

		// Queued before the local background image is requested; whichever image load finishes
		// last sets the background.
		GetBackgroundEvent bgEvent = new GetBackgroundEvent(_context,aid, pid);
		bgEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(bgEvent);

		// Uses the layout data's bg image when one is set. The callback acts only on LOAD_SUCCESS,
		// so a failed load leaves the current background in place.
		if (Utility.getAPPLayoutData().bg != null)
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().bg,
					new LoadCallback() {

						@Override
						public void result(int status, String id, Object object) {

							if (status == LOAD_SUCCESS) {

								Drawable d = null;
								d = new BitmapDrawable(getResources(),
										(Bitmap) object);
								setBackgroundDrawable(d);
							}
						}

					});

		mModuleList = (ListView) findViewById(R.id.module_list);
		mAdapter = new ModuleAdapter(_context);
		// Until this reply is handled, moduleList is empty and getCount returns 0, so the list
		// starts blank.
		ClientModuleEvent mModule = new ClientModuleEvent(_context, aid);
		mModule.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mModule);

		mModuleList.setAdapter(mAdapter);

		// Removes row dividers and sets a fully transparent cache colour hint, so the view's own
		// background shows through behind the rows while scrolling.
		mModuleList.setDivider(null);
		mModuleList.setCacheColorHint(0x00000000);

	}

	/**
	 * Maps each list row to a pair of modules. getItem and getItemId return placeholders, so
	 * anything needing a module reads moduleList directly.
	 */
	class ModuleAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		Context mContext;

		public ModuleAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Rounds up for an odd count: 5 modules give 5/2 + 5%2 = 2 + 1 = 3 rows, and 4 modules
		 * give 2 + 0 = 2 rows.
		 */
		@Override
		public int getCount() {
			// 每列兩個項目
			return moduleList.size() / 2 + moduleList.size() % 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Fills one row with the modules at position*2 and position*2+1 and attaches click
		 * listeners that capture those indices. The listeners are set again on every bind,
		 * replacing those a recycled view carried.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A recycled view that is a TextView carries no ViewHolder tag, so a fresh row is
			// inflated for it. Any other non-null view is expected to hold a ViewHolder in its
			// tag.
			if ((convertView == null) || (convertView instanceof TextView)) {
				convertView = mInflater.inflate(
						R.layout.view_type4_list_item_new, null);
				holder = new ViewHolder();

				holder.item1 = (RelativeLayout) convertView
						.findViewById(R.id.item_module1);
				holder.img1 = (PicImageView) convertView
						.findViewById(R.id.item_module_icon1);
				holder.title1 = (RelativeLayout) convertView
						.findViewById(R.id.item_module_title_1);
				holder.content1 = (TextView) convertView
						.findViewById(R.id.item_module_name1);

				holder.item2 = (RelativeLayout) convertView
						.findViewById(R.id.item_module2);
				holder.img2 = (PicImageView) convertView
						.findViewById(R.id.item_module_icon2);

				holder.title2 = (RelativeLayout) convertView
						.findViewById(R.id.item_module_title_2);
				holder.content2 = (TextView) convertView
						.findViewById(R.id.item_module_name2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Left slot index; row 2 maps to moduleList entry 4. The left slot always exists,
			// because getCount never yields a row starting past the last module: with 5 modules
			// the last row is 2 and 2*2 = 4 is the last index.
			final int pos = position * 2;
			// 第一個項目
			holder.content1.setText(moduleList.get(pos).title);
			// Only a non-null, non-empty icon is passed to setPic; otherwise the image view is
			// left as it was.
			if ((moduleList.get(pos).icon != null)
					&& (!moduleList.get(pos).icon.equals("")))
				holder.img1.setPic(moduleList.get(pos).icon);
			// Resets the title colour, in case the recycled row was bound while still showing the
			// click colour.
			holder.title1.setBackgroundResource(R.color.order_item_bg);
			final ViewHolder holder1 = holder;
			holder.item1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Highlights the tapped title. A one-off Handler created on the clicking
					// thread then restores the normal colour 300 ms later, independent of what the
					// tap opens.
					holder1.title1
							.setBackgroundResource(R.color.order_item_click_bg);

					new Handler() {
						public void dispatchMessage(Message msg) {

							holder1.title1
									.setBackgroundResource(R.color.order_item_bg);

							super.dispatchMessage(msg);
						}
					}.sendEmptyMessageDelayed(0, 300);

					// moid must parse as a decimal integer. Values with no case here, such as 3, 6
					// or anything above 22, do nothing beyond the highlight.
					switch (Integer.parseInt(moduleList.get(pos).moid)) {
					// Unlike the other activity cases, case 1 passes no title extra.
					case 1: {
						Intent mIntent = new Intent(_context,
								ArticleActivity.class);
						mIntent.putExtra("aid", Utility.getAID());
						mIntent.putExtra("moid", moduleList.get(pos).moid);
						mIntent.putExtra("apid", moduleList.get(pos).apid);
						_context.startActivity(mIntent);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
						break;
					case 2: {
						Intent mIntent = new Intent(_context,
								ArticleListActivity.class);
						mIntent.putExtra("aid", Utility.getAID());
						mIntent.putExtra("moid", moduleList.get(pos).moid);
						mIntent.putExtra("apid", moduleList.get(pos).apid);
						mIntent.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
						break;
					case 4: {
						Intent mIntent = new Intent(_context,
								AlbumActivity.class);
						mIntent.putExtra("aid", Utility.getAID());
						mIntent.putExtra("moid", moduleList.get(pos).moid);
						mIntent.putExtra("apid", moduleList.get(pos).apid);
						mIntent.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
						break;
					// URL modules go through the server. The GetUrlEvent reply opens
					// WebViewActivity, and webIndex records which module's title that screen
					// shows.
					case 5: {
						GetUrlEvent urlEvent = new GetUrlEvent(_context,
								Utility.getAID(), moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						urlEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(urlEvent);
						webIndex = pos;
					}
						break;
					case 7: {
						Intent mIntent = new Intent(_context,
								MapListActivity.class);
						mIntent.putExtra("aid", Utility.getAID());
						mIntent.putExtra("moid", moduleList.get(pos).moid);
						mIntent.putExtra("apid", moduleList.get(pos).apid);
						mIntent.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);

					}
						break;
					case 8: {
						Intent mIntent = new Intent(_context,
								MessageListActivity.class);
						mIntent.putExtra("aid", Utility.getAID());
						mIntent.putExtra("moid", moduleList.get(pos).moid);
						mIntent.putExtra("apid", moduleList.get(pos).apid);
						mIntent.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);

					}
						break;
					// Follows the same path as case 5, except that the reply's fb_link is opened
					// in WebViewActivity.
					case 9: {
						GetFaceBookEvent fbEvent = new GetFaceBookEvent(
								_context, Utility.getAID(),
								moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						fbEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(fbEvent);
						webIndex = pos;

					}
						break;
					// The YouTube reply opens its link with ACTION_VIEW, so webIndex is set here
					// but that reply branch does not read it.
					case 10: {
						GetYoutubeEvent youtubeEvent = new GetYoutubeEvent(
								_context, Utility.getAID(),
								moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						youtubeEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(youtubeEvent);
						webIndex = pos;
					}
						break;
					case 11: {
						Intent mIntent = new Intent(_context,
								RecoLinkActivity.class);
						mIntent.putExtra("aid", Utility.getAID());
						mIntent.putExtra("moid", moduleList.get(pos).moid);
						mIntent.putExtra("apid", moduleList.get(pos).apid);
						mIntent.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
						break;
					case 12: {
						Intent mIntent = new Intent(_context, FormActivity.class);
						mIntent.putExtra("aid", Utility.getAID());
						mIntent.putExtra("moid", moduleList.get(pos).moid);
						mIntent.putExtra("apid", moduleList.get(pos).apid);
						mIntent.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
						break;

					// The reply's tel value is shown in a confirmation dialog before dialling;
					// nothing from the module itself is needed, so webIndex is left alone.
					case 13: {
						
						GetTelEvent telEvent = new GetTelEvent(_context,Utility.getAID(), moduleList.get(pos).moid,moduleList.get(pos).apid);
						telEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(telEvent);
					}
						break;

					// Cart modules query the switch state first, and the reply, not this tap,
					// starts ShoppingCartActivity, so the fields must be stored now. The final 1
					// matches case 1 of the msg.arg1 switch in mHandler. This request passes the
					// field aid rather than Utility.getAID().
					case 14: {
						cart_apid = moduleList.get(pos).apid;
						cart_moid = moduleList.get(pos).moid;
						cart_title = moduleList.get(pos).title;
						GetSwitchEvent mLoginEvent = new GetSwitchEvent(
								_context, aid, cart_moid, cart_apid, "3", 1);
						mLoginEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mLoginEvent);

					}
						break;

					// Cases 15 and 16 declare their Intent without an enclosing block, so the
					// variables share the switch scope and need distinct names.
					case 15:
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
					case 16:
						Intent mIntent16 = new Intent(_context,BookingMainActivity.class);
						mIntent16.putExtra("aid", Utility.getAID());
						mIntent16.putExtra("moid", moduleList.get(pos).moid);
						mIntent16.putExtra("apid", moduleList.get(pos).apid);
						mIntent16.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent16);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// Map modules fetch coordinates first; the reply then chooses between the two
					// map activities.
					case 17: {
						GetMapEvent mMapEvent = new GetMapEvent(_context,
								Utility.getAID(), moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						mMapEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mMapEvent);
					}
						break;
					// The share text comes from the GetShareEvent reply and is sent through a
					// chooser.
					case 18: {
						GetShareEvent mShareEvent = new GetShareEvent(_context,
								Utility.getAID(), moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						mShareEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mShareEvent);
					}
						break;
					case 19: {
						Intent mIntent19 = new Intent(_context,HospitalActivity.class);
						mIntent19.putExtra("aid", Utility.getAID());
						mIntent19.putExtra("moid", moduleList.get(pos).moid);
						mIntent19.putExtra("apid", moduleList.get(pos).apid);
						mIntent19.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent19);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
						break;
					
					// Like case 14 but with the card_cart fields and selector 2, whose reply opens
					// ShoppingCardCartActivity with cash flow set on.
					case 20: {
						card_cart_apid = moduleList.get(pos).apid;
						card_cart_moid = moduleList.get(pos).moid;
						card_cart_title = moduleList.get(pos).title;
						GetSwitchEvent mSwitchEvent = new GetSwitchEvent(_context, aid, card_cart_moid, card_cart_apid, "3", 2);
						mSwitchEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mSwitchEvent);
					}
						break;
						
					// The scanner screen receives only the module title; no ids are passed to it.
					case 21:{
						Intent mIntent21 = new Intent(_context,CameraTestActivity.class);
						mIntent21.putExtra("title",moduleList.get(pos).title);
						_context.startActivity(mIntent21);
						((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}break;
					
					// Like case 14 with selector 3. It also saves the store flag, store id and
					// cid, because the reply uses them to choose between two cart screens.
					case 22:{
						paypal_cart_apid = moduleList.get(pos).apid;
						paypal_cart_moid = moduleList.get(pos).moid;
						paypal_cart_title = moduleList.get(pos).title;
						cart_show_branch = moduleList.get(pos).shopcar3_show_store;
						cart_branch_id = moduleList.get(pos).shopcar3_cps_id;
						cart_show_cid = moduleList.get(pos).cid;
						GetSwitchEvent mLogin = new GetSwitchEvent(_context, aid, paypal_cart_moid, paypal_cart_apid, "3", 3);
						mLogin.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mLogin);
					}break;
					}

				}

			});

			// Right slot index. On the last row of an odd-length list it equals moduleList.size();
			// for example, size 5 and row 2 give 5, so the slot is hidden.
			final int pos_2 = position * 2 + 1;

			if (pos_2 < moduleList.size()) {

				// Made visible again because a recycled row may have been hidden as the odd last
				// row of an earlier bind.
				holder.item2.setVisibility(View.VISIBLE);
				holder.content2.setText(moduleList.get(pos_2).title);
				if ((moduleList.get(pos_2).icon != null)
						&& (!moduleList.get(pos_2).icon.equals("")))
					holder.img2.setPic(moduleList.get(pos_2).icon);

				holder.title2.setBackgroundResource(R.color.order_item_bg);

				// Repeats the left slot's routing switch for pos_2, so a change to module routing
				// has to be made in both switches.
				holder.item2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// holder1 is the same holder as holder, captured as a final variable for
						// use inside the anonymous classes.
						holder1.title2
								.setBackgroundResource(R.color.order_item_click_bg);

						new Handler() {
							public void dispatchMessage(Message msg) {
								holder1.title2
										.setBackgroundResource(R.color.order_item_bg);
								super.dispatchMessage(msg);
							}
						}.sendEmptyMessageDelayed(0, 300);

						// Same routing as the left slot, indexed by pos_2 and with the same
						// integer parse of moid.
						switch (Integer.parseInt(moduleList.get(pos_2).moid)) {
						case 1: {
							Intent mIntent = new Intent(_context,
									ArticleActivity.class);
							mIntent.putExtra("aid", Utility.getAID());
							mIntent.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent.putExtra("apid", moduleList.get(pos_2).apid);
							_context.startActivity(mIntent);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
							break;
						case 2: {
							Intent mIntent = new Intent(_context,
									ArticleListActivity.class);
							mIntent.putExtra("aid", Utility.getAID());
							mIntent.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent.putExtra("title",moduleList.get(pos_2).title);
							_context.startActivity(mIntent);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
							break;
						case 4: {
							Intent mIntent = new Intent(_context,
									AlbumActivity.class);
							mIntent.putExtra("aid", Utility.getAID());
							mIntent.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent.putExtra("title",moduleList.get(pos_2).title);
							_context.startActivity(mIntent);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
							break;
						case 5: {
							GetUrlEvent urlEvent = new GetUrlEvent(_context,
									Utility.getAID(), moduleList.get(pos_2).moid,
									moduleList.get(pos_2).apid);
							urlEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(urlEvent);
							webIndex = pos_2;

						}
							break;
						case 7: {
							Intent mIntent = new Intent(_context,
									MapListActivity.class);
							mIntent.putExtra("aid", Utility.getAID());
							mIntent.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent.putExtra("title",moduleList.get(pos_2).title);
							_context.startActivity(mIntent);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);

						}
							break;
						case 8: {
							Intent mIntent = new Intent(_context,
									MessageListActivity.class);
							mIntent.putExtra("aid", Utility.getAID());
							mIntent.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent.putExtra("title",moduleList.get(pos_2).title);
							_context.startActivity(mIntent);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);

						}
							break;
						case 9: {
							GetFaceBookEvent fbEvent = new GetFaceBookEvent(
									_context, Utility.getAID(),
									moduleList.get(pos_2).moid,
									moduleList.get(pos_2).apid);
							fbEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(fbEvent);
							webIndex = pos_2;

						}
							break;
						case 10: {
							GetYoutubeEvent youtubeEvent = new GetYoutubeEvent(
									_context, Utility.getAID(),
									moduleList.get(pos_2).moid,
									moduleList.get(pos_2).apid);
							youtubeEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(
									youtubeEvent);
							webIndex = pos_2;
						}
							break;
						case 11: {
							Intent mIntent = new Intent(_context,
									RecoLinkActivity.class);
							mIntent.putExtra("aid", Utility.getAID());
							mIntent.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent.putExtra("title",moduleList.get(pos_2).title);
							_context.startActivity(mIntent);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
							break;
						case 12: {
							Intent mIntent = new Intent(_context,
									FormActivity.class);
							mIntent.putExtra("aid", Utility.getAID());
							mIntent.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent.putExtra("title",moduleList.get(pos_2).title);
							_context.startActivity(mIntent);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
							break;

						case 13: {
							GetTelEvent telEvent = new GetTelEvent(_context,Utility.getAID(), moduleList.get(pos_2).moid,moduleList.get(pos_2).apid);
							telEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(telEvent);
						}
							break;
						case 14: {
							cart_apid = moduleList.get(pos_2).apid;
							cart_moid = moduleList.get(pos_2).moid;
							cart_title = moduleList.get(pos_2).title;
							GetSwitchEvent mLoginEvent = new GetSwitchEvent(
									_context, aid, cart_moid, cart_apid, "3", 1);
							mLoginEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mLoginEvent);
						}
							break;
						case 15: {
							Intent mIntent15 = new Intent(_context,Article3TypeListActivity.class);
							mIntent15.putExtra("aid", Utility.getAID());
							mIntent15.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent15.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent15.putExtra("title",moduleList.get(pos_2).title);
							_context.startActivity(mIntent15);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
							break;
						case 16: {
							Intent mIntent16 = new Intent(_context,
									BookingMainActivity.class);
							mIntent16.putExtra("aid", Utility.getAID());
							mIntent16.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent16.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent16.putExtra("title",moduleList.get(pos_2).title);
							_context.startActivity(mIntent16);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
							break;
						case 17: {
							GetMapEvent mMapEvent = new GetMapEvent(_context,
									Utility.getAID(), moduleList.get(pos_2).moid,
									moduleList.get(pos_2).apid);
							mMapEvent.setHandler(mHandler);
							ConnectionService.getInstance()
									.addAction(mMapEvent);
						}
							break;
						case 18: {
							GetShareEvent mShareEvent = new GetShareEvent(
									_context, Utility.getAID(),
									moduleList.get(pos_2).moid,
									moduleList.get(pos_2).apid);
							mShareEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(
									mShareEvent);
						}
							break;
						case 19: {
							Intent mIntent19 = new Intent(_context,HospitalActivity.class);
							mIntent19.putExtra("aid", Utility.getAID());
							mIntent19.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent19.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent19.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent19);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
							break;
						case 20: {
							card_cart_apid = moduleList.get(pos_2).apid;
							card_cart_moid = moduleList.get(pos_2).moid;
							card_cart_title = moduleList.get(pos_2).title;
							GetSwitchEvent mSwitchEvent = new GetSwitchEvent(_context, aid, card_cart_moid, card_cart_apid, "3", 2);
							mSwitchEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mSwitchEvent);
						}
							break;
						case 21:{
							Intent mIntent21 = new Intent(_context,CameraTestActivity.class);
							mIntent21.putExtra("title",moduleList.get(pos_2).title);
							_context.startActivity(mIntent21);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}break;
						case 22:{
							paypal_cart_apid = moduleList.get(pos_2).apid;
							paypal_cart_moid = moduleList.get(pos_2).moid;
							paypal_cart_title = moduleList.get(pos_2).title;
							cart_show_branch = moduleList.get(pos_2).shopcar3_show_store;
							cart_branch_id = moduleList.get(pos_2).shopcar3_cps_id;
							cart_show_cid = moduleList.get(pos_2).cid;
							GetSwitchEvent mLogin = new GetSwitchEvent(_context, aid, paypal_cart_moid, paypal_cart_apid, "3", 3);
							mLogin.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mLogin);
						}break;
						}

					}

				});

			} else

			{
				// INVISIBLE rather than GONE keeps the empty slot's space in the row, and an
				// invisible view receives no taps.
				holder.item2.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * Caches the views of both slots of a row so rebinding avoids findViewById. item is the
	 * tappable container and title is the area whose background flashes on a tap.
	 */
	class ViewHolder {
		RelativeLayout item1;
		PicImageView img1;
		RelativeLayout title1;
		TextView content1;

		RelativeLayout item2;
		PicImageView img2;
		RelativeLayout title2;
		TextView content2;
	}

	/**
	 * Receives the replies to every queued event. getClassName(msg) names the event class, and
	 * each branch acts only on what 10001 and ignores other codes. Each reply body is an XML
	 * string in msg.obj, encoded to UTF-8 bytes before parsing. Parse and IO failures are printed
	 * and occur before any state or screen changes.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {

			if (getClassName(msg).equals(ClientModuleEvent.class.getName())) {

				switch (msg.what) {
				case 10001: {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					Element root;
					try {
						DocumentBuilder builder = factory
								.newDocumentBuilder();
						root = builder.parse(
								new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))))
								.getDocumentElement();

						// Each list element anywhere in the document becomes one ModuleObject,
						// appended in document order. A repeated reply would add its modules after
						// the existing ones.
						NodeList newsItems = root
								.getElementsByTagName("list");

						for (int i = 0; i < newsItems.getLength(); i++) {

							Element newsElement = (Element) (newsItems
									.item(i));
							ModuleObject mNewsObject = new ModuleObject();
							mNewsObject.setModuleData(newsElement
									.getChildNodes());
							moduleList.add(mNewsObject);

						}

						// Makes the ListView call getCount and getView again, so the rows reflect
						// the new modules.
						mAdapter.notifyDataSetChanged();

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}
					break;
				}

			} else if (getClassName(msg).equals(GetUrlEvent.class.getName())) {

				switch (msg.what) {

				case 10001:

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					Element root;
					try {
						DocumentBuilder builder = factory
								.newDocumentBuilder();
						root = builder.parse(
								new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))))
								.getDocumentElement();

						// Takes the first child text of the first link element. A missing element,
						// a childless element or an empty string opens nothing.
						Element linkElement = (Element) (root
								.getElementsByTagName("link").item(0));
						String url = (linkElement == null || linkElement.getFirstChild() == null) ? null
								: linkElement.getFirstChild().getNodeValue();
						if (!(url == null || url.equals(""))) {

							Intent it = new Intent(_context,
									WebViewActivity.class);
							it.putExtra("url", url);
							// webIndex was set by the tap that queued this request, so the page
							// shows that module's title.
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
					break;
				}

			} else if (getClassName(msg).equals(GetFaceBookEvent.class.getName())) {

				switch (msg.what) {

				case 10001:

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					Element root;
					try {
						DocumentBuilder builder = factory
								.newDocumentBuilder();
						root = builder.parse(
								new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))))
								.getDocumentElement();

						// Reads the first fb_link element with getTextContent, which joins all of
						// its descendant text, unlike the getFirstChild reads in other branches.
						String fb_url = ((Element) (root
								.getElementsByTagName("fb_link").item(0))).getTextContent();
						if (!(fb_url == null || fb_url.equals(""))) {

							Intent it = new Intent(_context,
									WebViewActivity.class);
							it.putExtra("url", fb_url);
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
					break;
				}

			} else if (getClassName(msg).equals(GetYoutubeEvent.class.getName())) {

				switch (msg.what) {

				case 10001:

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					Element root;
					try {
						DocumentBuilder builder = factory
								.newDocumentBuilder();
						root = builder.parse(
								new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))))
								.getDocumentElement();

						// YouTube links open in whichever app handles ACTION_VIEW for that URI,
						// not in WebViewActivity.
						String utube_url = ((Element) (root
								.getElementsByTagName("youtube_link").item(0))).getTextContent();
						if (!(utube_url == null || utube_url.equals(""))) {


		                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(utube_url));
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
					break;
				}

			} else if (getClassName(msg).equals(GetTelEvent.class.getName())) {
				switch (msg.what) {
				case 10001:
					
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					Element root;
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						root = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))).getDocumentElement();

						// tel is final because the dialog's click listener captures it. An empty
						// value returns from dispatchMessage without showing a dialog.
						final String tel = ((Element) (root.getElementsByTagName("tel").item(0))).getTextContent();
						if (tel.equals(""))
							return;

						// dialog_tel_call is used as a format string with the number as its only
						// argument.
						String sCall = String.format(getResources().getString(R.string.dialog_tel_call), tel);
						new AlertDialog.Builder(_context)
							.setMessage(sCall)
							.setNegativeButton(getResources().getString(R.string.dialog_cancel),null)
							.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// ACTION_CALL places the call straight away and needs the
									// CALL_PHONE permission; the dialog above is the user's only
									// confirmation step.
									Intent dialIntent = new Intent();
									dialIntent.setAction(Intent.ACTION_CALL);
									dialIntent.setData(Uri.parse("tel:" + tel));
									_context.startActivity(dialIntent);
									((Activity) _context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
									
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

					break;
				}
			}else if(getClassName(msg).equals(GetBackgroundEvent.class.getName())){
				
				switch(msg.what){
				case 10001:
					
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					Element root;
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						root = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))).getDocumentElement();
						
						// Acts only when the reply has a file element; that element's first child
						// text is the image reference passed to ImageLoader.
						if(root.getElementsByTagName("file").item(0)!=null){
							
							String bg = ((Element) (root.getElementsByTagName("file").item(0))).getFirstChild().getNodeValue();
							ImageLoader.getPicBitmap(_context, bg, new LoadCallback() {
								
								@Override
								public void result(int status, String id, Object object) {
									// On a successful load, replaces whatever background init or
									// the layout data applied earlier.
									if(status == LOAD_SUCCESS){
										Drawable d = null;
										d = new BitmapDrawable(getResources(),(Bitmap) object);
										setBackgroundDrawable(d);
									}
									
								}
							});
							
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
					
					break;
				}
			} else if (getClassName(msg).equals(GetMapEvent.class.getName())) {
				switch (msg.what) {
				case 10001:

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					Element root;
					try {
						DocumentBuilder builder = factory
								.newDocumentBuilder();
						root = builder.parse(
								new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))))
								.getDocumentElement();

						// Only the first list element is used; MapObject fills lat, lng, title,
						// icon and memo from its children.
						NodeList mapItems = root.getElementsByTagName("list");
						Element mapElement = (Element) (mapItems.item(0));
						MapObject mMapObject = new MapObject();
						mMapObject.setMapContentData(mapElement
								.getChildNodes());
						
						// Utility.isTaiwan() picks MapViewActivity; otherwise BaiduMapViewActivity
						// starts. Both receive the same five extras.
						if (Utility.isTaiwan()) {
							Intent mIntent = new Intent(_context,
									MapViewActivity.class);
							mIntent.putExtra("lat", mMapObject.lat);
							mIntent.putExtra("lng", mMapObject.lng);
							mIntent.putExtra("title", mMapObject.title);
							mIntent.putExtra("img", mMapObject.icon);
							mIntent.putExtra("content", mMapObject.memo);

							_context.startActivity(mIntent);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						} else {
							Intent mIntent = new Intent(_context,
									BaiduMapViewActivity.class);
							mIntent.putExtra("lat", mMapObject.lat);
							mIntent.putExtra("lng", mMapObject.lng);
							mIntent.putExtra("title", mMapObject.title);
							mIntent.putExtra("img", mMapObject.icon);
							mIntent.putExtra("content", mMapObject.memo);

							_context.startActivity(mIntent);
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

					break;
				}
			} else if (getClassName(msg).equals(GetShareEvent.class.getName())) {
				switch (msg.what) {
				case 10001:

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					Element root;
					try {
						DocumentBuilder builder = factory
								.newDocumentBuilder();
						root = builder.parse(
								new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))))
								.getDocumentElement();

						((Element) (root.getElementsByTagName("cid").item(0)))
								.getFirstChild().getNodeValue();

						// The share text is the first child node value of the first share element.
						String share = ((Element) (root
								.getElementsByTagName("share").item(0)))
								.getFirstChild().getNodeValue();

						// Sends plain text with a fixed subject through a chooser titled with the
						// host activity's title; FLAG_ACTIVITY_NEW_TASK is set on the wrapped
						// intent.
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

					break;
				}
			} else if (getClassName(msg)
					.equals(GetSwitchEvent.class.getName())) {

				switch (msg.what) {
				case 10001:
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					Element root;
					try {
						DocumentBuilder builder = factory
								.newDocumentBuilder();
						root = builder.parse(
								new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))))
								.getDocumentElement();

						// name and switch are overwritten only when present, so a reply without
						// them reuses values from an earlier reply.
						if (root.getElementsByTagName("name").item(0) != null) {
							mName = ((Element) (root
									.getElementsByTagName("name").item(0)))
									.getFirstChild().getNodeValue();
						}

						if (root.getElementsByTagName("switch").item(0) != null) {
							mSwitch = ((Element) (root
									.getElementsByTagName("switch").item(0)))
									.getFirstChild().getNodeValue();
						}

						// Any value other than "1", including the empty initial value, turns the
						// login switch off.
						if (mSwitch.equals("1")) {
							Utility.setLoginSwitch(true);
							
						} else {
							Utility.setLoginSwitch(false);
						}

						// msg.arg1 chooses the cart screen. The values 1, 2 and 3 are the ones the
						// moid 14, 20 and 22 taps pass as the event's last argument; any other
						// value does nothing.
						switch (msg.arg1) {
						
						case 1: {
							Intent mIntent14 = new Intent(_context,ShoppingCartActivity.class);
							mIntent14.putExtra("aid", Utility.getAID());
							mIntent14.putExtra("moid", cart_moid);
							mIntent14.putExtra("apid", cart_apid);
							mIntent14.putExtra("title",cart_title);
							
							// Only case 2, the card cart, sets cash flow on; cases 1 and 3 set it
							// off before starting their screens.
							Utility.setIsCashFlow(false);
							_context.startActivity(mIntent14);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
							break;

						case 2:{
							Intent mIntent20 = new Intent(_context,ShoppingCardCartActivity.class);
							mIntent20.putExtra("aid", Utility.getAID());
							mIntent20.putExtra("moid", card_cart_moid);
							mIntent20.putExtra("apid", card_cart_apid);
							mIntent20.putExtra("title",card_cart_title);
							
							Utility.setIsCashFlow(true);
							_context.startActivity(mIntent20);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						} break;
						
						// Picks the cart screen from the store flag saved at tap time. Both
						// screens receive cid, and only ShoppingBranchCertActivity also receives
						// cps_id.
						case 3:{
							Intent mIntent22 = null;
							if(cart_show_branch.equals("1")){
								mIntent22 = new Intent(_context,NewShoppingCartActivity.class);
								mIntent22.putExtra("aid", Utility.getAID());
								mIntent22.putExtra("moid", paypal_cart_moid);
								mIntent22.putExtra("apid", paypal_cart_apid);
								mIntent22.putExtra("title",paypal_cart_title);
								mIntent22.putExtra("cid",cart_show_cid);
							}else if(cart_show_branch.equals("0")){
								mIntent22 = new Intent(_context,ShoppingBranchCertActivity.class);
								mIntent22.putExtra("aid", Utility.getAID());
								mIntent22.putExtra("moid", paypal_cart_moid);
								mIntent22.putExtra("apid", paypal_cart_apid);
								mIntent22.putExtra("title",paypal_cart_title);
								mIntent22.putExtra("cps_id", cart_branch_id);
								mIntent22.putExtra("cid",cart_show_cid);
							}
							Utility.setIsCashFlow(false);
							// With a flag other than "0" or "1" no screen starts, although the
							// transition call still runs.
							if (mIntent22 != null)
								_context.startActivity(mIntent22);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							
						}break;
						default:
							break;
						}

					
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

					break;
				}
			}
		}
	};
}
