/*
 * Sends aid, moid, apid and cid under the operation in API_TYPE through the inherited httpPost and
 * forwards the reply to the inherited handler. A reply other than exactly "Error" becomes message
 * 10001 and triggers the chained sub-event, while "Error" becomes 10004.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShoppingCartInfoEvent extends ConnectionEvent {

	private String API_TYPE = "get_shopcar_message";/* 購物車商家參數 */
	
	private Context mContext;
	private List<NameValuePair> nameValuePairs; 
	
	public GetShoppingCartInfoEvent(Context context, String aid, String cid, String moid, String apid)
	{
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// cid is the second constructor argument but the last pair added. The list keeps insertion
		// order, so reordering these lines changes the order in which the pairs reach httpPost.
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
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
				// The reply text travels in obj, so the handler has to cast it back to String.
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetShoppingCartInfoEvent.class.getName());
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
				bundler.putString("class", GetShoppingCartInfoEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
