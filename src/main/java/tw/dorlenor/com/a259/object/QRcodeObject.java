/*
 * Holds one record of ids and a title parsed from XML. setQRcodeData copies, by reflection, each
 * child element's text into the public field of the same name. The constructor starts all nine
 * fields at "", so a missing element leaves "" rather than null.
 */
package tw.dorlenor.com.a259.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QRcodeObject {

	public String aid;
	public String cid;
	public String apid;
	public String cl_id;
	public String moid;
	public String clt_id;
	public String title;
	
	public String cst_id;
	public String sg_id;
	
	public QRcodeObject() {
		aid = "";
		cid = "";
		moid = "";
		apid = "";
		cl_id = "";
		clt_id = "";
		title = "";
		cst_id = "";
		sg_id = "";
	}
	
	public void setQRcodeData(NodeList element) {
		
		// Fill each public field from the child element with the same name
		Field fields[] = QRcodeObject.class.getFields();
		
		for (Field field : fields) {
			try {
				int i = 0;
				// The loop does not stop at the first match; every element whose name equals the
				// field is written, so the last duplicate wins.
				while (i<element.getLength()){
					i++;
					
					if(Node.ELEMENT_NODE==element.item(i-1).getNodeType()){
						
						
						if(element.item(i-1).getNodeName().equals(field.getName())){
							String value;
							
							if (Build.VERSION.SDK_INT<=10) {
								
								String value_content = new String();
								
								for (int j = 0; j < element.item(i-1).getChildNodes().getLength(); j++) {
									value_content += element.item(i-1).getChildNodes().item(j).getNodeValue();
								}
								
								value = value_content;
								
							} else {
								if(element.item(i-1).getFirstChild()!=null)
									value = element.item(i-1).getFirstChild().getNodeValue();
								else
									value = "";
							}
							
							field.set(this,value);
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
