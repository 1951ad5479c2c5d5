/*
 * Sends an "add_paypal_order_over" request with the buyer's name, phone, email, address, memo and
 * total. The constructor URL-encodes name, address and memo in UTF-8 before adding them to the
 * request. post() reports the reply in the same way as the other events: "Error" gives what 10004,
 * and anything else gives what 10001 followed by the sub-event's post. The encoded values are kept
 * both in package-visible fields and in the request list.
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

public class AddPaypalOrderOverEvent extends ConnectionEvent {

	private Context mContext;
	private String API_TYPE = "add_paypal_order_over";
	private List<NameValuePair> nameValuePairs;
	/**
	 * These empty defaults are sent for any of name, address or memo that was not encoded before
	 * an UnsupportedEncodingException was thrown.
	 */
	String strName = "";
	String strAddress = "";
	String strMemo = "";

	public AddPaypalOrderOverEvent(Context context, String aid,
			String wmid, String cid, String fb_id,
			String name, String tel, String email,
			String address, String memo, String sg_total) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		// fb_id is added only when non-null. Unlike the Branch order-over event, it is placed
		// before cid.
		if (fb_id != null)
			nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));

		nameValuePairs.add(new BasicNameValuePair("cid", cid));

		// URLEncoder turns spaces into '+' and non-ASCII characters into %XX UTF-8 bytes, so "a b"
		// becomes "a+b". name, address and memo must be non-null because encode cannot take null.
		// tel and email are sent unencoded.
		try {
			strName = URLEncoder.encode(name, "utf-8");
			strAddress = URLEncoder.encode(address, "utf-8");
			strMemo = URLEncoder.encode(memo, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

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
		if (resp.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",
						AddPaypalOrderOverEvent.class.getName());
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
				bundler.putString("class",
						AddPaypalOrderOverEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
