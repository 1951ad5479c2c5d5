/*
 * Shows the hospital module: when Utility.isTaiwan() is true it uses a Type1HospitalView,
 * otherwise a Type1SinaHospitalView, each built from the aid, moid, apid, cid and title extras of
 * the intent. It extends AppMakerFacebookActivity, and its updateView override refreshes the
 * Taiwan view before the superclass's own update. onResume routes ConnectionService errors here,
 * and onStart and onStop track the screen as Module_19.
 */
package tw.dorlenor.com.a259;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;
import tw.dorlenor.com.a259.view.Type1HospitalView;
import tw.dorlenor.com.a259.view.Type1SinaHospitalView;

public class HospitalActivity extends AppMakerFacebookActivity{


	private String aid = "", moid = "", apid = "", cid = "", title = "";


	Type1HospitalView mHospitalView;
	Type1SinaHospitalView mSinaHospitalView;
	LinearLayout mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		aid = this.getIntent().getStringExtra("aid");
		moid = this.getIntent().getStringExtra("moid");
		apid = this.getIntent().getStringExtra("apid");
		cid = this.getIntent().getStringExtra("cid");
		title = this.getIntent().getStringExtra("title");
		if (Utility.isTaiwan()) {
			mHospitalView = new Type1HospitalView(this, aid, moid, apid, cid);
			mHospitalView.setTitle(title);
			setContentView(mHospitalView);
		} else {
			mSinaHospitalView = new Type1SinaHospitalView(this, aid, moid, apid,
					cid);
			mSinaHospitalView.setTitle(title);
			setContentView(mSinaHospitalView);
		}
		// The content view is set before the superclass's onCreate runs, so it is already in place
		// when AppMakerFacebookActivity.onCreate executes.
		super.onCreate(savedInstanceState);
	}

	protected void updateView() {
		// Only the Taiwan view is refreshed; on the other branch mHospitalView is never assigned
		// and stays null, so this check also keeps that call from failing.
		if (Utility.isTaiwan()) {
			mHospitalView.updateView();
		}
		YoliBLog.e("FACEBOOK UPDATE VIEW");
		super.updateView();
	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	   public void onStart() {
		    super.onStart();
		  EasyTracker.getInstance().setContext(this);
		  EasyTracker.getInstance().activityStart(this);
		    Tracker myTracker = EasyTracker.getTracker();
		    myTracker.setSampleRate(100.0);
		    GAServiceManager.getInstance().setDispatchPeriod(1);
		    myTracker.trackView("Module_19");
		}
		 public void onStop() {
			    EasyTracker.getInstance().activityStop(this);
			    super.onStop();
		 }

}
