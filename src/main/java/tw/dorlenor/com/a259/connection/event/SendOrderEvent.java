/*
 * Posts the add_shopcar_order_over order with the cart ids, the buyer's contact fields and
 * sg_total, then reports the reply to the handler. The reply is 10001, or 10004 when it is exactly
 * "Error". Only name, address and memo pass through encode(); tel, email and sg_total are sent as
 * given. A chained sub-event runs only after a non-error reply.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the online shop's order: the cart with the buyer's details and the total with shipping.
 * The buyer's texts go out URL-encoded.
 */
public class SendOrderEvent extends ConnectionEvent{
	private Context mContext;	
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "add_shopcar_order_over";
	
	public SendOrderEvent(Context activity, String aid, String wmid, String fb_id, String cid, String name, String tel, String email, String address, String memo, String sg_total){
		mContext = activity;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		// A null fb_id omits the pair, the same rule GetOrderEvent uses.
		if (fb_id != null)
			nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		// For example, "A B" becomes "A+B" under URLEncoder with UTF-8, and a null name becomes
		// "".
		nameValuePairs.add(new BasicNameValuePair("name", encode(name)));
		nameValuePairs.add(new BasicNameValuePair("tel", tel));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("address", encode(address)));
		nameValuePairs.add(new BasicNameValuePair("memo", encode(memo)));
		nameValuePairs.add(new BasicNameValuePair("sg_total", sg_total));
	}

	/** Free text goes out URL-encoded; a null is sent as "". */
	private static String encode(String text) {
		try {
			return text == null ? "" : URLEncoder.encode(text, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// This falls back to the unencoded text; UTF-8 is a required charset on the Java
			// platform, so this branch is not expected to run.
			return text;
		}
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		if(resp.compareTo("Error") != 0){
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",SendOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// The sub-event follows only a successful send.
			if(mSubEvent != null){
				mSubEvent.post();
			}
		}else{
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",SendOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
