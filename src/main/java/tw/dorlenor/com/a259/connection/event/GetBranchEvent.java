/*
 * Builds a branch listing request with the "get_module_content" order and reports the reply
 * through the inherited handler, tagged with a caller-chosen branch type. The constructor always
 * sends aid, moid and apid, and adds each of the ten filter fields only when it is non-null.
 * setGetBranchType stores a type that post() copies into arg1 of either reply message, so it must
 * be called before post() to take effect. Replies other than "Error" give what 10001 and chain the
 * sub event, while "Error" gives what 10004.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBranchEvent extends ConnectionEvent {
	private Context mContext;
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;
	public static final int BRANCH_AREA = 0;
	public static final int BRANCH_LOCALE = 1;
	/**
	 * Starts as 0, equal to BRANCH_AREA, so a caller that never sets a type gets arg1 0.
	 */
	private int mBranchType = 0;
	
	/**
	 * Optional parameters passed as null are left out of the request.
	 */
	public GetBranchEvent(Context context, String aid, String moid, String apid, String start, String page, String search, String cps_id, String lat, String lng, String smcoid,String smsid,String smcid,String smaid)
	{
		mContext = context;		
		
		nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		
		// An empty string is not null, so it is still sent; for example, start "" produces a start
		// pair with an empty value.
		if(start != null)
		{
			nameValuePairs.add(new BasicNameValuePair("start", start));
		}
		if(page != null)
		{
			nameValuePairs.add(new BasicNameValuePair("page", page));
		}
		if(search != null)
		{
			nameValuePairs.add(new BasicNameValuePair("search", search));
		}
		if(cps_id != null)
		{
			nameValuePairs.add(new BasicNameValuePair("cps_id", cps_id));
		}
		if(lat != null)
		{
			nameValuePairs.add(new BasicNameValuePair("lat", lat));
		}
		if(lng != null)
		{
			nameValuePairs.add(new BasicNameValuePair("lng", lng));
		}
		if(smcoid != null)
		{
			nameValuePairs.add(new BasicNameValuePair("smcoid", smcoid));
		}
		if(smsid != null)
		{
			nameValuePairs.add(new BasicNameValuePair("smsid", smsid));
		}
		if(smcid != null)
		{
			nameValuePairs.add(new BasicNameValuePair("smcid", smcid));
		}
		if(smaid != null)
		{
			nameValuePairs.add(new BasicNameValuePair("smaid", smaid));
		}
				
	}
	
	/**
	 * Any int is stored here, and nothing limits it to BRANCH_AREA or BRANCH_LOCALE.
	 */
	public void setGetBranchType(int type)
	{
		mBranchType = type;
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
				m.arg1 = mBranchType;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBranchEvent.class.getName());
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
				// Failure messages carry the type too, so the handler can tell which kind of
				// listing failed.
				m.arg1 = mBranchType;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBranchEvent.class.getName());
				m.setData(bundler);
				mHandler.sendMessage(m);
			}
		}
	}

}
