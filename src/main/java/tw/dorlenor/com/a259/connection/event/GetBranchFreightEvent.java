/*
 * Requests the "get_content_shopcar3_freight" order for an aid and cid and reports the reply to
 * the inherited handler. post() sends the three pairs through the inherited httpPost. A reply of
 * exactly "Error" becomes a what-10004 message. Anything else becomes a what-10001 message,
 * followed by posting the sub event if one is set. Each message's data bundle names this class
 * under "class".
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBranchFreightEvent extends ConnectionEvent {
	private Context mContext;
	private String API_TYPE = "get_content_shopcar3_freight";
	private List<NameValuePair> nameValuePairs;

	public GetBranchFreightEvent(Context context, String aid, String cid)
	{
		mContext = context;		
		
		nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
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
				bundler.putString("class", GetBranchFreightEvent.class.getName());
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
			// The failure path never posts mSubEvent, so a chain of events stops at the first
			// "Error" reply.
			if(this.mHandler != null)
			{
				Message m = Message.obtain(mHandler);
				m.what = 10004;
				m.obj = responseText;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBranchFreightEvent.class.getName());
				m.setData(bundler);
				mHandler.sendMessage(m);
			}
		}
	}
}
