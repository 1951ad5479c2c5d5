/*
 * Builds a home screen with two paged areas: a banner carousel at the top and a grid of module
 * icons below it, four icons to a grid page. Both areas are filled from XML that the server
 * returns, and every response reaches the single EventHandler mHandler, which branches on the
 * event class that produced the message. init queues the module-list request and the background
 * request. Their responses create the pager pages and the position dots. Tapping a grid icon
 * either starts a screen directly or queues another request, and the handler acts on that reply.
 * The reply may open a web page, a dial prompt, a map, a share sheet or a cart screen, using
 * moduleList, webIndex and the cart fields that the click stored.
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
 * Every constructor path ends in init, which casts the context to Activity several times, so this
 * view must be created with an Activity context.
 */
public class Type8MainView extends RelativeLayout {
	
	private static final int GRIDVIEWCOUNT = 4;

	/**
	 * Header views repeat the banner list twice so that position % size maps any pager position to
	 * a page.
	 */
	private RelativeLayout group;
	private ViewPager mHeaderPager;
	private ViewPager mContentPager;
	private MyPagerAdapter mPagerAdapter;
	private ContentPagerAdapter mContentPagerAdapter;
	TextView text;
	private ImageView imageView;
	private ImageView[] dotsHeader;
	private ImageView[] dotsContent;
	private LinearLayout dotsHeaderLayout;
	private LinearLayout dotsContentLayout;
	
	/**
	 * Filled in server order from the module-list response; a grid item's global index into this
	 * list is its page number times four plus its cell position.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	ModuleAdapter mAdapter;
	/**
	 * Header pages: each banner appears twice, so size/2 is the number of distinct banners and the
	 * number of header dots.
	 */
	private List<View> mListViews = new ArrayList<View>();
	/**
	 * Grid pages: each page of up to four modules appears twice, so size/2 equals pageCount and
	 * the number of content dots.
	 */
	private List<View> mContentListView = new ArrayList<View>();
	
    boolean isPageTouch=false;
    
    Context _context;
    String aid;
    String pid;
    private PicImageView mPic;
    
    /**
     * The cart_*, card_cart_* and paypal_cart_* fields are written when a cart icon is tapped and
     * read only when the matching GetSwitchEvent reply arrives, so a reply reads whatever the most
     * recent tap stored.
     */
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
     * Compared against "1" and "0" when the third cart kind is opened; it starts as "0", which
     * selects the branch-certificate screen.
     */
    String cart_show_branch = "0";
    String cart_branch_id = "";
    String cart_show_cid = "";
    
    String mName = "";
	String mSwitch = "";
	/**
	 * Index into moduleList of the last tapped module whose reply opens a web page; the reply
	 * handlers read its title from this index.
	 */
	int webIndex = 0;

	/**
	 * Number of distinct grid pages, ceil(modules / 4); it stays 0 until the module-list reply has
	 * been processed.
	 */
	private int pageCount = 0;
    
	/**
	 * Stores the ids before calling init, because init passes aid and pid to the requests it
	 * queues.
	 */
	public Type8MainView(Context context,String aid,String filePid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.pid = filePid;
		init(_context);
	}
	
	public Type8MainView(Context context, AttributeSet attrs, String aid, String filePid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.pid = filePid;
		init(_context);
	}
	
	/**
	 * Inflates the layout into this view, then queues the two initial requests; the pagers stay
	 * empty until their replies reach mHandler.
	 */
	private void init(Context context) {
		_context = context;
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_type8_main, this, true);
		
		dotsHeaderLayout = (LinearLayout)findViewById(R.id.header_viewGroup);
		dotsContentLayout = (LinearLayout)findViewById(R.id.viewGroup);
        
		mHeaderPager = (ViewPager)findViewById(R.id.list_header);
		mContentPager = (ViewPager)findViewById(R.id.module_list);
		
