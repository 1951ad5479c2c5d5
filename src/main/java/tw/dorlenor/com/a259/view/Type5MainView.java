/*
 * Builds a paged launcher screen: it asks the server for a background image and for a list of
 * modules, then shows the modules nine to a page as grid cells in a ViewPager that seems to scroll
 * without end, with a row of dots marking the current page. Server replies come back through the
 * single EventHandler mHandler, which picks a branch by event class name and parses each XML body
 * with a DOM parser. Tapping a cell either starts an activity directly with the module's ids and
 * title, or queues another ConnectionService event whose reply branch in mHandler finishes the
 * job, such as opening a web page, dialing, sharing, showing a map or entering a cart. Fields such
 * as webIndex and the cart_* strings carry the tapped module's data from the click to that later
 * reply. The context given to the constructors is cast to Activity throughout, so it must be one.
 */
package tw.dorlenor.com.a259.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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

import tw.dorlenor.com.a259.ActivityHouse;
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

public class Type5MainView extends RelativeLayout{
    /**
     * Number of grid cells per pager page; ModuleAdapter slices moduleList into runs of this
     * length and pageCount is derived from it.
     */
    private static final int GRIDVIEWCOUNT = 9;
    /**
     * Created in init but handed to mPager only once the module list reply has filled mListViews,
     * so the pager stays empty until then.
     */
    private MyPagerAdapter mPaerAdapter;
    private ViewPager mPager;
    private TextView text;
    private LinearLayout viewPoints;
    /**
     * One dot per distinct page, built in the module reply branch; onPageSelected highlights the
     * dot at the pager position modulo the page count.
     */
    private ImageView[] imageViews;
    /**
     * Holds the most recently created dot while the dot row is built; each dot is also stored in
     * imageViews.
     */
    private ImageView imageView;

    /**
     * Filled from the ClientModuleEvent reply with one ModuleObject per list element; grid cells
     * and click handlers index into it by absolute position.
     */
    private List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
    /**
     * Number of distinct pages needed for moduleList, rounded up; 0 until the module reply is
     * parsed.
     */
    private int pageCount = 0;
	private Context _context;
	/**
	 * Page views for the pager, holding two copies of each page in order, so view i shows page i %
	 * pageCount.
	 */
	private List<View> mListViews = new ArrayList<View>();

	/**
	 * Ids passed to the background and module requests from init; the cart switch requests also
	 * send aid, while the other click events use Utility.getAID() instead.
	 */
	String aid;
	String pid;

	/**
	 * Saved from the tapped cart module (moid 14) so the GetSwitchEvent reply, case 1, can build
	 * its intent; the reply carries no module data of its own.
	 */
	String cart_apid = "";
    String cart_moid = "";
    String cart_title = "";

    /**
     * Same role for the card cart module (moid 20), read by reply case 2.
     */
    String card_cart_apid = "";
    String card_cart_moid = "";
    String card_cart_title = "";

    /**
     * Same role for the moid 22 module, read by reply case 3.
     */
    String paypal_cart_apid = "";
    String paypal_cart_moid = "";
    String paypal_cart_title = "";

	/**
	 * Set from the moid 22 module; in reply case 3, "1" opens NewShoppingCartActivity, "0" opens
	 * ShoppingBranchCertActivity, and any other value opens nothing.
	 */
	String cart_show_branch = "0";
	String cart_show_cid = "";
	String cart_branch_id = "";

    /**
     * Last values read from the name and switch elements of a GetSwitchEvent reply; a reply
     * lacking an element leaves the earlier value in place, and mSwitch equal to "1" turns the
     * login switch on.
     */
    String mName = "";
    String mSwitch = "";
	
	/**
	 * aid and pid must be stored before init runs, since init passes them straight into the
	 * background and module requests.
	 */
	public Type5MainView(Context context, AttributeSet attrs, String aid, String pid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}

	/**
	 * Constructor for creating the view in code, with the same ordering rule: ids first, then
	 * init.
	 */
	public Type5MainView(Context context, String aid, String pid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}
	
    /**
     * Inflates the layout into this view, queues the background request, sizes the pager and dot
     * row from the screen metrics, and queues the module list request; both replies return through
     * mHandler.
     */
    private void init(Context context) {
    	_context = context;
    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_type5_main, this, true);
        
    	// The background request is independent of the module list; its reply only sets this
    	// view's background drawable.
    	GetBackgroundEvent bgEvent = new GetBackgroundEvent(_context, this.aid, this.pid);
		bgEvent.setHandler(mHandler);
		
