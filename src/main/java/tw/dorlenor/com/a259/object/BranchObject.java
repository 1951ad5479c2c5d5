/*
 * Holds a branch location, with ids, address, title, and lat and lng kept as strings, filled from
 * XML through reflection. setBranchData copies each child element's text into the public field of
 * the same name; city_id and area_id are filled the same way when those tags appear.
 */
package tw.dorlenor.com.a259.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchObject {

	public String apid;
	public String address;
	public String title;
	public String moid;
	public String cid;
	public String lat;
	public String lng;
	public String cps_id;
	
	public String city_id;
	public String area_id;
	
	public void setBranchData(NodeList element) {

		// fill each public field from the child element with the same name
		Field[] field = BranchObject.class.getFields();

		for(int k = 0; k < field.length; k++){

			try {
				for (int i = 0; i < element.getLength(); i++) {

					if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {

						if(element.item(i).getNodeName().equals(field[k].getName())){
							// Old API levels join all child values while later ones use only the
							// first child, so the same XML can give a longer string on older
							// devices.
							if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
								String value_content = new String();
								for(int j = 0; j < element.item(i).getChildNodes().getLength();j++){
									value_content += element.item(i).getChildNodes().item(j).getNodeValue();
								}
								field[k].set(this, value_content);
							}else{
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
