/*
 * Shows a list of server-defined modules for the given aid and sends a tap on each row to the
 * matching screen or action. On setup it queues a background request and a module-list request
 * with ConnectionService. Both replies, and the replies to requests queued later by row taps,
 * arrive at the one mHandler. The handler tells them apart by event class name and parses the XML
 * string in msg.obj. The module reply fills moduleList, which ModuleAdapter renders. Cart taps
 * first store the tapped row's ids in fields, which the later GetSwitchEvent reply reads to build
 * its intent.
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
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import tw.dorlenor.com.a259.object.MapObject;
import tw.dorlenor.com.a259.object.ModuleObject;
import tw.dorlenor.com.a259.pic.ImageLoader;
import tw.dorlenor.com.a259.pic.LoadCallback;
import tw.dorlenor.com.a259.qrcode.CameraTestActivity;
import tw.dorlenor.com.a259.tool.Utility;

/**
 * A RelativeLayout that inflates its own content, so an activity can add it as a whole screen.
 * Every navigation step casts _context to Activity, so the view must be built with an Activity
 * context.
 */
public class Type3MainView extends RelativeLayout {

	
	/**
	 * Context used for intents, dialogs and requests; the Activity casts throughout depend on it.
	 */
	Context _context;
	
	/**
	 * List widget found in the inflated layout; it gets mAdapter in init.
	 */
	Type1ListView mModuleList;
	ModuleAdapter mAdapter;
	/**
	 * Rows shown by mAdapter, filled in by the ClientModuleEvent reply. Click handlers index into
	 * it by row position.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	
	/**
	 * Set by a moid 14 tap and read when a GetSwitchEvent reply has arg1 1; they stay empty until
	 * such a tap.
	 */
	String cart_apid = "";
	String cart_moid ="";
	String cart_title = "";
	
	/**
	 * Set by a moid 20 tap and read when a GetSwitchEvent reply has arg1 2.
	 */
	String card_cart_apid = "";
	String card_cart_moid ="";
	String card_cart_title = "";
	
	/**
	 * Set by a moid 22 tap and read when a GetSwitchEvent reply has arg1 3, together with the
	 * three cart_show and branch fields below.
	 */
	String paypal_cart_apid = "";
	String paypal_cart_moid ="";
	String paypal_cart_title = "";
	
	/**
	 * Decides the arg1 3 target: "1" starts NewShoppingCartActivity and "0" starts
	 * ShoppingBranchCertActivity. Any other value starts no activity.
	 */
	String cart_show_branch = "0";
	String cart_branch_id = ""; //cps_id
	String cart_show_cid = "";
	
	/**
	 * Filled from the name and switch tags of a GetSwitchEvent reply. They keep their previous
	 * values when a reply lacks the tag.
	 */
	String mName =  "";
	String mSwitch = "";
	
	/**
	 * Server ids passed to the requests in init; pid is used only by the background request.
	 */
	String aid;
	String pid;
	
	/**
	 * Row position of the last web, Facebook or YouTube tap. The URL and Facebook replies use it
	 * to take the WebViewActivity title from moduleList.
	 */
	int webIndex = 0;
	
	TextView text;
	
	/**
	 * Stores aid and pid before calling init, because init sends both to the requests it queues.
	 * Reordering these lines would send null ids.
	 */
	public Type3MainView(Context context, AttributeSet attrs, String aid,
			String pid) {
		super(context, attrs);

		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}
	
	/**
	 * Code-only variant of the constructor; it follows the same rule of setting aid and pid before
	 * init.
	 */
	public Type3MainView(Context context, String aid, String pid) {
		super(context);
		this._context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}
	
