/*
 * Hosts the reply view for one message, named by the aid, moid, apid, cid and ct_id extras. It
 * shows Type1MessageReplyView when Utility.isTaiwan() is true and Type1SinaMessageReplyView
 * otherwise. Both views receive the same identifiers and title.
 */
package tw.dorlenor.com.a259;

import android.os.Bundle;
import android.view.View;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;
import tw.dorlenor.com.a259.view.Type1MessageReplyView;
import tw.dorlenor.com.a259.view.Type1SinaMessageReplyView;

public class MessageReplyActivity extends AppMakerFacebookActivity implements View.OnClickListener{
    private String aid;
    private String moid;
    private String apid;
    private String cid;
    private String ct_id;
    private String title;
    
	private Type1MessageReplyView mMsgListView;
	private Type1SinaMessageReplyView mSinaMsgListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	aid = getIntent().getStringExtra("aid");
    	moid = getIntent().getStringExtra("moid");
    	apid = getIntent().getStringExtra("apid");
    	cid = getIntent().getStringExtra("cid");
    	ct_id = getIntent().getStringExtra("ct_id");
    	
    	title = getIntent().getStringExtra("title");
        if(Utility.isTaiwan()){
        	// The view takes the ids in the order aid, moid, apid, cid, ct_id. Swapping any of
        	// them passes the wrong identifier without any error, since all of them are strings.
        	mMsgListView = new Type1MessageReplyView(this, aid, moid, apid, cid, ct_id);
        	mMsgListView.setTitle(title);
        	setContentView(mMsgListView);
        }else{
        	mSinaMsgListView = new Type1SinaMessageReplyView(this, aid, moid, apid, cid, ct_id);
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
     * Only the first kind of view is refreshed here. Unlike MessageListActivity, the log line runs
     * in both cases.
     */
    protected void updateView() {
        if(Utility.isTaiwan()){
    		mMsgListView.updateView();	
        }
	    YoliBLog.e("FACEBOOK UPDATE VIEW");    	
	    
    	super.updateView();
    }
}
