/*
 * Sends an add_topic_list_content request with aid, wmid, apid, moid, cid, answer and re_ct_id.
 * When no re_ct_id is given it is sent as "0", so the key is always present. post() sends the list
 * through httpPost and reports to mHandler with 10001 and the response, or 10004 when the response
 * is "Error". A sub-event runs after a success.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddMessageEvent extends ConnectionEvent {

	/**
	 * AddNewTopicEvent uses this same order value. The two differ only in that this event also
	 * sends re_ct_id.
	 */
	private String API_TYPE = "add_topic_list_content";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public AddMessageEvent(Context context, String aid, String wmid,
			String apid, String moid, String cid, String answer,
			String re_ct_id) {

		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("answer", answer));
		// A null re_ct_id becomes "0". Any non-null value, even "", is sent unchanged.
		if (re_ct_id == null) {
			nameValuePairs.add(new BasicNameValuePair("re_ct_id", "0"));
		} else {
			nameValuePairs.add(new BasicNameValuePair("re_ct_id", re_ct_id));
		}
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);

		if (!(resp.compareTo("Error") == 0)) {
			/* Handler */
			if (mHandler != null) {

				// The success message is bound to mHandler and carries the raw response.
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;

				Bundle bundler = new Bundle();
				bundler.putString("class", AddMessageEvent.class.getName());
				msg.setData(bundler);

				mHandler.sendMessage(msg);
			}
			/* Sub event */
			if (mSubEvent != null) {
				// The chained event runs only after a response other than "Error".
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				// The failure path reports 10004 with obj set to "Error".
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;

				Bundle bundler = new Bundle();
				bundler.putString("class", AddMessageEvent.class.getName());
				msg.setData(bundler);

				mHandler.sendMessage(msg);
			}
		}
	}

}
