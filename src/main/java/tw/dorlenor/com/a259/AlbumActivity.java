/*
 * Shows an album screen built entirely by a custom view, which receives the aid, moid, apid and
 * title extras from the launching intent. On resume it hands itself to the shared connection
 * service as the context for error messages. Between onStart and onStop it reports the screen to
 * Google Analytics under the name Module_4.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.view.Type1AlbumView;

public class AlbumActivity extends Activity {
	private Type1AlbumView mAlbumView;
	private String aid, moid, apid, title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		title = getIntent().getStringExtra("title");
		
		// Any extra missing from the intent arrives as null and is passed to the view unchanged.
		mAlbumView = new Type1AlbumView(this, aid, moid, apid);
		mAlbumView.setTitle(title);
		setContentView(mAlbumView);
	}
	
	@Override
	protected void onResume() {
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
		easyTracker.trackView("Module_4");
	  }

	  @Override
	  public void onStop() {
	    // Pairs with activityStart in onStart, so tracking for this screen ends when it stops.
	    EasyTracker.getInstance().activityStop(this); 
	    super.onStop();
	  }
}
