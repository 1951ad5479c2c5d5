/*
 * Requests the "get_module_content" order for a set of ids ending in cps_id and sg_id and passes
 * the reply to the inherited handler. Besides the caller's six ids, the constructor adds a wmid
 * pair taken from Utility.getWMID(). post() sends the pairs through the inherited httpPost and
 * reports what 10001, or what 10004 for the exact reply "Error". It posts the sub event only after
 * a non-"Error" reply.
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

public class GetBranchGoodsInfoEvent extends ConnectionEvent {
	private Context mContext;
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;
	
	public GetBranchGoodsInfoEvent(Context context, String aid, String moid, String apid, String cid, String cps_id, String sg_id)
	{
		mContext = context;
		
		nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cps_id", cps_id));
		nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
		// getWMID() is called here in the constructor, not in post(), so repeated posts of one
		// instance reuse the value read at construction.
		nameValuePairs.add(new BasicNameValuePair("wmid", Utility.getWMID()));
	}
	
	@Override
	public void post() {
		String responseText = httpPost(nameValuePairs, mContext);
		if(responseText.compareTo("Error") != 0)
		{
			if(mHandler != null)
			{
				Message m = Message.obtain(mHandler);
				m.what = 10001;
				m.obj = responseText;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBranchGoodsInfoEvent.class.getName());
				m.setData(bundler);
				this.mHandler.sendMessage(m);
			}
			
			if(this.mSubEvent != null)
			{
				mSubEvent.post();
			}
		}
		else
		{
			if(this.mHandler != null)
			{
				Message m = Message.obtain(mHandler);
				m.what = 10004;
				m.obj = responseText;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBranchGoodsInfoEvent.class.getName());
				m.setData(bundler);
				mHandler.sendMessage(m);
			}
		}
	}

}
