/*
 * Shows an article list. The view is built from the aid, moid and apid extras and titled with the
 * title extra. On resume the activity becomes the connection service's error-message context, and
 * between onStart and onStop it is tracked in Google Analytics as Module_2.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.view.Type1ArticleListView;

public class ArticleListActivity extends Activity {
	private Type1ArticleListView mArticleListView;
	private String aid = "", moid = "", apid = "", title = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		title = getIntent().getStringExtra("title");
		// Extras absent from the intent reach the view as null, because getStringExtra replaces
		// the empty defaults.
		mArticleListView = new Type1ArticleListView(this, aid, moid, apid);
		mArticleListView.setTitle(title);
		setContentView(mArticleListView);
	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	
	@Override
	  protected void onStart() {
	    super.onStart();
	    EasyTracker.getInstance().setContext(this);
	    EasyTracker.getInstance().activityStart(this);
		Tracker easyTracker = EasyTracker.getTracker();
		// Every hit is kept, and queued hits are sent every second.
		easyTracker.setSampleRate(100.0);   
		GAServiceManager.getInstance().setDispatchPeriod(1);
		easyTracker.trackView("Module_2");
	  }


	  @Override
	  protected void onStop() {
	    // Closes the tracking opened in onStart.
	    EasyTracker.getInstance().activityStop(this);
	    super.onStop();
	  }
}
