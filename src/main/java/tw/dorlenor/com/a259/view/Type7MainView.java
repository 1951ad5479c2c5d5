/*
 * Builds a home screen with a swipeable banner pager on top and a swipeable pager of four-icon
 * module grids below, both filled from XML replies fetched through ConnectionService. The
 * constructors queue a module-list request and a background-banner request. Both carry mHandler,
 * which parses each reply and fills moduleList, the page and banner view lists and the dot
 * indicators, then attaches the adapters. Tapping a grid icon either opens a screen directly or
 * queues a further request; mHandler handles that reply too and opens a web page, dialer prompt,
 * map, share chooser or shopping cart. Both pagers hold every page twice and, once there are
 * enough pages, report a very large item count so swiping wraps around, with dots showing the
 * position modulo the real page count. The context passed in must be an Activity, because many
 * steps cast it.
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

import org.w3c.dom.Element;
import org.w3c.dom.Node;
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

public class Type7MainView extends RelativeLayout{
	/**
	 * Number of module icons on one grid page. It is used to split moduleList into pages and to
	 * map a page index and grid position back to a list index.
	 */
	private static final int GRIDVIEWCOUNT = 4;

	/**
	 * The hosting context. It is cast to Activity wherever screens are started or display metrics
	 * are read, so it must be an Activity.
	 */
	Context _context;
	/**
	 * Identifiers passed to the initial requests in init and to the GetSwitchEvent requests. They
	 * are assigned before init runs because init reads them.
	 */
	String aid,pid;
	
	/**
	 * Top pager showing the banner images. init sizes it to the screen width by fifteen sixteenths
	 * of that width.
	 */
	private ViewPager mHeaderPager;
	/**
	 * Lower pager whose pages each hold a GridView of up to GRIDVIEWCOUNT module icons.
	 */
	private ViewPager mContentPager;
	private MyPagerAdapter mPagerAdapter;
	/**
	 * Built in init but attached to mContentPager only after the module list reply has filled
	 * mContentListView.
	 */
	private ContentPagerAdapter mContentPagerAdapter;
	
	/**
	 * Banner views, two per banner: the reply order is repeated once, so size()/2 is the real
	 * banner count used for dots and wrap-around.
	 */
	private List<View> mListViews = new ArrayList<View>();
	/**
	 * Grid page views: pageCount pages followed by the same page indices again, so size()/2 equals
	 * pageCount.
	 */
	private List<View> mContentListView = new ArrayList<View>();
	
	/**
	 * Scratch reference reused while building each dot; each dot is also kept in dotsHeader or
	 * dotsContent.
	 */
	private ImageView imageView;
	private LinearLayout dotsHeaderLayout;
	private LinearLayout dotsContentLayout;
	/**
	 * One dot per real banner. The selected dot uses type5_dot_now and the rest use type5_dot.
	 */
	private ImageView[] dotsHeader;
	/**
	 * One dot per real grid page, highlighted the same way as dotsHeader.
	 */
	private ImageView[] dotsContent;
	private RelativeLayout group;
	
	TextView text;
	/**
	 * Modules parsed from the module list reply, in document order; grid positions and click
	 * handling index into it. Entries are appended and never cleared.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	
	ModuleAdapter mAdapter;
	
	boolean isPageTouch=false;
	/**
	 * Cart details copied from the tapped module in click case 14. They are read when the matching
	 * switch reply arrives with arg1 1, and a later tap overwrites them.
	 */
	String cart_apid="";
	String cart_moid="";
	String cart_title="";
	
	/**
	 * Same hand-off as the cart_ fields, for click case 20 and reply arg1 2.
	 */
	String card_cart_apid="";
	String card_cart_moid="";
	String card_cart_title="";
	
	/**
	 * Same hand-off for click case 22 and reply arg1 3, together with the three branch fields
	 * below.
	 */
	String paypal_cart_apid="";
	String paypal_cart_moid="";
	String paypal_cart_title="";
	/**
	 * Copied from the module's shopcar3_show_store. "1" leads to NewShoppingCartActivity, "0" to
	 * ShoppingBranchCertActivity, and any other value opens nothing.
	 */
	String cart_show_branch="0";
	String cart_branch_id="";
	String cart_show_cid="";
	/**
	 * Last values read from a switch reply; if a later reply lacks the element, the earlier value
	 * stays. When mSwitch equals "1" the login switch is turned on.
	 */
	String mName="";
	String mSwitch="";
	
	/**
	 * List index of the module tapped for a URL, Facebook or YouTube request. The URL and Facebook
	 * replies use it to title the web view.
	 */
	int webIndex=0;
	
	/**
	 * Number of real grid pages: the ceiling of moduleList size over GRIDVIEWCOUNT.
	 */
	private int pageCount=0;
	
	/**
	 * Receives every request reply queued by this view and branches on the event class name
	 * returned by getClassName. Within each branch only msg.what 10001 is handled, and msg.obj is
	 * read as the XML reply text. Parse and I/O failures are printed and otherwise ignored,
	 * leaving the view as it was.
	 */
	EventHandler mHandler = new EventHandler() {
	    @Override
	    public void dispatchMessage(Message msg) {
	    	if(getClassName(msg).equals(ClientModuleEvent.class.getName())){
	    		if(msg.what == 10001){
	    			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    			DocumentBuilder builder;
	    			try {
	    				builder = factory.newDocumentBuilder();
	    				// The reply string is encoded as UTF-8 bytes and parsed into a DOM; every
	    				// branch below repeats this step.
	    				Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))).getDocumentElement();
	    				
	    				// Each list element describes one module, and ModuleObject pulls its
	    				// fields from the element's children.
	    				NodeList nodes = root.getElementsByTagName("list");
	    	        	int i;
		    			for (i = 0; i < nodes.getLength(); i++) {
		    				Element newsElement = (Element) nodes.item(i);
		    				ModuleObject mNewsObject = new ModuleObject();
		    				mNewsObject.setModuleData(newsElement.getChildNodes());
		    				moduleList.add(mNewsObject);
		    			}
		    			
		    			// Example: 10 modules give ceil(10/4) = 3 pages. Zero modules give 0
		    			// pages, which means no grid pages, no dots and an adapter count of 0.
		    			pageCount = (int)Math.ceil((double)moduleList.size()/(double)GRIDVIEWCOUNT);
		    			// Builds each page twice. For 3 pages the adapters get indices 0, 1, 2, 0,
		    			// 1, 2, so the second half shows the same modules as the first.
		    			for(i = 0; i < pageCount*2; i++){
		    				LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    				// attachToRoot is false because ContentPagerAdapter.instantiateItem
		    				// adds the page to the pager later.
		    				View view = inflater.inflate(R.layout.view_type7_pager_item, Type7MainView.this, false);
		    				GridView mModuleList = (GridView)view.findViewById(R.id.pager_item);
		    				ModuleAdapter mAdapter = new ModuleAdapter(_context, i%pageCount);
		    				mModuleList.setAdapter(mAdapter);
		    				mContentListView.add(view);
		    			}
		    			
		    			mContentPager.setAdapter(mContentPagerAdapter);   
		    	        // Starts far from position 0 so the user can swipe left as well as right.
		    	        // With 6 page views this is position 6000, which maps to view 0. When
		    	        // getCount is only GRIDVIEWCOUNT, ViewPager clamps this to the last
		    	        // position.
		    	        mContentPager.setCurrentItem((mContentListView.size())*1000);   
		    	        
	    	            // One dot per real page; dividing size() by 2 undoes the doubling.
	    	            dotsContent = new ImageView[mContentListView.size()/2];
	    	            
	    	            for (int j = 0; j < mContentListView.size()/2; j++) {   
	    	                    imageView = new ImageView(_context);   
	    	                    dotsContent[j] = imageView;   
	    	                    if (j == 0) {   
	    	                            // 初始化本頁內容下面的圓形指示器，初始化的時候是第一頁   
	    	                    		dotsContent[j].setBackgroundResource(R.drawable.type5_dot_now);
	    	                    } else {   
	    	                    		dotsContent[j].setBackgroundResource(R.drawable.type5_dot);   
	    	                    }   

	    	                    // Dots are fixed 15 by 15 pixel squares with 5 pixels of space on
	    	                    // each side.
	    	                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);   
	    	                    layoutParams.setMargins(5, 0, 5, 0);   
	    	                    dotsContentLayout.addView(dotsContent[j], layoutParams);   
	    	            }   
	    			    
	    			    mContentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	      
	      
	    	                    @Override   
	    	                    public void onPageScrolled(int arg0, float arg1, int arg2) {   
	    	                    }   
	    	              
	    	                    @Override   
	    	                    public void onPageSelected(int position) {   
	    	                    	
	    	                            // Leaves only the dot at position modulo the real page
	    	                            // count highlighted. For position 6004 with 3 pages, that
	    	                            // is dot 1.
	    	                            for (int i=0;i<dotsContent.length;i++){
	    	                            	
	    	                            	dotsContent[position%(mContentListView.size()/2)].setBackgroundResource(R.drawable.type5_dot_now);
	    	                            			
	    	                                if (position%(mContentListView.size()/2) != i) {   
	    	                                	dotsContent[i].setBackgroundResource(R.drawable.type5_dot);
	    	                                }   
	    	                            }   
	    	                    }   

	    	                    @Override
	    	                    public void onPageScrollStateChanged(int arg0) {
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
	    	}else if(getClassName(msg).equals(GetUrlEvent.class.getName())){
	    		if(msg.what == 10001){
	    			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    			DocumentBuilder builder;
	    			try {
	    				builder = factory.newDocumentBuilder();
	    				Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))).getDocumentElement();
	    				
	    				// Takes the text node inside the first link element. An empty link element
	    				// has no child, which gives a null url and no navigation.
	    				Node linkNode = ((Element)root.getElementsByTagName("link").item(0)).getFirstChild();
	    				String url = linkNode == null ? null : linkNode.getNodeValue();
		       			if(url != null && !url.equals("")){
		       				Intent it = new Intent(_context, WebViewActivity.class);
							it.putExtra("url", url);
	    					// Titles the web page with the module that webIndex recorded when it
	    					// was tapped.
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
	    	}else if(getClassName(msg).equals(GetFaceBookEvent.class.getName())){
	    		if(msg.what == 10001){
	    			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    			DocumentBuilder builder;
	    			try {
	    				builder = factory.newDocumentBuilder();
	    				Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))).getDocumentElement();
	    				
	    				// getTextContent returns an empty string for an empty element, and the
	    				// check below skips that case.
	    				String url = ((Element)root.getElementsByTagName("fb_link").item(0)).getTextContent();
		       			if(url != null && !url.equals("")){
		       				Intent it = new Intent(_context, WebViewActivity.class);
							it.putExtra("url", url);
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
	    	}else if(getClassName(msg).equals(GetYoutubeEvent.class.getName())){
	    		if(msg.what == 10001){
	    			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    			DocumentBuilder builder;
	    			try {
	    				builder = factory.newDocumentBuilder();
	    				Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))).getDocumentElement();
	    				
	    				String url = ((Element)root.getElementsByTagName("youtube_link").item(0)).getTextContent();
	    				if(url != null && !url.equals("")){
	    					// Hands the URL to whatever app handles ACTION_VIEW for it, rather
	    					// than to the in-app web view.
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
	    		}
	    	}else if(getClassName(msg).equals(GetTelEvent.class.getName())){
	    		if(msg.what == 10001){
	    			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    			DocumentBuilder builder;
	    			try {
	    				builder = factory.newDocumentBuilder();
	    				Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))).getDocumentElement();
	    				
	    				Node telNode = ((Element)root.getElementsByTagName("tel").item(0)).getFirstChild();
	    				// An empty tel element ends handling without showing a dialog.
	    				if(telNode == null) return;
	    				String tel = telNode.getNodeValue();
	    				// Inserts the number into the dialog_tel_call resource string, which is
	    				// used as the prompt.
	    				String sCall = String.format
								(getResources().getString(R.string.dialog_tel_call), tel);
	    				
	    				// Cancel has no listener and simply closes the dialog; OK dials the
	    				// number.
	    				new AlertDialog.Builder(_context)
				            .setMessage(sCall)
				            .setNegativeButton(
				            		getResources().getString(R.string.dialog_cancel), 
									null)
				            .setPositiveButton(
				            		getResources().getString(R.string.dialog_ok),
				            new DialogInterface.OnClickListener() {
				              public void onClick(DialogInterface dialog, int which) {
				            	  	Intent dialIntent = new Intent();
				            		// ACTION_CALL places the call without a further prompt, which
				            		// Android permits only for apps holding the CALL_PHONE
				            		// permission.
				            		dialIntent.setAction(Intent.ACTION_CALL);
				            		dialIntent.setData(Uri.parse("tel:"+tel));
				            		_context.startActivity(dialIntent);
				            		((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
	    		}
	    	}else if(getClassName(msg).equals(GetBackgroundEvent.class.getName())){
	    		if(msg.what == 10001){
	    			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    			DocumentBuilder builder;
	    			try {
	    				builder = factory.newDocumentBuilder();
	    				Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))).getDocumentElement();
	    				
	    				// Each list element is one banner. With none, the loop below runs zero
	    				// times, so the modulo never divides by zero and the header stays empty.
	    				NodeList nodes = root.getElementsByTagName("list");
		    			// banners are created twice so the endless pager can wrap around
		    			for (int i = 0; i < nodes.getLength()*2; i++) {
		    				// Taking index i modulo the banner count repeats the banners in order:
		    				// 3 banners give items 0, 1, 2, 0, 1, 2.
		    				Element newsElement = (Element) nodes.item(i % nodes.getLength());
		    				BackgroundObject mBGObject = new BackgroundObject();
		    				mBGObject.setBackgroundData(newsElement.getChildNodes());
		    				
		    				// Creates a new PicImageView for each copy. mPic only ever refers to
		    				// the latest one, while each click listener stays tied to its own view
		    				// and its own mBGObject.
		    				mPic = new PicImageView(_context);
		    		        mPic.setPic(mBGObject.file);
		    		        ImageView img = (ImageView)mPic.findViewById(R.id.pic_imageView);
		    		        // FIT_XY stretches the image to fill the view, ignoring its aspect
		    		        // ratio.
		    		        img.setScaleType(ImageView.ScaleType.FIT_XY);
		    		        
		    		        mPic.setOnClickListener(new OnClickListener(){
		    		        	public void onClick(View v) {
		       			    		// Banners with an empty or missing link do nothing when
		       			    		// tapped; the others open their link through ACTION_VIEW.
		       			    		if(mBGObject.link != null && !mBGObject.link.equals("")){
		       			    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBGObject.link));
		    		    				_context.startActivity(intent);
		    		    				((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		       			    		}
		       			    	}
		    		        });
		    		        mListViews.add(mPic);
		    			}
		    			
		    			// One dot per real banner, undoing the doubling of mListViews.
		    			dotsHeader = new ImageView[mListViews.size()/2];   
		    			
		    			for (int j = 0; j < mListViews.size()/2; j++) {   
		                    imageView = new ImageView(_context); 
		                    // These layout params are replaced by the LinearLayout params passed
		                    // to addView below.
		                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(20,20));
		                    dotsHeader[j] = imageView;  
		                    
		                    if (j == 0) {   
		                            // 初始化本頁內容下面的圓形指示器，初始化的時候是第一頁   
		                    		dotsHeader[j].setBackgroundResource(R.drawable.type5_dot_now);
		                    } else {   
		                    		dotsHeader[j].setBackgroundResource(R.drawable.type5_dot);   
		                    }
		                    
		                    
		                    // Dots take their drawable's own size, with 10 pixels of space on each
		                    // side.
		                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);   
		                    layoutParams.setMargins(10, 0, 10, 0);   
		                    dotsHeaderLayout.addView(dotsHeader[j], layoutParams);   
		            }   
		    			
		    			// The header adapter exists only from this point; until then the header
		    			// pager has no adapter.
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
	    	}else if(getClassName(msg).equals(GetMapEvent.class.getName())){
	    		if(msg.what == 10001){
	    			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    			DocumentBuilder builder;
	    			try {
	    				builder = factory.newDocumentBuilder();
	    				Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))).getDocumentElement();
	    				
	    				NodeList nodes = root.getElementsByTagName("list");
		    			// Only the first list element is used. The MapObject's lat, lng, title,
		    			// icon and memo are passed on as extras.
		    			Element mapElement=(Element)nodes.item(0);
		    			MapObject mMapObject = new MapObject();
	    				mMapObject.setMapContentData(mapElement.getChildNodes());
	    				
	    				// When Utility.isTaiwan() is true, MapViewActivity is opened; otherwise
	    				// the same extras go to BaiduMapViewActivity.
	    				if(Utility.isTaiwan()){
	    					Intent mIntent = new Intent(_context, MapViewActivity.class);
							mIntent.putExtra("lat", mMapObject.lat);
							mIntent.putExtra("lng", mMapObject.lng);
							mIntent.putExtra("title", mMapObject.title);
			           		mIntent.putExtra("img", mMapObject.icon);
			           		mIntent.putExtra("content", mMapObject.memo);
			           		_context.startActivity(mIntent);
			           		((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    				}else{
	    					Intent mIntent = new Intent(_context, BaiduMapViewActivity.class);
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
	    	}else if(getClassName(msg).equals(GetShareEvent.class.getName())){
	    		if(msg.what == 10001){
	    			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    			DocumentBuilder builder;
	    			try {
	    				builder = factory.newDocumentBuilder();
	    				Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))).getDocumentElement();
	    				
	    				String cid = ((Element)root.getElementsByTagName("cid").item(0)).getFirstChild().getNodeValue();
	    				// The text of the share element becomes the shared message body; both the
	    				// cid and share elements must be present with text.
	    				String share = ((Element)root.getElementsByTagName("share").item(0)).getFirstChild().getNodeValue();
	    				Intent intent = new Intent(android.content.Intent.ACTION_SEND);  
	    				intent.setType("text/plain"); // 纯文本   
	    				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享");   
	    				intent.putExtra(android.content.Intent.EXTRA_TEXT, share);   
	    				// FLAG_ACTIVITY_NEW_TASK is set on the inner send intent, and the chooser
	    				// is titled with the hosting activity's title.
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
	    	}else if(getClassName(msg).equals(GetSwitchEvent.class.getName())){
	    		if(msg.what == 10001){
	    			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    			DocumentBuilder builder;
	    			try {
	    				builder = factory.newDocumentBuilder();
	    				Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))).getDocumentElement();
	    				
	    				// Each element is read only when present, so a reply missing one keeps the
	    				// earlier field value.
	    				if(root.getElementsByTagName("name").item(0)!=null){
	    					mName = ((Element)root.getElementsByTagName("name").item(0)).getFirstChild().getNodeValue();
	    				}
	    				if(root.getElementsByTagName("switch").item(0)!=null){
	    					mSwitch = ((Element)root.getElementsByTagName("switch").item(0)).getFirstChild().getNodeValue();
	    				}
	    				// Any value other than "1", including the initial empty string, turns the
	    				// login switch off.
	    				if(mSwitch.equals("1")){
	    					Utility.setLoginSwitch(true);
		    			}else{
		    				Utility.setLoginSwitch(false);
		    			}
	    				
	    				// arg1 picks the cart to open. The values 1, 2 and 3 match the last
	    				// argument of the GetSwitchEvent queued in click cases 14, 20 and 22.
	    				// Other values open nothing.
	    				switch(msg.arg1){
	    				case 1:
	    					Intent mIntent14 = new Intent(_context, ShoppingCartActivity.class);
	    					mIntent14.putExtra("aid", Utility.getAID());
	    					mIntent14.putExtra("moid", cart_moid);
	    					mIntent14.putExtra("apid", cart_apid);
	    					mIntent14.putExtra("title", cart_title);
	    					// Marks the flow as not a cash flow before opening the plain cart;
	    					// case 2 sets the flag true instead.
	    					Utility.setIsCashFlow(false);
	    					_context.startActivity(mIntent14);
	    					((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    					break;
	    				case 2:
	    					Intent mIntent20 = new Intent(_context, ShoppingCardCartActivity.class);
	    					mIntent20.putExtra("aid", Utility.getAID());
	    					mIntent20.putExtra("moid", card_cart_moid);
	    					mIntent20.putExtra("apid", card_cart_apid);
	    					mIntent20.putExtra("title", card_cart_title);
	    					Utility.setIsCashFlow(true);
	    					_context.startActivity(mIntent20);
	    					((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    					break;
	    				case 3:
	    					// Stays null when cart_show_branch is neither "1" nor "0". The null
	    					// check below then skips the launch, although the cash-flow flag is
	    					// still reset.
	    					Intent mIntent22 = null;
	    					if("1".equals(cart_show_branch)){
	    						mIntent22 = new Intent(_context, NewShoppingCartActivity.class);
	            			    mIntent22.putExtra("aid", Utility.getAID());
	            			    mIntent22.putExtra("moid", paypal_cart_moid);
	            			    mIntent22.putExtra("apid", paypal_cart_apid);
	            			    mIntent22.putExtra("title", paypal_cart_title);
	            			    mIntent22.putExtra("cid", cart_show_cid);
	            				
							} else if ("0".equals(cart_show_branch)) {
								mIntent22 = new Intent(_context,
										ShoppingBranchCertActivity.class);

								mIntent22.putExtra("aid", Utility.getAID());
								mIntent22.putExtra("moid", paypal_cart_moid);
								mIntent22.putExtra("apid", paypal_cart_apid);
								mIntent22.putExtra("title", paypal_cart_title);
								// Only the branch certification screen receives the branch id,
								// passed as cps_id.
								mIntent22.putExtra("cps_id", cart_branch_id);
								mIntent22.putExtra("cid", cart_show_cid);

							}
	    					Utility.setIsCashFlow(false);
	    					if(mIntent22 != null){
	    						_context.startActivity(mIntent22);
	    						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    					}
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
	
	private PicImageView mPic;
	
	/**
	 * Constructor used when inflating from XML. aid and pid are stored before init because init
	 * queues the first two requests with them.
	 */
	public Type7MainView(Context context, AttributeSet attrs, String aid, String pid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}
	
	/**
	 * Constructor for creating the view in code, following the same order of steps.
	 */
	public Type7MainView(Context context, String aid, String pid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}
	
	/**
	 * Inflates the layout into this view, looks up the two pagers and their dot rows, and queues
	 * the module list and background requests. It then sizes the header and registers the header
	 * page listener. The replies arrive later through mHandler, so both pagers start without
	 * content.
	 */
	private void init(Context context) {
		_context = context;
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
		// attachToRoot true makes the inflated children part of this view, so the findViewById
		// calls below can find them.
		layoutInflater.inflate(R.layout.view_type7_main, this, true);
		
		dotsHeaderLayout = (LinearLayout) findViewById(R.id.header_viewGroup);
		dotsContentLayout = (LinearLayout) findViewById(R.id.viewGroup);
		
		mHeaderPager = (ViewPager)findViewById(R.id.list_header);
		mContentPager = (ViewPager)findViewById(R.id.module_list);
		
		// Both requests carry mHandler, whose branches fill the grid and banner pagers when the
		// replies come in.
		ClientModuleEvent mModule = new ClientModuleEvent(_context, aid);
		mModule.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mModule);
	    
		GetBackgroundEvent bgEvent = new GetBackgroundEvent(_context, aid, pid);
		bgEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(bgEvent);
		
		DisplayMetrics dm = new DisplayMetrics();   
	    ((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Example: a screen 1080 pixels wide gives a header of 1080 by 1012 pixels, since
		// 1080*15/16 is 1012 with integer division.
		RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels*15/16);            
		mHeaderPager.setLayoutParams(params);  
		
		mContentPagerAdapter = new ContentPagerAdapter();
		
		mHeaderPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	      
			@Override   
	    	public void onPageScrolled(int arg0, float arg1, int arg2) {   
			}   
	              
			@Override   
	    	public void onPageSelected(int position) {   
	    	                            	
				// Highlights the header dots the same way as the content dots, modulo the real
				// banner count. It reads dotsHeader, which the background reply fills.
				for (int i=0;i<dotsHeader.length;i++){
	    	                            	
					dotsHeader[position%(mListViews.size()/2)].setBackgroundResource(R.drawable.type5_dot_now);
	    	                            			
					if (position%(mListViews.size()/2) != i) {   
						dotsHeader[i].setBackgroundResource(R.drawable.type5_dot);
					}   
				}   
	    	}   

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}   
	    });   
	}
	
	/**
	 * Serves the grid page views from mContentListView in an endless loop, mapping any position
	 * onto a view by taking it modulo the list size.
	 */
	private class ContentPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// More than GRIDVIEWCOUNT page views give an effectively unbounded count. One to four
			// views give exactly 4 positions, and an empty list gives 0. Example: 1 real page
			// makes 2 views, so positions 0 to 3 show views 0, 1, 0, 1.
			return mContentListView.size() > GRIDVIEWCOUNT ? Integer.MAX_VALUE : (mContentListView.isEmpty() ? 0 : GRIDVIEWCOUNT);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(View collection, int position) {  
		            // addView fails when the view already has a parent, as it does when a position
		            // is instantiated again, because destroyItem removes nothing. The empty catch
		            // ignores that failure, and the view is returned anyway.
		            try {  
		                    ((ViewPager) collection).addView(mContentListView.get(position % mContentListView.size()), 0);  
		            } catch (Exception e) {  
		            }  
		            return mContentListView.get(position % mContentListView.size());  
		    }  
		  
		    @Override  
		    public void destroyItem(View arg0, int position, Object arg2) {  
		            // Computes a wrapped, non-negative index but removes no view, so every page
		            // stays a child of the pager once it has been added.
		            if (position >= mContentListView.size()) {  
		                    int index = position % mContentListView.size();  
		                    position = index;  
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
			// Returning null means the adapter keeps no pager state of its own across saves.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
	
	/**
	 * Serves the banner views from mListViews in the same endless loop as ContentPagerAdapter.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// More than 2 banner views (two or more banners) give an effectively unbounded count.
			// A single banner's 2 views give a count of 1, and no banners give 0.
			return mListViews.size() > 2 ? Integer.MAX_VALUE : mListViews.size()/2;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(View collection, int position) {  
		            // The same addView failure as in ContentPagerAdapter.instantiateItem is
		            // swallowed here.
		            try {  
		                    ((ViewPager) collection).addView(mListViews.get(position % mListViews.size()), 0);  
		            } catch (Exception e) {  
		            }  
		            return mListViews.get(position % mListViews.size());  
		    }  
		  
		    @Override  
		    public void destroyItem(View arg0, int position, Object arg2) {  
		            // As in ContentPagerAdapter, the index is computed but no view is removed.
		            if (position >= mListViews.size()) {  
		                    int index = position % mListViews.size();  
		                    position = index;  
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
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
	
	/**
	 * Holds the icon view found in a grid cell, so a reused cell skips the lookup.
	 */
	class ViewHolder{
		PicImageView img;
		ImageView mask;
	}  
	
	/**
	 * Adapter for one grid page. The page index selects a run of GRIDVIEWCOUNT entries of
	 * moduleList, and each cell shows a module icon and launches that module when tapped.
	 */
	class ModuleAdapter extends BaseAdapter {
		/**
		 * The parent context
		 */
		Context mContext;

		/**
		 * Inflater used to create the grid items
		 */
		LayoutInflater mInflater;
		/**
		 * Real page index; the two copies of a page share the same index.
		 */
		int mIndex;

		public ModuleAdapter(Context context, int index) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mIndex = index;
		}

		@Override
		public int getCount() {
			// Full pages show GRIDVIEWCOUNT cells and the last page shows the remainder. Example
			// with 10 modules: pages 0 and 1 show 4 cells each, and page 2 shows 10 - 8 = 2.
			return ((mIndex+1)*GRIDVIEWCOUNT<=moduleList.size())?GRIDVIEWCOUNT:(moduleList.size()-mIndex*GRIDVIEWCOUNT);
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
			// Index into moduleList; for example, page 2, cell 1 is module 9.
			final int pos = mIndex*GRIDVIEWCOUNT+position;
			ViewHolder holder;
			if (convertView != null) {
				// A recycled TextView carries no holder, so a grid item is inflated in its place.
				// Any other recycled view reuses the holder stored in its tag.
				if(convertView instanceof TextView){
					convertView = mInflater.inflate(R.layout.view_type7_grid_item, null);
					holder = new ViewHolder();
					holder.img = (PicImageView)convertView.findViewById(R.id.item_module_icon);
					
					DisplayMetrics dm = new DisplayMetrics();   
		    	    ((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
					
					float density = _context.getResources().getDisplayMetrics().density;
					// Cells are a quarter of the screen wide and 22/15 of that as tall, so a
					// 1080-pixel screen gives cells of 270 by 396 pixels.
					int width = dm.widthPixels/4;
					int height = width*22/15;
					convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
					
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
			}else{
				// Fresh cells are inflated and sized the same way as in the branch above.
				convertView = mInflater.inflate(R.layout.view_type7_grid_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView)convertView.findViewById(R.id.item_module_icon);
				DisplayMetrics dm = new DisplayMetrics();   
	    	    ((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				
				float density = _context.getResources().getDisplayMetrics().density;
				int width = dm.widthPixels/4;
				int height = width*22/15;
				convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
				
				convertView.setTag(holder);
			}
			
			// Icons are loaded only for existing modules that have a non-empty icon value.
			if(pos<moduleList.size()){
				if (moduleList.get(pos).icon != null && !moduleList.get(pos).icon.equals(""))
					holder.img.setPic(moduleList.get(pos).icon, false);
			}
			
			convertView.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// The module's moid must be an integer string. It selects the action, and
					// numbers without a case do nothing. The direct cases open a screen with the
					// app id from Utility.getAID(), plus the moid, apid and title.
					switch(Integer.parseInt(moduleList.get(pos).moid)){
					case 1:
						Intent mIntent1 = new Intent(_context, ArticleActivity.class);
	           			mIntent1.putExtra("aid", Utility.getAID());
	           			mIntent1.putExtra("moid", moduleList.get(pos).moid);
	           			mIntent1.putExtra("apid", moduleList.get(pos).apid);
	           			mIntent1.putExtra("title", moduleList.get(pos).title);
	           			_context.startActivity(mIntent1);
	           			((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 2:
						Intent mIntent2 = new Intent(_context, ArticleListActivity.class);
	           			mIntent2.putExtra("aid", Utility.getAID());
	           			mIntent2.putExtra("moid", moduleList.get(pos).moid);
	           			mIntent2.putExtra("apid", moduleList.get(pos).apid);
	           			mIntent2.putExtra("title", moduleList.get(pos).title);
	           			_context.startActivity(mIntent2);
	           			((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 4:
						Intent mIntent3 = new Intent(_context, AlbumActivity.class);
			           	mIntent3.putExtra("aid", Utility.getAID());
			           	mIntent3.putExtra("moid", moduleList.get(pos).moid);
			           	mIntent3.putExtra("apid", moduleList.get(pos).apid);
			           	mIntent3.putExtra("title", moduleList.get(pos).title);
			           	_context.startActivity(mIntent3);
			           	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 5:
						// URL, Facebook and YouTube modules first fetch their link. webIndex
						// records which module asked, so the reply can title the page.
						GetUrlEvent urlEvent = new GetUrlEvent(_context, Utility.getAID(),moduleList.get(pos).moid, moduleList.get(pos).apid);
						urlEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(urlEvent);
						webIndex = pos;
						break;
					case 7:
						Intent mIntent7 = new Intent(_context, MapListActivity.class);
			           	mIntent7.putExtra("aid", Utility.getAID());
			           	mIntent7.putExtra("moid", moduleList.get(pos).moid);
			           	mIntent7.putExtra("apid", moduleList.get(pos).apid);
			           	mIntent7.putExtra("title", moduleList.get(pos).title);
			           	_context.startActivity(mIntent7);
			           	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 8:
						Intent mIntent8 = new Intent(_context, MessageListActivity.class);
			           	mIntent8.putExtra("aid", Utility.getAID());
			           	mIntent8.putExtra("moid", moduleList.get(pos).moid);
			           	mIntent8.putExtra("apid", moduleList.get(pos).apid);
			           	mIntent8.putExtra("title", moduleList.get(pos).title);
			           	_context.startActivity(mIntent8);
			           	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 9:
						GetFaceBookEvent fbEvent = new GetFaceBookEvent(_context, Utility.getAID(),moduleList.get(pos).moid, moduleList.get(pos).apid);
						fbEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(fbEvent);
						webIndex = pos;
						break;
					case 10:
						GetYoutubeEvent youtubeEvent = new GetYoutubeEvent(_context, Utility.getAID(),moduleList.get(pos).moid, moduleList.get(pos).apid);
						youtubeEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(youtubeEvent);
						webIndex = pos;
						break;
					case 11:
						Intent mIntent11 = new Intent(_context, RecoLinkActivity.class);
			           	mIntent11.putExtra("aid", Utility.getAID());
			           	mIntent11.putExtra("moid", moduleList.get(pos).moid);
			           	mIntent11.putExtra("apid", moduleList.get(pos).apid);
			           	mIntent11.putExtra("title", moduleList.get(pos).title);
			           	_context.startActivity(mIntent11);
			           	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 12:
						Intent mIntent12 = new Intent(_context, FormActivity.class);
			           	mIntent12.putExtra("aid", Utility.getAID());
			           	mIntent12.putExtra("moid", moduleList.get(pos).moid);
			           	mIntent12.putExtra("apid", moduleList.get(pos).apid);
			           	mIntent12.putExtra("title", moduleList.get(pos).title);
			           	_context.startActivity(mIntent12);
			           	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 13:
						// The phone number is fetched first, and the reply shows a confirmation
						// dialog before dialing.
						GetTelEvent telEvent = new GetTelEvent(_context, Utility.getAID(),moduleList.get(pos).moid, moduleList.get(pos).apid);
						telEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(telEvent);
						break;
					// Each of the three cart cases stores the tapped module's details in fields,
					// then queues a GetSwitchEvent whose reply reads them. They pass the aid field
					// rather than Utility.getAID().
					case 14:
						cart_apid = moduleList.get(pos).apid;
						cart_moid = moduleList.get(pos).moid;
						cart_title = moduleList.get(pos).title;
	    				GetSwitchEvent mLoginEvent = new GetSwitchEvent(_context, aid, cart_moid,cart_apid, "3", 1);
	    				mLoginEvent.setHandler(mHandler);
	    				ConnectionService.getInstance().addAction(mLoginEvent);
						break;
					case 15:
						Intent mIntent15 = new Intent(_context, Article3TypeListActivity.class);
			           	mIntent15.putExtra("aid", Utility.getAID());
			           	mIntent15.putExtra("moid", moduleList.get(pos).moid);
			           	mIntent15.putExtra("apid", moduleList.get(pos).apid);
			           	mIntent15.putExtra("title", moduleList.get(pos).title);
			        	_context.startActivity(mIntent15);
			        	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 16:
						Intent mIntent16 = new Intent(_context, BookingMainActivity.class);
			           	mIntent16.putExtra("aid", Utility.getAID());
			           	mIntent16.putExtra("moid", moduleList.get(pos).moid);
			           	mIntent16.putExtra("apid", moduleList.get(pos).apid);
			           	mIntent16.putExtra("title", moduleList.get(pos).title);
			        	_context.startActivity(mIntent16);
			        	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 17:
						// Map and share modules fetch their data first; the replies open the map
						// screen or the share chooser.
						GetMapEvent mMapEvent = new GetMapEvent(_context, Utility.getAID(),moduleList.get(pos).moid, moduleList.get(pos).apid);
						mMapEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mMapEvent);
						break;
					case 18:
						GetShareEvent mShareEvent = new GetShareEvent(_context, Utility.getAID(),moduleList.get(pos).moid, moduleList.get(pos).apid);
						mShareEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mShareEvent);
						break;
					case 19:
						Intent mIntent19 = new Intent(_context, HospitalActivity.class);
			           	mIntent19.putExtra("aid", Utility.getAID());
			           	mIntent19.putExtra("moid", moduleList.get(pos).moid);
			           	mIntent19.putExtra("apid", moduleList.get(pos).apid);
			           	mIntent19.putExtra("title", moduleList.get(pos).title);
			        	_context.startActivity(mIntent19);
			        	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 20:	
						card_cart_apid = moduleList.get(pos).apid;
						card_cart_moid = moduleList.get(pos).moid;
						card_cart_title = moduleList.get(pos).title;
	    				GetSwitchEvent mSwitchEvent = new GetSwitchEvent(_context, aid, card_cart_moid,card_cart_apid, "3", 2);
	    				mSwitchEvent.setHandler(mHandler);
	    				ConnectionService.getInstance().addAction(mSwitchEvent);
						break;
					case 21:
						// The scanner screen receives only the module title.
						Intent mIntent21 = new Intent(_context, CameraTestActivity.class);
	           			mIntent21.putExtra("title", moduleList.get(pos).title);
	           			_context.startActivity(mIntent21);
	           			((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 22:
						paypal_cart_apid = moduleList.get(pos).apid;
						paypal_cart_moid = moduleList.get(pos).moid;
						paypal_cart_title = moduleList.get(pos).title;
						// The branch flag, branch id and cid are kept for the reply's case 3,
						// which uses the branch flag to choose the cart screen.
						cart_show_branch = moduleList.get(pos).shopcar3_show_store;
						cart_branch_id = moduleList.get(pos).shopcar3_cps_id;
						cart_show_cid = moduleList.get(pos).cid;
						GetSwitchEvent mLogin = new GetSwitchEvent(_context, aid, paypal_cart_moid,
								paypal_cart_apid, "3", 3);
						mLogin.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mLogin);
						break;
					}
					
				}
			});

			// The click listener is replaced each time the cell is bound, so a recycled cell
			// launches the module at its current position.
			return convertView;
		}
	}
}
