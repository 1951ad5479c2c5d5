/*
 * Sends a request with order code del_content_shopcar3_order, carrying an aid and an oc_id, and
 * reports the reply through the inherited handler. The constructor builds the parameter list once.
 * post() sends it with httpPost and sends the handler code 10001, or 10004 when the reply equals
 * "Error". Any chained sub-event is posted only after a non-error reply.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BranchDelCartEvent extends ConnectionEvent{
	
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "del_content_shopcar3_order";
	
	public BranchDelCartEvent(Context context ,String aid ,String oc_id){
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("oc_id", oc_id));
	}
	
	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		// Only the exact text "Error" counts as failure; any other reply, including an empty one,
		// takes the success branch.
		if(resp.compareTo("Error") != 0){
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",BranchDelCartEvent.class.getName());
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
				bundler.putString("class",BranchDelCartEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
