/*
 * Requests a goods listing with the "get_module_content" order and relays the reply to the
 * inherited handler. The constructor always sends the seven pairs order, aid, moid, apid, cid,
 * cps_id and storelist. It then adds cst_id, sec_id, start, serach_type and search only when
 * non-null, giving between seven and twelve pairs. post() calls the inherited httpPost and reports
 * what 10001 for any reply except exactly "Error", which gets what 10004. On success it posts the
 * chained sub event.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBranchGoodsEvent extends ConnectionEvent {
	private Context mContext;
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;
	
	public GetBranchGoodsEvent(Context context, String aid, String moid, String apid, String cid, String cps_id, String storelist, String cst_id, String sec_id, String start, String serach_type, String search)
	{
		mContext = context;
		
		nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// Unlike the optional fields below, cid, cps_id and storelist are added even when null, as
		// pairs with a null value.
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cps_id", cps_id));
		nameValuePairs.add(new BasicNameValuePair("storelist", storelist));
		if(cst_id != null)
		{
			nameValuePairs.add(new BasicNameValuePair("cst_id", cst_id));
		}
		if(sec_id != null)
		{
			nameValuePairs.add(new BasicNameValuePair("sec_id", sec_id));
		}
		if(start != null)
		{
			nameValuePairs.add(new BasicNameValuePair("start", start));
		}
		// The key is "serach_type" as written, and it is separate from the "search" key below;
		// changing its spelling changes the form field that is sent.
		if(serach_type != null)
		{
			nameValuePairs.add(new BasicNameValuePair("serach_type", serach_type));
		}
		if(search != null)
		{
			nameValuePairs.add(new BasicNameValuePair("search", search));
		}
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
				bundler.putString("class", GetBranchGoodsEvent.class.getName());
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
				bundler.putString("class", GetBranchGoodsEvent.class.getName());
				m.setData(bundler);
				mHandler.sendMessage(m);
			}
		}
	}
}
