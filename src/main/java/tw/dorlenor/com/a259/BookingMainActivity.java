/*
 * Shows a booking screen for the item named by the intent extras. It uses the Taiwan booking view
 * or the Sina variant, depending on Utility.isTaiwan(). Facebook-driven updateView calls are
 * forwarded to the Taiwan view, and onStart/onStop report the screen to Google Analytics.
 */
package tw.dorlenor.com.a259;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;
import tw.dorlenor.com.a259.view.Type1BookingView;
import tw.dorlenor.com.a259.view.Type1SinaBookingView;

public class BookingMainActivity extends AppMakerFacebookActivity {

	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private String title = "";
	LinearLayout mLayout;
	Type1BookingView mBookingView;
	Type1SinaBookingView mSinaBookingView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getStringExtra returns null for a missing extra, so these fields can become null despite
		// their empty defaults.
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		title = getIntent().getStringExtra("title");
		if(Utility.isTaiwan()) {
			mBookingView = new Type1BookingView(this,aid,moid,apid,cid);
			mBookingView.setTitle(title);
			// The content view is set before super.onCreate runs.
			setContentView(mBookingView);
		} 
		else{
			mSinaBookingView = new Type1SinaBookingView(this,aid,moid,apid,cid);
			mSinaBookingView.setTitle(title);
			setContentView(mSinaBookingView);
		}
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void updateView() {
		// Only the Taiwan view is refreshed. Outside Taiwan mBookingView is never created, so this
		// check also keeps it from being dereferenced while null.
		if(Utility.isTaiwan()) {
			mBookingView.updateView();
		}
		YoliBLog.e("FACEBOOK UPDATE VIEW");
		super.updateView();
	}
	
	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(BookingMainActivity.this);
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
		Tracker tracker = EasyTracker.getTracker();
	    // Sample rate 100 tracks every session. A dispatch period of 1 sends queued hits every
	    // second, and the view is reported under "Module_16".
	    tracker.setSampleRate(100.0);
		GAServiceManager.getInstance().setDispatchPeriod(1);
		tracker.trackView("Module_16");
	}
	
	@Override
	public void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}
}
