/*
 * Shows one order's details in a screen of text fields and a list of goods. onCreate binds the
 * views and reads "cid" from the intent. Only when the login switch is on, Utility.isTaiwan() is
 * false and the Weibo session is valid does it authorize with Weibo, fetch the user's profile on a
 * new thread and queue an order inquiry carrying the Weibo user id. The reply comes back to
 * mHttpHandler, which parses the XML and fills the views from the first "list" element. If that
 * Weibo branch is skipped, this class queues no inquiry and the fields stay as laid out.
 */
package tw.dorlenor.com.a259;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.BreanchInquireOrderEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.view.MyListView;

public class BranchInquireOrderActivity extends AppMakerFacebookActivity implements OnClickListener {
	private RelativeLayout 		mBack;
	private TextView 			mOrderNum, mOrderTime, mOrderStatus, mOrderTotal, mPayMathod;
	private TextView 			mPayTime, mOrderShip, mDeliverStatus, mDeliverTime, mDeliverMsg;
	private TextView 			mOrderName, mOrderMail, mOrderPhone, mOrderAdd, mOrderElse;
	private MyListView          mOrderList;
	/**
	 * start_count is passed as the inquiry's start parameter and is never changed in this class,
	 * so every inquiry sends "0".
	 */
	private String 				cid, start_count = "0";
	
	/**
	 * This handler is attached to the inquiry event before it is queued. It acts only on messages
	 * whose class name is BreanchInquireOrderEvent and whose what is 10001; any other message is
	 * ignored.
	 */
	EventHandler mHttpHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			final String oidName = getClassName(msg);
			if (oidName.equals(BreanchInquireOrderEvent.class.getName())) {
				int what = msg.what;
				if (what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder domBuilder;
					try {
						domBuilder = factory.newDocumentBuilder();
						// The reply string is encoded as UTF-8 and parsed into a DOM. A malformed
						// reply ends in the SAXException catch and leaves the views unchanged.
						Document document = domBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("UTF-8"))));
						Element root = document.getDocumentElement();
						NodeList data_row = root.getElementsByTagName("list");
						// the newest order of the reply
						if (data_row.getLength() > 0) {
							// Only the first "list" element is shown; any further orders in the
							// reply are ignored.
							Element order = (Element) data_row.item(0);
							// views and tags are parallel arrays: views[i] receives the text of
							// the first element named tags[i]. For example, index 3 pairs mPayTime
							// with "order_pay_time", so reordering one array means reordering the
							// other the same way.
							TextView[] views = { mOrderNum, mOrderTime, mOrderStatus, mPayTime, mDeliverStatus, mDeliverTime, mDeliverMsg,
									mOrderShip, mOrderTotal, mPayMathod, mOrderName, mOrderPhone, mOrderMail, mOrderAdd, mOrderElse };
							String[] tags = { "order_number", "order_time", "order_status", "order_pay_time", "order_deliver_status",
									"order_deliver_time", "order_message", "order_ship", "order_total", "order_pay_mathod", "name", "tel",
									"email", "address", "memo" };
							for (int i = 0; i < views.length; i++) {
								Element element = (Element) order.getElementsByTagName(tags[i]).item(0);
								// An element with no child node, such as an empty <memo/>, is
								// shown as an empty string.
								views[i].setText(element.getFirstChild() != null ? element.getFirstChild().getNodeValue() : "");
							}
							Element items = (Element) order.getElementsByTagName("items").item(0);
							// The items text is split on "; ", so "Tea; Cake" becomes two list
							// rows. If the element is empty, no adapter is set.
							if (items.getFirstChild() != null)
								mOrderList.setAdapter(new ArrayAdapter<String>(BranchInquireOrderActivity.this,
										android.R.layout.simple_list_item_1, items.getFirstChild().getNodeValue().split("; ")));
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branch_inquire_order);
		
