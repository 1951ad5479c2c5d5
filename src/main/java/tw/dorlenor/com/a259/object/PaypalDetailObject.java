/*
 * Holds payer and shipping details taken from a URL-encoded name=value response, shared through a
 * lazily created instance. setDetailData decodes the whole response as UTF-8, splits it on "&" and
 * writes each pair's value into a public field by reflection. clearDetail sets every field back to
 * "", matching the constructor.
 */
package tw.dorlenor.com.a259.object;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;

public class PaypalDetailObject {

	public String EMAIL;
	public String PAYERID;
	public String PAYERSTATUS;
	public String FIRSTNAME;
	public String LASTNAME;
	public String COUNTRYCODE;
	public String SHIPTONAME;
	public String SHIPTOSTREET;
	public String SHIPTOCITY;
	public String SHIPTOSTATE;
	public String SHIPTOZIP;
	public String SHIPTOCOUNTRYCODE;
	public String SHIPTOCOUNTRYNAME;
	public String ADDRESSSTATUS;
	
	private static PaypalDetailObject mDetail;
	
	public PaypalDetailObject()
	{
		EMAIL="";
		PAYERID="";
		PAYERSTATUS="";
		FIRSTNAME="";
		LASTNAME="";
		COUNTRYCODE="";
		SHIPTONAME="";
		SHIPTOSTREET="";
		SHIPTOCITY="";
		SHIPTOSTATE="";
		SHIPTOZIP="";
		SHIPTOCOUNTRYCODE="";
		SHIPTOCOUNTRYNAME="";
		ADDRESSSTATUS="";
	}
	
	public void clearDetail()
	{
		EMAIL="";
		PAYERID="";
		PAYERSTATUS="";
		FIRSTNAME="";
		LASTNAME="";
		COUNTRYCODE="";
		SHIPTONAME="";
		SHIPTOSTREET="";
		SHIPTOCITY="";
		SHIPTOSTATE="";
		SHIPTOZIP="";
		SHIPTOCOUNTRYCODE="";
		SHIPTOCOUNTRYNAME="";
		ADDRESSSTATUS="";
	}
	
	public static PaypalDetailObject getInstance()
	{
		if(mDetail==null)
			mDetail = new PaypalDetailObject();
		
		return mDetail;
	}
	
	public void setDetailData(String response) {
		
		// If decoding fails this stays "", which splits to one empty piece that contains no field
		// name, so nothing is set.
		String decodeStr = "";
		try {
			decodeStr = URLDecoder.decode(response, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		Field fields[] = PaypalDetailObject.class.getFields();
		
		// Each "&"-separated "NAME=value" pair goes into the first field whose name it contains
		String[] contenArr = decodeStr.split("&");
		for (String content : contenArr) {
			for (Field field : fields) {
				
				// Matching is by substring anywhere in the pair, so one pair can contain more than
				// one field name (SHIPTOCOUNTRYCODE contains COUNTRYCODE); the first field in
				// getFields order wins and break ends the search for that pair.
				if (content.contains(field.getName())) {
					try {
						field.set(this, content.split("=")[1]);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}
}
