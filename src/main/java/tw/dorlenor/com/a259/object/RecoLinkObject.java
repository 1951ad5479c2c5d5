/*
 * Holds one link entry with a title, link, icon and ids parsed from XML. setRecoLinkData copies,
 * by reflection, the text of each child element in the list into the public String field named
 * like it. Fields start null.
 */
package tw.dorlenor.com.a259.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RecoLinkObject {

	public String reco_title;
	public String reco_link;
	public String icon;
	public String ct_id;
	public String moid;
	public String cid;
	public String apid;
	
	public RecoLinkObject() {
		
	}
	
	public void setRecoLinkData(NodeList element) {
		// Fill each public field from the child element with the same name
		Field fields[] = RecoLinkObject.class.getFields();
		
		for (Field field : fields) {
			try {
				int i = 0;
				// Each field scans the whole list, so if reco_link appears twice the second value
				// is kept; non-element nodes are skipped before the name comparison.
				while (i<element.getLength()){
					i++;
					
					if(Node.ELEMENT_NODE==element.item(i-1).getNodeType()){
						
						
						if(element.item(i-1).getNodeName().equals(field.getName())){
							String value;
							
							// SDK 10 and below join all child values; newer versions take the
							// first child, or "" for an empty element.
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
