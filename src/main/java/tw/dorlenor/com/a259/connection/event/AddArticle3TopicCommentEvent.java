/*
 * Sends an add_topic_list3_content request with aid, wmid, apid, moid, cid, cl_id and answer, in
 * that order, as POST parameters. The list is built once in the constructor. post() sends it
 * through httpPost, then notifies mHandler with 10001 and the response, or 10004 when the response
 * is "Error". An attached sub-event runs next on the same thread after a success and is skipped
 * after a failure.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddArticle3TopicCommentEvent extends ConnectionEvent {

	private String API_TYPE = "add_topic_list3_content";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public AddArticle3TopicCommentEvent(Context context, String aid,
			String wmid, String apid, String moid, String cid, String cl_id,
			String answer) {

		mContext = context;
		// Every argument is added exactly as given, with no null or empty check. This differs from
		// the booking events, which drop empty fields.
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cl_id", cl_id));
		nameValuePairs.add(new BasicNameValuePair("answer", answer));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);

		if (!(resp.compareTo("Error") == 0)) {
			/* Handler */
			if (mHandler != null) {

				// Message.obtain sets mHandler as the message's target and may reuse a pooled
				// Message.
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;

				Bundle bundler = new Bundle();
				// The bundle key "class" carries this class's fully qualified name so the receiver
				// can route the response.
				bundler.putString("class", AddArticle3TopicCommentEvent.class
						.getName());
				msg.setData(bundler);

				mHandler.sendMessage(msg);
			}
			/* Sub event */
			if (mSubEvent != null) {
				// The chained request starts only after this request's response has been handed to
				// the handler.
				mSubEvent.post();
			}
		} else {
			// In this branch resp equals "Error", so the failure message always carries the string
			// "Error" as its obj.
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;

				Bundle bundler = new Bundle();
				bundler.putString("class", AddArticle3TopicCommentEvent.class
						.getName());
				msg.setData(bundler);

				mHandler.sendMessage(msg);
			}
		}
	}

}
