/*
 * Queries orders under get_content_shopcar3_order_find for an aid and cid, with optional fb_id and
 * start values, and forwards the reply to the inherited handler. The constructor assembles the
 * request and post() sends it with httpPost. post() reports code 10001, or 10004 for the literal
 * reply "Error". It continues a chained sub-event only on the 10001 outcome.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.dorlenor.com.a259.tool.Utility;

public class BreanchInquireOrderEvent extends ConnectionEvent{
	
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_content_shopcar3_order_find";
	
	public BreanchInquireOrderEvent(Context context ,String aid ,String cid ,String wmid ,String fb_id ,String start){
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		// The wmid value sent is taken from Utility.getWMID() at construction time.
		nameValuePairs.add(new BasicNameValuePair("wmid", Utility.getWMID()));
		// fb_id and start are each added only when non-null; passing null for both sends four
		// parameters: order, aid, cid and wmid.
		if(fb_id != null ){
			nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
		}
		if(start != null ){
			nameValuePairs.add(new BasicNameValuePair("start", start));
		}
	}
	
	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		if(resp.compareTo("Error") != 0){
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",BreanchInquireOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}

			if (mSubEvent != null) {
				mSubEvent.post();
			}
		}else{
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",BreanchInquireOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
