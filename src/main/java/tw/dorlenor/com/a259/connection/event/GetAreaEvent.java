package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches the branches' areas a level at a time: the country (no id), its states (smcoid), a
 * state's cities (smsid) or a city's areas (smcid). Null ids are left out. The handler gets
 * the info type given with setInfoType in arg1.
 */
public class GetAreaEvent extends ConnectionEvent{
	private Context mContext;	
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_shopcar3_area";
	private int mInfoType;
	
	public GetAreaEvent(Context activity, String aid, String cid, String smcoid, String smsid, String smcid, String smaid){
		mContext = activity;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if (cid != null)
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		if (smcoid != null)
			nameValuePairs.add(new BasicNameValuePair("smcoid", smcoid));
		if (smsid != null)
			nameValuePairs.add(new BasicNameValuePair("smsid", smsid));
		if (smcid != null)
			nameValuePairs.add(new BasicNameValuePair("smcid", smcid));
		if (smaid != null)
			nameValuePairs.add(new BasicNameValuePair("smaid", smaid));
	}

	/** 0 country, 1 states, 2 cities, 3 areas: handed back in arg1. */
	public void setInfoType(int type) {
		mInfoType = type;
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		if(resp.compareTo("Error") != 0){
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				msg.arg1 = mInfoType;
				Bundle bundler = new Bundle();
				bundler.putString("class",GetAreaEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			if(mSubEvent != null){
				mSubEvent.post();
			}
		}else{
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				msg.arg1 = mInfoType;
				Bundle bundler = new Bundle();
				bundler.putString("class",GetAreaEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
