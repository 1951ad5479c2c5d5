/*
 * Asks for the "get_module_content" order narrowed by cid, bsid and week on top of aid, moid and
 * apid. All seven pairs are added in the constructor, so a null argument still becomes a pair with
 * a null value. post() calls the inherited httpPost and reports the text to the inherited handler
 * as what 10001, or as what 10004 when the text is exactly "Error". Only the what-10001 path posts
 * the sub event.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBookingTimeEvent extends ConnectionEvent {
	private Context mContext;
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;

	public GetBookingTimeEvent(Context context, String aid, String moid, String apid, String cid, String bsid, String week)
	{
		mContext = context;		
		
		nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("bsid", bsid));
		nameValuePairs.add(new BasicNameValuePair("week", week));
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
				// Both branches attach the same class tag, so for this event only the what code
				// separates success from failure.
				bundler.putString("class", GetBookingTimeEvent.class.getName());
				m.setData(bundler);
				this.mHandler.sendMessage(m);
			}
			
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
				bundler.putString("class", GetBookingTimeEvent.class.getName());
				m.setData(bundler);
				mHandler.sendMessage(m);
			}
		}
	}
}
