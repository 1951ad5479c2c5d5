/*
 * Holds one entry with a title, icon, sum and ids parsed from XML. setModuleContentData copies, by
 * reflection, each child element's text into the public String field of the same name. Fields
 * start null and are written only when a matching element exists.
 */
package tw.dorlenor.com.a259.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ShoppingTypeObject {

	public String apid;
	public String cst_id;
	public String cid;
	public String title;
	public String icon;
	public String moid;
	public String sum;

	public ShoppingTypeObject() {
		
	}
	
	public void setModuleContentData(NodeList element){
		// Fill each public field from the child element with the same name
		Field fields[]=ShoppingTypeObject.class.getFields();
		for (Field field : fields) {
			try {
				int i=0;
				// Exceptions from field.set are caught outside this loop, so a failure ends the
				// scan for that field only and the remaining fields are still filled.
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
