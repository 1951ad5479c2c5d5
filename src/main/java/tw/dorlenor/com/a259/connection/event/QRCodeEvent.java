/*
 * Posts to a full URL supplied by the caller, marked as coming from the app, and reports the reply
 * to mHandler. It uses the same 10001 and 10004 codes as the other events.
 */
package tw.dorlenor.com.a259.connection.event;

import android.os.Bundle;
import android.os.Message;

public class QRCodeEvent extends ConnectionEvent{
	private String url;
	
	public QRCodeEvent(String Url){	
		// The flag is joined with &, so Url must already hold a query string; for example, "a?b=1"
		// becomes "a?b=1&is_app=1".
		url =Url + "&is_app=1";
	}

	@Override
	public void post() {
		// This overload takes the URL alone, with no form fields and no Context.
		String resp = httpPost(url);
		if(resp.compareTo("Error") != 0){
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class",QRCodeEvent.class.getName());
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
				bundler.putString("class",QRCodeEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
