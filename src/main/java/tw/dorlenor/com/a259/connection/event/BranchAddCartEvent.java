/*
 * Adds an item to the cart with the "add_content_shopcar3_order" order. Unlike most events here,
 * wmid is not a parameter: it is read from Utility.getWMID() once, when the constructor runs.
 * fb_id and cpgs are optional and are omitted when null. post() sends the fields, reports what
 * 10001 or, for an "Error" reply, what 10004 with this class name under "class", and posts the
 * sub-event only on success.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.dorlenor.com.a259.tool.Utility;

public class BranchAddCartEvent extends ConnectionEvent {

	private Context mContext;
	private String API_TYPE = "add_content_shopcar3_order";
	private List<NameValuePair> nameValuePairs;

	public BranchAddCartEvent(Context context, String aid, String apid,
			String moid, String cid, String cps_id, String sg_id,
			String count, String fb_id, String cpgs) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cps_id", cps_id));
		nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
		nameValuePairs.add(new BasicNameValuePair("count", count));
		// The value is captured at construction time, so a WMID that changes before post() is not
		// reflected in the request.
		nameValuePairs.add(new BasicNameValuePair("wmid", Utility.getWMID()));
		// Both optional fields are skipped only when null; an empty string is still sent.
		if (fb_id != null)
			nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
		if (cpgs != null)
			nameValuePairs.add(new BasicNameValuePair("cpgs", cpgs));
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
				bundler.putString("class", BranchAddCartEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// Only a non-"Error" reply lets the chained sub-event run, after the reply message is
			// queued.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", BranchAddCartEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
