/*
 * Asks the server for a switch setting and reports the reply to mHandler, passing an optional cart
 * value along with it. post() sends the fields built in the constructor. A reply other than
 * "Error" becomes a 10001 message with the text in obj and mCart in arg1, and then mSubEvent runs
 * if set. A reply of "Error" becomes a 10004 message and ends the chain.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetSwitchEvent extends ConnectionEvent{
	/**
	 * Tag and type strings made public for callers. This class sends whatever type it is given and
	 * reads none of these constants itself.
	 */
	public static final String GUEST_SWITCH_TAG = "guest_switch";
	public static final String HEADER_SWITCH_TAG = "header_switch";	
	public static final String FBLOGIN_SWITCH_TAG = "FBLogin_switch";
	
	public static final String GUEST_SWITCH = "1";
	public static final String HEADER_SWITCH = "2";
	public static final String FBLOGIN_SWITCH = "3";
	
	/**
	 * Integer values of the kind callers pass as cart. post() hands the value back in arg1 without
	 * checking it against these.
	 */
	public static final int FBLOGIN_SWITCH_CART = 1;
	public static final int FBLOGIN_SWITCH_CARD_CART = 2;
	public static final int FBLOGIN_SWITCH_PAYPAL = 3;
	
	private Context mContext;	
	private List<NameValuePair> nameValuePairs;
	private int mCart = 0;
	private String API_TYPE = "get_module_content_switch";
	
	public GetSwitchEvent(Context activity, String aid, String moid, String apid, String type){
		mContext = activity;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("type", type));
	}
	/**
	 * Builds the same fields as the first constructor. A cart of 0 leaves mCart at its default of
	 * 0, so arg1 reads 0 either way. Any other value, such as 2, comes back as arg1 = 2.
	 */
	public GetSwitchEvent(Context activity, String aid, String moid, String apid, String type, int cart){
		mContext = activity;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("type", type));
		if (cart != 0)
			mCart = cart;
	}

	@Override
	public void post() {		
		String resp = httpPost(nameValuePairs, mContext);
		if(resp.compareTo("Error") != 0){
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				// Only the success message carries mCart; the error message below does not set
				// arg1.
				msg.arg1 = mCart;
				Bundle bundler = new Bundle();
				bundler.putString("class",GetSwitchEvent.class.getName());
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
				Bundle bundler = new Bundle();
				bundler.putString("class",GetSwitchEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
