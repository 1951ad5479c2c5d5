/*
 * Holds one branch order line, with price, counts, shipping, total and ids as strings, plus a spec
 * list that starts empty. setData fills the string fields by matching child element tags to public
 * field names through reflection; it never touches specList, so any specs must be added by the
 * caller.
 */
package tw.dorlenor.com.a259.object;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchOrderObject {

	public String wmid;
	public String price;
	public String title;
	public String cid;
	public String cps_id;
	public String sg_id;
	public String sg_count;
	public String user_count;
	public String sg_shipping;
	public String sg_total;
	public String oc_id;
	public String cpgs;
	
	public List<BrachOrderSpecObject> specList;
	
	public BranchOrderObject(){
		specList = new ArrayList<BrachOrderSpecObject>();
	}
	
	public void setData(NodeList element) {

		// fill each public String field from the child element with the same name
		Field[] field = BranchOrderObject.class.getFields();

		for(int k = 0; k < field.length; k++){

			try {
				for (int i = 0; i < element.getLength(); i++) {

					if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {

						// getFields also returns specList, so an element named specList would make
						// set throw IllegalArgumentException, which is printed and ends the scan
						// for that field only.
						if(element.item(i).getNodeName().equals(field[k].getName())){
							if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
								String value_content = new String();
								for(int j = 0; j < element.item(i).getChildNodes().getLength();j++){
									value_content += element.item(i).getChildNodes().item(j).getNodeValue();
								}
								field[k].set(this, value_content);
							}else{
								if(element.item(i).getFirstChild() != null){
									field[k].set(this, element.item(i).getFirstChild().getNodeValue());
								}else{
									field[k].set(this, "");
								}
							}
						}
					}

				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
	}
	
}
