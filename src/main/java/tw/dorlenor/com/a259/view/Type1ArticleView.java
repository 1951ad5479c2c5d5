/*
 * Shows one article inside a RelativeLayout. Each constructor stores the identifiers, then one of
 * three init methods does the setup: it inflates view_type1_article, binds the child views, queues
 * two GetSwitchEvent requests and one content request on ConnectionService, and wires the click
 * listeners. Responses come back through mHandler, which parses each XML string and fills the
 * title, date, message count and WebView body, stores the location, and reveals the header or
 * reply areas. The map button reads the lat/lng fields set from those responses and the lat1/lng1
 * fields set by onLocationChanged. The init method chosen decides which content event is sent and
 * which activity the reply areas open.
 */
package tw.dorlenor.com.a259.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a259.Article3TopicCommentActivity;
import tw.dorlenor.com.a259.BaiduMapViewActivity;
import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.ReplyActivity;
import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.ArticleContentEvent;
import tw.dorlenor.com.a259.connection.event.ArticleListContentEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetArticle3ListContentEvent;
import tw.dorlenor.com.a259.connection.event.GetSwitchEvent;
import tw.dorlenor.com.a259.object.ArticleContentObject;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;

/**
 * Implements LocationListener so that onLocationChanged can record a device position for the map
 * request. The context passed to every constructor must be an Activity, since the click listeners
 * cast it to finish the screen or set its transition animation.
 */
public class Type1ArticleView extends RelativeLayout implements LocationListener {

	private TextView mTitle, mTitle2, mDate, mMsg;
	private WebView mContent;
	private Button mBack, mMap;
	private ImageView mEntry;
	private RelativeLayout mComment, mReplyLayout, mHeaderLayout;
	/**
	 * Identifiers passed to every content and switch request and forwarded as intent extras. cid
	 * is set only by the constructors that take it and stays null otherwise.
	 */
	private String aid, moid, apid, cid;//articleID, moduleID, articlePageid, module cid
	/**
	 * Used only by the topic path: both are sent with GetArticle3ListContentEvent, and cl_id is
	 * also passed to Article3TopicCommentActivity.
	 */
	private String clt_id,cl_id;
	/**
	 * cid taken from the parsed article content. The initArticle reply listeners send it, so a tap
	 * before the content response arrives sends null.
	 */
	private String mCid;
	/**
	 * Name and value from the last parsed switch response. They persist between responses, so a
	 * response missing one of these elements reuses the earlier value.
	 */
	private String mName = "";
	private String mSwitch = "";
	/**
	 * Article destination as strings. "0" in either field means no location, which setLocaltion
	 * turns into a hidden map button.
	 */
	private String lat = "0", lng = "0";
	/**
	 * Device position from onLocationChanged. -1 in both marks that no fix has arrived, and the
	 * map request then omits a start point.
	 */
	private double lat1 = -1, lng1 = -1;
	/**
	 * Article title, kept for the BaiduMapViewActivity intent.
	 */
	private String title;
	/**
	 * One instance reused by every content response; each parse overwrites its fields through
	 * setModuleContentData.
	 */
	private ArticleContentObject mContentObj = new ArticleContentObject();
	
	Context _context;
	
	/**
	 * Constructors assign the identifiers before calling the init method, because init reads them
	 * at once to build its requests. mHandler is a field initializer and is already set by then,
	 * since initializers run as soon as super returns.
	 */
	public Type1ArticleView(Context context, AttributeSet attrs, String aid, String moid, String apid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		initArticle(_context);
	}
	
	/**
	 * Variants with cid use initArticleListContent, so the reply areas forward this cid rather
	 * than one parsed from the response.
	 */
	public Type1ArticleView(Context context, AttributeSet attrs, String aid, String moid, String apid, String cid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		initArticleListContent(_context);
	}

	/**
	 * Variants with clt_id and cl_id use initArticleTopicListContent, whose content arrives
	 * through GetArticle3ListContentEvent.
	 */
	public Type1ArticleView(Context context, AttributeSet attrs, String aid, String moid, String apid, String cid, String clt_id, String cl_id) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.clt_id = clt_id;
		this.cl_id = cl_id;
			
