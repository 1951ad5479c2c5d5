/*
 * Builds a request for the operation in API_TYPE with aid and cid, then on post sends it through
 * the inherited httpPost and passes the reply string to the inherited handler. Replies are
 * classified only against the literal "Error": 10004 on a match, 10001 otherwise, with the chained
 * sub-event posted after success.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShoppingCartFreightEvent extends ConnectionEvent {

	private String API_TYPE = "get_shopcar_freight";/* 購物車運費 */
	
	private Context mContext;
	private List<NameValuePair> nameValuePairs; 
	
	public GetShoppingCartFreightEvent(Context context, String aid, String cid)
	{
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		// cid is sent as given, because no null value is filtered out here.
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
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetShoppingCartFreightEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			if (mSubEvent != null)
				mSubEvent.post();
		}
		else
		{
			// With no handler set, a failed request produces no message and nothing else runs.
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetShoppingCartFreightEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
