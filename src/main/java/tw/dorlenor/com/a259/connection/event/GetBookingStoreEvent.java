/*
 * Posts a "get_module_content" request built from aid, moid and apid and forwards the outcome as a
 * Message to the inherited handler. The constructor stores the Context that post() passes to the
 * inherited httpPost along with the pairs. The exact reply "Error" is sent as what 10004 with no
 * follow-up. Any other reply is sent as what 10001, after which a non-null sub event is posted.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBookingStoreEvent extends ConnectionEvent {	
	private Context mContext;	
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;
	
	public GetBookingStoreEvent(Context context, String aid, String moid, String apid)
	{
		mContext = context;						
		nameValuePairs = new ArrayList<NameValuePair>(1);		
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
	}
	
	@Override
	public void post() {
		String responseText = httpPost(nameValuePairs, mContext);
		
		if(responseText.compareTo("Error") != 0)
		{
			// With no handler set the reply is not delivered anywhere, but the sub event below
			// still runs.
			if (mHandler != null)
			{
				Message m = Message.obtain(mHandler);
				m.what = 10001;
				m.obj = responseText;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBookingStoreEvent.class.getName());
				m.setData(bundler);
				this.mHandler.sendMessage(m);
			}
			
			if (mSubEvent != null)
			{
				mSubEvent.post();
			}
		}
		else
		{
			if(mHandler != null)
			{
				Message m = Message.obtain(mHandler);
				m.what = 10004;
				m.obj = responseText;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBookingStoreEvent.class.getName());
				m.setData(bundler);
				mHandler.sendMessage(m);
			}
		}
	}
}
