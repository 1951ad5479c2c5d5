/*
 * Requests a page of replies for a content item and forwards the server's reply to mHandler. The
 * constructor builds the fields, leaving out start when it is null. post() sends them and then
 * reports 10001 and runs mSubEvent, or reports 10004 when the reply is "Error".
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReplyContentEvent extends ConnectionEvent{
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_reply_list";
	
	/**
	 * Note the parameter order: apid comes before moid here, unlike in the other events'
	 * constructors.
	 */
	public ReplyContentEvent(Context activity, String aid, String apid, String moid, String cid, String start){
		mContext = activity;
		nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		// With start null the field is left out, so the request carries five fields. With start
		// "20" it carries six.
		if(start != null){
			nameValuePairs.add(new BasicNameValuePair("start", start));
		}
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs,mContext);
		if(resp.compareTo("Error") != 0){
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",ReplyContentEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// Any follow-up event runs only after the reply list has been sent to the handler.
			if(mSubEvent != null){
				mSubEvent.post();
			}
		}else{
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",ReplyContentEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
