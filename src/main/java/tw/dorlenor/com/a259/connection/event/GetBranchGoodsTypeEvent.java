/*
 * Requests the "get_content_shopcar3_goods_type" order for aid, cps_id and cid and relays the
 * reply through the inherited handler. The pairs are fixed at construction in the order order,
 * aid, cps_id, cid. post() sends them with the inherited httpPost. The exact reply "Error" goes
 * out as what 10004 and any other text as what 10001, and only the what-10001 path continues to
 * the sub event.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBranchGoodsTypeEvent extends ConnectionEvent {
	private Context mContext;
	private String API_TYPE = "get_content_shopcar3_goods_type";
	private List<NameValuePair> nameValuePairs;
	
	public GetBranchGoodsTypeEvent(Context context, String aid, String cps_id, String cid)
	{
		mContext = context;
		
		nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cps_id", cps_id));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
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
				bundler.putString("class", GetBranchGoodsTypeEvent.class.getName());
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
			// m.obj holds the raw reply text here as well, so the handler can read it from obj in
			// both cases.
			if(this.mHandler != null)
			{
				Message m = Message.obtain(mHandler);
				m.what = 10004;
				m.obj = responseText;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBranchGoodsTypeEvent.class.getName());
				m.setData(bundler);
				mHandler.sendMessage(m);
			}
		}
	}

}
