/*
 * Shows the logo while running a chain of server requests, then opens either VerifyActivity or
 * MainActivity. Each request is an event queued on the ConnectionService singleton with
 * mHttpHandler as its handler. The handler parses each XML reply and queues the next event, in a
 * fixed order: time, account, WMID, verify data. Results are stored in Utility (time offset,
 * layout data, WMID, verify flag), so later steps can use what earlier steps stored. Without a
 * network, or when the account reply carries a stop flag, the chain ends and the user stays on
 * this screen, leaving through the close button.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.AccountEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetTimeEvent;
import tw.dorlenor.com.a259.connection.event.GetVerifyDataEvent;
import tw.dorlenor.com.a259.connection.event.GetWMIDEvent;
import tw.dorlenor.com.a259.connection.event.UpdateGCMIDEvent;
import tw.dorlenor.com.a259.object.AccountObject;
import tw.dorlenor.com.a259.object.WMIDObject;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;

public class LogoActivity extends Activity {

	private ProgressBar mProgress;
	private Button mClose;
	/**
	 * Child 0 holds the logo, shown from the start; child 1 is switched in when the account reply
	 * stops the app, with mText holding the stop message.
	 */
	private ViewFlipper mFlipper;
	private TextView mText;
	private TextView mVersion;

	// gcm sender
	private String senderId = "YOUR_GCM_SENDER_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);

		mFlipper = (ViewFlipper) findViewById(R.id.logo_switcher);
		mText = (TextView) findViewById(R.id.app_msg);
		mVersion = (TextView) findViewById(R.id.app_ver);
		mClose = (Button) findViewById(R.id.close_app);
		mProgress = (ProgressBar) findViewById(R.id.logo_progress);

		// get now time
		Utility.getSystemTime();
		// flipper Child 0 : logo
		mFlipper.setDisplayedChild(0);

		// With no network no request is queued, so the chain below never starts and the screen
		// stays on the logo with the progress bar hidden.
		if (!Utility.detectNetWorkfunction(this)) {
			mProgress.setVisibility(View.GONE);
			Toast.makeText(this, "無網路連線，請確認您的網路連線狀態", Toast.LENGTH_LONG)
					.show();
		} else {
			mProgress.setVisibility(View.VISIBLE);
			// get time
			GetTimeEvent mGetTimeEvent = new GetTimeEvent(this);
			mGetTimeEvent.setHandler(mHttpHandler);
			// add event to connection service
			ConnectionService.getInstance().addAction(mGetTimeEvent);
		}

		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		try {
			// Flag 0 asks for no extra package details; only versionName is read for the version
			// label.
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			mVersion.setText("Ver. " + pkgInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onResume() {
		// register service error message
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	};

	/**
	 * Routes each reply by the class name of the event that produced it. A reply is parsed only
	 * when msg.what is 10001; other codes are dropped, and the chain stops at that step. Each
	 * successful step queues the next event with this same handler.
	 */
	EventHandler mHttpHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {

			if (getClassName(msg).equals(GetTimeEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document doc = builder
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						// Expects a <get_time> element whose first child node is <time>; if that
						// first node is anything else, the value is not read and no account
						// request follows.
						NodeList nodes = root.getElementsByTagName("get_time");
						NodeList element = nodes.item(0).getChildNodes();

						if (element.item(0).getNodeName().equals("time")) {
							String value;
							// on api 10 and lower, join all child node values
							if (Build.VERSION.SDK_INT <= 10) {
								// The time text can be split over several child nodes, so they are
								// joined; for example, nodes "1380" and "000000" give
								// "1380000000".
								String value_content = new String();
								for (int j = 0; j < element.item(0)
										.getChildNodes().getLength(); j++) {
									value_content += element.item(0)
											.getChildNodes().item(j)
											.getNodeValue();
								}
								value = value_content;
							} else {
								if (element.item(0).getFirstChild() != null) {
									value = element.item(0).getFirstChild()
											.getNodeValue();
								} else {
									value = "";
								}
							}
							YoliBLog.e("Service time" + value);
							// set time
							Utility.setTimeDiff(Long.valueOf(value));

							// register GCM ID
							try {
								String reg_id = get_mobile_regid();
								// An empty id means registration has not finished; no update is
								// sent then. The update event gets no handler, so its reply never
								// reaches this dispatcher.
								if (!reg_id.equals("")) {
									// event
									UpdateGCMIDEvent mEvent = new UpdateGCMIDEvent(
											LogoActivity.this,
											Utility.getAID(), reg_id);
									// add event to connection service
									ConnectionService.getInstance().addAction(
											mEvent);
								}
							} catch (Exception e) {
								YoliBLog.e("NO GSF package");
							}

							// get account
							AccountEvent mAccountEvent = new AccountEvent(
									LogoActivity.this, Utility.getAID());
							mAccountEvent.setHandler(mHttpHandler);
							// add event to connection service
							ConnectionService.getInstance().addAction(
									mAccountEvent);

						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}
			} else if (getClassName(msg).equals(GetWMIDEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document doc = builder
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						NodeList nodes = root
								.getElementsByTagName("get_wmid_info");
						// Only the first <get_wmid_info> element is read; its child nodes fill the
						// WMIDObject, whose wmid is stored in Utility before the verify request
						// goes out.
						Element element = (Element) nodes.item(0);
						WMIDObject mWmidObject = new WMIDObject();
						mWmidObject.setData(element.getChildNodes());
						Utility.setWMID(mWmidObject.wmid);
						// get verify data

						GetVerifyDataEvent mGetVerifyEvent = new GetVerifyDataEvent(
								LogoActivity.this, Utility.getAID());
						mGetVerifyEvent.setHandler(mHttpHandler);
						// add event to connection service
						ConnectionService.getInstance().addAction(
								mGetVerifyEvent);

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(
					GetVerifyDataEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document doc = builder
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						NodeList nodes = root
								.getElementsByTagName("vertify");
						Element element = (Element) nodes.item(0);
						// The text of the first <vertify> element sets the flag: exactly "0" gives
						// false, and any other text gives true.
						String isVerify = element.getFirstChild().getNodeValue();
						if (isVerify.equals("0")) {
							Utility.setIsVirify(false);
						} else {
							Utility.setIsVirify(true);
						}
						
						// The screen change runs on its own thread after a 3000 ms sleep, so the
						// logo stays visible for that time after the last reply while this handler
						// returns at once.
						new Thread() {
							@Override
							public void run() {
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Intent mIntent;
								
								// Reads back the flag set just above: true opens VerifyActivity
								// and false opens MainActivity.
								if(Utility.isVerify()){
									mIntent = new Intent(LogoActivity.this,
											VerifyActivity.class);
								}else{
									mIntent = new Intent(LogoActivity.this,
											MainActivity.class);
								}
								mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(mIntent);
								overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
								// Finishing removes the logo screen, so Back from the next screen
								// does not return here.
								finish();
							}
						}.start();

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
			} else if (getClassName(msg).equals(AccountEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document doc = builder
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();

						NodeList nodes = root
								.getElementsByTagName("get_account");
						Element newsElement = (Element) nodes.item(0);
						AccountObject mAccount = new AccountObject();
						mAccount.setAccountData(newsElement.getChildNodes());
						// A stop value of "1" ends the chain: the flipper shows child 1 with the
						// server's stop message, and no WMID request is sent.
						if ((mAccount.stop).equals("1")) {
							mFlipper.setDisplayedChild(1);
							mText.setText(mAccount.stop_message);
						} else {
							// Layout data is stored before the WMID request, and later screens
							// read it, for example MapDetailActivity for its background image.
							Utility.setAPPLayoutData(mAccount);
							GetWMIDEvent mGetWMIDEvent = new GetWMIDEvent(
									LogoActivity.this, Utility.getAID(),
									Utility.getIMEI(LogoActivity.this));
							mGetWMIDEvent.setHandler(mHttpHandler);
							// add event to connection service
							ConnectionService.getInstance().addAction(
									mGetWMIDEvent);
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

		};

	};

	/**
	 * Returns the stored GCM registration id and asks for registration when there is none.
	 * checkDevice and checkManifest may throw, and the caller catches that. Registration completes
	 * outside this call, so the second read can still be empty; the caller then sends no update.
	 */
	private String get_mobile_regid() {

		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);
		// Make sure the manifest permissions was properly set
		GCMRegistrar.checkManifest(this);

		String regId = GCMRegistrar.getRegistrationId(this);

		if (regId.equals("")) {
			// not registered yet: register now
			GCMRegistrar.register(this, senderId);
			regId = GCMRegistrar.getRegistrationId(this);
			YoliBLog.e("regID: " + regId);
		}

		return regId;
	}
}
