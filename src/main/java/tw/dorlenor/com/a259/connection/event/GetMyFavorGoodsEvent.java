/*
 * Requests the bookmarked goods of one branch, keyed by aid, cid and cps_id plus the device id
 * from Utility.getWMID(), and forwards the raw reply to the handler. An exact "Error" reply gives
 * what 10004 and stops there. Any other reply gives 10001 and then posts the chained sub-event.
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

/**
 * Fetches this device's favourite goods of a branch (cps_id).
 */
public class GetMyFavorGoodsEvent extends ConnectionEvent{
	private Context mContext;	
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_content_shopcar3_goods_bookmarks";
	
	public GetMyFavorGoodsEvent(Context activity, String aid, String cid, String cps_id){
		mContext = activity;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cps_id", cps_id));
		// The wmid comes from Utility when the event is built rather than from a parameter, and no
		// fb_id is sent, so the list is tied to the device alone.
		nameValuePairs.add(new BasicNameValuePair("wmid", Utility.getWMID()));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		if(resp.compareTo("Error") != 0){
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",GetMyFavorGoodsEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// The sub-event runs synchronously inside this post() call.
			if(mSubEvent != null){
				mSubEvent.post();
			}
		}else{
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",GetMyFavorGoodsEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
