/*
 * Carries a fixed parameter list for one call of the operation in API_TYPE and, when posted, sends
 * it through the inherited httpPost. The reply goes to the inherited handler as message 10001
 * unless it equals "Error", in which case it goes as 10004. Only the 10001 path posts the chained
 * sub-event.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShoppingTypeEvent extends ConnectionEvent {

	private String API_TYPE = "get_module_content";/* 線上購物 */
	
	private Context mContext;
	private List<NameValuePair> nameValuePairs; 
	
	public GetShoppingTypeEvent(Context context, String aid, String moid, String apid, String start)
	{
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("start", start));
	}

	@Override
	public void post() {
		// httpPost has to return a non-null string here, because compareTo is called on the result
		// directly.
		String resp = httpPost(nameValuePairs, mContext);
		
		if(resp.compareTo("Error") != 0)
		{
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				// The reply is identified by the class name under the bundle's "class" key, which
				// is needed because several event classes share both what codes.
				bundler.putString("class", GetShoppingTypeEvent.class.getName());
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
				bundler.putString("class", GetShoppingTypeEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
