/*
 * Requests article data with the "get_module_content" order, using aid, moid and apid plus
 * optional start and search fields. Null start or search leaves that key out of the request.
 * post() sends the fields through httpPost, reports what 10001 or, for an "Error" reply, what
 * 10004 to the handler, and chains the sub-event only on success.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ArticleContentEvent extends ConnectionEvent {

	private Context mContext;
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;

	public ArticleContentEvent(Context context, String aid, String moid, String apid, String start, String search) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// The key is omitted rather than sent empty. For example, start "20" with a null search
		// gives the fields order, aid, moid, apid and start only.
		if (start != null) {
			nameValuePairs.add(new BasicNameValuePair("start", start));
		}
		if (search != null) {
			nameValuePairs.add(new BasicNameValuePair("search", search));
		}
		
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		if (resp.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", ArticleContentEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// A successful reply is queued to the handler before the sub-event posts, and the
			// sub-event is skipped on "Error".
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", ArticleContentEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