		ConnectionService.getInstance().addAction(bgEvent);
        // These lookups rely on the inflate above having run with attachToRoot true, which makes
        // this view the parent of the inflated layout.
        mPager = (ViewPager)findViewById(R.id.module_list);
        viewPoints = (LinearLayout)findViewById(R.id.viewGroup);
        Rect frame = new Rect();
        ((Activity) _context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density  = context.getResources().getDisplayMetrics().density;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // centre the square pager vertically, leaving 111px for the rest of the layout
        int top = (dm.heightPixels - dm.widthPixels - 111)/2; 
        // On a 1080×1920 screen, top is (1920 − 1080 − 111) / 2 = 364 after integer division; when
        // the width plus 111 exceeds the height, top is negative and the pager is pulled upward.
        params.topMargin = top; 
        mPager.setLayoutParams(params);
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Places the dot row 10 px below the square pager plus the 111 px allowance: for the
        // 1080×1920 case, 1080 + 364 + 111 + 10 = 1565.
        params2.topMargin = dm.widthPixels + top + 111 + 10; 
        // -1 is RelativeLayout.TRUE, so this turns on horizontal centring for the dot row.
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        viewPoints.setLayoutParams(params2);
        
        mPaerAdapter = new MyPagerAdapter();
        
        // The module list reply drives everything that follows: pages, dots and the page change
        // listener are all built in mHandler when it arrives.
        ClientModuleEvent mModule = new ClientModuleEvent(_context, this.aid);
		mModule.setHandler(mHandler);
		
		ConnectionService.getInstance().addAction(mModule);
    }
    
    /**
     * Feeds one pager page's GridView with the slice of moduleList that belongs to page mIndex; it
     * reads the outer moduleList directly rather than holding its own copy.
     */
    class ModuleAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater mInflater;
        
        /**
         * Zero-based distinct page number, from 0 to pageCount − 1; the pager's second copy of a
         * page gets the same index.
         */
        int mIndex;


        public ModuleAdapter(Context context,int index) {
        	mContext = context;
            mInflater = LayoutInflater.from(context);
            mIndex = index;
        }
        
        @Override
        public int getCount() {
        	// Full pages show nine cells and the last page shows the rest. With 20 modules, pages
        	// 0 and 1 satisfy (index + 1) × 9 ≤ 20 and return 9, while page 2 returns 20 − 18 = 2.
        	if((mIndex+1) * (GRIDVIEWCOUNT)<= moduleList.size())
	            return GRIDVIEWCOUNT;
	        else
	        	return moduleList.size()-mIndex*GRIDVIEWCOUNT;
        }

