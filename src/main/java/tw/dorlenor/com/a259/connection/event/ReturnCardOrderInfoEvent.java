/*
 * Reports the outcome of a card payment for an order back to the server and forwards the server's
 * reply to mHandler. The constructor URL-encodes the two free-text messages, substitutes "null"
 * for an empty RespCode or ErrorMessage, and builds the field list. post() sends it, then emits
 * 10001 and runs mSubEvent, or emits 10004 on "Error".
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.dorlenor.com.a259.tool.Utility;

public class ReturnCardOrderInfoEvent extends ConnectionEvent {
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "add_shopcar2_order_return";

	/**
	 * These hold the encoded ResponseMSG and ErrorMessage. They start empty, so a failed encode
	 * leaves "" rather than null.
	 */
	String strRespons = "";
	String strErr = "";

	public ReturnCardOrderInfoEvent(Context activity, String oid, String WebNo, String BuySafeNo, String TotalPrice,
			String RespCode, String ResponseMSG, String ApproveCode, String PassCode,
			String TranStatus, String ErrorMessage) {
		mContext = activity;		
		try {
			// UTF-8 form encoding turns spaces into + and reserved or non-ASCII characters into
			// %XX escapes; for example, "OK done" becomes "OK+done".
			strRespons = URLEncoder.encode(ResponseMSG, "utf-8");
			strErr = URLEncoder.encode(ErrorMessage, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the exception is only printed. Both fields keep "", and
			// ErrorMessage is then sent as "null".
			e.printStackTrace();
		}

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// The app id comes from Utility rather than from the caller.
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
		nameValuePairs.add(new BasicNameValuePair("oid", oid));
		nameValuePairs.add(new BasicNameValuePair("WebNo", WebNo));
		nameValuePairs.add(new BasicNameValuePair("BuySafeNo", BuySafeNo));
		nameValuePairs.add(new BasicNameValuePair("TranStatus", TranStatus));
		
		// an empty RespCode is sent as the text "null"
		if (RespCode.equals(""))
			RespCode = "null";
		
		nameValuePairs.add(new BasicNameValuePair("RespCode", RespCode));
		nameValuePairs.add(new BasicNameValuePair("PassCode", PassCode));
		nameValuePairs.add(new BasicNameValuePair("TotalPrice", TotalPrice));
		nameValuePairs.add(new BasicNameValuePair("ResponseMSG", strRespons));
		nameValuePairs.add(new BasicNameValuePair("ApproveCode", ApproveCode));
		// This check runs after encoding, so an empty ErrorMessage, which encodes to "", is sent
		// as "null". ResponseMSG gets no such check and may be sent empty.
		if (strErr.equals(""))
			strErr = "null";
		
		nameValuePairs.add(new BasicNameValuePair("ErrorMessage", strErr));
		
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
				bundler.putString("class", ReturnCardOrderInfoEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// The follow-up event runs only once the server has accepted the payment report.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", ReturnCardOrderInfoEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
