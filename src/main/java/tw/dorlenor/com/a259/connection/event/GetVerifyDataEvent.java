/*
 * Requests account data for an app id and passes the reply to mHandler. post() turns on the base
 * class's verify flag and sends the order and aid fields. It then reports 10001 and runs
 * mSubEvent, or reports 10004 on "Error".
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetVerifyDataEvent extends ConnectionEvent{
	private Context mContext;	
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_account";
	
	public GetVerifyDataEvent(Context activity, String aid){
		mContext = activity;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
	}

	@Override
	public void post() {
		// The flag is set before httpPost runs, so it is already on for this request. This class
		// never clears it.
		setVerify(true);
		String resp = httpPost(nameValuePairs, mContext);
		if(resp.compareTo("Error") != 0){
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",GetVerifyDataEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// The follow-up event runs only after the account reply has been sent to the handler.
			if(mSubEvent != null){
				mSubEvent.post();
			}
		}else{
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",GetVerifyDataEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
