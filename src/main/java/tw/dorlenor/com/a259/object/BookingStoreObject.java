/*
 * Holds a booking store's cid, people, bsid, address and title as strings, filled from XML by
 * reflection. setBookingStoreData walks every public field and scans all children for an element
 * of the same name, so with five fields and n children it checks 5n nodes.
 */
package tw.dorlenor.com.a259.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BookingStoreObject {

	public String cid;
	public String people;
	public String bsid;
	public String address;
	public String title;
	
	public void setBookingStoreData(NodeList element) {

		// fill each public field from the child element with the same name
		Field[] field = BookingStoreObject.class.getFields();

		for(int k = 0; k < field.length; k++){

			try {
				for (int i = 0; i < element.getLength(); i++) {

					if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {

						if(element.item(i).getNodeName().equals(field[k].getName())){
							if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
								String value_content = new String();
								for(int j = 0; j < element.item(i).getChildNodes().getLength();j++){
									value_content += element.item(i).getChildNodes().item(j).getNodeValue();
								}
								field[k].set(this, value_content);
							}else{
								// An empty element such as <address/> has no first child, so the
								// field becomes "" rather than staying null.
								if(element.item(i).getFirstChild() != null){
									field[k].set(this, element.item(i).getFirstChild().getNodeValue());
								}else{
									field[k].set(this, "");
								}
							}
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