		 mBack         		= (RelativeLayout)findViewById(R.id.btn_back);
		 mOrderNum	  		= (TextView)findViewById(R.id.order_num);
		 mOrderTime			= (TextView)findViewById(R.id.order_time);
		 mOrderStatus		= (TextView)findViewById(R.id.order_status);
		 mPayTime			= (TextView)findViewById(R.id.order_pay_time);
		 mDeliverStatus		= (TextView)findViewById(R.id.order_deliver_status);
		 mDeliverTime		= (TextView)findViewById(R.id.order_deliver_time);
		 mDeliverMsg		= (TextView)findViewById(R.id.order_message);
		 mOrderShip			= (TextView)findViewById(R.id.order_ship);
		 mOrderTotal		= (TextView)findViewById(R.id.order_total);
		 mPayMathod			= (TextView)findViewById(R.id.order_pay_mathod);
		 mOrderName			= (TextView)findViewById(R.id.order_buyer_name);
		 mOrderPhone		= (TextView)findViewById(R.id.order_buyer_phone);
		 mOrderMail			= (TextView)findViewById(R.id.order_buyer_mail);
		 mOrderAdd			= (TextView)findViewById(R.id.order_buyer_add);
		 mOrderElse			= (TextView)findViewById(R.id.order_buyer_else);
		 mOrderList			= (MyListView)findViewById(R.id.order_good_list);
		 
		 mBack.setOnClickListener(this);
		 // cid comes from the launching intent and is forwarded unchanged as an inquiry parameter.
		 cid = getIntent().getStringExtra("cid");
		 
		 // All three conditions must hold before Weibo is contacted; otherwise onCreate ends with
		 // the views unfilled.
		 if (Utility.getLoginSwitch() && !Utility.isTaiwan() && Weibo.getInstance().isSessionValid()) {
			 syncWeibo();
		 }
	}
	
	/**
	 * 向微博擷取使用者資料
	 */
	private void syncWeibo(){
        Weibo mWeibo = Weibo.getInstance();
        // Only the no-argument onComplete does any work. Exceptions, errors and cancel all fall
        // into empty callbacks, so on failure the screen simply stays empty.
        mWeibo.authorize(this, new WeiboDialogListener(){
			public void onComplete(Bundle values) {
			}
			public void onWeiboException(WeiboException e) {
			}
			public void onError(DialogError e) {
			}
			public void onCancel() {
			}
			public void onComplete() {
                // GetMyself is started from a fresh thread, not from the authorize callback's
                // thread.
                new Thread(){
                    public void run(){
                    	Weibo.getInstance().GetMyself(BranchInquireOrderActivity.this, new AsyncWeiboRunner.RequestListenerWeibo() {
							@Override
							public void onIOException(IOException e) {
							}
							@Override
							public void onError(WeiboException e) {
							}
							@Override
							public void onComplete(String response) {
								try {
									JSONObject wbObj = new JSONObject(response);
									if(wbObj.getString("gender").equals("f") || wbObj.getString("gender").equals("m")){
										
									}
									String userName, userId, userImg;
									userName = wbObj.getString("name");
									userId = wbObj.getString("id");
									userImg = wbObj.getString("profile_image_url");
									//取得使用者資料後查詢訂單
									BreanchInquireOrderEvent inquireEvent = new BreanchInquireOrderEvent(BranchInquireOrderActivity.this, Utility.getAID(), cid, Utility.getWMID(), userId, start_count);
									inquireEvent.setHandler(mHttpHandler);
									ConnectionService.getInstance().addAction(inquireEvent);
									
								} catch (JSONException e) {
									// A profile missing "gender", "name", "id" or
									// "profile_image_url" throws here, and then no inquiry is
									// queued.
									e.printStackTrace();
								}
							}});
                    }
                }.start();
			}
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_back:
			finish();
			// The slide animation is set right after finish() so that it applies to leaving this
			// screen.
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		}	
	}


}
