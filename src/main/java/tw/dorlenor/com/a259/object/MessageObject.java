/*
 * Holds one message record parsed from XML. setMessageData walks the child nodes of a record
 * element and, by reflection, copies each child element's text into the public field whose name
 * equals the element name. Fields with no matching element keep their value, which is null for a
 * new object.
 */
package tw.dorlenor.com.a259.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MessageObject {

	public String answer;
	public String ct_id;
	
	public String user_name;
	public String user_pic;
	
	public String ct_count;
	
	public String cid;
	public String moid;
	public String apid;
	public int type;
	public String user_time;
	
	public MessageObject() {
	}
	
	public void setMessageData(NodeList element) {
		
		// Fill each public field from the child element with the same name
		Field fields[] = MessageObject.class.getFields();
		
		for (Field field : fields) {
			try {
				int i = 0;
				while (i < element.getLength()) {
					i++;
					
					if (Node.ELEMENT_NODE == element.item(i - 1).getNodeType()) {
						
						if (element.item(i - 1).getNodeName().equals(field.getName())) {
							String value;
							
							// On SDK 10 and below every child node value is joined, so text held
							// as the pieces "12" and "3" reads "123". On later versions only the
							// first child counts, and an empty element yields "" rather than null.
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
