/*
 * Holds one order line parsed from XML. setData copies, by reflection, the text of each child
 * element into the public field whose name matches. Counts and prices are kept as the raw strings
 * from the XML with no parsing, and fields with no element stay null.
 */
package tw.dorlenor.com.a259.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OrderObject {

	public String oc_id;
	public String cst_id;
	public String cid;
	public String title;
	public String price;
	public String wmid;
	
	public String user_count;
	public String sg_count;
	
	public String sg_id;
	
	public OrderObject() {
		
	}
	
	public void setData(NodeList element) {
		
		// Fill each public field from the child element with the same name
		Field fields[] = OrderObject.class.getFields();
		
		for (Field field : fields) {

			try {
				int i = 0;
				while (i < element.getLength()) {
					i++;
					
					if (Node.ELEMENT_NODE == element.item(i - 1).getNodeType()) {
						
						if (element.item(i - 1).getNodeName().equals(field.getName())) {
							String value;
							
							// The result depends on the platform: SDK 10 and below joins every
							// child's value, while later versions take only the first child, which
							// is enough when the element holds a single text node.
							if (Build.VERSION.SDK_INT <= 10) {
								String value_content = new String();
								
								for (int j = 0;
										j < element.item(i - 1).getChildNodes().getLength();
										j++) {
									value_content += element.item(i - 1).getChildNodes().item(j).getNodeValue();
								}
								
								value = value_content;
							}
							else {
								if (element.item(i - 1).getFirstChild() != null)
									value = element.item(i - 1).getFirstChild().getNodeValue();
								else
									value = "";
							}
							
							field.set(this, value);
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