		initArticleTopicListContent(_context);							
	}

	/**
	 * Same as the AttributeSet variants but without layout attributes: three identifiers select
	 * initArticle.
	 */
	public Type1ArticleView(Context context, String aid, String moid, String apid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		initArticle(_context);
	}
	
	public Type1ArticleView(Context context, String aid, String moid, String apid, String cid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		initArticleListContent(_context);
	}

	public Type1ArticleView(Context context, String aid, String moid, String apid, String cid, String clt_id, String cl_id) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.clt_id = clt_id;
		this.cl_id = cl_id;
		
		initArticleTopicListContent(_context);
	}
	
	/**
	 * Relies on mTitle having been bound by the init method; a later content response overwrites
	 * this text.
	 */
	public void setTitle(String title){
		mTitle.setText(title);
	}
	
	/**
	 * Both values must be non-null. The button shows only when neither string is exactly "0": lat
	 * "25.03" with lng "0" hides it, while "0.0" counts as a location. The label depends only on
	 * Utility.isTaiwan(), not on the coordinates.
	 */
	public void setLocaltion(String lat, String lng){
		this.lat = lat;
		this.lng = lng;
		if(!lat.equals("0") && !lng.equals("0")){			
			mMap.setVisibility(View.VISIBLE);
		}else{
			mMap.setVisibility(View.GONE);
		}
		if (Utility.isTaiwan()){
			mMap.setText( _context.getResources().getString(R.string.gps));
		}else {
			mMap.setText( _context.getResources().getString(R.string.map));
		}
		
	}
	
	/**
	 * Plain article path: the content comes from ArticleContentEvent with its last two arguments
	 * null, and both reply areas open ReplyActivity with mCid.
	 */
	private void initArticle(Context context){
		_context = context;
		// inflate with attachToRoot true adds the layout under this view, so findViewById on this
		// view finds its children.
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_article, this, true);
		mTitle = (TextView)findViewById(R.id.module_2_title_name);
		mTitle2 = (TextView)findViewById(R.id.module_1_title);
		mDate = (TextView)findViewById(R.id.module_1_date);
		mMsg = (TextView)findViewById(R.id.module_1_msg_count);
		mMap = (Button)findViewById(R.id.btn_share);
		mContent = (WebView)findViewById(R.id.module_1_content);		
		mBack = (Button)findViewById(R.id.btn_back);
		mEntry = (ImageView)findViewById(R.id.module_1_msg);
		mComment = (RelativeLayout)findViewById(R.id.reply_msg_layout);
		mReplyLayout = (RelativeLayout)findViewById(R.id.reply_layout);
		mHeaderLayout = (RelativeLayout)findViewById(R.id.detail_layout);
		// Both switch requests share mHandler. Each response names its own switch, so the handler
		// does not need to know which request it answers or in what order they return.
		GetSwitchEvent mHeaderEvent = new GetSwitchEvent(_context, aid, moid, apid, "2");
		mHeaderEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mHeaderEvent);
		
		GetSwitchEvent mGuestEvent = new GetSwitchEvent(_context, aid, moid, apid, "1");
		mGuestEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mGuestEvent);
		
		ArticleContentEvent mContentEvent = new ArticleContentEvent(_context, aid, moid, apid, null,null);
		mContentEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mContentEvent);
		
		// mCid is read when the click happens, not here, so the value from the latest content
		// response is sent.
		mReplyLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(_context, ReplyActivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("moid", moid);
				mIntent.putExtra("apid", apid);
				mIntent.putExtra("cid", mCid);
				_context.startActivity(mIntent);
				((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		// finish comes before overridePendingTransition so that the slide-right animation applies
		// to closing this activity.
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity) _context).finish();
				((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		// When Utility.isTaiwan() is true, a Google Maps directions request is opened. With lat1
		// and lng1 both -1 only the destination is given; otherwise the device position becomes
		// the start, so lat1 25.0 and lng1 121.5 give a start of 25.0%20121.5, where the encoded
		// space separates the two numbers. Otherwise BaiduMapViewActivity receives the raw lat/lng
		// strings and the title instead.
		mMap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ( Utility.isTaiwan()){
					Uri uri;
					Intent it;
					// The check needs both values to be -1; onLocationChanged always sets them
					// together.
					if(lat1==-1&&lng1==-1){
						 uri = Uri.parse("http://maps.google.com/maps?f=d&daddr="							
							    +String.valueOf( lat) 
						+"%20"+String.valueOf(lng)+
						"&hl=en");
						 it = new Intent(Intent.ACTION_VIEW,uri);
						_context.startActivity(it);
					}else{
						 uri = Uri.parse("http://maps.google.com/maps?f=d&saddr="+String.valueOf(lat1)+ 
						"%20"+String.valueOf(lng1)+
						"&daddr="+String.valueOf( lat) 
						+"%20"+String.valueOf(lng)+
						"&hl=en");
						 it = new Intent(Intent.ACTION_VIEW,uri);
						_context.startActivity(it);
					}
					
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);					
				}else{
					Intent mIntent = new Intent(_context, BaiduMapViewActivity.class);
					mIntent.putExtra("lat",lat );
					mIntent.putExtra("lng", lng);
					mIntent.putExtra("title", title);
					_context.startActivity(mIntent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}	
			}
		});
		
		// Same target and extras as mReplyLayout, so either area opens the same reply screen.
		mComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(_context, ReplyActivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("moid", moid);
				mIntent.putExtra("apid", apid);
				mIntent.putExtra("cid", mCid);
				_context.startActivity(mIntent);
				((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	/**
	 * List path: same layout and switch requests, but the content request is
	 * ArticleListContentEvent with the constructor's cid, and both reply areas forward that cid
	 * rather than mCid.
	 */
	private void initArticleListContent(Context context){
		_context = context;
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_article, this, true);
		mTitle = (TextView)findViewById(R.id.module_2_title_name);
		mTitle2 = (TextView)findViewById(R.id.module_1_title);
		mDate = (TextView)findViewById(R.id.module_1_date);
		mMsg = (TextView)findViewById(R.id.module_1_msg_count);
		mMap = (Button)findViewById(R.id.btn_share);
		mContent = (WebView)findViewById(R.id.module_1_content);		
		mBack = (Button)findViewById(R.id.btn_back);
		mEntry = (ImageView)findViewById(R.id.module_1_msg);
		mComment = (RelativeLayout)findViewById(R.id.reply_msg_layout);
		mReplyLayout = (RelativeLayout)findViewById(R.id.reply_layout);
		mHeaderLayout = (RelativeLayout)findViewById(R.id.detail_layout);
		GetSwitchEvent mHeaderEvent = new GetSwitchEvent(_context, aid, moid, apid, "2");
		mHeaderEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mHeaderEvent);
				
		GetSwitchEvent mGuestEvent = new GetSwitchEvent(_context, aid, moid, apid, "1");
		mGuestEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mGuestEvent);
		ArticleListContentEvent mContentEvent = new ArticleListContentEvent(_context, aid, moid, apid, cid);
		mContentEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mContentEvent);
		
		mReplyLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(_context, ReplyActivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("moid", moid);
				mIntent.putExtra("apid", apid);
				mIntent.putExtra("cid", cid);
				_context.startActivity(mIntent);
				((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// Same map behaviour as in initArticle, reading lat, lng, lat1, lng1 and title when the
		// click happens.
		mMap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ( Utility.isTaiwan()){
				Uri uri;
				Intent it;
				
				if(lat1==-1&&lng1==-1){
					 uri = Uri.parse("http://maps.google.com/maps?f=d&daddr="							
						    +String.valueOf( lat) 
					+"%20"+String.valueOf(lng)+
					"&hl=en");
					 it = new Intent(Intent.ACTION_VIEW,uri);
					_context.startActivity(it);
				}else{
					 uri = Uri.parse("http://maps.google.com/maps?f=d&saddr="+String.valueOf(lat1)+ 
					"%20"+String.valueOf(lng1)+
					"&daddr="+String.valueOf( lat) 
					+"%20"+String.valueOf(lng)+
					"&hl=en");
					 it = new Intent(Intent.ACTION_VIEW,uri);
					_context.startActivity(it);
				}
				
				((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					Intent mIntent = new Intent(_context, BaiduMapViewActivity.class);
					mIntent.putExtra("lat",lat );
					mIntent.putExtra("lng", lng);
					mIntent.putExtra("title", title);
					_context.startActivity(mIntent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}	
			}
		});
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity) _context).finish();
				((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		mComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(_context, ReplyActivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("moid", moid);
				mIntent.putExtra("apid", apid);
				mIntent.putExtra("cid", cid);
				_context.startActivity(mIntent);
				((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	/**
	 * Topic path: the content comes from GetArticle3ListContentEvent, and both reply areas open
	 * Article3TopicCommentActivity with cl_id in addition to the other identifiers.
	 */
	private void initArticleTopicListContent(Context context){
		_context = context;
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_article, this, true);
		mTitle = (TextView)findViewById(R.id.module_2_title_name);
		mTitle2 = (TextView)findViewById(R.id.module_1_title);
		mDate = (TextView)findViewById(R.id.module_1_date);
		mMsg = (TextView)findViewById(R.id.module_1_msg_count);
		mMap = (Button)findViewById(R.id.btn_share);
		mContent = (WebView)findViewById(R.id.module_1_content);		
		mBack = (Button)findViewById(R.id.btn_back);
		mEntry = (ImageView)findViewById(R.id.module_1_msg);
		mComment = (RelativeLayout)findViewById(R.id.reply_msg_layout);
		mReplyLayout = (RelativeLayout)findViewById(R.id.reply_layout);
		mHeaderLayout = (RelativeLayout)findViewById(R.id.detail_layout);
		GetSwitchEvent mHeaderEvent = new GetSwitchEvent(_context, aid, moid, apid, "2");
		mHeaderEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mHeaderEvent);
				
		GetSwitchEvent mGuestEvent = new GetSwitchEvent(_context, aid, moid, apid, "1");
		mGuestEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mGuestEvent);
		// clt_id and cl_id go only to this request; the handler parses its reply in a separate
		// branch.
		GetArticle3ListContentEvent mContentEvent = new GetArticle3ListContentEvent(_context, aid, moid, apid, cid, clt_id, cl_id);
		mContentEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mContentEvent);
		
		mReplyLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(_context, Article3TopicCommentActivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("moid", moid);
				mIntent.putExtra("apid", apid);
				mIntent.putExtra("cid", cid);
				mIntent.putExtra("cl_id",cl_id);
				_context.startActivity(mIntent);
				((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity) _context).finish();
				((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		// Same map logic as the other paths; here title is set from the first title element of the
		// topic response.
		mMap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ( Utility.isTaiwan()){
				Uri uri;
				Intent it;
				
				if(lat1==-1&&lng1==-1){
					 uri = Uri.parse("http://maps.google.com/maps?f=d&daddr="							
						    +String.valueOf( lat) 
					+"%20"+String.valueOf(lng)+
					"&hl=en");
					 it = new Intent(Intent.ACTION_VIEW,uri);
					_context.startActivity(it);
				}else{
					 uri = Uri.parse("http://maps.google.com/maps?f=d&saddr="+String.valueOf(lat1)+ 
					"%20"+String.valueOf(lng1)+
					"&daddr="+String.valueOf( lat) 
					+"%20"+String.valueOf(lng)+
					"&hl=en");
					 it = new Intent(Intent.ACTION_VIEW,uri);
					_context.startActivity(it);
				}
				
				((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					Intent mIntent = new Intent(_context, BaiduMapViewActivity.class);
					mIntent.putExtra("lat",lat );
					mIntent.putExtra("lng", lng);
					mIntent.putExtra("title", title);
					_context.startActivity(mIntent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}	
			}
		});
		
		mComment.setOnClickListener(new OnClickListener() {
			
				
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(_context, Article3TopicCommentActivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("moid", moid);
				mIntent.putExtra("apid", apid);
				mIntent.putExtra("cid", cid);
				mIntent.putExtra("cl_id",cl_id);
				_context.startActivity(mIntent);
				((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	
	/**
	 * Routes each response by comparing getClassName(msg) with the event class names. Only
	 * messages whose what equals 10001 are handled, and others are dropped. msg.obj must be a
	 * String holding XML, which is encoded to UTF-8 bytes and parsed into a DOM.
	 */
	EventHandler mHandler = new EventHandler() {
		@SuppressWarnings("static-access")
		@Override
		public void dispatchMessage(Message msg) {
			// Both article content events share one response format, which is read through
			// mContentObj.
			if(getClassName(msg).equals(ArticleContentEvent.class.getName()) || getClassName(msg).equals(ArticleListContentEvent.class.getName())){
				if (msg.what == 10001) {
					 //建立工廠類別的實體
					DocumentBuilderFactory factory =DocumentBuilderFactory.newInstance();
					try {
						//建立DocumentBuilder物件
						DocumentBuilder builder =factory.newDocumentBuilder();
						//將xml解析為Document物件
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						//取得xml引數documen物件的根結點 
						Element articleElement = document.getDocumentElement();
						// getElementsByTagName searches all descendants, and only the first
						// get_module_content element is used. If there is none, item(0) is null
						// and getChildNodes throws NullPointerException, which none of the catch
						// clauses below handles.
						NodeList nodeList = articleElement.getElementsByTagName("get_module_content");
						Element contentElement = (Element) nodeList.item(0);
						mContentObj.setModuleContentData(contentElement.getChildNodes());
						
						// setLocaltion runs before the text fields are set, so the map button
						// reflects this article's coordinates.
						setLocaltion(mContentObj.lat, mContentObj.lng);
						title = mContentObj.title;
						mTitle.setText(mContentObj.title);
						mTitle2.setText(mContentObj.title);
						mDate.setText(mContentObj.updt);
						// The message count text is built by formatting the btn_msg_list resource
						// with guest_list_count.
						String sFinalAge = String.format(getResources().getString(R.string.btn_msg_list), mContentObj.guest_list_count);
						mMsg.setText(sFinalAge);
						// Stored for the initArticle reply listeners, which send mCid rather than
						// cid.
						mCid = mContentObj.cid;
						// The memo is placed unescaped inside the body. The API URL is given as
						// the base so that relative links and images in it resolve against that
						// address.
						mContent.loadDataWithBaseURL(Utility.getAPIURL(), "<html><head><meta http-quiv=\"Content-Type\" " +
								"content=\"text/html charset=utf-8\" /></head>" +
								"<body>"+mContentObj.memo+"</body></html>", "text/html", "utf-8", null);
					} catch (SAXException e) {
						// Parse failures are only printed, and the views keep whatever they showed
						// before.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}	else if(getClassName(msg).equals(GetArticle3ListContentEvent.class.getName())){
				// Topic responses carry title, updt and ct_count as their own elements.
				// mContentObj is still filled, but the views are set from these elements instead
				// of from its fields.
				if (msg.what == 10001) {
					 //建立工廠類別的實體
					DocumentBuilderFactory factory =DocumentBuilderFactory.newInstance();
					try {
						//建立DocumentBuilder物件
						DocumentBuilder builder =factory.newDocumentBuilder();
						//將xml解析為Document物件
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						//取得xml引數documen物件的根結點 
						Element articleElement = document.getDocumentElement();
						NodeList nodeList = articleElement.getElementsByTagName("get_module_content");
						Element contentElement = (Element) nodeList.item(0);
						mContentObj.setModuleContentData(contentElement.getChildNodes());
						
						// Each lookup takes the first element of that name in document order
						// anywhere under the root. A missing or empty element throws
						// NullPointerException here, outside the inner try.
						nodeList = articleElement.getElementsByTagName("title");
						Element titleElement = (Element) nodeList.item(0);
					    String title = titleElement.getFirstChild().getNodeValue();

					    nodeList = articleElement.getElementsByTagName("updt");
						Element dateElement = (Element) nodeList.item(0);
						String date = dateElement.getFirstChild().getNodeValue();

						nodeList = articleElement.getElementsByTagName("ct_count");
						Element msgCountElement = (Element) nodeList.item(0);
						String msgCount = msgCountElement.getFirstChild().getNodeValue();

						// The local title shadows the field, so the field is set through
						// Type1ArticleView.this for the Baidu intent.
						Type1ArticleView.this.title = title;

						// Location is optional: a missing lat or lng element throws inside this
						// try, the exception is caught and logged, and lat, lng and the map button
						// keep their earlier state.
						try {
							String latValue = ((Element) articleElement.getElementsByTagName("lat").item(0)).getFirstChild().getNodeValue();
							String lngValue = ((Element) articleElement.getElementsByTagName("lng").item(0)).getFirstChild().getNodeValue();
							  
							if (latValue != null && lngValue != null) {
								lat = latValue;
								lng = lngValue;
							}
		
							// Called even when a value was null, in which case it re-applies the
							// lat and lng already stored.
							setLocaltion(lat, lng);
						} catch (Exception e) {
							YoliBLog.e("Location data field is empty");
						}
						
						nodeList = articleElement.getElementsByTagName("intro");
						Element introElement = (Element) nodeList.item(0);
						String intro  ="";
						// On API level 10 and below, the values of all child nodes of intro are
						// concatenated. Above that level only the first child is read, and an
						// empty intro element leaves intro as the empty string.
						if (Build.VERSION.SDK_INT  <=  10) {
							intro = new String();
							for (int j = 0; j < introElement.getChildNodes().getLength(); j++) {
								intro+=introElement.getChildNodes().item(j).getNodeValue();
							}
						} else {							
							if (introElement.getFirstChild() != null) {
								intro = introElement.getFirstChild().getNodeValue();
							}
						}
						
						mTitle.setText(title);
						mTitle2.setText(title);
						mDate.setText(date);
						// Same btn_msg_list format as the article branch, filled with the ct_count
						// text.
						String sFinalAge = String.format(getResources().getString(R.string.btn_msg_list), msgCount);
						mMsg.setText(sFinalAge);
						
						// The intro text goes into the body unescaped, with the API URL as the
						// base for relative links.
						mContent.loadDataWithBaseURL(Utility.getAPIURL(), "<html><head><meta http-quiv=\"Content-Type\" " +
								"content=\"text/html charset=utf-8\" /></head>" +
								"<body>"+intro+"</body></html>", "text/html", "utf-8", null);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}else if(getClassName(msg).equals(GetSwitchEvent.class.getName())){
				// Parses a switch response: name and switch are read only if those elements are
				// present, and only the value "1" makes a layout visible.
				if (msg.what == 10001) {
					 //建立工廠類別的實體
					DocumentBuilderFactory factory =DocumentBuilderFactory.newInstance();
					try {
						//建立DocumentBuilder物件
						DocumentBuilder builder =factory.newDocumentBuilder();
						//將xml解析為Document物件
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						//取得xml引數documen物件的根結點 
						Element nodeElement = document.getDocumentElement();
						if (nodeElement.getElementsByTagName("name").item(0) != null) {
							mName = ((Element) nodeElement.getElementsByTagName("name").item(0)).getFirstChild().getNodeValue();
						}
						
						if (nodeElement.getElementsByTagName("switch").item(0) != null) {
							mSwitch = ((Element) nodeElement.getElementsByTagName("switch").item(0)).getFirstChild().getNodeValue();
						}
						
						// header_switch reveals mHeaderLayout; guest_switch reveals both reply
						// areas. This handler never hides them, and any other name or value leaves
						// visibility unchanged.
						if (mName.equals("header_switch") && mSwitch.equals("1")) {
							mHeaderLayout.setVisibility(View.VISIBLE);
						} else if (mName.equals("guest_switch") && mSwitch.equals("1")){
							mComment.setVisibility(View.VISIBLE);
							mReplyLayout.setVisibility(View.VISIBLE);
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
	 * Stores the latest fix for the map request. The locals shadow the fields, so the assignment
	 * goes through this. Nothing in this class requests location updates, so lat1 and lng1 stay -1
	 * unless a caller registers this view with a provider.
	 */
	@Override
	public void onLocationChanged(Location location) {
		double lat1 = location.getLatitude();
		double lng1 = location.getLongitude();
		this.lat1=lat1;
		this.lng1=lng1;
	}

	/**
	 * The empty bodies satisfy LocationListener; provider and status changes do not affect the
	 * stored position.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
