/*
 * Sends the operation in API_TYPE with aid, moid, apid and start through the inherited httpPost
 * and reports the reply to the inherited handler. Any reply but exactly "Error" is sent as message
 * 10001, after which the chained sub-event is posted. An "Error" reply is sent as 10004.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShoppingPaypalTypeEvent extends ConnectionEvent {

	private String API_TYPE = "get_module_content";/* 取內容 */
	
	private Context mContext;
	private List<NameValuePair> nameValuePairs; 
	
	public GetShoppingPaypalTypeEvent(Context context, String aid, String moid, String apid, String start)
	{
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// start is added unconditionally, so a null start still produces a "start" pair here.
		nameValuePairs.add(new BasicNameValuePair("start", start));
	}
	
	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		
		if(resp.compareTo("Error") != 0)
		{
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetShoppingPaypalTypeEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			// mSubEvent.post() is called directly on the current thread, so this post does not
			// return until the sub-event's post does.
			if (mSubEvent != null)
				mSubEvent.post();
		}
		else
		{
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetShoppingPaypalTypeEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
