/*
 * Sends an "add_survey_list_content" request whose fields are a fixed aid, cid and wmid plus any
 * extra pairs the caller adds. Extras must be added through addNameValuePair before post(),
 * because post() sends the list exactly as it is at that moment. The reply is reported as what
 * 10001, after which the sub-event runs, or as what 10004 when the reply equals "Error".
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddQuestionnaireEvent extends ConnectionEvent {

	private Context mContext;
	private String API_TYPE = "add_survey_list_content";
	private List<NameValuePair> nameValuePairs;

	public AddQuestionnaireEvent(Context context, String aid, String cid, String wmid) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		
	}
	
	/**
	 * Appends a field after the fixed ones. Names are not checked for duplicates, so adding "cid"
	 * again sends two cid entries.
	 */
	public void addNameValuePair(String name, String value){
		nameValuePairs.add(new BasicNameValuePair(name, value));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		if (resp.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddQuestionnaireEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// The sub-event runs only on a non-"Error" reply, after the result message has been
			// queued.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddQuestionnaireEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
