/*
 * Holds one reply record parsed from XML. setReplyContentData copies, by reflection, each child
 * element's text into the public field with the same name. Names must match exactly, so an element
 * named user_pic would not fill user_icon here; unmatched elements are ignored and unmatched
 * fields stay null.
 */
package tw.dorlenor.com.a259.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReplyContentObject {

	public String ct_id;
	public String user_name;
	public String user_icon;
	public String user_time;
	public String user_memo;
	
	public String moid;
	public String cid;
	public String apid;
	
	public ReplyContentObject() {
		
	}
	
	public void setReplyContentData(NodeList element) {
		
		// Fill each public field from the child element with the same name
		Field fields[] = ReplyContentObject.class.getFields();
		
		for (Field field : fields) {
			try {
				int i = 0;
				while (i<element.getLength()){
					i++;
					
					if(Node.ELEMENT_NODE==element.item(i-1).getNodeType()){
						
						
						if(element.item(i-1).getNodeName().equals(field.getName())){
							String value;
							
							// On SDK 10 and below the values of all children are concatenated;
							// above that only the first child's value is read.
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
