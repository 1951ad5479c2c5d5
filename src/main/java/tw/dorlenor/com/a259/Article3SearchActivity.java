/*
 * Hosts a search result list. The aid, moid, apid, cid, clt_id and search extras go straight into
 * a list view that does the loading and display. On resume the activity registers itself with the
 * shared connection service as the context for error messages.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.os.Bundle;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.view.Type1Article3SearchListView;

public class Article3SearchActivity extends Activity {
	private Type1Article3SearchListView mTopicListView;
	/**
	 * onCreate overwrites these empty defaults, and getStringExtra yields null for any extra the
	 * intent lacks.
	 */
	private String aid = "", moid = "", apid = "", cid = "", clt_id = "", search = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		clt_id = getIntent().getStringExtra("clt_id");
		search = getIntent().getStringExtra("search");
		mTopicListView = new Type1Article3SearchListView(this, aid, moid, apid, cid, clt_id, search);
		setContentView(mTopicListView);
	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
}
