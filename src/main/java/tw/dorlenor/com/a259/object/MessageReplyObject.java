/*
 * Holds one reply record parsed from XML. setMessageReplyData copies, by reflection, the text of
 * each child element in the given list into the public String field of the same name. Matching is
 * exact and case-sensitive, and elements that match no field are ignored.
 */
package tw.dorlenor.com.a259.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MessageReplyObject {

	public String re_ct_id;
	public String answer;
	public String ct_id;
	public String user_name;
	public String user_pic;
	public String user_time;
	public String moid;
	public String cid;
	public String apid;
	
	public MessageReplyObject() {
		
	}
	
	public void setMessageReplyData(NodeList element) {
		
		// Fill each public field from the child element with the same name
		Field fields[] = MessageReplyObject.class.getFields();
		
		for (Field field : fields) {
			try {
				int i = 0;
				// Every field rescans the full list, so the cost is fields times nodes, and when
				// two elements share a name the later one overwrites the earlier.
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
