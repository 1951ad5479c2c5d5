/*
 * Asks the server, under order code get_shopcar3_cash_info, for cash information keyed by moid,
 * apid, OrderNo and cpmc_id, and hands the reply to the inherited handler. The constructor builds
 * the parameters and post() sends them through httpPost. The handler gets code 10001 with the
 * reply text, or 10004 when the reply is "Error". A chained sub-event runs only on the 10001 path.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BranchGetCashUserInfoEvent extends ConnectionEvent{
	
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_shopcar3_cash_info";
	
	public BranchGetCashUserInfoEvent(Context context ,String moid ,String apid ,String OrderNo ,String cpmc_id){
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("OrderNo", OrderNo));
		nameValuePairs.add(new BasicNameValuePair("cpmc_id", cpmc_id));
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
				// The class name in the bundle lets a handler shared by several events tell which
				// one answered.
				bundler.putString("class",BranchGetCashUserInfoEvent.class.getName());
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
				bundler.putString("class",BranchGetCashUserInfoEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
