/*
 * Holds one background record as strings and fills it from the child nodes of an XML element.
 * setBackgroundData pairs every public field with each child element whose tag equals the field
 * name and copies that element's text into it.
 */
package tw.dorlenor.com.a259.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BackgroundObject {
	/**
	 * 背景id
	 */
	public String id;

	/**
	 * 背景圖檔
	 */
	public String file;

	/**
	 * 如果有夾帶超連結,在這裡
	 */
	public String link;

	/**
	 * 取得背景Data
	 */
	public void setBackgroundData(NodeList element) {
		// fill each public field from the child element with the same name
		Field[] field = BackgroundObject.class.getFields();

		for(int k = 0; k < field.length; k++){

			try {
				for (int i = 0; i < element.getLength(); i++) {

					if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {

						if(element.item(i).getNodeName().equals(field[k].getName())){
							// Up to GINGERBREAD_MR1 the values of all child nodes are joined, so
							// text split into "sky" and ".png" becomes "sky.png"; later levels
							// take only the first child.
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
