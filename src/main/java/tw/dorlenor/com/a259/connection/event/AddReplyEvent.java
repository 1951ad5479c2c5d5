/*
 * Sends a reply for the "add_reply_list_content" order, with the identifiers and the answer text
 * fixed at construction. post() sends the list once through httpPost. When the reply is not
 * "Error", the raw reply goes to the handler as what 10001 and the sub-event is then posted. When
 * it is "Error", what 10004 is sent and the chain ends.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddReplyEvent extends ConnectionEvent {

	private Context mContext;
	private String API_TYPE = "add_reply_list_content";
	private List<NameValuePair> nameValuePairs;

	public AddReplyEvent(Context context, String aid, String wmid, String apid,
			String moid, String cid, String answer) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		// answer is added raw, with no URL-encoding and no null check. The Paypal order-over
		// event, by contrast, encodes its free text.
		nameValuePairs.add(new BasicNameValuePair("answer", answer));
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
				bundler.putString("class", AddReplyEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// Chaining happens only here, so an "Error" reply leaves any later events unsent.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddReplyEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
