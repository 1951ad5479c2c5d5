/*
 * Holds a ready-made parameter list for one server call and, on post, sends it with the inherited
 * httpPost and notifies the inherited handler. Success is any reply other than "Error" and yields
 * message 10001 plus the chained sub-event, while an "Error" reply yields 10004.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShareEvent extends ConnectionEvent {

	private String API_TYPE = "get_module_content";/* 分享 */
	
	/**
	 * Kept for the event's lifetime and passed to httpPost on each post.
	 */
	private Context mContext;
	private List<NameValuePair> nameValuePairs; 
	
	public GetShareEvent(Context context, String aid, String moid, String apid)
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
		
		if(resp.compareTo("Error") != 0)
		{
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetShareEvent.class.getName());
				// Message.obtain(mHandler) already targets the handler, and the bundle adds the
				// class name for a handler that serves several events.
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
				bundler.putString("class", GetShareEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
