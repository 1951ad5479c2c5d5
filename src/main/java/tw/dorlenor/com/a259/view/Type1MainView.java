/*
 * Builds a home screen that lists modules supplied by the server and opens a matching screen when
 * a row is tapped. On creation it queues two requests with ConnectionService: one for a background
 * image and one for the module list. Both replies come back through the shared mHandler. The
 * handler parses each XML reply with DOM. The module list reply fills moduleList and refreshes
 * ModuleAdapter, while replies to tap-triggered requests launch an activity, a dialog or a
 * chooser. For taps that need more data, the click handler first records state such as webIndex or
 * the cart fields, then queues another event whose reply reads that state back.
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
import tw.dorlenor.com.a259.object.MapObject;
import tw.dorlenor.com.a259.object.ModuleObject;
import tw.dorlenor.com.a259.pic.ImageLoader;
import tw.dorlenor.com.a259.pic.LoadCallback;
import tw.dorlenor.com.a259.pic.PicImageView;
import tw.dorlenor.com.a259.qrcode.CameraTestActivity;
import tw.dorlenor.com.a259.tool.Utility;

/**
 * Needs an Activity as its context, because the handler and the click listener cast _context to
 * Activity to start screens and set transition animations.
 */
public class Type1MainView extends RelativeLayout {
//	----------------  物件宣告 ----------------
	Context _context;
	/**
	 * List view taken from the inflated layout in init; ModuleAdapter supplies its rows.
	 */
	Type1ListView mModuleList;
	TextView text;
	/**
	 * Backing data for ModuleAdapter, indexed by list position both when drawing rows and when
	 * handling clicks. Entries are only appended, in the order the ClientModuleEvent reply lists
	 * them.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	ModuleAdapter mAdapter;

	String aid;
	String pid;
	/**
	 * Row position of the last tapped link, FaceBook or Youtube module. The GetUrlEvent and
	 * GetFaceBookEvent replies read it to pick the title passed to WebViewActivity; it starts at
	 * 0.
	 */
	int webIndex = 0;
	
	/**
	 * Saved from the tapped moid 14 module just before its GetSwitchEvent is queued, and read back
	 * when that reply arrives with arg1 1.
	 */
	String cart_apid = "";
	String cart_moid = "";
	String cart_title = "";
	
	/**
	 * Saved from the tapped moid 20 module and read back when its GetSwitchEvent reply arrives
	 * with arg1 2.
	 */
	String card_cart_apid = "";
	String card_cart_moid = "";
	String card_cart_title = "";
	
	/**
	 * Saved from the tapped moid 22 module and read back when its GetSwitchEvent reply arrives
	 * with arg1 3.
	 */
	String paypal_cart_apid = "";
	String paypal_cart_moid = "";
	String paypal_cart_title = "";
	/**
	 * Chooses the screen in reply case 3: "1" opens NewShoppingCartActivity and "0" opens
	 * ShoppingBranchCertActivity. Any other value leaves the intent null, so no activity is
	 * started.
	 */
	String cart_show_branch = "0";
	String cart_branch_id = "";
	String cart_show_cid = "";
	
	/**
	 * Filled from the latest GetSwitchEvent reply. mSwitch keeps its previous value when a reply
	 * has no switch element, and only "1" turns the login switch on.
	 */
	String mName = "";
	String mSwitch = "";
//	----------------  建構 ----------------
	public Type1MainView(Context context, String aid, String pid) {
		super(context);
		_context = context;
		// aid and pid are assigned before init runs, because init passes them into the requests it
		// queues.
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}

	/**
	 * Besides the attributes, this constructor also needs aid and pid, so the standard
	 * two-argument inflation constructor does not exist for this view.
	 */
	public Type1MainView(Context context, AttributeSet attrs, String aid, String pid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}
//	----------------  初始化 ----------------
	private void init(Context context) {
		_context = context;

		// The layout is attached to this RelativeLayout, so the findViewById call for the module
		// list below searches its children.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_main, this, true);
		
		// The background request carries both aid and pid; the module list request below carries
		// only aid. Both report to mHandler.
		GetBackgroundEvent bgEvent = new GetBackgroundEvent(_context, aid, pid);
		bgEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(bgEvent);

		mModuleList = (Type1ListView) findViewById(R.id.module_list);
		// The adapter starts empty and reads moduleList live, so rows appear once the
		// ClientModuleEvent reply appends items and calls notifyDataSetChanged.
		mAdapter = new ModuleAdapter(_context);

		ClientModuleEvent mModule = new ClientModuleEvent(_context, aid);
		mModule.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mModule);

