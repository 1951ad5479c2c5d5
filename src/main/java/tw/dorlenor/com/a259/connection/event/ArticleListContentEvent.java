/*
 * Requests a list with the "get_module_content" order, using aid, moid, apid and a required cid.
 * Unlike the album and article events, cid is always sent. post() reports the reply as what 10001,
 * followed by the sub-event, or as what 10004 when the reply equals "Error". The message Bundle's
 * "class" entry names this class.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ArticleListContentEvent extends ConnectionEvent {

	private Context mContext;
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;

	public ArticleListContentEvent(Context context, String aid, String moid, String apid,String cid) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// cid is added even when null. The request list is fixed once the constructor returns.
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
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
				bundler.putString("class", ArticleListContentEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// On success the sub-event is chained after the message is queued; an "Error" reply
			// ends the chain here.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", ArticleListContentEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
