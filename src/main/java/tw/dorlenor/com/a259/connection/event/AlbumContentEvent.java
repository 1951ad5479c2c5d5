/*
 * Requests album data with the "get_module_content" order, using aid, moid and apid. The two
 * article events use the same order value, so only the "class" entry in the message Bundle tells
 * their replies apart in a shared handler. post() sends what 10001 with the reply and then runs
 * the sub-event, or sends what 10004 when the reply equals "Error".
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlbumContentEvent extends ConnectionEvent {

	private Context mContext;
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;

	public AlbumContentEvent(Context context, String aid, String moid, String apid) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		// No paging or search fields are sent, unlike the article content event with the same
		// order.
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		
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
				bundler.putString("class", AlbumContentEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// The next event in the chain is posted only after a non-"Error" reply.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AlbumContentEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
