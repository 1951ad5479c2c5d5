/*
 * Posts the get_paypal_freight order with just aid and cid and forwards the reply to the handler
 * without parsing it. An exact "Error" reply is what 10004. Any other reply is 10001 and also
 * starts a chained sub-event.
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
 * Fetches the PayPal shop's freight rule: is_free, fixed_freight and total_amount.
 */
public class GetPaypalFreightEvent extends ConnectionEvent{
	private Context mContext;	
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_paypal_freight";
	
	/**
	 * No wmid or fb_id is sent, so the result depends only on aid and cid, not on who is buying.
	 */
	public GetPaypalFreightEvent(Context activity, String aid, String cid){
		mContext = activity;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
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
				bundler.putString("class",GetPaypalFreightEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// Chaining lets a caller run a follow-up request, for example the PayPal cart, in
			// sequence from this one post() call.
			if(mSubEvent != null){
				mSubEvent.post();
			}
		}else{
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",GetPaypalFreightEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
