/*
 * Builds a home screen from server data: a circular module menu plus a swiping banner pager with a
 * row of position dots. Construction inflates the layout, then queues a ClientModuleEvent for the
 * modules and a GetBackgroundEvent for the banners on ConnectionService. Both replies, like every
 * later one, reach the shared mHandler as XML strings, which it parses to fill moduleList,
 * mListViews and the dots. A menu tap switches on the module's numeric moid and either starts an
 * activity at once or queues another request whose reply mHandler turns into navigation, keeping
 * webIndex or the cart fields between the tap and the reply. The hosting Context must be an
 * Activity, since it is cast to one throughout.
 */
package tw.dorlenor.com.a259.view;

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
 * The layout view_type9_main is merged into this RelativeLayout, so the child ids looked up in
 * init are found on this view.
 */
public class Type9MainView extends RelativeLayout {

    /**
     * Modules parsed from the ClientModuleEvent reply, in document order. Circle-menu positions
     * and webIndex index into this list, so a tap resolves only after the reply has been parsed
     * and the menu built from it.
     */
    List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
    ModuleAdapter mAdapter;
    TextView text;
    CircleMenuView mModuleList;
    /**
     * Position of the module whose GetUrlEvent or GetFaceBookEvent reply is pending; those reply
     * branches read its title for the WebViewActivity. Each such tap overwrites it, so a reply
     * takes the title of the latest tap.
     */
    int webIndex = 0;

    Context _context;
    float mPointY = 0;

	String aid, pid;
    
    //輪播FOR 底部多頁效果
    private ViewPager mPager;//页卡内容  
    /**
     * Banner pages. Each background list element adds two PicImageViews here and nothing else adds
     * to it, so the size is always twice the banner count n, and code that needs n divides by 2.
     */
    private List<PicImageView> mListViews = new ArrayList<PicImageView>(); // Tab页面列表 
    private PicImageView mPic;
    
    
    /**
     * One dot per banner, mListViews.size()/2 entries; the page listener picks the one to
     * highlight by reducing the page position modulo that count.
     */
    private ImageView[] imageViews; //小点图片  
    private LinearLayout viewPoints; //放置小点的LinearLayout
    private ImageView imageView;    //小点
    private MyPagerAdapter mPagerAdapter;
    //FOR 線上預購
    String cart_apid = "";
    String cart_moid = "";
    String cart_title = "";  
    
    String card_cart_apid = "";
    String card_cart_moid = "";
    String card_cart_title = "";  
    
    String paypal_cart_apid = "";
    String paypal_cart_moid = "";
    String paypal_cart_title = "";     
    
    /**
     * Copied from the moid 22 module; in the arg1 3 reply, "1" opens NewShoppingCartActivity, "0"
     * opens ShoppingBranchCertActivity, and any other value starts nothing.
     */
    String cart_show_branch ="0"; //是否顯示分店訊息
    String cart_branch_id ="";    //自己帶入的分店PID
    String cart_show_cid = ""; 

    /**
     * Last values read from a GetSwitchEvent reply's name and switch elements. They persist across
     * replies, so a reply without a switch element reuses the previous value; before any reply
     * mSwitch is "", which turns the login switch off.
     */
    String mName = "";
    String mSwitch = "";

    /**
     * aid and pid are assigned before init because init sends them in its startup requests.
     */
    public Type9MainView(Context context, AttributeSet attrs,String aid, String pid) {
        super(context, attrs);
        _context = context;
        this.aid = aid;
        this.pid = pid;
        init(_context);
    }
    

    /**
     * Same setup as the attribute constructor, for code that builds the view directly.
     */
    public Type9MainView(Context context, String aid, String pid) {
        super(context);
        _context = context;
        this.aid = aid;
        this.pid = pid;
        init(_context);
    }
    

