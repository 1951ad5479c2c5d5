/*
 * Sends a SetExpressCheckout NVP call for an amount in PaypalNVP.CURRENCY, parses the reply with
 * PaypalNVP and reports the result to the handler. On success obj holds just the TOKEN value; on
 * failure it holds the full reply text. No sub-event is posted.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Starts a PayPal express checkout of an amount (NVP SetExpressCheckout at Utility's PayPal
 * address). On ACK=Success the handler gets 10001 with the TOKEN as obj; else 10004 with the
 * reply.
 */
public class SetExpressCheckoutEvent extends ConnectionEvent {
	private Context mContext;
	private List<NameValuePair> nameValuePairs;

	public SetExpressCheckoutEvent(Context context, String amount, String returnUrl, String cancelUrl) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("METHOD", "SetExpressCheckout"));
		nameValuePairs.add(new BasicNameValuePair("VERSION", PaypalNVP.VERSION));
		// Sale asks PayPal to take the payment when the checkout completes, rather than only
		// authorising it.
		nameValuePairs.add(new BasicNameValuePair("PAYMENTACTION", "Sale"));
		nameValuePairs.add(new BasicNameValuePair("CURRENCYCODE", PaypalNVP.CURRENCY));
		nameValuePairs.add(new BasicNameValuePair("AMT", amount));
		nameValuePairs.add(new BasicNameValuePair("RETURNURL", returnUrl));
		nameValuePairs.add(new BasicNameValuePair("CANCELURL", cancelUrl));
	}

	@Override
	public void post() {
		String resp = httpPaypalGet(nameValuePairs, mContext);
		PaypalNVP reply = new PaypalNVP(resp);
		if (mHandler != null) {
			Message msg = Message.obtain(mHandler);
			msg.what = reply.isSuccess() ? 10001 : 10004;
			// For example, the reply "ACK=Success&TOKEN=abc" gives what 10001 and obj "abc", while
			// "ACK=Failure" gives 10004 with that whole text as obj.
			msg.obj = reply.isSuccess() ? reply.get("TOKEN") : resp;
			Bundle bundler = new Bundle();
			bundler.putString("class", SetExpressCheckoutEvent.class.getName());
			msg.setData(bundler);
			mHandler.sendMessage(msg);
		}
	}
}