		// Both requests report back to mHandler, which builds the grid pages and the banner pages
		// respectively.
		ClientModuleEvent mModule = new ClientModuleEvent(_context,aid);
		mModule.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mModule);
		GetBackgroundEvent bgEvent = new GetBackgroundEvent(_context,aid,pid);
		bgEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(bgEvent);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The header is full screen width with a 4:3 ratio; on a 1080-pixel-wide screen it is 1080
		// x 810 pixels.
		LayoutParams params = new LayoutParams(dm.widthPixels,(dm.widthPixels*3/4));
		mHeaderPager.setLayoutParams(params);
		
		// The content adapter is created here but attached to mContentPager only after the module
		// list arrives, so its count is never read while the list is empty.
		mContentPagerAdapter = new ContentPagerAdapter();
		mHeaderPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				 // Maps the pager position to a banner by taking it modulo the number of distinct
				 // banners. With 3 banners (6 views) and position 7, 7 % 3 = 1, so dot 1 is lit
				 // and the others are reset.
				 for (int i = 0; i < dotsHeader.length; i++) {
			            //选中的page改变点点的图片
			            dotsHeader[arg0 % (mListViews.size()/2)].setBackgroundResource(R.drawable.type5_dot_now);
			            if (arg0 % (mListViews.size()/2) != i) {
			                dotsHeader[i].setBackgroundResource(R.drawable.type5_dot);
			            }
			        }
			}
		});
	}
	
	/**
	 * One handler serves every request this view queues; getClassName tells the replies apart, and
	 * each branch parses msg.obj as a UTF-8 XML string.
	 */
	EventHandler mHandler = new EventHandler() {  
	    @Override  
	    public void dispatchMessage(Message msg) {  
	        // Module-list reply: each <list> element becomes one ModuleObject, and the grid pages
	        // and content dots are built from the result.
	        if (getClassName(msg).equals(ClientModuleEvent.class.getName())) {  
	            // A reply is processed only when msg.what is 10001; other values for the same
	            // event fall through and nothing happens.
	            if (msg.what == 10001) {  
	            	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        		try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						// The reply string is encoded to UTF-8 bytes and parsed into a DOM; a
						// parse failure is printed and leaves the grid unbuilt.
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("list");
						int i = 0;
						
						for (i = 0; i < nodes.getLength(); i++) {
							Element newsElement = (Element) nodes.item(i);
							ModuleObject mNewsObject = new ModuleObject();
							mNewsObject.setModuleData(newsElement.getChildNodes());
							moduleList.add(mNewsObject);
						}
						
						// Dividing by 4.0 avoids integer division before the ceiling: 10 modules
						// give ceil(2.5) = 3 pages, and 8 modules give exactly 2.
						pageCount = (int) Math.ceil(moduleList.size()/4.0);
						// each page is created twice so the pager can loop
						for (i = 0; i < pageCount*2; i++) {
					        LayoutInflater layoutInflater = (LayoutInflater) _context
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					        View view = layoutInflater.inflate(R.layout.view_type8_pager_item, Type8MainView.this, false);
							GridView mModuleList = (GridView) view.findViewById(R.id.pager_item);				
				      	    // View i shows page i % pageCount, so with 3 pages the six views show
				      	    // pages 0, 1, 2, 0, 1, 2. With no modules pageCount is 0 and the loop
				      	    // body never runs, so the modulo is never evaluated.
				      	    ModuleAdapter mAdapter = new ModuleAdapter(_context,(i%pageCount));
				        	mModuleList.setAdapter(mAdapter);
				        	mContentListView.add(view);
				        }
						// Attached only now, after mContentListView is complete, because the
						// adapter's count and positions come from that list's size.
						mContentPager.setAdapter(mContentPagerAdapter);
						// When looping, starts far from zero at a multiple of the view count, so the
						// pager can be swiped backwards a long way and position % size is 0, the
						// first grid page. Example: 3 grid pages give 6 views and item 6000, where
						// 6000 % 6 and 6000 % 3 are both 0. Otherwise it starts at item 0.
						mContentPager.setCurrentItem(mContentListView.size()>4?(mContentListView.size()) * 1000:0);
						
						// 綁定輪播點圖
				        dotsContent = new ImageView[(mContentListView.size())/2];
				        // One dot per distinct grid page, with the first one lit to match the
				        // start position, which is always a multiple of the page count.
				        for(i=0;i<(mContentListView.size())/2;i++) {
				            imageView = new ImageView(_context);
							dotsContent[i] = imageView;
							if (i == 0) {
								dotsContent[i].setBackgroundResource(R.drawable.type5_dot_now);
							} else {
								dotsContent[i].setBackgroundResource(R.drawable.type5_dot);
							}
							
							// Fixed 15 x 15 pixel dots with 5 pixels of horizontal margin, in raw
							// pixels rather than density-independent units.
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
				            layoutParams.setMargins(5, 0, 5, 0);
				        	dotsContentLayout.addView(dotsContent[i],layoutParams);
				        }
						
				        mContentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

							@Override
							public void onPageScrollStateChanged(int arg0) {
							}

							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {
							}

							@Override
							public void onPageSelected(int arg0) {
								 // Same modulo mapping as the header: with 3 grid pages (6 views),
								 // position 6001 lights dot 6001 % 3 = 2.
								 for (int i = 0; i < dotsContent.length; i++) {
									 dotsContent[arg0 % (mContentListView.size()/2)].setBackgroundResource(R.drawable.type5_dot_now);
							            if (arg0 % (mContentListView.size()/2) != i) {
							            	dotsContent[i].setBackgroundResource(R.drawable.type5_dot);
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
	            }  
	        } else if (getClassName(msg).equals(GetUrlEvent.class.getName())) {  
	            // Web-link reply: the text of the first <link> element is opened in
	            // WebViewActivity, titled with the module at webIndex.
	            if (msg.what == 10001) {  
	            	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        		try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						Element eURL =( Element)root.getElementsByTagName("link").item(0);
				        // An element with no child node yields null, and null or an empty string
				        // opens nothing.
				        String URL=eURL.getFirstChild()!=null?eURL.getFirstChild().getNodeValue():null;
				        if(URL!=null && !URL.equals("")){
							Intent it = new Intent(_context,WebViewActivity.class);
							it.putExtra("url", URL);
							// webIndex was set by the grid tap that queued this request, so the
							// page title is that module's title.
							it.putExtra("title", moduleList.get(webIndex).title);
							((Activity)_context).startActivity(it);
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
	            }  
	        } else if (getClassName(msg).equals(GetFaceBookEvent.class.getName())) {
	        	// Same flow as the link reply, but it reads the <fb_link> element.
	        	if (msg.what == 10001) {  
	            	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        		try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						Element eURL =( Element)root.getElementsByTagName("fb_link").item(0);
				        String URL=eURL.getFirstChild()!=null?eURL.getFirstChild().getNodeValue():null;
				        if(URL!=null && !URL.equals("")){
							Intent it = new Intent(_context,WebViewActivity.class);
							it.putExtra("url", URL);
							it.putExtra("title", moduleList.get(webIndex).title);
							((Activity)_context).startActivity(it);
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
	            }  
	        } else if (getClassName(msg).equals(GetYoutubeEvent.class.getName())) {
	        	// Reads <youtube_link> and hands it to ACTION_VIEW instead of WebViewActivity, so
	        	// any installed app that handles the URI may open it.
	        	if (msg.what == 10001) {  
	            	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        		try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						Element eURL =( Element)root.getElementsByTagName("youtube_link").item(0);
				        String URL=eURL.getFirstChild()!=null?eURL.getFirstChild().getNodeValue():null;
				        if(URL!=null && !URL.equals("")){
				        	Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(URL));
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
	            }  
	        } else if (getClassName(msg).equals(GetTelEvent.class.getName())) {
	        	// Telephone reply: the number comes from the text of the first <tel> element, and
	        	// an empty number returns without showing anything.
	        	if (msg.what == 10001) {  
	            	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        		try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						Element eURL =( Element)root.getElementsByTagName("tel").item(0);
				        // Declared final because the dialog's click listener below captures it.
				        final String tel=eURL.getTextContent();
				        if(tel.equals(""))
				        	return;
				        
				        // The dial_tel_call string resource is used as a format pattern, with the
				        // number substituted into it.
				        String sCall = String.format(getResources().getString(R.string.dialog_tel_call), tel);
				        
				        // Nothing is dialled until the user confirms; Cancel passes a null
				        // listener, so it just closes the dialog.
				        new AlertDialog.Builder(_context)
			    		 .setMessage(sCall)
			    		 .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
			    		 .setPositiveButton(getResources().getString(R.string.dialog_ok),
			    	        		new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_CALL places the call directly rather than opening the
								// dialer, which on Android needs the CALL_PHONE permission.
								Intent dialIntent = new Intent();
								dialIntent.setAction(Intent.ACTION_CALL);
								dialIntent.setData(Uri.parse("tel:" + tel));

								_context.startActivity(dialIntent);
								((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
	        } else if (getClassName(msg).equals(GetBackgroundEvent.class.getName())) {
	        	// Background reply: builds the banner pages and header dots, and then attaches the
	        	// header adapter.
	        	if (msg.what == 10001) {
	            	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        		try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("list");
						BackgroundObject mBGObject;
						
						// banners are created twice so the endless pager can wrap around
						for (int i = 0; i < nodes.getLength()*2; i++) {
							// Each list element becomes two header pages. Tapping one opens its
							// link in an outside viewer if the link is non-empty.
							final Element newsElement = (Element) nodes.item(i % nodes.getLength());
							// A new BackgroundObject per view, so both copies of a banner carry
							// their own object holding the same parsed data.
							mBGObject = new BackgroundObject();
							mBGObject.setBackgroundData(newsElement.getChildNodes());
							
							mPic = new PicImageView(_context);
							mPic.setPic(mBGObject.file);
							// FIT_XY stretches the banner image to the pager's 4:3 box without
							// keeping the image's own aspect ratio.
							ImageView img = (ImageView)mPic.findViewById(R.id.pic_imageView);
							img.setScaleType(ImageView.ScaleType.FIT_XY);
							
							// A final copy is needed because the listener is an anonymous class
							// and mBGObject is reassigned on each pass.
							final BackgroundObject mBOobject = mBGObject;
							mPic.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// A null or empty link makes the banner inert; otherwise
									// ACTION_VIEW lets the system choose which app opens the link.
									if(mBOobject.link != null && !mBOobject.link.equals("")){
										Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(mBOobject.link));
										_context.startActivity(intent);
										((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									}
								}
							});
							// Added in loop order, so view i and view i + banner count show the
							// same banner.
							mListViews.add(mPic);
							
						}
						
						//创建底部点点的图片
						dotsHeader = new ImageView[mListViews.size()/2];
						
						// One dot per distinct banner; dot 0 is lit because the header pager
						// starts at position 0, which maps to banner 0.
						for (int j = 0; j<mListViews.size()/2;j++) {
							imageView = new ImageView(_context);
							android.widget.RelativeLayout.LayoutParams tParams = new android.widget.RelativeLayout.LayoutParams(20, 20);
							imageView.setLayoutParams(tParams);
							dotsHeader[j] = imageView;
							
							if (j == 0) {
								dotsHeader[j].setBackgroundResource(R.drawable.type5_dot_now);
								
							} else {
								dotsHeader[j].setBackgroundResource(R.drawable.type5_dot);
							}
							
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					        layoutParams.setMargins(10, 0, 10, 0); 
							dotsHeaderLayout.addView(dotsHeader[j], layoutParams);
						}
						
						// Set after the page and dot lists are complete, since MyPagerAdapter
						// reads mListViews.size() and onPageSelected indexes dotsHeader.
						mPagerAdapter = new MyPagerAdapter();
				        mHeaderPager.setAdapter(mPagerAdapter);
						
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
	        	// Map reply: only the first <list> element is read, and its MapObject fills the
	        	// extras of a map screen.
	        	if (msg.what == 10001) {  
	            	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    			try {
	    				DocumentBuilder builder = factory.newDocumentBuilder();
	    				Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
	    				Element root = doc.getDocumentElement();
	    				final MapObject mMapObject;
	    				NodeList nodes = root.getElementsByTagName("list");
	    				Element eMapContent = (Element) nodes.item(0);
	    				mMapObject = new MapObject();
	    				mMapObject.setMapContentData(eMapContent.getChildNodes());
	    				
	    				// Utility.isTaiwan() picks MapViewActivity; any other result opens the
	    				// other map activity. Both receive the same five extras: lat, lng, title,
	    				// img and content.
	    				if(Utility.isTaiwan()){
	    					Intent mIntent = new Intent(_context,MapViewActivity.class);
							mIntent.putExtra("lat", mMapObject.lat);
							mIntent.putExtra("lng", mMapObject.lng);
							mIntent.putExtra("title", mMapObject.title);
							mIntent.putExtra("img", mMapObject.icon);
							mIntent.putExtra("content", mMapObject.memo);
							_context.startActivity(mIntent);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    				}
	            		else{
	            			Intent mIntent = new Intent(_context,BaiduMapViewActivity.class);
	    					mIntent.putExtra("lat", mMapObject.lat);
	    					mIntent.putExtra("lng", mMapObject.lng);
	    					mIntent.putExtra("title", mMapObject.title);
	    					mIntent.putExtra("img", mMapObject.icon);
	    					mIntent.putExtra("content", mMapObject.memo);
	    					_context.startActivity(mIntent);
	    					((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
	        	// Share reply: the <share> text becomes the body of a plain-text ACTION_SEND.
	        	if (msg.what == 10001) {  
	            	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    			try {
	    				DocumentBuilder builder = factory.newDocumentBuilder();
	    				Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
	    				Element root = doc.getDocumentElement();
	    				Element eC =( Element)root.getElementsByTagName("cid").item(0);
	    		        String cid=eC.getFirstChild().getNodeValue();

	    				Element eShare =( Element)root.getElementsByTagName("share").item(0);
	    		        String share=eShare.getFirstChild().getNodeValue();
	    		        
	    		        // Wrapped in a chooser so the user always picks the target app, and the
	    		        // chooser is titled with the activity's title.
	    		        Intent intent = new Intent(android.content.Intent.ACTION_SEND);  
	    		        intent.setType("text/plain");
	    		        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
	    		        intent.putExtra(Intent.EXTRA_TEXT, share);
	    		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		    ((Activity)_context).startActivity(Intent.createChooser(intent, ((Activity)_context).getTitle()));
		                
	    			} catch (SAXException e) {
	    				e.printStackTrace();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			} catch (ParserConfigurationException e) {
	    				e.printStackTrace();
	    			}
	    			
	            }  
	        }  
	        else if (getClassName(msg).equals(GetSwitchEvent.class.getName())) {
	        	// Switch reply: updates the login switch and then opens the cart screen that
	        	// msg.arg1 selects.
	        	if (msg.what == 10001) {
	        		
	        		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    			try {
	    				DocumentBuilder builder = factory.newDocumentBuilder();
	    				Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
	    				Element root = doc.getDocumentElement();
	    				
	    				// Each element is read only if present; when it is absent, mName or
	    				// mSwitch keeps the value from an earlier reply, or "" the first time.
	    				if(root.getElementsByTagName("name").item(0)!=null){
	    					Element eName = (Element) root.getElementsByTagName("name").item(0);
	    		        	mName = eName.getFirstChild().getNodeValue();
	    				}
	    				if(root.getElementsByTagName("switch").item(0)!=null){
	    					Element eSwitch =( Element)root.getElementsByTagName("switch").item(0);
	    		        	mSwitch=eSwitch.getFirstChild().getNodeValue();
	    				}
			        	
			        	// Only the exact string "1" turns the login switch on; "", "0" and any
			        	// other value turn it off.
			        	if(mSwitch.equals("1")){
			        		Utility.setLoginSwitch(true);
			            }
			        	else{
			        		Utility.setLoginSwitch(false);
			        	}
			        	
			            // Cases 1, 2 and 3 line up with the last argument of the GetSwitchEvent
			            // requests made for module ids 14, 20 and 22 in the grid click handler;
			            // any other value opens nothing.
			            switch(msg.arg1){
				            case 1:
				            	Intent mIntent = new Intent(_context,ShoppingCartActivity.class);
				                mIntent.putExtra("aid", Utility.getAID());
				                mIntent.putExtra("moid", cart_moid);
				                mIntent.putExtra("apid", cart_apid);
				                mIntent.putExtra("title", cart_title);
				                // The cash-flow flag is false for this cart and for case 3, and
				                // true only for the card cart in case 2.
				                Utility.setIsCashFlow(false);
				                _context.startActivity(mIntent);
				                ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				            	break;
				            case 2:
				            	Intent mCardIntent = new Intent(_context,ShoppingCardCartActivity.class);
				            	mCardIntent.putExtra("aid", Utility.getAID());
				            	mCardIntent.putExtra("moid", card_cart_moid);
				            	mCardIntent.putExtra("apid", card_cart_apid);
				            	mCardIntent.putExtra("title", card_cart_title);
				            	Utility.setIsCashFlow(true);
				            	_context.startActivity(mCardIntent);
				            	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				            	break;
				            // The third cart kind uses the store flag copied from the tapped
				            // module. "1" opens NewShoppingCartActivity, "0" opens
				            // ShoppingBranchCertActivity with the extra cps_id, and any other
				            // value leaves the intent null.
				            case 3:
				            	Intent mIntentPaypal = null;
				            	if(cart_show_branch.equals("1")){
									mIntentPaypal = new Intent(_context,NewShoppingCartActivity.class);
				                	mIntentPaypal.putExtra("aid", Utility.getAID());
				                	mIntentPaypal.putExtra("moid", paypal_cart_moid);
				                	mIntentPaypal.putExtra("apid", paypal_cart_apid);
				                	mIntentPaypal.putExtra("title", paypal_cart_title);
				                	mIntentPaypal.putExtra("cid", cart_show_cid);
								}
								else if(cart_show_branch.equals("0")){
									mIntentPaypal = new Intent(_context,ShoppingBranchCertActivity.class);
				                	mIntentPaypal.putExtra("aid", Utility.getAID());
				                	mIntentPaypal.putExtra("moid", paypal_cart_moid);
				                	mIntentPaypal.putExtra("apid", paypal_cart_apid);
				                	mIntentPaypal.putExtra("title", paypal_cart_title);
				                	mIntentPaypal.putExtra("cps_id", cart_branch_id);
				                	mIntentPaypal.putExtra("cid", cart_show_cid);
								}
				                Utility.setIsCashFlow(false);
				                // The null check skips starting a screen when cart_show_branch is
				                // neither "1" nor "0".
				                if (mIntentPaypal != null)
				                	_context.startActivity(mIntentPaypal);
				                ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
	 * Stored as the tag of a grid cell, so a recycled cell reuses its looked-up icon view instead
	 * of searching again.
	 */
	class ViewHolder {
	    PicImageView img;
	    ImageView mask;
	}
	
	/**
	 * Adapter for one grid page: it exposes the slice of moduleList that starts at mIndex * 4.
	 */
	class ModuleAdapter extends BaseAdapter {
	    LayoutInflater mInflater;
	    Context mContext;
	    
	    /**
	     * Zero-based grid page number, from 0 to pageCount - 1, assigned as i % pageCount when the
	     * pages are built.
	     */
	    int mIndex;

	    public ModuleAdapter(Context context,int index) {
	        mContext = context;
	        mInflater = LayoutInflater.from(context);
	        mIndex = index;
	    }

	    @Override
	    public int getCount() {
	        // A full page shows 4 items, and the last page shows the remainder. With 10 modules,
	        // page 2 fails 3 * 4 <= 10 and returns 10 - 8 = 2.
	        return (mIndex+1)*4<=moduleList.size()?4:moduleList.size()-(mIndex*4);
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
	    public View getView(final int p, View convertView, ViewGroup parent) {
	        // Converts the cell position on this page to a global index: page 2, cell 1 gives 2 *
	        // 4 + 1 = 9.
	        final int pos = (mIndex*4)+p;
	        
	        ViewHolder holder;
	        // A new cell is inflated when there is nothing to recycle or the recycled view is a
	        // TextView; any other recycled view is assumed to carry a ViewHolder tag.
	        if (convertView == null || convertView instanceof TextView) {
	            convertView = mInflater.inflate(R.layout.view_type8_grid_item, null);

	            holder = new ViewHolder();
	            holder.img = (PicImageView) convertView.findViewById(R.id.item_module_icon);

	            DisplayMetrics dm = new DisplayMetrics();
				((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Each cell is half the screen wide with a 5:3 ratio, in integer arithmetic: 1080
				// pixels wide gives 540 x (540 / 5 * 3) = 324.
				int imgWidth = dm.widthPixels/2;
				int imgHeight = (imgWidth/5)*3;
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(imgWidth, imgHeight);
				convertView.setLayoutParams(params);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        // The icon is loaded only for an index inside the list that has a non-empty icon
	        // string; otherwise the cell keeps the image it already shows.
	        if(pos<moduleList.size()&&moduleList.get(pos).icon != null && !moduleList.get(pos).icon.equals("")){
	        	holder.img.setPic(moduleList.get(pos).icon,false);
	        }
	        

	        // The listener is set again on every getView call, so a recycled cell always acts for
	        // the module at its current pos.
	        convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// moid must parse as an integer, or parseInt throws when the cell is tapped.
					// Ids without a case do nothing.
					switch (Integer.parseInt(moduleList.get(pos).moid)) {
					case 1:
						Intent mIntent1 = new Intent(_context,ArticleActivity.class);
        				mIntent1.putExtra("aid", Utility.getAID());
        				mIntent1.putExtra("moid", moduleList.get(pos).moid);
        				mIntent1.putExtra("apid", moduleList.get(pos).apid);
        				mIntent1.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent1);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 2:
						Intent mIntent2 = new Intent(_context,ArticleListActivity.class);
						mIntent2.putExtra("aid", Utility.getAID());
        				mIntent2.putExtra("moid", moduleList.get(pos).moid);
        				mIntent2.putExtra("apid", moduleList.get(pos).apid);
        				mIntent2.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent2);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 4:
						Intent mIntent3 = new Intent(_context,AlbumActivity.class);
						mIntent3.putExtra("aid", Utility.getAID());
        				mIntent3.putExtra("moid", moduleList.get(pos).moid);
        				mIntent3.putExtra("apid", moduleList.get(pos).apid);
        				mIntent3.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent3);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 5:
						// Id 5 does not open a screen here; the reply to GetUrlEvent arrives in
						// mHandler, which reads webIndex for the page title.
						GetUrlEvent urlEvent = new GetUrlEvent(_context,Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid);
						urlEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(urlEvent);
						// Ids 5, 9 and 10 record the tapped index, because their replies need the
						// module's title.
						webIndex = pos;
						break;
					case 7:
						Intent mIntent7 = new Intent(_context,MapListActivity.class);
						mIntent7.putExtra("aid", Utility.getAID());
        				mIntent7.putExtra("moid", moduleList.get(pos).moid);
        				mIntent7.putExtra("apid", moduleList.get(pos).apid);
        				mIntent7.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent7);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 8:
						Intent mIntent8 = new Intent(_context,MessageListActivity.class);
						mIntent8.putExtra("aid", Utility.getAID());
        				mIntent8.putExtra("moid", moduleList.get(pos).moid);
        				mIntent8.putExtra("apid", moduleList.get(pos).apid);
        				mIntent8.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent8);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 9:
						GetFaceBookEvent fbEvent = new GetFaceBookEvent(_context,Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid);
						fbEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(fbEvent);
						webIndex = pos;
						break;
					case 10:
						GetYoutubeEvent youtubeEvent = new GetYoutubeEvent(_context,Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid);
						youtubeEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(youtubeEvent);
						webIndex = pos;
						break;
					case 11:
						Intent mIntent11 = new Intent(_context,RecoLinkActivity.class);
						mIntent11.putExtra("aid", Utility.getAID());
        				mIntent11.putExtra("moid", moduleList.get(pos).moid);
        				mIntent11.putExtra("apid", moduleList.get(pos).apid);
        				mIntent11.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent11);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 12:

						Intent mIntent12 = new Intent(_context,FormActivity.class);
						mIntent12.putExtra("aid", Utility.getAID());
        				mIntent12.putExtra("moid", moduleList.get(pos).moid);
        				mIntent12.putExtra("apid", moduleList.get(pos).apid);
        				mIntent12.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent12);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 13:

						// Ids 13, 17 and 18 only queue a request; the dial dialog, map screen or
						// share sheet opens when mHandler gets the reply.
						GetTelEvent telEvent = new GetTelEvent(_context,Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid);
						telEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(telEvent);
						break;
					case 14:
						
						// The module's ids and title are saved in fields first, because the
						// GetSwitchEvent reply, not this click, starts the cart screen.
						cart_apid = moduleList.get(pos).apid;
				        cart_moid = moduleList.get(pos).moid;
				        cart_title = moduleList.get(pos).title;
				        
						// These switch requests pass this view's aid field, whereas the other
						// requests pass Utility.getAID().
						GetSwitchEvent mLoginEvent = new GetSwitchEvent(_context,aid,cart_moid,cart_apid,"3",1);
						mLoginEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mLoginEvent);
						break;
					case 15:
						Intent mIntent15 = new Intent(_context,Article3TypeListActivity.class);
						mIntent15.putExtra("aid", Utility.getAID());
        				mIntent15.putExtra("moid", moduleList.get(pos).moid);
        				mIntent15.putExtra("apid", moduleList.get(pos).apid);
        				mIntent15.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent15);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 16:
						Intent mIntent16 = new Intent(_context,BookingMainActivity.class);
						mIntent16.putExtra("aid", Utility.getAID());
        				mIntent16.putExtra("moid", moduleList.get(pos).moid);
        				mIntent16.putExtra("apid", moduleList.get(pos).apid);
        				mIntent16.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent16);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 17:
						GetMapEvent mMapEvent = new GetMapEvent(_context,Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid);
						mMapEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mMapEvent);
						break;
					case 18:
						GetShareEvent mShareEvent = new GetShareEvent(_context,Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid);
						mShareEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mShareEvent);
						break;
					case 19:
						Intent mIntent19 = new Intent(_context,HospitalActivity.class);
						mIntent19.putExtra("aid", Utility.getAID());
        				mIntent19.putExtra("moid", moduleList.get(pos).moid);
        				mIntent19.putExtra("apid", moduleList.get(pos).apid);
        				mIntent19.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent19);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 20:
						
						// The card cart keeps its own set of fields, so it does not overwrite the
						// ids stored for ids 14 and 22.
						card_cart_apid = moduleList.get(pos).apid;
						card_cart_moid = moduleList.get(pos).moid;
						card_cart_title = moduleList.get(pos).title;
				        
						GetSwitchEvent mSwitchEvent = new GetSwitchEvent(_context,aid,card_cart_moid,card_cart_apid,"3",2);
						mSwitchEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mSwitchEvent);
						break;
					case 21:
						// The scanner screen gets only a title; unlike the other screens it
						// receives no aid, moid or apid.
						Intent mIntent21 = new Intent(_context,CameraTestActivity.class);
						mIntent21.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent21);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 22:
					
						paypal_cart_apid = moduleList.get(pos).apid;
				        paypal_cart_moid = moduleList.get(pos).moid;
				        paypal_cart_title = moduleList.get(pos).title;
				        // The store flag, branch id and cid are copied here because case 3 of the
				        // switch reply reads them to choose the screen and fill its extras.
				        cart_show_branch = moduleList.get(pos).shopcar3_show_store;
						cart_branch_id = moduleList.get(pos).shopcar3_cps_id;
						cart_show_cid = moduleList.get(pos).cid;
				        
						GetSwitchEvent mLogin = new GetSwitchEvent(_context,aid,paypal_cart_moid,paypal_cart_apid,"3",3);
						mLogin.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mLogin);
						break;
					}
				}
			});
	        
	        return convertView;
	    }
	}
	
	/**
	 * Adapter for the banner pager; positions are mapped back to mListViews with a modulo.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		 
		@Override
        public int getCount() {
            // More than two views, meaning at least two distinct banners, reports
            // Integer.MAX_VALUE pages so swiping never reaches an end. One banner gives 2 / 2 = 1
            // page, and no banners give 0.
            return mListViews.size()>2?Integer.MAX_VALUE:mListViews.size()/2;
        }
 
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough here.
            return arg0 == arg1;
        }
 
        @Override
        public Object instantiateItem(View container, int position) {
        	// Because each banner is listed twice, the positions the pager keeps around its
        	// current page map to different View objects. If addView still fails, for example
        	// because the view already has a parent, the empty catch ignores it and the same view
        	// is returned.
        	try {
                ((ViewPager)container).addView(mListViews.get(position% mListViews.size()), 0);
            } catch (Exception e) {
            }
            return mListViews.get(position% mListViews.size());
        }
 
        @Override
        public void destroyItem(View container, int position, Object object) {
    		if(position>=mListViews.size()){
    			int oPosition = position%mListViews.size();
    			position = oPosition;
    		}
    		 if (position < 0) 
                 position = -position;
        }
    	
        @Override
        public void finishUpdate(View arg0) {
        }
        
        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no adapter state, so the banner pages are
            // rebuilt only from the server reply.
            return null;
        }
    	
        @Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
        public void startUpdate(View arg0) {
        }
    
	}
	
	/**
	 * Adapter for the grid pager; it mirrors MyPagerAdapter but reads mContentListView.
	 */
	private class ContentPagerAdapter extends PagerAdapter {
		 
		@Override
        public int getCount() {
            // With more than four views the pager runs endlessly. With four or fewer only the
            // distinct grid pages are shown and the pager does not loop.
            return mContentListView.size()>4?Integer.MAX_VALUE:mContentListView.size()/2;
        }
 
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The key object is the page view itself, as returned by instantiateItem.
            return arg0 == arg1;
        }
 
        @Override
        public Object instantiateItem(View container, int position) {
        	// With at least three grid pages the pager is endless, and the duplicated page list
        	// keeps neighbouring positions on different View objects; a failed addView is ignored
        	// by the empty catch.
        	try {
                ((ViewPager)container).addView(mContentListView.get(position% mContentListView.size()), 0);
            } catch (Exception e) {
            }
            // position % size picks the view. From the starting item size * 1000, one swipe left
            // gives size * 1000 - 1, which maps to the last view.
            return mContentListView.get(position% mContentListView.size());
        }
 
        @Override
        public void destroyItem(View container, int position, Object object) {
    		if(position>=mContentListView.size()){
    			int oPosition = position%mContentListView.size();
    			position = oPosition;
    		}
    		 if (position < 0) 
                 position = -position;
        }
    	
        @Override
        public void finishUpdate(View arg0) {
        }
        
        @Override
        public Parcelable saveState() {
            // No state is saved; after recreation the grid is rebuilt from a new module-list
            // reply.
            return null;
        }
    	
        @Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
        public void startUpdate(View arg0) {
        }
    
	}

}
