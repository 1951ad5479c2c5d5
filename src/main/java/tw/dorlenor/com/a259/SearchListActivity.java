/*
 * Shows search results for the intent's "search" text within the module given by aid, moid and
 * apid, with the whole screen built by Type1SearchListView; onResume directs ConnectionService
 * error messages to this activity.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.os.Bundle;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.view.Type1SearchListView;

public class SearchListActivity extends Activity {

	private Type1SearchListView mSearchListView;
	
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String search = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		search = getIntent().getStringExtra("search");
		
		mSearchListView = new Type1SearchListView(this,aid,moid,apid,search);
		setContentView(mSearchListView);
	}

	
	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}	
}
