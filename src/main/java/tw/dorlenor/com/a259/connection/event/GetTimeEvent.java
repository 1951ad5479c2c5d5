/*
 * Asks the server for its time for the current app id and passes the reply to mHandler. post()
 * waits for httpPost to return. It then either sends 10001 with the text and runs mSubEvent, or
 * sends 10004 when the reply is "Error".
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

public class GetTimeEvent extends ConnectionEvent{
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_time";
	
	public GetTimeEvent(Context activity){
		mContext = activity;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// Utility.getAID() is read here rather than in post(), so the id is fixed when the event
		// is built.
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
				bundler.putString("class",GetTimeEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			if(mSubEvent != null){
				mSubEvent.post();
			}
		}else{
			// The error message still carries the reply, which on this path is always the text
			// "Error".
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",GetTimeEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
