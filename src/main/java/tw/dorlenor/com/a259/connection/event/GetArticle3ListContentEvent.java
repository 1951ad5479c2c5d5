/*
 * Asks get_module_content for forum content. The same request returns a type's topic list when
 * given clt_id and one topic with its comments when given cl_id. The constructor always sends aid,
 * moid, apid and cid. post sends the pairs with httpPost and tells the handler 10001 or 10004,
 * with the reply and this class's name under "class". After a success, mSubEvent runs, so requests
 * can be chained one after another.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches a forum type's topics (clt_id), or one topic and its comments (cl_id). A null id leaves
 * its key out of the request.
 */
public class GetArticle3ListContentEvent extends ConnectionEvent {

	private Context mContext;
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;

	public GetArticle3ListContentEvent(Context context, String aid, String moid, String apid, String cid, String clt_id, String cl_id) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// Added even when null, unlike clt_id and cl_id below.
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		// Passing both ids sends both keys; the server decides which one wins.
		if (clt_id != null)
			nameValuePairs.add(new BasicNameValuePair("clt_id", clt_id));
		if (cl_id != null)
			nameValuePairs.add(new BasicNameValuePair("cl_id", cl_id));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		// Only the exact reply "Error" is a failure.
		if (resp.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetArticle3ListContentEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// Only after success and after the handler message is queued, so a chained request
			// never runs after a failed one.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetArticle3ListContentEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
