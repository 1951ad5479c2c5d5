/*
 * Shows the comment list for an article and chooses one of two list views by Utility.isTaiwan().
 * The chosen view is built and set as content before the parent activity's onCreate runs. When the
 * parent calls updateView, the Taiwan list view is refreshed, a log line is written, and then the
 * parent's own update runs. On resume the activity registers with the connection service for error
 * messages.
 */
package tw.dorlenor.com.a259;

import android.os.Bundle;
import android.widget.LinearLayout;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;
import tw.dorlenor.com.a259.view.Type1Article3CommentListView;
import tw.dorlenor.com.a259.view.Type1Article3SinaCommentListView;

public class Article3TopicCommentActivity extends AppMakerFacebookActivity{
	Type1Article3CommentListView mReplyView;
	Type1Article3SinaCommentListView mSinaReplyView;
	LinearLayout mLayout;
	private String aid = "", moid = "", apid = "", cid = "", cl_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cl_id = getIntent().getStringExtra("cl_id");
		if(Utility.isTaiwan()){
			mReplyView = new Type1Article3CommentListView(this, aid, moid, apid, cid, cl_id);
			setContentView(mReplyView);
		}
		else{
			mSinaReplyView = new Type1Article3SinaCommentListView(this, aid, moid, apid, cid, cl_id);
			setContentView(mSinaReplyView);
		}
		// The superclass onCreate runs only after a content view is set, which is the reverse of
		// the order used by the other activities here.
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void updateView(){
		// mReplyView is built only in the Taiwan branch, so only that case refreshes it.
		if(Utility.isTaiwan())
			mReplyView.updateView();
		YoliBLog.e("FACEBOOK UPDATE VIEW");
		super.updateView();
	}
	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

}
