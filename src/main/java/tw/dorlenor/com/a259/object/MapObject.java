/*
 * Holds one map point, with title, memo, lat, lng, address, icon and ids, all as strings.
 * setMapContentData fills them by reflection from child elements of the same tag name, so
 * coordinates such as lat "25.03" stay text and need parsing before use as numbers.
 */
package tw.dorlenor.com.a259.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MapObject {
	public String title;
	
	public String memo;
	public String lat;
	public String lng;
	public String address;
	/**
	 * 模組ID
	 */
	public String moid;
	/**
	 * titie旁的圖平
	 */
	public String icon;
	/**
	 * 在廣播的cid
	 */
	public String cid;
	public String apid;
	
	public void setMapContentData(NodeList element) {

		// fill each public field from the child element with the same name
		Field[] field = MapObject.class.getFields();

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
								if(element.item(i).getFirstChild() != null){
									// Only the first child counts here: text sent as "Main St"
									// followed by another node keeps "Main St" alone.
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