        /**
         * Cells are bound in getView straight from moduleList, so no item object or id is
         * provided.
         */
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
        	// Maps the cell to its moduleList index: page 1, cell 4 gives 9 + 4 = 13.
        	final int pos = mIndex * GRIDVIEWCOUNT + position;
            ViewHolder holder = null;
            // A null or TextView convertView is inflated anew; any other recycled view is expected
            // to carry the ViewHolder tag set below.
            if(convertView == null || convertView instanceof TextView ) { // expensive view creation
                convertView = mInflater.inflate(R.layout.view_type5_index_grid_item, null);
                holder = new ViewHolder();
                holder.img = (PicImageView)convertView.findViewById(R.id.item_module_icon);
                holder.content = (TextView)convertView.findViewById(R.id.item_module_name);
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density  = _context.getResources().getDisplayMetrics().density;
                // Each cell is a square one third of the screen width: a 1080 px wide screen gives
                // 360×360 cells, so three cells span the width of the square pager.
                convertView.setLayoutParams(new AbsListView.LayoutParams(dm.widthPixels/3, dm.widthPixels/3));
                // The holder tag lets later reuse skip the findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The icon is set only when the module has a non-empty icon value; otherwise the
            // PicImageView is left as it is.
            if(pos < moduleList.size())
            {
            	holder.content.setText(moduleList.get(pos).title);
	        	if(moduleList.get(pos).icon != null && !moduleList.get(pos).icon.equals(""))
	        	{
	        		holder.img.setPic(moduleList.get(pos).icon, false);
	        	}
            }
            
            // A new listener is set on every bind, replacing the one from the view's previous
            // position, so the captured pos always matches the module shown.
            convertView.setOnClickListener(
            	       new OnClickListener(){
            	           public void onClick(View v){
			        	         	// moid must parse as a decimal integer, otherwise parseInt
			        	         	// throws when the cell is tapped; values with no case do
			        	         	// nothing.
			        	         	switch(Integer.parseInt(moduleList.get(pos).moid))
									{
										case 1:       // 自訂文章
						        	        Intent mIntent1 = new Intent(_context, ArticleActivity.class);
						        	        
						        	        // Modules launched directly all pass aid, moid, apid
						        	        // and title in the same way, then slide in with the
						        	        // push-left animation pair.
						        	        mIntent1.putExtra("aid", Utility.getAID());
						        	        mIntent1.putExtra("moid", moduleList.get(pos).moid);
						        	        mIntent1.putExtra("apid", moduleList.get(pos).apid);
						        	        mIntent1.putExtra("title", moduleList.get(pos).title);
						        	        
						        	        _context.startActivity(mIntent1);
						        	        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);		        	
									        break;
										case 2:       // 新聞資訊
						        	        Intent mIntent2= new Intent(_context, ArticleListActivity.class);
						        	        
						        	        mIntent2.putExtra("aid", Utility.getAID());
						        	        mIntent2.putExtra("moid", moduleList.get(pos).moid);
						        	        mIntent2.putExtra("apid", moduleList.get(pos).apid);
						        	        mIntent2.putExtra("title", moduleList.get(pos).title);
						        	        
						        	        _context.startActivity(mIntent2);	
						        	        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);		        
						        	        break;
										case 4:          // 相簿					        	 		
						        	        Intent mIntent3 = new Intent(_context, AlbumActivity.class);
						        	        
						        	        mIntent3.putExtra("aid", Utility.getAID());
						        	        mIntent3.putExtra("moid", moduleList.get(pos).moid);
						        	        mIntent3.putExtra("apid", moduleList.get(pos).apid);
						        	        mIntent3.putExtra("title", moduleList.get(pos).title);
						        	        
						        	        _context.startActivity(mIntent3);	
						        	        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);		        
						        	        break;
										case 7:          // 地圖列表
						        	        Intent mIntent7 = new Intent(_context, MapListActivity.class);
						        	        
						        	        mIntent7.putExtra("aid", Utility.getAID());
						        	        mIntent7.putExtra("moid", moduleList.get(pos).moid);
						        	        mIntent7.putExtra("apid", moduleList.get(pos).apid);
						        	        mIntent7.putExtra("title", moduleList.get(pos).title);
						        	        
						        	        _context.startActivity(mIntent7);	
						        	        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);		        
						        	        break;
							        	case 5:           // 連結	
						        	        // Link modules need their URL from the server first;
						        	        // the GetUrlEvent reply branch opens it in
						        	        // WebViewActivity.
						        	        GetUrlEvent urlEvent = new GetUrlEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						                	urlEvent.setHandler(mHandler);
						                	ConnectionService.getInstance().addAction(urlEvent);		        	
						        	        // Remembers the tapped index so the reply branch can
						        	        // title the web page with
						        	        // moduleList.get(webIndex).title.
						        	        webIndex = pos;
						        	        break;
							        	case 9:       // FB粉絲團	
							        		GetFaceBookEvent fbEvent = new GetFaceBookEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
							        		fbEvent.setHandler(mHandler);
						                	ConnectionService.getInstance().addAction(fbEvent);	
						        	        // Read by the GetFaceBookEvent reply branch for the
						        	        // page title.
						        	        webIndex = pos;
						        	        break;
							        	case 10:        // Youtube
							        		// The reply branch hands the returned link to
							        		// whichever app handles it through ACTION_VIEW.
							        		GetYoutubeEvent youtubeEvent = new GetYoutubeEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
							        		youtubeEvent.setHandler(mHandler);
						                	ConnectionService.getInstance().addAction(youtubeEvent);	
						        	        webIndex = pos;
						        	        break;
						                case 17:            // 地圖定位
						                	
											// The map details come back in the GetMapEvent reply,
											// which picks the map activity to start.
											GetMapEvent mMapEvent = new GetMapEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
											mMapEvent.setHandler(mHandler);
											
											ConnectionService.getInstance().addAction(mMapEvent);
						        	        break;
							        	case 13:            // 撥打電話
							        		// The reply branch asks the user to confirm before
							        		// placing the call.
							        		GetTelEvent telEvent = new GetTelEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
							        		telEvent.setHandler(mHandler);
											ConnectionService.getInstance().addAction(telEvent);
							        		
						        	        break;
							        	case 8:        // 意見回饋
						        	        Intent mIntent8 = new Intent(_context, MessageListActivity.class);
						        	        
						        	        mIntent8.putExtra("aid", Utility.getAID());
						        	        mIntent8.putExtra("moid", moduleList.get(pos).moid);
						        	        mIntent8.putExtra("apid", moduleList.get(pos).apid);
						        	        mIntent8.putExtra("title", moduleList.get(pos).title);
						        	        
						        	        _context.startActivity(mIntent8);	
						        	        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);		        
						        	        break;
							        	case 12:          // 表單
						        	        Intent mIntent12 = new Intent(_context, FormActivity.class);
						        	        
						        	        mIntent12.putExtra("aid", Utility.getAID());
						        	        mIntent12.putExtra("moid", moduleList.get(pos).moid);
						        	        mIntent12.putExtra("apid", moduleList.get(pos).apid);
						        	        mIntent12.putExtra("title", moduleList.get(pos).title);
						        	        
