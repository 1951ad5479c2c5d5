/*
 * Holds one module entry parsed from XML. setModuleData copies, by reflection, each child
 * element's text into the public field named like it. The constructor sets every field to "", so a
 * field whose element is absent reads "" instead of null.
 */
package tw.dorlenor.com.a259.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModuleObject {

	public String title;
	public String moid;
	public String apid;
	public String icon;
	
	public String shopcar3_show_store;
	public String shopcar3_cps_id;
	public String cid;
	
	public ModuleObject() {
		title = "";
		moid = "";
		apid = "";
		icon = "";
		shopcar3_show_store = "";
		shopcar3_cps_id = "";
		cid = "";
	}
	
	public void setModuleData(NodeList element) {
		
		// Fill each public field from the child element with the same name
		Field fields[] = ModuleObject.class.getFields();
		
		for (Field field : fields) {
			try {
				int i = 0;
				// An exception from field.set lands in the catch outside this loop, which ends the
				// scan for the current field but lets the next field be filled.
				while (i<element.getLength()){
					i++;
					
					// Only element nodes are compared; whitespace text and comments between
					// elements are skipped.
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
