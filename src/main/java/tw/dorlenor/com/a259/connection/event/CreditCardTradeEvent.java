package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

/**
 * Pays a card shop order (oid) at the card gateway through ConnectionPostEvent's SOAP call. The
 * handler gets 10001 when the gateway approved and its reply's PassCode matched, else 10004 with
 * the result text (ConnectionPostEvent.E402 when the gateway could not be reached).
 */
public class CreditCardTradeEvent extends ConnectionPostEvent {
	private Context mContext;
	private String oid, WebNo, ReceiverName, ReceiverTel, ReceiverEmail, OrderNo, OrderInfo, ECPlatform, PassCode,
			CardNo, TotalPrice, TradePass;

	public CreditCardTradeEvent(String oid, String WebNo, String ReceiverName, String ReceiverTel,
			String ReceiverEmail, String OrderNo, String OrderInfo, String ECPlatform, String PassCode,
			String CardNo, String TotalPrice, String TradePass, Context context) {
		mContext = context;
		this.oid = oid;
		this.WebNo = WebNo;
		this.ReceiverName = ReceiverName;
		this.ReceiverTel = ReceiverTel;
		this.ReceiverEmail = ReceiverEmail;
		this.OrderNo = OrderNo;
		this.OrderInfo = OrderInfo;
		this.ECPlatform = ECPlatform;
		this.PassCode = PassCode;
		this.CardNo = CardNo;
		this.TotalPrice = TotalPrice;
		this.TradePass = TradePass;
	}

	@Override
	public void post() {
		String resp = httpPost(mContext, oid, WebNo, ReceiverName, ReceiverTel, ReceiverEmail, OrderNo, OrderInfo,
				ECPlatform, PassCode, CardNo, TotalPrice, TradePass);
		if (mHandler != null) {
			Message msg = Message.obtain(mHandler);
			msg.what = resp.equals(SUCCESSFUL) ? 10001 : 10004;
			msg.obj = resp;
			Bundle bundler = new Bundle();
			bundler.putString("class", CreditCardTradeEvent.class.getName());
			msg.setData(bundler);
			mHandler.sendMessage(msg);
		}
	}
}
