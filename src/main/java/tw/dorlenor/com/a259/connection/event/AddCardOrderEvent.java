/*
 * Sends an add_shopcar2_order request with aid, wmid, an optional fb_id, apid, moid, cid, cst_id,
 * sg_id and count. The parameter list is fixed when the event is constructed. post() sends it
 * through httpPost, then tells mHandler the outcome: 10001 with the response text for anything but
 * "Error", and 10004 for "Error". A sub-event runs after a success only.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddCardOrderEvent extends ConnectionEvent {

	private String API_TYPE = "add_shopcar2_order";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public AddCardOrderEvent(Context context, String aid, String wmid,
			String fb_id, String apid, String moid, String cid, String cst_id,
			String sg_id, String count) {

		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		// fb_id is the only optional field, and it is tested for null rather than for empty. An
		// empty string is still sent as fb_id="".
		if (fb_id != null) {
			nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
		}
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cst_id", cst_id));
		nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
		// count goes out as a string, and no numeric check is done here.
		nameValuePairs.add(new BasicNameValuePair("count", count));
	}

	@Override
	public void post() {

		String resp = httpPost(nameValuePairs, mContext);

		if (!(resp.compareTo("Error") == 0)) {
			/* Handler */
			if (mHandler != null) {

				// The success message carries the raw response so the receiver can parse it.
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;

				Bundle bundler = new Bundle();
				bundler.putString("class", AddCardOrderEvent.class.getName());
				msg.setData(bundler);

				mHandler.sendMessage(msg);
			}
			/* Sub event */
			if (mSubEvent != null) {
				// A chained event runs only when the server did not answer "Error".
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				// The failure message uses the same "class" tag as the success path, so the
				// receiver can match it to this request.
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;

				Bundle bundler = new Bundle();
				bundler.putString("class", AddCardOrderEvent.class.getName());
				msg.setData(bundler);

				mHandler.sendMessage(msg);
			}
		}
	}
}
