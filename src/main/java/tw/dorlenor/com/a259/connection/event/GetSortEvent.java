/*
 * Posts aid, moid, apid and cid under the operation in API_TYPE using the inherited httpPost, then
 * reports to the inherited handler. Nothing is sent until post is called, and every call reuses
 * the list built by the constructor. A reply other than exactly "Error" yields message 10001
 * followed by the chained sub-event, while "Error" yields 10004.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetSortEvent extends ConnectionEvent {

	private String API_TYPE = "get_content_shopcar3_goods_order";/* 取得商品排序 */
	
	private Context mContext;
	private List<NameValuePair> nameValuePairs; 
	
	public GetSortEvent(Context context, String aid, String moid, String apid, String cid)
	{
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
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
				bundler.putString("class", GetSortEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			// A failed reply skips this, so later events in the chain are not posted.
			if (mSubEvent != null)
				mSubEvent.post();
		}
		else
		{
			// Without a handler, a failure here leaves no trace.
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetSortEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
	
}
