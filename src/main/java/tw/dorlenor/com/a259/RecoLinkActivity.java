/*
 * Shows a list view built in code from the aid, moid, apid and title intent extras, and reports
 * the screen to Google Analytics while it is visible. onStart registers the activity with
 * EasyTracker and sends a view hit named "Module_11", and onStop ends the tracking. onResume
 * directs ConnectionService error messages to this activity.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.view.Type1RecoLinkListView;

public class RecoLinkActivity extends Activity {

	private Type1RecoLinkListView mType1RecoLinkListView;
	
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String title = "";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		title = getIntent().getStringExtra("title");		
		mType1RecoLinkListView = new Type1RecoLinkListView(this , aid , moid , apid);
		mType1RecoLinkListView.setTitle(title);
		setContentView(mType1RecoLinkListView);
	}

	
	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}	
	
	@Override
	public void onStart() {
	  super.onStart();
	  
	  // Start analytics tracking for this screen
	  EasyTracker.getInstance().setContext(this);
	  EasyTracker.getInstance().activityStart(this);
	  Tracker tracker = EasyTracker.getTracker();
		// A sample rate of 100 keeps every hit, and a dispatch period of 1 sends queued hits about
		// once a second.
		tracker.setSampleRate(100.0);
		GAServiceManager.getInstance().setDispatchPeriod(1);    
		tracker.trackView("Module_11");  
	}
	@Override
	public void onStop() {
	  // Stop the analytics tracking
	  EasyTracker.getInstance().activityStop(this);
	  super.onStop();
	}
	
	
}
