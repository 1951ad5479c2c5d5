/*
 * Wraps one request for the operation in API_TYPE, with aid, moid, apid and cid, sent through the
 * inherited httpPost. Its post reports to the inherited handler: message 10001 with the reply text
 * for anything but exactly "Error", followed by the chained sub-event, or message 10004 for
 * "Error". Both messages carry this class's name under the bundle key "class".
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetStoreInfoEvent extends ConnectionEvent {

	private String API_TYPE = "get_bookings_store_info";/* 資訊 */
	
	private Context mContext;
	private List<NameValuePair> nameValuePairs; 
	
	public GetStoreInfoEvent(Context context, String aid, String moid, String apid, String cid)
	{
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		// "order" carries the operation name and is the first pair, ahead of the ids.
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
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
				bundler.putString("class", GetStoreInfoEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			// mSubEvent is inherited and may be null, and only a non-null sub-event is posted,
			// only after success.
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
				bundler.putString("class", GetStoreInfoEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
