/*
 * Builds a home screen with a background picture pager, a row of indicator dots and a horizontal
 * strip of module buttons at the bottom. Construction queues two requests with ConnectionService,
 * one for the module list and one for the backgrounds, and both are given mHandler. mHandler
 * parses each XML reply and fills moduleList or the pager pages. Tapping a module either starts an
 * activity directly or queues another request; the handler turns that reply into a web page, a
 * call dialog, a map, a share chooser or a cart screen. Fields such as webIndex and the cart
 * strings carry the tapped module's data from the click to the reply, so each reply reads whatever
 * the most recent matching click stored.
 */
package tw.dorlenor.com.a259.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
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
import android.widget.AdapterView;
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

/**
 * Three children are added on top of the inflated layout: the module strip, the pager and the dot
 * row. Their positions are computed once from the screen size during construction.
 */
public class Type2MainView extends RelativeLayout{
	
	/**
	 * Holds the module strip rows in reply order, and list positions are the adapter positions.
	 * The click listener and webIndex index straight into it. The handler only appends, so a
	 * second module reply adds its entries after the first.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();

    ModuleAdapter mAdapter;
    /**
     * This context is cast to Activity throughout, for startActivity, overridePendingTransition,
     * the window and the display metrics, so it must be an Activity.
     */
    Context _context;
    /**
     * aid is sent with the module, background and switch requests, and pid only with the
     * background request. The other requests and intents take Utility.getAID() instead.
     */
    String aid,pid;
    
    HorizontalListView mModuleList;
    /**
     * Holds the strip position of the last tapped url, Facebook or YouTube module. The url and
     * Facebook replies read it to title the WebViewActivity.
     */
    int webIndex = 0;
    boolean isMoving;
    
    private ViewPager mPager;
	/**
	 * A scratch reference that is reassigned for every dot created in the background reply.
	 */
	private ImageView imageView;
	private ImageView[] imageViews;// page indicator dots
	TextView text;
	/**
	 * The dot row, placed 30 px above the top of the module strip and centred horizontally.
	 */
	private LinearLayout viewPoints; 
	private MyPagerAdapter mPagerAdapter;
	// background pages shown in the pager
	private List<PicImageView> mListViews = new ArrayList<PicImageView>();

	/**
	 * Holds the most recently built background page; it is replaced on every pass of the
	 * background loop.
	 */
	private PicImageView mPic;

	/**
	 * aid and pid are stored before init runs because init passes them to the module and
	 * background requests.
	 */
	public Type2MainView(Context context,String aid,String pid) {
		super(context);
		this._context = context;
		this.aid	=	aid;
		this.pid	=	pid;
		init(_context);
	}
	
	/**
	 * Takes the same steps as the other constructor, and also passes the XML attributes on to
	 * RelativeLayout.
	 */
	public Type2MainView(Context context, AttributeSet attrs,String aid,String pid) {
		super(context, attrs);
		this._context = context;
		this.aid	=	aid;
		this.pid	=	pid;
		init(_context);
	}

	/**
	 * Order matters here. The layout is inflated first, then the views and the adapter are
	 * created, then the requests are queued. viewPoints must exist before the background reply
	 * arrives, because that reply adds dots to it.
	 */
	private void init(Context context) {
		this._context = context;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_type2_main, this, true);
        
