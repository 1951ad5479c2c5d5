/*
 * Holds one record of goods ids, name and price parsed from XML. setFavorData copies, by
 * reflection, the text of each child element in the list into the public field with the same name.
 * All five fields are Strings that start as null, so an absent element leaves its field null.
 */
package tw.dorlenor.com.a259.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MyFavorGoodsObject {

	public String sg_id;
	public String sg_name;
	public String sg_price;
	public String cps_id;
	public String cid;
	
	public MyFavorGoodsObject() {
		
	}
	
	public void setFavorData(NodeList element) {
		// Fill each public field from the child element with the same name
		Field fields[] = MyFavorGoodsObject.class.getFields();
		
		for (Field field : fields) {
			try {
				int i = 0;
				while (i<element.getLength()){
					i++;
					if(Node.ELEMENT_NODE==element.item(i-1).getNodeType()){
						
						if(element.item(i-1).getNodeName().equals(field.getName())){
							String value;
							
							// SDK 10 and below concatenate all child values; newer versions read
							// the first child only, or "" when the element has no child.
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
