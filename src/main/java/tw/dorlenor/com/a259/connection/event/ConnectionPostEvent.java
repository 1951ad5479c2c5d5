/*
 * Base class for events that submit a card order through a SOAP 1.1 call to the trade host and
 * check the reply. The request method sends the order fields and copies the reply into the
 * TradeObject singleton via isMatch. It then queues a ReturnCardOrderInfoEvent with
 * ConnectionService carrying those values, and returns SUCCESSFUL only when the reply passed the
 * check. Any exception during the call is retried recursively against the per-instance retry
 * counter, and after RETRY_MAX attempts E402 is returned.
 */
package tw.dorlenor.com.a259.connection.event;

import android.content.Context;
import android.os.Handler;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.object.TradeObject;
import tw.dorlenor.com.a259.tool.SHA1;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;

public abstract class ConnectionPostEvent {
	public static final String CONNECTION_ERROR = "Error";
	public static final int SUCCESS = 10001;
	public static final int PLEASE_LOGIN_FIRST = 10003;
	public static final int ERROR = 10004;
	public static final int RETRY_MAX = 3;
	public static int ConnectionTimeOut = 5000; 
	public static int SocketTimeOut = 5000;
	public static String E402 = "Connection.SocketTimeOut";
	public static String E403 = "Connection.Unknow.Error";
	public static String E404 = "Connection.Error";
	public static String E410 = "ERROR 500";
	public static String SUCCESSFUL = "Connection.successful";
	public static final String CODE_ERROR = "Error";
	
	/**
	 * Failed SOAP attempts on this instance; it is private and never reset in this class.
	 */
	private int retry=0;
	/**
	 * Context and order id are kept from the latest call, so retries and the queued event use the
	 * same values.
	 */
	private Context mContext;
	private String oid = "";
	
	public abstract void post();
	
	/**
	 * Sends ReceiverName, ReceiverTel, ReceiverEmail, OrderNo, OrderInfo, ECPlatform, CardNo,
	 * TotalPrice, WebNo and the device's IP address. TradePass is not sent; it is used only in
	 * isMatch to check the reply.
	 */
	public String httpPost(Context context, String oid_, String WebNo,  String ReceiverName,  String ReceiverTel,
			   String ReceiverEmail,  String OrderNo,  String OrderInfo,  String ECPlatform,  String PassCode, 
			   String CardNo,  String TotalPrice , String TradePass){
		mContext = context;
		oid = oid_;
		String output;
		SoapObject request = new SoapObject(
				Utility.getTradeNameSpace(), Utility.getMethod());
		
		// property等於參數名稱 value等於欲輸入的值
		request.addProperty("ReceiverName", ReceiverName);
		request.addProperty("ReceiverTel", ReceiverTel);
		request.addProperty("ReceiverEmail", ReceiverEmail);
		request.addProperty("OrderNo", OrderNo);
		request.addProperty("OrderInfo", OrderInfo);
		request.addProperty("ECPlatform", ECPlatform);
		request.addProperty("CardNo", CardNo);
		request.addProperty("TotalPrice", TotalPrice);
		request.addProperty("WebNo", WebNo);
		String userIP = Utility.getLocalIpAddress();
		request.addProperty("userIP",userIP );

		// SOAP 1.1 envelope with .NET-style serialization and implicit types, with the request
		// object as its body.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.encodingStyle = "utf-8";

		envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(
        		Utility.getTradeHost());

		// With debug on, the transport keeps the raw request XML, which is read into requestDump
		// below.
		androidHttpTransport.debug = true;
		SoapObject resultRequestSOAP = null;
		try {
			// 1. String SOAPaction,
			// 2. SoapEnvelope envelope
			// 會從網路getRequest取出 XML來做處理 result就是所要的字串
			androidHttpTransport.call(Utility.getSOAPAction(), envelope);

			String result2 = androidHttpTransport.requestDump;
			
			// The reply is expected to be a SoapObject. Another type or a null reply throws here
			// and goes down the same retry path as a network failure.
			resultRequestSOAP = (SoapObject) envelope.getResponse();
			YoliBLog.e(resultRequestSOAP.toString());
		} catch (Exception e) {
			e.printStackTrace();
			 
			// Any failure counts as one attempt. From retry 0 -> 1 and 1 -> 2 the method recurses
			// with the same arguments; 2 -> 3 gives up and returns E402 rather than
			// CONNECTION_ERROR, without reporting to ConnectionService.
			retry++;
        	if (retry == RETRY_MAX){
        		YoliBLog.e(E402);
        		output = E402;
        	}else{
        		output = httpPost(mContext, oid_, WebNo,  ReceiverName,  ReceiverTel,
        				   ReceiverEmail,  OrderNo,  OrderInfo,  ECPlatform,  PassCode, 
        				   CardNo,  TotalPrice , TradePass);
        	}
        	return output;
		}

	    // isMatch has to run first, because it fills TradeObject, whose fields are then copied
	    // into the event. Both branches queue the same event; only the returned string differs.
	    if (isMatch(resultRequestSOAP, PassCode, TradePass)){
			// 加密相等 
	    	ReturnCardOrderInfoEvent event = new ReturnCardOrderInfoEvent(mContext, oid,
					TradeObject.getInstance().WebNo,
					TradeObject.getInstance().BuySafeNo, 
					TradeObject.getInstance().TotalPrice, 
					TradeObject.getInstance().RespCode, 
					TradeObject.getInstance().ResponseMSG,
					TradeObject.getInstance().ApproveCode, 
					TradeObject.getInstance().PassCode, 
					TradeObject.getInstance().TranStatus, 
					TradeObject.getInstance().ErrorMessage);
			ConnectionService.getInstance().addAction(event);
			
			output = SUCCESSFUL;
		}else{
			// 加密 不相等 
			ReturnCardOrderInfoEvent event = new  ReturnCardOrderInfoEvent(mContext, oid,
					TradeObject.getInstance().WebNo,
					TradeObject.getInstance().BuySafeNo, 
					TradeObject.getInstance().TotalPrice, 
					TradeObject.getInstance().RespCode, 
					TradeObject.getInstance().ResponseMSG,
					TradeObject.getInstance().ApproveCode, 
					TradeObject.getInstance().PassCode, 
					TradeObject.getInstance().TranStatus, 
					TradeObject.getInstance().ErrorMessage);
			ConnectionService.getInstance().addAction(event);
			
			output = CODE_ERROR;
		}
		
		return output;  
	}
	