        mPager = new ViewPager(_context);
        mModuleList = new HorizontalListView(_context);
        mAdapter = new ModuleAdapter(_context);
        // The module request is queued before the adapter is attached. Its reply is read by the
        // ClientModuleEvent branch of mHandler, which fills moduleList.
        ClientModuleEvent mModule = new ClientModuleEvent(_context,aid);
		mModule.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mModule);
        
        mModuleList.setAdapter(mAdapter);
        
        // The module id decides the action. Some ids open an activity at once, and others queue a
        // request whose reply mHandler acts on. moid must be a decimal integer, or
        // Integer.parseInt throws NumberFormatException.
        mModuleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				Intent mIntent;
				switch (Integer.parseInt(moduleList.get(pos).moid)) {
				case 5:
					// The url request goes through GetUrlEvent. webIndex records the tapped
					// position so the reply can title the web page with this module's title.
					GetUrlEvent urlEvent	=	new GetUrlEvent(_context,Utility.getAID(),moduleList.get(pos).moid, moduleList.get(pos).apid);
					urlEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(urlEvent);
					webIndex	=	pos;
					break;
				case 9:
					// Works the same way as the url case, but the reply is read from the fb_link
					// element.
					GetFaceBookEvent fbEvent	=	new GetFaceBookEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
					fbEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(fbEvent);
					webIndex	=	pos;
					break;
				case 10:
					// webIndex is set here as well, but the YouTube reply opens the link with
					// ACTION_VIEW and never reads it.
					GetYoutubeEvent youtubeEvent	=	new GetYoutubeEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
					youtubeEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(youtubeEvent);
					webIndex	=	pos;
					break;
				case 13:
					// No position is stored, because the tel reply uses only the number it
					// carries.
					GetTelEvent telEvent	=	new GetTelEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
					telEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(telEvent);
					break;
				case 17:
					// The map reply opens a map screen from its own data and does not need the
					// tapped position.
					GetMapEvent mMapEvent	=	new GetMapEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
					mMapEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mMapEvent);
					break;
				case 18:
					// The share reply builds its share text from its own data alone.
					GetShareEvent mShareEvent	=	new GetShareEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
					mShareEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mShareEvent);
					break;
				case 11:
					// This case and the direct cases after it each start a screen with the aid,
					// moid, apid and title extras. Each one uses the same slide-in transition.
					mIntent = new Intent(_context, RecoLinkActivity.class);
					mIntent.putExtra("aid", Utility.getAID());
					mIntent.putExtra("moid",	moduleList.get(pos).moid);
					mIntent.putExtra("apid",	moduleList.get(pos).apid);
					mIntent.putExtra("title",	moduleList.get(pos).title);
					_context.startActivity(mIntent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 8:
					mIntent = new Intent(_context, MessageListActivity.class);
					mIntent.putExtra("aid", Utility.getAID());
					mIntent.putExtra("moid",	moduleList.get(pos).moid);
					mIntent.putExtra("apid",	moduleList.get(pos).apid);
					mIntent.putExtra("title",	moduleList.get(pos).title);
					_context.startActivity(mIntent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 4:
					mIntent = new Intent(_context, AlbumActivity.class);
					mIntent.putExtra("aid",	Utility.getAID());
					mIntent.putExtra("moid",	moduleList.get(pos).moid);
					mIntent.putExtra("apid",	moduleList.get(pos).apid);
					mIntent.putExtra("title",	moduleList.get(pos).title);
					_context.startActivity(mIntent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
					break;
				case 2:
					mIntent = new Intent(_context, ArticleListActivity.class);
					mIntent.putExtra("aid",	Utility.getAID());
					mIntent.putExtra("moid",	moduleList.get(pos).moid);
					mIntent.putExtra("apid",	moduleList.get(pos).apid);
					mIntent.putExtra("title",	moduleList.get(pos).title);
					_context.startActivity(mIntent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
					break;
				case 12:
					mIntent = new Intent(_context, FormActivity.class);
					mIntent.putExtra("aid",	Utility.getAID());
					mIntent.putExtra("moid",	moduleList.get(pos).moid);
					mIntent.putExtra("apid",	moduleList.get(pos).apid);
					mIntent.putExtra("title",	moduleList.get(pos).title);
					_context.startActivity(mIntent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 1:
					mIntent = new Intent(_context, ArticleActivity.class);
					mIntent.putExtra("aid",	Utility.getAID());
					mIntent.putExtra("moid",	moduleList.get(pos).moid);
					mIntent.putExtra("apid",	moduleList.get(pos).apid);
					mIntent.putExtra("title",	moduleList.get(pos).title);
					_context.startActivity(mIntent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 7:
					mIntent = new Intent(_context, MapListActivity.class);
					mIntent.putExtra("aid",	Utility.getAID());
					mIntent.putExtra("moid",	moduleList.get(pos).moid);
					mIntent.putExtra("apid",	moduleList.get(pos).apid);
					mIntent.putExtra("title",	moduleList.get(pos).title);
					_context.startActivity(mIntent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 16:
					mIntent = new Intent(_context, BookingMainActivity.class);
					mIntent.putExtra("aid",	Utility.getAID());
					mIntent.putExtra("moid",	moduleList.get(pos).moid);
					mIntent.putExtra("apid",	moduleList.get(pos).apid);
					mIntent.putExtra("title",	moduleList.get(pos).title);
					_context.startActivity(mIntent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 15:
					mIntent = new Intent(_context, Article3TypeListActivity.class);
					mIntent.putExtra("aid",	Utility.getAID());
					mIntent.putExtra("moid",	moduleList.get(pos).moid);
					mIntent.putExtra("apid",	moduleList.get(pos).apid);
					mIntent.putExtra("title",	moduleList.get(pos).title);
					_context.startActivity(mIntent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

					break;
				case 19:
					mIntent = new Intent(_context, HospitalActivity.class);
					mIntent.putExtra("aid",	Utility.getAID());
					mIntent.putExtra("moid",	moduleList.get(pos).moid);
					mIntent.putExtra("apid",	moduleList.get(pos).apid);
					mIntent.putExtra("title",	moduleList.get(pos).title);
					_context.startActivity(mIntent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

					break;
				case 21:
					// The QR camera screen gets only the title and none of the module ids.
					mIntent = new Intent(_context, CameraTestActivity.class);
					mIntent.putExtra("title",	moduleList.get(pos).title);
					_context.startActivity(mIntent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
					break;
				case 14:
					// The cart fields are stored before the switch request is queued. The
					// GetSwitchEvent branch of mHandler reads them later, in its case 1, to open
					// ShoppingCartActivity.
					cart_apid		=	moduleList.get(pos).apid;
					cart_moid		=	moduleList.get(pos).moid;
					cart_title		=	moduleList.get(pos).title;
					GetSwitchEvent mLoginEvent	=	new GetSwitchEvent(_context, aid, cart_moid, cart_apid,"3", 1);
					mLoginEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mLoginEvent);
					
					break;
				case 20:
					// These fields are read by case 2 of the switch reply, which opens
					// ShoppingCardCartActivity and turns cash flow on.
					card_cart_apid	=	moduleList.get(pos).apid;
					card_cart_moid	=	moduleList.get(pos).moid;
					card_cart_title	=	moduleList.get(pos).title;
					
					GetSwitchEvent mSwitchEvent	=	new GetSwitchEvent(_context, aid, card_cart_moid, card_cart_apid,"3", 2);
					mSwitchEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mSwitchEvent);
					
					break;
				case 22:
					paypal_cart_apid		=	moduleList.get(pos).apid;
					paypal_cart_moid		=	moduleList.get(pos).moid;
					paypal_cart_title		=	moduleList.get(pos).title;
					// Besides ids and title, this module records its store-display flag, branch id
					// and cid. Case 3 of the switch reply reads the flag to choose between two
					// cart screens.
					cart_show_branch		=	moduleList.get(pos).shopcar3_show_store;
					cart_branch_id			=	moduleList.get(pos).shopcar3_cps_id;
					cart_show_cid			=	moduleList.get(pos).cid;
					
					GetSwitchEvent mLogin	=	new GetSwitchEvent(_context, aid, paypal_cart_moid, paypal_cart_apid,"3", 3);
					mLogin.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mLogin);
					
					break;
				default:
					// Any module id not listed here does nothing when tapped.
					break;
				}
				
			}
		});
        
        // pager
        viewPoints	=	new LinearLayout(_context);
        
		// The background reply creates every pager page and every dot, so the pager stays empty
		// until that reply is handled.
		GetBackgroundEvent bgEvent	=	new GetBackgroundEvent(context, aid, pid);
		bgEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(bgEvent);
		
		// frame.top is the top edge of the window's visible area. It is subtracted below so the
		// margins are measured from that edge, not from the top of the display.
		Rect frame = new Rect();  
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        
		DisplayMetrics dm = new DisplayMetrics();
	    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
	    float scale = context.getResources().getDisplayMetrics().density;
	    // Converts 60 dp to pixels, rounded to the nearest pixel. At density 2.0 this is 120.5,
	    // truncated to 120. At density 1.5 it is 90.5, truncated to 90.
	    int dpInt = (int) (60 * scale + 0.5f);
		
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Places the strip's top edge 60 dp above the bottom of the visible area. With
		// heightPixels 1920, frame.top 75 and density 3.0, dpInt is 180 and topMargin is 1920 - 75
		// - 180 = 1665.
		params.topMargin	=	dm.heightPixels - frame.top - dpInt;
		addView(mModuleList, params); 
		
		LayoutParams paramsPager = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The bottom margin keeps the pager's bottom edge 60 dp above the bottom, clear of the
		// module strip.
		paramsPager.bottomMargin	=	dpInt;
		addView(mPager, paramsPager); 
		
		LayoutParams paramsDot = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Sits 30 px above the strip's top edge; with the same numbers as above this is 1635.
		paramsDot.topMargin	=	dm.heightPixels - frame.top - dpInt -30;
		paramsDot.addRule(CENTER_HORIZONTAL, TRUE);
		addView(viewPoints, paramsDot); 
		
		
		// Only page selection is handled, to move the highlighted dot; scroll progress and scroll
		// state are ignored.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				
				// arg0 is a virtual pager position, so it is folded onto a dot index with % the
				// picture count. With 4 pictures, position 9 lights dot 1 and every other dot is
				// reset. imageViews is assigned in the same handler call that sets the adapter, so
				// it exists before any page can be selected.
				for (int j = 0; j < imageViews.length; j++) {
					imageViews[arg0 % (mListViews.size()/2)]
							.setBackgroundResource(R.drawable.type5_dot_now);
					if ((arg0 % (mListViews.size()/2)) != j) {
						imageViews[j]
								.setBackgroundResource(R.drawable.type5_dot);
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
		
    }
	
	/**
	 * These cart fields are written by the click listener and read only by the switch reply. Each
	 * of the three cart kinds has its own group, so one kind's click does not overwrite another's
	 * ids.
	 */
	String cart_apid	=	"";
	String cart_moid	=	"";
	String cart_title	=	"";
	String card_cart_apid	=	"";
	String card_cart_moid	=	"";
	String card_cart_title	=	"";
	String paypal_cart_apid	=	"";
	String paypal_cart_moid	=	"";
	String paypal_cart_title	=	"";
	/**
	 * The default is "0", so a cart reply before any type-22 tap takes the branch-certificate
	 * path.
	 */
	String cart_show_branch		=	"0";
	String cart_branch_id		=	"";	
	String cart_show_cid		=	"";
	
	/**
	 * These values persist across switch replies. If a reply has no switch element, the previous
	 * mSwitch decides the login flag, or "" if none has arrived yet, which counts as off.
	 */
	String	mName	=	"";
	String	mSwitch	=	"";
	
	/**
	 * Every message goes through dispatchMessage, which picks a branch by the name of the event
	 * class that produced it. In each branch only what == 10001 is parsed; any other what is
	 * ignored. msg.obj must be the reply XML as a String.
	 */
	@SuppressLint("HandlerLeak")
	EventHandler mHandler	=	new EventHandler() {
		
		@Override
		public void dispatchMessage(Message msg) {
			if(getClassName(msg).equals(ClientModuleEvent.class.getName())){
				
				if( msg.what == 10001 ){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc;
						Element root;
						
						// The string is encoded as UTF-8 bytes before parsing, so the parser reads
						// it as UTF-8 unless the XML declares another encoding.
						doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						root = doc.getDocumentElement();
						
						// Every list element anywhere under the root becomes one ModuleObject, in
						// document order.
						NodeList nodes = root.getElementsByTagName("list");
						for( int i =0 ; i < nodes.getLength() ; i++ ){
							Element newsElement = (Element) nodes.item(i);
							ModuleObject mNewsObject = new ModuleObject();
							mNewsObject.setModuleData(newsElement.getChildNodes());
							moduleList.add(mNewsObject);
						}
						
						// Tells the adapter to re-read moduleList.size() and rebind the rows.
						mAdapter.notifyDataSetChanged();
						
						mModuleList.setSelection(2);
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}else if(getClassName(msg).equals(GetUrlEvent.class.getName())){
				if( msg.what == 10001 ){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc;
						Element root;
						
						doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						root = doc.getDocumentElement();
						// The reply must contain a <link> element; an empty one reads as "",
						// and an empty URL starts nothing.
						Element webEL	=	(Element) root.getElementsByTagName("link").item(0);
						// getTextContent joins all text beneath link, so nested markup is
						// flattened into a single string.
						String url		=	webEL.getTextContent();
						
						if( url !=	null &&	!url.equals("")){
							Intent it = new Intent(_context, WebViewActivity.class);
							it.putExtra("url",url);
							// The title comes from the module at webIndex, the last url, Facebook
							// or YouTube tap, not necessarily the one that sent this request.
							it.putExtra("title",moduleList.get(webIndex).title);
							((Activity) _context).startActivity(it);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
			}else if(getClassName(msg).equals(GetFaceBookEvent.class.getName())){
				if( msg.what == 10001 ){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc;
						Element root;
						
						doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						root = doc.getDocumentElement();
						// The Facebook reply carries its address in fb_link; apart from that it is
						// handled like the url reply.
						Element webEL	=	(Element) root.getElementsByTagName("fb_link").item(0);
						String url		=	webEL.getTextContent();
						
						if( url !=	null &&	!url.equals("")){
							Intent it = new Intent(_context, WebViewActivity.class);
							it.putExtra("url",url);
							it.putExtra("title",moduleList.get(webIndex).title);
							((Activity) _context).startActivity(it);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
			}else if(getClassName(msg).equals(GetYoutubeEvent.class.getName())){
				if( msg.what == 10001 ){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc;
						Element root;
						
						doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						root = doc.getDocumentElement();
						Element webEL	=	(Element) root.getElementsByTagName("youtube_link").item(0);
						String url		=	webEL.getTextContent();
						
						if( url !=	null &&	!url.equals("")){
							
							// The YouTube link is handed to whichever app handles ACTION_VIEW for
							// that URI, not to WebViewActivity, and no title extra is passed.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							_context.startActivity(intent);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
			}else if(getClassName(msg).equals(GetTelEvent.class.getName())){
				if( msg.what == 10001 ){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc;
						Element root;
						
						doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						root = doc.getDocumentElement();
						Element idEl	=	(Element) root.getElementsByTagName("tel").item(0);
						final String tel		=	idEl.getTextContent();
						// An empty tel element ends the handler without showing a dialog.
						if(tel.equals(""))
							return;
						
						// The number is substituted into the dialog_tel_call resource string,
						// which forms the confirmation message.
						String sCall	= String.format(getResources().getString(R.string.dialog_tel_call), tel );
						
						AlertDialog.Builder builder1 = new AlertDialog.Builder(_context);
						builder1.setMessage(sCall).setNegativeButton(getResources().getString(R.string.dialog_cancel), null).setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent dialIntent = new Intent();
								// ACTION_CALL places the call directly instead of opening the
								// dialer. That is why the dialog asks first, and why the app needs
								// the CALL_PHONE permission.
								dialIntent.setAction(Intent.ACTION_CALL);
								dialIntent.setData(Uri.parse("tel:"+tel));
								
								_context.startActivity(dialIntent);
								((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
			}else if(getClassName(msg).equals(GetBackgroundEvent.class.getName())){
				if( msg.what == 10001 ){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc;
						Element root;
						
						doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						root = doc.getDocumentElement();
						
						NodeList nodes = root.getElementsByTagName("list");
						// banners are created twice so the endless pager can wrap around
						for( int i =0 ; i < nodes.getLength()*2 ; i++ ){
							Element newsElement = (Element) nodes.item(i % nodes.getLength());
							// mBGObject is final and local to each pass, so each page's click
							// listener captures its own link.
							final BackgroundObject mBGObject = new BackgroundObject();
							mBGObject.setBackgroundData(newsElement.getChildNodes());
							
							mPic = new PicImageView(_context);
							
							DisplayMetrics dm = new DisplayMetrics();
						    ((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
							
							// Each page is as wide as the screen and 1.5 times as tall, with the
							// division done first in integers. A width of 1080 gives 540 * 3 =
							// 1620, and 1081 gives the same 1620.
							LayoutParams params = new LayoutParams(dm.widthPixels , ((dm.widthPixels/2)*3));
							
							ImageView img = (ImageView)mPic.findViewById(R.id.pic_imageView);
							// FIT_XY stretches the picture to fill those bounds exactly, ignoring
							// its aspect ratio.
							img.setScaleType(ImageView.ScaleType.FIT_XY);
							
							mPic.setPic(mBGObject.file);
							mPic.setLayoutParams(params);
							mPic.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// A page whose link is null or empty ignores taps.
									if( mBGObject.link	!=	null	&&	!mBGObject.link.equals("")){
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBGObject.link));
										_context.startActivity(intent);
										((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									}
									
								}
							});
							mListViews.add(mPic);
						}
						
						// The adapter is set only after every page has been added, because its
						// getCount reads mListViews.size().
						mPagerAdapter = new MyPagerAdapter();
						mPager.setAdapter(mPagerAdapter);
						// One dot per picture, built after the pages. Dot 0 starts as current to
						// match the pager's initial position 0. Each dot is 15x15 px with 5 px
						// side margins.
						imageViews = new ImageView[mListViews.size()/2];
						// mListViews.size()/2 is the number of distinct pictures, since every
						// picture was added twice. Three pictures make six pages and three dots.
						for (int j = 0; j < mListViews.size()/2; j++) {
							imageView = new ImageView(_context);
							imageView.setLayoutParams(new LayoutParams(15, 15));
							imageViews[j] = imageView;

							if (j == 0) {
								imageViews[j].setBackgroundResource(R.drawable.type5_dot_now);
							} else {
								imageViews[j].setBackgroundResource(R.drawable.type5_dot);
							}

							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									15, 15);
							layoutParams.setMargins(5, 0, 5, 0);
							viewPoints.addView(imageViews[j],layoutParams);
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
			}else if(getClassName(msg).equals(GetMapEvent.class.getName())){
				if( msg.what == 10001 ){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc;
						Element root;
						
						doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						root = doc.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("list");
						
						// Only the first <list> entry is used. A reply with no <list> opens
						// nothing.
						Element mapElement = (Element) nodes.item(0);
						if (mapElement == null) {
							return;
						}
						MapObject mMapObject = new MapObject();
						mMapObject.setMapContentData(mapElement.getChildNodes());
						
						// Utility.isTaiwan() picks which map screen opens. Both screens receive
						// the same lat, lng, title, img and content extras from the first list
						// entry.
						if(Utility.isTaiwan()){
							Intent mIntent1= new Intent(_context, MapViewActivity.class);
							mIntent1.putExtra("lat", mMapObject.lat);
							mIntent1.putExtra("lng", mMapObject.lng);
							mIntent1.putExtra("title", mMapObject.title);
							mIntent1.putExtra("img", mMapObject.icon);
							mIntent1.putExtra("content", mMapObject.memo);
							_context.startActivity(mIntent1);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}else{
							Intent mIntent2= new Intent(_context, BaiduMapViewActivity.class);
							mIntent2.putExtra("lat", mMapObject.lat);
							mIntent2.putExtra("lng", mMapObject.lng);
							mIntent2.putExtra("title", mMapObject.title);
							mIntent2.putExtra("img", mMapObject.icon);
							mIntent2.putExtra("content", mMapObject.memo);
							_context.startActivity(mIntent2);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}else if(getClassName(msg).equals(GetShareEvent.class.getName())){
				if( msg.what == 10001 ){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc;
						Element root;
						
						doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						root = doc.getDocumentElement();
						
						Element idEl	=	(Element) root.getElementsByTagName("cid").item(0);
						// The first child of cid and of share must be a text node, because its
						// value is read directly.
						String cid		=	idEl.getFirstChild().getNodeValue();
						Element tokenEl	=	(Element) root.getElementsByTagName("share").item(0);
						String share	=	tokenEl.getFirstChild().getNodeValue();
						
						// Sends the share text as plain text with a fixed subject string. The
						// chooser is titled with the activity's title.
						Intent intent = new Intent(Intent.ACTION_SEND);
					    intent.setType("text/plain");
					    
					    intent.putExtra(android.content.Intent.EXTRA_SUBJECT,"分享");
					    intent.putExtra(android.content.Intent.EXTRA_TEXT, share);
					    // The flag sits on the inner intent; the chooser intent itself is started
					    // from the activity context.
					    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					    _context.startActivity(Intent.createChooser(intent, ((Activity) _context).getTitle()));
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
				
			}else if(getClassName(msg).equals(GetSwitchEvent.class.getName())){
				if( msg.what == 10001 ){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc;
						Element root;
						
						doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						root = doc.getDocumentElement();
						
						Element nameEl	=	null;
						// name is read only when present; otherwise mName keeps its earlier value.
						if( root.getElementsByTagName("name").item(0) !=	null){
							nameEl	=	(Element) root.getElementsByTagName("name").item(0);
							mName	=	nameEl.getFirstChild().getNodeValue();
						}
						Element switchEl	=	null;
						if( root.getElementsByTagName("switch").item(0) !=	null){
							switchEl	=	(Element) root.getElementsByTagName("switch").item(0);
							mSwitch		=	switchEl.getFirstChild().getNodeValue();
						}
						
						Intent mIntent;
						// Only the exact string "1" turns the login switch on; anything else,
						// including "", turns it off.
						if(mSwitch.equals("1")){
							Utility.setLoginSwitch(true);
						}else{
							Utility.setLoginSwitch(false);
						}
						
						// arg1 tells which cart module asked for the switch
						switch(msg.arg1){
						case 1:
							mIntent = new Intent(_context, ShoppingCartActivity.class);
							mIntent.putExtra("aid",	Utility.getAID());
							mIntent.putExtra("moid",	cart_moid);
							mIntent.putExtra("apid",	cart_apid);
							mIntent.putExtra("title",	cart_title);
							// Cash flow is on only for the card cart in case 2; the other two
							// carts set it off.
							Utility.setIsCashFlow(false);
							_context.startActivity(mIntent);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 2:
							mIntent = new Intent(_context, ShoppingCardCartActivity.class);
							mIntent.putExtra("aid",	Utility.getAID());
							mIntent.putExtra("moid",	card_cart_moid);
							mIntent.putExtra("apid",	card_cart_apid);
							mIntent.putExtra("title",	card_cart_title);
							Utility.setIsCashFlow(true);
							_context.startActivity(mIntent);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 3:
							Intent mIntent2 =	null;
							// A flag of "1" opens NewShoppingCartActivity with the cid. A flag of
							// "0" opens ShoppingBranchCertActivity with the branch id and cid. Any
							// other flag leaves mIntent2 null, so no screen starts, though the
							// transition call still runs.
							if(cart_show_branch.equals("1")){
								mIntent2	=	new Intent(_context, NewShoppingCartActivity.class);
								mIntent2.putExtra("aid",	Utility.getAID());
								mIntent2.putExtra("moid",	paypal_cart_moid);
								mIntent2.putExtra("apid",	paypal_cart_apid);
								mIntent2.putExtra("title",	paypal_cart_title);
								mIntent2.putExtra("cid",	cart_show_cid);
							}else if(cart_show_branch.equals("0")){
								mIntent2	=	new Intent(_context, ShoppingBranchCertActivity.class);
								mIntent2.putExtra("aid",	Utility.getAID());
								mIntent2.putExtra("moid",	paypal_cart_moid);
								mIntent2.putExtra("apid",	paypal_cart_apid);
								mIntent2.putExtra("title",	paypal_cart_title);
								mIntent2.putExtra("cps_id",	cart_branch_id);
								mIntent2.putExtra("cid",	cart_show_cid);
							}
							Utility.setIsCashFlow(false);
							if (mIntent2 != null)
								_context.startActivity(mIntent2);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
	
	 /**
	  * Caches a row's three child views in the row's tag, so a recycled row can be rebound without
	  * calling findViewById again.
	  */
	 class ViewHolder{
		TextView content;
		PicImageView img;
		ImageView bgView;
	}
	
	/**
	 * Feeds the module strip from moduleList. getItem and getItemId return placeholders, so the
	 * click listener uses the position to index moduleList directly.
	 */
	class ModuleAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context mContext;

			public ModuleAdapter(Context context) {
				mContext = context;
				mInflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				// Reads the list size on every call, so rows appear after the handler appends and
				// calls notifyDataSetChanged.
				return moduleList.size(); 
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
				
				final int pos	=	position;
				
				ViewHolder holder;
				
				if (convertView == null) {
					// The row is inflated with no parent, so the layout params of its root element
					// are not applied.
					convertView = mInflater.inflate(R.layout.view_type2_index_list_item, null);

					holder = new ViewHolder();

					holder.img 		= (PicImageView) convertView.findViewById(R.id.item_module_icon);
					holder.content	= (TextView) convertView.findViewById(R.id.item_module_name);
					holder.bgView	= (ImageView) convertView.findViewById(R.id.imageView1);
					// Shows the pressed image on ACTION_DOWN and restores the normal image on
					// ACTION_UP. Returning true consumes every touch event on this view.
					holder.bgView.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch(event.getAction()){
							case MotionEvent.ACTION_DOWN:
								((ImageView)v).setImageResource(R.drawable.type2_btm_click);
								break;
							case MotionEvent.ACTION_UP:
								((ImageView)v).setImageResource(R.drawable.type2_btm);
								break;
							}
							return true;
						}
					});
					// The holder is stored in the view's tag so the recycled branch below can get
					// it back.
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Rebinding re-enables the background view on every call, whatever state a
				// recycled row was in.
				holder.bgView.setEnabled(true);
				holder.content.setText(moduleList.get(pos).title);
				// The icon is loaded only when non-empty. On a recycled row an empty icon clears
				// whatever image the row already showed.
				if( moduleList.get(pos).icon !=	null	&&	!moduleList.get(pos).icon.equals("")){
					holder.img.setPic(moduleList.get(pos).icon,true);
				}else{
					holder.img.setImageByBitmap(null);
				}
				
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				});

				return convertView;
			}
			
		}
	
	/**
	 * Serves the background pages. A virtual position is folded onto mListViews with % size, and
	 * the page view itself is the page's key object.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		// more than one page loops endlessly
		@Override
		public int getCount() {
			// With two or more pictures the count is Integer.MAX_VALUE, so the pager can be
			// swiped without end. Every position maps back onto a real page by position %
			// mListViews.size(). With 3 pictures, positions 0, 3, 6… all show picture 0.
			return mListViews.size() > 2 ? Integer.MAX_VALUE
					: 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so a plain identity check matches
			// views to pages.
			return arg0 == arg1;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			// Each page is inserted at child index 0 of the pager. addView throws if that view
			// already has a parent; the catch discards the error, and the view that is already
			// attached is returned.
			try {
				((ViewPager) collection).addView(
						mListViews.get(position % mListViews.size()), 0);
			} catch (Exception e) {
			}
			return mListViews.get(position % mListViews.size());
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			int position = arg1;
			if (position >= mListViews.size()) {
				position = position % mListViews.size();
			}

			if (position < 0) {
				position = -position;
			}
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager page state is saved or restored.
			return null;
		}
		
	}
}
