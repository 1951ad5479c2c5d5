/*
 * Finishes a PayPal checkout. The constructor builds the NVP pairs, and post sends them with
 * httpPaypalGet rather than the app server's httpPost. The token is read from Utility when the
 * event is built, so the step that stores it must have run first. Success comes from PaypalNVP
 * reading the reply, not from a check for "Error". The event chains no sub-event.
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

/**
 * Takes the payment of the approved checkout (Utility's PayPal token) from the payer (NVP
 * DoExpressCheckoutPayment); the handler gets 10001 on ACK=Success, else 10004 with the reply.
 */
public class DoExpressCheckoutPaymentEvent extends ConnectionEvent {
	private Context mContext;
	private List<NameValuePair> nameValuePairs;

	public DoExpressCheckoutPaymentEvent(Context context, String payerId, String amount) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("METHOD", "DoExpressCheckoutPayment"));
		nameValuePairs.add(new BasicNameValuePair("VERSION", PaypalNVP.VERSION));
		nameValuePairs.add(new BasicNameValuePair("PAYMENTACTION", "Sale"));
		nameValuePairs.add(new BasicNameValuePair("CURRENCYCODE", PaypalNVP.CURRENCY));
		// Read once at construction. A token stored later does not reach an event that is already
		// built.
		nameValuePairs.add(new BasicNameValuePair("TOKEN", Utility.getPaypalToken()));
		nameValuePairs.add(new BasicNameValuePair("PAYERID", payerId));
		// Sent as given. The currency comes from PaypalNVP.CURRENCY, not from the caller.
		nameValuePairs.add(new BasicNameValuePair("AMT", amount));
	}

	@Override
	public void post() {
		String resp = httpPaypalGet(nameValuePairs, mContext);
		if (mHandler != null) {
			Message msg = Message.obtain(mHandler);
			// Any reply that PaypalNVP does not count as success, an unreachable server included,
			// goes out as 10004. The raw reply is kept in obj so the handler can read it.
			msg.what = new PaypalNVP(resp).isSuccess() ? 10001 : 10004;
			msg.obj = resp;
			Bundle bundler = new Bundle();
			bundler.putString("class", DoExpressCheckoutPaymentEvent.class.getName());
			msg.setData(bundler);
			mHandler.sendMessage(msg);
		}
	}
}
