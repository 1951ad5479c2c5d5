/*
 * Hosts a message list for the module named by the aid, moid and apid extras. It shows
 * Type1MessageListView when Utility.isTaiwan() is true and Type1SinaMessageListView otherwise.
 * Visits are reported to Google Analytics as Module_8, and updateView refreshes only the first
 * kind of list before passing on to the parent.
 */
package tw.dorlenor.com.a259;

import android.os.Bundle;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;
import tw.dorlenor.com.a259.view.Type1MessageListView;
import tw.dorlenor.com.a259.view.Type1SinaMessageListView;

public class MessageListActivity extends AppMakerFacebookActivity implements View.OnClickListener{

    private String aid;
    private String moid;
    private String apid;
    
    private String title;
    
	private Type1MessageListView mMsgListView;
	private Type1SinaMessageListView mSinaMsgListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	aid = getIntent().getStringExtra("aid");
    	moid = getIntent().getStringExtra("moid");
    	apid = getIntent().getStringExtra("apid");
    	
    	title = getIntent().getStringExtra("title");
    	// mMsgListView is assigned only in this branch, which is why updateView repeats the same
    	// isTaiwan() test before touching it.
    	if (Utility.isTaiwan()){
    	mMsgListView = new Type1MessageListView(this, aid, moid, apid);
    	mMsgListView.setTitle(title);
    	setContentView(mMsgListView);}
    	else{
    		mSinaMsgListView = new Type1SinaMessageListView(this, aid, moid, apid);
        	mSinaMsgListView.setTitle(title);
        	setContentView(mSinaMsgListView);
    	}
    	super.onCreate(savedInstanceState);
    }

	@Override
	public void onClick(View v) {

	}
    @Override
    protected void onResume() {
    	ConnectionService.getInstance().setErrorMsg(this);
    	super.onResume();

		
    }

    /**
     * For the other list kind, only the parent's updateView runs.
     */
    protected void updateView() {	
    	if(Utility.isTaiwan()){
    		mMsgListView.updateView();
	    	YoliBLog.e("FACEBOOK UPDATE VIEW");
    	}
    	super.updateView();
    }
    @Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
		// 分析
		// 透過setSampleRate來設定要收集的數據%比
		// 例如：50.0為50%、100.0為100%
		Tracker trackerall = EasyTracker.getTracker();
		// A rate of 100.0 keeps every hit. The dispatch period of 1 sends queued hits every second
		// instead of batching them.
		trackerall.setSampleRate(100.0);
		// 即時轉傳數據分析
		GAServiceManager.getInstance().setDispatchPeriod(1);
		trackerall.trackView("Module_8");
	}
    @Override
	public void onStop() {
		// Pairs with activityStart in onStart, so the tracker sees when this screen stops being
		// visible.
		EasyTracker.getInstance().activityStop(this);

		super.onStop();

	}
}
