/*
 * Posts fixed form parameters through the inherited httpPost and forwards the reply text to the
 * inherited handler. Any reply except exactly "Error" gives message 10001 and then the chained
 * sub-event, while "Error" gives message 10004 and no chaining.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetQuestionnaireEvent extends ConnectionEvent {
	
	private String API_TYPE = "get_module_content";
	
	private Context mContext;
	private List<NameValuePair> nameValuePairs; 
	
	public GetQuestionnaireEvent(Context context, String aid, String moid, String apid)
	{
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// The three ids are added without null checks, so every request from this class carries
		// all four keys.
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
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
				bundler.putString("class", GetQuestionnaireEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			// Chaining happens only on success and after the message is queued, so the handler may
			// process that message while the sub-event's request is still running.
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
				bundler.putString("class", GetQuestionnaireEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
