/*
 * Requests the "get_theme" order for an aid and pid and passes the server text to the inherited
 * handler. post() waits on the inherited httpPost and tags the resulting message with this class's
 * name. It uses what 10001 for any reply except the exact string "Error", which gets what 10004. A
 * chained sub event is posted only after a non-"Error" reply.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBackgroundEvent extends ConnectionEvent {
	private Context mContext;
	private String API_TYPE = "get_theme";
	private List<NameValuePair> nameValuePairs;
	public GetBackgroundEvent(Context context, String aid, String pid)
	{
		mContext = context;		
		
		nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));		
		nameValuePairs.add(new BasicNameValuePair("pid", pid));	
	}

	@Override
	public void post() {
		String responseText = httpPost(nameValuePairs, mContext);
		// compareTo returns zero only for an exact, case-sensitive match, so a reply such as
		// "error" or "Error " counts as success.
		if(responseText.compareTo("Error") != 0)
		{
			if(mHandler != null)
			{
				Message m = Message.obtain(mHandler);
				m.what = 10001;
				m.obj = responseText;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBackgroundEvent.class.getName());
				m.setData(bundler);
				mHandler.sendMessage(m);
			}
			
			if(mSubEvent != null)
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
				bundler.putString("class", GetBackgroundEvent.class.getName());
				m.setData(bundler);
				mHandler.sendMessage(m);
			}
		}
	}
}
