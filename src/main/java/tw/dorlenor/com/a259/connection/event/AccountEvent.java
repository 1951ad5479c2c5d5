/*
 * Fetches account data by posting order=get_account together with the given aid. The constructor
 * builds the parameter list once. post() sends it through httpPost and reports the raw response to
 * mHandler with code 10001, or 10004 when the response is exactly "Error". Each message is tagged
 * with this class name, and a chained sub-event runs only after a success.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountEvent extends ConnectionEvent {

	private String API_TYPE = "get_account";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public AccountEvent(Context context, String aid) {
		
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid",aid));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs,mContext);

		// Only the exact string "Error" counts as failure. Any other response, including an empty
		// one, takes the success path.
		if (!(resp.compareTo("Error") == 0)) {
			/* Handler */
			if (mHandler != null) {
				
				Message msg = Message.obtain(mHandler); 
		 		msg.what = 10001; 
		 		msg.obj = resp;
	  
		 		Bundle bundler = new Bundle(); 
		 		// Every event type here reuses the codes 10001 and 10004, so this class name in
		 		// the bundle tells a shared handler which request answered.
		 		bundler.putString("class", AccountEvent.class.getName());
		 		msg.setData(bundler); 
		  
		 		mHandler.sendMessage(msg);
			}
			/* Sub event */
			if (mSubEvent != null) {
				// The sub-event runs on this same thread after the message is queued, so chained
				// requests run one after another.
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler); 
		 		msg.what = 10004; 
		 		msg.obj = resp;
	  
		 		Bundle bundler = new Bundle(); 
		 		bundler.putString("class", AccountEvent.class.getName());
		 		msg.setData(bundler); 
		  
		 		mHandler.sendMessage(msg);
			}
		}
	}
}
