/*
 * Posts a shop question, with the "add_content_shopcar3_qa" order and the product and member
 * identifiers, through the inherited httpPost. The reply goes to the inherited handler: what 10004
 * when the reply equals "Error", and what 10001 otherwise. In the 10001 case the message also
 * carries this class name under "class" so a shared handler can tell the source. On success, and
 * only then, the chained sub-event is posted after the message has been queued.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddQuestionEvent extends ConnectionEvent {

	private Context mContext;
	private String API_TYPE = "add_content_shopcar3_qa";
	private List<NameValuePair> nameValuePairs;

	public AddQuestionEvent(Context context, String aid, String cid, String cps_id,
			String wmid, String sg_id,String problem,String is_secret) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
		nameValuePairs.add(new BasicNameValuePair("cps_id", cps_id));
		// problem and is_secret are passed exactly as given, with no encoding and no null check,
		// unlike the optional fields of other events.
		nameValuePairs.add(new BasicNameValuePair("problem", problem));
		nameValuePairs.add(new BasicNameValuePair("is_secret", is_secret));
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
				bundler.putString("class", AddQuestionEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// A failed post never reaches the sub-event, so later steps of a chain depend on this
			// request not returning "Error".
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddQuestionEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
