/*
 * Requests the system language for the app id returned by Utility.getAID() and reports the reply
 * to mHandler. The constructor fixes the two form fields, and post() sends them. On success it
 * sends 10001 with the reply and then runs mSubEvent if set. When the reply is "Error" it sends
 * 10004.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.dorlenor.com.a259.tool.Utility;

public class GetSystemLanguageEvent extends ConnectionEvent{
	private Context mContext;
	private List<NameValuePair> nameValuePairs;	
	private String API_TYPE = "get_sys_lang";
	
	public GetSystemLanguageEvent(Context activity){
		mContext = activity;
		mContext = activity;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// The app id is read once, here, so a change to it after construction is not seen by
		// post().
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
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
				bundler.putString("class",GetSystemLanguageEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// The next event runs only after a good reply and on the same thread, so a chain stops
			// at the first "Error".
			if(mSubEvent != null){
				mSubEvent.post();
			}
		}else{
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",GetSystemLanguageEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
