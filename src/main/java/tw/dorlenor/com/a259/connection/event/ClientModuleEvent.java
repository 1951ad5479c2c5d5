/*
 * Requests the client module list under get_client_module_list for a single aid and delivers the
 * reply to the inherited handler. post() waits on httpPost, then sends code 10001 with the reply
 * text, or 10004 when the reply equals "Error". It starts any chained sub-event only after a
 * non-error reply.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClientModuleEvent extends ConnectionEvent {
	
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_client_module_list";
	
	public ClientModuleEvent(Context context ,String aid){
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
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
				bundler.putString("class",ClientModuleEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		}else{
			// With no handler attached, a failed request produces no message, and the sub-event is
			// not posted either.
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",ClientModuleEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
		
	}
}
