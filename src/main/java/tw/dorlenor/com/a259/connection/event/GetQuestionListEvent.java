/*
 * Sends one form-encoded request through the inherited httpPost and reports the reply to the
 * inherited handler. Parameters are fixed in the constructor, so post needs no setup. A reply
 * other than the exact string "Error" becomes message 10001 and then posts the chained sub-event,
 * while "Error" becomes message 10004 and ends the chain.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetQuestionListEvent extends ConnectionEvent {

	private String API_TYPE = "get_content_shopcar3_qa";/* 取得商品問題 */
	
	private Context mContext;
	private List<NameValuePair> nameValuePairs; 
	
	public GetQuestionListEvent(Context context, String aid, String cid, String cps_id, String wmid, String sg_id, String start)
	{
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cps_id", cps_id));
		// A null wmid, sg_id or start leaves that key out of the request rather than adding a pair
		// for it.
		if(wmid!=null)
			nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		if(sg_id!=null)
			nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
		if(start!=null)
			nameValuePairs.add(new BasicNameValuePair("start", start));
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
				// The class name tells this reply apart from other events' replies on a shared
				// handler, since the what codes alone do not.
				bundler.putString("class", GetQuestionListEvent.class.getName());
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
				bundler.putString("class", GetQuestionListEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