	/**
	 * Copies eleven named properties from the reply into TradeObject. It returns true only for a
	 * successful transaction whose PassCode matches the string built from the reply and TradePass.
	 */
	private boolean isMatch(SoapObject resultRequestSOAP, String passcode, String TradePass ){
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0 ; i < 11 ; i++){
			// Each property is read in its own try, so a missing one is skipped and its
			// TradeObject field keeps whatever value it held before.
			try {
				switch (i) {
				case 0:
					// The text anyType{} becomes "null" for ApproveCode, but an empty string for
					// RespCode and ResponseMSG below.
					TradeObject.getInstance().ApproveCode = resultRequestSOAP.getProperty("ApproveCode").toString();
					if (TradeObject.getInstance().ApproveCode.equals("anyType{}"))
						TradeObject.getInstance().ApproveCode = "null";
					break;
				case 1:
					TradeObject.getInstance().BuySafeNo = resultRequestSOAP.getProperty("BuySafeNo").toString();
					break;
				case 2:
					TradeObject.getInstance().ECPlatform = resultRequestSOAP.getProperty("ECPlatform").toString();
					break;
				case 3:
					TradeObject.getInstance().ErrorMessage = resultRequestSOAP.getProperty("ErrorMessage").toString();
					break;
				case 4:
					TradeObject.getInstance().OrderNo = resultRequestSOAP.getProperty("OrderNo").toString();
					break;
				case 5:
					TradeObject.getInstance().PassCode = resultRequestSOAP.getProperty("PassCode").toString();
					break;
				case 6:
					TradeObject.getInstance().RespCode = resultRequestSOAP.getProperty("RespCode").toString();
					if (TradeObject.getInstance().RespCode.equals("anyType{}"))
						TradeObject.getInstance().RespCode = "";
					break;
				case 7:
					TradeObject.getInstance().ResponseMSG = resultRequestSOAP.getProperty("ResponseMSG").toString();
					if (TradeObject.getInstance().ResponseMSG.equals("anyType{}"))
						TradeObject.getInstance().ResponseMSG = "";
					break;
				case 8:
					TradeObject.getInstance().TotalPrice = resultRequestSOAP.getProperty("TotalPrice").toString();
					break;
				case 9:
					TradeObject.getInstance().TranStatus = resultRequestSOAP.getProperty("TranStatus").toString();
					break;
				case 10:
					TradeObject.getInstance().WebNo = resultRequestSOAP.getProperty("WebNo").toString();
					break;
				default:
					break;
				}
			} catch(Exception e){
			}
		}

		boolean isMatch = false; 
		
		// The check runs only when ErrorMessage is empty and TranStatus is "S"; otherwise the
		// error is logged and the result stays false.
		if (TradeObject.getInstance().ErrorMessage.equals("") && TradeObject.getInstance().TranStatus.equals("S")){
			//要加密 產生Verify
			sb = sb.append(TradeObject.getInstance().WebNo)
					.append(TradePass);
		
			// The concatenation order is WebNo, TradePass, BuySafeNo, TotalPrice, RespCode, and
			// SHA1Comparison compares this string with the returned PassCode. The content logged
			// below leaves out TradePass.
			sb = sb.append(TradeObject.getInstance().BuySafeNo);
			sb = sb.append(TradeObject.getInstance().TotalPrice);
			sb = sb.append(TradeObject.getInstance().RespCode);
			YoliBLog.e("SAH-1 passcode:"+TradeObject.getInstance().PassCode);
			YoliBLog.e("SAH-1 加密內容:"+TradeObject.getInstance().WebNo
					+TradeObject.getInstance().BuySafeNo
					+TradeObject.getInstance().TotalPrice
					+TradeObject.getInstance().RespCode);
			if (SHA1.SHA1Comparison(sb.toString(), TradeObject.getInstance().PassCode)){
				YoliBLog.e("信用卡加密比對成功");
				isMatch = true;
			}else{
				YoliBLog.e("信用卡加密比對失敗");}
			
		}else{
			//顯示錯誤訊息
			YoliBLog.e("信用卡交易錯誤訊息 ："+TradeObject.getInstance().ErrorMessage);
		}
			
		return isMatch;
	}

	protected Handler mHandler;
	protected ConnectionPostEvent mSubEvent;
	
	/**
	 * Stores the handler on this event only; unlike ConnectionEvent, it is not passed to
	 * mSubEvent.
	 */
	public void setHandler(Handler mH){
		mHandler = mH;
	}
	
	public void addSubEvent(ConnectionPostEvent event){
		mSubEvent = event;
	}
}