	/**
	 * Wires the views and queues the two startup requests. It casts the context to Activity for
	 * window metrics, so a non-Activity context fails here with ClassCastException.
	 */
	private void init(Context context) {
        _context = context;
        
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below find the pager, menu and dot row.
        inflater.inflate(R.layout.view_type9_main, this, true);
        
        mPager = (ViewPager) findViewById(R.id.back_list);//取得bannder所在的viewpager
        mModuleList =  (CircleMenuView) findViewById(R.id.pathmenu);
        
        // Row that receives one dot per banner when the background reply arrives.
        viewPoints = (LinearLayout) findViewById(R.id.dot_layout);        
        
        mAdapter = new ModuleAdapter(_context);

        // Requests the module list for aid; mHandler fills moduleList from the reply and builds
        // the circle menu. Until then the menu has no modules to tap.
        ClientModuleEvent mModule = new ClientModuleEvent(_context,aid); 
        mModule.setHandler(mHandler);     
        ConnectionService.getInstance().addAction(mModule);
      
        mModuleList.setOnClickListener(new CircleMenuView.OnClickIconListener() {
			
			@Override
			public void OnSelect(int position) {
            	int pos = position;
                // Dispatches on the tapped module's moid parsed as an int; a non-numeric moid
                // throws NumberFormatException, and values with no case, such as 3 or 6, do
                // nothing. Each case either opens an activity with aid, moid, apid and title
                // extras, or queues a request whose reply mHandler handles.
                switch( Integer.parseInt(moduleList.get(pos).moid) ){
                case 1:
                	Intent mIntent1 = new Intent(_context, ArticleActivity.class);
                	// Activities receive aid from Utility.getAID(), while the startup requests and
                	// the GetSwitchEvent requests of cases 14, 20 and 22 use the aid field.
                	mIntent1.putExtra("aid", Utility.getAID());
                	mIntent1.putExtra("moid", moduleList.get(pos).moid );
                	mIntent1.putExtra("apid", moduleList.get(pos).apid );
                	mIntent1.putExtra("title", moduleList.get(pos).title );
                	_context.startActivity(mIntent1);
                	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	break;
                case 2:
                	Intent mIntent2 = new Intent(_context, ArticleListActivity.class);
                	mIntent2.putExtra("aid", Utility.getAID());
                	mIntent2.putExtra("moid", moduleList.get(pos).moid );
                	mIntent2.putExtra("apid", moduleList.get(pos).apid );
                	mIntent2.putExtra("title", moduleList.get(pos).title );
                	_context.startActivity(mIntent2);
                	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	break;
                case 4:
                	Intent mIntent3 = new Intent(_context, AlbumActivity.class);
                	mIntent3.putExtra("aid", Utility.getAID());
                	mIntent3.putExtra("moid", moduleList.get(pos).moid );
                	mIntent3.putExtra("apid", moduleList.get(pos).apid );
                	mIntent3.putExtra("title", moduleList.get(pos).title );
                	_context.startActivity(mIntent3);
					((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	break;
                case 5:
                	// The GetUrlEvent branch of mHandler titles its WebViewActivity from
                	// moduleList.get(webIndex), so the tapped position is stored here; cases 9 and
                	// 10 store it the same way.
                	GetUrlEvent urlEvent = new GetUrlEvent(_context,Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
                	urlEvent.setHandler(mHandler);
        			ConnectionService.getInstance().addAction(urlEvent);
        			webIndex = pos;
        			break;
                case 7:
                	Intent mIntent7 = new Intent(_context, MapListActivity.class);
                	mIntent7.putExtra("aid", Utility.getAID());
                	mIntent7.putExtra("moid", moduleList.get(pos).moid );
                	mIntent7.putExtra("apid", moduleList.get(pos).apid );
                	mIntent7.putExtra("title", moduleList.get(pos).title );
                	_context.startActivity(mIntent7);
                	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	break;
                case 8:
                	Intent mIntent8 = new Intent(_context, MessageListActivity.class);
                	mIntent8.putExtra("aid", Utility.getAID());
                	mIntent8.putExtra("moid", moduleList.get(pos).moid );
                	mIntent8.putExtra("apid", moduleList.get(pos).apid );
                	mIntent8.putExtra("title", moduleList.get(pos).title );
                	_context.startActivity(mIntent8);
                	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	break;
                case 9:
    	        	GetFaceBookEvent fbEvent = new GetFaceBookEvent(_context,Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
    	        	fbEvent.setHandler(mHandler);
    				ConnectionService.getInstance().addAction(fbEvent);
    				webIndex = pos;
                	break;
                case 10:
    	        	GetYoutubeEvent youtubeEvent = new GetYoutubeEvent(_context,Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
    	        	youtubeEvent.setHandler(mHandler);
    				ConnectionService.getInstance().addAction(youtubeEvent);
    				webIndex = pos;
                	break;
                case 11:
                	Intent mIntent11 = new Intent(_context, RecoLinkActivity.class);
                	mIntent11.putExtra("aid", Utility.getAID());
                	mIntent11.putExtra("moid", moduleList.get(pos).moid );
                	mIntent11.putExtra("apid", moduleList.get(pos).apid );
                	mIntent11.putExtra("title", moduleList.get(pos).title );
                	_context.startActivity(mIntent11);
                	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	break;
                case 12:
                	Intent mIntent12 = new Intent(_context, FormActivity.class);
                	mIntent12.putExtra("aid", Utility.getAID());
                	mIntent12.putExtra("moid", moduleList.get(pos).moid );
                	mIntent12.putExtra("apid", moduleList.get(pos).apid );
                	mIntent12.putExtra("title", moduleList.get(pos).title );
                	_context.startActivity(mIntent12);
                	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	break;
                case 13:
                	// The reply opens a confirm dialog in mHandler; no position is kept because
                	// the dialog needs only the number from the reply.
                	GetTelEvent telEvent = new GetTelEvent(_context,Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
                	telEvent.setHandler(mHandler);
        			ConnectionService.getInstance().addAction(telEvent);
    				break;
                 case 14:
                   // Filled before the request is queued because the handler reads these fields,
                   // not the reply, when it builds the cart intent.
                   cart_apid = moduleList.get(pos).apid;
                   cart_moid = moduleList.get(pos).moid;
                   cart_title = moduleList.get(pos).title;
                  
                   // The last argument picks the cart later: mHandler's GetSwitchEvent branch
                   // switches on msg.arg1 with cases 1, 2 and 3, the values passed here and in
                   // cases 20 and 22.
                   GetSwitchEvent mLoginEvent = new GetSwitchEvent(_context, aid, cart_moid, cart_apid, "3" , 1);
                 	mLoginEvent.setHandler(mHandler);
 					ConnectionService.getInstance().addAction(mLoginEvent);                  
                  break;  
                  //QRCODE
                case 21:
                  	// Only the title is passed; CameraTestActivity gets no aid, moid or apid.
                  	Intent mIntent13 = new Intent(_context, CameraTestActivity.class);
                  	mIntent13.putExtra("title", moduleList.get(pos).title );
                  	_context.startActivity(mIntent13);
                  	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                  	break;
                //分店模式
                case 15:
                	Intent mIntent15 = new Intent(_context, Article3TypeListActivity.class);
                	mIntent15.putExtra("aid", Utility.getAID());
                	mIntent15.putExtra("moid", moduleList.get(pos).moid );
                	mIntent15.putExtra("apid", moduleList.get(pos).apid );
                	mIntent15.putExtra("title", moduleList.get(pos).title );
                	_context.startActivity(mIntent15);
                	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	break;
                //WEB API--MEDICAL
                case 16:
                	Intent mIntent16 = new Intent(_context, BookingMainActivity.class);
                	mIntent16.putExtra("aid", Utility.getAID());
                	mIntent16.putExtra("moid", moduleList.get(pos).moid );
                	mIntent16.putExtra("apid", moduleList.get(pos).apid );
                	mIntent16.putExtra("title", moduleList.get(pos).title );
                	_context.startActivity(mIntent16);
                	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	break;
                //地圖
                case 17:
                	// The reply's first list element is turned into a MapObject, and mHandler
                	// opens MapViewActivity or BaiduMapViewActivity with it.
                	GetMapEvent mMapEvent = new GetMapEvent(_context,Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
                	mMapEvent.setHandler(mHandler);
        			ConnectionService.getInstance().addAction(mMapEvent);
                	break;
                //分享
                case 18:
                	// The reply's share text is offered through the system share chooser in
                	// mHandler.
                	GetShareEvent mShareEvent = new GetShareEvent(_context,Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
                	mShareEvent.setHandler(mHandler);
        			ConnectionService.getInstance().addAction(mShareEvent);
                	break;
                	//WEB API--HOSPITAL
                case 19:
                	Intent mIntent19 = new Intent(_context, HospitalActivity.class);
                	mIntent19.putExtra("aid", Utility.getAID());
                	mIntent19.putExtra("moid", moduleList.get(pos).moid );
                	mIntent19.putExtra("apid", moduleList.get(pos).apid );
                	mIntent19.putExtra("title", moduleList.get(pos).title );
                	_context.startActivity(mIntent19);
                	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	break;
                //刷卡
                  case 20:
                	card_cart_apid = moduleList.get(pos).apid;
                	card_cart_moid = moduleList.get(pos).moid;
                	card_cart_title = moduleList.get(pos).title; 
                   
                	// Same flow as case 14, storing into the card_cart fields and passing 2 so the
                	// reply opens ShoppingCardCartActivity.
                	GetSwitchEvent mSwitchEvent = new GetSwitchEvent(_context, aid, card_cart_moid, card_cart_apid, "3" , 2);
                  	mSwitchEvent.setHandler(mHandler);
  					ConnectionService.getInstance().addAction(mSwitchEvent);                 
                    break; 
                  //分店提貨
                  case 22:
                	paypal_cart_apid = moduleList.get(pos).apid;
                	paypal_cart_moid = moduleList.get(pos).moid;
                	paypal_cart_title = moduleList.get(pos).title;  
                	// The branch options come from the module itself, not from the reply;
                	// cart_show_branch later chooses which activity opens.
                	cart_show_branch = moduleList.get(pos).shopcar3_show_store;
                	cart_branch_id = moduleList.get(pos).shopcar3_cps_id;
                	cart_show_cid = moduleList.get(pos).cid;
                	
                	// Passes 3, so the reply takes the branch-pickup path that reads the
                	// paypal_cart and branch fields.
                	GetSwitchEvent mLogin = new GetSwitchEvent(_context, aid, paypal_cart_moid, paypal_cart_apid, "3" , 3);
                  	mLogin.setHandler(mHandler);
  					ConnectionService.getInstance().addAction(mLogin);                   
                    break;                                           
           
                }				
			}
		});

		
        //BACK 背景圖
		GetBackgroundEvent bgEvent = new GetBackgroundEvent(_context, aid, pid);
		// Banner request for aid and pid; its reply builds the doubled page list, the pager
		// adapter and the dots. The page listener set below reads imageViews, which is created
		// only in that reply.
		bgEvent.setHandler(mHandler);
        ConnectionService.getInstance().addAction(bgEvent);
          
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        //FOR 修改計算DPI -----
        DisplayMetrics dm = new DisplayMetrics();  
        ((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
        
        // Converts 60dp to pixels, rounding to the nearest: at density 3.0 this is 60*3+0.5 =
        // 180.5, truncated to 180.
        float scale = context.getResources().getDisplayMetrics().density;
        int iconSizePx = (int) (60 * scale + 0.5f);  // Button size of 60dp in px        
       
        //FOR 修改計算DPI ----- END
        
        mModuleList.mRadius=((int) (( (dm.widthPixels) /2)*0.9 ));
		// The menu radius set just above is 90% of half the screen width; 1080 pixels wide gives
		// (int)(540*0.9) = 486. Math.cos of π/2 is about 6e-17, so mPointY ends up equal to the
		// screen height, e.g. 1920.
		mPointY=(int) (dm.heightPixels+mModuleList.mRadius*Math.cos(1.5707963267948966));
    
        //圖片輪播 監聽
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
	            // Highlights the dot for the selected page and resets every other dot. With 2n
	            // views the pager shows view position % 2n, which is banner position % n; for 3
	            // banners, page 7 gives 7 % 3 = 1, so dot 1 lights. The initial page 0 fires no
	            // selection, so the handler pre-highlights dot 0.
	            for (int i = 0; i < imageViews.length; i++) {
	            	imageViews[arg0 % (mListViews.size()/2)].setBackgroundResource(R.drawable.type5_dot_now);
	            	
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
		
	}
	
	boolean isMoving;

    
    /**
     * List adapter over moduleList that recycles rows through ViewHolder. getItem and getItemId
     * carry no data (null and 0), so callers must read moduleList by position.
     */
    class ModuleAdapter extends BaseAdapter
    {
        Context mContext;
        LayoutInflater mInflater;
        public ModuleAdapter(Context context)
        {
            mContext = context;
            mInflater=LayoutInflater.from(context);
        }

        public int getCount() {
            return moduleList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row only when convertView is null and stores its ViewHolder in the view's
         * tag; recycled rows keep their holder and touch listener, and only the text and icon are
         * rebound for the new position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
        	final int pos = position;
        	ViewHolder holder;
        	
            if(convertView ==null)
            {
            	convertView= mInflater.inflate(R.layout.view_type2_index_list_item, null);

            	holder = new ViewHolder();
	    		
            	holder.img=(PicImageView) convertView.findViewById(R.id.item_module_icon);
            	holder.content=(TextView) convertView.findViewById(R.id.item_module_name); 
            	holder.bgView=(ImageView) convertView.findViewById(R.id.imageView1); 
            	
            	// Swaps the row background between the pressed and normal drawables on down and
            	// up. Returning true consumes every touch on bgView, so bgView never produces a
            	// click of its own.
            	holder.bgView.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
			            case MotionEvent.ACTION_DOWN: 
			            	((ImageView)v).setImageResource(R.drawable.type2_btm_click);
			                break;
			            case MotionEvent.ACTION_UP:
			            	((ImageView)v).setImageResource(R.drawable.type2_btm);
			                break;
						
					}
						return true;
            	}});
	    		
            	
	    		convertView.setTag(holder);
	    		    
            	
            	
            }
            else
            {
            	holder = (ViewHolder) convertView.getTag();
            }
            
            holder.bgView.setEnabled(true);
           
            holder.content.setText(moduleList.get(pos).title);
            // The icon is set only for a non-empty icon, so a recycled row bound to a module
            // without one keeps the icon set for its previous module.
            if (moduleList.get(pos).icon != null && !moduleList.get(pos).icon.equals("")) {
            	holder.img.setPic(moduleList.get(pos).icon,true);
            }
            
            // Each bind installs a fresh listener with an empty body, so tapping the row marks it
            // clickable but starts nothing.
            convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			}); 
            
            return convertView;
        }


    }
    
    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    class ViewHolder {
		PicImageView img;
		TextView content;
		ImageView bgView;
	}	
    
    
    /**
     * Single callback shared by every request this view queues. It identifies a reply by comparing
     * getClassName(msg) with each event class name, acts only when msg.what is 10001, and treats
     * msg.obj as an XML string. In each branch only the listed checked parse and I/O exceptions
     * are caught; they are printed and the reply is dropped.
     */
    EventHandler mHandler = new EventHandler(){
    	public void dispatchMessage(Message msg) {
    		if(getClassName(msg).equals(ClientModuleEvent.class.getName())){
                
    			if(msg.what == 10001 ){

    				DocumentBuilderFactory obdf=DocumentBuilderFactory.newInstance();
                    try {
                    	DocumentBuilder db=obdf.newDocumentBuilder();
                    	
                    	// Every branch parses the same way: the reply string is encoded as UTF-8
                    	// and handed to a fresh DOM builder as a byte stream.
                    	Document doc=db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
                    	Element root=doc.getDocumentElement();
                    	
                    	//抓取 list---------------------------------
        		        NodeList nl=root.getElementsByTagName("list");
        		        // Each list element becomes a ModuleObject appended to moduleList; earlier
        		        // entries are kept, so a repeated reply would add its modules after the
        		        // first set.
        		        for(int i=0;i<nl.getLength();i++)	
        		        {
        		        	Element newsElement=(Element)nl.item(i);
        		        	ModuleObject mNewsObject = new ModuleObject();
        		        	mNewsObject.setModuleData(newsElement.getChildNodes());					
                        	moduleList.add(mNewsObject);        	
        		        	
        		        }
        		        
                       	// Runs after the loop so the menu is given moduleList holding every parsed
                       	// module before setupViews builds it.
                       	mModuleList.setModules(moduleList);
                       	mModuleList.setupViews();
	                	 
    				} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
    	
    			}else{			
    			}
            }else if(getClassName(msg).equals(GetUrlEvent.class.getName())){
                
    			if(msg.what == 10001 ){

    				DocumentBuilderFactory obdf=DocumentBuilderFactory.newInstance();
                    try {
                    	DocumentBuilder db=obdf.newDocumentBuilder();
                    	
                    	Document doc=db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
                    	Element root=doc.getDocumentElement();
                    	
                    	//抓取 link---------------------------------
                        NodeList nl=root.getElementsByTagName("link");
                        // Expects at least one link element; an empty one reads as "". The
                        // fb_link, youtube_link and tel branches below rely on the same shape.
                        Element newsElement=(Element)nl.item(0);
                        String url = newsElement.getTextContent();
                        
                        // Nothing opens when the link text is empty; otherwise the WebViewActivity
                        // title comes from the module at webIndex, the position stored by the
                        // latest tap of case 5, 9 or 10.
                        if(url != null && !url.equals("")){
                        	Intent mIntent = new Intent(_context, WebViewActivity.class);
                        	mIntent.putExtra("url", url );
                        	mIntent.putExtra("title", moduleList.get(webIndex).title );
                        	((Activity)_context).startActivity( mIntent );
                        	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
    			}else{
    				
    			}
            }else if(getClassName(msg).equals(GetFaceBookEvent.class.getName())){
                
    			if(msg.what == 10001 ){

    				DocumentBuilderFactory obdf=DocumentBuilderFactory.newInstance();
                    try {
                    	DocumentBuilder db=obdf.newDocumentBuilder();
                    	
                    	Document doc=db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
                    	Element root=doc.getDocumentElement();
                    	
                    	//抓取 fb_link---------------------------------
                        NodeList nl=root.getElementsByTagName("fb_link");
                        // Same flow as the link reply, reading the first fb_link element and also
                        // titling the page from webIndex.
                        Element newsElement=(Element)nl.item(0);
                        String url = newsElement.getTextContent();
                        
                        if(url != null && !url.equals("")){
                        	Intent mIntent = new Intent(_context, WebViewActivity.class);
                        	mIntent.putExtra("url", url );
                        	mIntent.putExtra("title", moduleList.get(webIndex).title );
                        	((Activity)_context).startActivity( mIntent );
                        	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
    			}else{
    				
    			}
            }else if(getClassName(msg).equals(GetYoutubeEvent.class.getName())){
            	
            	if(msg.what == 10001 ){
            		 
     				DocumentBuilderFactory obdf=DocumentBuilderFactory.newInstance();
                     try {
                     	DocumentBuilder db=obdf.newDocumentBuilder();
                     	
                     	Document doc=db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
                     	Element root=doc.getDocumentElement();
                     	
                     	//抓取 youtube_link---------------------------------
                     	NodeList nl=root.getElementsByTagName("youtube_link");
                         // The youtube_link text goes to whatever app handles ACTION_VIEW for that
                         // URI rather than to WebViewActivity, and webIndex is not read here.
                         Element newsElement=(Element)nl.item(0);
                         String url = newsElement.getTextContent();
                         
                         if(url != null && !url.equals("")){
                         	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    		_context.startActivity(intent);
                        	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
     			}else{
     				
     			}
            	
            }else if(getClassName(msg).equals(GetTelEvent.class.getName())){
            	
            	if(msg.what == 10001 ){
                    
                	DocumentBuilderFactory obdf=DocumentBuilderFactory.newInstance();
                    try {
                    	DocumentBuilder db=obdf.newDocumentBuilder();
                    	Document doc=db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
                    	Element root=doc.getDocumentElement();
                    	
                    	//抓取 tel---------------------------------
                        NodeList nl=root.getElementsByTagName("tel");
                        Element newsElement=(Element)nl.item(0);
                        // A tel element with no text returns before any dialog is shown; tel is
                        // final because the positive-button listener captures it.
                        final String tel = newsElement.getTextContent();
                        if(tel.equals(""))
                        	return;
                	                        
                        
                        // The dialog_tel_call string resource is used as a format pattern with the
                        // number as its only argument.
                        String sCall = String.format(getResources().getString(R.string.dialog_tel_call), tel);
                		
            			new AlertDialog.Builder(_context).setMessage(sCall)
                		.setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
                		.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                			@Override
                			public void onClick(DialogInterface dialog, int which) {  
                                Intent dialIntent = new Intent();   
                                // ACTION_CALL places the call as soon as the user confirms, rather
                                // than opening the dialer with the number filled in.
                                dialIntent.setAction("android.intent.action.CALL");
                                dialIntent.setData(Uri.parse("tel:" + tel));
                                _context.startActivity(dialIntent);   
                                ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                			}
                		}).show();
                		
                    	}catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 	
            		
    			}else{
    				
    			}
            	
            }else if(getClassName(msg).equals(GetBackgroundEvent.class.getName())){
                
    			if(msg.what == 10001 ){

    				DocumentBuilderFactory obdf=DocumentBuilderFactory.newInstance();
                    try {
                    	DocumentBuilder db=obdf.newDocumentBuilder();
                    	
                    	Document doc=db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
                    	Element root=doc.getDocumentElement();
                    	
                    	//抓取 list---------------------------------
        		        NodeList nl=root.getElementsByTagName("list");
        		        // banners are created twice so the endless pager can wrap around
        		        for(int i=0;i<nl.getLength()*2;i++)	
        		        {
        		        	// i % n maps the second pass back to the same elements: with 3 list
        		        	// elements, i runs 0 to 5 and reads elements 0, 1, 2, 0, 1, 2, so both
        		        	// copies keep the same order.
        		        	Element newsElement=(Element)nl.item(i % nl.getLength());
        		        	// Final and created per iteration, so each page's click listener opens
        		        	// its own banner's link.
        		        	final BackgroundObject mBGObject = new BackgroundObject();
        		        	mBGObject.setBackgroundData(newsElement.getChildNodes());			
        		        	
        		           
        		            // Two PicImageViews are made per list element. The order of elements
        		            // sets both the page order and the dot order.
        		            mPic = new PicImageView( _context );
                            DisplayMetrics dm = new DisplayMetrics();  
                            ((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm); 
                           
                            // Each banner is the screen width wide and 1.5 times as tall; 1080
                            // wide gives 1080*3/2 = 1620 pixels high, the multiply running before
                            // the integer divide.
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, (dm.widthPixels)* 3 /2 );  
                            
                            ImageView img = (ImageView) mPic.findViewById(R.id.pic_imageView);
                            // FIT_XY stretches the picture to exactly that box, ignoring its
                            // aspect ratio.
                            img.setScaleType(ImageView.ScaleType.FIT_XY);
                			
                			mPic.setPic( mBGObject.file);
                			mPic.setLayoutParams(lp);
                			
                			mPic.setOnClickListener( new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
                                    // Only a non-empty link opens, through ACTION_VIEW; a banner
                                    // without a link ignores taps.
                                    if(mBGObject.link != null && !mBGObject.link.equals("")){
                                      	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBGObject.link));
                            		    _context.startActivity(intent);
                                		((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    }									
								}
							});
                			
                			mListViews.add( mPic );
                			
        		        }
        		      
        				// The adapter is set only after every view has been added, so getCount
        				// sees the final size from the first layout pass.
        				mPagerAdapter = new MyPagerAdapter();
        				mPager.setAdapter( mPagerAdapter );

        				// One dot per banner, sized 15 by 15 raw pixels with 5-pixel side margins
        				// rather than dp, so they look smaller on denser screens; dot 0 starts
        				// highlighted.
        				imageViews = new ImageView[mListViews.size()/2];  
        				for (int k = 0; k < mListViews.size()/2; k++) {
        					imageView = new ImageView(_context);
                             LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
                             imageView.setLayoutParams(new LayoutParams(
                             		15,15));
                             imageViews[k] = imageView;
                           	if (k == 0) {
                           		imageViews[k]
                                   .setBackgroundResource(R.drawable.type5_dot_now);  
                           	}else {
                           		imageViews[k]
                                   .setBackgroundResource(R.drawable.type5_dot);  
                           	}

                           	layoutParams.setMargins(5, 0, 5, 0);  
                           	// Passing layoutParams to addView replaces the params set on the dot a
                           	// few lines above, so the LinearLayout margins are the ones applied.
                           	viewPoints.addView(imageViews[k], layoutParams);                           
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
    			}else{
    				
    			}
            	
            }else if(getClassName(msg).equals(GetMapEvent.class.getName())){
                
    			if(msg.what == 10001 ){

    				DocumentBuilderFactory obdf=DocumentBuilderFactory.newInstance();
                    try {
                    	DocumentBuilder db=obdf.newDocumentBuilder();
                    	
                    	Document doc=db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
                    	Element root=doc.getDocumentElement();
                    	
                    	//抓取 list---------------------------------
        		        NodeList nl=root.getElementsByTagName("list");
        		        // Only the first list element is read; Utility.isTaiwan() then picks
        		        // MapViewActivity or BaiduMapViewActivity, and both receive the same lat,
        		        // lng, title, img and content extras.
        		        Element newsElement=(Element)nl.item(0);
    		        	MapObject mMapObject = new MapObject();
    		        	mMapObject.setMapContentData(newsElement.getChildNodes());	
    		        	
                    	
    		        	if(Utility.isTaiwan()){

	                        Intent mIntent1 = new Intent(_context, MapViewActivity.class);
	                        mIntent1.putExtra("lat", mMapObject.lat);
	                        mIntent1.putExtra("lng", mMapObject.lng);
	                        mIntent1.putExtra("title", mMapObject.title);
	                        mIntent1.putExtra("img", mMapObject.icon);
	                        mIntent1.putExtra("content", mMapObject.memo);
	                        _context.startActivity(mIntent1);
	                        ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    		        	}else{
	                        Intent mIntent2 = new Intent(_context, BaiduMapViewActivity.class);
	                        mIntent2.putExtra("lat", mMapObject.lat);
	                        mIntent2.putExtra("lng", mMapObject.lng);
	                        mIntent2.putExtra("title", mMapObject.title);
	                        mIntent2.putExtra("img", mMapObject.icon);
	                        mIntent2.putExtra("content", mMapObject.memo);
	                        _context.startActivity(mIntent2);
	                        ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);    		        		
    		        	}
    		        	           
                	} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} 
    	
    			}else{			
    			}
            	
            	
            }else if(getClassName(msg).equals(GetShareEvent.class.getName())){
                
    			if(msg.what == 10001 ){

    				DocumentBuilderFactory obdf=DocumentBuilderFactory.newInstance();
                    try {
                    	DocumentBuilder db=obdf.newDocumentBuilder();
                    	
                    	Document doc=db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
                    	Element root=doc.getDocumentElement();
                    	
                    	//抓取 cid------------------ 
                    	NodeList nlCid=root.getElementsByTagName("cid");
                    	Element newsElementCid=(Element)nlCid.item(0);
		        	    newsElementCid.getFirstChild().getNodeValue();
		        	  //抓取 share------------------ 
		        	    NodeList nl=root.getElementsByTagName("share");
		        	    Element newsElement=(Element)nl.item(0);
		        	    // The first text child of the first share element becomes the shared
		        	    // message body.
		        	    String share = newsElement.getFirstChild().getNodeValue();
		        	    
                    	   // Sends plain text with a fixed subject through a chooser titled with
                    	   // the activity's title; FLAG_ACTIVITY_NEW_TASK is set on the inner send
                    	   // intent.
                    	   Intent intent = new Intent(Intent.ACTION_SEND);  
                           intent.setType("text/plain");  
                           intent.putExtra(Intent.EXTRA_SUBJECT, "分享");  
                           intent.putExtra(Intent.EXTRA_TEXT,share);
                           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                           ((Activity)_context).startActivity(Intent.createChooser(intent, ((Activity)_context).getTitle()));
                      	   	
                	} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} 	
    			}else{
    				
    			}
            }else if(getClassName(msg).equals(GetSwitchEvent.class.getName())){
                
    			if(msg.what == 10001 ){
                    
                	DocumentBuilderFactory obdf=DocumentBuilderFactory.newInstance();
                    try {
                    	DocumentBuilder db=obdf.newDocumentBuilder();
                    	Document doc=db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
                    	Element root=doc.getDocumentElement();
                    	
                    	//抓取 name switch---------------------------------
                        NodeList nl;
                        
                        // name and switch are each read only when present; an absent element
                        // leaves the previous field value in place.
                        if (root.getElementsByTagName("name").item(0) != null) {
    			        	nl=root.getElementsByTagName("name");
    			        	Element newsElement=(Element)nl.item(0);
    			        	mName = newsElement.getFirstChild().getNodeValue();
						}
    			        
    			        if (root.getElementsByTagName("switch").item(0) != null) {
    			        	nl=root.getElementsByTagName("switch");
    			        	Element newsElement=(Element)nl.item(0);
    			        	mSwitch = newsElement.getFirstChild().getNodeValue();
						}
    			        
    			        // Any switch value other than "1", including the initial "", turns the
    			        // login switch off.
    			        if (mSwitch.equals("1")) {
    			        	Utility.setLoginSwitch(true);
						}else {
							Utility.setLoginSwitch(false);
						}

	                    
	                    // msg.arg1 names which cart was tapped (1, 2 or 3 from cases 14, 20 and
	                    // 22), and each case reads the fields stored at that tap. Cases 1 and 3
	                    // clear the cash-flow flag and case 2 sets it before the activity starts.
	                    switch (msg.arg1) {
						case 1:
							Intent mIntent14 = new Intent(_context, ShoppingCartActivity.class);
		                    mIntent14.putExtra("aid", Utility.getAID());
		                    mIntent14.putExtra("moid", cart_moid );
		                    mIntent14.putExtra("apid", cart_apid );
		                    mIntent14.putExtra("title", cart_title );
		                    Utility.setIsCashFlow(false);
	                        _context.startActivity(mIntent14);
	                        ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);							
							break;
							
						case 2:
							Intent mIntent20 = new Intent(_context, ShoppingCardCartActivity.class);
		                    mIntent20.putExtra("aid", Utility.getAID());
		                    mIntent20.putExtra("moid", card_cart_moid );
		                    mIntent20.putExtra("apid", card_cart_apid );
		                    mIntent20.putExtra("title", card_cart_title );
		                    Utility.setIsCashFlow(true);
	                        _context.startActivity(mIntent20);
	                        ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);							
							break;
							
						case 3:
							Intent mIntent22 = null;
							
							// cart_show_branch "1" opens NewShoppingCartActivity with cid; "0"
							// opens ShoppingBranchCertActivity with cps_id and cid. Any other
							// value leaves mIntent22 null, so nothing starts, though the
							// transition call still runs.
							if(cart_show_branch.equals("1")){

								mIntent22 = new Intent(_context, NewShoppingCartActivity.class);
								mIntent22.putExtra("aid", Utility.getAID());
								mIntent22.putExtra("moid", paypal_cart_moid );
								mIntent22.putExtra("apid", paypal_cart_apid );
								mIntent22.putExtra("title", paypal_cart_title );
								mIntent22.putExtra("cid", cart_show_cid );							
							}else if (cart_show_branch.equals("0")){

								mIntent22 = new Intent(_context, ShoppingBranchCertActivity.class);
		                    	mIntent22.putExtra("aid", Utility.getAID());
		                    	mIntent22.putExtra("moid", paypal_cart_moid );
		                    	mIntent22.putExtra("apid", paypal_cart_apid );
		                    	mIntent22.putExtra("title", paypal_cart_title );
		                    	mIntent22.putExtra("cps_id", cart_branch_id );
		                    	mIntent22.putExtra("cid", cart_show_cid );								
							}
		                    // The cash-flow flag is cleared for both branch-pickup variants.
		                    Utility.setIsCashFlow(false);
	                        if (mIntent22 != null) {
	                        	_context.startActivity(mIntent22);
	                        }
	                        ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);							
							break;                      
						}	                    
                        
                        
                    	}catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} 	
            		
    			}else{
    				
    			}
            	
            }
    	}
    };
    
    /**
     * Maps each pager position to a banner view by position modulo mListViews.size(), using the
     * view itself as the page key.
     */
    private class MyPagerAdapter extends PagerAdapter {

		@Override   
	    public int getCount() { 
	        // With more than one banner the page count is Integer.MAX_VALUE, so swiping never
	        // reaches an end. Every position maps back to an image by position %
	        // mListViews.size(). With a single banner the count is 1 and the pager does not cycle;
	        // with none it is 0.
	        return mListViews.size()>2? Integer.MAX_VALUE:mListViews.size()/2;
	    } 

		@Override   
	    public boolean isViewFromObject(View arg0, Object arg1) {   
	        // instantiateItem returns the page view itself as the key, so an identity comparison
	        // is enough.
	        return arg0 == arg1;   
	    } 

		/**
		 * restoreState ignores its input and saveState returns null, so the adapter carries no
		 * state across instance restores.
		 */
		@Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {  
              
        }  
  
        @Override  
        public Parcelable saveState() {  
            return null;  
        }  
        
        @Override
        public void startUpdate(View arg0) {  
        }  
    
        @Override   
        public void destroyItem(View arg0, int arg1, Object arg2) {
        	// Reduces the position into range as instantiateItem does (position 7 with 6 views
        	// gives 1) and makes a negative one positive, but removes no view, so pages stay
        	// attached to the pager.
        	if (arg1 >= mListViews.size()) {  
                int k = arg1 % mListViews.size();  
                arg1 = k;  
            }  
            if (arg1 < 0) {  
                arg1 = -arg1;  
            } 

        	
        }    
        
        @Override
        public void finishUpdate(View arg0) { 
        	
        }  

		@Override
		public Object instantiateItem(View collection, int position) {   
			
			 // Adds the view for position % size at index 0. A view still attached from an earlier
			 // call already has a parent, so addView throws and the empty catch lets that same
			 // view be returned; with 4 views, positions 1 and 5 share view 1.
			 try {
	                ((ViewPager) collection).addView((View)mListViews.get(position % mListViews.size()), 0);  
	            } catch (Exception e) {} 
			 
		    return mListViews.get(position % mListViews.size()); 
		} 

	}  
}
