/*
 * Sends a three-parameter request, the operation name plus aid and cid, through the inherited
 * httpPost and reports the result to the inherited handler. A reply equal to "Error" produces
 * message 10004. Any other reply produces 10001 with the reply text as its obj and then posts the
 * chained sub-event.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShoppingCartCardFreightEvent extends ConnectionEvent {

	/**
	 * The plain shopping-cart freight event differs from this one only by its operation name, and
	 * both take aid and cid.
	 */
	private String API_TYPE = "get_shopcar2_freight";/* 購物車運費 */
	
	private Context mContext;
	private List<NameValuePair> nameValuePairs; 
	
	public GetShoppingCartCardFreightEvent(Context context, String aid, String cid)
	{
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
	}
	
	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		
		if(resp.compareTo("Error") != 0)
		{
			if(mHandler != null)
			{
				// Taken from the global message pool and bound to mHandler, so sendMessage
				// delivers it to that handler.
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetShoppingCartCardFreightEvent.class.getName());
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
				bundler.putString("class", GetShoppingCartCardFreightEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