	/**
	 * Inflates the layout into this view with attachToRoot true, so findViewById below can see
	 * module_list. mHandler is a field initializer and has already run by the time the constructor
	 * body calls init, so it is non-null here.
	 */
	private void init(Context context) {
		_context = context;
		((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_type3_main, this, true);
		
		// Requests the background image; the reply runs the GetBackgroundEvent branch of mHandler,
		// which may replace this view's background.
		GetBackgroundEvent bgEvent = new GetBackgroundEvent(_context, aid, pid);
		bgEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(bgEvent);	

		mModuleList = (Type1ListView) findViewById(R.id.module_list);

		// The adapter starts empty because moduleList has no rows yet. The list fills once the
		// ClientModuleEvent reply appends rows and calls notifyDataSetChanged.
		mAdapter = new ModuleAdapter(_context);
		ClientModuleEvent mModule = new ClientModuleEvent(_context, aid);
		mModule.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mModule);
		mModuleList.setAdapter(mAdapter);
	}
	
	/**
	 * Single callback for every request this view queues. It compares getClassName(msg) with each
	 * event class name, acts only when msg.what is 10001, and ignores other codes. Every branch
	 * parses msg.obj as UTF-8 XML. Parse and I/O exceptions are only printed, so a bad reply
	 * leaves the screen unchanged.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(ClientModuleEvent.class.getName())) {
				// Reply to the module-list request: each list element becomes one ModuleObject.
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();

						// The reply text is turned into UTF-8 bytes so the DOM parser reads it
						// from a byte stream.
						String result = (String) msg.obj;
						InputSource mInputSource = new InputSource(
								new ByteArrayInputStream(
										result.getBytes("utf-8")));
						Document dom = builder.parse(mInputSource);
						Element root = dom.getDocumentElement();
						// getElementsByTagName searches all descendants, so list elements at any
						// depth under the root count as rows.
						NodeList list = root.getElementsByTagName("list");
						for (int i = 0; i < list.getLength(); i++) {
							Element newsElement = (Element) list.item(i);
							ModuleObject mNewsObject = new ModuleObject();
							mNewsObject.setModuleData(newsElement
									.getChildNodes());
							// Rows are appended, not replaced. A second successful reply would add
							// its rows after the existing ones.
							moduleList.add(mNewsObject);
						}
						// Tells the list to re-query getCount and redraw with the new rows.
						mAdapter.notifyDataSetChanged();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if(getClassName(msg).equals(GetUrlEvent.class.getName())){
				// Reply to a moid 5 tap: the text of the first link element is opened in
				// WebViewActivity.
				if(msg.what == 10001){
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						String result = (String) msg.obj;
						InputSource mInputSource = new InputSource(
								new ByteArrayInputStream(
										result.getBytes("utf-8")));
						Document dom = builder.parse(mInputSource);
						Element root = dom.getDocumentElement();
						String url = ((Element) root.getElementsByTagName(
								"link").item(0)).getTextContent();
						
						// An empty or missing link text ends handling here, so a tap with no
						// configured URL opens nothing.
						if(url == null || url.equals(""))
							return;
						
						Intent it = new Intent(_context, WebViewActivity.class);
						it.putExtra("url", url);
						// The title comes from moduleList at webIndex, the position stored when
						// the row was tapped.
						it.putExtra("title", moduleList.get(webIndex).title);
						((Activity) _context).startActivity(it);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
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
			} else if(getClassName(msg).equals(GetFaceBookEvent.class.getName())){
				// Reply to a moid 9 tap. It works like the link branch but reads fb_link.
				if(msg.what == 10001){
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						String result = (String) msg.obj;
						InputSource mInputSource = new InputSource(
								new ByteArrayInputStream(
										result.getBytes("utf-8")));
						Document dom = builder.parse(mInputSource);
						Element root = dom.getDocumentElement();
						String url = ((Element) root.getElementsByTagName(
								"fb_link").item(0)).getTextContent();
						
						if(url == null || url.equals(""))
							return;
						
						Intent it = new Intent(_context, WebViewActivity.class);
						it.putExtra("url", url);
						it.putExtra("title", moduleList.get(webIndex).title);
						((Activity) _context).startActivity(it);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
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
			} else if(getClassName(msg).equals(GetYoutubeEvent.class.getName())){
				// Reply to a moid 10 tap: youtube_link is opened with an ACTION_VIEW intent, so
				// the system picks the app that handles the URL.
				if(msg.what == 10001){
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						String result = (String) msg.obj;
						InputSource mInputSource = new InputSource(
								new ByteArrayInputStream(
										result.getBytes("utf-8")));
						Document dom = builder.parse(mInputSource);
						Element root = dom.getDocumentElement();
						String url = ((Element) root.getElementsByTagName(
								"youtube_link").item(0)).getTextContent();
						
						if(url == null || url.equals(""))
							return;
						
						Intent intent = new Intent(Intent.ACTION_VIEW,  
			                    Uri.parse(url));
						_context.startActivity(intent);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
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
			} else if(getClassName(msg).equals(GetTelEvent.class.getName())){
				// Reply to a moid 13 tap: the tel text is shown in a confirm dialog before any
				// call starts.
				if(msg.what == 10001){
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						String result = (String) msg.obj;
						InputSource mInputSource = new InputSource(
								new ByteArrayInputStream(
										result.getBytes("utf-8")));
						Document dom = builder.parse(mInputSource);
						Element root = dom.getDocumentElement();
						// Declared final so the dialog's click listener can capture it. An empty
						// value returns just below, before any dialog is built.
						final String tel = ((Element) root.getElementsByTagName(
								"tel").item(0)).getTextContent();
						
						if(tel.equals(""))
							return;
						
						// The dialog_tel_call string is used as a format pattern with the number
						// as its argument.
						String sCall = String.format(getResources().getString(R.string.dialog_tel_call),tel);
						new AlertDialog.Builder(_context)
						.setMessage(sCall)
						.setNegativeButton(getResources().getString(R.string.dialog_cancel),
								null)
						.setPositiveButton(getResources().getString(R.string.dialog_ok),
								new DialogInterface.OnClickListener() {
									// Only the OK button places the call, using an ACTION_CALL
									// intent with a tel: URI; Cancel has a null listener and just
									// closes the dialog.
									public void onClick(
											DialogInterface dialog,
											int which) {

										Intent dialIntent = new Intent();
										dialIntent.setAction(Intent.ACTION_CALL);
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
			} else if(getClassName(msg).equals(GetBackgroundEvent.class.getName())){
				// Reply to the background request queued in init. Without a file element the
				// background stays as it is.
				if(msg.what == 10001){
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						String result = (String) msg.obj;
						InputSource mInputSource = new InputSource(
								new ByteArrayInputStream(
										result.getBytes("utf-8")));
						Document dom = builder.parse(mInputSource);
						Element root = dom.getDocumentElement();
						
						if(root.getElementsByTagName(
								"file").item(0) != null){
							// The text of the first file element is what ImageLoader is given to
							// load.
							String pic = ((Element) root.getElementsByTagName(
									"file").item(0)).getFirstChild()
									.getNodeValue();

							// Loading is asynchronous. The callback sets the bitmap as this view's
							// background only when code is LOAD_SUCCESS and otherwise does
							// nothing.
							ImageLoader.getPicBitmap(_context, pic,
									new LoadCallback() {
										public void result(int code,
												String url, Object obj) {
											if (code == LOAD_SUCCESS) {
												Drawable mDrawable = new BitmapDrawable(
														getResources(),
														(Bitmap) obj);
												setBackgroundDrawable(mDrawable);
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
				}
			} else if(getClassName(msg).equals(GetMapEvent.class.getName())){
				// Reply to a moid 17 tap: the first list element is parsed into a MapObject whose
				// fields become intent extras.
				if(msg.what == 10001){
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						String result = (String) msg.obj;
						InputSource mInputSource = new InputSource(
								new ByteArrayInputStream(
										result.getBytes("utf-8")));
						Document dom = builder.parse(mInputSource);
						Element root = dom.getDocumentElement();
						NodeList list = root.getElementsByTagName("list");
						Element mapElement = (Element) list.item(0);
						MapObject mMapObject = new MapObject();
						mMapObject.setMapContentData(mapElement
								.getChildNodes());
						
						// Utility.isTaiwan() picks the map screen: MapViewActivity if true,
						// BaiduMapViewActivity if not. Both get the same lat, lng, title, img and
						// content extras.
						if(Utility.isTaiwan()){
							Intent mIntent = new Intent(_context, MapViewActivity.class);
							mIntent.putExtra("lat", mMapObject.lat);
							mIntent.putExtra("lng", mMapObject.lng);
							mIntent.putExtra("title", mMapObject.title);
							mIntent.putExtra("img", mMapObject.icon);
							mIntent.putExtra("content", mMapObject.memo);
							_context.startActivity(mIntent);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}else{
							Intent mIntent = new Intent(_context, BaiduMapViewActivity.class);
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
				}
			} else if(getClassName(msg).equals(GetShareEvent.class.getName())){
				// Reply to a moid 18 tap: the share element's text is offered through the system
				// chooser as plain text.
				if(msg.what == 10001){
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						String result = (String) msg.obj;
						InputSource mInputSource = new InputSource(
								new ByteArrayInputStream(
										result.getBytes("utf-8")));
						Document dom = builder.parse(mInputSource);
						Element root = dom.getDocumentElement();
						String cid = ((Element) root.getElementsByTagName(
								"cid").item(0)).getFirstChild()
								.getNodeValue();
						String share = ((Element)root.getElementsByTagName(
								"share").item(0)).getFirstChild().getNodeValue();
						
						// ACTION_SEND with text/plain lets any app that accepts plain text appear
						// in the chooser, which is titled with the current activity's title.
						Intent intent=new Intent(Intent.ACTION_SEND); 
						intent.setType("text/plain"); 
						intent.putExtra(Intent.EXTRA_SUBJECT, "分享"); 
						intent.putExtra(Intent.EXTRA_TEXT, share); 
						intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
						((Activity) _context).startActivity(Intent.createChooser(intent,  
			                    ((Activity) _context).getTitle()));

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}else if (getClassName(msg).equals(GetSwitchEvent.class.getName())) {
				// Reply to a cart tap. It updates the login switch, then uses msg.arg1 to choose
				// which cart to open. Cart taps pass 1, 2 or 3 as their last request argument, and
				// the cases below use those same values.
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						String result = (String) msg.obj;
						InputSource mInputSource = new InputSource(
								new ByteArrayInputStream(
										result.getBytes("utf-8")));
						Document dom = builder.parse(mInputSource);
						Element root = dom.getDocumentElement();
						
						// Each tag is read only if present, so a reply without name or switch
						// keeps the earlier mName or mSwitch.
						if(root.getElementsByTagName("name").item(0) != null){
							mName = ((Element) root.getElementsByTagName("name")
									.item(0)).getFirstChild().getNodeValue();
						}

						if(root.getElementsByTagName("switch").item(0) != null){
							mSwitch = ((Element) root.getElementsByTagName("switch")
									.item(0)).getFirstChild().getNodeValue();
						}
						
						// Only "1" turns the login switch on. An empty or other value, including
						// the initial empty mSwitch, turns it off.
						if(mSwitch.equals("1"))
							Utility.setLoginSwitch(true);
						else
							Utility.setLoginSwitch(false);
						
						// Arg1 1 opens ShoppingCartActivity with cash flow off. Arg1 2 opens
						// ShoppingCardCartActivity with cash flow on. Arg1 3 opens a PayPal cart
						// screen chosen by cart_show_branch. Any other arg1 opens nothing.
						switch (msg.arg1) {
						case 1: // type 1
							Intent mIntent = new Intent(_context, ShoppingCartActivity.class);
							mIntent.putExtra("aid", Utility.getAID());
							mIntent.putExtra("moid", cart_moid);
							mIntent.putExtra("apid", cart_apid);
							mIntent.putExtra("title", cart_title);
							Utility.setIsCashFlow(false);
							_context.startActivity(mIntent);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 2: // card cart
							mIntent = new Intent(_context, ShoppingCardCartActivity.class);
							mIntent.putExtra("aid", Utility.getAID());
							mIntent.putExtra("moid", card_cart_moid);
							mIntent.putExtra("apid", card_cart_apid);
							mIntent.putExtra("title", card_cart_title);
							Utility.setIsCashFlow(true);
							_context.startActivity(mIntent);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 3:
							mIntent = null;
							// Example: a moid 22 row with shopcar3_show_store "0" leads here to
							// ShoppingBranchCertActivity, which also gets that row's
							// shopcar3_cps_id as cps_id.
							if(cart_show_branch.equals("1")){
								//no branch
								mIntent = new Intent(_context, NewShoppingCartActivity.class);
								mIntent.putExtra("aid", Utility.getAID());
								mIntent.putExtra("moid", paypal_cart_moid);
								mIntent.putExtra("apid", paypal_cart_apid);
								mIntent.putExtra("title", paypal_cart_title);
								mIntent.putExtra("cid", cart_show_cid);
							}else if(cart_show_branch.equals("0")){
								//someone branch
								mIntent = new Intent(_context, ShoppingBranchCertActivity.class);
								mIntent.putExtra("aid", Utility.getAID());
								mIntent.putExtra("moid", paypal_cart_moid);
								mIntent.putExtra("apid", paypal_cart_apid);
								mIntent.putExtra("title", paypal_cart_title);
								mIntent.putExtra("cps_id", cart_branch_id);
								mIntent.putExtra("cid", cart_show_cid);
							}
							Utility.setIsCashFlow(false);
							// The null check skips starting an activity when cart_show_branch is
							// neither "0" nor "1". The transition call below still runs in that
							// case.
							if (mIntent != null)
								_context.startActivity(mIntent);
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

	/**
	 * Caches the row's title TextView in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView content;
	}

	/**
	 * Draws one title per moduleList entry and sets a click listener that routes the tap by the
	 * row's moid.
	 */
	class ModuleAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public ModuleAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return moduleList.size();
		}

		/**
		 * Returns null and 0 for every position. Row data is read directly from moduleList by
		 * position instead.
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
			// Copied into a final local so the click listener created below can capture it.
			final int pos = position;
			ViewHolder holder;
			// A recycled view is reused only if it is not a TextView and so carries a ViewHolder
			// tag. Otherwise a fresh row is inflated.
			if ((convertView == null) || (convertView instanceof TextView)) {
				convertView = mInflater.inflate(
						R.layout.view_type3_index_list_item, null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView
						.findViewById(R.id.item_module_name);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			holder.content.setText(moduleList.get(pos).title);

			// A new listener is set on every getView call, so a recycled row acts on its current
			// position and not on the row it showed before.
			convertView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// moid must be a numeric string, since Integer.parseInt throws on
							// anything else. Values with no case, such as 3 or 6, do nothing. Most
							// cases start an activity at once with aid, moid, apid and title
							// extras. Cases 5, 9, 10, 13, 17 and 18 queue a request whose reply in
							// mHandler does the navigation. Cases 14, 20 and 22 store cart fields
							// and queue a GetSwitchEvent.
							switch (Integer.parseInt(moduleList.get(pos).moid)) {
							case 1: // 一般文章
								Intent mIntent = new Intent(_context, ArticleActivity.class);
								mIntent.putExtra("aid", Utility.getAID());
								mIntent.putExtra("moid", moduleList.get(pos).moid);
								mIntent.putExtra("apid", moduleList.get(pos).apid);
								mIntent.putExtra("title", moduleList.get(pos).title);
								_context.startActivity(mIntent);
								((Activity) _context).overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
								break;
							case 2: // 標題文章
								mIntent = new Intent(_context, ArticleListActivity.class);
								mIntent.putExtra("aid", Utility.getAID());
								mIntent.putExtra("moid", moduleList.get(pos).moid);
								mIntent.putExtra("apid", moduleList.get(pos).apid);
								mIntent.putExtra("title", moduleList.get(pos).title);
								_context.startActivity(mIntent);
								((Activity) _context).overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
								break;
							case 4: // 圖片牆
								mIntent = new Intent(_context, AlbumActivity.class);
								mIntent.putExtra("aid", Utility.getAID());
								mIntent.putExtra("moid", moduleList.get(pos).moid);
								mIntent.putExtra("apid", moduleList.get(pos).apid);
								mIntent.putExtra("title", moduleList.get(pos).title);
								_context.startActivity(mIntent);
								((Activity) _context).overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
								break;
							// The web page opens only after the GetUrlEvent reply arrives in
							// mHandler.
							case 5: // 網頁連結
								GetUrlEvent mUrlEvent = new GetUrlEvent(_context, 
										Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
								mUrlEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(mUrlEvent);
								// Stored so the reply can look up this row's title. A later web
								// tap before the reply arrives would overwrite it.
								webIndex = pos;
								break;
							case 7: // 地圖列表
								mIntent = new Intent(_context, MapListActivity.class);
								mIntent.putExtra("aid", Utility.getAID());
								mIntent.putExtra("moid", moduleList.get(pos).moid);
								mIntent.putExtra("apid", moduleList.get(pos).apid);
								mIntent.putExtra("title", moduleList.get(pos).title);
								_context.startActivity(mIntent);
								((Activity) _context).overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
								break;

							case 8: // 文字留言/意見回饋
								mIntent = new Intent(_context, MessageListActivity.class);
								mIntent.putExtra("aid", Utility.getAID());
								mIntent.putExtra("moid", moduleList.get(pos).moid);
								mIntent.putExtra("apid", moduleList.get(pos).apid);
								mIntent.putExtra("title", moduleList.get(pos).title);
								_context.startActivity(mIntent);
								((Activity) _context).overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
								break;
							case 9: //  Facebook Fanspage
								GetFaceBookEvent mFacebookEvent = new GetFaceBookEvent(_context, 
										Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
								mFacebookEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(mFacebookEvent);
								webIndex = pos;
								break;
							case 10: //  Youtube
								GetYoutubeEvent mYoutubeEvent = new GetYoutubeEvent(_context, 
										Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
								mYoutubeEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(mYoutubeEvent);
								webIndex = pos;
								break;
							case 11: // 動態連結
								mIntent = new Intent(_context, RecoLinkActivity.class);
								mIntent.putExtra("aid", Utility.getAID());
								mIntent.putExtra("moid", moduleList.get(pos).moid);
								mIntent.putExtra("apid", moduleList.get(pos).apid);
								mIntent.putExtra("title", moduleList.get(pos).title);
								_context.startActivity(mIntent);
								((Activity) _context).overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
								break;
							case 12: // 表單
								mIntent = new Intent(_context, FormActivity.class);
								mIntent.putExtra("aid", Utility.getAID());
								mIntent.putExtra("moid", moduleList.get(pos).moid);
								mIntent.putExtra("apid", moduleList.get(pos).apid);
								mIntent.putExtra("title", moduleList.get(pos).title);
								_context.startActivity(mIntent);
								((Activity) _context).overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
								break;
							// Needs no webIndex: the tel reply builds its dialog from the returned
							// number alone.
							case 13: // 即時直撥
								GetTelEvent mTelEvent = new GetTelEvent(_context, 
										Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
								mTelEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(mTelEvent);
								break;
							case 14: // 購物車
								cart_apid = moduleList.get(pos).apid;
								cart_moid = moduleList.get(pos).moid;
								cart_title = moduleList.get(pos).title;
								
								// The cart requests pass the view's aid field, while the other
								// requests use Utility.getAID(). The trailing 1 is the arg1 value
								// that selects ShoppingCartActivity in the reply.
								GetSwitchEvent mLoginEvent = new GetSwitchEvent(
										_context, aid, cart_moid, cart_apid, "3", 1);
								mLoginEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(
										mLoginEvent);
								break;

							case 15:
								mIntent = new Intent(_context, Article3TypeListActivity.class);
								mIntent.putExtra("aid", Utility.getAID());
								mIntent.putExtra("moid", moduleList.get(pos).moid);
								mIntent.putExtra("apid", moduleList.get(pos).apid);
								mIntent.putExtra("title",moduleList.get(pos).title);
								_context.startActivity(mIntent);
								((Activity) _context)
										.overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);

								break;
								
							case 16: //線上預約
								mIntent = new Intent(_context, BookingMainActivity.class);
								mIntent.putExtra("aid", Utility.getAID());
								mIntent.putExtra("moid", moduleList.get(pos).moid);
								mIntent.putExtra("apid", moduleList.get(pos).apid);
								mIntent.putExtra("title",moduleList.get(pos).title);
								_context.startActivity(mIntent);
								((Activity) _context)
										.overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);
								
								break;
								
							case 17: //地圖
								GetMapEvent mMapEvent = new GetMapEvent(_context, 
										Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
								mMapEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(mMapEvent);
								break;
								
							case 18: // 分享
								GetShareEvent mShareEvent = new GetShareEvent(_context, 
										Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
								mShareEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(mShareEvent);
								break;
								
							case 19:// 醫療列表
								mIntent = new Intent(_context, HospitalActivity.class);
								mIntent.putExtra("aid", Utility.getAID());
								mIntent.putExtra("moid", moduleList.get(pos).moid);
								mIntent.putExtra("apid", moduleList.get(pos).apid);
								mIntent.putExtra("title",moduleList.get(pos).title);
								_context.startActivity(mIntent);
								((Activity) _context)
										.overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);
								break;
								
							// Same flow as case 14, but fills the card_cart fields and passes 2,
							// so the reply opens ShoppingCardCartActivity.
							case 20:// 刷卡購物車
								card_cart_apid = moduleList.get(pos).apid;
								card_cart_moid = moduleList.get(pos).moid;
								card_cart_title = moduleList.get(pos).title;
								
								GetSwitchEvent mSwitchEvent = new GetSwitchEvent(
										_context, aid, card_cart_moid, card_cart_apid, "3", 2);
								mSwitchEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(
										mSwitchEvent);
								break;
								
							// Passes only the title, unlike the other screens, which also get aid,
							// moid and apid.
							case 21:// 相機測試
								mIntent = new Intent(_context, CameraTestActivity.class);
								mIntent.putExtra("title",moduleList.get(pos).title);
								_context.startActivity(mIntent);
								((Activity) _context).overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
								break;
								
							// Besides the ids and title, it records the row's store flag, cps_id
							// and cid. The arg1 3 branch of the reply needs them to choose and
							// fill the cart screen.
							case 22: //paypal購物車
								paypal_cart_apid = moduleList.get(pos).apid;
								paypal_cart_moid = moduleList.get(pos).moid;
								paypal_cart_title = moduleList.get(pos).title;
								
								cart_show_branch = moduleList.get(pos).shopcar3_show_store;
								cart_branch_id = moduleList.get(pos).shopcar3_cps_id;
								cart_show_cid = moduleList.get(pos).cid;
								
								// The trailing 3 makes the reply take its arg1 3 branch, which
								// reads the fields set just above.
								GetSwitchEvent mLogin = new GetSwitchEvent(
										_context, aid, paypal_cart_moid, paypal_cart_apid, "3", 3);
								mLogin.setHandler(mHandler);
								ConnectionService.getInstance().addAction(
										mLogin);

								break;
							}

						}

					});

			return convertView;
		}

	}
}
