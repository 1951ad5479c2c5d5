/*
 * Sends an add_shopcar2_order_over request with aid, wmid, an optional fb_id, cid, name, tel,
 * email, address, memo and sg_total. name, address and memo are URL-encoded as UTF-8 before they
 * enter the list, while tel, email and sg_total are sent as given. post() passes the list to
 * httpPost and reports to mHandler with 10001 and the response, or 10004 when the response is
 * "Error". It then runs any sub-event after a success.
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

public class AddCardOrderOverEvent extends ConnectionEvent {

	private String API_TYPE = "add_shopcar2_order_over";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	
	/**
	 * These start empty so that, if encoding throws, every field not yet encoded is sent as an
	 * empty string.
	 */
	String strName = "";
	String strAddress = "";
	String strMemo = "";

	public AddCardOrderOverEvent(Context context, String aid, String wmid,
			String cid, String fb_id, String name, String tel, String email,
			String address, String memo, String sg_total) {

		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		if (fb_id != null) {
			nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
		}
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		 
		// URLEncoder turns spaces into + and non-ASCII characters into %XX byte escapes, so "a b"
		// becomes "a+b".
		try {
			// Fields are encoded in the order name, address, memo. A failure partway through
			// leaves the later fields at "".
			strName = URLEncoder.encode(name, "utf-8"); 
			strAddress = URLEncoder.encode(address, "utf-8"); 
			strMemo = URLEncoder.encode(memo, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The encoded values are sent, not the original arguments.
		nameValuePairs.add(new BasicNameValuePair("name", strName));
		nameValuePairs.add(new BasicNameValuePair("tel", tel));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("address", strAddress));
		nameValuePairs.add(new BasicNameValuePair("memo", strMemo));
		nameValuePairs.add(new BasicNameValuePair("sg_total", sg_total));
	}

	@Override
	public void post() {

		String resp = httpPost(nameValuePairs, mContext);

		if (!(resp.compareTo("Error") == 0)) {
			/* Handler */
			if (mHandler != null) {

				// The success path hands the raw response to the handler under code 10001.
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;

				Bundle bundler = new Bundle();
				bundler.putString("class", AddCardOrderOverEvent.class.getName());
				msg.setData(bundler);

				mHandler.sendMessage(msg);
			}
			/* Sub event */
			if (mSubEvent != null) {
				// The sub-event runs only after a response other than "Error".
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				// The failure path sends code 10004, and obj holds the literal "Error".
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;

				Bundle bundler = new Bundle();
				bundler.putString("class", AddCardOrderOverEvent.class.getName());
				msg.setData(bundler);

				mHandler.sendMessage(msg);
			}
		}
	}

}
