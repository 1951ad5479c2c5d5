/*
 * Shows a Type1FormView built from the aid, moid, apid and title extras of the intent, used as the
 * whole screen. onResume points ConnectionService error messages at this activity. onStart and
 * onStop bracket EasyTracker analytics, which records a view named Module_12.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.view.Type1FormView;

public class FormActivity extends Activity {

	private Type1FormView mFormView;
	private String aid = "", moid = "", apid = "", title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getStringExtra returns null for a missing extra, so the "" defaults above are replaced
		// by null.
		aid = this.getIntent().getStringExtra("aid");
		moid = this.getIntent().getStringExtra("moid");
		apid = this.getIntent().getStringExtra("apid");
		title = this.getIntent().getStringExtra("title");
		mFormView = new Type1FormView(this, aid, moid, apid);
		mFormView.setTitle(title);
		this.setContentView(mFormView);
	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	public void onStart() {
	    super.onStart();
	  EasyTracker.getInstance().setContext(this);
	  EasyTracker.getInstance().activityStart(this);
	    Tracker myTracker = EasyTracker.getTracker();
	    // A sample rate of 100 percent sends every hit, and a dispatch period of 1 sends queued
	    // hits every second.
	    myTracker.setSampleRate(100.0);
	    GAServiceManager.getInstance().setDispatchPeriod(1);
	    myTracker.trackView("Module_12");
	}
	 public void onStop() {
		    EasyTracker.getInstance().activityStop(this);
		    super.onStop();
	 }

}
