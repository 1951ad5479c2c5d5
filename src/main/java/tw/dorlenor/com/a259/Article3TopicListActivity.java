/*
 * Shows the topic list for one category. The aid, moid, apid, cid and clt_id extras go to a list
 * view, and the title extra goes to its header. On resume the activity registers itself with the
 * shared connection service as the context for error messages.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.os.Bundle;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.view.Type1Article3TopicListView;

public class Article3TopicListActivity extends Activity {
	private Type1Article3TopicListView mTopicListView;
	private String aid = "", moid = "", apid = "", cid = "", clt_id = "", title = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		clt_id = getIntent().getStringExtra("clt_id");
		title = getIntent().getStringExtra("title");
		mTopicListView = new Type1Article3TopicListView(this, aid, moid, apid, cid, clt_id);
		// A missing title extra is passed on as null.
		mTopicListView.setTitle(title);
		setContentView(mTopicListView);
	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
}
