/*
 * Fetches the "get_bookings_store_info" order for the given aid, moid, apid and cid and reports
 * the reply through the inherited handler. The five form pairs are built once in the constructor,
 * in the order order, aid, moid, apid, cid, and are reused on each post(). A reply other than
 * "Error" yields a what-10001 message and then posts any sub event. "Error" yields what 10004 and
 * stops the chain.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBookingInfoEvent extends ConnectionEvent {
	private Context mContext;
	private String API_TYPE = "get_bookings_store_info";
	private List<NameValuePair> nameValuePairs;

	public GetBookingInfoEvent(Context context, String aid, String moid, String apid, String cid)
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
				Message m = Message.obtain(mHandler);
				m.what = 10001;
				m.obj = responseText;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBookingInfoEvent.class.getName());
				m.setData(bundler);
				this.mHandler.sendMessage(m);
			}
			
			// Chaining runs on the calling thread right after sendMessage returns, so the sub
			// event's request may start before the handler has processed this reply.
			if(this.mSubEvent != null)
			{
				mSubEvent.post();
			}
		}
		else
		{
			if(this.mHandler != null)
			{
				Message m = Message.obtain(mHandler);
				m.what = 10004;
				m.obj = responseText;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBookingInfoEvent.class.getName());
				m.setData(bundler);
				mHandler.sendMessage(m);
			}
		}
	}
}
