/*
 * Completes a cart order with the "add_content_shopcar3_order_over" order. It sends the buyer
 * details, total and cpmc_id without URL-encoding, unlike the Paypal order-over event. Empty
 * email, address or memo values are replaced with the text "null" before they are added. post()
 * reports what 10001 followed by the sub-event, or what 10004 when the reply equals "Error".
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BranchAddOrderOverEvent extends ConnectionEvent {

	private Context mContext;
	private String API_TYPE = "add_content_shopcar3_order_over";
	private List<NameValuePair> nameValuePairs;

	public BranchAddOrderOverEvent(Context context, String aid,
			String wmid, String fb_id, String cid,
			String name, String tel, String email,
			String address, String memo, String sg_total, String cpmc_id) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("name", name));
		nameValuePairs.add(new BasicNameValuePair("tel", tel));
		nameValuePairs.add(new BasicNameValuePair("cpmc_id", cpmc_id));
		nameValuePairs.add(new BasicNameValuePair("sg_total", sg_total));
		// email, address and memo must be non-null because equals is called on them. An empty
		// value is sent as the four-letter string "null", while a value such as "x@y" is sent
		// unchanged. name and tel are not substituted.
		if (email.equals("")) {email = "null";}
		nameValuePairs.add(new BasicNameValuePair("email", email));
		if (address.equals("")) {address = "null";}
		nameValuePairs.add(new BasicNameValuePair("address", address));
		if (memo.equals("")) {memo = "null";}
		nameValuePairs.add(new BasicNameValuePair("memo", memo));
		// fb_id is optional and goes last. An empty fb_id is still sent, because only null skips
		// it.
		if (fb_id != null) nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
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
				bundler.putString("class",
						BranchAddOrderOverEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// The chain continues only after a non-"Error" reply, once the reply message has been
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
				bundler.putString("class",
						BranchAddOrderOverEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
