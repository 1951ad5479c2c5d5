/*
 * Removes one cart line from the PayPal shop with the del_paypal_order action. Only aid and oc_id
 * go with it. post sends them with httpPost and tells the handler 10001 for any reply other than
 * the exact "Error", then runs mSubEvent. For "Error" it sends 10004 and does not run mSubEvent.
 * The handler tells this reply from others by the class name under "class".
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
 * Deletes one line (oc_id) of the PayPal shop's cart.
 */
public class DelPaypalOrderEvent extends ConnectionEvent{
	private Context mContext;	
	private List<NameValuePair> nameValuePairs;
	/**
	 * The server action. It changes per shop, while the request's shape stays the same.
	 */
	private String API_TYPE = "del_paypal_order";
	
	public DelPaypalOrderEvent(Context activity, String aid, String oc_id){
		mContext = activity;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("oc_id", oc_id));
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
				bundler.putString("class",DelPaypalOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// Runs after the success message is sent. A handler can therefore see this reply
			// before the chained request starts.
			if(mSubEvent != null){
				mSubEvent.post();
			}
		}else{
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",DelPaypalOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
