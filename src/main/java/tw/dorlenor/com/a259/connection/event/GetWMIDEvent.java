/*
 * Requests wmid information for an app and a device id, and reports the reply to mHandler. The
 * constructor fixes four form fields. post() sends them and then emits 10001 and runs mSubEvent,
 * or emits 10004 when the reply is "Error".
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetWMIDEvent extends ConnectionEvent{
	private Context mContext;	
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_wmid_info";
	
	/**
	 * The value passed as fb_id is sent under the key mobile_imei. mobile_type is always
	 * "android", whatever the device.
	 */
	public GetWMIDEvent(Context activity, String aid,String fb_id){
		mContext = activity;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("mobile_type", "android"));
		nameValuePairs.add(new BasicNameValuePair("mobile_imei", fb_id));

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
				bundler.putString("class",GetWMIDEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// Chaining happens only on success, so a failed request never triggers mSubEvent.
			if(mSubEvent != null){
				mSubEvent.post();
			}
		}else{
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",GetWMIDEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
