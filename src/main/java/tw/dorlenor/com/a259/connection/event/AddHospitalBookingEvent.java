/*
 * Submits an add_content_hospital_order request. aid, cid, wmid and hcid are always sent. name,
 * tel, email, booktime, sex and memo are each added only when not empty. post() sends the list
 * through httpPost and reports to mHandler with 10001 and the response, or 10004 when the response
 * is "Error". The sub-event runs only on success.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddHospitalBookingEvent extends ConnectionEvent {

	private String API_TYPE = "add_content_hospital_order";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public AddHospitalBookingEvent(Context context, String aid, String cid,
								   String wmid, String hcid, String name, String tel, String email,
			String booktime, String sex, String memo) {

		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		nameValuePairs.add(new BasicNameValuePair("hcid", hcid));
		// Each optional field must be non-null, since equals is called on it. Empty values leave
		// their key out of the request entirely.
		if(!name.equals(""))
			nameValuePairs.add(new BasicNameValuePair("name", name));
		if(!tel.equals(""))
			nameValuePairs.add(new BasicNameValuePair("tel", tel));
		if(!email.equals(""))
			nameValuePairs.add(new BasicNameValuePair("email", email));
		// The booktime argument is sent under the same key name, booktime.
		if(!booktime.equals(""))
			nameValuePairs.add(new BasicNameValuePair("booktime", booktime));
		// sex is passed through as given when it is not empty, and nothing checks its value here.
		if(!sex.equals(""))
			nameValuePairs.add(new BasicNameValuePair("sex", sex));
		if(!memo.equals(""))
			nameValuePairs.add(new BasicNameValuePair("memo", memo));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);

		if (!(resp.compareTo("Error") == 0)) {
			/* Handler */
			if (mHandler != null) {

				// The handler receives the full response text as obj.
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;

				Bundle bundler = new Bundle();
				bundler.putString("class", AddHospitalBookingEvent.class.getName());
				msg.setData(bundler);

				mHandler.sendMessage(msg);
			}
			/* Sub event */
			if (mSubEvent != null) {
				// The chained event follows only a successful response.
				mSubEvent.post();
			}
		} else {
			// A failed request reports 10004, and its sub-event never runs.
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;

				Bundle bundler = new Bundle();
				bundler.putString("class", AddHospitalBookingEvent.class.getName());
				msg.setData(bundler);

				mHandler.sendMessage(msg);
			}
		}
	}

}
