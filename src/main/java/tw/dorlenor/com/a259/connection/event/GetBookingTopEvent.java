/*
 * Retrieves the "get_bookings_store_pic" order identified by aid, moid, apid and cid and hands the
 * reply to the inherited handler. post() gets the reply text from the inherited httpPost before
 * doing anything else. That text becomes m.obj of a message obtained for mHandler, with what 10001
 * unless the text equals "Error", in which case what is 10004. A sub event is chained only on the
 * 10001 path.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBookingTopEvent extends ConnectionEvent {
	private Context mContext;
	private String API_TYPE = "get_bookings_store_pic";
	private List<NameValuePair> nameValuePairs;

	public GetBookingTopEvent(Context context, String aid, String moid, String apid, String cid)
	{
		mContext = context;		
		
		nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
	}
	
	@Override
	public void post() {
		String responseText = httpPost(nameValuePairs, mContext);
		if(responseText.compareTo("Error") != 0)
		{
			if(mHandler != null)
			{
				// Message.obtain with the handler sets it as the message's target and reuses a
				// pooled Message when one is available.
				Message m = Message.obtain(mHandler);
				m.what = 10001;
				m.obj = responseText;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBookingTopEvent.class.getName());
				m.setData(bundler);
				mHandler.sendMessage(m);
			}
			
			if (mSubEvent != null)
			{
				mSubEvent.post();
			}
		}
		else
		{
			if (mHandler != null)
			{
				Message m = Message.obtain(mHandler);
				m.what = 10004;
				m.obj = responseText;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBookingTopEvent.class.getName());
				m.setData(bundler);
				mHandler.sendMessage(m);
			}
		}
	}
}
