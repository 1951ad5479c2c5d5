/*
 * Builds the form fields for an "add_paypal_order" request once, in the constructor, and sends
 * them when post() is called. post() passes them to the inherited httpPost and reports the
 * returned string to the inherited mHandler. A reply equal to "Error" produces a message with what
 * 10004. Any other reply produces what 10001 and then posts the chained mSubEvent, so a chain of
 * events stops at the first "Error". Both messages carry the raw reply as obj and this class's
 * name under "class".
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddPaypalOrderEvent extends ConnectionEvent {

	private Context mContext;
	private String API_TYPE = "add_paypal_order";
	private List<NameValuePair> nameValuePairs;

	public AddPaypalOrderEvent(Context context, String aid, String wmid, String fb_id,
			String apid, String moid, String cid, String cst_id, String sg_id, String count) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		// fb_id is the only optional field and is left out of the request when null. Every other
		// argument is added as given, without checks.
		if (fb_id != null)
			nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cst_id", cst_id));
		nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
		nameValuePairs.add(new BasicNameValuePair("count", count));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		if (resp.compareTo("Error") != 0) {
			// sendMessage only queues the message, so the handler can run after mSubEvent.post()
			// has already started. A null handler skips reporting, but the sub-event still runs.
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddPaypalOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddPaypalOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
