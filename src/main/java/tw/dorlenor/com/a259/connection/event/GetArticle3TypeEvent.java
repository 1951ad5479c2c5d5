/*
 * Sends a "get_module_content" request keyed by aid, moid and apid and relays the reply to the
 * handler inherited from ConnectionEvent. The constructor fixes the parameters once, and post()
 * runs the inherited httpPost. Any reply other than the exact text "Error" becomes a what-10001
 * message, and that text becomes a what-10004 message. Only the success path posts the chained sub
 * event, after the handler message has been queued.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetArticle3TypeEvent extends ConnectionEvent {
	private Context mContext;
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;

	public GetArticle3TypeEvent(Context context, String aid, String moid, String apid)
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
			if(mHandler != null)
			{
				Message m = Message.obtain(mHandler);
				m.what = 10001;
				m.obj = responseText;
				Bundle bundler = new Bundle();
				// The class name under the "class" key lets a handler shared by several events
				// tell this reply apart, since they all use the same what codes.
				bundler.putString("class", GetArticle3TypeEvent.class.getName());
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
				bundler.putString("class", GetArticle3TypeEvent.class.getName());
				m.setData(bundler);
				mHandler.sendMessage(m);
			}
		}
	}
}
