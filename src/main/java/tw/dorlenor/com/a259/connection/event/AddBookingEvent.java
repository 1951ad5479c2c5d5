/*
 * Submits an add_content_booking_order request. aid, cid, wmid and bsid are always sent. name,
 * tel, email, time, people and memo are each sent only when not empty, so blank form fields never
 * appear as keys. post() sends the list through httpPost and reports to mHandler with 10001 for
 * any response other than "Error" and with 10004 for "Error". The sub-event runs only after a
 * success.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddBookingEvent extends ConnectionEvent {

	private String API_TYPE = "add_content_booking_order";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public AddBookingEvent(Context context, String aid, String cid,
						   String wmid, String bsid, String name, String tel, String email,
			String time, String people, String memo) {

		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		nameValuePairs.add(new BasicNameValuePair("bsid", bsid));
		// Each optional field is tested with equals(""), so these arguments must not be null, or a
		// NullPointerException is thrown here. For example, name "x" with tel "" sends name and
		// omits the tel key.
		if(!name.equals(""))
			nameValuePairs.add(new BasicNameValuePair("name", name));
		if(!tel.equals(""))
			nameValuePairs.add(new BasicNameValuePair("tel", tel));
		if(!email.equals(""))
			nameValuePairs.add(new BasicNameValuePair("email", email));
		// The time argument is sent under the key booktime, not time.
		if(!time.equals(""))
			nameValuePairs.add(new BasicNameValuePair("booktime", time));
		if(!people.equals(""))
			nameValuePairs.add(new BasicNameValuePair("people", people));
		if(!memo.equals(""))
			nameValuePairs.add(new BasicNameValuePair("memo", memo));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);

		if (!(resp.compareTo("Error") == 0)) {
			/* Handler */
			if (mHandler != null) {

				// The handler gets the whole response text in obj, and parsing it is left to the
				// receiver.
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;

				Bundle bundler = new Bundle();
				bundler.putString("class", AddBookingEvent.class.getName());
				msg.setData(bundler);

				mHandler.sendMessage(msg);
			}
			/* Sub event */
			if (mSubEvent != null) {
				// A chained event runs only after a successful booking response.
				mSubEvent.post();
			}
		} else {
			// After an "Error" response the sub-event is not run, so any chained request is
			// dropped.
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;

				Bundle bundler = new Bundle();
				bundler.putString("class", AddBookingEvent.class.getName());
				msg.setData(bundler);

				mHandler.sendMessage(msg);
			}
		}
	}

}
