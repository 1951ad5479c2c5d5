/*
 * Builds a get_module_content request from aid, moid and apid, and post sends it and reports the
 * raw reply to mHandler: message 10001 for any reply other than "Error", 10004 for "Error", each
 * tagged with this class's name.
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
 * Fetches a Facebook page module's content (its fb_link). The request is GetUrlEvent's; the
 * bundle's "class" entry tells the shared handler which of them answered.
 */
public class GetFaceBookEvent extends ConnectionEvent{
	private Context mContext;	
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_module_content";
	
	/**
	 * All three ids are added even when null, after the order pair.
	 */
	public GetFaceBookEvent(Context activity, String aid, String moid, String apid){
		mContext = activity;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs,mContext);
		// Only a reply other than "Error" counts as success, and only then does mSubEvent run; it
		// runs on this same thread right after the message is queued, so a failure ends the chain.
		if(resp.compareTo("Error") != 0){
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",GetFaceBookEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			if(mSubEvent != null){
				mSubEvent.post();
			}
		}else{
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",GetFaceBookEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
