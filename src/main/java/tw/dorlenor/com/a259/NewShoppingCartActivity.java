/*
 * Shows a shop-cart branch screen for the module named by the aid, moid, apid and cid extras, then
 * fetches a cart message. onCreate builds a NewCartBranchView and queues a GetNewShopcartMsgEvent
 * on ConnectionService with mHttpHandler attached. If neither GPS nor network location is on, it
 * asks the user to open the location settings. When the reply arrives, the handler parses it as
 * XML and passes the message text and branch image path to the view.
 */
package tw.dorlenor.com.a259;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetNewShopcartMsgEvent;
import tw.dorlenor.com.a259.object.BranchObject;
import tw.dorlenor.com.a259.tool.YoliBLog;
import tw.dorlenor.com.a259.view.NewCartBranchView;

public class NewShoppingCartActivity extends FragmentActivity {

	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private String title = "";
	private String cartMsg = "";
	private String branchImg = "";
	
	private ArrayAdapter<String> mBranchAdapter;
	private List<String> mBranchNameList = new ArrayList<String>();
	private List<BranchObject> mBranchObjs = new ArrayList<BranchObject>();
	private NewCartBranchView mBranchView;

	/**
	 * Receives results from ConnectionService. Messages are matched by event class name, so
	 * messages from any other event type are ignored.
	 */
	EventHandler mHttpHandler = new EventHandler() {

		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetNewShopcartMsgEvent.class.getName())) {
				// Only a what of 10001 is parsed; any other value leaves the view unchanged.
				if (msg.what == 10001) {
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
						// The reply text in msg.obj is turned back into UTF-8 bytes so the DOM
						// parser can read it as a stream.
						Document mXmlDoc = dBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element mals_content_msg = mXmlDoc.getDocumentElement();
						NodeList mNodeList;
						// getElementsByTagName searches all descendants, so only the first
						// <message> anywhere under the root is used. For example,
						// <root><message>Hi</message></root> sets cartMsg to Hi.
						mNodeList = mals_content_msg.getElementsByTagName("message");
						if (mNodeList.getLength() > 0) {
							Element mMessage = (Element) mNodeList.item(0);
							// An empty element gives "".
							YoliBLog.e("message: " + mMessage.getTextContent());
							cartMsg = mMessage.getTextContent();
						}
						
						mNodeList = mals_content_msg.getElementsByTagName("shopcar3_file");
						if (mNodeList.getLength() > 0) {
							Element mMessage = (Element) mNodeList.item(0);
							branchImg = mMessage.getTextContent();
						}
						// These calls run even when a tag is missing. In that case the field keeps
						// its earlier value, which starts out empty.
						mBranchView.setBranchImg(branchImg);
						mBranchView.setBranchMsg(cartMsg);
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
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      aid = getIntent().getStringExtra("aid");
      moid = getIntent().getStringExtra("moid");
      apid = getIntent().getStringExtra("apid");
      cid = getIntent().getStringExtra("cid");
      title = getIntent().getStringExtra("title");

      // The view needs the ids before content is set, so it is built before setContentView and
      // before the request that fills it.
      mBranchView = new NewCartBranchView(this, aid, moid, apid, cid);
      
      mBranchView.setTitle(title);

      setContentView(mBranchView);
      // The event takes aid, apid, moid, cid in that order, unlike the view's aid, moid, apid,
      // cid.
      GetNewShopcartMsgEvent mGetCartMsgEvent = new GetNewShopcartMsgEvent(this, aid, apid, moid, cid);
		mGetCartMsgEvent.setHandler(mHttpHandler);
		// The result comes back later through mHttpHandler, not as a return value, so the view
		// first appears without the message.
		ConnectionService.getInstance().addAction(mGetCartMsgEvent);
      // 定義地理位置更新的方式
	  LocationManager status = (LocationManager) (this.getSystemService(Context.LOCATION_SERVICE));
	  // 判斷是否有開啟GPS或網路定位
	  if (!(status.isProviderEnabled(LocationManager.GPS_PROVIDER) || status.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
	   AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	   builder.setMessage("請開啟定位服務")
	        .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int id) {          
	          // OK opens the system location settings. Cancel has a null listener, so it only
	          // dismisses the dialog.
	          Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
				NewShoppingCartActivity.this.startActivity(intent);  
	         }
	        })
	        .setNegativeButton(getResources().getString(R.string.dialog_cancel), null).show();
	  }
	
  	}
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is set after super.onBackPressed, so it applies to this activity's
		// closing animation, the same push_right pair MapViewActivity uses.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
    @Override
    public void onStart() {
      super.onStart();
      EasyTracker.getInstance().setContext(this);
      EasyTracker.getInstance().activityStart(this);
      //分析
      //透過setSampleRate來設定要收集的數據%比
      //例如：50.0為50%、100.0為100%
      Tracker trackerall = EasyTracker.getTracker();
      trackerall.setSampleRate(100.0);
      //即時轉傳數據分析
      GAServiceManager.getInstance().setDispatchPeriod(1);
      // The screen is recorded under the name Module_22.
      trackerall.trackView("Module_22");
    }
    
    @Override
    public void onStop() {
      // Pairs with activityStart in onStart.
      EasyTracker.getInstance().activityStop(this);

      super.onStop();

    }
}
