/*
 * Fetches one part of a store list from the server and passes the reply to mHandler. The
 * constructor builds the form fields once, and post() sends them. Any reply other than "Error"
 * reaches the handler as code 10001 with the reply text, and then mSubEvent runs if one is set. A
 * reply of "Error" reaches the handler as code 10004, and the chain stops there.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetStoreListEvent extends ConnectionEvent{
	private Context mContext;	
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_module_content";
	
	/**
	 * All eight fields are always sent in this order. The caller's ids and start go through
	 * unchanged, while order and storelist are fixed values.
	 */
	public GetStoreListEvent(Context activity, String aid, String moid, String apid, String cid, String cst_id, String start){
		mContext = activity;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cst_id", cst_id));
		nameValuePairs.add(new BasicNameValuePair("storelist", "1"));
		nameValuePairs.add(new BasicNameValuePair("start", start));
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
				// Every event here uses 10001 for success, so this class name under the key
				// "class" is what tells a shared handler which event replied.
				bundler.putString("class",GetStoreListEvent.class.getName());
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
				bundler.putString("class",GetStoreListEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
