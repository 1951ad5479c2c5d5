/*
 * Requests the operation named by API_TYPE with three ids and hands the raw reply string to the
 * inherited handler. The outcome is judged only by comparing the reply with "Error". A match sends
 * message 10004, and anything else sends 10001 and then posts the chained sub-event.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetRecoLinkEvent extends ConnectionEvent {

	/**
	 * Other event classes share this operation name, so the moid and apid values and the
	 * class-name tag are what separate their requests and replies.
	 */
	private String API_TYPE = "get_module_content";/* 推薦連結 */
	
	private Context mContext;
	private List<NameValuePair> nameValuePairs; 
	
	public GetRecoLinkEvent(Context context, String aid, String moid, String apid)
	{
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
	}
	
	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		
		// compareTo returns 0 only for an identical string, so a reply such as "error" or "Error:
		// ..." counts as success.
		if(resp.compareTo("Error") != 0)
		{
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetRecoLinkEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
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
				bundler.putString("class", GetRecoLinkEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