		mModuleList.setAdapter(mAdapter);
	}
//	----------------  取得回傳資料 ----------------
	EventHandler mHandler = new EventHandler() {

		// Routes each reply by comparing the class name reported by getClassName against each
		// event class in turn. Only messages whose what equals 10001 are acted on; all others are
		// dropped. Every branch parses msg.obj as a UTF-8 XML string, and parse or I/O errors are
		// only printed.
		@Override
		public void dispatchMessage(Message msg) {

			if (getClassName(msg).equals(ClientModuleEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						// Each list element becomes one ModuleObject in document order, so the
						// order in the XML is the row order. For example, three list elements give
						// rows 0, 1 and 2, with row 0 drawn with the top background.
						NodeList nodes = root.getElementsByTagName("list");

						for (int i = 0; i < nodes.getLength(); i++) {
							Element newsElement = (Element) nodes.item(i);
							ModuleObject mNewsObject = new ModuleObject();
							mNewsObject.setModuleData(newsElement.getChildNodes());
							moduleList.add(mNewsObject);
						}
						// Called once after all items are appended, so the list redraws a single
						// time per reply.
						mAdapter.notifyDataSetChanged();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} 
			else if (getClassName(msg).equals(GetUrlEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						// Reads the text of the first link element. The page title comes from the
						// module at webIndex, recorded when the tap queued this request.
						String url = ((Element) root.getElementsByTagName("link").item(0)).getTextContent();

						// url可能為空
						if (url == null || url.equals("")) {
						} else {
							Intent it = new Intent(_context, WebViewActivity.class);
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
				}
			}
			else if (getClassName(msg).equals(GetFaceBookEvent.class.getName())) {
				
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						// Same flow as the link reply, but reads the first fb_link element and
						// opens it in WebViewActivity.
						String url = ((Element) root.getElementsByTagName("fb_link").item(0)).getTextContent();

						// url可能為空
						if (url == null || url.equals("")) {
						} else {
							Intent it = new Intent(_context, WebViewActivity.class);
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
				}
			}
			else if (getClassName(msg).equals(GetYoutubeEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						String url = ((Element) root.getElementsByTagName("youtube_link").item(0)).getTextContent();

						// url可能為空
						if (url == null || url.equals("")) {
						} else {
							
							// Unlike the two reply branches above, this one opens the URL with
							// ACTION_VIEW, so the system picks the handling app instead of
							// WebViewActivity.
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

			}
			else if (getClassName(msg).equals(GetTelEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						final String tel = ((Element) root.getElementsByTagName("tel").item(0)).getTextContent();
						// An empty number ends handling without showing a dialog.
						if (tel.equals(""))
							return;

						// The number is inserted into the dialog_tel_call string resource with
						// String.format.
						String sCall = String.format(getResources().getString(R.string.dialog_tel_call), tel);

						new AlertDialog.Builder(_context)
								.setMessage(sCall)
								.setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
								.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent dialIntent = new Intent();

										// ACTION_CALL dials immediately, so this confirmation
										// dialog is the only prompt before the call starts; Cancel
										// simply closes the dialog.
										dialIntent.setAction(Intent.ACTION_CALL);
										dialIntent.setData(Uri.parse("tel:" + tel));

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
			} 
			else if (getClassName(msg).equals(GetBackgroundEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						// Only the first file element is used, and its presence is checked first,
						// so a reply without one leaves the background unchanged.
						if (root.getElementsByTagName("file").item(0) != null) {
							String pic = ((Element) root.getElementsByTagName("file").item(0)).getFirstChild().getNodeValue();
							// Loading is asynchronous; the callback replaces this view's
							// background only on LOAD_SUCCESS, and any other status is ignored.
							ImageLoader.getPicBitmap(_context, pic, new LoadCallback() {
								@Override
								public void result(int status, String id, Object object) {
									if (status == LOAD_SUCCESS) {
										Drawable drawable = new BitmapDrawable(getResources(), (Bitmap) object);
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
				}
			} 
			else if (getClassName(msg).equals(GetMapEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						NodeList nodes = root.getElementsByTagName("list");
						// Only the first list element is read into a MapObject; its lat, lng,
						// title, icon and memo become the intent extras.
						Element mapElement = (Element) nodes.item(0);
						MapObject mMapObject = new MapObject();
						mMapObject.setMapContentData(mapElement.getChildNodes());
						// Utility.isTaiwan decides between MapViewActivity and
						// BaiduMapViewActivity; both receive the same five extras.
						if (Utility.isTaiwan()) {
							Intent mIntent = new Intent(_context, MapViewActivity.class);
							mIntent.putExtra("lat", mMapObject.lat);
							mIntent.putExtra("lng", mMapObject.lng);
							mIntent.putExtra("title", mMapObject.title);
							mIntent.putExtra("img", mMapObject.icon);
							mIntent.putExtra("content", mMapObject.memo);
							_context.startActivity(mIntent);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						} else {
							Intent mIntent = new Intent(_context, BaiduMapViewActivity.class);
							mIntent.putExtra("lat", mMapObject.lat);
							mIntent.putExtra("lng", mMapObject.lng);
							mIntent.putExtra("title", mMapObject.title);
							mIntent.putExtra("img", mMapObject.icon);
							mIntent.putExtra("content", mMapObject.memo);
							_context.startActivity(mIntent);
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
			} 
			else if (getClassName(msg).equals(GetShareEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						String cid = ((Element) root.getElementsByTagName("cid").item(0)).getFirstChild().getNodeValue();
						String share = ((Element) root.getElementsByTagName("share").item(0)).getFirstChild().getNodeValue();

						// The share text goes out as plain text through a system chooser titled
						// with the current activity's title.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
						intent.putExtra(Intent.EXTRA_TEXT, share);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						((Activity) _context).startActivity(Intent.createChooser(intent, ((Activity) _context).getTitle()));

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
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						// Each element is checked before it is read, so a missing name or switch
						// keeps the field's previous value.
						if (root.getElementsByTagName("name").item(0) != null) {
							mName = ((Element) root.getElementsByTagName("name").item(0)).getFirstChild().getNodeValue();
						}
						if (root.getElementsByTagName("switch").item(0) != null) {
							mSwitch = ((Element) root.getElementsByTagName("switch").item(0)).getFirstChild().getNodeValue();
						}

						// Any value other than "1", including the initial empty string, sets the
						// login switch to false.
						if (mSwitch.equals("1")) {
							Utility.setLoginSwitch(true);
						}

						else {
							Utility.setLoginSwitch(false);
						}

						// arg1 echoes the last argument given to GetSwitchEvent: 1 comes from moid
						// 14, 2 from moid 20 and 3 from moid 22. This value selects which group of
						// saved cart fields builds the intent.
						switch (msg.arg1) {
						case 1:
							// 線上商店
							Intent mIntent14 = new Intent(_context, ShoppingCartActivity.class);
							mIntent14.putExtra("aid", Utility.getAID());
							mIntent14.putExtra("moid", cart_moid);
							mIntent14.putExtra("apid", cart_apid);
							mIntent14.putExtra("title", cart_title);
							// The online store case clears the cash-flow flag, while case 2 below
							// sets it to true.
							Utility.setIsCashFlow(false);
							_context.startActivity(mIntent14);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;

						case 2:
							// 實體商店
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
							// paypal
							Intent mIntent22 = null;

							// Only the paypal branch depends on cart_show_branch. With "1" it
							// sends the cid; with "0" it also sends cart_branch_id as cps_id.
							if (cart_show_branch.equals("1")) {
								mIntent22 = new Intent(_context, NewShoppingCartActivity.class);

								mIntent22.putExtra("aid", Utility.getAID());
								mIntent22.putExtra("moid", paypal_cart_moid);
								mIntent22.putExtra("apid", paypal_cart_apid);
								mIntent22.putExtra("cid", cart_show_cid);
								mIntent22.putExtra("title", paypal_cart_title);

							} else if (cart_show_branch.equals("0")) {
								mIntent22 = new Intent(_context, ShoppingBranchCertActivity.class);

								mIntent22.putExtra("aid", Utility.getAID());
								mIntent22.putExtra("moid", paypal_cart_moid);
								mIntent22.putExtra("apid", paypal_cart_apid);
								mIntent22.putExtra("title", paypal_cart_title);
								mIntent22.putExtra("cps_id", cart_branch_id);
								mIntent22.putExtra("cid", cart_show_cid);

							}
							Utility.setIsCashFlow(false);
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
				}

			}
		}
	};
//	----------------  element ListAdapter ----------------
	class ModuleAdapter extends BaseAdapter {
		/**
		 * Builds one row per entry of moduleList and attaches a click listener that dispatches on
		 * the module's moid.
		 */
		Context mContext;
		LayoutInflater mInflater;

		public ModuleAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the live size of moduleList, so rows match the items appended by the module
			// list reply.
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			final int pos = position;

			ViewHolder holder = null;

			// A recycled row is reused only when it exists and is not a TextView. Otherwise a
			// fresh row is inflated, and its child views are cached in a ViewHolder stored as the
			// tag.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_type1_index_list_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView) convertView.findViewById(R.id.item_module_icon);
				holder.content = (TextView) convertView.findViewById(R.id.item_module_name);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.list_item_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.content.setText(moduleList.get(position).title);
            

			// Rows whose icon is null or empty skip setPic.
			if (moduleList.get(position).icon != null && !moduleList.get(position).icon.equals(""))
				holder.img.setPic(moduleList.get(position).icon);
              
            
			// The first row gets the top background and the last row the bottom one; every other
			// row gets the middle one. With three rows, 0 is top, 1 middle and 2 bottom. A
			// single-row list matches position 0 first, so it gets the top background.
			if (position == 0) {
				holder.layout.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.type1_list_item_top_bg));
			} else if (position == moduleList.size() - 1) {
				holder.layout.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.type1_list_item_btm_bg));
			} else {
				holder.layout.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.type1_list_item_mid_bg));
			}

			// A new listener is set on every getView call, so a recycled row always acts on its
			// current position.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// moid must be a numeric string, since Integer.parseInt throws on anything
					// else. Values with no case here, such as 3 or 6, do nothing on tap.
					switch (Integer.parseInt(moduleList.get(pos).moid)) {
					case 1:// 單一文章1
						Intent mIntent1 = new Intent(_context, ArticleActivity.class);
						mIntent1.putExtra("aid", Utility.getAID());
						mIntent1.putExtra("moid", moduleList.get(pos).moid);
						mIntent1.putExtra("apid", moduleList.get(pos).apid);
						mIntent1.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent1);
						((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 2:
						// 文章列表2
						Intent mIntent2 = new Intent(_context, ArticleListActivity.class);
						mIntent2.putExtra("aid", Utility.getAID());
						mIntent2.putExtra("moid", moduleList.get(pos).moid);
						mIntent2.putExtra("apid", moduleList.get(pos).apid);
						mIntent2.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent2);
						((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 4:
						// 相簿列表4
						Intent mIntent3 = new Intent(_context, AlbumActivity.class);
						mIntent3.putExtra("aid", Utility.getAID());
						mIntent3.putExtra("moid", moduleList.get(pos).moid);
						mIntent3.putExtra("apid", moduleList.get(pos).apid);
						mIntent3.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent3);
						((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 5:
						// 連結 5
						GetUrlEvent urlEvent = new GetUrlEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						urlEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(urlEvent);
						// Records the tapped row so the reply branch can title the web view.
						webIndex = pos;
						break;
					case 7:
						// 地址 7
						Intent mIntent7 = new Intent(_context, MapListActivity.class);
						mIntent7.putExtra("aid", Utility.getAID());
						mIntent7.putExtra("moid", moduleList.get(pos).moid);
						mIntent7.putExtra("apid", moduleList.get(pos).apid);
						mIntent7.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent7);
						((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 8:
						// 留言 8
						Intent mIntent8 = new Intent(_context, MessageListActivity.class);
						mIntent8.putExtra("aid", Utility.getAID());
						mIntent8.putExtra("moid", moduleList.get(pos).moid);
						mIntent8.putExtra("apid", moduleList.get(pos).apid);
						mIntent8.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent8);
						((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 9:
						// facebook 9
						GetFaceBookEvent fbEvent = new GetFaceBookEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						fbEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(fbEvent);
						webIndex = pos;
						break;
					case 10:
						// youtube 10
						GetYoutubeEvent youtubeEvent = new GetYoutubeEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						youtubeEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(youtubeEvent);
						webIndex = pos;
						break;
					case 11:
						// 推薦連結 11
						Intent mIntent11 = new Intent(_context, RecoLinkActivity.class);
						mIntent11.putExtra("aid", Utility.getAID());
						mIntent11.putExtra("moid", moduleList.get(pos).moid);
						mIntent11.putExtra("apid", moduleList.get(pos).apid);
						mIntent11.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent11);
						((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 12:
						// 表單 12
						Intent mIntent12 = new Intent(_context, FormActivity.class);
						mIntent12.putExtra("aid", Utility.getAID());
						mIntent12.putExtra("moid", moduleList.get(pos).moid);
						mIntent12.putExtra("apid", moduleList.get(pos).apid);
						mIntent12.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent12);
						((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 13:
						// 電話 13
						GetTelEvent telEvent = new GetTelEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						telEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(telEvent);
						break;
					case 14:
						//線上商店 14

						cart_apid = moduleList.get(pos).apid;
						cart_moid = moduleList.get(pos).moid;
						cart_title = moduleList.get(pos).title;

						// Sent with this view's aid field, while the direct-launch cases use
						// Utility.getAID().
						GetSwitchEvent mLoginEvent = new GetSwitchEvent(_context, aid, cart_moid, cart_apid, "3", 1);
						mLoginEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mLoginEvent);
						break;
					case 15:
						// 新聞列表 15
						Intent mIntent15 = new Intent(_context, Article3TypeListActivity.class);
						mIntent15.putExtra("aid", Utility.getAID());
						mIntent15.putExtra("moid", moduleList.get(pos).moid);
						mIntent15.putExtra("apid", moduleList.get(pos).apid);
						mIntent15.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent15);
						((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 16:
						// 預約 16
						Intent mIntent16 = new Intent(_context, BookingMainActivity.class);
						mIntent16.putExtra("aid", Utility.getAID());
						mIntent16.putExtra("moid", moduleList.get(pos).moid);
						mIntent16.putExtra("apid", moduleList.get(pos).apid);
						mIntent16.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent16);

						((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 17:
						// 地圖 17
						GetMapEvent mMapEvent = new GetMapEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						mMapEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mMapEvent);
						break;
					case 18:
						// 分享 18
						GetShareEvent mShareEvent = new GetShareEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						mShareEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mShareEvent);
						break;
					case 19:
						// HOSPITAL 19
						Intent mIntent19 = new Intent(_context, HospitalActivity.class);
						mIntent19.putExtra("aid", Utility.getAID());
						mIntent19.putExtra("moid", moduleList.get(pos).moid);
						mIntent19.putExtra("apid", moduleList.get(pos).apid);
						mIntent19.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent19);
						((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 20:
						//實體商店 20

						card_cart_apid = moduleList.get(pos).apid;
						card_cart_moid = moduleList.get(pos).moid;
						card_cart_title = moduleList.get(pos).title;
						GetSwitchEvent mSwitchEvent = new GetSwitchEvent(_context, aid, card_cart_moid, card_cart_apid, "3", 2);
						mSwitchEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mSwitchEvent);
						break;
					case 21:
						// QRCODE 21
						Intent mIntent21 = new Intent(_context, CameraTestActivity.class);
						mIntent21.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent21);
						((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 22:
						//paypal

						paypal_cart_apid = moduleList.get(pos).apid;
						paypal_cart_moid = moduleList.get(pos).moid;
						paypal_cart_title = moduleList.get(pos).title;
						// shopcar3_show_store and shopcar3_cps_id are saved along with cid,
						// because case 3 of the switch reply chooses its screen and extras from
						// them.
						cart_show_branch = moduleList.get(pos).shopcar3_show_store;
						cart_branch_id = moduleList.get(pos).shopcar3_cps_id;
						cart_show_cid = moduleList.get(pos).cid;
						GetSwitchEvent mLogin = new GetSwitchEvent(_context, aid, paypal_cart_moid, paypal_cart_apid, "3", 3);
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
	 * Holds the three child views found once per inflated row, so reused rows skip the
	 * findViewById lookups.
	 */
	class ViewHolder {
		LinearLayout layout;
		PicImageView img;
		TextView content;
	}
}
