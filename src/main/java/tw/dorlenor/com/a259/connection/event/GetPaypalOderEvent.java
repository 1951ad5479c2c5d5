/*
 * Requests the PayPal shop's cart with get_paypal_order and relays the raw reply to the handler.
 * Any reply except exactly "Error" gets what 10001; "Error" gets 10004. The request has the same
 * shape as GetOrderEvent's; only the order value and the class tag differ.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches the PayPal shop's cart of this device, or of the signed-in user (fb_id, left out when
 * null): its lines, sg_shipping and sg_total, or a message.
 */
public class GetPaypalOderEvent extends ConnectionEvent{
	private Context mContext;	
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_paypal_order";
	
	public GetPaypalOderEvent(Context activity, String aid, String wmid, String fb_id, String cid){
		mContext = activity;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		// fb_id is optional: null drops the pair, while an empty string is still sent as an empty
		// value.
		if (fb_id != null)
			nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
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
				bundler.putString("class",GetPaypalOderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// The sub-event runs on the same thread right after this message is queued, possibly
			// before the handler has processed it.
			if(mSubEvent != null){
				mSubEvent.post();
			}
		}else{
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",GetPaypalOderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