						        	        _context.startActivity(mIntent12);	
						        	        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);		        
						        	        break;
										case 15:       // 自訂文章列表
						        	        Intent mIntent15 = new Intent(_context, Article3TypeListActivity.class);
						        	        
						        	        mIntent15.putExtra("aid", Utility.getAID());
						        	        mIntent15.putExtra("moid", moduleList.get(pos).moid);
						        	        mIntent15.putExtra("apid", moduleList.get(pos).apid);
						        	        mIntent15.putExtra("title", moduleList.get(pos).title);
						        	        
						        	        _context.startActivity(mIntent15);	
						        	        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);		        
						        	        break;
										case 18:       // 分享
					             	       // The text to share comes from the server reply,
					             	       // handled in the GetShareEvent branch.
					             	       GetShareEvent mShareEvent = new GetShareEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
											mShareEvent.setHandler(mHandler);
											
											ConnectionService.getInstance().addAction(mShareEvent);
									        	break;
										case 21:
						        	        // Only the title is passed; this activity gets no aid,
						        	        // moid or apid extras.
						        	        Intent mIntent21 = new Intent(_context, CameraTestActivity.class);

						        	        mIntent21.putExtra("title", moduleList.get(pos).title);
						
						        	        _context.startActivity(mIntent21);
						        	        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						        	        break;
										case 11:
						        	        Intent mIntent11 = new Intent(_context, RecoLinkActivity.class);

						        	        mIntent11.putExtra("aid", Utility.getAID());
						        	        mIntent11.putExtra("moid", moduleList.get(pos).moid);
						        	        mIntent11.putExtra("apid", moduleList.get(pos).apid);
						        	        mIntent11.putExtra("title", moduleList.get(pos).title);
						        	        _context.startActivity(mIntent11);
						        	        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						        	        break;
										case 19:
											Intent mIntent19 = new Intent(_context, HospitalActivity.class);

						        	        mIntent19.putExtra("aid", Utility.getAID());
						        	        mIntent19.putExtra("moid", moduleList.get(pos).moid);
						        	        mIntent19.putExtra("apid", moduleList.get(pos).apid);
						        	        mIntent19.putExtra("title", moduleList.get(pos).title);
						        	        _context.startActivity(mIntent19);
						        	        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						        	        break;
										case 16:
						        	        Intent mIntent16 = new Intent(_context, BookingMainActivity.class);
						        	        
						        	        mIntent16.putExtra("aid", Utility.getAID());
						        	        mIntent16.putExtra("moid", moduleList.get(pos).moid);
						        	        mIntent16.putExtra("apid", moduleList.get(pos).apid);
						        	        mIntent16.putExtra("title", moduleList.get(pos).title);
						        	        
						        	        _context.startActivity(mIntent16);
						        	        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						        	        break;
										case 14:       // 購物車
							        		// The cart fields are saved here because the
							        		// GetSwitchEvent reply tells the three carts apart
							        		// only by msg.arg1.
							        		cart_apid = moduleList.get(pos).apid;
							        		cart_moid = moduleList.get(pos).moid;
											cart_title = moduleList.get(pos).title;

											// The last argument, 1, matches case 1 of the reply's
											// msg.arg1 switch; moids 20 and 22 pass 2 and 3.
											GetSwitchEvent mLoginEvent = new GetSwitchEvent(_context, aid, cart_moid, cart_apid, "3", 1);
											mLoginEvent.setHandler(mHandler);
																				
											ConnectionService.getInstance().addAction(mLoginEvent);
							        		
											break;
										case 20:       // 信用卡購物車
							        		card_cart_apid = moduleList.get(pos).apid;
							        		card_cart_moid = moduleList.get(pos).moid;
											card_cart_title = moduleList.get(pos).title;
											
											// The card cart is served by reply case 2, which also
											// turns cash flow on.
											GetSwitchEvent mSwitchEvent = new GetSwitchEvent(_context, aid, card_cart_moid, card_cart_apid, "3", 2);
											mSwitchEvent.setHandler(mHandler);
																				
											ConnectionService.getInstance().addAction(mSwitchEvent);
											break;
										case 22:
											paypal_cart_apid = moduleList.get(pos).apid;
											paypal_cart_moid = moduleList.get(pos).moid;
											paypal_cart_title = moduleList.get(pos).title;
											// Besides its ids, the moid 22 module supplies the
											// store flag, branch id and cid, which reply case 3
											// needs to choose and fill the target activity.
											cart_show_branch = moduleList.get(pos).shopcar3_show_store;
											cart_branch_id = moduleList.get(pos).shopcar3_cps_id;
											cart_show_cid = moduleList.get(pos).cid;

											GetSwitchEvent mLogin = new GetSwitchEvent(_context, aid, paypal_cart_moid, paypal_cart_apid, "3", 3);
											mLogin.setHandler(mHandler);
											
											ConnectionService.getInstance().addAction(mLogin);
							        		break;
										case 23:
											// As with moid 21, only the title is passed.
											Intent mIntent23 = new Intent(_context, ActivityHouse.class);

											mIntent23.putExtra("title", moduleList.get(pos).title);

											_context.startActivity(mIntent23);
											((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
										break;
										default:
										break;
									}
			        	         
            	           }
            	       });
            return convertView;
        }
    }
    	
    	/**
    	 * Index in moduleList of the last tapped link, fan page or video module; starts at 0.
    	 */
    	int webIndex = 0;

		/**
		 * Receives every server reply for this view. Each branch matches the event class name from
		 * getClassName(msg) and handles only msg.what 10001, parsing msg.obj as an XML string; any
		 * other code for that event does nothing, and parse errors are only printed.
		 */
		EventHandler mHandler = new EventHandler(){
			@Override
			public void dispatchMessage(Message msg) {			
				if(getClassName(msg).equals(ClientModuleEvent.class.getName()))
		        {
		            switch(msg.what)
		            {
		                case 10001:
		                    
		                    DocumentBuilderFactory factory;
		                	factory = DocumentBuilderFactory.newInstance();
		                	DocumentBuilder builder;
		                	
		                	try {
		                		builder = factory.newDocumentBuilder();
								// msg.obj is cast to String and encoded as UTF-8 bytes so the
								// parser reads it as a byte stream.
								Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
			                	Element root = doc.getDocumentElement();
			                	
			                	NodeList list = root.getElementsByTagName("list");
			                	
			                	// Each list element anywhere under the root becomes one
			                	// ModuleObject, appended to whatever moduleList already holds.
			                	for (int i = 0; i < list.getLength(); i++ ) {
			                        Element newsElement = (Element)list.item(i);
			                       
			                        ModuleObject mNewsObject = new ModuleObject();
			        	        	mNewsObject.setModuleData(newsElement.getChildNodes());
			                        moduleList.add(mNewsObject);
			                	}
		
								// Dividing by 1.0 first forces floating point, so 20 modules give
								// ceil(20 / 9.0) = ceil(2.22) = 3 pages, where plain int division
								// would give 2 and leave the last two modules without a page. An
								// empty list gives 0, so no pages, dots or cells are built.
								pageCount = (int) Math.ceil(moduleList.size()/1.0/GRIDVIEWCOUNT);
								
			                    // pages are created twice so the endless pager can wrap around
			                    for (int i = 0; i < pageCount*2; i++) {
			                    	LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			                    	// Inflated with attachToRoot false; the pager adapter attaches
			                    	// it later, when the page is instantiated.
			                    	View view = inflater.inflate(R.layout.view_type5_pager_item, Type5MainView.this, false);
		    			        	GridView mModuleList = (GridView) view.findViewById(R.id.pager_item);	
		    			        	// i % pageCount gives both copies the same slice: with 3
		    			        	// pages, views 0 to 5 show pages 0, 1, 2, 0, 1, 2.
		    			        	ModuleAdapter mAdapter = new ModuleAdapter(_context,i % pageCount);    	
		    		                mModuleList.setAdapter(mAdapter);
		                            mListViews.add(view);
			                    }
			                    
			        	        // The adapter is attached only now that mListViews is filled,
			        	        // since getCount reports 0 while it is empty.
			        	        mPager.setAdapter(mPaerAdapter);
			        	        // Starting at a multiple of the view count (6 × 1000 = 6000 for 3
			        	        // pages) lands on view 0, the first page, with thousands of
			        	        // positions to swipe through in both directions.
			        	        mPager.setCurrentItem(mListViews.size()*1000);
			        	    	
			        	    	// One dot per distinct page: half of mListViews, which equals
			        	    	// pageCount here.
			        	    	imageViews = new ImageView[mListViews.size()/2];
			        	    	
			        	    	for(int i=0;i<mListViews.size()/2;i++)  
			                    {  
			        	    		imageView = new ImageView(_context);   
			                        imageViews[i] = imageView;  
			                        if(i==0)  
			                        {//默认选中第一张图片  
			                            imageViews[i].setBackgroundResource(R.drawable.type5_dot_now);  
			                        }
			                        else  
			                        {  
			                            imageViews[i].setBackgroundResource(R.drawable.type5_dot);  
			                        }  

			                        //为小圆点指定大小
			                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15,15);  
			                        // 为小圆点左右添加间距  
			                        layoutParams.setMargins(5, 0, 5, 0);  
			                        viewPoints.addView(imageViews[i],layoutParams);     
			                    }  

			        	        // Keeps the dot row in step with the pager; the scroll callbacks
			        	        // are left empty.
			        	        mPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener()
			        	    	{   	    		

									@Override
									public void onPageScrollStateChanged(int arg0) {
									}

									@Override
									public void onPageScrolled(int arg0,
											float arg1, int arg2) {
									}

									@Override
									public void onPageSelected(int position) {

										  for(int i=0;i<imageViews.length;i++)  
										  {  
											  // position % pageCount gives the distinct page for
											  // any pager position; with 3 pages, 6004 % 3 = 1
											  // highlights the second dot, and every other dot is
											  // reset to the plain image.
											  imageViews[position %(mListViews.size()/2)].setBackgroundResource(R.drawable.type5_dot_now);  
											   
											  // 不是当前选中的page，其小圆点设置为未选中的状态  
											  if(position %(mListViews.size()/2) != i)  
											  {  
												  imageViews[i].setBackgroundResource(R.drawable.type5_dot);  
											  }  
										  }  
									}

			        	    	});
								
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
		        else if(getClassName(msg).equals(GetUrlEvent.class.getName()))
		        {
		            switch(msg.what)
		            {
		                case 10001:
		                	  DocumentBuilderFactory factory2;
		                	  factory2 = DocumentBuilderFactory.newInstance();
		                	  DocumentBuilder builder2;
		                	  try {	  
		                		  
		                		builder2 = factory2.newDocumentBuilder();
								Document doc2 = builder2.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
								Element root2 = doc2.getDocumentElement();
								
								// Takes the first link element; if the element is missing or has
								// no child node, url stays null.
								Element link = (Element)root2.getElementsByTagName("link").item(0);
								
								String url = (link != null && link.getFirstChild() != null) ? link.getFirstChild().getNodeValue() : null;
			
								// Nothing opens when the link is missing or empty.
								if(url != null && !url.equals(""))
								{
									Intent it = new Intent(_context,
										WebViewActivity.class);
			
									it.putExtra("url", url);
									// Titles the page with the module recorded in webIndex at tap
									// time.
									it.putExtra("title", moduleList.get(webIndex).title);
									 	 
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

		                    break;
		            }
		        }
		        else if(getClassName(msg).equals(GetFaceBookEvent.class.getName()))
		        {
		            switch(msg.what)
		            {
		                case 10001:
		                	  DocumentBuilderFactory factory3;
		                	  factory3 = DocumentBuilderFactory.newInstance();
		                	  DocumentBuilder builder3;
		                	  try {
		                		builder3 = factory3.newDocumentBuilder();
								Document doc3 = builder3.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
								Element root3 = doc3.getDocumentElement();
								
								// Uses the full text content of the first fb_link element as the
								// URL.
								Element fb_link = (Element)root3.getElementsByTagName("fb_link").item(0);
								
								String url = fb_link.getTextContent();
								
								if(url != null && !url.equals(""))
								{
									Intent it = new Intent(_context,
										WebViewActivity.class);
			
									it.putExtra("url", url);
									it.putExtra("title", moduleList.get(webIndex).title);
									 	 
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

		                    break;
		            }
		        }
		        else if(getClassName(msg).equals(GetYoutubeEvent.class.getName()))
		        {
		            switch(msg.what)
		            {
		                case 10001:
		                	  DocumentBuilderFactory factory4;
		                	  factory4 = DocumentBuilderFactory.newInstance();
		                	  DocumentBuilder builder4;
		                	  try {
								builder4 = factory4.newDocumentBuilder();
								Document doc4 = builder4.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
							    Element root4 = doc4.getDocumentElement();
								
								Element youtube_link = (Element)root4.getElementsByTagName("youtube_link").item(0);
								
								String url = youtube_link.getTextContent();
								
								if(url != null && !url.equals(""))
								{
									// ACTION_VIEW lets the system choose which installed app
									// handles the video link.
									Intent intent = new Intent(Intent.ACTION_VIEW, 
				   							Uri.parse(url)); 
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

		                    break;
		            }
		        }
		        else if(getClassName(msg).equals(GetTelEvent.class.getName()))
		        {
		            switch(msg.what)
		            {
		                case 10001:
		                	  DocumentBuilderFactory factory5;
		                	  factory5 = DocumentBuilderFactory.newInstance();
		                	  DocumentBuilder builder5;
		                	  try {
								builder5 = factory5.newDocumentBuilder();
								Document doc5 = builder5.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
								Element root5 = doc5.getDocumentElement();
								
								Element tel = (Element)root5.getElementsByTagName("tel").item(0);
								
								final String tel_str = tel.getTextContent();
								// An empty number returns from dispatchMessage at this point
								// without showing a dialog.
								if(tel_str.equals(""))
									return;

								// dialog_tel_call is used as a format string that receives the
								// number as its argument.
								String sCall = String.format(getResources().getString(R.string.dialog_tel_call), tel_str);
								// Cancel has a null listener, which just closes the dialog; OK
								// places the call.
								new AlertDialog.Builder(_context)
								 .setMessage(sCall)
								 .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)// 設定取消按鈕
								 .setPositiveButton(getResources().getString(R.string.dialog_ok), new android.content.DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent dialIntent=new Intent();
											// ACTION_CALL dials at once rather than opening the
											// dialer; on Android this needs the CALL_PHONE
											// permission.
											dialIntent.setAction("android.intent.action.CALL");
											dialIntent.setData(Uri.parse("tel:"+tel_str));
											_context.startActivity(dialIntent);
											((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
											
										}
										})
								 .show();
								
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
		        }
		        else if(getClassName(msg).equals(GetBackgroundEvent.class.getName()))
		        {
		        	switch(msg.what) {
                        case 10001:	
		                	  DocumentBuilderFactory factory6;
		                	  factory6 = DocumentBuilderFactory.newInstance();
		                	  DocumentBuilder builder6;
		                	  try {
								builder6 = factory6.newDocumentBuilder();
								Document doc6 = builder6.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
								Element root6 = doc6.getDocumentElement();
								// A reply with no file element leaves the current background in
								// place.
								if(root6.getElementsByTagName("file").item(0) != null)
								{
									Element file = (Element)root6.getElementsByTagName("file").item(0);
									String pic = file.getFirstChild().getNodeValue();
                    			    // ImageLoader reports through the callback; only a
                    			    // LOAD_SUCCESS result becomes this view's background, and any
                    			    // other status is ignored.
                    			    ImageLoader.getPicBitmap(_context, pic, new LoadCallback(){
                    			       public void result(int status, String id, Object object){
                    			       if (status == LOAD_SUCCESS) {
                    					Drawable drawable = new BitmapDrawable(getResources(), (Bitmap)object);
                    					setBackgroundDrawable(drawable);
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
		        } 
		        else if(getClassName(msg).equals(GetMapEvent.class.getName()))
				{
					switch (msg.what) {
					case 10001:									
						try {									
							DocumentBuilderFactory factory6;
							factory6 = DocumentBuilderFactory.newInstance();
							DocumentBuilder builder6;
							builder6 = factory6.newDocumentBuilder();
							Document doc = builder6.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
							Element root = doc.getDocumentElement();

							NodeList list = root.getElementsByTagName("list");

							// Only the first list element is used to fill the MapObject.
							Element mapElement = (Element) list.item(0);
							MapObject mMapObject = new MapObject();
							mMapObject.setMapContentData(mapElement.getChildNodes());
							// Utility.isTaiwan picks between MapViewActivity and
							// BaiduMapViewActivity; both get the same lat, lng, title, img and
							// content extras.
							if(Utility.isTaiwan())
							{
								Intent mIntent1 = new Intent(_context, MapViewActivity.class);
								mIntent1.putExtra("lat",mMapObject.lat);
								mIntent1.putExtra("lng",mMapObject.lng);
								mIntent1.putExtra("title", mMapObject.title);
								mIntent1.putExtra("img", mMapObject.icon);
								mIntent1.putExtra("content", mMapObject.memo);
								_context.startActivity(mIntent1);
								((Activity) _context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							}
							else
							{
								Intent mIntent1 = new Intent(_context, BaiduMapViewActivity.class);
								mIntent1.putExtra("lat",mMapObject.lat);
								mIntent1.putExtra("lng",mMapObject.lng);
								mIntent1.putExtra("title", mMapObject.title);
								mIntent1.putExtra("img", mMapObject.icon);
								mIntent1.putExtra("content", mMapObject.memo);
								_context.startActivity(mIntent1);
								((Activity) _context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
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
		        else if(getClassName(msg).equals(GetShareEvent.class.getName()))
				{
					switch (msg.what) {
					case 10001:									
						try {									
							DocumentBuilderFactory factory6;
							factory6 = DocumentBuilderFactory.newInstance();
							DocumentBuilder builder6;
							builder6 = factory6.newDocumentBuilder();
							Document doc = builder6.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
							Element root = doc.getDocumentElement();

							Element cid = (Element) root.getElementsByTagName("cid").item(0);
							cid.getFirstChild().getNodeValue();
							Element share = (Element) root.getElementsByTagName("share").item(0);
							// The text to send is the first child node value of the first share
							// element.
							String shareTxt = share.getFirstChild().getNodeValue();

							// A plain-text ACTION_SEND wrapped in a chooser, so the user picks the
							// receiving app; the chooser is titled with the activity's title.
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
							intent.putExtra(Intent.EXTRA_TEXT, shareTxt);	
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							((Activity) _context).startActivity(Intent.createChooser(intent,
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
				} 
		        else if(getClassName(msg).equals(GetSwitchEvent.class.getName()))
		        {
		        	switch(msg.what)
		            {
		            	case 10001:

		            		DocumentBuilderFactory factory;
		                	factory = DocumentBuilderFactory.newInstance();
		                	DocumentBuilder builder;

		                	try {
		                		
		                		builder = factory.newDocumentBuilder();
								Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
			                	Element root = doc.getDocumentElement();

			                	// If the name or switch element is missing, the previous field
			                	// value is kept.
			                	if(root.getElementsByTagName("name").item(0) != null)
			                	{
			                       Element loginElement = (Element)root.getElementsByTagName("name").item(0);
			                       mName = loginElement.getFirstChild().getNodeValue();
			                	}	      
								
								if(root.getElementsByTagName("switch").item(0) != null)
			                	{
			                       Element loginElement = (Element)root.getElementsByTagName("switch").item(0);
			                       mSwitch = loginElement.getFirstChild().getNodeValue();
			                	}	
								// Any value other than "1", including the empty default, turns the
								// login switch off.
								if(mSwitch.equals("1"))
								{
									Utility.setLoginSwitch(true);
								}
								else
								{
									Utility.setLoginSwitch(false);
								}
								
								// msg.arg1 tells which cart was tapped: 1 for moid 14, 2 for moid
								// 20 and 3 for moid 22, matching the numbers given to
								// GetSwitchEvent in the click handler.
								switch(msg.arg1)
								{									
									case 1:    								
											Intent mIntent14 = new Intent(_context, ShoppingCartActivity.class);
											
											mIntent14.putExtra("aid", Utility.getAID());
											mIntent14.putExtra("moid", cart_moid);
											mIntent14.putExtra("apid", cart_apid);
											mIntent14.putExtra("title", cart_title);
											  
											// Cash flow is off for this cart, on for the card cart
											// in case 2, and off again in case 3.
											Utility.setIsCashFlow(false);
											
											_context.startActivity(mIntent14);
											((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);										
										break;
										case 2:
												Intent mIntent20 = new Intent(_context, ShoppingCardCartActivity.class);
												
												mIntent20.putExtra("aid", Utility.getAID());
												mIntent20.putExtra("moid", card_cart_moid);
												mIntent20.putExtra("apid", card_cart_apid);
												mIntent20.putExtra("title", card_cart_title);
												
												Utility.setIsCashFlow(true);
												
												_context.startActivity(mIntent20);
												((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
										break;
										case 3:

											Intent mIntent22 = null;
											// cart_show_branch picks the activity: "1" goes to
											// NewShoppingCartActivity with cid, and "0" goes to
											// ShoppingBranchCertActivity, which also receives the
											// branch id as cps_id.
											if(cart_show_branch.equals("1")){
												mIntent22 = new Intent(_context, NewShoppingCartActivity.class);
												mIntent22.putExtra("aid", Utility.getAID());
												mIntent22.putExtra("moid", paypal_cart_moid);
												mIntent22.putExtra("apid", paypal_cart_apid);
												mIntent22.putExtra("cid", cart_show_cid);
												mIntent22.putExtra("title", paypal_cart_title);
											}else if(cart_show_branch.equals("0")){
												mIntent22 = new Intent(_context, ShoppingBranchCertActivity.class);
												mIntent22.putExtra("aid", Utility.getAID());
												mIntent22.putExtra("moid", paypal_cart_moid);
												mIntent22.putExtra("apid", paypal_cart_apid);
												mIntent22.putExtra("title", paypal_cart_title);
												mIntent22.putExtra("cps_id", cart_branch_id);
												mIntent22.putExtra("cid", cart_show_cid);
											}

											Utility.setIsCashFlow(false);

											// With any other cart_show_branch value the intent
											// stays null and no activity starts.
											if (mIntent22 != null)
												_context.startActivity(mIntent22);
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
		                	break;
		            }
		        } 
			}	
		};
		
		/**
		 * Pager adapter that shows mListViews as an endlessly repeating strip by mapping every
		 * position to that position modulo the list size.
		 */
		private class MyPagerAdapter extends PagerAdapter {

    		@Override
    		public void destroyItem(View arg0, int arg1, Object arg2) {
    		}

    		@Override
    		public int getCount() {
    			// Returns Integer.MAX_VALUE pages once views exist, so swiping seems endless;
    			// returning 0 before the module reply keeps the pager empty.
    			return mListViews.isEmpty() ? 0 : Integer.MAX_VALUE;
    		}

    		@Override
    		public Object instantiateItem(View collection, int position) {

    			// With six views, position 6001 maps to view 1. If addView throws, for example
    			// because that view already has a parent, the exception is ignored and the same
    			// view is still returned.
    			try{
    				((ViewPager) collection).addView(mListViews.get(position %mListViews.size()), 0);
    			} catch(Exception e)
    			{

    			}
    			return mListViews.get(position %mListViews.size());
    		}

    		@Override
    		public boolean isViewFromObject(View arg0, Object arg1) {
    			return arg0 == arg1;
    		}

    		@Override
    		public void finishUpdate(View arg0) {
    		}

    		@Override
    		public void restoreState(Parcelable arg0, ClassLoader arg1) {
    		}

    		@Override
    		public Parcelable saveState() {
    			// No pager state is saved, and restoreState ignores whatever it receives.
    			return null;
    		}

    		@Override
    		public void startUpdate(View arg0) {
    		}

    	}
		/**
		 * Caches a grid cell's subviews in its tag so that reused cells skip findViewById.
		 */
		class ViewHolder {
			TextView content;
			PicImageView img;
	    }
	
}
