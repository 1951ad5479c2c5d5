/*
 * Shows the app's main screen and keeps the device's latest location in Utility. onCreate queues
 * an AccountEvent. When the reply arrives, mHandler stores the account via
 * Utility.setAPPLayoutData and picks one of nine main views by the account's laid value. Location
 * setup runs once a GPS or network provider is enabled, either at creation or on a later resume.
 * After that, onResume requests location updates and onPause removes them, and each fix is copied
 * to Utility. Back asks for confirmation before finishing.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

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

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.AccountEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.object.AccountObject;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.view.Type1MainView;
import tw.dorlenor.com.a259.view.Type2MainView;
import tw.dorlenor.com.a259.view.Type3MainView;
import tw.dorlenor.com.a259.view.Type4MainView;
import tw.dorlenor.com.a259.view.Type5MainView;
import tw.dorlenor.com.a259.view.Type6MainView;
import tw.dorlenor.com.a259.view.Type7MainView;
import tw.dorlenor.com.a259.view.Type8MainView;
import tw.dorlenor.com.a259.view.Type9MainView;

public class MainActivity extends Activity implements LocationListener{

	/**
	 * Assigned only in locationServiceInitial, so it stays null until getService is true.
	 */
	private LocationManager mLocationMgr;

	/**
	 * Becomes true once locationServiceInitial has run. onResume and onPause touch mLocationMgr
	 * only when it is set, because the manager is null before that.
	 */
	private boolean getService = false;
	/**
	 * The network provider is only a starting value; locationServiceInitial replaces it with the
	 * best enabled provider.
	 */
	private String bestProvider = LocationManager.NETWORK_PROVIDER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get Now data
		AccountEvent mAccountEvent = new AccountEvent(MainActivity.this,
				Utility.getAID());

		// The content view is set only when this reply is handled, so the screen has no layout of
		// its own until then.
		mAccountEvent.setHandler(mHandler);
		// add event to connection service
		ConnectionService.getInstance().addAction(mAccountEvent);
		// check location providers
		LocationManager status = (LocationManager) (this
				.getSystemService(Context.LOCATION_SERVICE));
		// Location setup runs only when GPS or network location is enabled. Otherwise the settings
		// screen opens and setup is tried again on resume.
		if (status
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
				|| status
						.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
			// if geo service is working , create location service
			getService = true;
			locationServiceInitial();
		} else {
			Toast.makeText(this, "請開啟定位服務", Toast.LENGTH_LONG).show();
			Intent i = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// Opens the system location settings; when the user comes back, onResume checks the
			// providers again and sets up location if one is now on.
			startActivity(i);
		}
	}

	/**
	 * Unlike the handler in LogoActivity, this one does not check msg.what, so any reply tagged
	 * AccountEvent is parsed. The final catch of Exception also covers a missing <get_account>
	 * element or a non-numeric laid, and the content view is then left unset.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(AccountEvent.class.getName())) {

				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder;
				try {
					builder = factory.newDocumentBuilder();
					Document doc = builder
							.parse(new InputSource(new ByteArrayInputStream(
									((String) msg.obj).getBytes("utf-8"))));
					Element root = doc.getDocumentElement();

					NodeList nodes = root.getElementsByTagName("get_account");
					Element newsElement = (Element) nodes.item(0);
					AccountObject mAccount = new AccountObject();
					mAccount.setAccountData(newsElement.getChildNodes());
					Utility.setAPPLayoutData(mAccount);

					// laid selects the layout: values 1 to 9 each build their own TypeNMainView,
					// and any other number falls back to Type1MainView. For example, "4" builds
					// Type4MainView. Each view gets the AID and the account's pid.
					switch (Integer.parseInt(mAccount.laid)) {
					case 1:
						Type1MainView type1View = new Type1MainView(
								MainActivity.this, Utility.getAID(), mAccount.pid);
						MainActivity.this.setContentView(type1View);
						break;
					case 2:
						Type2MainView type2View = new Type2MainView(
								MainActivity.this, Utility.getAID(), mAccount.pid);
						MainActivity.this.setContentView(type2View);
						break;
						
					case 3:
						Type3MainView type3View = new Type3MainView(
								MainActivity.this, Utility.getAID(), mAccount.pid);
						MainActivity.this.setContentView(type3View);
						break;
					case 4:
						Type4MainView type4View = new Type4MainView(
								MainActivity.this, Utility.getAID(), mAccount.pid);
						MainActivity.this.setContentView(type4View);
						break;
					case 5:
						Type5MainView type5View = new Type5MainView(
								MainActivity.this, Utility.getAID(), mAccount.pid);
						MainActivity.this.setContentView(type5View);
						break;
					case 6:
						Type6MainView type6View = new Type6MainView(
								MainActivity.this, Utility.getAID(), mAccount.pid);
						MainActivity.this.setContentView(type6View);
						break;
					case 7:
						Type7MainView type7View = new Type7MainView(
								MainActivity.this, Utility.getAID(), mAccount.pid);
						MainActivity.this.setContentView(type7View);
						break;
					case 8:
						Type8MainView type8View = new Type8MainView(
								MainActivity.this, Utility.getAID(), mAccount.pid);
						MainActivity.this.setContentView(type8View);
						break;
					case 9:
						Type9MainView type9View = new Type9MainView(
								MainActivity.this, Utility.getAID(), mAccount.pid);
						MainActivity.this.setContentView(type9View);
						break;
					default:
						Type1MainView mDefaultView = new Type1MainView(
								MainActivity.this, Utility.getAID(), mAccount.pid);
						MainActivity.this.setContentView(mDefaultView);
						break;
					}

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	};

	/*
	 * initial location service
	 */
	private void locationServiceInitial() {
		mLocationMgr = (LocationManager) getSystemService(LOCATION_SERVICE); // 取得系統定位服務
		Criteria criteria = new Criteria(); // 資訊提供者選擇標準
		// An empty Criteria accepts any provider; true limits the choice to providers that are
		// enabled.
		bestProvider = mLocationMgr.getBestProvider(criteria, true); // 選擇最佳的可用提供者
		// The last known fix, if there is one, is stored at once, so Utility holds a location
		// before the first update arrives.
		Location location = mLocationMgr.getLastKnownLocation(bestProvider);
		getLocation(location);
	}

	private void getLocation(Location location) { // 儲存定位資訊
		// A null location means no fix is available, and the previously stored location stays in
		// Utility.
		if (location != null) {
			Utility.setLocation(location);
		}
	}

	@Override
	protected void onResume() {
		// register service error message
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
		// Handles a return from the settings screen opened in onCreate: setup runs here at most
		// once, the first time a provider is found enabled.
		if (!getService) {
			LocationManager status = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (status.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| status.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				getService = true;
				locationServiceInitial();
			}
		}
		if (getService) {
			// A minimum time and distance of 0 ask for every update the provider sends; onPause
			// removes the listener again.
			mLocationMgr.requestLocationUpdates(bestProvider, 0, 0, this);
		}
	}

	// 當地點改變時
	@Override
	public void onLocationChanged(Location location) {
		getLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (getService) { 
			mLocationMgr.removeUpdates(this); // 離開程式時停止更新服務
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back does not finish directly: only the positive button finishes the activity, and the
		// negative button just closes the dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog
				.setTitle(getResources().getString(R.string.dialog_title))
				.setMessage(
						this.getResources().getString(R.string.dialog_exit))
				.setPositiveButton(
						getResources().getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MainActivity.this.finish();

							}
						})
				.setNegativeButton(
						getResources().getString(R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();

	};
	

}
