/*
 * Asks PayPal for the checkout details behind a token, such as the one SetExpressCheckoutEvent
 * gives its handler as obj. The reply is parsed with PaypalNVP. On success the PaypalDetailObject
 * singleton's contents are replaced before the handler is told.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.dorlenor.com.a259.object.PaypalDetailObject;

/**
 * Reads the payer of an approved checkout (NVP GetExpressCheckoutDetails) into
 * PaypalDetailObject; the handler gets 10001 on ACK=Success, else 10004 with the reply.
 */
public class GetExpressCheckoutDetailEvent extends ConnectionEvent {
	private Context mContext;
	private List<NameValuePair> nameValuePairs;

	public GetExpressCheckoutDetailEvent(Context context, String token) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("METHOD", "GetExpressCheckoutDetails"));
		nameValuePairs.add(new BasicNameValuePair("VERSION", PaypalNVP.VERSION));
		nameValuePairs.add(new BasicNameValuePair("TOKEN", token));
	}

	@Override
	public void post() {
		String resp = httpPaypalGet(nameValuePairs, mContext);
		boolean ok = new PaypalNVP(resp).isSuccess();
		if (ok) {
			// The stored details are cleared and refilled only on success, so a failed reply
			// leaves any earlier details untouched.
			PaypalDetailObject.getInstance().clearDetail();
			PaypalDetailObject.getInstance().setDetailData(resp);
		}
		if (mHandler != null) {
			Message msg = Message.obtain(mHandler);
			// Unlike the form events, this post() never posts mSubEvent.
			msg.what = ok ? 10001 : 10004;
			msg.obj = resp;
			Bundle bundler = new Bundle();
			bundler.putString("class", GetExpressCheckoutDetailEvent.class.getName());
			msg.setData(bundler);
			mHandler.sendMessage(msg);
		}
	}
}
