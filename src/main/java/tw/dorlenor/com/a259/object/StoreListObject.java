/*
 * Holds one entry with a title, icon, prices and ids parsed from XML. setModuleContentData copies,
 * by reflection, each child element's text into the public field of the same name. Both prices
 * stay as the strings found in the XML, and fields with no matching element remain null.
 */
package tw.dorlenor.com.a259.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StoreListObject {

	public String apid;
	public String cst_id;
	public String moid;
	public String cid;
	public String title;
	public String icon;
	public String sg_id;
	public String old_price;
	public String price;
	
	public StoreListObject() {

	}

	public void setModuleContentData(NodeList element){
		// Fill each public field from the child element with the same name
		Field fields[]=StoreListObject.class.getFields();
		for (Field field : fields) {
			try {
				int i=0;
				while (i<element.getLength()){
					i++;
					
					if(Node.ELEMENT_NODE==element.item(i-1).getNodeType()){
						
						
						if(element.item(i-1).getNodeName().equals(field.getName())){
							String value;
							
							// SDK 10 and below join every child's value, so text split into pieces
							// still reads whole; newer versions read just the first child, and an
							// element with no children gives "".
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
