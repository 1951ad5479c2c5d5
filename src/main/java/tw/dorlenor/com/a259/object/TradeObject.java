/*
 * Holds eleven String fields behind a lazily created shared instance; the constructor starts each
 * at "", and clear drops the instance so the next getInstance builds a fresh, empty one.
 */
package tw.dorlenor.com.a259.object;

public class TradeObject {
	
	public String WebNo;
	public String TotalPrice;
	public String OrderNo;
	public String ECPlatform;
	public String BuySafeNo;
	public String TranStatus;
	public String PassCode;
	public String RespCode;
	public String ResponseMSG;
	public String ApproveCode;
	public String ErrorMessage;

	private static TradeObject mInstance = null;
	
	public TradeObject() {
		WebNo = "";
		TotalPrice = "";
		OrderNo = "";
		ECPlatform = "";
		BuySafeNo = "";
		TranStatus = "";
		PassCode = "";
		RespCode = "";
		ResponseMSG = "";
		ApproveCode = "";
		ErrorMessage = "";
	}
	
	public static TradeObject getInstance() {
		if(mInstance==null) {
			mInstance = new TradeObject();
		}
		return mInstance;
	}
	
	/**
	 * Code still holding the old instance keeps its values; only later getInstance calls see the
	 * new one.
	 */
	public static void clear() {
		if (mInstance != null) {
			mInstance = null;
		}
	}
}
