/*
 * Hosts a Type1MapListView built from the intent extras aid, moid and apid, with title as its
 * heading, and reports the screen to Google Analytics. onStart points EasyTracker at this
 * activity, starts tracking and sends a view hit named Module_7; onStop stops tracking.
 */
package tw.dorlenor.com.a259;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.view.Type1MapListView;

public class MapListActivity extends FragmentActivity {

	private Type1MapListView mMapListView;

	/**
	 * These empty defaults are overwritten in onCreate; getStringExtra returns null for any
	 * missing extra.
	 */
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// fetch data from intent extras
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		title = getIntent().getStringExtra("title");
		mMapListView = new Type1MapListView(this, aid, moid, apid);
		mMapListView.setTitle(title);

		setContentView(mMapListView);

	}

	@Override
	protected void onResume() {
		// register service error message
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);

		Tracker easyTracker = EasyTracker.getTracker();
		// A sample rate of 100.0 keeps every hit, and a dispatch period of 1 sends queued hits
		// every second.
		easyTracker.setSampleRate(100.0);

		GAServiceManager.getInstance().setDispatchPeriod(1);

		easyTracker.trackView("Module_7");
	}

	@Override
	public void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

}
