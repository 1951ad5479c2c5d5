/*
 * Shows an article screen whose view takes one of three forms, depending on which extras arrived.
 * The forms are aid, moid and apid alone; those plus cid; or those plus cid, clt_id and cl_id. The
 * activity then sets the title, registers with the connection service on resume, and tracks the
 * screen in Google Analytics as Module_1 between onStart and onStop.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.view.Type1ArticleView;

public class ArticleActivity extends Activity {
	private Type1ArticleView mArticleView;
	private String aid = "", moid = "", apid = "", cid = "", clt_id = "", cl_id = "", title = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		clt_id = getIntent().getStringExtra("clt_id");
		cl_id = getIntent().getStringExtra("cl_id");
		title = getIntent().getStringExtra("title");
		// No cid selects the three-argument view. A cid without clt_id selects the four-argument
		// view. Both present select the seven-argument view, where cl_id may still be null.
		if(cid != null)
		{
			if(clt_id == null)
			{
				mArticleView = new Type1ArticleView(this, aid, moid, apid, cid);
			}
			else 
			{
				mArticleView = new Type1ArticleView(this, aid, moid, apid, cid, clt_id, cl_id);
			}
		}
		else
			mArticleView = new Type1ArticleView(this, aid, moid, apid);
		mArticleView.setTitle(title);
		setContentView(mArticleView);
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
		// Uses full sampling and a one-second dispatch period, the same as the other tracked
		// screens.
		easyTracker.setSampleRate(100.0);   
		GAServiceManager.getInstance().setDispatchPeriod(1);
		easyTracker.trackView("Module_1");
	  }


	  @Override
	  protected void onStop() {
	    EasyTracker.getInstance().activityStop(this);
	    super.onStop();
	  }
}
