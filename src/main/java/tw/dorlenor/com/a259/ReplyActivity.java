/*
 * Shows the reply list for an item named by the intent's aid, moid, apid and cid, choosing one of
 * two list views by Utility.isTaiwan(). Only the Taiwan view gets its own updateView call; the
 * other view relies on the parent's updateView alone.
 */
package tw.dorlenor.com.a259;

import android.os.Bundle;
import android.widget.LinearLayout;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;
import tw.dorlenor.com.a259.view.Type1ReplyListView;
import tw.dorlenor.com.a259.view.Type1SinaReplyListView;

public class ReplyActivity extends AppMakerFacebookActivity{
	
	LinearLayout mLayout;
	
	Type1ReplyListView mReplyView ;
	Type1SinaReplyListView mSinaReplyView ;
	
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		
		if (Utility.isTaiwan()){  
			mReplyView = new Type1ReplyListView(this, aid , moid , apid , cid);
			setContentView(mReplyView);			
		}
		else{
			mSinaReplyView = new Type1SinaReplyListView(this, aid , moid , apid , cid);
			setContentView(mSinaReplyView);			
		}
		
		// super.onCreate runs after setContentView, so the content view is already set when the
		// parent's setup runs.
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}	
	
	
	@Override
	protected void updateView() {
		// mReplyView exists only in Taiwan, so the same region check guards this call.
		if (Utility.isTaiwan()){  
			mReplyView.updateView();
		}	
		YoliBLog.e("FACEBOOK UPDATE VIEW");
		super.updateView();
	}
	
}
