/*
 * Sends a request tied to one order number and relays the reply to the inherited handler. Each
 * post repeats the same request from the list built in the constructor, so posting twice sends the
 * same order number twice. Replies other than exactly "Error" give message 10001 and then post the
 * chained sub-event, while "Error" gives 10004.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShopcarCashInfoEvent extends ConnectionEvent {

	private String API_TYPE = "get_shopcar2_cash_info";/* 付款後資訊 */
	
	private Context mContext;
	private List<NameValuePair> nameValuePairs; 
	
	public GetShopcarCashInfoEvent(Context context, String aid, String moid, String apid, String OrderNo)
	{
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// OrderNo is added without a null check, so this key is present on every request from this
		// class.
		nameValuePairs.add(new BasicNameValuePair("OrderNo", OrderNo));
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
				bundler.putString("class", GetShopcarCashInfoEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			// Skipped on failure, so a chain stops at the first event whose reply is "Error".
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
				bundler.putString("class", GetShopcarCashInfoEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
